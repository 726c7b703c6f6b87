// Stand-in for the Tencent call SDK (callsdk, not served): options of one call.
package com.tencent.callsdk;

public class ILVCallOption {
    private final String hostId;
    private String callTips;
    private String controlRole;
    private ILVBCallMemberListener memberListener;
    private int callType;
    private boolean autoCamera = true;
    private boolean autoMic = true;
    private boolean autoSpeaker = true;
    private boolean hwEnc;
    private boolean hwDec;
    private boolean hostMirror;
    private boolean autoFocus;

    public ILVCallOption(String hostId) {
        this.hostId = hostId;
    }

    public ILVCallOption callTips(String tips) {
        callTips = tips;
        return this;
    }

    public ILVCallOption controlRole(String role) {
        controlRole = role;
        return this;
    }

    public ILVCallOption setMemberListener(ILVBCallMemberListener listener) {
        memberListener = listener;
        return this;
    }

    public ILVBCallMemberListener getMemberListener() {
        return memberListener;
    }

    public ILVCallOption setCallType(int callType) {
        this.callType = callType;
        return this;
    }

    public int getCallType() {
        return callType;
    }

    public ILVCallOption autoCamera(boolean auto) {
        autoCamera = auto;
        return this;
    }

    public ILVCallOption autoMic(boolean auto) {
        autoMic = auto;
        return this;
    }

    public ILVCallOption autoSpeaker(boolean auto) {
        autoSpeaker = auto;
        return this;
    }

    public ILVCallOption enableHwEnc(boolean enable) {
        hwEnc = enable;
        return this;
    }

    public ILVCallOption enableHwDec(boolean enable) {
        hwDec = enable;
        return this;
    }

    public boolean isAutoCamera() {
        return autoCamera;
    }

    public boolean isAutoMic() {
        return autoMic;
    }

    public void setHostMirror(boolean mirror) {
        hostMirror = mirror;
    }

    public void autoFocus(boolean auto) {
        autoFocus = auto;
    }
}
