/* Stand-in for the passport SDK's WeChat share content. */
package com.evrovan.passportsdk.share.entity;

import android.graphics.Bitmap;

import com.evrovan.passportsdk.share.manager.IShareManager;

public class WeChatShareObject {
    public IShareManager.ShareType shareType;
    public boolean scene;
    public String title;
    public String description;
    public String extInfo;
    public String filePath;
    public String webpageUrl;
    public Bitmap imageBmp;
    public byte[] thumbByte;
}
