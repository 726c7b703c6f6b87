/*
 * Quintic easing: time is divided by duration to a fraction t from 0 to 1, and the result moves
 * from from toward from + diff along t to the fifth power.
 */
package com.evrovan.upd.x1.imagezoom.easing;

public class Quint implements Easing {
    @Override
    public double easeIn(double time, double from, double diff, double duration) {
        return diff * (time /= duration) * time * time * time * time + from;
    }

    @Override
    public double easeInOut(double time, double from, double diff, double duration) {
        // Time is scaled by duration/2 so each half runs t from 0 to 1; time = duration/4 gives t
        // = 0.5 and from + diff/2 × 0.03125.
        if ((time /= duration / 2) < 1)
            return diff / 2 * time * time * time * time * time + from;
        return diff / 2 * ((time -= 2) * time * time * time * time + 2) + from;
    }

    @Override
    public double easeOut(double time, double from, double diff, double duration) {
        return diff * ((time = time / duration - 1) * time * time * time * time + 1) + from;
    }

}
