/*
 * Runs a feedback chat screen where the user sends text or image messages to recipient "1" and
 * sees replies in a list. History for the local user is loaded from FeedBackDao into both the
 * adapter list mDataArrays and the shared Constants.fbDataArrays, and each bean is added to both
 * lists as the same object. send() stores each new message with send flag 0. Text is pushed to
 * TCPService at once; an image is first uploaded over HTTP and pushed once its URLs return.
 * MyReceiver, on the local broadcast manager, appends queued replies and marks a sent message as
 * delivered when an ACK of type 35 carries its id. photoId carries the id created when an image
 * arrives over to the message that send() builds.
 */
package com.evrovan.upd.x1.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.FeedBackAdapter;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.AckInfoBean;
import com.evrovan.upd.x1.bean.FeedBackBean;
import com.evrovan.upd.x1.dataManager.ChatManager;
import com.evrovan.upd.x1.dataManager.HttpManager;
import com.evrovan.upd.x1.database.FeedBackDao;
import com.evrovan.upd.x1.database.SessionDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.AndroidBug5497Workaround;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * title:意见反馈
 * 
 */
public class FeedBackActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Tag passed to LogUtil for this screen's log lines.
	 */
	private final String TAG = FeedBackActivity.class.getSimpleName();

	/**
	 * Request code for the detail screen; its result may ask for the visible list to be cleared.
	 */
	private static final int REQUEST_FEEDBACK_DETAIL = 2;

	private static final String IMAGE_FILE_NAME = "feedbackImg.png";

	private MyReceiver mReceiver;

	private PullLoadListView mListView;
	private EditText mEditTextContent;
	private ImageView btn_pic;
	private FeedBackAdapter mAdapter;
	private Button mBtnSend;
	/**
	 * Backing list of the adapter: a greeting first, then stored history, then messages sent or
	 * received while the screen is open.
	 */
	private List<FeedBackBean> mDataArrays = new ArrayList<FeedBackBean>();

	/**
	 * Request codes 0, 1 and 2 are distinct, so onActivityResult can tell picker, camera and
	 * detail results apart.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;

	/**
	 * Camera output path; onActivityResult rebuilds the same path because the result intent does
	 * not carry it.
	 */
	private String mTakePhotoFilePath;// 拍照时保存为本地的路径

	/** 待发送图片所用的id */
	private static String photoId;

	private LocalVariable localVariable = LocalVariable.getInstance();
	private FeedBackDao feedBackDao;
	/**
	 * Keyed by message id: set false when an image upload starts and true when a matching ACK
	 * arrives.
	 */
	private HashMap<String, Boolean> sendSuccess = new HashMap<String, Boolean>();

	/**
	 * Created in initData on the UI thread; upload callbacks post list updates through it, and
	 * refreshAfterTwoSec posts its delayed redraw.
	 */
	private Handler handler;
	private int fromWhere;
	private String photovalue;
	/**
	 * Four push settings, all set to 1 in onCreate, then handed to HttpManager on every resume and
	 * passed to the detail screen.
	 */
	private int[] pushStatus = new int[4];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		AndroidBug5497Workaround.assistActivity(this);

		// initData must run before setupView, because setupView builds the adapter over
		// mDataArrays.
		initData();
		initView();
		setupView();

		// The receiver is registered after setupView, since its callbacks use mAdapter and
		// mListView.
		registerReceiver();
		TracLog.opIn("feedback");
		// onCreate finishes before onResume, so these defaults are in place before the first
		// status request in onResume.
		Arrays.fill(pushStatus, 1);
	}

	public void initView() {

		btn_pic = (ImageView) findViewById(R.id.btn_pic);
		btn_pic.setOnClickListener(this);
		mListView = (PullLoadListView) findViewById(R.id.listview);
		// Both pull gestures are off; the whole history is shown at once.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setSelector(R.color.transparent);

		mBtnSend = (Button) findViewById(R.id.btn_send);
		// Starts disabled; the button is handed to the text watcher added below.
		mBtnSend.setEnabled(false);
		mBtnSend.setOnClickListener(this);

		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mEditTextContent.addTextChangedListener(ViewUtils.getNewEditTextListener(mEditTextContent, null, new TextView[]{mBtnSend}, null, 0));
		applyScrollListener();
	}

	/**
	 * 加载滚动监听器 使滑动时不加载图片
	 */
	private void applyScrollListener() {
		// ImageLoader is paused during both scrolling and flinging, so rows load images only once
		// the list settles.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
	}

	private void setupView() {

		setTitleLeftIv(R.drawable.btn_left, this);
		setTitleTv(getString(R.string.feedback));
		setTitleRightIv(R.drawable.ic_more_notice, this);

		mEditTextContent.setFocusable(true);
		mEditTextContent.setFocusableInTouchMode(true);
		mEditTextContent.requestFocus();
		mEditTextContent
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Search, send or the Enter key all send the typed text; the listener
						// returns true in every case, so the editor never handles the action
						// itself.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								| actionId == EditorInfo.IME_ACTION_SEND
								| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							// Empty input is swallowed without creating a message.
							if (mEditTextContent.getText() == null
									|| Utils.isEmpty(mEditTextContent.getText()
											.toString())) {
								return true;
							}
							send("text", null);
						}
						return true;
					}
				});

		// The activity is passed in as the adapter's click listener.
		mAdapter = new FeedBackAdapter(this, mDataArrays, mListView, this);
		mListView.setAdapter(mAdapter);
		// Starts on the last row, so the newest message is visible.
		mListView.setSelection(mListView.getCount() - 1);
	}

	public void initData() {
		handler = new Handler();
		feedBackDao = FeedBackDao.getInstance(this);
		Intent intent = getIntent();
		if (intent != null) {
			fromWhere = intent.getIntExtra("FromWhere", 0);
		}
		// Queued incoming replies are dropped before history is read from the database.
		Constants.feedBackBeanVectors.clear();
		// 首次 第一句话
		FeedBackBean feedBackBean = new FeedBackBean();
		// The greeting is shown as an incoming message, but it is never stored in the database or
		// in Constants.fbDataArrays.
		feedBackBean.setComMeg(true);
		feedBackBean.setContent(getString(R.string.tv_hi_timo_assistant));
		feedBackBean.setContent_type("text");
		mDataArrays.add(feedBackBean);

		Constants.fbDataArrays.clear();
		// The shared list is rebuilt from the database for the current user. The same bean objects
		// then go into mDataArrays, so a flag set through either list shows in the adapter.
		Constants.fbDataArrays.addAll(feedBackDao.queryData(localVariable
				.getLocalUserId()));
		for (int i = 0; i < Constants.fbDataArrays.size(); i++) {
			mDataArrays.add(Constants.fbDataArrays.get(i));
		}

	}

	/**
	 * 注册意见反馈接收广播
	 */
	private void registerReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evrovan.x1.tcp.action.ACK");
		filter.addAction("com.evrovan.x1.tcp.action.FEEDBACK");
		filter.setPriority(1000);
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				filter);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int i[] = new int[2];
		// Example: if the button sits at left 600, top 1700 and is 120 by 100, an ACTION_DOWN at
		// (650, 1750) falls inside. That sets setCanTouch(false) and leaves the keyboard alone; a
		// touch anywhere else goes through the keyboard hide logic.
		mBtnSend.getLocationInWindow(i);
		int top = i[1];
		int left = i[0];
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (event.getY() > top && event.getY() <= top + mBtnSend.getHeight()
					&& event.getX() > left
					&& event.getX() <= left + mBtnSend.getWidth()) {
				setCanTouch(false);
			} else {
				setCanTouch(true);
				Utils.hideorviewSoftinput(getCurrentFocus(), event, this);
			}
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Push settings are fetched again on every return to the screen, then all feedback for the
		// user is marked read.
		getPushConfigStatus();
		// 更新小数点为阅读
		feedBackDao.udpatePreview(localVariable.getLocalUserId());
		// 更新小数点为阅读
		SessionDao.getInstance().updateUnRead("feedback",
				Constants.CHATFEEDBACK_TYPE, localVariable.getLocalUserId());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_send:
			send("text", null);
			break;
		case R.id.btn_pic:
			showPicDialog();
			break;
		case R.id.activity_base_title_left_iv:// 回退
			goBack();
			break;
		// The detail screen gets the current push settings and reports back under
		// REQUEST_FEEDBACK_DETAIL.
		case R.id.activity_base_title_right_iv:// 进入消息提醒设置页面
			Intent intent = new Intent();
			intent.setClass(FeedBackActivity.this, FeedBackDetailActivity.class);
			intent.putExtra("pushConfigStatus", pushStatus);
			startActivityForResult(intent, REQUEST_FEEDBACK_DETAIL);
			break;
		default:
			break;
		}
	}

	/**
	 * 添加图片弹窗
	 *
	 */
	public void showPicDialog() {
		CommonDialog.setPicChoose(this, new CommonDialog.CallBackForPic() {
			@Override
			public void camera() {
				checkPermission(Manifest.permission.CAMERA, new PermissionUtils.PermissionListener() {
					@Override
					public void accept() {
						Intent openCameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						
						// The id has the form userId_millis, e.g. "42_1000", and later becomes the
						// message id.
						photoId=localVariable.getLocalUserId()
								+ "_" + System.currentTimeMillis();
						
						// The file name is fixed, so each capture overwrites the previous photo.
						mTakePhotoFilePath = Files.getFileDiskCache(FeedBackActivity.this)
								+ File.separator + "feedbackImg.png"; 
						File mTakePhotoFile = new File(mTakePhotoFilePath);
						// The camera writes straight into the cache file through the URI that
						// ImageUtil builds.
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtil.getUriForFile(FeedBackActivity.this, mTakePhotoFile));
						startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE);
					}

					@Override
					public void ask(String permission) {
						CommonDialog.showKnowDialog(FeedBackActivity.this, "\u62cd\u7167\u9700\u8981\u4f7f\u7528\u76f8\u673a\u6743\u9650,\u8bf7\u8fdb\u884c\u6388\u6743");
					}

					// Both denial paths show the same dialog.
					@Override
					public void refuse(String permission) {
						CommonDialog.showKnowDialog(FeedBackActivity.this, "\u62cd\u7167\u9700\u8981\u4f7f\u7528\u76f8\u673a\u6743\u9650,\u8bf7\u8fdb\u884c\u6388\u6743");
					}
				});
			}

			@Override
			public void image() {
				Intent intent = new Intent(FeedBackActivity.this,
						PhotoChooseActivity.class);
				// Multi-select is requested; "JumpType" is forwarded as given.
				intent.putExtra("isMulti", true);
				intent.putExtra("JumpType", 3);
				startActivityForResult(intent, IMAGE_REQUEST_CODE);
			}
		}, "\u6dfb\u52a0\u56fe\u7247");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or camera sends nothing.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The picker returns the original image path in "ImageList". That path goes to the
				// upload, while the zoomed copy in imgSmallPath becomes the message content.
				String mShortPath = data
						.getStringExtra("ImageList");
				// A fresh id is taken here, replacing any id left over from a camera launch.
				photoId=localVariable.getLocalUserId()
						+ "_" + System.currentTimeMillis();
				imgSmallPath = ImageUtil
						.imageZoom(data.getData(), photoId, mShortPath);
				LogUtil.e(TAG, "img path =====" + imgSmallPath);
				send("image", mShortPath);
				break;
			case CAMERA_REQUEST_CODE:
				// Without external storage permission the captured photo is not processed or sent,
				// and only a toast is shown.
				if (PermissionUtils.hasExternalPermission()) {
					mTakePhotoFilePath = Files.getFileDiskCache(FeedBackActivity.this)
							+ File.separator + "feedbackImg.png";
					final File mTakePhotoFile = new File(mTakePhotoFilePath);
					photoId=localVariable.getLocalUserId()
							+ "_" + System.currentTimeMillis();
					imgSmallPath = ImageUtil.imageZoom(Uri.fromFile(mTakePhotoFile), photoId, mTakePhotoFilePath);
					send("image", mTakePhotoFilePath);
				} else {
					ToastUtil.showShort(AppContext.getInstance()
							.getString(R.string.toast_nopermission_cannot_save_photo));
				}
				break;
			case REQUEST_FEEDBACK_DETAIL:
				// Only the visible list is emptied; Constants.fbDataArrays and the database keep
				// their rows.
				if (data != null && data.getBooleanExtra("clear", false)) {
					mDataArrays.clear();
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Set in onActivityResult just before send("image", ...) runs, and read by send as the image
	 * message's content.
	 */
	private String imgSmallPath;

	private void send(String type, String imgPath) {
		String contString = mEditTextContent.getText().toString();
		// Input that trims to "###", in any letter case, is replaced with the device info string
		// from Utils.
		if (contString.length() > 0 && contString.trim().equalsIgnoreCase("###")) {
			contString = Utils.getPhoneInfo();
		}
		FeedBackBean feedBackBean = new FeedBackBean();
		long time_stamp = System.currentTimeMillis();
		// Default id: user "42" sending at millis 1000 gets "42_1000".
		String sessionId = localVariable.getLocalUserId() + "_"
				+ time_stamp;
		// photoId is used once and then reset, so the next text message gets a timestamp id.
		if (!Utils.isEmpty(photoId)) {
			// 图片消息使用生成图片时的id，保证消息与图片一一对应
			sessionId = photoId;
			photoId="";
		}
		feedBackBean.setId(sessionId);
		feedBackBean.setUserid(localVariable.getLocalUserId());
		feedBackBean.setFamilyid(localVariable.getLocalFamilyId());
		feedBackBean.setChat_type("feedback");
		feedBackBean.setInsertstamp(time_stamp);
		feedBackBean.setServicestamp(time_stamp);
		feedBackBean.setName(Constants.aui.userName);
		feedBackBean.setComMeg(false);
		feedBackBean.setIcon(Constants.aui.userIcon);
		feedBackBean.setContent_type(type);
		feedBackBean.setSend_to_userid("1");
		feedBackBean.setSendflag(0);// 0为发送中 1为成功 2为失败

		// Types other than "image" and "text" leave the content unset.
		if (type.equals("image")) {
			feedBackBean.setContent(imgSmallPath);
		} else if (type.equals("text")) {
			feedBackBean.setContent(contString);
		}

		// 数据库添加数据
		feedBackDao.insertData(feedBackBean);

		// 更新session列表
		ChatManager.getInstance().replace2Session(feedBackBean);
		// 更新界面
		mDataArrays.add(feedBackBean);
		// The same bean goes into both lists; ACK and failure updates find it in the shared list,
		// and the adapter sees the change.
		Constants.fbDataArrays.add(feedBackBean);
		mAdapter.notifyDataSetChanged();


		// 刷新界面
		refreshAfterTwoSec();
		// The input is cleared for image messages too, so any typed text is discarded when an
		// image is sent.
		mEditTextContent.setText("");
		mEditTextContent.setSelection(0);
		// 滚动至最后一行
		mListView.setSelection(mListView.getCount() - 1);
		if (type.equals("image")) {
			// The index of the row just appended is passed along with the bean.
			uploadPic(feedBackBean, imgPath,mAdapter.getCount()-1);
		} else if (type.equals("text")) {
			sendTCP(type, feedBackBean);
		}
	}

	// 上传图片返回url
	public void uploadPic(final FeedBackBean feedBackBean, String imgPath,
						  final int position) {
		// A pending entry is recorded before the network call.
		sendSuccess.put(feedBackBean.getId(), false);

		final File file = new File(imgPath);
		HashMap<String, String> map = new HashMap<>();
		// The upload is authorised with the user's token.
		map.put("token", localVariable.getToken());
		HttpPresenter.getInstance().uploadFeedbackPhoto(file, map, new SubscriberListener<JsonElement>(){
			@Override
			public void onNext(JsonElement response) {
				super.onNext(response);
				if(response!=null){
					Logu.e("@@@@ uploadFile "+response.toString());
					try {
						// The response is read as a string and parsed again as JSON; the "small"
						// and "large" keys fill the URLs when present.
						JSONObject jsonObject = new JSONObject(response.getAsString());
						if (jsonObject.has("small")) {
							feedBackBean.setSmall_url(jsonObject
									.getString("small"));
						}
						if (jsonObject.has("large")) {
							feedBackBean.setLarge_url(jsonObject
									.getString("large"));
						}
						// Cached local copies named id.png and id_big.png are removed once the
						// upload has answered; if either exists, both are deleted.
						String filename1, filename2;
						filename1 = Files
								.getFileDiskCache(FeedBackActivity.this)
								+ "/"
								+ feedBackBean.getId()
								+ ".png";
						filename2 = Files
								.getFileDiskCache(FeedBackActivity.this)
								+ "/"
								+ feedBackBean.getId()
								+ "_big.png";
						File file = new File(filename1);
						File filebig = new File(filename2);
						if (file.exists() || filebig.exists()) {
							Files.deleteFile(filename1);
							Files.deleteFile(filename2);
						}

						// The message goes over TCP, and the database gets the URLs, only when a
						// small URL came back; otherwise the bean keeps flag 0.
						if (!Utils.isEmpty(feedBackBean.getSmall_url())) {
							LogUtil.e(TAG, "smallImgUrl====="
									+ feedBackBean.getSmall_url()
									+ "\nlargeImgUrl====="
									+ feedBackBean.getLarge_url());
							sendTCP("image", feedBackBean);
							feedBackDao.updateDataUrl(feedBackBean.getId(),
									feedBackBean.getSmall_url(), feedBackBean.getLarge_url());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure marks the message failed (2) in the database, and the UI
						// change is posted to the handler.
						feedBackDao.updateDataAck(feedBackBean.getId(), null, 2, 0L);
						handler.post(new Runnable() {
							@Override
							public void run() {
								feedBackBean.setSendflag(2);
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				}else{
					feedBackDao.updateDataAck(feedBackBean.getId(), null, 2, 0L);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// With no response, the failed message is found by id in the shared
							// list, searching from the newest, and its row is redrawn.
							for (int k = Constants.fbDataArrays.size() - 1; k >= 0; k--) {
								if (Constants.fbDataArrays.get(k).getId()
										.equals(feedBackBean.getId())) {
									Constants.fbDataArrays.get(k).setSendflag(2);
									mAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					});
				}

			}
		});
	}

	private void refreshAfterTwoSec() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				mAdapter.notifyDataSetChanged();

			}

		}, Constants.loadingTime);
	}

	private void sendTCP(String type, FeedBackBean feedBackBean) {
		// TCPService's static handler must already exist, because the message is obtained from it.
		Message msg = TCPService.mServiceHandler.obtainMessage();
		JSONObject json = new JSONObject();
		try {
			json.put("id", feedBackBean.getId());
			json.put("chat_type", "feedback");
			json.put("content_type", feedBackBean.getContent_type());
			if (type.equals("image")) {
				JSONObject object = new JSONObject();
				object.put("small", feedBackBean.getSmall_url());
				object.put("large", feedBackBean.getLarge_url());
				// For images, img_url holds the nested object as a string, e.g.
				// {"small":"s","large":"l"}, and no content field is sent.
				json.put("img_url", object.toString());
			} else {
				json.put("content", feedBackBean.getContent());
			}
		} catch (JSONException e) {
			// A JSON error is rethrown unchecked instead of sending a partial packet.
			throw new RuntimeException(e);
		}
		msg.what = 1;
		// Packet type 35 is the same type the ACK handler in MyReceiver filters on.
		msg.arg1 = 35;
		msg.obj = Utils
				.createJSONPacket(35, json);

		TCPService.mServiceHandler.sendMessage(msg);

	}

	private void goBack() {
		LocalVariable.getInstance().setSetUpNotify(true);
		// When the screen was opened with the PUSH extra, leaving it opens HomeActivity; otherwise
		// the activity just finishes.
		boolean isComform = getIntent()
				.getBooleanExtra("PUSH", false);
		if (isComform) {
			LocalVariable.getInstance().setHomeNotify(true);
			Intent intent = new Intent();
			intent.setClass(FeedBackActivity.this, HomeActivity.class);
			startActivity(intent);
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 离开界面时清除新反馈标记
		LocalVariable.getInstance().setNewFeedback(false);
		// 更新小数点为阅读
		feedBackDao.udpatePreview(localVariable.getLocalUserId());
		// Marking read again on pause also covers replies that arrived while the screen was
		// visible.
		SessionDao.getInstance().updateUnRead("feedback",
				Constants.CHATFEEDBACK_TYPE, localVariable.getLocalUserId());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back runs goBack first; super then handles the key as usual.
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Unregistering matches the registration made in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.evrovan.x1.tcp.action.FEEDBACK")) {
				// The queue is drained oldest first by removing index 0 until it is empty. Replies
				// go only into mDataArrays, never into the shared list that the ACK search uses.
				while (Constants.feedBackBeanVectors.size() > 0) {
					FeedBackBean feedBackBean = Constants.feedBackBeanVectors
							.remove(0);
					mDataArrays.add(feedBackBean);

					// 更新小数点为阅读
					feedBackDao.udpatePreview(localVariable.getLocalUserId());

					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}

			}

			if (action.equals("com.evrovan.x1.tcp.action.ACK")) {
				AckInfoBean ackinfo = (AckInfoBean) intent
						.getSerializableExtra("ackinfo");
				// Only ACKs of type 35, the type sendTCP uses, are handled.
				if (ackinfo.getType() == 35) {

					LogUtil.e(TAG, "ack id ====" + ackinfo.getId());
					// Searches from the newest message. The first id match gets flag 1 and the
					// server stamp, and the database gets the returned URL and stamp.
					for (int k = Constants.fbDataArrays.size() - 1; k >= 0; k--) {
						FeedBackBean feedBackBean = Constants.fbDataArrays
								.get(k);
						if (feedBackBean.getId() == ackinfo.getId()
								|| ackinfo.getId().equals(feedBackBean.getId())) {
							Constants.fbDataArrays.get(k).setSendflag(1);
							Constants.fbDataArrays.get(k).setServicestamp(
									ackinfo.getStamp());
							sendSuccess.put(ackinfo.getId(), true);
							feedBackDao.updateDataAck(ackinfo.getId(),
									ackinfo.getUrl(), 1, ackinfo.getStamp());

							mAdapter.notifyDataSetChanged();
							break;
						}
					}

				}
			}

		}

	}

	public void closePush4Type(String type) {
		showLoading();
		HashMap<String, String> params = new HashMap<>();
		params.put("type", type);
		// Sub-type "0" is sent with the chosen push type.
		params.put("sub_type", "0");
		HttpPresenter.getInstance().pushControl4Type(params, new SubscriberListener<HttpData>(){
			@Override
			public void onNext(HttpData response) {
				super.onNext(response);
				ToastUtil.showShort("操作成功！");
				// On success the settings are fetched again, so pushStatus reflects the change.
				getPushConfigStatus();
			}

			@Override
			public void onApiException(ApiException e) {
				super.onApiException(e);
				if (StringUtils.isNotBlank(e.getMsg())){
					ToastUtil.showShort(e.getMsg());
				}
			}

			@Override
			public void onComplete() {
				super.onComplete();
				// The loading indicator shown at the start is hidden here.
				hideLoading();
			}
		});
	}

	public void getPushConfigStatus() {
		// The shared pushStatus array is passed to HttpManager, with null as the second argument.
		HttpManager.getPushConfigStatus(pushStatus, null);
	}
}
