// Stand-in for the Tencent call SDK (callsdk, not served): a notification sent inside a call.
package com.tencent.callsdk;

import java.util.List;

public class ILVCallNotification {
    private int notifId;
    private String notifDesc;
    private String sender;
    private List<String> targets;
    private long timeStamp;
    private String userInfo;
    private String uuid;

    public int getNotifId() { return notifId; }
    public void setNotifId(int notifId) { this.notifId = notifId; }
    public String getNotifDesc() { return notifDesc; }
    public void setNotifDesc(String notifDesc) { this.notifDesc = notifDesc; }
    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }
    public List<String> getTargets() { return targets; }
    public void setTargets(List<String> targets) { this.targets = targets; }
    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
    public String getUserInfo() { return userInfo; }
    public void setUserInfo(String userInfo) { this.userInfo = userInfo; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }

    @Override
    public String toString() {
        return "ILVCallNotification{notifId=" + notifId + ", notifDesc=" + notifDesc + ", sender=" + sender
                + ", targets=" + targets + ", timeStamp=" + timeStamp + ", userInfo=" + userInfo + ", uuid=" + uuid + "}";
    }
}
