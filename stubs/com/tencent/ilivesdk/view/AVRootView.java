// Stand-in for the Tencent iLive SDK (not served): the view holding the call's video windows
// (index 0 the main window, 1-9 the small ones); no video is rendered.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {
    public static final int MAX_VIEW = 10;

    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }

    private final AVVideoView[] views = new AVVideoView[MAX_VIEW];
    private onSubViewCreatedListener subCreatedListener;
    private int gravity;
    private int subWidth;
    private int subHeight;
    private int subMarginX;
    private int subMarginY;
    private boolean autoOrientation = true;

    public AVRootView(Context context) {
        this(context, null);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < MAX_VIEW; i++) {
            views[i] = new AVVideoView(context);
        }
    }

    public void setSubCreatedListener(onSubViewCreatedListener listener) {
        subCreatedListener = listener;
    }

    /** Called when the call manager takes the view: the windows exist from now on. */
    public void onSubViewsReady() {
        if (subCreatedListener != null) {
            subCreatedListener.onSubViewCreated();
        }
    }

    public AVVideoView getViewByIndex(int index) {
        return index >= 0 && index < MAX_VIEW ? views[index] : null;
    }

    public int findUserViewIndex(String id, int type) {
        for (int i = 0; i < MAX_VIEW; i++) {
            if (id != null && id.equals(views[i].getIdentifier())) {
                return i;
            }
        }
        return -1;
    }

    public void closeUserView(String id, int type, boolean bRemove) {
        int index = findUserViewIndex(id, type);
        if (index != -1) {
            views[index].setIdentifier(null);
        }
    }

    public boolean swapVideoView(int src, int dst) {
        if (src < 0 || dst < 0 || src >= MAX_VIEW || dst >= MAX_VIEW) {
            return false;
        }
        String id = views[src].getIdentifier();
        views[src].setIdentifier(views[dst].getIdentifier());
        views[dst].setIdentifier(id);
        return true;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setSubWidth(int width) {
        subWidth = width;
    }

    public void setSubHeight(int height) {
        subHeight = height;
    }

    public void setSubMarginX(int margin) {
        subMarginX = margin;
    }

    public void setSubMarginY(int margin) {
        subMarginY = margin;
    }

    public void setAutoOrientation(boolean auto) {
        autoOrientation = auto;
    }
}
