/*
 * Each constant pairs a page key with a fragment class, and showMyPage opens that page by starting
 * BasePageFragActivity with an intent carrying the constant's name and an argument bundle. The
 * four public showMyPage overloads only fill in defaults (an empty bundle, a fresh intent, flag 0,
 * request code 0) and all funnel into the private five-argument version, which picks startActivity
 * or startActivityForResult. getPageByName turns a stored name back into its constant and getClazz
 * exposes the fragment class, so the name written by showMyPage and the lookup must agree.
 */
package com.evrovan.upd.x1.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.fragment.appstore.AppInstallPwdFragment;
import com.evrovan.upd.x1.fragment.appstore.AppStoreFragemnt;
import com.evrovan.upd.x1.fragment.appstore.AppStorePwdFragment;
import com.evrovan.upd.x1.fragment.habit.HabitRemindEditFragment;
import com.evrovan.upd.x1.fragment.habit.HabitTrainRemindListFragment;
import com.evrovan.upd.x1.fragment.habit.HabitTrainSetFragment;
import com.evrovan.upd.x1.fragment.interestingdubbing.InterestingDubbingFragment;
import com.evrovan.upd.x1.fragment.mainmore.FirmwareVersionFragment;
import com.evrovan.upd.x1.fragment.mainmore.HeadlineFragment;
import com.evrovan.upd.x1.fragment.mainmore.InterceptCallFragment;
import com.evrovan.upd.x1.fragment.mainmore.InterceptMessageFragment;
import com.evrovan.upd.x1.fragment.mainmore.PositionModeFragment;
import com.evrovan.upd.x1.fragment.mainmore.QQSwitchFragment;
import com.evrovan.upd.x1.fragment.mainmore.RemotePhotoFragment;
import com.evrovan.upd.x1.fragment.mainmore.TimoSetPrivacyFragment;
import com.evrovan.upd.x1.fragment.news.NewsDetailsImageFragment;
import com.evrovan.upd.x1.fragment.news.NewsDetailsNormalFragment;
import com.evrovan.upd.x1.fragment.news.NewsDetailsVideoFragment;
import com.evrovan.upd.x1.fragment.news.NewsManageFragment;
import com.evrovan.upd.x1.fragment.oral.OralCalFragment;
import com.evrovan.upd.x1.fragment.oral.OralShareFragment;
import com.evrovan.upd.x1.fragment.phone.PhoneContactsListM1Fagment;
import com.evrovan.upd.x1.fragment.phone.PhoneContactsListT2Fragment;
import com.evrovan.upd.x1.fragment.phone.PhoneDialpadInterceptCallFragment;
import com.evrovan.upd.x1.fragment.phone.PhoneRecordFragment;
import com.evrovan.upd.x1.fragment.phone.PhoneT2RoleCustomFrament;
import com.evrovan.upd.x1.fragment.phone.PhoneT2RoleCustomHeadFragment;
import com.evrovan.upd.x1.fragment.shopping.GroupBuyDetailFragment;
import com.evrovan.upd.x1.fragment.shopping.GroupBuyListFragment;
import com.evrovan.upd.x1.fragment.shopping.SearchGoodsFragment;
import com.evrovan.upd.x1.fragment.shopping.ShoppingCommentFragment;
import com.evrovan.upd.x1.fragment.shopping.ShoppingGoodsDetailsFragment;
import com.evrovan.upd.x1.fragment.shopping.ShoppingMineFragment;
import com.evrovan.upd.x1.fragment.shopping.ShoppingPushControlFragment;
import com.evrovan.upd.x1.fragment.story.DownLoadFragment;
import com.evrovan.upd.x1.fragment.story.StoryAlbumFragment;
import com.evrovan.upd.x1.fragment.story.StoryDetailFragment;
import com.evrovan.upd.x1.fragment.story.StoryDownloadFragment;
import com.evrovan.upd.x1.fragment.story.StoryLocalAlbumFragment;
import com.evrovan.upd.x1.fragment.story.StoryPastListFragment;
import com.evrovan.upd.x1.fragment.story.StoryTabFragment;
import com.evrovan.upd.x1.fragment.story.StoryTrackFragment;
import com.evrovan.upd.x1.fragment.story.StoryVoiceListFragment;
import com.evrovan.upd.x1.fragment.story.StoryVoiceRecordEditNameFragment;
import com.evrovan.upd.x1.fragment.story.StoryVoiceRecordFragment;
import com.evrovan.upd.x1.fragment.story.StoryVoiceRecordPreviewFragment;
import com.evrovan.upd.x1.fragment.wifiset.TimoSetSaveTrfcAddOrEditFragment;
import com.evrovan.upd.x1.fragment.wifiset.TimoSetSaveTrfcWifiSearchFgment;

/**
 * 页面管理
 */
public enum EasyPageManager {
    /**
     * Constant names travel as strings in the intent extra, so renaming a constant changes the key
     * that getPageByName must accept; the fragment class is only stored here, never instantiated
     * by this enum.
     */
    friendList(com.evrovan.upd.x1.fragment.friends.FriendListFragment.class) //联系人
    , friendInfo(com.evrovan.upd.x1.fragment.friends.FriendFragment.class) //联系人F1
    , friendInfoNew(com.evrovan.upd.x1.fragment.friends.FriendInfoFragment.class) //联系人_F2
    , friendSearch(com.evrovan.upd.x1.fragment.friends.FriendSearchFragment.class) //搜索朋友
    , friendApply(com.evrovan.upd.x1.fragment.friends.FriendApplyFragment.class) //验证申请
    , friendNameEdit(com.evrovan.upd.x1.fragment.friends.FriendEditNameFragment.class) //修改好友备注
    , roleCustem(RoleCustemFragment.class) //定制角色
    , roleCustemHead(RoleCustemHeadFragment.class) //定制角色头像更换
    , contactList(PhoneContactsListM1Fagment.class) //通讯录(M1)
    , headPortraitChoice(HeadPortraitLevel1ChoiceFragment.class) //更换头像
    , phoneRecord(PhoneRecordFragment.class) //通话记录
    , contactT2List(PhoneContactsListT2Fragment.class) //通讯录(T2)
    , roleCustomT2(PhoneT2RoleCustomFrament.class) //定制角色(T2)
    , roleCustomT2Head(PhoneT2RoleCustomHeadFragment.class) //定制角色头像更换(T2)
    , timoSetPrivacy(TimoSetPrivacyFragment.class) //设置私有模式
    , sendLogFileToWX(DiagnosticInfotFragment.class) // 诊断信息页面
    , timoSetSaveTrfc(TimoSetSaveTrfcWifiSearchFgment.class) // 省流量入口：wifi搜索
    , timoSetSaveTrfcAddOrDel(TimoSetSaveTrfcAddOrEditFragment.class) // 省流量入口：wifi添加或编辑
    , timoSetSaveTrfcSafeList(TimoSetSaveTrfcSaveListFgment.class) // 省流量入口：wifi选择  -> 安全管理列表
    , poimode(PositionModeFragment.class) // 工作模式
    , homeMoreFunction(HomeMoreFuncitonFragment.class) // 首页更多功能
    , timoControlForE1(TimoControlFragment.class)
    , interceptCall(InterceptCallFragment.class) // 呼叫控制界面
    , phonecontrol(PhoneDialpadInterceptCallFragment.class) // 呼叫设置
    , interceptMessage(InterceptMessageFragment.class) // 消息拦截
    , groupChatMember(GroupChatMemberFragment.class)
    , story(StoryTabFragment.class) //故事
    , teemoAudio(TeemoAnniversaryFragment.class)
    , shoppingsearch(SearchGoodsFragment.class) //购物搜索商品页面
    , shoppingdetail(ShoppingGoodsDetailsFragment.class) //商品详情页
    , shoppinggrouplist(GroupBuyListFragment.class) //拼团列表
    , shoppinggroupdetail(GroupBuyDetailFragment.class) //拼团详情
    , shoppingcommentlist(ShoppingCommentFragment.class) //评论列表
    , shoppingmine(ShoppingMineFragment.class) //我的
    , teemoNewsNormal(NewsDetailsNormalFragment.class) //正常新闻
    , teemoNewsImage(NewsDetailsImageFragment.class) //图集新闻
    , teemoNewsVideo(NewsDetailsVideoFragment.class) //视频新闻
    , newsmanage(NewsManageFragment.class) //新闻管理
    , shoppingpushcontrol(ShoppingPushControlFragment.class) //购物推送控制
    , headlinefragment(HeadlineFragment.class) //头条新闻fragment
    , habittrain(HabitTrainSetFragment.class) //习惯训练设置fragment
    , habitremindlist(HabitTrainRemindListFragment.class) //习惯提醒列表
    , habitremindset(HabitRemindEditFragment.class) //习惯提醒编辑
    , qqswitch(QQSwitchFragment.class) //QQ开关管理
    , remotephoto(RemotePhotoFragment.class)
    , interestingdubbing(InterestingDubbingFragment.class) //趣配音
    , oral(OralCalFragment.class) //口算大作战
    , oralShare(OralShareFragment.class) //口算分享
    , storyalbum(StoryAlbumFragment.class) //故事列表
    , storydownalbum(StoryDownloadFragment.class) //故事下载
    , storylocalalbum(StoryLocalAlbumFragment.class) //故事本地列表
    , downloadstory(DownLoadFragment.class) //下载
    , voicechangerpreview(StoryVoiceRecordPreviewFragment.class) //预览录音
    , voicechangerecord(StoryVoiceRecordFragment.class)
    , voicechangeeditname(StoryVoiceRecordEditNameFragment.class) //编辑名称
    , sleepstory(StoryTrackFragment.class) //睡前故事
    , paststory(StoryPastListFragment.class) //往期故事
    , voicechangelist(StoryVoiceListFragment.class) //变声录音
    , storydetail(StoryDetailFragment.class) //故事播放列表
    , firmwareversion(FirmwareVersionFragment.class) //升级版本
    , appstore(AppStoreFragemnt.class) //安装列表
    , appstorepwd(AppStorePwdFragment.class) //安装调整密码弹窗
    , appstoreinstall(AppInstallPwdFragment.class) //是否确定安装

    ;

    /**
     * Set once by the constructor and never reassigned inside the enum; it is the fragment class
     * tied to this page.
     */
    private Class<?> clazz;

    private EasyPageManager(Class<?> clazz) {
        this.clazz = clazz;
    }

    /**
     * Opens the page with an empty argument bundle, no intent flags and no request code, so it
     * goes through startActivity.
     */
    public void showMyPage(Activity activity) {
        showMyPage(activity, new Bundle());
    }

    public void showMyPage(Activity activity, Bundle bundle) {
        showMyPage(activity, bundle, new Intent(activity, BasePageFragActivity.class), 0, 0);
    }

    /**
     * Passing reqCode 0 here behaves like the two-argument overload, because the private method
     * treats 0 as "no result wanted".
     */
    public void showMyPage(Activity activity, Bundle bundle, int reqCode) {
        showMyPage(activity, bundle, new Intent(activity, BasePageFragActivity.class), 0, reqCode);
    }

    /**
     * Takes a plain Context, unlike the other overloads; a request code only takes effect when ctx
     * is really an Activity, otherwise it is dropped and the page starts without a result. flag
     * lets the caller set intent flags such as FLAG_ACTIVITY_NEW_TASK.
     */
    public void showMyPage(Context ctx, Bundle bundle, int flag, int reqCode) {
        showMyPage(ctx, bundle, new Intent(ctx, BasePageFragActivity.class), flag, reqCode);
    }

    private void showMyPage(Context ctx, Bundle bundle, Intent intent, int flag, int reqCode) {
        // A null bundle is replaced with an empty one, so the intent always holds a non-null extra
        // under this key.
        intent.putExtra("BUNDLE_KEY_ARGS", bundle == null ? new Bundle() : bundle);
        // name() is the exact constant identifier, for example "storydetail", which getPageByName
        // maps back through valueOf.
        intent.putExtra("BUNDLE_KEY_NAME", this.name());
        // 0 means "leave the intent's flags alone"; any other value replaces all existing flags
        // through setFlags rather than adding to them.
        if (flag != 0) {
            intent.setFlags(flag);
        }

        // Both conditions are needed: a request code of 0 falls through to startActivity, and so
        // does a non-zero code when ctx is not an Activity, since only an Activity can receive a
        // result. For example showMyPage(act, b, 5) starts for result with code 5, while
        // showMyPage(appContext, b, 0, 5) just starts the activity.
        if (reqCode != 0 && ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, reqCode);
        } else {
            ctx.startActivity(intent);
        }
    }

    /**
     * Returns the fragment class fixed when the constant was declared.
     */
    public Class<?> getClazz() {
        return clazz;
    }


    /**
     * Enum.valueOf matches the name exactly and case-sensitively; an unknown name throws
     * IllegalArgumentException and null throws NullPointerException, so callers should pass a
     * value produced by name().
     */
    public static EasyPageManager getPageByName(String name) {
        return EasyPageManager.valueOf(name);
    }
}
