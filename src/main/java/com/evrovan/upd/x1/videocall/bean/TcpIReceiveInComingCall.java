/*
 * Builds the TCP notice for an incoming call. Both create overloads fill an InComingCall; the
 * first takes the session from VideoCallManager and calls initTcpMessage at once, while the second
 * uses the given session and skips it, leaving sendMessage null until a caller runs
 * initTcpMessage. initTcpMessage wraps the bean's JSON under sub_type 28, packs it with 123 via
 * Utils.createJSONPacket into a TcpSendMessage tagged incoming_call, and pings TraceManager.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;
import com.evrovan.upd.x1.videocall.manger.TraceManager;
import com.evrovan.upd.x1.videocall.manger.VideoCallManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Description:用户发起呼叫通知的呼入通知消息
 */

public class TcpIReceiveInComingCall extends BaseTcpBean {
	public String type = "incoming_call";
	public InComingCall data;

	/**
	 * Transient, so Java serialization of the bean leaves the prepared message out.
	 */
	private transient TcpSendMessage sendMessage;

	public static class InComingCall extends BaseSeriableBean {
		private long from_user_id;
		private List<Long> to_ids;
		private long stamp;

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

	public static TcpIReceiveInComingCall create(long fromUserId, List<Long> to_ids, long stamp) {
		TcpIReceiveInComingCall inComingCall = new TcpIReceiveInComingCall();
		InComingCall data = new InComingCall();
		data.setFrom_user_id(fromUserId);
		data.setTo_ids(to_ids);
		data.setStamp(stamp);
		inComingCall.data = data;
		inComingCall.localSession = VideoCallManager.getInstance().getSessionId();
		// Builds the message and sends the trace ping as part of creation.
		inComingCall.initTcpMessage();
		return inComingCall;
	}

	public static TcpIReceiveInComingCall create(long fromUserId, List<Long> to_ids, long stamp, String sessionId) {
		TcpIReceiveInComingCall inComingCall = new TcpIReceiveInComingCall();
		InComingCall data = new InComingCall();
		data.setFrom_user_id(fromUserId);
		data.setTo_ids(to_ids);
		data.setStamp(stamp);
		inComingCall.data = data;
		// No initTcpMessage here: getSendMessage returns null until a caller runs it, and running
		// it also sends the ping.
		inComingCall.localSession = sessionId;
		return inComingCall;
	}

	public String toJsonStr() {
		JSONObject jsonObject = new JSONObject();
		// The bean's JSON is embedded as a string, so data holds escaped JSON text; put exceptions
		// are ignored.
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

	public TcpSendMessage getSendMessage() {
		return sendMessage;
	}

	public void setSendMessage(TcpSendMessage sendMessage) {
		this.sendMessage = sendMessage;
	}


	/**
	 * Public, so each extra call rebuilds the message and sends another ping.
	 */
	public void initTcpMessage() {
		byte[] sendBuff = Utils.createJSONPacket(123, toJson());
		sendMessage = new TcpSendMessage(123, sendBuff, "incoming_call", toJsonStr());
		//ping视频通话发起
		TraceBean traceBean = TraceBean.createSendCallTcpBean(type, data.to_ids.get(0) + "");
		TraceManager.getInstance().sendPing(traceBean);
	}
}
