package com.evrovan.upd.x1.bean;

/**
 * Notification state of the account: beMainOn is 1 when the main account's notices are on.
 */
public class BaseResponse {
    public int beMainOn;
}
