// Stand-in for the Juphoon cloud SDK (com.juphoon.cloud, not served): a video render surface.
package com.juphoon.cloud;

import android.view.SurfaceView;

public class JCMediaDeviceVideoCanvas {
    final String videoSource;
    private final SurfaceView videoView;

    JCMediaDeviceVideoCanvas(String videoSource, SurfaceView videoView) {
        this.videoSource = videoSource;
        this.videoView = videoView;
    }

    public SurfaceView getVideoView() {
        return videoView;
    }
}
