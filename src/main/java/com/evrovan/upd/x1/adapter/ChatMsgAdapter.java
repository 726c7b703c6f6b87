/*
 * Binds a list of chat message beans to a ListView, inflating a left layout for incoming rows and
 * a right layout for outgoing rows, and showing one content block per message type: voice, text,
 * image or GIF, emotion, video, or a notice. Voice playback runs through one shared MediaPlayer. A
 * tap plays the clip, its completion plays an end tone, and the tone's completion queues the
 * following unread incoming voices, which startAutoRead and autoPlayLastSound then play one after
 * another. State shared across rows includes the current animation, the last icon, the last
 * position, the static MediaPlayerFactory.canPlay flag, and an unread map keyed by position that
 * getView refills as rows bind. setViewCheck switches on a selection mode in which up to ten
 * messages can be checked for sharing, and long presses open a menu for sharing, copying, deleting
 * or collecting. setBinder must be called before any voice plays, because the music binder is used
 * without a null check.
 */
package com.evrovan.upd.x1.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BabyDataActivityOld;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.GalleryViewActivity;
import com.evrovan.upd.x1.activity.ParentsInfoActivity;
import com.evrovan.upd.x1.activity.ShareVoicePreviewActivity;
import com.evrovan.upd.x1.activity.StrangerProfileActivity;
import com.evrovan.upd.x1.activity.VideoActivity;
import com.evrovan.upd.x1.activity.chat.ChatViewActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.EmotionBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.chat.EmotionManager;
import com.evrovan.upd.x1.dataManager.ChatHttpManager;
import com.evrovan.upd.x1.dataManager.ChatManager;
import com.evrovan.upd.x1.dataManager.CollectionHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.ChatDao;
import com.evrovan.upd.x1.database.CollectDao;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.media.MediaPlayerFactory;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.FormatHelperUtil;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;
import com.evrovan.upd.x1.widget.BubbleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * Adapter over a caller-owned message list. Besides building rows, it owns the voice playback
 * state machine and the selection set, so most public methods change state that getView reads on
 * the next bind.
 */
public class ChatMsgAdapter extends BaseAdapter {
    /**
     * Cap used by showContentView: a voice longer than this many seconds widens its bubble as if
     * it lasted 61 seconds.
     */
    private static final int MAX_VOICE_LENGTH = 60;
    /**
     * Universal Image Loader singleton used for avatars, still photos and video covers; GIFs and
     * emotions go through the app's own imageprocess.ImageLoader instead.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The caller's list reference is kept as is, so deletes here remove items from the caller's
     * list, and flags such as playing, check, showTime and readflag are written straight onto its
     * beans.
     */
    private List<ChatMsgBean> coll;// 消息对象数组
    /**
     * Rebuilt by fixColl with every message of chat type 111, in list order; popImage turns it
     * into the gallery and finds the tapped image by id.
     */
    private List<ChatMsgBean> imgList;// 图片列表
    private LayoutInflater mInflater;
    /**
     * Animation of the voice icon that was last started, shared by all rows; getView, tap handling
     * and the auto-read chain all stop it before starting a new one.
     */
    private AnimationDrawable animationDrawable;
    /**
     * One player reused for voice clips and for the end tone, so every play path calls reset() and
     * setDataSource() again before prepare().
     */
    private MediaPlayer mMediaPlayer;
    private DatabaseOperator database;
    private MusicService.MusicBinder musicBinder;
    /**
     * Icon of the voice row last started; the next play restores it to the idle image picked by
     * lorr.
     */
    private ImageView lastani;
    /**
     * True when lastani belongs to an incoming row, which selects ic_voice_others rather than
     * ic_voice_mine when it is reset.
     */
    private boolean lorr = false;
    /**
     * num holds the position last started and is -1 until the first play; the tap handler compares
     * it with the tapped position. unitLength is 3 dp in pixels, the width added per second of
     * voice.
     */
    private int num = -1, unitLength;
    /**
     * Path of the clip last started by startAutoRead; tapping that same clip clears it and stops
     * play[0] from forcing a fresh start.
     */
    private String content_read = "";
    /**
     * Layout handed to Utils.setVolumeSmallPrompt just before a tapped clip starts; set through
     * setVolumeLayout.
     */
    private LinearLayout voice_volume;
    private Context mContext;
    /**
     * Queue of unread incoming voice rows collected after a playback ends; startAutoRead and
     * autoPlayLastSound walk it by index.
     */
    private ArrayList<UnReadData> unReadLists = new ArrayList<UnReadData>();
    /**
     * Incoming voice rows keyed by adapter position, holding the bean and the views they were last
     * bound to. Only positions that getView has bound at least once can appear, so the unread walk
     * stops short of rows never scrolled into view.
     */
    private SparseArray<UnReadData> unReadHm = new SparseArray<UnReadData>();
    /**
     * Fades an image in the first time its URI is shown, tags the view with the URI and applies
     * EXIF rotation; the avatar and incoming cover loads use it.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Messages checked in selection mode, in the order they were checked; setCheckBtn keeps its
     * size at ten or fewer.
     */
    private List<ChatMsgBean> choicedata = new ArrayList<ChatMsgBean>();
    private ChatViewActivity chatActivity;
    private String sessionChatId;
    private final String TAG = ChatMsgAdapter.class.getSimpleName();
    /**
     * Action text view in the host screen whose colour and enabled state follow the selection
     * count.
     */
    private TextView nextText;
    /**
     * Selection mode flag. While true, bubble taps toggle the check and long presses and image
     * taps are ignored.
     */
    private boolean checkview = false;
    /**
     * Handler on the thread that built the adapter, used to run the share follow-up 100 ms after
     * the preview screen opens.
     */
    private Handler mHandler = new Handler();

    private ListView mListView;
    private ChatListener chatListener;

    /**
     * Keeps references to the host activity, list, action text, ListView and resend listener.
     * fixColl runs first so time separators and the image list are ready before the first getView.
     */
    public ChatMsgAdapter(Context context, ChatViewActivity activity, List<ChatMsgBean> coll_, TextView nextText_, ListView listview, ChatListener listener) {
        mContext = context;
        chatActivity = activity;
        coll = coll_;
        fixColl(coll);
        mInflater = LayoutInflater.from(context);
        database = DatabaseOperator.getInstance();
        mMediaPlayer = MediaPlayerFactory.getInstance();
        unitLength = Utils.dip2px(mContext, 3);
        nextText = nextText_;
        mListView = listview;
        chatListener = listener;
        // Only presizes the queue to the list length; the queue stays empty until a playback
        // completes.
        unReadLists.ensureCapacity(coll.size());
    }

    public int getCount() {
        return coll.size();
    }

    /**
     * Must match the two layouts and the two IMsgViewType values, because ListView recycles
     * convertViews only within the same type.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public Object getItem(int position) {
        return coll.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * getMsgType() true selects the incoming (left) layout. getView picks its layout through this
     * method, so the recycled view always matches the row's direction.
     */
    public int getItemViewType(int position) {
        ChatMsgBean entity = coll.get(position);
        if (entity.getMsgType()) {
            return IMsgViewType.IMVT_COM_MSG;
        } else {
            return IMsgViewType.IMVT_TO_MSG;
        }
    }

    /**
     * Acts only while the player is playing. It stops the player, resets the last icon and the
     * animation, and clears every bean's playing flag so rebinding rows do not restart animations.
     * num becomes 0 rather than -1, so the next tap's same-row check compares against position 0.
     */
    public void setVolumeStop() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            if (lastani != null) {
                if (lorr) {
                    lastani.setImageResource(R.drawable.ic_voice_others);
                } else {
                    lastani.setImageResource(R.drawable.ic_voice_mine);
                }
            }
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            lastani = null;
            num = 0;
            for (ChatMsgBean bean : coll) {
                bean.setPlaying(false);
            }
        }
    }

    /**
     * Clears the playing flag on every bean. getView restarts a row's animation from this flag, so
     * it must be cleared whenever playback stops.
     */
    private void setAllPlayingFalse() {
        for (ChatMsgBean bean : coll) {
            bean.setPlaying(false);
        }
    }

    public boolean getMediaPlayerStatus() {
        if (mMediaPlayer.isPlaying()) {
            return true;
        } else {
            return false;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Enters or leaves selection mode. Either way it empties the selection, unchecks every bean
     * and rebinds, so check buttons and click behaviour switch at once.
     */
    public void setViewCheck(boolean ischeck) {
        checkview = ischeck;
        choicedata.clear();
        for (ChatMsgBean bean : coll) {
            bean.setCheck(false);
        }
        notifyDataSetChanged();
    }

    public List<ChatMsgBean> getChoiceList() {
        return choicedata;
    }

    /**
     * Stored for Utils.setVolumeSmallPrompt, which the tap handler calls before each clip starts.
     */
    public void setVolumeLayout(LinearLayout volume_layout) {
        voice_volume = volume_layout;
    }

    /**
     * Must be set before a voice plays. Playback pauses background music through this binder and
     * resumes it with autoStart() when getAutoStop() reports that it was paused.
     */
    public void setBinder(MusicService.MusicBinder binder) {
        musicBinder = binder;
    }

    /**
     * Session id used to look up stranger members and written into the play log and the delete
     * call.
     */
    public void setSessionId(String sessionId) {
        sessionChatId = sessionId;
    }

    /**
     * Builds or recycles the row, shows the block for the chat type, then fills the shared parts
     * (check button, time, notice, voice width, avatar, name) and the send or read state, and
     * finally attaches fresh listeners. The listeners capture this bind's position, bean and
     * views, so each rebind replaces them.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMsgBean entity = coll.get(position);
        boolean isComMsg = entity.getMsgType();

        ViewHolder holder = null;
        // A recycled view without a holder tag is treated like no view and a new layout is
        // inflated.
        if (convertView == null || convertView.getTag() == null) {
            switch (getItemViewType(position)) {
                case IMsgViewType.IMVT_COM_MSG:
                    convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, parent, false);
                    break;
                case IMsgViewType.IMVT_TO_MSG:
                    convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, parent, false);
                    break;
            }
            holder = new ViewHolder();
            holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            holder.chatlayout = (RelativeLayout) convertView.findViewById(R.id.chatlayout);
            holder.checkbtn = (ImageView) convertView.findViewById(R.id.checkbtn);
            holder.tvuserhead = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_userhead);
            // Avatars are drawn as ovals; the fence and SOS images below are set non-oval.
            holder.tvuserhead.setOval(true);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.layout_voice);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.voiceother = (ImageView) convertView.findViewById(R.id.voiceother);
            holder.flag = (ImageView) convertView.findViewById(R.id.flag);
            holder.bar1 = (ProgressBar) convertView.findViewById(R.id.bar1);
            holder.textLayout = (RelativeLayout) convertView.findViewById(R.id.layout_text);
            holder.textTv = (TextView) convertView.findViewById(R.id.tv_text);
            holder.emotionLayout = (RelativeLayout) convertView.findViewById(R.id.layout_emotion);
            holder.emotionIv = (ImageView) convertView.findViewById(R.id.iv_emotion);
            holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.layout_image);
            holder.imageIv = (BubbleImageView) convertView.findViewById(R.id.iv_image);
            holder.imageGifIv = (ImageView) convertView.findViewById(R.id.iv_image_gif);
            holder.imageProgressLayout = (LinearLayout) convertView.findViewById(R.id.layout_image_progress);
            holder.uploadpb = (ProgressBar) convertView.findViewById(R.id.pb_upload);
            holder.percentTv = (TextView) convertView.findViewById(R.id.tv_image_percent);
            holder.iv_alpha_bg = (ImageView) convertView.findViewById(R.id.iv_alpha_bg);
            holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.layout_video);
            holder.iv_video_cover = (BubbleImageView) convertView.findViewById(R.id.iv_video_cover);
            holder.iv_videoPlayBtn = (ImageView) convertView.findViewById(R.id.iv_video_playBtn);
            holder.tv_videoSize = (TextView) convertView.findViewById(R.id.tv_videoSize);
            holder.tv_videoLength = (TextView) convertView.findViewById(R.id.tv_videoLength);
            holder.iv_video_alpha_bg = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_video_alpha_bg);
            holder.noticelayout = (LinearLayout) convertView.findViewById(R.id.noticelayout);
            holder.noticecontent = (TextView) convertView.findViewById(R.id.noticecontent);
            holder.fencelayout = (RelativeLayout) convertView.findViewById(R.id.fencelayout);
            holder.fencecontent = (TextView) convertView.findViewById(R.id.fencecontent);
            holder.fenceimg = (SelectableRoundedImageView) convertView.findViewById(R.id.fenceimg);
            holder.fenceimg.setOval(false);
            holder.soslayout = (RelativeLayout) convertView.findViewById(R.id.soslayout);
            holder.soscontent = (TextView) convertView.findViewById(R.id.soscontent);
            holder.sosimg = (SelectableRoundedImageView) convertView.findViewById(R.id.sosimg);
            holder.sosimg.setOval(false);
            holder.imageLoadIcon = false;
            holder.friendAddlayout = (RelativeLayout) convertView.findViewById(R.id.rl_friends);
            holder.iv_baby = (ImageView) convertView.findViewById(R.id.iv_baby);
            holder.iv_friend = (ImageView) convertView.findViewById(R.id.iv_friend);
            holder.tv_friend_content = (TextView) convertView.findViewById(R.id.tv_friend_content);
            holder.tv_remote_photoing = (TextView) convertView.findViewById(R.id.tv_remote_photoing);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Records the message this holder now shows. The emotion HTTP callback compares against
        // it, so a result that arrives after the row was recycled is dropped.
        holder.boundEntity = entity;

        // For incoming messages the upload bar and image overlay are hidden. The sender name is
        // hidden when the chat style is 2 and shown otherwise.
        if (entity.isComMeg()) {
            holder.uploadpb.setVisibility(View.GONE);
            holder.iv_alpha_bg.setVisibility(View.GONE);
            if (entity.getChatStyle() == 2) {
                holder.tvUserName.setVisibility(View.GONE);
            } else {
                holder.tvUserName.setVisibility(View.VISIBLE);
            }
        }

        // Reset on every bind because a recycled view may still show them from its previous
        // message; only the voice branch and the message_type 1 checks turn them back on.
        holder.voiceother.setVisibility(View.GONE);
        holder.tv_remote_photoing.setVisibility(View.GONE);
        // The chat type picks which of the five content blocks is visible: 1 voice, 11 text,
        // 111111 video, 111 image, 1111 emotion. Types without a branch leave the blocks as the
        // recycled view had them, and showNoticeView then decides between bubble and notice
        // layout.
        if (entity.getChattype() == 1) {
            holder.voiceLayout.setVisibility(View.VISIBLE);
            holder.textLayout.setVisibility(View.GONE);
            holder.emotionLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.GONE);
            holder.voiceother.setVisibility(View.VISIBLE);
        } else if (entity.getChattype() == 11) {
            holder.voiceLayout.setVisibility(View.GONE);
            holder.textLayout.setVisibility(View.VISIBLE);
            holder.emotionLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.GONE);
            holder.textTv.setText(entity.getContent());
            // message_type 1 also shows the remote-photo label under the text.
            if (entity.getMessage_type() == 1) {
                holder.tv_remote_photoing.setVisibility(View.VISIBLE);
            }

        } else if (entity.getChattype() == 111111) {
            // Built on each bind. One placeholder drawable covers loading, empty URI and failure,
            // so a broken cover still keeps the bubble size.
            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.feedback_img_big)
                    .showImageOnLoading(R.drawable.feedback_img_big)
                    .showImageOnFail(R.drawable.feedback_img_big)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            holder.voiceLayout.setVisibility(View.GONE);
            holder.textLayout.setVisibility(View.GONE);
            holder.emotionLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.VISIBLE);
            // Min and max bounds keep covers of any aspect inside the bubble size limits in
            // Constants.
            holder.iv_video_cover.setMaxWidth(DensityUtil.dip2px(Constants.chatVideoMaxWidth));
            holder.iv_video_cover.setMaxHeight(DensityUtil.dip2px(Constants.chatVideoMaxHeight));
            holder.iv_video_cover.setMinimumWidth(DensityUtil.dip2px(Constants.chatVideoMinWidth));
            holder.iv_video_cover.setMinimumHeight(DensityUtil.dip2px(Constants.chatVideoMinHeight));
            if (!entity.isComMeg()) {
                String videoPathUrl = entity.getUrl();
                String videoTempImageUrl;
                if (!new File(videoPathUrl).exists()) {
                    videoTempImageUrl = entity.getLarge_url();
                } else {
                    videoTempImageUrl = "file://" + videoPathUrl;
                }
                final ImageView videoImageIv = holder.iv_video_cover;
                holder.iv_video_cover.setVisibility(View.VISIBLE);
                // The URL is copied into a final local so the anonymous listener can store it as
                // the view tag.
                final String tag = videoTempImageUrl;
                ImageLoadingListener listener = new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The tag is set only after a successful load, so a failed or cancelled
                        // load is retried on the next bind instead of being skipped.
                        videoImageIv.setTag(tag);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                };
                // Skips reloading when this view already shows the same URL, which avoids the
                // placeholder flashing on every rebind.
                if (!videoTempImageUrl.equals(videoImageIv.getTag())) {
                    imageLoader.displayImage(videoTempImageUrl, holder.iv_video_cover, displayOptions, listener);
                }

            } else {
                holder.iv_video_cover.setVisibility(View.VISIBLE);
                // Incoming covers go through animateFirstListener, which also tags the view with
                // the URI.
                imageLoader.displayImage(entity.getVideoCoverUrl(), holder.iv_video_cover, displayOptions, animateFirstListener);
                holder.tv_videoSize.setText(FormatHelperUtil.formatSize(entity.getVideoSize()));
                // The cast applies to the length before the multiplication, so a fractional length
                // is truncated first: 12.7 becomes 12 and then 12000.
                holder.tv_videoLength.setText(FormatHelperUtil.formatDuration((int) entity.getVideoLength() * 1000));
                // The size label is hidden once the video is marked read, which the cover tap does
                // before opening the player.
                if (entity.isReadflag()) {

                    holder.tv_videoSize.setVisibility(View.GONE);
                } else {
                    holder.tv_videoSize.setVisibility(View.VISIBLE);
                }

            }
        } else if (entity.getChattype() == 111) {
            // Same options as the video cover: one placeholder for loading, empty and failed
            // states.
            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.feedback_img_big)
                    .showImageOnLoading(R.drawable.feedback_img_big)
                    .showImageOnFail(R.drawable.feedback_img_big)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            holder.voiceLayout.setVisibility(View.GONE);
            holder.textLayout.setVisibility(View.GONE);
            holder.emotionLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.videoLayout.setVisibility(View.GONE);
            holder.imageIv.setMaxWidth(DensityUtil.dip2px(Constants.chatPicMaxWidth));
            holder.imageIv.setMaxHeight(DensityUtil.dip2px(Constants.chatPicMaxHeight));
            holder.imageIv.setMinimumWidth(DensityUtil.dip2px(Constants.chatPicMinWidth));
            holder.imageIv.setMinimumHeight(DensityUtil.dip2px(Constants.chatPicMinHeight));
            // An outgoing image prefers its local file while it exists, otherwise the remote
            // large_url, as with videos.
            if (!entity.isComMeg()) {
                String imagePathUrl = entity.getUrl();
                String tempImageUrl;
                if (!new File(imagePathUrl).exists()) {
                    tempImageUrl = entity.getLarge_url();
                } else {
                    tempImageUrl = "file://" + imagePathUrl;
                }
                final ImageView imageIv = holder.imageIv;
                // Until the send flag is 1 the upload overlay shows image_progress as a
                // percentage; updateView changes that text while the upload runs.
                if (entity.getChatsendflag() != 1) {
                    holder.imageProgressLayout.setVisibility(View.VISIBLE);
                    holder.percentTv.setText(entity.getImage_progress() + "%");
                } else {
                    holder.imageProgressLayout.setVisibility(View.GONE);
                    holder.iv_alpha_bg.setVisibility(View.GONE);
                }

                // A URL ending in .gif is shown in the separate GIF view by the app's own loader,
                // and the still-image view is hidden.
                if (tempImageUrl.endsWith(".gif")) {
                    holder.imageGifIv.setVisibility(View.VISIBLE);
                    holder.imageGifIv.setMaxWidth(DensityUtil.dip2px(Constants.chatPicMaxWidth));
                    holder.imageGifIv.setMaxHeight(DensityUtil.dip2px(Constants.chatPicMaxHeight));
                    holder.imageGifIv.setMinimumWidth(DensityUtil.dip2px(Constants.chatPicMinWidth));
                    holder.imageGifIv.setMinimumHeight(DensityUtil.dip2px(Constants.chatPicMinHeight));
                    holder.imageIv.setVisibility(View.GONE);
                    // The layout params are sized from the message's stored width and height, then
                    // scaled down on the longer side with the aspect ratio kept. For example, a
                    // 400x1000 GIF against a height limit of 800 gets per = 0.8 and becomes
                    // 320x800; images within the limits keep their stored size.
                    ViewGroup.LayoutParams params = holder.imageGifIv.getLayoutParams();
                    params.width = (int) entity.getWidth();
                    params.height = (int) entity.getHeight();
                    if (params.width < params.height) {
                        if (params.height > Constants.maxBitmapHeight) {
                            float per = (float) Constants.maxBitmapHeight / params.height;
                            params.height = Constants.maxBitmapHeight;
                            params.width = (int) (per * params.width);
                        }
                    } else {
                        if (params.width > Constants.maxBitmapWidth) {
                            float per = (float) Constants.maxBitmapWidth / params.width;
                            params.width = Constants.maxBitmapWidth;
                            params.height = (int) (per * params.height);
                        }
                    }
                    // The outgoing GIF loads from the same local-or-remote URL chosen above.
                    com.evrovan.upd.x1.imageprocess.ImageLoader.showImage(chatActivity, holder.imageGifIv, tempImageUrl);
                } else {
                    holder.imageGifIv.setVisibility(View.GONE);
                    holder.imageIv.setVisibility(View.VISIBLE);
                    // The same tag-after-success pattern as the video cover, so identical URLs are
                    // not reloaded on rebind.
                    final String tag = tempImageUrl;
                    ImageLoadingListener listener = new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            imageIv.setTag(tag);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    };
                    if (!tempImageUrl.equals(imageIv.getTag())) {
                        imageLoader.displayImage(tempImageUrl, holder.imageIv, displayOptions, listener);
                    }
                }
            } else {
                // Incoming images always come from large_url, and its suffix alone decides between
                // the GIF and still paths.
                if (entity.getLarge_url().endsWith(".gif")) {
                    holder.imageGifIv.setVisibility(View.VISIBLE);
                    holder.imageIv.setVisibility(View.GONE);
                    // The same downscaling on the longer side as the outgoing GIF branch, applied
                    // to the stored dimensions.
                    ViewGroup.LayoutParams params = holder.imageGifIv.getLayoutParams();
                    params.width = (int) entity.getWidth();
                    params.height = (int) entity.getHeight();
                    if (params.width < params.height) {
                        if (params.height > Constants.maxBitmapHeight) {
                            float per = (float) Constants.maxBitmapHeight / params.height;
                            params.height = Constants.maxBitmapHeight;
                            params.width = (int) (per * params.width);
                        }
                    } else {
                        if (params.width > Constants.maxBitmapWidth) {
                            float per = (float) Constants.maxBitmapWidth / params.width;
                            params.width = Constants.maxBitmapWidth;
                            params.height = (int) (per * params.height);
                        }
                    }
                    com.evrovan.upd.x1.imageprocess.ImageLoader.showImage(chatActivity, holder.imageGifIv, entity.getLarge_url());
                } else {
                    holder.imageGifIv.setVisibility(View.GONE);
                    holder.imageIv.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(entity.getLarge_url(), holder.imageIv, displayOptions, animateFirstListener);
                    // message_type 1 shows the remote-photo label on incoming still images as
                    // well.
                    if (entity.getMessage_type() == 1) {
                        holder.tv_remote_photoing.setVisibility(View.VISIBLE);

                    }
                }

            }

        } else if (entity.getChattype() == 1111) {
            // The upload overlay is hidden explicitly because a recycled image row may have left
            // it visible.
            holder.voiceLayout.setVisibility(View.GONE);
            holder.textLayout.setVisibility(View.GONE);
            holder.emotionLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.GONE);
            holder.imageProgressLayout.setVisibility(View.GONE);
            // Three sources in order: a direct emotion URL, then the local EmotionManager lookup
            // by id, then an HTTP fetch by id.
            if (!Utils.isEmpty(entity.getEmotion_url())) {
                com.evrovan.upd.x1.imageprocess.ImageLoader.showImage(chatActivity, holder.emotionIv, entity.getEmotion_url());
            } else {
                EmotionBean emotion = EmotionManager.getInstance().getEmotionInfo(entity.getEmotion_id());
                if (emotion == null) {
                    final ImageView iv = holder.emotionIv;
                    final ViewHolder boundHolder = holder;
                    HttpListener listener = new HttpListener() {

                        @Override
                        public void onSuccess(Object... result) {
                            // Drops the result if this holder has been rebound to another message
                            // while the request was in flight.
                            if (boundHolder.boundEntity != entity) return;
                            EmotionBean emotion = (EmotionBean) result[0];
                            com.evrovan.upd.x1.imageprocess.ImageLoader.showImage(chatActivity, iv, emotion.url);
                        }

                        @Override
                        public void onFailure(Object... result) {
                        }
                    };
                    ChatHttpManager.getEmotion(mContext, entity.getEmotion_id(), listener);
                } else {
                    com.evrovan.upd.x1.imageprocess.ImageLoader.showImage(chatActivity, holder.emotionIv, emotion.url);
                }
            }

        }
        /**
         * ChatMessageBean头像信息
         */
        UserInfo.Member member = FamilyUtils.getMember(entity.getUserid());
        // Looks up both a family member and a session stranger. showIconView and showNameView use
        // the family member when present and the stranger otherwise.
        ChatContactBean.Member strangerMember = ChatManager.getInstance().getMember(mContext, entity.getUserid(), sessionChatId);

        // Order matters: showNoticeView switches between notice layout and bubble after the type
        // branches. showContentView writes the voice duration and width for every row, even where
        // the voice block is hidden.
        showCheckBtn(holder, entity);
        showSendTime(position, holder, entity);
        try {
            showNoticeView(holder, entity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showContentView(holder, entity);
        showIconView(holder, entity, member, strangerMember);
        // Names are shown only on incoming rows; outgoing layouts keep whatever the layout
        // defines.
        if (entity.isComMeg()) {
            showNameView(holder, member, strangerMember);
        }

        /**
         * 音频播放
         */
        final ImageView voicev;
        final ImageView flag;
        final ProgressBar fbar;
        // A one-element array so the anonymous listeners can flip it. It is created per bind, so a
        // rebound row starts with play[0] false.
        final boolean[] play = {false};
        voicev = holder.voiceother;
        flag = holder.flag;
        fbar = holder.bar1;
        // Runs once any voice has animated. A row whose bean is still flagged playing restarts the
        // animation on its current icon, which becomes the shared animation; other rows get the
        // idle icon, so recycled views do not keep a stale animation.
        if (animationDrawable != null) {
            if (entity.isPlaying()) {
                animationDrawable.stop();
                if (isComMsg) {
                    voicev.setImageResource(R.drawable.voiceother);
                } else {
                    voicev.setImageResource(R.drawable.voicemine);
                }
                animationDrawable = (AnimationDrawable) voicev.getDrawable();
                animationDrawable.start();
            } else {
                if (isComMsg) {
                    voicev.setImageResource(R.drawable.ic_voice_others);
                } else {
                    voicev.setImageResource(R.drawable.ic_voice_mine);
                }
            }
        }

        // 发送状态
        unReadHm.remove(position);
        if (isComMsg) {
            if (entity.getChattype() == 1) {
                final UnReadData data = new UnReadData();
                data.cmb = entity;
                data.readFlag = flag;
                data.voicev = holder.voiceother;
                unReadHm.put(position, data);
            }

            // 接收的消息,不执行发送状态
            holder.bar1.setVisibility(View.GONE);
            // On incoming messages the flag view is the unread dot, shown until the message is
            // marked read.
            if (!entity.isReadflag()) {
                holder.flag.setVisibility(View.VISIBLE);
            } else {
                holder.flag.setVisibility(View.GONE);
            }

        } else {// 发送的消息
            // Outgoing messages not yet at send flag 1: within 120000 ms (two minutes) of
            // insertion they count as in flight, with a spinner except for types 111 and 11111,
            // which show no spinner here. Older ones, or ones stamped in the future, show the flag
            // as a resend button.
            if (entity.getChatsendflag() != 1) {
                // 超过两分钟显示重新发送图标
                if ((System.currentTimeMillis() - entity.getInsertstamp()) < 120000 && (System.currentTimeMillis() - entity.getInsertstamp()) > 0) {
                    if (entity.getChattype() == 111 || entity.getChattype() == 11111) {
                        holder.bar1.setVisibility(View.GONE);
                    } else {
                        holder.bar1.setVisibility(View.VISIBLE);
                    }
                    holder.flag.setVisibility(View.GONE);
                } else {
                    holder.imageProgressLayout.setVisibility(View.GONE);
                    holder.iv_alpha_bg.setVisibility(View.GONE);
                    holder.bar1.setVisibility(View.GONE);
                    holder.flag.setVisibility(View.VISIBLE);
                    // The listener is attached only in this branch; the flag is hidden in the
                    // other states, so the listener left from an earlier bind is not visible
                    // there.
                    holder.flag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            repeatSendChat(fbar, flag, entity, position);
                        }
                    });
                }
            } else {
                holder.flag.setVisibility(View.GONE);
                holder.bar1.setVisibility(View.GONE);
            }

        }

        // The check image mirrors the bean's flag, so a recycled row shows the right state for its
        // message.
        final ImageView checkb = holder.checkbtn;
        if (entity.isCheck()) {
            checkb.setImageResource(R.drawable.check_yes);
        } else {
            checkb.setImageResource(R.drawable.check_no);
        }
        holder.checkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckBtn(position, checkb, entity);
            }
        });
        // A bubble tap toggles selection only in selection mode and only for messages with a
        // non-empty url; otherwise it does nothing.
        holder.chatlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Utils.isEmpty(entity.getUrl())) {

                    // 编辑状态下可点击选中,普通状态下,点击没用响应
                    if (checkview) {

                        setCheckBtn(position, checkb, entity);
                    }
                }
            }
        });
        // Voice playback starts here. Only content containing .amr is treated as a playable clip
        // path, and the bean's content is passed directly as the MediaPlayer data source.
        holder.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 对方语音消息
                if (entity.getContent().contains(".amr")) {
                    // When the context is the chat activity, speaker mode is chosen only when both
                    // Utils.isHandSet() and the activity's isEarphone() are false. Otherwise
                    // handset mode is set, with a hint when Utils.isHandSet() is true.
                    boolean isEarphone = Utils.isHandSet();
                    if (mContext instanceof ChatViewActivity) {
                        ChatViewActivity ac = (ChatViewActivity) mContext;
                        if (!isEarphone && !ac.isEarphone()) {
                            ac.setSpeakerMode();
                        } else {
                            ac.setHandSetMode();
                            if (isEarphone) {
                                ac.showHandSetTopHit(AppContext.getContext().getString(R.string.tv_current_handset));
                            }
                        }
                    }
                    // Tapping an incoming voice hides its unread dot and logs the style, session
                    // and the count of unread voices that follow it.
                    if (isComMsg) {
                        // 查看消息则消除未读提示
                        flag.setVisibility(View.GONE);
                        // tracLog
                        TracLog.opClick(
                                "talking",
                                "talkplay-"
                                        + entity.getChatStyle()
                                        + "-"
                                        + sessionChatId
                                        + "-"
                                        + getUnReadListSize(position));
                    }
                    // Marks the message read in memory and in the database before playback, so the
                    // unread walk after completion starts past it.
                    setReadFlag(entity);
                    try {
                        // 如果当前有播放音频,帅气图像停止动画
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                            setAllPlayingFalse();
                        }
                        // 上次的花样停止播放
                        if (lastani != null) {
                            if (lorr) {
                                lastani.setImageResource(R.drawable.ic_voice_others);
                            } else {
                                lastani.setImageResource(R.drawable.ic_voice_mine);
                            }
                        }
                        // Toggles this row's state. Example: tap row 3 and it plays, so play[0] is
                        // true and num is 3. Tap row 3 again and play[0] becomes false, which
                        // reaches the stop branch. If row 5 was started in between, num is 5, so
                        // the check below turns row 3's false back to true and it plays again.
                        play[0] = !play[0];
                        // 判断当前播放是不是同一个,不是那么还是按照play[0]=false,那么后面就会走到play[0]为true的矩阵中
                        if (!play[0] && num != position && num != -1) {
                            play[0] = true;
                        }
                        if (isComMsg) {
                            voicev.setImageResource(R.drawable.voiceother);
                        } else {
                            voicev.setImageResource(R.drawable.voicemine);
                        }

                        // The voice drawable is an AnimationDrawable; the cast relies on
                        // voiceother and voicemine being animation lists.
                        animationDrawable = (AnimationDrawable) voicev.getDrawable();

                        // Since setAllPlayingFalse ran above whenever an animation existed, this
                        // usually takes the stop branch; the real start happens below once the
                        // clip is prepared.
                        if (entity.isPlaying()) {
                            animationDrawable.start();
                            entity.setPlaying(true);
                        } else {
                            animationDrawable.stop();
                            setAllPlayingFalse();
                        }
                        // Tapping the clip that auto-read last started clears that marker and does
                        // not force a start. It still plays if canPlay is true, meaning nothing is
                        // playing.
                        if (content_read.equals(entity.getContent())) {
                            content_read = "";
                            play[0] = false;
                        }
                        //如果当前的还没播放, 当前可点击&单次点击
                        if (play[0] || MediaPlayerFactory.canPlay) {
                            Utils.setVolumeSmallPrompt(voice_volume);

                            // 不能点击
                            MediaPlayerFactory.canPlay = false;

                            // 被覆盖的花样,说话方向, 发送端,都初始化一下
                            lastani = voicev;
                            lorr = isComMsg;
                            num = position;
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                            // If the clip cannot be prepared, the icon, animation and flags are
                            // reset and canPlay is released before leaving the handler, so later
                            // taps still work.
                            try {
                                mMediaPlayer.reset();
                                mMediaPlayer.setDataSource(entity.getContent());
                                mMediaPlayer.prepare();
                            } catch (IOException e1) {
                                if (isComMsg) {
                                    voicev.setImageResource(R.drawable.ic_voice_others);
                                } else {
                                    voicev.setImageResource(R.drawable.ic_voice_mine);
                                }
                                play[0] = false;
                                animationDrawable.stop();
                                setAllPlayingFalse();
                                lastani = null;
                                MediaPlayerFactory.canPlay = true;
                                return;
                            }

                            // Pauses background music for the clip; the completion paths restart
                            // it through autoStart() when getAutoStop() is true.
                            if (musicBinder.isPlaying()) musicBinder.autoStops();
                            // 开始播放
                            mMediaPlayer.setVolume(0.6f, 0.6f);
                            mMediaPlayer.start();
                            animationDrawable.start();
                            entity.setPlaying(true);
                            // Registers the animation with MediaPlayerFactory, which can stop it
                            // from outside this adapter.
                            MediaPlayerFactory.addAnimationDrawable(animationDrawable);

                            // On completion the end tone starts first. autoPlayEndSound replaces
                            // this listener, so the unread chain normally continues from the
                            // tone's completion. The lines below still reset the icon and release
                            // canPlay while the tone plays.
                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    autoPlayEndSound(entity, voicev, position, isComMsg, play);
                                    animationDrawable.stop();
                                    entity.setPlaying(false);
                                    // 可以点击
                                    MediaPlayerFactory.canPlay = true;

                                    if (isComMsg) {
                                        voicev.setImageResource(R.drawable.ic_voice_others);
                                    } else {
                                        voicev.setImageResource(R.drawable.ic_voice_mine);
                                    }

                                    play[0] = false;
                                    lastani = null;

                                    /**
                                     * 自动播放未读语音
                                     */
                                    if (mMediaPlayer.isPlaying()) {
                                        // The end tone's own completion listener continues from here.
                                    } else if (isComMsg) {
                                        // Walks forward from the next position, skipping positions
                                        // with no map entry and stopping at the first read
                                        // incoming voice. Example: tapped 5; 6 unread voice, 7
                                        // text, 8 unread voice, 9 read voice, 10 unread voice
                                        // gives the queue [6, 8].
                                        unReadLists.clear();
                                        if (position + 1 < coll.size()) {
                                            for (int i = position + 1; i < coll.size(); i++) {
                                                if (unReadHm.get(i) != null) {
                                                    if (unReadHm.get(i).cmb.isReadflag()) {
                                                        break;
                                                    } else {
                                                        unReadLists.add(unReadHm.get(i));
                                                    }
                                                }
                                            }
                                            // Starts the queue at its first entry; startAutoRead
                                            // does nothing when the walk found none.
                                            startAutoRead(0, true, 0);
                                        } else {
                                            if (musicBinder.getAutoStop()) musicBinder.autoStart();
                                        }
                                    } else {
                                        if (musicBinder.getAutoStop()) musicBinder.autoStart();
                                    }
                                }
                            });
                        } else {
                            //当前视图和语音正在播放不是一个语音,则全部停掉,不处理多个列表UI的filter,因为用户行为控制,不存在很多的,顶多两个已经算极限..出现更多的情况,具体问题具体处理
                            if (mMediaPlayer.isPlaying()) {
                                startAutoRead(0, false, 0);
                                mMediaPlayer.stop();

                                if (musicBinder.getAutoStop()) musicBinder.autoStart();
                                if (isComMsg) {
                                    voicev.setImageResource(R.drawable.ic_voice_others);
                                } else {
                                    voicev.setImageResource(R.drawable.ic_voice_mine);
                                }
                                play[0] = false;
                                animationDrawable.stop();
                                setAllPlayingFalse();
                                lastani = null;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Outside selection mode a tap on a still image opens the gallery at that image.
        holder.imageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkview) {
                    popImage(position, entity);
                }
            }
        });

        // GIFs open the same gallery, since they are also chat type 111 and appear in imgList.
        holder.imageGifIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkview) {
                    popImage(position, entity);
                }
            }
        });

        // Returning false leaves the long press unconsumed, so the view's click listener can still
        // run when the finger lifts.
        holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!checkview) {
                    // The flag view is passed so popLong can refuse the menu for unsent messages
                    // whose flag is hidden.
                    popLong(position, entity, checkb, flag);
                }
                return false;
            }
        });

        holder.textTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!checkview) {
                    popLong(position, entity, checkb, flag);
                }
                return false;
            }
        });

        holder.imageIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!checkview) {
                    popLong(position, entity, checkb, flag);
                }
                return false;
            }
        });
        holder.emotionIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!checkview) {
                    popLong(position, entity, checkb, flag);
                }
                return false;
            }
        });
        // Marks the video read in memory, which hides its size label on the next bind, then opens
        // VideoActivity with the bean's video URL and pageFrom 2.
        holder.iv_video_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the bean by the position captured at bind time rather than the captured
                // entity.
                ChatMsgBean chatMsgBean = coll.get(position);
                chatMsgBean.setReadflag(true);
                Intent intent = new Intent(chatActivity, VideoActivity.class);
                intent.putExtra("Path", chatMsgBean.getVideoUrl());
                intent.putExtra("pageFrom", 2);
                chatActivity.startActivity(intent);
            }
        });

        holder.iv_video_cover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!checkview) {
                    popLong(position, entity, checkb, flag);
                }
                return false;
            }
        });

        return convertView;
    }

    /**
     * 获取说话人未读语音
     * @param position
     * @return
     */
    public int getUnReadListSize(int position){
        // Counts unread incoming voices after the given position with the same walk as the
        // auto-read queue: positions with no map entry are skipped and the first read one ends the
        // count. Returns 0 at the end of the list.
        int count = 0;
        int nextPosition = position + 1;
        if (nextPosition < coll.size()) {
            for (int i = nextPosition; i < coll.size(); i++) {
                if (unReadHm.get(i) != null) {
                    if (unReadHm.get(i).cmb.isReadflag()) {
                        break;
                    } else {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Plays the bundled end tone on the shared player after a tapped clip. The descriptor is
     * closed once setDataSource has taken it. If any step throws, the error is printed and the
     * caller's completion listener stays in place.
     */
    private void autoPlayEndSound(final ChatMsgBean entity, final ImageView voicev, final int position, final boolean isComMsg, final boolean[] play) {
        mMediaPlayer.reset();
        AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.voice_end_new);
        try {
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // Replaces the clip's completion listener. When the tone ends, the row is reset and
            // the unread walk runs; the chain starts only when the walk found entries, and
            // otherwise background music is resumed.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    animationDrawable.stop();
                    entity.setPlaying(false);
                    // 可以点击
                    MediaPlayerFactory.canPlay = true;

                    if (isComMsg) {
                        voicev.setImageResource(R.drawable.ic_voice_others);
                    } else {
                        voicev.setImageResource(R.drawable.ic_voice_mine);
                    }

                    play[0] = false;
                    lastani = null;

            /*
             * 自动播放未读语音
             */
                    if (isComMsg) {
                        // Same forward walk as in getView: skip unmapped positions, stop at the
                        // first read voice.
                        unReadLists.clear();
                        if (position + 1 < coll.size()) {
                            for (int i = position + 1; i < coll.size(); i++) {
                                if (unReadHm.get(i) != null) {
                                    if (unReadHm.get(i).cmb.isReadflag()) {
                                        break;
                                    } else {
                                        unReadLists.add(unReadHm.get(i));
                                    }
                                }
                            }
                            if (unReadLists != null && unReadLists.size() > 0) {
                                startAutoRead(0, true, 0);
                            } else {
                                if (musicBinder.getAutoStop())
                                    musicBinder.autoStart();
                            }
                        } else {
                            if (musicBinder.getAutoStop()) musicBinder.autoStart();
                        }
                    } else {
                        if (musicBinder.getAutoStop()) musicBinder.autoStart();
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles one message's selection. An eleventh check is undone at once after the limit dialog.
     * Example: with 10 selected, checking another makes 11, so the dialog shows and it is removed
     * again, leaving 10. The title then shows the count, or the share prompt when nothing is
     * selected.
     */
    private void setCheckBtn(int position, ImageView checkb, ChatMsgBean entity) {
        boolean check = !entity.isCheck();
        entity.setCheck(check);

        if (check) {
            checkb.setImageResource(R.drawable.check_yes);
            choicedata.add(entity);
            if (choicedata.size() > 10) {
                dialogView();
                entity.setCheck(false);
                checkb.setImageResource(R.drawable.check_no);
                choicedata.remove(entity);
            }
        } else {
            checkb.setImageResource(R.drawable.check_no);
            choicedata.remove(entity);
        }
        if (choicedata.size() > 0) {
            setNextBtn("#ffffff", AppContext.getContext().getString(R.string.tv_already_select, "" + choicedata.size()), true);
        } else {
            setNextBtn("#73ae00", AppContext.getContext().getString(R.string.tv_share_voice), false);
        }

    }

    /**
     * Colour, title and enabled state change together, so the action is usable only while
     * something is selected.
     */
    private void setNextBtn(String color, String title, boolean enable) {
        nextText.setTextColor(Color.parseColor(color));
        chatActivity.setTitleTv(title);
        nextText.setEnabled(enable);
    }

    /**
     * Writes to the database only on the first read, so repeated taps do not update the record
     * again.
     */
    private void setReadFlag(ChatMsgBean entity) {
        if (!entity.isReadflag()) {
            entity.setReadflag(true);
            database.updateChat(entity, -1, true);
        }
    }

    /**
     * Shows a one-button notice about the ten-item limit. show() comes first because AlertDialog
     * installs its own layout when shown; setting the window content afterwards replaces it with
     * the custom view.
     */
    @SuppressLint("InflateParams")
    public void dialogView() {
        final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        dlg.show();
        Window window = dlg.getWindow();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View views = inflater.inflate(R.layout.knowdialog, null);
        TextView text = (TextView) views.findViewById(R.id.content);
        text.setText(AppContext.getContext().getString(R.string.tv_most_share_ten_voice));
        window.setContentView(views);
        TextView view = (TextView) window.findViewById(R.id.btn_know);
        view.setText(AppContext.getContext().getString(R.string.know_btn));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Plays the queue entry at the given index. It acts only when startOldCallBack is true, the
     * content contains .amr and the entry is still unread; otherwise nothing plays and the chain
     * ends at that entry. An index past the queue end throws.
     */
    public void startAutoRead(int position, final boolean startOldCallBack, int startNewtimer) {
        if (unReadLists.size() > 0) {
            final int pos = position;
            final ChatMsgBean entity = unReadLists.get(position).cmb;
            final ImageView voicev = unReadLists.get(position).voicev;
            final ImageView readFlag = unReadLists.get(position).readFlag;
            final boolean msgType = entity.getMsgType();
            try {
                if (startOldCallBack && entity.getContent().contains(".amr") && !entity.isReadflag()) {
                    // Marks the entry read in memory and in the database and hides its dot before
                    // playing, so a later walk does not queue it again.
                    entity.setReadflag(true);
                    readFlag.setVisibility(View.GONE);
                    database.updateChat(entity, -1, true);
                    try {
                        // 如果当前有播放音频,帅气图像停止动画
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                            setAllPlayingFalse();
                        }
                        // 上次的花样停止播放
                        if (lastani != null) {
                            // Only the incoming idle icon is used here, because the queue holds
                            // incoming rows only.
                            lastani.setImageResource(R.drawable.ic_voice_others);
                        }
                        readFlag.setVisibility(View.GONE);

                        MediaPlayerFactory.canPlay = false;
                        if (animationDrawable != null && animationDrawable.isRunning()) {
                            animationDrawable.stop();
                            setAllPlayingFalse();
                        }
                        // Rebinding here runs getView's unread map refresh and icon reset before
                        // this entry's icon is switched to the animation.
                        notifyDataSetChanged();
                        voicev.setImageResource(R.drawable.voiceother);
                        animationDrawable = (AnimationDrawable) voicev.getDrawable();

                        lastani = voicev;
                        lorr = msgType;
                        // num gets the queue index, not the adapter position, and the tap handler
                        // later compares it with adapter positions.
                        num = pos;
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                        animationDrawable.start();
                        entity.setPlaying(true);
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(entity.getContent());
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                        // Remembers the auto-played clip so a tap on the same clip is handled by
                        // the content_read check in the tap handler.
                        content_read = entity.getContent();
                        MediaPlayerFactory.addAnimationDrawable(animationDrawable);
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Each queued clip is followed by the end tone, whose completion
                                // moves on to the next entry.
                                autoPlayLastSound(entity, voicev, pos);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the end tone after a queued clip, then resets that row and advances. Example: with a
     * queue of two, index 0 starts index 1, and index 1 fails the pos < size - 1 test, so music
     * may resume and the chain stops.
     */
    private void autoPlayLastSound(final ChatMsgBean entity, final ImageView voicev, final int pos) {
        mMediaPlayer.reset();
        AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.voice_end_new);
        try {
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    animationDrawable.stop();
                    entity.setPlaying(false);
                    // 可以点击
                    MediaPlayerFactory.canPlay = true;
                    voicev.setImageResource(R.drawable.ic_voice_others);
                    lastani = null;
                    if (pos < unReadLists.size() - 1) {
                        startAutoRead(pos + 1, true, 0);
                    } else {
                        if (musicBinder.getAutoStop()) musicBinder.autoStart();
                    }

                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the favourite to the server without using the result; collect() has already stored it
     * locally.
     */
    public void httpPostFavor(ChatMsgBean entity) {
        CollectionHttpManager.postFavor(entity, null, new HttpListener() {

            @Override
            public void onSuccess(Object... result) {
            }

            @Override
            public void onFailure(Object... result) {
            }
        });
    }

    /**
     * Recomputes time separators and the image list in one pass. The baseline starts at the first
     * stamp, and a bean shows its time when it is more than 300000 ms from the last shown stamp.
     * Example: 0, 200000, 400000, 700000 gives false, false, true, false, because 700000 - 400000
     * is not more than 300000. Math.abs lets out-of-order stamps start a separator too.
     */
    private void fixColl(List<ChatMsgBean> coll) {
        // An empty list returns early and leaves imgList as it was, which is null if no earlier
        // pass created it.
        if (coll.size() <= 0) return;
        long stamp = coll.get(0).getServicestamp();
        if (imgList == null) {
            imgList = new ArrayList<ChatMsgBean>();
        } else {
            imgList.clear();
        }
        for (ChatMsgBean bean : coll) {
            long current = bean.getServicestamp();
            if (Math.abs(current - stamp) > 300000) {
                bean.setShowTime(true);
                stamp = current;
            } else {
                bean.setShowTime(false);
            }
            if (bean.getChattype() == 111) {
                imgList.add(bean);
            }
        }
    }

    /**
     * Every rebind first recomputes separators and the image list, so inserts and deletes get
     * correct times and gallery order.
     */
    @Override
    public void notifyDataSetChanged() {
        fixColl(coll);
        super.notifyDataSetChanged();
    }

    /**
     * Position 0 always shows its time, because fixColl compares the first bean with itself. Other
     * rows without a separator use INVISIBLE rather than GONE.
     */
    private void showSendTime(int position, ViewHolder holder, ChatMsgBean entity) {
        if (position > 0) {
            if (entity.isShowTime()) {
                showSendTime(holder, entity);
            } else {
                holder.tvSendTime.setVisibility(View.INVISIBLE);
            }
        } else {
            showSendTime(holder, entity);
        }
    }

    private void showSendTime(ViewHolder holder, ChatMsgBean entity) {
        holder.tvSendTime.setVisibility(View.VISIBLE);
        String time = Utils.viewChatDate(entity.getServicestamp());
        holder.tvSendTime.setText(time);
    }

    /**
     * Shows the centred notice layout instead of the bubble for chat type 11111 and for type 3
     * unless notice_type is "friend_del"; a null notice_type counts as a notice. The fence layout
     * is hidden in both cases.
     */
    private void showNoticeView(ViewHolder holder, ChatMsgBean entity) throws JSONException {
        if ((entity.getChattype() == 3 && ((entity.getNotice_type() != null && !entity.getNotice_type().equals("friend_del")) || entity.getNotice_type() == null))
                || entity.getChattype() == 11111) {
            holder.noticelayout.setVisibility(View.VISIBLE);
            holder.chatlayout.setVisibility(View.GONE);
            holder.noticecontent.setVisibility(View.VISIBLE);
            holder.fencelayout.setVisibility(View.GONE);
            holder.soslayout.setVisibility(View.GONE);
            holder.friendAddlayout.setVisibility(View.GONE);
            holder.noticecontent.setText(entity.getContent());
        } else {
            holder.noticelayout.setVisibility(View.GONE);
            holder.chatlayout.setVisibility(View.VISIBLE);
            holder.fencelayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every row gets the duration text. Width is 25 units, plus one unit per second when longer
     * than one second, with 61 units at most. Example: with unitLength 6 px, 10 s gives 150 + 60 =
     * 210 px and 90 s gives 150 + 366 = 516 px. A width reaching screen width minus 50 dp is set
     * to screen width minus 100 dp.
     */
    private void showContentView(ViewHolder holder, ChatMsgBean entity) {
        holder.tvContent.setText(entity.getLength() + "\"");
        int width = unitLength * 25;
        if (entity.getLength() > 1) {
            int count_width = entity.getLength();
            if (entity.getLength() > MAX_VOICE_LENGTH) {
                width += unitLength * (MAX_VOICE_LENGTH + 1);
            } else {
                width += unitLength * count_width;
            }
        }
        if (width >= BaseActivity.screenWidth - DensityUtil.dip2px(50)) {
            width = BaseActivity.screenWidth - (DensityUtil.dip2px(50) * 2);
        }
        holder.tvContent.setWidth(width);
    }

    /**
     * Family members use their stored icon and fall back to a role-specific default (role_type 1
     * gets its own drawable); strangers use the photo parsed from their JSON string.
     */
    private void showIconView(ViewHolder holder, final ChatMsgBean entity, final UserInfo.Member member, final ChatContactBean.Member strangerMember) {
        String headpicurl = "";
        ImageView tvFromUserHead = holder.tvuserhead;
        int avatarRid = R.drawable.default_header_icon;
        if (member != null) {
            headpicurl = FamilyUtils.getUserIcon(entity.getUserid());
            if (member.role_type == 1) {
                avatarRid = R.drawable.defaultavatar;
            }
        } else if (strangerMember != null) {
            headpicurl = FamilyUtils.getUserIconFromJSONStr(strangerMember.photo);
        }
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(avatarRid)
                .showImageOnLoading(avatarRid)
                .showImageOnFail(avatarRid)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Loads only when the view's tag differs from the URL. The tag is cleared first and set
        // again by animateFirstListener after a successful load, so a recycled avatar showing
        // another user is always reloaded.
        if (tvFromUserHead.getTag() == null || !headpicurl.equals(tvFromUserHead.getTag())) {
            tvFromUserHead.setTag(null);
            imageLoader.displayImage(headpicurl, tvFromUserHead, displayOptions, animateFirstListener);
        }


        // Opens the parent screen for role_type 2, the baby screen for role_type 1, or the
        // stranger profile, and logs the tap whether or not a member was found.
        tvFromUserHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (member != null) {
                    intent.putExtra("member", member);
                    if (member.role_type == 2) {
                        intent.setClass(mContext, ParentsInfoActivity.class);
                    } else if (member.role_type == 1) {
                        intent.setClass(mContext, BabyDataActivityOld.class);
                    }
                    mContext.startActivity(intent);

                } else if (strangerMember != null) {
                    intent.putExtra("Member", strangerMember);
                    intent.setClass(mContext, StrangerProfileActivity.class);
                    mContext.startActivity(intent);
                }

                TracLog.opClick("talking", "talkuserprofile");
            }
        });
    }

    /**
     * In selection mode, only voice messages with a non-empty url can be checked; other rows use
     * INVISIBLE rather than GONE. Outside selection mode the button is removed.
     */
    private void showCheckBtn(ViewHolder holder, ChatMsgBean entity) {
        if (checkview) {
            if (!Utils.isEmpty(entity.getUrl()) && entity.getChattype() == 1) {
                holder.checkbtn.setVisibility(View.VISIBLE);
            } else {
                holder.checkbtn.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.checkbtn.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation first. Network type 0 is treated as offline and only shows a toast;
     * otherwise the spinner shows (not for type 111), the resend flag hides, and the host listener
     * does the resend with the message and its position.
     */
    private void repeatSendChat(final ProgressBar fbar, final ImageView flag, final ChatMsgBean entity, final int position) {
        CommonDialog.showTwoListenerDialog(mContext, AppContext.getContext().getString(R.string.tv_resend_message), AppContext.getContext().getString(R.string.dialog_btn_no), AppContext.getContext().getString(R.string.dialog_btn_yes), new CommonDialog.CallBack() {
            @Override
            public void ok() {
                if (NetUtils.getNetworkType() != 0) {
                    if (entity.getChattype() != 111) {
                        fbar.setVisibility(View.VISIBLE);
                    }
                    flag.setVisibility(View.GONE);
                    chatListener.onClickReSend(entity, position);

                } else {
                    ToastUtil.showShort(AppContext.getContext().getString(R.string.toast_network_exception));
                }
            }

            @Override
            public void cancel() {
            }
        });

    }

    /**
     * Prefers role_name and falls back to name; with neither member found, the recycled text is
     * left unchanged.
     */
    private void showNameView(ViewHolder holder, UserInfo.Member member, ChatContactBean.Member strangerMember) {
        if (member != null) {
            String name = Utils.isEmpty(member.role_name) ? member.name : member.role_name;
            holder.tvUserName.setText(name);
        } else if (strangerMember != null) {
            String name = Utils.isEmpty(strangerMember.role_name) ? strangerMember.name : strangerMember.role_name;
            holder.tvUserName.setText(name);
        }
    }

    /**
     * 长按时弹出分享
     *
     * @param position
     * @param entity
     * @param checkb
     */
    private void popLong(final int position, final ChatMsgBean entity, final ImageView checkb, ImageView view) {
        // For send flag 0 the menu opens only while the flag view is visible, which getView does
        // only for the resend state.
        if (entity.getChatsendflag() == 0) {
            if (view != null) {
                if (view.getVisibility() == View.GONE) {
                    return;
                }
            }
        }

        // Menu actions for this message; which ones the dialog offers is chosen by the table built
        // below.
        final CommonDialog.CallBackForShare callBack = new CommonDialog.CallBackForShare() {

            // Enters edit mode, checks this message, and rebinds so the check buttons appear.
            @Override
            public void shareMore() {
                TracLog.opClick("talking", "talkmutshare");
                chatActivity.editView();

                setCheckBtn(position, checkb, entity);
                notifyDataSetChanged();
            }

            @Override
            public void share() {
                TracLog.opClick("talking", "talksingleshare");
                Intent intent = new Intent();
                ArrayList<ChatMsgBean> arr = new ArrayList<ChatMsgBean>();
                arr.add(entity);
                intent.setClass(mContext, ShareVoicePreviewActivity.class);
                intent.putExtra("choicelist", arr);
                mContext.startActivity(intent);
                // After the preview screen starts, edit mode is entered 100 ms later with this
                // message checked.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chatActivity.editView();
                        setCheckBtn(position, checkb, entity);
                        notifyDataSetChanged();
                    }
                }, 100);

            }

            @Override
            public void copy() {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                // Copies the trimmed content only when it is non-empty; the clipboard is left
                // unchanged otherwise.
                if (!Utils.isEmpty(entity.getContent())) {
                    clipboard.setText(entity.getContent().trim());
                }
            }

            @Override
            public void delete() {
                // Deletion runs only after a second confirmation dialog.
                CommonDialog.CallBack callback = new CommonDialog.CallBack() {
                    @Override
                    public void ok() {
                        // Both values are read before removal, because the count shifts
                        // afterwards: with 5 rows, deleting position 4 gives isLastMsg true and
                        // passes the bean at index 3.
                        boolean isLastMsg = position == getCount() - 1;
                        ChatMsgBean newLastChat = null;
                        if (getCount() > 1) {
                            newLastChat = coll.get(getCount() - 2);// 删除后即有倒数第二条了
                        }
                        ChatDao.getInstance().deleteById(entity.getId(),
                                sessionChatId,
                                entity.getChatStyle(),
                                entity.getLoginuserid(),
                                isLastMsg, newLastChat);
                        // The bounds check keeps a stale position from throwing after another
                        // deletion has shortened the list.
                        if (position < coll.size()) coll.remove(position);
                        //反向更新以及聊天界面对应聊天联系人的状态
                        Message msg = TCPService.mServiceHandler.obtainMessage();
                        msg.what = 102;
                        msg.arg1 = 122;
                        msg.obj = entity.getId();
                        TCPService.mServiceHandler.sendMessage(msg);
                        ChatHttpManager.removeSendPicFailData(entity);
                        // Rebinding runs fixColl, so separators and the gallery list drop the
                        // deleted message.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void cancel() {
                    }
                };
                CommonDialog.showTwoListnerDialog(mContext, AppContext.getContext().getString(R.string.tv_sure_to_delete), R.string.cancelbtn, R.string.surebtn, callback);

            }

            @Override
            public void collect() {
                TracLog.opClick("talking", "talkfavorite");
                // Collecting is offered for send flags 1 and 3. It stores and posts only when
                // neither the local nor the server record has the id, and the toast shows in both
                // cases.
                if (entity.getChatsendflag() == 1 || entity.getChatsendflag() == 3) {
                    LogUtil.e(TAG, "chatid----" + entity.getId());
                    if (!CollectDao.getInstance().isCollect(entity.getId())
                            && !CollectDao.getInstance().isCollectFromServer(0, entity.getId())) {
                        CollectDao.getInstance().replace(entity);
                        // put to server
                        httpPostFavor(entity);
                    }
                    ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_already_set_favorite));
                }

            }
        };

        // Five-entry table handed to showShareDialog. Rules run in order and later ones win: send
        // flag, then chat type, then a final rule for send flags 0 and 2. Types 111, 1111 and
        // 111111 therefore get the default whatever the flag.
        byte[] arr = new byte[]{0, 0, 1, 0, 0};// 默认
        if (entity.getChatsendflag() == 1 || entity.getChatsendflag() == 3) {// 接受会者已发送
            arr = new byte[]{0, 1, 1, 1, 1};
        }

        if (entity.getChattype() == 1) {// 自己和对方的聊天记录都有
            arr = new byte[]{0, 0, 1, 0, 0};
            if (entity.getChatsendflag() == 3 || entity.getChatsendflag() == 1) {
                arr = new byte[]{0, 1, 1, 1, 1};
            }
        } else if (entity.getChattype() == 11) {

            arr = new byte[]{1, 1, 1, 0, 0};

        } else if (entity.getChattype() == 111) {

            arr = new byte[]{0, 0, 1, 0, 0};

        } else if (entity.getChattype() == 1111) {
            arr = new byte[]{0, 0, 1, 0, 0};
        } else if (entity.getChattype() == 111111) {
            arr = new byte[]{0, 0, 1, 0, 0};
        }

        if (entity.getChatsendflag() == 0 || entity.getChatsendflag() == 2) {
            arr = new byte[]{0, 0, 1, 0, 0};
        }

        // The dialog reads the table to decide which actions of the callback to offer.
        CommonDialog.showShareDialog(mContext, callBack, arr);

    }

    /**
     * 点击图片显示
     *
     * @param position
     * @param entity
     */
    private void popImage(final int position, final ChatMsgBean entity) {
        // Builds gallery items from every image message and opens the viewer at the tapped one.
        // Path order: an existing local file, else small_url unless it is empty or contains one of
        // the fixed-size markers, else large_url. If no id matches, the index stays 0; with no
        // images, nothing opens.
        Intent intent = new Intent();
        ArrayList<ImageItem> paths = new ArrayList<ImageItem>();
        int currentPosition = 0;
        if (imgList != null && imgList.size() > 0) {
            for (int i = 0; i < imgList.size(); i++) {
                ImageItem imageItem = new ImageItem();
                String path;
                if (Utils.isEmpty(imgList.get(i).getUrl())) {
                    if (Utils.isEmpty(imgList.get(i).getSmall_url())) {
                        path = imgList.get(i).getLarge_url();
                    } else {
                        if (imgList.get(i).getSmall_url().contains("w/100/h/100/t") || imgList.get(i).getSmall_url().contains("w/200/h/200/t")) {
                            path = imgList.get(i).getLarge_url();
                        } else {
                            path = imgList.get(i).getSmall_url();
                        }
                    }
                } else {
                    if (new File(imgList.get(i).getUrl()).exists()) {
                        path = imgList.get(i).getUrl();
                    } else {
                        if (Utils.isEmpty(imgList.get(i).getSmall_url())) {
                            path = imgList.get(i).getLarge_url();
                        } else {
                            if (imgList.get(i).getSmall_url().contains("w/100/h/100/t") || imgList.get(i).getSmall_url().contains("w/200/h/200/t")) {
                                path = imgList.get(i).getLarge_url();
                            } else {
                                path = imgList.get(i).getSmall_url();
                            }
                        }
                    }
                }
                imageItem.imagePath = path;
                imageItem.width = imgList.get(i).getWidth();
                imageItem.height = imgList.get(i).getHeight();
                if (entity.getId().equals(imgList.get(i).getId())) {
                    currentPosition = i;
                }
                paths.add(imageItem);
            }
            intent.setClass(mContext, GalleryViewActivity.class);
            intent.putExtra("ImageFrom", 3);
            intent.putExtra("CurrentPosition", currentPosition);
            // The item list is handed over through a static setter rather than the intent extras.
            GalleryViewActivity.setPaths(paths);
            intent.putExtra("ShowPoint", false);
            ((Activity) mContext).startActivityForResult(intent, 4100);
            TracLog.opClick("talking", "talkbigphoto");
        }
    }

    // 获取聊天图片列表
    private List<ChatMsgBean> getImgList() {
        // The same image filter as fixColl without touching time flags; with an empty list it
        // returns the current list unchanged.
        if (coll != null && coll.size() > 0) {
            if (imgList == null) {
                imgList = new ArrayList<ChatMsgBean>();
            } else {
                imgList.clear();
            }
            for (ChatMsgBean b : coll) {
                if (b.getChattype() == 111) {
                    imgList.add(b);
                }
            }
        }
        return imgList;
    }

    /**
     * Updates the progress text of a row that is on screen. The position must lie between the
     * first and last visible positions, and the child index adds 1 to its offset from the first
     * visible one. Rows off screen are skipped and pick up their progress on the next bind.
     */
    public void updateView(int positon, String s) {
        int visibleFirstPosi = mListView.getFirstVisiblePosition();
        int visibleLastPosi = mListView.getLastVisiblePosition();
        if (positon - visibleFirstPosi >= 0 && positon <= visibleLastPosi) {
            View view = mListView.getChildAt(positon - visibleFirstPosi + 1);
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                // A child without a holder gets a temporary one holding just the two progress
                // views.
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.imageProgressLayout = (LinearLayout) view.findViewById(R.id.layout_image_progress);
                    holder.percentTv = (TextView) view.findViewById(R.id.tv_percent);
                }
                try {
                    holder.imageProgressLayout.setVisibility(View.VISIBLE);
                    holder.percentTv.setText(s);
                } catch (Exception e) {
                    LogUtil.e(TAG, "exception");
                }
            }

        }

    }

    /**
     * Per-row view cache stored as the row's tag. It holds every block of both layouts, because
     * getView switches blocks by visibility instead of inflating per type.
     */
    public static final class ViewHolder {
        public TextView tvSendTime;// 时间戳显示
        public RelativeLayout chatlayout;
        public ImageView checkbtn;
        public SelectableRoundedImageView tvuserhead;
        public TextView tvUserName;// 发送者姓名

        // 录音
        public RelativeLayout voiceLayout;
        public TextView tvContent;// 音频播放时间
        public ImageView voiceother;
        public ImageView flag;
        public ProgressBar bar1;
        public AnimationDrawable animationDrawable;

        // 文字..
        public RelativeLayout textLayout;
        public TextView textTv;

        // 表情
        public RelativeLayout emotionLayout;
        public ImageView emotionIv;

        // 图片
        public RelativeLayout imageLayout;
        public BubbleImageView imageIv;
        public ImageView imageGifIv;
        public LinearLayout imageProgressLayout;
        public ProgressBar uploadpb;
        public TextView percentTv;
        public ImageView iv_alpha_bg;

        // 视频
        public RelativeLayout videoLayout;
        public BubbleImageView iv_video_cover;
        public ImageView iv_videoPlayBtn;
        public TextView tv_videoSize;
        public TextView tv_videoLength;
        public SelectableRoundedImageView iv_video_alpha_bg;

        // 通知消息
        public LinearLayout noticelayout;
        public TextView noticecontent;
        public RelativeLayout fencelayout;
        public TextView fencecontent;
        public SelectableRoundedImageView fenceimg;
        public RelativeLayout soslayout;
        public TextView soscontent;
        public SelectableRoundedImageView sosimg;
        public RelativeLayout friendAddlayout;
        public ImageView iv_baby;
        public ImageView iv_friend;
        public TextView tv_friend_content;
        public boolean imageLoadIcon = false;
        public TextView tv_remote_photoing;
        /**
         * The message this holder last showed; async callbacks compare against it to detect
         * recycling.
         */
        public ChatMsgBean boundEntity;
    }

    /**
     * Shared fade-in and rotation listener. Its URI list is static and synchronized, so it grows
     * for the life of the process, and an image fades only the first time its URI appears in any
     * adapter.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                // Tagging the view with the URI lets the avatar and cover checks skip reloading
                // the same image on rebind.
                view.setTag(imageUri);
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
                // this is a way to rotate the image return by universal-image-loader
                int digree = ImageUtil.readPictureDegree(Uri.parse(imageUri)
                        .getPath());
                if (digree > 0) {
                    imageView.setImageBitmap(ImageUtil.rotaingImageView(digree,
                            loadedImage));
                }
            }
        }
    }

    /**
     * View type ids. Their values must stay within 0 to getViewTypeCount() - 1 for ListView
     * recycling.
     */
    private interface IMsgViewType {

        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    /**
     * Snapshot of an incoming voice row at bind time: the bean and the icon and dot views it was
     * bound to, used by the auto-read chain.
     */
    class UnReadData {
        ChatMsgBean cmb;
        ImageView voicev;
        ImageView readFlag;
    }

    /**
     * Host callback for resending a failed message, called from the resend confirmation with the
     * bean and its adapter position.
     */
    public interface ChatListener {
        void onClickReSend(ChatMsgBean msg, int position);
    }

}
