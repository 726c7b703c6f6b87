/*
 * Holds a list of POI tips, reachable only through its getter and setter.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

public class GeoPoitipsBean {

    /**
     * Private, so it is reached only through getPois and setPois, which hand back and store the
     * same list reference.
     */
    private List<PoiTip> pois;

    public List<PoiTip> getPois() {
        return pois;
    }

    public void setPois(List<PoiTip> pois) {
        this.pois = pois;
    }


}
