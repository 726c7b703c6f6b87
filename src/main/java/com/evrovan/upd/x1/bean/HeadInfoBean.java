/*
 * Base-bean response holding the headline switch and data-lane values.
 */
package com.evrovan.upd.x1.bean;

public class HeadInfoBean extends TmBaseBean {
    public int headline_switch; // 头条新闻开关
    public int headline_data_lane; // 头条新闻数据通道
}
