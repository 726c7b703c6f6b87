package com.evrovan.upd.x1.utils;

/**
 * Usage events, sent as TracLog pings (page = the event, op = its label).
 */
public class StatisticsUtils {

    public static void onEvent(String event, String label) {
        TracLog.sendPing(event, label, "");
    }
}
