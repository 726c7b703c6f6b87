package com.evrovan.upd.x1.bean;

import java.util.List;

/**
 * POI联想结果
 */
public class GeoPoiSuggestBean {

    private List<PoiTip> pois;

    public List<PoiTip> getPois() {
        return pois;
    }
}
