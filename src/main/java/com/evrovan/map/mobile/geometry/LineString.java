/*
 * Stores a polyline as a window into a flat float array, with step floats per point, starting at
 * offset and spanning count floats. Points are built as new Coordinate objects on demand through
 * getCoordinate and the iterator, and the extent is computed once from that iteration and cached.
 * subLine and copyFrom reuse the same array, so several lines can view one buffer. Clipping to a
 * box is handed to one static ClipTool shared by all instances.
 */
package com.evrovan.map.mobile.geometry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LineString extends Geometry implements Iterable<Coordinate> {
    private static final long serialVersionUID = 1L;
    private static ClipTool clipper = new ClipTool();

    @Override
    public Type getType() {
        return Type.LINESTRING;
    }

    /**
     * Cache for getBound; it stays null until the first call.
     */
    protected Bound bound = null;
    protected int step;
    protected float[] data;
    protected int offset;
    /**
     * This is a length in floats, not in points; size() divides it by step.
     */
    protected int count;

    public LineString(int dim, float[] data) {
        this(dim, data, 0, data.length);
    }

    public LineString(int dim, float[] data, int offset, int count) {
        this.data = data;
        this.step = dim;
        this.offset = offset;
        this.count = count;
    }

    public LineString(Coordinate[] coors) {
        if(coors != null) {
            step = 2;
            if(coors.length>0) {
                // The dimension is taken from the first coordinate, or 2 when the array is empty.
                // Later coordinates with fewer values contribute 0 for the missing ones, and any
                // extra values are dropped.
                step = coors[0].size();
            }
            int num = coors.length;
            data = new float[num*step];
            for(int i=0; i<num; i++) {
                for(int j=0; j< step; j++) {
                    data[step*i+j] = coors[i].getValue(j);
                }
            }
            offset = 0;
            count = data.length;
        }
    }

    public Coordinate getCoordinate(int pos) {
        int index = offset + pos*step;
        // The first test keeps pos inside this line's window and the second keeps it inside the
        // backing array; if either fails the method returns null.
        if(pos*step<count && index+step<=data.length) {
            Coordinate coor = Coordinate.create(step, 0f);
            for(int i=0; i<step; i++) {
                coor.setValue(i, data[index+i]);
            }
            return coor;
        }
        return null;
    }

    public int size() {
        return count/step;
    }

    public int getStep() {
        return step;
    }

    /**
     * Returns the whole backing array, which may be longer than this line's window starting at
     * offset.
     */
    public float[] getData() {
        return data;
    }

    public LineString subLine(int start, int end) {
        // Shares data without copying. Example: with step 2, subLine(1,3) starts two floats
        // further in and covers four floats, which are points 1 and 2.
        return new LineString(step, data, offset + start*step, (end-start)*step);
    }

    public ArrayList<LineString> clipMultiPolyline(Bound bound) {
        // Passes the box to the clipper as minX, minY, maxX, maxY converted to doubles.
        double[] b = {bound.getMinX(), bound.getMinY(), bound.getMaxX(), bound.getMaxY()};
        return clipper.clipMultiPolyline(this, b);
    }

    @Override
    public Iterator<Coordinate> iterator() {
        return new Iterator<Coordinate>() {
            private int pos = -1;
            @Override
            public boolean hasNext() {
                // True when the whole next point fits within count. Example: step 2 and count 6
                // yield points 0, 1 and 2; at pos 2 the test is 8 <= 6, which ends the loop.
                if((pos+1)*step + step<= count) {
                    return true;
                }
                return false;
            }

            @Override
            public Coordinate next() {
                // Past the end this returns null instead of throwing.
                if(hasNext()) {
                    pos++;
                    return getCoordinate(pos);
                }
                return null;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        Iterator<Coordinate> iter = iterator();
        while(iter.hasNext()) {
            sb.append(iter.next());
        }
        return sb.toString();
    }

    public static LineString createFromList(List<Coordinate> pointList) {
        if(pointList != null) {
            int step = 2;
            if(pointList.size()>0) {
                step = pointList.get(0).size();
            }
            int num = pointList.size();
            float[] data = new float[num*step];
            for(int i=0; i<num; i++) {
                for(int j=0; j< step; j++) {
                    data[step*i+j] = pointList.get(i).getValue(j);
                }
            }
            return new LineString(step, data);
        }
        return null;
    }

    public static LineString createFromArray(Coordinate[] pointArray) {
        if(pointArray != null) {
            int step = 2;
            if(pointArray.length>0) {
                step = pointArray[0].size();
            }
            int num = pointArray.length;
            float[] data = new float[num*step];
            for(int i=0; i<num; i++) {
                for(int j=0; j< step; j++) {
                    data[step*i+j] = pointArray[i].getValue(j);
                }
            }
            return new LineString(step, data);
        }
        return null;
    }

    @Override
    public Bound getBound() {
        if(bound == null) {
            // Once the bound is cached, later writes to data are not reflected in it.
            bound = createBound(this);
        }
        return bound;
    }

    protected void copyFrom(LineString other) {
        // Takes the same array and cached bound rather than copies.
        this.data = other.data;
        this.step = other.step;
        this.offset = other.offset;
        this.count = other.count;
        this.bound = other.bound;
    }
}
