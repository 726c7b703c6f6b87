/*
 * Holds a step summary: today's steps and target, calorie and distance, weekly and monthly reach
 * rates, two rankings and a per-day history list.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;
import java.util.List;

public class StepAllHistoryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public long stamp;   //当前时间戳
    public float calorie;   //卡路里
    public float miles;     //里程
    public int step;    //今日步数
    public int target;  //目标步数
    public int month_reach; //月达标率
    public int week_reach; //周达标率
    public StepRankBean rank; //今日班级排名
    public StepRankBean friend_rank; //好友排名
    public List<History> history;   //最近７天记录

    /**
     * An inner, non-static class, so each History instance belongs to an enclosing bean.
     */
    public class History implements Serializable {
        public int step;    //步数
        public String stamp;//时间
    }
}
