/*
 * Enumerates call directions, each tied to an integer code; convert2Type scans the values in order
 * and returns InvalideType for any unmatched code, such as 2.
 */
package com.evrovan.upd.x1.videocall.base;

public enum CallDirection {
	InvalideType(-1),
	CallIn(0),
	CallOut(1),
	OneKeyHomeEnlarge(3),//一键回家由小窗口转变为视频通话
	OneKeyHomeConvert2Video(4);//一键回家小窗口转换为视频通话
	int type;

	private CallDirection(int type) {
		this.type = type;
	}

	public int getValue() {
		return this.type;
	}

	public static CallDirection convert2Type(int type) {
		for (CallDirection cd : CallDirection.values()) {
			if (cd.getValue() == type) {
				return cd;
			}
		}
		return InvalideType;
	}
}
