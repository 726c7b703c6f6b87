/*
 * Axis-aligned box with separate X, Y and Z ranges, used as the extent of a Geometry, and it
 * returns itself from getBound. It can be grown in place with merge, tested for overlap against
 * another box or a point, and turned into its four XY corners. The four-argument constructor sets
 * both Z limits to 0, and toString, intersets and getVertexs look only at X and Y.
 */
package com.evrovan.map.mobile.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间范围
 */
public class Bound extends Geometry{

	private static final long serialVersionUID = 1L;
	private float minX;
	private float minY;
	private float maxX;
	private float maxY;

	private float minZ;

	private float maxZ;

	@Override
	public Type getType() {
		return Type.BOUND;
	}

	public Bound() {}

	public Bound(float minX, float minY, float maxX, float maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		setMinZ(0);
		setMaxZ(0);
	}

	/**
	 * Moves each of the six limits outward to cover other; a null argument leaves this box
	 * unchanged. Example: (0,0)-(10,10) merged with (5,-2)-(12,8) becomes (0,-2)-(12,10).
	 */
	public void merge(Bound other) {
		if(other==null) {
			return;
		}
		if(other.minX < this.minX) {
			this.minX = other.minX;
		}
		if(other.maxX > this.maxX) {
			this.maxX = other.maxX;
		}
		if(other.minY < this.minY) {
			this.minY = other.minY;
		}
		if(other.maxY > this.maxY) {
			this.maxY = other.maxY;
		}
		if(other.minZ < this.minZ) {
			this.minZ = other.minZ;
		}
		if(other.maxZ > this.maxZ) {
			this.maxZ = other.maxZ;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Bound) {
			Bound other = (Bound) obj;
			// Compares all six limits with float ==, so a box holding a NaN limit is not equal
			// even to itself.
			return this.minX==other.minX && this.maxX==other.maxX && this.minY==other.minY && this.maxY==other.maxY && this.minZ==other.minZ && this.maxZ==other.maxZ;
		} else {
			return false;
		}
	}

	public Bound(float minX, float minY, float minZ, float maxX, float maxY,float maxZ) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		setMinZ(minZ);
		setMaxZ(maxZ);
	}

	public void setMinX(float minX){
		this.minX = minX;
	}

	public float getMinX() {
		return minX;
	}

	public void setMinY(float minY){
		this.minY = minY;
	}

	public float getMinY() {
		return minY;
	}

	public void setMaxX(float maxX){
		this.maxX = maxX;
	}

	public float getMaxX() {
		return maxX;
	}

	public void setMaxY(float maxY){
		this.maxY = maxY;
	}

	public float getMaxY() {
		return maxY;
	}

	public float getMinZ() {
		return minZ;
	}

	public void setMinZ(float minZ) {
		this.minZ = minZ;
	}

	public float getMaxZ() {
		return maxZ;
	}

	public void setMaxZ(float maxZ) {
		this.maxZ = maxZ;
	}

	public float getWidth() {
		return maxX - minX;
	}

	public float getHeight() {
		return maxY - minY;
	}

	public float getCenterX() {
		return (maxX + minX)/2;
	}

	public float getCenterY() {
		return (maxY + minY)/2;
	}

	public Coordinate getCenter() {
		return new Coordinate(getCenterX(), getCenterY());
	}

	/**
	 * 判断是否相交
	 * @param bound
	 * @return
	 */
	public boolean intersets(Bound bound) {
		if(bound == null) {
			return false;
		}

		// The strict inequalities mean boxes that only share an edge do not intersect: X ranges
		// 0..10 and 10..20 fail because 10<10 is false.
		if(this.minX<bound.maxX && bound.minX< this.maxX && this.minY<bound.maxY && bound.minY< this.maxY)
			return true;
		return false;
	}

	public boolean intersets(Coordinate coor) {
		if(coor == null) {
			return false;
		}

		// A point lying exactly on the border counts as outside, because of the same strict
		// comparisons.
		if(this.minX<coor.getX() && this.maxX>coor.getX() && this.minY<coor.getY() && this.maxY>coor.getY())
			return true;
		return false;
	}

	public List<Coordinate> getVertexs() {
		// Corners go round the rectangle in the order (minX,minY), (minX,maxY), (maxX,maxY),
		// (maxX,minY), as new Coordinate objects on each call.
		List<Coordinate> ret = new ArrayList<Coordinate>(4);
		ret.add(new Coordinate(this.minX, this.minY));
		ret.add(new Coordinate(this.minX, this.maxY));
		ret.add(new Coordinate(this.maxX, this.maxY));
		ret.add(new Coordinate(this.maxX, this.minY));
		return ret;
	}

	public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        // Each limit is truncated toward zero by the int cast, so 9.7 prints as 9.
        sb.append((int)this.minX);
        sb.append(",");
        sb.append((int)this.minY);
        sb.append(",");
        sb.append((int)this.maxX);
        sb.append(",");
        sb.append((int)this.maxY);
        sb.append(")");
        return sb.toString();
    }

	@Override
	public Bound getBound() {
		// Returns this instance, so a caller that merges into the result or sets its limits
		// changes this box.
		return this;
	}

 }
