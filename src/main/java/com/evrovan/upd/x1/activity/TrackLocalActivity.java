/*
 * Shows the tracks of one album that are already stored on the device, with their count and total
 * size. It also offers play-all and opens a batch-delete screen or the story detail screen.
 * onCreate binds MusicService, loads the local tracks through MusicPlayerController, sets up the
 * header and list, and registers a local broadcast receiver. The tracks list object is shared with
 * LocalTrackAdapter and refilled in place by loadLocalTracks, including when the delete screen
 * returns. updatePlayState shows or hides the playing GIF and play icon from the binder's state,
 * and runs from onResume and from several broadcasts. Progress, duration and current index from
 * broadcasts are passed on to StoryDetailActivity by openStory.
 */
package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.LocalTrackAdapter;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.controller.MusicPlayerController;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.music.MusicUtils;
import com.evrovan.upd.x1.utils.FormatHelperUtil;
import com.evrovan.upd.x1.utils.LogUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.GifView;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrackLocalActivity extends BaseActivity implements View.OnClickListener {

    private PullLoadListView listView;
    AlbumBean album;
    private ImageView playStateIcon;
    private RelativeLayout upLayout;
    private GifView gifView;
    TextView deleteText;
    TextView totalText;


    LocalTrackAdapter adapter;

    List<TrackBean> tracks;

    int total;
    ImageLoader imageLoader;
    Bitmap bitmap;

    Handler handler = new LocalTrackHandler(this);

    Runnable runnable = new LocalTrackRunnable(this);

    private LocalTrackAdapter.LocalTrackAdapterListener itemListener;

    /**
     * Null until the connection supplies it and after onDestroy. onResume checks it, but
     * updatePlayState, openPlayingStory and the progress handler call it directly, so they need it
     * set.
     */
    MusicService.MusicBinder musicService;
    private ServiceConnection serviceConnection = new LocalServiceConnection(this);
    /**
     * Index of the playing track from UPDATE_CURRENT_MUSIC broadcasts; openStory overwrites it
     * with the tapped position.
     */
    private int currentMusicIndex;
    private int duration;
    private int progress;
    private TrackLocalReceiver receiver;
    private TextView sortText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        // initData must come before setupHeader, which reads album.title and refills tracks.
        // initViews must come first too, because setupHeader uses the list and text views.
        bindMusicService();
        initData();
        initViews();
        setupHeader();
        registerActionReceiver();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        album = (AlbumBean) getIntent().getSerializableExtra("AlbumBean");
        // First fetch of the local tracks; loadLocalTracks fetches again and copies the result
        // into this same list.
        tracks = MusicPlayerController.getInstance().getLocalTracks(album);
        itemListener = new LocalItemListener(this);
    }

    private void initViews() {
        playStateIcon = (ImageView) findViewById(R.id.iv_set);
        listView = (PullLoadListView) findViewById(R.id.lv_track);
        upLayout = (RelativeLayout) findViewById(R.id.layout_up);
        upLayout.setVisibility(View.GONE);
        totalText = (TextView) findViewById(R.id.tv_total);
        deleteText = (TextView) findViewById(R.id.tv_control);
        gifView = (GifView) findViewById(R.id.right_gv);
        sortText = (TextView) findViewById(R.id.tv_sort);
        sortText.setVisibility(View.GONE);
    }

    private void setupHeader() {
        setTitleTv(album.title);
        // Local tracks are shown all at once, so both pull-to-refresh and load-more are off.
        listView.setMode(0);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        deleteText.setText("批量删除");
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) deleteText.getLayoutParams();
        p.setMargins(0, 0, 0, 0);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_delete2);
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to its
        // minimum size first; without them the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        deleteText.setCompoundDrawables(drawable, null, null, null);
        loadLocalTracks();
    }

    private void bindMusicService() {
        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void registerActionReceiver() {
        receiver = new TrackLocalReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_PROGRESS");
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_DURATION");
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.pause.broadcast");
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.DELETE_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.story.download");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are refreshed on return, because playback or download state may have changed while
        // another screen was in front.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (musicService != null) {
            // Only with a bound service are the service notified and the header icons refreshed;
            // before the connection this step is skipped.
            musicService.notifyActivity();
            updatePlayState();
        }
        LogUtils.d("TrackActivity", "onresume");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 11 matches the delete screen started from tv_control. A true "album" extra
        // closes this screen; any other OK result reloads the local list.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            if (intent.getBooleanExtra("album", false)) {
                finish();
            } else {
                loadLocalTracks();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // 更新播放状态
    final void updatePlayState() {
        // There are three states. If something has played and is playing, the GIF is shown with
        // the play-circle icon. If it has played but is paused, the GIF is hidden and the
        // broadcast icon set. If nothing has played, the icon is made invisible.
        if (musicService.getIfPlayed()) {
            if (musicService.isPlaying()) {
                gifView.setVisibility(View.VISIBLE);
                gifView.play(R.drawable.btn_broadcast_g);
                playStateIcon.setImageResource(R.drawable.ic_playcircle);
                playStateIcon.setVisibility(View.VISIBLE);
            } else {
                gifView.stop();
                gifView.setVisibility(View.GONE);
                playStateIcon.setImageResource(R.drawable.btn_broadcast);
            }
        } else {
            gifView.stop();
            gifView.setVisibility(View.GONE);
            playStateIcon.setVisibility(View.INVISIBLE);
        }
    }

    // 加载已下载至本地的story
    private void loadLocalTracks() {
        // tracks is cleared and refilled rather than replaced, because the adapter keeps a
        // reference to this list.
        List<TrackBean> localTracks = MusicPlayerController.getInstance().getLocalTracks(album);
        if (tracks != null) {
            tracks.clear();
        } else {
            tracks = new ArrayList<TrackBean>();
        }
        if (localTracks != null && localTracks.size() > 0) {
            tracks.addAll(localTracks);
        }
        // tracks is non-null at this point, so total is simply its size.
        total = tracks == null ? 0 : tracks.size();
        long size = 0;
        // The displayed size is the sum of play_size_32 over the local tracks. For example, tracks
        // of 1000 and 500 give 1500, which is passed to FormatHelperUtil.formatSize.
        for (int i = 0; localTracks != null && i < localTracks.size(); i++) {
            size += localTracks.get(i).play_size_32;
        }
        // With no local tracks, the delete entry is hidden and the total text is set directly
        // instead of from the formatted string.
        if (total == 0) {
            totalText.setText("共0首");
            deleteText.setVisibility(View.GONE);
        } else {
            totalText.setText(getString(R.string.download_total, total, FormatHelperUtil.formatSize(size)));
            deleteText.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else if (tracks != null) {
            adapter = new LocalTrackAdapter(this, album, tracks, musicService, itemListener);
            listView.setAdapter(adapter);
        }
        // New click listeners are set on every reload, replacing the previous ones.
        listView.setOnItemClickListener(new LocalItemClickListener(this));
        listView.setOnItemLongClickListener(new LocalItemLongClickListener(this));
    }
    // 加载已下载至本地的story结束

    final void openStory(int position) {
        // The tapped position becomes the current index sent to the detail screen with Play set to
        // 1. The duration and progress sent with it are the last values received from broadcasts,
        // which may belong to a different track.
        currentMusicIndex = position;
        Intent intent = new Intent(this, StoryDetailActivity.class);
        intent.putExtra("Play", 1);
        intent.putExtra("TrackList", (Serializable) tracks);
        intent.putExtra("AlbumBean", album);
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.MUSIC_LENGTH", duration);
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", currentMusicIndex);
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", progress);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gifView.stop();
        unbindService(serviceConnection);
        musicService = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.iv_set:
                openPlayingStory();
                break;
            case R.id.right_gv:
                openPlayingStory();
                break;
            case R.id.tv_playall:
                // Play-all needs a non-empty list and a bound service.
                if (tracks != null && tracks.size() > 0 && musicService != null) {
                    MusicUtils.playMusic(this, 0, 0, musicService, tracks, album, true);
                    // Playback starts from track 0 at position 0. If the service reports nothing
                    // played yet afterwards, track 0 is started explicitly.
                    if (!musicService.getIfPlayed()) {
                        musicService.startPlay(0, 0, false);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_control:
                Intent intent = new Intent(this, TrackLocalDeleteActivity.class);
                // album is read again from the launching intent before it is passed to the delete
                // screen.
                album = (AlbumBean) getIntent().getSerializableExtra("AlbumBean");
                intent.putExtra("AlbumBean", album);
                startActivityForResult(intent, 11);
                break;
            case R.id.activity_base_title_left_iv:
                finish();
                break;
        }
    }

    private void openPlayingStory() {
        // With Play set to 0, the detail screen gets the service's own list, album, current index
        // and position rather than this screen's, so they may belong to another album.
        Intent intent = new Intent(this, StoryDetailActivity.class);
        intent.putExtra("Play", 0);
        intent.putExtra("TrackList", (Serializable) musicService.getMusicList());
        intent.putExtra("AlbumBean", musicService.getAlbumBean());
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", musicService.getCurrentMusic());
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", musicService.getCurrentProcess());
        startActivity(intent);
    }

    class TrackLocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evrovan.upd.x1.music.UPDATE_PROGRESS".equals(action)) {
                // The fallback is the last stored progress; non-positive values are ignored.
                int i = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_PROGRESS", progress);
                if (i > 0) {
                    // A repeated value on the last track is treated as the end of playback. For
                    // example, with 10 tracks at index 9, receiving 5000 twice stops the service,
                    // refreshes the rows and resets progress to 0.
                    if (i == progress && currentMusicIndex == tracks.size() - 1) {
                        musicService.stopPlay();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        progress = 0;
                    } else {
                        progress = i;
                        if (adapter != null) {
                            adapter.setProgress(i);
                        }
                    }
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC".equals(action)) {
                currentMusicIndex = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC", 0);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_DURATION".equals(action)) {
                // The duration is logged in seconds (milliseconds divided by 1000) and triggers a
                // header refresh through updatePlayState.
                duration = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_DURATION", 0);
                LogUtils.d("TrackActivity", "Receive duration : " + duration / 1000);
                updatePlayState();
            } else if ("com.evrovan.upd.x1.music.pause.broadcast".equals(action)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action)) {
                updatePlayState();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action)) {
                updatePlayState();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.music.DELETE_CURRENT_MUSIC".equals(action)) {
                // A deleted current track can change the played state, so both the header and the
                // rows are refreshed.
                updatePlayState();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.story.download".equals(action)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
