/*
 * Wraps the family and member endpoints of the backend. Each static method fills a string map of
 * form parameters and hands it to the HttpPresenter singleton with an anonymous
 * SubscriberListener. The listener turns the reply into HttpListener callbacks, toasts or changes
 * to local state. Most requests carry the session token from LocalVariable, and many also send the
 * app version code and a millisecond stamp. The methods rely on the static fields context, lv and
 * database from BaseHttpManager, so those must be set before any call. Replies update shared state
 * held in Constants, FamilyManager and SocialFragment.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.activity.StartScanningActivity;
import com.evrovan.upd.x1.bean.BindTimoConfirmBean;
import com.evrovan.upd.x1.bean.EyesProtectParam;
import com.evrovan.upd.x1.bean.HealthProfileBean;
import com.evrovan.upd.x1.bean.StudentBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.database.ChatDao;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.database.TimeLineDao;
import com.evrovan.upd.x1.fragment.SocialFragment;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Every method is static and builds a fresh parameter map per call, so nothing is carried from one
 * request to the next inside this class.
 */
public class FamilyHttpManager extends BaseHttpManager {


    /**
     * @Title: updateFamilyProfile
     * @Description: 更新家庭简介
     */
    public static void updateFamilyProfile(Context context, String familyId, String name, String photo, final HttpListener listener) {
        LocalVariable localVariable = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("family_id", familyId);
        params.put("name", name);
        params.put("photo", photo);
        params.put("token", localVariable.getToken());
        // The listener hears onSuccess only for code 200; any other code ends without a callback,
        // while a failure delivered to onError reports onFailure and logs the message under the
        // method name.
        HttpPresenter.getInstance().familyProfileUpdate(params, new SubscriberListener<HttpData>() {

            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    if (listener != null)
                        listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null)
                    listener.onFailure();
                LogUtil.e("updateFamilyProfile", e.getMessage());
            }

        });

    }


    /**
     * @Title: getFamilyProfile
     * @Description: 获取家庭简介
     */
    public static void getFamilyProfile(Context context, String familyId, final HttpListener listener) {
        LocalVariable localVariable = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("family_id", familyId);
        params.put("token", localVariable.getToken());
        // A 200 reply with data triggers no callback, and a non-200 reply triggers none either, so
        // callers of this method only ever receive onFailure from onError.
        HttpPresenter.getInstance().familyProfileGet(params, new SubscriberListener<HttpData>() {

            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    if (data.getData() != null) {
                        // The profile is not handed on to the listener.
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null)
                    listener.onFailure();
                LogUtil.e("getFamilyProfile", e.getMessage());
            }
        });
    }


    /**
     * @Title: exitFamily
     * @Description: 脱离家庭组
     */
    public static void exitFamily(final HttpListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_version", "" + Utils.getVersionCode(context));
        params.put("family_id", lv.getLocalFamilyId());
        // The stamp is the current time in milliseconds as a decimal string, made fresh for each
        // request.
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        params.put("token", lv.getToken());
        HttpPresenter.getInstance().exitFamily(params, new SubscriberListener<HttpData>(){
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    // On success the local session is torn down in a fixed order. User info is
                    // refetched, saved user data and the chat folder on disk are removed, and the
                    // chat and application rows are deleted. Those deletes still read the old id
                    // from lv.getLocalFamilyId(), which is why setLocalFamilyId("") comes only
                    // after them; clearing it first would pass an empty family id to both deletes.
                    HttpUtils.getUserInfo(context);
                    Utils.deleteUserData(LocalVariable.getInstance().getToken());
                    Files.DeleteFolder(Constants.SAVECHATPATH);
                    database.deleteAllChat(lv.getLocalUserId(), lv.getLocalFamilyId());
                    database.deleteAllApply(lv.getLocalUserId(), lv.getLocalFamilyId());
                    // The in-memory lists in Constants are emptied, and the bind confirmation bean
                    // is replaced with a new one; bindConfirm later reads its udid from this bean.
                    Constants.chatVectors.clear();
                    Constants.fbDataArrays.clear();
                    Constants.feedBackBeanVectors.clear();
                    Constants.btcb = new BindTimoConfirmBean();
                    lv.setLocalFamilyId("");

                    // The unread comment count is zeroed both in memory and in the per-user
                    // preference key, e.g. user 42 stores it under "42_Comment_News".
                    SocialFragment.commentNewNums = 0;
                    lv.saveIntSP(lv.getLocalUserId() + "_Comment_News", SocialFragment.commentNewNums);
                    TimeLineDao.getInstance().delCommentList(lv.getLocalUserId());
                    TimeLineDataManager.delTimeLineData();
                    ChatDao.getInstance().deleteAllHistory(lv.getLocalUserId());
                    ContactDao.getInstance().delAllContact();

                    SocialFragment.hasNewFeed = true;
                    // FLAG_ACTIVITY_NEW_TASK is needed because the shared context need not be an
                    // Activity, and Android requires a new task when starting an activity from a
                    // non-Activity context.
                    Intent intent = new Intent(context, StartScanningActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                    if (listener != null)
                        listener.onSuccess();
                } else {
                    // For a non-200 reply the server message is shown as a toast when it is not
                    // blank, and the listener is not called.
                    if (StringUtils.isNotBlank(data.getMessage()))
                        ToastUtil.showShort(data.getMessage());
                }
            }

        });
    }


    /**
     * @Title: delMember
     * @Description: 删除家庭成员
     */
    public static void delMember(String id, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_version", "" + Utils.getVersionCode(context));
        params.put("family_id", lv.getLocalFamilyId());
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        params.put("token", lv.getToken());
        // user_id names the member to remove from the family stored in lv; as in exitFamily, a
        // non-200 reply only shows the server message.
        params.put("user_id", id);
        HttpPresenter.getInstance().removeMemberFromFamily(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    if (listener != null)
                        listener.onSuccess();
                } else {
                    if (StringUtils.isNotBlank(data.getMessage()))
                        ToastUtil.showShort(data.getMessage());
                }
            }

        });
    }


    /**
     * @Title: updateProfile
     * @Description: 家庭成员修改信息
     */
    public static void updateProfile(final UserInfo.Member member, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_version", "" + Utils.getVersionCode(context));
        // name is always put, even when null or empty; the other member fields are added only when
        // Utils.isEmpty is false for them, so those keys are left out rather than sent blank.
        params.put("name", member.name);
        if (!Utils.isEmpty(member.photo))
            params.put("photo", member.photo);
        if (!Utils.isEmpty(member.role_name))
            params.put("role_name", member.role_name);
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        params.put("token", lv.getToken());
        if (!Utils.isEmpty(member.user_id))
            params.put("user_id", member.user_id);
        if (!Utils.isEmpty(member.permission))
            params.put("permission", member.permission);
        if (!Utils.isEmpty(member.portrait_id))
            params.put("portrait_id", member.portrait_id);
        HttpPresenter.getInstance().updateProfile(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                // onNext applies the change locally without checking data.getCode(). The member is
                // stored through FamilyManager and the listener is told. Only then is the
                // permission copied onto the entry of Constants.aui.members whose user_id matches,
                // so a listener that reads that list during onSuccess still sees the old
                // permission.
                FamilyManager.setMemberInfo(member);
                if (listener != null)
                    listener.onSuccess();

                for (int i = 0; i < Constants.aui.members.size(); i++) {
                    if (Constants.aui.members.get(i).user_id.equals(member.user_id)) {
                        Constants.aui.members.get(i).permission = member.permission;
                    }
                }
            }
            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                // API errors are shown as a toast with the server message.
                ToastUtil.showShort( e.getMsg());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null)
                    listener.onFailure();
            }

        });
    }


    /**
     * @Title: getUserInfo
     * @Description: 获取用户信息记录
     */
    public static void getUserInfo(final HttpListener listener) {
        // Without a token the request is skipped and the listener gets no callback at all.
        if (Utils.isEmpty(lv.getToken())) {
            return;
        }
        HttpPresenter.getInstance().getUserInfo(new SubscriberListener<UserInfo>() {

            @Override
            public void onNext(UserInfo data) {
                super.onNext(data);
                UserInfo userInfo = data;
                if (null != userInfo) {
                    // A non-null reply is passed to parseUserInfoData before the listener sees it,
                    // so the listener runs after that parsing; a null reply is logged and still
                    // reports onSuccess without arguments.
                    JsonPackHttpResPonseHandler.parseUserInfoData(userInfo);
                    if (listener != null)
                        listener.onSuccess(userInfo);
                } else {
                    Logu.e("onSuccess but userInfo == null");
                    if (listener != null)
                        listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null)
                    listener.onFailure();
            }

        });
    }

    public static void uploadUserPhoto(final HttpListener listener) {
        // Rebuilds the files directory path from its parent, e.g. a parent of "<parent>" gives
        // "<parent>/files/icon.jpg", the fixed file that is uploaded.
        String iconFilePath = context.getFilesDir().getParent().concat("/files/").concat("icon.jpg");
        File file = new File(iconFilePath);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", lv.getToken());
        // The listener goes straight to the presenter, which reports the upload result to it.
        HttpPresenter.getInstance().uploadHeadPhoto(params, file, listener);
    }


    /**
     * @Title: updateBabyProfile
     * @Description: 修改宝贝信息
     */
    public static void updateBabyProfile(final UserInfo.Member member, EyesProtectParam eyesProtectParam, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_version", "" + Utils.getVersionCode(context));
        if (!Utils.isEmpty(member.birthday))
            params.put("birthday", member.birthday.replace("/", "-"));
        if (!Utils.isEmpty(member.gender))
            params.put("gender", member.gender);
        if (!Utils.isEmpty(member.name))
            params.put("name", member.name);
        if (!Utils.isEmpty(member.photo))
            params.put("photo", member.photo);
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        params.put("token", lv.getToken());
        params.put("user_id", member.user_id);
        if (!Utils.isEmpty(member.phone))
            params.put("baby_phone", member.phone);
        if (!Utils.isEmpty(member.portrait_id))
            params.put("portrait_id", member.portrait_id);
        if (member.phone_ext != null) {
            // phone_ext is serialized through JSONArray, so the server receives JSON array text;
            // when phone_ext is null the key is omitted.
            JSONArray jsonArray = new JSONArray(member.phone_ext);
            params.put("phone_ext", jsonArray.toString());
        }
        // Height, weight and identifier are optional and sent in their own string form here, so
        // 120.7 stays "120.7", unlike bindConfirm, which sends whole numbers.
        if (null != eyesProtectParam) {
            if (null != eyesProtectParam.getHeight())
                params.put("height", eyesProtectParam.getHeight() + "");
            if (null != eyesProtectParam.getWeight())
                params.put("weight", eyesProtectParam.getWeight() + "");
            if (!TextUtils.isEmpty(eyesProtectParam.getIdentifier()))
                params.put("identifier", eyesProtectParam.getIdentifier());
        }
        HttpPresenter.getInstance().updateBabyProfile(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    // On 200 the member is cached through FamilyManager and refetches of user and
                    // device info are requested before the listener's onSuccess; any other code
                    // reports onFailure instead of a toast.
                    FamilyManager.setMemberInfo(member);
                    HttpUtils.getUserInfo(BaseHttpManager.context);
                    HttpUtils.getDeviceInfo(null);
                    if (listener != null)
                        listener.onSuccess();
                } else {
                    if (listener != null)
                        listener.onFailure();
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null)
                    listener.onFailure();
            }

        });
    }

    public static void getStudentInfo(String user_id,String sn,final HttpListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", lv.getToken());
        // selected_user_id is sent only when user_id is non-empty, while identifier is always
        // sent. On 200 the StudentBean payload goes to the listener, and both a server error and
        // onError pass a message to onFailure(String).
        if (!TextUtils.isEmpty(user_id)) {
            params.put("selected_user_id", user_id);
        }
        params.put("identifier", sn);
        HttpPresenter.getInstance().getStudentInfo(params, new SubscriberListener<HttpData<StudentBean>>() {
            @Override
            public void onNext(HttpData<StudentBean> data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    if (listener != null)
                        listener.onSuccess(data.getData());
                } else {
                    if (listener != null) {
                        listener.onFailure(data.getMessage());
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e.getMessage());
                }
            }
        });
    }


    /**
     * @Title: bindConfirm
     */
    public static void bindConfirm(final UserInfo.Member member, final EyesProtectParam eyesProtectParam, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_version", "" + Utils.getVersionCode(context));
        // Birthday, gender, name and selected user id are sent as they are, with no slash-to-dash
        // change as in updateBabyProfile, and they are put even when empty.
        params.put("baby_birthday", member.birthday);
        params.put("baby_gender", member.gender);
        params.put("baby_name", member.name);
        params.put("selected_user_id", member.user_id);
        if (!Utils.isEmpty(member.photo))
            params.put("baby_photo", member.photo);
        if (!Utils.isEmpty(member.phone))
            params.put("baby_phone", member.phone);
        if (!Utils.isEmpty(member.role_name))
            params.put("role_name", member.role_name);
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        params.put("token", lv.getToken());
        // The udid sent is whatever Constants.btcb holds at call time; after exitFamily that is a
        // newly constructed bean.
        params.put("udid", Constants.btcb.getUdid());
        if (!Utils.isEmpty(member.portrait_id))
            params.put("portrait_id", member.portrait_id);
        if (null != eyesProtectParam) {
            if (null != eyesProtectParam.getHeight())
                params.put("height", new Double(eyesProtectParam.getHeight()).intValue() + "");
            if (null != eyesProtectParam.getWeight())
                params.put("weight", new Double(eyesProtectParam.getWeight()).intValue() + "");
            if (!TextUtils.isEmpty(eyesProtectParam.getIdentifier()))
                params.put("identifier", eyesProtectParam.getIdentifier());
        }
        HttpPresenter.getInstance().bindConfirm(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    if (listener != null)
                        listener.onSuccess();
                } else {
                    if (StringUtils.isNotBlank(data.getMessage()))
                        ToastUtil.showShort(data.getMessage());
                }
            }

        });
    }

    public static void getHealthProfile(String user_id, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", lv.getToken());
        params.put("user_id", user_id);
        HttpPresenter.getInstance().healthProfile(params, new SubscriberListener<HttpData<HealthProfileBean>>() {
            @Override
            public void onNext(HttpData<HealthProfileBean> data) {
                super.onNext(data);
                // On 200 the HealthProfileBean payload goes to the listener; otherwise, as in
                // exitFamily, only a non-blank server message is shown as a toast.
                if (data.getCode() == 200) {
                    if (listener != null)
                        listener.onSuccess(data.getData());
                } else {
                    if (StringUtils.isNotBlank(data.getMessage()))
                        ToastUtil.showShort(data.getMessage());
                }
            }

        });
    }

}
