/*
 * Lets the user pick tracks of one album and queue them for download. onCreate binds MusicService,
 * reads the paging state, album, track list and sort order from the launching intent, and wires
 * the list. It then registers a local broadcast receiver that refreshes rows on playback and
 * download events. selectedTracks is the same list object the adapter gets, so the select-all
 * toggle and row taps change it in place, then notify the adapter and call updateSelectionState.
 * The download button hands the selection to MusicPlayerController and closes the screen. Pulling
 * up the list calls loadTracks.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.DownloadTrackAdapter;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.controller.MusicPlayerController;
import com.evrovan.upd.x1.dataManager.StoryHttpManager;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.utils.LogUtils;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.util.ArrayList;
import java.util.List;

public class TrackDownloadActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullLoadListView.PullLoadListener {

    PullLoadListView listView;
    private TextView downloadButton;
    private ImageView allSelectIcon;
    private LinearLayout topAllSelectLayout;

    /**
     * Page size sent to StoryHttpManager.getMediaTracks on every load-more request.
     */
    private int pageSize = 100;
    /**
     * Starts null and is set back to null in onDestroy; the receiver checks it before calling
     * stopPlay.
     */
    MusicService.MusicBinder musicService;
    private ServiceConnection serviceConnection = new DownloadServiceConnection(this);

    AlbumBean album;
    List<TrackBean> tracks;
    /**
     * Created once in readIntentExtras and never reassigned, because the adapter holds this exact
     * list; clear and addAll on it are what the rows see.
     */
    private List<TrackBean> selectedTracks;

    DownloadTrackAdapter adapter;
    private DownloadTrackAdapter.DownloadTrackAdapterListener adapterListener;

    /**
     * page, total and cursor come from the intent and are sent unchanged by loadTracks; nothing in
     * this class advances page or cursor after readIntentExtras.
     */
    int page;
    int total;
    long cursor = 0;

    private String sort;
    private int currentMusicIndex;

    private TrackDownloadReceiver receiver;
    private int progress;
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_download);
        // readIntentExtras must run before setupListeners, because refreshAdapter needs tracks,
        // selectedTracks and adapterListener. initViews must also come first, because
        // setupListeners dereferences the views it finds.
        bindMusicService();
        readIntentExtras();
        initViews();
        setupListeners();
        registerActionReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds whether or not a binder was received, since the binding was made in onCreate.
        unbindService(serviceConnection);
        musicService = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Defaults are page 1, total 0 and cursor 0. With total 0 and a non-empty list, load-more
        // stays enabled.
        page = intent.getIntExtra("page", 1);
        total = intent.getIntExtra("total", 0);
        cursor = intent.getLongExtra("cursor", 0);
        album = (AlbumBean) getIntent().getSerializableExtra("AlbumBean");
        // Unchecked cast; if the extra is absent, tracks stays null, no adapter is built, and the
        // select-all handler returns at once.
        tracks = (List<TrackBean>) getIntent().getSerializableExtra("track");
        sort = intent.getStringExtra("sort");
        selectedTracks = new ArrayList<TrackBean>();
        adapterListener = new DownloadItemListener(this);
    }

    private void initViews() {
        setTitleTv(R.string.track_download);
        listView = (PullLoadListView) findViewById(R.id.lv_track);
        downloadButton = (TextView) findViewById(R.id.download_tv);
        allSelectIcon = (ImageView) findViewById(R.id.all_select);
        topAllSelectLayout = (LinearLayout) findViewById(R.id.top_all_select_lay);
    }

    private void setupListeners() {
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setPullLoadListener(this);
        refreshAdapter();
        listView.setOnItemClickListener(this);
        downloadButton.setOnClickListener(this);
        allSelectIcon.setOnClickListener(this);
        topAllSelectLayout.setOnClickListener(this);
    }

    final void refreshAdapter() {
        // Load-more is switched off only once every track is present. For example, total 250 with
        // 100 tracks keeps it on, while 250 of 250 turns it off. A null list keeps it on.
        if (tracks != null && total == tracks.size()) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        // The adapter is built once and shares tracks and selectedTracks, so later calls only
        // notify it of changes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else if (tracks != null) {
            adapter = new DownloadTrackAdapter(this, album, tracks, selectedTracks, musicService, adapterListener);
            listView.setAdapter(adapter);
        }
    }

    private void loadTracks() {
        TrackListCallback handler = new TrackListCallback(this);
        // album must be non-null here, since album.id is read.
        StoryHttpManager.getMediaTracks(this, album.id, page, pageSize, cursor, sort, handler);
    }

    private void bindMusicService() {
        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Registered in onCreate and removed in onDestroy with the same receiver instance.
     */
    private void registerActionReceiver() {
        receiver = new TrackDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_PROGRESS");
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_DURATION");
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.pause.broadcast");
        filter.addAction("com.evrovan.upd.x1.music.play.broadcast");
        filter.addAction("com.evrovan.upd.x1.music.STOP_LAST_MUSIC");
        filter.addAction("com.evrovan.upd.x1.story.download");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_all_select_lay:
            case R.id.all_select:
                if(tracks == null) {
                    return;
                }
                // Toggles between all and none. For example, with 3 of 5 selected the list becomes
                // all 5 and the icon shows checked; with 5 of 5 it is emptied.
                if (selectedTracks.size() == tracks.size()) {
                    selectedTracks.clear();
                    allSelectIcon.setImageResource(R.drawable.check_no);
                } else {
                    selectedTracks.clear();
                    if (tracks != null) {
                        selectedTracks.addAll(tracks);
                    }
                    allSelectIcon.setImageResource(R.drawable.check_yes);
                }
                adapter.notifyDataSetChanged();
                updateSelectionState();
                break;
            case R.id.download_tv:
                // An empty selection does nothing; updateSelectionState also makes the button
                // unclickable in that case.
                if (selectedTracks.size() == 0) {
                    return;
                } else {
                    // The selection is handed over before finish, so the queued tasks do not
                    // depend on this screen staying open.
                    MusicPlayerController.getInstance().addDownloadTasks(album, selectedTracks);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(this, R.string.toast_downtask_add, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case R.id.activity_base_title_left_iv:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        loadTracks();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted by one, so position 1 maps to tracks.get(0).
        TrackBean track = tracks.get(position - 1);
        // contains and remove depend on TrackBean equality to find the tapped track in the
        // selection.
        if (selectedTracks.contains(track)) {
            selectedTracks.remove(track);
        } else {
            selectedTracks.add(track);
        }
        updateSelectionState();
        adapter.notifyDataSetChanged();
    }

    public void updateSelectionState() {
        // The download button is clickable and white only while at least one track is selected.
        if (selectedTracks.size() == 0) {
            downloadButton.setClickable(false);
            downloadButton.setTextColor(getResources().getColor(R.color.btn_green_disable_new));
        } else {
            downloadButton.setClickable(true);
            downloadButton.setTextColor(getResources().getColor(R.color.white));
        }
        // tracks must be non-null here; the icon shows checked only when the counts are equal.
        if (selectedTracks.size() == tracks.size()) {
            allSelectIcon.setImageResource(R.drawable.check_yes);
        } else {
            allSelectIcon.setImageResource(R.drawable.check_no);
        }
    }

    /**
     * Inner receiver that reads and writes the activity's progress, currentMusicIndex and duration
     * fields.
     */
    class TrackDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evrovan.upd.x1.music.UPDATE_PROGRESS".equals(action)) {
                // The fallback is the last stored progress. Only positive values are stored and
                // passed to the adapter, so a 0 leaves the rows unchanged.
                int i = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_PROGRESS", progress);
                if (i > 0) {
                    progress = i;
                    if (adapter != null) {
                        adapter.setProgress(i);
                    }
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC".equals(action)) {
                currentMusicIndex = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC", 0);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_DURATION".equals(action)) {
                duration = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_DURATION", 0);
                notifyAdapterChanged();
            } else if ("com.evrovan.upd.x1.music.pause.broadcast".equals(action)) {
                notifyAdapterChanged();
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action)) {
                notifyAdapterChanged();
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action)) {
                notifyAdapterChanged();
            } else if ("com.evrovan.upd.x1.story.download".equals(action)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.music.STOP_LAST_MUSIC".equals(action)) {
                // Acts only when the current index is the last one; for 10 tracks, that means
                // index 9. Progress is then reset to 0.
                if (tracks != null && currentMusicIndex == tracks.size() - 1) {
                    LogUtils.d("TrackActivity", "ACTION_STOP_LAST_MUSIC");
                    notifyAdapterChanged();
                    if (musicService != null) {
                        musicService.stopPlay();
                    }
                    progress = 0;
                }
            }
        }
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
