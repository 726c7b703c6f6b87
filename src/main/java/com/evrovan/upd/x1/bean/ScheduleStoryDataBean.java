/*
 * Wraps a list of lists of schedule story entries, null until set, behind a plain getter and
 * setter.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;
import java.util.List;

public class ScheduleStoryDataBean implements Serializable {
    private List<List<ScheduleStoryBean>> items;

    public List<List<ScheduleStoryBean>> getItems() {
        return items;
    }

    public void setItems(List<List<ScheduleStoryBean>> items) {
        this.items = items;
    }
}
