package com.evrovan.upd.x1.videocall.bean;

/**
 * Description: 待发送的TCP消息（消息类型、打包好的字节、日志标签和JSON文本）
 */
public class TcpSendMessage {
	private int type;
	private byte[] bytes;
	private String tag;
	private String jsonStr;
	private DataWrapper dataWrapper;

	public TcpSendMessage(int type, byte[] bytes, String tag, String jsonStr) {
		this.type = type;
		this.bytes = bytes;
		this.tag = tag;
		this.jsonStr = jsonStr;
		dataWrapper = new DataWrapper();
		dataWrapper.type = type;
		dataWrapper.bytes = bytes;
		dataWrapper.tag = tag;
		dataWrapper.state = DataWrapper.DataWrapperState.Created;
	}

	public int getType() {
		return type;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String getTag() {
		return tag;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public DataWrapper getDataWrapper() {
		return dataWrapper;
	}
}
