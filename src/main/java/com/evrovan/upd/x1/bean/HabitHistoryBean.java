/*
 * Models habit-tracking history: today's flags, then per-day and per-week records of three
 * reminder tasks. HabitHistoryBean holds a Day for today plus ThisWeek and LastWeek summaries, and
 * each of those holds one School, Water and Homework, which all share Task's count and total.
 * ThisWeek and LastWeek also keep a list of Day records. All nested classes are inner, not static,
 * so building one in code needs an enclosing instance, for example outer.new Day().
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

/**
 * 习惯养成
 */

public class HabitHistoryBean {
    /**
     * Fields are package-private with public getters and setters, so code outside this package
     * must go through the accessors.
     */
    int switcher;  // 今天开关 0 关 1开
    int last_switcher;  // 是否有上周记录  0 没有 1有
    Day today;  // 今天的记录
    ThisWeek this_week; // 本周记录
    LastWeek last_week; // 上周记录

    public int getSwitcher() {
        return switcher;
    }

    public void setSwitcher(int switcher) {
        this.switcher = switcher;
    }

    public int getLast_switcher() {
        return last_switcher;
    }

    public void setLast_switcher(int last_switcher) {
        this.last_switcher = last_switcher;
    }

    public Day getToday() {
        return today;
    }

    public void setToday(Day today) {
        this.today = today;
    }

    public ThisWeek getThis_week() {
        return this_week;
    }

    public void setThis_week(ThisWeek this_week) {
        this.this_week = this_week;
    }

    public LastWeek getLast_week() {
        return last_week;
    }

    public void setLast_week(LastWeek last_week) {
        this.last_week = last_week;
    }


    /**
     * Base for the three habit kinds; it only holds the count and total pair.
     */
    public class Task {
        int count; // 完成提醒次数
        int total; // 总的提醒次数

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    /**
     * Adds no members; being its own type lets Day and the week classes keep the three tasks apart
     * by type.
     */
    public class School extends Task {  // 上课

    }

    public class Water extends Task { // 喝水

    }

    public class Homework extends Task { // 做作业

    }

    /**
     * One task record each for school, water and homework; any of them may be null if never set.
     */
    public class Day {  // 天数
        School school;
        Water water;
        Homework homework;

        public Water getWater() {
            return water;
        }

        public void setWater(Water water) {
            this.water = water;
        }

        public School getSchool() {
            return school;
        }

        public void setSchool(School school) {
            this.school = school;
        }

        public Homework getHomework() {
            return homework;
        }

        public void setHomework(Homework homework) {
            this.homework = homework;
        }

    }

    /**
     * Same shape as LastWeek, but the two are separate classes, so a ThisWeek value cannot be
     * stored where a LastWeek is expected.
     */
    public class ThisWeek { // 本周当前天之前天数的数据汇总
        School school;
        Water water;
        Homework homework;
        /**
         * Per-day records for the period; the list is stored by reference and may be null.
         */
        List<Day> historys;

        public Water getWater() {
            return water;
        }

        public void setWater(Water water) {
            this.water = water;
        }

        public School getSchool() {
            return school;
        }

        public void setSchool(School school) {
            this.school = school;
        }

        public Homework getHomework() {
            return homework;
        }

        public void setHomework(Homework homework) {
            this.homework = homework;
        }

        public List<Day> getHistorys() {
            return historys;
        }

        public void setHistorys(List<Day> historys) {
            this.historys = historys;
        }
    }

    /**
     * Mirrors ThisWeek field for field, so a change to one shape must be copied to the other by
     * hand.
     */
    public class LastWeek { // 上周数据
        School school;
        Water water;
        Homework homework;
        List<Day> historys;

        public Water getWater() {
            return water;
        }

        public void setWater(Water water) {
            this.water = water;
        }

        public School getSchool() {
            return school;
        }

        public void setSchool(School school) {
            this.school = school;
        }

        public Homework getHomework() {
            return homework;
        }

        public void setHomework(Homework homework) {
            this.homework = homework;
        }

        public List<Day> getHistorys() {
            return historys;
        }

        public void setHistorys(List<Day> historys) {
            this.historys = historys;
        }
    }

}
