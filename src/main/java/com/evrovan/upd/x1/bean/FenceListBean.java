package com.evrovan.upd.x1.bean;

import java.util.List;

/**
 * 围栏列表
 */
public class FenceListBean {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<FenceBean> fences;

        public List<FenceBean> getFences() {
            return fences;
        }
    }
}
