/*
 * Lets the user add or delete a saved WiFi network for a device, using an SSID/password form whose
 * fields and save button depend on the action type and the chosen security mode. Arguments set the
 * bean, the user id and the action type, and setupView lays out the form. add() and del() send
 * HTTP requests through WifiHttpListener. For an add, the outcome comes later as a TCP local
 * broadcast, which the receiver from registerReceiver turns into back(), so the caller gets the
 * bean, password and action type as its result. A wake lock keeps the screen awake while an add is
 * pending.
 */
package com.evrovan.upd.x1.fragment.wifiset;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.NoticeDiaolgActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.BasePageDataBean;
import com.evrovan.upd.x1.bean.TcpCommonBean;
import com.evrovan.upd.x1.bean.TcpWifiOprationBean;
import com.evrovan.upd.x1.bean.WifiInfoBean;
import com.evrovan.upd.x1.dataManager.TimoSaveTrfcHttpManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.http.EasyHttpListener;
import com.evrovan.upd.x1.receiver.TcpCommonReceiver;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.fragment.TimoSetSaveTrfcSaveListFgment;

import org.apache.commons.lang.StringUtils;

/**
 * Also acts as the click listener given to the title bar's delete icon; onClick dispatches on the
 * view id.
 */
public class TimoSetSaveTrfcAddOrEditFragment extends BasePageFragment implements View.OnClickListener {

    public static final int REQUESTCODE_WIFI_ADD_OR_DEL = 1;
    /**
     * Sent when opening the security-type list and matched again in onActivityResult to read the
     * chosen index.
     */
    public static final int REQUESTCODE_WIFI_SAFETYPE_CHOICE = 2;

    /**
     * Indexed by choicePoi, in the same order as TimoSetSaveTrfcSaveListFgment.choiceLabels. Index
     * 0 needs no password, index 1 accepts any non-empty password, and indexes 2 and 3 need at
     * least 8 characters.
     */
    public static String[] safeStr = new String[]{"OPEN", "WEP", "WPA-PSK", "WPA2-PSK"};

    /**
     * The numeric values are compared with getOpType() of incoming TCP results, while name() is
     * what travels as "action_type" in the arguments and in the result intent.
     */
    public enum ActionType {
        add(1), del(2), verify(4);

        private int value;

        private ActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private WifiInfoBean bean;
    private RelativeLayout rl_pwd;
    private Button saveBtn;
    private EditText nameTv, safeTv, pwdTv;
    private ImageView cleanNameIv, cleanPwdIv;
    private View nameLayout;
    private String userId;
    private TextView tv_safestr;
    private RelativeLayout safe_layout;
    /**
     * Last chosen security index, 0 until the list page returns one; it is passed back to that
     * page so it can show the current choice.
     */
    private int choicePoi;

    private BroadcastReceiver tcpReceiver;
    private ActionType actionType;
    /**
     * Set when the HTTP call fails or the TCP result reports failure. back() then blanks the SSID
     * for an add, so the caller can tell that nothing was saved.
     */
    private boolean addFail = false;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taken from the application context so the power manager does not hold this fragment's
        // activity.
        powerManager = (PowerManager)AppContext.getInstance().getSystemService(Context.POWER_SERVICE);
        return inflater.inflate(R.layout.frag_timo_set_save_trfc_add, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupView reads both the views and the bean, so views and data must be
        // ready first.
        initViews();
        initData();
        setupView();
        registerReceiver();
    }

    public void initViews() {
        nameTv = (EditText) caller.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
        safeTv = (EditText) caller.findViewById(R.id.tv_safe);
        pwdTv = (EditText) caller.findViewById(R.id.tv_pwd);
        rl_pwd = (RelativeLayout) caller.findViewById(R.id.rl_pwd);
        saveBtn = (Button) caller.findViewById(R.id.btn_save);
        cleanNameIv = (ImageView) caller.findViewById(R.id.iv_name_clear);
        cleanPwdIv = (ImageView) caller.findViewById(R.id.iv_pwd_clear);
        nameLayout = caller.findViewById(R.id.name_layout);
        tv_safestr = (TextView) caller.findViewById(R.id.tv_safestr);
        safe_layout = (RelativeLayout) caller.findViewById(R.id.safe_layout);
    }

    public void initData() {
        Bundle bundle = getArguments();
        // Assumes arguments were always supplied; a missing bundle would throw here.
        userId = bundle.getString("user_id");

        bean = (WifiInfoBean) bundle.getSerializable("bean");

        // With no bean passed in, the form is for typing a new network by hand, and add() later
        // fills this bean from the fields.
        if (bean == null) {
            bean = new WifiInfoBean();
            bean.setMannualAdd(true);
        }

        // Defaults to "add". An unknown name makes valueOf throw IllegalArgumentException.
        actionType = ActionType.valueOf(bundle.getString("action_type", ActionType.add.name()));
    }

    public void setupView() {
        if (ActionType.add.equals(actionType)) {
            // A manual add shows the name field and hides the password until a secured mode is
            // picked. Adding a scanned network shows only the password, because SSID and mode come
            // from the bean.
            if (bean.isMannualAdd()) {
                caller.setTitleTv("添加WiFi");
                nameLayout.setVisibility(View.VISIBLE);
                rl_pwd.setVisibility(View.GONE);
            } else {
                caller.setTitleTv(bean.getSsid());
                nameLayout.setVisibility(View.GONE);
                rl_pwd.setVisibility(View.VISIBLE);
                safe_layout.setVisibility(View.GONE);
                // Any known mode other than WEP gets the hint for the 8-character rule.
                if (!Utils.isEmpty(bean.getAnthMode()) && !bean.getAnthMode().equals(safeStr[1])) {
                    pwdTv.setHint(R.string.wifiset_addwifi_pwd2);
                }
            }
        } else if (ActionType.del.equals(actionType)) {
            // Delete mode is read-only: the SSID is shown disabled and saving is replaced by the
            // title bar delete icon.
            caller.setTitleTv("WiFi信息");
            caller.setTitleRightIv(R.drawable.selector_btn_delete, this);
            nameTv.setText(bean.getSsid());
            nameTv.setEnabled(false);
            pwdTv.setVisibility(View.GONE);
            saveBtn.setVisibility(View.GONE);
            safe_layout.setVisibility(View.GONE);
        }

        // Keeps the save button in step with the name field: a blank name disables it, and a
        // non-blank name enables it only if the current mode's password rule also holds.
        nameTv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.length() > 0) {
                    if (StringUtils.isBlank(nameTv.getText().toString())) {
                        cleanNameIv.setVisibility(View.GONE);
                        saveBtn.setEnabled(false);
                    } else {
                        cleanNameIv.setVisibility(View.VISIBLE);
                        // No mode chosen yet counts as open, so a name alone is enough.
                        if (Utils.isEmpty(bean.getAnthMode()) || bean.getAnthMode().equals(safeStr[0])) {
                            saveBtn.setEnabled(true);
                        } else {
                            if (bean.getAnthMode().equals(safeStr[1])) {
                                if (!Utils.isEmpty(pwdTv.getText().toString())) {
                                    saveBtn.setEnabled(true);
                                }
                            } else {
                                // Example: with WPA2-PSK and password "1234567" (7 characters) the
                                // button is not enabled here; "12345678" enables it.
                                if (!Utils.isEmpty(pwdTv.getText().toString()) && pwdTv.getText().toString().length() >= 8) {
                                    saveBtn.setEnabled(true);
                                }
                            }
                        }
                    }
                } else {
                    cleanNameIv.setVisibility(View.GONE);
                    saveBtn.setEnabled(false);
                }
            }
        });
        // Mirror check for the password field: it applies the mode's length rule, then the
        // requirement below that a visible name field must not be empty.
        pwdTv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.length() > 0) {
                    if (StringUtils.isBlank(pwdTv.getText().toString())) {
                        cleanPwdIv.setVisibility(View.GONE);
                    } else {
                        cleanPwdIv.setVisibility(View.VISIBLE);
                        if (Utils.isEmpty(bean.getAnthMode()) || bean.getAnthMode().equals(safeStr[0])) {
                        } else {
                            if (bean.getAnthMode().equals(safeStr[1])) {
                                saveBtn.setEnabled(true);
                            } else {
                                // Example: under WPA-PSK typing the 8th character enables saving,
                                // and deleting back to 7 disables it again.
                                if (editable.length() >= 8) {
                                    saveBtn.setEnabled(true);
                                } else if (editable.length() < 8) {
                                    saveBtn.setEnabled(false);
                                }
                            }
                        }
                        // Runs after the mode rule so an empty manual name always wins and keeps
                        // saving off.
                        if (nameLayout.getVisibility() == View.VISIBLE) {
                            if (Utils.isEmpty(nameTv.getText().toString())) {
                                saveBtn.setEnabled(false);
                            }
                        }
                    }
                } else {
                    cleanPwdIv.setVisibility(View.GONE);
                    saveBtn.setEnabled(false);
                }
            }
        });
    }

    private void registerReceiver() {
        // Handles results of the pending add, which arrive over TCP rather than in the HTTP
        // response. Either op type stops the loading state and re-enables save, and success also
        // closes the page through back().
        tcpReceiver = TcpCommonReceiver.create(new TcpCommonReceiver.TcpCommonReceiverListener() {

            @Override
            public void refresh() {}

            @Override
            public void callback(BasePageDataBean bean, TcpCommonBean.Message message) {
                if (bean instanceof TcpWifiOprationBean) {
                    TcpWifiOprationBean wifiOpBean = (TcpWifiOprationBean) bean;
                    Logu.d(JsonUtils.toJson(wifiOpBean));
                    // opType 4 (verify) is judged by authIsSuccess(), opType 1 (add) by
                    // opIsSuccess(); other op types are ignored.
                    if (wifiOpBean.getOpType() == ActionType.verify.getValue()) {
                        hideLoading();
                        saveBtn.setEnabled(true);
                        if (wifiOpBean.authIsSuccess()) {
                            back();
                            addFail = false;
                        } else {
                            addFail = true;
                        }
                    } else if (wifiOpBean.getOpType() == ActionType.add.getValue()) {
                        hideLoading();
                        saveBtn.setEnabled(true);
                        if (wifiOpBean.opIsSuccess()) {
                            // Uses the outer bean, since the callback parameter named bean shadows
                            // the field.
                            TimoSetSaveTrfcAddOrEditFragment.this.bean.setIsAvaliable(1);
                            back();
                            addFail = false;
                        } else {
                            addFail = true;
                        }
                    }
                }
            }
        });
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.evrovan.x1.tcp.action.common");
        // Registered on the local broadcast manager and removed in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tcpReceiver, iFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_base_title_left_iv:// 返回
            back();
            break;
        case R.id.activity_base_title_right_iv:// 删除
            del();
            break;
        case R.id.btn_save:
            add();
            break;
        case R.id.iv_name_clear:
            nameTv.setText("");
            cleanNameIv.setVisibility(View.GONE);
            break;
        case R.id.iv_pwd_clear:
            pwdTv.setText("");
            cleanPwdIv.setVisibility(View.GONE);
            break;
        case R.id.safe_layout:
        case R.id.tv_safe:
            Bundle bundle = new Bundle();
            bundle.putInt("choicePoi", choicePoi);
            // Opens the security list with the current index; the choice comes back through
            // onActivityResult.
            EasyPageManager.timoSetSaveTrfcSafeList.showMyPage(caller, bundle, REQUESTCODE_WIFI_SAFETYPE_CHOICE);
            break;
        default:
            break;
        }
    }

    @Override
    public void back() {
        Utils.hideSoftInput(pwdTv, caller);
        Intent intent = new Intent();

        // A failed add returns a bean with an empty SSID. A successful or untried add returns the
        // bean as filled in add().
        if (ActionType.add.equals(actionType) && addFail) {
            bean.setSsid("");
        }
        
        //通知页面加载中
        intent.putExtra("is_loading", isLoading());
        
        // The caller also gets the raw password text and the action type, which a successful HTTP
        // response may have set in WifiHttpListener.
        intent.putExtra("bean", bean);
        intent.putExtra("pwd", pwdTv.getText().toString());
        intent.putExtra("action_type", actionType.name());
        caller.setResult(Activity.RESULT_OK, intent);
        caller.finish();
    }

    private void del() {

        CommonDialog.CallBack listener = new CommonDialog.CallBack() {

            @Override
            public void ok() {
                // Nothing is sent for a bean without an SSID.
                if (bean != null && !Utils.isEmpty(bean.getSsid())) {
                    TimoSaveTrfcHttpManager.delTimoWifiInfo(userId, bean.getId(), bean.getSsid(), bean.getBssid(),
                            bean.getAnthMode(), bean.getType(), new WifiHttpListener(ActionType.del));
                    // The bean is flagged as deleting and returned at once, so the page closes
                    // without waiting for the HTTP result.
                    bean.setDeling(true);

                    back();
                }
            }

            @Override
            public void cancel() {
            }
        };

        CommonDialog.showTwoListenerDialog(caller,
                "删除" + bean.getSsid() + "?",
                "手表将不会在下载时自动连接此WiFi",
                "取消", "确定", listener,
                Gravity.CENTER);
    }

    private void add() {
        Logu.d("click add");
        Utils.hideSoftInput(pwdTv, caller);
        // The wake lock and loading indicator stay in place until the TCP broadcast or an HTTP
        // failure ends the wait.
        acquireLock();
        showLoading();
        saveBtn.setEnabled(false);
        String pwd = pwdTv.getText().toString();

        // Only a hand-typed network takes its fields from the form; a scanned bean already has its
        // SSID, BSSID and mode.
        if (bean.isMannualAdd()) {
            bean.setSsid(nameTv.getText().toString());
            // A blank password (even spaces) is sent as "no password needed" (0); otherwise 1.
            bean.setPasswdNeeded(StringUtils.isBlank(pwd) ? 0 : 1);
            bean.setType(ActionType.add.getValue());
            if (Utils.isEmpty(bean.getAnthMode())) {
                // If no mode was picked, index 0 is used, the same as treating an empty mode as
                // open in the watchers.
                bean.setAnthMode(safeStr[0]);
            }
        }

        TimoSaveTrfcHttpManager.addTimoWifiInfo(userId, bean.getSsid(), bean.getBssid(), pwd, bean.getAnthMode(), bean
                .getPasswdNeeded(), bean.getType(), new WifiHttpListener(ActionType.add));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        // The result is set and the activity finished first; the key event is then still passed on
        // to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to a confirmed choice from the security list; other request codes and
        // cancellations are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE_WIFI_SAFETYPE_CHOICE) {
            if (data.hasExtra("choicePoi")) {
                choicePoi = data.getIntExtra("choicePoi", 0);

                // The index drives both the value stored in the bean and the label shown, so both
                // arrays must keep the same order.
                bean.setAnthMode(safeStr[choicePoi]);
                tv_safestr.setText(TimoSetSaveTrfcSaveListFgment.choiceLabels[choicePoi]);
                // Any secured mode shows the password field, with an empty password blocking save,
                // and then applies the per-mode rule below.
                if (choicePoi != 0) {
                    rl_pwd.setVisibility(View.VISIBLE);
                    pwdTv.requestFocus();
                    if (Utils.isEmpty(pwdTv.getText().toString())) {
                        saveBtn.setEnabled(false);
                    }
                    switch (choicePoi) {
                    case 1:
                        if (Utils.isEmpty(pwdTv.getText().toString())) {
                            saveBtn.setEnabled(false);
                        } else {
                            saveBtn.setEnabled(true);
                        }
                        pwdTv.setHint(R.string.wifiset_addwifi_pwd1);
                        break;
                    default:
                        // Example: switching to WPA2-PSK with "abc" already typed disables save; a
                        // password of 8 or more characters leaves the button as it was.
                        if (!Utils.isEmpty(pwdTv.getText().toString())) {
                            if (pwdTv.getText().toString().length() < 8) {
                                saveBtn.setEnabled(false);
                            }
                        }
                        pwdTv.setHint(R.string.wifiset_addwifi_pwd2);
                        break;
                    }
                } else {
                    // Back to open: the password is hidden and cleared, so a stale password is
                    // never sent, and a non-empty name is enough to save.
                    rl_pwd.setVisibility(View.GONE);
                    pwdTv.setText("");
                    if (!Utils.isEmpty(nameTv.getText().toString())) {
                        saveBtn.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the lock here too, in case the page is closed before the 90-second timeout.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tcpReceiver);
        releaseLock();
    }
    
    /**
     * Bridges HTTP responses back to the fragment. For an add, a successful request only means the
     * command was accepted; the real result follows as a TCP broadcast.
     */
    private final class WifiHttpListener implements EasyHttpListener<BasePageDataBean> {

        private ActionType actionType;

        public WifiHttpListener(ActionType actionType) {
            this.actionType = actionType;
        }

        @Override
        public void onSuccess(BasePageDataBean response) {
            // Copies this listener's action into the fragment so back() reports the action that
            // was actually sent.
            TimoSetSaveTrfcAddOrEditFragment.this.actionType = actionType;
            if (ActionType.add.equals(actionType)) {
                // Keeps the loading indicator up while waiting for the TCP result of the add.
                showLoading();
            }
            addFail = false;
        }

        /**
         * On failure the form is unlocked and a notice screen is started with
         * FLAG_ACTIVITY_NEW_TASK. Status 1006 and codes in Constants.CODE_NOT_SUPPORT get fixed
         * titles; other codes show only the server message.
         */
        @Override
        public void onFailure(int statusCode, String msg) {
            hideLoading();
            saveBtn.setEnabled(true);
            addFail = true;
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(caller, NoticeDiaolgActivity.class);
            if (statusCode == 1006) {
                intent.putExtra("title", "糖猫未联网");
                intent.putExtra("msg", "请您先检查手表的网络是否连接，如果手表未开机或信号变成X，请先重启一下手表再设置WiFi");
            } else if (Constants.CODE_NOT_SUPPORT.contains(statusCode)) {
                intent.putExtra("title", "糖猫手表固件版本过低");
                intent.putExtra("msg", msg);
            } else {
                intent.putExtra("msg", msg);
            }
            intent.putExtra("BtnStr", "知道了");
            caller.startActivity(intent);
        }
    }

    /**
     * 获取电源锁，设置WiFi期间保持唤醒，90秒后自动释放
     */
    private void acquireLock() {
        Logu.d();
        // Any earlier lock is dropped first, so repeated taps on save replace the lock rather than
        // stack extra locks.
        releaseLock();
        wakeLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "x1:set-wifi");
        wakeLock.acquire(90 * 1000);
    }

    /**
     * 释放电源锁
     */
    private void releaseLock() {
        Logu.d();
        // The timed lock may already have expired; the isHeld check stops release() being called
        // on a lock that is no longer held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
