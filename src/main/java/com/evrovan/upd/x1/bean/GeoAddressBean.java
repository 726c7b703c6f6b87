package com.evrovan.upd.x1.bean;

/**
 * 坐标对应的地址
 */
public class GeoAddressBean {

    private String address;

    public String getAddress() {
        return address;
    }
}
