/*
 * Extends the shared sport statistics with a timestamped history of wear values.
 */
package com.evrovan.upd.x1.bean.sport;

import java.util.List;

public class WearDataBean extends BaseSportBean {
    public List<HistoryBean> history;

    public static class HistoryBean {
        public long stamp;
        public int wear;
    }
}
