/*
 * Shows the current user's QQ binding state and lets them bind, unbind, or turn QQ message
 * receiving on and off. Creating and resuming both run initData, which loads the saved
 * BindStatusBean, asks the server for a fresh one, saves it and redraws through refreshView(0).
 * Binding runs QQ login through the Tencent SDK, and loginListener hands the result to
 * initOpenidAndToken. That method keeps open_id and access_token in fields and calls qqBind
 * without force, so a later forced retry from the 1804 dialog can reuse them. The switch and
 * unbind both go through sendQQRequest, and restoreSwitch puts the switch back when that request
 * fails.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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
import com.evrovan.upd.x1.bean.BindStatusBean;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

public class QQBindActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = QQBindActivity.class.getSimpleName();
    private ImageView leftBtn, rightBtn;//顶部返回，解绑按钮
    private TextView qqbindcontent1, qqbindcontent2;//绑定状态描述
    private ImageView colicon;//关联状态图标
    private ImageView associationbtn;//接收消息开关按钮
    private RelativeLayout qqreceivemsglayout;//接收消息布局
    private Button qqbindbtn;//关联QQ按钮
    /**
     * Read once when the activity is built. It keys the saved bind data and, with the suffix
     * "qqreceive" appended, the stored receive-switch flag.
     */
    private String userId = lv.getLocalUserId();
    /**
     * Null means no binding is known, and refreshView then draws the unbound layout; a successful
     * unbind sets it back to null.
     */
    private BindStatusBean qqBindStatusInfo;//qq绑定状态信息
    private LinearLayout qqpopup;
    private TextView popdesc;
    /**
     * Posts the delayed hide that popView schedules for the popup.
     */
    private Handler mHandler = new Handler();
    /**
     * Filled by initOpenidAndToken after each login and reused by the forced retry in dialogView
     * type 0, which has no login response of its own.
     */
    private String open_id, access_token;//登录成功返回的openid和access_token， 用于绑定到服务器
    public Tencent mTencent;

    /**
     * Sent as the "force" parameter of qqBind: 0 for the first attempt, and 1 after the user
     * agrees in the merge dialog.
     */
    private static int BIND_TYPE_UNFORCE = 0;
    private static int BIND_TYPE_FORCE = 1;
    /**
     * Dialog type for the unbind confirmation. dialogView also uses the bare values 0 (forced
     * merge) and 1 (stop receiving).
     */
    private static int UNBIND_TYPE = 2;
    /**
     * Values of the "op" parameter in sendQQRequest; its success and failure branches compare the
     * sent type against them.
     */
    private static final String OPEN = "open";
    private static final String CLOSE = "close";
    private static final String UNBIND = "unbind";
    private static final String NICKNAME = "QQ昵称: ";
    private static final int INFO_CODE = 1;

    /**
     * Mirrors the receive switch icon. onClick flips it before any request is sent, and
     * restoreSwitch or the dialog's cancel button flip it back.
     */
    private boolean receiveMsg = true;
    /**
     * True only while refreshView shows a bound and connected account; the bind button starts no
     * login while it is set.
     */
    private boolean qqbindFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qqreceivemsg);
        setTitleTv(getString(R.string.qqassociationicon));
        // initView and refreshView must follow initData, because refreshView writes to the views
        // that initView looks up and draws the status that initData has just read from storage.
        initData();
        initView();
        refreshView(0);//授权成功前使用
    }


    @Override
    public void onResume() {
        super.onResume();
        lv.setQQConnectFailView(true);
        lv.setFirstViewQQ(true);
        initData();//如果长时间停留在QQ授权页面，返回QQ绑定页面时，需要重新调用initData()

    }

    /**
     * @function 初始数据
     */
    private void initData() {
        // 1. 获取QQ绑定状态数据
        qqBindStatusInfo = SaveOrReadUtil.readQQBindData(userId);
        // 2. 创建QQ授权实例
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // 3. 获取QQ绑定状态
        getQQStatusInfo();
    }

    /**
     * @function 获取QQ绑定状态信息
     * 数据返回成功后会保存数据
     */
    private void getQQStatusInfo() {

        // Only the login token is sent; the saving and redrawing happen in the callback.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", LocalVariable.getInstance().getToken());
        HttpPresenter.getInstance().qqBindInfo(map, new SubscriberListener<BindStatusBean>() {
            @Override
            public void onNext(BindStatusBean bindStatusBean) {
                super.onNext(bindStatusBean);
                // Assigned before the null check, so a null reply clears the in-memory status
                // without saving it or redrawing.
                qqBindStatusInfo = bindStatusBean;
                //保存
                if (qqBindStatusInfo != null) {

                    SaveOrReadUtil.saveQQBindData(QQBindActivity.this, qqBindStatusInfo, userId);
                    refreshView(0);
                }

            }
        });

    }

    /**
     * 初始化UI控件并绑定时间监听
     */
    private void initView() {
        // Every view is looked up here once. refreshView, dialogView and the request callbacks all
        // use these fields, so this must run before any of them.
        leftBtn = (ImageView) findViewById(R.id.activity_base_title_left_iv);
        leftBtn.setOnClickListener(this);
        rightBtn = (ImageView) findViewById(R.id.activity_base_title_right_iv);
        rightBtn.setOnClickListener(this);

        colicon = (ImageView) findViewById(R.id.colicon);
        qqbindcontent1 = (TextView) findViewById(R.id.qqbindcontent1);
        qqbindcontent2 = (TextView) findViewById(R.id.qqbindcontent2);

        qqreceivemsglayout = (RelativeLayout) findViewById(R.id.qqreceivemsglayout);
        associationbtn = (ImageView) findViewById(R.id.associationbtn);
        associationbtn.setOnClickListener(this);

        qqbindbtn = (Button) findViewById(R.id.qqbindbtn);
        qqbindbtn.setOnClickListener(this);

        qqpopup = (LinearLayout) this.findViewById(R.id.qqpopup);
        // The popup starts hidden. popView and bindServer show it, and a timer or qqBind's
        // callbacks hide it.
        qqpopup.setVisibility(View.GONE);
        popdesc = (TextView) this.findViewById(R.id.popdesc);

    }

    /**
     * @param type: 0 未绑定/绑定成功, 1 绑定失败
     *              通过将图标，提示内容，右键做渲染
     * @function 布局渲染
     */
    private void refreshView(int type) {
        /**  type为0，服务器绑定成功的情况
         *   type为1， 服务器绑定失败
         */
        if (type == 0) {
            /** 如果没有绑定信息，即用户没有做过绑定
             *  否则就要渲染图标和提示信息
             */
            if (qqBindStatusInfo != null) {
                //存下接收消息的状态
                setLocalInt(userId + "qqreceive", qqBindStatusInfo.getOpen());
                // connect = 0 关联成功
                if (qqBindStatusInfo.getBinded() == 1 && qqBindStatusInfo.getConnected() == 0) {
                    // Bound and connected: the bind button is hidden, the more button becomes
                    // clickable for unbinding, and the switch is shown. The flag just stored from
                    // getOpen() decides the switch, so open 0 gives off with receiveMsg false, and
                    // any other value gives on.
                    qqbindFlag = true;
                    qqbindbtn.setVisibility(View.INVISIBLE);
                    colicon.setImageResource(R.drawable.qqbind_success);
                    setTitleRightIv(R.drawable.selector_btn_more, this);
                    rightBtn.setClickable(true);
                    qqbindcontent1.setText(NICKNAME + qqBindStatusInfo.getNickname());
                    qqbindcontent2.setText(R.string.qqbindsuccontent);
                    qqreceivemsglayout.setVisibility(View.VISIBLE);
                    //按本地保存的状态显示开关
                    if (getLocalInt(userId + "qqreceive", 0) == 0) {
                        receiveMsg = false;
                        associationbtn.setImageResource(R.drawable.off);
                    } else {
                        receiveMsg = true;
                        associationbtn.setImageResource(R.drawable.on);
                    }
                } else if (qqBindStatusInfo.getConnected() == 1 || qqBindStatusInfo.getConnected() == 2) {
                    //qq connected状态 1 未关联 2 qq官方服务器超时
                    qqbindFlag = false;
                    // Bound but not connected (1) or timed out (2): the switch is hidden,
                    // receiveMsg is reset and the more button is dimmed and unclickable. The bind
                    // button offers a retry, and qqbindFlag being false lets it start a new login.
                    // Any other pair, such as binded 0 with connected 0, only stores the open flag
                    // and leaves the views as they were.
                    receiveMsg = true;
                    setTitleRightIv(R.drawable.btn_more_pressed, this);
                    rightBtn.setClickable(false);
                    qqbindbtn.setVisibility(View.VISIBLE);
                    qqbindbtn.setText(R.string.qqbindfailbtn);
                    colicon.setImageResource(R.drawable.qqbind_fail);
                    qqbindcontent1.setText(NICKNAME + qqBindStatusInfo.getNickname());
                    if (qqBindStatusInfo.getConnected() == 2) {
                        qqbindcontent2.setText(R.string.qqbindfailcontent3);
                    } else {
                        qqbindcontent2.setText(R.string.qqbindfailcontent2);
                    }
                    qqreceivemsglayout.setVisibility(View.INVISIBLE);
                }
            } else {
                // No bind data at all: the initial unbound layout, with a transparent right icon
                // that cannot be clicked.
                qqbindFlag = false;
                rightBtn.setClickable(false);
                setTitleRightIv(R.color.transparent, this);
                //绑定按钮，解绑按钮
                qqbindbtn.setVisibility(View.VISIBLE);
                qqbindbtn.setText(R.string.qqbindbtn);
                qqbindcontent1.setText(R.string.qqbindcontent1);
                qqbindcontent2.setText(R.string.qqbindcontent2);
                colicon.setImageResource(R.drawable.qqbind_col);
                qqreceivemsglayout.setVisibility(View.INVISIBLE);
            }
        } else if (type == 1) {
            //点击绑定之后，服务器返回绑定失败
            qqbindFlag = false;
            // Type 1 leaves the right button and receiveMsg as they were and replaces the nickname
            // line with a failure text.
            qqbindbtn.setVisibility(View.VISIBLE);
            qqbindbtn.setText(R.string.qqbindfailbtn);
            colicon.setImageResource(R.drawable.qqbind_fail);
            qqbindcontent1.setText(R.string.qqbindfailcontent1);
            qqbindcontent2.setText(R.string.qqbindfailcontent2);
            qqreceivemsglayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @function 发送QQ开关及解绑请求
     */
    private void sendQQRequest(final String type) {
        // Each call carries the app version code, the op value, the current time in milliseconds
        // as "stamp", and the login token.
        HashMap<String, String> map = new HashMap<>();
        map.put("app_version", Utils.getVersionCode(this) + "");
        map.put("op", type);
        map.put("stamp", String.valueOf(System.currentTimeMillis()));
        map.put("token", LocalVariable.getInstance().getToken());
        HttpPresenter.getInstance().qqBindSet(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                // A code other than 200 counts as a failure even though onNext ran. On success,
                // unbind deletes the saved data, and drawing with a null status gives the unbound
                // layout. Open and close only store 1 or 0 under the receive key, because onClick
                // or the dialog has already set the icon.
                if (httpData.getCode() == 200) {
                    if (type.equals(UNBIND)) {
                        //删除本地数据作为未绑定状态
                        SaveOrReadUtil.delQQBindData(userId);
                        receiveMsg = true;
                        qqBindStatusInfo = null;
                        popView(getString(R.string.tv_unbind_qq_success));
                        refreshView(0);
                    } else if (type.equals(CLOSE)) {
                        //保存状态到本地
                        setLocalInt(userId + "qqreceive", 0);
                    } else if (type.equals(OPEN)) {
                        //保存状态到本地
                        setLocalInt(userId + "qqreceive", 1);
                    }
                } else {
                    // The server's message is preferred, and the generic failure text is used only
                    // when that message is blank. For UNBIND, restoreSwitch changes nothing, so
                    // the bound screen stays.
                    String message = getString(R.string.tv_op_failed);
                    ToastUtil.showShort(StringUtils.isNotBlank(httpData.getMessage()) ? httpData.getMessage() : message);
                    //请求失败，则恢复开关状态
                    restoreSwitch(type);
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error rolls the switch back the same way a non-200 reply does.
                super.onError(e);
                //请求出错，则恢复开关状态
                restoreSwitch(type);
            }
        });

    }

    /** Puts the receive switch back as it was before a failed OPEN or CLOSE request. */
    private void restoreSwitch(String type) {
        // CLOSE was sent from the off position, so a failure turns the switch on again, and OPEN
        // is the reverse. UNBIND matches neither test and leaves the switch alone.
        if (type.equals(CLOSE)) {
            receiveMsg = true;
            associationbtn.setImageResource(R.drawable.on);
        } else if (type.equals(OPEN)) {
            receiveMsg = false;
            associationbtn.setImageResource(R.drawable.off);
        }
    }

    /**
     * 点击“绑定”按钮，调用服务器,绑定接口
     */
    private void qqBind(int force, String openId, String accessToken) {

        // force is sent as the text "0" or "1". openId and accessToken come from the login
        // response, or from the stored fields for a forced retry.
        HashMap<String, String> map = new HashMap<>();
        map.put("force", force + "");
        map.put("token", LocalVariable.getInstance().getToken());
        map.put("open_id", openId);
        map.put("access_token", accessToken);

        HttpPresenter.getInstance().qqBindRequest(map, new SubscriberListener<BindStatusBean>() {
            //绑定成功回调
            @Override
            public void onNext(BindStatusBean bindStatusBean) {
                super.onNext(bindStatusBean);
                // The connecting popup that bindServer showed is hidden first.
                qqpopup.setVisibility(View.GONE);
                qqBindStatusInfo = bindStatusBean;
                //绑定成功则自动打开接收开关
                qqBindStatusInfo.setOpen(1);
                SaveOrReadUtil.saveQQBindData(QQBindActivity.this, qqBindStatusInfo, userId);
                refreshView(0);
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                int code = e.getCode();
                /** code = 1800 绑定失败
                 *  code = 1804 是否强制合并
                 */
                if (code == 1800) {
                    // The failure message hides after two seconds. refreshView(1) resets
                    // qqbindFlag, so the bind button can start another login.
                    popView(getString(R.string.bindfail));
                    refreshView(1);
                } else if (code == 1804) {
                    // The merge dialog is type 0, and its continue button calls qqBind again with
                    // BIND_TYPE_FORCE and the stored open_id and access_token. The connecting
                    // popup stays up until that call answers or the cancel message times out.
                    dialogView(0, R.string.qqbindforcedesc);
                } else {
                    // Any other API code just hides the connecting popup.
                    qqpopup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only errors that are not ApiException hide the popup here; for an ApiException
                // the popup is left as onApiException set it.
                if (!(e instanceof ApiException)) {
                    qqpopup.setVisibility(View.GONE);
                }
                super.onError(e);
            }
        });
    }

    @SuppressLint("InflateParams")
    private void dialogView(final int type, int contentRes) {//布局重用

        // The dialog cannot be cancelled, so only its two buttons close it. Type 0 confirms a
        // forced merge, 1 confirms turning receiving off, and 2 (UNBIND_TYPE) confirms unbinding.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);

        //加载布局，复场景重用标题布局，内容布局，按钮布局
        View dialoglayout = LayoutInflater.from(this).inflate(R.layout.handledialog, null);
        TextView text = (TextView) dialoglayout.findViewById(R.id.content);
        text.setText(contentRes);

        // The layout is placed on the window after show(), once AlertDialog has built its own
        // content, so this layout replaces that content.
        window.setContentView(dialoglayout);// 设置窗口里面的内容
        TextView continuebtn = (TextView) window.findViewById(R.id.okbtn);
        continuebtn.setText(getString(R.string.tv_continue));
        if (type == UNBIND_TYPE) {
            continuebtn.setText(getString(R.string.tv_undo_connection));
        }
        //点击按钮对话框关闭
        continuebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch starts a request and the dialog closes at once without waiting for
                // the reply. For type 1 the icon is already off from onClick and is set off again
                // here.
                if (type == 0) {
                    //强制合并
                    qqBind(BIND_TYPE_FORCE, open_id, access_token);
                } else if (type == 1) {
                    //qq接收开关关闭
                    associationbtn.setImageResource(R.drawable.off);
                    sendQQRequest(CLOSE);
                } else if (type == 2) {
                    //send qq unbind
                    sendQQRequest(UNBIND);
                }
                dlg.cancel();
            }
        });

        TextView cancelbtn = (TextView) window.findViewById(R.id.cancelbtn);
        cancelbtn.setText(getString(R.string.dialog_btn_no));
        //点击按钮关闭对话框
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining the merge shows a notice. Declining to stop receiving turns the switch
                // back on, undoing the flip made in onClick. Declining to unbind only closes the
                // dialog.
                if (type == 0) {
                    popView(getString(R.string.tv_already_undo_connection_with_qq));
                } else if (type == 1) {
                    popView(getString(R.string.tv_aleady_cancel));
                    receiveMsg = true;
                    associationbtn.setImageResource(R.drawable.on);
                }
                dlg.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.activity_base_title_right_iv:
                dialogView(UNBIND_TYPE, R.string.qqunbinddesc);
                break;
            case R.id.associationbtn:
                // The flag flips before anything is sent. Turning off waits for confirmation in
                // dialog type 1, while turning on sends OPEN at once; if that request fails,
                // restoreSwitch flips the switch back.
                receiveMsg = !receiveMsg;
                if (!receiveMsg) {
                    associationbtn.setImageResource(R.drawable.off);
                    dialogView(1, R.string.qqunreceivedesc);
                } else {
                    associationbtn.setImageResource(R.drawable.on);
                    sendQQRequest(OPEN);
                }
                break;
            case R.id.qqbindbtn:
                // Login starts only when the network is up and the account is not already bound.
                // The scope "all" is passed to Tencent.login.
                if (NetUtils.hasNet()) {
                /*
                1. 点击绑定按钮后
                2. 跳转到腾讯授权页面
                3. 点授权（qq自身的操作）
                4. 调用回调接口
                5. 绑定成功
                 */
                    if (!qqbindFlag) {
                        mTencent.login(this, "all", loginListener);
                    }
                } else {
                    ToastUtil.showShort(getString(R.string.toast_network_exception));
                }
                break;
        }
    }

    //回调接口，qq授权结果
    IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // Only a JSONObject response leads to binding; any other response is just logged.
            if (response instanceof JSONObject) {
                JSONObject jsonResponse = (JSONObject) response;
                initOpenidAndToken(jsonResponse);
            }
            LogUtil.d(TAG, "onComplete info");
        }

        @Override
        public void onError(UiError e) {
            LogUtil.d(TAG, "onError info:" + e.toString());
            // The SDK's error text is shown to the user as it is.
            ToastUtil.showShort(e.toString());
        }

        @Override
        public void onCancel() {
            // Cancelling the login only logs, and the screen stays as it was.
            LogUtil.d(TAG, "onCancel info");
        }
    };


    /**
     * @function 登录成功后，保存openid和token
     * @param jsonObject
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        // getString throws when any of the three keys is missing, and the catch then skips binding
        // entirely.
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // The fields are set before the empty check, so a later forced retry reuses exactly
            // what is sent now.
            open_id = openId;
            access_token = token;

            if ( !TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                && !TextUtils.isEmpty(openId)) {
                // The SDK session gets the token only when all three values are non-empty, but
                // bindServer below runs either way.
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
            bindServer(openId, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindServer(String openId, String accessToken) {
        // Shows the connecting text with no timer; qqBind's callbacks hide it.
        qqpopup.setVisibility(View.VISIBLE);
        popdesc.setText(getString(R.string.tv_on_connectioning));
        qqBind(BIND_TYPE_UNFORCE, openId, accessToken);
    }

    private void popView(String desc) {
        qqpopup.setVisibility(View.VISIBLE);
        popdesc.setText(desc);
        // Hides the popup 2000 ms later through mHandler. Hides that were posted earlier are never
        // removed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                qqpopup.setVisibility(View.GONE);
            }
        }, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Passes the result back to the Tencent SDK along with loginListener, so the SDK can
            // report the login outcome to it. A NoSuchMethodError is printed and swallowed.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs goBack, which finishes the activity; the key event is still passed on to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        lv.setQQConnectFailView(true);
        lv.setFirstViewQQ(true);
        //推送消息过来的，则跳转到主页
        if (getIntent().getBooleanExtra("PUSH", false)) {
            lv.setHomeNotify(true);
            lv.setMsgNotify(true);
            Intent intent = new Intent();
            intent.setClass(QQBindActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }
}
