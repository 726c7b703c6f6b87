/*
 * Runs the family timeline screen: a pull-to-refresh list whose rows are the shared mFeedItems
 * list, drawn by HomeAdapter. On first view creation, setupView loads the cached timeline, puts
 * unsent local feeds in front and asks the server for the newest page. handlerFeed overlays likes,
 * comments and deletions still waiting in TimeLineDao onto every cached or fetched page. User
 * actions are written to TimeLineDao, queued as SingleTaskPublic tasks and applied to the list at
 * once. MyReceiver's local broadcasts then patch the rows by feed id when tasks finish or push
 * notices arrive. onActivityResult turns camera, gallery, crop and video results into publish or
 * banner-upload steps.
 */
package com.evrovan.upd.x1.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.FeedCommentListActivity;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.activity.InviteOtherMemberActivity;
import com.evrovan.upd.x1.activity.PhotoChooseActivity;
import com.evrovan.upd.x1.activity.PublishActivity;
import com.evrovan.upd.x1.adapter.HomeAdapter;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.bean.social.FeedCommentItemBean;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.cropimage.Tools;
import com.evrovan.upd.x1.cut.FFmpegUtils;
import com.evrovan.upd.x1.dataManager.FeedsHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.TimeLineDataManager;
import com.evrovan.upd.x1.database.TimeLineDao;
import com.evrovan.upd.x1.dialog.FeedAddDialog;
import com.evrovan.upd.x1.dialog.FeedPopDialog;
import com.evrovan.upd.x1.dialog.FeedPopWindow;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.libffmpeg.ExecuteBinaryResponseHandler;
import com.evrovan.upd.x1.utils.AndroidBug5497Workaround;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LocalPicUtil;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.SingleTaskPublic;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.utils.FileUtils;
import com.evrovan.upd.x1.views.FeedDataView;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 时间线主页
 */
public class SocialFragment extends BaseFragment implements PullLoadListView.IXListViewListener, FeedDataView.CommmentListener, View.OnClickListener {

    /**
     * Intent extra keys read by onNewIntent: FEED holds the new FeedItemBean, and IS_REFRESH must
     * be true for it to be inserted.
     */
    public static final String FEED = "feed";
    public static final String IS_REFRESH = "refresh";

    private static final String TAG = "SocialFragment";
    /**
     * Passed as the type argument of getFeedData and on to FeedsHttpManager. REFRESH replaces the
     * list with the newest page. GET_MORE appends the page that ends before a given create_time.
     */
    private static final int REFRESH = 1;
    private static final int GET_MORE = 2;

    /**
     * Unread comment/like count shown on the badge. It is static, so every instance shares it. It
     * is restored per user from the "<userId>_Comment_News" preference in initData and written
     * back each time runableComment runs.
     */
    public static int commentNewNums = 0;
    /**
     * Set when a "feed" notice arrives. onResume uses it to refresh when the list sits at its top.
     * Every fetch, successful or failed, clears it.
     */
    public static boolean hasNewFeed = false;

    private PullLoadListView listView;
    private HomeAdapter mHomeAdapter;

    public static FeedItemBean delBean;
    private InputMethodManager imm;

    private RelativeLayout bgLayout;
    /**
     * Pixel threshold from R.dimen.change_height. The global layout listener compares the
     * root-to-layout height difference against it to decide whether the soft keyboard is open.
     */
    private static int CHANGE_HEIGHT;
    /**
     * 普通选中item时 高度差
     */
    private static int PUBLISH_HEIGHT;
    /**
     * 回复动态评论时 高度差
     */
    private int mOffset;
    /**
     * The one list HomeAdapter draws, so any change here must be followed by notifyDataSetChanged
     * or refreshListView. After a refresh it holds unsent local feeds first, then server feeds,
     * with the local-picture card (view_type 1) inserted after any leading pinned feeds.
     */
    private ArrayList<FeedItemBean> mFeedItems;
    /**
     * Preference helper that provides the local user id used as the prefix of every per-user key
     * in this class.
     */
    private LocalVariable lv;

    //点击评论记录位置
    private int mSelectionPosition = -1;

    /**
     * Receiver created in onCreate and unregistered in onDestroy. handler is created in initData
     * and is used only to post runableComment.
     */
    private MyReceiver mReceiver;
    private Handler handler = null;
    private static final int TYPE_HOME = 2;
    private ImageLoader imageLoader;

    private ImageView iv_comment_new_bg;
    private TextView tv_comment_nums;

    /**
     * True while HomeActivity's comment bar is shown. Only showSoftInput sets it and only
     * hideSoftInput clears it, and comment() reads it to toggle between the two.
     */
    private boolean isShowInput = false;
    /**
     * Last keyboard state seen by the layout listener. It lets a closed keyboard hide the comment
     * bar once per closing, rather than on every layout pass.
     */
    private boolean keyboardShown;

    /**
     * Receives the in-process broadcasts registered in registerReceiver. Each action patches
     * matching rows of mFeedItems in place, matched by feed id, and then redraws.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Push notice carrying a FeedCommentItemBean. Its notice type picks the branch:
            // comment, like, a new feed, or anything else, which only refreshes the badge.
            if (action.equals("com.evrovan.x1.tcp.action.timeline_news")) {
                FeedCommentItemBean bean = (FeedCommentItemBean) intent.getSerializableExtra("CommentItemBean");
                if (bean.getNotice_type().equals("comment")) {
                    //评论
                    handler.post(runableComment);
                    // Builds a local Comments row from the notice: sender becomes the author and
                    // replyer becomes the reply target, so the adapter can draw it like a server
                    // comment.
                    long feed_id = bean.feed_id;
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
                    comment.reply_to.role_name = bean.replyer.role_name;

                    // Every feed with a matching id is checked, because the loop does not stop at
                    // the first match. The inner scan skips a comment id already present, so a
                    // notice delivered twice adds the comment only once.
                    for (FeedItemBean feed : mFeedItems) {
                        if (feed.id == feed_id) {
                            boolean isDuplicated = false;
                            for (FeedItemBean.Comments mComment : feed.comments) {
                                if (mComment.id == comment.id) {
                                    isDuplicated = true;
                                    break;
                                }
                            }
                            // Redraws only when something was added. A repeated notice leaves the
                            // list untouched.
                            if (!isDuplicated) {
                                feed.comments.add(comment);
                                mHomeAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                } else if (bean.getNotice_type().equals("like")) {
                    //点赞
                    handler.post(runableComment);
                    long feed_id = bean.feed_id;

                    // Only head and user_id are copied from the sender. That is enough for the
                    // like avatar row and for the duplicate check below.
                    FeedItemBean.Likes like = new FeedItemBean.Likes();
                    like.head = bean.sender.head;
                    like.user_id = bean.sender.user_id;
                    for (FeedItemBean feed : mFeedItems) {
                        if (feed.id == feed_id) {
                            boolean isDuplicated = false;
                            // Likes are de-duplicated by user, not by like id. A second like
                            // notice from the same person neither adds an avatar nor raises
                            // like_count.
                            for (FeedItemBean.Likes mLike : feed.likes) {
                                if (mLike.user_id == like.user_id) {
                                    isDuplicated = true;
                                    break;
                                }
                            }
                            if (!isDuplicated) {
                                feed.likes.add(like);
                                feed.like_count++;
                                mHomeAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                } else if (bean.getNotice_type().equals("feed")) {
                    //时间线主界面
                    //红点
                    newFeedFlag = true;
                    // Stored under "<userId>_NewFeed" so the red point survives a restart.
                    // initData reads it back, and a successful REFRESH clears it.
                    lv.saveBoolSP(lv.getLocalUserId() + "_NewFeed", true);
                    setRedPoint();

                    // Lets the next onResume pull fresh data if the user is at the top of the
                    // list.
                    hasNewFeed = true;
                } else {
                    //更新数字
                    handler.post(runableComment);
                }
            } else if (action.equals("com.evrovan.x1.feed.action.success")) {
                //离线发布成功
                long localFeedId = intent.getLongExtra("local_feed_id", -1);
                // A missing extra reads as -1. The check below then skips the update, so a partial
                // broadcast cannot write -1 into a row.
                long id = intent.getLongExtra("feed_id", -1);
                long create_time = intent.getLongExtra("create_time", -1);
                String share_url = intent.getStringExtra("share_url");
                String share_content = intent.getStringExtra("share_content");
                ArrayList<FeedItemBean.Imgs> imgList = (ArrayList<FeedItemBean.Imgs>) intent.getSerializableExtra("feed_image");

                // The local placeholder is found by its temporary id and converted in place into
                // the server feed: new id, server time, share data, isLocal cleared. It keeps its
                // list position.
                if (localFeedId >= 0 && id >= 0 && create_time >= 0) {
                    for (FeedItemBean bean : mFeedItems) {
                        if (bean.id == localFeedId) {
                            bean.id = id;
                            bean.create_time = create_time;
                            bean.share_content = share_content;
                            bean.share_url = share_url;
                            bean.isLocal = false;
                            bean.imgList.clear();
                            // The whole image list is swapped for the server's, replacing local
                            // paths with uploaded entries.
                            bean.imgList.addAll(imgList);

                            refreshListView();
                            break;
                        }
                    }
                }
            } else if (action.equals("com.evrovan.x1.feed.action.fail")) {
                //离线发布失败
                long localFeedId = intent.getLongExtra("local_feed_id", -1);

                for (FeedItemBean bean : mFeedItems) {
                    if (bean.id == localFeedId) {
                        // Marks the placeholder as failed. retry() later sets send_status back to
                        // 2 and re-queues the upload.
                        bean.send_status = 0;

                        refreshListView();
                        break;
                    }
                }
            } else if (action.equals("com.evrovan.x1.feed.like.action.success")) {
                //离线点赞成功
                long feedId = intent.getLongExtra("feed_id", -1);

                // The server's like state replaces the local guess from like() or handlerFeed.
                // That includes liked, the count and the whole avatar list.
                int likeCount = intent.getIntExtra("like_count", 0);
                boolean liked = intent.getBooleanExtra("liked", false);
                ArrayList<FeedItemBean.Likes> likes = (ArrayList<FeedItemBean.Likes>) intent.getSerializableExtra("likes");

                for (FeedItemBean bean : mFeedItems) {
                    if (bean.id == feedId) {
                        bean.liked = liked;
                        bean.like_count = likeCount;
                        bean.likes.clear();
                        bean.likes.addAll(likes);

                        mHomeAdapter.notifyDataSetChanged();
                    }
                }
            } else if (action.equals("com.evrovan.x1.feed.comment.action.success")) {
                //离线评论成功
                long feedId = intent.getLongExtra("feed_id", -1);

                // The comment list is overwritten with the server list, which also drops the
                // temporary local copies that commentCommit added.
                List<FeedItemBean.Comments> comments = (List<FeedItemBean.Comments>) intent.getSerializableExtra("comments");

                for (FeedItemBean bean : mFeedItems) {
                    if (bean.id == feedId) {
                        bean.comments.clear();
                        bean.comments.addAll(comments);

                        mHomeAdapter.notifyDataSetChanged();
                    }
                }
            } else if (action.equals("com.evrovan.x1.feed.comment.delete.action.success")) {
                //离线删除评论成功
                long feedId = intent.getLongExtra("feed_id", -1);
                long commentId = intent.getLongExtra("comment_id", -1);

                for (FeedItemBean bean : mFeedItems) {
                    if (bean.id == feedId) {
                        for (FeedItemBean.Comments commentItem : bean.comments) {
                            if (commentItem.id == commentId) {
                                // Removing inside the for-each is immediately followed by break,
                                // so the iterator is not advanced after the change.
                                bean.comments.remove(commentItem);

                                mHomeAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            } else if (action.equals("com.evrovan.x1.feed.delete.action.success")) {
                //离线删除
                long feedId = intent.getLongExtra("feed_id", -1);

                for (FeedItemBean bean : mFeedItems) {
                    if (bean.id == feedId) {
                        // Same pattern: one removal, then break before the loop can touch the
                        // changed list.
                        mFeedItems.remove(bean);
                        mHomeAdapter.notifyDataSetChanged();
                        break;
                    }
                }

            } else if (action.equals("com.evrovan.x1.feed.action.banner.success")) {
                // Shows the uploaded banner from the server once BannerPublicTask finishes,
                // replacing the local preview that uploadBanner showed.
                FeedItemBean.Imgs imgs = (FeedItemBean.Imgs) intent.getSerializableExtra("banner_image");
                //Banner 上传成功
                String url = FeedDataView.ImagePolicy.getUrl(imgs.photos);
                imageLoader.displayImage(url, mBannerImage);
            }
        }

    }

    /**
     * Container handed to the share dialog along with the row's drawing cache.
     */
    FrameLayout shotLay;

    /**
     * True until the first onResume ends. This stops that first resume from refreshing again,
     * since setupView has just requested the newest page.
     */
    private boolean first = true;

    /**
     * True while the local-picture card is in the list. OR-ed with newFeedFlag to light the tab's
     * red point.
     */
    private boolean newPic = false;

    /**
     * Saves the current badge count and shows it, capped at "99+" (for example 150 shows "99+", 7
     * shows "7"). At zero it hides nothing, because onResume and setupView handle the hidden
     * state.
     */
    Runnable runableComment = new Runnable() {
        @Override
        public void run() {
            lv.saveIntSP(lv.getLocalUserId() + "_Comment_News", commentNewNums);
            String str = commentNewNums + "";
            // Counts above 99 show the cap text instead of the number.
            if (commentNewNums > 99) {
                str = "99+";
            }
            if (commentNewNums > 0) {
                iv_comment_new_bg.setVisibility(View.VISIBLE);
                tv_comment_nums.setVisibility(View.VISIBLE);
                tv_comment_nums.setText(str);
                setRedPoint();
            }
        }
    };

    private ImageView mUploadIv;
    private LinearLayout mEmptyImage;
    private TextView mEmptyButton;
    /**
     * Red-point flag for new feeds. It is restored from preferences, set by a "feed" notice and
     * cleared when a REFRESH succeeds.
     */
    private boolean newFeedFlag = false;
    private TextView mFeedEndText;

    /**
     * initData must run before registerReceiver, because the receiver uses mFeedItems, lv and
     * handler. The task queue is started here so that tasks added later by like, comment, delete
     * and upload have a running consumer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e(TAG, "onCreate");
        initData();
        registerReceiver();
        SingleTaskPublic.getInstance().start();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.e(TAG, "onCreateView");
        // The inflated view is kept in the fragment. initView and setupView run only on the first
        // inflate, so returning to this tab keeps the list, its headers and its scroll position.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_home_news, null);
            initView(inflater, view);
            setupView(view);
        }
        // A cached view may still be attached to the previous container. It must be detached
        // first, because Android refuses to add a view that already has a parent.
        ViewGroup group = (ViewGroup) view.getParent();
        if (group != null) {
            group.removeView(view);
        }
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Creates the shared helpers and reads the two layout thresholds. This happens in
        // onCreate, so they exist before any view callback needs them.
        AndroidBug5497Workaround.assistActivity(mActivity);
        handler = new Handler();
        lv = LocalVariable.getInstance();
        imageLoader = ImageLoader.getInstance();
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mFeedItems = new ArrayList<>();
        CHANGE_HEIGHT = getResources().getDimensionPixelSize(R.dimen.change_height);
        PUBLISH_HEIGHT = getResources().getDimensionPixelSize(R.dimen.home_publish_height);

        // Restores the badge count and the new-feed flag for the current user from their per-user
        // preference keys.
        commentNewNums = lv.getIntSP(lv.getLocalUserId() + "_Comment_News");
        newFeedFlag = lv.getBoolSP(lv.getLocalUserId() + "_NewFeed");
    }

    private View topView;
    private View mEmptyView;
    private View mFeedEndView;
    private View mBannerView;

    /**
     * Finds the screen's views and inflates the empty, end and banner header views separately with
     * no parent. setupView attaches them to the list later.
     */
    @SuppressLint("InflateParams")
    public void initView(LayoutInflater inflater, View view) {
        topView = view.findViewById(R.id.layout_title);
        tv_comment_nums = (TextView) view.findViewById(R.id.tv_comment_nums);
        iv_comment_new_bg = (ImageView) view.findViewById(R.id.iv_comment_new_bg);
        //保存动态图界面
        shotLay = (FrameLayout) view.findViewById(R.id.shot_lay);
        listView = (PullLoadListView) view.findViewById(R.id.listview);

        bgLayout = (RelativeLayout) view.findViewById(R.id.layout_bg);
        // Empty-state header. Taps on its image or its start text open the same capture dialog as
        // the upload button.
        mEmptyView = inflater.inflate(R.layout.feed_empty_view, null);
        mEmptyImage = (LinearLayout) mEmptyView.findViewById(R.id.feed_empty);
        mEmptyButton = (TextView) mEmptyView.findViewById(R.id.feed_start_text);

        mEmptyImage.setOnClickListener(this);
        mEmptyButton.setOnClickListener(this);

        mFeedEndView = inflater.inflate(R.layout.feed_end_view, null);
        mFeedEndText = (TextView) mFeedEndView.findViewById(R.id.feed_end_text);


        mBannerView = inflater.inflate(R.layout.feed_banner_view, null);
        mBannerImage = (ImageView) mBannerView.findViewById(R.id.feed_banner_image);
        mBannerPhotos = (TextView) mBannerView.findViewById(R.id.tv_photos);
        mBannerInvite = (TextView) mBannerView.findViewById(R.id.tv_invite);
        mBannerInviteNum = (TextView) mBannerView.findViewById(R.id.tv_invite_num);

        mUploadIv = (ImageView) view.findViewById(R.id.iv_upload);

        // Runs on every layout pass of the screen. While the keyboard is open, it shows the
        // comment bar and scrolls the row being commented to just above it.
        bgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() == null) {
                    return;
                }
                int heightDiff = bgLayout.getRootView().getHeight() - bgLayout.getHeight();
                // The keyboard counts as open only when the root view is taller than the layout by
                // more than CHANGE_HEIGHT. The comment input is hidden when the keyboard closes,
                // not on a layout pass before it has opened.
                if (heightDiff > CHANGE_HEIGHT) { // 说明键盘是弹出状态
                    keyboardShown = true;
                    Rect r = new Rect();
                    // r will be populated with the coordinates of your view that area still visible.
                    bgLayout.getWindowVisibleDisplayFrame(r);
                    // Example: visible height 1200, title bar 150, PUBLISH_HEIGHT 120, mOffset 80
                    // gives a top of 1200 − 150 − 120 − 80 = 850, so the row ends where the input
                    // begins.
                    int visiblePartHeight = r.height();
                    // Only a position set by comment() triggers a scroll. It is reset to -1 right
                    // after, so later layout passes while the keyboard stays open do not scroll
                    // again.
                    if (mSelectionPosition > 0) {
                        listView.setSelectionFromTop(mSelectionPosition, visiblePartHeight - topView.getHeight() - PUBLISH_HEIGHT - mOffset);  // 内容滚动高度
                        mSelectionPosition = -1;
                    }
                    // Called on each open-keyboard pass, which keeps isShowInput true and the
                    // comment bar visible.
                    showSoftInput();


                } else if (keyboardShown) {
                    // Fires once per closing: the keyboard went from open to closed, so the
                    // comment bar is hidden and isShowInput cleared.
                    keyboardShown = false;
                    hideSoftInput();
                }
            }
        });
    }

    private void setupView(View view) {
        // Pushes the title bar below the status bar by the status-bar height.
        RelativeLayout titleBar = (RelativeLayout) this.view.findViewById(R.id.layout_title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        params.topMargin = StatusBarUtils.getStatusBarHeight(getActivity());
        titleBar.setLayoutParams(params);

        // The end footer is added once here. Its text is shown only when isShowEnd is set after an
        // empty GET_MORE page.
        listView.addFooterView(mFeedEndView);
        //每次一定要先隐藏尾页
        listView.hideFooterText();
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);

        // Banner header goes in before the empty header, so the banner stays above the empty-state
        // picture. comment() adds getHeaderViewsCount to adapter positions to reach the right list
        // row.
        listView.addHeaderView(mBannerView);
        //处理header显示
        //箭头
        listView.setHeaderViewArrow(R.drawable.arrow_down2);
        //旋转
        Drawable loadingDrawable = getResources().getDrawable(R.drawable.pulldown_refresh_loading);
        listView.setHeaderViewLoading(loadingDrawable);
        //文字颜色
        listView.setHeaderViewText("#333333");

        listView.setAdapter(null);
        listView.setXListViewListener(this);

        // Initial badge state: shown with the capped number when there are unread items, otherwise
        // INVISIBLE so it still takes its space.
        if (commentNewNums > 0) {
            String str = commentNewNums + "";
            if (commentNewNums > 99) {
                str = "99+";
            }
            iv_comment_new_bg.setVisibility(View.VISIBLE);
            tv_comment_nums.setVisibility(View.VISIBLE);
            tv_comment_nums.setText(str);
        } else {
            iv_comment_new_bg.setVisibility(View.INVISIBLE);
            tv_comment_nums.setVisibility(View.INVISIBLE);
        }

        // Empty-state header. refreshListView toggles only the inner image between GONE and
        // VISIBLE.
        listView.addHeaderView(mEmptyView);
        // The adapter is given mFeedItems itself, so every in-place change in this class shows
        // after notifyDataSetChanged.
        mHomeAdapter = new HomeAdapter(getActivity(), mFeedItems, this);
        listView.setAdapter(mHomeAdapter);

        //读取本地数据
        loadLocalData();
        //请求联网数据
        getFeedData(System.currentTimeMillis(), REFRESH);
    }


    @Override
    public void onResume() {
        super.onResume();

        StatusBarUtils.setStatusBar(mActivity, true);

        //小红点
        if (commentNewNums == 0) {
            // No unread items: the badge is removed from layout entirely (GONE), unlike the
            // INVISIBLE used in setupView.
            iv_comment_new_bg.setVisibility(View.GONE);
            tv_comment_nums.setVisibility(View.GONE);
        }
        setRedPoint();

        //第一次进来第0条就是最新的，不需要再刷新。
        if (!first && hasNewFeed && listView.getFirstVisiblePosition() == 0) {
            // Refreshes only after the first resume, when a new-feed notice arrived and the top
            // row is visible, so a user scrolled down is not moved. Otherwise a static
            // forceRefresh request scrolls to the top, refreshes and is cleared.
            onRefresh();
        } else if (forceRefresh) {
            //刷新页面
            listView.setSelection(0);
            onRefresh();
            // One-shot: cleared so the next resume does not refresh again.
            forceRefresh = false;
        }

        //图片
        List<ImageItem> list = LocalPicUtil.getPicList();
        // The card is rebuilt only when the device's picture list differs from the one last used.
        // A null list leaves the current card in place. Because removeLocalPicFeed sets items to
        // null, a non-null list after that always rebuilds the card.
        if (list == null || list.equals(items)) {
            //do nothing
        } else {
            removeLocalPicFeed();
            addLocalPicFeed();
            mHomeAdapter.notifyDataSetChanged();
        }
        // From here on, onResume may trigger the new-feed refresh above.
        first = false;

        //指引
        if (!lv.getShowGuide2()) {
            // The guide needs mUploadIv laid out, so it waits for a layout pass. The listener
            // removes itself after the first call, so each registration shows the guide once.
            mUploadIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ((HomeActivity) getActivity()).showGuide(2, mUploadIv, mBannerInvite);
                    mUploadIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
        LogUtil.e(TAG, "[onResume]");
    }

    /**
     * All actions that MyReceiver handles. Through LocalBroadcastManager, only broadcasts sent
     * inside this app process reach it.
     */
    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.x1.tcp.action.timeline_news");
        intentFilter.addAction("com.evrovan.x1.feed.action.success");
        intentFilter.addAction("com.evrovan.x1.feed.action.fail");
        intentFilter.addAction("com.evrovan.x1.feed.like.action.success");
        intentFilter.addAction("com.evrovan.x1.feed.comment.action.success");
        intentFilter.addAction("com.evrovan.x1.feed.comment.delete.action.success");
        intentFilter.addAction("com.evrovan.x1.feed.delete.action.success");
        intentFilter.addAction("com.evrovan.x1.feed.action.banner.success");

        // Registered in onCreate and unregistered in onDestroy, so updates arrive even while the
        // view is not shown.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 初始化本地数据
     */
    private void loadLocalData() {
        // Order matters. Pending offline actions are applied to the cached page first. Unsent
        // local feeds then go into the still-empty list, the cached feeds follow, and only then is
        // the picture card placed after the leading pinned feeds.
        try {
            ArrayList<FeedItemBean> feedData = TimeLineDataManager.readTimeLineData();
            // Applies waiting likes, comments and deletions, so the cached page matches what the
            // user already did offline.
            handlerFeed(feedData);
            loadLocalFeeds();
            loadBannerData();

            mFeedItems.addAll(feedData);
            addLocalPicFeed();
            refreshListView();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading or merging deletes the stored timeline, so a bad cache is
            // not read again on the next start.
            TimeLineDataManager.delTimeLineData();
        }
    }

    private ImageView mBannerImage;
    private TextView mBannerPhotos;
    private TextView mBannerInvite;
    private TextView mBannerInviteNum;

    /**
     * Fills the banner header: the first stored banner image or a built-in picture, the
     * uploaded-photo count, the member count and an invite button whose text depends on which
     * parents have joined.
     */
    private void loadBannerData() {
        List<FeedItemBean.Imgs> imgList = TimeLineDataManager.readBannerData();
        if (imgList != null && imgList.size() > 0) {
            mBannerImage.setVisibility(View.VISIBLE);
            String url = FeedDataView.ImagePolicy.getUrl(imgList.get(0).photos);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            imageLoader.displayImage(url, mBannerImage, options);

        } else {
            mBannerImage.setImageResource(R.drawable.photo_family03);
        }

        // A positive count uses the formatted string. Zero uses a separate fixed string.
        long uploadPhotos = lv.getUploadPhotos();
        if (uploadPhotos > 0) {
            mBannerPhotos.setText(getString(R.string.photo_num, uploadPhotos));
        } else {
            mBannerPhotos.setText(R.string.photo_0);
        }

        // Member count comes from FamilyUtils.getParentInfo and is formatted into the invite count
        // text.
        ArrayList<UserInfo.Member> memberList = FamilyUtils.getParentInfo();
        mBannerInviteNum.setText(getString(R.string.invite_num, memberList.size()));

        boolean hasMom = false;
        boolean hasDad = false;
        // A mother is matched when the role name ends with the mom string, while a father needs an
        // exact match with the dad string.
        for (UserInfo.Member member : memberList) {
            if (member.role_name.endsWith(getString(R.string.mom))) {
                hasMom = true;
            }

            if (member.role_name.equals(getString(R.string.dad))) {
                hasDad = true;
            }
        }

        // Stays empty when both parents are present, so the invite screen then gets an empty
        // RoleName. Example: only a father present gives "invite mother" text and RoleName equal
        // to the mom string. The tag set here feeds the click log.
        String roleName = "";
        if (hasMom && hasDad) {
            mBannerInvite.setText(R.string.invite);
            mBannerInvite.setTag(getString(R.string.tv_other));
        } else if (hasDad) {
            mBannerInvite.setCompoundDrawables(null, null, null, null);
            mBannerInvite.setText(getString(R.string.invite_mother));
            roleName = getString(R.string.mom);
            mBannerInvite.setTag(getString(R.string.mom));

        } else {
            mBannerInvite.setCompoundDrawables(null, null, null, null);
            mBannerInvite.setText(getString(R.string.invite_father));
            roleName = getString(R.string.dad);
            mBannerInvite.setTag(getString(R.string.dad));
        }

        final String finalRoleName = roleName;
        mBannerInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InviteOtherMemberActivity.class);
                intent.putExtra("RoleName", finalRoleName);
                getActivity().startActivity(intent);
                TracLog.opClick("feedhome", "feedinvite" + "-" + v.getTag().toString());
            }
        });
    }

    /**
     * 加载本地数据
     */
    private void loadLocalFeeds() {
        // Feeds the user published that were not yet sent are read from TimeLineDao and put at
        // index 0. Both callers run this on an empty list: loadLocalData at start, and a REFRESH
        // right after clear.
        LinkedList<FeedItemBean> feeds = TimeLineDao.getInstance().getSendFailData(lv.getLocalUserId());
        if (feeds != null) {
            mFeedItems.addAll(0, feeds);
        }
    }


    /**
     * 加载本地发送失败数据
     */
    private void handlerFeed(List<FeedItemBean> feeds) {
        // Applies the four kinds of pending local operations for the current user to a page of
        // feeds, in place. Deleted feeds go first, so the like, comment and comment-delete lookups
        // that follow cannot hit a feed the user removed.
        List<FeedItemBean.Likes> likeList = TimeLineDao.getInstance().getSendLike(lv.getLocalUserId());
        List<FeedItemBean.Comments> commentList = TimeLineDao.getInstance().getSendComment(lv.getLocalUserId());
        List<FeedItemBean.Comments> delCommentList = TimeLineDao.getInstance().getDelComment(lv.getLocalUserId());
        List<FeedItemBean> delFeedList = TimeLineDao.getInstance().getDelFeed(lv.getLocalUserId());

        //删除动态
        if (delFeedList != null && delFeedList.size() != 0) {
            // Drops every fetched feed whose id is in the pending-delete list, so a feed deleted
            // offline does not come back on refresh.
            Iterator<FeedItemBean> it = feeds.iterator();
            while (it.hasNext()) {
                FeedItemBean net = it.next();
                for (FeedItemBean delFeed : delFeedList) {
                    if (delFeed.id == net.id) {
                        it.remove();
                    }
                }
            }
        }

        //点赞
        if (likeList != null) {
            // Each pending like record toggles the feed. If the user already appears in likes, the
            // like is undone; otherwise it is added. Example: server shows the user liking with
            // count 5, and one pending record gives count 4 and liked false.
            for (FeedItemBean.Likes like : likeList) {
                FeedItemBean feedItemBean = getFeedItemBean(feeds, like.feed_id);
                if (feedItemBean != null) {
                    int index = -1;
                    // The whole list is scanned, so the last matching index is kept.
                    for (int j = 0; j < feedItemBean.likes.size(); j++) {
                        if (feedItemBean.likes.get(j).user_id == like.user_id) {
                            index = j;
                        }
                    }
                    // Found means the pending record is an unlike still waiting to reach the
                    // server.
                    if (index >= 0) {
                        feedItemBean.like_count--;
                        feedItemBean.liked = false;
                        feedItemBean.likes.remove(index);
                    } else {
                        feedItemBean.like_count++;
                        feedItemBean.liked = true;
                        feedItemBean.likes.add(like);
                    }
                }
            }
        }
        //评论
        if (commentList != null) {
            // Pending comments are appended to their feed. Comments whose feed is not on this page
            // are skipped.
            for (FeedItemBean.Comments comment : commentList) {
                FeedItemBean feedItemBean = getFeedItemBean(feeds, comment.feedId);
                if (feedItemBean != null) {
                    feedItemBean.comments.add(comment);
                }
            }
        }
        //删除评论
        if (delCommentList != null) {
            for (FeedItemBean.Comments comment : delCommentList) {
                FeedItemBean feedItemBean = getFeedItemBean(feeds, comment.feedId);
                if (feedItemBean != null) {
                    // Removes every comment on the feed with the pending-delete id, using the
                    // iterator so removal during the walk is allowed.
                    Iterator<FeedItemBean.Comments> it = feedItemBean.comments.iterator();
                    while (it.hasNext()) {
                        FeedItemBean.Comments item = it.next();
                        if (item.id == comment.id) {
                            it.remove();
                        }
                    }

                }
            }
        }

    }

    /**
     * 本地图片
     */
    private List<ImageItem> items;

    public void addLocalPicFeed() {
        // With no feeds there is no position for the card, so it is not added, and newPic keeps
        // its previous value.
        if (mFeedItems.size() == 0) {
            return;
        }
        FeedItemBean bean = new FeedItemBean();
        // view_type 1 marks the card row. removeLocalPicFeed and onNewIntent find it by this
        // value.
        bean.view_type = 1;
        items = LocalPicUtil.getPicList();
        bean.items = items;

        int size = 0;
        if (bean.items != null && bean.items.size() > 0) {
            newPic = true;
            // Counts the leading pinned feeds: feed_type 2 with a first image whose config.top is
            // 1. Example: two pinned feeds then a normal one puts the card at index 2.
            for (FeedItemBean mFeedBean : mFeedItems) {
                if (mFeedBean.feed_type == 2 &&
                        mFeedBean.imgList != null &&
                        mFeedBean.imgList.size() > 0 &&
                        mFeedBean.imgList.get(0).config != null &&
                        mFeedBean.imgList.get(0).config.top == 1) {
                    size++;
                } else
                    break;
            }
            TracLog.opShow("feedhome", "feedfindedphotoguide" + "-" + bean.items.size());
            // The card goes right after the pinned feeds. Only one is added per call, so callers
            // remove the old card first.
            mFeedItems.add(size, bean);
        } else {
            newPic = false;
        }

    }

    private void removeLocalPicFeed() {
        // Removes only the first card found. The break also keeps the for-each from advancing
        // after the removal.
        for (FeedItemBean item : mFeedItems) {
            if (item.view_type == 1) {
                mFeedItems.remove(item);
                break;
            }
        }
        // Clearing items makes the next onResume rebuild the card for any non-null picture list.
        // newPic is cleared before setRedPoint, so the dot drops if no new-feed flag is set.
        items = null;
        newPic = false;
        setRedPoint();
    }

    /**
     * 控件点击删除释放内存
     */

    public void onLocalPicClose() {
        removeLocalPicFeed();
        mHomeAdapter.notifyDataSetChanged();
    }


    /**
     * 获取动态行记录
     */
    private FeedItemBean getFeedItemBean(List<FeedItemBean> feeds, long feedId) {
        // Linear scan returning the first feed with the id, or null when the page does not contain
        // it.
        for (FeedItemBean bean : feeds) {
            if (bean.id == feedId) {
                return bean;
            }

        }
        return null;
    }

    /**
     * 获取动态
     */
    private void getFeedData(long create_time, final int type) {
        // Requests one page of home timeline data (TYPE_HOME). type decides whether the result
        // replaces or extends mFeedItems.
        FeedsHttpManager.getTimeLineData(getActivity(), create_time, type, TYPE_HOME, new HttpListener() {

            @Override
            public void onSuccess(Object... object) {
                // The new-feed flag and its preference are cleared before the isAdded check, so a
                // refresh finishing after the fragment detached still turns the red point off.
                if (type == REFRESH) {
                    newFeedFlag = false;
                    lv.saveBoolSP(lv.getLocalUserId() + "_NewFeed", false);
                    setRedPoint();
                }

                // A detached fragment must not touch its views or list, so the rest is skipped.
                if (!isAdded()) {
                    return;
                }

                List<FeedItemBean> feedData = (List<FeedItemBean>) object[0];
                // The manager may send a second result element. When present, the banner header is
                // reloaded from stored data.
                if (object.length > 1) {
                    loadBannerData();
                }
                // REFRESH clears the list and puts unsent local feeds back on top. It also resets
                // the end state, since the newest page may be followed by more.
                if (type == REFRESH) {
                    listView.onRefreshComplete();
                    mFeedItems.clear();
                    loadLocalFeeds();

                    isShowEnd = false;
                    mFeedEndText.setVisibility(View.GONE);


                } else {
                    listView.stopLoadMore();
                }

                //处理离线数据
                handlerFeed(feedData);
                // Pending offline actions are merged into the new page before it is appended, so
                // the user's own changes survive both a refresh and a load-more.
                mFeedItems.addAll(feedData);
                if (type == REFRESH) {
                    addLocalPicFeed();
                }


                // An empty older page means the end of the timeline: load-more is switched off and
                // the end footer text shown. isShowEnd keeps it off across refreshListView calls
                // until the next REFRESH.
                if (type == GET_MORE && feedData != null && feedData.size() == 0) {
                    //没有更多数据，显示尾页
                    listView.setPullLoadEnable(false);
                    isShowEnd = true;
                    mFeedEndText.setVisibility(View.VISIBLE);

                }

                refreshListView();

                hasNewFeed = false;
            }

            @Override
            public void onFailure(Object... object) {
                // Only the spinner for the request type that failed is stopped. The list is left
                // unchanged.
                if (type == REFRESH) {
                    listView.stopRefresh();
                }
                if (type == GET_MORE) {
                    listView.stopLoadMore();
                }
                hasNewFeed = false;
            }
        });
    }

    private boolean isShowEnd = false;

    private void refreshListView() {
        // Non-empty list: the empty picture is hidden and load-more is on unless the end was
        // already reached.
        if (mFeedItems.size() > 0) {
            mEmptyImage.setVisibility(View.GONE);
            if (isShowEnd) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
        } else {
            // Empty list: the empty picture is shown, load-more is off and the end text is hidden
            // even if the end was reached.
            mEmptyImage.setVisibility(View.VISIBLE);

            if (isShowEnd) {
                mFeedEndText.setVisibility(View.GONE);
            }
            listView.setPullLoadEnable(false);
        }

        mHomeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        LogUtil.e(TAG, "onRefresh");
        // Without a network the request is skipped and the pull spinner is stopped right away,
        // with a toast.
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort(getString(R.string.toast_network_exception));
            listView.stopRefresh();
        } else {
            getFeedData(System.currentTimeMillis(), REFRESH);
        }


    }

    @Override
    public void onLoadMore() {
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort(getString(R.string.toast_network_exception));
            listView.stopLoadMore();
        } else {
            // The last row's create_time is the paging cursor. If the list is empty, or that time
            // is not positive, no request is sent.
            if (mFeedItems.size() > 0) {
                FeedItemBean item = mFeedItems.get(mFeedItems.size() - 1);
                if (item != null) {
                    long create_time = item.create_time;
                    // Example: last row created at T asks the server for the page before T.
                    if (create_time > 0) {
                        // 根据最后一条的 create_time 获取之前的feed
                        getFeedData(create_time, GET_MORE);
                    }
                }
            }
        }
    }


    /**
     * 选中 选中开始位置 结束位置
     */
    @Override
    public void comment(final int position, final int offset, final FeedItemBean feed, final FeedItemBean.Comments comments) {
        // Tapping one's own comment offers delete instead of reply. Ids are compared as strings
        // because the local user id is stored as a string.
        if (comments != null && String.valueOf(comments.user.user_id).equals(lv.getLocalUserId())) {
            FeedPopDialog.showDeleteDialog(getActivity(), new FeedPopDialog.DeleteListener() {
                @Override
                public void delete() {
                    deleteComment(feed, comments);
                }
            });
            return;
        }
        ((HomeActivity) getActivity()).showCommentView(feed, comments);
        // Toggles the comment bar. When opening it, the row to scroll to is saved; the layout
        // listener uses it once the keyboard is up.
        if (isShowInput) {
            hideSoftInput();
        } else {
            showSoftInput();

            if (comments == null) {
                // Replying to the feed itself aims at the feed's last row. Example: endPosition 5
                // with 2 list headers gives 5 − 1 + 2 = 6. Replying to a comment uses that
                // comment's position plus the headers.
                mSelectionPosition = feed.endPosition - 1 + listView.getHeaderViewsCount();
                mOffset = offset;
            } else {
                mSelectionPosition = position + listView.getHeaderViewsCount();
                mOffset = offset;
            }
        }

    }

    /**
     * 删除评论
     */
    private void deleteComment(FeedItemBean feed, FeedItemBean.Comments comments) {
        //删除
        if (comments.isLocal) {
            //离线发布
            TimeLineDao.getInstance().delCommentById(comments.id);
            // A comment still marked local never reached the server, so deleting its stored row is
            // enough. No server task is queued.
            feed.comments.remove(comments);
            mHomeAdapter.notifyDataSetChanged();
        } else {
            //记录到数据库
            TimeLineDao.getInstance().insertDelComment(comments.id, feed.id, Long.parseLong(lv.getLocalUserId()));
            // A server comment is first recorded as a pending delete, so handlerFeed hides it from
            // any page fetched before the task completes. The delete task is then queued.
            SingleTaskPublic.DelCommentTask deleteCommentTask = new SingleTaskPublic.DelCommentTask();
            deleteCommentTask.commentId = comments.id;
            deleteCommentTask.feedId = feed.id;
            SingleTaskPublic.getInstance().addTask(deleteCommentTask);
            feed.comments.remove(comments);
            mHomeAdapter.notifyDataSetChanged();
        }
    }

    private void commentCommit(String text, FeedItemBean feed, FeedItemBean.User reply) {
        // Empty text is ignored. Text over 1000 characters is refused with a toast before anything
        // is stored.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Example: a 1001-character comment shows text_too_long and nothing is saved or sent.
        if (text.length() > 1000) {
            ToastUtil.showShort(R.string.text_too_long);
            return;
        }
        hideSoftInput();
        imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
        //返回数据
        FeedItemBean.Comments comments = new FeedItemBean.Comments();
        // The current time serves as a temporary id. The same value goes into the queued task as
        // commentId, linking the stored local row with the upload.
        comments.id = System.currentTimeMillis();
        comments.isLocal = true;
        comments.feedId = feed.id;
        UserInfo.Member member = FamilyUtils.getMember(LocalVariable.getInstance().getLocalUserId());

        comments.user.user_id = Long.parseLong(member.user_id);
        comments.user.head = member.photo;
        comments.user.role_name = member.role_name;
        comments.user.name = member.name;
        // -1 means a comment on the feed itself. Otherwise it carries the replied-to user's id.
        long replyId = -1;
        if (reply != null) {
            comments.reply_to.user_id = reply.user_id;
            comments.reply_to.name = reply.name;
            comments.reply_to.head = reply.head;
            comments.reply_to.role_name = reply.role_name;
            replyId = reply.user_id;
        }

        comments.isLocal = true;
        comments.comment = text;
        comments.create_time = System.currentTimeMillis();

        // Stored with send_status 2 and zero upload attempts, the same values retry() uses to
        // re-send a feed.
        comments.send_status = 2;
        comments.upload_num = 0;
        //保存评论到数据库
        TimeLineDao.getInstance().insertComment(comments);
        // The row is saved to TimeLineDao before the task is queued, so a comment not yet sent is
        // still applied by handlerFeed on the next load.
        SingleTaskPublic.CommentTask commentTask = new SingleTaskPublic.CommentTask();
        commentTask.feedId = feed.id;
        commentTask.replyId = replyId;
        commentTask.sendId = comments.user.user_id;
        commentTask.text = comments.comment;
        commentTask.commentId = comments.id;
        SingleTaskPublic.getInstance().addTask(commentTask);
        feed.comments.add(comments);
        mHomeAdapter.notifyDataSetChanged();
    }

    @Override
    public void retry(final FeedItemBean feed) {
        // Offers retry or delete for a feed that failed to send. Delete asks for a second
        // confirmation before deleteFeed.
        FeedPopDialog.showRetryDialog(getActivity(), new FeedPopDialog.RetryListener() {
            @Override
            public void retry() {
                // Resets the send state in memory and in TimeLineDao before queuing, so the row
                // and the stored copy agree.
                feed.send_status = 2;
                feed.upload_num = 0;
                TimeLineDao.getInstance().updateFeedById(feed.id, feed.send_status, feed.upload_num);

                // feed_type 3 is re-sent with a VideoTask built from the first image entry's local
                // video. A missing file only shows a toast.
                if (feed.feed_type == 3) {
                    //创建任务
                    File file = new File(feed.imgList.get(0).video_local);
                    if (file.exists()) {
                        // A video stored on external storage needs the storage permission first.
                        // The task is queued only if the user grants it.
                        if (file.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
                                && !PermissionUtils.hasExternalPermission()) {
                            PermissionUtils.getInstance(getActivity()).requestExternalPermissions(getActivity(), new PermissionUtils.SimplePermissionListener() {
                                @Override
                                public void accept() {
                                    super.accept();
                                    SingleTaskPublic.VideoTask task = new SingleTaskPublic.VideoTask();
                                    task.bean = feed;
                                    SingleTaskPublic.getInstance().addTask(task);

                                    refreshListView();
                                }
                            });

                        } else {
                            SingleTaskPublic.VideoTask task = new SingleTaskPublic.VideoTask();
                            task.bean = feed;
                            SingleTaskPublic.getInstance().addTask(task);

                            refreshListView();
                        }

                    } else {
                        ToastUtil.showShort(getString(R.string.tv_video_deleted));
                    }
                } else {
                    // Any other feed type is re-sent with a PublicTask.
                    SingleTaskPublic.PublicTask publicTask = new SingleTaskPublic.PublicTask();
                    publicTask.bean = feed;
                    SingleTaskPublic.getInstance().addTask(publicTask);

                    refreshListView();
                }
            }
        }, new FeedPopDialog.DeleteListener() {
            @Override
            public void delete() {
                // A second confirmation dialog comes before the feed is removed.
                FeedPopDialog.showDeleteConfirmDialog(getActivity(), new FeedPopDialog.DeleteListener() {
                    @Override
                    public void delete() {
                        deleteFeed(feed);
                    }
                });
            }
        });

    }

    /**
     * Long-press popup created in pop(). Its options reuse this class's share, delete, comment,
     * like and report handlers, and the owner flag compares the feed's user id with the local user
     * id as strings.
     */
    private FeedPopWindow popWindow;

    /**
     * 选中长按弹出的行
     */
    @Override
    public void pop(final FeedItemBean feed, View v, final Bitmap drawingCache) {

        //如果是自己发的
        popWindow = FeedPopWindow.showFeedPopup(getActivity(), feed.id, String.valueOf(feed.user.user_id).equals(lv.getLocalUserId()), feed.isLiked(),
                feed.isLocal, v, new FeedPopDialog.ShareListener() {
                    @Override
                    public void share() {
                        FeedPopDialog.showShareDialog(((BaseActivity) getActivity()), "feedhome", drawingCache, shotLay, feed);

                    }
                }, new FeedPopDialog.DeleteListener() {
                    @Override
                    public void delete() {
                        //删除动态
                        FeedPopDialog.showDeleteConfirmDialog(getActivity(), new FeedPopDialog.DeleteListener() {
                            @Override
                            public void delete() {

                                deleteFeed(feed);
                            }
                        });
                    }
                }, new FeedPopDialog.CommentListener() {
                    @Override
                    public void feedcomment() {
                        comment(0, -1, feed, null);
                    }
                }, new FeedPopDialog.LikeListener() {
                    @Override
                    public void feedlike() {
                        like(feed);
                    }
                }, new FeedPopDialog.ReportListener() {
                    @Override
                    public void feedReport() {
                        report(feed.id);
                    }
                });

    }

    @Override
    public void share(FeedItemBean feed, Bitmap drawingCache) {
        //分享
        FeedPopDialog.showShareDialog(((BaseActivity) getActivity()), "feedhome", drawingCache, shotLay, feed);
    }

    @Override
    public void report(FeedItemBean feed) {
        report(feed.id);
    }

    public void report(long id) {
        // Sends a report for a feed id with the "feed" type.
        FeedsHttpManager.reportFeed(id, "feed", new HttpListener() {
            @Override
            public void onSuccess(Object... object) {
                if (!isAdded()) return;

                HttpData httpData = (HttpData) object[0];
                // Code 200 means success. Otherwise the server's message is shown if it has one,
                // or a generic failure text. A failed request shows nothing.
                if (httpData.getCode() == 200) {
                    ToastUtil.showShort(R.string.report_success);
                } else if (StringUtils.isNotBlank(httpData.getMessage())) {
                    ToastUtil.showShort(httpData.getMessage());
                } else {
                    ToastUtil.showShort(R.string.report_fail);
                }
            }

            @Override
            public void onFailure(Object... object) {
                if (!isAdded()) return;

            }
        });
    }

    /**
     * 删除动态
     */
    private void deleteFeed(FeedItemBean feed) {
        //离线删除
        String video_path = "";
        // The video to delete is the feed's own local path if it exists. Otherwise it is the copy
        // at SAVEVIDEOPATH + id + ".mp4", such as "…/123.mp4" for feed 123. An empty result
        // deletes nothing. A feed without image entries is treated as having no local path.
        if (feed.getImgList() == null || feed.getImgList().isEmpty() || Utils.isEmpty(feed.getImgList().get(0).video_local) || !new File(feed.getImgList().get(0).video_local).exists()) {
            // Fallback video path built from the feed id, for example SAVEVIDEOPATH + 123 + ".mp4"
            // for feed 123.
            String copath = Constants.SAVEVIDEOPATH + feed.getId() + ".mp4";
            if (new File(copath).exists()) {
                video_path = copath;
            }
        } else {
            video_path = feed.getImgList().get(0).video_local;
        }
        // A feed still marked local exists only on this device: its stored row is deleted and the
        // list refreshed. No server call is queued.
        if (feed.isLocal) {
            TimeLineDao.getInstance().deleteFeedById(feed.id);
            mFeedItems.remove(feed);

            refreshListView();

            if (!Utils.isEmpty(video_path)) {
                Files.deleteFile(video_path);
            }
        } else {
            // A server feed is first recorded as a pending delete, which handlerFeed uses to drop
            // it from later pages. It is removed from the list, and a DelFeedTask is queued to
            // delete it on the server.
            TimeLineDao.getInstance().insertDelFeed(feed.id, Long.parseLong(lv.getLocalUserId()));
            mFeedItems.remove(feed);
            mHomeAdapter.notifyDataSetChanged();

            SingleTaskPublic.DelFeedTask deleteFeedTask = new SingleTaskPublic.DelFeedTask();
            deleteFeedTask.feedId = feed.id;
            SingleTaskPublic.getInstance().addTask(deleteFeedTask);

            if (!Utils.isEmpty(video_path))
                Files.deleteFile(video_path);
        }
    }

    /**
     * 隐藏评论
     */

    private void hideSoftInput() {
        // Changes only the flag and HomeActivity's comment bar. commentCommit closes the keyboard
        // itself through InputMethodManager.
        isShowInput = false;

        // getActivity can be null once the fragment is detached, so the call is guarded.
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            activity.hideComment();
        }
    }

    /**
     * 显示评论
     */
    private void showSoftInput() {
        isShowInput = true;

        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            activity.showComment();
        }
    }

    /**
     * 点赞 取消赞
     */
    @Override
    public void like(FeedItemBean feed) {
        // Toggles the user's like optimistically. The action is stored and queued first, then the
        // row changes at once. Each call records one toggle, which handlerFeed replays on pages
        // fetched before the server confirms.
        FeedItemBean.Likes like = new FeedItemBean.Likes();

        UserInfo.Member member = FamilyUtils.getMember(LocalVariable.getInstance().getLocalUserId());

        // The like's user id comes from the local member record, and is also used below to find
        // the user's existing like.
        like.user_id = Long.parseLong(member.user_id);
        like.head = member.photo;
        like.feed_id = feed.id;
        // Current time as the like id, shared with the queued LikeTask so the stored row and the
        // upload match.
        like.like_id = System.currentTimeMillis();
        like.send_status = 2;
        like.isLocal = true;

        TimeLineDao.getInstance().insertLike(like);

        SingleTaskPublic.LikeTask likeTask = new SingleTaskPublic.LikeTask();
        likeTask.feedId = feed.id;
        likeTask.user_id = like.user_id;
        likeTask.like_id = like.like_id;

        SingleTaskPublic.getInstance().addTask(likeTask);

        // liked is flipped directly, while the avatar list and count follow whether the user's
        // like was found in the list.
        feed.liked = !feed.liked;
        int index = -1;
        for (int j = 0; j < feed.likes.size(); j++) {
            if (feed.likes.get(j).user_id == like.user_id) {
                index = j;
            }
        }
        // Not found: the user's avatar goes first and the count rises. Example: count 3 becomes 4.
        // Found: it is removed and the count drops.
        if (index == -1) {
            feed.likes.add(0, like);
            feed.like_count++;
        } else {
            feed.likes.remove(index);
            feed.like_count--;
        }
        mHomeAdapter.notifyDataSetChanged();
    }

    /**
     * 动态add 弹出动态选项 拍摄
     */
    @Override
    public void onFeedAdd() {
        // The camera time is stored before the dialog opens, because onActivityResult rebuilds the
        // photo path as SAVEPICPATH + time + ".jpg".
        LocalVariable.getInstance().setCameraTime(System.currentTimeMillis());
        FeedAddDialog.showDialog(getActivity(), this, LocalVariable.getInstance().getCameraTime(), null, 1);
    }

    /**
     * 动态add 弹出动态选项 图库
     */

    @Override
    public void onFeedPic(final FeedItemBean bean) {
        // The picture card's upload needs the camera permission. Without it the user is asked
        // first, and feedUpload runs only on acceptance.
        if (!PermissionUtils.getInstance(getActivity()).hasPermission(Manifest.permission.CAMERA)) {
            PermissionUtils.getInstance(getActivity()).checkPermission(getActivity(), getString(R.string.tip_camera_permission), Manifest.permission.CAMERA, new PermissionUtils.SimplePermissionListener() {
                @Override
                public void accept() {
                    feedUpload(bean);
                }
            });
        } else {
            feedUpload(bean);
        }
    }

    private void feedUpload(FeedItemBean bean) {
        // Removes the picture card and opens the photo chooser. newPic is then cleared and the red
        // point recomputed.
        LocalPicUtil.updatePicNum();
        //删除
        mFeedItems.remove(bean);
        mHomeAdapter.notifyDataSetChanged();
        //跳转
        Intent intent = new Intent(getActivity(), PhotoChooseActivity.class);
        startActivityForResult(intent, FeedAddDialog.IMAGE_REQUEST_CODE);
        newPic = false;
        setRedPoint();
    }

    @Override
    public void onFeedDel(FeedItemBean bean) {
        // Dismissing the picture card clears the new-picture dot and removes the row through
        // deleteFeed.
        LocalPicUtil.updatePicNum();
        newPic = false;
        setRedPoint();
        deleteFeed(bean);
    }


    /**
     * 红点设置 时间轴主界面，动态，新照片
     */
    private void setRedPoint() {
        // The "social" tab dot is on for new feeds or new pictures. The unread count is passed
        // separately.
        if (redPointListener != null) {
            redPointListener.onRedPoint("social", (newFeedFlag || newPic), commentNewNums);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes each request code: camera photo to publish, banner photo or gallery image to
        // crop, crop result to banner upload, picked video to publish.
        switch (requestCode) {
            case FeedAddDialog.CAMERA_REQUEST_CODE:
                //拍照
                if (resultCode == Activity.RESULT_OK) {
                    if (FileUtils.isSdExist()) {
                        // Rebuilds the photo path from the camera time saved before the camera
                        // opened. The photo is added to the gallery and sent to the publish screen
                        // as a one-item list.
                        String path = Constants.SAVEPICPATH + LocalVariable.getInstance().getCameraTime() + ".jpg";
                        File photoFile = new File(path);
                        LogUtil.e(TAG, "[onActivityResult] path===" + path);
                        Uri uri = Uri.fromFile(photoFile);
                        if (uri != null) {
                            // 添加到相册
                            ImageUtil.insertToCamera(getActivity(), uri);
                            ArrayList<String> pathList = new ArrayList<String>();
                            pathList.add(path);
                            PublishActivity.toActivity(getActivity(), pathList, PublishActivity.FEED_PIC);
                        }
                    } else {
                        ToastUtil.showShort(getString(R.string.toast_nosdcard_cannot_save_photo));
                    }
                    // Runs on every successful capture, whether or not storage was available.
                    LocalPicUtil.updatePicNum();
                }
                break;
            case FeedAddDialog.CAMERA_BANNER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Banner photo from the camera: the same time-based path is handed to the
                    // cropper, but only with storage permission.
                    if (PermissionUtils.hasExternalPermission()) {
                        //裁剪相机照片
                        //返回剪切图片uri
                        String path = Constants.SAVEPICPATH + LocalVariable.getInstance().getCameraTime() + ".jpg";
                        Uri uri = Uri.fromFile(new File(path));

                        Tools.startCrop(this, uri);
                    } else {
                        ToastUtil.showShort(AppContext.getInstance().getString(R.string.toast_nopermission_cannot_save_photo));
                    }
                }
                break;
            case FeedAddDialog.IMAGE_BANNER_REQUEST_CODE:
                //剪切banner
                if (resultCode == Activity.RESULT_OK) {
                    // Gallery image for the banner. Its content URI is resolved to a file path
                    // first.
                    Uri originUri = data.getData();
                    String path = Files.getFileDiskCache(getActivity()) + "/" + System.currentTimeMillis() + ".png";
                    // No file path could be found, so the image is copied into a new .png in the
                    // disk cache and the cropper gets that file's URI.
                    if (Utils.isEmpty(getFilePath(originUri))) {
                        writeBitmap(originUri, path);
                        originUri = Uri.fromFile(new File(path));
                    }
                    Tools.startCrop(this, originUri);
                }
                break;
            case Tools.BANNER_REQUEST_CODE:
                //剪切成功的来显示
                if (resultCode == Activity.RESULT_OK) {
                    if (PermissionUtils.hasExternalPermission()) {
                        if (data != null) {
                            // The cropper returns the cropped file's URI under "data". Its path
                            // goes to uploadBanner.
                            String path = ((Uri) data.getParcelableExtra("data")).getPath();
                            uploadBanner(path);
                        }
                    } else {
                        ToastUtil.showShort(AppContext.getInstance().getString(R.string.toast_nopermission_cannot_save_photo));
                    }
                }
                break;
            // Video picked from the gallery: resolved to a file path, measured, then sent to
            // publish either as is or after compression.
            case 22:
                //选择视频
                if (resultCode == Activity.RESULT_OK) {
                    if (PermissionUtils.hasExternalPermission()) {
                        if (data != null) {
                            Uri uri = data.getData();

                            String path = getFilePath(uri);
                            LogUtil.e(TAG, "getimagepath==" + uri.getPath());

                            File file = new File(path);
                            // Stays 0 if the file cannot be opened, which sends the video on
                            // uncompressed.
                            int size = 0;
                            try {
                                FileInputStream fis = new FileInputStream(file);

                                size = fis.available();
                                fis.close();
                                LogUtil.e(TAG, "oriagena file size==" + size);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Output name for a compressed copy, made unique by the current time,
                            // for example "1700000000000_compress.mp4" under SAVEVIDEOPATH.
                            String compressPath = Constants.SAVEVIDEOPATH + System.currentTimeMillis() + "_compress.mp4";

                            if (uri != null) {
                                // Asks the media scanner to index the picked video.
                                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                                // Videos larger than 10 MiB (10,485,760 bytes) are compressed
                                // first, and the compressed copy is published. Example: a 25 MiB
                                // clip is compressed, while a 4 MiB clip is published directly.
                                if (size > VIDEO_COMPRESS_SIZE) {
                                    FFmpegUtils.compress(getContext(), path, compressPath, new ExecuteBinaryResponseHandler() {
                                        @Override
                                        public void onSuccess(String message) {
                                            LogUtil.e(TAG, "onSuccess===" + message);
                                            File file = new File(compressPath);
                                            int size = 0;
                                            try {
                                                FileInputStream fis = new FileInputStream(file);
                                                size = fis.available();
                                                fis.close();
                                                LogUtil.e(TAG, "compress file size==" + size);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ArrayList<String> pathList = new ArrayList<String>();
                                            pathList.add(compressPath);
                                            PublishActivity.toActivity(getActivity(), pathList, PublishActivity.FEED_VIDEO);
                                        }

                                        @Override
                                        public void onProgress(String message) {
                                            LogUtil.e(TAG, "onProgress===" + message);
                                        }

                                        @Override
                                        public void onFailure(String message) {
                                            LogUtil.e(TAG, "onFailure===" + message);
                                            ToastUtil.showShort(getString(R.string.tv_video_zip_failed));
                                        }

                                        @Override
                                        public void onStart() {
                                            LogUtil.e(TAG, "onStart===");
                                        }

                                        @Override
                                        public void onFinish() {
                                            LogUtil.e(TAG, "onFinish===");
                                        }
                                    });
                                } else {
                                    // Small enough: the original path is sent to publish.
                                    ArrayList<String> pathList = new ArrayList<String>();
                                    pathList.add(path);

                                    PublishActivity.toActivity(getActivity(), pathList, PublishActivity.FEED_VIDEO);
                                }
                            }
                        }
                    } else {
                        ToastUtil.showShort(AppContext.getInstance().getString(R.string.toast_nopermission_cannot_save_photo));
                    }
                }
                break;
        }

    }

    /**
     * 保存
     */
    private void writeBitmap(Uri uri, String thumbPath) {
        // Copies the content behind a URI into thumbPath, creating the file first. Errors are only
        // logged.
        File file = new File(thumbPath);
        if (!file.exists()) {
            try {
                file.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        InputStream is = null;
        FileOutputStream os = null;

        // If no input stream can be opened, the new file is left empty.
        try {
            is = getInputStream(uri);
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            // Copies in 1 KiB chunks until read returns -1.
            if (is != null) {
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A file URI is opened directly. Any other scheme goes through the ContentResolver.
     */
    private InputStream getInputStream(Uri src) throws IOException {
        InputStream is = null;
        try {
            // getScheme is compared directly, so a URI without a scheme would fail here.
            if (src.getScheme().equals("file")) {
                return new FileInputStream(src.getPath());
            }
            return getActivity().getContentResolver().openInputStream(src);
        } catch (FileNotFoundException ex) {
        }
        // Reached only after FileNotFoundException, and returns null in that case.
        return is;
    }

    /**
     * 上传图片
     */
    private void uploadBanner(String path) {
        // Shows the chosen banner at once, then queues its upload. The upload's success broadcast
        // later replaces the preview with the server image.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        mBannerImage.setVisibility(View.VISIBLE);
        if (path.startsWith("/")) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            imageLoader.displayImage("file://" + path, mBannerImage, options);
        } else {
            imageLoader.displayImage(path, mBannerImage);
        }
        // inJustDecodeBounds reads only the image size, without loading pixels. The width and
        // height are sent with the upload task.
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        FeedItemBean.Imgs imgs = new FeedItemBean.Imgs();
        imgs.send_status = 0;
        imgs.upload_num = 0;
        imgs.localPath = path;

        BitmapFactory.decodeFile(imgs.localPath, bitmapOptions);
        int w = bitmapOptions.outWidth;
        int h = bitmapOptions.outHeight;
        imgs.width = w;
        imgs.height = h;
        // Upload entry starts with send_status 0 and no attempts and is handed to the task queue.
        SingleTaskPublic.BannerPublicTask task = new SingleTaskPublic.BannerPublicTask();
        task.imgs = imgs;
        SingleTaskPublic.getInstance().addTask(task);
    }


    /**
     * A file URI gives its path directly. Any other URI is looked up through the media store.
     */
    private String getFilePath(Uri src) {
        if (src.getScheme().equals("file")) {
            return src.getPath();
        }
        return getFilePathByUri(src);
    }

    private String getFilePathByUri(Uri src) {
        String filePath = "";
        // Reads the DATA column of the first row, returning "" when there is no row.
        Cursor cursor = getActivity().getContentResolver().query(src, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (null != cursor && cursor.moveToFirst()) {
            filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        }
        if (cursor != null) {
            cursor.close();
        }

        return filePath;
    }


    /**
     * 超过此大小的视频先压缩
     */
    private static final int VIDEO_COMPRESS_SIZE = 10 * 1024 * 1024;


    @Override
    public void onClick(View v) {
        // Clicks from the comment list icon, the send button, the upload entry points and the
        // banner image all come here.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_comment:
                TracLog.opClick("feedhome", "feedmessage");
                intent = new Intent(getActivity(), FeedCommentListActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_send:
                // The send button's tag carries the target feed, the comment being answered (or
                // null) and the typed text.
                FeedTag tag = (FeedTag) v.getTag();
                FeedItemBean feedBean = tag.feedItemBean;
                FeedItemBean.Comments reply = tag.comments;
                String comment = tag.text;
                // When answering a comment, the reply goes to that comment's author. Otherwise it
                // is a comment on the feed.
                if (reply != null) {
                    commentCommit(comment, feedBean, reply.user);
                } else {
                    commentCommit(comment, feedBean, null);
                }
                break;
            // The empty image, upload icon and start text all open the same capture dialog.
            case R.id.feed_empty:
            case R.id.iv_upload:
            case R.id.feed_start_text:
                //拍摄
                clickUpload();
                break;
            // Banner tap opens the dialog in mode 3 after saving the camera time, which the banner
            // request codes later use to find the photo.
            case R.id.feed_banner_image:
                //选择banner
                LocalVariable.getInstance().setCameraTime(System.currentTimeMillis());
                FeedAddDialog.showDialog(getActivity(), this, LocalVariable.getInstance().getCameraTime(), null, 3);
                break;

        }
    }

    private void clickUpload() {
        // Logs the click and saves a fresh camera time before opening the add-feed dialog.
        TracLog.opClick("feedhome", "feedpublic");
        LocalVariable.getInstance().setCameraTime(System.currentTimeMillis());
        FeedAddDialog.showDialog(getActivity(), this, LocalVariable.getInstance().getCameraTime(), null, 1);
    }

    public void onNewIntent(Intent intent) {
        // Inserts a newly published feed when the intent asks for a refresh and carries one.
        FeedItemBean feed = (FeedItemBean) intent.getSerializableExtra(FEED);
        if (intent.getBooleanExtra(IS_REFRESH, false) && feed != null) {
            // Counts the leading pinned feeds and any picture card among them. It stops at the
            // first other row.
            int total = 0;
            for (FeedItemBean item : mFeedItems) {
                // Example: [pinned, pinned, card, normal] gives 3, so the new feed goes just below
                // the card.
                if (item.feed_type == 2 && item.imgList != null && item.imgList.size() > 0 && item.imgList.get(0).config != null && item.imgList.get(0).config.top == 1) {
                    total++;
                } else if (item.view_type != 1) {
                    break;
                } else {
                    total++;
                }
            }
            //0 代表增加在最前面
            mFeedItems.add(total, feed);
            refreshListView();
            listView.setSelection(total);
        }
    }

    /**
     * Data the comment bar attaches to the send button's tag for onClick.
     */
    public static class FeedTag {
        public FeedItemBean feedItemBean;
        public FeedItemBean.Comments comments;
        public String text;

    }


    /**
     * Static request set outside this class. The next onResume consumes it by scrolling to the top
     * and refreshing.
     */
    public static boolean forceRefresh;


    @Override
    public void onPause() {
        super.onPause();
        Logu.e(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logu.e(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logu.e(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        Logu.e(TAG, "onDestroy");
        // Unregisters the receiver added in onCreate.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        }


        // Clearing the background's callback and the background itself breaks the link between the
        // drawable and bgLayout.
        if (bgLayout != null) {
            Drawable background = bgLayout.getBackground();
            if (background != null) {
                background.setCallback(null);
            }
            bgLayout.setBackgroundDrawable(null);
        }
        super.onDestroy();
    }

}
