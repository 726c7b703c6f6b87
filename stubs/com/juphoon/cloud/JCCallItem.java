// Stand-in for the Juphoon cloud SDK (com.juphoon.cloud, not served): one call and its state.
package com.juphoon.cloud;

public class JCCallItem {
    public static final int DIRECTION_IN = 0;
    public static final int DIRECTION_OUT = 1;

    public static final int STATE_INIT = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_TALKING = 3;
    public static final int STATE_OK = 4;
    public static final int STATE_CANCEL = 5;
    public static final int STATE_CANCELED = 6;
    public static final int STATE_MISSED = 7;
    public static final int STATE_ERROR = 8;

    private static int nextId = 1;

    final String userId;
    final int direction;
    final boolean video;
    final String extraParam;
    final String serverCallId;
    final String renderId;
    int state = STATE_PENDING;
    int reason;
    boolean active;
    boolean hold;
    boolean held;
    int netStatus;
    boolean uploadVideoStreamSelf;
    boolean uploadVideoStreamOther;

    JCCallItem(String userId, int direction, boolean video, String extraParam) {
        this.userId = userId;
        this.direction = direction;
        this.video = video;
        this.extraParam = extraParam;
        this.serverCallId = String.valueOf(nextId++);
        this.renderId = userId + "_" + serverCallId;
        this.uploadVideoStreamSelf = video;
    }

    public String getUserId() { return userId; }
    public String getDisplayName() { return userId; }
    public int getDirection() { return direction; }
    public boolean getVideo() { return video; }
    public String getExtraParam() { return extraParam; }
    public String getServerCallId() { return serverCallId; }
    public String getRenderId() { return renderId; }
    public int getState() { return state; }
    public int getReason() { return reason; }
    public boolean getActive() { return active; }
    public boolean getHold() { return hold; }
    public boolean getHeld() { return held; }
    public int getNetStatus() { return netStatus; }
    public boolean getUploadVideoStreamSelf() { return uploadVideoStreamSelf; }
    public boolean getUploadVideoStreamOther() { return uploadVideoStreamOther; }
}
