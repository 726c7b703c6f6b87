/*
 * Binds a list of feedback chat entries to a pull-to-load list. Incoming entries use a left layout
 * and outgoing entries a right one, and each entry is drawn as an image, a text bubble or a
 * "tuwen" card with title, date, picture and link. fixColl decides which rows carry a time label;
 * it runs in the constructor and on every notifyDataSetChanged, and showTime then reads the flags
 * it set. showSendFail turns each entry's send flag and insert time into progress or error icons,
 * and those icons retry through feedBackActivity or UploadUtil. The activity pushes upload
 * progress back in through updateView, which edits the visible row directly.
 */
package com.evrovan.upd.x1.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.FeedBackActivity;
import com.evrovan.upd.x1.activity.ParentsInfoActivity;
import com.evrovan.upd.x1.activity.ShowBigImgActivity;
import com.evrovan.upd.x1.activity.StrangerProfileActivity;
import com.evrovan.upd.x1.activity.WebActivity;
import com.evrovan.upd.x1.activity.YouzanClientActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.FeedBackBean;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.UploadUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.NoLineClickSpan;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedBackAdapter extends BaseAdapter {

    private String TAG = getClass().getName();
    private Context mContext;
    /**
     * The caller's list itself, not a copy, so entries the caller adds or changes show up once
     * notifyDataSetChanged is called.
     */
    private List<FeedBackBean> coll;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions defaultOptions;
    /**
     * Used only by updateView, to find on-screen rows and to scroll to the end.
     */
    private PullLoadListView mListView;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Hosts the confirm dialog for closing pushes and performs picture re-uploads and push
     * closing.
     */
    private FeedBackActivity feedBackActivity;
    /**
     * Width for tuwen card images, fixed once at construction from the screen width minus 30dp.
     */
    private int imgWidth;

    /**
     * Caches one row's child views so a recycled row is not searched again. Fields can be null
     * when a layout lacks that id, which is why iv_error and tv_close_push are null-checked before
     * use.
     */
    public static class ViewHolder {
        public TextView tv_sendtime;
        public RelativeLayout rl_dialog;
        public RelativeLayout rl_public;
        public TextView tv_tuwen_title;
        public TextView tv_tuwen_time;
        public TextView tv_close_push;
        public TextView tv_tuwen_content;
        public ImageView iv_tuwen_img;
        public ImageView iv_tuwen_click;
        public ImageView tvuserhead;
        public TextView tvContent;
        public ImageView tv_error;
        public ImageView iv_pic;
        public RelativeLayout img_layout;
        public ProgressBar bar_loading;
        public ImageView iv_error;
        public TextView tv_percent;

        /**
         * Records which of the two layouts this holder was built from.
         */
        public boolean isComMsg = true;
    }

    /**
     * The two values returned by getItemViewType; they must stay in the range 0 to
     * getViewTypeCount() - 1.
     */
    public interface IMsgViewType {

        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;

    }

    /**
     * The context must be an Activity, because it is cast to read the display metrics, or
     * construction throws ClassCastException. Flags in the given list are recomputed at once by
     * fixColl.
     */
    public FeedBackAdapter(Context context, List<FeedBackBean> list, PullLoadListView mlv, FeedBackActivity feedBackActivity) {
        mContext = context;
        coll = list;
        fixColl(coll);
        mListView = mlv;
        mInflater = LayoutInflater.from(context);
        // One placeholder drawable covers empty URIs, loading and failure. Images are cached in
        // memory and on disk and decoded as RGB_565, which takes two bytes per pixel instead of
        // four.
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.feedback_img_big)
                .showImageOnLoading(R.drawable.feedback_img_big)
                .showImageOnFail(R.drawable.feedback_img_big)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.feedBackActivity = feedBackActivity;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080px wide screen at density 3 gives 1080 - 90 = 990px.
        imgWidth = dm.widthPixels - DensityUtil.dip2px(30);
    }

    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Because the ListView recycles views only within one type, a convertView always comes from
     * the same left or right layout this row needs.
     */
    @Override
    public int getItemViewType(int position) {
        FeedBackBean entity = coll.get(position);

        if (entity.getIsComMeg()) {
            return IMsgViewType.IMVT_COM_MSG;
        } else {
            return IMsgViewType.IMVT_TO_MSG;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // Show the time label only when more than five minutes passed since the last shown time
    private void fixColl(List<FeedBackBean> _coll) {
        // An empty list returns early, and row 0 is always hidden. A gap is measured from the last
        // row that showed a label, not from the row just before.
        if (_coll.size() <= 0) {
            return;
        }

        long pre = 0;
        for (int i = 0; i < _coll.size(); ++i) {
            FeedBackBean bean = _coll.get(i);
            long cur = bean.getServicestamp();

            if (i == 0) {
                pre = cur;
                bean.setShowTime(false);
            } else {
                // Worked example with stamps 0, 200000, 400000 and 700000: row 1 differs by 200000
                // and is hidden; row 2 differs by 400000 and is shown, and pre becomes 400000; row
                // 3 differs by exactly 300000, which is not greater, so it is hidden.
                long delta = Math.abs(cur - pre);
                if (delta > 300000L) {
                    bean.setShowTime(true);
                    pre = cur;
                } else {
                    bean.setShowTime(false);
                }
            }
        }
    }

    /**
     * The time flags are recomputed before the list redraws, so they stay correct after entries
     * are added or reordered.
     */
    @Override
    public void notifyDataSetChanged() {
        fixColl(coll);
        super.notifyDataSetChanged();
    }


    /**
     * Inflates or reuses the row, sets the avatar and its click target by direction, then hands
     * off to showTime and showView. Each bind must overwrite every listener and visibility it
     * uses, because a recycled row still holds the previous entry's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final FeedBackBean entity = coll.get(position);
        boolean isComMsg = entity.getIsComMeg();
        LogUtil.e(TAG, "stamp==============" + entity.getServicestamp() + ", date=============" + Utils.viewChatDate(entity.getServicestamp()));
        // Only a fresh row is inflated and searched with findViewById; a reused row takes its
        // holder back from the tag.
        if (convertView == null) {
            if (isComMsg) {
                convertView = mInflater.inflate(R.layout.feedbackleft, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.feedbackright, parent, false);
            }
            viewHolder = new ViewHolder();
            viewHolder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            viewHolder.rl_dialog = (RelativeLayout) convertView.findViewById(R.id.rl_dialog);
            viewHolder.rl_public = (RelativeLayout) convertView.findViewById(R.id.rl_public);
            viewHolder.tv_tuwen_title = (TextView) convertView.findViewById(R.id.tv_tuwen_title);
            viewHolder.tv_tuwen_time = (TextView) convertView.findViewById(R.id.tv_tuwen_time);
            viewHolder.tv_tuwen_content = (TextView) convertView.findViewById(R.id.tv_tuwen_content);
            viewHolder.iv_tuwen_img = (ImageView) convertView.findViewById(R.id.iv_tuwen_img);
            viewHolder.tvuserhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            viewHolder.tv_error = (ImageView) convertView.findViewById(R.id.tv_error);
            viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.img_layout = (RelativeLayout) convertView.findViewById(R.id.img_layout);
            viewHolder.bar_loading = (ProgressBar) convertView.findViewById(R.id.bar_loading);
            viewHolder.iv_error = (ImageView) convertView.findViewById(R.id.iv_error);
            viewHolder.tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);
            viewHolder.iv_tuwen_click = (ImageView) convertView.findViewById(R.id.iv_tuwen_click);
            viewHolder.tv_close_push = (TextView) convertView.findViewById(R.id.tv_close_push);
            viewHolder.isComMsg = isComMsg;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            convertView.setTag(viewHolder);
        }
        // Incoming rows show a fixed avatar that opens a profile screen built from the feedback
        // string. Outgoing rows load the entry's icon and open the local user's family-member
        // info, but only if that member is found.
        if (isComMsg) {
            viewHolder.tvuserhead.setImageResource(R.drawable.ic_head_teemo_record);
            viewHolder.tvuserhead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatContactBean.Member member = new ChatContactBean.Member();
                    member.role_name = AppContext.getContext().getResources().getString(R.string.feedback);
                    member.name = AppContext.getContext().getResources().getString(R.string.feedback);
                    Intent intent = new Intent();
                    intent.putExtra("Member", member);
                    intent.putExtra("Type", Constants.CHATFEEDBACK_TYPE);
                    intent.setClass(mContext, StrangerProfileActivity.class);
                    mContext.startActivity(intent);
                }

            });
        } else {
            imageLoader.displayImage(entity.getIcon(), viewHolder.tvuserhead, animateFirstListener);
            viewHolder.tvuserhead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FamilyUtils.getMember(LocalVariable.getInstance().getLocalUserId()) != null) {
                        Intent intent = new Intent();
                        intent.putExtra("member", FamilyUtils.getMember(LocalVariable.getInstance().getLocalUserId()));
                        intent.setClass(mContext, ParentsInfoActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        showTime(entity, viewHolder, position);
        showView(entity, viewHolder, position);

        return convertView;
    }

    /**
     * Exactly one of the image, text or tuwen branches runs, chosen by the content type string.
     * After that, the close-push label is handled for incoming rows.
     */
    private void showView(final FeedBackBean entity, final ViewHolder viewHolder, final int position) {
        LogUtil.e(TAG, "content_type=======" + entity.getContent_type());
        final ProgressBar bar_loading = viewHolder.bar_loading;
        final ImageView iv_error = viewHolder.iv_error;
        final ImageView tv_error = viewHolder.tv_error;
        if (entity.getContent_type() != null && entity.getContent_type().equals("image")) {
            viewHolder.bar_loading.setVisibility(View.VISIBLE);
            viewHolder.tvContent.setVisibility(View.GONE);
            viewHolder.rl_public.setVisibility(View.GONE);
            viewHolder.rl_dialog.setVisibility(View.VISIBLE);
            viewHolder.img_layout.setVisibility(View.VISIBLE);
            // Maximum and minimum sizes come from Constants in dp and are converted to pixels, so
            // thumbnails stay inside a fixed box whatever their source size.
            viewHolder.iv_pic.setMaxWidth(DensityUtil.dip2px(Constants.chatPicMaxWidth));
            viewHolder.iv_pic.setMaxHeight(DensityUtil.dip2px(Constants.chatPicMaxHeight));
            viewHolder.iv_pic.setMinimumWidth(DensityUtil.dip2px(Constants.chatPicMinWidth));
            viewHolder.iv_pic.setMinimumHeight(DensityUtil.dip2px(Constants.chatPicMinHeight));

            String imgUrl = "";
            LogUtil.e(TAG, "getContent===" + entity.getContent());
            // The uploaded thumbnail is preferred; otherwise the content is used as a local file
            // path, and only if that file exists. With neither, the placeholder is shown and the
            // click handler is cleared.
            if (!Utils.isEmpty(entity.getSmall_url())) {
                imgUrl = entity.getSmall_url();
            } else {
                if (!Utils.isEmpty(entity.getContent()) && new File(entity.getContent()).exists()) {
                    imgUrl = "file://" + entity.getContent();
                }
            }
            LogUtil.e("adapter", "imgUrl===" + imgUrl);
            if (!Utils.isEmpty(imgUrl)) {
                imageLoader.displayImage(imgUrl, viewHolder.iv_pic, defaultOptions, animateFirstListener);
                viewHolder.img_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utils.isEmpty(entity.getLarge_url())) {
                            Intent intent = new Intent(mContext, ShowBigImgActivity.class);
                            intent.putExtra("small_imgurl", Utils.isEmpty(entity.getSmall_url()) ? entity.getContent() : entity.getSmall_url());
                            intent.putExtra("large_imgurl", entity.getLarge_url());
                            mContext.startActivity(intent);
                        }
                    }
                });
            } else {
                imageLoader.displayImage(null, viewHolder.iv_pic, defaultOptions);
                viewHolder.img_layout.setOnClickListener(null);
            }
            showSendFail(entity, viewHolder, bar_loading, position, iv_error, null);

        } else if (entity.getContent_type() != null && entity.getContent_type().equals("text")) {
            viewHolder.img_layout.setVisibility(View.GONE);
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            viewHolder.rl_public.setVisibility(View.GONE);
            viewHolder.rl_dialog.setVisibility(View.VISIBLE);

            dealContent(entity.getContent(), viewHolder.tvContent);
            viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // A long press shows the copy popup and leaves an empty-string tag on the view, which
            // marks that a long press fired.
            viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    arg0.setTag("");
                    pop(entity);
                    return true;
                }
            });

            // Clears the long-press tag at the start of each new press. Returning false lets the
            // event reach the link movement method, so links in the text still respond.
            viewHolder.tvContent.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setTag(null);
                    }
                    return false;
                }
            });

            showSendFail(entity, viewHolder, bar_loading, position, null, tv_error);
        } else if (entity.getContent_type() != null && entity.getContent_type().equals("tuwen")) {
            // The card image is stretched to imgWidth and its height is capped at imgWidth / 1.93,
            // cast down to an int; for imgWidth 990 the cap is 512.
            viewHolder.rl_public.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = viewHolder.iv_tuwen_img.getLayoutParams();
            params.width = imgWidth;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewHolder.iv_tuwen_img.setLayoutParams(params);
            viewHolder.iv_tuwen_img.setMaxWidth(imgWidth);
            // The card image loads only when a large URL is present; otherwise the recycled image
            // view is left as it was.
            viewHolder.iv_tuwen_img.setMaxHeight((int) (imgWidth / 1.93));
            LogUtil.e(TAG, "viewHolder.rl_public.getw==========" + params.width + ", getH=====" + (int) (imgWidth / 1.93) + "\n" + entity.getLarge_url());
            viewHolder.rl_dialog.setVisibility(View.GONE);
            viewHolder.tv_tuwen_title.setText(entity.getTuwen_title());
            viewHolder.tv_tuwen_time.setText(TimestampUtils.getPrettyDateYMD(entity.getTuwen_time()));
            if (!Utils.isEmpty(entity.getLarge_url())) {
                imageLoader.displayImage(entity.getLarge_url(), viewHolder.iv_tuwen_img, defaultOptions, animateFirstListener);
            }
            viewHolder.tv_tuwen_content.setText(entity.getContent());
            viewHolder.iv_tuwen_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TracLog.opClick("feedback", "feedbacktuwen");
                    // Source 2 opens a separate client activity with an empty title; any other
                    // source opens the web activity. Both receive the entry's link URL.
                    if (entity.getSource() == 2) {
                        Intent intent = new Intent(mContext, YouzanClientActivity.class);
                        intent.putExtra("title", "");
                        intent.putExtra("url", entity.getLink_url());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, WebActivity.class);
                        intent.putExtra("url", entity.getLink_url());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        // "close push" label on the last incoming message
        if (entity.getIsComMeg() && viewHolder.tv_close_push != null) {
            // The label appears only on the last row of the whole list, and only when a push
            // content type is set. Tuwen cards move it up 10dp, other types move it down 5dp, and
            // a null content type leaves the margin as it was.
            if (entity.getPushContentType() != null && position == getCount() - 1) {
                viewHolder.tv_close_push.setVisibility(View.VISIBLE);
                if (entity.getContent_type() != null) {
                    if (entity.getContent_type().equals("tuwen")) {
                        changeCloseLabelMarginTop(viewHolder.tv_close_push, DensityUtil.dip2px(-10));
                    } else {
                        changeCloseLabelMarginTop(viewHolder.tv_close_push, DensityUtil.dip2px(5));
                    }
                }
                viewHolder.tv_close_push.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closePush4Type(entity.getPushContentType());
                    }
                });
            } else {
                viewHolder.tv_close_push.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 改变closelabel的margintop
     *
     * @param view
     * @param px
     */
    private void changeCloseLabelMarginTop(View view, int px) {
        ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = px;
        // The parent is asked to lay out again so the new margin takes effect. The label's layout
        // params must be LinearLayout.LayoutParams, or the cast above throws.
        view.getParent().requestLayout();
    }

    /**
     * Asks for confirmation in a common dialog. Only the ok button passes the push type on to the
     * activity; cancel does nothing.
     */
    private void closePush4Type(final String type) {
        CommonDialog.showDialog(feedBackActivity, feedBackActivity.getString(R.string.title_close_push),
                new SpannableString(feedBackActivity.getString(R.string.text_content_close_push)), feedBackActivity.getString(R.string.cancelbtn),
                feedBackActivity.getString(R.string.text_continue_close), new CommonDialog.CallBack() {
                    @Override
                    public void ok() {
                        feedBackActivity.closePush4Type(type);
                    }

                    @Override
                    public void cancel() {

                    }
                }, 3);


    }


    /**
     * The image branch passes only iv_error and the text branch only tv_error, so
     * setBarandPercentView shows just the error icon that fits the row. A flag of 0 means pending,
     * 2 means failed, and any other value hides every indicator.
     */
    private void showSendFail(FeedBackBean entity, ViewHolder viewHolder, ProgressBar bar_loading, int position, ImageView iv_error, ImageView tv_error) {

        if (entity.getSendflag() == 0) {
            // A pending entry shows 0% progress only while it is younger than
            // Constants.loadingTime ms and its insert time is not in the future, and only when the
            // network is up. An older entry, an entry stamped at or after the current time, or a
            // missing network makes it count as failed.
            if (System.currentTimeMillis() - entity.getInsertstamp() < Constants.loadingTime && System.currentTimeMillis() - entity.getInsertstamp() > 0) {
                if (!NetUtils.hasNet()) {
                    setBarandPercentView(viewHolder, iv_error, bar_loading, entity, position, tv_error);
                } else {
                    viewHolder.bar_loading.setVisibility(View.VISIBLE);
                    viewHolder.tv_percent.setVisibility(View.VISIBLE);
                    viewHolder.tv_percent.setText("0%");
                    viewHolder.iv_error.setVisibility(View.GONE);
                }
            } else {
                setBarandPercentView(viewHolder, iv_error, bar_loading, entity, position, tv_error);
            }
        } else if (entity.getSendflag() == 2) {
            setBarandPercentView(viewHolder, iv_error, bar_loading, entity, position, tv_error);
        } else {
            // Every indicator is hidden explicitly here because the recycled row may still show
            // the last entry's progress or error.
            viewHolder.tv_percent.setVisibility(View.GONE);
            viewHolder.bar_loading.setVisibility(View.GONE);
            if (viewHolder.iv_error != null) {
                viewHolder.iv_error.setVisibility(View.GONE);
            }
            viewHolder.tv_error.setVisibility(View.GONE);
        }
    }

    /**
     * Rows after the first show the formatted service stamp when flagged. Hidden labels use
     * INVISIBLE rather than GONE, so they keep their space and every row keeps the same spacing.
     */
    private void showTime(FeedBackBean entity, ViewHolder viewHolder, int position) {
        LogUtil.e(TAG, "showtime=====" + position + ", stamp========" + entity.getServicestamp() + ", date======" + Utils.viewChatDate(entity.getServicestamp()));
        // Row 0 always hides its label; fixColl also marks row 0 as hidden.
        if (position > 0) {
            if (entity.isShowTime()) {
                viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
                viewHolder.tv_sendtime.setText(Utils.viewChatDate(entity.getServicestamp()));
            } else {
                viewHolder.tv_sendtime.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.tv_sendtime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the progress bar and percent text and shows whichever error icon was passed, with a
     * retry click. The other icon is hidden.
     */
    private void setBarandPercentView(final ViewHolder viewHolder, final ImageView iv_error, final ProgressBar bar_loading, final FeedBackBean entity, final int position, final ImageView tv_error) {
        viewHolder.bar_loading.setVisibility(View.GONE);
        viewHolder.tv_percent.setVisibility(View.GONE);
        if (iv_error != null) {
            iv_error.setVisibility(View.VISIBLE);
            iv_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeatUploadPic(viewHolder.tv_percent, iv_error, bar_loading, entity, position);
                }
            });
        } else if (viewHolder.iv_error != null) {
            viewHolder.iv_error.setVisibility(View.GONE);
        }
        if (tv_error != null) {
            tv_error.setVisibility(View.VISIBLE);
            tv_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeatUploadText(tv_error, entity, position);
                }
            });
        } else if (viewHolder.tv_error != null) {
            viewHolder.tv_error.setVisibility(View.GONE);
        }
        // For incoming entries both error icons are hidden again, so retry icons only ever stay
        // visible on outgoing rows.
        if (entity.getIsComMeg()) {
            if (iv_error != null) {
                iv_error.setVisibility(View.GONE);
            }
            if (tv_error != null) {
                tv_error.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each match becomes a NoLineClickSpan that carries the matched text. LinkMovementMethod has
     * to be set, or taps would never reach the spans.
     */
    private void dealContent(String text, TextView textview) {
        // Matches URLs and IP addresses (optional scheme, port and path) and makes them clickable
        Pattern pattern = Pattern.compile("((http|ftp|https)://){0,1}(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*([a-zA-Z0-9\\&%_\\./-~-]*)");
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String strTemp = matcher.group();
            NoLineClickSpan clickSpan = new NoLineClickSpan(mContext, strTemp);
            // Spans are set on a fresh SpannableString that is then handed whole to the view, so
            // matches never overlap in this loop because find() resumes after the previous match.
            spannable.setSpan(clickSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        textview.setText(spannable);
    }

    /**
     * Blank or null content opens no popup. Otherwise a centered full-width dialog offers one
     * action: copy the trimmed content to the clipboard, close the dialog and show a toast.
     */
    private void pop(final FeedBackBean bean) {
        if (bean.getContent() == null || bean.getContent().trim().equals("")) {
            return;
        }
        final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        dlg.setCanceledOnTouchOutside(true);
        // The dialog is shown before its window content is replaced, so the popup layout stays as
        // the visible content.
        dlg.show();
        final Window window = dlg.getWindow();
        window.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.feedbackpopup);
        window.setGravity(Gravity.CENTER);
        final RelativeLayout sharelayout = (RelativeLayout) window.findViewById(R.id.sharelayout);
        sharelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("newPlainTextLabel", bean.getContent().trim());
                clipboard.setPrimaryClip(clip);
                dlg.dismiss();
                ToastUtil.showShort("已复制");
            }
        });
    }

    /***
     * 二次发送
     *
     * @param tv_percent
     * @param iv_error
     * @param bar_loading
     * @param bean
     * @param position
     */
    private void repeatUploadPic(TextView tv_percent, ImageView iv_error, ProgressBar bar_loading, FeedBackBean bean, int position) {
        // With no network, only a toast is shown and the row is left as it was. Otherwise the
        // progress bar and 0% show at once, before the upload reports any progress.
        if (NetUtils.hasNet()) {
            bar_loading.setVisibility(View.VISIBLE);
            if (iv_error != null) {
                iv_error.setVisibility(View.GONE);
            }
            tv_percent.setVisibility(View.VISIBLE);
            tv_percent.setText("0%");
            // With no thumbnail URL, the image never finished uploading, so the whole upload is
            // redone from the stored large URL path; otherwise only the message is resent, while
            // pending or failed.
            if (Utils.isEmpty(bean.getSmall_url())) {
                new File(bean.getLarge_url());
                feedBackActivity.uploadPic(bean, bean.getLarge_url(), position);
            } else {
                // If a thumbnail exists and the flag is neither 0 nor 2, nothing is resent, yet
                // the 0% progress set above stays on screen.
                if (bean.getSendflag() == 0 || bean.getSendflag() == 2) {
                    UploadUtil.sendFeedBackTCP("image", bean);
                }
            }
        } else {
            ToastUtil.showShort(R.string.netfail);
        }
    }

    /**
     * The error icon is hidden before the text is resent over TCP, so it returns only after a
     * later rebind that sees a failed flag.
     */
    private void repeatUploadText(ImageView tv_error, FeedBackBean bean, int position) {
        if (NetUtils.hasNet()) {
            tv_error.setVisibility(View.GONE);
            UploadUtil.sendFeedBackTCP("text", bean);
        } else {
            ToastUtil.showShort(R.string.netfail);
        }
    }

    /**
     * Fades in an image the first time its URI loads and tags the image view with that URI. Later
     * loads of the same URI appear without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The list is static, so all adapters share it for as long as the class is loaded. It is a
         * synchronized list because loader callbacks can run on different threads.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                view.setTag(imageUri);
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Despite its name, visibleLastIndex holds the first visible position. With first visible 3
     * and index 5, indexInShow is 2 and child 3 is updated; the child index is one greater than
     * that difference.
     */
    public void updateView(int index, String percent, boolean isFinish) {
        int visibleLastIndex = mListView.getFirstVisiblePosition();
        int indexInShow = index - visibleLastIndex;
        if (indexInShow >= 0) {
            // A row above the screen skips both the update and the scroll. A row below it has no
            // child, so only the scroll runs; its state comes from showSendFail on the next bind.
            View view = mListView.getChildAt(indexInShow + 1);
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.tv_percent = (TextView) view.findViewById(R.id.tv_percent);
                holder.tv_percent.setVisibility(View.VISIBLE);
                holder.bar_loading.setVisibility(View.VISIBLE);
                holder.iv_error.setVisibility(View.GONE);
                holder.tv_percent.setText(percent + "%");
                if (isFinish) {
                    holder.tv_percent.setVisibility(View.GONE);
                    holder.bar_loading.setVisibility(View.GONE);
                }
            }
            // Each progress update also jumps the list to its last row.
            mListView.setSelection(getCount() - 1);
        }
    }

}
