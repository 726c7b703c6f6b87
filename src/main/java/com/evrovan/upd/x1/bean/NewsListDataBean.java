package com.evrovan.upd.x1.bean;

import java.io.Serializable;
import java.util.List;
import com.evrovan.upd.x1.utils.TimestampUtils;

/**
 * 新闻列表
 */
public class NewsListDataBean implements Serializable {

    private List<NewsListInfo> url_infos;

    public List<NewsListInfo> getUrl_infos() {
        return url_infos;
    }

    public static class NewsListInfo implements Serializable {
        private String doc_id;
        private long gid;
        private String title;
        private String url;
        private String type;
        private String style;
        private String source;
        private String sourceid;
        private long publish_time;
        private List<String> topic;
        private List<ImageInfo> images;
        private String video_url;
        private String video_time;
        private long video_size;

        public String getDoc_id() {
            return doc_id;
        }

        public long getGid() {
            return gid;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getStyle() {
            return style;
        }

        public String getSource() {
            return source;
        }

        public String getSourceid() {
            return sourceid;
        }

        public List<String> getTopic() {
            return topic;
        }

        public List<ImageInfo> getImages() {
            return images;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String getVideo_time() {
            return video_time;
        }

        public long getVideo_size() {
            return video_size;
        }

        public String publishTime() {
            return TimestampUtils.getTimeString(publish_time);
        }
    }

    public static class ImageInfo implements Serializable {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
