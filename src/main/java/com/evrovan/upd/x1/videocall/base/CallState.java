/*
 * Enumerates call lifecycle states, each with an integer code returned by getValue. Codes are not
 * unique: 8, 9 and 12 each belong to two constants, so a code alone does not pick out one state.
 */
package com.evrovan.upd.x1.videocall.base;

public enum CallState {
	InValide(-1),
	CallOutWaiting(0),
	CallOutWaiting_CameraOk(12),//只有相机打开了，才发起音频或者视频通话
	CallOutWaiting_OtherReceiveCall(15),//发起音频通话受到其他机器的接听事件
	CallInWaiting(1),
	OneKeyHome(13),//一键回家
	OneKeyHomeConvert2VideoCall(14),//一键回家小窗口通话转成大窗口视频通话
	LiveAudioing(2),
	LiveVideoing(3),//一键回家转换视频通话的状态肯定是视频态
	HangUping(4),
	HangUped(5),
	/**
	 * 呼出超时未接听
	 */
	TimeOut(6),
	/**
	 * 对方拒绝接听
	 */
	RejectByOtherSide(7),
	/**
	 * 用户取消呼出
	 */
	CancelBySelf(8),
	/**
	 * 对方取消呼入
	 */
	CancelByOtherSide(9),
	/**
	 * 被叫方拒绝来电
	 */
	RejectCallIn(8),//用户取消呼出与被叫方拒绝来电用一个状态code
	/**
	 * 网络不可用
	 */
	NetWorkUnAvailabe(9),

	Convert2LowQuality(10),
	Convert2AudioCall(11),
	LineBusy(12);
	private int state;

	private CallState(int state) {
		this.state = state;
	}

	public int getValue() {
		return this.state;
	}
}
