/*
 * Plain holder that keeps two separate lists of AlarmRingInfoBean, one in alarms and one in rings.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

public class AlarmRingInfos {
    public List<AlarmRingInfoBean> alarms;
    public List<AlarmRingInfoBean> rings;
}
