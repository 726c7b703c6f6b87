/*
 * Shows and changes the signed-in user's phone binding: whether a number is bound, whether it is
 * in linked mode, and whether SMS is received. initData shows the locally cached BindStatusBean
 * first, then getStatusInfo asks the server, caches its answer and redraws through refreshView.
 * The SMS switch is flipped on screen before sendSmsRequest runs, and restoreSwitch undoes it on
 * failure. Unbinding goes through a confirmation dialog, the loading overlay (setAnima),
 * postUnBind and then popView's two-second finished message. The choice of receiving SMS is stored
 * per user under the key userId + "phonereceive".
 */
package com.evrovan.upd.x1.activity.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.bean.BindStatusBean;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.HashMap;

/**
 * Function: 绑定手机
 */

public class PhoneBindActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = PhoneBindActivity.class.getSimpleName();
    private BindStatusBean bindStatusInfo; // 绑定状态，为null时按未绑定显示
    private static final String NICKNAME = "已绑定手机号  ";
    private RelativeLayout receivemsglayout;
    private ImageView colicon;
    private TextView bindcontent1, bindcontent2;
    private Button bindbtn;
    private ImageView leftBtn, rightBtn, associationbtn;
    /**
     * One shared LocalVariable instance supplies the user id and token for every request and holds
     * the view flags set in onResume and goBack.
     */
    private static LocalVariable localVariable = LocalVariable.getInstance();
    private String userId;
    /**
     * Static, so all instances share it; it is passed to the number-input screen and is left as ""
     * unless the number is bound and not in linked mode.
     */
    private static String bindPhone = "";
    private LinearLayout poplayout;
    private TextView popdesc;
    private ImageView popimg;
    /**
     * Mirrors the SMS switch image; onClick flips it before any request, and restoreSwitch or the
     * dialog's cancel button set it back.
     */
    private boolean receiveMsg = true; //默认接受
    /**
     * Runs popView's delayed hide on the main thread; setAnima clears its pending callbacks.
     */
    private Handler mHandler = new Handler();
    /**
     * These values are also the "stat" sent by sendSmsRequest and the int stored under userId +
     * "phonereceive".
     */
    private static final int OPEN = 1, CLOSE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebind);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("绑定手机号");
        userId = localVariable.getLocalUserId();
        // initData runs before initView, so the first refreshView draws from the local cache and
        // not from the server reply.
        initData();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        localVariable.setPhoneBindFailView(true);
        localVariable.setFirstViewPhone(true);
        poplayout.setVisibility(View.GONE);
        // Cleared on every resume; refreshView puts it back only when the number is bound and not
        // in linked mode.
        bindPhone = "";
        initData();
    }

    // 读取本地保存的绑定信息
    private void initData() {
        BindStatusBean localBindStatusInfo = SaveOrReadUtil.readPhoneBindData(userId);
        bindStatusInfo = localBindStatusInfo;
        // The reply arrives later, on a callback, and redraws the screen only if it is not null;
        // otherwise the cached state stays on screen.
        getStatusInfo(); //获取服务器保存的绑定信息，与刚才本地的信息相互同步
    }

    /**
     * Kept apart from OPEN (1) and CLOSE (0) so dialogView can tell the unbind dialog from the SMS
     * dialog.
     */
    private static final int UNBIND_TYPE = 2;

    // 动画代码
    private void setAnima() {
        // Removes any hide still pending from an earlier popView, which would otherwise hide this
        // loading overlay as soon as its two seconds ran out.
        mHandler.removeCallbacksAndMessages(null);
        setPopView();
        poplayout.setVisibility(View.VISIBLE);
        // This cast needs popimg to hold the loading animation. The setPopView call above puts it
        // back, also while popView's finished icon is still showing.
        AnimationDrawable anim = (AnimationDrawable) popimg.getDrawable();
        anim.start();
    }

    private void initView() {
        leftBtn = (ImageView) findViewById(R.id.activity_base_title_left_iv);
        leftBtn.setOnClickListener(this);
        rightBtn = (ImageView) findViewById(R.id.activity_base_title_right_iv);
        rightBtn.setOnClickListener(this);
        colicon = (ImageView) findViewById(R.id.colicon);
        bindcontent1 = (TextView) findViewById(R.id.bindcontent1);
        bindcontent2 = (TextView) findViewById(R.id.bindcontent2);
        receivemsglayout = (RelativeLayout) findViewById(R.id.receivemsglayout);
        associationbtn = (ImageView) findViewById(R.id.associationbtn);
        associationbtn.setOnClickListener(this);
        bindbtn = (Button) findViewById(R.id.bindbtn);
        bindbtn.setOnClickListener(this);
        poplayout = (LinearLayout) findViewById(R.id.poplayout);
        poplayout.setVisibility(View.GONE);
        popdesc = (TextView) findViewById(R.id.verifing);
        popimg = (ImageView) findViewById(R.id.popimg);
        // The argument is not read by refreshView.
        refreshView(0);
    }

    // 绑定成功且处于联动 或者 绑定成功但是未联动 或者 未绑定
    private void refreshView(int mTAG) {
        // Either a null status or a binded value other than 1 draws the unbound layout, with no
        // unbind button and no SMS switch.
        if (bindStatusInfo != null) {
            setLocalInt(userId + "phonereceive", bindStatusInfo.getOpen()); //设置是否接收短信
            if (bindStatusInfo.getBinded() == 1) {
                // Bound and not linked is the only state with the "more" button clickable (it
                // opens the unbind dialog) and with the SMS switch visible.
                if (bindStatusInfo.getConnected() == 0) { // 已绑定，但处于未联动模式
                    bindbtn.setText(getString(R.string.tv_change_phone_num));
                    colicon.setImageResource(R.drawable.phone_bind_success);
                    setTitleRightIv(R.drawable.selector_btn_more, this);
                    rightBtn.setClickable(true);
                    bindPhone = bindStatusInfo.getPhone();
                    bindcontent1.setText(NICKNAME + bindStatusInfo.getPhone());
                    bindcontent2.setText(R.string.bindsuccontent);
                    receivemsglayout.setVisibility(View.VISIBLE);
                    int receivemsg = getLocalInt(userId + "phonereceive", CLOSE);
                    if (receivemsg == CLOSE) {
                        receiveMsg = false;
                        associationbtn.setImageResource(R.drawable.off);
                    } else {
                        receiveMsg = true;
                        associationbtn.setImageResource(R.drawable.on);
                    }
                } else if (bindStatusInfo.getConnected() == 1) {    // 已绑定，且处于联动模式
                    receiveMsg = true;
                    setTitleRightIv(R.drawable.btn_more_pressed, this);
                    rightBtn.setClickable(false);
                    // Passing 0 for the first text keeps bindcontent1 unchanged, and the next line
                    // sets it to the bound number; setBtnView also clears bindPhone.
                    setBtnView("", View.VISIBLE, R.string.bindfailbtn, R.drawable.phone_bind_fail, 0, R.string.smsbindfailcontent1, View.INVISIBLE);
                    bindcontent1.setText("绑定手机号  " + bindStatusInfo.getPhone());
                }
            } else { //未绑定
                rightBtn.setClickable(false);
                setTitleRightIv(R.color.transparent, this);
                setBtnView("", View.VISIBLE, R.string.smsbindbtn, R.drawable.phone_unbind, R.string.smsbindcontent1, R.string.smsbindcontent2, View.INVISIBLE);
            }
        } else {
            rightBtn.setClickable(false);
            setTitleRightIv(R.color.transparent, this);
            setBtnView("", View.VISIBLE, R.string.smsbindbtn, R.drawable.phone_unbind, R.string.smsbindcontent1, R.string.smsbindcontent2, View.INVISIBLE);
        }
    }

    /**
     * visible applies to the bind button and visibility to the SMS-switch row; every call resets
     * bindPhone to the phone argument.
     */
    private void setBtnView(String phone, int visible, int btntext, int imgbgRes, int txtcontent1, int txtcontent2, int visibility) {
        bindPhone = phone;
        bindbtn.setVisibility(visible);
        bindbtn.setText(btntext);
        colicon.setImageResource(imgbgRes);
        // 0 means no resource, so the current text stays.
        if (txtcontent1 != 0) {
            bindcontent1.setText(txtcontent1);
        }
        bindcontent2.setText(txtcontent2);
        receivemsglayout.setVisibility(visibility);
    }

    // 网络请求绑定情况
    private void getStatusInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", localVariable.getToken());
        HttpPresenter.getInstance().phoneBindInfo(params, new SubscriberListener<BindStatusBean>() {
            @Override
            public void onNext(BindStatusBean bindStatusBean) {
                super.onNext(bindStatusBean);
                bindStatusInfo = bindStatusBean;
                if (bindStatusInfo != null) { //校准
                    // The server reply replaces the local cache, so the next initData starts from
                    // it.
                    SaveOrReadUtil.savePhoneBindData(PhoneBindActivity.this, bindStatusInfo, userId);  // 保存数据
                    refreshView(0);
                }
            }
        });
    }

    // 设置是否收发短信
    private void sendSmsRequest(final int type) {
        HashMap map = new HashMap();
        map.put("app_version", "" + Utils.getVersionCode(this));
        map.put("stat", "" + type);
        map.put("stamp", String.valueOf(System.currentTimeMillis()));
        map.put("token", localVariable.getToken());
        // On code 200 only the stored choice is updated, because the switch image already shows
        // the new state; any other code or an error undoes the switch.
        HttpPresenter.getInstance().smsControl(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData baseBean) {
                super.onNext(baseBean);
                if (baseBean.getCode() == 200) {
                    if (type == CLOSE) {
                        setLocalInt(userId + "phonereceive", CLOSE);
                    } else if (type == OPEN) {
                        setLocalInt(userId + "phonereceive", OPEN);
                    }
                } else {
                    restoreSwitch(type);
                    // Shows the server's message when it is not blank, and the fallback text
                    // otherwise.
                    ToastUtil.showShort(StringUtils.isNotBlank(baseBean.getMessage()) ? baseBean.getMessage() : "操作失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                restoreSwitch(type);
            }
        });
    }

    /** Puts the SMS switch back as it was before a failed OPEN or CLOSE request. */
    private void restoreSwitch(int type) {
        if (type == CLOSE) {
            receiveMsg = true;
            associationbtn.setImageResource(R.drawable.on);
        } else if (type == OPEN) {
            receiveMsg = false;
            associationbtn.setImageResource(R.drawable.off);
        }
    }

    /**
     * 解除绑定
     */
    private void postUnBind() {
        HashMap map = new HashMap();
        map.put("app_version", "" + Utils.getVersionCode(this));
        map.put("stamp", String.valueOf(System.currentTimeMillis()));
        map.put("token", localVariable.getToken());
        HttpPresenter.getInstance().phoneUnBind(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData baseBean) {
                super.onNext(baseBean);
                if (baseBean.getCode() == 200) {
                    // On success the cache is deleted and the status is set to null, so
                    // refreshView draws the unbound layout and receiveMsg starts out true again.
                    SaveOrReadUtil.delPhoneBindData(userId);
                    receiveMsg = true;
                    bindStatusInfo = null;
                    popView("已解除");
                    refreshView(0);
                } else {
                    // On failure the loading overlay started by setAnima is hidden and reset.
                    setPopView();
                    ToastUtil.showShort(StringUtils.isNotBlank(baseBean.getMessage()) ? baseBean.getMessage() : "操作失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                setPopView();
            }
        });
    }

    /**
     * 处理退订和解绑的动作
     *
     * @param type
     */
    @SuppressLint("InflateParams")
    private void dialogView(final int type, int msg) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // The custom layout is put into the window after show(), so it takes the place of the
        // dialog's default content.
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false); // 除按钮外所有地方不可取消
        dlg.setCancelable(false); //窗口界面不可取消
        View view = LayoutInflater.from(this).inflate(R.layout.handledialog, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(msg);
        window.setContentView(view);
        TextView confirm = (TextView) window.findViewById(R.id.ok);
        confirm.setText(getString(R.string.tv_continue));
        if (type == UNBIND_TYPE) {
            confirm.setText(getString(R.string.unbound));
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type OPEN marks the unsubscribe dialog: the switch is already off, and
                // confirming sends CLOSE to the server.
                if (type == OPEN) { //关
                    associationbtn.setImageResource(R.drawable.off);
                    sendSmsRequest(CLOSE);
                } else if (type == UNBIND_TYPE) { //解绑
                    setAnima();
                    postUnBind();
                }
                dlg.cancel();
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText(getString(R.string.dialog_btn_no));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == CLOSE) {
                    popView("已与该手机号的关联");
                } else if (type == OPEN) {
                    popView("已取消");
                    receiveMsg = true;
                    associationbtn.setImageResource(R.drawable.on);
                }
                dlg.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) { //绑定添加编辑
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.bindbtn:
                if (NetUtils.hasNet()) {
                    Intent intent = new Intent(this, PhoneBindInputNumberActivity.class);
                    // Holds the bound number only when bound and not linked; otherwise it is "".
                    intent.putExtra("bindPhone", bindPhone);
                    startActivity(intent);
                } else {
                    ToastUtil.showShort("网络异常");
                }
                break;
            case R.id.activity_base_title_right_iv:
                dialogView(UNBIND_TYPE, R.string.unbinddesc);
                break;
            case R.id.associationbtn:
                // Turning SMS off waits for confirmation in dialogView; turning it on sends OPEN
                // right away.
                receiveMsg = !receiveMsg;
                if (!receiveMsg) { // 退订
                    associationbtn.setImageResource(R.drawable.off);
                    dialogView(OPEN, R.string.unreceivedesc);
                } else { //接受
                    associationbtn.setImageResource(R.drawable.on);
                    sendSmsRequest(OPEN);
                }
                break;
        }
    }

    /**
     * Shows the finished icon with the given text, then after 2000 ms setPopView resets the
     * overlay to the loading state and hides it.
     */
    private void popView(String content) {
        popdesc.setText(content);
        popimg.setImageResource(R.drawable.ic_finished);
        poplayout.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setPopView();
            }
        }, 2000);
    }

    /**
     * Resets the overlay to the unbinding text and loading animation, which setAnima depends on,
     * and hides it.
     */
    private void setPopView() {
        popdesc.setText(getString(R.string.tv_unbinding));
        popimg.setImageResource(R.drawable.anim_loading_big);
        poplayout.setVisibility(View.GONE);
    }

    /**
     * 捕获系统按钮消息
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back runs goBack and is then still passed to the default handling.
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        localVariable.setPhoneBindFailView(true);
        localVariable.setFirstViewPhone(true);
        // When the PUSH extra is true, the home and message notify flags are set and HomeActivity
        // is started before this screen closes.
        if (getIntent().getBooleanExtra("PUSH", false)) {
            localVariable.setHomeNotify(true);
            localVariable.setMsgNotify(true);
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }
}
