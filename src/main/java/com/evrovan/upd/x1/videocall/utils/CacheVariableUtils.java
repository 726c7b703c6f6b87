/*
 * Wraps one shared SharePreferenceUtils store in a single eagerly created object that saves and
 * reads typed values under fixed or composed string keys, so callers across the app share one set
 * of cached settings. Setters and their matching getters use the same key literal, and most int,
 * long and boolean getters fall back to 0 or false when nothing was stored. Many keys are built by
 * putting a user id, app id, parent or role id in front of a fixed suffix, so each user or app
 * gets its own entry. A few methods do more: role portraits are parsed from JSON, app-store update
 * ids are packed into one underscore-joined string, and the one-key-home lock is combined with the
 * app's foreground state.
 */
package com.evrovan.upd.x1.videocall.utils;

import com.google.gson.Gson;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CacheVariableUtils {

    /**
     * Log tag; the one-key-home methods append "_Video_Call" to it so their lines can be filtered
     * apart.
     */
    private static final String TAG = CacheVariableUtils.class.getSimpleName();

    /**
     * Store handle fetched once in the constructor; every read and write below goes through it.
     */
    public SharePreferenceUtils sharePreferenceUtils;

    /**
     * Built during class initialization, so SharePreferenceUtils.getInstance() runs the first time
     * this class is touched, and getInstance() only hands back this object.
     */
    public static CacheVariableUtils instance = new CacheVariableUtils();

    private CacheVariableUtils() {
        sharePreferenceUtils = SharePreferenceUtils.getInstance();
    }

    public static CacheVariableUtils getInstance() {
        return instance;
    }

    /**
     * Stored under one global key, not per user, so a later call from any user replaces the
     * previous family id.
     */
    public void setCurrentFamilyId(String familyId) {
        sharePreferenceUtils.setStringSP("current_familyid", familyId);
    }

    public String getCurrentFamilyId() {
        return sharePreferenceUtils.getStringSP("current_familyid");
    }

    public void setInitPushCount(int pushCount) {
        sharePreferenceUtils.setIntSP("initPushCount", pushCount);
    }

    public int getInitPushCount() {
        return sharePreferenceUtils.getIntSP("initPushCount", 0);
    }

    public String getLocalPermission() {
        return sharePreferenceUtils.getStringSP("Permission");
    }

    public void setLocalPermission(String permission) {
        sharePreferenceUtils.setStringSP("Permission", permission);
    }

    public void setAssociator(int associator) {
        sharePreferenceUtils.setIntSP("associator", associator);
    }

    public int getAssociator() {
        return sharePreferenceUtils.getIntSP("associator", 0);
    }

    /**
     * Reads "InviteCode", the same key setInviteCode writes.
     */
    public String getInviteInfo() {
        return sharePreferenceUtils.getStringSP("InviteCode");
    }

    public void setInviteCode(String inviteCode) {
        sharePreferenceUtils.setStringSP("InviteCode", inviteCode);
    }

    /**
     * Despite the getter-style name, this writes mobile under "bindPhone"; the no-argument
     * getBindPhone() reads it back.
     */
    public void getBindPhone(String mobile) {
        sharePreferenceUtils.setStringSP("bindPhone", mobile);
    }

    public String getBindPhone() {
        return sharePreferenceUtils.getStringSP("bindPhone");
    }

    /**
     * 角色画像缓存
     */
    public void setRolePortraits(String json, int id) {
        // The role id is part of the key, so each role keeps its own JSON text; it must be a
        // serialized PortraitPackageBean for getRolePortraits to parse it.
        sharePreferenceUtils.setStringSP("Portraits_" + id, json);
    }

    /**
     * Returns null, not an empty list, when nothing is stored or the text is blank; otherwise Gson
     * parses the whole package and only its portraits field is returned. Malformed JSON makes Gson
     * throw JsonSyntaxException, which is not caught here.
     */
    public List<PortraitPackageBean.Portraits> getRolePortraits(int id) {
        List<PortraitPackageBean.Portraits> listData = null;
        String json = sharePreferenceUtils.getStringSP("Portraits_" + id);
        if (!StringUtils.isBlank(json)) {
            Gson gson = new Gson();
            PortraitPackageBean packageBean = gson.fromJson(json,
                    PortraitPackageBean.class);
            listData = packageBean.portraits;
        }
        return listData;
    }

    public void setCurrentCallId(int id){
        sharePreferenceUtils.setIntSP("currentCallId",id);
    }

    public int getCurrentCallId(){
        return sharePreferenceUtils.getIntSP("currentCallId",0);
    }
    /**
     * 获取R1好友申请请求数
     */
    public int getR1FriendApplyNums(String userId) {
        // Key is the user id plus a suffix, e.g. "42" gives "42_friend_applys_point"; a null
        // userId becomes "null_friend_applys_point" through string concatenation. Returns 0 when
        // unset.
        return sharePreferenceUtils.getIntSP(userId + "_friend_applys_point", 0);
    }

    /**
     * 保存R1好友申请请求数
     */
    public void setR1FriendApplyNums(String userId, int nums) {
        sharePreferenceUtils.setIntSP(userId + "_friend_applys_point", nums);
    }

    /**
     * 获取是否有版本更新
     */
    public boolean hasAppVersionUpdate() {
        return sharePreferenceUtils.getBooleanSP("hasVersionUpdate", false);
    }


    /**
     * 保存是否有版本更新
     */
    public void setAppHasVersionUpdate(boolean isUpdate) {
        sharePreferenceUtils.setBooleanSP("hasVersionUpdate", isUpdate);
    }

    public void setUnReadChatNum(String useId, int unReadNum) {
        sharePreferenceUtils.setIntSP(useId + "_unreadNum", unReadNum);
    }

    public int getUnReadChatNum(String useId) {
        return sharePreferenceUtils.getIntSP(useId + "_unreadNum", 0);
    }

    public int getTmAssistantUnReadNum(String userId) {
        // No underscore precedes this suffix: user "42" maps to "42TmAssistant_unreadNum", a
        // different entry from the "42_unreadNum" key used by the chat unread count.
        return sharePreferenceUtils.getIntSP(userId + "TmAssistant_unreadNum", 0);
    }

    public void setTmAssistantUnReadNum(String userId, int unReadNum) {
        sharePreferenceUtils.setIntSP(userId + "TmAssistant_unreadNum", unReadNum);
    }


    /**
     * 离线视频-来电过期-读取提示语
     */
    public String getOfflineVideoCallToast(){
        return sharePreferenceUtils.getStringSP("offlineVideoCallOverdueToast");
    }

    /**
     * 离线视频-来电过期-保存提示语
     */
    public void setOfflineVideoCallToast(String toast){
        sharePreferenceUtils.setStringSP("offlineVideoCallOverdueToast", toast);
    }

    /**
     * Joins ids with "_" in list order, e.g. ["a","b","c"] becomes "a_b_c"; a null or empty list
     * stores "", which clears the user's entry.
     */
    public void setAppStoreUpdateItems(String userId, List<String> updateItemIds) {
        String updateAppIds = "";
        if (updateItemIds != null && updateItemIds.size() > 0) {
            updateAppIds = updateItemIds.get(0);
            for (int i = 1; i < updateItemIds.size(); i++) {
                updateAppIds += "_" + updateItemIds.get(i);
            }
        }
        sharePreferenceUtils.setStringSP(userId + "_update_app_ids", updateAppIds);
        LogUtil.d(TAG, "setAppStoreUpdateItems:userId:" + userId + ",updateAppIds:" + updateAppIds);
    }

    /**
     * Reverses setAppStoreUpdateItems: "a_b_c" yields [a, b, c], and a missing or blank value
     * yields a new empty list, never null. Because "_" is the separator, an id that itself
     * contains "_" comes back split into several ids. The list is a fresh ArrayList, so callers
     * may change it.
     */
    public List<String> getAppStoreUpdateItemIds(String userId) {
        List<String> appIds = new ArrayList<>();
        String updateAppIds = sharePreferenceUtils.getStringSP(userId + "_update_app_ids");
        if (!StringUtils.isBlank(updateAppIds)) {
            String[] updateAppIdsArray = updateAppIds.split("_");
            if (updateAppIdsArray != null && updateAppIdsArray.length > 0) {
                for (int i = 0; i < updateAppIdsArray.length; i++) {
                    appIds.add(updateAppIdsArray[i]);
                }
            }
        }
        return appIds;
    }

    /**
     * Read-modify-write over the stored list: appId is appended only if absent, and the order is
     * kept. With "a_b" stored, appId "c" gives "a_b_c", while appId "a" rewrites the same "a_b".
     */
    public void handleAppUpdateItem(String userId, String appId) {
        List<String> appIds = getAppStoreUpdateItemIds(userId);
        if (!appIds.contains(appId)) {
            appIds.add(appId);
        }
        setAppStoreUpdateItems(userId, appIds);
    }

    /**
     * Per-app int state, keyed "AutoUpdate_" plus appId; it reads 0 when never set.
     */
    public void setAutoUpdate(String appId, int state) {
        sharePreferenceUtils.setIntSP("AutoUpdate_" + appId, state);
    }

    public int getAutoUpdate(String appId) {
        return sharePreferenceUtils.getIntSP("AutoUpdate_" + appId, 0);
    }

    public void setDownApk(String appId, boolean state) {
        sharePreferenceUtils.setBooleanSP("DownLoad_" + appId, state);
    }

    /**
     * No default is passed here, so the result for a missing key comes from the one-argument
     * getBooleanSP overload.
     */
    public boolean getDownApk(String appId) {
        return sharePreferenceUtils.getBooleanSP("DownLoad_" + appId);
    }

    public void setApkSize(String appId, int size) {
        sharePreferenceUtils.setIntSP(appId + "_ApkSize", size);
    }

    public int getApkSize(String appId) {
        return sharePreferenceUtils.getIntSP(appId + "_ApkSize", 0);
    }

    /**
     * Per-app download id; the getter returns 0 when none is stored, so a stored 0 cannot be told
     * apart from a missing one.
     */
    public void setApkDownloadId(String appId, long id) {
        sharePreferenceUtils.setLongSP(appId + "_DownId", id);
    }

    public long getApkDownloadId(String appId) {
        return sharePreferenceUtils.getLongSP(appId + "_DownId", 0);
    }

    public void setLastLoginType(int type) {
        sharePreferenceUtils.setIntSP("lastLoginType", type);
    }


    public int getLastLoginType() {
        return sharePreferenceUtils.getIntSP("lastLoginType", 0);
    }

    public void setThirdPartLoginProfile(String profile) {
        sharePreferenceUtils.setStringSP("thirdPartLoginPortrait", profile);
    }

    public String getThirdPartLoginProfile() {
        return sharePreferenceUtils.getStringSP("thirdPartLoginPortrait");
    }

    public void setThirdPartLoginName(String name) {
        sharePreferenceUtils.setStringSP("thirdPartLoginName", name);
    }

    public String getThirdPartLoginName() {
        return sharePreferenceUtils.getStringSP("thirdPartLoginName");
    }


    /**
     * Keyed by parent, so each parent keeps its own last user id.
     */
    public void setLastOneKeyHomeUserId(String parent,String userId) {
        sharePreferenceUtils.setStringSP(parent + "_LastOneKeyHome", userId);
    }

    public String getLastOneKeyHomeUserId(String parent) {
        return sharePreferenceUtils.getStringSP(parent + "_LastOneKeyHome");
    }

    /**
     * Saves the lock flag per user and logs it under the video-call tag.
     */
    public void setOneKeyHomeLocked(String userId,Boolean isLock){
        sharePreferenceUtils.setBooleanSP(userId + "_OneKeyHomeLocked", isLock);
        LogUtil.d(TAG+"_Video_Call","setOneKeyHome -"+userId+"- "+((isLock==true)?"locked":"unlock"));
    }

    /**
     * True only when the stored lock is true and AppContext reports the app is not in the
     * background. For example, locked but backgrounded gives false, and unlocked gives false
     * whatever the foreground state. The foreground state is checked on each call, not cached.
     */
    public boolean isOneKeyHomeLockWithUserId(String userId){
        boolean isForeground=false;
        boolean isLoop=false;
        boolean isLock = sharePreferenceUtils.getBooleanSP(userId + "_OneKeyHomeLocked",false);
        isForeground = !AppContext.getInstance().isAppInBackground();
        if(isLock && isForeground) {
            isLoop = true;
        }else {
            isLoop = false;
        }
        LogUtil.d(TAG + "_Video_Call", "OneKeyHome -"+userId+"-  isLocked:"+isLock+",forgound:"+isForeground+",result:" + isLoop);
        return isLoop;
    }

    /**
     * Per-user counter under "_Comment_News"; each write and read is also logged with the value
     * and user id.
     */
    public void setSocailNewCommentOrLikeNum(String userId,int redPointSocail){
        sharePreferenceUtils.setIntSP(userId+ "_Comment_News",redPointSocail);
        LogUtil.d(TAG,"test redPointSocial setSocailNewCommentOrLikeNum:"+ redPointSocail+",userId:"+userId);

    }

    public int getSocailNewCommentOrLikeNum(String userId){
        int redPointSocial = sharePreferenceUtils.getIntSP(userId + "_Comment_News",0);
        LogUtil.d(TAG,"test redPointSocial getSocailNewCommentOrLikeNum:"+redPointSocial+",userId:"+userId);
        return  redPointSocial;
    }

    /**
     * Per-user flag that defaults to false until setSocailHasNewFeed stores true.
     */
    public boolean socailHasNewFeed(String userId) {
        return sharePreferenceUtils.getBooleanSP(userId+ "_NewFeed",false);
    }

    /**
     * 保存是否朋友圈是否有新鲜事
     */
    public void setSocailHasNewFeed(String userId,boolean newFeed){
        sharePreferenceUtils.setBooleanSP(userId+"_NewFeed",newFeed);
        LogUtil.d(TAG,"test redPointSocial setSocailHasNewFeed:"+newFeed);
    }

    /**
     * The TCP failover address is kept as separate global ip and port strings plus a long stamp;
     * none of these keys is per user, and the stamp reads 0 when unset.
     */
    public void saveFailOver_Tcp_Ip(String ip){
        sharePreferenceUtils.setStringSP("_FailOver_tcp_ip", ip);
    }

    public String getFailOver_Tcp_Ip(){
        return sharePreferenceUtils.getStringSP("_FailOver_tcp_ip");
    }

    public void saveFailOver_Tcp_Port(String port){
        sharePreferenceUtils.setStringSP("_FailOver_tcp_port", port);
    }

    public String getFailOver_Tcp_Port(){
        return sharePreferenceUtils.getStringSP("_FailOver_tcp_port");
    }

    public void saveFailOver_Tcp_Stamp(long stamp){
        sharePreferenceUtils.setLongSP("_FailOver_Tcp_Stamp", stamp);
    }

    public long getFailOver_Tcp_Stamp(){
        return sharePreferenceUtils.getLongSP("_FailOver_Tcp_Stamp",0);
    }

    /**
     * HTTP counterpart of the TCP failover entries, same layout with its own keys.
     */
    public void saveFailOver_Http_Ip(String ip){
        sharePreferenceUtils.setStringSP("_FailOver_http_ip", ip);
    }

    public String getFailOver_Http_Ip(){
        return sharePreferenceUtils.getStringSP("_FailOver_http_ip");
    }

    public void saveFailOver_Http_Port(String port){
        sharePreferenceUtils.setStringSP("_FailOver_http_port", port);
    }

    public String getFailOver_Http_Port(){
        return sharePreferenceUtils.getStringSP("_FailOver_http_port");
    }

    public void saveFailOver_Http_Stamp(long stamp){
        sharePreferenceUtils.setLongSP("_FailOver_Http_Stamp", stamp);
    }

    public long getFailOver_Http_Stamp(){
        return sharePreferenceUtils.getLongSP("_FailOver_Http_Stamp",0);
    }


    /**
     * Per-user error text under userId + "_errorStr"; it is logged on write.
     */
    public void setLoginError(String userId, String str){
        sharePreferenceUtils.setStringSP(userId+"_errorStr", str);
        LogUtil.d(TAG,"test KillOff setLoginError:"+ str);
    }

    public String getLoginError(String userId){
        return sharePreferenceUtils.getStringSP(userId+"_errorStr");
    }

    public boolean hasGuideViewShown(){
        return sharePreferenceUtils.getBooleanSP("_GuideView_hasShow",false);
    }

    public void setGuideViewShown(boolean show){
        sharePreferenceUtils.setBooleanSP("_GuideView_hasShow", show);
    }

    /**
     * Global long that reads 0 until first set.
     */
    public void setServerTimeStampDelta(long stamp){
        sharePreferenceUtils.setLongSP("_ServerTimeDelta",stamp);
    }

    public long getServerTimeStampDelta(){
        return sharePreferenceUtils.getLongSP("_ServerTimeDelta",0);
    }

    /**
     * The key is spelled "Insall", and getTryLoginedOnFirstInstall reads the same spelling, so
     * both must change together or saved flags will no longer be found.
     */
    public void setTryLoginedOnFirstInsall(String userId,boolean hasLogined){
        sharePreferenceUtils.setBooleanSP(userId+"_TryLoginedOnFirstInsall",hasLogined);
    }
    /**
     * 保存功能引导视频(AutoRecordVideo)动态是否已读
     */
    public void setAutoRecordVideoReaded(String userId, String itemId, boolean hasReaded) {
        // The key joins userId and itemId with "_", e.g. ("42", "7") gives
        // "42_7_VideoItemHasReaded", so each item is tracked per user.
        sharePreferenceUtils.setBooleanSP(userId + "_" + itemId + "_VideoItemHasReaded", hasReaded);
    }

    /**
     * 获取功能引导视频(AutoRecordVideo)动态是否已读
     */
    public boolean getAutoRecordVideoReaded(String userId, String itemId) {
       return sharePreferenceUtils.getBooleanSP(userId + "_" + itemId + "_VideoItemHasReaded", false);
    }
    /**
     * Reads the key written by setTryLoginedOnFirstInsall, defaulting to false.
     */
    public boolean getTryLoginedOnFirstInstall(String userId){
       return sharePreferenceUtils.getBooleanSP(userId+"_TryLoginedOnFirstInsall",false);
    }

    /**
     * 设置首页底部虚拟按键的高度
     */
    public void setHomeNavBarBottom(int bottom){
        // Global int, not per user; the getter returns 0 until it is set.
        sharePreferenceUtils.setIntSP("HomeNavBarBottom_height",bottom);
    }

    public int getHomeNavBarBottom(){
        return sharePreferenceUtils.getIntSP("HomeNavBarBottom_height",0);
    }

    /**
     * Global long that reads 0 when never saved.
     */
    public void setLastSDCardEnoughStamp(long stamp){
        sharePreferenceUtils.setLongSP("_LastSDCardEnoughStamp",stamp);
    }


    public long getLastSDCardEnoughStamp(){
        return sharePreferenceUtils.getLongSP("_LastSDCardEnoughStamp",0);
    }


    /**
     * Per-user long count under userId + "_Upload_Photos", defaulting to 0.
     */
    public long getFamilyAlbumUploadNums(String userId){
        return sharePreferenceUtils.getLongSP(userId+"_Upload_Photos",0);
    }

    public void setFamilyAlbumUpLoadNums(String userId,long uploadNums){
        sharePreferenceUtils.setLongSP(userId+"_Upload_Photos",uploadNums);
    }

    public boolean hasFeeds(String userId){
        return sharePreferenceUtils.getBooleanSP(userId+"_HasFeed",false);
    }


    public void setHasFeeds(String userId,boolean hasFeed ){
        LogUtil.d(TAG,"setHasFeeds:"+userId+",hasFeed:"+hasFeed);
        sharePreferenceUtils.setBooleanSP(userId+"_HasFeed",hasFeed);
    }


    /**
     * Has no key of its own: a user counts as new until setHasFeeds(userId, true) has been stored.
     */
    public boolean isNewFamilyAlbumUser(String userId){
       return  !hasFeeds(userId);
    }

    public void setHasShowFamilyAlbumOpenDialog(String userId,boolean hasShow){
        LogUtil.d(TAG,"setHasShowFamilyAlbumOpenDialog:"+userId+",hasShow:"+hasShow);
        sharePreferenceUtils.setBooleanSP(userId+"_HasShowFamilyAlbumOpenDialog",hasShow);
    }

    public boolean hasShowFamilyAlbumOpenDialog(String userId){
       return sharePreferenceUtils.getBooleanSP(userId+"_HasShowFamilyAlbumOpenDialog",false);
    }


    /**
     * Per-user flag that stays false until the setter below stores true.
     */
    public boolean hasShowSocialUpgrade2AlbumDialog(String userId){
       return sharePreferenceUtils.getBooleanSP(userId+"_ShowSocialUpgrade2Album",false);
    }


    public void setHasShowSocialUpgrade2AlbumDialog(String userId,boolean hasShow){
        LogUtil.d(TAG,"setHasShowSocialUpgrade2AlbumDialog:"+userId+",hasShow:"+hasShow);
        sharePreferenceUtils.setBooleanSP(userId+"_ShowSocialUpgrade2Album",hasShow);
    }

    /**
     * 是否通过推送唤醒APP
     */
    public void setWakeUpThroughPush(boolean wakeUpThroughPush){
        LogUtil.d(TAG,"WakeUpThroughPush:" + wakeUpThroughPush);
        sharePreferenceUtils.setBooleanSP("WakeUpThroughPush",wakeUpThroughPush);
    }
    public boolean isWakeUpThrouhgPush(){
        // No default is passed, so an unset value depends on the one-argument getBooleanSP
        // overload.
        return sharePreferenceUtils.getBooleanSP("WakeUpThroughPush");
    }
}
