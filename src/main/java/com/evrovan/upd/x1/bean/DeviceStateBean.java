/*
 * Pairs an int associator value with a list of DeviceBean records.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

/**
 * 说明：设备状态实体
 */
public class DeviceStateBean {
    public int associator;

    public List<DeviceBean> timos;
}
