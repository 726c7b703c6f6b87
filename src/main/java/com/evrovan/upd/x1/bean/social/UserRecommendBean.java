/*
 * Groups Items into two lists, known and hots; each Items has a name and a list of Feeds holding a
 * feed id and a URL, and both outer lists start empty.
 */
package com.evrovan.upd.x1.bean.social;

import java.io.Serializable;
import java.util.ArrayList;

public class UserRecommendBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<Items> getKnown() {
        return known;
    }

    public void setKnown(ArrayList<Items> known) {
        this.known = known;
    }

    public ArrayList<Items> getHots() {
        return hots;
    }

    public void setHots(ArrayList<Items> hots) {
        this.hots = hots;
    }

    /**
     * Items and Feeds are inner, not static, classes, so each instance keeps a reference to an
     * enclosing UserRecommendBean and must be created through one, as in outer.new Items().
     */
    public class Items implements Serializable {
        public String name;
        public ArrayList<Feeds> feeds = new ArrayList<Feeds>();
    }

    public class Feeds implements Serializable {
        public String feed_id;
        public String url;
    }

    public ArrayList<Items> known = new ArrayList<Items>();
    public ArrayList<Items> hots = new ArrayList<Items>();
}
