package com.evrovan.upd.x1.bean.shopping;

import java.io.Serializable;

/**
 * 商城头图
 */
public class ShoppingHeaderItem implements Serializable, Comparable<ShoppingHeaderItem> {

    private int id;
    private int idx;
    private int type;
    private String pic_url;
    private String url;

    public int getId() {
        return id;
    }

    public int getIdx() {
        return idx;
    }

    public int getType() {
        return type;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 头图按 idx 从小到大排列
     */
    @Override
    public int compareTo(ShoppingHeaderItem o) {
        return Integer.compare(idx, o.idx);
    }

    /**
     * 点击头图的跳转：1、3商品详情，2网页，4拼团详情
     */
    public enum JumpType {
        GOODSDETAIL(1), HTML(2), GROUPDETAIL(3), GROUPSOFT(4);

        private final int value;

        JumpType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
