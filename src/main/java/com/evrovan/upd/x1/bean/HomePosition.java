/*
 * Holds a position fix with its coordinates, movement status, fix source, two timestamps and an
 * optional POI, and can turn itself into a string or into JSON. The constants give the status
 * codes 0 to 3 used by status.
 */
package com.evrovan.upd.x1.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class HomePosition implements Serializable{

    public static final int UNKNOWN = 0;
    public static final int FAST_WALK = 1;
    public static final int SLOW_WALK = 2;
    public static final int STAND = 3;

    public double lat;
    public double lon;
    public int status; //0 未知时刻 1 快速行走 2慢速行走 3在原地
    public String location; //定位时刻GPS/GSM
    public long location_time;  //定位时刻 位置变化时
    public long pedometer_time; //计步器时刻 计步器变化时

    /**
     * Inner, not static, so creating one directly needs a HomePosition, as in pos.new PoiBean().
     */
    public class PoiBean implements Serializable {
        public String address;  //调用地址
        public String city;
        public String district;
    }

    /**
     * Optional; may be null, which toString handles.
     */
    public PoiBean poi;
    /**
     * Appends the address only when poi is set, so a null poi prints nothing extra instead of
     * throwing.
     */
    @Override
    public String toString() {
        return "HomePosition{" +
                "lat=" + lat +
                ", lon=" + lon +
                ", status=" + status +
                ", location='" + location + '\'' +
                ", location_time=" + location_time +
                ", pedometer_time=" + pedometer_time  +
                ((poi != null ) ?(", address ="+poi.address):"")+
                '}';
    }

    /**
     * Creates a new default Gson each call, so null fields such as poi are left out of the output.
     */
    public String toJson (){
        Gson gson = new Gson();
       return  gson.toJson(this);
    }
}
