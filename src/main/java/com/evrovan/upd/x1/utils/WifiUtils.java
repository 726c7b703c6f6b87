/*
 * Wraps the system WifiManager, obtained through the application context when an instance is
 * built, for switching Wi-Fi, holding a Wi-Fi lock, scanning and connecting. startScan fills the
 * scan list and the configured-network list that the list, size, text and connect methods read, so
 * those return null, zero or empty text, or do nothing, until it has run. The connection info is
 * read once at construction, so its getters report that moment. createWifiLock must run before
 * acquireWifiLock or releaseWifiLock.
 */
package com.evrovan.upd.x1.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.evrovan.upd.x1.app.AppContext;

import java.util.ArrayList;
import java.util.List;

public class WifiUtils {

    private WifiManager mWifiManager =
            (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);

    /**
     * Captured once, so later connection changes are not seen by the getters below, which return
     * "NULL" or 0 when it is null.
     */
    private WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();

    private List<WifiConfiguration> mWifiConfigurations;
    private List<ScanResult> mWifiList;

    WifiManager.WifiLock mWifiLock;

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    public int checkState() {
        return mWifiManager.getWifiState();
    }

    /**
     * mWifiLock stays null until createWifiLock runs.
     */
    public void acquireWifiLock() {
        mWifiLock.acquire();
    }

    public void releaseWifiLock() {
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    public void createWifiLock() {
        // Each call creates a new lock under the tag "test" and replaces the field's previous one.
        mWifiLock = mWifiManager.createWifiLock("test");
    }

    public List<WifiConfiguration> getConfiguration() {
        return mWifiConfigurations;
    }

    public void connetionConfiguration(int index) {
        if (mWifiConfigurations == null || index >= mWifiConfigurations.size()) {
            return;
        }
        // The true argument asks the system to disable the other configured networks while
        // connecting; the index refers to the list saved by the last startScan.
        mWifiManager.enableNetwork(mWifiConfigurations.get(index).networkId, true);
    }

    public void startScan() {
        // startScan only requests a scan, and getScanResults returns the latest results the system
        // already has, which may predate this request. A failure there leaves the list null.
        mWifiManager.startScan();
        try {
            mWifiList = mWifiManager.getScanResults();
        }catch (Exception e){
            mWifiList = null ;
        }
        // May also be null, which connetionConfiguration checks for.
        mWifiConfigurations = mWifiManager.getConfiguredNetworks();
    }


    public List<ScanResult> getWifiList() {
        if (mWifiList == null)
            return null;

        List<ScanResult> tmp_mWifiList = new ArrayList<>();

        for(ScanResult _result:mWifiList){
            // Skips any network whose SSID contains one of three fixed substrings. The result is a
            // new list, and the stored list is left whole.
            if(_result.SSID.contains("CMCC")||_result.SSID.contains("ChinaNet")
                ||_result.SSID.contains("ChinaUnicom")){
                continue;
            }
            tmp_mWifiList.add(_result);
        }

        return tmp_mWifiList;
    }

    public int getWifiSize() {
        if (mWifiList == null)
            return 0;
        // Counts the unfiltered list, so it can exceed getWifiList().size().
        return mWifiList.size();
    }


    public StringBuffer lookUpScan() {
        StringBuffer mScanInfo = new StringBuffer();

        if (mWifiList != null) {
            for (int index = 0; index < mWifiList.size(); index++) {
                // Numbers entries from 1, one per line: "Index_1:" followed by the first result's
                // toString.
                mScanInfo.append("Index_" + new Integer(index + 1).toString() + ":");
                mScanInfo.append((mWifiList.get(index)).toString());
                mScanInfo.append("\n");
            }
        }

        return mScanInfo;
    }

    /**
     * Wifi列表以字符串方式返回
     */
    public String getWifiDetil() {

        StringBuffer mScanInfo = new StringBuffer();

        if (mWifiList != null) {
            for (int index = 0; index < mWifiList.size(); index++) {
                mScanInfo.append("[");
                mScanInfo.append("SSID:").append(mWifiList.get(index).SSID).append(",");
                mScanInfo.append("BSSID:").append((mWifiList.get(index)).BSSID).append(",");
                mScanInfo.append("RSSI:").append(mWifiList.get(index).level);
                // Closes the last entry without a trailing comma, so two results give
                // "[SSID:a,BSSID:b,RSSI:-50],[SSID:c,BSSID:d,RSSI:-70]".
                if(index == mWifiList.size() - 1) {
                mScanInfo.append("]");
                } else {
                    mScanInfo.append("],");
                }
            }
        }

        return mScanInfo.toString();
    }

    public String getMacAddress() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getMacAddress();
    }

    public String getBSSID() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getBSSID();
    }

    public String getSSID() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getSSID();
    }

    public int getIpAddress() {
        return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
    }

    public int getNetWordId() {
        return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
    }

    public String getWifiInfo() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.toString();
    }

    public void addNetWork(WifiConfiguration configuration) {
        int wcgId = mWifiManager.addNetwork(configuration);
        // The id returned by addNetwork is enabled at once, with the other networks disabled.
        mWifiManager.enableNetwork(wcgId, true);
    }

    public void disConnectionWifi(int netId) {
        // Disables the given saved network, then drops the current connection.
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

}
