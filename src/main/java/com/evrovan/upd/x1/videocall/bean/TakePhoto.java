/*
 * Mutable holder for a screenshot: who took it, the bitmap, its stored path, and a type matching
 * TYPE_ONEKEYHOME or TYPE_VIDEOCALL.
 */
package com.evrovan.upd.x1.videocall.bean;

import android.graphics.Bitmap;

/**
 * Description: 拍照通知对应的数据
 */
public class TakePhoto {
	public static final String TYPE_ONEKEYHOME = "onekeyhome";
	public static final String TYPE_VIDEOCALL = "videocall";

	public String userID;//拍照人的ID
	public Bitmap bitmap;//对应的截图
	public String picPath;//对应的截图存储路径
	public String type;//一键回家或视频通话

	public boolean takePhotoNotBegin=false;//拍照信息同时涉及视频通话和一键回家时使用，保证只有一张图片被处理

}
