package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * One schedule entry. The fixed serialVersionUID keeps serialized copies readable across
 * compatible field changes.
 */
public class ScheduleBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int type;		        //1:开机 2:餐点 3:每日运动, 4:闹钟, 5:定时提醒, 6:关机闹钟
    public int state;               //1:生效，0:失效

    public int time;//时间
}
