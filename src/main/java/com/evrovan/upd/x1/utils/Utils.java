/*
 * Gathers static helpers used across the app: string and list checks, date parsing and
 * relative-time labels, MD5 hashing and request signing, TCP packet framing, device identifiers,
 * bitmap and QR drawing, serialized user files, soft-keyboard control, audio conversion and
 * network endpoint setup. Most methods stand alone; shared state lives in LocalVariable
 * preferences, static fields of Constants and URLs, and files under app directories. createPack
 * feeds generateSig into createJSONPacket, which frames the payload via arraycat. amrFormat runs
 * pcm2wav then wav2amr and deletes intermediates only once the AMR file exists. updateNetConfig
 * rewrites URLs fields from stored config and cached reserve addresses, then calls URLs.updateUrl.
 */
package com.evrovan.upd.x1.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evrovan.map.mobile.engine.core.Camera;
import com.evrovan.passportsdk.ILoginManager;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.TeemoServerType;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.FirmwareVersionBean;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.bean.RoleBean;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.jvideocall.JCManager;
import com.evrovan.upd.x1.media.Pcm2Wav;
import com.evrovan.upd.x1.media.Wav2amr;
import com.evrovan.upd.x1.videocall.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no instance state; the only per-thread state is the
 * three ThreadLocal formatters below, and LocalVariable or Constants hold whatever else is shared.
 */
@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
@SuppressWarnings("deprecation")
public class Utils {

    public static final String UTF_8 = "UTF-8";
    private static final Pattern emailer = Pattern.compile("");
    // Log tag passed to LogUtil by pcm2wav when the PCM input is missing or empty.
    private static String TAG = "X1_Utils";
    // SimpleDateFormat keeps mutable parse state, so each thread gets its own instance through
    // ThreadLocal instead of sharing one; toDate1 reads this one.
    private static final ThreadLocal<SimpleDateFormat> dateFormater1 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    // Used only by date2String2, each thread lazily creating its own copy on first get().
    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("");
        }
    };
    // Backs toDate; like the other two formatters it uses the default locale and time zone of the
    // device.
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    // commit writes synchronously and its boolean result is ignored; a null value throws
    // NullPointerException when unboxed for putBoolean.
    public static void inputSP(Context context, String name, String key, Boolean value) {
        SharedPreferences sp = context.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * @return 获取sd卡大小
     */
    public static long getSDAvailableSize() {
        // Returns the free bytes usable by the app on the volume holding AppContext's directory,
        // or 0 when no SD card is present or StatFs rejects the path.
        if (FileUtils.isSdExist()) {
            try {
                // 取得sdcard文件路径
                File pathFile = AppContext.getInstance().getDirFile();
                StatFs statfs = new StatFs(pathFile.getPath());

                // 获取SDCard上每个block的SIZE
                long nBlocSize = statfs.getBlockSize();

                // 获取可供程序使用的Block的数量
                long nAvailaBlock = statfs.getAvailableBlocks();

                // 计算 SDCard 剩余大小
                return nAvailaBlock * nBlocSize;
            } catch (IllegalArgumentException e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    // Counts null, whitespace-only text and the exact literal "null" as empty; the literal check
    // is case-sensitive and untrimmed, so "NULL" or " null " are not empty.
    public static boolean isEmpty(String value) {
        if (value == null || value.trim().length() == 0 || "null".equals(value))
            return true;
        return false;
    }

    public static boolean equals(String str1, String str2) {
        // Null-safe: two nulls are equal, and one null against a value is not.
        return str1 == str2 || str1 != null && str1.equals(str2);
    }

    public static boolean contains(String str1, String str2) {
        // A null haystack gives false, but a null needle still reaches String.contains and throws
        // NullPointerException.
        return str1 == null ? false : str1.contains(str2);
    }

    public static Date toDate(String sdate) {
        try {
            // DateFormat.parse reads from the start and ignores trailing text, so "yyyy-MM-dd
            // HH:mm" input still parses to midnight of that day; unparseable text yields null.
            return dateFormater.get().parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date toDate1(String sdate) {
        try {
            // Same as toDate but requires the time part down to seconds; ParseException maps to
            // null.
            return dateFormater1.get().parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String date2String2() {
        Calendar calendar = Calendar.getInstance();
        // Formats the current local time with this thread's dateFormater2.
        return dateFormater2.get().format(calendar.getTime());
    }

    public static String pad(int c) {
        // Zero-pads to two digits for time strings, e.g. 7 becomes "07" and 12 stays "12";
        // getCurrentMin and getNextDayMin use it to build HHmm.
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    public static double round(double value, int scale, int roundingMode) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675 rounded to scale 2 with
        // half-up gives 2.67 because the stored double is slightly below 2.675; roundingMode takes
        // the BigDecimal rounding constants.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(scale, roundingMode);
        double d = bd.doubleValue();
        bd = null;
        return d;
    }

    /**
     * 计算MD5值
     */
    public static String encodeMD5String(String text) {
        // Produces 32 lowercase hex characters of the MD5 of the text's UTF-8 bytes; getDeviceId
        // uses it to build a fallback id.
        return encode(text, "MD5");
    }

    private static String encode(String text, String algorithm) {
        byte[] data = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            data = md.digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder(data.length * 2);

        for (byte b : data) {
            // Masking turns the signed byte into 0..255 and values under 16 get a leading zero, so
            // every byte yields two digits: -1 becomes "ff", 10 becomes "0a".
            int v = b & 0xFF;
            if (v < 16)
                builder.append("0");
            builder.append(Integer.toHexString(v));
        }
        return builder.toString();
    }

    public static byte[] compress(String str, String encoding) {
        // Empty input in the isEmpty sense, including the literal "null", returns null instead of
        // an empty gzip stream.
        if (isEmpty(str)) {
            return null;
        }
        if (isEmpty(encoding)) {
        }
        byte[] res = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        GZIPOutputStream gos = null;
        try {
            gos = new GZIPOutputStream(stream);
            gos.write(str.getBytes());
            // The stream must be closed before toByteArray so the gzip trailer is written; reading
            // earlier would return a truncated stream.
            gos.close();
            res = stream.toByteArray();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    // Adds token, app_version, stamp and device only when the caller has not supplied them, while
    // v is always overwritten; a caller-supplied map is modified in place, and only a null map is
    // replaced by a key-sorted TreeMap.
    public static String signatureURL(String rawUrl, Map<String, String> parameters,
                                      String inputCharset) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException {
        if (parameters == null) {
            parameters = new TreeMap<String, String>();
        }

        if (!parameters.containsKey("token")) {
            parameters.put("token", LocalVariable.getInstance().getToken());
        }
        if (!parameters.containsKey("app_version")) {
            parameters.put("app_version", getVersionCode() + "");
        }
        if (!parameters.containsKey("stamp")) {
            parameters.put("stamp", String.valueOf(System.currentTimeMillis()));
        }
        if (!parameters.containsKey("device")) {
            parameters.put("device", "android");
        }

        parameters.put("v", (int) Constants.HttpVersion + "");
        // The final URL, including any signature, comes from the native signUrl call with the
        // completed parameter map.
        return NativeUtils.signUrl(rawUrl, parameters);
    }

    public static String getSig(RequestParams requestParams) {
        // 对 entry[] 进行排序
        Map<String, String> maps = new TreeMap<String, String>();
        for (Map.Entry<String, String> map : requestParams.getMap().entrySet()) {
            maps.put(map.getKey(), map.getValue());
        }
        StringBuffer sigSb = new StringBuffer();
        Set<String> keySet = maps.keySet();
        for (String key : keySet) {
            sigSb.append(maps.get(key));
        }
        StringBuilder urlSb = new StringBuilder();
        for (Map.Entry<String, String> map : maps.entrySet()) {
            if (urlSb.length() > 0) {
                urlSb.append("&");
            }
            // Builds key=value pairs joined by "&" in sorted key order without URL encoding, e.g.
            // {stamp=5, device=android} becomes "device=android&stamp=5".
            urlSb.append(map.getKey()).append("=").append(map.getValue());
        }
        String sig = NativeUtils.sign(urlSb.toString());
        return sig;
    }

    /**
     * @param size
     * @return 将字节的存储大小转换成 1024 时的方便易看的格式
     */
    public static String getSizeInUnit(float size) {
        // Picks a binary unit by thresholds of 1024^3, 1024^2 and 1024 and passes the scaled
        // value, e.g. 1536 falls in the 1024 branch as 1.5; inside a unit, values above 100 select
        // the first of the two formats.
        if (size >= 1073741824) {
            return String.format("", size / 1073741824f);
        } else if (size >= 1048576) {
            size = size / 1048576f;
            return String.format(size > 100.0 ? "" : "", size);
        } else if (size >= 1024) {
            size = size / 1024f;
            return String.format(size > 100.0 ? "" : "", size);
        } else if (size > 0) {
            // Positive sizes under 1024 are passed as an int, while zero and negatives fall
            // through to the last branch as a float.
            return String.format("", (int) size);
        } else {
            return String.format("", size);
        }
    }

    /**
     * A play length in seconds as "mm:ss".
     */
    public static String formatLength(int seconds) {
        // Overload resolution matters: an int argument lands here as seconds and a long argument
        // goes to the byte overload below; the multiplication is int, so it holds up to
        // Integer.MAX_VALUE / 1000 seconds.
        return FormatHelperUtil.formatDuration(seconds * 1000);
    }

    /**
     * A file length in bytes as "1.5M" and the like.
     */
    public static String formatLength(long bytes) {
        return FormatHelperUtil.formatSize(bytes);
    }

    public static boolean isMobileNO(String nodeCode) {
        // Checks only non-blankness and a length of 11 to 14 characters; any characters pass, so
        // "abcdefghijk" counts as a mobile number.
        if (StringUtils.isBlank(nodeCode) || nodeCode.length() < 11 || nodeCode.length() >= 15) {
            return false;
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId() {
        String deviceId = "";
        if (!isEmpty(LocalVariable.getInstance().getStrSP("udid"))) {
            deviceId = LocalVariable.getInstance().getStrSP("udid");
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = null;
            try {
                // Any exception here, such as a missing phone-state permission, leaves deviceId
                // null and drives the fallback below.
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
            }
            boolean isDeviceIDValid = false;
            if (deviceId != null) {
                // The regex [0]* matches an id made only of zeros, and also the empty string, so
                // such ids are treated like a missing one despite the flag's name.
                isDeviceIDValid = Pattern.compile("[0]*").matcher(deviceId).matches();
            }
            // 某些android系统运行情况不正常.(例如viewsonic v350),deviceId为null
            if (isEmpty(deviceId) || isDeviceIDValid) {
                // The fallback hashes the current millis plus a random UUID, so it differs per
                // install and lasts only as long as the stored preference.
                deviceId = encodeMD5String(System.currentTimeMillis() + UUID.randomUUID().toString());
            }
            LocalVariable.getInstance().saveStrSP("udid", deviceId);
        }
        return deviceId;
    }

    @SuppressLint("MissingPermission")
    public static String getUniqueId() {
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = "", tmSerial = "", androidId = "";
        try {
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        } catch (Exception e) {
        }

        androidId = ""
                + Settings.Secure.getString(AppContext.getContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);

        // The low half ORs the device hash shifted left 32 with the serial hash; that int is
        // sign-extended, so a negative serial hash fills the upper 32 bits with ones.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32)
                | tmSerial.hashCode());

        String uniqueId = deviceUuid.toString();

        if(uniqueId == null) {
            uniqueId = "";
        }

        return uniqueId;
    }

    // Builds the identification JSON (udid, token, device, version, stamp, optional user_id,
    // app_version, sig) and frames it as a type 64 packet through createJSONPacket.
    public static byte[] createPack(Context context) {
        JSONObject data = new JSONObject();
        LocalVariable localVariable = LocalVariable.getInstance();

        try {
            String udid = Utils.getDeviceId();
            String timestamp = System.currentTimeMillis() + "";
            data.put("udid", udid);
            data.put("token", localVariable.getToken());
            data.put("device", "android");
            data.put("version", "1.0");
            data.put("stamp", timestamp);
            if (!Utils.isEmpty(localVariable.getLocalUserId())) {
                // user_id goes in as a number; a stored id that is not numeric throws
                // NumberFormatException, which the JSONException catch below does not cover.
                data.put("user_id", Long.parseLong(localVariable.getLocalUserId()));
            }
            data.put("app_version", Utils.getVersionCode(context) + "");
            // The sig uses the same udid, token and timestamp strings placed in the packet, so the
            // two stay consistent.
            data.put("sig", Utils.generateSig(udid, localVariable.getToken(), timestamp));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return Utils.createJSONPacket(64, data);
    }

    public static Bitmap getBitmapByPath(String filePath) {
        Bitmap result = null;

        if (filePath == null) {
            return result;
        }

        try {
            // Catching Error as well means an OutOfMemoryError while decoding a large image
            // returns null instead of crashing; decodeFile itself also returns null for
            // undecodable files.
            result = BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param context
     * @return 获取软件版本号
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo manager = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            String versionName = manager.versionName;
            int versionCode = Utils.getVersionCode(context);
            // 有补丁版本时附加补丁号
            String patchVersionEntity = LocalVariable.getInstance().getCurrentPatchVersion(versionCode);
            if (patchVersionEntity != null && !"".equals(patchVersionEntity)) {
                versionName = versionName + "(" + patchVersionEntity + ")";
            }
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Unlike the Context overload, this uses the application context and never appends the patch
    // suffix.
    public static String getVersion() {
        try {
            Context context = AppContext.getContext();
            PackageInfo manager = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return manager.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Returns -1 when the package lookup fails, so callers see an impossible version rather than
    // an exception.
    public static int getVersionCode(Context context) {
        try {
            PackageInfo manager = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return manager.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    // Same as the Context overload but via AppContext; signatureURL and getUploadUrl use this one
    // for app_version.
    public static int getVersionCode() {
        try {
            Context context = AppContext.getContext();
            PackageInfo manager = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return manager.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 清理HTML内容
     *
     * @param htmlContent  原始的HTML内容
     * @param isRemoveMore true 时再做一次替换
     * @return
     */
    public static String clearHTMLToString(String htmlContent, boolean isRemoveMore) {
        //HTML源码为空，返回""空字符串
        if (org.apache.commons.lang.StringUtils.isEmpty(htmlContent)) {
            // StringUtils.isEmpty is true for null and "", so both return ""; whitespace-only
            // input is processed as normal text.
            return "";
        }
        htmlContent = htmlContent.replaceAll("", "");
        if (isRemoveMore) {
            String moreReg = "";
            htmlContent = htmlContent.replaceAll(moreReg, "");

        }
        return htmlContent;
    }

    // Ping frame of five bytes: a 24-bit big-endian length of 2 covering the version and sequence
    // bytes, the TCP version, then seq cut to its low 8 bits, so 300 is sent as 44.
    public static byte[] creatPingPacket(int seq) {
        byte[] keyByte = new byte[5];
        keyByte[0] = 0;
        keyByte[1] = 0;
        keyByte[2] = (byte) 2;
        keyByte[3] = Constants.TCPVersion;
        keyByte[4] = (byte) seq;
        return keyByte;
    }

    // Frames a JSON message as a 3-byte big-endian length, the TCP version byte, the type byte,
    // then the payload; the length counts the payload plus those last two header bytes.
    public static byte[] createJSONPacket(int type, JSONObject data) {
        byte[] jsonByte = data.toString().getBytes();

        if (Constants.encryptTcp) {
            // When TCP encryption is on, the length below is measured on the encrypted bytes, so
            // the header always describes what actually follows.
            jsonByte = VerifyUtil.encryptTCP(data.toString().getBytes());
        }

        int length = jsonByte.length + 2;
        // Masking keeps 24 bits, e.g. a 10-byte payload gives length 12 and header bytes 0x00 0x00
        // 0x0C; a length of 2^24 or more would lose its top bits.
        byte[] lengthByte = new byte[]{(byte) (length >> 16 & 0xff), (byte) (length >> 8 & 0xff), (byte) (length & 0xff),
                Constants.TCPVersion, (byte) type};

        return Utils.arraycat(lengthByte, jsonByte);
    }

    // Lowercase, two digits per byte with no separator: {0x0A, 0xFF} becomes "0aff", and an empty
    // array gives "".
    public static String bytes2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String tmp = null;
        for (byte b : bytes) {
            tmp = Integer.toHexString(0xFF & b);
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            sb.append(tmp);
        }

        return sb.toString();
    }

    // Chat frame body is a 2-byte big-endian JSON length, the JSON, then raw sendData; the whole
    // body, inner length included, is encrypted when enabled, then wrapped in the same 5-byte
    // header as createJSONPacket.
    public static byte[] createChatPacket(int type, JSONObject data, byte[] sendData) {
        byte[] jsonByte = data.toString().getBytes();
        // Only 16 bits of the JSON length are kept, so the JSON part must stay under 65536 bytes
        // for a receiver to split JSON from data.
        byte[] lengthByte = new byte[]{(byte) ((jsonByte.length >> 8) & 0xff), (byte) (jsonByte.length & 0xff)};

        if (sendData == null) {
            sendData = new byte[0];
        }

        byte[] sendPackByte = new byte[jsonByte.length + 2 + sendData.length];
        sendPackByte = ArrayUtils.addAll(lengthByte, ArrayUtils.addAll(jsonByte, sendData));

        if (Constants.encryptTcp) {
            sendPackByte = VerifyUtil.encryptTCP(sendPackByte);
        }
        // Example: 20 bytes of JSON and 100 bytes of data give a 122-byte body and an outer length
        // of 124 before any encryption.
        int length = sendPackByte.length + 2;
        lengthByte = new byte[]{(byte) (length >> 16 & 0xff), (byte) (length >> 8 & 0xff), (byte) (length & 0xff),
                Constants.TCPVersion, (byte) type};
        return Utils.arraycat(lengthByte, sendPackByte);
    }

    // Concatenates buf1 then buf2, treating null as empty; when both are empty the result is null
    // rather than a zero-length array.
    private static byte[] arraycat(byte[] buf1, byte[] buf2) {
        int length1 = 0, length2 = 0;
        length1 = buf1 == null ? 0 : buf1.length;
        length2 = buf2 == null ? 0 : buf2.length;

        byte[] result = null;
        int length = length1 + length2;
        if (length > 0) {
            result = new byte[length];
        }

        if (length1 > 0) {
            System.arraycopy(buf1, 0, result, 0, length1);
        }

        if (length2 > 0) {
            System.arraycopy(buf2, 0, result, length1, length2);
        }

        return result;
    }

    // Interleaves the three strings character by character, shorter ones dropping out when
    // exhausted: udid "ab", token "XYZ", stamp "1" give "aX1bYZ", which is then signed natively; a
    // null argument throws NullPointerException.
    public static String generateSig(String udid, String token, String stamp) {
        char[] udidChars = udid.toCharArray();
        char[] tokenChars = token.toCharArray();
        char[] stampChars = stamp.toCharArray();
        String sign = "";
        int udidLen = udid.length();
        int tokenLen = token.length();
        int stampLen = stamp.length();
        int sigLen = Math.max(Math.max(udidLen, tokenLen), stampLen);
        for (int idx = 0; idx < sigLen; idx++) {
            if (idx < udidLen) {
                sign += String.valueOf(udidChars[idx]);
            }
            if (idx < tokenLen) {
                sign += String.valueOf(tokenChars[idx]);
            }
            if (idx < stampLen) {
                sign += String.valueOf(stampChars[idx]);
            }
        }
        return NativeUtils.sign(sign);
    }

    // Appends the separator after every byte, the last included, so {1, 2} with ":" gives
    // "01:02:".
    private static String toHexString(byte[] b, String separator, boolean isUpper) {
        StringBuilder hexString = new StringBuilder();

        for (byte element : b) {
            String tmp = Integer.toHexString(0xFF & element);

            if (isUpper) {
                tmp = tmp.toUpperCase();
            }

            if (tmp.length() == 1) {
                hexString.append("0");
            }

            hexString.append(tmp);
            hexString.append(separator);
        }

        return hexString.toString();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5; negative values truncate toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }

    // Replaces pbdata.dat under SAVECHATPATH with the Java-serialized list, creating parent
    // directories first; every failure, including a non-serializable element, is swallowed, so
    // callers cannot tell whether the write happened.
    @SuppressWarnings("resource")
    public static void saveSerData(ArrayList<PositionBean> pblist) {

        FileOutputStream fileoutputstream = null;
        ObjectOutputStream objectoutputstream = null;
        try {
            // 串行化列表
            String savePath = Constants.SAVECHATPATH + "pbdata.dat";
            File file = new File(savePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so each call overwrites the previous
            // snapshot rather than appending.
            fileoutputstream = new FileOutputStream(file.toString());
            objectoutputstream = new ObjectOutputStream(fileoutputstream);
            objectoutputstream.writeObject(pblist);
        } catch (Exception exception) {
        } finally {
            if (objectoutputstream != null)
                try {
                    // The object stream is closed first so its buffered data reaches the file
                    // stream before that stream is closed.
                    objectoutputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (fileoutputstream != null)
                try {
                    fileoutputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    public static String encryptPwd(String originalPwd) {
        // Delegates to the native encrypt with mode 1, the same call encryptWatch makes.
        String pwd = NativeUtils.encrypt(originalPwd, 1);
        return pwd;
    }

    public static String encryptWatch(String enPassword) {
        String enPwd = NativeUtils.encrypt(enPassword, 1);
        return enPwd;
    }

    public static String decryptWatch(String enPassword) {
        // Native decrypt with mode 1, matching the mode encryptWatch uses.
        String pwd = NativeUtils.decrypt(enPassword, 1);
        return pwd;
    }

    // Renders text as a 300x300 QR bitmap with a UTF-8 hint; null or empty text and
    // WriterException return null.
    public static Bitmap createQRImage(String url) {
        try {
            if (url != null && !"".equals(url) && url.length() >= 1) {
                // 需要引入core包
                QRCodeWriter writer = new QRCodeWriter();
                Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                BitMatrix m = writer.encode(url, BarcodeFormat.QR_CODE, 300, 300, hst);
                int w = 300;
                int h = 300;
                //二维矩阵转为一维像素数组
                int[] pixels = new int[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        if (m.get(x, y)) {
                            // Set modules become opaque black and the rest opaque white, stored
                            // row-major at y * w + x as setPixels expects with stride w.
                            pixels[y * w + x] = 0xff000000;
                        } else {
                            pixels[y * w + x] = 0xffffffff;
                        }
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                return bitmap;
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Serializes the user info to a per-user file and then pushes roleName to the call manager as
    // the display name, even if the write failed, because that step sits in the finally block.
    @SuppressWarnings("resource")
    public static void saveUserData(Context context, AllUserInfo aui, String user_id) {

        FileOutputStream fileoutputstream = null;
        ObjectOutputStream objectoutputstream = null;
        try {
            String userName = user_id + "_" + "uidata.dat";

            // 串行化用户信息
            String savePath = context.getDir("userinfo", Context.MODE_PRIVATE) + userName;
            File file = new File(savePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (!file.exists()) {
                file.createNewFile();
            }
            fileoutputstream = new FileOutputStream(file.toString());
            objectoutputstream = new ObjectOutputStream(fileoutputstream);
            objectoutputstream.writeObject(aui);
        } catch (Exception exception) {
        } finally {
            if (objectoutputstream != null)
                try {
                    objectoutputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (fileoutputstream != null)
                try {
                    fileoutputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            //修改呼叫界面显示名称
            if (aui != null && !TextUtils.isEmpty(aui.roleName)) {
                try {
                    if (JCManager.INSTANCE.get() != null) {
                        JCManager.INSTANCE.get().setDisplayName(aui.roleName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * 读取用户信息
     */
    public static boolean readUserData(Context context, String user_id) {
        if (isEmpty(user_id)) {
            return false;
        }
        boolean isSuccess = false;
        FileInputStream streamIn = null;
        ObjectInputStream objectInputStream = null;
        try {
            String userName = user_id + "_" + "uidata.dat";

            String savePath = context.getDir("userinfo", Context.MODE_PRIVATE) + userName;

            streamIn = new FileInputStream(savePath);
            objectInputStream = new ObjectInputStream(streamIn);
            AllUserInfo aui = (AllUserInfo) objectInputStream.readObject();
            if (aui != null) {
                Constants.aui = aui;
                isSuccess = true;
            }

        } catch (Exception e) {
            isSuccess = false;
        } finally {
            if (streamIn != null)
                try {
                    streamIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (objectInputStream != null)
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return isSuccess;
    }

    /*
     * 删除用户信息
     */
    public static void deleteUserData(String user_id) {
        String userName = user_id + "_" + "uidata.dat";

        String savePath = AppContext.getContext().getDir("userinfo", Context.MODE_PRIVATE) + userName;
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }

    }

    public static String createPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // A new formatter per call avoids sharing SimpleDateFormat across threads; the file name
        // is the formatted current time plus ".png".
        SimpleDateFormat dateFormat = new SimpleDateFormat("");

        return dateFormat.format(date) + ".png";
    }

    public static void saveMyBitmap(String path, Bitmap mBitmap) throws IOException {
        File f = new File(path);
        // createNewFile throws IOException when the parent directory is missing; an existing file
        // is kept and overwritten by the stream below.
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // PNG is lossless, so the quality value 100 is ignored by the encoder.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Scales width and height independently, so the aspect ratio changes unless the targets are
    // proportional: 200x100 to 100x100 uses 0.5 and 1.0; the source bitmap is not recycled.
    public static Bitmap zoomBitmap(Bitmap bitmap, double newWidth, double newHeigth) {
        // 得到图片的宽，高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeigth) / height;

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                true);
    }

    /*
     * 计算地图缩放级别
     */
    public static double calculateLevel(Camera camera, double screenWidth, double w) {
        double zl, ret, r_ret;
        double dimen_screen = ((screenWidth) / w);
        double geowidth = camera.getPixelGeoWidthForLevel(camera.getZoomMax());
        ret = (geowidth / dimen_screen);
        zl = Math.log(ret) / Math.log(2);
        r_ret = camera.getZoomMax() + zl;
        r_ret = Math.max(camera.getZoomMin(), r_ret);
        return Math.min(camera.getZoomMax(), r_ret);
    }

    // 注销第三方登陆
    public static void logOutQQorWeibo(Context context) {
        String CleintId = "YOUR_CLIENT_ID";
        String CleintSecret = "";
        UserEntity mUser = new UserEntity();
        mUser.setClientId(CleintId);
        mUser.setClientSecret(CleintSecret);
        mUser.setQqMobileAppId("");
        mUser.setQqMobileAppId("");

        String providerType = LocalVariable.getInstance().getStrSP("providerType");
        LoginManagerFactory.ProviderType type = null;
        if (providerType.equals("QQ")) {
            type = LoginManagerFactory.ProviderType.QQ;
        } else if (providerType.equals("WEIBO")) {
            type = LoginManagerFactory.ProviderType.WEIBO;
        }
        ILoginManager mLoginManager = LoginManagerFactory.getInstance(context).createLoginManager(context, mUser, type);

        if (type != null) {
            //注销登陆SDK
            mLoginManager.logout();
        }
    }

    /**
     * 根据当前触屏位置判断是否需要隐藏软键盘，
     * 触屏不在输入框内时隐藏软键盘并返回 true
     *
     * @param v
     * @param event
     * @return
     */
    public static boolean hideorviewSoftinput(View v, MotionEvent event, Context context) {
        boolean flag = false;
        if (isShouldHideInput(v, event)) { // 判断触屏是否在输入框范围外

            hideSoftInput(v.getWindowToken(), context);
            flag = true;// 释放事件给底层界面
        }
        return flag;
    }

    // Compares the touch with the view's window-relative bounds using strict inequalities, so a
    // touch exactly on an edge counts as outside; null or non-EditText views never ask for hiding.
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏软键盘
     *
     * @param token
     * @param context
     */
    public static void hideSoftInput(IBinder token, Context context) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with the forced flag.
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * 隐藏软件盘
     *
     * @param view
     */
    public static void hideSoftInput(View view, Context context) {
        // Same as the IBinder overload but takes the token from the view, and also tolerates a
        // null view or context.
        if (null != view && null != context) {
            IBinder token = view.getWindowToken();
            if (token != null) {
                InputMethodManager inputManger = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManger.hideSoftInputFromWindow(token,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 弹出软件盘
     *
     * @param view
     */
    public static void showKeyboard(View view) {
        // On API 10 and below an already-focused view drops focus first, so the requestFocus below
        // re-focuses it from scratch.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (view.hasFocus()) {
                view.clearFocus();
            }
        }
        view.requestFocus();

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    // 计算时间
    public static String viewChatDate(long time) {
        // Values above 10^13 are divided by 1000 before being used as milliseconds.
        if (time > 10000000000000l) {
            time = time / 1000;
        }
        // 当前系统的毫秒数
        long mTime = System.currentTimeMillis();
        // 当前系统的日历
        Calendar calendar = Calendar.getInstance();
        // 时间的日历对象
        Date msgCalendar = new Date(time);
        // 当前的日历对象
        Date mCalendar = new Date(mTime);

        calendar.setTime(msgCalendar);
        // 获取当前的时间差
        long difference = (mTime - time) / 1000 / 60 / 60 / 24;

        String result = "";

        if (difference == 0) {// 时间差小于1天，那就显示时间
            int isYearterday = isYeaterday(msgCalendar, mCalendar);

            if (isYearterday == 0) {
                // 昨天
                result = getResultStr("", msgCalendar, "");
            } else {
                result = getResultStr("", msgCalendar, "");
            }
        } else if (difference == 1) {

            int isYearterday = isYeaterday(msgCalendar, mCalendar);

            if (isYearterday == 1) {
                // One day elapsed but older than the previous calendar day (result 1) shows the
                // weekday; a result of 0 means the message was from yesterday.
                result = getWeekView(calendar, msgCalendar);
            } else {

                // 昨天
                result = getResultStr("", msgCalendar, "");
            }
        } else if (difference > 1
                && difference < 6) {// 显示周几
            result = getWeekView(calendar, msgCalendar);
        } else if (difference >= 6
                && difference < (365)) {
            // The shared calendar is reused as scratch: set to the message time to read its year,
            // then to now for the current year.
            calendar.setTime(msgCalendar);

            int m_year = calendar.get(Calendar.YEAR);
            calendar.setTime(mCalendar);
            int y_year = calendar.get(Calendar.YEAR);

            if (m_year == y_year) {
                result = getResultStr("", msgCalendar, "");
            } else {
                result = getResultStr("yyyy-MM-dd HH:mm", msgCalendar, "");
            }
        } else {
            result = getResultStr("yyyy-MM-dd HH:mm", msgCalendar, "");
        }

        return result;
    }

    // A new formatter per call keeps this safe across threads; prx is placed before the formatted
    // date.
    public static String getResultStr(String regex, Date msgCalendar,
                                      String prx) {

        SimpleDateFormat sdf = new SimpleDateFormat(regex);

        String timeView = sdf.format(msgCalendar);

        return prx + timeView;
    }

    // Resets the passed calendar to the message time, then joins the localized weekday label from
    // datetimeDisplay and the formatted time with a space.
    public static String getWeekView(Calendar calendar, Date msgCalendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("");
        String timeView;

        calendar.setTime(msgCalendar);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == 0) {
            dayOfWeek = 7;
        }
        timeView = datetimeDisplay(dayOfWeek) + " " + sdf.format(msgCalendar);

        return timeView;
    }

    // 计算时间
    public static String viewLocationDate(long mintime)
            throws ParseException {
        String result = "";

        java.util.Date postedDate = new java.util.Date(mintime);
        long timeDiff = System.currentTimeMillis() - mintime;
        java.util.Calendar msgCalendar = java.util.Calendar.getInstance();
        msgCalendar.setTime(postedDate);
        long minutesAgo = timeDiff / 1000 / 60;
        //时间差，分钟
        long minAgo = minutesAgo % 60;

        SimpleDateFormat sdf = new SimpleDateFormat("");
        SimpleDateFormat sdf2 = new SimpleDateFormat("");

        if (timeDiff < 0) {
            result = sdf.format(postedDate);
        } else if (timeDiff >= 0) {
            if (timeDiff < 10 * 1000) {
                result = String.format(StringUtils.getString(R.string.tv_within_seconds), 10);
            } else if (timeDiff >= 10 * 1000 && timeDiff < 20 * 1000) {
                result = String.format(StringUtils.getString(R.string.tv_within_seconds), 20);
            } else if (timeDiff >= 20 * 1000 && timeDiff < 30 * 1000) {
                result = String.format(StringUtils.getString(R.string.tv_within_seconds), 30);
            } else if (timeDiff >= 30 * 1000 && timeDiff < 60 * 1000) {
                result = String.format(StringUtils.getString(R.string.tv_within_minutes), 1);
            } else if (timeDiff >= 60 * 1000 && timeDiff < 60 * 60 * 1000) {
                result = String.format(StringUtils.getString(R.string.tv_beyond_minutes), minAgo);
            } else if (timeDiff >= 60 * 60 * 1000 && timeDiff < 1000 * 60 * 60 * 24) {
                result = sdf.format(postedDate);
            } else if (timeDiff >= 1000 * 60 * 60 * 24) {
                result = sdf2.format(postedDate);
            }
        }
        return result;
    }

    // Labels a favourite's date relative to today's local midnight: today, yesterday with time, "N
    // days ago" up to 15 days, otherwise yyyy-MM-dd.
    public static String viewChatColDate(long time) throws ParseException {
        String result = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and re-parsing with the day pattern truncates now to local midnight, so d1 is
        // the start of today.
        Date d1 = sdf.parse(sdf.format(System.currentTimeMillis()));

        Calendar calendar = Calendar.getInstance();

        Date msgCalendar = new Date(time);

        calendar.setTime(msgCalendar);

        // 获取当前的时间差
        long difference = (d1.getTime() - time) / 1000 / 60 / 60 / 24;

        if (difference == 0) {// 时间差小于1天

            int isYearterday = isYeaterday(msgCalendar, d1);

            if (isYearterday == 0) {
                SimpleDateFormat sdf1 = new SimpleDateFormat("");
                // 昨天
                result = StringUtils.getString(R.string.tv_yestoday) + " " + sdf1.format(msgCalendar);
            } else {
                SimpleDateFormat sdf3 = new SimpleDateFormat("");
                result = sdf3.format(msgCalendar);
            }
        } else if (difference == 1) {
            int isYearterday = isYeaterday(msgCalendar, d1);

            if (isYearterday == 1) {

                // With difference 1 and isYeaterday 1 the message is from the day before
                // yesterday, so the label is 2 days ago; the same +1 applies below, up to 15 days
                // for difference 14.
                result = ((difference + 1) + StringUtils.getString(R.string.tv_days_ago));
            } else {

                // 昨天
                result = getResultStr("", msgCalendar, StringUtils.getString(R.string.tv_yestoday));
            }
        } else if (difference > 1
                && difference <= 14) {// 时间差大于1天且不超过14天
            result = ((difference + 1) + StringUtils.getString(R.string.tv_days_ago));
        } else if (difference > 14) {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            result = sdf2.format(msgCalendar);
        } else if (difference < 0) {

            // 今天
            result = (StringUtils.getString(R.string.tv_today));
        }

        return result;
    }

    // Truncates mView, or now when null, to local midnight x and returns 0 when the message is in
    // [x - 24h, x), -1 when at or after x, else 1; e.g. 23:00 of the previous day is 1 hour before
    // x and gives 0.
    public static int isYeaterday(Date msgCalendar, Date mView) {
        Date variable = null;
        if (mView == null) {
            variable = new Date();
        } else {
            variable = mView;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String yearterdayString = format.format(variable);

        Date x = null;
        try {
            x = format.parse(yearterdayString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (x.getTime() - msgCalendar.getTime() > 0
                && x.getTime() - msgCalendar.getTime() <= 3600 * 1000 * 24) {
            // 0：昨天
            return 0;
        } else if ((x.getTime() - msgCalendar.getTime()) <= 0) {
            // -1：今天
            return -1;
        } else {
            // 1：前天
            return 1;
        }

    }

    // Maps Calendar.SUNDAY through SATURDAY (1 to 7) to localized names; any other value returns
    // null.
    public static String datetimeDisplay(int currentDay) {
        String MondayToDay = null;
        switch (currentDay) {
            case Calendar.SUNDAY:
                MondayToDay = StringUtils.getString(R.string.tv_sunday);
                break;
            case Calendar.MONDAY:
                MondayToDay = StringUtils.getString(R.string.tv_monday);
                break;
            case Calendar.TUESDAY:
                MondayToDay = StringUtils.getString(R.string.tv_tuesday);
                break;
            case Calendar.WEDNESDAY:
                MondayToDay = StringUtils.getString(R.string.tv_wednesday);
                break;
            case Calendar.THURSDAY:
                MondayToDay = StringUtils.getString(R.string.tv_thursday);
                break;
            case Calendar.FRIDAY:
                MondayToDay = StringUtils.getString(R.string.tv_friday);
                break;
            case Calendar.SATURDAY:
                MondayToDay = StringUtils.getString(R.string.tv_saturday);
                break;
        }
        return MondayToDay;
    }

    /*
     * 删除所有的通知
     */
    public static void delNotificatios(Context context) {

        // 获取状态通知栏管理
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    /**
     * 半角转换为全角
     *
     * @return 全角
     */
    public static String ToSBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] < '\177') {
                c[i] = (char) (c[i] + 65248);

            }
        }
        return new String(c);
    }

    // Matches the service's class name against the running-service list; on recent Android
    // versions that list only covers the app's own services, and an empty list returns false.
    public static boolean isServiceRunning(Class<?> cls) {
        ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceInfos = manager.getRunningServices(Integer.MAX_VALUE);
        if (serviceInfos.size() > 0) {
            boolean isServiceRunning = false;
            for (int i = 0; i < serviceInfos.size(); i++) {
                if (serviceInfos.get(i).service.getClassName()
                        .equals(cls.getName())) {
                    isServiceRunning = true;
                    break;
                }
            }
            return isServiceRunning;
        } else {
            return false;
        }
    }

    // Compares the class name with the top activity name that AppContext records; a null cls
    // throws NullPointerException before any check.
    public static boolean isForeground(Context context, Class cls) {
        boolean isTopRunning = false;
        if (context == null || Utils.isEmpty(cls.getName())) {
            return isTopRunning;
        }
        //判断activity是否在当前页
        if (AppContext.getInstance().topActivityClsName != null &&
                AppContext.getInstance().topActivityClsName.equals(cls.getName())) {
            isTopRunning = true;
        }
        return isTopRunning;
    }

    // Same thresholds as getSizeInUnit, but bytes under 1024 are passed as a long.
    public static String convertFileSize(long size) {
        if (size >= 1073741824 /* 1024 * 1024 * 1024 */) {
            // G
            return String.format("", size / (float) 1073741824);
        } else if (size >= 1048576 /* 1024*1024 */) {
            float s = (size / (float) 1048576 /* 1024*1024 */);
            // M
            return String.format(s > 100.0 ? "" : "", s);
        } else if (size >= 1024) {
            float s = size / (float) 1024;
            // K
            return String.format(s > 100.0 ? "" : "", s);
        } else {
            // byte
            return String.format("", size);
        }

    }

    //递归方式 计算文件的大小
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static void setLog(String s) {
        // The stack index is raised by one to account for this extra wrapper frame when Logu
        // reports where the call came from.
        Logu.d(s, Logu.getStackIndex() + 1);
    }

    public static String getDateStr(long time) {
        java.util.Date postedDate = new java.util.Date(time);
        // Uses a fresh formatter in the device's default time zone, so the same time prints
        // differently on devices in other zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(postedDate);
    }

    // Converts <userId>_<chance_id>.pcm in SAVESOUNDPATH into a .wav beside it; a missing or empty
    // PCM returns false at once, as does any exception during conversion.
    private static boolean pcm2wav(String chance_id) {
        Pcm2Wav mPcm2Wav = new Pcm2Wav();

        boolean rtslt = true;

        try {

            String filePcm = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + chance_id + ".pcm";
            String fileWav = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + chance_id + ".wav";

            File filePcm1 = new File(filePcm);
            if (!filePcm1.exists() || filePcm1.length() <= 0) {
                LogUtil.e("" + filePcm);
                LogUtil.e(TAG, "" + filePcm1.exists() + " # " + filePcm1.length());
                return false;
            }

            mPcm2Wav.convertAudioFiles(filePcm, fileWav);

        } catch (Exception e) {
            rtslt = false;
            LogUtil.e("SoundMeter",
                    "pcm failed to convert into wav File:" + e.getMessage());
        }
        return rtslt;
    }

    // Writes <userId>_<chance_id> plus the recorder extension from the matching WAV; a stale
    // output is deleted first, otherwise the sound directory is created so createNewFile can
    // succeed.
    private static void wav2amr(String chance_id) {
        Wav2amr amr = new Wav2amr();

        String wavFile = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + chance_id + ".wav";
        String amrFile = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + chance_id + Constants.recorder_extension;
        File in = new File(wavFile);
        File out = new File(amrFile);
        try {

            if (out.exists()) {
                out.delete();
            } else {
                Files.mkdir(Constants.SAVESOUNDPATH);
            }

            out.createNewFile();

            amr.convertwav(in, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Deleting the partial output on failure makes amrFormat's existence check report the
            // failure.
            out.delete();
        } catch (IOException e) {
            e.printStackTrace();
            out.delete();
        }
    }

    public static void readData(Context context) {
        // The three shared collections are cleared before reloading so the read below does not
        // append duplicates of earlier entries.
        Constants.chatVectors.clear();
        Constants.fbDataArrays.clear();
        Constants.feedBackBeanVectors.clear();
        // 读取本地保存的记录
        SaveOrReadUtil.readFBdata(context, LocalVariable.getInstance().getToken(), LocalVariable.getInstance().getLocalUserId());
    }

    /**
     * pcm文件格式转换 amr
     *
     * @param chance_id
     */
    public static boolean amrFormat(String chance_id) {
        boolean rtslt = true;

        boolean result = pcm2wav(chance_id);
        if (!result)//转码失败，直接返回false
            return false;

        wav2amr(chance_id);
        if (!new File(Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + chance_id + Constants.recorder_extension).exists()) {
            return false;
        }

        // 删除pcm,wav
        String filePcm = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + chance_id + ".pcm";
        String fileWav = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + chance_id + ".wav";
        File filePcm1 = new File(filePcm);
        if (filePcm1.exists()) {
            filePcm1.delete();
        }

        File fileWav1 = new File(fileWav);
        if (fileWav1.exists()) {
            fileWav1.delete();
        }

        LogUtil.e("delete", "转码成功delete pcm & wav");
        return rtslt;
    }

    // Only for the ONLINE server type, overwrites URLs fields from stored config and then from
    // fresh reserve addresses; URLs.updateUrl runs in every case, so it must come last.
    public static void updateNetConfig() {
        if (URLSP.getInstance().getServerType() == TeemoServerType.ONLINE) {

            ConfigInfoBean configInfoBean = null;
            configInfoBean = SaveOrReadUtil.readConfigData();
            if (configInfoBean != null) {
                Logu.e("configInfoBean=" + JsonUtils.toJson(configInfoBean));
                // The HTTP port is applied before the address because DOMAIN_NAME is built from
                // URLs.HTTP_PORT; swapping these blocks would build the domain with the old port.
                if (!Utils.isEmpty(configInfoBean.getHttp_port())) {
                    URLs.HTTP_PORT = configInfoBean.getHttp_port();
                    // A non-numeric stored port throws NumberFormatException here and stops the
                    // rest of the update.
                    URLs.PORT = Integer.parseInt(configInfoBean.getHttp_port());
                }
                if (!Utils.isEmpty(configInfoBean.getHttp_ip())) {
                    URLs.HTTP_ADDRESS = configInfoBean.getHttp_ip();
                    URLs.DOMAIN_NAME = "http://" + configInfoBean.getHttp_ip() + ":" + URLs.HTTP_PORT;
                }
                if (!Utils.isEmpty(configInfoBean.getTcp_ip())) {
                    URLs.TCP_ADDRESS = configInfoBean.getTcp_ip();
                }
                if (!Utils.isEmpty(configInfoBean.getTcp_port())) {
                    URLs.TCP_PORT = Integer.parseInt(configInfoBean.getTcp_port());
                }
                if (!Utils.isEmpty(configInfoBean.getFailover_https_ip())) {
                    URLs.FAIL_OVER_IP = configInfoBean.getFailover_https_ip();
                }
                if (!Utils.isEmpty(configInfoBean.getFailover_https_port())) {
                    URLs.FAIL_OVER_PORT = configInfoBean.getFailover_https_port();
                }
                // HTTPS_PORT is set before DOMAINS_NAME is assembled from it, for the same
                // ordering reason as the HTTP block.
                if (!Utils.isEmpty(configInfoBean.getHttps_port())) {
                    URLs.HTTPS_PORT = Integer.valueOf(configInfoBean.getHttps_port());
                }
                if (!isEmpty(configInfoBean.getHttps_ip())) {
                    URLs.HTTPS_ADDRESS = configInfoBean.getHttps_ip();
                    URLs.DOMAINS_NAME = "https://" + configInfoBean.getHttps_ip() + ":" + URLs.HTTPS_PORT + "/";
                }
                Logu.e("URLs.DOMAINS_NAME=" + URLs.DOMAINS_NAME + ", tcp:" + URLs.TCP_ADDRESS + ":" + URLs.TCP_PORT
                        + ", failover:" + URLs.FAIL_OVER_IP + ":" + URLs.FAIL_OVER_PORT);
            }
            LocalVariable localVariable = LocalVariable.getInstance();
            // Reserve addresses override the config above only if saved with a positive stamp and
            // younger than Constants.dnsCacheDays, compared against millisecond differences; both
            // ip and port must be non-empty.
            if (localVariable.getLongSP("reserve_tcp_stamp") > 0) {
                long diffStamp = System.currentTimeMillis() - localVariable.getLongSP("reserve_tcp_stamp");
                if (diffStamp > 0 && diffStamp < Constants.dnsCacheDays) {
                    if (!Utils.isEmpty(localVariable.getStrSP("reserve_tcp_ip")) && !Utils.isEmpty(localVariable.getStrSP("reserve_tcp_port"))) {
                        URLs.TCP_ADDRESS = localVariable.getStrSP("reserve_tcp_ip");
                        URLs.TCP_PORT = Integer.parseInt(localVariable.getStrSP("reserve_tcp_port"));
                    }
                }
            }
            if (localVariable.getLongSP("reserve_https_stamp") > 0) {
                long diffStamp = System.currentTimeMillis() - localVariable.getLongSP("reserve_https_stamp");
                if (diffStamp > 0 && diffStamp < Constants.dnsCacheDays) {
                    if (!Utils.isEmpty(localVariable.getStrSP("reserve_https_port")) &&
                            !Utils.isEmpty(localVariable.getStrSP("reserve_https_ip"))) {
                        URLs.HTTPS_PORT = Integer.parseInt(localVariable.getStrSP("reserve_https_port"));
                        URLs.DOMAINS_NAME = "https://" + localVariable.getStrSP("reserve_https_ip") + ":" + URLs.HTTPS_PORT + "/";
                    }
                }
            }
        }
        /**
         * 更新URL
         */
        URLs.updateUrl();
    }

    // Builds a multi-line dump of Build fields; the UDID line calls getDeviceId, which may
    // generate and store a new id as a side effect.
    public static String getPhoneInfo() {
        String str = "";
        str += "BOARD: " + Build.BOARD;
        str += "\nBOOTLOADER: " + Build.BOOTLOADER;
        str += "\nBRAND: " + Build.BRAND;
        str += "" + Build.CPU_ABI;
        str += "" + Build.CPU_ABI2;
        str += "\nDISPLAY: " + Build.DISPLAY;
        str += "\nHARDWARE: " + Build.HARDWARE;
        str += "\nHOST: " + Build.HOST;
        str += "" + Build.ID;
        str += "\nMANUFACTURER: " + Build.MANUFACTURER;
        str += "\nMODEL: " + Build.MODEL;
        str += "\nPRODUCT: " + Build.PRODUCT;
        str += "\nRADIO: " + Build.RADIO;
        str += "\nRADITAGSO: " + Build.TAGS;
        str += "\nTIME: " + Build.TIME;
        str += "\nTYPE: " + Build.TYPE;
        str += "\nUSER: " + Build.USER;
        str += "\nVERSION.RELEASE: " + Build.VERSION.RELEASE;
        str += "\nVERSION.CODENAME: " + Build.VERSION.CODENAME;
        str += "\nVERSION.SDK: " + Build.VERSION.SDK;
        str += "\nVERSION.SDK_INT: " + Build.VERSION.SDK_INT;
        str += "\nUDID:" + Utils.getDeviceId();
        return str;
    }

    //判断媒体音量是否不大于3
    public static boolean getVoiceSmall() {
        AudioManager manager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = manager.getStreamVolume
                (AudioManager.STREAM_MUSIC);
        int step = 3;
        if (currentVolume <= step) {
            return true;
        }
        return false;
    }

    public static void setVolumeSmallPrompt(final LinearLayout voice_volume) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the main thread.
        Handler handler = new Handler();
        //媒体音量不大于3时显示提示，3秒后隐藏
        AudioManager manager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = manager.getStreamVolume
                (AudioManager.STREAM_MUSIC);
        int step = 3;
        if (currentVolume <= step) {
            voice_volume.setVisibility(View.VISIBLE);
            // Each low-volume call posts its own hide after 3000 ms; an earlier call's hide can
            // cut short a prompt shown by a later one.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    voice_volume.setVisibility(View.GONE);
                }
            }, 3000);
        } else {
            voice_volume.setVisibility(View.GONE);
        }
    }

    //获取系统时间
    public static int getCurrentMinite() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("");
        // Parses the current time as formatted by sdf into an int; text that is not a plain number
        // throws NumberFormatException.
        return Integer.parseInt(sdf.format(date));
    }

    //获取星期 时间
    public static int getCurrentMin(int timetap) {
        // timetap is minutes since midnight turned into HHmm, e.g. 545 gives "09" + "05" = "0905",
        // appended to today's formatted date before parsing as an int.
        String timeTapStr = pad(timetap / 60) + pad(timetap % 60);
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("");
        return Integer.parseInt(sdf.format(date) + timeTapStr);
    }

    /*
    * 根据timetap算出下一个星期几
	 */
    public static int getNextDayMin(int timetap) {
        // Same encoding as getCurrentMin but with tomorrow's date; Calendar.add rolls over month
        // and year ends.
        String timeTapStr = pad(timetap / 60) + pad(timetap % 60);
        //1.获取当前时间
        Date date = new Date();
        //设置要获取到什么样的时间
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        //设置时间执行多少天后的时间
        calendar.add(Calendar.DATE, 1);
        //获取新的时间
        date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("");
        return Integer.parseInt(sdf.format(date) + timeTapStr);
    }

    // Keeps entries whose level equals the given one, in original order; null or empty input
    // returns a new empty list, never null.
    public static List<RingBean> getRings1or2(List<RingBean> ringlist, int level) {
        List<RingBean> ringBeans = new ArrayList<RingBean>();
        if (ringlist != null && ringlist.size() > 0) {
            for (int i = 0; i < ringlist.size(); i++) {
                if (ringlist.get(i).level == level) {
                    ringBeans.add(ringlist.get(i));
                }
            }
        }
        return ringBeans;
    }

    // Same level filter as getRings1or2, for roles.
    public static List<RoleBean> getRoles1or2(List<RoleBean> rolelist, int level) {
        List<RoleBean> roleBeans = new ArrayList<RoleBean>();
        if (rolelist != null && rolelist.size() > 0) {
            for (int i = 0; i < rolelist.size(); i++) {
                if (rolelist.get(i).level == level) {
                    roleBeans.add(rolelist.get(i));
                }
            }
        }
        return roleBeans;
    }

    // Same level filter for portraits; the result is always a fresh list.
    public static List<PortraitPackageBean.Portraits> getHeadPortriatLevel(List<PortraitPackageBean.Portraits> portraits
            , int level) {
        List<PortraitPackageBean.Portraits> headPortriaBeans = new ArrayList<>();
        if (portraits != null && portraits.size() > 0) {
            if (portraits != null && portraits.size() > 0) {
                for (int i = 0; i < portraits.size(); i++) {
                    if (portraits.get(i).level == level) {
                        headPortriaBeans.add(portraits.get(i));
                    }
                }
            }
        }
        return headPortriaBeans;
    }

    /*
    * 去除list重复
	 */
    public static List<String> removeDuplicate(List<String> list) {
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
        return list;
    }

    /*
    * 判断数据包是否存在
     */
    public static boolean isPackageExist(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    // Lowercases the whole URL, values included, and returns the text after the first '?' up to
    // any second '?'; without a '?' it returns null.
    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        strURL = strURL.trim().toLowerCase();
        String[] arrSplit = strURL.split("[?]");
        if (strURL.length() > 1 && arrSplit.length > 1 && arrSplit[1] != null) {
            strAllParam = arrSplit[1];
        }

        return strAllParam;
    }

    // Parses "x=1&y" into {x=1, y=""}; "a=b=c" keeps only "b", later duplicate keys overwrite
    // earlier ones, and nothing is URL-decoded.
    public static HashMap<String, String> getURLRequest(String strURL) {
        HashMap<String, String> map = new HashMap<String, String>();
        String strAllParam = TruncateUrlPage(strURL);
        if (strAllParam == null) {
            return map;
        }
        String[] arrSplit = strAllParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = strSplit.split("[=]");

            if (arrSplitEqual.length > 1) {
                // 正确解析
                map.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else if (!"".equals(arrSplitEqual[0])) {
                // 只有参数没有值
                map.put(arrSplitEqual[0], "");
            }
        }
        return map;
    }

    /*
    * 获取上传文件url
     */
    public static String getUploadUrl(String url, RequestParams requestParams) throws Exception {
        if (!requestParams.getMap().containsKey("app_version")) {
            requestParams.put("app_version", Utils.getVersionCode() + "");
        }
        if (!requestParams.getMap().containsKey("stamp")) {
            requestParams.put("stamp", String.valueOf(System.currentTimeMillis()));
        }
        if (!requestParams.getMap().containsKey("device")) {
            requestParams.put("device", "android");
        }
        requestParams.put("v", (int) Constants.HttpVersion + "");
        // getSig runs after v is set, so v is signed, while sig itself is added only after
        // signing.
        requestParams.put("sig", getSig(requestParams));
        return url + "?" + requestParams.getParamString();
    }

    /*
     * 格式化时间格式
     */
    public static String fomatTime(int time) {
        int second = time % 60;
        int minute = time / 60;

        return (minute >= 10 ? minute : "0" + minute) + "'" + (second >= 10 ? second : "0" + second) + "''";
    }

    /**
     * @param size
     * @return 大小转换
     */
    public static String getSize(long size) {
        if (size >= 1073741824 /* 1024 * 1024 * 1024 */) {
            // G
            return String.format("", size / (float) 1073741824);
        } else if (size >= 1048576 /* 1024*1024 */) {
            float s = (size / (float) 1048576 /* 1024*1024 */);
            // M
            return String.format(s > 100.0 ? "" : "", s);
        } else if (size >= 1024) {
            float s = size / (float) 1024;
            // K
            return String.format(s > 100.0 ? "" : "", s);
        } else {
            // byte
            return String.format("", size);
        }

    }

    /*
     * 判断应用程序是前台处于还是后台
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /*
     *是否显示首页右三点
     */
    public static boolean isShowHomeMorePoint(String deviceKey) {
        DeviceBean deviceBean = FamilyUtils.getDeviceBean(deviceKey);
        if (deviceBean == null) {
            return false;
        }
        boolean showPoint = false;
        FirmwareVersionBean firmwareVersionBean = null;
        String firmVersion = LocalVariable.getInstance().getFirmwareVersion(deviceKey);
        if (!isEmpty(firmVersion)) {
            // Stored firmware text is parsed as FirmwareVersionBean JSON; malformed text throws
            // from Gson.
            firmwareVersionBean = new Gson().fromJson(firmVersion, new TypeToken<FirmwareVersionBean>() {
            }.getType());
            String key = deviceBean.getDeviceId() + firmwareVersionBean.getVersion();
            boolean pointHidden = LocalVariable.getInstance().getBoolSP(key, false);
            boolean hasFirmwareVersion = org.apache.commons.lang.StringUtils.isNotBlank(LocalVariable.getInstance().getFirmwareVersion(deviceKey));
            if (!pointHidden && hasFirmwareVersion) {
                showPoint = true;
            }
        }
        return showPoint;
    }

    /*
     *隐藏点击更多的时候
     */
    public static void hideShowHomeMorePoint(String deviceKey) {
        DeviceBean deviceBean = FamilyUtils.getDeviceBean(deviceKey);
        if (deviceBean == null) {
            return;
        }
        FirmwareVersionBean firmwareVersionBean = null;
        String firmVersion = LocalVariable.getInstance().getFirmwareVersion(deviceKey);
        if (!isEmpty(firmVersion)) {
            firmwareVersionBean = new Gson().fromJson(firmVersion, new TypeToken<FirmwareVersionBean>() {
            }.getType());
            String key = deviceBean.getDeviceId() + firmwareVersionBean.getVersion();
            LocalVariable.getInstance().saveBoolSP(key, true);
        }
    }

    public static boolean isHandSet() {
        // Defaults to false when the preference has never been saved.
        return LocalVariable.getInstance().getBoolSP("is_hand_set", false);
    }

    public static void setHandSet(boolean b) {
        LocalVariable.getInstance().saveBoolSP("is_hand_set", b);
    }

    /**
     * 判断某个集合的长度是否大于给定值。
     *
     * @param arrayList 指定集合
     * @param num       给定值
     * @return true 大于
     */
    public static boolean ifListSizeMoreThanNum(ArrayList<?> arrayList, int num) {
        // Strictly greater than num; a null list gives false.
        if (arrayList != null && arrayList.size() > num) {
            return true;
        }
        return false;
    }

    // Emits only the low 32 bits of n, most significant first: 5 gives 29 zeros then "101", -1
    // gives 32 ones, and bits 32 to 63 are ignored.
    public static String toFullBinaryString(long n) {
        char[] bits = new char[32];

        for (int i = 0; i < 32; i++) {
            bits[31 - i] = (char) ((n >> i & 0x1) + '0');
        }

        return new String(bits);
    }

    /*
     * 去除list中的重复位置对象
     */
    public static void removeDuplicatePosition(List<PositionBean> pblist) {
        if (pblist == null || pblist.isEmpty()) {
            return;
        }
        List<String> cacheList = new ArrayList<>();
        if (pblist instanceof CopyOnWriteArrayList) {
            // A CopyOnWriteArrayList iterates over a snapshot whose iterator cannot remove, so
            // removal goes through the list itself.
            for (PositionBean bean : pblist) {
                if (cacheList.contains(bean.user_id)) {
                    pblist.remove(bean);
                } else {
                    cacheList.add(bean.user_id);
                }
            }
        } else {
            // Other lists are changed only through Iterator.remove, which avoids
            // ConcurrentModificationException during the loop.
            Iterator<PositionBean> it = pblist.iterator();
            while (it.hasNext()) {
                PositionBean bean = it.next();
                if (cacheList.contains(bean.user_id)) {
                    it.remove();
                } else {
                    cacheList.add(bean.user_id);
                }
            }
        }
    }
}
