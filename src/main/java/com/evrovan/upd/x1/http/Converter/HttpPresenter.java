/*
 * Wraps each server endpoint of ApiService in a method that takes a parameter map and an RxJava
 * Observer (or, for one upload, an HttpListener), so callers never deal with the Retrofit service
 * directly. Most methods first pass the map to validateMap, which only logs null values, then hand
 * the service Observable to an ApiServieModule helper. addSubscribeMain is used where the service
 * yields HttpData<T> and the observer is typed T. addSubscribeMain2 is used for one
 * Response-wrapped envelope, and toSubscribeMain where stream and observer share a type. File
 * uploads build multipart bodies first; four uploads block on execute() and return the Response,
 * and one chat-image upload and one voice download build their own async handling. Every caller
 * shares one lazily created instance and, through it, one ApiService proxy.
 */
package com.evrovan.upd.x1.http.Converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.PositionModeBean;
import com.evrovan.upd.x1.bean.AlarmInfoBeans;
import com.evrovan.upd.x1.bean.AlarmRingInfoBean;
import com.evrovan.upd.x1.bean.AlarmRingInfos;
import com.evrovan.upd.x1.bean.ApplyRequestBean;
import com.evrovan.upd.x1.bean.AutoswitchGetBean;
import com.evrovan.upd.x1.bean.BabyTrace;
import com.evrovan.upd.x1.bean.BillBean;
import com.evrovan.upd.x1.bean.BindRequestBean;
import com.evrovan.upd.x1.bean.BindStatusBean;
import com.evrovan.upd.x1.bean.CloudalbumDeleteBean;
import com.evrovan.upd.x1.bean.CommentListBean;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.bean.ContactAddResultBean;
import com.evrovan.upd.x1.bean.ContactDataBean;
import com.evrovan.upd.x1.bean.DeviceStateBean;
import com.evrovan.upd.x1.bean.DynamicListBean;
import com.evrovan.upd.x1.bean.EShopComment;
import com.evrovan.upd.x1.bean.EShopConfigBean;
import com.evrovan.upd.x1.bean.EShopGoodDetialBean;
import com.evrovan.upd.x1.bean.EShopGoodTagsBean;
import com.evrovan.upd.x1.bean.EShopGoodsBean;
import com.evrovan.upd.x1.bean.EShopLoginBean;
import com.evrovan.upd.x1.bean.EmotionBean;
import com.evrovan.upd.x1.bean.EmotionPackageBean;
import com.evrovan.upd.x1.bean.FavorE1AddBean;
import com.evrovan.upd.x1.bean.FavorE1ListBean;
import com.evrovan.upd.x1.bean.FeedAddResultBean;
import com.evrovan.upd.x1.bean.FeedListBean;
import com.evrovan.upd.x1.bean.FenceAddBean;
import com.evrovan.upd.x1.bean.FenceListBean;
import com.evrovan.upd.x1.bean.FirmwareVersionRespBean;
import com.evrovan.upd.x1.bean.FriendApplyBean;
import com.evrovan.upd.x1.bean.FriendMatchBean;
import com.evrovan.upd.x1.bean.FriendShipBean;
import com.evrovan.upd.x1.bean.GameBeanList;
import com.evrovan.upd.x1.bean.GeoAddressBean;
import com.evrovan.upd.x1.bean.GeoBeanList;
import com.evrovan.upd.x1.bean.GeoPoiSearchBean;
import com.evrovan.upd.x1.bean.GeoPoiSuggestBean;
import com.evrovan.upd.x1.bean.GeoPoitipsBean;
import com.evrovan.upd.x1.bean.GroupChatControlBean;
import com.evrovan.upd.x1.bean.HabitHistoryBean;
import com.evrovan.upd.x1.bean.HabitSetBean;
import com.evrovan.upd.x1.bean.HeadInfoBean;
import com.evrovan.upd.x1.bean.HeadLinesBean;
import com.evrovan.upd.x1.bean.HeadPicBean;
import com.evrovan.upd.x1.bean.HealthProfileBean;
import com.evrovan.upd.x1.bean.HealthProfileInfoBean;
import com.evrovan.upd.x1.bean.HomePosition;
import com.evrovan.upd.x1.bean.ImageUploadResultBean;
import com.evrovan.upd.x1.bean.InstallAppsBean;
import com.evrovan.upd.x1.bean.InterestingDubbingBean;
import com.evrovan.upd.x1.bean.InviteCodeValidateBean;
import com.evrovan.upd.x1.bean.InviteInfoBean;
import com.evrovan.upd.x1.bean.LoadImgBean;
import com.evrovan.upd.x1.bean.MedalBean;
import com.evrovan.upd.x1.bean.MediaAlbumsBean;
import com.evrovan.upd.x1.bean.MediaSleepBean;
import com.evrovan.upd.x1.bean.MediaTracksBean;
import com.evrovan.upd.x1.bean.MedicalReportBean;
import com.evrovan.upd.x1.bean.MedicalReportNewBean;
import com.evrovan.upd.x1.bean.NewsAdlistBean;
import com.evrovan.upd.x1.bean.NewsCloumnListBean;
import com.evrovan.upd.x1.bean.NewsConfigBean;
import com.evrovan.upd.x1.bean.NewsContentDataBean;
import com.evrovan.upd.x1.bean.NewsListDataBean;
import com.evrovan.upd.x1.bean.PassportLoginBean;
import com.evrovan.upd.x1.bean.PhoneContactInfoBean;
import com.evrovan.upd.x1.bean.PhoneCustomRoleIdbean;
import com.evrovan.upd.x1.bean.PhoneExistBean;
import com.evrovan.upd.x1.bean.Poi;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.bean.PushInfoBean;
import com.evrovan.upd.x1.bean.RoleDataBean;
import com.evrovan.upd.x1.bean.SOSInfo;
import com.evrovan.upd.x1.bean.SceneBean;
import com.evrovan.upd.x1.bean.ScheduleStoryDataBean;
import com.evrovan.upd.x1.bean.ShareBean;
import com.evrovan.upd.x1.bean.ShortcutPhrase;
import com.evrovan.upd.x1.bean.SogouLogoutBean;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.bean.StoryNewsListBean;
import com.evrovan.upd.x1.bean.StoryTrainingRecordSynthesisBean;
import com.evrovan.upd.x1.bean.StudentBean;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.bean.TimeSyncBean;
import com.evrovan.upd.x1.bean.TimelineLikeBean;
import com.evrovan.upd.x1.bean.TimoFeatureSupportBean;
import com.evrovan.upd.x1.bean.TimoSetPrivacyStatusBean;
import com.evrovan.upd.x1.bean.TimoSetSaveTrfcWifiInfoBean;
import com.evrovan.upd.x1.bean.TimocontactChatcontactsGetallBean;
import com.evrovan.upd.x1.bean.TimocontactRecentBean;
import com.evrovan.upd.x1.bean.TimocontactRingListBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.bean.TrainingTest;
import com.evrovan.upd.x1.bean.UserBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.bean.VideoUploadResultBean;
import com.evrovan.upd.x1.bean.VoiceChangeBean;
import com.evrovan.upd.x1.bean.WatchSettingBean;
import com.evrovan.upd.x1.bean.oral.oral.OralCalResultBean;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.bean.sport.OutdoorDataBean;
import com.evrovan.upd.x1.bean.sport.SportHealthProfileBean;
import com.evrovan.upd.x1.bean.sport.StepCountDataBean;
import com.evrovan.upd.x1.bean.sport.WearDataBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.ApiService;
import com.evrovan.upd.x1.http.ApiServieModule;
import com.evrovan.upd.x1.http.DataNullException;
import com.evrovan.upd.x1.http.ShoppingAddBean;
import com.evrovan.upd.x1.http.ShoppingCartCountBean;
import com.evrovan.upd.x1.http.ShoppingGoodsPayBean;
import com.evrovan.upd.x1.http.UploadFileRequestBody;
import com.evrovan.upd.x1.http.UploadProgressListener;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.videocall.bean.LogPattern;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络请求封装类
 *
 */
public class HttpPresenter {
    /**
     * Retrofit proxy built once in the constructor and shared by every request method, so each
     * network call in this class goes through the same service object.
     */
    private ApiService apiService;
    private LocalVariable lv;

    /**
     * Private, so the only instance is the one SingletonHolder builds.
     * ApiServieModule.getInstance() is first reached from here, so any setup it needs happens on
     * the first getInstance() of this class rather than at class load.
     */
    private HttpPresenter() {
        apiService = ApiServieModule.getInstance().create(ApiService.class);
        lv = LocalVariable.getInstance();
    }

    /**
     * Reading SingletonHolder.INSTANCE triggers that nested class's initialization on the first
     * call only. The JVM runs a class initializer once, so concurrent first callers all receive
     * the same HttpPresenter without any explicit lock.
     */
    public static HttpPresenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: this nested class is not initialized until getInstance reads INSTANCE, which
     * delays creating the ApiService proxy until the presenter is first requested.
     */
    private static class SingletonHolder {
        private static final HttpPresenter INSTANCE = new HttpPresenter();
    }

    /**
     * The stream carries HttpData<PassportLoginBean> while the observer is typed
     * PassportLoginBean, so addSubscribeMain is the step that turns the envelope into the bare
     * payload the observer receives.
     */
    public void passportLogin(Map<String, String> params, Observer<PassportLoginBean> observer) {
        validateMap(params);
        Observable<HttpData<PassportLoginBean>> mObservable = apiService.passportLogin(params);
        ApiServieModule.addSubscribeMain(mObservable, observer);
    }

    /**
     * 更新token
     */
    public void updateDeviceToken(Map<String, String> params, Observer<HttpData> observer) {
        // The observer is typed with the raw HttpData, so it receives the whole envelope, with its
        // code and message, instead of an unwrapped payload. toSubscribeMain is the helper used
        // wherever stream and observer share one type.
        validateMap(params);
        Observable<HttpData> mObservable = apiService.updateDeviceToken(params);
        ApiServieModule.toSubscribeMain(mObservable, observer);
    }

    /**
     * Builds its own parameter map instead of taking one from the caller and fills only the token.
     * A fresh HashMap per call keeps concurrent requests from sharing a map.
     */
    public void getUserInfo(Observer<UserInfo> observer) {
        Map<String, String> params = new HashMap<>();
        // The token is read from LocalVariable at call time, not cached, so a token stored after
        // login is picked up by the next call.
        params.put("token", LocalVariable.getInstance().getToken());
        // When getToken returns null, validateMap logs the token key but does not stop anything,
        // so the request is still handed on with that entry.
        validateMap(params);
        Observable<HttpData<UserInfo>> mObservable = apiService.getUserInfo(params);
        ApiServieModule.addSubscribeMain(mObservable, observer);
    }

    /**
     * Changed fields travel in params exactly as given. The observer gets the envelope itself,
     * whose getCode and getMessage carry the server's verdict.
     */
    public void updateProfile(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        Observable<HttpData> mObservable = apiService.updateProfile(params);
        ApiServieModule.toSubscribeMain(mObservable, observer);
    }

    /**
     * wifi 连接接口
     */

    public void wifiConnected(Map<String, String> params, Observer<HttpData> observer) {
        // No payload class is attached to this reply; success or failure can only be read from the
        // HttpData envelope the observer receives.
        validateMap(params);
        Observable<HttpData> mObservable = apiService.wifiConnected(params);
        ApiServieModule.toSubscribeMain(mObservable, observer);
    }

    public void registerMobileCaptcha(Map<String, String> params, Observer<HttpData> observer) {
        // Only the envelope comes back; any value in the reply must be read from HttpData rather
        // than from a typed bean.
        validateMap(params);
        Observable<HttpData> mObservable = apiService.registerMobileCaptcha(params);
        ApiServieModule.toSubscribeMain(mObservable, observer);
    }

    public void registerMobile(Map<String, String> params, Observer<UserBean> observer) {
        // Registration and loginMobile below both resolve to UserBean, so one observer
        // implementation can handle the result of either.
        validateMap(params);
        Observable<HttpData<UserBean>> observable = apiService.registerMobile(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    public void loginMobile(Map<String, String> params, Observer<UserBean> observer) {
        // Shares its result type with registerMobile; the two differ only in the service endpoint
        // they call.
        validateMap(params);
        Observable<HttpData<UserBean>> observable = apiService.loginMobile(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    public void checkPhoneExist(Map<String, String> params, Observer<PhoneExistBean> observer) {
        // The existence answer arrives as a PhoneExistBean after addSubscribeMain removes the
        // HttpData wrapper.
        validateMap(params);
        Observable<HttpData<PhoneExistBean>> observable = apiService.checkPhoneExist(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    public void logout(Map<String, String> params, Observer<HttpData> observer) {
        // Returns only the envelope. This method does not touch LocalVariable, so any locally
        // stored token is left as it was.
        validateMap(params);
        Observable<HttpData> observable = apiService.logout(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void getParentRoles(Map<String, String> params, Observer<RoleDataBean> observer) {
        // The role list is delivered as a RoleDataBean once addSubscribeMain has unwrapped the
        // reply.
        validateMap(params);
        Observable<HttpData<RoleDataBean>> observable = apiService.getParentRoles(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    public void updateBabyProfile(Map<String, String> params, Observer<HttpData> observer) {
        // Profile fields are sent as given in params; the caller reads the outcome from the
        // envelope's code.
        validateMap(params);
        Observable<HttpData> observable = apiService.updateBabyProfile(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void getDeviceState(Observer<DeviceStateBean> observer) {
        // Like getUserInfo, takes no map from the caller and sends only the current token, read
        // fresh from LocalVariable on each call.
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalVariable.getInstance().getToken());
        validateMap(params);
        Observable<HttpData<DeviceStateBean>> observable = apiService.getDeviceState(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * Differs from the Observer-based uploads: the server's data field arrives as a JSON string,
     * which is decoded here into HeadPicBean and reported through HttpListener callbacks instead
     * of an RxJava observer.
     */
    public void uploadHeadPhoto(Map<String, String> params, File file, final HttpListener listener) {
        Map<String, RequestBody> fileParts = new HashMap<>();
        // The File is wrapped with a multipart/form-data media type. OkHttp reads the file content
        // when the body is written out, not at this point.
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The key closes the part's quoted name and appends a filename attribute. For avatar.jpg
        // it becomes file"; filename="avatar.jpg, which placed inside name="..." reads
        // name="file"; filename="avatar.jpg", giving the server a file field that keeps the
        // original name.
        fileParts.put("file\"; filename=\"" + file.getName(), image);
        // Validation runs after the file part is built. Because it only logs, moving it has no
        // effect on what is sent.
        validateMap(params);
        // The payload type is String, so the converter hands back the data field as text, and the
        // JSON decoding is done in onNext below.
        Observable<HttpData<String>> observable = apiService.uploadHead(params, fileParts);
        ApiServieModule.addSubscribeMain(observable, new SubscriberListener<String>() {
            @Override
            public void onNext(String obj) {
                // The base SubscriberListener handling runs before the HttpListener is told
                // anything.
                super.onNext(obj);
                // A null listener makes the upload fire-and-forget: the request still runs, but
                // its outcome is dropped.
                if (listener != null) {
                    // A null payload is reported as a failure rather than passed on as a null
                    // bean.
                    if (obj != null) {
                        // JsonUtils decodes the string using a TypeToken for HeadPicBean. Whatever
                        // fromJson returns goes to onSuccess without a further null check.
                        HeadPicBean headPicBean = JsonUtils.fromJson(obj, new TypeToken<HeadPicBean>() {
                        }.getType());
                        listener.onSuccess(headPicBean);
                    } else {
                        listener.onFailure();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Every stream error, whether from the network or from the server's code,
                // collapses into the parameterless onFailure, so the listener cannot tell the
                // causes apart.
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * 生成绑定二维码接口
     */

    public void bindRequest(Map<String, String> params, Observer<BindRequestBean> observer) {
        validateMap(params);
        // The BindRequestBean payload reaches the observer unwrapped. bindConfirm below is a
        // separate call that returns only the envelope.
        Observable<HttpData<BindRequestBean>> observable = apiService.bindRequest(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 扫码二维码接口
     */

    public void bindConfirm(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // No typed result: the observer gets the HttpData envelope and reads the outcome from its
        // code.
        Observable<HttpData> observable = apiService.bindConfirm(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 解除绑定
     */
    public void unBind(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // The wrapper name differs in case from the service method unbind; the params pass through
        // unchanged.
        Observable<HttpData> observable = apiService.unbind(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 请求家庭同意
     */
    public void applyBindRequest(Map<String, String> params, Observer<ApplyRequestBean> observer) {
        validateMap(params);
        // The result is an ApplyRequestBean, unwrapped from HttpData by addSubscribeMain.
        Observable<HttpData<ApplyRequestBean>> observable = apiService.applyBindRequest(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 家庭成员同意绑定手表的返回
     */
    public void familyDealApply(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Only the envelope comes back; the caller inspects its code to know whether the decision
        // was accepted.
        Observable<HttpData> observable = apiService.familyDealApply(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void pushAck(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // An acknowledgement call whose reply carries no typed payload, only the envelope.
        Observable<HttpData> observable = apiService.pushAck(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * qq绑定、解绑接口
     */
    public void qqBindRequest(Map<String, String> params, Observer<BindStatusBean> observer) {
        validateMap(params);
        // qqBindRequest, qqBindInfo and phoneBindInfo all decode into BindStatusBean, so one
        // status handler fits all three.
        Observable<HttpData<BindStatusBean>> observable = apiService.qqBindRequest(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    public void qqBindInfo(Map<String, String> params, Observer<BindStatusBean> observer) {
        validateMap(params);
        // Same result type as qqBindRequest; only the endpoint differs.
        Observable<HttpData<BindStatusBean>> observable = apiService.qqBindInfo(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    public void qqBindSet(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // The setting change returns only the envelope.
        Observable<HttpData> observable = apiService.qqBindSet(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 客户短信阅读情况
     */
    public void smsControl(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Forwards params unchanged and returns the bare envelope through toSubscribeMain.
        Observable<HttpData> observable = apiService.smsControl(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 手机绑定、解绑接口
     */
    public void phoneBindInfo(Map<String, String> params, Observer<BindStatusBean> observer) {
        validateMap(params);
        // Decodes into the same BindStatusBean used by the two QQ binding queries above.
        Observable<HttpData<BindStatusBean>> observable = apiService.phoneBindInfo(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    public void phoneVerify(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // phoneVerify, phoneBind and phoneUnBind all return the bare envelope; each is a single
        // request, and any ordering between them is left to the caller.
        Observable<HttpData> observable = apiService.phoneVerify(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void phoneBind(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        Observable<HttpData> observable = apiService.phoneBind(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void phoneUnBind(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        Observable<HttpData> observable = apiService.phoneUnBind(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }


    /**
     * 家庭成员删除接口
     */
    public void removeMemberFromFamily(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Only the envelope is returned; the removed member is identified solely by what params
        // carries.
        Observable<HttpData> observable = apiService.removeMemberFromFamily(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void exitFamily(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Same envelope-only shape as removeMemberFromFamily, against a different endpoint.
        Observable<HttpData> observable = apiService.exitFamily(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取所有设备位置
     */
    public void getTeemoSync(Map<String, String> params, Observer<GeoBeanList> observer) {
        validateMap(params);
        // Shares GeoBeanList with getSingleTeemoSync; the two differ only in endpoint, and which
        // devices are included is decided by params and the server.
        Observable<HttpData<GeoBeanList>> observable = apiService.getTeemoSync(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 获取用户手表位置
     */
    public void getSingleTeemoSync(Map<String, String> params, Observer<GeoBeanList> observer) {
        validateMap(params);
        // Same decoding as getTeemoSync, so one observer type can handle both location queries.
        Observable<HttpData<GeoBeanList>> observable = apiService.getSingleTeemoSync(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 远程查找接口
     */
    public void commandBeep(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Issues the command and reports only the envelope; nothing here waits for the device to
        // respond.
        Observable<HttpData> observable = apiService.commandBeep(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 地图定位 一键矫正
     */
    public void geoRecovery(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only reply, so the corrected location itself is not returned by this call.
        Observable<HttpData> observable = apiService.geoRecovery(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 手表配置接口
     */
    public void getConfigInfo(Map<String, String> params, Observer<ConfigInfoBean> observer) {
        validateMap(params);
        // The configuration arrives as a ConfigInfoBean. getFailOverConfig below decodes into the
        // same type, so one observer can consume either source.
        Observable<HttpData<ConfigInfoBean>> observable = apiService.getConfigInfo(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    //获取容灾配置
    public void getFailOverConfig(String url, Map<String, String> params, Observer<ConfigInfoBean> observer) {
        // Unlike getConfigInfo, the caller also passes url, which is forwarded to the service call
        // together with the params, so the address to query is chosen at run time.
        validateMap(params);
        // The service Observable goes straight into addSubscribeMain without a local variable; the
        // unwrapping is the same as for the other typed calls.
        ApiServieModule.addSubscribeMain(apiService.getFailOverInfo(url, params), observer);
    }
    /**
     * 高加速游戏接口
     */
    public void gameControl(Map<String, String> params, Observer<HttpData> observer) {

        validateMap(params);
        // Control request with an envelope-only reply; gameStatus below is the call that returns
        // data.
        Observable<HttpData> observable = apiService.gameControl(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 高加速游戏接口 状态回调
     */
    public void gameStatus(Map<String, String> params, Observer<GameBeanList> observer) {
        validateMap(params);
        // The state comes back as a GameBeanList after unwrapping.
        Observable<HttpData<GameBeanList>> observable = apiService.gameStatus(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 音量调节接口
     */
    public void volumeControl(Map<String, String> params, Observer<HttpData> observer) {

        validateMap(params);
        // The level is whatever params carries; no range check is done on the client before
        // sending.
        Observable<HttpData> observable = apiService.volumeControl(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 屏幕亮度
     */
    public void brightControl(Map<String, String> params, Observer<HttpData> observer) {

        validateMap(params);
        // As with volumeControl, the value in params is passed on unchecked and only the envelope
        // returns.
        Observable<HttpData> observable = apiService.brightControl(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void getScene(Map<String, String> params, Observer<SceneBean> observer) {

        validateMap(params);
        // The scene data reaches the observer as a SceneBean.
        Observable<HttpData<SceneBean>> observable = apiService.getScene(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    public void getShortcutPhrase(Map<String, String> params, Observer<ShortcutPhrase> observer) {
        validateMap(params);
        // Reads phrases as a ShortcutPhrase bean; setShortcutPhrase below writes them and gets
        // only the envelope back.
        Observable<HttpData<ShortcutPhrase>> observable = apiService.getShortcutPhrase(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }


    public void setShortcutPhrase(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        Observable<HttpData> observable = apiService.setShortcutPhrase(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 情景模式 开启/关闭
     */
    public void sceneControl(Map<String, String> params, Observer<HttpData> observer) {

        validateMap(params);
        // On/off state travels in params; only the envelope returns.
        Observable<HttpData> observable = apiService.sceneControl(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 关机接口
     */
    public void shutdown(Map<String, String> params, Observer<HttpData> observer) {

        validateMap(params);
        // No confirmation or guard is applied here; the request is handed to toSubscribeMain as
        // soon as the method runs.
        Observable<HttpData> observable = apiService.shutdown(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 抬手模式
     */
    public void handControl(Map<String, String> params, Observer<HttpData> observer) {

        validateMap(params);
        // Envelope-only setting call.
        Observable<HttpData> observable = apiService.handControl(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 精准定位
     */
    public void setGeoConfig(Map<String, String> params, Observer<HttpData> observer) {

        validateMap(params);
        // Writes the positioning setting; getGeoConfig below reads it back as PositionModeBean.
        Observable<HttpData> observable = apiService.setGeoConfig(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取定位类型接口
     */
    public void getGeoConfig(Map<String, String> params, Observer<PositionModeBean> observer) {

        validateMap(params);
        // Read counterpart of setGeoConfig, unwrapped into PositionModeBean.
        Observable<HttpData<PositionModeBean>> observable = apiService.getGeoConfig(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * Payload typed JsonElement: the observer gets the unwrapped data as a Gson tree and reads it
     * field by field, since no bean is bound to it.
     */
    public void uploadFeedbackPhoto(File file, Map<String, String> params, Observer<JsonElement> observer) {
        Map<String, RequestBody> fileParts = new HashMap<>();
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Same quoted-key form as uploadHeadPhoto, so the part is named file and keeps the
        // original file name.
        fileParts.put("file\"; filename=\"" + file.getName(), image);
        validateMap(params);
        ApiServieModule.addSubscribeMain(apiService.uploadFeedbackPhoto(params, fileParts), observer);
    }

    /**
     * Sos通话接口
     */

    public void sosControl(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only control call; sosInfo below returns the settings as a bean.
        Observable<HttpData> observable = apiService.sosControl(params);
        ApiServieModule.toSubscribeMain(observable, observer);

    }

    public void sosInfo(Map<String, String> params, Observer<SOSInfo> observer) {
        // The SOS settings arrive as an SOSInfo after unwrapping.
        validateMap(params);
        Observable<HttpData<SOSInfo>> observable = apiService.sosInfo(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }


    /**
     * 提醒接口
     */

    public void getAlarmInfo(Map<String, String> params, Observer<AlarmInfoBeans> observer) {
        validateMap(params);
        // The reminders come back as an AlarmInfoBeans; alarmControl below changes them and
        // returns only the envelope.
        Observable<HttpData<AlarmInfoBeans>> observable = apiService.getAlarmInfo(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    public void alarmControl(Map<String, String> params, Observer<HttpData> observer) {
        // Create, change or delete is selected by what params carries; the reply is only the
        // envelope.
        validateMap(params);
        Observable<HttpData> observable = apiService.alarmControl(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取手表默认铃声列表
     */
    public void getAlarmRingList(Map<String, String> params, Observer<AlarmRingInfos> observer) {
        validateMap(params);
        // The ring list decodes into AlarmRingInfos.
        Observable<HttpData<AlarmRingInfos>> observable = apiService.getAlarmRingList(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 上传手机本地的铃声到服务器并下发到设备
     */
    public void addAlarmRing(File file, Map<String, String> params, Observer<AlarmRingInfoBean> observer) {
        // Same multipart shape as the photo uploads, but the form field is named amr: for ring.amr
        // the key reads amr"; filename="ring.amr. The reply decodes into a single
        // AlarmRingInfoBean.
        Map<String, RequestBody> fileParts = new HashMap<>();
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        fileParts.put("amr\"; filename=\"" + file.getName(), image);
        validateMap(params);
        ApiServieModule.addSubscribeMain(apiService.addAlarmRing(params, fileParts), observer);
    }

    /**
     * 删除手机铃声
     */

    public void deleteRing(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only; the ring to remove is identified through params.
        Observable<HttpData> observable = apiService.deleteRing(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 铃声列表顺序更新接口
     */

    public void updateRing(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // The new order is carried entirely in params; the reply is only the envelope.
        Observable<HttpData> observable = apiService.updateRing(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void removeFavor(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only removal call.
        Observable<HttpData> observable = apiService.removeFavor(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * Fetches raw bytes instead of an HttpData envelope, saves them under fileName and emits the
     * saved path, so the observer receives a file path String rather than the audio data.
     */
    public void getFavorVoice(final String fileName, Map<String, String> params, Observer<String> observer) {
        validateMap(params);
        // The stream is a ResponseBody, so no server code is checked: whatever body arrives is
        // written to disk.
        Observable<ResponseBody> observable = apiService.getFavorVoice(params);
        // subscribeOn(io) runs the request on an I/O thread and the first observeOn(io) keeps the
        // map step there, so reading the body and writing the file stay off the Android main
        // thread. The final observeOn moves only the resulting path to the main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(ResponseBody responseBody) throws Exception {
                        // bytes() loads the whole body into memory before it is saved. An
                        // IOException here or from saveSoundColl becomes onError on the observer,
                        // because RxJava's map turns thrown exceptions into error signals.
                        byte[] bytes = responseBody.bytes();
                        // Files.saveSoundColl chooses where the file goes; the path it returns is
                        // exactly what the observer receives.
                        String voicePath = Files.saveSoundColl(fileName, bytes);
                        Logu.e("filePath=" + voicePath);
                        return voicePath;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
    /**
     * 家庭邀请码接口
     */

    public void getInviteCode(Map<String, String> params, Observer<InviteInfoBean> observer) {
        validateMap(params);
        // The invite code arrives as an InviteInfoBean after unwrapping.
        Observable<HttpData<InviteInfoBean>> observable = apiService.getInviteCode(params);
        ApiServieModule.addSubscribeMain(observable, observer);

    }

    public void inviteCodeValidate(Map<String, String> params, Observer<InviteCodeValidateBean> observer) {
        validateMap(params);
        // The check result decodes into InviteCodeValidateBean; joinInFamily below is a separate
        // request.
        Observable<HttpData<InviteCodeValidateBean>> observable = apiService.inviteCodeValidate(params);
        ApiServieModule.addSubscribeMain(observable, observer);

    }

    public void joinInFamily(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only; it is not chained to inviteCodeValidate, so any ordering between them is
        // up to the caller.
        Observable<HttpData> observable = apiService.joinInFamily(params);
        ApiServieModule.toSubscribeMain(observable, observer);

    }

    public void postFamilyQRCode(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only post of the QR code data in params.
        Observable<HttpData> observable = apiService.postFamilyQRCode(params);
        ApiServieModule.toSubscribeMain(observable, observer);

    }


    /**
     * 微圈接口
     */

    /**
     * 获取微圈列表
     */

    public void getFeedList(Map<String, String> params, Observer<FeedListBean> observer) {
        validateMap(params);
        // The feed page arrives as a FeedListBean; any paging values travel in params.
        Observable<HttpData<FeedListBean>> observable = apiService.getFeedList(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 微圈发表
     */

    public void postTimeline(Map<String, String> params, Observer<FeedAddResultBean> observer) {
        validateMap(params);
        // Posting returns a FeedAddResultBean rather than a bare envelope.
        Observable<HttpData<FeedAddResultBean>> observable = apiService.postTimeline(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }


    /**
     * 微圈详情页
     */
    public void getFeedItem(Map<String, String> params, Observer<FeedItemBean> observer) {
        validateMap(params);
        // The single item is delivered as a FeedItemBean.
        Observable<HttpData<FeedItemBean>> observable = apiService.getFeedItem(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }


    /**
     * 删除微圈
     */
    public void deleteFeedItem(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only deletion.
        Observable<HttpData> observable = apiService.deleteFeedItem(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void commentReply(Map<String, String> params, Observer<CommentListBean> observer) {
        // A reply returns a CommentListBean rather than only the envelope.
        validateMap(params);
        Observable<HttpData<CommentListBean>> observable = apiService.commentReply(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }


    public void deleteComment(Map<String, String> params, Observer<HttpData> observer) {
        // Envelope-only deletion of a comment identified in params.
        validateMap(params);
        Observable<HttpData> observable = apiService.deleteComment(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }


    public void socialLike(Map<String, String> params, Observer<HttpData<TimelineLikeBean>> observer) {
        // Unlike most typed calls, the observer is typed HttpData<TimelineLikeBean>, so
        // toSubscribeMain is used and the observer sees the code and message and calls getData
        // itself.
        validateMap(params);
        Observable<HttpData<TimelineLikeBean>> observable = apiService.socialLike(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void reportFeed(Map<String, String> params, Observer<HttpData> observer) {
        // Envelope-only report call.
        validateMap(params);
        Observable<HttpData> observable = apiService.reportFeed(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void editBanner(Map<String, String> params, Observer<HttpData> observer) {
        // Envelope-only update.
        validateMap(params);
        Observable<HttpData> observable = apiService.editBanner(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void getLoadingInfo(Map<String, String> params, Observer<LoadImgBean> observer) {
        validateMap(params);
        // The loading content decodes into LoadImgBean.
        Observable<HttpData<LoadImgBean>> observable = apiService.getLoadingInfo(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }



    /**
     * 通用图片上传接口
     */

    public Response<HttpData<JsonElement>> uploadPicToServer(File file, String url, Map<String, String> params) throws IOException {
        // Synchronous: execute() blocks the calling thread until the server replies, so this must
        // not run on the Android main thread. Network failures surface as IOException; HTTP error
        // statuses come back in the returned Response for the caller to check.
        Map<String, RequestBody> fileParts = new HashMap<>();
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Same quoted-key construction as the other map-based uploads, keeping the original file
        // name.
        fileParts.put("file\"; filename=\"" + file.getName(), image);
        validateMap(params);
        // url is handed to the service with the parts, so one method can post to different upload
        // addresses.
        return apiService.uploadPicToServer(url, params, fileParts).execute();
    }

    /**
     * IM聊天图片发送
     */
    public Response<HttpData<ImageUploadResultBean>> uploadChatImage(File file, Map<String, String> params) throws IOException {
        // Here validation runs before any body is built. This variant uses MultipartBody.Part
        // rather than a keyed map.
        validateMap(params);
        final RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // createFormData writes the field name and file name into the part header itself, so no
        // quoted key is needed: photo.png yields a part named file with filename photo.png.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // Blocking call with the same failure rules as uploadPicToServer.
        return apiService.uploadChatImage(params, body).execute();
    }

    public Response<HttpData<VideoUploadResultBean>> uploadVideo2Server(File file, Map<String, String> params) throws IOException {
        // Same as the synchronous chat-image upload but decodes into VideoUploadResultBean; the
        // calling thread stays blocked for the whole transfer.
        validateMap(params);
        final RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        return apiService.uploadVideo2Server(params, body).execute();
    }

    /**
     * IM聊天图片发送
     */
    public void uploadChatImage(File file, Map<String, String> params, final Observer<ImageUploadResultBean> observer, final UploadProgressListener listener) throws IOException {
        // Asynchronous variant that reports byte progress. The file is wrapped in
        // UploadFileRequestBody, whose callback forwards to listener, and the Retrofit Call is
        // enqueued with its outcome mapped onto observer here instead of going through
        // ApiServieModule.
        validateMap(params);

        UploadFileRequestBody uploadFileRequestBody = new UploadFileRequestBody(file, new UploadProgressListener() {
            @Override
            public void onProgress(long progress, long total, boolean done) {
                // Logs every progress callback before any filtering, one line per callback.
                Logu.e("upload progress", "progress=" + progress + ",total=" + total + ",done=" + done);
                // Events whose byte count exceeds Integer.MAX_VALUE (2,147,483,647) are dropped.
                // At a progress of 3,000,000,000 bytes the caller's listener hears nothing,
                // including a done=true event past that point.
                if (progress > Integer.MAX_VALUE) {
                    return;
                }
                // A null listener is allowed; the upload runs without progress reports.
                if (listener != null) {
                    listener.onProgress(progress, total, done);
                }
            }
        });
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), uploadFileRequestBody);
        // enqueue returns at once; either onResponse or onFailure runs later on Retrofit's
        // callback executor.
        apiService.uploadChatImage(params, body).enqueue(new Callback<HttpData<ImageUploadResultBean>>() {
            @Override
            public void onResponse(Call<HttpData<ImageUploadResultBean>> call, Response<HttpData<ImageUploadResultBean>> response) {
                // Three failure shapes are told apart: a non-2xx status, a 2xx with no body, and a
                // body whose code is not 200.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Only code 200 counts as success. A body with code 500 and message m
                        // reaches the observer as onError(ApiException(500, m)).
                        if (response.body().getCode() == 200) {
                            observer.onNext(response.body().getData());
                        } else {
                            observer.onError(new ApiException(response.body().getCode(), response.body().getMessage()));
                        }
                    } else {
                        // A 2xx with no body becomes a DataNullException with code 204 and a
                        // message naming this method, so the observer can tell it apart from a
                        // server code error.
                        observer.onError(new DataNullException(204, "没有内容(uploadChatImage)"));
                    }
                } else {
                    // An HTTP-level failure, such as a 500 status, yields a plain Exception whose
                    // message names only this method; the status code is not included.
                    observer.onError(new Exception("response not successful [uploadChatImage]"));
                }


            }

            @Override
            public void onFailure(Call<HttpData<ImageUploadResultBean>> call, Throwable t) {
                // Network errors and cancellation arrive here and are passed to the observer as
                // the same Throwable, unchanged.
                observer.onError(t);
            }
        });
    }


    public void mediaSet(Map<String, String> params, Observer<HttpData> observer) {
        // Envelope-only media setting call.
        validateMap(params);
        Observable<HttpData> observable = apiService.mediaSet(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void setScheduleTask(Map<String, String> params, Observer<HttpData> observer) {
        // Writes the schedule; getScheduleTask below reads it back as ScheduleStoryDataBean.
        validateMap(params);
        Observable<HttpData> observable = apiService.setScheduleTask(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void getScheduleTask(Map<String, String> params, Observer<ScheduleStoryDataBean> observer) {
        // The schedule decodes into ScheduleStoryDataBean after unwrapping.
        validateMap(params);
        Observable<HttpData<ScheduleStoryDataBean>> observable = apiService.getScheduleTask(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }


    public void getContactInfo(Map<String, String> params, Observer<ContactDataBean> observer) {
        // The wrapper is named getContactInfo but calls the plural service method getContactInfos;
        // the payload is a ContactDataBean.
        validateMap(params);
        Observable<HttpData<ContactDataBean>> observable = apiService.getContactInfos(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    public void addContactItem(Map<String, String> params, Observer<ContactAddResultBean> observer) {
        // Adding returns a ContactAddResultBean rather than only the envelope.
        validateMap(params);
        Observable<HttpData<ContactAddResultBean>> observable = apiService.addContactItem(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    public void deleteContactItem(Map<String, String> params, Observer<HttpData> observer) {
        // Envelope-only deletion.
        validateMap(params);
        Observable<HttpData> observable = apiService.deleteContactItem(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void updateContactItem(Map<String, String> params, Observer<HttpData> observer) {
        // Envelope-only update of the contact described in params.
        validateMap(params);
        Observable<HttpData> observable = apiService.updateContactItem(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void setContactAutoAnswer(Map<String, String> params, Observer<HttpData> observer) {
        // The auto-answer flag travels in params; only the envelope returns.
        validateMap(params);
        Observable<HttpData> observable = apiService.setContactAutoAnswer(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取保存的好友列表
     */
    public void getFriends(Map<String, String> params, Observer<FriendShipBean> observer) {
        // The saved friend list arrives as a FriendShipBean.
        validateMap(params);
        Observable<HttpData<FriendShipBean>> observable = apiService.getFriends(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 删除好友
     */
    public void deleteFriend(Map<String, String> params, Observer<HttpData> observer) {
        // Envelope-only removal.
        validateMap(params);
        Observable<HttpData> observable = apiService.deleteFriend(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 搜索好友
     */
    public void searchFriend(Map<String, String> params, Observer<FriendMatchBean> observer) {
        // The search result decodes into FriendMatchBean; addFriendRequest below is a separate
        // call.
        validateMap(params);
        Observable<HttpData<FriendMatchBean>> observable = apiService.searchFriend(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 添加好友
     */
    public void addFriendRequest(Map<String, String> params, Observer<HttpData> observer) {
        // Envelope-only request; the server's answer to the other side comes through other calls
        // such as getFriendApplyInfo.
        validateMap(params);
        Observable<HttpData> observable = apiService.addFriendRequest(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取好友邀请信息，如被邀请人年龄性别
     */
    public void getFriendApplyInfo(Map<String, String> params, Observer<FriendApplyBean> observer) {
        // The applicant details decode into FriendApplyBean.
        validateMap(params);
        Observable<HttpData<FriendApplyBean>> observable = apiService.getFriendApplyInfo(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 同意或拒绝好友邀请
     */
    public void dealFriendApply(Map<String, String> params, Observer<HttpData> observer) {
        // Accept or reject is chosen by params; only the envelope comes back.
        validateMap(params);
        Observable<HttpData> observable = apiService.dealFriendApply(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 更新好友姓名
     */
    public void updateFriendName(Map<String, String> params, Observer<HttpData> observer) {
        // Envelope-only rename.
        validateMap(params);
        Observable<HttpData> observable = apiService.updateFriendName(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 设置好友权限请求
     */
    public void setFriendPrivacy(Map<String, String> params, Observer<HttpData> observer) {
        // Writes permissions; getFriendPrivacy below reads them as TimoSetPrivacyStatusBean.
        validateMap(params);
        Observable<HttpData> observable = apiService.setFriendPrivacy(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 查看好友权限状态
     */
    public void getFriendPrivacy(Map<String, String> params, Observer<TimoSetPrivacyStatusBean> observer) {
        // Read counterpart of setFriendPrivacy, unwrapped by addSubscribeMain.
        validateMap(params);
        Observable<HttpData<TimoSetPrivacyStatusBean>> observable = apiService.getFriendPrivacy(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 通过friendId获取好友信息
     */
    public void getFriendById(Map<String, String> params, Observer<TMFriendBean> observer) {
        // The friend is returned as a TMFriendBean.
        validateMap(params);
        Observable<HttpData<TMFriendBean>> observable = apiService.getFriendById(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 获取流量以及WiFi状态
     */
    public void getTimoWifiInfo(Map<String, String> params, Observer<TimoSetSaveTrfcWifiInfoBean> observer) {
        // Data and Wi-Fi state arrive together in one TimoSetSaveTrfcWifiInfoBean.
        validateMap(params);
        Observable<HttpData<TimoSetSaveTrfcWifiInfoBean>> observable = apiService.getTimoWifiInfo(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    public void wifiSearch(Map<String, String> params, Observer<HttpData> observer) {
        // Envelope-only: it starts the search, and no network list is returned by this call.
        validateMap(params);
        Observable<HttpData> observable = apiService.wifiSearch(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void wifiSet(Map<String, String> params, Observer<HttpData> observer) {
        // Envelope-only: the network settings travel in params.
        validateMap(params);
        Observable<HttpData> observable = apiService.wifiSet(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 定制化服务接口
     */

    public void portraitPackageInfo(Map<String, String> params, Observer<HttpData<PortraitPackageBean>> observer) {
        // The observer is typed HttpData<PortraitPackageBean>, so it receives the envelope and
        // unwraps the package data itself.
        validateMap(params);
        Observable<HttpData<PortraitPackageBean>> observable = apiService.portraitPackageInfo(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取后台已布置的情景模式列表
     */
    public void dynamicList(Map<String, String> params, Observer<DynamicListBean> observer) {
        // The list decodes into DynamicListBean.
        validateMap(params);
        Observable<HttpData<DynamicListBean>> observable = apiService.dynamicList(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 删除情景模式
     */
    public void dynamicDel(Map<String, String> params, Observer<Object> observer) {
        // Payload typed Object: the data field is unwrapped but not bound to a bean, so onNext
        // carries an untyped value.
        validateMap(params);
        Observable<HttpData<Object>> observable = apiService.dynamicDel(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 获取孩子的实时位置信息
     */
    public void badyLocation(Map<String, String> params, Observer<HomePosition> observer) {
        validateMap(params);
        // The live position arrives as a HomePosition.
        Observable<HttpData<HomePosition>> observable = apiService.badyLocation(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 手表设置更新
     */
    public void watchSettingsSet(Map<String, String> params, Observer<Object> observer) {
        validateMap(params);
        // Object payload: onNext carries unmodelled data after unwrapping.
        Observable<HttpData<Object>> observable = apiService.watchSettingsSet(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * Social列表获取设置：微圈，虫洞
     */
    public void socialGetSwitchs(Map<String, String> params, Observer<WatchSettingBean> observer) {
        validateMap(params);
        // The switch states decode into WatchSettingBean.
        Observable<HttpData<WatchSettingBean>> observable = apiService.socialGetSwitchs(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * Bill列表获取
     */
    public void bill(Map<String, String> params, Observer<BillBean> observer) {
        validateMap(params);
        // Billing entries arrive as a BillBean.
        Observable<HttpData<BillBean>> observable = apiService.bill(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 相册图片列表
     */
    public void cloudImageList(Map<String, String> params, Observer<JsonObject> observer) {
        // Payload left as a Gson JsonObject, so the caller reads the image list fields by name
        // instead of through a bean.
        validateMap(params);
        Observable<HttpData<JsonObject>> observable = apiService.cloudImageList(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 删除相册图片
     */
    public void cloudImageDelete(Map<String, String> params, Observer<CloudalbumDeleteBean> observer) {
        validateMap(params);
        // The deletion result decodes into CloudalbumDeleteBean.
        Observable<HttpData<CloudalbumDeleteBean>> observable = apiService.cloudImageDelete(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 更新相册图片外链URL
     */
    public void cloudImageSet(Map<String, String> params, Observer<Object> observer) {
        validateMap(params);
        // Object payload; the observer only gets untyped data back.
        Observable<HttpData<Object>> observable = apiService.cloudImageSet(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 群设置
     */
    public void customizedgroupControl(Map<String, String> params, Observer<GroupChatControlBean> observer) {
        validateMap(params);
        // The group settings come back as a GroupChatControlBean.
        Observable<HttpData<GroupChatControlBean>> observable = apiService.customizedgroupControl(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 查询功能是否可用接口
     */
    public void featureSupport(Map<String, String> params, Observer<TimoFeatureSupportBean> observer) {
        validateMap(params);
        // Feature availability decodes into TimoFeatureSupportBean.
        Observable<HttpData<TimoFeatureSupportBean>> observable = apiService.featureSupport(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 获取栏目
     */
    public void newsColumn(Map<String, String> params, Observer<NewsCloumnListBean> observer) {
        validateMap(params);
        // Columns arrive as a NewsCloumnListBean.
        Observable<HttpData<NewsCloumnListBean>> observable = apiService.newsColumn(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 获取新闻列表
     */

    public void storyNewsList(Map<String, String> params, Observer<StoryNewsListBean> observer) {
        validateMap(params);
        // The list decodes into StoryNewsListBean.
        Observable<HttpData<StoryNewsListBean>> observable = apiService.storyNewsList(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /*
     *大数据  手表端获取消息数据
     * */
    public void headlineInfo(Map<String, String> params, Observer<HeadInfoBean> observer) {
        validateMap(params);
        // headlineInfo and headlineTop share a javadoc but decode into different beans,
        // HeadInfoBean here and HeadLinesBean below.
        Observable<HttpData<HeadInfoBean>> observable = apiService.headlineInfo(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /*
     *大数据  手表端获取消息数据
     * */
    public void headlineTop(Map<String, String> params, Observer<HeadLinesBean> observer) {
        validateMap(params);
        // Same wrapper shape as headlineInfo with its own endpoint and bean.
        Observable<HttpData<HeadLinesBean>> observable = apiService.headlineTop(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * Unlike most methods here, params are not passed through validateMap, so null values in them
     * are not logged.
     */
    public void awakenUpload(Map<String, String> params, File file, Observer<Object> observer) {
        Map<String, RequestBody> fileParts = new HashMap<>();
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Same quoted-key form as the other file uploads.
        fileParts.put("file\"; filename=\"" + file.getName(), image);
        ApiServieModule.addSubscribeMain(apiService.awakenUpload(params, fileParts), observer);
    }

    public void awakenVoiceCoin(Map<String, String> params, Observer<Object> observer) {
        validateMap(params);
        // Object payload after unwrapping.
        Observable<HttpData<Object>> observable = apiService.awakenVoiceCoin(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 商城登录
     */
    public void eshopLogin(Map<String, String> params, Observer<EShopLoginBean> observer) {
        validateMap(params);
        // The shop session data arrives as an EShopLoginBean.
        Observable<HttpData<EShopLoginBean>> observable = apiService.eshopLogin(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 查询头标签分类
     */
    public void eshopTags(Map<String, String> params, Observer<EShopGoodTagsBean> observer) {
        validateMap(params);
        // Tag categories decode into EShopGoodTagsBean.
        Observable<HttpData<EShopGoodTagsBean>> observable = apiService.eshopTags(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 通过标签标识查询逐个商品信息列表
     */
    public void eshopOnsales(Map<String, String> params, Observer<EShopGoodsBean> observer) {
        validateMap(params);
        // eshopOnsales and eshopIninventory both decode into EShopGoodsBean, so one goods-list
        // observer fits both.
        Observable<HttpData<EShopGoodsBean>> observable = apiService.eshopOnsales(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 查询逐个商品信息详情
     */
    public void eshopDetail(Map<String, String> params, Observer<EShopGoodDetialBean> observer) {
        validateMap(params);
        // The item detail decodes into EShopGoodDetialBean.
        Observable<HttpData<EShopGoodDetialBean>> observable = apiService.eshopDetail(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 查询全部（最新）点评
     */
    public void eshopComments(Map<String, String> params, Observer<EShopComment> observer) {
        validateMap(params);
        // Comments decode into EShopComment.
        Observable<HttpData<EShopComment>> observable = apiService.eshopComments(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 查询全部有库存状态商品列表
     */
    public void eshopIninventory(Map<String, String> params, Observer<EShopGoodsBean> observer) {
        validateMap(params);
        // Shares EShopGoodsBean with eshopOnsales; only the endpoint differs.
        Observable<HttpData<EShopGoodsBean>> observable = apiService.eshopIninventory(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 商城配置信息
     */
    public void eshopConfig(Map<String, String> params, Observer<EShopConfigBean> observer) {
        validateMap(params);
        // The shop configuration arrives as an EShopConfigBean.
        Observable<HttpData<EShopConfigBean>> observable = apiService.eshopConfig(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /*
     *购物系统   购买下单
     * */
    public void shoppingBuy(Map<String, String> params, Observer<ShoppingGoodsPayBean> observer) {
        // The shopping endpoints return beans that are not wrapped in HttpData, so toSubscribeMain
        // passes ShoppingGoodsPayBean straight through with no unwrapping step.
        validateMap(params);
        Observable<ShoppingGoodsPayBean> observable = apiService.shoppingBuy(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }
    /*
     *获取购物车商品数量
     * */
    public void shoppingCartCount(Map<String, String> params, Observer<ShoppingCartCountBean> observer) {
        validateMap(params);
        // Bare ShoppingCartCountBean reply, passed through unchanged.
        Observable<ShoppingCartCountBean> observable = apiService.shoppingCartCount(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /*
     *获取商品评价列表
     * */
    public void shoppingReviewQuery(Map<String, String> params, Observer<Object> observer) {
        validateMap(params);
        // Typed Object from end to end, like the cart list below, so the caller parses the reply
        // itself.
        Observable<Object> observable = apiService.shoppingReviewQuery(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /*
     *获取购物车列表
     * */
    public void shoppingCatList(Map<String, String> params, Observer<Object> observer) {
        validateMap(params);
        // Untyped reply passed through unchanged by toSubscribeMain.
        Observable<Object> observable = apiService.shoppingCatList(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /*
     *加入购物车
     * */
    public void shoppingAdd(Map<String, String> params, Observer<ShoppingAddBean> observer) {
        validateMap(params);
        // Bare ShoppingAddBean reply, not wrapped in HttpData.
        Observable<ShoppingAddBean> observable = apiService.shoppingAdd(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /*
     *新闻配置信息
     * */
    public void newsPushConfig(Map<String, String> params, Observer<HttpData<Object>> observer) {
        validateMap(params);
        // The observer sees the envelope with an untyped data field.
        Observable<HttpData<Object>> observable = apiService.newsPushConfig(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /*
     *新闻push配置信息
     * */
    public void newsPushInfo(Map<String, String> params, Observer<PushInfoBean> observer) {
        validateMap(params);
        // Push settings arrive as a PushInfoBean after unwrapping.
        Observable<HttpData<PushInfoBean>> observable = apiService.newsPushInfo(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /*
     *新闻推送配置信息
     * */
    public void newsConfig(Map<String, String> params, Observer<NewsConfigBean> observer) {
        validateMap(params);
        // NewsConfigBean comes back bare, not inside HttpData, so it passes straight through.
        Observable<NewsConfigBean> observable = apiService.newsConfig(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /*
     *获取开屏广告图片
     * */
    public void newsAdlist(Map<String, String> params, Observer<NewsAdlistBean> observer) {
        // The only call here that uses addSubscribeMain2: the service yields the whole Retrofit
        // Response around HttpData, so the HTTP status and headers are available to that helper
        // before the NewsAdlistBean payload reaches the observer.
        validateMap(params);
        Observable<Response<HttpData<NewsAdlistBean>>> observable = apiService.newsAdlist(params);
        ApiServieModule.addSubscribeMain2(observable, observer);
    }

    /*
     *根据该id获取推送
     * */
    public void newsGetcontent(Map<String, String> params, Observer<NewsContentDataBean> observer) {
        validateMap(params);
        // Bare NewsContentDataBean reply passed through unchanged.
        Observable<NewsContentDataBean> observable = apiService.newsGetcontent(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /*
     *根据ColumId获取该栏目的推送
     * */
    public void newsList(Map<String, String> params, Observer<NewsListDataBean> observer) {
        validateMap(params);
        // Bare NewsListDataBean reply passed through unchanged.
        Observable<NewsListDataBean> observable = apiService.newsList(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /*
     *习惯状态查询
     * */
    public void habitStatus(Map<String, String> params, Observer<HabitHistoryBean> observer) {
        validateMap(params);
        // The status history decodes into HabitHistoryBean.
        Observable<HttpData<HabitHistoryBean>> observable = apiService.habitStatus(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /*
     *获取习惯设置
     * */
    public void habitget(Map<String, String> params, Observer<HabitSetBean> observer) {
        validateMap(params);
        // Reads the settings as HabitSetBean; habitset below writes them and gets back an untyped
        // payload.
        Observable<HttpData<HabitSetBean>> observable = apiService.habitget(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /*
     *更新习惯设置
     * */
    public void habitset(Map<String, String> params, Observer<Object> observer) {
        validateMap(params);
        // Object payload after unwrapping.
        Observable<HttpData<Object>> observable = apiService.habitset(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /*
     *时间同步
     * */
    public void timeSync(Map<String, String> params, Observer<TimeSyncBean> observer) {
        validateMap(params);
        // The server time data arrives as a TimeSyncBean.
        Observable<HttpData<TimeSyncBean>> observable = apiService.timeSync(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /*
     * 获取日志状态
     *
     * */
    public void logStatusQuery(Map<String, String> params, Observer<LogPattern> observer) {
        validateMap(params); // 效验Map里的空值
        Observable<HttpData<LogPattern>> observable = apiService.logStatusQuery(params); // 获取连接
        ApiServieModule.addSubscribeMain(observable, observer);// 提交网络请求
    }

    /*
     * 普通ping请求，用于获取设备连接状态
     */
    public void sendPing(Map<String, String> params, Observer<String> observer) {
        // The ping reply is a plain String, not an HttpData envelope, so toSubscribeMain hands the
        // text straight to the observer.
        validateMap(params); // 效验Map里的空值
        Observable<String> observable = apiService.sendPing(params); // 获取连接
        ApiServieModule.toSubscribeMain(observable, observer);// 提交网络请求
    }

    /*
     * 设置日志上传状态
     * */
    public void logStatusUpdate(Map<String, String> params, Observer<Object> observer) {
        // The payload is typed Object, so the observer only learns that the update returned data.
        validateMap(params); // 效验Map里的空值
        Observable<HttpData<Object>> observable = apiService.logStatusUpdate(params); // 获取连接
        ApiServieModule.addSubscribeMain(observable, observer);// 提交网络请求
    }

    /*
     *客户端日志上传,保存到云端
     */
    public void logUpload(Map<String, String> params, File file, Observer<Object> observer) {
        // As with awakenUpload, params skip validateMap; only the file part is built, using the
        // same quoted-key form.
        Map<String, RequestBody> fileParts = new HashMap<>();
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        fileParts.put("file\"; filename=\"" + file.getName(), image);
        ApiServieModule.addSubscribeMain(apiService.logUpload(params, fileParts), observer);
    }


    /**
     * 大数据 儿童轨迹获取
     */
    public void getTrack(Map<String, String> params, Observer<BabyTrace> observer) {
        validateMap(params);
        // The trace decodes into BabyTrace after unwrapping.
        Observable<HttpData<BabyTrace>> observable = apiService.getTrack(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /*
     *口算成绩上传
     * */
    public void judge(Map<String, String> params, File file, Observer<ArrayList<OralCalResultBean>> observer) {
        // After unwrapping, the observer receives an ArrayList of OralCalResultBean. params are
        // not passed through validateMap here.
        Map<String, RequestBody> fileParts = new HashMap<>();
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Same quoted-key part construction as the other uploads.
        fileParts.put("file\"; filename=\"" + file.getName(), image);
        ApiServieModule.addSubscribeMain(apiService.judge(params, fileParts), observer);
    }

    /*
     * 向手机发送指令
     * */
    public void instructionSend(Map<String, String> params, Observer<Object> observer) {
        validateMap(params);
        // Object payload: the command result is not modelled.
        Observable<HttpData<Object>> observable = apiService.instructionSend(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /*
     * 有趣配音
     * */
    public void dubbing(Map<String, String> params, Observer<InterestingDubbingBean> observer) {
        validateMap(params);
        // The dubbing data decodes into InterestingDubbingBean.
        Observable<HttpData<InterestingDubbingBean>> observable = apiService.dubbing(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 获取手机安装软件列表
     */
    public void appGet(Map<String, String> params, Observer<InstallAppsBean> observer) {
        validateMap(params);
        // The app list arrives as an InstallAppsBean; appSet below writes and returns an untyped
        // payload.
        Observable<HttpData<InstallAppsBean>> observable = apiService.appGet(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 写入第三方安装软件
     */
    public void appSet(Map<String, String> params, Observer<Object> observer) {
        validateMap(params);
        // Object payload after unwrapping.
        Observable<HttpData<Object>> observable = apiService.appSet(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }


    /**
     * 用户登出
     */
    public void sogouLogout(Map<String, String> params, Observer<SogouLogoutBean> observer) {
        validateMap(params);
        // The reply decodes into SogouLogoutBean.
        Observable<HttpData<SogouLogoutBean>> observable = apiService.sogouLogout(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 埋点上传接口（小）
     */
    public void tracelogInfo(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only upload of the values in params.
        Observable<HttpData> observable = apiService.tracelogInfo(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 埋点上传接口（大）
     */
    public void tracelogInfoLarge(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Identical wrapper to tracelogInfo; only the service endpoint differs.
        Observable<HttpData> observable = apiService.tracelogInfoLarge(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 上传端上的实时位置信息
     */
    public void uploadAppGeo(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // The position travels in params; only the envelope returns.
        Observable<HttpData> observable = apiService.uploadAppGeo(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 固件版本查询
     * @param params
     * @param observer
     */

    public void firmwareVersion(Map<String, String> params, Observer<FirmwareVersionRespBean> observer) {
        validateMap(params);
        // FirmwareVersionRespBean is not wrapped in HttpData, so it passes straight through to the
        // observer.
        Observable<FirmwareVersionRespBean> observable = apiService.firmwareVersion(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 通知手表固件需要升级
     * @param params
     * @param observer
     */
    public void firmwareUpdate(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only notification.
        Observable<HttpData> observable = apiService.firmwareUpdate(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取分享链接接口
     */
    public void sharePostUrl(Map<String, String> params, Observer<HttpData<ShareBean>> observer) {
        validateMap(params);
        // The observer receives HttpData<ShareBean> and unwraps the link data itself.
        Observable<HttpData<ShareBean>> observable = apiService.sharePostUrl(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }


    /**
     * 电子围墙
     */

    /**
     * 根据deviceId获取围栏列表
     */
    public void fenceList(Map<String, String> params, Observer<FenceListBean> observer) {
        // FenceListBean comes back bare, while fenceAdd below returns HttpData<FenceAddBean>. Both
        // go through toSubscribeMain, so only the add observer sees an envelope.
        validateMap(params);
        Observable<FenceListBean> observable = apiService.fenceList(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 添加新围栏
     */

    public void fenceAdd(Map<String, String> params, Observer<HttpData<FenceAddBean>> observer) {
        validateMap(params);
        // The observer gets the envelope and reads the new fence from getData.
        Observable<HttpData<FenceAddBean>> observable = apiService.fenceAdd(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 修改已有围栏
     */
    public void fenceUpdata(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only update.
        Observable<HttpData> observable = apiService.fenceUpdata(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 根据经纬度生成对应城市的热门位置信息点
     */
    public void geoPoitips(Map<String, String> params, Observer<HttpData<GeoPoitipsBean>> observer) {
        validateMap(params);
        // The observer is typed with the envelope around GeoPoitipsBean and unwraps it itself.
        Observable<HttpData<GeoPoitipsBean>> observable = apiService.geoPoitips(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 根据纬度经度生成位置信息
     */
    public void geoPoiPosition(Map<String, String> params, Observer<HttpData<Poi>> observer) {
        validateMap(params);
        // Decodes into a Poi inside the envelope.
        Observable<HttpData<Poi>> observable = apiService.geoPoiPosition(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 根据纬度经度生成位置信息
     */
    public void geoAddress(Map<String, String> params, Observer<HttpData<GeoAddressBean>> observer) {
        validateMap(params);
        // Differs from geoPoiPosition only in endpoint and in decoding to GeoAddressBean instead
        // of Poi.
        Observable<HttpData<GeoAddressBean>> observable = apiService.geoAddress(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 删除指定围栏信息
     */
    public void fenceDelete(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only deletion.
        Observable<HttpData> observable = apiService.fenceDelete(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void geoPoiSearch(Map<String, String> params, Observer<HttpData<GeoPoiSearchBean>> observer) {
        // Search results arrive as HttpData<GeoPoiSearchBean>; the observer unwraps them.
        validateMap(params);
        Observable<HttpData<GeoPoiSearchBean>> observable = apiService.geoPoiSearch(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void geoPoiSuggest(Map<String, String> params, Observer<HttpData<GeoPoiSuggestBean>> observer) {
        // Suggestions arrive as HttpData<GeoPoiSuggestBean>.
        validateMap(params);
        Observable<HttpData<GeoPoiSuggestBean>> observable = apiService.geoPoiSuggest(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取最近联系人
     */
    public void timocontactRecent(Map<String, String> params, Observer<HttpData<TimocontactRecentBean>> observer) {
        validateMap(params);
        // The observer receives the envelope around TimocontactRecentBean.
        Observable<HttpData<TimocontactRecentBean>> observable = apiService.timocontactRecent(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 最近联系人删除
     */
    public void timocontactControl(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only control call.
        Observable<HttpData> observable = apiService.timocontactControl(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    public void timocontactRingList(Map<String, String> params, Observer<HttpData<TimocontactRingListBean>> observer) {
        // The ring list arrives inside the envelope as TimocontactRingListBean.
        validateMap(params);
        Observable<HttpData<TimocontactRingListBean>> observable = apiService.timocontactRingList(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取常用联系人
     */
    public void phoneContactInfo(Map<String, String> params, Observer<HttpData<PhoneContactInfoBean>> observer) {
        validateMap(params);
        // The contacts arrive inside the envelope as PhoneContactInfoBean.
        Observable<HttpData<PhoneContactInfoBean>> observable = apiService.phoneContactInfo(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 角色铃音添加
     */
    public void phoneRoleRingAdd(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only addition.
        Observable<HttpData> observable = apiService.phoneRoleRingAdd(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 防骚扰
     */
    public void phoneMonitorUrl(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only call.
        Observable<HttpData> observable = apiService.phoneMonitorUrl(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 创建自定义角色Id
     */
    public void phoneCustomRoleId(Map<String, String> params, Observer<HttpData<PhoneCustomRoleIdbean>> observer) {

        // The new id comes back inside the envelope as PhoneCustomRoleIdbean.
        validateMap(params);
        Observable<HttpData<PhoneCustomRoleIdbean>> observable = apiService.phoneCustomRoleId(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 健康档案数据
     */
    public void healthProfileInfo(Map<String, String> params, Observer<HealthProfileInfoBean> observer) {
        validateMap(params);
        // HealthProfileInfoBean is returned bare, not wrapped in HttpData.
        Observable<HealthProfileInfoBean> observable = apiService.healthProfileInfo(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取健康报告
     */
    public void medicalReportGet(Map<String, String> params, Observer<HttpData<MedicalReportBean>> observer) {
        validateMap(params);
        // medicalReportGet and medicalReportNewGet decode into different beans, MedicalReportBean
        // and MedicalReportNewBean.
        Observable<HttpData<MedicalReportBean>> observable = apiService.medicalReportGet(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 新版健康报告
     */
    public void medicalReportNewGet(Map<String, String> params, Observer<HttpData<MedicalReportNewBean>> observer) {
        validateMap(params);
        // Same envelope shape as medicalReportGet with the newer bean.
        Observable<HttpData<MedicalReportNewBean>> observable = apiService.medicalReportNewGet(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 修改健康信息
     */

    public void medicalInfoUpdate(Map<String, String> params, Observer<HttpData<List<ProfileBean>>> observer) {
        // The envelope's data is a List<ProfileBean>, not a single bean.
        validateMap(params);
        Observable<HttpData<List<ProfileBean>>> observable = apiService.medicalInfoUpdate(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 修改新健康信息
     */
    public void medicalInfoNewUpdate(Map<String, String> params, Observer<HttpData<MedicalReportNewBean>> observer) {
        validateMap(params);
        // Returns the same MedicalReportNewBean type as medicalReportNewGet, so one handler can
        // refresh from either reply.
        Observable<HttpData<MedicalReportNewBean>> observable = apiService.medicalInfoNewUpdate(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 勋章列表
     */

    public void medicalMedals(Map<String, String> params, Observer<HttpData<List<MedalBean>>> observer) {
        // The envelope's data is a List<MedalBean>.
        validateMap(params);
        Observable<HttpData<List<MedalBean>>> observable = apiService.medicalMedals(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取一段时间内的步数、运动、其他运动
     */
    public void medicalStepHistory(Map<String, String> params, Observer<HttpData<StepAllHistoryBean>> observer) {
        // medicalStepHistory and medicalSport share StepAllHistoryBean and differ only in
        // endpoint.
        validateMap(params);
        Observable<HttpData<StepAllHistoryBean>> observable = apiService.medicalStepHistory(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取一段时间内的步数、运动、其他运动
     */
    public void medicalSport(Map<String, String> params, Observer<HttpData<StepAllHistoryBean>> observer) {
        // Same result type as medicalStepHistory.
        validateMap(params);
        Observable<HttpData<StepAllHistoryBean>> observable = apiService.medicalSport(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }


    /**
     * 获取总步数、勋章和档案基本健康信息
     */
    public void healthProfile(Map<String, String> params, Observer<HttpData<HealthProfileBean>> observer) {
        validateMap(params);
        // The observer unwraps a HealthProfileBean from the envelope.
        Observable<HttpData<HealthProfileBean>> observable = apiService.healthProfile(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 下发内置功能页
     */
    public void openModeUrl(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only call.
        Observable<HttpData> observable = apiService.openModeUrl(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 设置app内自动切换
     */
    public void autoswitchSet(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // autoswitchSet and autoswitchClose return bare envelopes; autoswitchGet below reads the
        // state.
        Observable<HttpData> observable = apiService.autoswitchSet(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 关闭自动切换
     */
    public void autoswitchClose(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only counterpart of autoswitchSet.
        Observable<HttpData> observable = apiService.autoswitchClose(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 查询自动切换状态
     */
    public void autoswitchGet(Map<String, String> params, Observer<HttpData<AutoswitchGetBean>> observer) {
        validateMap(params);
        // The state arrives inside the envelope as AutoswitchGetBean.
        Observable<HttpData<AutoswitchGetBean>> observable = apiService.autoswitchGet(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 功能1： 在线听书列表 获取
     */

    public void mediaAlbums(Map<String, String> params, Observer<HttpData<MediaAlbumsBean>> observer) {
        validateMap(params);
        // Albums arrive inside the envelope as MediaAlbumsBean.
        Observable<HttpData<MediaAlbumsBean>> observable = apiService.mediaAlbums(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 功能2：在线听书 单独某一课列表
     */
    public void mediaTracks(Map<String, String> params, Observer<HttpData<MediaTracksBean>> observer) {
        validateMap(params);
        // Tracks arrive inside the envelope as MediaTracksBean.
        Observable<HttpData<MediaTracksBean>> observable = apiService.mediaTracks(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 功能3： 手表检测
     */
    public void mediaSleep(Map<String, String> params, Observer<HttpData<MediaSleepBean>> observer) {
        validateMap(params);
        // The result is carried in the envelope as MediaSleepBean.
        Observable<HttpData<MediaSleepBean>> observable = apiService.mediaSleep(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }


    /**
     * 功能4：  后台结果发送
     */
    public void mediaSend(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only send.
        Observable<HttpData> observable = apiService.mediaSend(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }


    /**
     * 功能5： 获取某个具体的课程信息
     */
    public void mediaInfo(Map<String, String> params, Observer<HttpData<TrackBean>> observer) {
        validateMap(params);
        // A single track arrives inside the envelope as TrackBean.
        Observable<HttpData<TrackBean>> observable = apiService.mediaInfo(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 声音模板数据获取
     */
    public void storyTrainingInfo(Map<String, String> params,
                                  Observer<HttpData<VoiceChangeBean>> observer) {
        // The template data arrives inside the envelope as VoiceChangeBean.
        validateMap(params);
        Observable<HttpData<VoiceChangeBean>> observable = apiService
                .storyTrainingInfo(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 上传语音文件进行单句测试，同步返回结果
     */
    public Response<HttpData<TrainingTest>> storyTrainingSentenceTest(File file, Map<String, String> params) throws IOException {
        // Synchronous and without validateMap: the part is built, then execute() blocks the
        // calling thread until the server replies, with the same failure rules as
        // uploadPicToServer.
        Map<String, RequestBody> fileParts = new HashMap<>();
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Same quoted-key construction as the other keyed uploads.
        fileParts.put("file\"; filename=\"" + file.getName(), image);
        return apiService.storyTrainingSentenceTest(params, fileParts).execute();
    }


    /**
     * 上传语音文件进行单项测试
     */
    public void storyTrainingItemTest(File file, Map<String, String> params,
                                      Observer<HttpData> observer) {
        // Asynchronous counterpart of storyTrainingSentenceTest; params are not validated here and
        // only the envelope returns.
        Map<String, RequestBody> fileParts = new HashMap<>();
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        fileParts.put("file\"; filename=\"" + file.getName(), image);
        Observable<HttpData> observable = apiService
                .storyTrainingItemTest(params, fileParts);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 声音训练整体测试
     */
    public void storyTrainingAllTest(Map<String, String> params,
                                     Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only call; the recordings involved are identified through params.
        Observable<HttpData> observable = apiService
                .storyTrainingAllTest(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 清除音频训练情景模式
     */
    public void storyTrainingScheduleDel(Map<String, String> params,
                                         Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only deletion.
        Observable<HttpData> observable = apiService
                .storyTrainingScheduleDel(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 删除指定的音频
     */
    public void storyTrainingRecordDel(Map<String, String> params,
                                       Observer<HttpData> observer) {
        validateMap(params);
        // Envelope-only deletion of the record named in params.
        Observable<HttpData> observable = apiService
                .storyTrainingRecordDel(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 音频记录合成
     */
    public void storyTrainingRecordSynthesis(Map<String, String> params,
                                             Observer<HttpData<StoryTrainingRecordSynthesisBean>> observer) {
        validateMap(params);
        // The merged result arrives inside the envelope as StoryTrainingRecordSynthesisBean.
        Observable<HttpData<StoryTrainingRecordSynthesisBean>> observable = apiService
                .storyTrainingRecordSynthesis(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }


    public void timocontactChatcontactsGetall(Map<String, String> params,
                                              Observer<HttpData<TimocontactChatcontactsGetallBean>> observer) {
        // The contacts arrive inside the envelope as TimocontactChatcontactsGetallBean.
        validateMap(params);
        Observable<HttpData<TimocontactChatcontactsGetallBean>> observable = apiService
                .timocontactChatcontactsGetall(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 表情包信息
     */
    public void emoticonPackageInfo(Map<String, String> params,
                                    Observer<HttpData<EmotionPackageBean>> observer) {
        // Package data arrives inside the envelope as EmotionPackageBean.
        validateMap(params);
        Observable<HttpData<EmotionPackageBean>> observable = apiService
                .emoticonPackageInfo(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取表情
     */
    public void emoticonGet(Map<String, String> params,
                            Observer<HttpData<EmotionBean>> observer) {
        // The emoticon data arrives inside the envelope as EmotionBean.
        validateMap(params);
        Observable<HttpData<EmotionBean>> observable = apiService
                .emoticonGet(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 更新家庭资料
     */
    public void familyProfileUpdate(Map<String, String> params,
                                    Observer<HttpData> observer) {
        // Envelope-only update.
        validateMap(params);
        Observable<HttpData> observable = apiService
                .familyProfileUpdate(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取家庭资料
     */
    public void familyProfileGet(Map<String, String> params,
                                 Observer<HttpData> observer) {
        // Although this reads data, the observer is typed with the raw envelope, so the profile
        // has to be taken from its getData.
        validateMap(params);
        Observable<HttpData> observable = apiService
                .familyProfileGet(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 上传家庭照片
     */
    public void familyPhotoUpload(File file, Map<String, String> params,
                                  Observer<HttpData> observer) {
        // Like the other keyed uploads but without validateMap; only the envelope returns.
        Map<String, RequestBody> fileParts = new HashMap<>();
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        fileParts.put("file\"; filename=\"" + file.getName(), image);
        Observable<HttpData> observable = apiService
                .familyPhotoUpload(params, fileParts);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取手表收藏的E课列表
     */
    public void favorE1List(Map<String, String> params, Observer<HttpData<FavorE1ListBean>> observer) {
        // The list arrives inside the envelope as FavorE1ListBean.
        validateMap(params);
        Observable<HttpData<FavorE1ListBean>> observable = apiService
                .favorE1List(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 添加E课收藏
     */
    public void favorE1Add(Map<String, String> params, Observer<HttpData<FavorE1AddBean>> observer) {
        // The addition result arrives inside the envelope as FavorE1AddBean.
        validateMap(params);
        Observable<HttpData<FavorE1AddBean>> observable = apiService
                .favorE1Add(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取手表端上的健康信息
     */
    public void getHealthProfile(Map<String, String> params, Observer<SportHealthProfileBean> observer) {
        // getHealthProfile and updateSportHealthAgreement both unwrap to SportHealthProfileBean,
        // so one observer type can handle either.
        validateMap(params);
        Observable<HttpData<SportHealthProfileBean>> observable = apiService.getHealthProfile(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 共享健康信息授权请求
     */
    public void updateSportHealthAgreement(Map<String, String> params, Observer<SportHealthProfileBean> observer) {
        // Returns the same bean as getHealthProfile after the agreement change.
        validateMap(params);
        Observable<HttpData<SportHealthProfileBean>> observable = apiService.updateSportHealthAgreement(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 获取个人信息接口
     */
    public void getStudentInfo(Map<String, String> params, Observer<HttpData<StudentBean>> observer) {
        // The observer gets HttpData<StudentBean> and unwraps it.
        validateMap(params);
        Observable<HttpData<StudentBean>> observable = apiService.getStudentInfo(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 获取学生步数接口
     */
    public void getSportStepData(Map<String, String> params, Observer<StepCountDataBean> observer) {
        // The step data is unwrapped into StepCountDataBean.
        validateMap(params);
        Observable<HttpData<StepCountDataBean>> observable = apiService.getSportStepData(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 获取学生运动数据接口
     */
    public void getOutDoorData(Map<String, String> params, Observer<OutdoorDataBean> observer) {
        // The wrapper spells it OutDoor while the service method is getOutdoorData; the payload is
        // OutdoorDataBean.
        validateMap(params);
        Observable<HttpData<OutdoorDataBean>> observable = apiService.getOutdoorData(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 获取学生佩戴时长接口
     */
    public void getWearData(Map<String, String> params, Observer<WearDataBean> observer) {
        // The wear data is unwrapped into WearDataBean.
        validateMap(params);
        Observable<HttpData<WearDataBean>> observable = apiService.getWearData(params);
        ApiServieModule.addSubscribeMain(observable, observer);
    }

    /**
     * 手表佩戴时长目标修改接口
     */
    public void updateWearDurationTarget(Map<String, String> params, Observer<HttpData> observer) {
        // Envelope-only update of the target in params.
        validateMap(params);
        Observable<HttpData> observable = apiService.updateWearDurationTarget(params);
        ApiServieModule.toSubscribeMain(observable, observer);
    }


    /**
     * Envelope-only; the push type and state travel in params.
     */
    public void pushControl4Type(Map<String, String> params, Observer<HttpData> observer) {
        validateMap(params);
        Observable<HttpData> mObservable = apiService.pushControl4Type(params);
        ApiServieModule.toSubscribeMain(mObservable, observer);
    }


    /**
     * 获取推送开关接口
     */
    public void getPushConfigStatus(Observer<HttpData<JsonElement>> observer) {
        // Takes no parameter map, so validateMap is not called and nothing is checked before the
        // request.
        Observable<HttpData<JsonElement>> observable = apiService.getPushConfigStatus();
        ApiServieModule.toSubscribeMain(observable, observer);
    }

    /**
     * 检查参数中的空值，仅记录日志
     */
    private static void validateMap(Map<String, String> params) {
        // Visits every entry and logs each null value, then returns normally: it never throws or
        // removes entries. A null map fails with NullPointerException at entrySet. For {"token":
        // null, "deviceId": "7"} exactly one line is logged, for token.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Only values are checked; keys are not.
            if (entry.getValue() == null) {
                // The message joins the key with the text returned by LogUtil.getStackTraceStr().
                Logu.e(entry.getKey() + " 的value 不允许为null" + LogUtil.getStackTraceStr());
            }
        }
    }


}
