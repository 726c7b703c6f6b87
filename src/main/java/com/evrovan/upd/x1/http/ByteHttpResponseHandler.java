/*
 * Delivers HTTP response bodies as raw bytes. sendResponseMessage buffers the entity and sends
 * status codes of 300 and above to the failure path and lower codes to sendSuccessMessage.
 * sendSuccessMessage posts under this class's own code 100, which handleMessage routes to
 * handleSuccessByteMessage; every other code goes to the base class. Subclasses override
 * onSuccess(byte[]) to get the data, while the two-argument failure callback is empty here.
 */
package com.evrovan.upd.x1.http;

import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class ByteHttpResponseHandler extends AsyncHttpResponseHandler {
    protected static final int SUCCESS_BYTE_MESSAGE = 100;


    // Methods which emulate android's Handler and Message methods
    protected void handleMessage(Message msg) {
        Object[] response;
        switch (msg.what) {
            case SUCCESS_BYTE_MESSAGE:
                response = (Object[]) msg.obj;
                handleSuccessByteMessage(((Integer) response[0]).intValue(), response[1]);
                break;
            default:
                super.handleMessage(msg);
        }
    }


    /**
     * Checks the payload type before use. A response without an entity posts a null body, which
     * arrives here and is reported as a failure with the message "Unexpected type null".
     */
    protected void handleSuccessByteMessage(int state, Object responseBody) {
        if (responseBody instanceof byte[]) {
            onSuccess(state, (byte[]) responseBody);
        }
        else {
            onFailure(new Exception("Unexpected type " + (responseBody == null ? "null" : responseBody.getClass().getName())), null);
        }
    }

    // Pre-processing of messages (executes in background threadpool thread)
    protected void sendSuccessMessage(int state, byte[] responseBody) {
        try {
            sendMessage(obtainMessage(SUCCESS_BYTE_MESSAGE, new Object[] { Integer.valueOf(state), responseBody }));
        }
        catch (Exception e) {
            sendFailureMessage(e, responseBody);
        }
    }

    // Pre-processing of messages (in original calling thread, typically the UI
    // thread)
    protected void handleFailureMessage(Throwable e, String responseBody) {
        // Replaces a null body with an empty string, so onFailure(Throwable, String) overrides
        // never receive null.
        if (null != responseBody)
            onFailure(e, responseBody);
        else
            onFailure(e, "");
    }

    void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        byte[] responseBody = null;
        try {
            HttpEntity entity = null;
            HttpEntity temp = response.getEntity();
            if (temp != null) {
                // Wrapping in BufferedHttpEntity reads the content into memory so EntityUtils can
                // turn it into a byte array. An IOException while reading ends the call with a
                // failure and skips the status check.
                entity = new BufferedHttpEntity(temp);
                responseBody = EntityUtils.toByteArray(entity);
            }
        }
        catch (IOException e) {
            sendFailureMessage(e, (String)null);
            return;
        }

        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
        }
        else {
            sendSuccessMessage(status.getStatusCode(), responseBody);
        }
    }

    @Override
    public void onSuccess(byte[] response) {
    }

    @Override
    public void onSuccess(int statusCode, byte[] body) {
        onSuccess(body);
    }

    @Override
    public void onFailure(Throwable error, String content) {
    }
}
