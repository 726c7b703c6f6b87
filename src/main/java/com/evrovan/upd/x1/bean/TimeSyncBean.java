/*
 * Adds the server's millisecond timestamp to the fields of TmBaseBean.
 */
package com.evrovan.upd.x1.bean;

public class TimeSyncBean extends TmBaseBean {
//    {
//        "time_stamp": 1430255740509     //服务器时间戳，毫秒时间
//    }
    public long time_stamp; //服务器时间戳，毫秒
}
