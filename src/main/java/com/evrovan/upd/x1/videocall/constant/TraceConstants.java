/*
 * Defines the string values for trace records: page names, element tags, operation kinds, reason
 * values, result keys and call-session event names. All are static final String literals, so the
 * compiler copies each value into the classes that use it. Changing a value therefore means
 * recompiling those users too, while renaming a constant leaves the recorded text untouched.
 */
package com.evrovan.upd.x1.videocall.constant;

public class TraceConstants {

    /**
     * Tag suffix for trace logging, in the same leading-underscore form as the log tags in
     * TcpConstants.
     */
    public static final String TRAC_TAG = "_X1_TRAC";

    /**
     * TRAC_PAGE_HOME and TRAC_PAGE_BIG_HOME are separate pages, with the values "main" and "home".
     * "home" is also the value of TRAC_OP_HOME, so the string alone can't tell a page from an
     * operation.
     */
    public static final String TRAC_PAGE_HOME = "main";
    public static final String TRAC_PAGE_VIDEOCALL = "videochat";
    public static final String TRAC_PAGE_BIG_HOME = "home";
    public static final String TRAC_PAGE_CHILDSAFE = "childsafe";
    public static final String TRAC_PAGE_AUTORECORD = "autorecord";
    public static final String TRAC_PAGE_SOCAIL = "moments";
    public static final String TRAC_PAGE_SETTING = "setting";
    public static final String TRAC_PAGE_MINE = "mine";
    public static final String TRAC_PAGE_FRIENDS = "friends";
    public static final String TRAC_PAGE_CHATTING = "chatting";
    public static final String TRAC_PAGE_SCAN = "qrcode";
    public static final String TRAC_PAGE_APP_SETTING = "appsetting";
    public static final String TRAC_PAGE_PUBLISHFEED = "publishfeed";
    public static final String TRAC_PAGE_MINE_INFO = "myinfoset";

    /**
     * Element tags start here. TRAC_TAG_NONE gives a tag field a fixed, non-empty value.
     */
    public static final String TRAC_TAG_MAKE_VIDEOCALL = "mainvideochat";
    public static final String TRAC_TAG_NONE = "none";

    public static final String TRAC_TAG_MAININVITE = "maininvite";//点击主页邀请，触发
    public static final String TRAC_TAG_MAINADD = "mainadd";//点击主页添加孩子
    public static final String TRAC_TAG_MAINBIND = "mainbind";//点击主页绑定按钮

    public static final String TRAC_TAG_FRIENDS_ADD = "friendsadd";// 点击添加好友
    public static final String TRAC_TAG_FAQ = "faq";// 好友列表页点击帮助
    public static final String TRAC_TAG_SCANFAIL = "qrcodefaq";// 扫描二维码无法扫码帮助

    /**
     * Auto-record tags share the "autorecord_" prefix, except TRAC_TAG_OPENAUTORECORD, whose value
     * starts with "go2open_", so matching on "autorecord_" misses it.
     */
    public static final String TRAC_TAG_OPENAUTORECORD = "go2open_autorecord";// 点击开启自动视频录制按钮
    public static final String TRAC_TAG_VIDEOITEM = "autorecord_videoitem";//点击自动录制列表选中条
    public static final String TRAC_TAG_CHECKMORE = "autorecord_checkmore";//查看更多
    public static final String TRAC_TAG_LEARNMORE = "autorecord_learnmore";//了解更多

    /**
     * From here through the publish-cancel tag, every value begins with "moments".
     * TRAC_TAG_SOCAIL_PUBLISHPIC further down uses "publishfeedpic" instead.
     */
    public static final String TRAC_TAG_SOCAIL_NOTICE = "momentsnotice";//点击通知按钮
    public static final String TRAC_TAG_SOCAIL_BROWSER_PICTURE = "momentsbrowsephoto";//浏览朋友圈图片
    public static final String TRAC_TAG_SOCAIL_BROWSER_VIDEO = "momentsbrowsevideo";//浏览朋友圈视频
    public static final String TRAC_TAG_SOCAIL_MOMENTS_SHARE_WEIXIN_MEMENTS = "momentssharewxmoments";//直播微信朋友圈
    public static final String TRAC_TAG_SOCAIL_MOMENTS_SHARE_WEIXIN_FRIENDS = "momentssharewxfriends";//直播微信好友
    public static final String TRAC_TAG_SOCAIL_MOMENTS_SHARE_WEIBO = "momentsshareweibo";//直播微博
    public static final String TRAC_TAG_SOCAIL_MOMENTS_MORE = "momentsmore";//更多
    public static final String TRAC_TAG_SOCAIL_FIND_NEWPIC = "momentsfindnewpic";//查看最新

    /**
     * "momentsmoreshare" begins with "momentsmore", the value of TRAC_TAG_SOCAIL_MOMENTS_MORE, so
     * a prefix match on the latter catches both.
     */
    public static final String TRAC_TAG_SOCAIL_MOMENTS_SHARE = "momentsmoreshare";
    public static final String TRAC_TAG_SOCAIL_PUBLISH = "momentspublish";
    public static final String TRAC_TAG_SOCAIL_TAKEPHOTO = "momentspublishtake";//点击照相按钮，触发
    public static final String TRAC_TAG_SOCAIL_TAKEPVIDEO = "momentspublishvideo";//点击视频录制按钮，触发
    public static final String TRAC_TAG_SOCAIL_TAKEFROMALBUM = "momentspublishalbum";//点击选择照片按钮，触发
    public static final String TRAC_TAG_SOCAIL_TAKE_CANCEL = "momentspublishcacel";//点击发表状态页面的取消按钮，触发

    /**
     * Mine-page tags begin with "mine", but the personal-info entries begin with "myinfoset", the
     * same text as the page value TRAC_PAGE_MINE_INFO.
     */
    public static final String TRAC_TAG_MIME_SETTING = "mineappsetting";
    public static final String TRAC_TAG_MIME_FEEDBACK = "minefeedback";
    public static final String TRAC_TAG_MINE_FAMILYMEMBER = "minefamily";//家庭成员按钮
    public static final String TRAC_TAG_MINE_BIND = "minebind";//点击“绑定”按钮
    public static final String TRAC_TAG_MINE_FIX = "minefix";//维修确认按钮
    public static final String TRAC_TAG_MINE_INFO = "minemyinfoset";//个人信息总页面
    public static final String TRAC_TAG_MINE_INFO_TAVATER_CANCEL = "myinfosetavatarcancel";//个人信息总页面中取消头像按钮
    public static final String TRAC_TAG_MINE_INFO_TAKE_FROM_ALBUM = "myinfosetavataralbum";//个人信息总页面中相册按钮
    public static final String TRAC_TAG_MINE_INFO_TAKE_PICTURE = "myinfosetavatartake";//个人信息总页面中拍照按钮
    public static final String TRAC_TAG_MINE_INFO_AVATER = "myinfosetavatar";//个人信息总页面中头像
    public static final String TRAC_TAG_MINE_INFO_NICKNAME = "myinfosetnickname";//个人信息总页面中昵称
    public static final String TRAC_TAG_MINE_INFO_ROLENAME = "myinfosetrolename";//个人信息总页面中角色
    public static final String TRAC_TAG_MINE_INFO_PHONE = "myinfosetphone";//个人信息总页面中手机号码
    public static final String TRAC_TAG_MIME_HELP = "minefaq";
    public static final String TRAC_TAG_MOREFUCTION = "morefunction";

    //视频通话界面
    public static final String TRAC_TAG_VIDEOCALL_INVITE = "videochatinvite";
    public static final String TRAC_TAG_CANCEL_VIDEOCALL = "videochatcancel";

    //视频通话界面
    public static final String TRAC_TAG_HUNGUP_VIDEOCALL = "videochathangup";
    /**
     * From the invite tag above through the mic-off tag, every value begins with "videochat", the
     * TRAC_PAGE_VIDEOCALL value.
     */
    public static final String TRAC_TAG_CONVERT_VIDEOCALL = "videochatstart";
    public static final String TRAC_TAG_VIDEOCALL_SWITCH_CAMERA = "videochatswitchcamera";
    public static final String TRAC_TAG_VIDEOCALL_SWAP = "videochatswitchrender";
    public static final String TRAC_TAG_VIDEOCALL_SHOW_CONTROLTOOLS = "videochathidetools";

    /**
     * Despite the ONEKEYHOME names, these two values use the "videochat" prefix, so by value they
     * belong with the video-call tags.
     */
    public static final String TRAC_TAG_ONEKEYHOME_TAKEPHOTO = "videochatscreencapture";
    public static final String TRAC_TAG_ONEKEYHOME_SHINK = "videochatexitfull";

    public static final String TRAC_TAG_SWITCH_CAMERA_OFF = "videochatcameraoff";
    public static final String TRAC_TAG_SWITCH_MIC_OFF = "videochatmicoff";

    /**
     * Holds the same string as TRAC_PAGE_CHILDSAFE, so a page field and a tag field can carry
     * identical text.
     */
    public static final String TRAC_TAG_CHILDSAFE = "childsafe";// 儿童安全页面

    /**
     * TRAC_TAG_CHAT_SESSION's value is "homesession", not a "chatting" value, despite its CHAT
     * name.
     */
    public static final String TRAC_TAG_CHAT_SESSION = "homesession";
    public static final String TRAC_TAG_CHAT_MEMBER_PROFILE = "chattingmemberprofile";

    public static final String TRAC_TAG_CHAT_TAKEPHOTO = "chattingphototake";
    public static final String TRAC_TAG_CHAT_TAKEVIDEO = "hattingphotovideo";
    public static final String TRAC_TAG_CHAT_CHOOSE_ALBUM = "chattingphotoalbum";
    public static final String TRAC_TAG_CHAT_EMOTION = "chattingemoticon";

    public static final String TRAC_TAG_CHAT_INPUTMODE = "chattinginputmode";
    public static final String TRAC_TAG_CHAT_PHOTO = "chattingphoto";//点击“拍照”按钮
    public static final String TRAC_TAG_CHAT_PHOTO_CHOOSE_CANCEL = "chattingphotocancel";

    /**
     * App-setting values keep the "appsetting" prefix of TRAC_PAGE_APP_SETTING, except
     * TRAC_TAG_APPSTORE, which is plain "appstore".
     */
    public static final String TRAC_TAG_APPSTORE = "appstore";//应用商店链接
    public static final String TRAC_TAG_APPSETTING_CLEARCACHE = "appsettingclearcache";//清除缓存
    public static final String TRAC_TAG_APPSETTING_EARMODE = "appsettingheaderphone";//听筒模式
    public static final String TRAC_TAG_APPSETTING_LOGOUT = "appsettingloginout";//退出登录
    public static final String TRAC_TAG_APPSETTING_VOLUME = "appsettingchatvolume";//通话音量

    /**
     * These are short values with no page prefix. Unlike most tags here, they don't say by
     * themselves which page they came from.
     */
    public static final String TRAC_TAG_PAUSE = "pause";//暂停
    public static final String TRAC_TAG_START = "start";//播放
    public static final String TRAC_TAG_ENLARGE = "enlarge";//放大
    public static final String TRAC_TAG_SHRINK = "shrink";//缩小

    public static final String TRAC_TAG_TIMEAGREEMENT = "timeagreement";
    public static final String TRAC_TAG_PARENT_PASSWORD = "parentpassword";//当前密码
    public static final String TRAC_TAG_SETTING_FRIENDS = "settingfriends";//设置默认提醒的好友

    /**
     * Same string as TRAC_PAGE_SETTING.
     */
    public static final String TRAC_TAG_SETTING = "setting";

    //publish
    public static final String TRAC_TAG_SAVE2ALBUM = "save2album";//点击保存到手机
    public static final String TRAC_TAG_SEND2SOCIAL = "send2social";//点击直播按钮
    public static final String TRAC_TAG_SOCAIL_PUBLISHPIC = "publishfeedpic"; //点击上传图片按钮

    public static final String TRAC_TAG_FAMILYALBUM_TAB = "homemoments";
    public static final String TRAC_TAG_FAMILYFIRSTUPLOAD = "momentsfirstpublish";
    public static final String TRAC_TAG_LIGHTFILTER = "lightfilter";
    public static final String TRAC_TAG_EYEPROTECT = "eyeprotect";

    /**
     * One-key-home tags use the "mainhome" prefix, separate from the ONEKEYHOME-named tags above,
     * which carry "videochat" values.
     */
    public static final String TRAC_TAG_ENLARGE_ONEKEYHOME = "mainhomefullscreen";
    public static final String TRAC_TAG_END_ONEKEYHOME = "mainhomehangup";
    public static final String TRAC_TAG_START_ONEKEYHOME = "mainhomestart";

    /**
     * Operation kinds. Words such as "home" and "in" also appear inside other values here, for
     * example "mainhomefullscreen", so compare whole strings, not substrings.
     */
    public static final String TRAC_OP_ADSORB = "adsorb";
    public static final String TRAC_OP_INSTALL = "install";
    public static final String TRAC_OP_HOME = "home";
    public static final String TRAC_OP_BACK = "back";
    public static final String TRAC_OP_SHOW = "show";
    public static final String TRAC_OP_AUTO = "auto";
    public static final String TRAC_OP_UPLOAD = "upload";
    public static final String TRAC_OP_CLICK = "click";
    public static final String TRAC_OP_DRAG = "drag";
    public static final String TRAC_OP_CLOSE = "close";
    public static final String TRAC_OP_IN = "in";
    public static final String TRAC_OP_OUT = "out";

    /**
     * Reason values. VALUE_TIMEOUT ("timeout") is a substring of VALUE_TCP_TIMEOUT
     * ("tcp_timeout"), so only exact comparison keeps them apart.
     */
    public static final String VALUE_TCP_TIMEOUT = "tcp_timeout";
    public static final String VALUE_HEARTS = "heart";
    public static final String VALUE_REJECT = "reject";
    public static final String VALUE_OVERDUE = "overdue";
    public static final String VALUE_CANCEL = "cancel";
    public static final String VALUE_ALREADY_IN_A_CALL = "aleady_in_call";
    public static final String VALUE_CANCEL_INVITE = "cancel_invite";
    public static final String VALUE_BACKBTNCLICKED = "backbtnclicked";
    public static final String VALUE_LOCKED = "locked";
    public static final String VALUE_LINEBUSY = "linebusy";
    public static final String VALUE_CAMERA_OFF = "cameraoff";
    public static final String VALUE_HOME_ABORT = "home_abort";
    public static final String VALUE_TARGET_INVALID = "targetinvalid";
    public static final String VALUE_VIDEOCALL_INVALID = "videocallinvalid";
    public static final String VALUE_LOGINSDK_FAILED = "loginsdk_failed";
    public static final String VALUE_TIMEOUT = "timeout";
    public static final String VALUE_OFFLINE = "offline";

    public static final String KEY_RESULT = "result";
    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "msg";
    public static final String VALUE_REMOTE = "remote";
    public static final String VALUE_LOCAL = "local";

    /**
     * Event names for the call session log. Offline holds the same string as VALUE_OFFLINE above,
     * so the two are interchangeable by value.
     */
    public static final String Ready = "ready";
    public static final String NetWork = "network";
    // 发送INVITE,通话开始，挂断，接收被叫端，事件
    public static final String SendCallTcp = "sendCallTcp";
    public static final String MakeCall = "makeCall";
    public static final String INVITE = "invite";
    public static final String CallEstablish = "callEstablish";
    public static final String HungUp = "hungUp";
    public static final String SendHangup = "sendHangup";
    public static final String ReceiveCallTcp = "receiveCallTcp";
    public static final String Online = "online";
    public static final String Offline = "offline";
    // 会话日志
    public static final String Covert2Audio = "covert2Audio";
    /**
     * Same string as ComingCall below, so the two constants can't be told apart by value.
     */
    public static final String OnNewComingCall = "comingCall";
    public static final String LoginSDK = "loginSDK";
    public static final String Excetpion = "exception";
    /**
     * ReceivePush and ClickPush have J-prefixed twins below whose values differ only by a leading
     * "j", so the two sets stay distinct by value.
     */
    public static final String ReceivePush = "receivePush";
    public static final String ClickPush = "clickPush";
    public static final String ReceiveTcpCallIn = "receiveTcpCallIn";
    // JPUSH_ACCEPT_PAGE
    public static final String JReceivePush = "jreceivePush";
    public static final String ComingCall = "comingCall";
    public static final String JClickPush = "jclickPush";
}
