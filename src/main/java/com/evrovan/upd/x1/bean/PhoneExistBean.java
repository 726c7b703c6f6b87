/*
 * Holds one public int, existed, which is 0 until assigned.
 */
package com.evrovan.upd.x1.bean;

public class PhoneExistBean {
    public int existed;

    public PhoneExistBean(){

    }
}
