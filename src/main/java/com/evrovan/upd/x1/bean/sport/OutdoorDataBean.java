/*
 * Extends the shared sport statistics with outdoor-duration history points and a list of titled
 * rate levels, all filled from JSON.
 */
package com.evrovan.upd.x1.bean.sport;

import java.util.List;

public class OutdoorDataBean extends BaseSportBean {

    public static class LevelBean {
        public int rate;
        public String title;
    }

    public static class HistoryBean {
        public long stamp;
        public int duration_out;
    }

    public List<HistoryBean> history;
    public List<LevelBean> level_rate;
}
