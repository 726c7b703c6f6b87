/*
 * Lists the downloaded tracks of an album given in the intent, lets the user select some or all of
 * them, and deletes the selection after a confirmation dialog. It then finishes with RESULT_OK and
 * a flag saying whether the whole album was selected. selectList is shared with the adapter: item
 * clicks, the select-all controls and the adapter's ChangeListener all change it and then call
 * updateTv to refresh the delete button and the select-all icon. A bound MusicService binder and
 * local playback broadcasts keep the adapter's playing-state display current and stop playback
 * when deleted tracks belong to the album now playing.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.story.TrackBatchDownloadAdapter;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.download.DownloadManager;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.util.ArrayList;
import java.util.List;

public class TrackLocalDeleteActivity extends BaseActivity implements View.OnClickListener {
    private PullLoadListView trackLv;
    private TrackBatchDownloadAdapter trackAdapter;
    private AlbumBean albumBean;//从前一页面获得
    private List<TrackBean> trackList;//显示的track数列

    /**
     * Last playback progress value received; a broadcast that repeats it while the last track
     * plays is treated as the end of playback.
     */
    private int currentPosition;
    /**
     * Index of the track being played, compared against the last index of trackList.
     */
    private int currentMusic;
    /**
     * Duration from the latest duration broadcast; it is only logged, divided by 1000.
     */
    private int currentMax;
    /**
     * Number of tracks in trackList after the last refresh.
     */
    private int total;
    private ProgressReceiver progressReceiver;

    /**
     * Null until the asynchronous bind completes, and set back to null in onDestroy.
     */
    private MusicService.MusicBinder musicBinder;

    private TextView downloadTv;
    /**
     * Selected tracks; the same list object is given to the adapter, so both sides see every
     * change.
     */
    private List<TrackBean> selectList;
    private ImageView allSelect;
    private LinearLayout allSelectLay;
    private TrackBatchDownloadAdapter.ChangeListener listener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_download);
        // Binding starts before the adapter exists, and the connection callback hands the binder
        // over once it arrives.
        connectToMusicService();
        // Must run before setupView, because refreshTracksView needs albumBean, selectList and
        // listener.
        initData();
        initView();
        setupView();
        registerReceiver();
    }

    private void initData() {
        albumBean = (AlbumBean)getIntent().getSerializableExtra("AlbumBean");
        // Filled here, but refreshTracksView clears and refills it from the download manager
        // straight away.
        trackList = DownloadManager.getInstance().getDownLoadTracksByAlbum(albumBean);
        selectList = new ArrayList<>();
        // Lets the adapter report selection changes made within its own rows so the button and
        // icon stay in step.
        listener = new TrackBatchDownloadAdapter.ChangeListener() {
            @Override
            public void change() {
                updateTv();
            }
        };
    }

    private void initView() {
        trackLv = (PullLoadListView)findViewById(R.id.lv_track);
        downloadTv= (TextView)findViewById(R.id.download_tv);
        allSelect = (ImageView)findViewById(R.id.all_select);
        allSelectLay = (LinearLayout)findViewById(R.id.top_all_select_lay);
    }

    /**
     * Pull-to-refresh and load-more are switched off because the list shows only what is already
     * downloaded.
     */
    private void setupView() {

        setTitleTv(R.string.batch_local_delete);
        trackLv.setPullRefreshEnable(false);
        trackLv.setPullLoadEnable(false);
        downloadTv.setOnClickListener(this);
        allSelect.setOnClickListener(this);
        allSelectLay.setOnClickListener(this);
        // The shared layout is reused with its action button relabelled for deleting.
        downloadTv.setText(R.string.delbtn);
        refreshTracksView();
    }

    /**
     * Example: with 3 tracks and 0 selected, the button is disabled and greyed; with 3 selected it
     * is enabled and the select-all icon is checked. With no tracks at all, 0 equals 0 and the
     * icon shows checked.
     */
    private void updateTv(){
        if(selectList.size()==0){
            downloadTv.setClickable(false);
            downloadTv.setTextColor(getResources().getColor(R.color.btn_green_disable_new));
        }else{
            downloadTv.setClickable(true);
            downloadTv.setTextColor(getResources().getColor(R.color.white));
        }
        if(selectList.size()==trackList.size()){
            allSelect.setImageResource(R.drawable.check_yes);
        }else {
            allSelect.setImageResource(R.drawable.check_no);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicBinder = (MusicService.MusicBinder)service;
            // If the adapter was built before the binder arrived, it is given the binder here;
            // otherwise the adapter is created later with the binder already set.
            if(trackAdapter != null){
                trackAdapter.setMusicBinder(musicBinder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void connectToMusicService(){
        bindService(new Intent(TrackLocalDeleteActivity.this,MusicService.class),serviceConnection,BIND_AUTO_CREATE);
    }

    /**
     * Listens through the local broadcast manager, so only broadcasts sent in this app's process
     * arrive; onDestroy unregisters it.
     */
    private void registerReceiver(){
        progressReceiver = new ProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_PROGRESS");
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_DURATION");
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.pause.broadcast");
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.DELETE_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.story.download");
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver,filter);
    }

    /**
     * Sends playback broadcasts to the adapter; most actions only redraw the list, while progress
     * also detects the end of the last track.
     */
    class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.evrovan.upd.x1.music.UPDATE_PROGRESS".equals(action)) {
                // A missing extra falls back to the stored position, which then counts as a
                // repeated value.
                int value = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_PROGRESS", currentPosition);
                if (value > 0) {
                    // Example: currentPosition 5000, a broadcast of 5000 and currentMusic 2 in a
                    // 3-track list means the last track has stopped moving, so playback is stopped
                    // and the position reset. Values of 0 or below are ignored.
                    if (value == currentPosition && currentMusic == trackList.size() - 1) {
                        musicBinder.stopPlay();
                        if (trackAdapter != null) {
                            trackAdapter.notifyDataSetChanged();
                        }
                        currentPosition = 0;
                    } else {
                        currentPosition = value;
                        if (trackAdapter != null) {
                            trackAdapter.setCurrentPosition(currentPosition);
                        }
                    }
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC".equals(action)) {
                // A new current track only needs a redraw so the adapter can mark the playing row.
                currentMusic = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC", 0);
                if (trackAdapter != null) {
                    trackAdapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_DURATION".equals(action)) {
                currentMax = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_DURATION", 0);
                LogUtil.v("TrackActivity", "Receive duration : " + currentMax / 1000);
            } else if ("com.evrovan.upd.x1.music.pause.broadcast".equals(action)) {
                if (trackAdapter != null) {
                    trackAdapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action)) {
                if (trackAdapter != null) {
                    trackAdapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.music.DELETE_CURRENT_MUSIC".equals(action)) {
                if (trackAdapter != null) {
                    trackAdapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.story.download".equals(action)){
                if(trackAdapter != null){
                    trackAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Redraws on return from other screens, since playback or downloads may have changed
     * meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (trackAdapter!=null){
            trackAdapter.notifyDataSetChanged();
        }
        // Calls notifyActivity only once the service binding has delivered a binder.
        if (musicBinder!=null){
            musicBinder.notifyActivity();
        }
        LogUtil.e("TrackActivity", "onresume");
    }

    /**
     * Reloads the album's downloaded tracks into the existing trackList object, keeping the
     * adapter's reference to it valid, then redraws or creates the adapter.
     */
    private void refreshTracksView(){
        List<TrackBean> currentAllDownload = DownloadManager.getInstance().getDownLoadTracksByAlbum(albumBean);

        if (trackList != null){
            trackList.clear();
        }else {
            trackList = new ArrayList<>();
        }
        // A null or empty result leaves trackList empty rather than null.
        if(currentAllDownload!=null&&currentAllDownload.size()>0){
            trackList.addAll(currentAllDownload);
        }

        if (trackList == null){
            total = 0;
        }else {
            total = trackList.size();
        }
        if (trackAdapter != null){
            trackAdapter.notifyDataSetChanged();
        }else{
            if(trackList!=null){
                // Built once with the shared trackList and selectList; later refreshes only notify
                // it.
                trackAdapter = new TrackBatchDownloadAdapter(TrackLocalDeleteActivity.this, albumBean, trackList,selectList, musicBinder,listener);
                trackLv.setAdapter(trackAdapter);
            }
        }
        // The click listener is set again on every refresh and reads trackList and selectList when
        // a click happens, so it always sees the current contents.
        trackLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one higher than the trackList index, so position 1 maps to
                // the first track.
                TrackBean bean = trackList.get(position - 1);
                // Clicking a row toggles it in or out of the selection.
                if(selectList.contains(bean)){
                    selectList.remove(bean);
                }else{
                    selectList.add(bean);
                }
                updateTv();
                trackAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unbinds the binding made in onCreate, whether or not a connection was delivered.
        unbindService(serviceConnection);
        // Clearing the binder stops the activity from reaching the service after unbinding.
        musicBinder = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
    }

    @Override
    public void onClick(View v) {
        // Handles the title's back icon as well as the delete button and both select-all controls.
        switch (v.getId()){
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.download_tv:
                // Nothing happens with an empty selection, matching the button being unclickable
                // then.
                if(selectList.size()>0){
                    CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
                        @Override
                        public void cancel() {

                        }
                        @Override
                        public void ok() {
                            // isAll is true only when every listed track is selected; it goes both
                            // to the delete call and to the result extra "album".
                            boolean isAll = false;
                            if(selectList.size()==trackList.size()){
                                isAll = true;
                            }
                            DownloadManager.getInstance().deleteTrack(selectList,isAll);
                            // Playback is stopped only when it belongs to this album, because the
                            // playing track may be one of those just deleted.
                            if (musicBinder != null && musicBinder.isPlaying()) {
                                if (musicBinder.getAlbumBean().getId()== albumBean.getId()) {
                                    musicBinder.delStop();
                                }
                            }
                            // Refreshes the list after deleting so the adapter no longer shows the
                            // removed tracks before the activity finishes.
                            refreshTracksView();
                            Intent intent = new Intent();
                            intent.putExtra("album",isAll);
                            // The caller receives RESULT_OK with the "album" flag, for example
                            // true after deleting all 4 of 4 tracks.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    };
                    CommonDialog.showTwoListenerDialog(this,getString(R.string.tv_sure_to_delete_content),getString(R.string.tv_btn_cancel),getString(R.string.tv_btn_sure),callBack);
                }
                break;
            case R.id.all_select:
            case R.id.top_all_select_lay:
                if(trackList!=null){
                    // Toggles the selection: with every track selected it clears all, otherwise it
                    // selects all, for example 1 of 3 selected becomes 3 of 3.
                    if(selectList.size()==trackList.size()){
                        selectList.clear();
                        allSelect.setImageResource(R.drawable.check_no);
                    }else{
                        selectList.clear();
                        if(trackList!=null){
                            selectList.addAll(trackList);
                        }
                        allSelect.setImageResource(R.drawable.check_yes);
                    }
                    updateTv();
                    // The adapter reads the shared selection list, so a redraw is enough to show
                    // the new check marks.
                    trackAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
