/*
 * Computes the lowercase hex MD5 of a file by memory-mapping its whole content read-only and
 * feeding it to one MessageDigest that the class shares behind a lock. The digest bytes become
 * text through a 16-entry lookup table, two characters per byte. The class also has a plain string
 * equality check and two routines that hash a fixed file in app storage and log the elapsed
 * seconds.
 */
package com.evrovan.upd.x1.utils;

import com.evrovan.upd.x1.app.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类, 主要用于计算文件内容的MD5值
 */
public class MD5Util {
    private static String TAG = MD5Util.class.getName();
    protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    /**
     * Created once in the static block and shared by all callers, so every use must hold its
     * monitor.
     */
    protected static MessageDigest messagedigest = null;
    static {
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsaex) {
            LogUtil.e(TAG,"初始化失败，MessageDigest不支持MD5Util。");
            nsaex.printStackTrace();
        }
    }

    /**
     * 获取文件内容的MD5值
     * @param file
     * @return
     * @throws IOException
     */
    public static String getFileMD5String(File file) throws IOException {
        // Opened before the try so that the finally only closes a stream that exists; a missing
        // file throws FileNotFoundException from here.
        FileInputStream in = new FileInputStream(file);
        try {
            FileChannel ch = in.getChannel();
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0,
                    file.length());
            // update and digest run under one lock because the digest is shared; digest() also
            // resets it, so the next call starts from an empty state.
            synchronized (messagedigest) {
                messagedigest.update(byteBuffer);
                return bufferToHex(messagedigest.digest());
            }
        } finally {
            in.close();
        }
    }

    /**
     * 字节转换为16进制
     * @param bytes
     */
    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }


    /**
     * 字节转换为16进制
     * @param bytes
     * @param m
     * @param n
     * @return
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        // Converts n bytes starting at offset m; the capacity is 2n because each byte gives two
        // characters.
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer);
        }
        return stringbuffer.toString();
    }


    /**
     * 字节转换为16进制， 并添加到stringbuffer中
     * @param bt
     * @param stringbuffer
     */
    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        // Masking before the shift keeps the index in 0..15 even for negative bytes: for 0xAB
        // (-85), bt & 0xf0 is 0xA0, which shifts to 10 -> 'a', and bt & 0xf gives 11 -> 'b'.
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }

    /**
     * Compares the two strings exactly as given; a null password throws NullPointerException.
     */
    public static boolean checkPassword(String password, String md5PwdStr) {
        return password.equals(md5PwdStr);
    }

    public static void main(String[] args) throws IOException {
        String apkTempFilePath = AppContext.getInstance().getDirFile().toString() + File.separator + "TangMao" + File.separator + Utils.encodeMD5String("TangMao") + File.separator;
        String path = apkTempFilePath + "apk" + File.separator;

        String apkName = "e105241.apk";
        long t1 = System.currentTimeMillis();
        String md5 = getFileMD5String(new File(path, apkName));
        long t2 = System.currentTimeMillis();
        // Integer division reports whole seconds, so 1500 ms is logged as 1s.
        LogUtil.e(TAG,"md5:" + md5 + " time:" + (t2 - t1) / 1000 + "s");
    }

    public static void testApkMD5String() {
        String path = AppContext.getInstance()
                .getDirFile().toString()
                + File.separator
                + "Downloads"
                + File.separator;

        String apkName = "teemo4.2.4.03213.apk";
        try {
            long t1 = System.currentTimeMillis();
            String md5 = getFileMD5String(new File(path, apkName));
            long t2 = System.currentTimeMillis();
            LogUtil.e(TAG,"md5:" + md5 + " time:" + (t2 - t1) / 1000 + "s");
        } catch (Exception e) {
        }
    }
}
