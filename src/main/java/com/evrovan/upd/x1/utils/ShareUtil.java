/*
 * Captures pictures and builds share requests for WeChat and Weibo, either through an
 * IShareManager or directly through the Weibo SDK. One shared instance holds the current picture
 * in mBitmap, its saved copy at shareImgPath, and a map from feed id to thumbnail URL. Callers
 * first capture a view or pass a bitmap, which fills the picture state. A bottom dialog then sets
 * Constants.shareType and starts ShareActivity, whose calls into the share methods read that
 * picture back. WeChat thumbnails are shrunk until their bytes are at most 32000, and clearBitmap
 * resets the picture state between shares.
 */
package com.evrovan.upd.x1.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.entity.WeChatShareObject;
import com.evrovan.passportsdk.share.entity.WeiboShareObject;
import com.evrovan.passportsdk.share.manager.IShareManager;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.ShareType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.ShareActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.manager.TaskManager;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

import java.io.File;
import java.util.HashMap;

public final class ShareUtil {
    /**
     * Eagerly created singleton, so mBitmap and hmThumbnails are shared by every caller of
     * getInstance.
     */
    private static ShareUtil instance = new ShareUtil();

    public static ShareUtil getInstance() {
        return instance;
    }

    /**
     * Maps a feed id to its thumbnail image URL; setHmBitmap fills it and getThumbnail reads it,
     * so an unregistered id hands a null URL to the image loader.
     */
    public HashMap<Long,String> hmThumbnails = new HashMap<>();

    /**
     * Fixed file under the app directory where each capture is written, overwriting the last one,
     * and from which WeChat image shares read the picture back.
     */
    public static final String shareImgPath = AppContext.getInstance().getDirFile() + "/shareImage.png";
    /**
     * Picture for the next share, set by a view capture, by popShareType(Activity, Bitmap), by
     * setThumbBitmap or by a loaded feed thumbnail; it serves as the Weibo image and as the
     * thumbnail source.
     */
    private Bitmap mBitmap;

    private void _popShareType(final Activity activity) {
        _popShareType(activity, null);
    }

    /**
     * Shows the share dialog, and on a platform tap records the choice in Constants.shareType and
     * starts ShareActivity with the saved image path and the optional text; the cancel row closes
     * the dialog without reaching this listener.
     */
    private void _popShareType(final Activity activity, final String content) {
        ShareUtil.showShareDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.wxpyqlayout) {
                    Constants.shareType = ShareType.WECHAT_MOMENT;
                } else if(v.getId() == R.id.wxhylayout) {
                    Constants.shareType = ShareType.WECHAT_SESSION;
                } else if(v.getId() == R.id.sinabloglayout) {
                    Constants.shareType = ShareType.SINA_WEIBO;
                }
                Intent intent = new Intent();
                intent.setClass(activity, ShareActivity.class);
                intent.putExtra("share_web_page", false);
                intent.putExtra("share_type", Constants.shareType.getValue());
                // Null or empty content is left out of the intent, so both the one-argument
                // overload and the empty string passed by popShareType(BaseActivity, View) send no
                // text.
                if(!TextUtils.isEmpty(content)) {
                    intent.putExtra("share_content", content);
                }
                intent.putExtra("share_image", shareImgPath);
                activity.startActivity(intent);
            }
        });
    }

    public void popShareType(final BaseActivity activity, View view) {
        popShareType(activity, view,"");
    }

    /**
     * Renders the view to the image file on a background task first, so the dialog only opens
     * after shareImgPath has been written.
     */
    public void popShareType(final BaseActivity activity, View view, final String content) {
        transformView2ImageFile(activity, view, new ITransformFinishListener() {
            @Override
            public void onFinish() {
                _popShareType(activity, content);
            }
        });
    }

    /**
     * Uses a ready bitmap instead of capturing a view; a null bitmap clears mBitmap but leaves any
     * earlier file at shareImgPath in place.
     */
    public void popShareType(Activity activity, Bitmap bmp) {
        setThumbBitmap(bmp);
        if(bmp != null) {
            ScreenShot.savePic(bmp, ShareUtil.shareImgPath);
        }
        _popShareType(activity);
    }

    public void setThumbBitmap(Bitmap bmp){
        mBitmap = bmp;
    }

    /**
     * Any type other than SINA_WEIBO goes to WeChat, and Moments is chosen only for WECHAT_MOMENT.
     */
    public void shareImage(Activity activity, ShareType share, IShareManager manager,String weiboText, IResponseUIListener listener) {
        if(share == ShareType.SINA_WEIBO){
            shareImageToWeibo(activity, manager,weiboText, listener);
        } else {
            shareImageToWeChat(manager, share == ShareType.WECHAT_MOMENT, listener);
        }
    }

    /**
     * Passing null to getThumbBitmap makes the thumbnail the launcher icon; the description fills
     * both description and extInfo.
     */
    public void shareFile2WX(IShareManager manager, String transaction,String description,String filePath, IResponseUIListener listener){
        WeChatShareObject weChatShareObject = new WeChatShareObject();
        weChatShareObject.shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_FILE;
        weChatShareObject.title = transaction;
        weChatShareObject.description = description;
        weChatShareObject.extInfo = description;
        weChatShareObject.filePath = filePath;
        weChatShareObject.thumbByte = getThumbBitmap(null);
        manager.share(weChatShareObject, listener);
    }

    /**
     * The image is mBitmap when one is set and is otherwise left unset, while the thumbnail is the
     * launcher icon in both cases.
     */
    public void shareImageToWeibo(Activity activity, IShareManager manager, String transaction, IResponseUIListener listener) {
        WeiboShareObject weiboShareObject = new WeiboShareObject();
        weiboShareObject.shareType = IShareManager.ShareType.SHARE_TO_WEIBO_TYPE_IMAGE;
        weiboShareObject.activity = activity;
        weiboShareObject.text = transaction;
        if(mBitmap != null){
            weiboShareObject.imageBmp = mBitmap;
        }
        weiboShareObject.thumbBmp = BitmapFactory.decodeResource(
                AppContext.getContext().getResources(), R.drawable.ic_launcher);
        manager.share(weiboShareObject,listener);
    }

    /**
     * Reads the picture back from shareImgPath rather than mBitmap, so the file must be written
     * first; a missing or undecodable file sends the request with no image and no thumbnail.
     */
    public void shareImageToWeChat(IShareManager manager,  boolean shareMoments,IResponseUIListener listener) {
        WeChatShareObject weChatShareObject = new WeChatShareObject();
        weChatShareObject.shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_IMAGE;
        weChatShareObject.scene = shareMoments;
        if(new File(shareImgPath).exists()) {
            weChatShareObject.imageBmp = BitmapFactory.decodeFile(shareImgPath);
            if(weChatShareObject.imageBmp != null) {
                weChatShareObject.thumbByte = getThumbBitmap(weChatShareObject.imageBmp);
            }
        }
        manager.share(weChatShareObject,listener);
    }

    /**
     * Shows a platform-specific toast instead when the target app is not installed. A feed of type
     * 3 is shared at once, with the transaction text and the share URL. Any other feed first loads
     * its thumbnail through getThumbnail, which then shares the feed's own share_content.
     */
    public void shareBlogMuti(Activity activity, IShareManager manager,
                              ShareType share, String transaction, FeedItemBean feedItemBean, IResponseUIListener listener) {
        if (manager.isInstalled(activity)) {
            Logu.d("shareBlogMuti " + transaction + ", " + feedItemBean.share_content);
            Constants.shareType = share;
            if(feedItemBean.getFeed_type() == 3){
                if (share == ShareType.SINA_WEIBO) {
                    shareImageToWeibo(activity, manager, transaction + feedItemBean.share_url, listener);
                } else {
                    // The transaction serves as both title and description, and the thumbnail
                    // comes from whatever mBitmap holds at this moment.
                    shareUrl2WX(manager, transaction, transaction, feedItemBean.share_url, share == ShareType.WECHAT_MOMENT, listener);
                }
            }else {
                getThumbnail(activity, manager, share, feedItemBean, listener);
            }
        } else {
            if (share == ShareType.SINA_WEIBO) {
                ToastUtil.showShort(R.string.noinstalledsina);
            } else {
                ToastUtil.showShort(R.string.noinstalledweixin);
            }
        }
    }

    /**
     * Weibo through its own share API (WeiboShareActivity): a web page with its title and description.
     */
    public void sendWebUrlToWB(Activity activity, IWeiboShareAPI api, String url, String title, String desc) {
        TextObject text = new TextObject();
        text.title = title;
        text.description = desc;
        text.actionUrl = url;
        // Title and URL are joined by one space, e.g. the title "News" gives "News " followed by
        // the URL.
        text.text = title + " " + url;
        sendToWeibo(activity, api, text);
    }

    /**
     * A text, with the captured picture (or the launcher icon) as its thumbnail; type is the
     * ShareType's value.
     */
    public void shareBlog(Activity activity, IWeiboShareAPI api, int type, String content) {
        Logu.d("shareBlog type=" + type);
        TextObject text = new TextObject();
        text.text = content;
        text.setThumbImage(getThumbBitmap());
        sendToWeibo(activity, api, text);
    }

    /**
     * A feed: its text and its share page.
     */
    public void shareBlogMuti(Activity activity, IWeiboShareAPI api, int type, String content, FeedItemBean feedItemBean) {
        // The share URL is appended to the content with no separator between them.
        shareBlog(activity, api, type, content + feedItemBean.share_url);
    }

    private void sendToWeibo(Activity activity, IWeiboShareAPI api, TextObject text) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = text;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds gives each request its own transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        api.sendRequest(activity, request);
    }

    private void shareUrl2WX(IShareManager manager, String transaction,String description,
                               String shareUrl, boolean shareMoments, IResponseUIListener listener) {
        WeChatShareObject weChatShareObject = new WeChatShareObject();
        weChatShareObject.shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_WEBPAGE;
        weChatShareObject.title = transaction;
        weChatShareObject.description = description;
        weChatShareObject.scene = shareMoments;
        weChatShareObject.webpageUrl = shareUrl;
        // The thumbnail is mBitmap, or the launcher icon when it is null, reduced to at most 32000
        // bytes.
        weChatShareObject.thumbByte = getThumbBitmap(mBitmap);
        manager.share(weChatShareObject, listener);
    }

    private void shareUrl2Weibo(Activity activity,IShareManager manager, String transaction,String description,
                              String shareUrl, IResponseUIListener listener) {
        Logu.d("title=" + transaction);
        WeiboShareObject weiboShareObject = new WeiboShareObject();
        weiboShareObject.shareType = IShareManager.ShareType.SHARE_TO_WEIBO_TYPE_WEBPAGE;
        weiboShareObject.title = transaction;
        weiboShareObject.description = description;
        weiboShareObject.text = transaction;
        weiboShareObject.webpageUrl = shareUrl;
        weiboShareObject.activity = activity;
        // Unlike the WeChat path, the Weibo web page thumbnail is the full-size Bitmap and not a
        // reduced byte array.
        weiboShareObject.thumbBmp =getThumbBitmap();
        manager.share(weiboShareObject, listener);
    }

    /**
     * Returns mBitmap itself and decodes the launcher icon only when no picture is set.
     */
    private Bitmap getThumbBitmap(){
        Bitmap bitmap = null;
        if(mBitmap == null) {
            bitmap = BitmapFactory.decodeResource(
                    AppContext.getContext().getResources(), R.drawable.ic_launcher);
        }else {
            bitmap = mBitmap;
        }
        return bitmap;
    }

    /**
     * Encodes a thumbnail 150 px wide with the source aspect ratio, then cuts the width by a fifth
     * on each pass until the bytes are at most 32000. E.g. a 1080x1920 source starts at 150x266;
     * if that is too large, the next passes try 120x213 and then 96x170.
     */
    private byte[] getThumbBitmap(Bitmap bitmap){
        if(bitmap == null) {
            bitmap = BitmapFactory.decodeResource(
                    AppContext.getContext().getResources(), R.drawable.ic_launcher);
        }

        int imageWidth = bitmap.getWidth();
        int imageHeigth = bitmap.getHeight();

        // A float, so the repeated 0.8 factors build up without truncation, and only each pass's
        // int cast rounds down.
        float thumbWidth = 150.0f;

        byte[] data = ImageUtil.bmpToByteArray(CutPicture(bitmap,
                150, (int) (150.0f / imageWidth * imageHeigth)), true);

        // 缩小缩略图直到其数据不超过32000字节
        while (data.length > 32000) {
            thumbWidth *= 0.8f;
            data = ImageUtil.bmpToByteArray(CutPicture(bitmap, (int) thumbWidth,
                    (int) (thumbWidth / imageWidth * imageHeigth)), true);
        }
        return data;
    }


    /**
     * 缩放图片
     */
    public static Bitmap CutPicture(Bitmap bitmap, int x, int y) {

        // A null source gives null rather than an exception.
        if (bitmap == null)
            return null;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The two axes are scaled separately, e.g. 1080 wide to 150 gives about 0.139, so the
        // output takes the requested proportions; the final true asks createBitmap to filter while
        // scaling.
        float scaleWidht = ((float) x / w);
        float scaleHeight = ((float) y / h);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidht, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    private String buildTransaction(final String type) {
        // A null type gives the bare millisecond time, and otherwise the type is put in front of
        // those digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Sends a web page share for the chosen platform; any other ShareType value sends nothing and
     * never calls the listener.
     */
    public void shareWebUrl(Activity activity,ShareType shareType,IShareManager manager, String title,
                String description, String url, IResponseUIListener listener){
        switch (shareType){
            case SINA_WEIBO:
                shareUrl2Weibo(activity,manager, title, description, url, listener);
                break;
            case WECHAT_MOMENT:
                shareUrl2WX(manager, title, description, url, true, listener);
                break;
            case WECHAT_SESSION:
                shareUrl2WX(manager, title, description, url, false, listener);
                break;
            default:
                break;
        }
    }

    public interface ITransformFinishListener {
        void onFinish();
    }

    /**
     * Shows the loading state, renders the view on a background task, then goes back to the UI
     * thread to hide loading and call the listener; the listener runs even when the capture left
     * no file.
     */
    public void transformView2ImageFile(final TimoActivity activity, final View view, final ITransformFinishListener listener) {
        activity.showLoading();
        TaskManager.addBgTask(new Runnable() {
            @Override
            public void run() {
                transformView2ImageFile(view);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        if(listener != null) {
                            listener.onFinish();
                        }
                    }
                });
            }
        });
    }

    public void transformView2ImageFile(View view1) {
        // Refuses to run on the main looper's thread by throwing NetworkOnMainThreadException, so
        // callers must reach it through a background task.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new NetworkOnMainThreadException();
        }
        ScrollView scrollView = null;
        ListView listView = null;
        View view = null;
        // ScrollView and ListView are checked first, each with its own ScreenShot helper, and any
        // other view uses getViewBitmap; a null view matches no branch and leaves mBitmap
        // unchanged before the save.
        if(view1 instanceof ScrollView) {
            scrollView = (ScrollView) view1;
        } else if(view1 instanceof ListView) {
            listView = (ListView) view1;
        } else {
            view = view1;
        }

        if(scrollView != null) {
            mBitmap = ScreenShot.getBitmapByView(scrollView);
        } else if(view != null) {
            mBitmap = ScreenShot.getViewBitmap(view);
        } else if(listView != null) {
            mBitmap = ScreenShot.getbBitmap(listView);
        }
        ScreenShot.savePic(mBitmap, ShareUtil.shareImgPath);
        // Shows a toast when the save left no file at the path.
        if(!new File(shareImgPath).exists()) {
            ToastUtil.showShort("图片不存在");
        }
    }

    /**
     * Drops the picture in memory and deletes the saved file, so a WeChat image share finds no
     * picture until a new one is written.
     */
    public void clearBitmap(){
        Logu.d();
        if(mBitmap != null){
            mBitmap = null;
        }
        File file = new File(shareImgPath);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Loads the feed's thumbnail URL registered in hmThumbnails and shares once loading ends; a
     * failed load is routed to onLoadingComplete with null, so the share still goes out.
     */
    public void  getThumbnail(final Activity activity, final IShareManager manager, final ShareType share,final FeedItemBean feedItemBean, final IResponseUIListener listener){
        ImageLoader.getInstance().loadImage(hmThumbnails.get(feedItemBean.getId()),new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null image keeps the previous mBitmap, which may still hold the picture from
                // an earlier share.
                if(loadedImage != null){
                    mBitmap = loadedImage;
                }
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (share == ShareType.SINA_WEIBO) {
                    shareImageToWeibo(activity, manager,feedItemBean.share_content + feedItemBean.share_url, listener);
                } else {
                    shareUrl2WX(manager, feedItemBean.share_content, feedItemBean.share_content, feedItemBean.share_url, share == ShareType.WECHAT_MOMENT, listener);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                onLoadingComplete(imageUri, view, null);
            }
        });
    }

    /**
     * Records the thumbnail URL for a feed id, and a second call for the same id replaces the
     * earlier URL.
     */
    public void setHmBitmap(long id,String url){
        hmThumbnails.put(id,url);
    }

    /**
     * Shows a full-width dialog anchored to the bottom. Each of the three platform rows closes it
     * before passing the clicked view to onClickListener, and the cancel row only closes it.
     */
    public static void showShareDialog(final Activity activity, final View.OnClickListener onClickListener) {
        final AlertDialog d = new AlertDialog.Builder(activity, R.style.BottomDialog).create();
        d.show();
        Window window = d.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.sharechoicepopup);
        window.setGravity(Gravity.BOTTOM);
        View.OnClickListener wxcloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
                if(onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        };
        window.findViewById(R.id.wxhylayout).setOnClickListener(wxcloseListener);
        window.findViewById(R.id.wxpyqlayout).setOnClickListener(wxcloseListener);
        window.findViewById(R.id.sinabloglayout).setOnClickListener(wxcloseListener);
        window.findViewById(R.id.cancellayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
            }
        });
    }

    /**
     * Same dialog, but a platform tap sets Constants.shareType, starts ShareActivity with the page
     * title, description and URL, and logs the click under tspm with a tag for that platform.
     */
    public static void showShareDialog(final Activity activity, final String tspm, final String title, final String desc, final String url) {
        final AlertDialog d = new AlertDialog.Builder(activity, R.style.BottomDialog).create();
        d.show();
        Window window = d.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.sharechoicepopup);
        window.setGravity(Gravity.BOTTOM);
        View.OnClickListener wxcloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
                // Stays empty only for a click from an id not handled below; each of the three
                // platform rows sets a tag.
                String tag = "";
                if(v.getId() == R.id.wxpyqlayout) {
                    Constants.shareType = ShareType.WECHAT_MOMENT;
                    tag = "wxtimeline";
                } else if(v.getId() == R.id.wxhylayout) {
                    Constants.shareType = ShareType.WECHAT_SESSION;
                    tag = "wxscenesession";
                } else if(v.getId() == R.id.sinabloglayout) {
                    Constants.shareType = ShareType.SINA_WEIBO;
                    tag = "weibotimeline";
                }
                ShareActivity.startActivity(activity, title, desc, url, Constants.shareType);
                TracLog.opClick(tspm, tag);
            }
        };
        window.findViewById(R.id.wxhylayout).setOnClickListener(wxcloseListener);
        window.findViewById(R.id.wxpyqlayout).setOnClickListener(wxcloseListener);
        window.findViewById(R.id.sinabloglayout).setOnClickListener(wxcloseListener);
        window.findViewById(R.id.cancellayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
            }
        });
    }
}
