/*
 * Keeps the per-user entries in the shared lists on Constants.aui (device beans, members, game
 * beans) up to date, finding each entry by user id with a linear scan and reading or writing its
 * fields in place. Most methods first check that the list is non-null and non-empty, so a missing
 * list makes them do nothing or return a default. Only setIfOnline moves the write onto the
 * AppContext handler's thread; every other method runs on the caller's thread.
 * getCurrentDeviceBean needs currentUserId to be set before it is called.
 */
package com.evrovan.upd.x1.utils;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.UserInfo;

import java.util.ArrayList;

public class FamilyManager {

    /**
     * User id that getCurrentDeviceBean matches against; it must be non-null by then, since equals
     * is called on it.
     */
    public static String currentUserId;


    /**
     * If the caller is already on the handler's looper thread the update runs at once; otherwise
     * it is posted as a Runnable, so this method returns before the online value changes.
     */
    public static void setIfOnline(final String userId, final int isOnline){
        if (AppContext.getInstance().getHandler().getLooper().getThread() == Thread.currentThread()) {
            setOnlineOnUIInner(userId, isOnline);
        } else {
            AppContext.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    setOnlineOnUIInner(userId, isOnline);
                }
            });
        }
    }

    /**
     * Has no early return, so every device entry with this user id gets the new online value.
     */
    private static void setOnlineOnUIInner(String userId, int isOnline) {
        if (Constants.aui.deviceBeans!= null && Constants.aui.deviceBeans.size()>0) {
            for (int i = 0; i < Constants.aui.deviceBeans.size(); i++) {
                if (userId.equals(Constants.aui.deviceBeans.get(i).user_id)) {
                    Logu.i("refresh trace --> 更新在线状态：" + userId + " isonline:" + isOnline);
                    Constants.aui.deviceBeans.get(i).online = isOnline;
                }
            }
        }

    }

    /**
     * Has no null or empty check, so a null deviceBeans list throws; returns the first entry whose
     * user_id matches currentUserId, or null if none does.
     */
    public static DeviceBean getCurrentDeviceBean(){
        for (int i = 0 ; i  < Constants.aui.deviceBeans.size() ; i++) {
            if(currentUserId.equals(Constants.aui.deviceBeans.get(i).user_id)){
                return Constants.aui.deviceBeans.get(i);
            }
        }
        return null;
    }

    /**
     * Like setOnlineOnUIInner, this writes to every matching entry instead of stopping at the
     * first one.
     */
    public static void setVolume(String userId,int volume){
        if (Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0) {
            for (int i = 0; i < Constants.aui.deviceBeans.size(); i++) {
                if (userId.equals(Constants.aui.deviceBeans.get(i).user_id)) {
                    Constants.aui.deviceBeans.get(i).status_volume = volume;
                }
            }
        }

    }

    /**
     * Stops at the first match, so a later entry with the same user id keeps its old brightness.
     */
    public static void setBright(String userId,int bright){
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size()>0){
            for(int i=0;i<Constants.aui.deviceBeans.size();i++){
                if(userId.equals(Constants.aui.deviceBeans.get(i).user_id)){
                    Constants.aui.deviceBeans.get(i).status_bright = bright;
                    return;
                }
            }

        }

    }

    /**
     * Stores the flag as 1 or 0 in the int online field, updating only the first matching entry,
     * on the caller's thread.
     */
    public static void setOnline(String userId, boolean status_online) {
        if (Constants.aui.deviceBeans!= null && Constants.aui.deviceBeans.size()>0) {
            for (int i = 0; i < Constants.aui.deviceBeans.size(); i++) {
                if (userId.equals(Constants.aui.deviceBeans.get(i).user_id)) {
                    Constants.aui.deviceBeans.get(i).online = status_online ? 1 : 0;
                    Logu.i("refresh trace --> 更新在线状态：" + userId + " isonline:" + (status_online ? 1 : 0));
                    return;
                }
            }
        }
    }

    /**
     * Searches the members list rather than deviceBeans and sets binded on the first member whose
     * user_id matches.
     */
    public static void setBind(String userId,String binded){
        if(Constants.aui.members != null && Constants.aui.members.size()>0){
            for(int i=0;i<Constants.aui.members.size();i++){
                if(userId.equals(Constants.aui.members.get(i).user_id)){
                    Constants.aui.members.get(i).binded = binded;
                    return;
                }
            }

        }



    }
    /**
     * Matches through getUserid() and updates both game name and stamp on the first matching game
     * bean only.
     */
    public static void setGameStatus(String userid,String gameName,String stamp){
        if(Constants.aui.gameBeans != null && Constants.aui.gameBeans.size()>0){
            for(int i=0;i<Constants.aui.gameBeans.size();i++){
                if(userid.equals(Constants.aui.gameBeans.get(i).getUserid())){
                    Constants.aui.gameBeans.get(i).setGameName(gameName);
                    Constants.aui.gameBeans.get(i).setStamp(stamp);
                    return;
                }
            }

        }

    }
    /**
     * Every matching device entry is given this same list object, not a copy made here.
     */
    public static void setFirmwareLastStamp(String userId,ArrayList<DeviceBean.FirmWareVersion> firmWareVersions){
        if (Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0) {
            for (int i = 0; i < Constants.aui.deviceBeans.size(); i++) {
                if (userId.equals(Constants.aui.deviceBeans.get(i).user_id)) {
                    Constants.aui.deviceBeans.get(i).fwVersions = firmWareVersions;
                }
            }

        }
    }



    /**
     * For each incoming version, the device bean is fetched again and its newest stored stamp, at
     * index 0, is compared; for example, incoming stamp 7 against stored 5 is inserted, while 4
     * against 5 is not. If the stored list is empty, nothing is inserted. The result is always
     * false.
     */
    public static boolean viewRed(ArrayList<DeviceBean.FirmWareVersion> firmWareVersions,String userId){
            for(int i=0;i<firmWareVersions.size();i++){
                DeviceBean deviceBean = FamilyUtils.getDeviceBean(userId);
                if(deviceBean.fwVersions.size()>0){
                    if(firmWareVersions.get(i).firmwareLastStamp > deviceBean.fwVersions.get(0).firmwareLastStamp){
                        insertFwLastStamp(userId,firmWareVersions.get(i));
                    }
                }
            }
        return false;
    }
    /**
     * Adding at index 0 keeps the newest stamp first, which is the position viewRed compares
     * against; the insert happens on every matching entry.
     */
    public static void insertFwLastStamp(String userid,DeviceBean.FirmWareVersion version){
        if (Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0) {
            for (int i = 0; i < Constants.aui.deviceBeans.size(); i++) {
                if (userid.equals(Constants.aui.deviceBeans.get(i).user_id)) {
                    Constants.aui.deviceBeans.get(i).fwVersions.add(0,version) ;
                }
            }

        }

    }

    /**
     * Returns -1 when the list is missing or empty or has no match; if several entries match, the
     * last one's value wins because the loop never breaks.
     */
    public static int getTimoVoiceUsed(String userId){
        int voiceUsed = -1;
        if (Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0) {
            for (int i = 0; i < Constants.aui.deviceBeans.size(); i++) {
                if (userId.equals(Constants.aui.deviceBeans.get(i).user_id)) {
                    voiceUsed = Constants.aui.deviceBeans.get(i).voice_used;
                }
            }

        }
        return voiceUsed;
    }

    /**
     * Uses the same -1 default and last-match-wins scan as getTimoVoiceUsed.
     */
    public static int getTimoVoiceRemainder(String userId){
        int voiceRemainder = -1;
        if (Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0) {
            for (int i = 0; i < Constants.aui.deviceBeans.size(); i++) {
                if (userId.equals(Constants.aui.deviceBeans.get(i).user_id)) {
                    voiceRemainder = Constants.aui.deviceBeans.get(i).voice_remainder;
                }
            }

        }
        return voiceRemainder;
    }

    /**
     * Defaults to 0, so a user with no entry looks the same as an entry whose expired is 0.
     */
    public static int getTimoExpired(String userId){
        int expired = 0;
        if (Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0) {
            for (int i = 0; i < Constants.aui.deviceBeans.size(); i++) {
                if (userId.equals(Constants.aui.deviceBeans.get(i).user_id)) {
                    expired = Constants.aui.deviceBeans.get(i).expired;
                }
            }

        }
        return expired;
    }

    /**
     * Copies fields from member1 onto every stored member with the same user_id.
     */
    public static void setMemberInfo(UserInfo.Member member1){
        if (Constants.aui.members != null && Constants.aui.members.size() > 0) {
            for (UserInfo.Member member : Constants.aui.members) {
                if(member.user_id.equals(member1.user_id)){
                    // An empty photo or role name in member1 leaves the stored value unchanged, so
                    // partial updates don't blank out existing data.
                    if(!Utils.isEmpty(member1.photo)){
                        member.photo = member1.photo;
                    }
                    if(!Utils.isEmpty(member1.role_name)){
                        member.role_name = member1.role_name;
                    }
                    if(!Utils.isEmpty(member1.role_name)){
                        member.role_name = member1.role_name;
                    }

                }

            }
        }

    }
}
