/* Stand-in for the passport SDK's Weibo share content. */
package com.evrovan.passportsdk.share.entity;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evrovan.passportsdk.share.manager.IShareManager;

public class WeiboShareObject {
    public IShareManager.ShareType shareType;
    public Activity activity;
    public String title;
    public String description;
    public String text;
    public String webpageUrl;
    public Bitmap imageBmp;
    public Bitmap thumbBmp;
}
