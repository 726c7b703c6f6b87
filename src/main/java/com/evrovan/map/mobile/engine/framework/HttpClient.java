/*
 * Runs one blocking GET or POST at a time on a DefaultHttpClient obtained from HttpClientUtils. It
 * streams the response body, decoded from gzip or deflate when needed, into a caller's
 * OutputStream and reports the outcome as an HTTPCLIENTERROR_ code instead of throwing. Callers
 * call setURL first, which appends global parameters from the static callback and clears earlier
 * headers. Then come optional setRequestHeader calls, then syncGetData or syncPostData, after
 * which getResponseCode and getResponseHeaderValue read the stored response. An inprogress flag
 * rejects overlapping requests, and cancel() sets a volatile flag that the read loop checks after
 * each read. The proxy is chosen per request from the statically stored Context's network state.
 */
package com.evrovan.map.mobile.engine.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpClient {

//    window size for receive data ===> 32KB
    private final static int HTTPCLIENTBUFFERSIZE      = 32768;

    /**
     * Result codes returned as plain ints; callers must still check getResponseCode, because any
     * HTTP status with a readable body yields SUCCESS.
     */
    public final static int HTTPCLIENTERROR_SUCCESS         = 0;
    public final static int HTTPCLIENTERROR_CONNECTIONFAIL  = 1;
    public final static int HTTPCLIENTERROR_TIMEOUT         = 2;
    public final static int HTTPCLIENTERROR_CANCELED        = 4;
    public final static int HTTPCLIENTERROR_BADURL          = 5;
    public final static int HTTPCLIENTERROR_UNKNOWN         = 10;
    public final static int HTTPCLIENTERROR_COMPRESS        = 11;
    public final static int HTTPCLIENTERROR_WRONGSTATUS     = 12;
    public final static int HTTPCLIENTERROR_RESOUCE         = 13;
    public final static int HTTPCLIENTERROR_BADPARAM        = 14;
    public final static int HTTPCLIENTERROR_IO              = 15;

    /**
     * In seconds; setTimeOut multiplies by 1000 for the client parameters.
     */
    private final static int HTTPCLIENTTIMEOUT_DEFAULT      = 30;

    private final static String tag = "SM.FRAMEWORK.HTTPCLIENT";
    private String urlStr;

    private double timeOut = HTTPCLIENTTIMEOUT_DEFAULT;
    private int ret = HTTPCLIENTERROR_SUCCESS;

    static {
        try {
            // Loads the native library named map once, when the class is first initialised.
            System.loadLibrary("map");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DefaultHttpClient aClient;

    /**
     * Set by the sync methods before executing; cancel, abort and the error logs all go through
     * it.
     */
    private HttpRequestBase currentRequest = null; // could be HttpGet or HttpPost
    private HashMap<String,String> requestHeaderSet;

    private HttpResponse response = null;

    /**
     * Supplies a query string that setURL appends to every URL.
     */
    public interface CallBack {
        public String getRequstParams();
    }
    public static CallBack g_httpClientCallBack = null;
    public static void setHttpClientCallBack(CallBack cb) {
        g_httpClientCallBack = cb;
    }
    /**
     * Falls back to an empty string when no callback is installed, which makes setURL keep the URL
     * unchanged.
     */
    public static String getRequestParams() {
        return  g_httpClientCallBack != null ? g_httpClientCallBack.getRequstParams() : "";
    }

    static private Context context = null;
    /**
     * Without a stored Context, globalGetProxy returns null and every request connects directly.
     */
    static public void globalSetContext(Context context) {
        HttpClient.context = context;
    }
    /**
     * A connected Wi-Fi network means no proxy. Otherwise the active network's extra-info name
     * decides: three names map to one fixed gateway on port 80, one name maps to another, and
     * every other value, a missing value or any Throwable gives no proxy.
     */
    private static HttpHost globalGetProxy() {
        if (HttpClient.context == null) {
            return null;
        }
        HttpHost proxy = null;
        try {
            ConnectivityManager connMg = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMg.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((null != info) && info.isConnected()) {
                return null; // wifi is working, never user proxy!
            }
            info = connMg.getActiveNetworkInfo();
            if (null == info){
                return null;
            }
            String extraInfo = info.getExtraInfo();
            if (null == extraInfo) {
                return null;
            }
            if (extraInfo.equals("cmwap") || extraInfo.equals("3gwap")|| extraInfo.equals("uniwap")) {
                proxy = new HttpHost("10.0.0.172", 80);
            } else if (extraInfo.equals("ctwap")) {
                proxy = new HttpHost("10.0.0.200", 80);
            } else if (extraInfo.equals("uninet") || extraInfo.equals("3gnet") ||extraInfo.equals("cmnet") ||extraInfo.equals("ctnet") ) {
                proxy = null;
            } else {
                proxy = null;
            }
        } catch (Throwable e) {
            Log.e(tag, "Info: something unexpected occured when getting network stat!");
            proxy = null;
        }
        return proxy;
    }

    private void Init() {
        // The client must exist before setTimeOut, which writes into aClient's parameters.
        aClient = HttpClientUtils.getHttpClient();
        setTimeOut(HTTPCLIENTTIMEOUT_DEFAULT);

//      when send request, we will set all these headers which had been set by user
        requestHeaderSet = new HashMap<String, String>();
    }

    public HttpClient() {
        Init();
    }

    public HttpClient(String aHostNameStr, String securityName) {
        Init();
    }



    /**
     * Allow-list for setRequestHeader; names must match exactly, including case.
     */
    static String[] wellKnownHttpRequesterHeaderNameTable = new String[] {
        "Content-Type",
        "Content-Length",
        "Content-MD5",
        "Accept-Datetime",
        "Connection",
        "Date",
        "MIME-Version",
        "Trailer",
        "Transfer-Encoding",
        "Upgrade",
        "Via",
        "Cache-Control",
        "Pragma",
        "Client-IP",
        "From",
        "Host",
        "Referer",
        "UA-Color",
        "UA-CPU",
        "UA-Disp",
        "UA-OS",
        "UA-Pixels",
        "User-Agent",
        "Accept",
        "Accept-Charset",
        "Accept-Encoding",
        "Accept-Language",
        "TE",
        "Expect",
        "If-Match",
        "If-Modified-Since",
        "If-None-Match",
        "If-Range",
        "If-Unmodified-Since",
        "Range",
        "Authorization",
        "Cookie",
        "Cookie2",
        "Max-Forwards",
        "Proxy-Authorization",
        "Proxy-Connection",
        "Warning",
        "Origin"
    };

    public void setURL(String aURLStr) {
        // Clearing here drops headers set for the previous request, so setRequestHeader calls must
        // come after setURL.
        if (null != requestHeaderSet) {
            requestHeaderSet.clear();
        }

        String params = getRequestParams();
        // Examples with params a=1: host/p becomes host/p?a=1, host/p?x=2 becomes host/p?x=2&a=1,
        // and host/p?x=2& becomes host/p?x=2&a=1. URLs of one character or less are never
        // extended.
        if (!params.isEmpty() && aURLStr.length() > 1) {//添加请求参数
            if (aURLStr.indexOf('?') == -1) {
                urlStr = aURLStr + "?" + params;
            } else {
                if (!aURLStr.endsWith("&")) {
                    urlStr = aURLStr + "&" + params;
                } else {
                    urlStr = aURLStr + params;
                }
            }
            requestHeaderSet.put("Content-Type", "application/x-www-form-urlencoded");
        } else {//不添加请求参数
            urlStr = aURLStr;
        }
    }


//    reset httpclient internal parameters, since we want to reuse this httpclient object
    private void reset() {
        // Clearing response makes getResponseCode return -1 until a new response arrives, and
        // clearing the flag stops a cancel aimed at the previous request from stopping this one.
        response = null;
        currentRequest = null;
        setCancelFlag(false);
    }

    private InputStream readStreamFactory(InputStream aStream) {
        // A missing header comes back as an empty string, never null, so the comparisons below are
        // safe to call; any other encoding passes the stream through undecoded.
        String contentType = getResponseHeaderValue("Content-Encoding");
        if (contentType.equals("gzip")) {
            try {
                // GZIPInputStream reads the gzip header in its constructor, so a malformed body
                // fails here and the caller gets UNKNOWN.
                return new GZIPInputStream(aStream);
            } catch (IOException e) {
                Log.d(tag, "error: create GZIP inputstream failed!");
                return null;
            }
        } else if (contentType.equals("deflate")) {
            return new InflaterInputStream(aStream);
        } else {
            return aStream;
        }
    }

//    read data from instream, and then, write these result into outStrem
    private int getResponseData(OutputStream outStream) {
        // Copies the body in 32 KB chunks until read returns -1. A null outStream still drains the
        // body and discards it.
        HttpEntity enty = response.getEntity();
        if (null == enty) {
            Log.e(tag, currentRequest.getMethod() + ": get entity failed!");
            return HTTPCLIENTERROR_UNKNOWN;
        }


        InputStream instream = null;
        try {
            instream = enty.getContent();
        } catch (Exception e) {
            Log.e(tag, currentRequest.getMethod() + ": original instream get failed!");
            return HTTPCLIENTERROR_UNKNOWN;
        }

        InputStream dataStream = readStreamFactory(instream);
        if (null == dataStream) {
            Log.e(tag, currentRequest.getMethod() + ": create instream failed!");
            closeOriginalStream(instream);
            return HTTPCLIENTERROR_UNKNOWN;
        }

        byte[] buffer = new byte[HTTPCLIENTBUFFERSIZE];
        int readByteCount;

        try {
            getResponseHeaderValue("Content-Length").length();
            while (true) {
                readByteCount = dataStream.read(buffer);
                // Checked after each read returns, so a blocked read finishes first; aborting
                // marks the request, and the sync methods turn that into CANCELED even though this
                // method returns SUCCESS.
                if (cancelFlag) {
                    currentRequest.abort();
                    break;
                }

                if (readByteCount <= 0) {
                    break;
                }
                if (null != outStream) {
                    outStream.write(buffer, 0, readByteCount);
                }
            }
        } catch (SocketException e) {
            return HTTPCLIENTERROR_CANCELED;
        } catch (InterruptedIOException e) {
            return HTTPCLIENTERROR_TIMEOUT;
        } catch (Throwable e) {
            return HTTPCLIENTERROR_IO;
        } finally {
            // The caller's stream is flushed and closed on every path that reaches the loop, so it
            // cannot be reused after the call.
            if (null != outStream) {
                try {
                    outStream.flush();
                    outStream.close();
                } catch (IOException e) {
                    Log.e(tag, currentRequest.getMethod() + ": flush or close outstream failed!");
                }
            }
            // After a cancel the request has been aborted, so the original stream is not closed
            // here.
            if (cancelFlag == false) {
                closeOriginalStream(instream);
            }
        }
        return HTTPCLIENTERROR_SUCCESS;
    }

    /**
     * Close failures are only logged; the result code is unaffected.
     */
    private void closeOriginalStream(InputStream instream) {
        try {
            instream.close();
        } catch (IOException e) {
            Log.e(tag, currentRequest.getMethod() + ": close oriInstream failed!"+e.toString());
        }
    }

    private int startSyncRequest(OutputStream aStream) {
        // The proxy is re-evaluated on every request, so a switch between Wi-Fi and mobile data
        // takes effect on the next call; null means a direct connection.
        aClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, globalGetProxy());
        applyRequestHeaders();

        try {
            response = aClient.execute(currentRequest);
        } catch (ConnectTimeoutException e) {
            return HTTPCLIENTERROR_TIMEOUT;
        } catch (SocketTimeoutException e) {
            return HTTPCLIENTERROR_TIMEOUT;
        } catch (InterruptedIOException e) {
            // canceled
            return HTTPCLIENTERROR_CANCELED;
        } catch (Throwable e) {
            return HTTPCLIENTERROR_UNKNOWN;
        }

        if (isResponseTransferEncoding()) {
            Log.w(tag, "response CHUNK mode!!!! url:" + urlStr);
        }

        // Non-2xx statuses are not treated as errors here; their body is read like any other.
        return getResponseData(aStream);
    }

    public int syncGetData(OutputStream aStream) {
        // Rejects a second call while one is running; every early return after this point clears
        // the flag again.
        if (true == inprogress) {
            return HTTPCLIENTERROR_WRONGSTATUS;
        }

        inprogress = true;

        reset();

        HttpGet get = new HttpGet();
        try {
            get.setURI(new URI(urlStr));
        } catch (URISyntaxException e) {
            inprogress = false;
            return HTTPCLIENTERROR_BADURL;
        }

        currentRequest = get;

        ret = startSyncRequest(aStream);
        inprogress = false;

        // An abort during reading overrides whatever code the read loop produced.
        if (currentRequest.isAborted()) {
            ret = HTTPCLIENTERROR_CANCELED;
        }

        return ret;
    }

    public int syncPostData(InputStream payloadStream, OutputStream aStream) {
        // Validated before the in-progress check, so a null payload never touches client state.
        if (null == payloadStream) {
            return HTTPCLIENTERROR_BADPARAM;
        }
        if (true == inprogress) {
            return HTTPCLIENTERROR_WRONGSTATUS;   // client is in progress!
        }

        inprogress = true;

        reset();

        HttpPost post = new HttpPost();
        try {
            post.setURI(new URI(urlStr));
        } catch (URISyntaxException e) {
            inprogress = false;
            return HTTPCLIENTERROR_BADURL;
        }

        int available = 0;
        try {
            // Because available() is only an estimate, the whole stream is copied and the copied
            // size is used, e.g. available 10 on a 70000-byte stream still sends Content-Length
            // 70000.
            available = payloadStream.available();
            if (available > 0) {
                ByteArrayOutputStream payloadBytes = new ByteArrayOutputStream();
                byte[] payloadBuffer = new byte[HTTPCLIENTBUFFERSIZE];
                int payloadCount;
                while ((payloadCount = payloadStream.read(payloadBuffer)) != -1) {
                    payloadBytes.write(payloadBuffer, 0, payloadCount);
                }
                payloadStream = new ByteArrayInputStream(payloadBytes.toByteArray());
                available = payloadBytes.size();
            }
        } catch (IOException e) {
            Log.e(tag, "Posting a InputStream call available got an exception!");
            inprogress = false;
            return HTTPCLIENTERROR_IO;
        }

        if (available <= 0) {
            Log.w(tag, "Posting a InputStream with CHUNK mode!!!! url:" + urlStr);
        }

        // When available() is above zero the whole stream is read and its length is sent as
        // Content-Length. Otherwise the length is -1 and the body is sent chunked, for example
        // when 0 bytes are available.
        InputStreamEntity ent = new InputStreamEntity(payloadStream, (available > 0 ? available : -1));
        ent.setChunked(available > 0 ? false : true);
        post.setEntity(ent);

        currentRequest = post;

        ret = startSyncRequest(aStream);
        inprogress = false;

        if (currentRequest.isAborted()) {
            ret = HTTPCLIENTERROR_CANCELED;
        }
        return ret;
    }

    /**
     * Written under cancelLock and read without it in the read loop; volatile makes a write from
     * another thread visible there.
     */
    private volatile boolean cancelFlag = false;
    ReentrantLock cancelLock = new ReentrantLock();
    private boolean inprogress = false;

    private void setCancelFlag(boolean aOnOff) {
        cancelLock.lock();
        cancelFlag = aOnOff;
        cancelLock.unlock();
    }

    /**
     * Does nothing unless a request is running and built, so a cancel sent before a request starts
     * has no effect.
     */
    public void cancel() {
//        cancel by aborting current request, whether this request is get or post!
        if (inprogress && currentRequest != null) {
            setCancelFlag(true);
        }
    }


    /**
     * Stays -1 when execute threw, because reset cleared the previous response first.
     */
    public int getResponseCode() {
        if (null == response) {
            return -1;
        }

        return response.getStatusLine().getStatusCode();
    }


    private boolean isResponseTransferEncoding() {
        // True for any non-empty Transfer-Encoding value.
        String aStr = getResponseHeaderValue("Transfer-Encoding");
        return !(aStr.equals("")) ? true : false;
    }

    private boolean isResponseContentEncoding() {
        String aStr = getResponseHeaderValue("Content-Encoding");
        return (!aStr.equals("")) ? true : false;
    }

    private long responseExpectLength() {
        // Chunked or encoded bodies give -1 because Content-Length then does not give the decoded
        // byte count; a zero or negative length also gives -1.
        if (isResponseTransferEncoding() || isResponseContentEncoding()) {
            return -1;
        }
        String str = getResponseHeaderValue("Content-Length");

        long aLong = Long.parseLong(str);
        return (aLong > 0) ? aLong : -1;
    }

    private double secToMSec(double timeout) {
        return timeout * 1000;
    }


    /**
     * Returns only the first header of that name, and an empty string instead of null when it or
     * the response is absent.
     */
    public String getResponseHeaderValue(String aHeaderName) {
        if (null == response) {
            return "";
        }

        Header header = response.getFirstHeader(aHeaderName);
        return null != header ? header.getValue() : "";
    }

    /**
     * Example: content-type is rejected and logged because the match is case-sensitive; a repeated
     * name replaces the earlier value.
     */
    public void setRequestHeader(String aHeaderName, String headerValue) {
//        only predefined header names are accepted
        int idx = 0;
        for (; idx < wellKnownHttpRequesterHeaderNameTable.length; ++idx) {
            if (true == aHeaderName.equals(wellKnownHttpRequesterHeaderNameTable[idx])) {
                break;
            }
        }
        if (idx == wellKnownHttpRequesterHeaderNameTable.length) {
            Log.e(tag, "Set UNKNOWN request header: " + aHeaderName + ":" + headerValue);
            return;
        }
        if (null == requestHeaderSet) {
            requestHeaderSet = new HashMap<String, String>();
        }
        requestHeaderSet.put(aHeaderName, headerValue);
    }

    private void applyRequestHeaders() {
        if (null == currentRequest) {
            return;
        }
        // These two are set before the stored entries, and setHeader replaces, so a user value for
        // either name wins.
        currentRequest.setHeader("Accept-Encoding", "gzip, deflate");
        currentRequest.setHeader("Connection", "keep-alive");
        // apply all request headers which have been set from user
        Iterator<Map.Entry<String, String>> iter = requestHeaderSet.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            currentRequest.setHeader(key, val);
        }
    }


    public void setTimeOut(double newTime) {
        timeOut = newTime;
        // The connect timeout is fixed at 10000 ms whatever newTime is; only the socket read
        // timeout follows newTime, e.g. 2.5 s becomes 2500 ms after the truncating cast.
        HttpConnectionParams.setConnectionTimeout(aClient.getParams(), (int)secToMSec(10));
        HttpConnectionParams.setSoTimeout(aClient.getParams(), (int)secToMSec(timeOut));
    }

    public double getTimeOut() {
        return timeOut;
    }

    /**
     * Holds no resources of its own, so there is nothing to release.
     */
    public void destroy() {
    }
}
