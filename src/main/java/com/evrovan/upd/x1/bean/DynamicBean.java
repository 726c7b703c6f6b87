/*
 * Holds a feed item whose private info string is parsed on each call, by a fresh Gson, into either
 * StepRankBean or StepAllHistoryBean. A null info yields null.
 */
package com.evrovan.upd.x1.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class DynamicBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public String content;
	public String icon;
	public String type;
	public long stamp;
	public int read;

	private String info; // json 格式，按 type 解析

	public StepRankBean getRank() {
		return new Gson().fromJson(info, StepRankBean.class);
	}

    public StepAllHistoryBean getStepDetailForShare() {
        return new Gson().fromJson(info, StepAllHistoryBean.class);
    }

}
