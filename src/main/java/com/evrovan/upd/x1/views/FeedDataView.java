/*
 * Supplies the row views of a family feed list and the helpers they share. Each row view inflates
 * its own layout once in init and is then filled by bindModel from a FeedItemBean. Bind can run
 * again on the same view when a list reuses it, so several views compare a stored tag before
 * reloading an image. User actions are forwarded to one CommmentListener supplied by the host.
 * Navigation that needs no host state, such as opening a profile, the gallery, the video player or
 * a full-size image, starts activities directly from the static helpers.
 */
package com.evrovan.upd.x1.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.GalleryViewActivity;
import com.evrovan.upd.x1.activity.InviteOtherMemberActivity;
import com.evrovan.upd.x1.activity.ParentsInfoActivity;
import com.evrovan.upd.x1.activity.ShowBigImgActivity;
import com.evrovan.upd.x1.activity.VideoActivity;
import com.evrovan.upd.x1.activity.WebActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class FeedDataView {

    /**
     * Callback contract that the host list implements. It is handed to the row views through their
     * listener constructors, and the views call it for deletes, likes, comments, shares, retries,
     * reports and task actions.
     */
    public interface CommmentListener {

        void onFeedDel(FeedItemBean feed);

        void like(FeedItemBean feed);

        void pop(FeedItemBean feed, View view, Bitmap bitmap);

        /**
         * Called by comment taps. From CommentView the second argument receives the row view's
         * current height in pixels. The comment button in TagImageView passes position 0, index -1
         * and a null comment.
         */
        void comment(int position, int index, FeedItemBean feed, FeedItemBean.Comments comment);

        void share(FeedItemBean feed, Bitmap bitmap);

        void retry(FeedItemBean feed);

        void report(FeedItemBean feed);

        void onFeedPic(FeedItemBean feed);

        void onFeedAdd();
    }

    /**
     * Span over a comment body that hands taps to a wrapped listener, so a tap on the text itself,
     * not the author names, opens the reply flow.
     */
    public static class CommentClickSpan extends ClickableSpan implements View.OnClickListener {

        private View.OnClickListener onClickListener;

        public CommentClickSpan(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the underline is turned off; the colour is left as the TextView draws it, so
            // the body keeps the normal text colour.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            onClickListener.onClick(widget);
        }
    }


    /**
     * Span over a user name that draws the name in a fixed pink and opens that user's profile on
     * tap. The name argument is not kept.
     */
    public static class StyleClickSpan extends ClickableSpan implements View.OnClickListener {

        private long id;

        public StyleClickSpan(long id, String name) {
            this.id = id;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFFF2496C);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // The stored id is turned into a string because jumpProfile looks members up by string
            // id.
            jumpProfile(widget.getContext(), String.valueOf(id));
        }
    }



    /**
     * Appends text and covers exactly the new characters with the span. For example, with "ab"
     * already in the builder, appending "cd" sets the span from 2 to 4. The builder is returned so
     * calls can be chained.
     */
    public static SpannableStringBuilder append(SpannableStringBuilder builder,
                                                CharSequence text, Object what, int flags) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(what, start, builder.length(), flags);
        return builder;
    }


    /**
     * One comment line under a feed. It holds the listener, the feed and the list position from
     * the last bind so the span click can report them.
     */
    public static class CommentView extends RelativeLayout implements OnClickListener {

        private TextView textView;
        private CommmentListener mListener;
        private FeedItemBean mFeed;
        private int position;
        private View lay;

        public CommentView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public CommentView(Context context, CommmentListener listener) {
            super(context);
            init(context);
            mListener = listener;
        }

        public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.feed_comment_view, this);
            textView = (TextView) findViewById(R.id.tv_comment_content);
            lay = findViewById(R.id.feed_comment_lay);
        }

        /**
         * Builds "Author(Role) reply Target(Role): body". Each name segment is added only when
         * that user and name are present. The two name segments open profiles and the body opens
         * the reply flow.
         */
        public void bindModel(int position, FeedItemBean feed, FeedItemBean.Comments comment) {
            this.position = position;
            mFeed = feed;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (comment.user != null && !TextUtils.isEmpty(comment.user.name)) {
                StyleClickSpan styleClickSpan = new StyleClickSpan(comment.user.user_id, comment.user.name);
                append(builder, getString(comment.user.role_name, comment.user.name), styleClickSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (comment.reply_to != null && !TextUtils.isEmpty(comment.reply_to.name)) {
                // The reply word comes from a string resource and is preceded by a space, so it
                // sits between the author and the target names.
                builder.append(" "+StringUtils.getString(R.string.tv_reply));
                StyleClickSpan styleClickSpan = new StyleClickSpan(comment.reply_to.user_id, comment.reply_to.name);
                append(builder, getString(comment.reply_to.role_name, comment.reply_to.name), styleClickSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(": ");
            // The anonymous listener reads the position and mFeed fields at tap time, not at bind
            // time. A later bind or an unbind therefore changes what is reported.
            CommentClickSpan clickSpan = new CommentClickSpan(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.comment(position, CommentView.this.getHeight(), mFeed, comment);
                }
            });
            append(builder, comment.comment, clickSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
            // Without LinkMovementMethod, ClickableSpans in a TextView get no touch events, so
            // neither the names nor the body would respond.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // When the feed has likes, the like block sits above the comments, so only the bottom
            // corners are rounded. Otherwise the comment block is rounded on all corners.
            if (feed.likes != null && feed.likes.size() > 0) {
                textView.setBackgroundResource(R.drawable.shape_feed_like_comment_bg_bottom_corner);
            } else {
                textView.setBackgroundResource(R.drawable.shape_feed_like_comment_bg_corner);
            }
        }


        public void unbindModel() {
            mFeed = null;
            lay.setTag(null);
            lay.setOnClickListener(null);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.feed_comment_lay) {
                FeedItemBean.Comments comments = (FeedItemBean.Comments) v.getTag();
                mListener.comment(position, getHeight(), mFeed, comments);
            }
        }
    }

    /**
     * Small header above the like and comment area whose only job is to show or hide the pointer
     * triangle.
     */
    public static class LikeTopView extends RelativeLayout {

        private ImageView mImageView;

        public LikeTopView(Context context) {
            super(context);
            init(context);
        }

        public LikeTopView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public LikeTopView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.feed_like_top_view, this);
            mImageView = (ImageView) findViewById(R.id.triangle_review);
        }

        public void bindModel(FeedItemBean feed) {
            // The triangle is hidden only when there are zero likes and a non-null, empty comment
            // list. A null comment list keeps it visible.
            if (feed.like_count == 0 && (feed.comments != null && feed.comments.size() == 0)) {
                mImageView.setVisibility(View.GONE);
            } else {
                mImageView.setVisibility(View.VISIBLE);
            }
        }

        public void unbindModel() {

        }
    }


    /**
     * Row listing the family members who liked a feed as a single line of text.
     */
    public static class LikeView extends RelativeLayout {

        private Context mContext;
        private View mLikeLay;
        private TextView mLikeUser;

        private View.OnClickListener ivListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    String id = v.getTag().toString();
                    TracLog.opClick("feedhome", "feedavatar");
                    jumpProfile(v.getContext(), id);
                }
            }
        };

        /**
         * 点赞Item
         *
         * @param context
         */
        public LikeView(Context context, CommmentListener listener) {
            super(context);
            init(context);
        }


        public LikeView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public LikeView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            mContext = context;
            setBackgroundColor(Color.WHITE);
            LayoutInflater.from(context).inflate(R.layout.feed_like_view, this);
            mLikeUser = (TextView) findViewById(R.id.feed_like_user);
            mLikeLay = findViewById(R.id.feed_like_lay);
        }

        /**
         * Joins members as "Name(Role)" with the "、" separator. For example, two likers found in
         * the family become "Tom(Dad)、Amy(Mom)". A liker id that FamilyUtils cannot resolve is
         * skipped.
         */
        public void bindModel(int position, FeedItemBean feed) {
            if (feed.likes != null && feed.likes.size() > 0) {
                mLikeLay.setVisibility(View.VISIBLE);
                int length = mContext.getResources().getDimensionPixelSize(R.dimen.feed_like_size);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(length, length);
                lp.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.feed_like_padding);
                lp.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.feed_like_padding);
                lp.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.feed_like_padding);

                StringBuilder builder = new StringBuilder();

                for (FeedItemBean.Likes likes : feed.likes) {
                    UserInfo.Member mem = FamilyUtils.getMember(String.valueOf(likes.user_id));
                    if (mem != null) {
                        if (builder.length() != 0) {
                            builder.append("、");
                        }
                        builder.append(mem.name);
                        builder.append("(");
                        builder.append(mem.role_name);
                        builder.append(")");
                    }
                }
                // If no liker resolved to a family member, the whole like block is hidden rather
                // than showing empty text.
                if (builder.length() == 0) {
                    mLikeLay.setVisibility(View.GONE);
                } else {
                    mLikeUser.setText(builder.toString());
                }
                // With comments below, only the top corners are rounded so the like and comment
                // blocks join into one shape.
                if (feed.comment_count > 0) {
                    mLikeLay.setBackgroundResource(R.drawable.shape_feed_like_comment_bg_top_corner);
                } else {
                    mLikeLay.setBackgroundResource(R.drawable.shape_feed_like_comment_bg_corner);
                }
            } else {
                mLikeLay.setVisibility(View.GONE);
            }
        }

        public void unbindModel() {

        }
    }

    /**
     * Main body of a feed: the image grid, the description, and the action bar with comment,
     * share, like and report or delete.
     */
    public static class TagImageView extends RelativeLayout implements OnClickListener {


        private ImageGridLayout mGridLay;
        private TextView mText;
        private ImageView mCommentBtn, mShareBtn, mReportBtn, mFavBtn, iv_video_play;
        private RelativeLayout layout_bottom;
        private TextView tv_feed_type, tv_feed_del;

        private CommmentListener mListener;
        private FeedItemBean mFeed;

        public TagImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public TagImageView(Context context, CommmentListener listener) {
            super(context);
            init(context);
            mListener = listener;
        }

        public TagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        /**
         * The action buttons get their listeners once here. bindModel only swaps the feed that
         * onClick reports.
         */
        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.feed_tag_view, this);
            mGridLay = (ImageGridLayout) findViewById(R.id.feed_add_lay);
            mText = (TextView) findViewById(R.id.feed_text);
            mCommentBtn = (ImageView) findViewById(R.id.iv_comment);
            mShareBtn = (ImageView) findViewById(R.id.iv_share);
            mReportBtn = (ImageView) findViewById(R.id.iv_report);
            mFavBtn = (ImageView) findViewById(R.id.iv_fav);
            iv_video_play = (ImageView) findViewById(R.id.iv_video_play);
            layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
            tv_feed_type = (TextView) findViewById(R.id.tv_feed_type);
            tv_feed_del = (TextView) findViewById(R.id.tv_feed_del);
            mCommentBtn.setOnClickListener(this);
            mShareBtn.setOnClickListener(this);
            mReportBtn.setOnClickListener(this);
            mFavBtn.setOnClickListener(this);
            tv_feed_del.setOnClickListener(this);
        }

        /**
         * feed_type drives the layout. Type 1 is shown with the photo label, type 2 hides the
         * action bar and text, and type 3 shows the play overlay and video label.
         */
        public void bindModel(FeedItemBean feed) {
            List<FeedItemBean.Imgs> list = feed.getImgList();
            mFeed = feed;
            // A single video cover passes its own width and height so the grid
            // can size that one cell. Every other case uses the grid's default sizing.
            if (feed.feed_type == 3 && list.size() == 1) {
                // recycle is called before the loop so the grid has list.size() children;
                // getChildAt(i) below relies on that count.
                mGridLay.recycle(list.size(), true, list.get(0).width, list.get(0).height);
            } else {
                mGridLay.recycle(list.size(), false, 0,0);
            }

            if (feed.feed_type == 3) {
                iv_video_play.setVisibility(VISIBLE);
            } else {
                iv_video_play.setVisibility(GONE);
            }

            // Each grid cell is an ImageView. setImageView loads it and attaches the click
            // behaviour for this feed type, with i as the index within the feed.
            for (int i = 0; i < list.size(); i++) {
                FeedItemBean.Imgs imgs = list.get(i);
                ImageView childAt = (ImageView) mGridLay.getChildAt(i);
                FeedDataView.setImageView(childAt, imgs, mFeed.isLocal, 1, i, mFeed, mListener);
            }
            if (feed.feed_type == 2) {
                layout_bottom.setVisibility(GONE);
            } else {
                layout_bottom.setVisibility(VISIBLE);
                if (feed.feed_type == 1) {
                    tv_feed_type.setText("照片");
                } else if (feed.feed_type == 3) {
                    tv_feed_type.setText("视频");
                }
            }

            mText.setVisibility(VISIBLE);
            // An empty description falls back to a default text for photo and video feeds. Other
            // types keep whatever text the view held before.
            if (TextUtils.isEmpty(feed.getDesc())) {
                if (feed.feed_type == 1) {
                    mText.setText(R.string.feed_default_empty);
                } else if (feed.feed_type == 3) {
                    mText.setText(R.string.feed_default_video_empty);
                }
            } else {
                mText.setText(feed.getDesc());
            }

            if (feed.feed_type == 2) {
                mText.setVisibility(GONE);
            }

            if (feed.isLiked()) {
                mFavBtn.setImageResource(R.drawable.ic_praise_press);
            } else {
                mFavBtn.setImageResource(R.drawable.ic_praise_selector);
            }

            // The poster's id is compared as a string with the local user id. The owner sees
            // delete instead of report.
            if (String.valueOf(feed.user.user_id).equals(LocalVariable.getInstance().getLocalUserId())) {
                mReportBtn.setVisibility(View.GONE);
                tv_feed_del.setVisibility(View.VISIBLE);
            } else {
                mReportBtn.setVisibility(View.VISIBLE);
                tv_feed_del.setVisibility(View.GONE);
            }
        }

        public void unbindModel() {
            mFeed = null;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.feed_image:
                    Object tag = v.getTag();
                    if (tag != null) {
                        FeedItemBean.Photos pt = (FeedItemBean.Photos) tag;
                        jumpBigPicture(getContext(), "feedhome", pt);
                    }
                    break;
                case R.id.iv_comment:
                    // Every action first checks that a listener was supplied and that a feed is
                    // bound, so taps after unbindModel do nothing.
                    if (mListener != null && mFeed != null) mListener.comment(0, -1, mFeed, null);
                    break;
                case R.id.iv_share:
                    // The grid's drawing cache is passed as the share image; it can be null when
                    // the cache has not been built.
                    if (mListener != null && mFeed != null) mListener.share(mFeed, mGridLay.getDrawingCache());
                    break;
                case R.id.iv_fav:
                    if (mListener != null && mFeed != null) mListener.like(mFeed);
                    break;
                case R.id.iv_report:
                    if (mListener != null && mFeed != null) mListener.report(mFeed);
                    break;
                case R.id.tv_feed_del:
                    if (mListener != null && mFeed != null) mListener.onFeedDel(mFeed);
                    break;
            }
        }
    }


    /**
     * Static separator row; it binds no data.
     */
    public static class LineView extends RelativeLayout {

        /**
         * line
         *
         * @param context
         */
        public LineView(Context context) {
            super(context);
            init(context);
        }


        public LineView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.feed_line_view, this);
        }

        public void bindModel(int position) {

        }

        public void unbindModel() {

        }
    }

    /**
     * Feed header with avatar, name, time and a resend warning, plus two dividers whose visibility
     * depends on the row's place in the list.
     */
    public static class HeadView extends RelativeLayout implements View.OnClickListener {

        private CommmentListener mListener;

        private SelectableRoundedImageView mIcon;
        private TextView mName, mTime;
        private ImageView mCaution;
        private View mDivider;
        private View mDivider0;
        private LinearLayout mLay;
        private View headEmpty;

        public HeadView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public HeadView(Context context, CommmentListener listener) {
            super(context);
            init(context);
            mListener = listener;
        }

        public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.feed_head_view, this);
            mIcon = (SelectableRoundedImageView) findViewById(R.id.feed_head_icon);
            mName = (TextView) findViewById(R.id.feed_head_top_tv);
            mTime = (TextView) findViewById(R.id.feed_head_bottom_tv);
            mLay = (LinearLayout) findViewById(R.id.top_head_lay);
            mCaution = (ImageView) findViewById(R.id.feed_caution);
            headEmpty = findViewById(R.id.feed_head_empty);
            mDivider = findViewById(R.id.divider);
            mDivider0 = findViewById(R.id.divider0);
        }

        /**
         * feed0 is the feed above this one. Position 0 shows no divider and position 1 shows one.
         * From position 2 the second divider appears only if feed0 has likes or comments. If feed0
         * is null there, the dividers keep their previous state.
         */
        public void bindModel(FeedItemBean feed, FeedItemBean feed0, int position) {
            if (position == 0) {
                mDivider.setVisibility(GONE);
                mDivider0.setVisibility(GONE);
            } else if (position == 1) {
                mDivider.setVisibility(VISIBLE);
                mDivider0.setVisibility(GONE);
            } else if (feed0 != null) {
                if ((feed0.likes == null || feed0.likes.isEmpty()) && (feed0.comments == null || feed0.comments.isEmpty())) {
                    mDivider.setVisibility(VISIBLE);
                    mDivider0.setVisibility(GONE);
                } else {
                    mDivider.setVisibility(VISIBLE);
                    mDivider0.setVisibility(VISIBLE);
                }

            }
            FeedItemBean.User user = feed.user;
            // A user id of 0 switches to the empty header layout and skips all other binding,
            // including listeners and tags.
            if (user.user_id == 0) {
                mCaution.setVisibility(GONE);
                mLay.setVisibility(GONE);
                headEmpty.setVisibility(VISIBLE);
            } else {
                mLay.setVisibility(View.VISIBLE);
                headEmpty.setVisibility(View.GONE);
                // The header is filled only for feed types 1 to 3. For other types the views keep
                // whatever the last bind set.
                if (feed.getFeed_type() == 1 || feed.getFeed_type() == 2 || feed.getFeed_type() == 3) {
                    if (!TextUtils.isEmpty(user.get100Icon())) {
                        Object tag = mIcon.getTag();
                        // The avatar tag holds the user id from the last bind, so a reused view
                        // showing the same user skips reloading the image.
                        if (tag == null || !tag.equals(user.user_id)) {
                            ImageLoader.loadCircler(mIcon, user.get100Icon());
                        }
                    } else {
                        mIcon.setImageResource(R.drawable.defaultavatar);
                    }
                    mName.setText(getString(user.role_name, user.name));
                    mTime.setText(TimestampUtils.getTimeString(feed.create_time));
                    // When parsing succeeds, the formatted date replaces the text set just above.
                    // On ParseException the timestamp text stays.
                    try {
                        mTime.setText(Utils.viewChatColDate(feed.create_time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The warning marks a local feed whose send_status is 0. The feed is stored as
                    // its tag so a tap can pass it to retry.
                    if (feed.isLocal && feed.send_status == 0) {
                        mCaution.setVisibility(View.VISIBLE);
                    } else {
                        mCaution.setVisibility(View.GONE);
                    }
                    mIcon.setTag(user.user_id);
                    mName.setTag(user.user_id);
                    mLay.setTag(user.user_id);
                    mCaution.setTag(feed);

                    mName.setOnClickListener(this);
                    mIcon.setOnClickListener(this);
                    mLay.setOnClickListener(this);
                    mCaution.setOnClickListener(this);
                }
            }
        }


        public void unbindModel() {
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.feed_head_icon:
                case R.id.feed_head_top_tv:
                case R.id.top_head_lay:
                    // All three profile targets carry the user id as their tag, set during bind.
                    String id = v.getTag().toString();
                    TracLog.opClick("feedhome", "feedavatar");
                    jumpProfile(getContext(), id);
                    break;
                case R.id.feed_caution:
                    Object tag = v.getTag();
                    if (tag != null) {
                        mListener.retry((FeedItemBean) tag);
                    }
                    break;
            }
        }
    }

    /**
     * Chooses which photo size URL to show and URL-decodes it as UTF-8. Both methods return null
     * when all sizes are empty.
     */
    public static class ImagePolicy {

        /**
         * Prefers large, then small, then tiny.
         */
        public static String getUrl(FeedItemBean.Photos pt) {
            String url = null;
            if (!TextUtils.isEmpty(pt.large)) {
                url = pt.large;
            } else if (!TextUtils.isEmpty(pt.small)) {
                url = pt.small;
            } else if (!TextUtils.isEmpty(pt.tiny)) {
                url = pt.tiny;
            }
            if (!TextUtils.isEmpty(url)) {
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return url;
        }

        /**
         * Prefers small, then large, then tiny. setImageView uses it for feeds with three or more
         * images.
         */
        public static String getSmallUrl(FeedItemBean.Photos pt) {
            String url = null;
            if (!TextUtils.isEmpty(pt.small)) {
                url = pt.small;
            } else if (!TextUtils.isEmpty(pt.large)) {
                url = pt.large;
            } else if (!TextUtils.isEmpty(pt.tiny)) {
                url = pt.tiny;
            }
            if (!TextUtils.isEmpty(url)) {
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return url;
        }
    }

    /**
     * Formats a display name as "name(role)", for example name "Tom" and role "Dad" give
     * "Tom(Dad)". An empty role yields the name alone.
     */
    public static String getString(String role_name, String name) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(role_name)) {
            builder.append(name);
            builder.append("(");
            builder.append(role_name);
            builder.append(")");
        } else {
            builder.append(name);
        }

        return builder.toString();
    }

    /**
     * Loads one grid cell and sets its click behaviour from the feed type. num is the cell index;
     * index 0 also registers the feed's share image URL.
     */
    public static void setImageView(ImageView view, final FeedItemBean.Imgs img, boolean isLocal, double radio, final int num, final FeedItemBean mFeed, final CommmentListener listener) {
        String url;
        if (isLocal && !TextUtils.isEmpty(img.localPath)) {
            url = "file://" + img.localPath;
        } else {
            if (mFeed.getImgList() != null && mFeed.getImgList().size() >= 3) {
                url = ImagePolicy.getSmallUrl(img.photos);
            } else {
                url = ImagePolicy.getUrl(img.photos);
            }
        }
        LogUtil.e("FeedDataView","url==="+url);
        if (num == 0) {
            ShareUtil.getInstance().setHmBitmap(mFeed.getId(), url);
        }
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!TextUtils.isEmpty(url)) {
            // The URL is kept as the view tag so a reused cell already showing the same image is
            // not reloaded.
            if (view.getTag() == null || !view.getTag().toString().equals(url)) {
                view.setTag(url);
                ImageLoader.showRounderImage(view, url, R.drawable.default_photo, DensityUtil.dip2px(4));
            }
        } else {
            view.setImageResource(R.drawable.default_photo);
        }

        // Type 2 cells are task cards. img.id selects the task: 1 invites a member, 2 opens a web
        // page, 3 and 4 ask the host to add a feed.
        if (mFeed.feed_type == 2) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (img.id == 1) {
                        TracLog.opClick("feedhome", "feedtaskinvite");
                        Intent intent = new Intent(v.getContext(), InviteOtherMemberActivity.class);
                        // Invite type 1 passes a preset role name to the invite screen.
                        if (img.type == 1) {
                            intent.putExtra("RoleName", StringUtils.getString(R.string.mom));
                        }
                        v.getContext().startActivity(intent);
                        TracLog.opClick("feedhome", "feedinviteguide");
                    } else if (img.id == 2) {
                        TracLog.opClick("feedhome", "feedtaskactivity");
                        Intent intent = new Intent(v.getContext(), WebActivity.class);
                        intent.putExtra("url", img.config.url);
                        intent.putExtra("title", StringUtils.getString(R.string.app_name));
                        v.getContext().startActivity(intent);
                    } else if (img.id == 3) {
                        TracLog.opClick("feedhome", "feedtaskbirthday");
                        if (listener != null) {
                            listener.onFeedAdd();
                        }
                    } else if (img.id == 4) {
                        TracLog.opClick("feedhome", "feedtaskimagepub");
                        if (listener != null) {
                            listener.onFeedAdd();
                        }
                    }
                }
            });
        } else if (mFeed.feed_type == 1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the gallery list from every image in the feed, using the local path
                    // when present and otherwise the large URL. The tapped index becomes the start
                    // position.
                    if (mFeed != null && mFeed.getImgList() != null && mFeed.getImgList().size() > 0) {
                        ArrayList<ImageItem> paths = new ArrayList<ImageItem>();
                        for (int i = 0; i < mFeed.getImgList().size(); i++) {
                            ImageItem item = new ImageItem();
                            if (!Utils.isEmpty(mFeed.getImgList().get(i).localPath)) {
                                item.imagePath = mFeed.getImgList().get(i).localPath;
                            } else {
                                item.imagePath = ImagePolicy.getUrl(mFeed.getImgList().get(i).photos);
                            }
                            paths.add(item);
                        }
                        Intent intent = new Intent();
                        intent.setClass(v.getContext(), GalleryViewActivity.class);
                        intent.putExtra("ImageFrom", 3);
                        intent.putExtra("CurrentPosition", num);
                        // The path list is passed to GalleryViewActivity through its static
                        // setter, not through the intent, before the activity starts.
                        GalleryViewActivity.setPaths(paths);
                        v.getContext().startActivity(intent);
                    }
                }
            });
        } else if (mFeed.feed_type == 3) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TracLog.opClick("feedhome", "feedvideoplayer");
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), VideoActivity.class);
                    String vide_path = null;
                    // Video source order: the recorded local file if it exists, then a saved copy
                    // named after the feed id, then the remote video URL.
                    if (Utils.isEmpty(mFeed.getImgList().get(0).video_local) || (!new File(mFeed.getImgList().get(0).video_local).exists())) {
                        vide_path = Constants.SAVEVIDEOPATH + mFeed.getId() + ".mp4";
                        if (!new File(vide_path).exists()) {
                            vide_path = mFeed.getImgList().get(0).video_url;
                        }
                    } else {
                        vide_path = mFeed.getImgList().get(0).video_local;
                    }
                    // A path on external storage is not opened without the storage permission. A
                    // toast is shown instead and the player is not started.
                    if (vide_path != null && vide_path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()) && !PermissionUtils.hasExternalPermission()) {
                        ToastUtil.showShort(AppContext.getInstance().getString(R.string.toast_nopermission_cannot_save_photo));
                        return;
                    }
                    LogUtil.e("FeedDataView","vide_path === "+vide_path);
                    intent.putExtra("Path", vide_path);
                    intent.putExtra("FeedId", mFeed.getId());
                    v.getContext().startActivity(intent);
                }
            });
        }

    }


    /**
     * Card offering recently found local photos, with upload and close actions.
     */
    public static class FindPicView extends RelativeLayout implements OnClickListener {
        private TextView upload;
        private ImageView img_1, img_2, img_3, close;
        private CommmentListener mListener;
        private FeedItemBean mFeed;
        private RelativeLayout mLay;


        public FindPicView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public FindPicView(Context context, CommmentListener listener) {
            super(context);
            init(context);
            mListener = listener;
        }

        public FindPicView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.feed_find_pic_view, this);
            img_1 = (ImageView) findViewById(R.id.find_img_1);
            img_2 = (ImageView) findViewById(R.id.find_img_2);
            img_3 = (ImageView) findViewById(R.id.find_img_3);
            upload = (TextView) findViewById(R.id.find_img_upload);
            close = (ImageView) findViewById(R.id.find_img_close);
            mLay = (RelativeLayout) findViewById(R.id.find_pic_lay);
        }

        public void bindModel(FeedItemBean feed) {
            mFeed = feed;
            if (feed.items != null && feed.items.size() > 0) {
                int length = feed.items.size();
                if (length > 0) {
                    img_1.setVisibility(VISIBLE);
                    loadImage(feed.items.get(0).thumbnailPath, img_1);
                } else {
                    img_1.setVisibility(GONE);
                }

                if (length > 1) {
                    img_2.setVisibility(VISIBLE);
                    loadImage(feed.items.get(1).thumbnailPath, img_2);
                } else {
                    img_2.setVisibility(GONE);
                }

                // getWidth is 0 until the layout has been laid out, so the third thumbnail appears
                // only once the card is wider than 480 pixels.
                if (length > 2 && mLay.getWidth() > 480) {
                    img_3.setVisibility(VISIBLE);
                    loadImage(feed.items.get(2).thumbnailPath, img_3);
                } else {
                    img_3.setVisibility(GONE);
                }
            }
            upload.setOnClickListener(this);
            close.setOnClickListener(this);
            mLay.setOnClickListener(this);
        }

        /**
         * Thumbnails are local files. The path tag prevents reloading the same file when the card
         * is bound again.
         */
        private void loadImage(String path, ImageView find_img) {
            if (find_img.getTag() == null || !find_img.getTag().toString().equals(path)) {
                find_img.setTag(path);
                ImageLoader.showRounderImage(find_img, "file://" + path, R.drawable.default_photo, 10);
            }
        }

        public void unbindModel() {
            mFeed = null;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.find_img_upload:
                case R.id.find_pic_lay:
                    TracLog.opClick("feedhome", "feedfindedphotoclick");
                    // Tapping the card or the upload button hands the bound feed to the host;
                    // close hands it to onFeedDel.
                    mListener.onFeedPic(mFeed);
                    break;
                case R.id.find_img_close:
                    TracLog.opClick("feedhome", "feedfindedphotoclose");
                    mListener.onFeedDel(mFeed);
                    break;
            }
        }
    }


    /**
     * Opens the member info screen only for ids that FamilyUtils resolves. The member is passed as
     * a serializable extra. Other members also get RoleType 1, the local user does not.
     */
    private static void jumpProfile(Context context, String id) {
        UserInfo.Member member = FamilyUtils.getMember(id);
        if (member != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("member", member);
            intent.putExtras(bundle);
            if (LocalVariable.getInstance().getLocalUserId().equals(id)) {
                intent.setClass(context, ParentsInfoActivity.class);
            } else {
                intent.putExtra("RoleType", 1);
                intent.setClass(context, ParentsInfoActivity.class);
            }
            context.startActivity(intent);
        }
    }

    /**
     * The large image comes from original when present, otherwise from large, both URL-decoded.
     * The preview URL comes from ImagePolicy.getUrl.
     */
    public static void jumpBigPicture(Context context, String from, FeedItemBean.Photos pt) {
        Intent intent = new Intent(context, ShowBigImgActivity.class);
        String url = "";
        try {
            if (!TextUtils.isEmpty(pt.original)) {
                url = URLDecoder.decode(pt.original, "UTF-8");
            } else {
                url = URLDecoder.decode(pt.large, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        intent.putExtra("small_imgurl", ImagePolicy.getUrl(pt));
        intent.putExtra("large_imgurl", url);

        context.startActivity(intent);
    }


}
