/*
 * Runs on the looper it is given and acts on messages that the service and the upload code post to
 * it. Messages with what values 1, 100, 101, 102, 1000 and 1002 drive the socket connection and
 * the logout flags on TCPService. Every other what value is treated as data pushed by the server.
 * Its arg1 command code picks an action, the payload is attached as extras, and the result is sent
 * as an in-app local broadcast.
 */
package com.evrovan.upd.x1.tcp.Handler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.AckInfoBean;
import com.evrovan.upd.x1.bean.AppLoginBean;
import com.evrovan.upd.x1.bean.BindTimoConfirmBean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.FeedBackBean;
import com.evrovan.upd.x1.bean.FrimVersionUpgradeBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.bean.RemoveOrApplyRequestBean;
import com.evrovan.upd.x1.bean.TcpCommonBean;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.tcp.TCPSocketConnect;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;

public class ServiceHandler extends Handler {
	/**
	 * Service whose logout, forced-logout and send-connect flags this handler reads and changes.
	 */
	private TCPService tcpService;
	/**
	 * Connection used for writes, disconnects and its wait and failed-picture lists.
	 */
	private TCPSocketConnect mConnect;
	
	/**
	 * Messages are handled on the thread of the given looper, so socket writes and broadcasts run
	 * there rather than on the sender's thread.
	 */
	public ServiceHandler(TCPService tcpService, TCPSocketConnect mConnect, Looper looper) {
		super(looper);
		this.tcpService = tcpService;
		this.mConnect = mConnect;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Log.d("_X1_Tcp", "Tcp Server  handleMessage:what:"+msg.what);
		if (msg == null) {
			return;
		}
		// For what 1, obj must already be a complete byte[] packet. A write exception is printed
		// and logged, and the packet is dropped without a retry.
		if(msg.what == 1){
			if(mConnect != null){
				try {
					mConnect.write((byte[])msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.d("_X1_Tcp","Tcp Server  handleMessage exception:"+e.getLocalizedMessage());
				}
			} else {
				LogUtil.d("_X1_Tcp","Tcp Server  handleMessage mConnect was null");
			}
		}else if (msg.what == 100) {
			// Both flags are set before the socket is closed, so they are already in place when
			// the disconnect runs.
			tcpService.setLogout(true);
			tcpService.setSendconnect(false);
			mConnect.disconnect();
			Utils.setLog("TCPService logout tcp disconnect");
		}else if (msg.what == 101) {
			// The flags are reset only when a logout or forced logout is pending. Otherwise what
			// 101 changes nothing.
			if (tcpService.isLogout() || tcpService.isForcelogout()) {
				tcpService.setForcelogout(false);
				tcpService.setLogout(false);
				tcpService.setSendconnect(false);
			}
		}else if(msg.what == 102){
			// For what 102, obj is the String key of the waiting entry to drop.
			mConnect.removeWaitData((String)msg.obj);
		}else if(msg.what ==1000){//发送图片失败，tcp断开处理
			ChatMsgBean beanMsg=(ChatMsgBean)msg.obj;
			mConnect.addSendPicFailData(beanMsg);
		}else if(msg.what ==1002){ //删除已处理的图片数据
			// UploadThread posts this with the bean once its image upload returns code 200.
			ChatMsgBean beanMsg=(ChatMsgBean)msg.obj;
			mConnect.removeSendPicFailData(beanMsg);
		}else {
			// Any remaining what value falls through to protocol dispatch keyed on arg1.
			handleReceivedData(msg);
		}
		
	}
	
	/**
	 * 处理收到服务器推送过来的tcp协议数据
	 * @param msg
	 */
	private void handleReceivedData(Message msg) {
		// The intent has no action until a case below sets one.
		Intent intent = new Intent();
		// arg1 is the server command code, and the type of obj depends on it. Codes 64, 3, 31, 12,
		// 22, 35 and 123 carry a Serializable bean in a Bundle. Most other codes carry a String
		// under "DATA". Codes 33, 34 and 61 put the bean directly as an extra.
		switch (msg.arg1) {
		case 64:
			intent.setAction("com.evrovan.x1.tcp.action.LOGIN");
			AppLoginBean bean = (AppLoginBean) msg.obj;
			Bundle bundle = new Bundle();
			bundle.putSerializable("applogin",
					(AppLoginBean)bean);
			intent.putExtras(bundle);
			break;
		case 0:
			intent.setAction("com.evrovan.x1.tcp.action.COMMON_ERROR");
			intent.putExtra("DATA", (String)msg.obj);
			break;
		case 3:
			intent.setAction("com.evrovan.x1.tcp.action.ACK");
			AckInfoBean acbean = (AckInfoBean) msg.obj;
			bundle = new Bundle();
			bundle.putSerializable("ackinfo", 
					(AckInfoBean)acbean);
			intent.putExtras(bundle);
			break;
		case 36:
			intent.setAction("com.evrovan.x1.tcp.action.BRIGHT");
			intent.putExtra("DATA", (String)msg.obj);
			break;
		case 29:
			intent.setAction("com.evrovan.x1.tcp.action.VOLUME");
			intent.putExtra("DATA", (String)msg.obj);
			break;
		case 4:
			intent.setAction("com.evrovan.x1.tcp.action.SHUTDOWN");
			intent.putExtra("DATA", (String)msg.obj);
			break;
		case 5:
			intent.setAction("com.evrovan.x1.tcp.action.KICKOFF");
			intent.putExtra("DATA", (String)msg.obj);
			break;
		case 41:
			intent.setAction("com.evrovan.x1.tcp.action.HANDS");
			intent.putExtra("DATA", (String)msg.obj);
			break;
		case 122:
			intent.setAction("com.evrovan.x1.tcp.action.VOICE");
			intent.putExtra("DATA", (String)msg.obj);
			break;
		case 31:
			intent.setAction("com.evrovan.x1.tcp.action.GROUP");
			ChatMsgBean bea = (ChatMsgBean) msg.obj;
			bundle = new Bundle();
			bundle.putSerializable("groupnotice", 
					(ChatMsgBean)bea);
			intent.putExtras(bundle);
			break;
		case 12:
			intent.setAction("com.evrovan.x1.tcp.action.LOCATION_UPDATE");
			PositionBean position=(PositionBean) msg.obj;
			bundle = new Bundle();
			bundle.putSerializable("appposition", 
					(PositionBean)position);
			intent.putExtras(bundle);
			break;
		case 22:
			intent.setAction("com.evrovan.x1.tcp.action.BIND");
			BindTimoConfirmBean bindtimoconfirm = (BindTimoConfirmBean) msg.obj;
			bundle =new Bundle();
			bundle.putSerializable("bindconfirm", bindtimoconfirm);
			intent.putExtras(bundle);
			break;
		case 28:
			intent.setAction("com.evrovan.x1.tcp.action.UNBIND");
			intent.putExtra("DATA", (String)msg.obj);
			break;
		case 33:
			intent.setAction("com.evrovan.x1.tcp.action.LOW_BATTERY");
			ChatMsgBean lowbattery=(ChatMsgBean) msg.obj;
			// The extra key here is the action string itself, not a bundle key.
			intent.putExtra("com.evrovan.x1.tcp.action.LOW_BATTERY", lowbattery);
			break;
		case 35:
			intent.setAction("com.evrovan.x1.tcp.action.FEEDBACK");
			FeedBackBean feedbackbean=(FeedBackBean) msg.obj;
			bundle = new Bundle();
			bundle.putSerializable("feedbackbean", 
					(FeedBackBean)feedbackbean);
			intent.putExtras(bundle);
			break;
		case 34:
			intent.setAction("com.evrovan.x1.tcp.action.NOTICE");
			RemoveOrApplyRequestBean rquestbase=(RemoveOrApplyRequestBean) msg.obj;
			// A null payload leaves the NOTICE intent without the "removeorapply" extra.
			if(rquestbase!=null)
				intent.putExtra("removeorapply", rquestbase);
			break;
		case 61:
			intent.setAction("com.evrovan.x1.tcp.action.upgrade.progress");
			FrimVersionUpgradeBean frimVersionUpgradeBean=(FrimVersionUpgradeBean) msg.obj;
			intent.putExtra("FrimVersionUpgrade", frimVersionUpgradeBean);;
			break;
		case 27: //游戏词条状态更新
			intent.setAction("com.evrovan.x1.tcp.action.GAME_STATUS");
			intent.putExtra("DATA", (String)msg.obj);
			break;
		case 62: 
			intent.setAction("com.evrovan.x1.tcp.action.permission");
			intent.putExtra("DATA", (String)msg.obj);
			break;
		case 123: //通用TCP协议
			// With a null obj this case only logs the error, and the intent keeps no action and no
			// extras.
			if(msg.obj!=null){
				TcpCommonBean tcCommonBean=(TcpCommonBean) msg.obj;
				intent.setAction("com.evrovan.x1.tcp.action.common");
				bundle = new Bundle();
				bundle.putSerializable("common_bean",(TcpCommonBean) tcCommonBean);
				intent.putExtras(bundle);
			}else{
				LogUtil.e("通用TCP协议|msg.obj为空");
			}
			break;
		default:
			break;
		}
		// Every branch of the switch, including default, reaches this send.
		LocalBroadcastManager.getInstance(AppContext.getContext())
				.sendBroadcast(intent);
	}

}
