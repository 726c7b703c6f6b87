/*
 * Extends the Tencent call SDK member record with two invitation flags and a heartbeat timestamp
 * in seconds. convertBean and convertList turn SDK records into this type, copying camera, mic,
 * join and timestamp while the added fields start fresh; showListInfo joins a member map's keys
 * into one string.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.utils.LogUtil;
import com.tencent.callsdk.ILVCallMemberInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyILVCallMemberInfo extends ILVCallMemberInfo {
	private static final String TAG = "MyILVCallMemberInfo";

	private boolean inviting;//是否已经呼出
	private boolean isMakeCalling;//是否在邀请中
	private long heartbeatTimestamp;//成员退出分为两种类型，一种主动退出，一种断网后由于心跳超时退出

	/**
	 * A new member starts with both flags false and the heartbeat at the current time in whole
	 * seconds, e.g. 12,345,678 ms becomes 12,345.
	 */
	public MyILVCallMemberInfo(String userId) {
		super(userId);
		inviting = false;
		isMakeCalling = false;
		heartbeatTimestamp = 0l;
		//初始化退出成员, 在有心跳包的情况下，此字段需及时更新，如果初始化为0，会在30秒后才更新，即显示在超时30秒处
		heartbeatTimestamp = System.currentTimeMillis()/1000;
	}

	public boolean isInviting() {
		return inviting;
	}

	public void setInviting(boolean inviting) {
		this.inviting = inviting;
	}

	public boolean isMakeCalling() {
		return isMakeCalling;
	}

	public void setMakeCalling(boolean makeCalling) {
		isMakeCalling = makeCalling;
	}

	public long getHeartbeatTimestamp() {
		return heartbeatTimestamp;
	}

	public void setHeartbeatTimestamp(long heartbeatTimestamp) {
		this.heartbeatTimestamp = heartbeatTimestamp;
		// Logs every update, one line per heartbeat change.
		LogUtil.d(TAG, "id:" + getId() + ",heartbeatTimestamp:" + heartbeatTimestamp);

	}


	/**
	 * 由于iLVCallManager.getRoomMemberList()获取到的信息类是ILVCallMemberInfo，无法调用MyILVCallMemberInfo中
	 * 自己新增字段的set方法，因此写出此转换方法来转
	 *
	 * @param info
	 * @return
	 */
	public static MyILVCallMemberInfo convertBean(ILVCallMemberInfo info) {
		// The added fields are not taken from info: the flags start false and the heartbeat is set
		// to now by the constructor.
		MyILVCallMemberInfo cmi = new MyILVCallMemberInfo(info.getId());
		cmi.setCameraEnable(info.isCameraEnable());
		cmi.setMicEnable(info.isMicEnable());
		cmi.setJoin(info.isJoin());
		cmi.setTimeStamp(info.getTimeStamp());
		return cmi;
	}

	/**
	 * 列表转换
	 *
	 * @param sources
	 * @return
	 */
	public static ArrayList<MyILVCallMemberInfo> convertList(List<ILVCallMemberInfo> sources) {
		ArrayList<MyILVCallMemberInfo> list = new ArrayList<>();
		for (ILVCallMemberInfo element : sources) {
			// Members not yet joined are dropped, so the result may be shorter than sources; an
			// empty input gives an empty list.
			if(element.isJoin()){
				list.add(convertBean(element));

			}
		}
		return list;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(",inviting:" + inviting)
				.append(",isMakeCalling:" +isMakeCalling);
		return super.toString() + sb.toString();
	}


	/**
	 * 转成userid字符串
	 *
	 * @param map
	 * @return
	 */
	public static String showListInfo(Map<String, MyILVCallMemberInfo> map) {
		String result = "";
		if (map == null) {
			return "";
		}
		// Each key gets a trailing comma, e.g. keys u1 and u2 give "u1,u2," in the map's iteration
		// order; an empty map gives an empty string.
		for (String key : map.keySet()) {
			result += key + ",";
		}

		return result;
	}
}
