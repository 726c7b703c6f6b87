/*
 * Holds a list of tracks plus a total count. Each track can convert itself into a
 * NewsColumnItemBean.
 */
package com.evrovan.upd.x1.bean;

import java.util.ArrayList;

/**
 * 设备素材接口返回格式
 tracks: 素材列表
 */

public class StoryNewsListBean extends TmBaseBean {

    public ArrayList<StoryNewsItemBean> tracks;
    public int total;

    public class StoryNewsItemBean {

        public int id;
        public int albumId;  //专辑ID
        public String title;  //标题
        public String play_url_64; //播放地址
        public int  tags;             //音频或图文1:音频 2:图文
        public long pat; //时间毫秒写法

        public String cover_url_large; //封面图地址

        public int duration; //时长 单位为秒


        /**
         * Always copies albumId, id, title and pat. tags 1 adds the audio type, url and duration;
         * tags 2 adds the picture type and cover url. Any other value leaves type and media fields
         * at the new bean's defaults.
         */
        public NewsColumnItemBean convert(){
            NewsColumnItemBean news = new NewsColumnItemBean();
            news.columnID = albumId;
            news.newsId = id;
            news.newsTitle = title;
            news.stamp = pat;

            if(tags == 1){
                news.type = NewsColumnItemBean.NewsType.NewTypeAudio;
                news.newAudioUrl = play_url_64;
                news.newsAuidoDuration = duration;
            }else if(tags == 2){
                news.type = NewsColumnItemBean.NewsType.NewTypePic;
                news.newsImageUrl = cover_url_large;
            }
            return news;
        }
    }
}
