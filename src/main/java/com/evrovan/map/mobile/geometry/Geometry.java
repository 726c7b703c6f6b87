/*
 * Base for the point, line, polygon and box shapes. It fixes a type tag and requires each subclass
 * to report its extent as a Bound. The two createBound helpers compute that extent in one pass
 * over the coordinates, from an array or from any iterable, tracking the smallest and largest X, Y
 * and Z seen.
 */
package com.evrovan.map.mobile.geometry;

import java.io.Serializable;
import java.util.Iterator;

/**
 * 几何图形，按照定义可划分为点、线、面。 <br>
 */
public abstract class Geometry implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * This is null when the object is built through the no-argument constructor, and being final
     * it cannot change after construction.
     */
    protected final GeometryFactory factory;
    public static enum Type {
        GEOMETRY,
        COORDINATE,
        LINESTRING,
        PREPAREDLINESTRING,
        POLYGON,
        BOUND,
    }

    protected Bound bound;

    public Type getType() {
        return Type.GEOMETRY;
    }

    /**
     * Object.clone copies fields by reference, so a clone shares the cached bound and any arrays
     * with the original.
     */
    public Geometry clone() {
        try {
            return (Geometry) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    protected Geometry(GeometryFactory factory) {
        this.factory = factory;
    }

    protected Geometry() {
        this.factory = null;
    }

    public abstract Bound getBound();

    protected final Bound createBound(Coordinate[] coors) {
        // The limits start inverted so the first coordinate sets every one of them. With empty
        // input the result keeps min at Float.MAX_VALUE and max at -Float.MAX_VALUE, which gives a
        // negative width.
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float maxZ = -Float.MAX_VALUE;
        for(int i=0; i<coors.length; i++) {
            if (coors[i].getX() < minX) {
                minX = coors[i].getX();
            }
            if (coors[i].getX() > maxX) {
                maxX = coors[i].getX();
            }
            if (coors[i].getY() < minY) {
                minY = coors[i].getY();
            }
            if (coors[i].getY() > maxY) {
                maxY = coors[i].getY();
            }
            // A two-value Coordinate reports Z as 0 through getValue, so 2D input yields minZ and
            // maxZ of 0.
            if (coors[i].getZ() < minZ) {
                minZ = coors[i].getZ();
            }
            if (coors[i].getZ() > maxZ) {
                maxZ = coors[i].getZ();
            }
        }
        return new Bound(minX, minY, minZ, maxX, maxY, maxZ);
    }

    protected final Bound createBound(Iterable<Coordinate> it) {
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float maxZ = -Float.MAX_VALUE;
        // Same scan as the array version, used by LineString, which iterates itself.
        Iterator<Coordinate> iter = it.iterator();
        Coordinate coor = null;
        while(iter.hasNext()) {
            coor = iter.next();
            if (coor.getX() < minX) {
                minX = coor.getX();
            }
            if (coor.getX() > maxX) {
                maxX = coor.getX();
            }
            if (coor.getY() < minY) {
                minY = coor.getY();
            }
            if (coor.getY() > maxY) {
                maxY = coor.getY();
            }
            if (coor.getZ() < minZ) {
                minZ = coor.getZ();
            }
            if (coor.getZ() > maxZ) {
                maxZ = coor.getZ();
            }
        }
        return new Bound(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
