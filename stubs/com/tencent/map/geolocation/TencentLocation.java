// Stand-in for the Tencent Location SDK (com.tencent.map.geolocation): not served from Maven Central.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_NETWORK = 1;
    int ERROR_BAD_JSON = 2;
    int ERROR_WGS84 = 4;
    int ERROR_UNKNOWN = 404;

    float getAccuracy();

    String getAddress();

    double getAltitude();

    float getBearing();

    int getCoordinateType();

    double getDirection();

    long getElapsedRealtime();

    int getGPSRssi();

    String getIndoorBuildingFloor();

    String getIndoorBuildingId();

    double getLatitude();

    double getLongitude();

    String getName();

    String getProvider();

    float getSpeed();

    long getTime();
}
