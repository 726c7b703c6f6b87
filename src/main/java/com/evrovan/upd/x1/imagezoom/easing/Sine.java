/*
 * Sinusoidal easing; the constant is π/2, so easeOut follows sin and easeIn follows 1 − cos over a
 * quarter period, and easeInOut spans a half period of cosine.
 */
package com.evrovan.upd.x1.imagezoom.easing;

public class Sine implements Easing {
    @Override
    public double easeOut(double time, double from, double diff, double duration) {
        // At time = duration/2 this gives from + about 0.707 × diff.
        return diff * Math.sin(time / duration * 1.5707963267948966D) + from;
    }

    @Override
    public double easeIn(double time, double from, double diff, double duration) {
        return -diff * Math.cos(time / duration * 1.5707963267948966D) + diff + from;
    }

    @Override
    public double easeInOut(double time, double from, double diff, double duration) {
        return -diff / 2 * (Math.cos(3.141592653589793D * time / duration) - 1) + from;
    }
}
