// Stand-in for the Tencent iLive SDK (not served): quality figures of a room.
package com.tencent.ilivesdk.tools.quality;

public class ILiveQualityData {
    private long startTime;
    private long endTime;
    private int sendLossRate;
    private int recvLossRate;
    private int appCPURate;
    private int sysCPURate;
    private int sendKbps;
    private int recvKbps;
    private int upFPS;

    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
    public int getSendLossRate() { return sendLossRate; }
    public int getRecvLossRate() { return recvLossRate; }
    public int getAppCPURate() { return appCPURate; }
    public int getSysCPURate() { return sysCPURate; }
    public int getSendKbps() { return sendKbps; }
    public int getRecvKbps() { return recvKbps; }
    public int getUpFPS() { return upFPS; }
}
