/*
 * Stand-in for the vivo account SDK's request signer. The real signing secret is not rebuilt:
 * the signature is the MD5 hex of the signed text (the URL, or the POST values joined in order).
 */
package com.vivo.md5;

import android.content.Context;

import java.security.MessageDigest;
import java.util.List;

public class Wave {

    public static String getM2(Context context, String text) {
        return md5(text);
    }

    public static String getM2ForPost(Context context, List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value);
        }
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
