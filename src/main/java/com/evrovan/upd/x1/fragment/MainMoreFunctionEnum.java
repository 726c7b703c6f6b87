/*
 * Describes each entry of the "more functions" grid with a label and icon, decides which entries a
 * device sees, and handles a tap on an entry. Visibility comes from two filters on every constant:
 * one on the product version number and one on the device record (flag characters in deviceauth,
 * scheme fields, cached feature support, expiry). getFunctionList keeps the constants that pass
 * both filters, in declaration order. goTo logs the click through TracLog, may mark a per-user
 * feature flag in LocalVariable, and then opens the matching page through AppMoudleUtils or shows
 * a dialog. Each constant also holds mutable state (progress flag, switch status, point) on the
 * enum singleton, and every screen that uses the enum in the process shares it.
 */
package com.evrovan.upd.x1.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.Constants.ProductionVersionType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BindPhoneActivity;
import com.evrovan.upd.x1.adapter.HomeMoreGirdAdapter;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.ScheduleStoryBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.dataManager.PhoneMonitorManager;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.AppMoudleUtils;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import static com.evrovan.upd.x1.Constant.Constants.isJoy2Group;

/**
 * 其它功能列表
 */
public enum MainMoreFunctionEnum {
    /**
     * Each constant passes its label and icon to the constructor and overrides neither, one or
     * both accept methods. A filter that is not overridden falls back to the defaults near the end
     * of the enum, which return true.
     */
    phoneContacts(StringUtils.getString(R.string.tv_phone_address),
            R.drawable.sl_fun_more_phone_contacts) {
        @Override
        public boolean accept(int type) {
            // Excludes only the T1 and M2 version numbers; any other int passes, including values
            // not defined in ProductionVersionType.
            return type != ProductionVersionType.T1.getValue() && type != ProductionVersionType.M2.getValue();
        }
    },

    phoneCallRecord(StringUtils.getString(R.string.phone_records),
            R.drawable.sl_fun_more_phone_call_record) {
        @Override
        public boolean accept(int type) {
            // Same product rule as phoneContacts: hidden for T1 and M2 only.
            return type != ProductionVersionType.T1.getValue() && type != ProductionVersionType.M2.getValue();
        }
    },

    phonedialpadintercept(StringUtils.getString(R.string.interceptcalling_title),
            R.drawable.sl_fun_more_interceptcall) {
        @Override
        public boolean accept(DeviceBean data) {
            boolean isOldSupport = false;
            // deviceauth is treated as a row of flag characters, where the character '1' at a
            // fixed index grants a feature. This entry accepts either of two indexes, 3 or 13.
            char[] str = data.deviceauth.toCharArray();
            if (str != null) {
                // The length test asks for one character more than index 3 needs, so a string of
                // exactly four characters leaves the old flag false.
                if (str.length > 4) {
                    isOldSupport = str[3] == '1';//1为通话控制
                }
            }

            boolean isNewSupport = false;
            if (str != null) {
                // Same pattern for index 13: the string must have at least 15 characters.
                if (str.length > 14) {
                    isNewSupport = str[13] == '1';//1为拨号盘控制
                }
            }

            // Either flag is enough. Example: a 20-character string with '0' at index 3 and '1' at
            // index 13 is accepted through the second flag.
            return str == null ? false : (isOldSupport ? true : isNewSupport);
        }
    },

    interceptMessage(StringUtils.getString(R.string.tv_filter_strange_message),
            R.drawable.sl_fun_more_interceptmessage) {
        @Override
        public boolean accept(DeviceBean data) {
            char[] str = data.deviceauth.toCharArray();
            // Reads flag index 8; a string of nine characters or fewer hides the entry.
            return str == null ? false : (str.length > 9 ? str[8] == '1' : false);//1为消息控制
        }
    },

    autoAnswer(StringUtils.getString(R.string.autoAnswer_name),
            R.drawable.sl_fun_more_autoanswer) {
        @Override
        public boolean accept(DeviceBean data) {
            char[] str = data.deviceauth.toCharArray();
            // Reads flag index 9 and needs more than ten characters.
            return str == null ? false : (str.length > 10 ? str[9] == '1' : false);//1为自动接听控制
        }
    },

    phoneListen(StringUtils.getString(R.string.tv_silence_listening),
            R.drawable.sl_fun_more_phone_listen) {
        // phoneListen is filtered twice, by product type here and by cached feature support below,
        // and getFunctionList requires both to pass.
        @Override
        public boolean accept(int type) {
            return type != ProductionVersionType.T1.getValue() && type != ProductionVersionType.M2.getValue();
        }

        @Override
        public boolean accept(DeviceBean data) {
            // Looks up the feature-support record cached per user_id in OtherFunctionHttpManager.
            // The entry shows only when its super_listen value is exactly 1; any other value hides
            // it.
            return OtherFunctionHttpManager.getCacheTimoFeatureSupport(data.user_id).getSuper_listen() == 1;
        }
    },

    sport(StringUtils.getString(R.string.sport),
            R.drawable.sl_fun_more_sport) {
        @Override
        public boolean accept(int type) {
            // Delegates to the public static isSupportSport, so callers outside the enum can apply
            // the same model rule.
            return isSupportSport(type);
        }

        @Override
        public boolean accept(DeviceBean data) {
            if (FamilyUtils.isSupportSport(data.user_id)) {
                return false;
            } else {
                return super.accept(data);
            }
        }
    },

    friend(StringUtils.getString(R.string.tv_friends),
            R.drawable.sl_fun_more_friend) {
        @Override
        public boolean accept(int type) {
            // Hidden for T1, T2 and M2; every other type passes.
            return type != ProductionVersionType.T1.getValue() && type != ProductionVersionType.T2.getValue() && type != ProductionVersionType.M2.getValue();
        }
    },

    /**
     * fence overrides neither filter, so the list offers it for every device. Its tap handler in
     * goTo gates it instead, on the M2 GPS switch and on geo_mode.
     */
    fence(StringUtils.getString(R.string.fence),
            R.drawable.sl_fun_more_fence) {
    },

    senceModel(StringUtils.getString(R.string.lowinter),
            R.drawable.sl_fun_more_sence_model) {
        @Override
        public boolean accept(int type) {
            // Excluded only for M2.
            return type != ProductionVersionType.M2.getValue();
        }
    },

    everydayNews(StringUtils.getString(R.string.tv_timo_news),
            R.drawable.sl_fun_more_everyday_news) {
        @Override
        public boolean accept(int type) {
            // A deny list: every listed version, and any type for which isJoy2Group is true, hides
            // the daily-news entry. The remaining types still need morningscheme set in the device
            // filter.
            return type != ProductionVersionType.E1.getValue()
                    && type != ProductionVersionType.T2.getValue()
                    && type != ProductionVersionType.T2B.getValue()
                    && type != ProductionVersionType.B2.getValue()
                    && type != ProductionVersionType.M1.getValue() && type != ProductionVersionType.M1D.getValue() && type != ProductionVersionType.M1C.getValue()
                    && type != ProductionVersionType.E2.getValue()
                    && type != ProductionVersionType.E3.getValue()
                    && type != Constants.ProductionVersionType.Plus.getValue()
                    && type != ProductionVersionType.PLUS2.getValue()
                    && type != ProductionVersionType.PLUS2.getValue()
                    && type != ProductionVersionType.T3.getValue()
                    && type != ProductionVersionType.M2.getValue() && type != ProductionVersionType.M2C.getValue() && !isJoy2Group(type) && type != ProductionVersionType.M2D.getValue()
                    && type != ProductionVersionType.G1.getValue()
                    && type != ProductionVersionType.JOY.getValue();
        }

        @Override
        public boolean accept(DeviceBean data) {
            // Needs a non-null device whose morningscheme equals 1. goTo tests the same condition
            // again before opening the schedule page.
            return data != null && data.morningscheme == 1;
        }
    },

    newThings(StringUtils.getString(R.string.tv_news),
            R.drawable.sl_fun_more_newthings) {
        @Override
        public boolean accept(int type) {
            // An allow list, the opposite style to everydayNews. Only E1, T2, T2B and B2 show
            // newThings, and all four are on the everydayNews deny list, so the type checks never
            // offer both entries to one device.
            return type == ProductionVersionType.E1.getValue()
                    || type == ProductionVersionType.T2.getValue()
                    || type == ProductionVersionType.T2B.getValue()
                    || type == ProductionVersionType.B2.getValue();
        }
    },

    teemoNews(StringUtils.getString(R.string.tv_timo_headline_today), R.drawable.sl_fun_more_teemonews) {
        @Override
        public boolean accept(DeviceBean data) {
            char[] str = data.deviceauth.toCharArray();
            // Reads flag index 15 and needs more than sixteen characters.
            return str == null ? false : (str.length > 16 ? str[15] == '1' : false);//16为头条权限
        }
    },

    everydayStory(StringUtils.getString(R.string.everyday_story_title),
            R.drawable.sl_fun_more_everyday_story) {
        @Override
        public boolean accept(int type) {
            // Hidden for T1 and A10S only.
            return type != ProductionVersionType.T1.getValue() && type != ProductionVersionType.A10S.getValue();
        }

        @Override
        public boolean accept(DeviceBean data) {
            // Needs a non-null device whose stoyscheme equals 1; goTo repeats this test.
            return data != null && data.stoyscheme == 1;
        }
    },

    alarmClock(StringUtils.getString(R.string.tv_clock),
            R.drawable.sl_fun_more_alarm_clock) {
        @Override
        public boolean accept(int type) {
            // Hidden for M2, M2C, M2D, G1, JOY and any type in the Joy2 group.
            return type != ProductionVersionType.M2.getValue() && type != ProductionVersionType.M2C.getValue() && !isJoy2Group(type) && type != ProductionVersionType.M2D.getValue()
                    && type != ProductionVersionType.G1.getValue()
                    && type != ProductionVersionType.JOY.getValue();
        }
    },

    autoShutdown(StringUtils.getString(R.string.tv_auto_shutdown),
            R.drawable.sl_fun_more_auto_shutdown) {
        @Override
        public boolean accept(int type) {
            // Hidden for T1 and M2, as for phoneContacts.
            return type != ProductionVersionType.T1.getValue() && type != ProductionVersionType.M2.getValue();
        }
    },

    game(StringUtils.getString(R.string.game),
            R.drawable.sl_fun_more_game) {
        @Override
        public boolean accept(int type) {
            // Deny list of the M1, M2, E and Plus families, T2B, B2, T3, G1, JOY and the Joy2
            // group.
            return type != ProductionVersionType.T2B.getValue()
                    && type != ProductionVersionType.B2.getValue()
                    && type != ProductionVersionType.E1.getValue()
                    && type != ProductionVersionType.M1.getValue() && type != ProductionVersionType.M1D.getValue() && type != ProductionVersionType.M1C.getValue()
                    && type != ProductionVersionType.E2.getValue()
                    && type != ProductionVersionType.E3.getValue()
                    && type != ProductionVersionType.Plus.getValue()
                    && type != ProductionVersionType.PLUS2.getValue()
                    && type != ProductionVersionType.T3.getValue()
                    && type != ProductionVersionType.M2.getValue() && type != ProductionVersionType.M2C.getValue() && !isJoy2Group(type) && type != ProductionVersionType.M2D.getValue()
                    && type != ProductionVersionType.G1.getValue()
                    && type != ProductionVersionType.JOY.getValue();
        }
    },

    gameForE1(StringUtils.getString(R.string.gamecontrol_title),
            R.drawable.sl_fun_more_gamecenter) {
        @Override
        public boolean accept(DeviceBean data) {
            char[] str = data.deviceauth.toCharArray();
            // Reads flag index 12 and needs more than thirteen characters.
            return str == null ? false : (str.length > 13 ? str[12] == '1' : false);//1为游戏中心权限
        }
    },

    wifi(StringUtils.getString(R.string.tv_wifi_setting),
            R.drawable.sl_fun_more_wifi) {
        @Override
        public boolean accept(DeviceBean data) {
            char[] str = data.deviceauth.toCharArray();
            // Reads flag index 18 and needs more than nineteen characters.
            return str == null ? false : (str.length > 19 ? str[18] == '1' : false);//1为wifi控制
        }
    },

    queryCharge(StringUtils.getString(R.string.tv_query_phone_charge),
            R.drawable.sl_fun_more_query_charge_selector) {
        @Override
        public boolean accept(int type) {
            // Hidden for T1, the M2 variants, G1, JOY and the Joy2 group.
            return type != ProductionVersionType.T1.getValue() && type != ProductionVersionType.M2.getValue() && type != ProductionVersionType.M2C.getValue() && !isJoy2Group(type) && type != ProductionVersionType.M2D.getValue()
                    && type != ProductionVersionType.G1.getValue()
                    && type != ProductionVersionType.JOY.getValue();
        }
    },

    smsboxinfo(StringUtils.getString(R.string.tv_msgbox_daishou),
            R.drawable.sl_fun_more_messagebox_selector) {
        @Override
        public boolean accept(DeviceBean data) {
            char[] str = data.deviceauth.toCharArray();
            // Reads flag index 14 and needs more than fifteen characters.
            return str == null ? false : (str.length > 15 ? str[14] == '1' : false);//第15位是信息盒待收列表权限
        }
    },

    shortcut(StringUtils.getString(R.string.tv_shortcut),
            R.drawable.sl_fun_more_shortcut) {
        @Override
        public boolean accept(int type) {
            // Allow list: only the listed versions and the Joy2 group show the shortcut entry.
            return type == ProductionVersionType.M1.getValue()
                    || type == ProductionVersionType.M1D.getValue()
                    || type == ProductionVersionType.M1C.getValue()
                    || type == ProductionVersionType.E2.getValue()
                    || type == ProductionVersionType.E3.getValue()
                    || type == Constants.ProductionVersionType.Plus.getValue()
                    || type == ProductionVersionType.PLUS2.getValue()
                    || type == ProductionVersionType.T3.getValue()
                    || type == ProductionVersionType.E1.getValue()
                    || type == ProductionVersionType.M2C.getValue() || isJoy2Group(type) || type == ProductionVersionType.M2D.getValue()
                    || type == ProductionVersionType.G1.getValue()
                    || type == ProductionVersionType.JOY.getValue();
        }
    },

    /**
     * 云相册
     */
    cloudAlbum(StringUtils.getString(R.string.tv_cloud_album),
            R.drawable.sl_fun_more_cloudphoto_selector) {
        @Override
        public boolean accept(int type) {
            // Shown only for M1, M1D, M1C and T3.
            return type == ProductionVersionType.M1.getValue()
                    || type == ProductionVersionType.M1D.getValue()
                    || type == ProductionVersionType.M1C.getValue()
                    || type == ProductionVersionType.T3.getValue();
        }
    },

    location(StringUtils.getString(R.string.position),
            R.drawable.sl_fun_more_location) {
        @Override
        public boolean accept(int type) {
            // Shown only for M2. goTo also blocks the tap while that device's GPS switch is 0.
            return type == ProductionVersionType.M2.getValue();
        }
    },

    pet(StringUtils.getString(R.string.pet_name), R.drawable.sl_pet) {
        @Override
        public boolean accept(DeviceBean data) {
            char[] authStr = data.deviceauth.toCharArray();
            // Reads flag index 1 and needs more than two characters.
            return authStr == null ? false : (authStr.length > 2 ? authStr[1] == '1' : false);//1为宠物控制
        }
    },

    habittrain(StringUtils.getString(R.string.custom), R.drawable.sl_fun_more_habit) {
        @Override
        public boolean accept(DeviceBean data) {
            // Same cached feature-support lookup as phoneListen, here testing that habit equals 1.
            return OtherFunctionHttpManager.getCacheTimoFeatureSupport(data.user_id).getHabit() == 1;
        }
    },

    alipay(StringUtils.getString(R.string.pocket_money),
            R.drawable.sl_fun_more_alipay) {
        @Override
        public boolean accept(int type) {
            // A type in the Joy2 group qualifies unless it equals A10S. The M2 variants, G1 and
            // JOY qualify on their own.
            return type == ProductionVersionType.M2.getValue()
            || type == ProductionVersionType.M2C.getValue()
            || type == ProductionVersionType.M2D.getValue()
            || (isJoy2Group(type) && type != ProductionVersionType.A10S.getValue())
            || type == ProductionVersionType.G1.getValue()
            || type == ProductionVersionType.JOY.getValue();
        }
    },

    qqswitch("QQ", R.drawable.sl_fun_more_qq) {
        @Override
        public boolean accept(DeviceBean data) {
            // A null or empty deviceauth returns false here before any index is read. Otherwise
            // flag index 2 decides, which needs more than three characters.
            if (!TextUtils.isEmpty(data.deviceauth)) {
                char[] authStr = data.deviceauth.toCharArray();
                return authStr == null ? false : (authStr.length > 3 ? authStr[2] == '1' : false);//1为QQ控制
            }
            return false;
        }
    },

    remotephoto(StringUtils.getString(R.string.remote_photo_title), R.drawable.sl_fun_more_remotephoto) {
        @Override
        public boolean accept(DeviceBean data) {
            if (!TextUtils.isEmpty(data.deviceauth)) {
                char[] authStr = data.deviceauth.toCharArray();
                // Same guarded pattern on flag index 10, which needs more than eleven characters.
                return authStr == null ? false : (authStr.length > 11 ? authStr[10] == '1' : false);//1为远程拍照
            }
            return false;
        }
    },

    interestingdubbing(StringUtils.getString(R.string.funny_dubbing), R.drawable.sl_fun_more_interestingdubbing) {
        @Override
        public boolean accept(DeviceBean data) {
            if (!TextUtils.isEmpty(data.deviceauth)) {
                char[] authStr = data.deviceauth.toCharArray();
                // Same guarded pattern on flag index 5, which needs more than six characters.
                return authStr == null ? false : (authStr.length > 6 ? authStr[5] == '1' : false);//1为趣味配音
            }
            return false;
        }
    },

    appstore(StringUtils.getString(R.string.appstore_title), R.drawable.sl_fun_more_app_store) {
        @Override
        public boolean accept(DeviceBean data) {
            if (!TextUtils.isEmpty(data.deviceauth)) {
                char[] authStr = data.deviceauth.toCharArray();
                // Same guarded pattern on flag index 23, which needs more than twenty-four
                // characters.
                return authStr == null ? false : (authStr.length > 24 ? authStr[23] == '1' : false);//1为应用商店
            }
            return false;
        }
    },

    renewals(StringUtils.getString(R.string.vipdate),
            R.drawable.sl_fun_more_fuwuxufei) {
        @Override
        public boolean accept(DeviceBean data) {
            // Shown only for a non-null device whose expired value is 0 or 1. The value -1 and any
            // other value hide the renewal entry.
            if (data != null) {
                if (data.expired == 0 || data.expired == 1) {
                    return true;
                } else if (data.expired == -1) {
                    return false;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    },

    /**
     * 定位模式
     */
    locationmode(StringUtils.getString(R.string.power_mode_title), R.drawable.sl_fun_more_locationmode) {
        @Override
        public boolean accept(DeviceBean data) {
            if (!TextUtils.isEmpty(data.deviceauth)) {
                char[] authStr = data.deviceauth.toCharArray();
                // Same guarded pattern on flag index 4, which needs more than five characters.
                return authStr == null ? false : (authStr.length > 5 ? authStr[4] == '1' : false);//1为定位模式权限
            }
            return false;
        }
    },

    /**
     * 戴手习惯
     */
    handhabit(StringUtils.getString(R.string.handsset),

            R.drawable.sl_fun_more_handhabit) {
        @Override
        public boolean accept(int type) {
            // Matches game's deny list entry for entry, so handhabit and game are offered to the
            // same product types.
            return type != ProductionVersionType.T2B.getValue()
                    && type != ProductionVersionType.B2.getValue()
                    && type != ProductionVersionType.E1.getValue()
                    && type != ProductionVersionType.M1.getValue() && type != ProductionVersionType.M1D.getValue() && type != ProductionVersionType.M1C.getValue()
                    && type != ProductionVersionType.E2.getValue()
                    && type != ProductionVersionType.E3.getValue()
                    && type != Constants.ProductionVersionType.Plus.getValue()
                    && type != ProductionVersionType.PLUS2.getValue()
                    && type != ProductionVersionType.T3.getValue()
                    && type != ProductionVersionType.M2.getValue() && type != ProductionVersionType.M2C.getValue() && !isJoy2Group(type) && type != ProductionVersionType.M2D.getValue()
                    && type != ProductionVersionType.G1.getValue()
                    && type != ProductionVersionType.JOY.getValue();
        }
    },

    volume(StringUtils.getString(R.string.timovolume),
            R.drawable.sl_fun_more_volume) {
        @Override
        public boolean accept(int type) {
            // Same list as game except that T2B and B2 are not excluded, so those two models get
            // volume control but not game.
            return type != ProductionVersionType.E1.getValue()
                    && type != ProductionVersionType.M1.getValue() && type != ProductionVersionType.M1D.getValue() && type != ProductionVersionType.M1C.getValue()
                    && type != ProductionVersionType.E2.getValue()
                    && type != ProductionVersionType.E3.getValue()
                    && type != Constants.ProductionVersionType.Plus.getValue()
                    && type != ProductionVersionType.PLUS2.getValue()
                    && type != ProductionVersionType.T3.getValue()
                    && type != ProductionVersionType.M2.getValue() && type != ProductionVersionType.M2C.getValue() && !isJoy2Group(type) && type != ProductionVersionType.M2D.getValue()
                    && type != ProductionVersionType.G1.getValue()
                    && type != ProductionVersionType.JOY.getValue();
        }
    },

    bright(StringUtils.getString(R.string.timolight),
            R.drawable.sl_fun_more_bright) {
        @Override
        public boolean accept(int type) {
            // Identical to volume's list, so brightness and volume always appear together.
            return type != ProductionVersionType.E1.getValue()
                    && type != ProductionVersionType.M1.getValue() && type != ProductionVersionType.M1D.getValue() && type != ProductionVersionType.M1C.getValue()
                    && type != ProductionVersionType.E2.getValue()
                    && type != ProductionVersionType.E3.getValue()
                    && type != Constants.ProductionVersionType.Plus.getValue()
                    && type != ProductionVersionType.PLUS2.getValue()
                    && type != ProductionVersionType.T3.getValue()
                    && type != ProductionVersionType.M2.getValue() && type != ProductionVersionType.M2C.getValue() && !isJoy2Group(type) && type != ProductionVersionType.M2D.getValue()
                    && type != ProductionVersionType.G1.getValue()
                    && type != ProductionVersionType.JOY.getValue();
        }
    },

    privacy(StringUtils.getString(R.string.set_timo_privacy),
            R.drawable.sl_fun_more_privacy) {
        @Override
        public boolean accept(int type) {
            // Hidden for T1, T2 and M2.
            return type != ProductionVersionType.T1.getValue() && type != ProductionVersionType.T2.getValue() && type != ProductionVersionType.M2.getValue();
        }
    },

    firmware(StringUtils.getString(R.string.firmware),
            R.drawable.sl_fun_more_firmware) {
        @Override
        public boolean accept(DeviceBean data) {
            // With the default type filter as well, firmware is offered for every device.
            return true;
        }
    },
    
    wear_duration(StringUtils.getString(R.string.title_wear),
    		R.drawable.sl_fun_more_wear_duration){
    	@Override
    	public boolean accept(DeviceBean data) {
    		// Reads product_version from the device record rather than the type argument; the type
    		// filter is the default true.
    		return data.product_version == ProductionVersionType.A10S.getValue();
    	}
    };

    /**
     * StringUtils.getString runs while each constant is built, which happens once when the enum
     * class is first initialised. StringUtils must be usable by then, and the labels cannot change
     * afterwards because no setter exists.
     */
    private MainMoreFunctionEnum(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    private String name;
    private int iconResId;
    /**
     * Lombok generates isShowProgress and setShowProgress for this field. The phoneListen listener
     * in goTo sets it true on start and false on progress or stop.
     */
    @Getter
    @Setter
    private boolean isShowProgress;
    /**
     * Per-feature switch state, -1 until something sets it. goTo passes it to the pages of
     * gameForE1, phonedialpadintercept, interceptMessage, autoAnswer, pet, habittrain, qqswitch
     * and interestingdubbing, and phoneListen treats 0 as needing confirmation on first use. It
     * lives on the enum singleton, so a value set while one device is shown stays until it is
     * overwritten.
     */
    @Getter
    @Setter
    private int switchStatus = -1;
    /**
     * Flag with Lombok accessors; no code in this enum reads it.
     */
    @Getter
    @Setter
    private boolean point;

    public String getName() {
        // Label resolved at class initialisation; goTo's default case appends it to a click
        // message.
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * Default product-type filter: any constant that does not override it accepts every version
     * number.
     */
    public boolean accept(int type) {
        return true;
    }

    /**
     * Default device filter: any constant that does not override it accepts every device,
     * including null.
     */
    public boolean accept(DeviceBean data) {
        return true;
    }

    public static boolean isSupportSport(int type) {
        // A deny list of twelve types. Unlike the lists above it does not use isJoy2Group, and it
        // lets M1, M1D, M2 and M2C pass while excluding M1C and M2D.
        return type != ProductionVersionType.T1.getValue()
                && type != ProductionVersionType.T2B.getValue()
                && type != ProductionVersionType.B2.getValue()
                && type != ProductionVersionType.M1C.getValue()
                && type != ProductionVersionType.E2.getValue()
                && type != ProductionVersionType.E3.getValue()
                && type != ProductionVersionType.Plus.getValue()
                && type != ProductionVersionType.PLUS2.getValue()
                && type != ProductionVersionType.T3.getValue()
                && type != ProductionVersionType.G1.getValue()
                && type != ProductionVersionType.JOY.getValue()
                && type != ProductionVersionType.M2D.getValue();
    }

    /**
     * Builds a new list on each call, in declaration order, so reordering the constants reorders
     * the grid. Because && short-circuits, accept(data) runs only after the type check passes.
     * Several device checks read data.deviceauth without a null test, so data must be non-null
     * once such a constant passes its type check. Example: for M2, phoneContacts fails the type
     * check and its device check never runs, while location passes both.
     */
    public static List<MainMoreFunctionEnum> getFunctionList(int productionVersionType, DeviceBean data) {
        List<MainMoreFunctionEnum> list = new ArrayList<MainMoreFunctionEnum>();
        for (MainMoreFunctionEnum function : values()) {
            if (function.accept(productionVersionType) && function.accept(data)) {
                list.add(function);
            }
        }

        return list;
    }

    /**
     * Handles a tap on a grid entry. Preconditions: homeFrag must be attached so that
     * getActivity() is non-null, most cases read member, and fence, privacy and phoneListen read
     * device without a null test.
     */
    public static void goTo(final HomeMoreFuncitonFragment homeFrag,
                            final PhoneMonitorManager phoneMonitorManager, final MainMoreFunctionEnum funciton,
                            UserInfo.Member member, DeviceBean device, HomeMoreGirdAdapter adapter) {
        // Does nothing when no function is given or the host activity is already finishing, so no
        // dialog or activity start is attempted on a closing screen.
        if (funciton == null || homeFrag.getActivity().isFinishing()) {
            return;
        }
        // Declared once for the switch; only the wifi case fills it.
        Bundle bundle;
        switch (funciton) {
            case phoneContacts:
                TracLog.opClick("morefunc", "morefunccontacts");
                AppMoudleUtils.goToContactsLis(homeFrag.getActivity(), member.user_id, member.product_version);
                break;
            case phoneCallRecord:
                TracLog.opClick("morefunc", "morefunccalllog");
                AppMoudleUtils.goToPhoneRecords(homeFrag.getActivity(), member.product_version);
                break;
            case sport:
                TracLog.opClick("morefunc", "morefuncsport");
                AppMoudleUtils.goToHealth(homeFrag.getActivity(), member.product_version);
                break;
            case friend:
                TracLog.opClick("morefunc", "morefuncfriend");
                AppMoudleUtils.goToFriend(homeFrag.getActivity(), member.user_id);
                break;
            case gameForE1:
                TracLog.opClick("morefunc", "moregamecontrol");
                AppMoudleUtils.goToGameForE1(homeFrag.getActivity(), member.user_id, funciton.getSwitchStatus());
                break;
            case fence:
                TracLog.opClick("morefunc", "morefuncfence");
                // On M2 devices whose GPS switch is 0, a notice dialog replaces navigation. The
                // break leaves the whole switch, so the geo_mode check below is skipped.
                if (device.gps_switcher == 0 && device.product_version == ProductionVersionType.M2.getValue()) {
                    CommonDialog.showKnowDialog(homeFrag.getActivity(), StringUtils.getString(R.string.tv_please_open_location_share));
                    break;
                }
                // geo_mode 6 shows a different notice instead of opening the fence page; any other
                // mode proceeds to the page.
                if (device.geo_mode == 6) {
                    CommonDialog.showKnowDialog(homeFrag.getActivity(), StringUtils.getString(R.string.tip_pow_low_2));
                } else {
                    AppMoudleUtils.goToFence(homeFrag.getActivity(), "HomeMoreFunciton");
                }
                break;
            case alarmClock:
                TracLog.opClick("morefunc", "morefuncalarm");
                AppMoudleUtils.goToAlarm(homeFrag.getActivity(), member.user_id);
                break;
            case everydayNews:
                TracLog.opClick("morefunc", "morefuncmorningnews");
                // Same condition as this entry's device filter; when it fails, the user gets the
                // firmware-upgrade toast instead of the page.
                if (device != null && device.morningscheme == 1) {
                    ArrayList<ScheduleStoryBean> list = LocalVariable.getInstance().getScheduleEveryday(member.user_id);
                    // Both schedule entries load the same per-user list from LocalVariable. They
                    // differ in the page opened and in the final argument, 1 here and 2 for
                    // everydayStory.
                    AppMoudleUtils.goToScheduleSetKnowActivity(homeFrag.getActivity(), list, member, 1);
                } else {
                    ToastUtil.showShort(StringUtils.getString(R.string.tv_please_upgrade_frimware));
                }
                break;
            case everydayStory:
                TracLog.opClick("morefunc", "morefuncdailystory");
                if (device != null && device.stoyscheme == 1) {
                    ArrayList<ScheduleStoryBean> list = LocalVariable.getInstance().getScheduleEveryday(member.user_id);
                    AppMoudleUtils.goToScheduleSetActivity(homeFrag.getActivity(), list, member, 2);
                } else {
                    ToastUtil.showShort(StringUtils.getString(R.string.tv_please_upgrade_frimware));
                }
                break;
            case wifi:
                TracLog.opClick("morefunc", "morefuncwifiset");
                // A new Bundle that carries only the user id for the Wi-Fi settings page.
                bundle = new Bundle();
                bundle.putString("user_id", member.user_id);
                EasyPageManager.timoSetSaveTrfc.showMyPage(homeFrag.getActivity(), bundle);
                break;
            case autoShutdown:
                TracLog.opClick("morefunc", "morefuncautooff");
                AppMoudleUtils.goToAutoShutActivity(homeFrag.getActivity(), member);
                break;
            case alipay:
                TracLog.opClick("morefunc", "morefuncalipay");
                // Marks the feature as read for this user before opening the page. newThings,
                // teemoNews, cloudAlbum, remotephoto, interestingdubbing and appstore follow the
                // same order.
                LocalVariable.getInstance().setAlipayNewFunHasRead(member.user_id, true);
                AppMoudleUtils.goToAlipay(homeFrag.getActivity(), member);
                break;
            case phonedialpadintercept:
                TracLog.opClick("morefunc", "morephonecontrol");
                AppMoudleUtils.goToPhoneControl(homeFrag.getActivity(), member.user_id, funciton.getSwitchStatus());
                break;
            case interceptMessage:
                TracLog.opClick("morefunc", "moremessagecontrol");
                AppMoudleUtils.goToInterceptMessage(homeFrag.getActivity(), member.user_id, funciton.getSwitchStatus());
                break;
            case autoAnswer:
                TracLog.opClick("morefunc", "moreautoanswer");
                AppMoudleUtils.goToAutoAnswer(homeFrag.getActivity(), member.user_id, funciton.getSwitchStatus());
                break;
            case senceModel:
                TracLog.opClick("morefunc", "morefuncschema");
                AppMoudleUtils.goToScene(homeFrag.getActivity(), member);
                break;
            case newThings:
                TracLog.opClick("morefunc", "morefuncnewthings");
                LocalVariable.getInstance().setNewThingsNewFunRead(member.user_id, true);
                AppMoudleUtils.go2NewThings(homeFrag.getActivity(), member);
                break;
            case teemoNews:
                TracLog.opClick("morefunc", "morefuncteemoheadline");
                LocalVariable.getInstance().setTeemoNewsFunRead(member.user_id, true);
                AppMoudleUtils.go2TeemoNews(homeFrag.getActivity(), member);
                break;
            case game:
                TracLog.opClick("morefunc", "morefuncphonecharge");
                AppMoudleUtils.goToGame(homeFrag.getActivity());
                break;
            case queryCharge:
                TracLog.opClick("morefunc", "morefuncphonecharge");
                AppMoudleUtils.goToQueryCharge(homeFrag.getActivity(), member);
                break;
            case smsboxinfo:
                TracLog.opClick("morefunc", "morefuncsmsboxinfo");
                AppMoudleUtils.goToSMSBoxInfo(homeFrag.getActivity(), member);
                break;
            case cloudAlbum://云相册功能
                TracLog.opClick("morefunc", "morefunccloudalbum");
                LocalVariable.getInstance().setCloudAlbumNewFunRead(member.user_id, true);
                AppMoudleUtils.goToCloudAlubm(homeFrag.getActivity(), member);
                break;
            case shortcut:
                TracLog.opClick("morefunc", "morefuncshortcut");
                AppMoudleUtils.goToShortCut(homeFrag.getActivity(), member);
                break;
            case phoneListen:
                TracLog.opClick("morefunc", "morefuncautocall");
                // The listener is registered first, so a monitor started later in this case
                // reports to this constant. It turns isShowProgress on at start and off again on
                // progress or stop.
                phoneMonitorManager.phoneMonitorlisten(new PhoneMonitorManager.PhoneMonitorListener() {
                    @Override
                    public void onStart() {
                        funciton.setShowProgress(true);
                    }

                    @Override
                    public void onProgress() {
                        funciton.setShowProgress(false);
                    }

                    @Override
                    public void onStop() {
                        funciton.setShowProgress(false);
                    }
                });
                // Three outcomes. With no local phone number, the bind-phone screen opens. If the
                // number is not among this member's contacts, a prompt offers to add it. Otherwise
                // monitoring starts, possibly after a one-time confirmation.
                String localphonenum = LocalVariable.getInstance().getLocalPhone();
                if (StringUtils.isBlank(localphonenum)) {//本机号码为空时先去绑定手机号
                    Intent itent = new Intent();
                    itent.setClass(homeFrag.getActivity(), BindPhoneActivity.class);
                    itent.putExtra("JumpType", 2);
                    homeFrag.getActivity().startActivity(itent);
                } else {
                    //判断是否有主动监听号码
                    if (!ContactDao.getInstance().hasPhone(member.user_id, localphonenum)) {
                        // The dialog is shown before its window content is replaced, because
                        // AlertDialog installs its own layout when first shown and would overwrite
                        // a view set earlier.
                        final AlertDialog dlg = new AlertDialog.Builder(homeFrag.getActivity()).create();
                        dlg.show();
                        Window window = dlg.getWindow();
                        View view = LayoutInflater.from(homeFrag.getActivity()).
                                inflate(R.layout.handledialog, null);
                        ((TextView) view.findViewById(com.vivo.push.R.id.content)).setText(R.string.phone_call_dialog_prompt);
                        window.setContentView(view);
                        TextView whichhand = (TextView) window.findViewById(R.id.hand_which_hand);
                        whichhand.setText(R.string.phone_add_family_number);
                        //onclick 事件
                        whichhand.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Chooses the contact page by product version. T2, T2B and B2 open
                                // the T2 contact list, the listed other models open the general
                                // list, and any other version only dismisses the dialog.
                                int typeNum = device.product_version;
                                Intent it = new Intent();
                                if (typeNum == ProductionVersionType.T2.getValue() || typeNum == ProductionVersionType.T2B.getValue() || typeNum == ProductionVersionType.B2.getValue()) {
                                    Bundle b = new Bundle();
                                    b.putString("user_id", member.user_id);
                                    EasyPageManager.contactT2List.showMyPage(homeFrag.getActivity(), b, 0);
                                } else if (typeNum == ProductionVersionType.E1.getValue() || typeNum == ProductionVersionType.M1.getValue() || typeNum == ProductionVersionType.M1D.getValue() || typeNum == ProductionVersionType.M1C.getValue() || typeNum == ProductionVersionType.E2.getValue()
                                        || typeNum == ProductionVersionType.E3.getValue()
                                        || typeNum == ProductionVersionType.Plus.getValue()
                                        || typeNum == ProductionVersionType.PLUS2.getValue()
                                        || typeNum == ProductionVersionType.T3.getValue()
                                        || typeNum == ProductionVersionType.M2.getValue() || typeNum == ProductionVersionType.M2C.getValue() || isJoy2Group(typeNum) || typeNum == ProductionVersionType.M2D.getValue()
                                        || typeNum == ProductionVersionType.G1.getValue()
                                        || typeNum == ProductionVersionType.JOY.getValue()) {
                                    Bundle b = new Bundle();
                                    b.putString("user_id", member.user_id);
                                    EasyPageManager.contactList.showMyPage(homeFrag.getActivity(), b, 0);//进入联系人列表
                                }
                                dlg.dismiss();
                            }
                        });
                        TextView reselect = (TextView) window.findViewById(R.id.tv_reselect_head);
                        reselect.setText(R.string.phone_call_dialog_cancel);
                        //onclick
                        reselect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closes the prompt without adding a number or starting
                                // monitoring.
                                dlg.cancel();
                            }
                        });
                    } else {
                        // The first-view flag is saved before any dialog appears, so the
                        // confirmation shows at most once even if the user cancels it.
                        if (!LocalVariable.getInstance().getFirstViewPhoneCall()) {
                            LocalVariable.getInstance().setFirstViewPhoneCall(true);
                            // Switch status 0 asks for confirmation naming the member, and only OK
                            // starts monitoring. Any other status, including the default -1,
                            // starts at once.
                            if (funciton.getSwitchStatus() == 0) {
                                CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
                                    @Override
                                    public void ok() {
                                        phoneMonitorManager.startMonitor();
                                    }

                                    @Override
                                    public void cancel() {
                                    }
                                };
                                CommonDialog.showTwoListenerDialog(homeFrag.getActivity(), StringUtils.getString(R.string.tv_timo_tips), homeFrag.getActivity().getString(R.string.phone_sure_timo_callerid, member.name),
                                        StringUtils.getString(R.string.tv_btn_cancel), StringUtils.getString(R.string.tv_continue_call), callBack, Gravity.CENTER);
                            } else {
                                phoneMonitorManager.startMonitor();
                            }
                        } else {
                            phoneMonitorManager.startMonitor();
                        }
                    }
                }
                break;
            case location://定位
                // Unlike fence, this check guards against a null device. On M2 with GPS off, a
                // notice replaces navigation, and the click is not logged because break comes
                // before TracLog.
                if (device != null && device.gps_switcher == 0 && device.product_version == ProductionVersionType.M2.getValue()) {
                    CommonDialog.showKnowDialog(homeFrag.getActivity(), StringUtils.getString(R.string.tv_please_open_location_share_4_loc));
                    break;
                }
                TracLog.opClick("morefunc", "morefunclocation");
                AppMoudleUtils.goToLocation(homeFrag.getActivity(), member, device);
                break;
            case pet:
                TracLog.opClick("morefunc", "morefuncpet");
                // Reads the field directly rather than through the Lombok getter; the value is the
                // same.
                AppMoudleUtils.goToPet(homeFrag.getActivity(), member.user_id, funciton.switchStatus);
                break;
            case habittrain:
                TracLog.opClick("morefunc", "morefunchabit");
                AppMoudleUtils.goToHabit(homeFrag.getActivity(), member.user_id, funciton.switchStatus);
                break;
            case renewals://服务续费
                // From renewals onward, clicks are logged under the homemorefunc category instead
                // of morefunc.
                TracLog.opClick("homemorefunc", "morefuncrenewal");
                AppMoudleUtils.goToRenewals(homeFrag.getActivity(), member);
                break;
            case locationmode://定位模式
                TracLog.opClick("homemorefunc", "morefunclocationmode");
                AppMoudleUtils.goToPositionMode(homeFrag.getActivity(), member, device);
                break;
            case handhabit://戴手习惯
                TracLog.opClick("homemorefunc", "morefuncwearhand");
                AppMoudleUtils.goToHand(homeFrag.getActivity(), member, device);
                break;
            case volume://音量调节
                TracLog.opClick("homemorefunc", "morefuncvolume");
                // volume and bright share AppMoudleUtils.control: the boolean is true for volume
                // and false for brightness, and each passes its own fixed label.
                AppMoudleUtils.control(homeFrag.getActivity(), "音量调节", true, member, device);
                break;
            case bright://亮度调节
                TracLog.opClick("homemorefunc", "morefuncbright");
                AppMoudleUtils.control(homeFrag.getActivity(), "亮度调节", false, member, device);
                break;
            case privacy://隐私
                TracLog.opClick("homemorefunc", "morefuncprivacy");
                // contact_filter_closed is read from watch_setting when it is present; without it,
                // the privacy page receives 0.
                int closed = 0;
                if (device.watch_setting != null) {
                    closed = device.watch_setting.contact_filter_closed;
                }
                AppMoudleUtils.goToPrivate(homeFrag.getActivity(), member, closed);
                break;
            case firmware://固件版本
                TracLog.opClick("homemorefunc", "morefuncfirmware");
                AppMoudleUtils.goToFirmwareVersion(homeFrag.getActivity(), member);
                break;
            case qqswitch:
                TracLog.opClick("homemorefunc", "morefuncqqswitch");
                AppMoudleUtils.goToQQSwitch(homeFrag.getActivity(), member.user_id, funciton.switchStatus);
                break;
            case remotephoto:
                TracLog.opClick("homemorefunc", "morefuncremotephoto");
                LocalVariable.getInstance().setRemotePhotoNewFunRead(member.user_id, true);
                AppMoudleUtils.goToRemotePhoto(homeFrag.getActivity(), member.user_id);
                break;
            case interestingdubbing:
                TracLog.opClick("homemorefunc", "morefuncinterestingdubbing");
                LocalVariable.getInstance().setInstestNewFunRead(member.user_id, true);
                AppMoudleUtils.goToInterestingDubbing(homeFrag.getActivity(), member.user_id, funciton.switchStatus);
                break;
            case appstore:
                TracLog.opClick("homemorefunc", "morefuncappstore");
                LocalVariable.getInstance().setAppStoreNewFunRead(member.user_id, true);
                AppMoudleUtils.goToAppStore(homeFrag.getActivity(), member.user_id);
                break;
            case wear_duration:
            	TracLog.opClick("homemorefunc", "morefuncwearduration");
            	AppMoudleUtils.goToWearDuration(homeFrag.getActivity(), member.user_id);
            	break;
            default:
                // Every constant declared above has its own case, so this toast with the label is
                // reached only by a constant added without one.
                ToastUtil.showShort(StringUtils.getString(R.string.tv_click) + funciton.getName());
                break;
        }
    }

}
