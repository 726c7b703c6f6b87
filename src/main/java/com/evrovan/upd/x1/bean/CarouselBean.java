/*
 * Holder of five public string fields and two public int fields, none validated.
 */
package com.evrovan.upd.x1.bean;

public class CarouselBean {

    public String picture;
    public int index;
    public String recommendation;
    public String android_redirect_to;
    public String desc;
    public String name;

    public int promotion_type;

}
