// Stand-in for the Juphoon/JusTalk native diagnostics (com.justalk.cloud.lemon, not served).
package com.justalk.cloud.lemon;

import java.net.HttpURLConnection;
import java.net.URL;

public class MtcDiag {
    /** Checks whether the URL answers; 0 when reachable, 1 otherwise. */
    public static int Mtc_DiagCheckReachable(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.getResponseCode();
            connection.disconnect();
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }
}
