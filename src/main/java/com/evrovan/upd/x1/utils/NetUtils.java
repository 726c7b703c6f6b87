package com.evrovan.upd.x1.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrovan.upd.x1.app.AppContext;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Network state of the phone, read from ConnectivityManager of the application context.
 */
public class NetUtils {

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean hasNet() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveInfo(AppContext.getContext());
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveInfo(AppContext.getContext());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 0 no network, 1 wifi, 2 mobile network.
     */
    public static int getNetworkType() {
        if (!isNetworkAvailable()) {
            return 0;
        }
        return isWifi() ? 1 : 2;
    }

    /**
     * 0 no network, 1 mobile network, 2 wifi.
     */
    public static int checkNetworkType() {
        return getAPNType(AppContext.getContext());
    }

    /**
     * 0 no network, 1 mobile network, 2 wifi.
     */
    public static int getAPNType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    public static String getAPNTypeStr() {
        switch (checkNetworkType()) {
            case 2:
                return "wifi";
            case 1:
                return "mobile";
            default:
                return "none";
        }
    }

    /**
     * The first IPv4 address of the phone that is not a loopback one, or null.
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("NetUtils", "getIpAddress " + e);
        }
        return null;
    }
}
