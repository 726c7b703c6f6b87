/*
 * Carries an upload response's url, next_index and numeric id as public fields.
 */
package com.evrovan.upd.x1.bean;

public class VideoUploadResultBean {
    public String url;
    public int next_index;
    public long id;
}
