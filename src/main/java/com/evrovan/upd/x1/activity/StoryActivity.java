/*
 * Hosts the story section: a three-page ViewPager for all albums, exclusive albums and downloads,
 * with MusicService bound for playback state. onCreate binds the service, builds the pages, wires
 * the tab and title views and registers a local receiver for music broadcasts. onResume fetches
 * story data and, while a binder is held, refreshes the title's playing indicator. The receiver
 * tracks progress, duration and track index and updates the indicator when playback stops, pauses
 * or plays. onDestroy unbinds and unregisters.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.StoryFragmentPagerAdapter;
import com.evrovan.upd.x1.dataManager.DailyStoryDataManager;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.fragment.story.DownLoadFragment;
import com.evrovan.upd.x1.fragment.StoryFragment;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.utils.LogUtils;
import com.evrovan.upd.x1.utils.NetUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoryActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;

    private ImageView allNavIv, exclusiveNavIv, downloadNavIv;
    private TextView allNavTv, exclusiveNavTv, downloadNavTv;
    private LinearLayout allAlbumLayout, exclusiveLayout, downloadLayout;

    StoryFragment allFragment, exclusiveFragment;
    DownLoadFragment downloadFragment;
    private StoryFragmentPagerAdapter pagerAdapter;

    /**
     * Created with this screen so that its callbacks can reach it.
     */
    private ServiceConnection serviceConnection = new StoryServiceConnection(this);
    MusicService.MusicBinder musicPlayer;

    /**
     * These three are changed only by StoryReceiver in response to music broadcasts.
     */
    private int currentMusicIndex;
    private int musicDuration;
    private int musicProgress;

    private StoryReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);

        // Binding starts before the pages are built. setupFragments hands musicPlayer to the
        // download page only if it is already set at that point.
        bindMusicService();

        setupFragments();
        findViews();
        setupViews();
        registerMusicReceiver();
    }

    private void bindMusicService() {
        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so stories are fetched again each time the screen returns.
        fetchStoryData();

        // Skipped while no binder is held.
        if (musicPlayer != null) {
            musicPlayer.notifyActivity();
            updateTitleRight();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the animated title view before the service is unbound.
        getTitleRightGv().stop();

        // Unbinds whether or not a binder has arrived, then drops the reference.
        unbindService(serviceConnection);
        musicPlayer = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    final void updateTitleRight() {
        // Three states. Never played hides both title views. Playing runs the animated view and
        // shows the play-circle icon. Played but not playing stops the animation and shows only
        // the player selector icon. Callers must hold a non-null musicPlayer.
        if (musicPlayer.getIfPlayed()) {
            if (musicPlayer.isPlaying()) {
                getTitleRightGv().play(R.drawable.btn_broadcast_g);
                setTitleRightGvVisibility(View.VISIBLE);
                setTitleRightIv(R.drawable.ic_playcircle, this);
                setTitleRightIvVisibility(View.VISIBLE);
            } else {
                getTitleRightGv().stop();
                setTitleRightIvVisibility(View.VISIBLE);
                setTitleRightGvVisibility(View.GONE);
                setTitleRightIv(R.drawable.selector_story_player, this);
            }
        } else {
            getTitleRightGv().stop();
            setTitleRightGvVisibility(View.GONE);
            setTitleRightIvVisibility(View.GONE);
        }
    }

    class StoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evrovan.upd.x1.music.UPDATE_PROGRESS".equals(action)) {
                // The current progress is the default, and only a positive value replaces it, so a
                // missing or zero extra leaves progress unchanged.
                int t = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_PROGRESS",
                        musicProgress);
                if (t > 0) {
                    musicProgress = t;
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC".equals(action)) {
                currentMusicIndex = intent.getIntExtra(
                        "com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC", 0);
            } else if ("com.evrovan.upd.x1.music.UPDATE_DURATION".equals(action)) {
                musicDuration = intent.getIntExtra(
                        "com.evrovan.upd.x1.music.UPDATE_DURATION", 0);
                // Integer division logs whole seconds; for example, 185000 ms logs 185.
                LogUtils.d("StoryActivity", "Receive duration : "
                        + musicDuration / 1000);
            } else if ("com.evrovan.upd.x1.music.STOP_LAST_MUSIC".equals(action)) {
                if (musicPlayer != null && musicPlayer.getMusicList() != null) {
                    // Playback stops only when the last reported index is the final track of the
                    // binder's list, for example index 4 in a list of 5. The indicator is
                    // refreshed before stopPlay runs, and progress is then reset to 0.
                    if (currentMusicIndex == musicPlayer.getMusicList().size() - 1) {
                        LogUtils.d("StoryActivity",
                                "ACTION_STOP_LAST_MUSIC");
                        updateTitleRight();
                        musicPlayer.stopPlay();
                        musicProgress = 0;
                    }
                }
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action)
                    || "com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action)
                    || "com.evrovan.upd.x1.music.pause.broadcast".equals(action)
                    || "com.evrovan.upd.x1.music.play.broadcast".equals(action)) {
                // These actions only refresh the indicator, and only while a binder is held.
                if (musicPlayer != null) {
                    updateTitleRight();
                }
            }
        }
    }

    private void registerMusicReceiver() {
        receiver = new StoryReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_PROGRESS");
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_DURATION");
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.pause.broadcast");
        filter.addAction("com.evrovan.upd.x1.music.play.broadcast");
        filter.addAction("com.evrovan.upd.x1.music.STOP_LAST_MUSIC");

        // Local registration: only broadcasts sent through LocalBroadcastManager in this process
        // arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void setupFragments() {
        //全部专辑
        Bundle allAlbumBundle = new Bundle();
        // Each page is told apart by its Type argument: 257, 258 and 259, in page order.
        allAlbumBundle.putInt("Type", 257);
        allFragment = StoryFragment.newInstance(allAlbumBundle);

        //独家专辑
        Bundle exclusiveAlbumBundle = new Bundle();
        exclusiveAlbumBundle.putInt("Type", 258);
        exclusiveFragment = StoryFragment.newInstance(exclusiveAlbumBundle);

        //下载
        Bundle downloadBundle = new Bundle();
        downloadBundle.putInt("Type", 259);
        downloadFragment = new DownLoadFragment();
        downloadFragment.setArguments(downloadBundle);
        if (musicPlayer != null) {
            downloadFragment.setMusicBinder(musicPlayer);
        }

        // List order fixes the page positions that updateNavState and onClick use: 0 for all
        // albums, 1 for exclusive, 2 for downloads.
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(allFragment);
        list.add(exclusiveFragment);
        list.add(downloadFragment);

        pagerAdapter = new StoryFragmentPagerAdapter(
                getSupportFragmentManager(), list);
    }

    private void findViews() {
        allAlbumLayout = (LinearLayout) findViewById(R.id.layout_all_album);
        exclusiveLayout = (LinearLayout) findViewById(R.id.layout_exlusive);
        // The exclusive tab shows only when Constants.aui.isBind is 1. Its page stays in the pager
        // either way, so position 1 remains reachable by swiping.
        if (Constants.aui.isBind == 1) {
            exclusiveLayout.setVisibility(View.VISIBLE);
        } else {
            exclusiveLayout.setVisibility(View.GONE);
        }
        downloadLayout = (LinearLayout) findViewById(R.id.layout_download);

        allNavIv = (ImageView) findViewById(R.id.iv_nav_all);
        exclusiveNavIv = (ImageView) findViewById(R.id.iv_nav_exlusive);
        downloadNavIv = (ImageView) findViewById(R.id.iv_nav_download);

        allNavTv = (TextView) findViewById(R.id.tv_nav_all);
        exclusiveNavTv = (TextView) findViewById(R.id.tv_nav_exlusive);
        downloadNavTv = (TextView) findViewById(R.id.tv_nav_download);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void setupViews() {
        setTitleTv("故事");
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleRightIv(R.drawable.selector_story_player, this);

        viewPager.setAdapter(pagerAdapter);

        // Page 0 shows first, so its tab starts in the disabled, selected state.
        updateNavState(0);

        viewPager.addOnPageChangeListener(new StoryPageChangeListener(this));

        if (NetUtils.getNetworkType() == 2) {
            MusicService.promptFlag = false;
        }
    }

    private void fetchStoryData() {
        DailyStoryDataManager.requestStories(this, null, new StoryDataCallback(this));
    }

    final void updateNavState(int position) {
        // The current page's layout, icon and label are disabled and the other two tabs are
        // enabled, so disabled marks the selected tab. Positions outside 0 to 2 change nothing.
        switch (position) {
            case 0:
                allAlbumLayout.setEnabled(false);
                exclusiveLayout.setEnabled(true);
                downloadLayout.setEnabled(true);

                allNavIv.setEnabled(false);
                exclusiveNavIv.setEnabled(true);
                downloadNavIv.setEnabled(true);

                allNavTv.setEnabled(false);
                exclusiveNavTv.setEnabled(true);
                downloadNavTv.setEnabled(true);
                break;
            case 1:
                allAlbumLayout.setEnabled(true);
                exclusiveLayout.setEnabled(false);
                downloadLayout.setEnabled(true);

                allNavIv.setEnabled(true);
                exclusiveNavIv.setEnabled(false);
                downloadNavIv.setEnabled(true);

                allNavTv.setEnabled(true);
                exclusiveNavTv.setEnabled(false);
                downloadNavTv.setEnabled(true);
                break;
            case 2:
                allAlbumLayout.setEnabled(true);
                exclusiveLayout.setEnabled(true);
                downloadLayout.setEnabled(false);

                allNavIv.setEnabled(true);
                exclusiveNavIv.setEnabled(true);
                downloadNavIv.setEnabled(false);

                allNavTv.setEnabled(true);
                exclusiveNavTv.setEnabled(true);
                downloadNavTv.setEnabled(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tab ids map to the same positions as the fragment list.
            case R.id.layout_all_album:
                viewPager.setCurrentItem(0);
                break;
            case R.id.layout_exlusive:
                viewPager.setCurrentItem(1);
                break;
            case R.id.layout_download:
                viewPager.setCurrentItem(2);
                break;
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            // Both title right views, the icon and the animated view, open the detail screen.
            case R.id.activity_base_title_right_iv:
                openStoryDetail();
                break;
            case R.id.activity_base_title_right_gv:
                openStoryDetail();
                break;
            default:
                break;
        }
    }

    private void openStoryDetail() {
        // Every value comes from musicPlayer, so the binder must be set. The binder's track list,
        // album, current track and current position are passed on, with Play set to 0.
        Intent intent = new Intent(this, StoryDetailActivity.class);
        intent.putExtra("Play", 0);
        intent.putExtra("TrackList", (Serializable) musicPlayer.getMusicList());
        intent.putExtra("AlbumBean", musicPlayer.getAlbumBean());
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", musicPlayer.getCurrentMusic());
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", musicPlayer.getCurrentProcess());
        startActivity(intent);
    }
}
