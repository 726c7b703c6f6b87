/*
 * Captures a throwable's class name, message, stack and one chosen cause in public fields, and
 * moves them through a Parcel so the record can cross processes. The main constructor fills the
 * fields from a live Throwable. The Parcel constructor reads back exactly what writeToParcel
 * wrote, in the same order: three strings, a stack count followed by that many Serializable
 * elements, two cause strings, then the cause count and its elements. A null stack array is
 * written as count 0 and read back as null, so an empty stack and a missing one look the same
 * after transport.
 */
package com.evrovan.tm.commonlib.log;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 记录异常信息的javabean，可通过Parcel跨进程传递。
 */
public class ThrowableBean implements Parcelable {

    // 包名
    public String pkg;
    // 异常类
    public String throwableClsName;
    // 本地化的异常信息
    public String msg;
    // 异常的栈信息
    public StackTraceElement[] stackTraceElements;

    // 异常嵌套的时候，记录嵌套的异常的类
    public String causeThrowableClsName;
    // 异常嵌套的时候，记录嵌套的异常的本地化异常信息
    public String causeMsg;
    // 异常嵌套的时候，记录嵌套的异常的栈信息
    public StackTraceElement[] causeTraceElements;

    /**
     * Keeps the throwable's own stack plus one cause. The kept cause is the first one in the chain
     * whose stack holds a class starting with "com.evrovan"; if none does, it is the direct cause. A
     * null t leaves every stack and cause field null.
     */
    public ThrowableBean(String pkg, String className, String msg, Throwable t) {
        this.pkg = pkg;
        throwableClsName = className;
        this.msg = msg;

        // 获取异常信息
        if (t != null) {
            stackTraceElements = t.getStackTrace();

            Throwable cause = t.getCause();
            boolean isOwnCause = false;

            while (cause != null) {
                // causeTraceElements is used here as scratch space on each pass; it is set again
                // at the end once the cause to keep is chosen.
                causeTraceElements = cause.getStackTrace();

                boolean isOwnCode = false;
                // 判断栈中是否有com.sogou包下的类
                if (causeTraceElements != null) {
                    for (int i = 0; i < causeTraceElements.length; i++) {
                            String clsName = causeTraceElements[i].getClassName();
                        // This is a plain prefix test on the class name, so any class whose name
                        // begins with these characters counts as own code.
                        if (clsName.startsWith("com.evrovan")) {
                            isOwnCode = true;
                            break;
                        }
                    }
                }

                // 找到后不再继续扫描
                if (isOwnCode) {
                    isOwnCause = true;
                    // Breaking here leaves cause pointing at the matching exception, which is the
                    // one recorded below.
                    break;
                }
                cause = cause.getCause();
            }

            // 如果没有相关的嵌套异常则记录第一层的嵌套异常
            if (!isOwnCause) {
                // When nothing matched, the loop has run down to null, so cause is reset to the
                // direct cause (which may itself be null).
                cause = t.getCause();
            }

            // 如果有嵌套异常，则记录该嵌套异常
            if (cause != null) {
                causeThrowableClsName = cause.getClass().getName();
                causeMsg = cause.getLocalizedMessage();
                // Only the cause message is normalized; a null cause message becomes "", while the
                // top-level msg is stored exactly as passed, null included.
                causeMsg = causeMsg == null ? "" : causeMsg;
                causeTraceElements = cause.getStackTrace();
            }
        }
    }

    /**
     * Must read fields in the same order and with the same types as writeToParcel; changing one
     * side without the other shifts every later read.
     */
    protected ThrowableBean(Parcel in) {
        pkg = in.readString();
        throwableClsName = in.readString();
        msg = in.readString();

        int size = in.readInt();
        // A count of 0 leaves the array null rather than creating an empty one.
        if (size > 0) {
            stackTraceElements = new StackTraceElement[size];
            for (int i = 0; i < size; i++) {
                stackTraceElements[i] = (StackTraceElement) in.readSerializable();
            }
        }

        causeThrowableClsName = in.readString();
        causeMsg = in.readString();

        int causeStackSize = in.readInt();
        if (causeStackSize > 0) {
            causeTraceElements = new StackTraceElement[causeStackSize];
            for (int i = 0; i < causeStackSize; i++) {
                causeTraceElements[i] = (StackTraceElement) in.readSerializable();
            }
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // 包名
        parcel.writeString(pkg);
        // 异常类名称
        parcel.writeString(throwableClsName);
        // 本地化异常信息
        parcel.writeString(msg);

        // 异常的栈信息
        int stackLength = stackTraceElements == null ? 0 : stackTraceElements.length;
        // The count goes first so the reader knows how many readSerializable calls follow.
        parcel.writeInt(stackLength);
        for (int j = 0; j < stackLength; j++) {
            parcel.writeSerializable(stackTraceElements[j]);
        }

        // 嵌套异常的名称
        parcel.writeString(causeThrowableClsName);
        // 嵌套异常的本地化异常信息
        parcel.writeString(causeMsg);

        // 嵌套异常的栈信息
        stackLength = causeTraceElements == null ? 0 : causeTraceElements.length;
        parcel.writeInt(stackLength);
        for (int j = 0; j < stackLength; j++) {
            parcel.writeSerializable(causeTraceElements[j]);
        }
    }

    /**
     * Parcelable requires this static CREATOR; it rebuilds instances through the Parcel
     * constructor.
     */
    public static final Creator<ThrowableBean> CREATOR = new Creator<ThrowableBean>() {
        @Override
        public ThrowableBean createFromParcel(Parcel in) {
            return new ThrowableBean(in);
        }

        @Override
        public ThrowableBean[] newArray(int size) {
            return new ThrowableBean[size];
        }
    };
}
