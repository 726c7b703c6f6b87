package com.evrovan.map.mobile.engine.utils;

/**
 * 经纬度与墨卡托坐标的换算、两点距离。墨卡托为球面墨卡托（地球半径6378137米），经度在前。
 */
public class CoordinateConvertor {
    private static final double EARTH_RADIUS = 6378137.0;
    private static final double MAX_LAT = 85.05112877980659;

    /**
     * 经纬度转墨卡托，返回 {x, y}
     */
    public static double[] LL2Mer(double lng, double lat) {
        lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        double x = Math.toRadians(lng) * EARTH_RADIUS;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * EARTH_RADIUS;
        return new double[]{x, y};
    }

    /**
     * 墨卡托转经纬度，返回 {经度, 纬度}
     */
    public static double[] Mer2LL(double x, double y) {
        double lng = Math.toDegrees(x / EARTH_RADIUS);
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2);
        return new double[]{lng, lat};
    }

    /**
     * 两个经纬度点的球面距离（米）
     */
    public static double DistanceLL(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * 两个墨卡托点的地面距离（米）
     */
    public static double DistanceMer(double x1, double y1, double x2, double y2) {
        double[] ll1 = Mer2LL(x1, y1);
        double[] ll2 = Mer2LL(x2, y2);
        return DistanceLL(ll1[0], ll1[1], ll2[0], ll2[1]);
    }

    /**
     * 以经纬度点为中心、向四周各延伸meters米的范围，返回 {最小经度, 最小纬度, 最大经度, 最大纬度}
     */
    public static double[] GetBoundLL(double lng, double lat, double meters) {
        double dLat = Math.toDegrees(meters / EARTH_RADIUS);
        double dLng = Math.toDegrees(meters / (EARTH_RADIUS * Math.cos(Math.toRadians(lat))));
        return new double[]{lng - dLng, lat - dLat, lng + dLng, lat + dLat};
    }
}
