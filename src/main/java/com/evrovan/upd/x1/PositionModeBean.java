package com.evrovan.upd.x1;

import java.io.Serializable;
import java.util.List;

/**
 * The watch's location modes from getGeoConfig: the mode in use and the modes to choose from.
 */
public class PositionModeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mode;
    private List<GeoConfigs> geo_configs;

    public int getMode() {
        return mode;
    }

    public List<GeoConfigs> getGeo_configs() {
        return geo_configs;
    }

    public static class GeoConfigs implements Serializable {
        private static final long serialVersionUID = 1L;

        private String title;
        private String description;
        private int value;
        private int index;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public int getValue() {
            return value;
        }

        public int getIndex() {
            return index;
        }
    }
}
