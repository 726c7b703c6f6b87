/*
 * Trace data extending BaseSeriableBean, holding a list of located points.
 */
package com.evrovan.upd.x1.bean;

import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;

import java.util.ArrayList;

public class BabyTrace extends BaseSeriableBean {

    /**
     * Inner rather than static, so code constructing a Point needs an enclosing BabyTrace
     * instance.
     */
    public class Point {
        public double lon;
        public double lat;
        public long start;
        public long end;
    }

    public ArrayList<Point> points;

}
