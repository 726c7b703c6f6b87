/*
 * Holds one story item with its open flag, status, update time and time, plus a nested Media block
 * with title, image, audio url, length, size and provider details.
 */
package com.evrovan.upd.x1.bean;

public class StoryBean {
    public int open;
    public String status;
    public long updated_at;
    public String user_id;
    public int time;
    public Media media;

    public class Media {
        public String title;
        public String image;
        public String voice_url;
        public int length;
        public long voice_size;
        public String supply_name; // 提供方名称
        public String supply_image; // 提供方图片
    }
}
