/*
 * Serializable holder with a single public string field, cameraMicState.
 */
package com.evrovan.upd.x1.videocall.bean;

import java.io.Serializable;

/**
 * Description:最新的最外层的摄像头和麦克风状态
 */
public class RootCameraMicState implements Serializable {
	private static final long serialVersionUID = -1;
	public String cameraMicState;


}
