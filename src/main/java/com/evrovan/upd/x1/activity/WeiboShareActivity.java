/*
 * Forwards share content from the launching intent to the Weibo client and reacts to the client's
 * answer. onCreate creates and registers the share API and passes the launch intent to
 * handleWeiboResponse. initData then picks one of three ShareUtil calls from the intent extras.
 * When Weibo returns, onNewIntent gives the new intent to the same handler, which calls
 * onResponse. For the three known result codes, onResponse shows a toast or logs through TracLog,
 * then finishes the activity.
 */
package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.TracLog;

import java.io.File;

public class WeiboShareActivity  extends Activity implements IWeiboHandler.Response{
    /**
     * Set by regToSinaWb; initData and onNewIntent use it without a null check, so regToSinaWb has
     * to run first.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    private String shareImgPath;
    private int from_share;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weiboshare);
        // Must come before initData, which checks client support through mWeiboShareAPI and hands
        // it to ShareUtil.
        regToSinaWb();
        initData();

    }

    private void regToSinaWb() {
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();  // 将应用注册到微博客户端
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);// 当 Activity 被重新启动时接收上一个 Activity 的 intent
    }



    private void initData() {
        // Any file already at this external-storage path is deleted before a new share starts.
        shareImgPath = Environment.getExternalStorageDirectory()+"/shareImage.png";
        File file = new File(shareImgPath);
        if (file.exists()) {
            file.delete();
        }

        if (mWeiboShareAPI.isWeiboAppSupportAPI()) { // 检查微博客户端是否支持 API 调用
            Intent intent = getIntent();
            if (intent != null) {
                // A missing extra gives -1, and every value except 1, -1 included, takes the
                // content branch.
                from_share = intent.getIntExtra("from_share", -1);
                if (from_share==1){//单独分享网页
                    String title = intent.getStringExtra("title");
                    String desc = intent.getStringExtra("desc");
                    String url = intent.getStringExtra("url");

                    ShareUtil.getInstance().sendWebUrlToWB(this, mWeiboShareAPI,url,title,desc);
                }else {
                    String content = intent.getStringExtra("content");
                    int type = intent.getIntExtra("type", 0);
                    // Zero or a missing extra means plain content or a single image. Any other
                    // number means several images taken from the serialized "Feed" extra, which is
                    // passed on as null if it is absent.
                    int flag = intent.getIntExtra("photos", 0);

                    if (flag == 0) {//单独的分享内容or单张图片
                        ShareUtil.getInstance().shareBlog(this, mWeiboShareAPI, type, content);
                    } else {//多张图片
                        FeedItemBean from_feed = (FeedItemBean) intent.getSerializableExtra("Feed");

                        ShareUtil.getInstance().shareBlogMuti(this, mWeiboShareAPI, type, content, from_feed);
                    }
                }
            }
        } else {
            // Without a supported Weibo client nothing is shared and the activity closes at once.
            Toast.makeText(this, R.string.noinstalledsina, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse(BaseResponse)}；失败返回 false，不调用上述回调
        setIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }


    /**
     * 接收微博客户端分享后返回的结果。
     *
     * @param baseResponse 微博返回数据对象
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Cleared for every result code, including codes that fall through to the default branch.
        Constants.shareType = null;
        switch (baseResponse.errCode) {
            case 0: // 成功
                // Only the success code sets this flag; nothing in this class sets it back to
                // false.
                Constants.shareFlag = true;
                Toast.makeText(this, "分享成功",
                        Toast.LENGTH_LONG).show();
                ShareUtil.getInstance().clearBitmap();
                TracLog.opShow("app", "weibosharesuccess");
                finish();
                break;
            case 1: // 取消
                TracLog.opShow("app", "weibosharefuailed-" + baseResponse.errCode);
                finish();
                break;
            case 2: // 失败
                Toast.makeText(this, "分享失败",
                        Toast.LENGTH_LONG).show();
                TracLog.opShow("app", "weibosharefuailed-" + baseResponse.errCode);
                finish();
                break;
            // Any other code leaves the activity open and waiting.
            default:

                break;
        }
    }
}
