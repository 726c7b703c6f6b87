/*
 * Serializable package of portraits: an id, version and name plus a list of Portraits, each with
 * id, level, url, type and tag. Both classes fix serialVersionUID at 1.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PortraitPackageBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public int package_id;
    public int version;
    public String name;
    public ArrayList<Portraits> portraits;

    /**
     * Static nested class, so each entry serializes on its own without a reference to an outer
     * bean.
     */
    public static class Portraits implements Serializable {

        private static final long serialVersionUID = 1L;
        public String id;
        public int level;
        public String url;
        public int type;
        public String tag;

        public Portraits() {
        }
    }

    public PortraitPackageBean() {
    }
}
