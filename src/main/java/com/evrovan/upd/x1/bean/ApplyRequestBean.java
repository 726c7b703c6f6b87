/*
 * Holder for a single int field, binded, which is 0 until set.
 */
package com.evrovan.upd.x1.bean;

/**
 * 发现有人输入号码时的回复
 */
public class ApplyRequestBean {
    public int binded;
}
