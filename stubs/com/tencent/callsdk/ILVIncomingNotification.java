// Stand-in for the Tencent call SDK (callsdk, not served): the invitation of an incoming call.
package com.tencent.callsdk;

import java.util.List;

public class ILVIncomingNotification extends ILVCallNotification {
    private String sponsorId;
    private List<String> members;

    public String getSponsorId() { return sponsorId; }
    public void setSponsorId(String sponsorId) { this.sponsorId = sponsorId; }
    public List<String> getMembers() { return members; }
    public void setMembers(List<String> members) { this.members = members; }
}
