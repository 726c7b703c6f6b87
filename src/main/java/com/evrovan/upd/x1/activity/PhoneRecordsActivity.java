package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.adapter.RecentAdapter;
import com.evrovan.upd.x1.adapter.ViewPagerAdapter;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.RecentBean;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.database.RecentDao;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.http.AsyncHttpClient;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.CallTimeUtils;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.CustomListView;
import com.evrovan.upd.x1.views.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneRecordsActivity extends BaseActivity implements View.OnClickListener {
	static String TAG = PhoneRecordsActivity.class.getSimpleName();
	private static int CALL_TYPE_NORMAL = 0;
	static int CALL_TYPE_MONITOR = 1;
	LocalVariable settings;
	Gson gson;
	RecentDao recentDao;
	private ContactDao contactDao;
	List<DeviceBean> devices;
	HashMap<String, List<RecentBean>> recentsByUser;
	String currentUserId;
	private PhoneRecordsReceiver receiver;
	Handler handler = new Handler();
	boolean monitorActive = false;

	/**
	 * These static bridges let the separate listener and callback classes reach the private
	 * methods and state of this activity.
	 */
	static void showMonitorPopup(PhoneRecordsActivity activity, View view) {
		activity.showMonitorPopup(view);
	}

	static void showAddContactDialog(PhoneRecordsActivity activity, String shortNum) {
		activity.showAddContactDialog(shortNum);
	}

	static void showRecents(PhoneRecordsActivity activity, List recents) {
		activity.showRecents(recents);
	}

	static void requestRecords(PhoneRecordsActivity activity, String user_id) {
		activity.requestRecords(user_id);
	}

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the views must exist before initData builds the adapters, and initUi
		// binds those views and adapters together. The receiver is registered last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_records);
		initViews();
		initData();
		initUi();
		initReceiver();

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// A short number saved earlier is offered only once. The flag is set and the pending value
		// is cleared before the dialog opens, so recreating the activity does not ask again.
		String shortNum = LocalVariable.getInstance().getShortNum();
		if (!LocalVariable.getInstance().isShortNumShow() && !TextUtils.isEmpty(shortNum)) {
			LocalVariable.getInstance().saveShortNumShow(true);
			LocalVariable.getInstance().saveShortNum("");
			showAddContactDialog(shortNum);
		}
	}

	private void initData() {
		devices = new ArrayList<DeviceBean>();
		recentsByUser = new HashMap<String, List<RecentBean>>();
		recentDao = RecentDao.getInstance();
		contactDao = ContactDao.getInstance();
		httpClient = new AsyncHttpClient();
		settings = LocalVariable.getInstance();
		gson = new Gson();
		// A fresh copy of the stored device list replaces this one, so this list is only emptied and
		// then dropped.
		devices.clear();
		devices = new ArrayList<DeviceBean>(Constants.aui.deviceBeans);
		// A user picked elsewhere in CallTimeUtils takes priority. Otherwise the first device is
		// used, so the device list must not be empty here.
		if (!Utils.isEmpty(CallTimeUtils.selectedUserId)) {
			currentUserId = CallTimeUtils.selectedUserId;
		} else {
			currentUserId = devices.get(0).user_id;
		}
		// If no device matches currentUserId, selectedIndex stays at 0.
		for (int i = 0; i < devices.size(); i++) {
			if (currentUserId.equals(devices.get(i).user_id)) {
				selectedIndex = i;
			}
		}
		for (int i = 0; i < devices.size(); i++) {
			String userID = devices.get(i).user_id;
			List<RecentBean> recent = recentDao.getRecentByTimo(userID);
			// Users with no stored recents get no map entry. Callers check for null rather than
			// for an empty list.
			if (recent != null && recent.size() > 0) {
				recentsByUser.put(userID, recent);
			}
		}
		recentAdapter = new RecentAdapter(this);
		viewPagerAdapter = new ViewPagerAdapter(this);

		startCallStateListener();
	}

	private void initReceiver() {
		receiver = new PhoneRecordsReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		filter.addAction("com.evrovan.x1.tcp.action.monitor");
		filter.addAction("com.evrovan.x1.tcp.action.contactadd");
		// The exported flag only exists from API 33. Older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

	}

	@SuppressLint("InflateParams")
	public void showMonitorDialog(String device_number) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		// The layout is inflated with no parent and then attached as the dialog window's content.
		View view = LayoutInflater.from(this).inflate(R.layout.handledialog,
				null);
		TextView contentview = (TextView) view.findViewById(R.id.content);
		contentview.setText(device_number);
		window.setContentView(view);
		TextView tv_call = (TextView) window.findViewById(R.id.btn_ok);
		tv_call.setText("超能听");
		tv_call.setOnClickListener(new MonitorOkClickListener(this, dialog));
		((TextView) window.findViewById(R.id.btn_cancel)).setText(R.string.dialog_btn_no);
		((TextView) window.findViewById(R.id.btn_cancel))
				.setOnClickListener(new DialogCancelListener(this, dialog));
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		headerView = LayoutInflater.from(this).inflate(
				R.layout.timo_phone_info, null);

		recordDesc = (TextView) headerView.findViewById(R.id.tv_recorddesc);
		skinRightIcon = (ImageView) headerView.findViewById(R.id.iv_skin_right);
		skinLeftIcon = (ImageView) headerView.findViewById(R.id.iv_skin_left);
		callLayout = (RelativeLayout) headerView.findViewById(R.id.calllayout);
		contactIcon = (ImageView) headerView.findViewById(R.id.iv_contacticon);
		contactName = (TextView) headerView.findViewById(R.id.tv_contactname);
		autoCallLayout = headerView.findViewById(R.id.rl_autocall);
		listenIcon = (ImageView) headerView.findViewById(R.id.iv_listen);
		listenText = (TextView) headerView.findViewById(R.id.tv_listen);
		indicator = (LinearLayout) headerView.findViewById(R.id.indicator);
		viewPager = (CustomViewPager) headerView.findViewById(R.id.viewPager);
		recordsList = (CustomListView) findViewById(R.id.lv_records);
		setupScrollListener();
		recordsList.addHeaderView(headerView);
		promptIcon = (ImageView) findViewById(R.id.iv_prompt);
		checkBillLayout = (RelativeLayout) findViewById(R.id.rl_checkbill);
		callLayout.setOnClickListener(this);
		autoCallLayout.setOnClickListener(this);
		checkBillLayout.setOnClickListener(this);
		headerView.findViewById(R.id.tv_cannot_phone).setOnClickListener(this);
	}

	/**
	 * An existing popup that has been dismissed stops the prompt from showing.
	 */
	private void showFirstPromptIfNeeded() {
		// Show the first-use prompt when no popup exists yet or one is showing
		if (popupWindow == null) {
			showFirstPrompt();
		} else if (popupWindow != null && popupWindow.isShowing()) {
			showFirstPrompt();
		}
	}

	private void setupScrollListener() {
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true);
		recordsList.setOnScrollListener(listener);
	}

	private void initUi() {
		setTitleTv(R.string.phone_title);
		setTitleLeftIv(R.drawable.btn_left, this);
		setTitleRightIv(R.drawable.btn_contacts, this);
		recordsList.setAdapter(recentAdapter);
		if (recentsByUser.get(devices.get(selectedIndex).user_id) != null) {
			recentAdapter.setList(recentsByUser.get(devices
					.get(selectedIndex).user_id), currentUserId);
		}
		setupViewPager();
		if(recentsByUser!=null&&recentsByUser.get(currentUserId)!=null){
			showRecents(recentsByUser.get(currentUserId));
		}

		skinRightIcon.setOnClickListener(new SkinRightClickListener(this));
		skinLeftIcon.setOnClickListener(new SkinLeftClickListener(this));
	}

	RelativeLayout callLayout;

	@Override
	public void onResume() {
		super.onResume();
		TracLog.opIn("contactmain");
		// Clicks are turned back on here because setListenStyle can leave the call area disabled.
		callLayout.setClickable(true);
		requestRecords(currentUserId);
		requestUserInfo();
		if (!Utils.isEmpty(CallTimeUtils.selectedUserId)) {
			FamilyManager.currentUserId = CallTimeUtils.selectedUserId;
		}
		HttpUtils.getUserInfo(this);
		// Devices are reloaded on every resume so that account changes reach the pager. When no
		// device is left, the screen closes.
		devices.clear();
		devices = new ArrayList<DeviceBean>(Constants.aui.deviceBeans);
		if (viewPagerAdapter != null) {
			viewPagerAdapter.notifyDataSetChanged();
		}
		viewPager.setAdapter(viewPagerAdapter);
		viewPagerAdapter.setDevices(devices);
		if (devices == null || 0 >= devices.size()) {
			finish();
		} else {
			// The page index is clamped to the last device without changing selectedIndex. For
			// example, with 3 devices and selectedIndex 5, page 2 is shown.
			if (selectedIndex < (devices.size() - 1)) {
				viewPager.setCurrentItem(selectedIndex);
			} else {
				viewPager.setCurrentItem(devices.size() - 1);
			}
		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumes reach this point. The first press hides the
		// prompt icon.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			promptIcon.setVisibility(View.GONE);
		return super.onTouchEvent(event);
	}

	final void setListenStyle(int alpha, String color, String textColor,
			boolean clickable) {
		contactIcon.setAlpha(alpha);
		contactName.setTextColor(Color.parseColor(color));
		callLayout.setClickable(clickable);

		listenIcon.setAlpha(alpha);
		listenText.setTextColor(Color.parseColor(textColor));
		autoCallLayout.setClickable(clickable);
	}

	CustomViewPager viewPager;
	private LinearLayout indicator;
	private ViewPagerAdapter viewPagerAdapter;
	View autoCallLayout;
	
	

	int selectedIndex = 0;

	private void setupViewPager() {
		// Swiping is turned off, so the page only changes through calls to setCurrentItem.
		viewPager.setCanScroll(false);
		if (selectedIndex < (devices.size() - 1)) {
			viewPager.setCurrentItem(selectedIndex);
		} else {
			viewPager.setCurrentItem(devices.size() - 1);
		}
		indicator.setVisibility(View.GONE);
		viewPager.addOnPageChangeListener(new PageChangeListener(this));
	}

	private void showRecents(List<RecentBean> recents) {
		// A total of -1 hides the usage line. Otherwise the line shows used and remaining minutes,
		// for example 30 and 70 give "本月已使用30分钟,剩余70分钟".
		if (CallTimeUtils.getTotalMinutes(currentUserId) == -1) {
			recordDesc.setVisibility(View.INVISIBLE);
			checkBillLayout.setVisibility(View.INVISIBLE);
			checkBillLayout.setClickable(true);
		} else {
			recordDesc.setVisibility(View.VISIBLE);
			checkBillLayout.setVisibility(View.INVISIBLE);
			checkBillLayout.setClickable(false);
			recordDesc.setText("本月已使用" + CallTimeUtils.getUsedMinutes(currentUserId) + "分钟,剩余"
					+ CallTimeUtils.getRemainingMinutes(currentUserId) + "分钟");
		}
		recentAdapter.setList(recents, currentUserId);
	}

	private void requestRecords(String user_id) {
		// When offline, no request is sent and only a toast appears. The callback gets user_id so
		// the reply stays tied to the user it was made for.
		if (NetUtils.isNetworkAvailable()) {
			RequestParams params = new RequestParams();
			params.put("token", settings.getToken());
			params.put("user_id", user_id);

			httpClient.post(URLs.TIMOCONTACT_RECENT, params,
					new RecordsResponseCallback(this, this, URLs.TIMOCONTACT_RECENT, true,
							user_id));
		} else {
			Toast.makeText(PhoneRecordsActivity.this, "网络异常", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private PopupWindow popupWindow;
	private RecentAdapter recentAdapter;
	private CustomListView recordsList;
	private View headerView;
	private ImageView skinRightIcon;
	private ImageView skinLeftIcon;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			LogUtil.d(TAG, "view time===" + System.currentTimeMillis());
			// The flag is saved before anything shows, so the first-use prompt appears at most
			// once even if it is never dismissed.
			if (!settings.getFirstViewPhoneCall()) {
				settings.setFirstViewPhoneCall(true);
				// needPrompt becomes true only when the account's own phone number is in the
				// current user's contacts.
				if (contactDao.hasPhone(currentUserId,
						settings.getLocalPhone())) {
					needPrompt = true;
				}
				showFirstPromptIfNeeded();

			}
		}
	}

	private TextView recordDesc;

	@SuppressLint("InflateParams")
	private void showFirstPrompt() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = layoutInflater.inflate(R.layout.phone_first_prompt,
				null);
		View rootview = LayoutInflater.from(this).inflate(
				R.layout.activity_phone_records, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background lets touches outside the popup dismiss it on older platforms.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.isOutsideTouchable();
		popupWindow.setOnDismissListener(new FirstPromptDismissListener(this));
		popupWindow.update();
		// The popup sits at the top of the screen, offset 8dp horizontally and 65dp down.
		popupWindow.showAtLocation(rootview, Gravity.TOP, DensityUtil.dip2px(8.0F), DensityUtil.dip2px(65.0F));

	}

	private void showAddContactDialog(final String shortNum) {
		final ContactBean contact = contactDao.getContact(
				currentUserId, settings.getLocalPhone());
		// Without a matching contact for the account's phone, no dialog appears and the short
		// number is dropped.
		if (null != contact) {
			// The cast requires getContacts to return an ArrayList. Any other List type throws
			// ClassCastException.
			ArrayList<ContactBean> list = (ArrayList<ContactBean>) contactDao.getContactByTimo(currentUserId);
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			Window window = dialog.getWindow();
			View view = LayoutInflater.from(this).inflate(R.layout.handledialog,
					null);
			TextView contentview = (TextView) view.findViewById(R.id.content);
			contentview.setText(getString(R.string.phone_add_short_number,
					shortNum));
			window.setContentView(view);
			TextView tv_call = (TextView) window.findViewById(R.id.btn_ok);
			tv_call.setText(R.string.phone_add);
			tv_call.setOnClickListener(new AddContactClickListener(this,contact,list,shortNum,dialog));
			TextView tv_cancel = (TextView) window
					.findViewById(R.id.btn_cancel);
			tv_cancel.setText(R.string.phone_add_later);
			tv_cancel.setOnClickListener(new AddLaterClickListener(this,dialog));
		}
	}

	private boolean needPrompt = false;

	@SuppressLint("InflateParams")
	private void showCallDialog(final int calltype, final int callmode) {

		// Confirming a normal call clears the one-time prompt. onPause clears it as well.
		if(calltype==CALL_TYPE_NORMAL){
			needPrompt = false;
		}
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.handledialog,
				null);
		TextView contentview = (TextView) view.findViewById(R.id.content);
		if (calltype == CALL_TYPE_NORMAL) {
			contentview.setText(R.string.phone_sure_timo_callerid);
		} else if (calltype == CALL_TYPE_MONITOR) {
			contentview.setText(R.string.phone_call_dialog_prompt);
		}
		window.setContentView(view);
		TextView tv_call = (TextView) window.findViewById(R.id.btn_ok);
		if (calltype == CALL_TYPE_NORMAL) {
			tv_call.setText(R.string.phone_continue_call);
		} else if (calltype == CALL_TYPE_MONITOR) {
			tv_call.setText(R.string.phone_add_family_number);
		}
		tv_call.setOnClickListener(new CallDialogOkListener(this,calltype,callmode,dialog));
		TextView tv_cancel = (TextView) window.findViewById(R.id.btn_cancel);
		tv_cancel.setText(R.string.phone_call_dialog_cancel);
		tv_cancel.setOnClickListener(new CallDialogCancelListener(this,dialog));
	}

	@Override
	public void onPause() {
		super.onPause();
		TracLog.opOut("contactmain");
		// Leaving the screen cancels a pending first-use confirmation.
		needPrompt = false;
	}

	private void requestUserInfo() {
		RequestParams params = new RequestParams();
		params.put("token", settings.getToken());
		httpClient.post(URLs.USER_INFO_GET, params,
				new UserInfoResponseCallback(this, this, URLs.USER_INFO_GET, false));
	}

	private AsyncHttpClient httpClient;
	private RelativeLayout checkBillLayout;
	private TextView contactName;
	private ImageView contactIcon;
	private ImageView listenIcon;
	private TextView listenText;
	private ImageView promptIcon;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_title_left_iv:
			finish();
			break;
		case R.id.activity_base_title_right_iv:
			StatisticsUtils.onEvent("phone","phonecontactclick");
			Bundle bundle = new Bundle();
			bundle.putString("user_id", currentUserId);
			EasyPageManager.contactList.showMyPage(this, bundle);
			break;
		case R.id.calllayout:
			StatisticsUtils.onEvent("phone","phonecallnormal");
			handleCallType(CALL_TYPE_NORMAL);
			break;
		case R.id.rl_autocall:
			StatisticsUtils.onEvent("phone","phonecallmonitor");
			handleCallType(CALL_TYPE_MONITOR);
			break;
		case R.id.tv_cannot_phone:
			StatisticsUtils.onEvent("phone","phonefaqclick");
			Intent intent1 = new Intent(this,
					HowDownAppActivity.class);
			intent1.putExtra("title", "常见问题列表");
			intent1.putExtra("url",
					"http://faq.example/web/faqnew/question_2_1_0.html");
			startActivity(intent1);
			break;
		case R.id.rl_checkbill:
			requestCheckBill();
			break;
		default:
			break;
		}
	}

	/**
	 * The listen control is dimmed to alpha 125 with a translucent text color and made unclickable
	 * before the request is sent.
	 */
	final void startMonitor() {
		if (NetUtils.isNetworkAvailable()) {
			setMonitorStyle(125, "#7f66b6ed", false);
			requestMonitor();
		} else {
			Toast.makeText(PhoneRecordsActivity.this, R.string.netfail,
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("InflateParams")
	private void showMonitorPopup(View rootview) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.phone_pop_monitor, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.isOutsideTouchable();
		popupWindow.setOnDismissListener(new PopupDismissListener(this));
		popupWindow.update();
		int[] location = new int[2];
		int[] loc = new int[2];

		rootview.getLocationOnScreen(location);
		loc[0] = location[0] + rootview.getWidth() / 2;
		loc[1] = location[1];
		// The popup is shifted 15dp left and 90dp up from the anchor's lower-left corner, so it
		// sits above the anchor.
		int xpos = -DensityUtil.dip2px(15.0F);
		int ypos = -DensityUtil.dip2px(90.0F);
		popupWindow.showAsDropDown(rootview, xpos, ypos);

	}

	private void requestMonitor() {

		RequestParams params = new RequestParams();
		params.put("token", settings.getToken());
		params.put("user_id", currentUserId);

		// The flag is reset before each request. Only the monitor broadcast in PhoneRecordsReceiver sets it
		// back to true.
		monitorActive = false;
		httpClient.post(URLs.PHONE_MONITOR_URL, params,
				new MonitorResponseCallback(this, this, URLs.PHONE_MONITOR_URL, true));
	}

	final void setMonitorStyle(int alpha, String textColor, boolean clickable) {
		listenIcon.setAlpha(alpha);
		listenText.setTextColor(Color.parseColor(textColor));
		autoCallLayout.setClickable(clickable);
	}

	private void handleCallType(int calltype) {
		// If the account's phone is not among the contacts, the add-family-number dialog shows
		// whatever was tapped. Otherwise a pending first-use prompt asks for confirmation first,
		// and if there is none the action runs directly.
		if (!contactDao.hasPhone(currentUserId,
				settings.getLocalPhone())) {
			showCallDialog(CALL_TYPE_MONITOR, calltype);
		} else {
			if (needPrompt) {
			showCallDialog(CALL_TYPE_NORMAL, calltype);
			} else {
				if(calltype == CALL_TYPE_NORMAL){
					makeCall(calltype);
				}else if(calltype==CALL_TYPE_MONITOR){
					startMonitor();
				}
			}
		}
	}

	final void makeCall(int calltype) {
		// Class time blocks only normal calls.
		if (FamilyUtils.inClassMode(currentUserId) && calltype==CALL_TYPE_NORMAL) {
			Toast.makeText(PhoneRecordsActivity.this, "现在是上课时间，宝贝的糖猫处于免打扰模式，该功能暂时不能用哦~~", Toast.LENGTH_LONG).show();
		} else {
			try {
				// The start time is stored before the dialer opens. ACTION_CALL needs the
				// CALL_PHONE permission, and any failure is logged and swallowed.
				LocalVariable.getInstance().saveLastCallTime(System.currentTimeMillis());
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"
						+ devices.get(selectedIndex).phone));
				startActivity(callIntent);

			} catch (Exception e) {
				LogUtil.e("SampleApp",
						"Failed to invoke call", e);
			}
		}
	}

	final void dismissPopup() {
		if (popupWindow != null) {
			try {
				popupWindow.dismiss();
			} catch (IllegalArgumentException e) {
				LogUtil.d(TAG, "view not found");
			}
		}
	}

	private void requestCheckBill() {
		RequestParams params = new RequestParams();
		params.put("token", settings.getToken());
		params.put("user_id", currentUserId);
		httpClient.post(URLs.PHONE_CHECK_BILL, params,
				new CheckBillResponseCallback(this, this, URLs.PHONE_CHECK_BILL, true));
	}

	@SuppressLint("InflateParams")
	final void showCheckBillDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.knowdialog,
				null);
		TextView contentview = (TextView) view.findViewById(R.id.content);
		contentview.setText(R.string.phone_checkbill_ing);
		window.setContentView(view);
		TextView tv_call = (TextView) window.findViewById(R.id.btn_know);
		tv_call.setText("确定");
		tv_call.setOnClickListener(new KnowDialogOkListener(this,dialog));
	}

	private void startCallStateListener() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(new CallStateListener(this),
				PhoneStateListener.LISTEN_CALL_STATE);

		BackgroundThread bt = new BackgroundThread(this);
		bt.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate. The receiver stays active across pause and
		// resume.
		unregisterReceiver(receiver);
	}
}
