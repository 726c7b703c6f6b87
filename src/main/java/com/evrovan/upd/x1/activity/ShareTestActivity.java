/*
 * Test screen that shares one fixed family-voice entry to WeChat or Weibo and shows the client's
 * reply as a toast. onCreate builds the two SDK handles. Both onCreate and onNewIntent pass the
 * current intent to each SDK, so a reply that relaunches this activity reaches onResp for WeChat
 * or onResponse for Weibo. onClick routes the buttons: the two WeChat buttons choose chat or
 * timeline, the first Weibo button asks for voice sharing, and the last runs a URL-matching scan.
 * Message text reads the shared Constants.aui user record, which must be filled before any share
 * button is pressed.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareTestActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response, IWXAPIEventHandler {

    private static final String TAG = ShareTestActivity.class.getSimpleName();

    private Button shareWxFbButton, shareWxButton, shareSinaWbvButton, shareSinaWbmButton;

    /**
     * 微信分享Api
     */
    private IWXAPI wxApi;

    /**
     * 微博分享Api
     */
    private IWeiboShareAPI weiboApi = null;

    /**
     * Used only inside the Weibo text; the music and voice objects repeat the same link as their
     * own literals.
     */
    private String voiceUrl = "http://media.example/13007/timo-test/share_c7bc5d33-7d6c-4d28-b221-c0afc689c3c0.mp3";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sharetest);

        // Since Honeycomb the platform rejects network use on the main thread; permitting
        // everything lets the synchronous avatar download in shareMusicToWx run from a click
        // handler.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("分享");

        initViews();
        // Both SDK handles must exist before onNewIntent or any share click, because those paths
        // use wxApi and weiboApi without a null check.
        initWxApi();
        initWeiboApi();
    }

    private void initViews() {
        shareWxFbButton = (Button) findViewById(R.id.sharewxfbtn);
        shareWxFbButton.setOnClickListener(this);
        shareWxButton = (Button) findViewById(R.id.sharewxbtn);
        shareWxButton.setOnClickListener(this);
        //微博语音分享
        shareSinaWbvButton = (Button) findViewById(R.id.sharesinawbvbtn);
        shareSinaWbvButton.setOnClickListener(this);

        shareSinaWbmButton = (Button) findViewById(R.id.sharesinawbmbtn);
        shareSinaWbmButton.setOnClickListener(this);
    }

    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Handling the launch intent here covers a reply that arrives as the intent which created
        // the activity, not only as a later onNewIntent.
        wxApi.handleIntent(getIntent(), this);
    }

    private void initWeiboApi() {
        //创建微博SDK接口
        weiboApi = WeiboShareSDK.createWeiboAPI(ShareTestActivity.this, "YOUR_WEIBO_APP_KEY");
        //处理微博客户端的回调
        weiboApi.handleWeiboResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Storing the new intent keeps getIntent returning the latest one; otherwise it would
        // still return the launch intent.
        setIntent(intent);

        wxApi.handleIntent(intent, this);
        //接收微博客户端请求时，回调方法会被触发
        weiboApi.handleWeiboResponse(intent, this);//当前类需要实现 IWeiboHandler.Response

    }

    /**
     * Decription:分享给微信音乐
     *
     * @param isSession true:分享到会话  false:分享到朋友圈
     */
    private void shareMusicToWx(boolean isSession) {
        // 检查手机或者模拟器是否安装了微信
        if (wxApi.isWXAppInstalled()) {
            // musicUrl is the page opened from the card, and musicDataUrl is the audio stream that
            // WeChat plays.
            WXMusicObject music = new WXMusicObject();
            music.musicUrl = "http://www.site.example";
            music.musicDataUrl = "http://media.example/13007/timo-test/share_c7bc5d33-7d6c-4d28-b221-c0afc689c3c0.mp3";
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.title = "我家趣事一萝筐";
            // Constants.aui must be non-null here; a null userName is concatenated as the
            // text "null".
            msg.description = Constants.aui.userName + "的家庭语音分享";
            // The launcher icon is the fallback thumbnail. It is replaced only when userIcon is
            // non-empty and the blocking loadImageSync call returns a bitmap, so a failed download
            // still sends the icon.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            //有头像时优先使用头像作为缩略图
            if (!Utils.isEmpty(Constants.aui.userIcon)) {
                Bitmap drawable = ImageLoader.getInstance().loadImageSync(Constants.aui.userIcon);

                if (drawable != null) {
                    thumb = drawable;
                }
            }
            // The chosen bitmap is serialized into thumbData, the only form in which the WeChat
            // message carries a thumbnail.
            msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = generateTransaction("music");
            req.message = msg;
            // true selects WXSceneSession, a chat; false selects WXSceneTimeline. The sharewxfbtn
            // button passes true and sharewxbtn passes false.
            req.scene = isSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        } else {
            Toast.makeText(ShareTestActivity.this, "微信客户端不支持 SDK 分享或微信客户端未安装或微信客户端是非官方版本。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Description:分享内容到微博
     *
     * @param flag 1:只分享语音  其他:只分享音乐
     */
    private void shareToWeibo(int flag) {
        // 检查手机或者模拟器是否安装了微博
        if (weiboApi.isWeiboAppSupportAPI()) {
            int supportApi = weiboApi.getWeiboAppSupportAPI();

            LogUtil.d("新浪微博 supportApi===" + supportApi);
            // Voice is sent only when both hold: supportApi is at least 10351 and flag is 1. For
            // example, supportApi 10351 with flag 1 sends voice, the same level with flag 2 sends
            // music, and 10000 sends music for any flag.
            if (supportApi >= 10351) {
                if (flag == 1) {
                    sendVoiceToWeibo();
                } else {
                    sendMusicToWeibo();
                }
            } else {
                sendMusicToWeibo();
            }
        } else {
            Toast.makeText(ShareTestActivity.this, "新浪微博客户端不支持 SDK 分享或新浪微博客户端未安装或新浪微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decription:构建文本对象
     */
    private TextObject buildTextObject() {
        TextObject textObject = new TextObject();

        // The user name and voiceUrl are joined with no separator, so the link starts straight
        // after the last character of the name.
        String text = "我正在听糖猫语音(分享自@" + Constants.aui.userName + voiceUrl + ")";
        textObject.text = text;
        return textObject;
    }

    /**
     * Description:分享语音到微博
     */
    private void sendVoiceToWeibo() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = buildTextObject();
        weiboMessage.mediaObject = buildVoiceObject();

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction id is the current millisecond count, so two sends within the same
        // millisecond would carry the same id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        weiboApi.sendRequest(ShareTestActivity.this, request);
    }

    /**
     * Description:分享音乐到微博
     */
    private void sendMusicToWeibo() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = buildTextObject();
        weiboMessage.mediaObject = buildMusicObject();

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        weiboApi.sendRequest(ShareTestActivity.this, request);
    }

    /**
     * Decription:构建音乐媒体数据对象
     */
    private MusicObject buildMusicObject() {
        MusicObject object = new MusicObject();
        // A new GUID is generated on every call, so each shared object gets its own identity.
        object.identify = Utility.generateGUID();
        object.title = "我家趣事一萝筐";
        object.description = Constants.aui.userName + "的家庭语音分享";

        // The cast requires ic_launcher to decode to a BitmapDrawable; any other drawable type
        // throws ClassCastException here. buildVoiceObject makes the same assumption.
        Bitmap thumb = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
        object.setThumbImage(thumb);

        object.actionUrl = "http://media.example/13007/timo-test/share_c7bc5d33-7d6c-4d28-b221-c0afc689c3c0.mp3";
        object.dataUrl = "www.site.example";
        object.dataHdUrl = "www.baidu.com";
        object.duration = 10;
        object.defaultText = "Music 默认文案";
        return object;
    }

    /**
     * Decription:构建语音媒体数据对象
     */
    private VoiceObject buildVoiceObject() {
        VoiceObject object = new VoiceObject();
        object.identify = Utility.generateGUID();
        object.title = "我家趣事一萝筐";
        object.description = Constants.aui.userName + "的家庭语音分享";

        Bitmap thumb = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
        object.setThumbImage(thumb);

        object.actionUrl = "http://media.example/13007/timo-test/share_c7bc5d33-7d6c-4d28-b221-c0afc689c3c0.mp3";
        object.dataUrl = "www.site.example";
        object.dataHdUrl = "www.baidu.com";
        object.duration = 10;
        object.defaultText = "Voice 默认文案";
        return object;
    }

    // ----------------------Weixin------------------------

    private String generateTransaction(String type) {
        // A null type gives only the millisecond count. "music" gives "music" followed by that
        // count, as shareMusicToWx requests.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.d(TAG, "resp.errcode===" + resp.errCode + "\n resp.errstr===" + resp.errStr);
        // Any errCode other than the three cases below leaves the toast text as "default".
        String errorCode = "default";
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                errorCode = "err_auth_denied";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                errorCode = "操作取消";
                break;
            case BaseResp.ErrCode.ERR_OK:
                errorCode = "分享成功";
                break;
        }

        Toast.makeText(this, errorCode, Toast.LENGTH_LONG).show();

    }

    // ----------------------Weibo------------------------

    /**
     * Description:接收微博客户端请求的数据。
     * 当微博客户端唤起当前第三方应用并进行分享时，该方法被调用。
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Only codes 0, 1 and 2 produce a toast; any other code returns silently.
        switch (baseResponse.errCode) {
            case 0:
                Toast.makeText(ShareTestActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(ShareTestActivity.this, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(ShareTestActivity.this, "分享失败", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The title-bar back icon sends its clicks here because onCreate registered this
            // activity as its listener through setTitleLeftIv.
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.sharewxfbtn:
                shareMusicToWx(true);
                break;
            case R.id.sharewxbtn:
                shareMusicToWx(false);
                break;
            //微博语音分享
            case R.id.sharesinawbvbtn:

                shareToWeibo(1);

                break;
            case R.id.sharesinawbmbtn:

                // This button does not share anything; it runs the URL scan, which prints to
                // standard output.
                matchUrls();

                break;
            default:
                break;
        }
    }

    private void matchUrls() {
        String text = "示例博客http://blog.example百度http://www.baidu.com百度http://www.baidu.com8888";
        Pattern pattern = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?");
        Matcher matcher = pattern.matcher(text);
        // Each find resumes after the previous match and prints the matched text with its start
        // index and exclusive end index.
        while (matcher.find()) {
            System.out.println(matcher.group() + "," + matcher.start() + "," + matcher.end());
        }
    }

}
