// Stand-in for the Tencent iLive SDK (not served): the audio/video room; the stand-in tracks the
// room id and camera of the current call only.
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.tools.quality.ILiveQualityData;

public class ILiveRoomManager {
    private static final ILiveRoomManager instance = new ILiveRoomManager();
    private int roomId;
    private int cameraId;

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    public boolean isEnterRoom() {
        return roomId != 0;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int switchCamera(int cameraId, int timeout) {
        this.cameraId = cameraId;
        return 0;
    }

    public int getCurCameraId() {
        return cameraId;
    }

    public ILiveQualityData getQualityData() {
        return null;
    }
}
