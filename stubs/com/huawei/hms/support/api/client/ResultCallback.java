/* Stand-in for the Huawei HMS SDK's result callback. */
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
