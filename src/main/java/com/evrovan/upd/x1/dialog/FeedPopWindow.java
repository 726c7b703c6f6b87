/*
 * Builds and shows a floating action bar for one feed item, offering share, like, comment and
 * either delete or report, each routed to a listener the caller supplies. The static showFeedPopup
 * inflates the layout, sizes the window from dimension resources and shows delete or report
 * depending on ownership. It then either greys out and disables the three main actions, or
 * attaches click handlers that call the matching listener and then dismiss the window. The window
 * is placed in screen coordinates just left of the anchor view and returned, so the caller can
 * dismiss it later.
 */
package com.evrovan.upd.x1.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

/**
 * A PopupWindow subclass whose constructor always passes focusable false; showFeedPopup turns
 * focus on just before showing.
 */
public class FeedPopWindow extends PopupWindow {

    private ImageView likeView;
    private ImageView shareView;
    private ImageView commentView;
    private long feedId;
    

    private void setFeedId(long feedId) {
        this.feedId = feedId;
    }
    

    public FeedPopWindow(View contentView, int width, int height) {
        super(contentView, width, height, false);
    }

    /**
     * Listeners are called on click without a null check, so each one that can fire must be
     * non-null: delete or report depending on isOwnPost, and share, like and comment unless
     * isUnavailable.
     */
    public static FeedPopWindow showFeedPopup(final Activity mContext, final long feedId, boolean isOwnPost, boolean isLike, boolean isUnavailable, View anchor, final FeedPopDialog.ShareListener shareListener, final FeedPopDialog.DeleteListener deleteListener, final FeedPopDialog.CommentListener commentListener, final FeedPopDialog.LikeListener likeListener, final FeedPopDialog.ReportListener reportListener) {

        Resources res=mContext.getResources();
        final int width= res.getDimensionPixelSize(R.dimen.feed_popup_width);

        final int height=res.getDimensionPixelSize(R.dimen.feed_popup_height) ;
        View parent = LayoutInflater.from(mContext).inflate(R.layout.popup_feed_view, null);

        // The window width is four times the dimension value, and that product is what getWidth
        // returns later when the position is worked out.
        final FeedPopWindow popupWindow = new FeedPopWindow(parent, width*4, height);
        // A background drawable is set so that setOutsideTouchable can close the window on a tap
        // outside it; PopupWindow on older platform versions ignores outside touches when there is
        // no background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(res.getColor(R.color.transparent)));

        popupWindow.setHeight(height);

        final View delete = parent.findViewById(R.id.feed_delete_text);
        final View report = parent.findViewById(R.id.feed_report_text);

        // Exactly one of delete and report is visible, so only one of those two listeners can ever
        // fire.
        if (isOwnPost) {                                            // 判断是否为自己的post
            report.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
        } else {
            report.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
        }

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteListener.delete();
                popupWindow.dismiss();
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportListener.feedReport();
                popupWindow.dismiss();
            }
        });

        popupWindow.shareView = (ImageView) parent.findViewById(R.id.feed_share_img);
        popupWindow.likeView = (ImageView) parent.findViewById(R.id.feed_like_img);
        popupWindow.commentView = (ImageView) parent.findViewById(R.id.feed_comment_img);
        View feed_share = parent.findViewById(R.id.feed_share);
        View feed_like = parent.findViewById(R.id.feed_like);
        View feed_comment = parent.findViewById(R.id.feed_comment);
        TextView feed_share_text = (TextView) parent.findViewById(R.id.feed_share_text);
        TextView feed_like_text = (TextView) parent.findViewById(R.id.feed_like_text);
        TextView feed_comment_text = (TextView) parent.findViewById(R.id.feed_comment_text);

        // The like icon starts in the pressed state when the post is already liked; the
        // unavailable branch below replaces it with the grey icon.
        if (isLike) {

            popupWindow.likeView.setImageResource(R.drawable.ic_praise_press);

        } else {

            popupWindow.likeView.setImageResource(R.drawable.ic_praise);
        }
        int textColor = 0;
        // In the unavailable case the three action containers are made non-clickable and get no
        // listeners, and the labels turn grey. Otherwise the labels are milk white and each action
        // is wired up.
        if (isUnavailable) {
            popupWindow.shareView.setImageResource(R.drawable.ic_share_unavailable);
            popupWindow.likeView.setImageResource(R.drawable.ic_praise_unavailable);
            popupWindow.commentView.setImageResource(R.drawable.ic_review_unavailable);
            feed_share.setClickable(false);
            feed_like.setClickable(false);
            feed_comment.setClickable(false);
            textColor = mContext.getResources().getColor(R.color._999999);
        } else {
            textColor = mContext.getResources().getColor(R.color.milk_white);
            popupWindow.setFeedId(feedId);
            feed_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareListener.share();
                    popupWindow.dismiss();
                }
            });
            feed_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeListener.feedlike();
                    // The icon is flipped from the isLike value passed in, not from the icon
                    // currently shown, so the user sees the new state before the window closes.
                    if (isLike) {
                        popupWindow.likeView.setImageResource(R.drawable.ic_praise);
                    } else {
                        popupWindow.likeView.setImageResource(R.drawable.ic_praise_press);
                    }

                    // Dismissal is delayed 300 ms through the like icon's handler so the flipped
                    // icon stays visible briefly. getHandler only returns a handler while the view
                    // is attached, which holds while the popup is showing.
                    Handler handler = popupWindow.likeView.getHandler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                        }
                    }, 300);
                }
            });
            feed_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentListener.feedcomment();
                    popupWindow.dismiss();
                }
            });
        }
        feed_share_text.setTextColor(textColor);
        feed_like_text.setTextColor(textColor);
        feed_comment_text.setTextColor(textColor);

        // getLocationOnScreen fills the array with the anchor's top-left x and y in screen pixels.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // 设置popwindow显示位置
        // 获取popwindow焦点
        popupWindow.setOutsideTouchable(true);
        // Outside touches together with focus let a tap outside the window, or the back key, close
        // the popup.
        popupWindow.setFocusable(true);
        // NO_GRAVITY takes screen coordinates. The popup's right edge lands 20 px left of the
        // anchor, and its top a quarter of its height above the anchor's top. Example: anchor x
        // 900, width 4 × 150 = 600 gives x 280; height 120 gives y = anchor y − 30.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] - popupWindow.getWidth()-20, location[1] - height / 4);
        popupWindow.update();

        return popupWindow;
    }

}
