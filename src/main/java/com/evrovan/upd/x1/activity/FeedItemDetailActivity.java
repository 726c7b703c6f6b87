/*
 * Shows one feed post in full with its comment thread, and lets the local user like, comment,
 * reply, delete, report or share it. onCreate reads the notice bean from the intent and builds a
 * header view for the post above a list of comments. It then fetches the post through
 * FeedsHttpManager; the success callback merges pending local likes and comment changes from
 * TimeLineDao and fills commentList and the header. Each user action first writes to TimeLineDao
 * and queues a task on SingleTaskPublic, then edits itemDetailBean and commentList in memory, so
 * the screen changes before any server reply. A local broadcast receiver applies push notices and
 * task results, and a global-layout listener tracks the soft keyboard to keep the tapped comment
 * visible above the input bar.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.bean.social.FeedCommentItemBean;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.dataManager.FeedsHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.HttpListeners;
import com.evrovan.upd.x1.database.TimeLineDao;
import com.evrovan.upd.x1.dialog.FeedPopDialog;
import com.evrovan.upd.x1.dialog.FeedPopWindow;
import com.evrovan.upd.x1.fragment.SocialFragment;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SingleTaskPublic;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.views.FeedDataView;
import com.evrovan.upd.x1.views.ImageGridLayout;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * mSelectionPosition and mOffset are shared state: the adapter's click and layout listeners write
 * them, and the keyboard layout listener reads them once and resets the position to -1.
 */
public class FeedItemDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = FeedItemDetailActivity.class.getSimpleName();

    /**
     * Source of the local user id used for ownership checks, DAO queries and shared-preference
     * keys.
     */
    private LocalVariable lv;
    private View headerView;
    private View like_lay;
    private ImageView iv_head;
    private ImageView mLikeBtn;
    private ImageView mReportBtn;
    private ImageView iv_video_play;
    private ImageView iv_bg;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_content;

    private TextView tv_like_user;
    private TextView tv_feed_type, tv_feed_del;

    /**
     * Null until getItemDetail succeeds; click handlers and the receiver work on it, and the
     * receiver and refresh methods check for null first.
     */
    private FeedItemBean itemDetailBean;
    /**
     * Backing list of ListAdapter, kept apart from itemDetailBean.comments; most edits change both
     * lists side by side, and the receiver's comment notice changes only this one.
     */
    private List<FeedItemBean.Comments> commentList = new ArrayList<FeedItemBean.Comments>();
    private ListAdapter mAdapter;
    private PullLoadListView mListView;

    private Button btn_send;

    private ImageGridLayout rl_lay;
    private RelativeLayout rl_bottom;
    private RelativeLayout rl_nodata_bg;
    private RelativeLayout rl_bg;
    private EditText et_sendmessage;
    private TextView tv_nodata;
    /**
     * Bean passed in the "Bean" extra; supplies the feed id and sender for the fetch and the
     * comment id the list scrolls to.
     */
    private FeedCommentItemBean itemBean;
    private ImageLoader imageLoader;
    /**
     * Set when a profile screen is opened and cleared in onResume; while true, taps on comment
     * text are ignored.
     */
    private boolean jumpProfile = false;
    private MyReceiver mReceiver;
    /**
     * Read from the "Input" extra; when true, the success callback opens the reply box once, and
     * onPause clears it.
     */
    private boolean inputFlag = false;
    private FeedPopWindow popWindow;
    private FrameLayout shotLay;
    /**
     * True between showCommentSoftInput and hideCommentSoftInput; delOrComment uses it to decide
     * whether a tap opens or closes the input.
     */
    private boolean isShowInput = false;
    /**
     * Last keyboard state seen by the layout listener, so hideCommentSoftInput runs once per
     * keyboard close rather than on every layout pass.
     */
    private boolean keyboardShown;
    /**
     * Absolute list position, header rows included, to bring into view when the keyboard opens;
     * any value of 0 or less means there is nothing to restore.
     */
    private int mSelectionPosition;
    /**
     * Pixel threshold: a height gap between the root view and rl_bg larger than this is taken as
     * the keyboard being open.
     */
    private static int CHANGE_HEIGHT;
    private Handler handler = new Handler();
    /**
     * Makes sure the delayed reply popup is posted at most once, even if the detail callback runs
     * again.
     */
    private boolean isCachePop = false;
    /**
     * Height in pixels of the comment row that was tapped, subtracted so that row lands just above
     * the input bar.
     */
    private int mOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // initData must run first: initView reads itemBean to start the fetch, and setupView
        // attaches the adapter created here.
        initData();
        initView();
        // setupView sets the adapter after initView has added the header and footer, an order the
        // ListView framework requires on older platform releases.
        setupView();
        registerReceiver();
    }


    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            inputFlag = intent.getBooleanExtra("Input", false);
            itemBean = (FeedCommentItemBean) intent.getSerializableExtra("Bean");
        }
        // Logs the feed id; this dereferences itemBean, so the activity depends on the "Bean"
        // extra being present.
        LogUtil.e(TAG, "[initData] feedId=====" + itemBean.getFeed_id());
        imageLoader = ImageLoader.getInstance();
        lv = LocalVariable.getInstance();
        mAdapter = new ListAdapter(this);

        // Resolved per activity instance but stored in a static field, so every instance shares
        // the latest value.
        CHANGE_HEIGHT = getResources().getDimensionPixelSize(R.dimen.change_height);
    }

    @SuppressLint("InflateParams")
    private void initView() {
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        // Inflated with no parent because addHeaderView later supplies the list as its container.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_feeditem_detail, null);
        iv_head = (ImageView) headerView.findViewById(R.id.iv_head);
        rl_lay = (ImageGridLayout) headerView.findViewById(R.id.feed_add_lay);
        iv_video_play = (ImageView) headerView.findViewById(R.id.iv_video_play);
        // Hidden until refreshHeaderView finds a single-image feed of type 3.
        iv_video_play.setVisibility(View.GONE);

        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);

        tv_like_user = (TextView) headerView.findViewById(R.id.feed_like_user);
        shotLay = (FrameLayout)findViewById(R.id.shot_lay);
        like_lay = headerView.findViewById(R.id.feed_like_lay);
        headerView.findViewById(R.id.iv_fav).setOnClickListener(this);
        headerView.findViewById(R.id.iv_report).setOnClickListener(this);
        headerView.findViewById(R.id.iv_comment).setOnClickListener(this);
        headerView.findViewById(R.id.iv_shot).setOnClickListener(this);
        tv_feed_del = (TextView)headerView.findViewById(R.id.tv_feed_del);
        tv_feed_del.setOnClickListener(this);

        tv_feed_type = (TextView) headerView.findViewById(R.id.tv_feed_type);
        mReportBtn = (ImageView) headerView.findViewById(R.id.iv_report);
        mLikeBtn = (ImageView) headerView.findViewById(R.id.iv_fav);

        final View view = new View(this); // 用于撑起ListView最后一条feed的空间
        view.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.foot_height));
        view.setBackgroundColor(Color.WHITE);
        mListView = (PullLoadListView) findViewById(R.id.listview);
        // Paging and pull-to-refresh are off; the list holds only the comments of one fetch plus
        // local and broadcast changes.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.onRefreshComplete();
        mListView.addHeaderView(headerView);
        mListView.addFooterView(view);
        applyScrollListener();

        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rl_bottom.setVisibility(View.VISIBLE);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        et_sendmessage.setFocusable(true);
        et_sendmessage.setFocusableInTouchMode(true);
        // Focus goes to the input at once, which helps the keyboard come up for the reply flow.
        et_sendmessage.requestFocus();
        et_sendmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw text is checked, so whitespace alone enables Send; comment() trims it
                // and then rejects the empty result.
                if (s.toString().isEmpty()) {
                    btn_send.setEnabled(false);
                } else {
                    btn_send.setEnabled(true);
                }
            }
        });
        rl_nodata_bg = (RelativeLayout) findViewById(R.id.rl_nodata_bg);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        // The no-data panel stays up until the fetch succeeds, and its text is switched to an
        // unsupported or deleted message on other outcomes.
        rl_nodata_bg.setVisibility(View.VISIBLE);
        iv_bg = (ImageView)findViewById(R.id.iv_bg);
        rl_bg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height lost to the keyboard: for example, a 1920 px root with rl_bg at 1100 px
                // gives 820, which counts as open whenever it exceeds CHANGE_HEIGHT.
                int heightDiff = rl_bg.getRootView().getHeight() - rl_bg.getHeight();

                Rect r = new Rect();
                rl_bg.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                if(heightDiff > CHANGE_HEIGHT) {
                    LogUtil.e(TAG, "[initView] onGlobalLayout mSelectionPosition===" + mSelectionPosition + ", y==" + (r.height() - iv_bg.getHeight() - rl_bottom.getHeight() - mOffset) +
                            "\n visibleHeight==" +visibleHeight + "\n iv_bg.getheight==" + iv_bg.getHeight() + "\n rl_bottom.getheight==" + rl_bottom.getHeight() + "\n offset====" + mOffset);
                    if(mSelectionPosition > 0) {
                        // Puts the tapped row's bottom just above the input bar: visible 1000
                        // minus iv_bg 150 minus bar 120 minus row 90 places the row top at 640 px;
                        // the position is then reset so this happens once.
                        mListView.setSelectionFromTop(mSelectionPosition, r.height() - iv_bg.getHeight() - rl_bottom.getHeight() - mOffset);
                        mSelectionPosition = -1;
                    }

                    keyboardShown = true;
                    // Runs on every layout pass while the keyboard is up, refocusing the input
                    // each time.
                    showCommentSoftInput();
                }else {
                    // Keyboard is down. The draft is cleared only as the keyboard closes.
                    if (keyboardShown) {
                        keyboardShown = false;
                        hideCommentSoftInput();
                    }
                    // With the keyboard down and no pending "Input" request, a saved position is
                    // restored one row further on, without subtracting the row height.
                    if (!inputFlag && mSelectionPosition > 0) {
                        mListView.setSelectionFromTop(mSelectionPosition + 1, r.height() - iv_bg.getHeight() - rl_bottom.getHeight());
                        mSelectionPosition = -1;
                    }
                }
            }
        });

        if (itemBean != null) {
            // The sender's user id is passed as the second argument of the detail request.
            getItemDetail(itemBean.getFeed_id(), itemBean.sender.user_id);
        }


    }

    private void applyScrollListener() {
        // The two true flags pause image loading during both touch scrolling and flinging.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(getString(R.string.tv_detail_info));

        rl_bg.setBackgroundColor(Color.WHITE);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        // A transparent selector and cache hint keep the white background showing through while
        // rows are pressed or scrolled.
        mListView.setSelector(R.color.transparent);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Listens on the local broadcast manager for five actions: push notices, and the like,
     * comment, comment-delete and feed-delete results; it is unregistered in onDestroy.
     */
    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.timeline_news");
        filter.addAction("com.evrovan.x1.feed.like.action.success");
        filter.addAction("com.evrovan.x1.feed.comment.action.success");
        filter.addAction("com.evrovan.x1.feed.comment.delete.action.success");
        filter.addAction("com.evrovan.x1.feed.delete.action.success");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * Replays the local user's pending actions from TimeLineDao onto the freshly fetched post, so
     * queued likes and comments show before the server has them.
     */
    private void handlerFeed() {
        if (itemDetailBean != null) {
            List<FeedItemBean.Likes> likes_cache = TimeLineDao.getInstance().getSendLike(lv.getLocalUserId());
            LinkedList<FeedItemBean.Comments> comments_cache = TimeLineDao.getInstance().getSendComment(lv.getLocalUserId());
            LinkedList<FeedItemBean.Comments> del_comment_cache = TimeLineDao.getInstance().getDelComment(lv.getLocalUserId());
            if (likes_cache != null) {
                for (FeedItemBean.Likes likes : likes_cache) {
                    // Each cached like for this feed is a toggle: if its user is already in likes,
                    // that entry is removed and the count drops; otherwise it is added. Server
                    // likes [A] plus a cached like by A gives an empty list and a count one lower.
                    if (itemDetailBean.id == likes.feed_id) {
                        int pos = -1;
                        // The loop keeps going after a hit, so the last matching index is the one
                        // removed.
                        for (int i = 0; i < itemDetailBean.likes.size(); i++) {
                            if (itemDetailBean.likes.get(i).user_id == likes.user_id) {
                                pos = i;
                            }
                        }
                        if (pos >= 0) {
                            itemDetailBean.like_count--;
                            itemDetailBean.liked = false;
                            itemDetailBean.likes.remove(pos);
                        } else {
                            itemDetailBean.like_count++;
                            itemDetailBean.liked = true;
                            itemDetailBean.likes.add(likes);
                        }
                    }
                }
            }

            if (comments_cache != null) {
                for (FeedItemBean.Comments comments : comments_cache) {
                    if (itemDetailBean.id == comments.feedId) {
                        // Unsent comments are appended after the server's; the caller clears
                        // commentList right after this and refills it from itemDetailBean's
                        // comments.
                        itemDetailBean.comments.add(comments);
                        commentList.add(comments);
                    }
                }
            }

            if (del_comment_cache != null) {
                for (FeedItemBean.Comments comments : del_comment_cache) {
                    if (itemDetailBean.id == comments.feedId) {
                        // Pending deletions are removed by comment id from both lists; every match
                        // is removed, not just the first.
                        Iterator<FeedItemBean.Comments> iterator = itemDetailBean.comments.iterator();
                        while (iterator.hasNext()) {
                            FeedItemBean.Comments del = iterator.next();
                            if (del.id == comments.id)
                                iterator.remove();
                        }
                        //更新ListView
                        Iterator<FeedItemBean.Comments> commentIterator = commentList.iterator();
                        while (commentIterator.hasNext()) {
                            FeedItemBean.Comments del_cmt = commentIterator.next();
                            if (del_cmt.id == comments.id) {
                                commentIterator.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from a profile screen makes comment taps active again.
        jumpProfile = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press above the top edge of the input bar, compared as raw y against the bar's window
        // y, clears the draft and closes the keyboard; a press on or below it does not. The event
        // is always passed on.
        int[] location = new int[2];
        rl_bottom.getLocationInWindow(location);
        int bottom = location[1];
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (ev.getRawY() < bottom) {
                hideCommentSoftInput();
                InputMethodManager imm5 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm5.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
                // setCanTouch gets true for a press above the bar and false for one on it.
                setCanTouch(true);
            } else {
                setCanTouch(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void getItemDetail(long timeline_id, long homeid) {
        FeedsHttpManager.getTimeLineItem(timeline_id, homeid, new HttpListeners() {
            @Override
            public void onSuccess(Object... object) {
                // Any success hides the no-data panel, even if the type check below shows it
                // again.
                rl_nodata_bg.setVisibility(View.GONE);
                itemDetailBean = (FeedItemBean) object[0];
                // Only feed types 1 and 3 are rendered; refreshHeaderView treats type 3 as video,
                // and other types get the "unsupported" message.
                if (itemDetailBean.getFeed_type() == 1 || itemDetailBean.getFeed_type() == 3) {
                    handlerFeed();
                    commentList.clear();
                    commentList.addAll(itemDetailBean.getComments());
                    mAdapter.notifyDataSetChanged();
                    // Finds the comment named by the notice; the list position adds the header
                    // count, so with one header the comment at index 2 gives 3. If none matches,
                    // the old value (0 at first) is used and the list shows its top.
                    for (int i = 0; i < commentList.size(); i++) {
                        LogUtil.e(TAG, "[onSuccess] " + commentList.get(i).id + ", commentid===" + itemBean.getComment_id());
                        if (itemBean.getComment_id() == commentList.get(i).id)
                            mSelectionPosition = mListView.getHeaderViewsCount() + i;
                    }
                    mListView.setSelection(mSelectionPosition);
                    refreshHeaderView();
                    if(inputFlag){
                        if (!isCachePop){
                            // After 500 ms the reply box opens as a reply to the notice sender,
                            // with user details taken from FamilyUtils; position -1 means no
                            // scroll target is saved.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FeedItemBean.Comments comments = new FeedItemBean.Comments();
                                    comments.user.user_id = itemBean.sender.user_id;
                                    comments.user.name = FamilyUtils.getUserName(String.valueOf(itemBean.sender.user_id));
                                    comments.user.role_name = FamilyUtils.getUserRole(String.valueOf(itemBean.sender.user_id));
                                    comments.user.head = FamilyUtils.getUserIcon(String.valueOf(itemBean.sender.user_id));
                                    btn_send.setEnabled(false);
                                    delOrComment(comments, -1, mOffset);
                                }
                            }, 500);
                            // Set right after posting, so another success callback cannot queue a
                            // second popup.
                            isCachePop = true;
                        }
                    }


                } else {
                    tv_nodata.setText(R.string.unsupport);
                    rl_nodata_bg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Object... object) {
                // An error reply is shown as the post having been deleted.
                tv_nodata.setText(R.string.feed_del);
                rl_nodata_bg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Object... object) {
            }
        });

    }

    /**
     * Fills the header from itemDetailBean: avatar, name with role, time, images or video, owner
     * controls, text and likes.
     */
    private void refreshHeaderView() {
        if (itemDetailBean != null) {
            FeedItemBean.User itemUser = itemDetailBean.getUser();
            imageLoader.displayImage(itemUser.get100Icon(), iv_head);
            tv_name.setText(FeedDataView.getString(itemUser.role_name, itemUser.name));
            tv_time.setText(TimestampUtils.getTimeString(itemDetailBean.getCreate_time()));
            List<FeedItemBean.Imgs> imgList = itemDetailBean.getImgList();
            // One image is drawn larger, at 1.2, with a video mode for type 3; several images each
            // go in at 1.0 with their index.
            if (imgList != null && imgList.size() == 1) {
                FeedItemBean.Imgs img = imgList.get(0);
                ImageView iv = new ImageView(this);
                FeedDataView.setImageView(iv, img, itemDetailBean.isLocal, 1.2, 0, itemDetailBean, null);
                rl_lay.removeAllViews();
                rl_lay.addView(iv);
                if (itemDetailBean.getFeed_type() == 3) { // 视频
                    rl_lay.setVideoType(true, img.width, img.height);
                    rl_lay.postInvalidate();
                    iv_video_play.setVisibility(View.VISIBLE);
                    tv_feed_type.setText("视频");
                    iv_video_play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(FeedItemDetailActivity.this, VideoActivity.class);
                            // Plays a locally saved copy named by the feed id when that file
                            // exists, otherwise the first image's video URL.
                            String video_path = Constants.SAVEVIDEOPATH + itemDetailBean.getId() + ".mp4";
                            if (!(new File(video_path).exists())) {
                                video_path = itemDetailBean.getImgList().get(0).video_url;
                            }
                            LogUtil.e(TAG, "video_path === " + video_path);
                            intent.putExtra("Path", video_path);
                            intent.putExtra("FeedId", itemDetailBean.getId());
                            startActivity(intent);
                        }
                    });
                } else {
                    rl_lay.setVideoType(false, 0, 0);
                    rl_lay.postInvalidate();
                    tv_feed_type.setText("图片");
                    iv_video_play.setVisibility(View.GONE);
                }
            } else if (imgList != null) {
                rl_lay.removeAllViews();
                for (int j = 0; j < imgList.size(); j++) {
                    FeedItemBean.Imgs img = imgList.get(j);
                    ImageView iv = new ImageView(this);
                    FeedDataView.setImageView(iv, img, itemDetailBean.isLocal, 1.0, j, itemDetailBean, null);
                    rl_lay.addView(iv);
                }
            }

            // The owner of the post sees a delete action in place of report.
            if (String.valueOf(itemDetailBean.user.user_id).equals(LocalVariable.getInstance().getLocalUserId())) {
                mReportBtn.setVisibility(View.GONE);
                tv_feed_del.setVisibility(View.VISIBLE);
            } else {
                mReportBtn.setVisibility(View.VISIBLE);
                tv_feed_del.setVisibility(View.GONE);
            }

            // 内容
            if (TextUtils.isEmpty(itemDetailBean.getDesc())) {
                tv_content.setText(R.string.feed_default_empty);
                // Placeholder text is grey (#999999) and real content dark (#333333).
                tv_content.setTextColor(Color.parseColor("#999999"));
            } else {
                tv_content.setText(itemDetailBean.getDesc());
                tv_content.setTextColor(Color.parseColor("#333333"));
            }

            refreshLikeView();

        }
    }

    /**
     * Syncs the like row with itemDetailBean: hidden at zero likes, the button icon follows liked,
     * and the names are joined with "、".
     */
    private void refreshLikeView() {
        if (itemDetailBean != null) {
            if (itemDetailBean.like_count == 0) {
                like_lay.setVisibility(View.GONE);
            } else {
                like_lay.setVisibility(View.VISIBLE);
            }
            if (itemDetailBean.isLiked()) {
                mLikeBtn.setImageResource(R.drawable.ic_praise_press);
            } else {
                mLikeBtn.setImageResource(R.drawable.ic_praise_selector);
            }
            if (itemDetailBean.likes != null) {
                StringBuilder like_sb = new StringBuilder();
                for (int i = 0; i < itemDetailBean.likes.size(); i++) {
                    // Names come from the family member list; likers not found there are skipped,
                    // so two found likers give "Name1(role1)、Name2(role2)".
                    UserInfo.Member member = FamilyUtils.getMember(String.valueOf(itemDetailBean.likes.get(i).user_id));
                    if (member != null) {
                        String name = member.name;
                        String role_name = member.role_name;
                        if (like_sb.length() > 0)
                            like_sb.append("、");
                        like_sb.append(name);
                        like_sb.append("(");
                        like_sb.append(role_name);
                        like_sb.append(")");
                    }
                }

                tv_like_user.setText(like_sb.toString());
                // The like block rounds only its top corners when comments follow, matching the
                // adapter, which then rounds only the last comment's bottom.
                if (itemDetailBean.comment_count > 0) {
                    like_lay.setBackgroundResource(R.drawable.shape_feed_like_comment_bg_top_corner);
                } else {
                    like_lay.setBackgroundResource(R.drawable.shape_feed_like_comment_bg_corner);
                }
            }

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.btn_send: {
                LogUtil.e(TAG, "[onClick] btn_send");
                // The Send button's tag is the comment being replied to, set by delOrComment; null
                // means a reply to the post itself.
                FeedItemBean.Comments comments = (FeedItemBean.Comments) v.getTag();
                String content = et_sendmessage.getText().toString().trim();
                if (comments != null) {
                    comment(content, comments.user);
                } else {
                    comment(content, null);
                }
                break;
            }
            case R.id.iv_comment:
                // Opens the input as a reply to the view's tag with no scroll target, or a delete
                // dialog if the tag is one of the local user's comments.
                delOrComment((FeedItemBean.Comments) v.getTag(), -1, 0);
                break;
            case R.id.feed_add_lay: {
                FeedItemBean.Photos img = (FeedItemBean.Photos) v.getTag();
                if (img != null) {
                    FeedDataView.jumpBigPicture(this, "feeddetail", img);
                }
                break;
            }

            case R.id.iv_fav:
                like();
                break;
            case R.id.iv_report:
                report(itemDetailBean.id);
                break;
            case R.id.tv_feed_del:
                deleteFeed(itemDetailBean);
                break;
            case R.id.iv_shot:
                // Shares the image grid's drawing cache together with the post data.
                FeedPopDialog.showShareDialog(this, "feedhome", rl_lay.getDrawingCache(), shotLay, itemDetailBean);
                break;
            case R.id.rl_info:
                TracLog.opClick("feeddetail", "feedavatar");
                jumpProfile(String.valueOf(itemDetailBean.user.user_id));
                break;
        }
    }

    private void jumpProfile(String userId) {
        UserInfo.Member member = FamilyUtils.getMember(userId);
        if (member != null) {
            Intent intent = new Intent();
            intent.putExtra("member", member);
            final String localId = lv.getLocalUserId();
            // Both branches open ParentsInfoActivity; only another user's profile gets RoleType 1.
            if (localId.equals(userId)) {
                intent.setClass(this, ParentsInfoActivity.class);
            } else {
                intent.putExtra("RoleType", 1);
                intent.setClass(this, ParentsInfoActivity.class);
            }
            // Blocks comment taps until onResume clears the flag.
            jumpProfile = true;
            startActivity(intent);
        }
    }


    /**
     * 删除动态
     */
    private void deleteFeed(FeedItemBean feedItem) {
        // A post that exists only locally is deleted from the database outright; an uploaded one
        // is recorded as a pending delete and queued for the server.
        if (feedItem.isLocal) {
            TimeLineDao.getInstance().deleteFeedById(feedItem.id);
            // SocialFragment.delBean hands the removed post to the feed list in a static field
            // before this screen closes.
            SocialFragment.delBean = feedItem;
            FeedItemDetailActivity.this.finish();
            return;
        }

        TimeLineDao.getInstance().insertDelFeed(feedItem.id, Long.parseLong(lv.getLocalUserId()));

        SingleTaskPublic.DelFeedTask task = new SingleTaskPublic.DelFeedTask();
        task.feedId = feedItem.id;
        SingleTaskPublic.getInstance().addTask(task);
        SocialFragment.delBean = feedItem;
        FeedItemDetailActivity.this.finish();
    }

    /**
     * 关闭输入控件
     */
    private void hideCommentSoftInput() {
        // Clears the draft, which also disables Send through the TextWatcher; closing the keyboard
        // itself is left to the callers' InputMethodManager calls.
        et_sendmessage.setText("");
        isShowInput = false;
    }

    /**
     * 显示EditText
     */
    private void showCommentSoftInput() {
        // Only takes focus and sets the flag; the keyboard is opened by the caller or is already
        // up.
        et_sendmessage.setFocusable(true);
        et_sendmessage.setFocusableInTouchMode(true);
        et_sendmessage.requestFocus();
        isShowInput = true;
    }

    /**
     * @param comments 不为空-回复该评论或删除该评论
     *                 为空 -回复feed
     * @param position 点击回复item的绝对position，仅在回复评论时有意义
     */
    private void delOrComment(final FeedItemBean.Comments comments, final int position, int offset) {
        // Tapping one of the local user's own comments offers deletion instead of a reply.
        if (comments != null && String.valueOf(comments.user.user_id).equals(lv.getLocalUserId())) {
            FeedPopDialog.showDeleteDialog(this, new FeedPopDialog.DeleteListener() {
                @Override
                public void delete() {
                    delComment(comments);
                }
            });
        } else {
            // A second tap while the input is open closes it and discards the draft.
            if (isShowInput) {
                hideCommentSoftInput();
                InputMethodManager imm5 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm5.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
            } else {
                showCommentSoftInput();
                // The keyboard toggle waits 100 ms so the input has taken focus first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 100);
                if (comments != null) {
                    et_sendmessage.setHint(getString(R.string.tv_reply) + FeedDataView.getString(comments.user.role_name, comments.user.name));
                } else {
                    et_sendmessage.setHint("");
                }
                // The reply target travels to onClick in the Send button's tag.
                btn_send.setTag(comments);
                // Only list rows pass a position of 0 or more; the header-adjusted position and
                // row height are saved for the keyboard listener to scroll to.
                if(position >= 0){
                    mSelectionPosition = position + mListView.getHeaderViewsCount(); // 记录该位置，由于软键盘的弹出，需要设置listview的偏移量
                    mOffset = offset;
                }
            }
        }
    }

    /**
     * 删除评论，本地或网络
     */
    private void delComment(FeedItemBean.Comments comment){
        // A comment never sent is dropped from the database; a sent one is recorded as a pending
        // delete and queued. In both cases it leaves both in-memory lists at once.
        if (comment.isLocal) {
            TimeLineDao.getInstance().delCommentById(comment.id);
            itemDetailBean.comments.remove(comment);
            commentList.remove(comment);
            mAdapter.notifyDataSetChanged();
            return;
        }

        TimeLineDao.getInstance().insertDelComment(comment.id, itemDetailBean.id, Long.parseLong(lv.getLocalUserId()));

        SingleTaskPublic.DelCommentTask task = new SingleTaskPublic.DelCommentTask();
        task.commentId = comment.id;
        task.feedId = itemDetailBean.id;
        SingleTaskPublic.getInstance().addTask(task);
        itemDetailBean.comments.remove(comment);
        commentList.remove(comment);
        mAdapter.notifyDataSetChanged();
    }

    private void like() {
        // Builds a local like record for every tap, in either direction; handlerFeed later replays
        // these records as toggles until they are sent.
        FeedItemBean.Likes likes = new FeedItemBean.Likes();
        UserInfo.Member member = FamilyUtils.getMember(LocalVariable.getInstance().getLocalUserId());
        likes.user_id = Long.parseLong(member.user_id);
        likes.head = member.photo;
        likes.feed_id = itemDetailBean.id;
        // The current time in milliseconds stands in as the like id until the server assigns one.
        likes.like_id = System.currentTimeMillis();
        likes.send_status = 2;
        likes.isLocal = true;
        TimeLineDao.getInstance().insertLike(likes);

        SingleTaskPublic.LikeTask task = new SingleTaskPublic.LikeTask();
        task.feedId = itemDetailBean.id;
        task.user_id = likes.user_id;
        task.like_id = likes.like_id;
        SingleTaskPublic.getInstance().addTask(task);

        // The in-memory toggle looks for the local user in likes: absent means add at the front
        // and raise the count, present means remove and lower it.
        itemDetailBean.liked = !itemDetailBean.liked;
        int pos = -1;
        for (int i = 0; i < itemDetailBean.likes.size(); i++) {
            if (itemDetailBean.likes.get(i).user_id == likes.user_id) {
                pos = i;
            }
        }
        if (pos == -1) {
            itemDetailBean.likes.add(0, likes);
            itemDetailBean.like_count++;
        } else {
            itemDetailBean.likes.remove(pos);
            itemDetailBean.like_count--;
        }
        refreshLikeView();
    }

    private void comment(String content, FeedItemBean.User atfriend) {
        // Blank input is dropped silently, and text over 1000 characters is refused with a toast.
        if (TextUtils.isEmpty(content))
            return;
        if (content.length() > 1000) {
            ToastUtil.showShort(R.string.text_too_long);
            return;
        }

        InputMethodManager imm5 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm5.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);

        FeedItemBean.Comments comments = new FeedItemBean.Comments();
        // The current time in milliseconds is the temporary comment id, matched later by id when
        // deletes or results arrive.
        comments.id = System.currentTimeMillis();
        comments.isLocal = true;
        comments.feedId = itemDetailBean.id;
        UserInfo.Member member = FamilyUtils.getMember(LocalVariable.getInstance().getLocalUserId());
        comments.user.user_id = Long.parseLong(member.user_id);
        comments.user.head = member.photo;
        comments.user.role_name = member.role_name;
        comments.user.name = member.name;
        // replyId stays -1 for a comment on the post itself; a reply carries the target user's id.
        long reply = -1;
        if (atfriend != null) {
            comments.reply_to.user_id = atfriend.user_id;
            comments.reply_to.name = atfriend.name;
            comments.reply_to.head = atfriend.head;
            comments.reply_to.role_name = atfriend.role_name;
            reply = atfriend.user_id;
        }
        comments.isLocal = true;
        comments.comment = content;
        comments.create_time = System.currentTimeMillis();
        comments.send_status = 2;
        comments.upload_num = 0;
        TimeLineDao.getInstance().insertComment(comments);

        SingleTaskPublic.CommentTask task = new SingleTaskPublic.CommentTask();
        task.feedId = itemDetailBean.id;
        task.replyId = reply;
        task.sendId = comments.user.user_id;
        task.text = comments.comment;
        task.commentId = comments.id;
        SingleTaskPublic.getInstance().addTask(task);

        // Clears the draft once the comment is saved and queued.
        hideCommentSoftInput();
        itemDetailBean.comments.add(comments);
        commentList.add(comments);
        mAdapter.notifyDataSetChanged();
        // The scroll to the last row is posted so it runs after the list has laid out the new row.
        if (mAdapter.getCount() > 1) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getCount() - 1);
                }
            });
        }

    }

    private void report(long feedId) {
        FeedsHttpManager.reportFeed(feedId, "feed", new HttpListener() {
            @Override
            public void onSuccess(Object... object) {
                HttpData res = (HttpData) object[0];
                // Code 200 means success; otherwise the server's message is shown, or a default
                // failure text when it is blank.
                if (res.getCode() == 200) {
                    ToastUtil.showShort(R.string.report_success);
                } else {
                    if (StringUtils.isNotBlank(res.getMessage())) {
                        ToastUtil.showShort(res.getMessage());
                    } else {
                        ToastUtil.showShort(R.string.report_fail);
                    }
                }
            }

            @Override
            public void onFailure(Object... object) {
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag stops a later success callback from reopening input, and lets the
        // keyboard-down branch restore the saved position.
        inputFlag = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Drops the pending 500 ms and 100 ms input runnables so they cannot run after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    public void goBack() {
        // When opened from a push notice, the unread comment count is reset in preferences and in
        // SocialFragment, and the home screen opens on its social tab.
        if (getIntent().getBooleanExtra("PUSH", false)) {
            lv.saveIntSP(lv.getLocalUserId() + "_Comment_News", 0);
            SocialFragment.commentNewNums = 0;
            Intent intent = new Intent();
            intent.setClass(this,HomeActivity.class);
            intent.putExtra("TabType","social");
            startActivity(intent);
        }

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack so the push case returns to the home screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Renders commentList as one text row per comment; each row's spans carry the tap handling for
     * profiles and replies.
     */
    class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ListAdapter(Context context) {
            super();
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final FeedItemBean.Comments comment = commentList.get(position);
            ViewHolder holder;
            // The holder tag is checked too, so a recycled view without a ViewHolder is inflated
            // fresh.
            if (view == null || view.getTag() == null) {
                view = mInflater.inflate(R.layout.feed_comment_view, parent, false);
                holder = new ViewHolder();
                holder.tv_comment = (TextView) view.findViewById(R.id.tv_comment_content);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final View finalView = view;
            // Tapping the comment text opens a reply, or the delete dialog for the user's own
            // comment, passing the row position and row height.
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!jumpProfile)
                        delOrComment(comment, position, v.getHeight());
                }
            };
            // Builds "Name(role)", then the reply word and "Name(role)" for a reply, then ": " and
            // the text, each part with its own clickable span.
            SpannableStringBuilder sb = new SpannableStringBuilder();
            if (comment.user != null && !TextUtils.isEmpty(comment.user.name)) {
                FeedDataView.StyleClickSpan localImgSpan = new FeedDataView.StyleClickSpan(comment.user.user_id, comment.user.name);
                FeedDataView.append(sb, FeedDataView.getString(comment.user.role_name, comment.user.name), localImgSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (comment.reply_to != null && !TextUtils.isEmpty(comment.reply_to.name)) {
                sb.append(getString(R.string.tv_reply));
                FeedDataView.StyleClickSpan localImgSpan = new FeedDataView.StyleClickSpan(comment.reply_to.user_id, comment.reply_to.name);
                FeedDataView.append(sb, FeedDataView.getString(comment.reply_to.role_name, comment.reply_to.name), localImgSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sb.append(": ");
            FeedDataView.CommentClickSpan localImgSpan = new FeedDataView.CommentClickSpan(clickListener);
            FeedDataView.append(sb, comment.comment, localImgSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_comment.setText(sb);
            // LinkMovementMethod is what lets the clickable spans receive taps.
            holder.tv_comment.setMovementMethod(LinkMovementMethod.getInstance());

            // A one-shot listener on each bind: after the next layout it removes itself and, if
            // this row is the saved target, stores its height in mOffset.
            finalView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    finalView.removeOnLayoutChangeListener(this);
                    if(position == mSelectionPosition - mListView.getHeaderViewsCount()){ // 记录当前点击的高度，偏移量
                        mOffset = v.getHeight();
                        LogUtil.e(TAG, "position===" + position + ", mOffset==" + mOffset);
                    }
                }
            });

            // With likes above, rows join the like block, so only the last row gets rounded bottom
            // corners; without likes a single row is fully rounded, the first rounds its top, the
            // last its bottom, and middle rows are flat.
            if(itemDetailBean.likes != null && itemDetailBean.likes.size() > 0){
                if(position == commentList.size() - 1){
                    view.setBackgroundResource(R.drawable.shape_feed_like_comment_bg_bottom_corner);
                }else{
                    view.setBackgroundColor(getResources().getColor(R.color.color_f2f1f5));
                }
            }else {
                if(commentList.size() == 1){
                    view.setBackgroundResource(R.drawable.shape_feed_like_comment_bg_corner);
                }else if (position == 0){
                    view.setBackgroundResource(R.drawable.shape_feed_like_comment_bg_top_corner);
                }else if(position == commentList.size() - 1){
                    view.setBackgroundResource(R.drawable.shape_feed_like_comment_bg_bottom_corner);
                }else{
                    view.setBackgroundColor(getResources().getColor(R.color.color_f2f1f5));
                }
            }

            return view;
        }

        class ViewHolder {
            public TextView tv_comment;
        }

    }

    /**
     * Applies broadcasts only when they concern the feed on screen, matched by the notice feed id
     * or by itemDetailBean.id.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.x1.tcp.action.timeline_news")) {

                FeedCommentItemBean bean = (FeedCommentItemBean) intent.getSerializableExtra("CommentItemBean");
                if (bean.getFeed_id() != itemBean.getFeed_id()) {
                    return;
                }
                // Only comment and like notices for this feed are handled. A comment is appended to
                // commentList unless its id is already there; itemDetailBean.comments is left
                // unchanged.
                if (bean.getNotice_type().equals("comment")) {
                    boolean equals = false;
                    FeedItemBean.Comments comment = new FeedItemBean.Comments();
                    comment.id = bean.comment_id;
                    comment.create_time = bean.getStamp();
                    comment.comment = bean.getDesc();
                    comment.user.user_id = bean.sender.user_id;
                    comment.user.head = bean.sender.head;
                    comment.user.name = bean.sender.name;
                    comment.user.role_name = bean.sender.role_name;
                    comment.reply_to.head = bean.replyer.head;
                    comment.reply_to.name = bean.replyer.name;
                    comment.reply_to.user_id = bean.replyer.user_id;
                    for (FeedItemBean.Comments comments : commentList) {
                        if (comments.id == comment.id){
                            equals = true;
                            break;
                        }
                    }
                    if (!equals) {
                        commentList.add(comment);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (bean.getNotice_type().equals("like")) {
                    // A like notice is added only if its user is not already in likes, so a
                    // repeated notice changes nothing.
                    FeedItemBean.Likes like = new FeedItemBean.Likes();
                    like.head = bean.sender.head;
                    like.user_id = bean.sender.user_id;
                    boolean equals = false;
                    if(itemDetailBean != null){
                        List<FeedItemBean.Likes> likes = itemDetailBean.likes;
                        if (likes != null && likes.size() > 0) {
                            for (FeedItemBean.Likes like_item : likes) {
                                if(like_item.user_id == like.user_id ){
                                    equals = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!equals) {
                        if(itemDetailBean != null){
                            if(itemDetailBean.likes != null)
                                itemDetailBean.likes.add(like);
                            itemDetailBean.like_count++;
                        }
                        refreshLikeView();
                    }

                }
            } else if (action.equals("com.evrovan.x1.feed.like.action.success")) {
                // A like result replaces liked, the count and the likes list with the broadcast
                // values.
                long feed_id = intent.getLongExtra("feed_id", -1);

                int like_count = intent.getIntExtra("like_count", 0);
                boolean liked = intent.getBooleanExtra("liked", false);
                ArrayList<FeedItemBean.Likes> likes = (ArrayList<FeedItemBean.Likes>) intent.getSerializableExtra("likes");
                if (itemDetailBean != null && itemDetailBean.id == feed_id) {
                    itemDetailBean.liked = liked;
                    itemDetailBean.like_count = like_count;
                    itemDetailBean.likes.clear();
                    itemDetailBean.likes.addAll(likes);
                    refreshLikeView();
                }
                LogUtil.d("com.evrovan.x1.feed.like.action.success");
            } else if (action.equals("com.evrovan.x1.feed.comment.action.success")) {
                // A comment result replaces both comment lists with the broadcast list.
                long feed_id = intent.getLongExtra("feed_id", -1);
                List<FeedItemBean.Comments> comments = (List<FeedItemBean.Comments>) intent.getSerializableExtra("comments");
                if (itemDetailBean != null && itemDetailBean.id == feed_id) {
                    itemDetailBean.comments.clear();
                    itemDetailBean.comments.addAll(comments);
                    commentList.clear();
                    commentList.addAll(comments);
                    mAdapter.notifyDataSetChanged();
                }
                LogUtil.d("com.evrovan.x1.feed.comment.action.success");
            } else if (action.equals("com.evrovan.x1.feed.comment.delete.action.success")) {
                // A delete result removes the first comment with the matching id from each list,
                // and the adapter is refreshed only when commentList changed.
                long feed_id = intent.getLongExtra("feed_id", -1);
                long comment_id = intent.getLongExtra("comment_id", -1);
                if (itemDetailBean != null && itemDetailBean.id == feed_id) {
                    Iterator<FeedItemBean.Comments> iterator = itemDetailBean.comments.iterator();
                    while (iterator.hasNext()) {
                        FeedItemBean.Comments temp = iterator.next();
                        if (temp.id == comment_id) {
                            iterator.remove();
                            break;
                        }
                    }
                    Iterator<FeedItemBean.Comments> commentIterator = commentList.iterator();

                    while (commentIterator.hasNext()) {
                        FeedItemBean.Comments temp = commentIterator.next();
                        if (temp.id == comment_id) {
                            commentIterator.remove();
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                LogUtil.d("com.evrovan.x1.feed.comment.delete.action.success");
            }
        }
    }


}
