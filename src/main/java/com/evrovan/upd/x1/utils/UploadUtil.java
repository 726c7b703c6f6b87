/*
 * Uploads a file to a signed URL as multipart form data over HttpURLConnection and parses the JSON
 * reply. It also sends feedback messages to the TCP service as JSON packets. addKey signs token,
 * type and a timestamp into the query string; uploadFile then writes a single "file" part and
 * reads the reply with input2byte. An instance can hold an OnUploadProcessListener, which
 * sendMessage forwards results to.
 */
package com.evrovan.upd.x1.utils;

import android.os.Message;

import com.evrovan.upd.x1.bean.FeedBackBean;
import com.evrovan.upd.x1.tcp.TCPService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {
    private static final String TAG = "UploadUtil";

    /**
     * Connect timeout is 10 s; reading the reply may take up to 60 s (TIME_OUT_4_UPLOADFILE).
     */
    private static final int TIME_OUT = 10 * 1000;
    private static final int TIME_OUT_4_UPLOADFILE = 60 * 1000;

    private static final String CHARSET = "utf-8";

    /**
     * Result codes meant for OnUploadProcessListener.onUploadDone.
     */
    public static final int UPLOAD_SUCCESS_CODE = 1;
    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    public static final int UPLOAD_SERVER_ERROR_CODE = 3;

    private OnUploadProcessListener onUploadProcessListener;

    /**
     * Appends the signed query string of the given params to the url.
     */
    private static String addKey(String url , Map<String, String> params)
            throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append(url);
        buff.append("?");
        // "?" is always appended, so url is expected to carry no query of its own; the signed
        // string forms the whole query.
        buff.append(Utils.signatureURL("",params,""));
        return buff.toString();
    }

    /**
     * Posts the file as multipart form data (part "file") to the url signed with token and type;
     * the server's JSON reply, or null when the file is missing or the upload failed.
     */
    public static JSONObject uploadFile(String path, String url, String token, String type) {
        // A null path returns null without touching the network.
        return path == null ? null : uploadFile(new File(path), url, token, type);
    }

    public static JSONObject uploadFile(File file, String url, String token, String type) {
        if (file == null || !file.exists()) {
            return null;
        }
        // A random UUID serves as boundary, which makes a clash with the file bytes unlikely.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("type", type);
            // stamp makes the signed URL differ on each call.
            params.put("stamp", String.valueOf(System.currentTimeMillis()));
            conn = (HttpURLConnection) new URL(addKey(url, params)).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT_4_UPLOADFILE);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = new DataOutputStream(conn.getOutputStream());
            // Part header with the filename inserted as is; the blank line ends the headers before
            // the raw bytes.
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
            InputStream in = new FileInputStream(file);
            try {
                // Streams the file in 8 KB chunks instead of loading it whole.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // Closing delimiter: the boundary followed by "--".
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
            out.flush();
            out.close();
            // Any status but 200 yields null, and the body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e(TAG, "uploadFile response " + conn.getResponseCode());
                return null;
            }
            InputStream response = conn.getInputStream();
            String body = new String(input2byte(response), CHARSET);
            response.close();
            // A reply that is not a JSON object throws JSONException, caught below, so the caller
            // gets null.
            return new JSONObject(body);
        } catch (Exception e) {
            LogUtil.e(TAG, "uploadFile " + e);
            return null;
        } finally {
            // The connection is released on every path, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads until read returns 0 or -1, at most 100 bytes per call into a 200-byte buffer. The
     * stream is not closed here.
     */
    public static final byte[] input2byte(InputStream inStream) throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[200];
        int rc;
        while ((rc = inStream.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        return swapStream.toByteArray();
    }

    public static void sendFeedBackTCP(String type, FeedBackBean fbb) {
        // TCPService.mServiceHandler must be set before this runs.
        Message handlerMsg = TCPService.mServiceHandler.obtainMessage();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",fbb.getId());
            jsonObject.put("chat_type","feedback");
            jsonObject.put("content_type",fbb.getContent_type());
            // For "image", img_url holds the small/large pair as a JSON string, not a nested
            // object. For "text", content is added; any other type sends only id, chat_type and
            // content_type.
            if (type.equals("image")) {
                JSONObject imgUrlObject = new JSONObject();
                imgUrlObject.put("small",fbb.getSmall_url());
                imgUrlObject.put("large", fbb.getLarge_url());
                jsonObject.put("img_url",imgUrlObject.toString());
            } else if (type.equals("text")) {
                jsonObject.put("content",fbb.getContent());
            }
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked, so no message is sent.
            throw new RuntimeException(e);
        }

        handlerMsg.what = 1;
        handlerMsg.arg1 = 35;
        // The same 35 goes into arg1 and into createJSONPacket.
        handlerMsg.obj = Utils.createJSONPacket(35,jsonObject);
        TCPService.mServiceHandler.sendMessage(handlerMsg);
    }

    /**
     * setOnUploadProcessListener must be called first; with no listener set, this throws
     * NullPointerException.
     */
    private void sendMessage(int responseCode, String responseMsg) {
        onUploadProcessListener.onUploadDone(responseCode, responseMsg);
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    public static interface OnUploadProcessListener {

        void initUpload(int fileSize);

        void onUploadProcess(int uploadSize);

        void onUploadDone(int responseCode, String message);
    }
}
