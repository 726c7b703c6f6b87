// Stand-in for the Tencent Map SDK (com.tencent.tencentmap.mapsdk.maps, vector map 4.x): not served from Maven Central.
package com.tencent.tencentmap.mapsdk.maps;

/** Map controls; the stand-in draws none, so the settings have no effect. */
public class UiSettings {
    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setScaleViewEnabled(boolean enabled) {
    }

    public void setLogoSize(int size) {
    }

    public void setScaleViewPosition(int position) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
    }
}
