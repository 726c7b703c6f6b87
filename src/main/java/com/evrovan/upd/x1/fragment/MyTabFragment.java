/*
 * Builds the "my" tab screen: a profile header, menu rows that open other screens, and the red-dot
 * badges on the rows and on the tab. onCreate loads state and registers a local broadcast
 * receiver. onResume refreshes the profile, the apply count, the config, the bind status and the
 * feedback count. Three flags, setRedPoint, feedBackRedPoint and applyNums, are combined and
 * pushed to redPointListener under the key "i", so every method that changes one of them
 * re-reports the whole badge. The receiver reacts to notice, permission, answer-center and
 * feedback broadcasts by re-running parts of that refresh.
 */
package com.evrovan.upd.x1.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.FamilyManagerActivity;
import com.evrovan.upd.x1.activity.FeedBackActivity;
import com.evrovan.upd.x1.activity.MathCaptureActivity;
import com.evrovan.upd.x1.activity.MyCollectionDatasActivity;
import com.evrovan.upd.x1.activity.ParentsInfoActivity;
import com.evrovan.upd.x1.activity.SetActivity;
import com.evrovan.upd.x1.activity.WebActivity;
import com.evrovan.upd.x1.activity.YouzanClientActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.BindStatusBean;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.RemoveOrApplyRequestBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.database.FeedBackDao;
import com.evrovan.upd.x1.database.SessionDao;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.AESCryptUtils;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.VersionNotify;

import java.util.HashMap;
import java.util.Map;

public class MyTabFragment extends BaseFragment implements OnClickListener {
	private final String TAG = MyTabFragment.class.getSimpleName();

	/**
	 * Static, so it is shared by every instance of this fragment; initData always reassigns it to
	 * the LocalVariable singleton.
	 */
	private static LocalVariable lv;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_role;
	private Handler mHandler;
	private DatabaseOperator database;
	/**
	 * Settings-row badge state; showMsgNotify is the only method that changes it after initData.
	 */
	private boolean setRedPoint = false;
	private boolean feedBackRedPoint = false;
	/**
	 * Pending bind-apply count for the current user and family, reported with every "i" badge
	 * update.
	 */
	private int applyNums = 0;
	private TextView tv_applynum;
	private TextView iv_feedback_new;
	private ImageView iv_set_point;
	private ConstraintLayout collectionlayout;
	private ConstraintLayout questionlayout;
	private ConstraintLayout feedbacklayout;
	private ConstraintLayout rl_sale;
	private MyReceiver mReceiver;

	private TextView iv_redpoint_qa;

	private BindStatusBean qqBindStatusInfo;
	private BindStatusBean phoneBindInfo;
	private ConfigInfoBean configInfoBean;
	/**
	 * Stays empty until onResume finds a saved ConfigInfoBean, so a sale click before that builds
	 * a URL with no host part.
	 */
	private String saleUrl = "";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initData must run before registerReceiver so that mHandler and lv exist before any
		// broadcast can arrive. getActivity() is usable here because onAttach runs before
		// onCreate.
		initData();
		registerReceiver();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached in the field, so initViews and its status-bar margin run
		// only once per fragment instance.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.moreoperate, null);
			initViews(view);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		// A view can have only one parent, so the cached view is detached from the previous
		// container before it is returned again.
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mContext is later used for intents and DAO lookups.
		mContext = activity;
	}

	public void initData() {
		lv = LocalVariable.getInstance();
		mHandler = new Handler();
		database = DatabaseOperator.getInstance();
		qqBindStatusInfo = new BindStatusBean();
		phoneBindInfo = new BindStatusBean();
		setRedPoint = false;
		feedBackRedPoint = false;
		// If the query returns null, applyNums keeps its initial 0.
		if (database.queryApplys(lv.getLocalUserId(), lv.getLocalFamilyId()) != null) {
			applyNums = database.queryApplys(lv.getLocalUserId(), lv.getLocalFamilyId()).size();
		}
	}

	private void initViews(View view) {
		iv_head = view.findViewById(R.id.iv_icon);
		tv_name = view.findViewById(R.id.tv_name);
		tv_role = view.findViewById(R.id.tv_role);

		iv_redpoint_qa = view.findViewById(R.id.iv_redpoint_qa);
		tv_applynum = view.findViewById(R.id.tv_applynum);

		collectionlayout = view.findViewById(R.id.collectionlayout);
		questionlayout = view.findViewById(R.id.questionlayout);
		iv_set_point = view.findViewById(R.id.iv_set_point);
		iv_set_point.setVisibility(View.GONE);
		iv_feedback_new = view.findViewById(R.id.iv_feedback_new);
		feedbacklayout = view.findViewById(R.id.feedbacklayout);
		rl_sale = view.findViewById(R.id.rl_sale);

		ConstraintLayout rl_mine = view.findViewById(R.id.rl_myself);
		// The cast requires rl_myself to sit inside a LinearLayout. Adding the status bar height
		// pushes the header below the status bar; for example, a 10px margin with a 24px bar
		// becomes 34px.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_mine.getLayoutParams();
		params.topMargin = params.topMargin + StatusBarUtils.getStatusBarHeight(getActivity());
		rl_mine.setLayoutParams(params);
	}

	private void registerReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evrovan.x1.tcp.action.NOTICE");
		filter.addAction("com.evrovan.x1.tcp.action.permission");
		filter.addAction("com.evrovan.x1.answercenter");//问答中心消息
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);

		// The same receiver is registered a second time, with its own filter that carries only the
		// feedback action and a priority of 1.
		IntentFilter priority = new IntentFilter();
		priority.addAction("com.evrovan.x1.tcp.action.FEEDBACK");
		priority.setPriority(1);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, priority);
	}

	/**
	 * Stores the feedback flag, shows the count padded with spaces, and reports the "i" badge as
	 * feedBackRedPoint OR setRedPoint.
	 */
	private void showHasNewFeedback(boolean hasMsg, int nums) {
		feedBackRedPoint = hasMsg;
		if (iv_feedback_new != null) {
			iv_feedback_new.setVisibility(hasMsg ? View.VISIBLE : View.INVISIBLE);
			iv_feedback_new.setText("  " + nums + "  ");
		}

		if (redPointListener != null) {
			redPointListener.onRedPoint("i", feedBackRedPoint || setRedPoint ? true : false, applyNums);
		}
	}

	/**
	 * Scans the devices and stops at the first one with a pending friend apply or a home "more"
	 * point. Each pass overwrites hasPoint, so the result comes from the device where the loop
	 * stopped, or from the last device. A null or empty list returns false.
	 */
	private boolean hasReadPointAll() {
		boolean hasPoint = false;
		if (Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0) {
			for (DeviceBean dev : Constants.aui.deviceBeans) {
				hasPoint = lv.getTimoFriendApplysForHomeRed(dev.user_id) > 0;
				hasPoint = hasPoint | Utils.isShowHomeMorePoint(dev.user_id);
				if (hasPoint) {
					break;
				}
			}
		}
		return hasPoint;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The order matters: the profile and the apply badge come first, then the config request,
		// then the permission-based rows and the settings badge, and finally the feedback badge.
		// Each step pushes its own "i" update, so the last call decides the value seen by the
		// listener.
		StatusBarUtils.setStatusBar(mActivity, true);
		lv.setSetToBind(false);
		refreshMySelf();
		setApplyNums();
		getConfigInfo();
		// The string "1" from getManagePermission unlocks the collection and question rows and the
		// bind-status checks. Other users get only the version check for the settings badge.
		if (lv.getManagePermission(lv.getLocalPermission()).equals("1")) {
			collectionlayout.setVisibility(View.VISIBLE);
			questionlayout.setVisibility(View.VISIBLE);
			// Cached bind data is loaded first so refreshSetRed has values before the network
			// callbacks replace them.
			qqBindStatusInfo = SaveOrReadUtil.readQQBindData(lv.getLocalUserId());
			phoneBindInfo = SaveOrReadUtil.readPhoneBindData(lv.getLocalUserId());
			getQQStatusInfo();
			getPhoneStatusInfo();
			refreshSetRed();
		} else {
			questionlayout.setVisibility(View.GONE);
			collectionlayout.setVisibility(View.GONE);
			setRedNoPermission();
		}

		configInfoBean = SaveOrReadUtil.readConfigData();
		if (configInfoBean != null) {
			// For example, web_ip "host" and web_port "8080" give "host:8080"; the sale click then
			// appends the path.
			saleUrl = configInfoBean.getWeb_ip() + ":" + configInfoBean.getWeb_port();
		}
		int count = FeedBackDao.getInstance(mContext).getUnPreviewed(lv.getLocalUserId());
		showHasNewFeedback(count > 0, count);

		// Re-enables the rows that onClick disables after opening a page, so each row can again be
		// tapped once per visit.
		questionlayout.setEnabled(true);
		rl_sale.setEnabled(true);
	}

	/**
	 * Unlike the other badge updates, this "i" report also counts the answer-center unread flag.
	 * It then reports the "timo" badge with the session unread count and the per-device check from
	 * hasReadPointAll.
	 */
	private void setApplyNums() {
		boolean answerCenter = lv.getAnswerCenterHasUnReadMsg(lv.getLocalUserId());
		applyNums = database.queryApplys(lv.getLocalUserId(), lv.getLocalFamilyId()).size();
		if (applyNums > 0 && tv_applynum != null) {
			tv_applynum.setText("" + applyNums);
			tv_applynum.setVisibility(View.VISIBLE);
		} else if (tv_applynum != null) {
			tv_applynum.setVisibility(View.INVISIBLE);
		}
		if (redPointListener != null) {
			redPointListener.onRedPoint("i", setRedPoint || feedBackRedPoint || answerCenter ? true : false, applyNums);
		}

		int unReadCount = SessionDao.getInstance().getUnreadNum(lv.getLocalUserId());
		if (redPointListener != null) {
			redPointListener.onRedPoint("timo", hasReadPointAll(), unReadCount);
		}

		checkAnswerCenterRedPoint();
	}

	/**
	 * 检查问答中心是否有红点
	 */
	public void checkAnswerCenterRedPoint() {
		// The badge shows a fixed "1", not a real count, and is GONE rather than INVISIBLE when
		// cleared.
		if (lv.getAnswerCenterHasUnReadMsg(lv.getLocalUserId())) {
			iv_redpoint_qa.setText("1");
			iv_redpoint_qa.setVisibility(View.VISIBLE);
		} else {
			iv_redpoint_qa.setVisibility(View.GONE);
		}
	}

	private void refreshMySelf() {
		// Loads the avatar, name and role of the local user, with defaultavatar as the
		// placeholder.
		ImageLoader.loadCircler(getActivity(), iv_head, FamilyUtils.getUserIcon(lv.getLocalUserId()), R.drawable.defaultavatar);
		tv_name.setText(FamilyUtils.getUserName(lv.getLocalUserId()));
		tv_role.setText(FamilyUtils.getUserRole(lv.getLocalUserId()));
	}

	private void getQQStatusInfo() {
		HashMap<String, String> map = new HashMap<>();
		map.put("token", lv.getToken());
		HttpPresenter.getInstance().qqBindInfo(map, new SubscriberListener<BindStatusBean>() {
			@Override
			public void onNext(BindStatusBean bindStatusBean) {
				super.onNext(bindStatusBean);
				// The reply is stored even when it is null. refreshSetRed then takes its "not
				// fetched" branch, which shows the point only for a new version.
				qqBindStatusInfo = bindStatusBean;
				if (qqBindStatusInfo != null) {
					SaveOrReadUtil.saveQQBindData(mContext, qqBindStatusInfo, lv.getLocalUserId());
				}
				refreshSetRed();
			}
		});
	}

	private void getPhoneStatusInfo() {
		HashMap<String, String> map = new HashMap<>();
		map.put("token", lv.getToken());
		HttpPresenter.getInstance().phoneBindInfo(map, new SubscriberListener<BindStatusBean>() {
			@Override
			public void onNext(BindStatusBean bindStatusBean) {
				super.onNext(bindStatusBean);
				phoneBindInfo = bindStatusBean;
				// Unlike the QQ callback, a null reply keeps the earlier value and does not
				// refresh the badge.
				if (phoneBindInfo != null) {
					SaveOrReadUtil.savePhoneBindData(mContext, phoneBindInfo, lv.getLocalUserId());
					refreshSetRed();
				}
			}
		});
	}

	public void getConfigInfo() {
		HttpUtils.getConfigInfo(AppContext.getInstance(), new HttpListener() {
			@Override
			public void onSuccess(Object... obj) {
				// A successful reply is saved for later onResume calls, which read saleUrl from
				// that saved copy. setRedNoPermission then resets the settings badge to the
				// version-only rule.
				configInfoBean = (ConfigInfoBean) obj[0];
				if (configInfoBean != null) {
					SaveOrReadUtil.saveConfigData(getContext(), configInfoBean);
				}
				setRedNoPermission();
			}

			// Failures are ignored, so the previously saved config and badge state remain.
			@Override
			public void onFailure(Object... obj) {

			}
		});

	}

	private void refreshSetRed() {
		// getSetUpNotify turns true once the settings row is clicked, which hides the point. Until
		// then, the QQ block and the phone block may each call showMsgNotify, and the phone block
		// runs second, so its call wins when it makes one. For example, QQ binded 1, connected 0,
		// with phone binded 1, connected 1: only the phone expression decides.
		boolean readed = lv.getSetUpNotify();
		if (!readed) {//未查看
			boolean hasNewVersion = VersionNotify.getInstance().hasNewVersion();//检查新版本
			if (qqBindStatusInfo != null) {
				if (qqBindStatusInfo.getBinded() == 1) {//QQ已绑定
					if (qqBindStatusInfo.getConnected() == 1 || qqBindStatusInfo.getConnected() == 2) {
						showMsgNotify(hasNewVersion || (!lv.getQQConnectFailView() && lv.getQQBindFailed()) || (!lv.getPhoneBindFailView() && lv.getPhoneBindFailed()), iv_set_point);
					}
				} else { //QQ没有绑定
					showMsgNotify(hasNewVersion, iv_set_point);
				}
			} else {//信息没有获取到
				showMsgNotify(hasNewVersion, iv_set_point);
			}

			if (phoneBindInfo != null) {
				if (phoneBindInfo.getBinded() == 1 && phoneBindInfo.getConnected() == 1) {//PHONE已绑定
					showMsgNotify(hasNewVersion || (!lv.getQQConnectFailView() && lv.getQQBindFailed() || (!lv.getPhoneBindFailView())), iv_set_point);
				}
			} else {//信息没有获取到
				showMsgNotify(hasNewVersion || !lv.getQQConnectFailView(), iv_set_point);
			}
		} else {
			showMsgNotify(false, iv_set_point);
		}
	}

	/**
	 * Used when the user lacks manage permission or after a config fetch. It shows the settings
	 * point only for an unviewed new version.
	 */
	private void setRedNoPermission() {
		boolean readed = lv.getSetUpNotify();
		if (!readed) {//未查看
			boolean hasNewVersion = VersionNotify.getInstance().hasNewVersion();//检查新版本
			showMsgNotify(hasNewVersion, iv_set_point);
		} else {
			showMsgNotify(false, iv_set_point);
		}
	}

	private void showMsgNotify(boolean needShow, ImageView iv) {
		// INVISIBLE rather than GONE keeps the layout space of the dot. The "i" report re-combines
		// this flag with the feedback flag.
		setRedPoint = needShow;
		if (iv != null) {
			iv.setVisibility(needShow ? View.VISIBLE : View.INVISIBLE);
		}

		if (redPointListener != null) {
			redPointListener.onRedPoint("i", feedBackRedPoint || setRedPoint ? true : false, applyNums);
		}
	}

	// 监听点击事件
	@Override
	public void onClick(View view) {
		// Dispatches by view id. Ids not listed fall through with no action.
		switch (view.getId()) {
			case R.id.familylayout://家庭管理
				TracLog.opClick("setting", "settingfamily");
				startActivity(FamilyManagerActivity.class);
				break;
			case R.id.collectionlayout://我的收藏
				TracLog.opClick("setting", "settingfavorite");
				startActivity(MyCollectionDatasActivity.class);
				break;
			case R.id.setlayout://设置
				// Marks the settings notice as seen before opening, so refreshSetRed hides the
				// point on the next resume.
				lv.setSetUpNotify(true);
				startActivity(SetActivity.class);
				break;
			case R.id.storylayout://故事
				TracLog.opClick("setting", "settingstory");
				EasyPageManager.story.showMyPage(getActivity());
				break;
			case R.id.rl_shopping:
				TracLog.opClick("setting", "myshop");
				EasyPageManager.shoppingmine.showMyPage(getActivity());
				break;
			case R.id.questionlayout://问题
				go2AnswerCenter();
				break;
			case R.id.rl_sale:
				RequestParams params = new RequestParams();
				params.put("id", lv.getLocalUserId());
				// stamp is in milliseconds. The signature covers id, stamp and token only, because
				// v is added after sig is computed.
				params.put("stamp", System.currentTimeMillis() + "");
				params.put("token", lv.getToken());
				String sig = Utils.getSig(params);
				params.put("sig", sig);
				params.put("v", Utils.getVersionCode() + "");
				String paramString = params.getParamString();
				String url = saleUrl + "/u/as/login_app?" + paramString;
				LogUtil.e(TAG, "url===" + saleUrl + "/u/as/login_app");
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("JumpType", 1);
				intent.putExtra("url", url);
				startActivity(intent);
				// Stays disabled until onResume re-enables it, so a second tap cannot open a
				// second page.
				rl_sale.setEnabled(false); //防止两次点击打了两个页面
				break;
			case R.id.feedbacklayout: //意见反馈
				TracLog.opClick("setting", "settingfeedback");
				startActivity(FeedBackActivity.class);
				break;
			case R.id.rl_math:
				// Without the camera permission it only asks for it; the user must tap again after
				// granting it.
				if (PermissionUtils.getInstance(getActivity()).hasPermission(Manifest.permission.CAMERA)) {
					TracLog.opClick("setting", "oral_calculation", null);
					Intent calculate = new Intent(mContext, MathCaptureActivity.class);
					calculate.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivity(calculate);
				} else {
					PermissionUtils.getInstance(getActivity()).checkPermission(getActivity(), "需要使用拍照权限,请进行授权", Manifest.permission.CAMERA);
				}
				break;
			case R.id.rl_coupons://我的优惠券
				TracLog.opClick("setting", "coupons", null);
				Intent coupons = new Intent(getActivity(), YouzanClientActivity.class);
				coupons.putExtra("title", "我的优惠券");
				coupons.putExtra("url", YouzanClientActivity.COUPONS);
				getActivity().startActivity(coupons);
				break;
			case R.id.rl_map_type://切换地图
				showChangeMapTypeDlg(getActivity());
				break;
			case R.id.rl_myself://个人名片
				Intent myselfIntent = new Intent();
				myselfIntent.putExtra("member", FamilyUtils.getMember(lv.getLocalUserId()));
				myselfIntent.setClass(mContext, ParentsInfoActivity.class);
				// Request code 1 is sent with the member record as the "member" extra.
				startActivityForResult(myselfIntent, 1);
				break;
		}
	}

	/**
	 * Shows a bottom-anchored, full-width dialog for choosing the map type. setContentView must
	 * come before the findViewById calls, which search that content.
	 */
	private static void showChangeMapTypeDlg(Activity activity) {
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.dialog_maptype);
		window.setGravity(Gravity.BOTTOM);

		View tencentlayout = window.findViewById(R.id.layout_tencent);
		View sogoulayout = window.findViewById(R.id.sogoulayout);

		ImageView ivCheckedTencent = (ImageView) tencentlayout.findViewById(R.id.ivCheckedTencent);
		ImageView ivCheckedSogou = (ImageView) sogoulayout.findViewById(R.id.ivCheckedSogou);

		// Map type 1 checks the sogoulayout row, and any other value checks the layout_tencent
		// row; for example, 0 shows the layout_tencent check. Choosing a row saves 2 or 1 and
		// dismisses the dialog, while cancel just closes it.
		int maptype = LocalVariable.getInstance().getMapType();
		if (maptype == 1) {
			ivCheckedSogou.setVisibility(View.VISIBLE);
		} else {
			ivCheckedTencent.setVisibility(View.VISIBLE);
		}

		View cancellayout = window.findViewById(R.id.cancellayout);
		cancellayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clicked) {
				dlg.cancel();
			}
		});
		tencentlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clicked) {
				LocalVariable.getInstance().saveMapType(2);
				dlg.dismiss();
			}
		});
		sogoulayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clicked) {
				LocalVariable.getInstance().saveMapType(1);
				dlg.dismiss();
			}
		});
	}

	/**
	 * 进入企点问答中心
	 */
	public void go2AnswerCenter() {
		TracLog.opClick("setting", "settinganswercenter");

		String cellNo = FamilyUtils.getMember(lv.getLocalUserId()).phone;
		// A blank phone number is sent as an empty string.
		if (StringUtils.isBlank(cellNo)) {
			cellNo = "";
		}

		String encodeParams = null;
		String url = "";
		String decodeParams = "";
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("uid", lv.getLocalUserId());
		// ts is in seconds here, while the sale link uses milliseconds.
		parameters.put("ts", System.currentTimeMillis() / 1000);
		parameters.put("plat", "app");
		parameters.put("cellNo", cellNo);
		parameters.put("nickName", "123");
		// The parameter map is serialized to JSON and AES-encrypted. The decrypted copy is used
		// only for logging.
		String jsonParams = new Gson().toJson(parameters, Map.class);
		LogUtil.d(TAG, "json:" + jsonParams);

		try {
			// If encryption throws, encodeParams stays null and the URL is still built and opened.
			encodeParams = AESCryptUtils.encrypt(jsonParams, "YOUR_AES_KEY_HERE");
		} catch (Exception e) {
			e.printStackTrace();
		}

		decodeParams = AESCryptUtils.decrypt(encodeParams, "YOUR_AES_KEY_HERE");

		LogUtil.d(TAG, "encodeParams:" + encodeParams);
		LogUtil.d(TAG, "decodeParams:" + decodeParams);

		url = "https://support.example/m-user/f-login?param=" + encodeParams;
		LogUtil.d(TAG, "url===" + url);
		Intent intent = new Intent(mContext, WebActivity.class);
		intent.putExtra("JumpType", 3);
		intent.putExtra("url", url);
		startActivity(intent);
		// Disables the row until the next onResume, and clears the unread flag so
		// checkAnswerCenterRedPoint hides the badge on the next refresh.
		questionlayout.setEnabled(false);
		lv.setAnswerCenterHasUnReadMsg(lv.getLocalUserId(), false);
	}

	/**
	 * Overload that opens a screen by class, with no extras.
	 */
	private void startActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(mContext, cls);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; one call removes the receiver from both filters
		// it was registered with.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}

	/**
	 * 动态注册广播接收器
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only "applyBind" notices update the count. They are posted to mHandler, which was
			// created in initData on the thread that ran onCreate.
			if (action.equals("com.evrovan.x1.tcp.action.NOTICE")) {
				RemoveOrApplyRequestBean requestBean = (RemoveOrApplyRequestBean) intent.getSerializableExtra("removeorapply");
				if (requestBean != null) {
					if ("applyBind".equals(requestBean.getNotice_type())) {//绑定申请消息
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								setApplyNums();
							}
						});
					}
				}
			} else if (action.equals("com.evrovan.x1.answercenter")) {//收到问答中心有回复的消息
				setApplyNums();
			}

			// Separate if blocks rather than else-if, so each action is checked on its own; every
			// action matches at most one block.
			if (action.equals("com.evrovan.x1.tcp.action.FEEDBACK")) {
				int count = FeedBackDao.getInstance(mContext).getUnPreviewed(lv.getLocalUserId());
				showHasNewFeedback(count > 0, count);
			}

			if (action.equals("com.evrovan.x1.tcp.action.permission")) {
				// Only the collection row follows a permission change. The question row and the
				// badges wait for the next onResume.
				if (lv.getManagePermission(lv.getLocalPermission()).equals("1")) {
					collectionlayout.setVisibility(View.VISIBLE);
				} else {
					collectionlayout.setVisibility(View.GONE);
				}
			}
		}
	}
}
