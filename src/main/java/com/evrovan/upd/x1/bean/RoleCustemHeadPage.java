package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * A page of custom role head pictures.
 */
public class RoleCustemHeadPage implements Serializable {

    /** One head picture; selected is 1 for the chosen one. */
    public static class RoleCustemHead implements Serializable {
        private String url;
        private int selected;

        public String getUrl() {
            return url;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }
}
