/*
 * Wraps a single list of RingBean; getRings returns null until setRings assigns one.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

public class TimocontactRingListBean {
    private List<RingBean> rings;

    public List<RingBean> getRings() {
        return rings;
    }

    public void setRings(List<RingBean> rings) {
        this.rings = rings;
    }
}
