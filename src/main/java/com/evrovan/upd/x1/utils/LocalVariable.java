/*
 * Persists app settings, per-user flags, cached server JSON and small records in one Android
 * SharedPreferences file through a single, eagerly created instance. Nearly every public method is
 * a thin pair that builds a key, often by joining a fixed tag with a user id, family id, device
 * id, app version code or today's date, and hands it to the typed saveXxxSP/getXxxSP helpers near
 * the bottom. When nothing is stored, a getter returns that helper's default. Cached lists and
 * beans are kept as JSON text and turned back into objects with Gson or org.json on read. Methods
 * keyed on getLocalUserId or getLocalFamilyId read those ids at each call, so they must be stored
 * before values land under the intended key. saveObject and getObject map a bean's declared fields
 * to separate keys by reflection.
 */
package com.evrovan.upd.x1.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.AppStore;
import com.evrovan.upd.x1.bean.AutoSwitchBean;
import com.evrovan.upd.x1.bean.CloudAlbumBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.FaceTimeTcpBean;
import com.evrovan.upd.x1.bean.HabitSetBean;
import com.evrovan.upd.x1.bean.HeadlineBean;
import com.evrovan.upd.x1.bean.HealthParentBean;
import com.evrovan.upd.x1.bean.NewsCloumnListBean;
import com.evrovan.upd.x1.bean.NewsColumnBean;
import com.evrovan.upd.x1.bean.NewsColumnItemBean;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.bean.RoleBean;
import com.evrovan.upd.x1.bean.SceneBean;
import com.evrovan.upd.x1.bean.ScheduleStoryBean;
import com.evrovan.upd.x1.bean.StoryBean;
import com.evrovan.upd.x1.bean.StoryNewsListBean;
import com.evrovan.upd.x1.bean.TimoFeatureSupportBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.bean.VoiceChangeBean;
import com.evrovan.upd.x1.bean.shopping.ShoppingPopItem;
import com.evrovan.upd.x1.fragment.MainMoreFunctionEnum;
import com.evrovan.upd.x1.gallery.ImageItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地SharedPreferences变量存放类
 */
public final class LocalVariable {

    /**
     * Log tag used by the debug output in this class.
     */
    public static final String TAG = "LocalVariable";

    /**
     * Held only for saveStrSP, which reopens the same named preferences file through it. Android
     * hands back one shared instance per file name within a process, so those writes are seen by
     * reads through preferences.
     */
    private Context mContext = AppContext.getContext();
    /**
     * All keys of this class live in one private preferences file.
     * Per-user, per-family and per-device values are kept apart only by key prefixes and suffixes.
     */
    private SharedPreferences preferences = AppContext.getContext().getSharedPreferences("com.evrovan.upd.x1", Context.MODE_PRIVATE);

    /**
     * Created when the class loads, so AppContext.getContext() must already return a usable
     * context by the first use of LocalVariable. The field initialisers above call
     * getSharedPreferences on whatever it returns.
     */
    private static LocalVariable instance = new LocalVariable();

    private LocalVariable() {
    }

    /**
     * Returns the one shared instance. The constructor is private, so no other instance can be
     * created.
     */
    public static LocalVariable getInstance() {
        return instance;
    }

    /**
     * Guide flags read false when never saved, so on a fresh install every guide counts as not yet
     * shown.
     */
    public void saveShowGuide1(boolean bool) {
        saveBoolSP("ShowGuide1", bool);
    }

    public boolean getShowGuide1() {
        return getBoolSP("ShowGuide1", false);
    }

    public void saveShowGuide2(boolean bool) {
        saveBoolSP("ShowGuide2", bool);
    }

    public boolean getShowGuide2() {
        return getBoolSP("ShowGuide2", false);
    }

    public void saveShowGuide3(boolean bool) {
        saveBoolSP("ShowGuide3", bool);
    }

    public boolean getShowGuide3() {
        return getBoolSP("ShowGuide3", false);
    }

    /**
     * Unlike the guide flags, this defaults to true, so a fresh install reports a first login
     * until saveFirst(false) is stored.
     */
    public boolean getFirst() {
        return getBoolSP("LoginFirst", true);
    }

    public void saveShowGuide31(boolean bool) {
        saveBoolSP("ShowGuide31", bool);
    }

    public void saveFirst(boolean bool) {
        saveBoolSP("LoginFirst", bool);
    }

    public void saveShowGuide11(boolean bool) {
        saveBoolSP("ShowGuide11", bool);
    }

    public boolean getShowGuide11() {
        return getBoolSP("ShowGuide11", false);
    }

    public boolean getShowGuide31() {
        return getBoolSP("ShowGuide31", false);
    }

    //根据userid存储位置信息
    public void savePosition(String uid, PositionBean pos) {
        // Stored under pb_ plus the user id; for example uid 42 gives key pb_42, which getPosition
        // reads back.
        saveStrSP("pb_" + uid, JsonUtils.toJson(pos));
    }

    /**
     * Returns null when nothing is stored, because TextUtils.isEmpty catches getStrSP's empty
     * default before Gson runs.
     */
    public PositionBean getPosition(String uid) {
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<PositionBean>() {
        }.getType();
        String temp = getStrSP("pb_" + uid);
        if (TextUtils.isEmpty(temp))
            return null;
        return gson.fromJson(temp, type);
    }

    //每天日程故事
    public void saveScheduleEveryday(String uid, ScheduleStoryBean data) {
        // Keeps at most one entry per type by dropping the old one and appending data at the end.
        // Example: stored types [1, 2]; saving type 2 leaves [1, new 2], and saving type 3 gives
        // [1, 2, 3].
        List<ScheduleStoryBean> temp = getScheduleEveryday(uid);
        if (temp != null) {
            for (ScheduleStoryBean temp1 : temp) {
                if (temp1.type == data.type) {
                    // The break right after remove ends the for-each before its iterator advances
                    // again, which avoids the ConcurrentModificationException a further step would
                    // throw.
                    temp.remove(temp1);
                    break;
                }
            }
        } else {
            // Nothing stored yet: getScheduleEveryday gave null because Gson returns null for the
            // empty default string.
            temp = new ArrayList<ScheduleStoryBean>();
        }
        temp.add(data);
        Gson gson = new Gson();
        saveStrSP("ScheduleStoryEveryday_" + uid, gson.toJson(temp).toString());
    }

    /**
     * Gson returns null for the empty string that is read when nothing was saved, so callers get
     * null rather than an empty list.
     */
    public ArrayList<ScheduleStoryBean> getScheduleEveryday(String uid) {
        String strBindUser = getStrSP("ScheduleStoryEveryday_" + uid);
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<ScheduleStoryBean>>() {
        }.getType();
        return gson.fromJson(strBindUser, type);
    }

    //儿童情景本地存储
    public void saveScene(String uid, SceneBean scene) {
        Gson gson = new Gson();
        // The whole bean is stored as JSON, and getScene hands back the raw text, leaving parsing
        // to the caller.
        saveStrSP("Scene_" + uid, gson.toJson(scene).toString());
    }

    public String getScene(String uid) {
        return getStrSP("Scene_" + uid);
    }

    public void saveShortCuts(String uid, JSONArray cuts) {
        // Stores the array's JSON text, which getShortCuts later reads back through Gson as a
        // List<String>.
        saveStrSP("ShortCut_" + uid, cuts.toString());
    }

    /**
     * Returns null when nothing is stored, since Gson maps the empty default to null.
     */
    public List<String> getShortCuts(String uid) {
        String strBindUser = getStrSP("ShortCut_" + uid);
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<String>>() {
        }.getType();
        return gson.fromJson(strBindUser, type);
    }

    public void saveInstallApps(String installappsstring, long userid) {
        // The long id becomes decimal text, so saveInstallApps(text, 42) and getInstallApps("42")
        // meet at key installapps_42.
        saveStrSP("installapps_" + userid, installappsstring);
    }

    public List<AppStore> getInstallApps(String userid) {
        String strBindUser = getStrSP("installapps_" + userid);
        // Blank text returns null before Gson runs.
        if (StringUtils.isBlank(strBindUser)) {
            return null;
        }
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<AppStore>>() {
        }.getType();
        return gson.fromJson(strBindUser, type);
    }

    public void saveHeadlineTop5(String headlinelistString, String userid) {
        // The caller passes ready-made JSON text; it is stored unchanged and only parsed on read.
        saveStrSP("headlinetop_" + userid, headlinelistString);
    }

    public List<HeadlineBean> getHeadlineTop5(String userid) {
        String strHeadLineTop5 = getStrSP("headlinetop_" + userid);
        if (StringUtils.isBlank(strHeadLineTop5)) {
            return null;
        }
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<HeadlineBean>>() {
        }.getType();
        return gson.fromJson(strHeadLineTop5, type);
    }

    public void saveMediaInfos(String mediainfosString) {
        // The key uses the family id current at call time; for example family 7 writes
        // mediainfo_7. After the local family id changes, getMediaInfos reads a different entry.
        saveStrSP("mediainfo_" + getLocalFamilyId(), mediainfosString);
    }

    public List<StoryBean> getMediaInfos() {
        // There is no empty check here; Gson turns the empty default into null.
        String strMedialInfos = getStrSP("mediainfo_" + getLocalFamilyId());
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<StoryBean>>() {
        }.getType();
        return gson.fromJson(strMedialInfos, type);
    }

    public void saveAutoShut(String uid, AutoSwitchBean bean) {
        Gson gson = new Gson();
        // The bean is written as JSON; getAutoShut reverses it with the same class and returns
        // null when the key is empty.
        saveStrSP("autoswitch_" + uid, gson.toJson(bean));
    }

    public AutoSwitchBean getAutoShut(String uid) {
        String temp = getStrSP("autoswitch_" + uid);
        if (!Utils.isEmpty(temp)) {
            Gson gson = new Gson();
            return gson.fromJson(temp, AutoSwitchBean.class);
        }
        return null;
    }

    public void setEnteredFence(boolean enter) {
        saveBoolSP("EnteredFence", enter);
    }

    public boolean getEnteredFence() {
        // Defaults to false when never set.
        return getBoolSP("EnteredFence");
    }

    public void setRings(String ringString) {
        // The key carries no user or family id, so one ring list serves whichever user is signed
        // in.
        saveStrSP("preinstall_ring", ringString);
    }

    /**
     * Parsed into a list only when the stored text is not empty; otherwise null is returned.
     */
    public List<RingBean> getRings() {
        String temp = getStrSP("preinstall_ring");
        if (!Utils.isEmpty(temp)) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<RingBean>>() {
            }.getType();
            return gson.fromJson(temp, type);
        }
        return null;
    }

    public void setRoles(String roleString) {
        saveStrSP("role", roleString);
    }

    public List<RoleBean> getRoles() {
        String temp = getStrSP("role");
        if (!Utils.isEmpty(temp)) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<RoleBean>>() {
            }.getType();
            return gson.fromJson(temp, type);
        }
        return null;
    }

    public int getSendStoryToTimo() {
        // Reads 0 when never set.
        return getIntSP("SendStoryToTimo");
    }

    public void setSendStoryToTimo(int send) {
        saveIntSP("SendStoryToTimo", send);
    }

    public void saveFirmwareVersion(String version, String macaddress) {
        // The key is the MAC text followed by _updateversion; for example mac m1 gives
        // m1_updateversion.
        saveStrSP(macaddress + "_updateversion", version);
    }

    public String getFirmwareVersion(String macaddress) {
        return getStrSP(macaddress + "_updateversion");
    }

    public void saveFirmwareVersionUpdateDialog(String macaddress, String version, boolean show) {
        // One flag per device and version, keyed mac, underscore, version; m1 and 2.0 give m1_2.0,
        // so each new version starts unset (false) again.
        saveBoolSP(macaddress + "_" + version, show);
    }

    public boolean getFirmwareVersionUpdateDialog(String macaddress, String version) {
        return getBoolSP(macaddress + "_" + version);
    }

    public void setMedicalParent(HealthParentBean medicalParent) {
        // The key comes from the bean's own userid field, and getMedicalParent looks it up by that
        // same id; the bean serialises itself with toJSONString.
        saveStrSP("Health_Parent_" + medicalParent.userid, medicalParent.toJSONString());
    }

    public String getMedicalParent(String userid) {
        return getStrSP("Health_Parent_" + userid);
    }

    public void setMedicalStepRank(String userid, String String) {
        saveStrSP("Medical_Step_Rank_" + userid, String);
    }

    public String getMedicalStepRank(String userid) {
        return getStrSP("Medical_Step_Rank_" + userid);
    }

    public void setMedicalMedals(String userid, String String) {
        saveStrSP("Medical_Medals_" + userid, String);
    }

    public String getMedicalMedals(String userid) {
        return getStrSP("Medical_Medals_" + userid);
    }

    public void setMedicalReport(String userid, String String) {
        // The key has a double underscore before the id. getMedicalReport uses the same spelling,
        // so both must change together.
        saveStrSP("Medical_Report__" + userid, String);
    }

    public String getMedicalReport(String userid) {
        return getStrSP("Medical_Report__" + userid);
    }

    public void setHealthInfo(String strings) {
        // Family-scoped: the key is the current family id followed by __medical_profile.
        saveStrSP(getLocalFamilyId() + "__medical_profile", strings);
    }

    public String getHealthInfo() {
        return getStrSP(getLocalFamilyId() + "__medical_profile");
    }

    public void setHealthPrompt(String userid, int show) {
        // Both health prompt values are ints per user and read 0 when nothing is stored.
        saveIntSP("health_prompt_" + userid, show);
    }

    public int getHealthPrompt(String userid) {
        return getIntSP("health_prompt_" + userid);
    }

    public void setHealthRedPoint(String userid, int show) {
        saveIntSP("health_rp_" + userid, show);
    }

    public int getHealthRedPoint(String userid) {
        return getIntSP("health_rp_" + userid);
    }

    public void setCurrentLongitude(double longitude) {
        // Stored as text built by string concatenation, for example 121.5 becomes "121.5", because
        // SharedPreferences has no double type.
        saveStrSP("currentlongitude", longitude + "");
    }

    public String getCurrentLongitude() {
        String temp = getStrSP("currentlongitude");
        // A never-set value comes back as the empty default and is reported as "0.0", so callers
        // can still parse it as a number.
        if ("".equals(temp))
            return "0.0";
        return temp;
    }

    public void setCurrentLatitude(double latitude) {
        saveStrSP("currentlatitude", latitude + "");
    }

    public String getCurrentLatitude() {
        String temp = getStrSP("currentlatitude");
        if ("".equals(temp))
            return "0.0";
        return temp;
    }

    public void setCurLocTime() {
        // Stamps the current wall-clock time in milliseconds; getCurLocTime gives 0 until this has
        // run.
        saveLongSP("CurLocTime", System.currentTimeMillis());
    }

    public long getCurLocTime() {
        return getLongSP("CurLocTime");
    }

    public void setFenceFirstView(int v) {
        saveIntSP("FenceFirstView", v);
    }

    public int getFenceFirstView() {
        return getIntSP("FenceFirstView");
    }

    public void setFenceEditNotice(int idx) {
        // Bits accumulate: the new value is OR-ed into what is stored, so this method can set bits
        // but never clear them. Example: with 1 stored, setFenceEditNotice(4) saves 5; a later
        // setFenceEditNotice(1) still saves 5.
        idx = instance.getFenceEditNotice() | idx;
        saveIntSP("FenceEditNotice", idx);
    }

    public int getFenceEditNotice() {
        return getIntSP("FenceEditNotice");
    }

    public void setHealthOpen(boolean open) {
        // Keyed per signed-in user. getHealthOpen defaults to true, so health starts open for a
        // user with nothing stored.
        saveBoolSP("HealthOpen_" + LocalVariable.getInstance().getLocalUserId(), open);
    }

    public boolean getHealthOpen() {
        return getBoolSP("HealthOpen_" + LocalVariable.getInstance().getLocalUserId(), true);
    }

    public void setInitPushCount(int count) {
        saveIntSP("initPushCount", count);
    }

    public int getInitPushCount() {
        return getIntSP("initPushCount");
    }

    public void setOpenCount(int count) {
        // The app version code is part of the key, so the count starts again from 0 after each
        // version change; version 120 uses open_120 and version 121 uses open_121.
        saveIntSP("open_" + String.valueOf(Utils.getVersionCode()), count);
    }

    public int getOpenCount() {
        return getIntSP("open_" + String.valueOf(Utils.getVersionCode()));
    }

    public void setCheckPush(int flag) {
        // Uses the same per-version keying as the open count, so this flag reads 0 again for each
        // new app version.
        saveIntSP("CheckPushService_" + String.valueOf(Utils.getVersionCode()), flag);
    }

    public int getCheckPush() {
        return getIntSP("CheckPushService_" + String.valueOf(Utils.getVersionCode()));
    }

    public void setUploadLogDate(String date) {
        saveStrSP("upload_adsorb_log", date);
    }

    public String getUploadLogDate() {
        return getStrSP("upload_adsorb_log");
    }

    public void setClickAssociator(String mac, int click) {
        // Per-device click value, keyed by the mac argument; 0 until set.
        saveIntSP("associator_click_" + mac, click);
    }

    public int getClickAssociator(String mac) {
        return getIntSP("associator_click_" + mac);
    }

    public void setAssociator(int assoc) {
        saveIntSP("associator", assoc);
    }

    public int getAssociator() {
        return getIntSP("associator");
    }

    public void setNewFeedback(boolean show) {
        // Per-user key. If no user id is stored, the prefix is empty and the key becomes
        // _hasNewFeedBack.
        saveBoolSP(getLocalUserId() + "_hasNewFeedBack", show);
    }

    public boolean hasNewFeedback() {
        return getBoolSP(getLocalUserId() + "_hasNewFeedBack");
    }

    public void setFirstViewQQ(boolean first) {
        // Not user-scoped, unlike the bind-failure flags below, so it holds across accounts on
        // this install.
        saveBoolSP("viewQQBind", first);
    }

    public boolean getFirstViewQQ() {
        return getBoolSP("viewQQBind");
    }

    public void setQQBindFailed(boolean failed) {
        saveBoolSP(getLocalUserId() + "_QQBindFailed", failed);
    }

    public boolean getQQBindFailed() {
        return getBoolSP(getLocalUserId() + "_QQBindFailed", false);
    }

    public void setQQConnectFailView(boolean show) {
        saveBoolSP(getLocalUserId() + "_QQBindFail", show);
    }

    public boolean getQQConnectFailView() {
        return getBoolSP(getLocalUserId() + "_QQBindFail", false);
    }

    public void setFirstViewPhone(boolean first) {
        saveBoolSP("viewPhoneBind", first);
    }

    public boolean getFirstViewPhone() {
        return getBoolSP("viewPhoneBind");
    }

    public void setPhoneBindFailed(boolean failed) {
        // This pair's key ends in Failed, while the view pair below ends in Fail, so the two flags
        // are separate entries.
        saveBoolSP(getLocalUserId() + "_PhoneBindFailed", failed);
    }

    public boolean getPhoneBindFailed() {
        return getBoolSP(getLocalUserId() + "_PhoneBindFailed", false);
    }

    public void setPhoneBindFailView(boolean show) {
        saveBoolSP(getLocalUserId() + "_PhoneBindFail", show);
    }

    public boolean getPhoneBindFailView() {
        return getBoolSP(getLocalUserId() + "_PhoneBindFail");
    }

    public void setFirstViewAlarm(boolean first) {
        saveBoolSP("viewAccompany", first);
    }

    public boolean getFirstViewAlarm() {
        return getBoolSP("viewAccompany");
    }

    public void setDefaultAlarm(boolean del) {
        // Stored per user under the _del suffix; reads false when unset.
        saveBoolSP(getLocalUserId() + "_del", del);
    }

    public boolean getDefaultAlarm() {
        return getBoolSP(getLocalUserId() + "_del");
    }

    //首页推送总开关
    public void setHomeNotify(boolean value) {
        // The three home notification switches are per user and read false when never written.
        saveBoolSP(getLocalUserId() + "_homenotify", value);
    }

    public boolean getHomeNotify() {
        return getBoolSP(getLocalUserId() + "_homenotify");
    }

    //首页消息推送
    public void setMsgNotify(boolean value) {
        saveBoolSP(getLocalUserId() + "_msgnotify", value);
    }

    public boolean getMsgNotify() {
        return getBoolSP(getLocalUserId() + "_msgnotify");
    }

    //首页设置推送
    public void setSetUpNotify(boolean value) {
        saveBoolSP(getLocalUserId() + "_setupnotify", value);
    }

    public boolean getSetUpNotify() {
        return getBoolSP(getLocalUserId() + "_setupnotify");
    }

    /**
     * 腾米推送
     *
     * @param value
     */
    public void setTimoNotify(String userId, boolean value) {
        // Takes the user id as an argument instead of reading the signed-in one, so it can be set
        // for any user id the caller passes.
        saveBoolSP(userId + "_timonotify", value);
    }

    public boolean getTimoNotify(String userId) {
        return getBoolSP(userId + "_timonotify");
    }

    public void setCheckSystemContact(boolean checked) {
        saveBoolSP(getLocalUserId() + "_systemcontact", checked);
    }

    public boolean getCheckSystemContact() {
        return getBoolSP(getLocalUserId() + "_systemcontact");
    }

    /**
     * 本地userid
     *
     * @return
     */
    public String getLocalUserId() {
        // Many keys in this class are built from this value. It returns the empty string until
        // something is stored under userid, and clear() removes it again.
        return getStrSP("userid");
    }

    /**
     * 本地familyid
     *
     * @return
     */
    public String getLocalFamilyId() {
        // Family-scoped keys (media infos, health info, invite info, SOS status, saveObject
        // prefixes and more) are built from this value at each call. Changing it with
        // setLocalFamilyId switches which entries those methods see.
        return getStrSP("familyid");
    }

    public void setLocalFamilyId(String familyid) {
        saveStrSP("familyid", familyid);
    }

    /**
     * 本地phone
     *
     * @return
     */
    public String getLocalPhone() {
        return getStrSP("phone");
    }

    public String getToken() {
        return getStrSP("token");
    }

    public void setToken(String token) {
        // clear() wipes the token together with everything else in this file.
        saveStrSP("token", token);
    }

    public void saveChatNewNum(int num) {
        saveIntSP("chatnewnum", num);
    }

    public void setFirstViewPhoneCall(boolean first) {
        saveBoolSP("viewPhoneCall", first);
    }

    public boolean getFirstViewPhoneCall() {
        return getBoolSP("viewPhoneCall");
    }

    public void setFirstViewHealthHome(boolean viewed) {
        saveBoolSP("viewHealthHome", viewed);
    }

    public boolean getFirstViewHealthHome() {
        return getBoolSP("viewHealthHome");
    }

    public void setSetToBind(boolean set) {
        saveBoolSP("settobind", set);
    }

    public boolean getSetToBind() {
        return getBoolSP("settobind");
    }

    public void setAutoUpdate(String familyId, int autoUpdate) {
        // Per family; reads 0 when unset.
        saveIntSP("AutoUpdate_" + familyId, autoUpdate);
    }

    public int getAutoUpdate(String familyId) {
        return getIntSP("AutoUpdate_" + familyId);
    }

    public void setDownApk(String md5, boolean isDown) {
        // Keyed by the md5 argument, so the flag follows that value rather than the app version.
        saveBoolSP("DownLoad_" + md5, isDown);
    }

    public boolean getDownApk(String md5) {
        return getBoolSP("DownLoad_" + md5);
    }

    public void setApkSize(String md5, int apkSize) {
        // Size is stored as an int under md5 followed by _ApkSize; reads 0 when unknown.
        saveIntSP(md5 + "_ApkSize", apkSize);
    }

    public int getApkSize(String md5) {
        return getIntSP(md5 + "_ApkSize");
    }

    public void setInviteInfo(String inviteinfo) {
        // The key is the bare family id with no prefix or suffix. saveVoiceChangeInfo writes the
        // same key, so the two values replace each other.
        saveStrSP(instance.getLocalFamilyId(), inviteinfo);
    }

    public String getInviteInfo() {
        return getStrSP(instance.getLocalFamilyId());
    }

    public void setInviteCode(String inviteCode) {
        saveStrSP("InviteCode", inviteCode);
    }

    public String getInviteCode() {
        return getStrSP("InviteCode");
    }

    /**
     * 家庭二维码
     *
     * @param qrcode
     */
    public void saveFamilyQrcode(String qrcode) {
        // Per family: the current family id followed by _family_qrcode.
        saveStrSP(instance.getLocalFamilyId() + "_family_qrcode", qrcode);
    }

    /**
     * 根据localFamilyId获取本地家庭二维码
     *
     * @return
     */
    public String getFamilyQrcode() {
        return getStrSP(instance.getLocalFamilyId() + "_family_qrcode");
    }

    /**
     * 获取家庭权限, 这个不是管理者权限，而是个人的权限，用于手表端的功能显示，但口令如果有管理员的口令则是管理员权限
     *
     * @return
     */
    public String getLocalPermission() {
        return getStrSP("Permission");
    }

    /**
     * 设置本地家庭权限
     *
     * @param permission
     */
    public void setLocalPermission(String permission) {
        saveStrSP("Permission", permission);
    }

    /**
     * 获取是否是手表管理者
     *
     * @return
     */
    public String getManagePermission(String power) {
        // A pure string check that does not touch preferences: returns "1" when any
        // comma-separated token is exactly "1", otherwise "-1". Example: "2,1,3" gives "1", while
        // "11,2" and "" give "-1", because tokens are compared whole and not trimmed.
        String permission = "-1";
        String[] split = power.split(",");
        for (String s : split) {
            if (s.equals("1"))
                permission = s;
        }
        return permission;
    }

    public void setLoadingInfo(String loadingInfo) {
        // The key joins the family id and Loading with no separator; family 7 gives 7Loading.
        saveStrSP(instance.getLocalFamilyId() + "Loading", loadingInfo);
    }

    public String getLoadingInfo() {
        return getStrSP(instance.getLocalFamilyId() + "Loading");
    }

    public long getUploadPhotos() {
        // Per user, again with no separator before Upload_Photos; reads 0 until a time is stored.
        return getLongSP(instance.getLocalUserId() + "Upload_Photos");
    }

    /**
     * 上次上传的时间戳
     *
     * @param time
     */
    public void setUploadPhotos(long time) {
        saveLongSP(instance.getLocalUserId() + "Upload_Photos", time);
    }

    public void setKitId(int id) {
        // Kit and group tag ids are global rather than per user, and read 0 when unset.
        saveIntSP("Kit_Id", id);
    }

    public int getKitId() {
        return getIntSP("Kit_Id");
    }

    public void setGroupTagsId(int id) {
        saveIntSP("Group_Tags_Id", id);
    }

    public int getGroupTagsId() {
        return getIntSP("Group_Tags_Id");
    }

    public void setYouZanDefaultUrlStr(String youzanurl) {
        saveStrSP("Shopping_YouZan_Url", youzanurl);
    }

    /**
     * Expects a JSON array of objects with name and url, and builds a name-to-url map. Objects
     * missing either key are skipped, and a later duplicate name overwrites an earlier one.
     * Returns null for empty text, an empty array or any parse error. Example:
     * [{"name":"a","url":"u1"},{"name":"b"}] gives {a=u1}.
     */
    public HashMap<String, String> getYouZanDefaultUrl() {
        String youzanurl = getStrSP("Shopping_YouZan_Url");
        if (!Utils.isEmpty(youzanurl)) {
            try {
                JSONArray youzanArr = new JSONArray(youzanurl);
                if (youzanArr.length() > 0) {
                    HashMap<String, String> youzanMap = new HashMap<>();
                    for (int i = 0; i < youzanArr.length(); i++) {
                        // getJSONObject throws if an element is not an object, and the catch then
                        // returns null for the whole map.
                        JSONObject object = youzanArr.getJSONObject(i);
                        if (object != null && object.has("name") && object.has("url")) {
                            youzanMap.put(object.getString("name"), object.getString("url"));
                        }
                    }
                    return youzanMap;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 存储字符串内容
     *
     * @param key
     * @param value
     */
    public void saveStrSP(String key, String value) {
        // Opens the file by name through mContext instead of using preferences. The name matches,
        // so both refer to the same data.
        SharedPreferences sp = mContext.getSharedPreferences("com.evrovan.upd.x1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its success result is dropped.
        editor.commit();
    }

    /**
     * 获取字符串内容
     *
     * @param key
     * @return
     */
    public String getStrSP(String key) {
        // Returns the empty string when the key is absent; callers here test for it with isEmpty,
        // isBlank or a comparison with "".
        return preferences.getString(key, "");
    }

    public String getStrSP(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * 存储bool类型的键值对
     *
     * @param key
     * @param value
     */
    public void saveBoolSP(String key, Boolean value) {
        // The boxed value is unboxed for putBoolean, so passing null throws NullPointerException.
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * 获取bool类型的值
     *
     * @return
     */

    public Boolean getBoolSP(String key) {
        // Returns false for absent keys; the two-argument form below takes a different default.
        return preferences.getBoolean(key, false);
    }

    public Boolean getBoolSP(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * 存储int类型键值对
     *
     * @param key
     * @param value
     */
    public void saveIntSP(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * 提取int类型键值数据
     *
     * @param key
     * @return
     */
    public int getIntSP(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * Same as getIntSP, except that absent keys read as 1.
     */
    public int getIntSP1(String key) {
        return preferences.getInt(key, 1);
    }

    public void saveLongSP(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public long getLongSP(String key) {
        // Returns 0 when the key is absent, which timestamp getters in this class pass on
        // unchanged.
        return preferences.getLong(key, 0);
    }

    /**
     * Writes each field declared by obj's class (not inherited ones) as its own key, in one edit
     * committed at the end. With a non-empty clazz the key is family id, clazz and field name
     * joined by underscores; family 7, clazz c and field f give 7_c_f. With an empty clazz the key
     * is just f. obj must not be null, since getClass is called on it.
     */
    public synchronized void saveObject(String clazz, Object obj) {
        String namePrefix = "";
        if (clazz != null && clazz.length() > 0) {
            namePrefix = instance.getLocalFamilyId() + "_" + clazz + "_";
        }
        Class m = obj.getClass();
        SharedPreferences.Editor editor = preferences.edit();
        Field[] p = m.getDeclaredFields();
        for (int i = 0; i < p.length; i++) {
            Field field = p[i];
            // setAccessible lets private fields be read.
            field.setAccessible(true);
            try {
                if (null != field.getName()) {
                    // A null field removes its key, so a later getObject gets the default for it.
                    // Primitive fields are never null and are always written.
                    if (null == field.get(obj))
                        editor.remove(namePrefix + field.getName());
                    else {
                        // Logs each non-null field's name, type and value before it is written.
                        LogUtil.e("lv", "lv.field name===" + field.getName() + "\ntype===" + field.getType() + "\nget(obj)==" + field.get(obj));
                        // Only String, int, boolean, long, double and float fields are written.
                        // Class.toString gives "class java.lang.String" for String and the bare
                        // name for primitives, so boxed types such as Integer match no branch and
                        // are skipped. Doubles go through Float.parseFloat and putFloat, so they
                        // keep only float precision.
                        if (field.getType().toString().equals("class java.lang.String"))
                            editor.putString(namePrefix + field.getName(), field.get(obj).toString());
                        else if (field.getType().toString().equals("int"))
                            editor.putInt(namePrefix + field.getName(), Integer.parseInt(field.get(obj).toString()));
                        else if (field.getType().toString().equals("boolean"))
                            editor.putBoolean(namePrefix + field.getName(), Boolean.parseBoolean(field.get(obj).toString()));
                        else if (field.getType().toString().equals("long"))
                            editor.putLong(namePrefix + field.getName(), Long.parseLong(field.get(obj).toString()));
                        else if (field.getType().toString().equals("double") || field.getType().toString().equals("float"))
                            editor.putFloat(namePrefix + field.getName(), Float.parseFloat(field.get(obj).toString()));
                    }
                }
            } catch (NumberFormatException e) {
                // A failing field is logged and skipped; the remaining fields are still written
                // and committed.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        editor.commit();
    }

    @SuppressWarnings("unchecked")
    public Object getObject(Class<?> mclass, String clazz) {
        Object obj = null;
        try {
            String namePrefix = "";
            if (clazz != null && clazz.length() > 0) {
                namePrefix = instance.getLocalFamilyId() + "_" + clazz + "_";
            }
            // mclass needs an accessible no-argument constructor. If creation fails, the catch
            // leaves obj null, and null is returned.
            obj = mclass.newInstance();
            Field[] field = mclass.getDeclaredFields();
            for (int i = 0; i < field.length; i++) {
                Field f = field[i];
                f.setAccessible(true);

                Object vobj = null;
                Class type = f.getType();
                // Each value read is turned into text and passed to a String constructor of the
                // field's type to build vobj.
                if (type.toString().equals("class java.lang.String"))
                    vobj = type.getConstructor(String.class).newInstance(preferences.getString(namePrefix + f.getName(), ""));
                else if (type.toString().equals("int"))
                    vobj = type.getConstructor(String.class).newInstance("" + preferences.getInt(namePrefix + f.getName(), -1));
                else if (type.toString().equals("boolean"))
                    vobj = type.getConstructor(String.class).newInstance("" + preferences.getBoolean(namePrefix + f.getName(), false));
                else if (type.toString().equals("long"))
                    vobj = type.getConstructor(String.class).newInstance("" + preferences.getLong(namePrefix + f.getName(), -1l));
                else if (type.toString().equals("double") || type.toString().equals("float"))
                    vobj = type.getConstructor(String.class).newInstance("" + preferences.getFloat(namePrefix + f.getName(), -1f));
                // Fields whose modifier text ends with final are left at their constructed value.
                if (null != vobj) {
                    if (null == Modifier.toString(f.getModifiers()) || !Modifier.toString(f.getModifiers()).endsWith("final"))
                        f.set(obj, vobj);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop. Fields handled before it keep their values, and the
            // partly filled object is returned.
            e.printStackTrace();
        }
        return obj;
    }

    public boolean remove(String key) {
        // Returns commit's result, which is true when the removal was written to disk.
        return preferences.edit().remove(key).commit();
    }

    public void saveSetStr(String key, Set<String> value) {
        preferences.edit().putStringSet(key, value).commit();
    }

    /**
     * 本地文字标记(存放文件夹)
     *
     * @return
     */
    public String getLocalTextTag() {
        return getStrSP("local_text_tag");
    }

    public void saveLocalTextTag(String local_text_tag_text) {
        saveStrSP("local_text_tag", local_text_tag_text);
    }

    /**
     * 本地地点标记(存放文件夹)
     *
     * @return
     */
    public String getLocalLocationTag() {
        return getStrSP("local_location_tag");
    }

    public void saveLocalLocationTag(String local_text_tag_location) {
        saveStrSP("local_location_tag", local_text_tag_location);
    }

    /**
     * 是否邀请过（家长）
     *
     * @return
     */
    public boolean isInviteParent() {
        return getBoolSP("invite_parent");
    }

    public void saveInviteParent() {
        // This method only sets true; the flag reads false again after clear() or
        // remove("invite_parent").
        saveBoolSP("invite_parent", true);
    }

    /**
     * 是否邀请过（监护人）
     *
     * @return
     */
    public boolean isInviteGrandParent() {
        return getBoolSP("invite_grand_parent");
    }

    public void saveInviteGrandParent() {
        saveBoolSP("invite_grand_parent", true);
    }

    /**
     * 极密上次拍摄时间
     *
     * @param time
     */
    public void setCameraTime(long time) {
        // Stores the time under CameraTime; getCameraTime reads 0 until it is set.
        saveLongSP("CameraTime", time);
    }

    public long getCameraTime() {
        return getLongSP("CameraTime");
    }

    /**
     * 上次更新通知栏时的照片数量
     *
     * @param time
     */
    public void setLastPicNum(long time) {
        // The value is stored as a long under last_pic and reads 0 when unset.
        saveLongSP("last_pic", time);
    }

    public long getLastPicNum() {
        return getLongSP("last_pic");
    }

    public void setTimoFriendApplysForHomeRed(String userid, int flag) {
        // Per-user int flag for the home red dot on friend requests; reads 0 when unset.
        saveIntSP(userid + "_friend_applys_point", flag);
    }

    public int getTimoFriendApplysForHomeRed(String userid) {
        return getIntSP(userid + "_friend_applys_point");
    }

    public void setFriendListApplyView(String userid, boolean flag) {
        saveBoolSP(userid + "_show_applyNumView", flag);
    }

    public int getTimoMsgBoxForHomeRed(String userid) {
        // Per-user message-box red-dot flag, kept apart from the friend-request flag by its own
        // suffix; reads 0 when unset.
        return getIntSP(userid + "_msgBox_newmsg_point");
    }

    public void setTimoMsgBoxForHomeRed(String userid, int flag) {
        saveIntSP(userid + "_msgBox_newmsg_point", flag);
    }

    public boolean getFriendListApplyView(String userid) {
        return getBoolSP(userid + "_show_applyNumView");
    }

    public void setFriendHomeApplyView(String userid, boolean flag) {
        saveBoolSP(userid + "_showHome_applyNumView", flag);
    }

    public boolean getFriendHomeApplyView(String userid) {
        return getBoolSP(userid + "_showHome_applyNumView");
    }

    public void setHeadPortraits(String headPortraitsStr, int watchVersion) {
        // One package is stored per watch version; version 3 is stored under Portraits_3.
        saveStrSP("Portraits_" + watchVersion, headPortraitsStr);
    }

    public List<PortraitPackageBean.Portraits> getHeadPortraits(int watchVersion) {
        String headPortraitsStr = getStrSP("Portraits_" + watchVersion);
        if (!Utils.isEmpty(headPortraitsStr)) {
            // The whole package is parsed, and only its portraits list is returned; returns null
            // when no text is stored for that version.
            PortraitPackageBean portraitPackage = new Gson().fromJson(headPortraitsStr, PortraitPackageBean.class);
            return portraitPackage.portraits;

        }
        return null;
    }

    public String getLocalPortraitId() {
        // Per user: the user id followed by _portraitId.
        return getStrSP(getLocalUserId() + "_portraitId");
    }

    public void setLocalPortraitId(String portraitId) {
        saveStrSP(getLocalUserId() + "_portraitId", portraitId);
    }

    public void saveLastCallTime(long time) {
        saveLongSP("local_last_call", time);
    }

    public long getLastCallTime() {
        return getLongSP("local_last_call");
    }

    public void saveShortNum(String shortNum) {
        saveStrSP("shortnum", shortNum);
    }

    public String getShortNum() {
        return getStrSP("shortnum");
    }

    public void saveShortByby_id(long baby_id) {
        saveLongSP("ShortNum_BabyId", baby_id);
    }

    public long getShortBaby_id() {
        return getLongSP("ShortNum_BabyId");
    }

    public void saveShortNumShow(boolean show) {
        saveBoolSP("shortnumshow", show);
    }

    public boolean isShortNumShow() {
        return getBoolSP("shortnumshow");
    }

    public void saveInputPanelType(String userId, int type) {
        saveIntSP(userId + "_InputPanelType", type);
    }

    public int getInputPanelType(String userId) {
        return getIntSP(userId + "_InputPanelType");
    }

    public void saveInputPanelText(String userId, String text) {
        saveStrSP(userId + "_InputPanelText", text);
    }

    public String getInputPanelText(String userId) {
        return getStrSP(userId + "_InputPanelText");
    }

    public void saveGuideBlackList(long baby_Id, String userid) {
        // The black list is one comma-joined string of babyId_userid entries, and an existing
        // entry returns early, so none is added twice. Starting from empty, the first save of baby
        // 5 and user 9 stores ",5_9" with a leading comma; adding baby 6 then gives ",5_9,6_9".
        String oldList = getGuideBlackList();
        String[] exits = oldList.split(",");
        for (int i = 0; i < exits.length; i++) {
            if (exits[i].equals(baby_Id + "_" + userid))
                return;
        }
        // '_' is a char, but the left side is already a String, so it is appended as the
        // underscore character and the entry matches the check above.
        saveStrSP("guide_black_list", oldList + "," + baby_Id + '_' + userid);
    }

    public String getGuideBlackList() {
        return getStrSP("guide_black_list");
    }

    public void saveLogSwitch(long enable) {
        // The switch is stored as a long per user and reads 0 when unset.
        saveLongSP(getLocalUserId() + "_LogSwitch", enable);
    }

    public long getLogSwitch() {
        return getLongSP(getLocalUserId() + "_LogSwitch");
    }

    public void setSOSStatus(int status) {
        // Per family: the family id followed by _SOS_Switch.
        saveIntSP(getLocalFamilyId() + "_SOS_Switch", status);
    }

    public int getSOSStatus() {
        return getIntSP(getLocalFamilyId() + "_SOS_Switch");
    }

    public void saveTimoFeatureSupport(String userId, TimoFeatureSupportBean data) {
        Gson gson = new Gson();
        // Stored as JSON; getTimoFeatureSupport returns the raw text, leaving parsing to the
        // caller.
        saveStrSP("TimoFeatureSupport_" + userId, gson.toJson(data).toString());
    }

    public String getTimoFeatureSupport(String userId) {
        return getStrSP("TimoFeatureSupport_" + userId);
    }

    /**
     * 取当前补丁版本号
     *
     * @return 补丁版本号
     */
    public String getCurrentPatchVersion(int type) {
        // The key is the type number followed by _pathVersion; type 1 gives 1_pathVersion, the
        // same spelling setCurrentPatchVersion writes.
        return getStrSP(type + "_pathVersion");
    }

    /**
     * 设置当前补丁版本号
     *
     * @param patchVersion 补丁版本号
     */
    public void setCurrentPatchVersion(int type, String patchVersion) {
        LocalVariable.getInstance().saveStrSP(type + "_pathVersion",
                patchVersion);
    }

    public int getShortNumTipsShowTimes() {
        // Per-user show count under _ShowShortNumTipsCount; reads 0 when unset.
        return getIntSP(getLocalUserId() + "_ShowShortNumTipsCount");
    }

    public void setShortNumTipsShowTimes(int count) {
        saveIntSP(getLocalUserId() + "_ShowShortNumTipsCount", count);
    }

    public void setBabyCloudAlbum(String uid, String Cloudalbum) {
        // Raw JSON for one device's cloud album, parsed on read by getBabyCloudAlum.
        saveStrSP(uid + "_cloudAlbum", Cloudalbum);
    }

    public CloudAlbumBean getBabyCloudAlum(String uid) {
        // Returns null when nothing is stored or the text fails to parse. Otherwise it returns a
        // bean filled from the keys present, and absent keys leave the bean's own defaults.
        CloudAlbumBean cBean = null;
        String album = getStrSP(uid + "_cloudAlbum");
        if (!Utils.isEmpty(album)) {
            cBean = new CloudAlbumBean();
            try {
                JSONObject object = new JSONObject(album);
                if (object.has("switch")) {
                    cBean.setCloudPhoto_switch(object.getInt("switch"));
                }
                if (object.has("storage_used")) {
                    cBean.setStorage_used(object.getString("storage_used"));
                }
                if (object.has("storage_remain")) {
                    cBean.setStorage_remain(object.getString("storage_remain"));
                }
                if (object.has("storage_total")) {
                    cBean.setStorage_total(object.getString("storage_total"));
                }
                if (object.has("has_more")) {
                    cBean.setHas_more(object.getInt("has_more"));
                }
                if (object.has("upload_mode")) {
                    cBean.setUpload_mode(object.getInt("upload_mode"));
                }
                if (object.has("free_space")) {
                    int hasFreeSpace = object.getInt("free_space");
                    // free_space 1 means true; any other number means false.
                    cBean.setHas_free_space(hasFreeSpace == 1);
                }
                List<ImageItem> photoes = new ArrayList<>();
                if (object.has("medias")) {
                    JSONArray mediasArray = object.getJSONArray("medias");
                    if (mediasArray != null) {
                        for (int i = 0; i < mediasArray.length(); i++) {
                            JSONObject mediasObject = mediasArray.getJSONObject(i);
                            ImageItem ci = new ImageItem();
                            if (mediasObject.has("type")) {
                                // type "video" maps to mediaType 1 and any other type to 0; an
                                // item without type keeps ImageItem's default.
                                if ("video".equals(mediasObject.getString("type")))
                                    ci.mediaType = 1;
                                else ci.mediaType = 0;
                            }
                            if (mediasObject.has("tiny_url")) {
                                ci.thumbnailPath = mediasObject.getString("tiny_url");
                            }
                            if (mediasObject.has("large_url")) {
                                ci.imagePath = mediasObject.getString("large_url");
                            }
                            if (mediasObject.has("video_url")) {
                                ci.videoPath = mediasObject.getString("video_url");
                            }
                            if (mediasObject.has("length")) {
                                ci.videoLength = mediasObject.getInt("length");
                            }
                            if (mediasObject.has("id")) {
                                ci.imageId = mediasObject.getString("id");
                            }
                            if (mediasObject.has("time")) {
                                ci.stamp = mediasObject.getLong("time");
                            }
                            // Video items show their thumbnail as the image, so imagePath is
                            // replaced by tiny_url even when large_url was present.
                            if (ci.mediaType == 1) {
                                ci.imagePath = ci.thumbnailPath;
                            }
                            photoes.add(ci);
                        }
                    }

                }
                // The bean's photo list is replaced only when at least one media item was read; an
                // empty or missing medias array leaves it as constructed.
                if (photoes.size() > 0) {
                    cBean.getPhotoes().clear();
                    cBean.getPhotoes().addAll(photoes);
                }

            } catch (Exception e) {
                // Any JSON error, including a media element that is not an object, discards the
                // partly built bean.
                LogUtil.d("getBabyCloudAlum:", e.getLocalizedMessage());
                return null;
            }
        }
        return cBean;
    }

    /**
     * 云相册存储空间不足，提示次数
     *
     * @param imei
     */
    public int getCloudAlbumNoSpaceTipShowTimes(String imei) {
        // A per-device count of how often the no-space tip was shown; reads 0 when unset.
        return getIntSP(imei + "_cloudAlbumNoSpace");
    }

    public void setCloudAlbumNoSpaceTipShowTimes(String imei, int count) {
        saveIntSP(imei + "_cloudAlbumNoSpace", count);
    }

    public void setCloudAlbumNewFunRead(String imei, boolean read) {
        saveBoolSP(imei + "_CloudAlbumNewFunSaw", read);
    }

    /**
     * 未查看云相册新功能
     *
     * @param imei
     * @return
     */
    public boolean isCloudAlbumNewFunUnRead(String imei) {
        // A badge is unread only when the device is known, its product_version and the device
        // itself both pass the cloudAlbum feature check, and the saw flag has not been set.
        // Example: device found, both checks true, flag unset gives true; after
        // setCloudAlbumNewFunRead(imei, true) it gives false.
        DeviceBean devicebean = FamilyUtils.getDeviceBean(imei);
        if (devicebean == null)
            return false;
        boolean show = MainMoreFunctionEnum.cloudAlbum.accept(devicebean.product_version)
                && MainMoreFunctionEnum.cloudAlbum.accept(devicebean);
        boolean read = getBoolSP(imei + "_CloudAlbumNewFunSaw", false);
        return show && !read;
    }


    public boolean hasNewFunsUnRead(String imei) {

        // True when any of the four checks named here is true. || stops at the first true one, so
        // later checks and their logging may not run. The remote photo, dubbing and app store
        // badges are not part of this result.
        return isCloudAlbumNewFunUnRead(imei) || isNewThingsNewFunUnRead(imei) || isTeemoNewsFunUnRead(imei) || isAliPayNewFunUnRead(imei);
    }


    public void cacheNewsColumnsList(String userId, String json) {
        saveStrSP(userId + "_newsColumnsList", json);
    }

    public List<NewsColumnBean> getCachedNewsColumnsList(String userId) {
        String json = getStrSP(userId + "_newsColumnsList");
        // Reads the per-user cached columns JSON and converts it through parseColumnsList.
        return parseColumnsList(json);
    }

    public List<NewsColumnBean> parseColumnsList(String json) {
        // If the parsed list is null, columns.size() throws inside the try, and an empty list is
        // returned.
        ArrayList<NewsCloumnListBean.NewsCloumnItemBean> columns = (ArrayList<NewsCloumnListBean.NewsCloumnItemBean>) JsonUtils.fromJson(json, new TypeToken<List<NewsCloumnListBean.NewsCloumnItemBean>>() {
        }.getType());
        List<NewsColumnBean> rslt = new ArrayList<>();
        try {
            for (int i = 0; i < columns.size(); i++) {
                rslt.add(columns.get(i).convert());
            }
        } catch (Exception e) {
            // 解析失败时返回已转换的部分
        }
        return rslt;
    }

    public void cacheNewColomnItemTotalCount(long columnId, int count) {
        // Keyed by column id; column 12 uses 12_ItemTotalCount, and the count reads 0 when unset.
        saveIntSP(columnId + "_ItemTotalCount", count);
    }

    public int getCachedNewColumnItemCount(long columnId) {
        return getIntSP(columnId + "_ItemTotalCount");
    }


    public void cacheNewColumnItemList(long columnId, String json) {
        saveStrSP(columnId + "_ColumnItemList", json);
    }

    public List<NewsColumnItemBean> getCachedColumnItemList(long columnId) {
        String json = getStrSP(columnId + "_ColumnItemList");
        return parseNewCoumnItemList(json);
    }

    public List<NewsColumnItemBean> parseNewCoumnItemList(String json) {
        // Follows the same steps as parseColumnsList for column items, so a null parsed list also
        // ends in an empty result.
        ArrayList<StoryNewsListBean.StoryNewsItemBean> columnItems = (ArrayList<StoryNewsListBean.StoryNewsItemBean>) JsonUtils.fromJson(json, new TypeToken<List<StoryNewsListBean.StoryNewsItemBean>>() {
        }.getType());
        List<NewsColumnItemBean> rslt = new ArrayList<>();
        try {
            for (int i = 0; i < columnItems.size(); i++) {
                rslt.add(columnItems.get(i).convert());
            }
        } catch (Exception e) {
            // 解析失败时返回已转换的部分
        }
        return rslt;
    }

    /**
     * Same rule as the cloud album badge, using the newThings feature check and the
     * _NewThingsNewFunSaw flag that setNewThingsNewFunRead writes.
     */
    public boolean isNewThingsNewFunUnRead(String imei) {
        DeviceBean devicebean = FamilyUtils.getDeviceBean(imei);
        if (devicebean == null)
            return false;
        boolean show = MainMoreFunctionEnum.newThings.accept(devicebean.product_version)
                && MainMoreFunctionEnum.newThings.accept(devicebean);
        boolean read = getBoolSP(imei + "_NewThingsNewFunSaw", false);
        return show && !read;
    }

    /**
     * Same rule as the cloud album badge with the alipay feature check, and it also logs its
     * result at debug level.
     */
    public boolean isAliPayNewFunUnRead(String imei) {
        DeviceBean devicebean = FamilyUtils.getDeviceBean(imei);
        if (devicebean == null)
            return false;
        boolean show = MainMoreFunctionEnum.alipay.accept(devicebean.product_version)
                && MainMoreFunctionEnum.alipay.accept(devicebean);
        boolean read = getBoolSP(imei + "_AlipayNewFunSaw", false);
        Log.d(TAG, "isAliPayNewFunUnRead:" + (show && !read));
        return show && !read;
    }


    /**
     * Same rule for remote photo, with the flag written by setRemotePhotoNewFunRead.
     */
    public boolean isRemotePhotoNewFunUnRead(String imei) {
        DeviceBean devicebean = FamilyUtils.getDeviceBean(imei);
        if (devicebean == null)
            return false;
        boolean show = MainMoreFunctionEnum.remotephoto.accept(devicebean.product_version)
                && MainMoreFunctionEnum.remotephoto.accept(devicebean);
        boolean read = getBoolSP(imei + "_RemotePhotoNewFunSaw", false);
        return show && !read;
    }

    public void setRemotePhotoNewFunRead(String imei, boolean read) {
        saveBoolSP(imei + "_RemotePhotoNewFunSaw", read);

    }

    /**
     * Same rule for the interestingdubbing feature, using the _InstestNewFunSaw flag.
     */
    public boolean isInstestNewFunUnRead(String imei) {
        DeviceBean devicebean = FamilyUtils.getDeviceBean(imei);
        if (devicebean == null)
            return false;
        boolean show = MainMoreFunctionEnum.interestingdubbing.accept(devicebean.product_version)
                && MainMoreFunctionEnum.interestingdubbing.accept(devicebean);
        boolean read = getBoolSP(imei + "_InstestNewFunSaw", false);
        return show && !read;
    }

    public void setInstestNewFunRead(String imei, boolean read) {
        saveBoolSP(imei + "_InstestNewFunSaw", read);
    }

    /**
     * Same rule for the app store feature, using the _AppStoreNewFunSaw flag.
     */
    public boolean isAppStoreNewFunUnRead(String imei) {
        DeviceBean devicebean = FamilyUtils.getDeviceBean(imei);
        if (devicebean == null)
            return false;
        boolean show = MainMoreFunctionEnum.appstore.accept(devicebean.product_version)
                && MainMoreFunctionEnum.appstore.accept(devicebean);
        boolean read = getBoolSP(imei + "_AppStoreNewFunSaw", false);
        return show && !read;
    }

    public void setAppStoreNewFunRead(String imei, boolean read) {
        saveBoolSP(imei + "_AppStoreNewFunSaw", read);
    }

    public void setNewThingsNewFunRead(String imei, boolean read) {
        saveBoolSP(imei + "_NewThingsNewFunSaw", read);
    }


    /**
     * Same rule for the teemoNews feature, using the _TeemoNewsNewFunSaw flag that
     * setTeemoNewsFunRead writes.
     */
    public boolean isTeemoNewsFunUnRead(String imei) {
        DeviceBean devicebean = FamilyUtils.getDeviceBean(imei);
        if (devicebean == null)
            return false;
        boolean show = MainMoreFunctionEnum.teemoNews.accept(devicebean.product_version)
                && MainMoreFunctionEnum.teemoNews.accept(devicebean);
        boolean read = getBoolSP(imei + "_TeemoNewsNewFunSaw", false);
        return show && !read;
    }

    public void setTeemoNewsFunRead(String imei, boolean read) {
        saveBoolSP(imei + "_TeemoNewsNewFunSaw", read);
    }

    public void setTeemoHeadLineOpen(String userid, int flag) {
        // Per-user int flag; reads 0 when unset.
        saveIntSP(userid + "_teemoHeadLineOpen", flag);
    }

    public void setAlipayNewFunHasRead(String imei, boolean read) {
        saveBoolSP(imei + "_AlipayNewFunSaw", read);

    }

    public int getTeemoHeadLineOpen(String userid) {
        return getIntSP(userid + "_teemoHeadLineOpen");
    }

    public void setTeemoHeadLineDownloadDataLane(String userid, int flag) {
        saveIntSP(userid + "_teemoHeadLineDowndata_lane", flag);
    }

    public int getTeemoHeadLineDownloadDataLane(String userid) {
        return getIntSP(userid + "_teemoHeadLineDowndata_lane");
    }

    public void setCurrentFaceTimeApply(FaceTimeTcpBean.FaceTimeBean bean) {
        // Stored through saveObject with clazz currentFaceTimeApply, so each field lands under
        // familyId_currentFaceTimeApply_fieldName for the family that is current now.
        saveObject("currentFaceTimeApply", bean);
    }

    public FaceTimeTcpBean.FaceTimeBean getCurrentFaceTimeApply() {
        // Must be read while the same family id is current as when it was saved; otherwise the
        // keys miss and fields get getObject's defaults.
        return (FaceTimeTcpBean.FaceTimeBean) getObject(FaceTimeTcpBean.FaceTimeBean.class, "currentFaceTimeApply");
    }

    public void setAppIntallTimeStamp(long time) {
        // Stores the install timestamp; getAppInstallTimeStamp reads 0 until it is set.
        saveLongSP("AppInstallTime", time);
    }

    public long getAppInstallTimeStamp() {
        return getLongSP("AppInstallTime");
    }


    public void setNewInstall(boolean newInstall) {
        saveBoolSP("newInstall", newInstall);
    }

    public boolean getNewInstall() {
        return getBoolSP("newInstall");
    }

    public void setSelfPosition(String babyId, String position) {
        // Raw position JSON per baby id; getSelfPositionBean parses it.
        saveStrSP(babyId + "_selfposition", position);
    }

    public String getSelfPosition(String babyId) {
        return getStrSP(babyId + "_selfposition");
    }


    public PositionBean getSelfPositionBean(String babyId) {
        // Returns null when the stored text is empty or not a JSON object, since new JSONObject
        // throws in both cases. Keys missing from a valid object leave the bean's fields unset.
        String strPosition = getSelfPosition(babyId);
        PositionBean position = new PositionBean();
        try {
            JSONObject objectSelf = new JSONObject(strPosition);
            if (objectSelf.has("longitude"))
                position.longitude = objectSelf.getString("longitude");
            if (objectSelf.has("latitude"))
                position.latitude = objectSelf.getString("latitude");
        } catch (Exception e) {
            position = null;
            e.printStackTrace();
        }
        return position;
    }

    public String getOfflineVideoCallToast() {
        return getStrSP("offlineVideoCallOverdueToast");
    }

    public void setOfflineVideoCallToast(String content) {
        // A new Throwable is passed so that the log records the call stack of whoever set the
        // toast text.
        Logu.e("", "setOfflineVideoCallToast " + content, new Throwable());
        saveStrSP("offlineVideoCallOverdueToast", content);
    }

    public void saveHabitTrainSet(String babyId, String set) {
        saveStrSP(babyId + "_habit_set", set);
    }

    public HabitSetBean getHabitTrainSet(String babyId) {
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<HabitSetBean>() {
        }.getType();
        String temp = getStrSP(babyId + "_habit_set");
        // Empty text returns null before Gson parses it.
        if (TextUtils.isEmpty(temp))
            return null;
        return gson.fromJson(temp, type);
    }

    public void saveShoppingPopList(String weeks, List<ShoppingPopItem> data) {
        // The key is today's date text from TimestampUtils followed by an underscore and weeks, so
        // the list is tied to the day it was saved.
        if (data == null || data.size() <= 0)
            saveStrSP(TimestampUtils.getTimeStringYMD_1(System.currentTimeMillis()) + "_" + weeks, "");
        Gson gson = new Gson();
        saveStrSP(TimestampUtils.getTimeStringYMD_1(System.currentTimeMillis()) + "_" + weeks, gson.toJson(data).toString());
    }

    public List<ShoppingPopItem> getShoppingPopList(String weeks) {
        // Built from the current date, so a list saved on an earlier day is not found; the empty
        // default then gives null from Gson.
        String temp = getStrSP(TimestampUtils.getTimeStringYMD_1(System.currentTimeMillis()) + "_" + weeks);
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<ShoppingPopItem>>() {
        }.getType();
        return gson.fromJson(temp, type);
    }

    public void setBabyTrace(String babyId, String familyid, String trace) {
        // The key puts the family id before the baby id; family 7 and baby 3 give 7_3_TRACE.
        saveStrSP(familyid + "_" + babyId + "_TRACE", trace);
    }

    public String getBabyTrace(String babyId, String familyid) {
        return getStrSP(familyid + "_" + babyId + "_TRACE");
    }

    public void setAnswerCenterHasUnReadMsg(String phone, boolean read) {
        LogUtil.d(TAG, "setAnswerCenterHasUnReadMsg:" + read + ",userId:" + phone);
        // The key is the given id plus _answerCenter_msg; getNumAnswerCenterHasUnReadMsg reads the
        // same key through getIntSP1, with default 1.
        saveBoolSP(phone + "_answerCenter_msg", read);
    }

    public boolean getAnswerCenterHasUnReadMsg(String phone) {
        return getBoolSP(phone + "_answerCenter_msg", false);
    }

    public int getNumAnswerCenterHasUnReadMsg(String phone) {
        return getIntSP1(phone + "_answerCenter_msg");
    }


    public void setSelectedShoppingTab(String phone, String selctedShopping) {
        LogUtil.d(TAG, "setSelectedShoppingTab:" + phone + ",tabName:" + selctedShopping);
        // Per-id key ending in _ShoppingSeleced; getSelectedShoppingTab returns "" when unset.
        saveStrSP(phone + "_ShoppingSeleced", selctedShopping);
    }

    public String getSelectedShoppingTab(String phone) {
        return getStrSP(phone + "_ShoppingSeleced");
    }

    public void setRemotePhotoTime(String phone, long time) {
        // Per-id long timestamp; getRemotePhotoTime reads 0 until it is set.
        saveLongSP(phone + "_remotephoto_time", time);
    }

    public long getRemotePhotoTime(String phone) {
        return getLongSP(phone + "_remotephoto_time");
    }

    /**
     * 变声信息保存
     * level
     */
    public void saveVoiceChangeInfo(String level) {
        // The key is the bare family id, the same key setInviteInfo writes.
        saveStrSP(instance.getLocalFamilyId(), level);

    }

    public VoiceChangeBean getVoiceChangeInfo() {
        // Gson returns null for the empty default, so an unset value gives null.
        String level = getStrSP(instance.getLocalFamilyId(), "");
        Gson gson = new Gson();
        return gson.fromJson(level, VoiceChangeBean.class);

    }

    public void setFirstViewMagic(boolean first) {
        saveBoolSP("ViewMagic", first);
    }

    public boolean getFirstViewMagic() {
        return getBoolSP("ViewMagic");
    }


    /**
     * @param product 是否为production环境
     */
    public void switchProductionEnv(boolean product) {
        // Logs the switch and stores it under productionEnv in this class's file.
        Logu.e("switchProductionEnv " + product);
        saveBoolSP("productionEnv", product);
    }

    /**
     * @return 是否启用stetho
     */
    public boolean getEnableStetho() {
        // Read from URLSP's store, not from this class's preferences, so clear() here does not
        // reset it.
        return URLSP.getInstance().getBoolSP("enable_stetho", false);
    }

    public void saveEnableStetho(boolean saveEnableStetho) {
        URLSP.getInstance().saveBoolSP("enable_stetho", saveEnableStetho);
    }

    /**
     * 清除所有信息
     */
    public void clear() {
        // Erases every key in this file, including user id, token, family id and all cached data,
        // synchronously; URLSP values such as enable_stetho stay.
        preferences.edit().clear().commit();
    }

    public void setUnfinishVoice(long ctime, boolean read) {
        // The key is user id, underscore and ctime; user 9 and ctime 1000 give 9_1000.
        saveBoolSP(getLocalUserId() + "_" + ctime, read);
    }

    public boolean viewUnfinishVoice(long ctime) {
        return getBoolSP(getLocalUserId() + "_" + ctime, false);
    }

    public void saveTodayStory(String story) {
        saveStrSP("todaystory", story);
    }

    /**
     * Returns null when nothing is stored; otherwise the JSON is parsed into a TrackBean.
     */
    public TrackBean getTodayStory() {
        String todaystory = getStrSP("todaystory");
        if (!Utils.isEmpty(todaystory)) {
            Gson gson = new Gson();
            return gson.fromJson(todaystory, TrackBean.class);
        }
        return null;
    }

    public void saveAppStoreList(String type, String result) {
        // The key is user id, underscore and type, so each list type has its own entry per user.
        saveStrSP(getLocalUserId() + "_" + type, result);
    }

    public List<AppStore> getAppStoreList(String type) {
        String strAppStore = getStrSP(getLocalUserId() + "_" + type);
        Gson gson = new Gson();
        Type type1 = new TypeToken<List<AppStore>>() {
        }.getType();
        // Gson returns null for the empty default, so an unset list comes back as null.
        return gson.fromJson(strAppStore, type1);
    }


    public void saveMapType(int mapType) {
        saveIntSP("map_type", mapType);
    }

    public int getMapType() {
        // 0 means never set and is reported as 2, so a stored 0 also reads back as 2.
        int mapType = getIntSP("map_type");
        if (mapType == 0)
            mapType = 2;
        return mapType;
    }


    //开启通知弹窗后保留上次显示的时间
    public void setLastShowNotifyDialogTime() {
        // Records the current time in milliseconds per user; getLastShowNotifyDialogTime gives 0
        // before the first call.
        saveLongSP(getInstance().getLocalUserId() + "_last_show_notify_dialog_time", System.currentTimeMillis());
    }

    public long getLastShowNotifyDialogTime() {
        return getLongSP(getInstance().getLocalUserId() + "_last_show_notify_dialog_time");
    }

    /**
     * 本地是否已同意相关条款
     */
    public void setPolicyConfirm() {
        // Only sets true; the flag reads false again after clear() or remove("confirm_policy").
        saveBoolSP("confirm_policy", true);
    }

    public boolean getPolicyConfirm() {
        return getBoolSP("confirm_policy", false);
    }

    /**
     * 是否同意通知运动中心条款
     * 默认为false
     *
     * @param confirm
     */
    public void setMotionPolicyConfirm(String userid, boolean confirm) {
        // Per user under _motion_confirm_policy; reads false until it is confirmed.
        saveBoolSP(userid + "_motion_confirm_policy", confirm);
    }

    public boolean getMotionPolicyConfirm(String userid) {
        return getBoolSP(userid + "_motion_confirm_policy", false);
    }

    public int getCustomizeBgColor(String phone) {
        // Per-id colour int under bgcolor_; reads 0 when unset.
        return getIntSP("bgcolor_" + phone);
    }

    public void saveCustomizeBgColor(String phone, int color) {
        saveIntSP("bgcolor_" + phone, color);
    }

}
