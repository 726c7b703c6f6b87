/*
 * Holds a mode value and an operator id, which Gson maps from the JSON keys mode and operator_id.
 */
package com.evrovan.upd.x1.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 实体类
 * 
 */
public class TcpTogglerBean extends BasePageDataBean {
	private static final long serialVersionUID = 1L;
	@SerializedName("mode")
	private int mode;// 手表模式
	/**
	 * Maps the JSON key operator_id to the camelCase field.
	 */
	@SerializedName("operator_id")
	private int operatorId;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(int operatorId) {
		this.operatorId = operatorId;
	}

}
