/*
 * Wraps a list of ChatFavorM1Bean. The getter returns the stored list itself, so changes made to
 * that list show here.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

public class FavorE1ListBean {
    private List<ChatFavorM1Bean> favors;

    public List<ChatFavorM1Bean> getFavors() {
        return favors;
    }

    public void setFavors(List<ChatFavorM1Bean> favors) {
        this.favors = favors;
    }
}
