/*
 * Builds the TCP message sent when a call is rejected. create fills a RejectCallRequest, sets the
 * session and calls the private initTcpMessage, which wraps the bean's JSON under sub_type 28,
 * packs it with 123 through Utils.createJSONPacket into a TcpSendMessage tagged hungup_reject, and
 * pings TraceManager with the first target id. Since initTcpMessage is private and called only
 * from create, the message is built once per create unless setSendMessage replaces it.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;
import com.evrovan.upd.x1.videocall.manger.TraceManager;

import java.util.List;

import org.json.JSONObject;

public class TcpHungupRejectCall extends BaseTcpBean {
	public String type="hungup_reject";
	public RejectCallRequest data;
	/**
	 * Not transient, unlike the end-call bean, so Java serialization of this bean also tries to
	 * write it.
	 */
	private TcpSendMessage sendMessage;
	public static class RejectCallRequest extends BaseSeriableBean {
		private long from_user_id;
		private String room_id;
		public long getFrom_user_id() {
			return from_user_id;
		}

		public void setFrom_user_id(long from_user_id) {
			this.from_user_id = from_user_id;
		}

		public String getRoom_id() {
			return room_id;
		}

		public void setRoom_id(String room_id) {
			this.room_id = room_id;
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

		private List<Long> to_ids;
		private long stamp;
	}
	public static TcpHungupRejectCall create(long fromUserId, List<Long> to_ids, String localSession, long stamp,String room_id) {
		TcpHungupRejectCall hungupCall = new TcpHungupRejectCall();
		RejectCallRequest data = new RejectCallRequest();
		data.setFrom_user_id(fromUserId);
		data.setTo_ids(to_ids);
		data.setStamp(stamp);
		data.setRoom_id(room_id);
		hungupCall.data = data;
		hungupCall.localSession = localSession;
		// Runs after data and localSession are set, since it serializes the bean and traces with
		// the session.
		hungupCall.initTcpMessage();
		return hungupCall;
	}

	public String toJsonStr() {
		JSONObject jsonObject = new JSONObject();
		// The serialized bean is stored as a string, so data is escaped JSON text; put exceptions
		// are swallowed.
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

	private void initTcpMessage() {
		byte[] sendBuff = Utils.createJSONPacket(123, toJson());
		// Arguments are evaluated before the assignment, so both serializations see sendMessage
		// still null.
		sendMessage = new TcpSendMessage(123,sendBuff,"hungup_reject",toJsonStr());
		String id = "";
		// An empty to_ids list gives an empty trace id; a null list throws.
		if (data.to_ids.size() > 0) {
			id += data.to_ids.get(0);
		}
		TraceBean traceBean = TraceBean.createSendCallTcpBean(type,id,localSession);
		TraceManager.getInstance().sendPing(traceBean);
	}

	public TcpSendMessage getSendMessage() {
		return sendMessage;
	}

	public void setSendMessage(TcpSendMessage sendMessage) {
		this.sendMessage = sendMessage;
	}
}
