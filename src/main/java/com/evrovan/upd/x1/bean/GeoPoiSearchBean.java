package com.evrovan.upd.x1.bean;

import java.util.List;

/**
 * POI搜索结果
 */
public class GeoPoiSearchBean {

    private List<Poi> pois;

    public List<Poi> getPois() {
        return pois;
    }
}
