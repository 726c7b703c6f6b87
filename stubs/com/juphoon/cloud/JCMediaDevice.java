// Stand-in for the Juphoon cloud SDK (com.juphoon.cloud, not served): camera, video and audio
// device control; the surfaces it hands out stay blank, as no media engine runs.
package com.juphoon.cloud;

import android.view.SurfaceView;

public class JCMediaDevice {
    public boolean autoRotate = true;
    private final JCClient client;
    private final JCMediaDeviceCallback callback;
    private boolean cameraOpen;
    private int cameraIndex;
    private boolean speaker;
    private int videoMode;

    private JCMediaDevice(JCClient client, JCMediaDeviceCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    public static JCMediaDevice create(JCClient client, JCMediaDeviceCallback callback) {
        return new JCMediaDevice(client, callback);
    }

    public void setVideoMode(int mode, Object param) {
        videoMode = mode;
    }

    public boolean startCamera() {
        cameraOpen = true;
        callback.onCameraUpdate();
        return true;
    }

    public boolean stopCamera() {
        cameraOpen = false;
        callback.onCameraUpdate();
        return true;
    }

    public boolean switchCamera() {
        cameraIndex = cameraIndex == 0 ? 1 : 0;
        callback.onCameraUpdate();
        return true;
    }

    public JCMediaDeviceVideoCanvas startCameraVideo(int renderType) {
        if (!cameraOpen) {
            startCamera();
        }
        return new JCMediaDeviceVideoCanvas("camera" + cameraIndex, new SurfaceView(client.context));
    }

    public JCMediaDeviceVideoCanvas startVideo(String videoSource, int renderType) {
        return new JCMediaDeviceVideoCanvas(videoSource, new SurfaceView(client.context));
    }

    public void stopVideo(JCMediaDeviceVideoCanvas canvas) {
    }

    public boolean enableSpeaker(boolean enable) {
        speaker = enable;
        callback.onAudioOutputTypeChange(enable);
        return true;
    }
}
