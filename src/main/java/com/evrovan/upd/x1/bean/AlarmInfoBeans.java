/*
 * Serializable holder whose public setting field carries a list of AlarmInfoBean entries.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;
import java.util.List;

public class AlarmInfoBeans implements Serializable {
    public List<AlarmInfoBean> setting;
}
