/*
 * Groups static helpers for calls, contact numbers and Wi-Fi. Wi-Fi data is read through the
 * system WifiManager. Contact numbers and short numbers are validated against ContactDao and
 * NumberUtil. jumpOnlyCall either calls straight away through jumpCall or first shows the
 * showNoContacts dialog, whose confirm button then calls jumpCall or opens a contact page.
 * jumpCall and choiceContact both check a runtime permission, then either act at once or run the
 * same action later from the permission callback's accept(). The validators report problems
 * through toasts or an optional warning TextView, and also return a boolean.
 */
package com.evrovan.upd.x1.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.EasyPageManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All members are static, so the helpers hold no state of their own and read what they need from
 * singletons such as AppContext, LocalVariable, ContactDao and PermissionUtils.
 */
public class PhoneUtils {
    private static final String TAG = PhoneUtils.class.getSimpleName();
    public static CallAuthority callAuthorityHelper;


    public static WifiInfo getConnectWifi() {

        // The application context is used for the WifiManager lookup, so no activity context is
        // handed to the system service.
        WifiManager wm = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo();
    }

    /**
     * 根据bssid返回通过wifi信息
     */
    public static ScanResult getWifiScanResult(String bssid) {
        WifiManager wm = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> li = wm.getScanResults();
        // Linear search over the latest scan list: the first entry whose BSSID is non-blank and
        // equals bssid is returned, and null comes back when nothing matches or the list is empty.
        for (ScanResult s : li) {
            if (StringUtils.isNotBlank(s.BSSID) && s.BSSID.equals(bssid)) {
                return s;
            }
        }
        return null;
    }


    public static WifiSecType getWifiSecType(ScanResult scanResult, String bssid) {
        WifiManager wm = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> li = wm.getScanResults();
        // The type comes from a substring test on the capabilities text, and WPA is tested before
        // WEP, so "[WPA2-PSK-CCMP][ESS]" gives wpa. A matching entry with blank capabilities, or
        // with neither marker, does not end the loop, so a later entry with the same BSSID can
        // still decide; none is returned when nothing decides.
        for (ScanResult s : li) {
            if (StringUtils.isNotBlank(s.BSSID) && s.BSSID.equals(bssid)) {
                String capabilities = s.capabilities;
                if (!StringUtils.isNotBlank(capabilities))
                    continue;
                if(capabilities.contains("WPA") || capabilities.contains("wpa")){
                    return WifiSecType.wpa;
                } else if(capabilities.contains("WEP") || capabilities.contains("wep")){
                    return WifiSecType.wep;
                }
            }
        }
        return WifiSecType.none;
    }



    /**
     * Upper bound used by ifNumberLong for phone and ext entries: a 17-character number counts as
     * too long, a 16-character one does not.
     */
    public static int MaxPhoneNumberLength = 16;

    @SuppressLint("MissingPermission")
    public static void jumpCall(final Activity act, UserInfo.Member member, int showphone) {
        // A finishing activity can no longer start the call activity or show dialogs, so the
        // method stops here.
        if (act.isFinishing()) return;
        // A member in the disturb scene gets the locked-function dialog instead of a call, unless
        // showphone is non-zero.
        if (FamilyUtils.inDisturbScene(member.user_id) && (showphone == 0)) {
            CommonDialog.showKnowDialog(act, StringUtils.getString(R.string.tv_in_classmode_function_locked));
            return;
        }

        try {
            //保存当前拨打电话的时刻
            LocalVariable.getInstance().saveLastCallTime(System.currentTimeMillis());

            Intent intent = new Intent(Intent.ACTION_CALL);
            // The short number is dialled only when ContactDao records one for this member under
            // the local phone and the member's own short number is non-empty; otherwise
            // member.phone is dialled.
            if (ContactDao.getInstance().hasShortnumByPhone(LocalVariable.getInstance().getLocalPhone(), member.user_id) && !Utils.isEmpty(member.getShortNum())) {
                intent.setData(Uri.parse("tel:" + member.getShortNum()));
            } else {
                intent.setData(Uri.parse("tel:" + member.phone));
            }

            // Without CALL_PHONE, the same start-and-check sequence runs inside accept() once the
            // permission is granted; ask and refuse show the same hint dialog and place no call.
            // The last-call time above is saved in either case.
            boolean hasphone = PermissionUtils.getInstance(act).hasPermission(Manifest.permission.CALL_PHONE);
            if (!hasphone) {
                PermissionUtils.getInstance(act).requestPermissions(act, new PermissionUtils.PermissionListener() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void accept() {
                        act.startActivity(intent);

                        // The SIM state is only logged here; the call intent has already been
                        // started whatever the result.
                        boolean result = PhoneUtils.isCanUseSim(act);
                        if (result) {
                            LogUtil.d(TAG, "SIM 卡可用！");

                        } else {
                            LogUtil.d(TAG, "SIM 卡不可用！");
                        }
                    }

                    @Override
                    public void ask(String s) {
                        CommonDialog.showKnowDialog(act, StringUtils.getString(R.string.tip_phone_permission));
                    }

                    @Override
                    public void refuse(String s) {
                        CommonDialog.showKnowDialog(act, StringUtils.getString(R.string.tip_phone_permission));
                    }
                }, Manifest.permission.CALL_PHONE);

            } else {
                act.startActivity(intent);

                boolean result = PhoneUtils.isCanUseSim(act);
                if (result) {
                    LogUtil.d(TAG, "SIM 卡可用！");

                } else {
                    LogUtil.d(TAG, "SIM 卡不可用！");
                }
            }
        } catch (Exception e) {
            // Any failure in building or starting the call, for example no activity handling
            // ACTION_CALL, is logged and swallowed, so the caller gets no signal.
            LogUtil.e("SampleApp", "Failed to invoke call", e);
        }
    }

    /**
     * Returns true only for SIM_STATE_READY; absent, locked or unknown states give false, and so
     * does any exception from the service lookup.
     */
    public static boolean isCanUseSim(Activity activity) {
        try {
            TelephonyManager mgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Validates only the primary phone, and an empty phone is valid. The duplicate check runs
     * first and toasts on its own. Then a number that checkShortNum does not accept as mobile or
     * fixed-line must be 2 to 6 digits. Both checks run even after the first fails, so a toast and
     * the warning can appear together. Example: "12345" passes the length rule, "1234567" fails
     * it.
     */
    public static boolean checkPhone(final ContactBean friendBean, TextView warning, String localPhone) {
        boolean valid = true;
        if (!Utils.isEmpty(friendBean.phone)) {//号码不为空
            if (checkPhoneOrShortNumRepeat(friendBean, localPhone)) {
                valid = false;
            }
            if (checkShortNum(friendBean.phone) != 0) {//短号
                if (!NumberUtil.isNumeric(friendBean.phone) ||
                        friendBean.phone.length() > 6 || friendBean.phone.length() < 2) {
                    if (warning != null) {
                        warning.setVisibility(View.VISIBLE);
                        warning.setText(R.string.phone_error);
                    }
                    valid = false;
                }
            }
        }
        return valid;
    }

    public static boolean checkShortNum(final ContactBean friendBean, String localPhone, TextView warning) {

        // A null or empty ext list is valid. Otherwise the loop stops at the first problem and
        // returns false.
        if (friendBean.ext != null && friendBean.ext.size() > 0) {
            for (int i = 0; i < friendBean.ext.size(); i++) {
                if (ContactDao.getInstance().hasPhone(friendBean.ext.get(i), localPhone, friendBean.user_id)) {
                    ToastUtil.showShort(friendBean.ext.get(i) + "号码已在通讯录中，不可以重复哦~");
                    return false;
                } else if (friendBean.phone.equals(friendBean.ext.get(i))) {
                    ToastUtil.showShort(StringUtils.getString(R.string.tv_number_or_short_number_must_not_repeat));
                    return false;
                } else if (friendBean.ext.indexOf(friendBean.ext.get(i)) < i) {
                    ToastUtil.showShort(StringUtils.getString(R.string.tv_number_or_short_number_must_not_repeat));
                    return false;
                }

                // After the duplicate checks, each ext entry that is not a mobile or fixed-line
                // number must be numeric and 2 to 6 characters long.
                if (checkShortNum(friendBean.ext.get(i)) != 0) {
                    if ((!NumberUtil.isNumeric(friendBean.ext.get(i))) ||
                            friendBean.ext.get(i).length() > 6 || friendBean.ext.get(i).length() < 2) {

                        if (warning != null) {
                            warning.setVisibility(View.VISIBLE);
                            warning.setText(R.string.phone_error);
                        }
                        return false;
                    }
                }
            }

        }
        return true;
    }

    //判断联系人是否重复
    public static boolean checkPhoneOrShortNumRepeat(final ContactBean friendBean, String localPhone) {
        // A duplicate primary phone only sets the flag, while the ext loop still runs and returns
        // at the first duplicate entry, so two toasts can appear. A null bean counts as not
        // repeated.
        boolean repeated = false;
        if (friendBean != null) {
            if (!Utils.isEmpty(friendBean.phone) && ContactDao.getInstance().hasPhone(friendBean.phone, localPhone, friendBean.user_id)) {
                ToastUtil.showShort(friendBean.phone + StringUtils.getString(R.string.tv_phone_cannot_be_same));
                repeated = true;
            }
            if (friendBean.ext != null && friendBean.ext.size() > 0) {
                for (int i = 0; i < friendBean.ext.size(); i++) {
                    if (ContactDao.getInstance().hasPhone(friendBean.ext.get(i), localPhone, friendBean.user_id)) {
                        ToastUtil.showShort(friendBean.ext.get(i) + StringUtils.getString(R.string.tv_phone_cannot_be_same));
                        return true;
                    } else if (friendBean.phone.equals(friendBean.ext.get(i))) {
                        ToastUtil.showShort(StringUtils.getString(R.string.tv_number_or_short_number_must_not_repeat));
                        return true;
                    } else if (friendBean.ext.indexOf(friendBean.ext.get(i)) < i) {
                        ToastUtil.showShort(StringUtils.getString(R.string.tv_number_or_short_number_must_not_repeat));
                        return true;
                    }
                }

            }
        } else {
            return false;
        }

        return repeated;
    }

    //判断号码是否有效
    public static boolean checkPhoneOrShortNumError(final ContactBean friendBean, String localPhone) {
        // Applies the same 2-to-6-digit short-number rule as checkPhone to phone and to each ext
        // entry, but silently: there is no toast or warning, and true is returned at the first
        // invalid number. Duplicates are not checked here.
        if (friendBean != null) {
            if (!Utils.isEmpty(friendBean.phone) && checkShortNum(friendBean.phone) != 0) {//短号
                if (!NumberUtil.isNumeric(friendBean.phone) ||
                        friendBean.phone.length() > 6 || friendBean.phone.length() < 2) {
                    return true;
                }
            }
            if (friendBean.ext != null && friendBean.ext.size() > 0) {
                for (int i = 0; i < friendBean.ext.size(); i++) {
                    if (checkShortNum(friendBean.ext.get(i)) != 0) {
                        if ((!NumberUtil.isNumeric(friendBean.ext.get(i))) ||
                                friendBean.ext.get(i).length() > 6 || friendBean.ext.get(i).length() < 2) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 for a mobile number, or for a fixed-line number from which NumberUtil can extract
     * a zone code. Anything else gets a string resource id, and the callers in this class only
     * compare the result with 0 to decide whether the short-number rule applies.
     */
    public static int checkShortNum(final String phone) {
        if (NumberUtil.isMobileNO(phone)) {
            return 0;
        }
        if (NumberUtil.isFixedPhone(phone)) {
            if (NumberUtil.getZipFromHomephone(phone) == null)
                return R.string.phone_error;
            else
                return 0;
        } else {
            // phone_zipcode_error is returned only for a 7- or 8-character number that NumberUtil
            // does not treat as fixed-line and that starts with neither 0 nor 1, such as
            // "87654321"; every other case falls through to phone_error.
            if (phone.length() > 0 && (phone.length() == 7 || phone.length() == 8)) {
                if (phone.charAt(0) != '0' && phone.charAt(0) != '1') {
                    return R.string.phone_zipcode_error;
                }
            }
        }
        return R.string.phone_error;
    }


    public static String filterNumber(String phoneNumber) {

        // Input that Utils.isEmpty rejects becomes an empty string, so callers always get a
        // non-null result.
        if (!Utils.isEmpty(phoneNumber)) {
            phoneNumber = phoneNumber.replaceAll(" ", "");
            phoneNumber = phoneNumber.replaceAll("-", "");
            // + and * are escaped because replaceAll takes a regex. Example: "+86 138-0000"
            // becomes "861380000".
            phoneNumber = phoneNumber.replaceAll("\\+", "");
            phoneNumber = phoneNumber.replaceAll("#", "");
            phoneNumber = phoneNumber.replaceAll("\\*", "");
        } else {
            phoneNumber = "";
        }

        return phoneNumber;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void enableWebViewMixedContentMode(WebView wv) {

        // setMixedContentMode exists only from Lollipop on, so this runtime guard backs the
        // TargetApi annotation. A null view is ignored.
        if (wv != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//开启混用，不含脚本
        }
    }

    /**
     * With a bean, returns true when phone or any ext entry is longer than MaxPhoneNumberLength,
     * and userID is not consulted. With a null bean, userID is compared against a fixed 16.
     * Otherwise the result is false.
     */
    public static boolean ifNumberLong(final ContactBean friendBean, String userID) {
        boolean ifLong = false;
        if (friendBean != null) {
            if (!Utils.isEmpty(friendBean.phone) && friendBean.phone.length() > MaxPhoneNumberLength) {
                return true;
            }
            if (friendBean.ext != null && friendBean.ext.size() > 0) {
                for (String ext : friendBean.ext) {
                    if (!Utils.isEmpty(ext) && ext.length() > MaxPhoneNumberLength) {
                        return true;
                    }
                }

            }
        } else {
            if (!Utils.isEmpty(userID) && userID.length() > 16) {
                return true;
            }
        }
        return ifLong;
    }

    public static boolean isShortNum(String shortNum) {
        // Checks length only, not digits: empty input and "ab" pass, "1234567" does not.
        if (Utils.isEmpty(shortNum) || (shortNum.length() >= 2 && shortNum.length() <= 6)) {
            return true;
        } else {
            return false;
        }
    }

    public static void jumpOnlyCall(String phone, Context context) {
        if (TextUtils.isEmpty(phone))
            return;

        final UserInfo.Member member = FamilyUtils.getMember(phone);

        // Three paths. A number not in the local contact list gets the type-1 dialog. A known
        // number gets the type-0 confirm dialog while LocalVariable's first-view flag is false and
        // the device's watch_setting has contact_filter_closed == 0. Any other number is called
        // directly. context must be an Activity, because jumpCall and the dialog buttons cast it.
        if (!ContactDao.getInstance().hasPhone(phone, LocalVariable.getInstance().getLocalPhone())) {
            //判断当通讯录里没有该号码的时候，再拔打电话之前先弹框
            showNoContacts(1, context, phone, member);
        } else {
            //手表联系人通讯录没有打开的时候，再拔打电话之前先弹框
            if (!LocalVariable.getInstance().getFirstViewPhoneCall() && FamilyUtils.getDeviceBean(phone).watch_setting != null && FamilyUtils.getDeviceBean(phone).watch_setting.contact_filter_closed == 0) {
                showNoContacts(0, context, phone, member);
            } else {
                PhoneUtils.jumpCall((Activity) context, member, 0);
            }
        }
    }

    @SuppressLint("InflateParams")
    public static void showNoContacts(int type, Context context, String user_id, UserInfo.Member member) {
        // The dialog is shown before the custom view is set on its window, so the view replaces
        // the default AlertDialog layout. The buttons are looked up on the window only after
        // setContentView has installed them.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.phone_firstuse_prompt_title);
        TextView content = (TextView) view.findViewById(R.id.content);
        // type 0 names the contact through FamilyUtils.getUserName, using the value passed as
        // user_id, which jumpOnlyCall fills with the phone number. type 1 shows a generic prompt,
        // and any other type leaves the layout's default text.
        if (type == 0) {
            content.setText(context.getString(R.string.phone_sure_timo_callerid, FamilyUtils.getUserName(user_id)));
        } else if (type == 1) {
            content.setText(R.string.phone_call_dialog_prompt);
        }
        content.setGravity(Gravity.LEFT);
        window.setContentView(view);
        TextView btnOk = (TextView) window.findViewById(R.id.btnOK);
        if (type == 0) {
            btnOk.setText(R.string.phone_continue_call);
        } else if (type == 1) {
            btnOk.setText(R.string.phone_add_family_number);
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // member is dereferenced on both paths, so FamilyUtils.getMember must have found
                // one. For type 1, T2, T2B and B2 members open the contactT2List page, and the
                // longer product list, including the Joy2 group, opens contactList. Any other
                // product version opens no page, but the dialog is still dismissed.
                if (type == 0) {
                    PhoneUtils.jumpCall((Activity) context, member, 0);
                } else if (type == 1) {
                    int versionType = member.product_version;
                    if (versionType == Constants.ProductionVersionType.T2.getValue() || versionType == Constants.ProductionVersionType.T2B.getValue() || versionType == Constants.ProductionVersionType.B2.getValue()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", user_id);
                        EasyPageManager.contactT2List.showMyPage((Activity) context, bundle, 0);
                    } else if (versionType == Constants.ProductionVersionType.E1.getValue() || versionType == Constants.ProductionVersionType.M1.getValue() || versionType == Constants.ProductionVersionType.M1D.getValue() || versionType == Constants.ProductionVersionType.M1C.getValue() || versionType == Constants.ProductionVersionType.E2.getValue() || versionType == Constants.ProductionVersionType.E3.getValue() || versionType == Constants.ProductionVersionType.Plus.getValue() || versionType == Constants.ProductionVersionType.PLUS2.getValue() || versionType == Constants.ProductionVersionType.T3.getValue() || versionType == Constants.ProductionVersionType.M2.getValue() || Constants.isJoy2Group(versionType) || versionType == Constants.ProductionVersionType.M2C.getValue() || versionType == Constants.ProductionVersionType.M2D.getValue() || versionType == Constants.ProductionVersionType.G1.getValue() || versionType == Constants.ProductionVersionType.JOY.getValue()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", user_id);
                        EasyPageManager.contactList.showMyPage((Activity) context, bundle, 0);
                    }
                }
                dlg.dismiss();
            }
        });
        TextView btnNo = (TextView) window.findViewById(R.id.btn_answer);
        btnNo.setText(R.string.phone_call_dialog_cancel);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * android.os.SystemProperties is not in the public SDK, so its static get(String) is called
     * through reflection; the receiver passed to invoke is ignored for a static method. Any
     * reflection failure is logged, and the empty string is returned.
     */
    public static String getVersion(String inKey) {

        String version = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            version = (String) get.invoke(c, inKey);
            LogUtil.i(TAG, "当前rom版本信息|" + version);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);

        }
        return version;
    }

    /**
     * Maps each of four manufacturer names to the system-property key that getVersion reads for
     * that ROM's version name.
     */
    public enum RomVersionEnum {
        huawei("ro.build.version.emui"),
        xiaomi("ro.miui.ui.version.name"),
        vivo("ro.vivo.os.build.display.id"),
        oppo("ro.rom.different.version");

        private String attribute;

        RomVersionEnum(String attribute) {
            this.attribute = attribute;
        }

        public String getAttribute() {
            return attribute;
        }

        /**
         * Build.MANUFACTURER is matched case-insensitively by substring, in declaration order, and
         * the first hit's property value is returned. A manufacturer matching none of them gets an
         * empty string.
         */
        public static String getRomVersionName() {
            String manufacturerName = Build.MANUFACTURER;
            if (manufacturerName.toLowerCase().contains("huawei")) {
                return getVersion(huawei.getAttribute());
            }
            if (manufacturerName.toLowerCase().contains("xiaomi")) {
                return getVersion(xiaomi.getAttribute());
            }
            if (manufacturerName.toLowerCase().contains("vivo")) {
                return getVersion(vivo.getAttribute());
            }
            if (manufacturerName.toLowerCase().contains("oppo")) {
                return getVersion(oppo.getAttribute());
            }

            return "";
        }
    }

    /**
     * Tracks call-state changes to tell whether a started call reached the off-hook state within
     * 15 seconds, and toasts a missing-call-permission message if it did not.
     */
    private static class CallAuthority {
        public Activity act;
        public Boolean hasStarted;
        public Boolean enterCallView;
        public int lastPhoneState;
        public int nowPhoneState;

        public CallAuthority(Activity act) {
            this.act = act;
            this.hasStarted = false;
            TelephonyManager mTelephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
            // The listener is registered in the constructor, and every state change goes through
            // updatePhoneState before the state is logged.
            mTelephonyManager.listen(new PhoneStateListener() {

                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    LogUtil.e("---------", "errw" + state);
                    updatePhoneState(state);
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            LogUtil.e("---------", "空闲--" + incomingNumber);
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            LogUtil.e("---------", "摘机--" + incomingNumber);
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            LogUtil.e("---------", "响铃--" + incomingNumber);
                            break;
                        default:
                            break;
                    }
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
        }

        public void startObserve() {
            // A second call while an observation is pending does nothing. Both states are reset to
            // IDLE so that an earlier OFFHOOK cannot count, and a one-shot check is scheduled
            // 15000 ms later.
            if (this.hasStarted) return;
            this.hasStarted = true;
            this.lastPhoneState = TelephonyManager.CALL_STATE_IDLE;
            this.nowPhoneState = TelephonyManager.CALL_STATE_IDLE;
            this.enterCallView = false;

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's own thread, so it clears hasStarted for the
                    // next observation and posts the toast to the UI thread through act.
                    hasStarted = false;
                    if (enterCallView) {
                        LogUtil.d(TAG, "hasEnteredCallView");
                    } else {
                        LogUtil.d(TAG, "has Not EnteredCallView:threadID:" + Thread.currentThread().getId());
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(StringUtils.getString(R.string.tv_no_phone_call_authority));
                            }
                        });
                    }
                }
            };
            Timer timer = new Timer();
            // 15秒之后执行timer
            timer.schedule(task, 1000 * 15);
        }

        public void updatePhoneState(int state) {
            // Current moves into last before the new state is stored, so only an IDLE-to-OFFHOOK
            // step sets enterCallView; an incoming call going from RINGING to OFFHOOK does not.
            this.lastPhoneState = this.nowPhoneState;
            this.nowPhoneState = state;
            if (this.lastPhoneState == TelephonyManager.CALL_STATE_IDLE && this.nowPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
                //空闲->呼出
                this.enterCallView = true;
            }
        }
    }

    /**
     * wifi加密类型
     */
    public enum WifiSecType {
        /**
         * none is also what getWifiSecType returns for a capabilities string with neither a WPA
         * nor a WEP marker.
         */
        wpa, wep, none
    }

    public static void choiceContact(final Activity activity, final int requestcode) {

        boolean hasPhoneContact = PermissionUtils.getInstance(activity).hasPermission(android.Manifest.permission.READ_CONTACTS);
        boolean hasContacts = PermissionUtils.getInstance(activity).hasPermission(android.Manifest.permission.WRITE_CONTACTS);
        // The picker opens directly only when READ_CONTACTS and WRITE_CONTACTS are both granted;
        // otherwise it opens from accept() after the request. The pick result comes back to the
        // activity under requestcode, while ask and refuse only show a hint dialog.
        if (hasPhoneContact && hasContacts) {
            Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            activity.startActivityForResult(i, requestcode);
        } else {
            PermissionUtils.getInstance(activity).requestContactsPermissions(activity, new PermissionUtils.PermissionListener() {
                @Override
                public void accept() {
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    activity.startActivityForResult(i, requestcode);
                }

                @Override
                public void ask(String s) {
                    CommonDialog.showKnowDialog(activity, StringUtils.getString(R.string.tip_add_contacts_permission));

                }

                @Override
                public void refuse(String s) {
                    CommonDialog.showKnowDialog(activity, StringUtils.getString(R.string.tip_add_contacts_permission));

                }
            });
        }
    }


}
