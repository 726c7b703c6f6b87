package com.evrovan.upd.x1.bean;

import java.util.ArrayList;

/**
 * QQ binding states of the account, one for the main and one for the sub account.
 */
public class BindStatusResp {
    public ArrayList<BindStatusBean> info;
}
