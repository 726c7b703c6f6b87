// Stand-in for the Tencent iLive SDK (not served): one video window of AVRootView; the stand-in
// renders nothing, it keeps the window's user and settings.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.View;

public class AVVideoView extends View {
    public enum ILiveRenderMode {
        SCALE_TO_FIT, BLACK_TO_FILL
    }

    public interface RecvFirstFrameListener {
        void onFirstFrameRecved(int width, int height, int angle, String identifier);
    }

    private String identifier;
    private boolean dragable;
    private boolean rotate = true;
    private ILiveRenderMode renderMode = ILiveRenderMode.SCALE_TO_FIT;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    private RecvFirstFrameListener firstFrameListener;

    public AVVideoView(Context context) {
        super(context);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void setDiffDirectionRenderMode(ILiveRenderMode mode) {
        renderMode = mode;
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        gestureListener = listener;
    }

    public void setRecvFirstFrameListener(RecvFirstFrameListener listener) {
        firstFrameListener = listener;
    }
}
