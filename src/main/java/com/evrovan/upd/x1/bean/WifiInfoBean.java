/*
 * Describes one Wi-Fi network entry: server fields bound to JSON keys by Gson SerializedName,
 * list-screen state flags, and a few operation fields. status() turns the numeric status into a
 * localized label through StatusEnum. rssi() sorts signal strength into four levels. create()
 * builds an entry from the phone's current connection using the PhoneUtils scan and security
 * lookups.
 */
package com.evrovan.upd.x1.bean;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.utils.PhoneUtils;

public class WifiInfoBean extends BasePageDataBean {
    private static final long serialVersionUID = 1L;
    /***
     * wifi id
     */
    @SerializedName("id")
    private String id;

    /***
     * wifi ssid
     */
    @SerializedName("ssid")
    private String ssid;

    /***
     * wifi 加密方式
     */
    @SerializedName("auth_mode")
    private String auth_mode;

    /***
     * wifi 状态
     */
    @SerializedName("status")
    private int status;

    /***
     * wifi bssid
     */
    @SerializedName("bssid")
    private String bssid;

    /***
     * wifi 是否需要密码（0表示不需要，1表示需要）
     */
    @SerializedName("passwd_needed")
    private int passwdNeeded;

    /***
     * wifi 信号强度
     */
    @SerializedName("rssi")
    private int rssi;

    /***
     * 是否正在删除中
     */
    @Expose
    private boolean isDeling;

    /***
     * wifi 删除列表按钮是否选中状态
     */
    @Expose
    private boolean isRight;

    /***
     * 当前点击的wifi下标
     */
    @Expose
    private int clickPosition;
    /**
     * These five fields carry no Gson annotation, so their JSON keys follow Gson's field naming
     * policy, which by default uses the field names as written.
     */
    private int op_type;
    private long operator_id;
    /**
     * Set and read only through setPasswd and getPasswd; create() never fills it.
     */
    private String passwd;
    private boolean isMannualAdd;
    private int type;

    /***
     * 是否正在加载
     */
    @Expose
    private boolean isLoading;

    /*** 是否可用*/
    @SerializedName("is_available")
    private int isAvaliable;

    public boolean isDeling() {
        return isDeling;
    }

    public void setDeling(boolean isDeling) {
        this.isDeling = isDeling;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean isRight) {
        this.isRight = isRight;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    public int getClickPosition() {
        return clickPosition;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Reads auth_mode; create() sets it to a WifiSecType constant name, and for open networks it
     * stays null.
     */
    public String getAnthMode() {
        return auth_mode;
    }

    public void setAnthMode(String auth_mode) {
        this.auth_mode = auth_mode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getPasswdNeeded() {
        return passwdNeeded;
    }

    public void setPasswdNeeded(int passwdNeeded) {
        this.passwdNeeded = passwdNeeded;
    }

    /**
     * True only for exactly 1; 0 and any other value, such as 2, give false.
     */
    public boolean passwdNeeded() {
        return passwdNeeded == 1;
    }

    /**
     * Unknown codes fall back to none, so a status of 7 shows none's label; a freshly built bean
     * has status 0 and shows waitAdd's label.
     */
    public String status() {
        return WifiInfoBean.StatusEnum.getByStatus(status).getName();
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getOp_type() {
        return op_type;
    }

    public void setOp_type(int op_type) {
        this.op_type = op_type;
    }

    public long getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(long operator_id) {
        this.operator_id = operator_id;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getPasswd() {
        return passwd;
    }

    public int getIsAvaliable() {
        return isAvaliable;
    }

    public void setIsAvaliable(int isAvaliable) {
        this.isAvaliable = isAvaliable;
    }

    public boolean isMannualAdd() {
        return isMannualAdd;
    }

    public void setMannualAdd(boolean isMannualAdd) {
        this.isMannualAdd = isMannualAdd;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /***
     * wifi 状态
     */
    public enum StatusEnum {

        /***
         * 等待删除（-1）
         */
        none(-1, AppContext.getContext().getString(R.string.tv_deleting) + "..."),

        /***
         * 等待添加（0）
         */
        waitAdd(0, AppContext.getContext().getString(R.string.tv_wait_4_add)),

        /***
         * 等待验证（1）
         */
        waitVerify(1, AppContext.getContext().getString(R.string.tv_wait_4_verify)),

        /***
         * 已经验证（2）
         */
        verified(2, AppContext.getContext().getString(R.string.tv_already_verify)),

        /***
         * 验证失败（3）
         */
        verifyFail(3, AppContext.getContext().getString(R.string.tv_verfify_failed));

        private int status;
        private String name;

        /**
         * Labels are fetched from AppContext once, when the enum class first loads, so
         * AppContext.getContext() must already return a context by then, and labels do not follow
         * a later language change.
         */
        StatusEnum(int status, String name) {
            this.status = status;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Scans values() in declaration order and returns the first matching code; 2 gives
         * verified, and 5, which matches nothing, gives none.
         */
        public static StatusEnum getByStatus(int status) {
            for (WifiInfoBean.StatusEnum wifiStatus : WifiInfoBean.StatusEnum.values()) {
                if (wifiStatus.getStatus() == status) {
                    return wifiStatus;
                }
            }
            return none;
        }
    }

    /**
     * Buckets the signal: -95 gives 0 (at or below -90), -75 gives 1 (-89 to -60), -30 gives 2
     * (-59 to -30, boundary included), and -20 gives 3 (above -30).
     */
    public int rssi() {
        if (rssi <= -90) {
            return 0;
        } else if (rssi > -90 && rssi <= -60) {
            return 1;
        } else if (rssi > -60 && rssi <= -30) {
            return 2;
        } else if (rssi >= -30) {
            return 3;
        }
        return 0;
    }

    /**
     * Returns null for a null WifiInfo. Otherwise it copies BSSID and rssi, leaves id and status
     * at their defaults, and fills the SSID and security fields from the scan lookup.
     */
    public static WifiInfoBean create(WifiInfo info) {
        if (null == info)
            return null;
        WifiInfoBean wifiInfoBean = new WifiInfoBean();
        wifiInfoBean.setBssid(info.getBSSID());
        wifiInfoBean.setRssi(info.getRssi());

        // The SSID comes from the scan result matched by BSSID. When no scan result exists for
        // that BSSID, the SSID stays null.
        ScanResult result = PhoneUtils.getWifiScanResult(info.getBSSID());
        if (result != null) {
            wifiInfoBean.setSsid(result.SSID);
        }
        // Called even when result is null, with the BSSID passed as well. A type other than none
        // stores the type's constant name as auth_mode and marks a password as needed; otherwise
        // auth_mode stays null and passwdNeeded is 0.
        PhoneUtils.WifiSecType secType = PhoneUtils.getWifiSecType(result, info.getBSSID());
        if (!PhoneUtils.WifiSecType.none.equals(secType)) {
            wifiInfoBean.setAnthMode(secType.name());
            wifiInfoBean.setPasswdNeeded(1);
        } else {
            wifiInfoBean.setPasswdNeeded(0);
        }
        return wifiInfoBean;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
