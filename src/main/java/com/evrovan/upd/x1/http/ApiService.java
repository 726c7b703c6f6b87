/*
 * Declares backend HTTP endpoints as one Retrofit service interface, from which a Retrofit
 * instance generates the client. Each method's annotation gives the verb and a path resolved
 * against that instance's base URL, and its parameter annotations say where the arguments go. Most
 * methods send a single string map as URL query parameters, even for POST, and decode the JSON
 * reply into the HttpData envelope around a typed payload. Methods returning Observable send a
 * request on each subscription, while those returning Call send it only when the caller executes
 * or enqueues it. A few methods use absolute paths or take the URL as an argument, which bypasses
 * the base URL.
 */
package com.evrovan.upd.x1.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.videocall.bean.LogPattern;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    //退出登录
    @GET("logout.do")
    Observable<HttpData> logout(@QueryMap Map<String, String> params);

    //获取最新配置信息
    @GET("config.do")
    Observable<HttpData<ConfigInfoBean>> getConfigInfo(@QueryMap Map<String, String> params);

    //配置通讯联系人信息
    @POST("commoncontact/e1/infos.do")
    Observable<HttpData<ContactDataBean>> getContactInfos(@QueryMap Map<String, String> params);

    //新增通讯录联系人
    @POST("commoncontact/e1/add.do")
    Observable<HttpData<ContactAddResultBean>> addContactItem(@QueryMap Map<String, String> params);

    //修改通讯录联系人
    @POST("commoncontact/e1/update.do")
    Observable<HttpData> updateContactItem(@QueryMap Map<String, String> params);

    //删除通讯录联系人
    @POST("commoncontact/e1/del.do")
    Observable<HttpData> deleteContactItem(@QueryMap Map<String, String> params);

    //获取动态列表
    @GET("social/dynamic/list.do")
    Observable<HttpData<DynamicListBean>> dynamicList(@QueryMap Map<String, String> params);

    //删除我的发布
    @GET("social/dynamic/delete.do")
    Observable<HttpData<Object>> dynamicDel(@QueryMap Map<String, String> params);

    //获取封面数据
    @GET("social/loading/get.do")
    Observable<HttpData<LoadImgBean>> getLoadingInfo(@QueryMap Map<String, String> params);

    //好友申请
    @POST("friendship/pendings.do")
    Observable<HttpData<FriendApplyBean>> getFriendApplyInfo(@QueryMap Map<String, String> params);

    //好友申请处理
    @POST("friendship/addfriend/confirm.do")
    Observable<HttpData> dealFriendApply(@QueryMap Map<String, String> params);

    // 查询好友
    @POST("friendship/addfriend/search.do")
    Observable<HttpData<FriendMatchBean>> searchFriend(@QueryMap Map<String, String> params);

    // 添加好友
    @POST("friendship/addfriend/request.do")
    Observable<HttpData> addFriendRequest(@QueryMap Map<String, String> params);

    //删除好友
    @POST("friendship/delete.do")
    Observable<HttpData> deleteFriend(@QueryMap Map<String, String> params);

    //获取好友列表
    @POST("friendship/getfriends.do")
    Observable<HttpData<FriendShipBean>> getFriends(@QueryMap Map<String, String> params);

    //修改好友名称
    @POST("friendship/nickname/control.do")
    Observable<HttpData> updateFriendName(@QueryMap Map<String, String> params);

    //查询好友信息
    @POST("friendship/getfriend.do")
    Observable<HttpData<TMFriendBean>> getFriendById(@QueryMap Map<String, String> params);

    //编辑横幅
    @POST("social/banner/edit.do")
    Observable<HttpData> editBanner(@QueryMap Map<String, String> params);

    // 获取首页广告
    @GET("kankan/adlist.do")
    Observable<Response<HttpData<NewsAdlistBean>>> newsAdlist(@QueryMap Map<String, String> params);

    //上传App GEO信息
    @POST("geo/syncApp.do")
    Observable<HttpData> uploadAppGeo(@QueryMap Map<String, String> params);

    //获取用户位置信息
    @GET("single/geo/sync.do")
    Observable<HttpData<GeoBeanList>> getSingleTeemoSync(@QueryMap Map<String, String> params);

    /**
     * The reply is decoded straight into NewsConfigBean instead of the HttpData envelope. The
     * endpoint's JSON must match that bean at its top level, and there is no envelope-level field
     * to inspect as there is for most methods here.
     */
    @GET("kankan/config.do")
    Observable<NewsConfigBean> newsConfig(@QueryMap Map<String, String> params);

    // 获取推送列表数据
    @GET("http://feed.example/discover_agent/getlist")
    Observable<NewsListDataBean> newsList(@QueryMap Map<String, String> params);

    // 获取网页内容
    @GET("http://feed.example/discover_agent/getcontent")
    Observable<NewsContentDataBean> newsGetcontent(@QueryMap Map<String, String> params);

    //隐私设置 获取好友对应功能开启状态
    @GET("friendship/privacy/get.do")
    Observable<HttpData<TimoSetPrivacyStatusBean>> getFriendPrivacy(@QueryMap Map<String, String> params);

    //隐私设置
    @POST("friendship/privacy/control.do")
    Observable<HttpData> setFriendPrivacy(@QueryMap Map<String, String> params);

    //查询手机号是否已注册
    @POST("register/mobile/exist.do")
    Observable<HttpData<PhoneExistBean>> checkPhoneExist(@QueryMap Map<String, String> params);

    //登录获取验证码
    @POST("register/mobile/captcha.do")
    Observable<HttpData> registerMobileCaptcha(@QueryMap Map<String, String> params);

    //注册手机登录
    @POST("register/mobile/reg.do")
    Observable<HttpData<UserBean>> registerMobile(@QueryMap Map<String, String> params);

    //登录手机登录
    @POST("login/mobile/login.do")
    Observable<HttpData<UserBean>> loginMobile(@QueryMap Map<String, String> params);

    //个人设置------------------------------------

    //上传个人信息
    @POST("user/profile/update.do")
    Observable<HttpData> updateProfile(@QueryMap Map<String, String> params);

    //获取个人信息
    @GET("user/info/get.do")
    Observable<HttpData<UserInfo>> getUserInfo(@QueryMap Map<String, String> params);

    //上传头像
    @Multipart
    @POST("user/profile/m1/photoUpload.do")
    Observable<HttpData<String>> uploadHead(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> name);

    //注销账号
    @POST("account/close/url.do")
    Observable<HttpData<SogouLogoutBean>> sogouLogout(@QueryMap Map<String, String> params);

    //语音换装  故事类型  获取语料
    @GET("voicechanger/get.do")
    Observable<HttpData<VoiceChangeBean>> storyTrainingInfo(@QueryMap Map<String, String> params);

    //语音换装 故事类别 音频切片 上传训练
    @Multipart
    @POST("voicechanger/training/test.do")
    Observable<HttpData> storyTrainingItemTest(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> name);

    /**
     * 语音换装 故事 句子全部上传训练
     */
    @POST("voicechanger/training/submit.do")
    Observable<HttpData> storyTrainingAllTest(@QueryMap Map<String, String> params);

    //语音换装 重录删除文件
    @POST("voicechanger/voice/delete.do")
    Observable<HttpData> storyTrainingRecordDel(@QueryMap Map<String, String> params);

    // 语音换装 重录删除调度结果
    @POST("voicechanger/training/clean.do")
    Observable<HttpData> storyTrainingScheduleDel(@QueryMap Map<String, String> params);

    //语音换装 重录 合成文件
    @GET("voicechanger/tts.do")
    Observable<HttpData<StoryTrainingRecordSynthesisBean>> storyTrainingRecordSynthesis(@QueryMap Map<String, String> params);

    //注销手机登录
    @POST("phone/bind/unbind.do")
    Observable<HttpData> phoneUnBind(@QueryMap Map<String, String> params);

    // 设备位置查询
    @GET("baby/location.do")
    Observable<HttpData<HomePosition>> badyLocation(@QueryMap Map<String, String> params);

    //修改用户信息
    @POST("baby/profile/update.do")
    Observable<HttpData> updateBabyProfile(@QueryMap Map<String, String> params);

    //修改推送token
    @POST("device/token/update.do")
    Observable<HttpData> updateDeviceToken(@QueryMap Map<String, String> params);

    //查询qq绑定信息
    @GET("qq/bind/info.do")
    Observable<HttpData<BindStatusBean>> qqBindInfo(@QueryMap Map<String, String> params);

    //请求qq绑定
    @GET("qq/bind/request.do")
    Observable<HttpData<BindStatusBean>> qqBindRequest(@QueryMap Map<String, String> params);

    //设置qq接口
    @POST("qq/bind/set.do")
    Observable<HttpData> qqBindSet(@QueryMap Map<String, String> params);

    //收藏---m1-------------------------------------

    //收藏列表
    @GET("favor/e1/list.do")
    Observable<HttpData<FavorE1ListBean>> favorE1List(@QueryMap Map<String, String> params);

    @POST("favor/e1/add.do")
    Observable<HttpData<FavorE1AddBean>> favorE1Add(@QueryMap Map<String, String> params);

    //收藏音频
    @GET("favor/getVoice.do")
    @Streaming              // 采用流的方式
    Observable<ResponseBody> getFavorVoice(@QueryMap Map<String, String> params);

    /**
     * Removal goes through GET, so the request has no body and its parameters travel in the URL.
     * The return type is the raw HttpData, so no payload type is fixed and callers can rely only
     * on what the envelope class itself declares.
     */
    @GET("favor/remove.do")
    Observable<HttpData> removeFavor(@QueryMap Map<String, String> params);

    //-------------m1  授权---------------------------------------

    //固件信息获取
    @POST("timo/version/get.do")
    Observable<FirmwareVersionRespBean> firmwareVersion(@QueryMap Map<String, String> params);

    //解除绑定
    @POST("timo/unbind.do")
    Observable<HttpData> unbind(@QueryMap Map<String, String> params);

    /**
     * The result is the raw envelope, with no typed payload. Any identifier this step needs must
     * already be in the caller's map, because the method adds no parameters of its own.
     */
    @POST("timo/bind/confirm.do")
    Observable<HttpData> bindConfirm(@QueryMap Map<String, String> params);

    /**
     * The reply's payload is decoded as BindRequestBean, unlike bindConfirm above, which returns
     * no typed payload.
     */
    @POST("timo/bind/request.do")
    Observable<HttpData<BindRequestBean>> bindRequest(@QueryMap Map<String, String> params);

    /**
     * This is a read-only GET, and its payload is decoded into BillBean inside the envelope.
     */
    @GET("timo/bill.do")
    Observable<HttpData<BillBean>> bill(@QueryMap Map<String, String> params);

    /**
     * Returns TimoFeatureSupportBean wrapped in the envelope. Callers read the device's supported
     * features from that payload rather than from any other method here.
     */
    @GET("timo/feature/support.do")
    Observable<HttpData<TimoFeatureSupportBean>> featureSupport(@QueryMap Map<String, String> params);

    /**
     * This device command is sent as a GET with query parameters and returns only the raw
     * envelope, so success can be judged only from the envelope's own fields.
     */
    @GET("timo/shutdown.do")
    Observable<HttpData> shutdown(@QueryMap Map<String, String> params);

    @POST("log/info.do")
    Observable<HttpData> tracelogInfo(@QueryMap Map<String, String> params);

    @POST("log/infoLarge.do")
    @FormUrlEncoded
    Observable<HttpData> tracelogInfoLarge(@FieldMap Map<String, String> params);

    @Multipart
    @POST("chat/image/upload.do")
    Call<HttpData<ImageUploadResultBean>> uploadChatImage(@QueryMap Map<String, String> params, @Part MultipartBody.Part file);

    /**
     * Only query parameters are sent. The reply's FeedAddResultBean is the typed result of
     * posting, and media bytes do not travel through this method.
     */
    @POST("social/feed/add.do")
    Observable<HttpData<FeedAddResultBean>> postTimeline(@QueryMap Map<String, String> params);

    /**
     * Works like uploadChatImage: the supplied part names itself, and the caller must execute or
     * enqueue the returned Call once, cloning it for a retry. The payload is decoded as
     * VideoUploadResultBean.
     */
    @Multipart
    @POST("social/feed/video/upload.do")
    Call<HttpData<VideoUploadResultBean>> uploadVideo2Server(@QueryMap Map<String, String> params, @Part MultipartBody.Part file);

    /**
     * Returns the whole list as one FeedListBean. Any paging values have to be placed in the query
     * map by the caller.
     */
    @GET("social/feed/list.do")
    Observable<HttpData<FeedListBean>> getFeedList(@QueryMap Map<String, String> params);

    /**
     * Fetches a single entry, which is decoded as FeedItemBean, the same item type used in the
     * social bean package.
     */
    @GET("social/feed/single.do")
    Observable<HttpData<FeedItemBean>> getFeedItem(@QueryMap Map<String, String> params);

    @POST("social/feed/delete.do")
    Observable<HttpData> deleteFeedItem(@QueryMap Map<String, String> params);

    @POST("social/report.do")
    Observable<HttpData> reportFeed(@QueryMap Map<String, String> params);

    /**
     * The reply carries a TimelineLikeBean payload instead of just the bare envelope, so callers
     * can read the like result from the response.
     */
    @POST("social/like.do")
    Observable<HttpData<TimelineLikeBean>> socialLike(@QueryMap Map<String, String> params);

    @GET("social/getswitchs.do")
    Observable<HttpData<WatchSettingBean>> socialGetSwitchs(@QueryMap Map<String, String> params);

    /**
     * A reply returns its result as CommentListBean. The comment is not echoed back as a single
     * item.
     */
    @POST("social/comment/reply.do")
    Observable<HttpData<CommentListBean>> commentReply(@QueryMap Map<String, String> params);

    @POST("social/comment/delete.do")
    Observable<HttpData> deleteComment(@QueryMap Map<String, String> params);

    /**
     * Validation answers with an InviteCodeValidateBean payload. The join calls below return only
     * the raw envelope.
     */
    @POST("invite/validate.do")
    Observable<HttpData<InviteCodeValidateBean>> inviteCodeValidate(@QueryMap Map<String, String> params);

    @POST("invite/code/join.do")
    Observable<HttpData> joinInFamily(@QueryMap Map<String, String> params);

    /**
     * Issuing an invite code uses GET, and the code details come back in InviteInfoBean.
     */
    @GET("invite/send.do")
    Observable<HttpData<InviteInfoBean>> getInviteCode(@QueryMap Map<String, String> params);

    @POST("family/members/quit.do")
    Observable<HttpData> exitFamily(@QueryMap Map<String, String> params);

    @POST("family/apply/deal.do")
    Observable<HttpData> familyDealApply(@QueryMap Map<String, String> params);

    /**
     * Although named as a getter, this POST is declared with the raw HttpData. The profile it
     * returns has no fixed type, so callers cannot read typed fields from it.
     */
    @POST("family/profile/get.do")
    Observable<HttpData> familyProfileGet(@QueryMap Map<String, String> params);

    @POST("family/profile/update.do")
    Observable<HttpData> familyProfileUpdate(@QueryMap Map<String, String> params);

    @Multipart
    @POST("family/photo/upload.do")
    Observable<HttpData> familyPhotoUpload(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> name);

    @POST("family/members/remove.do")
    Observable<HttpData> removeMemberFromFamily(@QueryMap Map<String, String> params);

    /**
     * The payload is decoded as GroupChatControlBean, so this control call returns data and not
     * just a status.
     */
    @POST("customizedgroup/control.do")
    Observable<HttpData<GroupChatControlBean>> customizedgroupControl(@QueryMap Map<String, String> params);

    /**
     * Reads the current SOS settings. The write path is sosControl, which returns only the
     * envelope.
     */
    @GET("sos/info.do")
    Observable<HttpData<SOSInfo>> sosInfo(@QueryMap Map<String, String> params);

    @POST("sos/control.do")
    Observable<HttpData> sosControl(@QueryMap Map<String, String> params);

    @POST("configpush/control.do")
    Observable<HttpData> pushControl4Type(@QueryMap Map<String, String> params);

    @POST("sms/control.do")
    Observable<HttpData> smsControl(@QueryMap Map<String, String> params);

    @POST("scene/control.do")
    Observable<HttpData> sceneControl(@QueryMap Map<String, String> params);

    /**
     * Reads Wi-Fi details into TimoSetSaveTrfcWifiInfoBean. The three Wi-Fi POSTs that follow all
     * return the raw envelope.
     */
    @GET("wifi/query.do")
    Observable<HttpData<TimoSetSaveTrfcWifiInfoBean>> getTimoWifiInfo(@QueryMap Map<String, String> params);

    @POST("wifi/set.do")
    Observable<HttpData> wifiSet(@QueryMap Map<String, String> params);

    @POST("wifi/search.do")
    Observable<HttpData> wifiSearch(@QueryMap Map<String, String> params);

    @POST("wifi/connected.do")
    Observable<HttpData> wifiConnected(@QueryMap Map<String, String> params);

    @GET("game/status.do")
    Observable<HttpData<GameBeanList>> gameStatus(@QueryMap Map<String, String> params);

    /**
     * This control call is a GET, unlike gameStatus's typed read. It returns only the raw
     * envelope.
     */
    @GET("game/control.do")
    Observable<HttpData> gameControl(@QueryMap Map<String, String> params);

    @GET("medical/wear.do")
    Observable<HttpData<WearDataBean>> getWearData(@QueryMap Map<String, String> params);

    @GET("medical/stepSport.do")
    Observable<HttpData<StepCountDataBean>> getSportStepData(@QueryMap Map<String, String> params);

    @GET("medical/durationSport.do")
    Observable<HttpData<OutdoorDataBean>> getOutdoorData(@QueryMap Map<String, String> params);

    @POST("medical/health/get.do")
    Observable<HttpData<HealthProfileBean>> healthProfile(@QueryMap Map<String, String> params);

    /**
     * Retrofit keeps the full generic return type, so the envelope's payload is decoded as a List
     * of ProfileBean and not as a single bean.
     */
    @POST("medical/info/update.do")
    Observable<HttpData<List<ProfileBean>>> medicalInfoUpdate(@QueryMap Map<String, String> params);

    @GET("baby/identifier/get.do")
    Observable<HttpData<StudentBean>> getStudentInfo(@QueryMap Map<String, String> params);

    @GET("media/news_column.do")
    Observable<HttpData<NewsCloumnListBean>> newsColumn(@QueryMap Map<String, String> params);

    @POST("share/add.do")
    Observable<HttpData<ShareBean>> sharePostUrl(@QueryMap Map<String, String> params);

    @GET("family/parents/roles.do")
    Observable<HttpData<RoleDataBean>> getParentRoles(@QueryMap Map<String, String> params);

    /**
     * HttpData<Object> leaves the payload's shape open. How a nested value is represented depends
     * on the registered converter, so callers must not assume a specific bean.
     */
    @GET("awaken/coin.do")
    Observable<HttpData<Object>> awakenVoiceCoin(@QueryMap Map<String, String> params);

    /**
     * Parts are named by their map keys, and the payload is typed Object, as it is for
     * awakenVoiceCoin.
     */
    @Multipart
    @POST("awaken/upload.do")
    Observable<HttpData<Object>> awakenUpload(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> name);

    @GET("health/profile.do")
    Observable<HttpData<SportHealthProfileBean>> getHealthProfile(@QueryMap Map<String, String> params);

    /**
     * The reply is decoded into the same SportHealthProfileBean that getHealthProfile returns, so
     * both methods yield the same shape.
     */
    @POST("health/agreement/update.do")
    Observable<HttpData<SportHealthProfileBean>> updateSportHealthAgreement(@QueryMap Map<String, String> params);

    @POST("medical/wear/update.do")
    Observable<HttpData> updateWearDurationTarget(@QueryMap Map<String, String> params);

    @POST("geo/config/set.do")
    Observable<HttpData> setGeoConfig(@QueryMap Map<String, String> params);

    /**
     * PositionModeBean is imported from a different package than the other beans. The matching
     * write is setGeoConfig, which returns only the envelope.
     */
    @GET("geo/config/get.do")
    Observable<HttpData<PositionModeBean>> getGeoConfig(@QueryMap Map<String, String> params);

    @GET("emoticon/get.do")
    Observable<HttpData<EmotionBean>> emoticonGet(@QueryMap Map<String, String> params);

    @GET("emoticon/package/info.do")
    Observable<HttpData<EmotionPackageBean>> emoticonPackageInfo(@QueryMap Map<String, String> params);

    @GET("portrait/package/info.do")
    Observable<HttpData<PortraitPackageBean>> portraitPackageInfo(@QueryMap Map<String, String> params);

    @POST("habit/set.do")
    Observable<HttpData<Object>> habitset(@QueryMap Map<String, String> params);

    /**
     * The payload is kept as a Gson JsonObject tree, with no bean mapping. Callers read its
     * members by name, and a missing member comes back as null from JsonObject.get.
     */
    @GET("cloud/image/list.do")
    Observable<HttpData<JsonObject>> cloudImageList(@QueryMap Map<String, String> params);

    /**
     * Both changing and deleting cloud images are sent as GET with query parameters. Only the
     * delete call returns a typed payload, CloudalbumDeleteBean.
     */
    @GET("cloud/image/set.do")
    Observable<HttpData<Object>> cloudImageSet(@QueryMap Map<String, String> params);

    @GET("cloud/image/delete.do")
    Observable<HttpData<CloudalbumDeleteBean>> cloudImageDelete(@QueryMap Map<String, String> params);

    @GET("habit/get.do")
    Observable<HttpData<HabitSetBean>> habitget(@QueryMap Map<String, String> params);

    @GET("habit/status.do")
    Observable<HttpData<HabitHistoryBean>> habitStatus(@QueryMap Map<String, String> params);

    /**
     * This control call and the volume and brightness calls below are all GETs that return the raw
     * envelope, so success shows only in the envelope's own fields.
     */
    @GET("hand/control.do")
    Observable<HttpData> handControl(@QueryMap Map<String, String> params);

    @GET("volume/control.do")
    Observable<HttpData> volumeControl(@QueryMap Map<String, String> params);

    @GET("bright/control.do")
    Observable<HttpData> brightControl(@QueryMap Map<String, String> params);

    @POST("watchsetting/set.do")
    Observable<HttpData<Object>> watchSettingsSet(@QueryMap Map<String, String> params);

    /**
     * The names cross over here. medicalSport requests historyStep.do, while medicalStepHistory
     * requests sport.do, and both decode into StepAllHistoryBean. Choose between them by path, not
     * by name.
     */
    @GET("medical/historyStep.do")
    Observable<HttpData<StepAllHistoryBean>> medicalSport(@QueryMap Map<String, String> params);

    /**
     * The payload is decoded as a List of MedalBean, using the full generic type in the signature.
     */
    @GET("medical/medals.do")
    Observable<HttpData<List<MedalBean>>> medicalMedals(@QueryMap Map<String, String> params);

    @GET("medical/sport.do")
    Observable<HttpData<StepAllHistoryBean>> medicalStepHistory(@QueryMap Map<String, String> params);

    @GET("medical/report/get.do")
    Observable<HttpData<MedicalReportBean>> medicalReportGet(@QueryMap Map<String, String> params);

    /**
     * The update returns MedicalReportNewBean, the same payload type that medicalReportNewGet
     * reads.
     */
    @POST("medical/report/new/update.do")
    Observable<HttpData<MedicalReportNewBean>> medicalInfoNewUpdate(@QueryMap Map<String, String> params);

    @GET("medical/report/new/get.do")
    Observable<HttpData<MedicalReportNewBean>> medicalReportNewGet(@QueryMap Map<String, String> params);

    /**
     * This is the only method in the interface without a parameter map, so it sends no query
     * parameters of its own. Its payload stays a generic JsonElement.
     */
    @GET("configpush/status.do")
    Observable<HttpData<JsonElement>> getPushConfigStatus();

    @GET("scene/get.do")
    Observable<HttpData<SceneBean>> getScene(@QueryMap Map<String, String> params);

    @GET("autoswitch/get.do")
    Observable<HttpData<AutoswitchGetBean>> autoswitchGet(@QueryMap Map<String, String> params);

    @POST("autoswitch/set.do")
    Observable<HttpData> autoswitchSet(@QueryMap Map<String, String> params);

    @POST("autoswitch/close.do")
    Observable<HttpData> autoswitchClose(@QueryMap Map<String, String> params);

    /**
     * Both headline calls are plain GETs. They decode into HeadInfoBean and HeadLinesBean
     * respectively.
     */
    @GET("headline/info.do")
    Observable<HttpData<HeadInfoBean>> headlineInfo(@QueryMap Map<String, String> params);

    @POST("general/instruction/send.do")
    Observable<HttpData<Object>> instructionSend(@QueryMap Map<String, String> params);

    @GET("story2/headline/index.do")
    Observable<HttpData<HeadLinesBean>> headlineTop(@QueryMap Map<String, String> params);

    @POST("timo/app/set.do")
    Observable<HttpData<Object>> appSet(@QueryMap Map<String, String> params);

    /**
     * Reads device state into DeviceStateBean. appSet and appGet around it handle the app list
     * separately.
     */
    @GET("timo/status.do")
    Observable<HttpData<DeviceStateBean>> getDeviceState(@QueryMap Map<String, String> params);

    @GET("timo/apps/get.do")
    Observable<HttpData<InstallAppsBean>> appGet(@QueryMap Map<String, String> params);

    @GET("command/beep.do")
    Observable<HttpData> commandBeep(@QueryMap Map<String, String> params);

    /**
     * The payload is a TimeSyncBean, so the time arrives inside the envelope and not as a raw
     * value.
     */
    @GET("time/sync.do")
    Observable<HttpData<TimeSyncBean>> timeSync(@QueryMap Map<String, String> params);

    @POST("geo/poiSuggest.do")
    Observable<HttpData<GeoPoiSuggestBean>> geoPoiSuggest(@QueryMap Map<String, String> params);

    @POST("geo/poiTips.do")
    Observable<HttpData<GeoPoitipsBean>> geoPoitips(@QueryMap Map<String, String> params);

    /**
     * Unlike the other POI calls, which return list or suggestion beans, this one decodes its
     * payload as a single Poi.
     */
    @POST("geo/poiPosition.do")
    Observable<HttpData<Poi>> geoPoiPosition(@QueryMap Map<String, String> params);

    @POST("geo/poiSearch.do")
    Observable<HttpData<GeoPoiSearchBean>> geoPoiSearch(@QueryMap Map<String, String> params);

    @POST("geo/address.do")
    Observable<HttpData<GeoAddressBean>> geoAddress(@QueryMap Map<String, String> params);

    @POST("geo/recovery.do")
    Observable<HttpData> geoRecovery(@QueryMap Map<String, String> params);

    @GET
    Observable<HttpData<ConfigInfoBean>> getFailOverInfo(@Url String url, @QueryMap Map<String, String> params);

    /**
     * The declared result is a plain String. Producing it depends on whichever converter the
     * Retrofit instance registers, not on the HttpData envelope.
     */
    @GET("ping.gif")
    Observable<String> sendPing(@QueryMap Map<String, String> params);

    /**
     * The URL is passed in per call, as in getFailOverInfo, and the query map and part map are
     * sent together. Because the return type is Call, the upload starts only when the caller
     * executes or enqueues it.
     */
    @Multipart
    @POST
    Call<HttpData<JsonElement>> uploadPicToServer(@Url String url, @QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> name);

    /**
     * The reply payload is kept as a generic JsonElement, so callers choose whether to read it as
     * an object, an array or a primitive.
     */
    @Multipart
    @POST("feedback/photoUpload.do")
    Observable<HttpData<JsonElement>> uploadFeedbackPhoto(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> name);

    /**
     * Returns the same GeoBeanList payload as getSingleTeemoSync, but from geo/sync.do instead of
     * single/geo/sync.do.
     */
    @GET("geo/sync.do")
    Observable<HttpData<GeoBeanList>> getTeemoSync(@QueryMap Map<String, String> params);

    @GET("alarm/info.do")
    Observable<HttpData<AlarmInfoBeans>> getAlarmInfo(@QueryMap Map<String, String> params);

    /**
     * The payload is decoded as BabyTrace, one object holding the whole track.
     */
    @GET("geo/track.do")
    Observable<HttpData<BabyTrace>> getTrack(@QueryMap Map<String, String> params);

    @POST("alarm/control.do")
    Observable<HttpData> alarmControl(@QueryMap Map<String, String> params);

    @GET("alarmring/list.do")
    Observable<HttpData<AlarmRingInfos>> getAlarmRingList(@QueryMap Map<String, String> params);

    @POST("alarmring/add.do")

    @Multipart
    Observable<HttpData<AlarmRingInfoBean>> addAlarmRing(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);

    @GET("alarmring/del.do")
    Observable<HttpData> deleteRing(@QueryMap Map<String, String> params);

    @POST("alarmring/update.do")
    Observable<HttpData> updateRing(@QueryMap Map<String, String> params);

    @GET("show/control.do")
    Observable<HttpData> openModeUrl(@QueryMap Map<String, String> params);

    /**
     * Its payload is ApplyRequestBean, which distinguishes it from bindRequest's BindRequestBean
     * even though both sit under timo/bind.
     */
    @POST("timo/bind/apply.do")
    Observable<HttpData<ApplyRequestBean>> applyBindRequest(@QueryMap Map<String, String> params);

    @POST("timocontact/control.do")
    Observable<HttpData> timocontactControl(@QueryMap Map<String, String> params);

    @POST("autoanswer/contact/set.do")
    Observable<HttpData> setContactAutoAnswer(@QueryMap Map<String, String> params);

    /**
     * The reply is decoded directly into HealthProfileInfoBean, with no HttpData envelope, unlike
     * healthProfile's envelope-wrapped HealthProfileBean.
     */
    @GET("medical/profile.do")
    Observable<HealthProfileInfoBean> healthProfileInfo(@QueryMap Map<String, String> params);

    /**
     * The payload is declared as an ArrayList of OralCalResultBean, so callers get a mutable list
     * without copying it.
     */
    @Multipart
    @POST("ai/exam/judge.do")
    Observable<HttpData<ArrayList<OralCalResultBean>>> judge(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> file);

    /**
     * Uploads the log as multipart parts. The status calls below read and update the upload state
     * through GET.
     */
    @Multipart
    @POST("file/log/app/upload.do")
    Observable<HttpData<Object>> logUpload(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> file);

    /**
     * The payload is decoded as LogPattern, a bean from the video call package, not from the
     * shared bean package.
     */
    @GET("file/log/app/status/query.do")
    Observable<HttpData<LogPattern>> logStatusQuery(@QueryMap Map<String, String> params);

    @GET("file/log/app/status/update.do")
    Observable<HttpData<Object>> logStatusUpdate(@QueryMap Map<String, String> params);

    @GET("shortcutPhrase/get.do")
    Observable<HttpData<ShortcutPhrase>> getShortcutPhrase(@QueryMap Map<String, String> params);

    @POST("shortcutPhrase/set.do")
    Observable<HttpData> setShortcutPhrase(@QueryMap Map<String, String> params);

    @GET("timocontact/ring/list.do")
    Observable<HttpData<TimocontactRingListBean>> timocontactRingList(@QueryMap Map<String, String> params);

    @GET("timocontact/recent.do")
    Observable<HttpData<TimocontactRecentBean>> timocontactRecent(@QueryMap Map<String, String> params);

    @POST("timocontact/ring/add.do")
    Observable<HttpData> phoneRoleRingAdd(@QueryMap Map<String, String> params);

    /**
     * This update trigger is a GET and returns only the envelope, unlike firmwareVersion, which
     * decodes its reply without one.
     */
    @GET("timo/version/update.do")
    Observable<HttpData> firmwareUpdate(@QueryMap Map<String, String> params);

    /**
     * The shop endpoints from here to eshopComments all go to the backend's base URL and wrap
     * their payloads in HttpData.
     */
    @GET("eshop/config/get.do")
    Observable<HttpData<EShopConfigBean>> eshopConfig(@QueryMap Map<String, String> params);

    @GET("eshop/youzan/login.do")
    Observable<HttpData<EShopLoginBean>> eshopLogin(@QueryMap Map<String, String> params);

    @GET("eshop/youzan/tags.do")
    Observable<HttpData<EShopGoodTagsBean>> eshopTags(@QueryMap Map<String, String> params);

    @GET("eshop/youzan/onsales.do")
    Observable<HttpData<EShopGoodsBean>> eshopOnsales(@QueryMap Map<String, String> params);

    @GET("eshop/youzan/ininventory.do")
    Observable<HttpData<EShopGoodsBean>> eshopIninventory(@QueryMap Map<String, String> params);

    @GET("eshop/youzan/detail.do")
    Observable<HttpData<EShopGoodDetialBean>> eshopDetail(@QueryMap Map<String, String> params);

    @GET("eshop/youzan/comments.do")
    Observable<HttpData<EShopComment>> eshopComments(@QueryMap Map<String, String> params);

    /**
     * The path is an absolute https URL, so the request goes to that external host and ignores the
     * base URL. The reply is decoded into ShoppingCartCountBean without an envelope, and any token
     * the host requires must be in the query map.
     */
    @GET("https://open.youzan.com/api/oauthentry/youzan.trade.cart/3.0.0/count")
    Observable<ShoppingCartCountBean> shoppingCartCount(@QueryMap Map<String, String> params);

    /**
     * This call also goes to the external host. Its reply is typed Object, so no bean mapping is
     * applied.
     */
    @GET("https://open.youzan.com/api/oauthentry/youzan.trade.cart/3.0.0/list")
    Observable<Object> shoppingCatList(@QueryMap Map<String, String> params);

    /**
     * The reply is decoded directly as ShoppingGoodsPayBean, because this absolute URL does not
     * use the backend's envelope.
     */
    @GET("https://open.youzan.com/api/oauthentry/youzan.trade.bill.good.url/3.0.0/get")
    Observable<ShoppingGoodsPayBean> shoppingBuy(@QueryMap Map<String, String> params);

    @GET("https://open.youzan.com/api/oauthentry/youzan.item.reviews/3.0.0/query")
    Observable<Object> shoppingReviewQuery(@QueryMap Map<String, String> params);

    /**
     * Adding to the cart is a GET to the external host, so every item field travels in the URL.
     * The reply is decoded as ShoppingAddBean.
     */
    @GET("https://open.youzan.com/api/oauthentry/youzan.trade.cart/3.0.0/add")
    Observable<ShoppingAddBean> shoppingAdd(@QueryMap Map<String, String> params);

    @GET("timocontact/chatcontacts/getall.do")
    Observable<HttpData<TimocontactChatcontactsGetallBean>> timocontactChatcontactsGetall(@QueryMap Map<String, String> params);

    /**
     * This multipart upload returns a Call, so the caller chooses when to execute or enqueue it.
     * The result is decoded as TrainingTest.
     */
    @Multipart
    @POST("evaluation/sentence/test.do")
    Call<HttpData<TrainingTest>> storyTrainingSentenceTest(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> name);

    /**
     * Album data is decoded into MediaAlbumsBean. The mediaTracks call below reads the tracks of
     * an album.
     */
    @GET("story2/v2/albums.do")
    Observable<HttpData<MediaAlbumsBean>> mediaAlbums(@QueryMap Map<String, String> params);

    @GET("story2/track.do")
    Observable<HttpData<TrackBean>> mediaInfo(@QueryMap Map<String, String> params);

    /**
     * Both media writes are POSTs with empty bodies and query parameters, and both return only the
     * raw envelope.
     */
    @POST("media/set.do")
    Observable<HttpData> mediaSet(@QueryMap Map<String, String> params);

    @POST("media/send.do")
    Observable<HttpData> mediaSend(@QueryMap Map<String, String> params);

    @GET("story2/subscribe/v2/sleep.do")
    Observable<HttpData<MediaSleepBean>> mediaSleep(@QueryMap Map<String, String> params);

    @GET("story2/album_track.do")
    Observable<HttpData<MediaTracksBean>> mediaTracks(@QueryMap Map<String, String> params);

    @POST("dubbing/get.do")
    Observable<HttpData<InterestingDubbingBean>> dubbing(@QueryMap Map<String, String> params);

    /**
     * The POST carries only query parameters but returns a typed StoryNewsListBean payload, so it
     * is used as a read.
     */
    @POST("story2/subscribe/news.do")
    Observable<HttpData<StoryNewsListBean>> storyNewsList(@QueryMap Map<String, String> params);

    /**
     * The read uses POST and returns ScheduleStoryDataBean. setScheduleTask below writes back
     * through schedule/everyday/control.do.
     */
    @POST("schedule/everyday/get.do")
    Observable<HttpData<ScheduleStoryDataBean>> getScheduleTask(@QueryMap Map<String, String> params);

    @POST("schedule/everyday/control.do")
    Observable<HttpData> setScheduleTask(@QueryMap Map<String, String> params);

    @GET("push/switch/info.do")
    Observable<HttpData<PushInfoBean>> newsPushInfo(@QueryMap Map<String, String> params);

    /**
     * Unlike pushAck and the other push write calls, which return the raw envelope, this one's
     * payload is typed Object.
     */
    @POST("push/switch/control.do")
    Observable<HttpData<Object>> newsPushConfig(@QueryMap Map<String, String> params);

    @POST("push/app/ack.do")
    Observable<HttpData> pushAck(@QueryMap Map<String, String> params);

    /**
     * This sends the phone binding request. phoneBind below confirms it, mirroring how the
     * timo/bind methods split request and confirm.
     */
    @POST("phone/bind/request.do")
    Observable<HttpData> phoneVerify(@QueryMap Map<String, String> params);

    @POST("phone/bind/confirm.do")
    Observable<HttpData> phoneBind(@QueryMap Map<String, String> params);

    /**
     * Returns BindStatusBean, the same payload type qqBindInfo uses for its own binding status.
     */
    @POST("phone/bind/info.do")
    Observable<HttpData<BindStatusBean>> phoneBindInfo(@QueryMap Map<String, String> params);

    @GET("timocontact/infos.do")
    Observable<HttpData<PhoneContactInfoBean>> phoneContactInfo(@QueryMap Map<String, String> params);

    @POST("invite/qrcode/join.do")
    Observable<HttpData> postFamilyQRCode(@QueryMap Map<String, String> params);

    @GET("timocontact/autocall.do")
    Observable<HttpData> phoneMonitorUrl(@QueryMap Map<String, String> params);

    @GET("timocontact/ring/getRoleVoiceId.do")
    Observable<HttpData<PhoneCustomRoleIdbean>> phoneCustomRoleId(@QueryMap Map<String, String> params);

    /**
     * The fence list is decoded directly into FenceListBean, without the envelope. fenceAdd below,
     * by contrast, wraps FenceAddBean in HttpData.
     */
    @GET("fence/list.do")
    Observable<FenceListBean> fenceList(@QueryMap Map<String, String> params);

    @POST("fence/add.do")
    Observable<HttpData<FenceAddBean>> fenceAdd(@QueryMap Map<String, String> params);

    @POST("fence/update.do")
    Observable<HttpData> fenceUpdata(@QueryMap Map<String, String> params);

    /**
     * Deleting a fence is a GET, while updating one uses POST. Both return only the raw envelope.
     */
    @GET("fence/delete.do")
    Observable<HttpData> fenceDelete(@QueryMap Map<String, String> params);

    /**
     * Passport login is a GET, so its parameters travel in the URL. The payload is decoded as
     * PassportLoginBean, not as the UserBean returned by loginMobile.
     */
    @GET("login/passport/login.do")
    Observable<HttpData<PassportLoginBean>> passportLogin(@QueryMap Map<String, String> params);

}
