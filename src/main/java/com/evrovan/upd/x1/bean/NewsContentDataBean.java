package com.evrovan.upd.x1.bean;

import java.io.Serializable;
import java.util.List;
import com.evrovan.upd.x1.utils.TimestampUtils;

/**
 * 新闻正文
 */
public class NewsContentDataBean implements Serializable {

    private String doc_id;
    private List<NewsContentInfo> url_info;

    public String getDoc_id() {
        return doc_id;
    }

    public List<NewsContentInfo> getUrl_info() {
        return url_info;
    }

    public static class NewsContentInfo implements Serializable {
        private long gid;
        private String title;
        private String url;
        private String surl;
        private String source_url;
        private String source;
        private String sourceid;
        private String content;
        private long publish_time;
        private long visit;
        private String video_url;
        private String video_time;
        private List<ImageInfo> image_info;
        private List<NewsListDataBean.NewsListInfo> similar_url;

        public long getGid() {
            return gid;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getSurl() {
            return surl;
        }

        public String getSource_url() {
            return source_url;
        }

        public String getSource() {
            return source;
        }

        public String getSourceid() {
            return sourceid;
        }

        public String getContent() {
            return content;
        }

        public long getVisit() {
            return visit;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String getVideo_time() {
            return video_time;
        }

        public List<ImageInfo> getImage_info() {
            return image_info;
        }

        public List<NewsListDataBean.NewsListInfo> getSimilar_url() {
            return similar_url;
        }

        public String publishTime() {
            return TimestampUtils.getTimeString(publish_time);
        }
    }

    public static class ImageInfo implements Serializable {
        private String name;
        private String url;
        private String content;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
