/*
 * Builds query-style tracking strings of the form module=X&key=value and sends them through
 * TracLog as click or drag events. Values under the keys keyword and url are URL-encoded on their
 * own, and the whole string is then encoded again before sending. Those two values therefore end
 * up encoded twice and all others once. Pairs follow HashMap iteration order, not insertion order.
 */
package com.evrovan.upd.x1.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingTracLog {
    private static final String TAG = ShoppingTracLog.class.getSimpleName();

    public static void opClick(String page, String module, HashMap<String, String> tagsMap) {
        StringBuilder builder = new StringBuilder();
        builder.append("module=" + module);
        if(tagsMap != null && tagsMap.size() > 0) {
            for(Map.Entry<String, String> entry : tagsMap.entrySet()) {
                builder.append("&");
                String key = entry.getKey();
                String value = tagsMap.get(key);
                // The if has no braces, so it governs only the try block and other keys skip
                // encoding. E.g. the keyword "a b" becomes "a+b" here, and the outer encode turns
                // that into "a%2Bb".
                if (key.equals("keyword") || key.equals("url"))
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                builder.append(key + "=" + value);
            }
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run.
            TracLog.sendPing(page, "click", URLEncoder.encode(builder.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void opDrag(String page, String module, HashMap<String, String> appendMap, List<String> itemIds) {
        StringBuilder builder = new StringBuilder();
        builder.append("module=" + module);
        if(appendMap != null && appendMap.size() > 0) {
            for(Map.Entry<String, String> entry : appendMap.entrySet()) {
                builder.append("&");
                String key = entry.getKey();
                String value = appendMap.get(key);
                if (key.equals("keyword") || key.equals("url"))
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                builder.append(key + "=" + value);
            }
        }
        if(itemIds != null && itemIds.size() > 0) {
            // Appends the list's toString, e.g. the ids 1 and 2 give "&itemids=[1, 2]"; a null or
            // empty list adds nothing.
            builder.append("&itemids=" + itemIds);
        }

        try {
            LogUtil.e(TAG, "onDrag tag===" + builder.toString());
            TracLog.opDrag(page, URLEncoder.encode(builder.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
