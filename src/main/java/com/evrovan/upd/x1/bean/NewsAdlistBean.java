package com.evrovan.upd.x1.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻页的广告和推荐
 */
public class NewsAdlistBean implements Serializable {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private List<advert> ad_list;
        private NewsListDataBean.NewsListInfo url_info;

        public List<advert> getAd_list() {
            return ad_list;
        }

        public NewsListDataBean.NewsListInfo getUrl_info() {
            return url_info;
        }
    }

    public static class advert implements Serializable {
        private String sid;
        private int type;
        private String desc;
        private String img;
        private List<String> images;
        private String url;
        private long start;
        private long end;

        public String getSid() {
            return sid;
        }

        public int getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }

        public String getImg() {
            return img;
        }

        public List<String> getImages() {
            return images;
        }

        public String getUrl() {
            return url;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }
}
