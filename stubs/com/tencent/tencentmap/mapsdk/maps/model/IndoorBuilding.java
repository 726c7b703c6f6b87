// Stand-in for the Tencent Map SDK (com.tencent.tencentmap.mapsdk.maps, vector map 4.x): not served from Maven Central.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public class IndoorBuilding {
    private final String id;
    private final String name;
    private final LatLng latLng;
    private final List<IndoorLevel> levels;
    private final int activeLevelIndex;

    public IndoorBuilding(String id, String name, LatLng latLng, List<IndoorLevel> levels, int activeLevelIndex) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
        this.levels = levels;
        this.activeLevelIndex = activeLevelIndex;
    }

    public String getBuidlingId() {
        return id;
    }

    public String getBuildingName() {
        return name;
    }

    public LatLng getBuildingLatLng() {
        return latLng;
    }

    public List<IndoorLevel> getLevels() {
        return levels;
    }

    public int getActiveLevelIndex() {
        return activeLevelIndex;
    }
}
