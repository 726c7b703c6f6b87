/*
 * Holds an uploaded image's id, URLs in three sizes, dimensions and byte size.
 */
package com.evrovan.upd.x1.bean;

public class ImageUploadResultBean {
    public String image_id;
    public String origin_url;
    public String small_url;
    public String large_url;
    public long width;
    public long height;
    public long size;
}
