package com.evrovan.map.mobile.geometry;

import java.util.ArrayList;

/**
 * 用矩形裁剪折线（逐段Liang-Barsky），得到落在矩形内的各段折线
 */
public class ClipTool {

    /**
     * @param b {minX, minY, maxX, maxY}
     */
    public ArrayList<LineString> clipMultiPolyline(LineString line, double[] b) {
        ArrayList<LineString> result = new ArrayList<LineString>();
        int size = line.size();
        int step = line.getStep();
        ArrayList<float[]> part = new ArrayList<float[]>();
        for (int i = 0; i + 1 < size; i++) {
            float[] p0 = values(line.getCoordinate(i), step);
            float[] p1 = values(line.getCoordinate(i + 1), step);
            double[] t = clipSegment(p0, p1, b);
            if (t == null) {
                flush(part, step, result);
                continue;
            }
            float[] a = lerp(p0, p1, t[0]);
            float[] c = lerp(p0, p1, t[1]);
            if (part.isEmpty() || t[0] > 0) {
                flush(part, step, result);
                part.add(a);
            }
            part.add(c);
            if (t[1] < 1) {
                flush(part, step, result);
            }
        }
        flush(part, step, result);
        return result;
    }

    private static float[] values(Coordinate coor, int step) {
        float[] v = new float[step];
        for (int i = 0; i < step; i++) {
            v[i] = coor.getValue(i);
        }
        return v;
    }

    private static float[] lerp(float[] p0, float[] p1, double t) {
        float[] v = new float[p0.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = (float) (p0[i] + (p1[i] - p0[i]) * t);
        }
        return v;
    }

    /**
     * 返回线段在矩形内部分的参数区间 {t0, t1}，完全在外时返回null
     */
    private static double[] clipSegment(float[] p0, float[] p1, double[] b) {
        double dx = p1[0] - p0[0];
        double dy = p1[1] - p0[1];
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {p0[0] - b[0], b[2] - p0[0], p0[1] - b[1], b[3] - p0[1]};
        double t0 = 0;
        double t1 = 1;
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] < 0) {
                    return null;
                }
            } else {
                double r = q[i] / p[i];
                if (p[i] < 0) {
                    if (r > t1) {
                        return null;
                    }
                    if (r > t0) {
                        t0 = r;
                    }
                } else {
                    if (r < t0) {
                        return null;
                    }
                    if (r < t1) {
                        t1 = r;
                    }
                }
            }
        }
        return new double[]{t0, t1};
    }

    private static void flush(ArrayList<float[]> part, int step, ArrayList<LineString> result) {
        if (part.size() >= 2) {
            float[] data = new float[part.size() * step];
            for (int i = 0; i < part.size(); i++) {
                System.arraycopy(part.get(i), 0, data, i * step, step);
            }
            result.add(new LineString(step, data));
        }
        part.clear();
    }
}
