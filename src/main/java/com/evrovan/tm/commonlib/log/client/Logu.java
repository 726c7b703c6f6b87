/*
 * Static facade that forwards each call to TmLog along with a stack index. Overloads without
 * levelPos pass getStackIndex(), which is one more than TmLog.mBaseIndex. Overloads with levelPos
 * pass that value unchanged. Single-string forms put "" first and the text second. Two-string
 * forms pass their arguments in declared order. The configuration methods write statics on TmLog
 * or LogServiceManager directly.
 */
package com.evrovan.tm.commonlib.log.client;

import android.app.Application;
import android.content.Context;

public class Logu {
    
    public static int getStackIndex() {
        // Read on every call, so setBaseStackIndex takes effect at once; e.g. a base of 3 gives 4.
        return TmLog.mBaseIndex+1;
    }
    
    
    public static void v(String body){
        // The lone text is passed as the second argument, with "" as the first.
        TmLog.v("", body, null,getStackIndex());
    }
    
    public static void v(String body,String title){
        // Passed in declared order: the parameter named body goes first and title second.
        TmLog.v(body, title, null,getStackIndex());
    }
    
    public static void v(String body,String title,Throwable th){
        TmLog.v(body, title, th,getStackIndex());
    }
    
    
    public static void v(String body,int levelPos){
        // An explicit levelPos replaces the computed index.
        TmLog.v("", body, null,levelPos);
    }
    
    public static void v(String body,String title,int levelPos){
        TmLog.v(body, title, null,levelPos);
    }
    
    public static void v(String body,String title,Throwable th,int levelPos){
        TmLog.v(body, title, th,levelPos);
    }
    
    
    public static void d(){
        TmLog.d("", "", null,getStackIndex());
    }
    
    public static void d(String body){
        TmLog.d("", body, null,getStackIndex());
    }
    
    public static void d(String body,String title){
        TmLog.d(body, title, null,getStackIndex());
    }
    
    public static void d(String body,String title,Throwable th){
        TmLog.d(body, title, th,getStackIndex());
    }
    
    
    public static void d(int levelPos){
        TmLog.d("", "", null,levelPos);
    }
    
    public static void d(String body,int levelPos){
        TmLog.d("", body, null,levelPos);
    }
    
    public static void d(String body,String title,int levelPos){
        TmLog.d(body, title, null,levelPos);
    }
    
    public static void d(String body,String title,Throwable th,int levelPos){
        TmLog.d(body, title, th,levelPos);
    }
    
    
    public static void i(String body){
        TmLog.i("", body, null,getStackIndex());
    }
    
    public static void i(String body,String title){
        TmLog.i(body, title, null,getStackIndex());
    }
    
    public static void i(String body,String title,Throwable th){
        TmLog.i(body, title, th,getStackIndex());
    }
    
    
    public static void i(String body,int levelPos){
        TmLog.i("", body, null,levelPos);
    }
    
    public static void i(String body,String title,int levelPos){
        TmLog.i(body, title, null,levelPos);
    }
    
    public static void i(String body,String title,Throwable th,int levelPos){
        TmLog.i(body, title, th,levelPos);
    }
    
    
    public static void w(String body){
        TmLog.w("", body, null,getStackIndex());
    }
    
    public static void w(String body,String title){
        TmLog.w(body, title, null,getStackIndex());
    }
    
    public static void w(String body,String title,Throwable th){
        TmLog.w(body, title, th,getStackIndex());
    }
    
    
    
    public static void w(String body,int levelPos){
        TmLog.w("", body, null,levelPos);
    }
    
    public static void w(String body,String title,int levelPos){
        TmLog.w(body, title, null,levelPos );
    }
    
    public static void w(String body,String title,Throwable th,int levelPos){
        TmLog.w(body, title, th,levelPos);
    }
    
    
    public static void e(String body){
        TmLog.e("", body, null,getStackIndex());
    }
    
    public static void e(String body,String title){
        TmLog.e(body, title, null,getStackIndex());
    }
    
    public static void e(Throwable th){
        // Prefixing "" turns a null message into the text "null"; th itself must not be null, or
        // getMessage throws.
        TmLog.e("",""+th.getMessage(), th,getStackIndex());
    }
    
    public static void e(String body,Throwable th){
        TmLog.e("",body, th,getStackIndex());
    }
    
    public static void e(String body,String title,Throwable th){
        TmLog.e(body, title, th,getStackIndex());
    }
    
    public static void e(String body,int levelPos){
        TmLog.e("", body, null,levelPos);
    }
    
    public static void e(String body,String title,int levelPos){
        TmLog.e(body, title, null,levelPos);
    }
    
    public static void e(String body,Throwable th,int levelPos){
        TmLog.e("",body, th,levelPos);
    }
    
    public static void e(Throwable th,int levelPos){
        TmLog.e("",""+th.getMessage(), th,levelPos);
    }
    
    public static void e(String body,String title,Throwable th,int levelPos){
        TmLog.e(body, title, th,levelPos);
    }
    
    
    /** 不需要额外添加包名 */
    public static void crash(String msg,Throwable throwable) {
        // Forwards msg and throwable unchanged; the package name is not added here.
        TmLog.crash(msg,throwable,getStackIndex());
    }
    /** 不需要额外添加包名 */
    public static void crash(String msg,Throwable throwable,int levelPos) {
        TmLog.crash(msg,throwable,levelPos);
    }
    
    
    /** 不需要额外添加包名 */
    public static void anr(String name,String body) {
        // Joins the two parts with an underscore, e.g. name "main" and body "blocked" give
        // "main_blocked".
        TmLog.anr(name+"_"+body,getStackIndex());
    }
    /** 不需要额外添加包名 */
    public static void anr(String name,String body,int levelPos) {
        TmLog.anr(name+"_"+body,levelPos);
    }
    
    
    /**
     * 记录统计信息
     */
    public static void statistics(String name) {
        TmLog.statistics(name,getStackIndex());
    }
    
    /**
     * 记录统计信息
     */
    public static void statistics(String name,int levelPos) {
        TmLog.statistics(name,levelPos);
    }
    
    
    public static void d_no_print(String title,String body) {
        TmLog.d_no_print(title,body,getStackIndex());
    }

    public static void d_no_print(String title,String body,int levelPos) {
        TmLog.d_no_print(title,body,levelPos);
    }
    
    
    public static void flush() {
        TmLog.flush();
    }
    
    /**
     * 在application的onCreate()中调用
     * @param context
     */
    public static void initCrashHandler(Application context) {
        TmLog.initCrashHandler(context);
    }
    
    /**
     * 设置异常的监听器
     * @param crashListener
     */
    public static void initCrashListener(CrashHandler.CrashListener crashListener) {
        TmLog.initCrashListener(crashListener);
    }
    
    /** 是否有上传crash到bugly */
    public static void hasUploadCrashToBugly(boolean has_upload_crash_bugly) {
        // Stores the flag on LogServiceManager's static field; nothing is sent at this point.
        LogServiceManager.has_upload_crash_bugly = has_upload_crash_bugly;
    }
    
    
    /** 设置log保存的跟目录 */
    public static void setLogSaveBaseFolder(String baseDir) {
        // Rebuilds the log and zip folder paths from the new base; the change only affects code
        // that reads those paths afterwards.
        LogServiceManager.setLogSaveBaseFolder(baseDir);
    }
    
    
    public static void setLogTag(String tag) {
        // Writes TmLog.LOG_TAG directly, with no validation.
        TmLog.LOG_TAG = tag;
    }
    
    /** 在application的onCreate()中调用 */
    public static void initFile(Context context) {
        TmLog.initFile(context);
    }
    
    
    public static void setShowLog(boolean show) {
        TmLog.setShowLog(show);
    }
    
    public static void setLogPre(String pre) {
        TmLog.setLogPre(pre);
    }
    
    public static void setBaseStackIndex(int index) {
        // Shifts the index used by every overload that does not take levelPos.
        TmLog.mBaseIndex = index;
    }
    
    /** 探测类的堆栈索引 */
    public static void probeStackLevel() {
        TmLog.probeStackLevel();
    }
    
    
    /**
     * 是否打断默认的异常处理的流程
     * @param interrupt
     */
    public static void setInterruptDefaultCrashHandler(boolean interrupt) {
        TmLog.setInterruptDefaultCrashHandler(interrupt);
    }
    
    
    /** 设置延迟杀死自己的时间 */
    public static void setKillSelfDelay(int second) {
        TmLog.setKillSelfDelay(second);
    }
}
