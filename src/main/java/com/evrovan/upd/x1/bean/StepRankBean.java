package com.evrovan.upd.x1.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 步数排行
 */
public class StepRankBean implements Serializable {

    private int type;
    private String content;
    private long stamp;
    private int step;
    private List<Order> order;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getStamp() {
        return stamp;
    }

    public int getStep() {
        return step;
    }

    public List<Order> getOrder() {
        return order;
    }

    public static class Order implements Serializable {
        public String name;
        public String head;
        public int rank;
        public int step;
    }
}
