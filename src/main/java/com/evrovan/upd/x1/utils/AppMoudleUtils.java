/*
 * Static navigation helpers that open a feature screen for the selected child account. Each helper
 * either builds an Intent for an Activity or passes a Bundle to an EasyPageManager page's
 * showMyPage. Several helpers first check the product version code (copywriter_type) or the
 * binding state in Constants.aui, and for some versions they show a toast or a prompt dialog
 * instead of navigating. The helpers read shared state from Constants.aui,
 * FamilyManager.currentUserId and the LocalVariable token. getIndex turns raw volume and
 * brightness values from the device into indices that are inside the bounds of the string-array
 * resources.
 */
package com.evrovan.upd.x1.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.AutoAnswerActivity;
import com.evrovan.upd.x1.activity.AutoShutActivity;
import com.evrovan.upd.x1.activity.CloudAlbumActivity;
import com.evrovan.upd.x1.activity.FenceActivity;
import com.evrovan.upd.x1.activity.GameActivity;
import com.evrovan.upd.x1.activity.HabitActivity;
import com.evrovan.upd.x1.activity.HandsSetActivity;
import com.evrovan.upd.x1.activity.HowDownAppActivity;
import com.evrovan.upd.x1.activity.LocationActivity;
import com.evrovan.upd.x1.activity.MsgBoxActivity;
import com.evrovan.upd.x1.activity.NewsColumnListActivity;
import com.evrovan.upd.x1.activity.PetViewActivity;
import com.evrovan.upd.x1.activity.QueryChargeActivity;
import com.evrovan.upd.x1.activity.SceneSetAListViewActivity;
import com.evrovan.upd.x1.activity.SceneSetActivity;
import com.evrovan.upd.x1.activity.ScheduleSetActivity;
import com.evrovan.upd.x1.activity.ScheduleSetKnowActivity;
import com.evrovan.upd.x1.activity.ShortCutActivity;
import com.evrovan.upd.x1.activity.VolumeBrightSetActivity;
import com.evrovan.upd.x1.activity.WebActivity;
import com.evrovan.upd.x1.activity.alarm.AlarmListViewActivity;
import com.evrovan.upd.x1.activity.health_sport.HealthSetActivity;
import com.evrovan.upd.x1.activity.health_sport.sport.step.StepCountActivity;
import com.evrovan.upd.x1.activity.health_sport.sport.wear.WearActivity;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.ScheduleStoryBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.fragment.EasyPageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppMoudleUtils {
    public final static int INFO_CODE = 1;

    /**
     * Sends the caller to a contacts list chosen by product version. T1 only gets a "not
     * supported" toast. T2, T2B and B2 open the contactT2List page, and the long second group,
     * including any code in the Joy2 group, opens contactList. Both pages get the user id under
     * "user_id" and the extra argument 0. A version in none of these groups does nothing, so a new
     * version code must be added to one of the branches before it can reach a contacts page.
     */
    public static void goToContactsLis(Activity act, String userId, int copywriter_type) {
        if (copywriter_type == Constants.ProductionVersionType.T1.getValue()) {
            ToastUtil.showShort(StringUtils.getString(R.string.tv_T1_not_support));
        } else if (copywriter_type == Constants.ProductionVersionType.T2.getValue()
                || copywriter_type == Constants.ProductionVersionType.T2B.getValue()
                || copywriter_type == Constants.ProductionVersionType.B2.getValue()) {
            Bundle bundle = new Bundle();
            bundle.putString("user_id", userId);
            EasyPageManager.contactT2List.showMyPage(act, bundle, 0);
        } else if (copywriter_type == Constants.ProductionVersionType.E1.getValue()
                || copywriter_type == Constants.ProductionVersionType.M1.getValue()
                || copywriter_type == Constants.ProductionVersionType.M1D.getValue()
                || copywriter_type == Constants.ProductionVersionType.M1C.getValue()
                || copywriter_type == Constants.ProductionVersionType.E2.getValue()
                || copywriter_type == Constants.ProductionVersionType.E3.getValue()
                || copywriter_type == Constants.ProductionVersionType.Plus.getValue()
                || copywriter_type == Constants.ProductionVersionType.PLUS2.getValue()
                || copywriter_type == Constants.ProductionVersionType.T3.getValue()
                || copywriter_type == Constants.ProductionVersionType.M2.getValue()
                || copywriter_type == Constants.ProductionVersionType.M2C.getValue()
                || Constants.isJoy2Group(copywriter_type)
                || copywriter_type == Constants.ProductionVersionType.M2D.getValue()
                || copywriter_type == Constants.ProductionVersionType.G1.getValue()
                || copywriter_type == Constants.ProductionVersionType.JOY.getValue()) {
            Bundle bundle = new Bundle();
            bundle.putString("user_id", userId);
            EasyPageManager.contactList.showMyPage(act, bundle, 0);
        }

    }

    /**
     * Only T1 is refused, with a toast. Every other version code, including ones this class does
     * not otherwise know, opens the phone-record page.
     */
    public static void goToPhoneRecords(Activity act, int copywriter_type) {
        if (copywriter_type == Constants.ProductionVersionType.T1.getValue()) {
            ToastUtil.showShort(StringUtils.getString(R.string.tv_T1_not_support));
        } else {
            EasyPageManager.phoneRecord.showMyPage(act);
        }
    }


    /**
     * Checks the binding state before any version routing. An account with isBind == 0 and a null
     * or empty member list gets the bindnull prompt, whatever the version code.
     */
    public static void goToHealth(final Activity act, int copywriter_type) {
        if (Constants.aui.isBind == 0 && (Constants.aui.members == null || Constants.aui.members.size() == 0)) {
            popPrompt(act, R.string.bindnull);
        } else {
            // Versions in this first group only get the health_pop_content1 prompt dialog and
            // never reach a health screen.
            if (copywriter_type == Constants.ProductionVersionType.T1.getValue()
                    || copywriter_type == Constants.ProductionVersionType.T2B.getValue()
                    || copywriter_type == Constants.ProductionVersionType.B2.getValue()
                    || copywriter_type == Constants.ProductionVersionType.M1C.getValue()
                    || copywriter_type == Constants.ProductionVersionType.E2.getValue()
                    || copywriter_type == Constants.ProductionVersionType.E3.getValue()
                    || copywriter_type == Constants.ProductionVersionType.Plus.getValue()
                    || copywriter_type == Constants.ProductionVersionType.PLUS2.getValue()
                    || copywriter_type == Constants.ProductionVersionType.T3.getValue()) {
                popPrompt(act, R.string.health_pop_content1);
            } else if (copywriter_type == Constants.ProductionVersionType.T2.getValue()
                    || copywriter_type == Constants.ProductionVersionType.E1.getValue()
                    || copywriter_type == Constants.ProductionVersionType.M1.getValue()
                    || copywriter_type == Constants.ProductionVersionType.M1D.getValue()
                    || copywriter_type == Constants.ProductionVersionType.M2.getValue()
                    || copywriter_type == Constants.ProductionVersionType.M2C.getValue()
                    || Constants.isJoy2Group(copywriter_type)
                    || copywriter_type == Constants.ProductionVersionType.M2D.getValue()
                    || copywriter_type == Constants.ProductionVersionType.G1.getValue()
                    || copywriter_type == Constants.ProductionVersionType.JOY.getValue()) {
                //有健康信息的宝贝
                if (HealthDataManager.haveHealthInfoBaby()) {
                    StepCountActivity.Companion.startActivity(act, FamilyManager.currentUserId);
                } else {//无健康信息的宝贝
                    Intent intent = new Intent(act, HealthSetActivity.class);
                    intent.putExtra("UserId", HealthDataManager.getOneHealthSupportedUserId());
                    intent.putExtra("From", "FromInit");
                    act.startActivity(intent);
                }
            }
        }
    }

    /**
     * Shows a modal two-button prompt that carries the given string resource as its message.
     */
    @SuppressLint("InflateParams")
    private static void popPrompt(final Activity act, int msg) {
        final AlertDialog dlg = new AlertDialog.Builder(act).create();
        // The dialog is shown before its window content is replaced. AlertDialog installs its own
        // layout when it is first created, which happens on show(), so a setContentView call made
        // earlier would be overwritten.
        dlg.show();
        Window window = dlg.getWindow();
        LayoutInflater inflater = LayoutInflater.from(act);
        View v = inflater.inflate(R.layout.handledialog, null);
        TextView textview = (TextView) v.findViewById(com.vivo.push.R.id.content);
        textview.setText(msg);
        window.setContentView(v);
        // The buttons are looked up on the window after setContentView, because only then does the
        // window hold the inflated handledialog layout.
        TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
        cancel.setText(StringUtils.getString(R.string.tv_see_detail));
        TextView OKbtn = (TextView) window.findViewById(R.id.ok_btn);
        OKbtn.setText(StringUtils.getString(R.string.tv_i_know));

        // The button labelled as "see detail" starts a generic VIEW intent for a fixed web
        // address, so the system picks the handler. It then closes the dialog.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.vendor.example");
                intent.setData(content_url);
                act.startActivity(intent);
                dlg.dismiss();
            }
        });
        OKbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // Back presses and outside touches are both disabled, so the dialog closes only through
        // one of its two buttons.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);

    }

    public static void goToFriend(Activity act, String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        EasyPageManager.friendList.showMyPage(act, bundle);
    }

    public static void goToPhoneListening() {

    }

    /**
     * The user id, the current game switch status and the fixed type tag "game_play_count" all
     * travel in one Bundle to the timoControlForE1 page.
     */
    public static void goToGameForE1(Activity act, String user_id, int gameSwitchStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putInt("switch_status", gameSwitchStatus);
        bundle.putString("type", "game_play_count");
        EasyPageManager.timoControlForE1.showMyPage(act, bundle);
    }

    /**
     * The user id is passed under the extra key "From", not "user_id". FenceActivity reads that
     * key, so it must stay. The result comes back to the caller's onActivityResult with request
     * code 1.
     */
    public static void goToFence(Activity act, String user_id) {
        Intent intent = new Intent();
        intent.setClass(act, FenceActivity.class);
        intent.putExtra("From", user_id);
        act.startActivityForResult(intent, 1);
    }


    public static void goToAlarm(Activity act, String user_id) {
        Intent intent = new Intent();
        intent.putExtra("user_id", user_id);
        intent.setClass(act, AlarmListViewActivity.class);
        act.startActivity(intent);
    }


    /**
     * Finds the first entry in beanS whose type matches, or builds a default entry, then passes a
     * single member and a single schedule bean to ScheduleSetKnowActivity as ArrayList extras. A
     * null or empty list, or no match, leads to the default. Only types 1 and 2 get preset times;
     * any other type keeps the bean's default field values. The matched bean is the caller's own
     * object and goes into the Intent unchanged.
     */
    public static void goToScheduleSetKnowActivity(Activity act, List<ScheduleStoryBean> beanS, UserInfo.Member member, int type) {
        Intent intent = new Intent(act, ScheduleSetKnowActivity.class);

        ScheduleStoryBean bean = null;
        if (beanS != null) {
            for (ScheduleStoryBean tbean : beanS) {
                if (tbean.type == type) {
                    bean = tbean;
                    break;
                }
            }
        }

        if (bean == null) {
            bean = new ScheduleStoryBean();
            bean.type = type;
            // Preset values for a new entry: type 1 gets workday 480 and weekend 510, and type 2
            // gets workday 1260 and weekend 1290.
            if (bean.type == 1) {
                bean.workday_time = 480;
                bean.weekend_time = 510;
            } else if (bean.type == 2) {
                bean.workday_time = 1260;
                bean.weekend_time = 1290;
            }
        }
        ArrayList<UserInfo.Member> members = new ArrayList<UserInfo.Member>();
        members.add(member);
        ArrayList<ScheduleStoryBean> scheduleBeans = new ArrayList<ScheduleStoryBean>();
        scheduleBeans.add(bean);
        intent.putExtra("members", members);
        intent.putExtra("scheduleBeans", scheduleBeans);
        act.startActivityForResult(intent, 1);
    }

    /**
     * Uses the same lookup and default rules as goToScheduleSetKnowActivity, but targets
     * ScheduleSetActivity. A change to the presets or the matching rule has to be made in both
     * methods to keep them in step.
     */
    public static void goToScheduleSetActivity(Activity act, List<ScheduleStoryBean> beanS, UserInfo.Member member, int type) {
        Intent intent = new Intent(act, ScheduleSetActivity.class);

        ScheduleStoryBean bean = null;
        if (beanS != null) {
            for (ScheduleStoryBean tbean : beanS) {
                if (tbean.type == type) {
                    bean = tbean;
                    break;
                }
            }
        }

        if (bean == null) {
            bean = new ScheduleStoryBean();
            bean.type = type;
            if (bean.type == 1) {
                bean.workday_time = 480;
                bean.weekend_time = 510;
            } else if (bean.type == 2) {
                bean.workday_time = 1260;
                bean.weekend_time = 1290;
            }
        }
        ArrayList<UserInfo.Member> members = new ArrayList<UserInfo.Member>();
        members.add(member);
        ArrayList<ScheduleStoryBean> scheduleBeans = new ArrayList<ScheduleStoryBean>();
        scheduleBeans.add(bean);
        intent.putExtra("members", members);
        intent.putExtra("scheduleBeans", scheduleBeans);
        act.startActivityForResult(intent, 1);
    }

    public static void goToAutoShutActivity(Activity act, UserInfo.Member member) {
        Intent intent = new Intent();
        intent.putExtra("UserId", member.user_id);
        intent.setClass(act, AutoShutActivity.class);
        act.startActivity(intent);
    }

    /**
     * Opens the shared WebActivity with a fixed page address. The user id goes under "UserId" and
     * the jump type under "JumpType".
     */
    public static void goToAlipay(Activity act, UserInfo.Member member) {
        Intent intent = new Intent();
        intent.putExtra("UserId", member.user_id);
        intent.setClass(act, WebActivity.class);
        intent.putExtra("url", "http://app.vendor.example/web/watch/alipay/index.html");
        // JUMPTYPE_ALIPAY is passed through to WebActivity together with the fixed page URL.
        intent.putExtra("JumpType", WebActivity.JUMPTYPE_ALIPAY);
        act.startActivity(intent);
    }

    /**
     * goToInterceptCalls and goToPhoneControl both send the type tag "contact_filter_closed", but
     * they store the switch under different keys: "switch_status" here and "call_switch_status" in
     * goToPhoneControl.
     */
    public static void goToInterceptCalls(Activity act, String user_id, int contactFilterSwitchClosed) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putInt("switch_status", contactFilterSwitchClosed);
        bundle.putString("type", "contact_filter_closed");
        EasyPageManager.interceptCall.showMyPage(act, bundle);
    }

    public static void goToPhoneControl(Activity act, String user_id, int callSwitchStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putInt("call_switch_status", callSwitchStatus);
        bundle.putString("type", "contact_filter_closed");
        EasyPageManager.phonecontrol.showMyPage(act, bundle);
    }

    public static void goToInterceptMessage(Activity act, String user_id, int messageSwitchStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putInt("switch_status", messageSwitchStatus);
        EasyPageManager.interceptMessage.showMyPage(act, bundle);
    }

    /**
     * Unlike the page-based helpers, this one packs the Bundle into an Intent for
     * AutoAnswerActivity, so the values arrive as Intent extras.
     */
    public static void goToAutoAnswer(Activity act, String user_id, int switchStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putInt("switch_status", switchStatus);
        Intent intent = new Intent(act, AutoAnswerActivity.class);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    /**
     * Picks one of two scene screens from the cached feature support for this user. A
     * sliced_classroom_mode of 1 selects the list-view variant, and any other value selects
     * SceneSetActivity. Both use request code 1.
     */
    public static void goToScene(Activity act, UserInfo.Member member) {
        Intent intent = new Intent();
        intent.putExtra("userid", member.user_id);
        if (OtherFunctionHttpManager.getCacheTimoFeatureSupport(member.user_id).getSliced_classroom_mode() == 1) {
            intent.setClass(act, SceneSetAListViewActivity.class);
        } else {
            intent.setClass(act, SceneSetActivity.class);
        }
        act.startActivityForResult(intent, 1);
    }

    public static void go2NewThings(Activity act, UserInfo.Member member) {
        Intent intent = new Intent(act, NewsColumnListActivity.class);
        intent.putExtra("userid", member.user_id);
        act.startActivity(intent);
    }

    /**
     * The key here is "user_Id" with a capital I. The target reads this exact string, so it is not
     * interchangeable with "user_id" or "userid" used elsewhere.
     */
    public static void go2TeemoNews(Activity act, UserInfo.Member member) {
        Bundle bundle = new Bundle();
        bundle.putString("user_Id", member.user_id);
        EasyPageManager.headlinefragment.showMyPage(act, bundle);
    }

    public static void goToGame(Activity act) {
        act.startActivity(new Intent(act, GameActivity.class));
    }

    /**
     * Returns silently for a null member. Otherwise it calls Utils.hideShowHomeMorePoint for this
     * user before opening the page, so the page gets both the id and the serialized member object.
     */
    public static void goToFirmwareVersion(Activity act, UserInfo.Member member) {
        if (member == null) {
            return;
        }
        Utils.hideShowHomeMorePoint(member.user_id);
        Bundle bundle = new Bundle();
        bundle.putString("UserId", member.user_id);
        bundle.putSerializable("member", member);
        EasyPageManager.firmwareversion.showMyPage(act, bundle);
    }

    /**
     * Returns silently for a null member. The page gets the contact filter status under
     * "contact_filter_closed" as an int, not as a type tag.
     */
    public static void goToPrivate(Activity act, UserInfo.Member member, int contactFilterSwitchClosed) {
        if (member == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putInt("contact_filter_closed", contactFilterSwitchClosed);
        bundle.putString("user_id", member.user_id);
        EasyPageManager.timoSetPrivacy.showMyPage(act, bundle);
    }

    /**
     * Both member and deviceBean must be non-null, even though only the member's id goes into the
     * Bundle for the poimode page.
     */
    public static void goToPositionMode(Activity act, UserInfo.Member member, DeviceBean deviceBean) {
        if (member == null || deviceBean == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putString("userid", member.user_id);
        EasyPageManager.poimode.showMyPage(act, bundle);
    }

    /**
     * Returns early if either argument is null. overridePendingTransition is called right after
     * startActivityForResult, so the left_in/left_out animation applies to this transition only.
     */
    public static void goToLocation(Activity act, UserInfo.Member member, DeviceBean deviceBean) {
        if (member == null || deviceBean == null)
            return;
        Intent intent = new Intent(act, LocationActivity.class);
        intent.putExtra("activity", "HomeActivity");
        intent.putExtra("user_id", member.user_id);
        act.startActivityForResult(intent, 1);
        act.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Opens the shared volume/brightness screen. The title and the isbig flag tell the screen
     * which control it is, and both current levels go along as indices that are valid for the
     * resource arrays. Example: with a five-entry volumes array and status_volume 9, getIndex
     * clamps the value to 5 and returns index 4.
     */
    public static void control(Activity act, String name, boolean isbig, UserInfo.Member member, DeviceBean deviceBean) {
        if (member == null || deviceBean == null)
            return;
        String[] volumes = act.getResources().getStringArray(R.array.volumes);//拿到String资源文件
        String[] brights = act.getResources().getStringArray(R.array.brights);//拿到String资源文件

        int volumenum = getIndex(deviceBean.status_volume, volumes.length);
        int brightnum = getIndex(deviceBean.status_bright, brights.length);

        Intent intent = new Intent();
        intent.putExtra("userid", member.user_id);
        intent.putExtra("title", name);
        intent.putExtra("flag", isbig);
        intent.putExtra("volumenum", volumenum);
        intent.putExtra("brightnum", brightnum);
        intent.setClass(act, VolumeBrightSetActivity.class);
        act.startActivityForResult(intent, 1);
    }

    /**
     * Returns the label from the volumes array for a raw device volume. Out-of-range values
     * resolve to the first or last entry through getIndex, so a status of 0 gives the first label.
     */
    public static String getVolumeNum(Activity act, int status_volume) {
        String[] volumes = act.getResources().getStringArray(R.array.volumes);//拿到String资源文件
        int volumenum = getIndex(status_volume, volumes.length);
        return volumes[volumenum];
    }

    /**
     * Works like getVolumeNum but uses the brights array for the brightness label.
     */
    public static String getBrightNum(Activity act, int status_bright) {
        String[] brights = act.getResources().getStringArray(R.array.brights);//拿到String资源文件
        int brightnum = getIndex(status_bright, brights.length);
        return brights[brightnum];
    }

    public static void goToHand(Activity act, UserInfo.Member member, DeviceBean deviceBean) {
        if (member == null || deviceBean == null)
            return;
        Intent intent = new Intent();
        intent.putExtra("userid", member.user_id);
        intent.putExtra("handset", deviceBean.status_hand);
        intent.setClass(act, HandsSetActivity.class);
        act.startActivityForResult(intent, 1);
    }

    /**
     * Builds a signed renewals page address. The parameters go into a TreeMap, so they reach
     * Utils.signatureURL in key order: id, stamp, token, v. The stamp is the current time in
     * milliseconds, so each call yields a different address.
     */
    public static void goToRenewals(Activity act, UserInfo.Member member) {
        Intent intent = new Intent();
        String urlName = "";
        Map<String, String> map = new TreeMap<String, String>();
        map.put("id", member.user_id);
        map.put("stamp", String.valueOf(System.currentTimeMillis()));
        map.put("token", LocalVariable.getInstance().getToken());
        map.put("v", String.valueOf(3));
        // If signing throws, the stack trace is printed and urlName stays the empty string. The
        // activity is still started with that empty "url" extra.
        try {
            urlName = Utils.signatureURL(URLs.DOMAIN_NAME + "/mall/info.do?", map, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "id" extra comes from FamilyManager.currentUserId, while the signed address uses
        // member.user_id. The two match only when the member passed in is the current user.
        intent.putExtra("id", FamilyManager.currentUserId);
        intent.putExtra("url", urlName);
        intent.putExtra("title", StringUtils.getString(R.string.h5_title_period_of_validity));
        intent.setClass(act, HowDownAppActivity.class);
        act.startActivity(intent);
    }

    public static void goToQueryCharge(Activity act, UserInfo.Member member) {
        Bundle b = new Bundle();
        b.putString("user_id", member.user_id);
        Intent intent = new Intent(act, QueryChargeActivity.class);
        intent.putExtras(b);
        act.startActivity(intent);
    }

    /**
     * goToSMSBoxInfo and goToCloudAlubm both use the key "baby_id", while goToShortCut uses
     * "baby_Id". Each key has to match what its target Activity reads.
     */
    public static void goToSMSBoxInfo(Activity act, UserInfo.Member member) {
        Bundle b = new Bundle();
        b.putString("baby_id", member.user_id);
        Intent intent = new Intent(act, MsgBoxActivity.class);
        intent.putExtras(b);
        act.startActivity(intent);

    }

    public static void goToCloudAlubm(Activity act, UserInfo.Member member) {
        Bundle b = new Bundle();
        b.putString("baby_id", member.user_id);
        Intent intent = new Intent(act, CloudAlbumActivity.class);
        intent.putExtras(b);
        act.startActivity(intent);
    }

    public static void goToShortCut(Activity act, UserInfo.Member member) {
        Bundle b = new Bundle();
        b.putString("baby_Id", member.user_id);
        Intent intent = new Intent(act, ShortCutActivity.class);
        intent.putExtras(b);
        act.startActivity(intent);
    }

    /**
     * Sends the pet switch status with the type tag "pet_switch" in the same extra layout as the
     * Bundle pages use, but as Intent extras for PetViewActivity.
     */
    public static void goToPet(Activity act, String user_id, int petSwitch) {
        Intent intent = new Intent();
        intent.putExtra("user_id", user_id);
        intent.putExtra("switch_status", petSwitch);
        intent.putExtra("type", "pet_switch");
        intent.setClass(act, PetViewActivity.class);
        act.startActivity(intent);
    }

    public static void goToHabit(Activity act, String user_id, int bad_habit) {
        Intent intent = new Intent();
        intent.putExtra("user_id", user_id);
        intent.putExtra("switch_status", bad_habit);
        intent.setClass(act, HabitActivity.class);
        act.startActivity(intent);
    }


    public static void goToQQSwitch(Activity act, String user_id, int qqSwitch) {
        Bundle bundle = new Bundle();
        bundle.putInt("qq_switch", qqSwitch);
        bundle.putString("user_id", user_id);
        EasyPageManager.qqswitch.showMyPage(act, bundle);
    }

    public static void goToRemotePhoto(Activity act, String user_id) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        EasyPageManager.remotephoto.showMyPage(act, bundle);
    }

    public static void goToInterestingDubbing(Activity act, String user_id, int dubbingSwitch) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putInt("dubbing_switch", dubbingSwitch);
        EasyPageManager.interestingdubbing.showMyPage(act, bundle);
    }

    public static void goToAppStore(Activity act, String user_id) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        EasyPageManager.appstore.showMyPage(act, bundle);
    }

    public static void goToWearDuration(Activity act, String user_id) {
        WearActivity.Companion.startActivity(act, user_id);
    }

    /**
     * Clamps a device value to the range 1..length and converts it to a zero-based index. Anything
     * at or below 0 maps to 0, and anything above length maps to length - 1. Example with length
     * 5: an input of -2 gives 0, 3 gives 2, and 7 gives 4.
     */
    private static int getIndex(int nowIndex, int length) {
        int target = nowIndex;
        if (nowIndex <= 0) {
            target = 1;
        } else if (nowIndex > length) {
            target = length;
        }
        return target - 1;
    }
}
