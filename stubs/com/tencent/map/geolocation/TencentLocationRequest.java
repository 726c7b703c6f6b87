// Stand-in for the Tencent Location SDK (com.tencent.map.geolocation): not served from Maven Central.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    long interval = 10000;
    boolean indoorLocationMode;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setIndoorLocationMode(boolean indoor) {
        indoorLocationMode = indoor;
        return this;
    }
}
