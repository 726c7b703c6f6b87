/*
 * Password step of phone sign-in. It takes the number passed as the PhoneNumber extra and sends
 * the MD5 of the typed password, with device details, to the login endpoint. On success it stores
 * the token, registers push tokens and fetches user info. getUserInfo parses that reply, or a
 * cached copy when the request fails, records the user and family ids, and calls jumpActivity.
 * jumpActivity starts the TCP link and picks the next screen from the shared Constants.aui fields.
 * Order matters: the token must be in LocalVariable before getUserInfo reads it, and jumpActivity
 * runs only after user info has been parsed.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.evrovan.teemo.push.PushTokenBean;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.bean.PassportLoginBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.http.AsyncHttpClient;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.push.PushHelper;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;
import com.evrovan.upd.x1.views.TextViewWithClean;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPswActivity extends BaseActivity implements
		View.OnClickListener {

    private final String TAG = InputPswActivity.class.getSimpleName();

    private ProgressBar mLoading;

	private Button mPswBtn;
	private TextView mPswError;
	private TextViewWithClean mPswEt;
	private TextView mPswForget;
    private TextView mPswText;
	// 记录密码
	private String mPsw;

    /**
     * Set from the intent in onCreate and sent as mobile by logIn; it stays null if the screen was
     * opened without the extra.
     */
    private String mPhoneNumber;

    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    private PassportLoginBean plb = new PassportLoginBean();
    private UserInfo ui=new UserInfo();
	/**
	 * Shared singleton that holds the token and the invite code read by this screen.
	 */
	private LocalVariable lv = LocalVariable.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_psw);
        
        
        Intent intent = super.getIntent();
        if (intent != null) {
            // The phone number screen puts the number under this same PhoneNumber key.
            mPhoneNumber = intent.getStringExtra("PhoneNumber");
        }

		// 全屏登录
        setFullScreen(View.GONE);
        
		initViews();
	}

	private void initViews() {
		mLoading = (ProgressBar)findViewById(R.id.loading_container);
		
		mPswBtn = (Button) findViewById(R.id.page_input_psw_btn);
		mPswBtn.setOnClickListener(this);
        // Starts unclickable; the watcher below gets the button inside a TextView array, together
        // with the field and the error view.
        mPswBtn.setClickable(false);
        
		mPswError = (TextView) findViewById(R.id.page_input_psw_error_tv);
		
		mPswEt = (TextViewWithClean) findViewById(R.id.page_input_psw_et);
        mPswEt.setBackgroundResource(R.drawable.input_text_bg);
        mPswEt.getEditText().setGravity(Gravity.CENTER);
		TextWatcher watcher = ViewUtils.getNewEditTextListener(mPswEt.getEditText(), new EditText[] { mPswEt.getEditText() }, new TextView[] { mPswBtn }, mPswError, 16, 5);
		mPswEt.addTextChangedListener(watcher);
		mPswEt.getEditText().setHint("请输入密码");
		mPswForget = (TextView) findViewById(R.id.page_input_psw_forget_tv);
		mPswForget.setOnClickListener(this);
        mPswText = (TextView) findViewById(R.id.page_input_psw_text_tv);
        mPswText.setText("您已是糖猫注册用户\n请直接登录");
	}
	
	@SuppressLint("ResourceAsColor")
	private void logIn(String password) {
		RequestParams params = new RequestParams();
		params.put("app_version", "" + Utils.getVersionCode(this));
		params.put("device", "android");
		params.put("mobile", mPhoneNumber);
		// 密码md5加密
		params.put("password", Utils.encodeMD5String(password));
		params.put("stamp", String.valueOf(System.currentTimeMillis()));
		params.put("udid", Utils.getDeviceId());

		httpClient.post(this, URLs.LOGIN_MOBILE_LOGIN, params, new JsonPackHttpResPonseHandler(InputPswActivity.this, URLs.LOGIN_MOBILE_LOGIN, true) {
			@Override
			public void onSuccess(JSONObject json) {
				try {
                    hideLoading();
                    int code = json.getInt("code");
                    // On 200 the token is saved first, because getUserInfo reads it from
                    // LocalVariable and not from resultHm.
                    if (code == 200) {
                        HashMap<String, String> resultHm = parseData(json);
                        LocalVariable.getInstance().setToken(resultHm.get("token"));
                        LogUtil.i("@@@@@@@@@@LOGIN_MOBILE_LOGIN|token|" + (plb.getToken() == null ? "null" : "***"));
					
						// Push is initialised before its tokens are read. Each stored push token
						// is sent to the server; when none are stored, sendRandomMode is called
						// instead.
						PushActionManager.getInstance().init(AppContext.getContext());
						List<PushTokenBean> list = PushActionManager.getInstance().getPushTokenBean(AppContext.getContext());
						if(!list.isEmpty()){
							for(PushTokenBean bean:list){
								PushHelper.getInstance().sendClientIdToServer(AppContext.getContext(),bean.getDeviceToken(), bean.getPushType());
							}
						}else{
							PushHelper.getInstance().sendRandomMode(AppContext.getContext());
						}

                        getUserInfo(resultHm);
					} else {
                        // 20206 always shows the password error text, while other codes show the
                        // server message when present. Either way the text is also toasted and the
                        // button is disabled.
                        if(code == 20206){
                            mPswError.setText(R.string.error_pwd);
                        }else{
                            if (json.has("message")) {
                                mPswError.setText(json.getString("message"));
                            } else {
                            	mPswError.setText(R.string.error_pwd);
                            }
                        }
                        Toast.makeText(InputPswActivity.this, mPswError.getText(), Toast.LENGTH_LONG).show();
                        mPswBtn.setClickable(false);
						mPswBtn.setEnabled(false);
					}
				} catch (JsonSyntaxException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
			}		
			
			@Override
			public void onFailure(Throwable error) {
				hideLoading();
				Toast.makeText(InputPswActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Loads saved data before asking TCPService to connect; called at the start of jumpActivity on
	 * every route.
	 */
	private void tcpConnect() {
		Utils.readData(InputPswActivity.this);
		TCPService.setTcpConnect();
	}
	
	/**
	 * Uses the token saved by logIn; resultHm is only carried through so the next screen can
	 * receive the token.
	 */
	public void getUserInfo(final HashMap<String, String> resultHm){
        RequestParams params = new RequestParams();
        params.put("token", lv.getToken());
        httpClient.get(URLs.USER_INFO_GET, params, new JsonPackHttpResPonseHandler(InputPswActivity.this, URLs.USER_INFO_GET, true) {     
			@Override
			public void onSuccess(JSONObject json) {
				try {
					ui = parseUserInfoData(json, InputPswActivity.this);
					// A null result stops the flow here, leaving the user on this screen.
					if(ui!=null){
						setLocalString("userid", ui.profile.user_id);
						setLocalString("familyid", Constants.aui.familyId);
						jumpActivity(resultHm);
					}
				} catch (JsonSyntaxException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}	
			}		
			
			@Override
			public void onFailure(Throwable error) {
				// On failure a cached reply is parsed the same way, unless the cache is null or
				// the text 60, in which case the error is only logged.
				try {
					String cache = getCache();
					if(cache!=null&&cache!="60"&&!"60".equals(cache)){
						JSONObject json = new JSONObject(cache);
				        ui = parseUserInfoData(json, InputPswActivity.this);
				        if(ui!=null){
				        	setLocalString("userid", ui.profile.user_id);
				        	setLocalString("familyid", Constants.aui.familyId);
				        	jumpActivity(resultHm);
				        }
			        }else{
						LogUtil.e(TAG, error.getMessage(), error);
					}
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	
	/**
	 * Chooses the next screen in this order. First, isprofile 0 opens the first-login edit screen.
	 * Next, a stored invite code opens the invitation screen. Otherwise isBind 0 opens home when
	 * members exist, or the scan screen when there are none. Any other isBind opens home.
	 */
	public void jumpActivity(HashMap<String, String> resultHm){
		tcpConnect();
		if (Constants.aui.isprofile == 0){
			//EditDataActivity
					Intent i = new Intent();
					i.putExtra("headicon",Constants.aui.userIcon);
					i.putExtra("uniqname",Constants.aui.userName);
					i.putExtra("token",resultHm.get("token"));
					i.putExtra("JumpType",0);
					i.setClass(this, FirstLoginEditDataActivity.class);
					startActivity(i);
					// This branch also finishes MainActivity; the last two branches finish the
					// phone number screen instead.
					AppManager.getAppManager().finishActivity(this);
					AppManager.getAppManager().finishActivity(MainActivity.class);
					return;
		}else if(!Utils.isEmpty(lv.getInviteCode())){
//			通过家庭码进入绑定设备关系的页面
			Intent i=new Intent(this,InputInvitationCodeActivity.class);
			i.putExtra("InvitationCode",lv.getInviteCode());
			startActivity(i);	
			// Cleared after use so the next sign-in does not open the invitation screen again.
			lv.setInviteCode("");
			finish();
		}else if(Constants.aui.isBind==0){
				if(Constants.aui.members!=null&&Constants.aui.members.size()>0){
					Intent i = new Intent();
					i.putExtra("token",resultHm.get("token"));
					i.setClass(this, HomeActivity.class);
					startActivity(i);
					AppManager.getAppManager().finishActivity(this);
					AppManager.getAppManager().finishActivity(InputPhoneNumberActivity.class);
				}else{
					//StartScanningActivity
					Intent i = new Intent();
					i.putExtra("token",resultHm.get("token"));
					i.setClass(this, StartScanningActivity.class);
					startActivity(i);
					AppManager.getAppManager().finishActivity(this);
					AppManager.getAppManager().finishActivity(InputPhoneNumberActivity.class);
				}
			}else{		
				Intent i = new Intent();
				i.putExtra("token",resultHm.get("token"));
				i.setClass(this, HomeActivity.class);
				startActivity(i);
				AppManager.getAppManager().finishActivity(this);
				AppManager.getAppManager().finishActivity(InputPhoneNumberActivity.class);
			}
	}

	@Override
	public void onBackPressed() {
		//  返回至输入手机号码页面
		finish();
	}

	@Override
	public void onClick(View v) {
		
		// The switch handles login and the title back button; the forgot-password link is checked
		// separately after it.
		switch (v.getId()) {
		case R.id.page_input_psw_btn:
            if (NetUtils.getNetworkType() == 0) {
                Toast.makeText(InputPswActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }else{
                showLoading();
                Editable content = mPswEt.getEditText().getEditableText();
                if (content == null) {
                    return;
                }
                mPsw = content.toString();
                // 收起软键盘
                Utils.hideSoftInput(mPswEt.getEditText(), InputPswActivity.this);
                // Loading stays visible until a reply arrives; both handler paths call
                // hideLoading.
                logIn(mPsw);
            }
            break;
        case R.id.activity_base_title_left_iv:
            finish();
            break;
        default:
            break;
        }
         
		// The forgot-password link logs a click and opens a web page in HowDownAppActivity,
		// passing title, source and url extras.
		if (v.getId() == R.id.page_input_psw_forget_tv) {
            TracLog.opClick("question", "qrpassword");
				Intent intent = new Intent(this, HowDownAppActivity.class);
				intent.putExtra("title", "找回密码");
				intent.putExtra("source", "password");		
				intent.putExtra("url", "http://login.example/wap/findpwd?client_id=YOUR_CLIENT_ID&v=5&ru=http%3A%2F%2Fhome.example&skin=cyan");
				startActivity(intent);
		}
	}

    @Override
    public synchronized void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public synchronized void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }
}
