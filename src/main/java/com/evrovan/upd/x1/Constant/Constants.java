package com.evrovan.upd.x1.Constant;

import android.os.Environment;

import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.bean.BindTimoConfirmBean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.FeedBackBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared constants and the state its screens, the TCP handler and the push code share:
 * the signed-in user's data (aui), the binding in progress (btcb), the feedback and chat queues,
 * the storage paths and the product models.
 */
public class Constants {

    /** 当前用户、家庭、设备、成员、游戏 */
    public static AllUserInfo aui = new AllUserInfo();
    /** 正在确认的绑定 */
    public static BindTimoConfirmBean btcb = new BindTimoConfirmBean();

    public static ArrayList<FeedBackBean> fbDataArrays = new ArrayList<>();
    public static Vector<FeedBackBean> feedBackBeanVectors = new Vector<>();
    public static Vector<ChatMsgBean> chatVectors = new Vector<>();
    public static ArrayList<String> associatorPushList = new ArrayList<>();
    public static AtomicInteger notifyId = new AtomicInteger();

    /** 服务器返回这些错误码时固件版本过低，不支持该功能 */
    public static final List<Integer> CODE_NOT_SUPPORT = Arrays.asList(2170);

    public static ShareType shareType;

    public static final byte TCPVersion = 0x04;
    public static final byte HttpVersion = 1;
    public static boolean encryptTcp;

    // 存储路径
    public static String SAVEBASEPATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "x1" + File.separator;
    public static String SAVEPICPATH = SAVEBASEPATH + "pic" + File.separator;
    public static String SAVEVIDEOPATH = SAVEBASEPATH + "video" + File.separator;
    public static String SAVELOADINGPICPATH = SAVEBASEPATH + "loading" + File.separator;
    public static String SAVEAPKPATH = SAVEBASEPATH + "apk" + File.separator;
    public static String SAVEMAPSTYLEPATH = SAVEBASEPATH + "mapstyle" + File.separator;
    public static String SAVEMAPCACHEPATH = SAVEBASEPATH + "mapcache" + File.separator;
    public static final String SAVESOUND = File.separator + "sound" + File.separator;
    public static final String ALARM = "alarm";
    public static String SAVESOUNDPATH = SAVEBASEPATH + "sound" + File.separator;
    public static String SAVECHATPATH = SAVEBASEPATH + "chat" + File.separator;
    public static String ALARMRINGPATH = SAVEBASEPATH + ALARM + File.separator;
    public static String RING_PATH = SAVEBASEPATH + "ring" + File.separator;
    public static final String recorder_extension = ".amr";

    public static final int CHATFEEDBACK_TYPE = 4;
    public static final String ERRORMSG = "message";
    public static final String firmwareEndStr = "_firmware_end";

    public static final int uploadMax = 9;
    public static final int contactsMaxNum = 9;
    public static final int maxBitmapWidth = 600;
    public static final int maxBitmapHeight = 600;
    /** 聊天图片、视频的最小、最大显示尺寸（dp） */
    public static final int chatPicMinWidth = 60;
    public static final int chatPicMinHeight = 60;
    public static final int chatPicMaxWidth = 150;
    public static final int chatPicMaxHeight = 150;
    public static final int chatVideoMinWidth = 60;
    public static final int chatVideoMinHeight = 60;
    public static final int chatVideoMaxWidth = 150;
    public static final int chatVideoMaxHeight = 150;
    /** 毫秒 */
    public static final int loadingTime = 30 * 1000;
    /** 备用地址的有效期（毫秒） */
    public static final long dnsCacheDays = 7L * 24 * 60 * 60 * 1000;

    public static float BATTERY_PERCENT;
    public static int promptNums;
    public static boolean homeloop;
    public static boolean installFirst;
    public static boolean tmbinded;
    public static boolean isBinding;
    public static boolean sureflag;
    public static boolean shareFlag;
    public static boolean notifySetPush = true;
    public static int payErrcode;
    public static String timocodeurl;

    public enum ChatType {
        FAMILYCHAT(1), SINGLECHAT(2), CUSTOMGROUPCHAT(3);

        private final int value;

        ChatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public int getCode() {
            return value;
        }
    }

    /** 手表型号（product_version） */
    public enum ProductionVersionType {
        T1(1), T2(2), E1(3), M1(4), E2(5), T2B(6), Plus(7), B2(8), M1C(9), M1D(10), E3(11), T3(12),
        PLUS2(13), M2(14), M2C(15), M2D(16), G1(17), JOY(18), JOY2S(19), A10S(20), M2CODM(21);

        private final int value;

        ProductionVersionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Joy2 系列 */
    public static boolean isJoy2Group(int productVersion) {
        return productVersion == ProductionVersionType.JOY2S.getValue()
                || productVersion == ProductionVersionType.A10S.getValue();
    }
}
