/*
 * Models a config reply made of an int code and a Data holder whose kankan_config list carries
 * tabs, each with an index, a display name and a request name. Both nested types are static, so
 * they can be created without an outer instance.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

public class NewsConfigBean {

    private int code;

    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static final class Data {
        /**
         * Package-private field; code outside the package reaches it only through its getter and
         * setter, and it is null until set.
         */
        List<Tab> kankan_config;

        public List<Tab> getKankan_config() {
            return kankan_config;
        }

        public void setKankan_config(List<Tab> kankan_config) {
            this.kankan_config = kankan_config;
        }
    }

    public static final class Tab {

        /**
         * idx is a plain int; nothing here sorts tabs by it or checks it for duplicates.
         */
        private int idx;
        private String display_name;
        private String request_name;

        public int getIdx() {
            return idx;
        }

        public void setIdx(int idx) {
            this.idx = idx;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public String getRequest_name() {
            return request_name;
        }

        public void setRequest_name(String request_name) {
            this.request_name = request_name;
        }
    }

}
