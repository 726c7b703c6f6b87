/*
 * Stores one daily step record. It is filled from a database row by column name and flattened by
 * toArray into strings.
 */
package com.evrovan.upd.x1.bean;

import android.database.Cursor;

import com.evrovan.upd.x1.utils.CursorUtils;

public class StepHistoryBean {
    public String userid;
    public int target;
    public int step;
    public int reached;
    public int need_upload;
    public long stamp;

    public StepHistoryBean(){

    }
    public StepHistoryBean(Cursor cursor){
        CursorUtils cursorUtils = new CursorUtils(cursor);
        this.userid = cursorUtils.getString("userid");
        this.target = cursorUtils.getInt("target");
        this.step   = cursorUtils.getInt("step");
        this.reached    = cursorUtils.getInt("reached");
        this.need_upload    = cursorUtils.getInt("need_upload");
        this.stamp  = cursorUtils.getLong("stamp");
    }

    /**
     * The order is userid, target, step, reached, need_upload, stamp, the same order the
     * constructor reads; numbers become decimal text through String.valueOf.
     */
    public String[] toArray(){
        return new String[]{userid, String.valueOf(target), String.valueOf(step), String.valueOf(reached), String.valueOf(need_upload), String.valueOf(stamp)};
    }
}
