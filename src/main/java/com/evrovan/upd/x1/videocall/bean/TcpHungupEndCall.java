/*
 * Builds the TCP hang-up message that ends a call. create fills an EndCallRequest, sets the
 * session, then calls initTcpMessage, which serializes the whole bean, wraps it under sub_type 28,
 * passes it with 123 to Utils.createJSONPacket, stores the result in a TcpSendMessage tagged
 * hungup_endcall and sends a trace ping naming the first target id. toJson and toJsonStr build the
 * same wrapper as an object or as text.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;
import com.evrovan.upd.x1.videocall.manger.TraceManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Description: tcp挂断消息
 */

public class TcpHungupEndCall extends BaseTcpBean {
	public String type = "hungup_endcall";
	public EndCallRequest data;

	/**
	 * Transient, so Java serialization of the bean leaves the prepared message out.
	 */
	private transient TcpSendMessage sendMessage;


	public static TcpHungupEndCall create(long fromUserId, List<Long> to_ids, String localSession, long stamp, String room_id) {
		TcpHungupEndCall hungupCall = new TcpHungupEndCall();
		EndCallRequest data = new EndCallRequest();
		data.setFrom_user_id(fromUserId);
		data.setTo_ids(to_ids);
		data.setStamp(stamp);
		data.setRoom_id(room_id);
		hungupCall.data = data;
		hungupCall.localSession = localSession;
		// Must run last: it serializes data and reads localSession, both set just above.
		hungupCall.initTcpMessage();
		return hungupCall;
	}

	public String toJsonStr() {
		JSONObject jsonObject = new JSONObject();
		// The bean's own JSON goes in as a string, so data holds escaped JSON text rather than a
		// nested object; any exception from put is ignored and the object may lack keys.
		String data = JsonUtils.toJson(this);
		try {
			jsonObject.put("sub_type", 28);
			jsonObject.put("data", data);
		} catch (Exception e) {
			//ignore
		} finally {
			data = null;
		}
		return jsonObject.toString();
	}

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		String data = JsonUtils.toJson(this);
		try {
			jsonObject.put("sub_type", 28);
			jsonObject.put("data", data);
		} catch (Exception e) {
			//ignore
		} finally {
			data = null;
		}
		return jsonObject;
	}

	public static class EndCallRequest extends BaseSeriableBean {
		private long from_user_id;
		private String room_id;
		private List<Long> to_ids;
		private long stamp;

		public String getRoom_id() {
			return room_id;
		}

		public void setRoom_id(String room_id) {
			this.room_id = room_id;
		}

		public long getFrom_user_id() {
			return from_user_id;
		}

		public void setFrom_user_id(long from_user_id) {
			this.from_user_id = from_user_id;
		}

		public List<Long> getTo_ids() {
			return to_ids;
		}

		public void setTo_ids(List<Long> to_ids) {
			this.to_ids = to_ids;
		}

		public long getStamp() {
			return stamp;
		}

		public void setStamp(long stamp) {
			this.stamp = stamp;
		}
	}

	public TcpSendMessage getSendMessage() {
		return sendMessage;
	}

	public void setSendMessage(TcpSendMessage sendMessage) {
		this.sendMessage = sendMessage;
	}


	public void initTcpMessage() {
		byte[] sendBuff = Utils.createJSONPacket(123, toJson());
		// toJsonStr runs before the assignment, so on the first call the embedded JSON is produced
		// while sendMessage is still unset; the bean is serialized twice here.
		sendMessage=new TcpSendMessage(123,sendBuff,"hungup_endcall",toJsonStr());
		String id = "";
		// An empty to_ids list leaves the trace id empty; a null list or null data throws.
		if (data.to_ids.size() > 0) {
			id += data.to_ids.get(0);
		}
		TraceBean traceBean = TraceBean.createSendCallTcpBean(type,id,localSession);
		TraceManager.getInstance().sendPing(traceBean);
	}
}
