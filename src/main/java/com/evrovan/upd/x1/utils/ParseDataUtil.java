package com.evrovan.upd.x1.utils;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.ChatMsgBean;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * 读tcp待确认包里的json(id、stamp)，判断消息是否还在重发期限(2秒)内
 */
public class ParseDataUtil {

    private static final int HEADER_LENGTH = 5;
    private static final long RESEND_LIMIT = 2000;

    public static String parseDataID(byte[] data) {
        JSONObject json = parseJson(data);
        return json == null ? "" : json.optString("id");
    }

    public static boolean parseDataTwoSeconds(byte[] data) {
        JSONObject json = parseJson(data);
        return json != null && System.currentTimeMillis() - json.optLong("stamp") < RESEND_LIMIT;
    }

    public static boolean lessThanTwoSend(ChatMsgBean bean) {
        return System.currentTimeMillis() - bean.getInsertstamp() < RESEND_LIMIT;
    }

    /**
     * 包头5字节之后是(加密的)两字节json长度、json
     */
    private static JSONObject parseJson(byte[] data) {
        try {
            byte[] body = Arrays.copyOfRange(data, HEADER_LENGTH, data.length);
            if (Constants.encryptTcp) {
                body = VerifyUtil.decryptTCP(body);
            }
            int length = ((body[0] & 0xff) << 8) | (body[1] & 0xff);
            return new JSONObject(new String(body, 2, length));
        } catch (Exception e) {
            LogUtil.e("ParseDataUtil", "parse data failed:" + e.getMessage());
            return null;
        }
    }
}
