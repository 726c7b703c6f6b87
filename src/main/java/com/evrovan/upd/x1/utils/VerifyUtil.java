/*
 * Thin wrappers over NativeUtils that each pass a fixed integer selector: 2 for TCP bytes and HTTP
 * strings, 1 for log text, and 3 for the Favor pair. Each encrypt/decrypt pair passes the same
 * selector.
 */
package com.evrovan.upd.x1.utils;

public class VerifyUtil {

    //加密
    public static byte[] encryptTCP(byte[] original){
        return NativeUtils.encryptByte(original,2);
    }
    public static byte[] decryptTCP(byte[] encrypted){
        return NativeUtils.decryptByte(encrypted,2);
    }

    // 回捞日志加密
    public static String encryptHttpLog(String original) {
        // Used by TracLog's sendInteract and sendAdsorbLog; no decrypt counterpart is defined
        // here.
        return NativeUtils.encrypt(original,1);
    }

    //加密
    public static String encrypHttp(String original){
        return NativeUtils.encrypt(original,2);
    }

    //解密
    public static String decryptHttp(String encrypted){
        return NativeUtils.decrypt(encrypted,2);
    }

    //加密
    public static String encrypFavor(String original){
        return NativeUtils.encrypt(original,3);
    }

    //解密
    public static String decryptFavor(String encrypted){
        return NativeUtils.decrypt(encrypted,3);
    }



}
