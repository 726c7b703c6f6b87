/*
 * Shows one news column: a header with the column's title, description, cover and a subscribe
 * toggle, above a paged list of the column's items, each either an audio piece or an image.
 * onCreate reads the column and user id from the intent, binds SimpleMusicService, seeds the list
 * with what lv returns for the column, then builds the header and adapter. Each onResume reloads
 * page 0 through NewsColumnHtttpManager and onLoadMore appends the next page. columnHistoryArray
 * is the store that the network callbacks fill and NewThingsColumnsAdapter reads. ProgressHandler
 * redraws the list every second, so the playing row's time and seek bar follow the bound player.
 */
package com.evrovan.upd.x1.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.NewsColumnBean;
import com.evrovan.upd.x1.bean.NewsColumnItemBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.NewsColumnHtttpManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.music.SimpleMusicService;
import com.evrovan.upd.x1.utils.FormatHelperUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.util.ArrayList;
import java.util.List;

public class NewsColumnActivity extends BaseActivity implements View.OnClickListener, PullLoadListView.IXListViewListener {
    private static final String TAG = NewsColumnActivity.class.getSimpleName();
    private PullLoadListView newThingColumnsListView;
    private String userId;
    private LinearLayout rl_headerView;

    private TextView tv_headerSubscribe;
    private ProgressBar pb_bar_headerSubscribe;
    private TextView tv_headerTitle;
    private TextView tv_headerDescription;
    private ImageView iv_headerCover;

    private NewsColumnBean currentNewsColumn;

    private NewThingsColumnsAdapter mAdapter;
    private ImageLoader imageLoader = null;

    private LayoutInflater inflater;

    private View mFooterEndView;
    private TextView footerNoMoreTextView;

    /**
     * Page size sent with every item request; with 20, page 0 holds items 0–19 and page 1 holds
     * items 20–39.
     */
    private static final int ItemNum_PerPage = 20;
    /**
     * Index of the next page to request; it is reset to 0 on a full reload and advanced by one
     * after each successful response.
     */
    private int curentNewsPage;
    private int totalNewsItemCount;

    /**
     * What value of the self-repeating refresh message that ProgressHandler recognises; it is also
     * the key used to remove that message in onDestroy.
     */
    private static final int MESSAGE = 101010;
    private ProgressHandler handler;

    /**
     * Backing list for the adapter; onCreate seeds it, a reload replaces it, and a load-more
     * appends to it.
     */
    private List<NewsColumnItemBean> columnHistoryArray = new ArrayList<>();

    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each MESSAGE redraws every visible row and then schedules another MESSAGE one second
            // later, so once started the loop keeps running until the message is removed.
            if (msg.what == MESSAGE) {
                mAdapter.notifyDataSetChanged();
                handler.sendEmptyMessageDelayed(MESSAGE, 1000);
            }
        }
    }

    //有声文章的binder对象 播放 停止
    private SimpleMusicService.MusicBinder simpleMusicBinder;
    //有声文章的service的链接对象
    private ServiceConnection simpleConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder stays null until the service connects, so the play, refresh and
            // row-binding code each check it for null before use.
            simpleMusicBinder = (SimpleMusicService.MusicBinder) service;
            LogUtil.d(TAG, "get simpleMusicBinder successfully");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_column);
        // Order matters: initView needs the inflater and initData sets currentNewsColumn, and
        // setupView needs both the views and the column data.
        initData();
        initView();
        setupView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A full reload runs on every resume, not only the first, so returning to the screen
        // replaces any pages already appended.
        getColumnItemsFromServer(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped and the service unbound only if the binder was received; the
        // refresh loop is cancelled only inside this branch.
        if (simpleMusicBinder != null) {
            simpleMusicBinder.stop();
            simpleMusicBinder = null;
            unbindService(simpleConnection);
            if (handler != null && handler.hasMessages(MESSAGE)) {
                handler.removeMessages(MESSAGE);
                handler = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.tv_isSubscribed:
                clickSubscribeBtn();
                break;
            default:
                break;
        }
    }

    public void initData() {
        // The column bean must be present in the intent, because initData, the header and every
        // request read its fields without a null check.
        userId = getIntent().getStringExtra("userid");
        currentNewsColumn = (NewsColumnBean) getIntent().getSerializableExtra("NewThingColumn");

        inflater = LayoutInflater.from(this);
        imageLoader = ImageLoader.getInstance();
        handler = new ProgressHandler();

        // 有声文字的初始化
        Intent simpleMusicIntent = new Intent(this, SimpleMusicService.class);
        // Binding is asynchronous, so simpleMusicBinder stays null until onServiceConnected runs,
        // and play taps before that do nothing except log a trace.
        bindService(simpleMusicIntent, simpleConnection, BIND_AUTO_CREATE);


        // The list is filled before the first request returns, so the screen can show earlier
        // entries immediately; the reload in onResume then replaces them.
        List<NewsColumnItemBean> columnHistory = lv.getCachedColumnItemList(currentNewsColumn.columnId);
        columnHistoryArray.clear();
        columnHistoryArray.addAll(columnHistory);
    }

    public void initView() {
        //初始化头部的一些控件
        rl_headerView = (LinearLayout) inflater.inflate(R.layout.header_newthings_columns, null);
        pb_bar_headerSubscribe = (ProgressBar) rl_headerView.findViewById(R.id.pb_bar);
        tv_headerSubscribe = (TextView) rl_headerView.findViewById(R.id.tv_isSubscribed);
        tv_headerTitle = (TextView) rl_headerView.findViewById(R.id.tv_title);
        tv_headerDescription = (TextView) rl_headerView.findViewById(R.id.tv_description);
        iv_headerCover = (ImageView) rl_headerView.findViewById(R.id.iv_cover);
        // 查询新栏目的相关信息的
        newThingColumnsListView = (PullLoadListView) findViewById(R.id.newThingsColumnsListView);

        // Footer view and its text are prepared here for the end of the list.
        mFooterEndView = inflater.inflate(R.layout.feed_end_view, null);
        mFooterEndView.setBackgroundColor(Color.parseColor("#f7f7f7"));
        footerNoMoreTextView = (TextView) mFooterEndView.findViewById(R.id.feed_end_text);
    }

    public void setupView() {
        setTitleTv(getString(R.string.tv_lanmu));
        setTitleLeftIv(R.drawable.btn_left, this);
        setupHeaderView();
        // The header must be added before setAdapter, so it scrolls as the first row of the list.
        newThingColumnsListView.addHeaderView(rl_headerView);
        mAdapter = new NewThingsColumnsAdapter();
        newThingColumnsListView.setAdapter(mAdapter);
        newThingColumnsListView.setXListViewListener(this);
        // Only pulling up for more is used; pull-down refresh is disabled and onRefresh is left
        // empty.
        newThingColumnsListView.setPullRefreshEnable(false);
        newThingColumnsListView.setFooterViewBg(Color.parseColor("#f0f0f0"));
        // The first check runs against the seeded list, before any network page has arrived.
        updateListCanPullLoadMoreState();
    }

    public void setupHeaderView() {
        tv_headerTitle.setText(currentNewsColumn.columnTitle);
        tv_headerDescription.setText(currentNewsColumn.columnDescription);
        imageLoader.displayImage(currentNewsColumn.columnCoverUrl, iv_headerCover);
        updateSubscribteBtn();
        tv_headerSubscribe.setOnClickListener(this);
    }

    public void updateSubscribteBtn() {
        // The button shows the action a tap would take: "unsubscribe" in grey when already
        // subscribed, "subscribe" in green otherwise.
        if (currentNewsColumn.isSubscribed) {
            tv_headerSubscribe.setText(getString(R.string.tv_unsubscribe));
            tv_headerSubscribe.setTextColor(Color.parseColor("#999999"));
            tv_headerSubscribe.setBackgroundResource(R.drawable.ic_newthings_grey);
        } else {
            tv_headerSubscribe.setText(getString(R.string.tv_subscribe));
            tv_headerSubscribe.setTextColor(Color.parseColor("#92cd12"));
            tv_headerSubscribe.setBackgroundResource(R.drawable.ic_newthings_green);
        }
    }

    /**
     * A tap on the row that is already playing stops it; a tap on any other row resets the player,
     * starts the new URL and kicks off the one-second refresh loop.
     */
    public void clickPlayAudioBtn(NewsColumnItemBean bean) {
        if (simpleMusicBinder != null) {
            // 正在播放同一首音乐,直接停止
            if (simpleMusicBinder.isPlaying() && bean.newAudioUrl.equals(simpleMusicBinder.getUrl())) {
                simpleMusicBinder.stop();
            } else {
                // Resetting first drops whatever was playing before, so only one piece plays at a
                // time.
                simpleMusicBinder.reset();
                play(bean.newAudioUrl);
                handler.sendEmptyMessage(MESSAGE);
            }
        }
        // The click is traced even when the binder is not yet bound and nothing plays.
        TracLog.opClick("newscolumn", "newsitem-" + bean.newsId + "-" + bean.type.getValue());
    }

    /**
     * The flag is flipped before the request and the spinner replaces the label, so the UI
     * reflects the intended state; subScribeAnColumn reverts the flag if the server call fails.
     */
    public void clickSubscribeBtn() {
        pb_bar_headerSubscribe.setVisibility(View.VISIBLE);
        tv_headerSubscribe.setText("");
        currentNewsColumn.isSubscribed = !currentNewsColumn.isSubscribed;
        subScribeAnColumn(userId, currentNewsColumn);
    }

    // 播放有声文章
    private void play(final String url) {
        // When the user confirms, the prompt flag is stored on the binder so later plays on mobile
        // data start without asking again; cancelling clears it and nothing plays.
        CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
            @Override
            public void ok() {
                simpleMusicBinder.setPromptFlag(true);
                simpleMusicBinder.setDataSource(url); // 2/3/4G
            }

            @Override
            public void cancel() {
                simpleMusicBinder.setPromptFlag(false);
            }
        };
        // On Wi‑Fi playback starts at once; on other networks the data-usage dialog appears unless
        // the binder's prompt flag is already set; with no network only a toast is shown.
        if (NetUtils.isWifi()) {
            simpleMusicBinder.setDataSource(url); // wifi
        } else if (NetUtils.hasNet()) {
            if (!simpleMusicBinder.getPromptFlag()) {
                // 有网络流量
                CommonDialog.showTwoListenerDialog(this,
                        getString(R.string.dialog_data_flow_tips),
                        getString(R.string.tv_btn_cancel),
                        getString(R.string.tv_btn_sure),
                        callBack);
            } else {
                // 2/3/4G状态
                simpleMusicBinder.setDataSource(url);
            }
        } else if (!NetUtils.hasNet()) {
            ToastUtil.showShort(R.string.netfail);
        }
    }

    /**
     * Opens GalleryViewActivity on a one-image list built from the item's image URL, starting at
     * position 0 with the position dots hidden.
     */
    public void go2GalleryView(NewsColumnItemBean bean) {
        List<ImageItem> mGridBitmap = new ArrayList<ImageItem>();

        ImageItem item = new ImageItem();
        item.imagePath = bean.newsImageUrl;
        mGridBitmap.add(item);

        Intent intent = new Intent();
        intent.setClass(this, GalleryViewActivity.class);
        intent.putExtra("ImageFrom", 3);
        intent.putExtra("CurrentPosition", 0);
        intent.putExtra("ShowPoint", false);

        // The image list goes through a static setter instead of the intent, so it must be set
        // before startActivity.
        GalleryViewActivity.setPaths(mGridBitmap);
        intent.putExtra("baby_Id", userId);

        startActivity(intent);
        TracLog.opClick("newscolumn", "newsitem-" + currentNewsColumn.columnId + "-" + bean.newsId + "-" + bean.type.getValue());
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Load-more always uses loadType 1, which appends the page at curentNewsPage.
        getColumnItemsFromServer(1);
    }

    /**
     * loadType 0 restarts at page 0 and replaces the list; any other value requests the current
     * page and appends. After a reload the page becomes 1, so the next load-more asks for items
     * 20–39.
     */
    public void getColumnItemsFromServer(final int loadType) {
        if (loadType == 0) {
            curentNewsPage = 0;
            NewsColumnHtttpManager.getColumnsItemList(this, currentNewsColumn.columnId, curentNewsPage, ItemNum_PerPage, new HttpListener() {
                @Override
                public void onSuccess(Object... values) {
                    // The page advances only on success, so a failed load-more retries the same
                    // page next time.
                    curentNewsPage++;
                    List<NewsColumnItemBean> newsColumnsArray = (List<NewsColumnItemBean>) values[0];

                    // A reload clears first, so the seeded list is replaced rather than
                    // duplicated.
                    columnHistoryArray.clear();
                    columnHistoryArray.addAll(newsColumnsArray);
                    mAdapter.notifyDataSetChanged();
                    updateListCanPullLoadMoreState();
                }

                @Override
                public void onFailure(Object... values) {

                }
            });

        } else {
            NewsColumnHtttpManager.getColumnsItemList(this, currentNewsColumn.columnId, curentNewsPage, ItemNum_PerPage, new HttpListener() {
                @Override
                public void onSuccess(Object... values) {
                    curentNewsPage++;
                    List<NewsColumnItemBean> newsColumnsArray = (List<NewsColumnItemBean>) values[0];
                    // The page is appended without a duplicate check, so it relies on the page
                    // counter staying in step with the server.
                    columnHistoryArray.addAll(newsColumnsArray);
                    mAdapter.notifyDataSetChanged();
                    // The footer's loading state is ended on both success and failure so another
                    // pull can start.
                    newThingColumnsListView.stopLoadMore();
                    updateListCanPullLoadMoreState();
                }

                @Override
                public void onFailure(Object... values) {
                    newThingColumnsListView.stopLoadMore();
                }
            });
        }
    }

    //单个栏目的订阅或者取消订阅
    public void subScribeAnColumn(String userId, NewsColumnBean bean) {
        // The value sent is the already-toggled flag: 1 asks to subscribe, 0 to unsubscribe.
        NewsColumnHtttpManager.subscribeColumn(userId, bean.columnId, (bean.isSubscribed) ? 1 : 0, new HttpListener() {
            @Override
            public void onSuccess(Object... values) {
                pb_bar_headerSubscribe.setVisibility(View.GONE);
                updateSubscribteBtn();
            }

            @Override
            public void onFailure(Object... values) {
                pb_bar_headerSubscribe.setVisibility(View.GONE);
                // On failure the optimistic toggle from clickSubscribeBtn is undone, so the button
                // returns to the state it had before the tap.
                currentNewsColumn.isSubscribed = !currentNewsColumn.isSubscribed;
                updateSubscribteBtn();
            }
        });
    }

    /**
     * Pulling up for more is allowed only while fewer items are held than the cached total for the
     * column; with 40 held and a total of 45 it stays enabled, and at 45 or more it is turned off.
     */
    public void updateListCanPullLoadMoreState() {
        int columnItemCount = lv.getCachedNewColumnItemCount(currentNewsColumn.columnId);
        if (columnHistoryArray.size() >= columnItemCount) {
            newThingColumnsListView.setPullLoadEnable(false);
        } else {
            newThingColumnsListView.setPullLoadEnable(true);
        }
    }

    //自定义的newthingsColumns的Adapter
    public class NewThingsColumnsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return columnHistoryArray.size();
        }

        @Override
        public Object getItem(int position) {
            return columnHistoryArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The item is captured as final, so the click listeners set below act on the item for
            // this position even after the row view is recycled.
            final NewsColumnItemBean newsBean = columnHistoryArray.get(position);
            ViewHolder viewHolder;
            // Rows are recycled via a ViewHolder stored in the view's tag, so the lookups run only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(NewsColumnActivity.this).inflate(R.layout.item_newthings_columns, null);
                viewHolder = new ViewHolder();

                viewHolder.tv_cloumnsTitle = (TextView) convertView.findViewById(R.id.tv_cloumnsTitle);
                viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

                viewHolder.ll_cloumnsListening = (LinearLayout) convertView.findViewById(R.id.ll_cloumnsListening);
                viewHolder.iv_play_start = (ImageView) convertView.findViewById(R.id.iv_play_start);
                viewHolder.sb_play_progress = (SeekBar) convertView.findViewById(R.id.sb_play_progress);
                viewHolder.tv_time_current = (TextView) convertView.findViewById(R.id.tv_time_current);
                viewHolder.tv_time_total = (TextView) convertView.findViewById(R.id.tv_time_total);
                viewHolder.iv_cloumnsImage = (ImageView) convertView.findViewById(R.id.iv_cloumnsImage);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ViewHolder holder = viewHolder;
            // The image is resized after a 50 ms delay to the screen width minus 20 dp, keeping a
            // 1.826:1 ratio; for a 1080 px screen where dip2px gives 60, the width is 1020 and the
            // height (int)(1020 / 1.826) = 558.
            viewHolder.iv_cloumnsImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels - DensityUtil.dip2px(NewsColumnActivity.this, 20);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.iv_cloumnsImage.getLayoutParams();
                    lp.width = screenWidth;
                    lp.height = (int) (screenWidth / 1.826);
                    holder.iv_cloumnsImage.setLayoutParams(lp);
                }
            }, 50);

            // Listeners are set again on every bind, so a recycled row never keeps the handler of
            // the item it showed before.
            viewHolder.iv_cloumnsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    go2GalleryView(newsBean);
                }
            });

            holder.iv_play_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d(TAG, "click playBtn - bean.title:" + newsBean.newsTitle + ", bean.newAudioUrl:" + newsBean.newAudioUrl);
                    clickPlayAudioBtn(newsBean);
                }
            });

            viewHolder.tv_cloumnsTitle.setText(newsBean.newsTitle);
            String dateText = TimestampUtils.getPrettyDateYMD(newsBean.stamp);
            viewHolder.tv_date.setText(dateText);

            // Audio items show the player strip and hide the image; other items show the image and
            // hide the strip, so both branches set both visibilities for recycled rows.
            if (newsBean.type.equals(NewsColumnItemBean.NewsType.NewTypeAudio)) {
                // Only the row whose URL matches the playing track shows live position and
                // duration; the one-second refresh loop re-runs this each tick.
                if (simpleMusicBinder != null && simpleMusicBinder.isPlaying() &&
                        newsBean.newAudioUrl.equals(simpleMusicBinder.getUrl())) {
                    holder.ll_cloumnsListening.setVisibility(View.VISIBLE);
                    holder.iv_cloumnsImage.setVisibility(View.GONE);

                    holder.iv_play_start.setImageResource(R.drawable.flow_morning_pause);
                    holder.tv_time_current.setText(FormatHelperUtil.formatDuration(simpleMusicBinder.position()));
                    holder.tv_time_total.setText(FormatHelperUtil.formatDuration(simpleMusicBinder.duration()));
                    holder.sb_play_progress.setProgress(simpleMusicBinder.position());
                    holder.sb_play_progress.setMax(simpleMusicBinder.duration());
                } else {
                    holder.ll_cloumnsListening.setVisibility(View.VISIBLE);
                    holder.iv_cloumnsImage.setVisibility(View.GONE);
                    holder.tv_time_current.setText("0:00");
                    // At rest the stored duration is scaled by 1000 before formatting, e.g. 95
                    // becomes 95000, and the current time reads 0:00.
                    holder.tv_time_total.setText(FormatHelperUtil.formatDuration(newsBean.newsAuidoDuration * 1000));
                    holder.iv_play_start.setImageResource(R.drawable.flow_morning_play);
                    holder.sb_play_progress.setProgress(0);
                }
            } else {
                holder.ll_cloumnsListening.setVisibility(View.GONE);
                holder.iv_cloumnsImage.setVisibility(View.VISIBLE);
                // The image is requested only for non-audio items; audio rows leave the hidden
                // image view untouched.
                imageLoader.displayImage(newsBean.newsImageUrl, viewHolder.iv_cloumnsImage);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView tv_cloumnsTitle;
            TextView tv_date;
            LinearLayout ll_cloumnsListening;
            ImageView iv_play_start;
            SeekBar sb_play_progress;
            TextView tv_time_current;
            TextView tv_time_total;
            ImageView iv_cloumnsImage;
        }
    }
}
