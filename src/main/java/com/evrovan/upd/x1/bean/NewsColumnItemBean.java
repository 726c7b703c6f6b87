package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * 新闻专栏里的一条
 */
public class NewsColumnItemBean implements Serializable {

    public int columnID;
    public int newsId;
    public String newsTitle;
    public long stamp;
    public NewsType type;
    public String newAudioUrl;
    public int newsAuidoDuration;
    public String newsImageUrl;

    public enum NewsType {
        NewTypeAudio(1), NewTypePic(2);

        private final int value;

        NewsType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
