package com.evrovan.upd.x1.map;

import static org.junit.Assert.assertEquals;

import com.evrovan.map.mobile.engine.core.Coordinate;
import com.evrovan.upd.x1.bean.FenceBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.maptrace.repository.MaptraceRepository;

import org.junit.Test;

/** Positions between longitude/latitude and the map's Mercator metres, and distances, as the app uses them. */
public class MapCoordinatesTest {

    @Test
    public void aPositionGoesToMercatorForTheTraceAndAFenceComesBackToLongitudeLatitude() {
        PositionBean position = new PositionBean();
        position.longitude = "116.397";
        position.latitude = "39.909";
        Coordinate xy = MaptraceRepository.getInstance().convertPositionBean2Coord(position);
        assertEquals(12957254.8, xy.getX(), 1);     // 116.397 deg east of Greenwich on the equator, in metres
        assertEquals(4852727.2, xy.getY(), 1);

        FenceBean fence = new FenceBean();
        fence.setLongitude(xy.getX());
        fence.setLatitude(xy.getY());
        MapPoint ll = fence.getLLLocation();
        assertEquals(116.397, ll.getX(), 1e-4);
        assertEquals(39.909, ll.getY(), 1e-4);
    }

    @Test
    public void distanceBetweenTwoPointsIsMeasuredOnTheEarthInMetres() {
        // one degree of latitude is about 111.3 km; one degree of longitude at 60 degrees north half that
        assertEquals(111320, MapPoint.calcDistance(new MapPoint(116.0, 39.0), new MapPoint(116.0, 40.0)), 300);
        assertEquals(55660, MapPoint.calcDistance(new MapPoint(10.0, 60.0), new MapPoint(11.0, 60.0)), 300);
        assertEquals(0, MapPoint.calcDistance(new MapPoint(1.0, 2.0), new MapPoint(1.0, 2.0)), 1e-6);
    }
}
