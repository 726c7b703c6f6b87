// Stand-in for the Tencent AV SDK (not served): video control; it keeps the remote-frame callback,
// which only the native engine would feed.
package com.tencent.av.sdk;

import java.nio.ByteBuffer;

public class AVVideoCtrl {
    public static class VideoFrameWithByteBuffer {
        public ByteBuffer data;
        public int dataLen;
        public int width;
        public int height;
        public int rotate;
        public int videoFormat;
        public int srcType;
        public long timeStamp;
        public String identifier;
    }

    public interface RemoteVideoPreviewCallbackWithByteBuffer {
        void onFrameReceive(VideoFrameWithByteBuffer videoFrame);
    }

    private RemoteVideoPreviewCallbackWithByteBuffer remoteCallback;

    public boolean setRemoteVideoPreviewCallbackWithByteBuffer(RemoteVideoPreviewCallbackWithByteBuffer callback) {
        remoteCallback = callback;
        return true;
    }
}
