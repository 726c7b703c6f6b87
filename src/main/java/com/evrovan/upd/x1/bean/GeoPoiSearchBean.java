package com.evrovan.upd.x1.bean;

import java.util.List;

/**
 * POI搜索结果
 */
public class GeoPoiSearchBean {

    private List<PoiTip> pois;

    public List<PoiTip> getPois() {
        return pois;
    }
}
