/*
 * Keeps a single private favorId int, reached only through its getter and setter.
 */
package com.evrovan.upd.x1.bean;

public class FavorE1AddBean {
    private int favorId;

    public int getFavorId() {
        return favorId;
    }

    public void setFavorId(int favorId) {
        this.favorId = favorId;
    }
}
