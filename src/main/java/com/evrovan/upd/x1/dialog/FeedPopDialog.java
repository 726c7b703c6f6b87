/*
 * Builds the pop-up menus for a feed item (retry or delete, share or delete, delete only, and a
 * delete confirmation), which report the user's choice through small listener interfaces.
 * showShareDialog starts the sharing path: the chosen channel is written to the shared
 * Constants.shareType, and shareTo checks the network and routes by feed type. loadImage or
 * loadVideoImage then fills a share layout with author, time, text and the given bitmap. That
 * layout is added to the caller's parent view and captured to an image file by ShareUtil after a
 * short delay. ShareActivity is then started with the channel, and parent is emptied.
 */
package com.evrovan.upd.x1.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.ShareType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.ShareActivity;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.views.FeedDataView;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

public class FeedPopDialog {

    /**
     * Offers retry or delete for a feed item. It returns without showing anything when the
     * activity is finishing, since a dialog window needs a live activity. The listener behind
     * whichever row is tapped must be non-null.
     */
    public static void showRetryDialog(final Activity activity, final RetryListener retryListener, final DeleteListener deleteListener) {
        final AlertDialog dlg = new AlertDialog.Builder(activity).create();
        if (activity.isFinishing() || dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        View alertView = LayoutInflater.from(activity).inflate(R.layout.dialog_feed_retry, null);
        window.setContentView(alertView);

        window.findViewById(R.id.retry_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The listener runs before the dialog closes, so it can still rely on the dialog's
                // state at the moment of the tap.
                retryListener.retry();
                dlg.dismiss();
            }
        });

        window.findViewById(R.id.del_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                deleteListener.delete();
                dlg.dismiss();
            }
        });

        window.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * showDel controls only the delete row's visibility; its click listener is attached either
     * way. Share and delete close the dialog with cancel().
     */
    public static void showDialog(final Activity activity, boolean showDel, final ShareListener shareListener, final DeleteListener deleteListener) {
        final AlertDialog dlg = new AlertDialog.Builder(activity).create();
        if (activity.isFinishing() || dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        View alertView = LayoutInflater.from(activity).inflate(R.layout.dialog_feed_pop, null);
        window.setContentView(alertView);

        window.findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                shareListener.share();
                dlg.cancel();
            }
        });
        // The same view reference is used both to set visibility and to attach the listener, so a
        // hidden row keeps a listener that cannot be tapped.
        View deleteLayout = window.findViewById(R.id.del_layout);
        if (showDel) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }

        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                deleteListener.delete();
                dlg.cancel();
            }
        });

        window.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Reuses the share/delete layout with the share row hidden, which leaves only delete and
     * cancel.
     */
    public static void showDeleteDialog(final Activity activity, final DeleteListener deleteListener) {
        final AlertDialog dlg = new AlertDialog.Builder(activity).create();
        if (activity.isFinishing() || dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        View alertView = LayoutInflater.from(activity).inflate(R.layout.dialog_feed_pop, null);
        window.setContentView(alertView);

        window.findViewById(R.id.share_layout).setVisibility(View.GONE);
        window.findViewById(R.id.del_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                deleteListener.delete();
                dlg.cancel();
            }
        });

        window.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * page names the screen for the tracking event. The tapped view id picks the channel; an id
     * matching none of the three keeps Constants.shareType at its previous value and logs an empty
     * event name. The global shareType is what shareTo receives, so the channel travels through
     * shared state rather than a local.
     */
    public static void showShareDialog(final BaseActivity activity, final String page, final Bitmap bitmap, final ViewGroup parent, final FeedItemBean feedItemBean) {

        ShareUtil.showShareDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareTrac = "";
                if (v.getId() == R.id.wxpyqlayout) {
                    Constants.shareType = ShareType.WECHAT_MOMENT;
                    shareTrac = "wxtimeline";
                } else if (v.getId() == R.id.wxhylayout) {// 微信会话好友
                    Constants.shareType = ShareType.WECHAT_SESSION;
                    shareTrac = "wxscenesession";
                } else if (v.getId() == R.id.sinabloglayout) {// 新浪微博
                    Constants.shareType = ShareType.SINA_WEIBO;
                    shareTrac = "weibotimeline";
                }
                shareTo(activity, bitmap, parent, Constants.shareType, feedItemBean);
                TracLog.opClick(page, shareTrac);
            }
        });
    }

    /**
     * The prompt text and button labels are fixed. Only ok() calls delete, and cancel() does
     * nothing.
     */
    public static void showDeleteConfirmDialog(Activity activity, final DeleteListener deleteListener) {
        CommonDialog.showTwoListenerDialog(activity, "确定删除吗？", "取消", "确定",
                new CommonDialog.CallBack() {
                    @Override
                    public void ok() {
                        deleteListener.delete();
                    }

                    @Override
                    public void cancel() {
                    }
                });
    }

    /**
     * Builds the shared image for feeds that are not type 3. The author line comes from
     * FeedDataView.getString over the role name and user name, and the time from TimestampUtils.
     * The description is set only when it is non-empty, so an empty one keeps the layout's default
     * text.
     */
    private static void loadImage(final BaseActivity activity, final FeedItemBean feedItemBean, final Bitmap bitmap, final ViewGroup parent, final ShareType type) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.view_feed_share, null);
        final SelectableRoundedImageView mIcon = (SelectableRoundedImageView) scrollView.findViewById(R.id.feed_head_icon);
        final TextView topText = (TextView) scrollView.findViewById(R.id.feed_head_top_tv);
        final TextView bottomText = (TextView) scrollView.findViewById(R.id.feed_head_bottom_tv);
        final TextView contentText = (TextView) scrollView.findViewById(R.id.feed_text);
        final ImageView imageView = (ImageView) scrollView.findViewById(R.id.feed_image);

        topText.setText(FeedDataView.getString(feedItemBean.user.role_name, feedItemBean.user.name));
        bottomText.setText(TimestampUtils.getTimeString(feedItemBean.create_time));

        if (!TextUtils.isEmpty(feedItemBean.getDesc())) {
            contentText.setText(feedItemBean.getDesc());
        }
        // The caller's bitmap fills the feed image slot, which the captured image shows.
        imageView.setImageBitmap(bitmap);

        // If the avatar fails to load, the share goes on without it.
        ImageLoader.getInstance().displayImage(feedItemBean.user.get100Icon(), mIcon,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Routing a failure through onLoadingComplete with a null bitmap keeps a
                        // single path to the capture; setImageBitmap(null) leaves the avatar
                        // empty.
                        onLoadingComplete(imageUri, view, null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        mIcon.setImageBitmap(loadedImage);

                        // The view is attached only after the avatar load ends, so the captured
                        // image includes it when it loaded.
                        parent.addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // requestLayout asks for a measure and layout pass, and the 300 ms delay
                        // below gives it time to run before the view is rendered to a file.
                        scrollView.requestLayout();

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The capture runs on the main looper after the delay, and
                                // ShareActivity is started only from onFinish, once the image file
                                // is written.
                                ShareUtil.getInstance().transformView2ImageFile(activity, scrollView, new ShareUtil.ITransformFinishListener() {
                                    @Override
                                    public void onFinish() {
                                        Intent intent = new Intent();
                                        intent.setClass(activity, ShareActivity.class);
                                        // Only Sina Weibo gets share text from getShareContent;
                                        // every other channel receives a null share_content extra.
                                        intent.putExtra("share_content", getShareContent(type));
                                        intent.putExtra("share_type", type.getValue());
                                        intent.putExtra("share_web_page", false);
                                        // The feed is attached only when it has more than one
                                        // image; for example, one image sends no Feed extra and
                                        // two images do.
                                        if (feedItemBean.imgList != null && feedItemBean.imgList.size() > 1) {
                                            intent.putExtra("Feed", feedItemBean);
                                        }
                                        activity.startActivity(intent);
                                        // parent is emptied after the share screen starts, which
                                        // removes the layout that was just captured.
                                        parent.removeAllViews();
                                    }
                                });
                            }
                        }, 300);
                    }
                });
    }

    /**
     * Returns the tips string for SINA_WEIBO and null for every other type.
     */
    private static String getShareContent(ShareType type) {
        if (type == ShareType.SINA_WEIBO) {
            return StringUtils.getString(R.string.tv_share_tips);
        }
        return null;
    }

    /**
     * Without a network connection, a toast is shown and nothing is built or captured. Feed type 3
     * goes to shareVideoTo, which checks the network a second time.
     */
    private static void shareTo(final BaseActivity activity, Bitmap bitmap, ViewGroup parent, ShareType type, FeedItemBean feedItemBean) {
        if (NetUtils.hasNet()) {
            // 3 = video feed
            if (feedItemBean.getFeed_type() != 3) {
                loadImage(activity, feedItemBean, bitmap, parent, type);
            } else {
                shareVideoTo(activity, bitmap, parent, type, feedItemBean);
            }
        } else {
            ToastUtil.showShort(R.string.netfail);
        }
    }

    /**
     * Works like loadImage but for video feeds: it uses feed_video_share, puts the bitmap into
     * feed_add_lay, waits 500 ms instead of 300, always attaches the Feed extra, and sends no
     * share_content.
     */
    private static void loadVideoImage(final BaseActivity activity, final FeedItemBean feedItemBean, final Bitmap bitmap, final ViewGroup parent, final ShareType type) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.feed_video_share, null);
        final SelectableRoundedImageView mIcon = (SelectableRoundedImageView) scrollView.findViewById(R.id.feed_head_icon);
        final TextView topText = (TextView) scrollView.findViewById(R.id.feed_head_top_tv);
        final TextView bottomText = (TextView) scrollView.findViewById(R.id.feed_head_bottom_tv);
        final TextView contentText = (TextView) scrollView.findViewById(R.id.feed_text);
        final ImageView imageView = (ImageView) scrollView.findViewById(R.id.feed_add_lay);

        topText.setText(FeedDataView.getString(feedItemBean.user.role_name, feedItemBean.user.name));
        bottomText.setText(TimestampUtils.getTimeString(feedItemBean.create_time));

        if (!TextUtils.isEmpty(feedItemBean.getDesc())) {
            contentText.setText(feedItemBean.getDesc());
        }

        imageView.setImageBitmap(bitmap);

        // Clearing parent first drops any layout left from an earlier share, so the capture
        // contains only this one.
        parent.removeAllViews();
        ImageLoader.getInstance().displayImage(feedItemBean.user.get100Icon(), mIcon,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        onLoadingComplete(imageUri, view, null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        mIcon.setImageBitmap(loadedImage);

                        // The layout is attached only once the avatar load has ended, whether it
                        // succeeded or failed, so the capture sees the final avatar state.
                        parent.addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        scrollView.requestLayout();

                        // The 500 ms delay lets the requested layout pass finish before ShareUtil
                        // renders the view.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ShareUtil.getInstance().transformView2ImageFile(activity, scrollView, new ShareUtil.ITransformFinishListener() {
                                    @Override
                                    public void onFinish() {
                                        Intent intent = new Intent();
                                        intent.setClass(activity, ShareActivity.class);
                                        intent.putExtra("share_type", type.getValue());
                                        intent.putExtra("Feed", feedItemBean);
                                        intent.putExtra("share_web_page", false);
                                        activity.startActivity(intent);
                                        parent.removeAllViews();
                                    }
                                });
                            }
                        }, 500);

                    }
                });
    }

    private static void shareVideoTo(final BaseActivity activity, Bitmap bitmap, ViewGroup parent, ShareType type, FeedItemBean feedItemBean) {
        if (NetUtils.hasNet()) {
            loadVideoImage(activity, feedItemBean, bitmap, parent, type);

        } else {
            ToastUtil.showShort(R.string.netfail);
        }
    }

    public interface ReportListener {
        void feedReport();
    }

    public interface CommentListener {
        void feedcomment();
    }


    /**
     * Callbacks the dialogs above invoke on a tap: share from showDialog, delete from every delete
     * row and from the confirmation, and retry from showRetryDialog.
     */
    public interface ShareListener {
        void share();
    }

    public interface DeleteListener {
        void delete();
    }

    public interface RetryListener {
        void retry();
    }

    public interface LikeListener {
        void feedlike();
    }
}
