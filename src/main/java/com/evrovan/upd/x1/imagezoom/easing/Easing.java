package com.evrovan.upd.x1.imagezoom.easing;

/**
 * Easing curve: value at time, from start value "from" over change "diff" in "duration".
 */
public interface Easing {

    double easeOut(double time, double from, double diff, double duration);

    double easeIn(double time, double from, double diff, double duration);

    double easeInOut(double time, double from, double diff, double duration);
}
