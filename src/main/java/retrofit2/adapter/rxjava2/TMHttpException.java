/*
 * Wraps a cause in an unchecked exception that carries the okhttp request involved.
 */
package retrofit2.adapter.rxjava2;

import okhttp3.Request;

public class TMHttpException extends RuntimeException {

    private Request request;

    public TMHttpException(Throwable e, Request request) {
        super(e);
        this.request = request;
    }

    public String getRequestUrl() {
        // A null request yields an empty path instead of throwing.
        if (request != null) {
            return request.url().url().getPath();
        } else {
            return "";
        }
    }
}
