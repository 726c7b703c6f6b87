/*
 * Extends the loopj JSON response handler so it can store each successful JSON reply in shared
 * preferences under a given key, and gathers static parsers that turn server replies into app
 * state. User info goes into the global Constants.aui object and preferences, then is saved with
 * the current token. Firmware version lists are merged into a per-user map that is read from
 * storage and written back. Location sync records become PositionBean objects that are written to
 * the database and reported to FamilyManager. The static parsers share the LocalVariable and
 * DatabaseOperator singletons set when the class loads.
 */
package com.evrovan.upd.x1.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.FirmwareVersionRespBean;
import com.evrovan.upd.x1.bean.GeoBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPackHttpResPonseHandler extends JsonHttpResponseHandler {
    private static LocalVariable lv;
    private final String TAG = JsonPackHttpResPonseHandler.class.getSimpleName();
    private static DatabaseOperator database;

    static {
        // Set once when the class loads, so the static parsers can use the preference store and
        // database without an instance.
        database = DatabaseOperator.getInstance();
        lv = LocalVariable.getInstance();
    }

    private String saveFileName;
    private boolean isUseCache;

    /**
     * isUseCache时把成功返回的json按saveFileName存下，getCache取回
     */
    public JsonPackHttpResPonseHandler(Context context, String saveFileName, boolean isUseCache) {
        this.saveFileName = saveFileName;
        this.isUseCache = isUseCache;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Null replies are not stored, so getCache keeps returning the last reply saved under this
        // key.
        if (isUseCache && response != null) {
            lv.saveStrSP(saveFileName, response.toString());
        }
        super.onSuccess(statusCode, headers, response);
    }

    public String getCache() {
        return lv.getStrSP(saveFileName);
    }

    /**
     * 返回json中data的各项
     */
    public HashMap<String, String> parseData(JSONObject json) throws JSONException {
        // Only the top-level keys of data are copied; getString turns numbers and nested objects
        // into their string form, e.g. {"n":5} gives n -> "5". Without data the map is empty, and
        // a data value that is not an object throws JSONException.
        HashMap<String, String> result = new HashMap<String, String>();
        if (json.has("data")) {
            JSONObject data = json.getJSONObject("data");
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, data.getString(key));
            }
        }
        return result;
    }

    /**
     * code为200时解析data中的用户信息并存下，否则返回null
     */
    public UserInfo parseUserInfoData(JSONObject json, Context context) throws JSONException {
        // getInt throws JSONException when code is missing or not numeric, rather than returning
        // null.
        if (json.getInt("code") != 200 || !json.has("data")) {
            return null;
        }
        // Gson fills UserInfo from the data object; the static overload then copies it into global
        // and stored state.
        UserInfo userInfo = new Gson().fromJson(json.getJSONObject("data").toString(), UserInfo.class);
        parseUserInfoData(userInfo);
        return userInfo;
    }

    /**
     * Overwrites the global user fields in Constants.aui and mirrors phone, user id, permission,
     * portrait id and family id into preferences; profile must be non-null because its fields are
     * read unconditionally. The last step saves the whole aui with the current token, so every
     * field must be set before it.
     */
    public static void parseUserInfoData(UserInfo response) {
        LocalVariable lv = LocalVariable.getInstance();
        Constants.aui.isprofile = response.profile_completed;
        Constants.aui.isBind = response.timo_binded;
        Constants.aui.need_bind = response.need_bind;

        Constants.aui.userId = response.profile.user_id;
        Constants.aui.phone = response.phone;
        lv.saveStrSP("phone", Constants.aui.phone);
        lv.saveStrSP("userid", Constants.aui.userId);

        Constants.aui.permission = response.permission;
        lv.setLocalPermission(Constants.aui.permission);

        Constants.aui.userGender = response.profile.gender;
        Constants.aui.userName = response.profile.name;
        Constants.aui.photo = response.profile.photo;
        lv.setLocalPortraitId(response.profile.portrait_id);

        if (!Utils.isEmpty(response.profile.photo)) {
            try {
                // photo holds a JSON object of size keys; only the 200x200 entry is used, for both
                // icons, and if the key is missing or parsing fails the previous icon values stay.
                JSONObject jphoto = new JSONObject(response.profile.photo);
                if (jphoto.has("200x200")) {
                    Constants.aui.userBigIcon = jphoto.getString("200x200");
                    Constants.aui.userIcon = jphoto.getString("200x200");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Constants.aui.userBigIcon = "";
            Constants.aui.userIcon = "";
        }

        if (response.families != null && response.families.size() > 0) {
            // Only the first family is taken; further families are ignored.
            Constants.aui.familyId = response.families.get(0).id;
            lv.saveStrSP("familyid", Constants.aui.familyId);
            if (response.families.get(0).members != null && response.families.get(0).members.size() > 0) {
                // The list is cleared before refilling, so it is replaced rather than appended to.
                Constants.aui.members.clear();
                for (int i = 0; i < response.families.get(0).members.size(); i++) {
                    UserInfo.Member m = new UserInfo.Member();
                    m.binded = response.families.get(0).members.get(i).binded;
                    m.birthday = response.families.get(0).members.get(i).birthday;
                    m.gender = response.families.get(0).members.get(i).gender;
                    m.name = response.families.get(0).members.get(i).name;
                    m.role_name = response.families.get(0).members.get(i).role_name;
                    m.role_type = response.families.get(0).members.get(i).role_type;
                    m.timo_code = response.families.get(0).members.get(i).timo_code;
                    m.timo_udid = response.families.get(0).members.get(i).timo_udid;
                    m.user_id = response.families.get(0).members.get(i).user_id;
                    m.icon = response.families.get(0).members.get(i).icon;
                    m.photo = response.families.get(0).members.get(i).photo;
                    m.phone = response.families.get(0).members.get(i).phone;
                    m.product_version = response.families.get(0).members.get(i).product_version;
                    m.permission = response.families.get(0).members.get(i).permission;
                    // For the signed-in user's own entry, portrait fields come from the profile,
                    // the phone comes from the stored phone, and the role name is copied into aui.
                    if (m.user_id.equals(Constants.aui.userId) || Constants.aui.userId == m.user_id) {
                        m.portrait_url = response.profile.portrait_url;
                        m.portrait_id = response.profile.portrait_id;
                        Constants.aui.roleName = m.role_name;
                        m.phone = Constants.aui.phone;
                    }
                    m.video_call_auth = response.families.get(0).members.get(i).video_call_auth;
                    m.phone_ext = response.families.get(0).members.get(i).phone_ext;

                    Constants.aui.members.add(m);
                }
            } else
                Constants.aui.members.clear();
        } else {
            // With no family, the family id and members are cleared so values from an earlier
            // reply do not remain.
            Constants.aui.familyId = "";
            Constants.aui.members.clear();
        }
        Utils.saveUserData(AppContext.getInstance(), Constants.aui, lv.getToken());
    }


    /**
     * @Title: parseFirmwareVersionInfo
     * @Description: 解析固件更新信息
     */
    public static HashMap<String, ArrayList<DeviceBean.FirmWareVersion>> parseFirmwareVersionInfo(FirmwareVersionRespBean result, Context mContext) {
        // Starts from the map saved for the current token; when code is not 200 that map is
        // returned unchanged and nothing is written.
        HashMap<String, ArrayList<DeviceBean.FirmWareVersion>> firmwareInfomap = SaveOrReadUtil.readFirmWareVersionData(mContext, lv.getToken());
        if (result.getCode() == 200) {
            try {
                Gson gson = new Gson();
                List<FirmwareVersionRespBean.DataBean> beanList = result.getData();
                if (beanList != null && beanList.size() > 0) {
                    for (int i = 0; i < beanList.size(); i++) {
                        FirmwareVersionRespBean.DataBean bean = beanList.get(i);
                        // Each user's news is stored as JSON text, or as an empty string when
                        // absent, so older news is overwritten.
                        if (bean.getNews() != null) {
                            String jsonNews = gson.toJson(bean.getNews());
                            lv.saveFirmwareVersion(jsonNews, bean.getUser_id());
                        } else {
                            lv.saveFirmwareVersion("", bean.getUser_id());
                        }
                        List<FirmwareVersionRespBean.DataBean.VersionsBean> firmwareRespList = bean.getVersions();
                        ArrayList<DeviceBean.FirmWareVersion> firmwareList = new ArrayList<>();
                        // getVersions must be non-null; a null list throws, the catch below
                        // swallows it, and the save for the whole reply is skipped.
                        for (int j = 0; j < firmwareRespList.size(); j++) {
                            FirmwareVersionRespBean.DataBean.VersionsBean firmwareRespItem = firmwareRespList.get(j);
                            DeviceBean.FirmWareVersion firmwareItem = new DeviceBean.FirmWareVersion();
                            firmwareItem.firmware_id = firmwareRespItem.getId();
                            firmwareItem.firmware_content = firmwareRespItem.getContent();
                            firmwareItem.firmwareLastStamp = firmwareRespItem.getStamp();
                            firmwareItem.firmware_title = firmwareRespItem.getTitle();
                            firmwareItem.firmware_version = firmwareRespItem.getVersion();
                            firmwareList.add(firmwareItem);
                        }
                        if (!TextUtils.isEmpty(bean.getUser_id())) {
                            // A user with a stored, non-empty list gets merged; otherwise the
                            // incoming list replaces whatever was under that id.
                            if (null != firmwareInfomap
                                    && firmwareInfomap.containsKey(bean.getUser_id())
                                    && firmwareInfomap.get(bean.getUser_id()) != null
                                    && firmwareInfomap.get(bean.getUser_id()).size() > 0) {
                                for (int j = 0; j < firmwareList.size(); j++) {
                                    // Each incoming version is compared with the current head,
                                    // which changes after every insert: with a saved head stamp of
                                    // 100 and incoming stamps 150 and 120, 150 is inserted at the
                                    // front, then 120 is not above 150 and is dropped. A newer
                                    // version also clears the home and per-user notify flags and
                                    // sets the per-user firmware boolean.
                                    if (firmwareList.get(j).firmwareLastStamp > firmwareInfomap.get(bean.getUser_id()).get(0).firmwareLastStamp) {
                                        firmwareInfomap.get(bean.getUser_id()).add(0, firmwareList.get(j));
                                        lv.setHomeNotify(false);
                                        lv.setTimoNotify(bean.getUser_id(), false);
                                        String str = !TextUtils.isEmpty(bean.getUser_id()) + Constants.firmwareEndStr;
                                        LogUtil.e("bool str ===" + str + "str.length===" + str.length());
                                        lv.saveBoolSP((bean.getUser_id() + Constants.firmwareEndStr), true);
                                    }
                                }
                            } else {
                                firmwareInfomap.put(bean.getUser_id(), firmwareList);
                            }
                        }
                    }
                }

                // Saved only when no exception occurred; an exception leaves storage untouched,
                // but the partly merged map is still returned.
                SaveOrReadUtil.saveFirmWareVersionData(mContext, firmwareInfomap, lv.getToken());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return firmwareInfomap;
    }

    /**
     * Converts each synced location into a PositionBean, in input order, and upserts it into the
     * database by user id; an empty list writes nothing and returns an empty list.
     */
    @SuppressLint("NewApi")
    public static ArrayList<PositionBean> parseLocationSYNCInfo(List<GeoBean> locations) {

        ArrayList<PositionBean> plBeans = new ArrayList<PositionBean>();
        for (int k = 0; k < locations.size(); k++) {
            PositionBean bean = new PositionBean();
            GeoBean geobean = locations.get(k);
            bean.setFamily_id(LocalVariable.getInstance().getLocalFamilyId());
            // An online value of 1 means online; any other value counts as offline.
            bean.setOnline(geobean.online == 1 ? true : false);

            // The plain address is a fallback; an address inside the decrypted geo JSON overrides
            // it below.
            bean.setLocation(geobean.address);
            // Name and icon are looked up from the family data by user id; without a user id they
            // stay unset.
            if (geobean.user_id != null) {
                bean.setUser_id(geobean.user_id);
                bean.setUsername(FamilyUtils.getUserName(bean.getUser_id()));
                bean.setUsericon(FamilyUtils.getUserIcon(bean.getUser_id()));
            }

            // 是否是家庭成员
            bean.setBinded(geobean.binded);
            if (geobean.geo != null) {
                // geo is encrypted; the decrypted text is parsed as JSON and only keys that are
                // present are copied, so a parse failure leaves the bean with only the fields set
                // before it.
                String jsonObject = Utils.decryptWatch(geobean.geo);

                TracLog.opAdsorb("driveadsorb=parseTMLocationInfo_http," + jsonObject);
                try {
                    JSONObject json = new JSONObject(jsonObject);
                    if (json.has("latitude"))
                        bean.setLatitude(json.getString("latitude"));// 纬度

                    if (json.has("longitude"))
                        bean.setLongitude(json.getString("longitude"));// 经度

                    if (json.has("range"))
                        bean.setRange(json.getInt("range"));

                    if (json.has("stamp")) {
                        bean.setStamp(json.getLong("stamp") * 1);
                        try {
                            bean.setUpdate(Utils.viewLocationDate(json.getLong("stamp") * 1));
                            // A ParseException only skips the display strings; the stamp itself is
                            // already set.
                            bean.setAddressInfo(StringUtils.getString(R.string.tv_update_at) + Utils.viewChatDate(bean.getStamp()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    if (json.has("mode")) {
                        // Mode values 1 and 2 are mapped to 5 and 4; any other value, e.g. 3, is
                        // kept as is.
                        if (json.getInt("mode") == 1) {
                            bean.setMode(5);
                        } else if (json.getInt("mode") == 2) {
                            bean.setMode(4);
                        } else {
                            bean.setMode(json.getInt("mode"));
                        }
                    }
                    if (json.has("wifis")) {
                        JSONArray jsonArray = json.getJSONArray("wifis");
                        List<String> wifis = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            wifis.add(jsonArray.getString(i));
                        }
                        bean.setWifis(wifis);
                    }
                    if (json.has("direct")) {
                        bean.setBearing(json.getDouble("direct"));
                    }
                    if (json.has("rate")) {
                        bean.setSpeed(json.getDouble("rate"));
                    }
                    if (json.has("recovery")) {
                        bean.setRecovery(json.getInt("recovery"));
                    }

                    if (json.has("address")) {
                        bean.setLocation(json.getString("address"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Updates the stored row when one exists for this user id, otherwise inserts a new
            // one.
            if (database.ifhavePoiInfo(bean.getUser_id())) {
                database.updatePoi(bean.getUser_id(), bean);
            } else {
                database.insertPosition(bean);
            }
            FamilyManager.setOnline(bean.user_id, bean.isOnline);

            plBeans.add(bean);
        }

        return plBeans;
    }

}
