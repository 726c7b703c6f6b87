/*
 * Thin static facade over Logu: each v, d, i, w and e overload, plus crash, anr, statistics and
 * d_no_print, forwards its arguments to the Logu method of the same name and shape. Overloads
 * without a stackIndex argument pass getStackIndex(), while those that take one forward the
 * caller's value unchanged, so code that wraps these calls again can name its own depth. The class
 * also turns an Intent or Bundle into readable text and builds a call-stack string limited to
 * frames whose text begins with the app's package name.
 */
package com.evrovan.upd.x1.utils;

import android.content.Intent;
import android.os.Bundle;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.app.AppContext;

/**
 * Log打印工具类
 */
public class LogUtil {

    /**
     * Returns Logu's own stack index plus one. Every overload here without a stackIndex parameter
     * passes this value, so those calls use a depth one greater than a direct Logu call would.
     */
    public static int getStackIndex(){
        return Logu.getStackIndex() + 1;
    }

    public static void v(String msg){
        Logu.v(msg, getStackIndex());
    }

    public static void v(String tag, String msg){
        Logu.v(tag, msg, getStackIndex());
    }

    public static void v(String tag,String msg,Throwable tr){
        Logu.v(tag, msg, tr, getStackIndex());
    }

    /**
     * Explicit-index variants pass stackIndex through as given, without the offset that
     * getStackIndex adds.
     */
    public static void v(String msg,int stackIndex){
        Logu.v(msg, stackIndex);
    }

    public static void v(String tag,String msg,int stackIndex){
        Logu.v(tag, msg, stackIndex);
    }

    public static void v(String tag,String msg,Throwable tr,int stackIndex){
        Logu.v(tag, msg, tr, stackIndex);
    }

    /**
     * Passes no tag or message, only the stack depth.
     */
    public static void d(){
        Logu.d(getStackIndex());
    }

    public static void d(String msg){
        Logu.d(msg, getStackIndex());
    }

    public static void d(String tag, String msg){
        Logu.d(tag, msg, getStackIndex());
    }

    public static void d(String tag,String msg,Throwable tr){
        Logu.d(tag, msg, tr, getStackIndex());
    }

    public static void d(int stackIndex){
        Logu.d(stackIndex);
    }

    public static void d(String msg,int stackIndex){
        Logu.d(msg, stackIndex);
    }

    public static void d(String tag, String msg,int stackIndex){
        Logu.d(tag, msg, stackIndex);
    }

    public static void d(String tag,String msg,Throwable tr,int stackIndex){
        Logu.d(tag, msg, tr, stackIndex);
    }

    public static void i(String msg){
        Logu.i(msg, getStackIndex());
    }

    public static void i(String tag, String msg){
        Logu.i(tag, msg, getStackIndex());
    }

    public static void i(String tag,String msg,Throwable tr){
        Logu.i(tag, msg, tr, getStackIndex());
    }

    public static void i(String msg,int stackIndex){
        Logu.i(msg, stackIndex);
    }

    public static void i(String tag, String msg,int stackIndex){
        Logu.i(tag, msg, stackIndex);
    }

    public static void i(String tag,String msg,Throwable tr,int stackIndex){
        Logu.i(tag, msg, tr, stackIndex);
    }

    public static void w(String msg){
        Logu.w(msg, getStackIndex());
    }

    public static void w(String tag,String msg){
        Logu.w(tag, msg, getStackIndex());
    }

    public static void w(String tag,String msg,Throwable tr){
        Logu.w(tag, msg, tr, getStackIndex());
    }

    public static void w(String msg,int stackIndex){
        Logu.w(msg, stackIndex);
    }

    public static void w(String tag,String msg,int stackIndex){
        Logu.w(tag, msg, stackIndex);
    }

    public static void w(String tag,String msg,Throwable tr,int stackIndex){
        Logu.w(tag, msg, tr, stackIndex);
    }

    public static void e(String msg){
        Logu.e(msg, getStackIndex());
    }

    public static void e(String tag, String msg){
        Logu.e(tag, msg, getStackIndex());
    }

    public static void e(Throwable tr){
        Logu.e(tr, getStackIndex());
    }

    public static void e(String msg,Throwable tr){
        Logu.e(msg, tr, getStackIndex());
    }

    public static void e(String tag, String msg,Throwable tr){
        Logu.e(tag, msg, tr, getStackIndex());
    }

    public static void e(String msg,int stackIndex){
        Logu.e(msg, stackIndex);
    }

    public static void e(String tag,String msg,int stackIndex){
        Logu.e(tag, msg, stackIndex);
    }

    public static void e(Throwable tr,int stackIndex){
        Logu.e(tr, stackIndex);
    }

    public static void e(String tag,String msg,Throwable tr,int stackIndex){
        Logu.e(tag, msg, tr, stackIndex);
    }

    /**
     * crash and anr take a tag plus a Throwable or message and, like the level methods, come in a
     * default-depth form and an explicit-depth form.
     */
    public static void crash(String tag,Throwable tr){
        Logu.crash(tag, tr, getStackIndex());
    }

    public static void crash(String tag,Throwable tr,int stackIndex){
        Logu.crash(tag, tr, stackIndex);
    }

    public static void anr(String tag,String msg){
        Logu.anr(tag, msg, getStackIndex());
    }

    public static void anr(String tag,String msg,int stackIndex){
        Logu.anr(tag, msg, stackIndex);
    }

    public static void statistics(String statInfo){
        Logu.statistics(statInfo, getStackIndex());
    }

    public static void statistics(String statInfo,int stackIndex){
        Logu.statistics(statInfo, stackIndex);
    }

    /**
     * Takes the same arguments as d(tag, msg) but routes them to Logu.d_no_print, which decides
     * what happens to the entry.
     */
    public static void d_no_print(String tag, String msg) {
        Logu.d_no_print(tag, msg, getStackIndex());
    }

    public static void d_no_print(String tag,String msg,int stackIndex){
        Logu.d_no_print(tag, msg, stackIndex);
    }

    /**
     * A null intent gives null rather than an empty string, unlike bundle2String with a null
     * bundle. With extras {id=5}, the result is the intent's own text plus " EXTRA: id:5;".
     */
    public static String intentToString(Intent intent){
        if(null == intent) return null;
        if(intent.getExtras() != null){
            return intent.toString() + " EXTRA: " + LogUtil.bundle2String(intent.getExtras());
        }else{
            return intent.toString();
        }
    }

    /**
     * Each entry becomes key:value; in the bundle's key-set order, so a bundle holding a=1 and b=x
     * yields "a:1;b:x;", and an empty or null bundle yields "". A null value is appended as the
     * text null.
     */
    public static String bundle2String(Bundle bundle){
        if(null == bundle) return "";
        StringBuilder string = new StringBuilder("");
        for(String key : bundle.keySet()){
            string.append(key);
            string.append(":");
            string.append(bundle.get(key));
            string.append(";");
        }
        return string.toString();
    }

    /**
     * 获取简要调用堆栈信息
     * 只输出项目包名下面的信息
     */
    public static String getStackTraceStr(){
        // The header text is always included, so a stack with no matching frames still returns the
        // header alone.
        StringBuffer sb = new StringBuffer("\n调用栈:\n");
        StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        for(int i=0;i<stes.length;i++){
            String tmp = stes[i].toString();
            // Keeps only frames whose text starts with the application package name, which
            // requires AppContext.getContext() to be non-null when this runs.
            if(tmp.startsWith(AppContext.getContext().getPackageName())){
                sb.append("\tat ");
                sb.append(tmp);
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
