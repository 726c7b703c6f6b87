/*
 * Worker thread that drains the UploadManager queue one task at a time. Each task's url is read as
 * a local file path and uploaded with the user's token, and rounded percent progress is broadcast
 * as it goes. On response code 200 it has ServiceHandler drop the bean from the failed-picture
 * list and copies the returned image metadata into the bean. It then saves the bean to ChatDao and
 * the session list and sends a command-122 chat packet through TCPService's handler. Failures are
 * reported through UploadManager.failed. When the queue is empty the thread stops itself, and
 * UploadManager.start makes a new one for later tasks.
 */
package com.evrovan.upd.x1.upload;

import android.os.Message;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.dataManager.ChatManager;
import com.evrovan.upd.x1.database.ChatDao;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.UploadUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadThread extends Thread {

	private String TAG = "UploadThread";
	/**
	 * Set by stopThread. It is read by the run loop and by UploadManager.start, which replaces a
	 * stopped worker.
	 */
	public boolean stop = false;
	public boolean next = false;
	/**
	 * Task currently being uploaded. setProgress also broadcasts it.
	 */
	private ChatMsgBean task = null;

	@Override
	public void run() {

		// An empty poll calls stopThread, so the loop ends after the first empty queue.
		while (!stop) {

			task = UploadManager.getInstance().getWaitTask();
			next = false;
			
			if (task != null) {
				uploading();
			} else {
				stopThread();
			}

		}
		LogUtil.e(TAG, "run stop");

	}

	private void uploading() {
		
		uploadImage(task.getUrl(), task);
			
	}
	
	private synchronized void uploadImage(String picPath, final ChatMsgBean bean) {
  	
		UploadUtil uu = new UploadUtil();
		LocalVariable localVariable=LocalVariable.getInstance();
    	// Used only to get the total byte size for the progress percentage.
    	final File file = new File(picPath);
		uu.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {

			@Override
			public void onUploadDone(int responseCode, String message) {
			}

			@Override
			public void onUploadProcess(int uploadSize) {
				// Example: uploadSize 512 of a 2048-byte file gives 25.0, which is formatted with
				// no fraction digits as "25" and stored as "25%".
				int allData = (int) file.length();
		    	float i = (float)uploadSize / allData * 100;
		    	NumberFormat formater = NumberFormat.getInstance();
		    	formater.setMaximumFractionDigits(0);

				String progress = formater.format(i);
				// A rounded value of "100" is not broadcast as progress.
				if (!progress.equals("100")) {
					bean.setUploadResult(progress + "%");
					UploadManager.getInstance().progress(bean);
				}
			}

			@Override
			public void initUpload(int fileSize) {
			}
			
		});
		// Blocks this worker until the server replies. A null result is handled as a failure
		// below.
		JSONObject resData = uu.uploadFile(picPath, URLs.IMAGE_UPLOAD, localVariable.getToken(), "file");
		try{
			if (resData != null) {
				LogUtil.e(TAG, "uploadfile respones===" + resData);
				if(resData.getInt("code")==200) {
					
					// What 1002 makes ServiceHandler remove this bean from the connection's
					// failed-picture data. That branch does not read arg1.
					Message msg = TCPService.mServiceHandler.obtainMessage();
					msg.what = 1002;
					msg.arg1 = 122;
					msg.obj =bean;
					TCPService.mServiceHandler.sendMessage(msg);
					
					JSONObject imageResData=resData.getJSONObject("data");
					// Example: if origin_url is "a.gif", both URLs become "a.gif". Otherwise
					// large_url comes from "large_url" and small_url from "origin_url".
					String large_url=imageResData.getString("origin_url").endsWith(".gif")?imageResData.getString("origin_url"):imageResData.getString("large_url");
					String small_url=imageResData.getString("origin_url");
					long height=imageResData.getLong("height");
					long width=imageResData.getLong("width");
					long image_size=imageResData.getLong("size");
					bean.setImage_id(imageResData.getString("image_id"));
					if(imageResData.getString("origin_url").endsWith(".gif")){
						bean.setLarge_url(imageResData.getString("origin_url"));
						bean.setSmall_url(imageResData.getString("origin_url"));
					}else{
						bean.setLarge_url(imageResData.getString("large_url"));
						bean.setSmall_url(imageResData.getString("origin_url"));
					}
					
					bean.setLarge_url(large_url);
					bean.setSmall_url(small_url);
					bean.setHeight(height);
					bean.setWidth(width);
					bean.setImage_size(image_size);
					// The bean is stored with its image_id and size before the chat packet is
					// sent.
					ChatDao.getInstance().replaceChat(bean);
					ChatManager.getInstance().replace2Session(bean);
					
					sendImage(bean, bean.getPoisition());
				}else if(resData.has(Constants.ERRORMSG)){
					// The server's error text is stored first so that failed keeps it instead of
					// the default message.
					bean.setUploadResult(resData.getString(Constants.ERRORMSG));
					UploadManager.getInstance().failed(bean);
					Utils.setLog("send chat image data----userid:"+LocalVariable.getInstance().getLocalUserId()
							+"\n response code:"+resData.getInt("code")+"\n response msg:"+resData.getString(Constants.ERRORMSG));
				}else{
					UploadManager.getInstance().failed(bean);
				}
				
			} else {
				UploadManager.getInstance().failed(bean);
			}
			
		}catch(JSONException e){
			e.printStackTrace();
			UploadManager.getInstance().failed(bean);
		}
    }
	
	/**
	 * Builds the chat JSON around the uploaded image_id. Any exception here, including a user id
	 * that Long.valueOf cannot parse, is only printed, and the task is not reported as failed.
	 */
	private void sendImage(final ChatMsgBean bean, final int type) {
	    	
			JSONObject data=new JSONObject();
			try {
				data.put("id", bean.getId());
				data.put("chat_type",bean.getChatStyle());
				data.put("content_type", bean.getChattypeForServer());
				data.put("from_user_id", Long.valueOf(bean.getUserid()));
				data.put("to_id", Long.valueOf(bean.getToId()));
				data.put("stamp", System.currentTimeMillis());
				JSONObject imageContent=new JSONObject();
				imageContent.put("image_id", bean.getImage_id());
				data.put("content", imageContent);
				// The packet is built for command 122 and queued on TCPService's handler, which
				// writes it to the socket on its own thread.
				byte[] sendData=Utils.createChatPacket(122, data, null);
				Message msg = TCPService.mServiceHandler.obtainMessage();
				msg.what=TCPService.TCP_SEND;
				msg.arg1=122;
				msg.obj=sendData;
				TCPService.mServiceHandler.sendMessage(msg);
				Utils.setLog("send chat data----userid:"+LocalVariable.getInstance().getLocalUserId()+"\n type:"
						+bean.getChattypeForServer()+"\n parsedata:"+data.toString());
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    
	    }
	
	public void stopThread() {
		// The flag is set before the interrupt so the run loop exits even if the interrupt wakes a
		// blocked call.
		stop = true;
		interrupt();
	}

	public void next() {
		next = true;
	}

	/**
	 * Both parameters are ignored. It broadcasts the current task as it stands.
	 */
	public void setProgress(int progress, int state) {
		UploadManager.getInstance().progress(task);
	}

	public boolean isWork() {
		// A thread that has been created but not started, and not yet stopped, also counts as
		// working.
		return this.isAlive() || !this.stop;
	}
}
