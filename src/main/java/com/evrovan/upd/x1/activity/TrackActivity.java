/*
 * Shows one album, taken from the "AlbumBean" extra, as a paged track list with a sort toggle,
 * play-all, a batch-download entry and a playing/paused indicator. MusicService is bound in
 * onCreate, and the binder arrives later through serviceConnection, so every use of musicBinder
 * before then must allow for null. Track pages are requested with loadTracks, using the current
 * page, pageSize, cursor and sortOrder, and the results go to a TrackListCallback.
 * refreshTrackList builds the adapter the first time trackList is non-null. Local broadcasts from
 * the music player reach PlaybackReceiver, which updates progress, the current index, the duration
 * and the indicator. onDestroy unbinds the service and unregisters the receiver.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.TrackListAdapter;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.dataManager.StoryHttpManager;
import com.evrovan.upd.x1.fragment.story.StoryTabFragment;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.music.MusicUtils;
import com.evrovan.upd.x1.utils.LogUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.views.GifView;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.io.Serializable;
import java.util.List;

public class TrackActivity extends BaseActivity implements View.OnClickListener {

    PullLoadListView trackListView;
    private TextView albumTitleView;
    private TextView introView;
    private ImageView albumIconView;

    AlbumBean album;
    ImageView coverView;
    List<TrackBean> trackList; // 最新的列表数据
    TrackListAdapter trackAdapter;
    ImageLoader imageLoader;
    Bitmap bitmap;
    MusicService.MusicBinder musicBinder;
    private PlaybackReceiver receiver;

    private int currentMusicIndex; // 当前播放的音乐序号
    private int playProgress; // 当前正在播放的进度

    private RelativeLayout titleLayout;
    private ImageView setView;
    private ImageView alphaBgView;
    private TextView controlView;
    private TextView contentView;
    private TextView totalView;
    private TextView sortView;
    private GifView playingGifView;
    private LinearLayout sendLayout;
    /**
     * Updated from UPDATE_DURATION broadcasts and passed to the detail screen as MUSIC_LENGTH.
     */
    private int musicDuration;
    /**
     * Paging state sent with every request. page is 1-based, and cursor returns to 0 whenever page
     * advances or the sort order changes.
     */
    int page = 1;
    private int pageSize = 100;
    long cursor = 0;
    /**
     * Only "desc" or "asc". Both onClick and updateSortIcon ignore any other value.
     */
    private String sortOrder = "desc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);

        bindMusicService();
        loadAlbumData();
        bindViews();
        setupViews();
        registerPlaybackReceiver();
    }

    private void loadAlbumData() {
        imageLoader = ImageLoader.getInstance();
        album = (AlbumBean) getIntent().getSerializableExtra("AlbumBean");
    }

    private void bindViews() {
        alphaBgView = (ImageView) findViewById(R.id.iv_alpha_bg);
        // The int overload takes 0 to 255, so 125 makes the overlay about half transparent.
        alphaBgView.setAlpha(125);
        setView = (ImageView) findViewById(R.id.iv_set);
        trackListView = (PullLoadListView) findViewById(R.id.lv_track);
        albumTitleView = (TextView) findViewById(R.id.tv_album_title);
        introView = (TextView) findViewById(R.id.tv_intro);
        albumIconView = (ImageView) findViewById(R.id.iv_album_icon);
        coverView = (ImageView) findViewById(R.id.iv_cover);

        totalView = (TextView) findViewById(R.id.tv_total);
        controlView = (TextView) findViewById(R.id.tv_control);
        playingGifView = (GifView) findViewById(R.id.right_gv);
        sendLayout = (LinearLayout) findViewById(R.id.ll_send);
        // Starts hidden and is handed to the adapter, which controls it from then on.
        sendLayout.setVisibility(View.GONE);

        contentView = (TextView) findViewById(R.id.tv_content);
        sortView = (TextView) findViewById(R.id.tv_sort);

        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
    }

    /**
     * album is dereferenced directly, so the "AlbumBean" extra must be present.
     */
    private void setupViews() {
        // 设置全屏
        setFullScreen(View.GONE);

        // 设置数据
        albumTitleView.setText(album.title);
        introView.setText(album.intro);
        imageLoader.displayImage(album.cover_url_middle, albumIconView, StoryTabFragment.imageOptions);

        // The background image is loaded on a worker thread so that the synchronous fetch does not
        // block the UI.
        new Thread(loadTrackRunnable).start();

        trackListView.setLoadState(0);

        trackListView.setRefreshEnabled(false);
        trackListView.setLoadMoreEnabled(true);
        trackListView.setOnLoadMoreListener(new PullLoadListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Page only advances while the page count (totalCount / pageSize, rounded up) exceeds
                // page. With 250 tracks and pageSize 100 there are 3 pages, so page goes from 1 to 3
                // and then stays at 3. The cursor resets to 0 only when the page changes.
                if ((totalCount + pageSize - 1) / pageSize > page) {
                    page++;
                    cursor = 0;
                }
                loadTracks();
            }
        });
        // 刷新列表数据
        refreshTrackList();
        loadTracks();

        adjustTopMargins();
    }

    private void bindMusicService() {
        Intent intent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The binder is delivered later,
        // in onServiceConnected.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 调整顶部布局间距
     */
    private void adjustTopMargins() {
        // From KitKat on, the status bar height is added to the cover and overlay heights, and the
        // title is pushed down by the same amount. For example, a 60px status bar turns a 400px
        // cover into 460px and gives the title a 60px top margin.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int height = StatusBarUtils.getStatusBarHeight(this);
            RelativeLayout.LayoutParams paragram = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            paragram.height += height;
            coverView.setLayoutParams(paragram);

            RelativeLayout.LayoutParams paragram2 = (RelativeLayout.LayoutParams) alphaBgView.getLayoutParams();
            paragram2.height += height;
            alphaBgView.setLayoutParams(paragram2);

            RelativeLayout.LayoutParams paragram3 = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            paragram3.setMargins(0, height, 0, 0);
            titleLayout.setLayoutParams(paragram3);
        }
    }

    /**
     * 注册广播接受器
     */
    private void registerPlaybackReceiver() {
        receiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter();
        // These strings must match the actions that the player broadcasts. LocalBroadcastManager
        // delivers only within this app process.
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_PROGRESS");
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_DURATION");
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC");

        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.pause.broadcast");
        filter.addAction("com.evrovan.upd.x1.music.play.broadcast");
        filter.addAction("com.evrovan.upd.x1.music.STOP_LAST_MUSIC");
        filter.addAction("com.evrovan.upd.x1.story.download");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Row states may have changed while another screen was in front, so the rows are redrawn
        // and sendLayout is handed back to the adapter.
        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
            trackAdapter.setSendLayout(sendLayout);
        }
        if (musicBinder != null) {
            updatePlayState();
        }
        LogUtils.d("TrackActivity", "onresume");

    }

    /**
     * There are three states. If nothing has played yet, both views are hidden. While playing, the
     * animated GIF shows. When paused, the static icon shows. setView uses INVISIBLE, so it keeps
     * its space, while the GIF uses GONE.
     */
    final void updatePlayState() {
        if (musicBinder != null && musicBinder.getIfPlayed()) {
            if (musicBinder.isPlaying()) { // 正在播放
                setView.setVisibility(View.INVISIBLE);
                playingGifView.setVisibility(View.VISIBLE);
                playingGifView.play(R.drawable.btn_broadcast_g);
            } else { // 暂停播放
                playingGifView.stop();
                playingGifView.setVisibility(View.GONE);
                setView.setVisibility(View.VISIBLE);

                setView.setImageResource(R.drawable.btn_story_white_selector);
            }
        } else {
            playingGifView.stop();
            playingGifView.setVisibility(View.GONE);
            setView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更新升序、降序图标
     */
    private void updateSortIcon() {
        if (sortOrder.equals("desc")) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_sequence01);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            sortView.setCompoundDrawables(drawable, null, null, null);
        } else if (sortOrder.equals("asc")) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_sequence02);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            sortView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 刷新列表
     */
    final void refreshTrackList() {

        // 设置目录列表头
        if (totalCount == 0) {
            // With no tracks known, the batch-download control (tv_control) is hidden.
            totalView.setText("共0首");
            controlView.setVisibility(View.GONE);
        } else {
            totalView.setText("共" + totalCount + "首");
            controlView.setVisibility(View.VISIBLE);
        }

        // listview尾部
        if (trackList != null && totalCount == trackList.size()) {
            trackListView.setLoadMoreEnabled(false);
        } else {
            trackListView.setLoadMoreEnabled(true);
        }

        // 设置数据
        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
        } else if (trackList != null) {
            trackAdapter = new TrackListAdapter(this, album, trackList, musicBinder);
            trackAdapter.setSendLayout(sendLayout);
            trackListView.setAdapter(trackAdapter);
        }

        // listview的条目点击事件
        trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startStoryDetail(position);
            }
        });
    }

    /**
     * 点击事情详情页，进入详情页面
     *
     * @param position
     */
    final void startStoryDetail(int position) {
        // The clicked position is used directly as the track index in the intent.
        currentMusicIndex = position;
        Intent intent = new Intent(this, StoryDetailActivity.class);
        // "Play" is 1 here: the detail screen gets this album's list and the clicked index.
        // openStoryDetail sends 0 and the player's own list instead.
        intent.putExtra("Play", 1);
        intent.putExtra("TrackList", (Serializable) trackList);
        intent.putExtra("AlbumBean", album);
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.MUSIC_LENGTH", musicDuration);
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", currentMusicIndex);
        // Duration and progress are the last values received by PlaybackReceiver.
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", playProgress);
        startActivity(intent);
    }

    /**
     * Total number of tracks in the album. It drives the page count in onLoadMore, the header text
     * and the load-more switch in refreshTrackList.
     */
    int totalCount;

    /**
     * 请求云端音乐目录列表
     */
    final void loadTracks() {
        // page, cursor and sortOrder are read when this call is made, so callers set them first.
        // The sort click, for example, resets page and cursor before calling.
        TrackListCallback receiver = new TrackListCallback(this);
        StoryHttpManager.getMediaTracks(this, album.id, page, pageSize, cursor, sortOrder, receiver);
    }

    /**
     * 刷新播放状态
     */
    private void refreshPlayState() {

        updatePlayState();

        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The GIF is stopped and the binder cleared, so any later updatePlayState call skips the
        // playing branches.
        playingGifView.stop();

        unbindService(serviceConnection);
        musicBinder = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.iv_set:
                // musicBinder is used without a null check. This is only reachable because iv_set
                // and right_gv become visible only after updatePlayState has seen a non-null
                // binder that has played.
                openStoryDetail();
                break;
            case R.id.right_gv:
                openStoryDetail();
                break;

            case R.id.tv_playall:
                // Play-all starts at track 0, position 0. If nothing has played yet afterwards,
                // track 0 is started explicitly.
                if (trackList != null && trackList.size() > 0 && musicBinder != null) {
                    MusicUtils.playMusic(this, 0, 0, musicBinder, trackList, album, true);

                    if (!musicBinder.getIfPlayed()) {
                        musicBinder.startPlay(0, 0, false);
                    }
                    trackAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.tv_sort:
                // Toggles between the two orders. Paging restarts at page 1 with cursor 0, so the
                // new order is fetched from its first page.
                if (sortOrder.equals("asc")) {
                    sortOrder = "desc";
                } else if (sortOrder.equals("desc")) {
                    sortOrder = "asc";
                }

                page = 1;
                cursor = 0;
                updateSortIcon();
                loadTracks();
                break;
            case R.id.tv_control:
                // Logs a statistics event tagged with the album id.
                StatisticsUtils.onEvent("story", "storyalbumbatchdownload-" + album.id);
                Intent intent = new Intent(this, TrackDownloadActivity.class);
                // The current paging state, the sort order and the loaded tracks are passed to the
                // download screen along with the total.
                intent.putExtra("page", page);
                intent.putExtra("total", totalCount);
                intent.putExtra("AlbumBean", album);
                intent.putExtra("cursor", cursor);
                intent.putExtra("track", (Serializable) trackList);
                intent.putExtra("sort", sortOrder);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void openStoryDetail() {
        Intent intent = new Intent(TrackActivity.this, StoryDetailActivity.class);
        intent.putExtra("Play", 0);
        // The detail screen gets the list, album, index and position that the player currently
        // holds, which may belong to a different album.
        intent.putExtra("TrackList", (Serializable) musicBinder.getMusicList());
        intent.putExtra("AlbumBean", musicBinder.getAlbumBean());
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", musicBinder.getCurrentMusic());
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", musicBinder.getCurrentProcess());
        startActivity(intent);
    }

    /**
     * 刷新播放状态
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshPlayState();
        }
    };

    /**
     * 加载专辑背景图
     */
    Runnable loadTrackRunnable = new Runnable() {

        @Override
        public void run() {

            if (album != null && !TextUtils.isEmpty(album.bg_image_m_url)) {
                // 背景虚化图
                bitmap = imageLoader.loadImageSync(album.bg_image_m_url);
                if (bitmap != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageLoader.displayImage(album.bg_image_m_url, coverView, StoryTabFragment.imageOptions);
                        }
                    });
                }
            }
        }
    };

    /**
     * 绑定、解绑音乐服务
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service returns its MusicBinder from onBind.
            musicBinder = (MusicService.MusicBinder) service;

            // Play state is refreshed as soon as the binder arrives, because onResume may have run
            // before it was available.
            refreshPlayState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * 广播接受器
     */
    class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evrovan.upd.x1.music.UPDATE_PROGRESS".equals(action)) {
                // The current progress is the default. A missing extra, or a value of 0 or less,
                // leaves playProgress and the adapter unchanged.
                int progress = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_PROGRESS", playProgress);
                if (progress > 0) {
                    playProgress = progress;
                    if (trackAdapter != null) {
                        trackAdapter.updateProgress(progress);
                    }
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC".equals(action)) {
                // Defaults to index 0 when the extra is missing.
                currentMusicIndex = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC", 0);
                if (trackAdapter != null) {
                    trackAdapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_DURATION".equals(action)) {
                // Duration is stored for the detail screen, and the indicator is refreshed.
                musicDuration = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_DURATION", 0);
                refreshPlayState();
            } else if ("com.evrovan.upd.x1.music.pause.broadcast".equals(action)) {
                refreshPlayState();
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action) || "com.evrovan.upd.x1.music.play.broadcast".equals(action)) {
                refreshPlayState();
            } else if ("com.evrovan.upd.x1.story.download".equals(action)) {
                if (trackAdapter != null) {
                    trackAdapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.music.STOP_LAST_MUSIC".equals(action)) {
                if (trackList != null) {
                    // Acts only when the current index is the last one in the list, for example
                    // index 99 of 100 tracks. It then refreshes the indicator, stops playback and
                    // resets the stored progress.
                    if (currentMusicIndex == (trackList.size() - 1)) {
                        LogUtils.d("TrackActivity", "ACTION_STOP_LAST_MUSIC");
                        refreshPlayState();
                        musicBinder.stopPlay();
                        playProgress = 0;
                    }
                }
            }
        }
    }

}
