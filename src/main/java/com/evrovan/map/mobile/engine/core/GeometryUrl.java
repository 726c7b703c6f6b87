package com.evrovan.map.mobile.engine.core;

/**
 * 矢量数据图层的数据地址、样式地址与图层名
 */
public class GeometryUrl {
    private String geometryUrl;
    private String styleUrl;
    private String layerType;

    public GeometryUrl(String geometryUrl, String styleUrl, String layerType) {
        this.geometryUrl = geometryUrl;
        this.styleUrl = styleUrl;
        this.layerType = layerType;
    }

    public String getGeometryUrl() {
        return geometryUrl;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public String getLayerType() {
        return layerType;
    }
}
