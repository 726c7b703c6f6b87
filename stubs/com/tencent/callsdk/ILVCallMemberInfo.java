// Stand-in for the Tencent call SDK (callsdk, not served): state of one call member.
package com.tencent.callsdk;

public class ILVCallMemberInfo {
    private String id;
    private boolean cameraEnable;
    private boolean micEnable;
    private boolean join;
    private long timeStamp;

    public ILVCallMemberInfo(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public boolean isCameraEnable() { return cameraEnable; }
    public void setCameraEnable(boolean cameraEnable) { this.cameraEnable = cameraEnable; }
    public boolean isMicEnable() { return micEnable; }
    public void setMicEnable(boolean micEnable) { this.micEnable = micEnable; }
    public boolean isJoin() { return join; }
    public void setJoin(boolean join) { this.join = join; }
    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
}
