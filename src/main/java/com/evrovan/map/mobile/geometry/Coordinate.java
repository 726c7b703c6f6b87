package com.evrovan.map.mobile.geometry;

/**
 * 坐标
 *
 */
public class Coordinate extends Geometry {
	private static final long serialVersionUID = 1L;
	private float[] xyz;

	@Override
	public Type getType() {
		return Type.COORDINATE;
	}

	/**
	 * Builds a point with dim copies of data. A dim of 0 gives an empty coordinate, and a negative
	 * dim throws NegativeArraySizeException.
	 */
	public static Coordinate create(int dim, float data) {
		float[] values = new float[dim];
		for(int i=0; i<dim; i++) {
			values[i]=data;
		}
		return new Coordinate(values);
	}

	/**
	 *
	 * @param data Holds the value of the new Coordinate, the length decides the dimension, order is x,y,z, if data==null, create empty
	 */
	public Coordinate(float... data) {
		super();
		if (data!=null) {
			this.xyz = data;
		} else {
			this.xyz = new float[0];
		}
	}

	/**
	 * Copies the values, so the new coordinate does not share storage with p.
	 */
	public Coordinate(Coordinate p) {
		super();
		if (p!=null) {
			this.xyz = new float[p.xyz.length];
			for(int i=0; i< this.xyz.length; i++) {
				this.xyz[i] = p.xyz[i];
			}
		} else {
			this.xyz = new float[0];
		}
	}

	/**
	 * Set Coordinate x-value.
	 * @param x - The value to set for Coordinate x-value.
	 */
	public void setX(float x) {
		setValue(0, x);
	}

	/**
	 * Get Coordinate x-value.
	 * @return The value of Coordinate x-value.
	 */
	public float getX() {
		return getValue(0);
	}

	/**
	 * Set Coordinate y-value.
	 * @param y - The value to set for Coordinate y-value.
	 */
	public void setY(float y){
		setValue(1, y);
	}

	/**
	 * Get Coordinate y-value.
	 * @return The value of Coordinate y-value.
	 */
	public float getY() {
		return getValue(1);
	}

	/**
	 * Set Coordinate z-value.
	 * @param z - The value to set for Coordinate z-value.
	 */
	public void setZ(float z){
		setValue(2, z);
	}

	/**
	 * Get Coordinate z-value.
	 * @return The value of Coordinate z-value.
	 */
	public float getZ() {
		return getValue(2);
	}

	/**
	 * Measure the distance between two Coordinates.
	 * @param another - This will measure the distance from the current Coordinate to another Coordinate.
	 * @return The two Coordinates'distance.
	 */
	public float distanceTo(final Coordinate another) {
		int max = (this.xyz.length > another.xyz.length) ? this.xyz.length : another.xyz.length;
		double sum=0;
		for(int i=0; i<max; i++) {
			sum = sum + Math.pow((this.getValue(i)-another.getValue(i)), 2);
		}
		return (float)Math.sqrt(sum);
	}

	/**
	 * Get Coordinate dimension.
	 * @return The number of Coordinate dimension.
	 */
	public int size() {
		return xyz.length;
	}

	/**
	 *
	 * @param dim 0<=dim<this.size()
	 * @return
	 */
	public float getValue(int dim) {
		if(dim<xyz.length) {
			return xyz[dim];
		}
		return 0;
	}

	/**
	 * Writing past the end grows the array to dim+1 and zero-fills any gap. For example, setZ on
	 * (x,y) gives (x,y,z). After growing, storage is no longer shared with the array given to the
	 * constructor.
	 */
	public void setValue(int dim, float value) {
		if(dim < xyz.length) {
			xyz[dim] = value;
		}  else {
			float[] tmp = new float[dim+1];
			for(int i=0; i< xyz.length; i++) {
				tmp[i] = xyz[i];
			}
			tmp[dim] = value;
			xyz = tmp;
		}
	}

	public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for(int i=0; i<this.size(); i++){
        	if(i>0)
        		sb.append(",");
            sb.append(this.xyz[i]);
        }
        sb.append(")");
        return sb.toString();
    }

	@Override
	public Bound getBound() {
		float x = getX(), y = getY();
		return new Bound(x, y, x, y);
	}
}
