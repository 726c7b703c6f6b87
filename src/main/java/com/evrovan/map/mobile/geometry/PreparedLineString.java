/*
 * Extends a LineString with one display layer per point. For a requested layer it derives a
 * thinner line that keeps only the points whose layer is at or below that layer. Each derived line
 * is built once per layer value and cached in a map for the life of the object. Without layer data
 * every point gets layer 0, so each point appears at any layer index of 0 or more.
 */
package com.evrovan.map.mobile.geometry;

import java.util.HashMap;

/**
 * 按显示层级预处理的LineString，每个点带有显示层级
 *
 */
public class PreparedLineString extends LineString {
	private static final long serialVersionUID = 1L;
	private HashMap<Byte, LineString> preparedCoords = new HashMap<Byte, LineString>();
    int[] displayLayers;

    @Override
    public Type getType() {
    	return Type.PREPAREDLINESTRING;
    }

    public PreparedLineString(LineString line, int[] displayLayers) {
        // Shares the source line's array, step and window.
        super(line.step, line.data, line.offset, line.count);
        if (displayLayers != null) {
            this.displayLayers = displayLayers;
        } else {
            createDefaultDisplayLayers();
        }
    }

    private void createDefaultDisplayLayers() {
        int size = super.size();
        this.displayLayers = new int[size];
        for (int i = 0; i < displayLayers.length; ++i) {
            displayLayers[i] = 0;
        }
    }

    public PreparedLineString(Coordinate[] coords, int[] displayLayers, GeometryFactory fac) {
        this(LineString.createFromArray(coords), displayLayers);
    }

    public int[] getDisplayLayer() {
        return displayLayers;
    }

    private byte getDisplayLayerIndex(int index) {
        // Points past the end of displayLayers are treated as layer 0.
        if (displayLayers != null && index < displayLayers.length) {
            return (byte)displayLayers[index];
        }
        return 0;
    }

    public LineString getLineSegmentByLayer(byte layerIndex) {
        LineString ls = preparedCoords.get(new Byte(layerIndex));
        if (ls == null) {
            int size = size();
            int step = getStep();
            // Sized for every point, then trimmed to the kept ones. Example: layers [0,2,1] at
            // layerIndex 1 keep points 0 and 2, so count becomes 2*step.
            float[] tmp = new float[size*step];
            Coordinate coord;
            int num = 0;
            for (int i = 0; i < size; ++i) {
                if (getDisplayLayerIndex(i) <= layerIndex) {
                    coord = getCoordinate(i);
                    for (int j = 0; j < coord.size(); j++) {
                        tmp[step*num+j] = coord.getValue(j);
                    }
                    ++num;
                }
            }
            float[] data = null;
            int count = step*num;
            if (count < tmp.length) {
                data = new float[count];
                System.arraycopy(tmp, 0, data, 0, count);
            } else {
                data = tmp;
            }
            ls = new LineString(step, data);
            // Later calls return this cached line even if the displayLayers array has been changed
            // since.
            preparedCoords.put(new Byte(layerIndex), ls);
        }
        return ls;
    }

    public LineString getLineString() {
    	return this;
    }
}
