package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.evrovan.passportsdk.ILoginManager;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.manager.FirmwareLowDialogManager;
import com.evrovan.upd.x1.push.PushService;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.GifView;

public class BaseActivity extends TimoActivity {

	private final String TAG = BaseActivity.class.getSimpleName();

	// 顶部标题栏
	public RelativeLayout activity_base_title;
	public TextView mTitleTv;
	private ImageView titleIv;
	// 标题栏下的页面内容
	private FrameLayout mContent;

	private WindowManager mWm;
	private LayoutParams mLayoutParams;
	public RelativeLayout mLoading;

	// 左侧按钮
	public FrameLayout mTitleLeft;
	public ImageView mTitleLeftIv;
	public ImageView mTitleLeftIvClose;
	public TextView mTitleLeftTv;

	// 右侧按钮
	public FrameLayout mTitleRight;
	public ImageView mTitleRightIv;
	public GifView mTitleRightGv;
	private ImageView mLocaltionLoadingBar;
	public TextView mTitleRightTv;

	private SharedPreferences sharedata;
	private SharedPreferences.Editor editdata;
	private ILoginManager mLoginManager;
	public PermissionUtils permissionUtils;
	// lv, screenWidth, screenHeight and dm are TimoActivity's (static but dm).
	public static int statusBarHeight;

	/** 登录工厂类 */
	private LoginManagerFactory mLoginFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (useTransitionAnimation()) {
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
		lv = LocalVariable.getInstance();
		permissionUtils = PermissionUtils.getInstance(this);
		initViews();
		sharedata = getSharedPreferences("com.evrovan.upd.x1",
				BaseActivity.this.MODE_PRIVATE);
		editdata = getSharedPreferences("com.evrovan.upd.x1",
				BaseActivity.this.MODE_PRIVATE).edit();

		AppManager.getAppManager().addActivity(this);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		mLoginFactory = LoginManagerFactory.getInstance(this);
		checkTcpService();
		// The light status bar is TimoActivity's setStatusBarParams, which a screen may override.
	}

	/**
	 * Starts the TCP service only after the policy is confirmed and a non-blank token exists. It
	 * is skipped when the service reports it is already initialised.
	 */
	private void checkTcpService() {
		if (LocalVariable.getInstance().getPolicyConfirm()) {
			if (!TCPService.isInit
					&& (StringUtils.isNotBlank(lv.getToken()))) {
				TCPService.getInstance().onCreate();
			}
		}
	}

	/**
	 * Returns the status bar height in pixels, or 0 when neither source yields a value.
	 */
	private int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusHeight = frame.top;
		if (statusHeight == 0) {
			try {
				// frame.top is still 0 while the window is not laid out yet, and this runs from
				// onCreate. In that case the height is read from the platform's internal dimen by
				// reflection. Any failure is logged and 0 is returned.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int resId = Integer.parseInt(field.get(o).toString());
				statusHeight = activity.getResources().getDimensionPixelSize(resId);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

	private void initViews() {
		// The screen's own layout goes into mContent, below the title bar (see setContentView).
		super.setContentView(R.layout.activity_base);
		activity_base_title = (RelativeLayout) this
				.findViewById(R.id.activity_base_title);
		titleIv = (ImageView) findViewById(R.id.status_bar);
		mTitleTv = (TextView) findViewById(R.id.activity_base_title_tv);
		mContent = (FrameLayout) findViewById(R.id.activity_base_content);
		mTitleLeft = (FrameLayout) findViewById(R.id.activity_base_title_left);
		mTitleLeftIv = (ImageView) findViewById(R.id.activity_base_title_left_iv);
		mTitleLeftIvClose = (ImageView) findViewById(R.id.iv_close);
		mTitleLeftTv = (TextView) findViewById(R.id.activity_base_title_left_tv);
		mTitleRight = (FrameLayout) findViewById(R.id.activity_base_title_right);
		mTitleRightIv = (ImageView) findViewById(R.id.activity_base_title_right_iv);
		mTitleRightGv = (GifView) findViewById(R.id.activity_base_title_right_gv);
		mLocaltionLoadingBar = (ImageView) findViewById(R.id.activity_base_title_right_loading);
		mTitleRightTv = (TextView) findViewById(R.id.activity_base_title_right_tv);
		mLoading = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_wait_loading, null);

		mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// A full-screen translucent application window used to overlay mLoading.
		mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, PixelFormat.TRANSLUCENT);
		statusBarHeight=getStatusBarHeight(this);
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
	 * Whether the screen slides in and out; a screen that should just appear returns false.
	 */
	protected boolean useTransitionAnimation() {
		return true;
	}

	/**
	 * Shows (VISIBLE) or hides (GONE) the title bar; the content then fills the screen.
	 */
	public void setFullScreen(int visibility) {
		activity_base_title.setVisibility(visibility);
	}

	public void setTitleBarVisibility(int visibility) {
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

	public void setTitleColor(int color) {
		mTitleTv.setTextColor(color);
	}

	public void baseSetTitleBgColor(int color) {
		activity_base_title.setBackgroundColor(color);
	}

	public void setBackGroundColor(int color) {
		mContent.setBackgroundColor(color);
	}

	/**
	 * The content's background from a drawable; the title bar takes the given visibility.
	 */
	public void setBackGround(int res, int titleVisibility) {
		mContent.setBackgroundResource(res);
		activity_base_title.setVisibility(titleVisibility);
	}

	public void setTitleVisibility(int visibility) {
		activity_base_title.setVisibility(visibility);
		titleIv.setVisibility(visibility);
	}
	
	public void setTitleBar(int visibility){
		activity_base_title.setVisibility(visibility);
	}

	public void setTitleLeftTv(String left, OnClickListener listener) {
		mTitleLeft.setVisibility(View.VISIBLE);
		mTitleLeftTv.setText(left);
		mTitleLeftTv.setOnClickListener(listener);
	}

	public void setTitleLeftIv(int left, OnClickListener listener) {
		mTitleLeft.setVisibility(View.VISIBLE);
		mTitleLeftIv.setImageResource(left);
		mTitleLeftIv.setOnClickListener(listener);
		mTitleLeftIvClose.setOnClickListener(listener);
	}

	public void setTitleLeftIv() {
		mTitleLeft.setVisibility(View.INVISIBLE);
	}

	public void setTitleLeftTvVisibility(int visibility) {
		mTitleLeftTv.setVisibility(visibility);
	}

	public void setTitleLeftTvClickable(boolean flag) {
		mTitleLeftTv.setTextColor(flag ? Color.WHITE : Color.GRAY);
		mTitleLeftTv.setClickable(flag);
	}

	public void setTitleRightTv(String right, OnClickListener listener) {
		mTitleRight.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the icon's space in the layout.
		mTitleRightIv.setVisibility(View.INVISIBLE);
		mTitleRightTv.setVisibility(View.VISIBLE);
		mTitleRightTv.setText(right);
		mTitleRightTv.setTextColor(Color.WHITE);
		mTitleRightTv.setTextSize(18);
		mTitleRightTv.setOnClickListener(listener);
	}

	public void setTitleRightTv(int right, OnClickListener listener) {
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleRightIv.setVisibility(View.INVISIBLE);
		mTitleRightTv.setVisibility(View.VISIBLE);
		mTitleRightTv.setText(right);
		mTitleRightTv.setTextColor(Color.WHITE);
		mTitleRightTv.setTextSize(18);
		mTitleRightTv.setOnClickListener(listener);
	}

	public void setTitleRightTvClickable(boolean flag)
	{
		if(flag)
			mTitleRightTv.setTextColor(Color.WHITE);
		else mTitleRightTv.setTextColor(getResources().getColorStateList(R.color._999999));
		mTitleRightTv.setClickable(flag);
	}
	
	public void setTitleRightIv(int right, OnClickListener listener) {
		mTitleRightIv.setClickable(true);
		mTitleRight.setVisibility(View.VISIBLE);
		// The icon takes the place of a loading animation (setTitleRightLoading).
		setTitleRightLoadingVisibility(View.INVISIBLE);
		// Text takes priority over the icon. If the text is visible, only the container is shown
		// and the icon is left unchanged. Hide the text first to show an icon.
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

	public void setTitleRightTvVisibility(int visibility) {
		mTitleRightTv.setVisibility(visibility);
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

	public void setTitleRightLoading() {
		mTitleRightIv.setVisibility(View.INVISIBLE);
		mLocaltionLoadingBar.setVisibility(View.VISIBLE);
		// The cast requires the image to hold an AnimationDrawable.
		AnimationDrawable anim = (AnimationDrawable) mLocaltionLoadingBar
				.getDrawable();
		anim.start();
	}

	public void setTitleRightLoadingVisibility(int visibility) {
		// Only INVISIBLE is acted on. VISIBLE and GONE are ignored, so the bar and its animation
		// stay as they are.
		if (visibility == View.INVISIBLE) {
			mLocaltionLoadingBar.setVisibility(visibility);
			AnimationDrawable cameraAnim = ((AnimationDrawable) mLocaltionLoadingBar
					.getDrawable());
			if (cameraAnim.isRunning()) {
				cameraAnim.stop();
			}
		}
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

	public void setTitleTvandIv(int mid, int drawright) {
		mTitleTv.setText(mid);
		Drawable drawableRight = getResources().getDrawable(drawright);
		// setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set to
		// its minimum size first.
		drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
				drawableRight.getMinimumHeight());
		mTitleTv.setCompoundDrawables(null, null, drawableRight, null);
		mTitleTv.setCompoundDrawablePadding(10);
	}

	public TextView getTitleLeftTv() {
		return mTitleLeftTv;
	}

	public ImageView getTitleLeftIv() {
		return mTitleLeftIv;
	}

	public TextView getTitleRightTv() {
		return mTitleRightTv;
	}

	public ImageView getTitleRightIv() {
		return mTitleRightIv;
	}

	public synchronized void showLoading() {
		// The parent check makes repeated calls harmless. Adding an attached view again, or
		// removing a detached one, would throw.
		if (mLoading.getParent() == null) {
			mWm.addView(mLoading, mLayoutParams);
		}
	}

	public synchronized void hideLoading() {
		if (mLoading.getParent() != null) {
			mWm.removeView(mLoading);
		}
	}

	public String getLocalString(String key, String defValue) {
		return sharedata.getString(key, defValue);
	}

	protected int getLocalInt(String key, int defValue) {
		return sharedata.getInt(key, defValue);
	}

	protected boolean getLocalBoolean(String key, boolean defValue) {
		return sharedata.getBoolean(key, defValue);
	}

	protected float getLocalFloat(String key, float defValue) {
		return sharedata.getFloat(key, defValue);
	}

	protected boolean setLocalString(String key, String value) {
		editdata.putString(key, value);
		// commit() writes synchronously and returns false if the write failed. The editor is
		// shared by all setters.
		return editdata.commit();
	}

	protected boolean setLocalInt(String key, int value) {
		editdata.putInt(key, value);
		return editdata.commit();
	}

	protected boolean setLocalBoolean(String key, boolean value) {
		editdata.putBoolean(key, value);
		return editdata.commit();
	}

	protected boolean setLocalFloat(String key, float value) {
		editdata.putFloat(key, value);
		return editdata.commit();
	}

	@SuppressLint("NewApi")
	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish() so the exit animation replaces the default one. It mirrors
		// the left_in/left_out pair set in onCreate.
		if (useTransitionAnimation()) {
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only finger-up events hide the keyboard, and only once canTouch is set.
		if(event.getAction()==MotionEvent.ACTION_UP && canTouch)
			 Utils.hideorviewSoftinput(this.getCurrentFocus(), event, this);
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	/**
	 * Cleared in onPause and set again 500 ms after each onResume by a background thread. Taps in
	 * that window do not hide the soft keyboard.
	 */
	private boolean canTouch=false;
	@Override
	protected void onResume() {
		// 延迟500ms后才允许触摸收起软键盘
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				canTouch=true;
			}
		}).start();
		
		Utils.delNotificatios(this);
		// Both branches share this Intent. If both conditions hold, two dialogs start, and the
		// second still carries the logintype extra from the first.
		Intent i = new Intent();
		// Only the stored value 402 triggers this dialog. Any other value, including the default
		// 0, is ignored.
		if (getLocalInt("forcelogoutnum", 0) == 402) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("msg", getLocalString("forcelogoutmsg", ""));
			i.putExtra("forcelogout", true);
			i.putExtra("remove", false);
			i.putExtra("logintype",
					getLocalString("providerType", ""));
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
		super.onResume();
	}

	@Override
	protected void onPause() {
		canTouch=false;
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this activity from AppManager's list however it was closed.
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed here, so the default back handling never runs. The activity
			// is closed through AppManager instead.
			AppManager.getAppManager().finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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

	/**
	 * Starts the push channels that are not started yet.
	 */
	public void checkPush() {
		PushActionManager.getInstance().initWhenNot(this);
	}

	public void stopPushService() {
		stopService(new Intent(this, PushService.class));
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

	public void exit(Context context) {
		this.popDialog(context, R.string.quitlogin);
	}

	@SuppressLint("InflateParams")
	public boolean popDialog(final Context context, int body) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// show() comes first so the dialog window exists. Its default content is then replaced by
		// the inflated layout.
		dlg.show();
		Window window = dlg.getWindow();
		View view = LayoutInflater.from(context).inflate(
				R.layout.handledialog, null);

		TextView tv_content = (TextView) view.findViewById(com.vivo.push.R.id.content);
		tv_content.setText(body);

		TextView tv_exit = null;
		TextView tv_cancel = null;

		window.setContentView(view);
		tv_exit = (TextView) window.findViewById(R.id.tv_exit);
		tv_exit.setText(getString(R.string.tv_exit));
		tv_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TracLog.opClick("setting", "settinglogout");
				// The server logout request goes out before local state is cleared.
				logOut();
				logoutInfo();
				dlg.dismiss();
			}
		});

		tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		tv_cancel.setText(getString(R.string.dialog_btn_no));
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				dlg.cancel();
			}
		});

		// Returns at once, before the user has chosen anything.
		return Constants.sureflag;
	}

	/**
	 * 请求退出登陆
	 */
	public void logOut() {

		HttpUtils.logout();

	}

	private void logoutInfo() {
		Utils.delNotificatios(this);
		// Credentials are cleared before MainActivity is started again.
		setLocalString("token", "");
		setLocalString("userid", "");
		setLocalString("familyid", "");

		// 退出第三方登录
		logOutQQorWeibo();
		// 断开tcp长连接
		tcpDisconnect();

		AppManager.getAppManager().AppExitEset(MainActivity.class);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	private void tcpDisconnect() {
		Message msgdis;
		// The handler is null when the service never started. In that case no disconnect message
		// is sent.
		if (TCPService.mServiceHandler != null) {
			msgdis = TCPService.mServiceHandler.obtainMessage();
			msgdis.what = TCPService.TCP_DISCONNECT;
			TCPService.mServiceHandler.sendMessage(msgdis);
		}
	}

	public void logOutQQorWeibo() {
		UserEntity mUserEntity = new UserEntity();
		mUserEntity.setClientId("YOUR_CLIENT_ID");
		mUserEntity.setClientSecret("YOUR_CLIENT_SECRET");
		LoginManagerFactory.ProviderType providerType = null;
		// An empty or unrecognised provider type skips third-party logout.
		if (getLocalString("providerType", "").equals(
				"QQ")) {
			providerType = LoginManagerFactory.ProviderType.QQ;
			} else if (getLocalString("providerType", "").equals(
				"WEIBO")) {
				providerType = LoginManagerFactory.ProviderType.WEIBO;
			}

		if (providerType != null) {
			mLoginManager = mLoginFactory.createLoginManager(this, mUserEntity,
					providerType);
			mLoginManager.logout();

		}
	}
	@SuppressLint("InflateParams")
	public static void alert(Context context, int body) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		View view = LayoutInflater.from(context).inflate(
				R.layout.knowdialog, null);
		TextView tv_content = (TextView) view.findViewById(com.vivo.push.R.id.content);
		tv_content.setText(body);
		window.setContentView(view);
		TextView tv_know = (TextView) window.findViewById(R.id.btn_know);
		tv_know.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
	}
	public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}
}
