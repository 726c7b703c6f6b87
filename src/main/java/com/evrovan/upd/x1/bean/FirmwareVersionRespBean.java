package com.evrovan.upd.x1.bean;

import java.util.List;

/**
 * 各手表的固件版本信息
 */
public class FirmwareVersionRespBean {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String user_id;
        private Object news;
        private List<VersionsBean> versions;

        public String getUser_id() {
            return user_id;
        }

        public Object getNews() {
            return news;
        }

        public List<VersionsBean> getVersions() {
            return versions;
        }

        public static class VersionsBean {
            private String id;
            private String title;
            private String content;
            private String version;
            private long stamp;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getVersion() {
                return version;
            }

            public long getStamp() {
                return stamp;
            }
        }
    }
}
