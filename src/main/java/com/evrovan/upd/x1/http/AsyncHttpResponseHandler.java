package com.evrovan.upd.x1.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrovan.upd.x1.utils.DNSUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

/**
 * Used to intercept and handle the responses from requests. The
 * {@link #onSuccess(String)} method is designed to be anonymously overridden
 * with your own response handling code.
 * <p>
 * Additionally, you can override the {@link #onFailure(Throwable, String)} and
 * {@link #onFailure(Throwable)} methods to handle request failures.
 */
public class AsyncHttpResponseHandler {
    /**
     * Message "what" codes. A subclass adding its own code must pick a value outside 0..6
     * (ByteHttpResponseHandler uses 100) so this switch does not claim it.
     */
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int START_MESSAGE = 2;
    protected static final int FINISH_MESSAGE = 3;
    protected static final int SUCCESS_BYTES_MESSAGE = 4;
    protected static final int UPDATE_ICON_MESSAGE = 5;
    protected static final int CACHE_MESSAGE = 6;

    private Handler handler;

    /**
     * Fired when the request is started, override to handle in your own code
     */
    public void onStart() {
    }

    public void onCache() {
    }

    public void onSuccess(String response) {
    }

    /**
     * Every String success clears the HTTPS failure count in DNSUtil before the one-argument
     * callback runs. An override that skips super also skips that reset.
     */
    public void onSuccess(int state, String response) {
        DNSUtil.clearHttpsConnectedFailTimes();
        onSuccess(response);
    }

    /**
     * The byte[] path never touches the DNSUtil failure count.
     */
    public void onSuccess(int state, byte[] response) {
        onSuccess(response);
    }

    public void onSuccess(byte[] response) {
    }

    public void setUrl(String urlString) {

    }

    /**
     * Fired when a request fails, override to handle in your own code
     * 
     * @param error
     *            the underlying cause of the failure
     */
    public void onFailure(Throwable error) {
    }

    /**
     * Fired when a request fails, override to handle in your own code
     * 
     * @param error
     *            the underlying cause of the failure
     * @param content
     *            the response, if any, that was received before failure
     */
    public void onFailure(Throwable error, String content) {
        // By default, delegates to onFailure(Throwable)
        onFailure(error);
    }

    /**
     * Fired in all cases when the request is finished, after both success and
     * failure, override to handle in your own code
     */
    public void onFinish() {
    }

    // Methods which emulate android's Handler and Message methods
    protected void handleMessage(Message msg) {
        // Success and failure payloads are two-element Object[]: {Integer state or Throwable,
        // body}. Unknown codes are ignored.
        Object[] response;
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                response = (Object[]) msg.obj;
                handleSuccessMessage((Integer) response[0], (String) response[1]);
                break;
            case SUCCESS_BYTES_MESSAGE:
                response = (Object[]) msg.obj;
                handleSuccessMessage((Integer) response[0], (byte[]) response[1]);
                break;
            case FAILURE_MESSAGE:
                response = (Object[]) msg.obj;
                handleFailureMessage((Throwable) response[0], (String) response[1]);
                break;
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
            case CACHE_MESSAGE:
                handleCacheMessage();
                break;
        }
    }

    protected void sendSuccessMessage(int state, byte[] responseBody) {
        sendMessage(obtainMessage(SUCCESS_BYTES_MESSAGE, new Object[] { Integer.valueOf(state), responseBody }));
    }

    protected void sendSuccessMessage(int state, String responseBody) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { Integer.valueOf(state), responseBody }));
    }

    protected void sendFailureMessage(Throwable e, String responseBody) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, responseBody }));
    }

    protected void sendFailureMessage(Throwable e, byte[] responseBody) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, responseBody }));
    }

    protected void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    protected void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    protected void sendCacheMessage() {
        sendMessage(obtainMessage(CACHE_MESSAGE, null));
    }

    protected void handleSuccessMessage(int state, String responseBody) {
        onSuccess(state, responseBody);
    }

    protected void handleSuccessMessage(int state, byte[] responseBody) {
        onSuccess(state, responseBody);
    }

    protected void handleFailureMessage(Throwable e, String responseBody) {
        onFailure(e, responseBody);
    }

    protected void handleCacheMessage() {
        onCache();
    }

    /**
     * A Handler is only created when the constructing thread has a Looper, so callbacks are posted
     * back to that thread. Without one, handler stays null and callbacks run on the sending
     * thread.
     */
    @SuppressLint("HandlerLeak")
    public AsyncHttpResponseHandler() {
        // Set up a handler to post events back to the correct thread if
        // possible
        if (Looper.myLooper() != null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    AsyncHttpResponseHandler.this.handleMessage(msg);
                }
            };
        }
    }

    /**
     * With no handler the callback runs synchronously, before sendMessage returns.
     */
    protected void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            handleMessage(msg);
        }
    }

    /**
     * handler.obtainMessage takes a pooled Message already bound to the handler. The bare Message
     * in the else branch is only ever passed straight to handleMessage.
     */
    protected Message obtainMessage(int responseMessage, Object response) {
        Message msg = null;
        if (handler != null) {
            msg = this.handler.obtainMessage(responseMessage, response);
        } else {
            msg = new Message();
            msg.what = responseMessage;
            msg.obj = response;
        }
        return msg;
    }

    /**
     * The whole entity is read into memory with no size limit. Successes get the raw bytes;
     * failures get the String body.
     */
    void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String responseBody = null;
        byte[] bytes = null;
        try {
            HttpEntity temp = response.getEntity();
            if (temp != null) {
                InputStream sbs = response.getEntity().getContent();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int i;
                // read() returns -1 at end of stream and 0..255 for each byte.
                while ((i = sbs.read()) != -1) {
                    baos.write(i);
                }
                bytes = baos.toByteArray();
                responseBody = new String(bytes);
            }
        }
        catch (IOException e) {
            sendFailureMessage(e, (String)null);
            return;
        }

        // Any status of 300 or above, redirects included, becomes an HttpResponseException
        // carrying the code and reason phrase.
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()),
                               responseBody);
        }
        else {
            sendSuccessMessage(status.getStatusCode(), bytes);
        }
    }
}
