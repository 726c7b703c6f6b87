/*
 * Holds one scheduled news or story playback entry, with separate workday and weekend times, a
 * state and a sub_type that defaults to NEWS.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;

//"workday_time": 123456,     //工作日早晨0点0分到24点0分,以分钟为单位，默认0表示0点
//        "weekend_time":4567,        //周末早晨0点0分到24点0分,以分钟为单位，默认0表示0点
//        "voice_name":"温暖的故事",   //语音名字
//        "voice_id":111,             //语音id,只支持故事,新闻:0
public class ScheduleStoryBean implements Serializable {

    public static final int CLOSE = 0;	        // 关闭
    public static final int OPEN = 1;           // 开启
    /**
     * NEWS shares the value 1 with OPEN, so a bare 1 is read by the field it sits in, not by its
     * value alone.
     */
    public static final int NEWS = 1;           // 新闻
    public static final int STORY = 2;          // 故事

    private static final long serialVersionUID = 1L;

    public int workday_time;//工作日时间
    public int weekend_time;//周末时间
    public String voice_name;
    public long voice_id;
    public int state;
    public int type;
    public int user_id;
    public int sub_type = NEWS;//默认为新闻
}
