/*
 * Sends GET and POST requests through one shared asynchronous HTTP client, which a static block
 * sets up once with a long timeout and an https scheme. The https scheme uses a socket factory
 * built from a key store that HttpUtils creates. Callers pass their own response handler, or use
 * the two-argument upload, whose default handler logs each callback and shows a toast when the
 * upload ends.
 */
package com.evrovan.upd.x1.utils;

import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.app.AppContext;

import java.security.KeyStore;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class CommonHttpUtils {
    private static final String TAG = "CommonHttpUtils";
    public static final int TIME_OUT = 10 * 60 * 1000;
    /**
     * One client for the whole process, so the timeout and https scheme set in the static block
     * apply to every request below.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    // Tells the client to add https in the request
    static {
        // 10 * 60 * 1000 = 600000 ms, so a request may wait up to ten minutes.
        client.setTimeout(TIME_OUT);
        HttpClient httpClient = client.getHttpClient();
        try {
            KeyStore trustStore = HttpUtils.createKeyStore();
            SSLSocketFactory factory = new com.evrovan.upd.x1.http.AsyncHttpClient.MySSLSocketFactory(trustStore);
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            // Requests to https URLs then go through this factory on URLs.HTTPS_PORT.
            httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", factory, URLs.HTTPS_PORT));
        } catch (Exception e) {
            // If the key store or factory cannot be built, the error is only logged and the client
            // keeps its default scheme registry.
            Log.e(TAG, "Failed to register https scheme", e);
        }
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    /**
     * Sends a POST request, so params can carry the form fields or files to upload.
     */
    public static void upload(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    public static void upload(String url, RequestParams params) {
        upload(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                Log.i(TAG, "AsyncHttpClient|onStart|" + url + "|" + params);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // The response body is decoded with the platform default charset, for both the log
                // and the toast.
                Log.i(TAG, "AsyncHttpClient|onSuccess|" + statusCode + "|" + new String(responseBody));
                Toast.makeText(AppContext.getContext(), "上传成功" + new String(responseBody),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                Log.i(TAG, "AsyncHttpClient|onProgress" + bytesWritten + "|" + totalSize);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                Log.i(TAG, "AsyncHttpClient|onRetry");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // A failed upload shows a toast with the status code; the body is not shown.
                error.printStackTrace();
                Toast.makeText(AppContext.getContext(), "上传失败|" + statusCode,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
