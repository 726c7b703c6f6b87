/*
 * Serializable request carrying a call id, the sending user's id and target user ids.
 */
package com.evrovan.upd.x1.videocall.bean;

import java.io.Serializable;
import java.util.List;

public class Convert2AudioRequest implements Serializable {
	private static final long serialVersionUID = -1;
	public String call_id;//用videoRoomID来做这个字段
	public long from_user_id;
	public List<Long> to_ids;
}
