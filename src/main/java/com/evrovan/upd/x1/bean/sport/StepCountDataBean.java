/*
 * Extends the shared sport statistics with calorie and distance totals and a per-timestamp history
 * of steps, calories and distance.
 */
package com.evrovan.upd.x1.bean.sport;

import java.util.List;

public class StepCountDataBean extends BaseSportBean {
    public double calorie;
    public double miles;
    public List<HistoryBean> history;

    public static class HistoryBean {
        public long stamp;
        public int step;
        public double calorie;
        public double miles;

        /**
         * Prints every history field, which makes entries readable in logs.
         */
        @Override
        public String toString() {
            return "HistoryBean{" +
                    "calorie=" + calorie +
                    ", miles=" + miles +
                    ", step=" + step +
                    ", stamp=" + stamp +
                    '}';
        }
    }
}
