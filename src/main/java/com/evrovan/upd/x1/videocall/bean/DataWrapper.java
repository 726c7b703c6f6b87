/*
 * Wraps one TCP message as a type plus body bytes and converts it to and from a framed byte array.
 * createPacket prefixes a 3-byte big-endian length, a fixed 0x4 byte and the type byte;
 * parsePacket reads a frame that starts at that 0x4 byte as version, type, then body.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.videocall.constant.TcpConstants;

/**
 * Description: Tcp传输数据的封装类
 */
public class DataWrapper implements Comparable<DataWrapper> {
	public int type;
	public byte[] bytes;

	public int version;//版本号
	public int length;//长度
	public String packageName;//目前是cmd+sub
	public enum DataWrapperState {
		Created(0),//生成了打包数据
		WaitSend(1),//等待发送
		Sending(2),//正在发送
		Sended(3),//完成发送
		Canceled(4);//已取消发送

		private DataWrapperState(int value) {
			this.mValue = value;
		}

		private int mValue;
	}

	public DataWrapperState state;
	public String id;
	public boolean isSend;
	public String tag;
	public long stamp;

	/**
	 * 将原对象的部分属性拷贝一份
	 *
	 * @param dw
	 */
	public DataWrapper(DataWrapper dw) {
		// state, id and tag are not copied and stay null; bytes is the same array, so a change to
		// one wrapper's body shows in the other.
		this.type = dw.type;
		this.bytes = dw.bytes;
		this.version = dw.version;
		this.length = dw.length;
		this.packageName = dw.packageName;
		this.isSend = dw.isSend;
		this.stamp = dw.stamp;
	}

	public DataWrapper() {}

	public static byte[] createPacket(DataWrapper data) {
		int type = data.type;
		byte[] msg = data.bytes;
		byte[] packet = null;//创建新的字节数组
		// len counts the fixed byte, the type byte and the body, but not the 3 length bytes; a
		// 10-byte body gives len 12, length bytes 0x00 0x00 0x0C and a 15-byte packet.
		int len = 2;
		if (msg != null) {
			len = len + msg.length;
		}
		data.length = len;
		byte[] buf = new byte[5];
		// The length field holds 24 bits, so a body may be at most 16,777,213 bytes.
		//前3个字节表示长度
		buf[0] = (byte) ((len >> 16) & 0xff);
		buf[1] = (byte) ((len >> 8) & 0xff);
		buf[2] = (byte) ((len) & 0xff);
		buf[3] = (byte) 0x4;
		// Only the low 8 bits of type survive the cast.
		buf[4] = (byte) type;
		packet = new byte[len + 3];
		System.arraycopy(buf, 0, packet, 0, buf.length);
		if (msg != null) {
			System.arraycopy(msg, 0, packet, buf.length, msg.length);
		}
		return packet;
	}

	public static DataWrapper parsePacket(byte[] packet) {
		if (packet.length < 2) {//至少包含版本号和类型各1个字节
			return null;
		}
		DataWrapper data = new DataWrapper();
		data.version = packet[0];
		data.type = packet[1];

		// A 2-byte packet yields an empty body; length here is the body size alone, whereas
		// createPacket stores body size plus two.
		int bodyLen = packet.length - 2;
		data.length = bodyLen;
		data.bytes = new byte[bodyLen];
		System.arraycopy(packet, 2, data.bytes, 0, bodyLen);
		data.stamp = System.currentTimeMillis();
		return data;
	}

	@Override
	public int compareTo(DataWrapper another){
		// A LOGIN packet always sorts ahead of other types; among the rest, larger stamps come first, so
		// sorting puts the newest wrapper first.
		if(another.type == TcpConstants.LOGIN &&type==TcpConstants.LOGIN ){
			return 0;
		}

		if(type==TcpConstants.LOGIN ){
			return -1;
		}
		if(another.type==TcpConstants.LOGIN){
			return 1;
		}

		if(another.stamp - stamp > 0){
			return 1;
		}else if(another.stamp - stamp<0){
			return -1 ;
		}else{// =0
			return 0;
		}
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null||getClass() != obj.getClass())
			return false;
		DataWrapper other = (DataWrapper) obj;
		// Only type is compared, so wrappers with different bodies or stamps are equal and share a
		// hash code.
		if (type != other.type)
			return false;
		return true;
	}
	@Override
	public int hashCode() {
		return type;
	}
}
