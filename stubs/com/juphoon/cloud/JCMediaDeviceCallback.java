// Stand-in for the Juphoon cloud SDK (com.juphoon.cloud, not served): media device callbacks.
package com.juphoon.cloud;

public interface JCMediaDeviceCallback {
    void onCameraUpdate();

    void onAudioOutputTypeChange(boolean speaker);
}
