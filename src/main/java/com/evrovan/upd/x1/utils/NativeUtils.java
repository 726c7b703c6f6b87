/*
 * Java entry points to a native library that the static block loads once; if loading fails the
 * error is only printed, and any later native call throws UnsatisfiedLinkError. String encrypt and
 * decrypt wrap the byte forms with Base64, and signing turns the content into UTF-8 bytes before
 * handing it to the native code.
 */
package com.evrovan.upd.x1.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class NativeUtils {
    static{
        try {
            System.loadLibrary("teemoutil");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static byte[] encryptByte(byte[] bytes,int key){
        return a(bytes,key);
    }

    public static byte[] decryptByte(byte[] bytes,int key){
        return b(bytes,key);
    }

    public static String encrypt(String content,int key){
        // Uses the platform default charset for the text and Base64 flag 0 (DEFAULT), whose output
        // can contain line breaks; decrypt decodes with the same flag and rebuilds the string in
        // the default charset.
        return Base64.encodeToString(encryptByte(content.getBytes(),key),0);
    }

    public static String decrypt(String content,int key){
        byte[] bytes = decryptByte(Base64.decode(content,0),key);
        return new String(bytes);
    }

    public static String signUrl(String path,Map<String,String> params){
        return signUrl(path,params,1);
    }

    /**
     * Each value is encoded as UTF-8 into a fresh map; a null value throws NullPointerException.
     */
    public static String signUrl(String path,Map<String,String> params,int alg){
        Map<String,byte[]> bytesMap = new HashMap<String,byte[]>();
        for(String key : params.keySet()){
            String value = params.get(key);
            bytesMap.put(key, value.getBytes(Charset.forName("utf-8")));
        }
        return e(path,bytesMap,alg);
    }

    public static String sign(String content){
        return sign(content,1);
    }

    public static String sign(String content,int alg){
        return h(content.getBytes(Charset.forName("utf-8")),alg);
    }

    public static String getTls(){
        return g();
    }

    public static native byte[] a(byte[] bytes,int key);

    public static native byte[] b(byte[] bytes,int key);

    public static native String c(String content,int key);

    public static native String d(String content,int key);

    public static native String e(String path,Map<String,byte[]> params,int alg);

    public static native String f(String content,int alg);

    public static native String g();

    public static native String h(byte[] content,int alg);

}
