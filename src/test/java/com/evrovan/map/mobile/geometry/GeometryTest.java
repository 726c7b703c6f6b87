package com.evrovan.map.mobile.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The map engine's geometry: bounds, flat-stored lines, clipping to a rectangle, layers of a prepared line. */
public class GeometryTest {

    private static LineString line(float... xy) {
        return new LineString(2, xy);
    }

    @Test
    public void boundsIntersectOnlyWhenTheyOverlapAndMergeGrowsToCoverBoth() {
        Bound a = new Bound(0, 0, 10, 10);
        assertTrue(a.intersets(new Bound(5, 5, 15, 15)));
        assertFalse(a.intersets(new Bound(10, 0, 20, 10)));   // touching edge
        assertTrue(a.intersets(new Coordinate(5, 5)));
        assertFalse(a.intersets(new Coordinate(10, 5)));     // on the border

        a.merge(new Bound(-5, 2, 3, 20));
        assertEquals(new Bound(-5, 0, 10, 20), a);
        assertEquals(2.5f, a.getCenterX(), 0f);
        assertEquals(10f, a.getCenterY(), 0f);
    }

    @Test
    public void coordinateGrowsWhenAValueIsSetPastItsEndAndMeasuresAcrossDimensions() {
        Coordinate c = new Coordinate(3, 4);
        c.setZ(12);
        assertEquals(3, c.size());
        assertEquals(13f, c.distanceTo(new Coordinate(0, 0)), 1e-5f);
        assertEquals(0f, new Coordinate(1, 2).getZ(), 0f);
    }

    @Test
    public void lineReadsItsPointsAndBoundFromTheFlatData() {
        LineString l = LineString.createFromList(Arrays.asList(new Coordinate(1, 5), new Coordinate(-2, 3), new Coordinate(4, -1)));
        assertEquals(3, l.size());
        assertEquals("(1.0,5.0)(-2.0,3.0)(4.0,-1.0)", l.toString());
        assertNull(l.getCoordinate(3));
        Bound b = l.getBound();
        assertEquals(-2f, b.getMinX(), 0f);
        assertEquals(-1f, b.getMinY(), 0f);
        assertEquals(4f, b.getMaxX(), 0f);
        assertEquals(5f, b.getMaxY(), 0f);

        LineString shifted = new LineString(2, new float[]{9, 9, 7, 8, 6, 5}, 2, 4);
        assertEquals(2, shifted.size());
        assertEquals(7f, shifted.getCoordinate(0).getX(), 0f);
        assertEquals(5f, shifted.getCoordinate(1).getY(), 0f);
    }

    @Test
    public void clippingCutsALineAtTheRectangleAndSplitsItWhereItLeaves() {
        Bound box = new Bound(0, 0, 10, 10);
        ArrayList<LineString> through = line(-5, 5, 15, 5).clipMultiPolyline(box);
        assertEquals(1, through.size());
        assertEquals("(0.0,5.0)(10.0,5.0)", through.get(0).toString());

        // in, out over the top, back in
        ArrayList<LineString> parts = line(2, 2, 2, 20, 8, 20, 8, 2).clipMultiPolyline(box);
        assertEquals(2, parts.size());
        assertEquals("(2.0,2.0)(2.0,10.0)", parts.get(0).toString());
        assertEquals("(8.0,10.0)(8.0,2.0)", parts.get(1).toString());

        assertTrue(line(20, 20, 30, 30).clipMultiPolyline(box).isEmpty());
        assertEquals("(1.0,1.0)(5.0,5.0)(9.0,1.0)", line(1, 1, 5, 5, 9, 1).clipMultiPolyline(box).get(0).toString());
    }

    @Test
    public void preparedLineKeepsThePointsShownAtALayer() {
        PreparedLineString p = new PreparedLineString(line(0, 0, 1, 1, 2, 2, 3, 3), new int[]{0, 2, 1, 0});
        assertEquals("(0.0,0.0)(2.0,2.0)(3.0,3.0)", p.getLineSegmentByLayer((byte) 1).toString());
        assertEquals(4, p.getLineSegmentByLayer((byte) 2).size());
        assertEquals(4, new PreparedLineString(line(0, 0, 1, 1, 2, 2, 3, 3), null).getLineSegmentByLayer((byte) 0).size());
    }
}
