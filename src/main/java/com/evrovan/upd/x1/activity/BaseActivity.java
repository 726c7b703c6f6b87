package com.evrovan.upd.x1.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.manager.FirmwareLowDialogManager;
import com.evrovan.upd.x1.push.PushService;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.GifView;

/**
 * Screen with the app's title bar: setContentView puts the screen's layout under the bar, and the
 * setTitle* members fill the bar's left icon, title and right icon, text, loading or animation.
 */
public class BaseActivity extends TimoActivity {

    // 顶部标题栏
    public RelativeLayout activity_base_title;
    public TextView mTitleTv;
    private FrameLayout mContent;

    // 左侧按钮
    public ImageView mTitleLeftIv;
    public ImageView mTitleLeftIvClose;
    public TextView mTitleLeftTv;

    // 右侧按钮
    public FrameLayout mTitleRight;
    public ImageView mTitleRightIv;
    public GifView mTitleRightGv;
    public TextView mTitleRightTv;
    private ImageView mTitleRightLoading;

    public PermissionUtils permissionUtils;

    /**
     * Taps hide the soft keyboard only while this is set.
     */
    private boolean canTouch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useTransitionAnimation()) {
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        permissionUtils = PermissionUtils.getInstance(this);
        super.setContentView(R.layout.activity_base);
        activity_base_title = (RelativeLayout) findViewById(R.id.activity_base_title);
        mTitleTv = (TextView) findViewById(R.id.activity_base_title_tv);
        mContent = (FrameLayout) findViewById(R.id.activity_base_content);
        mTitleLeftIv = (ImageView) findViewById(R.id.activity_base_title_left_iv);
        mTitleLeftIvClose = (ImageView) findViewById(R.id.iv_close);
        mTitleLeftTv = (TextView) findViewById(R.id.activity_base_title_left_tv);
        mTitleRight = (FrameLayout) findViewById(R.id.activity_base_title_right);
        mTitleRightIv = (ImageView) findViewById(R.id.activity_base_title_right_iv);
        mTitleRightGv = (GifView) findViewById(R.id.activity_base_title_right_gv);
        mTitleRightTv = (TextView) findViewById(R.id.activity_base_title_right_tv);
        mTitleRightLoading = (ImageView) findViewById(R.id.activity_base_title_right_loading);
        checkTcpService();
    }

    /**
     * Starts the TCP service once the policy is confirmed and a token exists, unless it runs already.
     */
    private void checkTcpService() {
        if (lv.getPolicyConfirm() && !TCPService.isInit && StringUtils.isNotBlank(lv.getToken())) {
            TCPService.getInstance().onCreate();
        }
    }

    /**
     * A sign-out forced by the server (forcelogoutnum 402) or a removal from the family
     * (forceremove), stored by the TCP side, shows its dialog again on every screen until it is
     * answered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utils.delNotificatios(this);
        Intent i = new Intent();
        if (getLocalInt("forcelogoutnum", 0) == 402) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("msg", getLocalString("forcelogoutmsg", ""));
            i.putExtra("forcelogout", true);
            i.putExtra("remove", false);
            i.putExtra("logintype", getLocalString("providerType", ""));
            i.setClass(this, DialogActivity.class);
            startActivity(i);
        }
        if (getLocalBoolean("forceremove", false)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("msg", getLocalString("forceremovemsg", ""));
            i.putExtra("remove", true);
            i.putExtra("forcelogout", false);
            i.setClass(this, DialogActivity.class);
            startActivity(i);
        }
    }

    /**
     * Whether the screen slides in and out; a screen that should just appear returns false.
     */
    protected boolean useTransitionAnimation() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish() so the exit animation replaces the default one.
        if (useTransitionAnimation()) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        mContent.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, mContent, true);
    }

    @Override
    public void setContentView(View view) {
        mContent.removeAllViews();
        mContent.addView(view);
    }

    /**
     * Shows (VISIBLE) or hides (GONE) the title bar; the content then fills the screen.
     */
    public void setFullScreen(int visibility) {
        activity_base_title.setVisibility(visibility);
    }

    public void setTitleBar(int visibility) {
        activity_base_title.setVisibility(visibility);
    }

    public void setTitleBarVisibility(int visibility) {
        activity_base_title.setVisibility(visibility);
    }

    public void setTitleVisibility(int visibility) {
        activity_base_title.setVisibility(visibility);
    }

    public void hideORGNavgationBar() {
        activity_base_title.setVisibility(View.GONE);
    }

    /**
     * The title bar of a web page: the bar with the close icon beside the back icon.
     */
    public void setTitleBarWeb(int visibility) {
        activity_base_title.setVisibility(visibility);
        mTitleLeftIvClose.setVisibility(visibility);
    }

    public void setTitleLeftIvClose(int visibility) {
        mTitleLeftIvClose.setVisibility(visibility);
    }

    public void setTitleTextVisibility(int visibility) {
        mTitleTv.setVisibility(visibility);
    }

    public void setBackGroundColor(int color) {
        mContent.setBackgroundColor(color);
    }

    /**
     * The window background from a drawable; the title bar takes the given visibility.
     */
    public void setBackGround(int res, int titleVisibility) {
        mContent.setBackgroundResource(res);
        activity_base_title.setVisibility(titleVisibility);
    }

    public void baseSetTitleBgColor(int color) {
        activity_base_title.setBackgroundColor(color);
    }

    public void setTitleColor(int color) {
        mTitleTv.setTextColor(color);
    }

    public void setTitleLeftIv(int left, OnClickListener listener) {
        mTitleLeftIv.setVisibility(View.VISIBLE);
        mTitleLeftIv.setImageResource(left);
        mTitleLeftIv.setOnClickListener(listener);
        mTitleLeftIvClose.setOnClickListener(listener);
    }

    /**
     * Hides the left icon, keeping its space.
     */
    public void setTitleLeftIv() {
        mTitleLeftIv.setVisibility(View.INVISIBLE);
    }

    public void setTitleLeftTv(String left, OnClickListener listener) {
        mTitleLeftTv.setVisibility(View.VISIBLE);
        mTitleLeftTv.setText(left);
        mTitleLeftTv.setOnClickListener(listener);
    }

    public void setTitleLeftTvClickable(boolean flag) {
        mTitleLeftTv.setTextColor(flag ? Color.WHITE : Color.GRAY);
        mTitleLeftTv.setClickable(flag);
    }

    public void setTitleLeftTvVisibility(int visibility) {
        mTitleLeftTv.setVisibility(visibility);
    }

    public void setTitleRightTv(String right, OnClickListener listener) {
        mTitleRight.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        mTitleRightIv.setVisibility(View.INVISIBLE);
        mTitleRightTv.setVisibility(View.VISIBLE);
        mTitleRightTv.setText(right);
        mTitleRightTv.setOnClickListener(listener);
    }

    public void setTitleRightTv(int right, OnClickListener listener) {
        setTitleRightTv(getString(right), listener);
    }

    public void setTitleRightTvVisibility(int visibility) {
        mTitleRightTv.setVisibility(visibility);
    }

    public void setTitleRightTvClickable(boolean flag) {
        mTitleRightTv.setTextColor(flag ? Color.WHITE : Color.GRAY);
        mTitleRightTv.setClickable(flag);
    }

    public void setTitleRightIv(int right, OnClickListener listener) {
        mTitleRightIv.setClickable(true);
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRightLoading.setVisibility(View.GONE);
        // Text takes priority over the icon: hide the text first to show an icon.
        if (mTitleRightTv.getVisibility() == View.VISIBLE) {
            return;
        }
        mTitleRightIv.setVisibility(View.VISIBLE);
        mTitleRightIv.setImageResource(right);
        mTitleRightIv.setOnClickListener(listener);
    }

    /**
     * Shows or hides the right-hand actions of the title bar.
     */
    public void setTitleRightIv(boolean show) {
        mTitleRight.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitleRightIvVisibility(int visibility) {
        mTitleRightIv.setVisibility(visibility);
    }

    public ImageView getTitleRightIv() {
        return mTitleRightIv;
    }

    /**
     * Replaces the right icon by a running loading animation until setTitleRightIv is called.
     */
    public void setTitleRightLoading() {
        mTitleRightIv.setVisibility(View.INVISIBLE);
        mTitleRightLoading.setVisibility(View.VISIBLE);
        if (mTitleRightLoading.getDrawable() instanceof Animatable) {
            ((Animatable) mTitleRightLoading.getDrawable()).start();
        }
    }

    /**
     * Shows the right-hand animation: plays the gif res when play is set, else shows res still.
     */
    public void setTitleRightGv(int visibility, int res, boolean play) {
        mTitleRightGv.setVisibility(visibility);
        if (play) {
            mTitleRightGv.play(res);
        } else {
            mTitleRightGv.stop();
            if (res != 0) {
                mTitleRightGv.setImageResource(res);
            }
        }
    }

    public void setTitleRightGvVisibility(int visibility) {
        mTitleRightGv.setVisibility(visibility);
    }

    public GifView getTitleRightGv() {
        return mTitleRightGv;
    }

    public void setTitleTv(int mid) {
        mTitleTv.setText(mid);
    }

    public void setTitleTv(String mid) {
        mTitleTv.setText(mid);
    }

    /**
     * The title with a drawable on its right.
     */
    public void setTitleTv(String mid, int drawright) {
        mTitleTv.setText(mid);
        mTitleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawright, 0);
    }

    /**
     * Shows a failed request's error: values[0] is the int code and values[1] the message. Codes
     * in CODE_NOT_SUPPORT open the firmware dialog; with fewer than two values nothing is shown.
     */
    protected void showErrorCodeDialog(Object... values) {
        if (values != null && values.length > 1) {
            int code = (int) values[0];
            String err = values[1].toString();
            if (Constants.CODE_NOT_SUPPORT.contains(code)) {
                FirmwareLowDialogManager.newInstance(this).execute(err);
            } else if (1006 == code) {
                CommonDialog.showDialogNew(this, "同步失败", err, getString(R.string.know_btn), null);
            } else {
                CommonDialog.showDialog(this, null, err, getString(R.string.know_btn), null);
            }
        }
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finger-up outside an input hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_UP && canTouch) {
            Utils.hideorviewSoftinput(this.getCurrentFocus(), event, this);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Starts the push channels that are not started yet.
     */
    public void checkPush() {
        PushActionManager.getInstance().initWhenNot(this);
    }

    public void stopPushService() {
        stopService(new Intent(this, PushService.class));
    }

    public void exit(Context context) {
        popDialog(context, R.string.quitlogin);
    }

    /**
     * Asks whether to sign out; signing out clears the session and opens MainActivity.
     */
    public void popDialog(final Context context, int body) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        // show() comes first so the dialog window exists before its content is replaced.
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
        ((TextView) view.findViewById(R.id.content)).setText(body);
        window.setContentView(view);
        TextView tv_exit = (TextView) window.findViewById(R.id.tv_exit);
        tv_exit.setText(getString(R.string.tv_exit));
        tv_exit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The server logout request goes out before local state is cleared.
                logOut();
                logoutInfo();
                dlg.dismiss();
            }
        });
        window.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * 请求退出登陆
     */
    public void logOut() {
        HttpUtils.logout();
    }

    private void logoutInfo() {
        Utils.delNotificatios(this);
        setLocalString("token", "");
        setLocalString("userid", "");
        setLocalString("familyid", "");
        logOutQQorWeibo();
        // 断开tcp长连接
        Handler handler = TCPService.mServiceHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 100;
            handler.sendMessage(msg);
        }
        AppManager.getAppManager().AppExitEset(MainActivity.class);
        startActivity(new Intent(this, MainActivity.class));
    }

    public void logOutQQorWeibo() {
        Utils.logOutQQorWeibo(this);
    }

    /**
     * Calls the listener's accept at once when the permission is held, otherwise asks for it.
     */
    public void checkPermission(String permission, PermissionUtils.PermissionListener listener) {
        if (!permissionUtils.hasPermission(permission)) {
            permissionUtils.requestPermissions(this, listener, permission);
        } else if (listener != null) {
            listener.accept();
        }
    }

    public static void alert(Context context, int size) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.knowdialog, null);
        ((TextView) view.findViewById(R.id.content)).setText(size);
        window.setContentView(view);
        window.findViewById(R.id.btn_know).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }
}
