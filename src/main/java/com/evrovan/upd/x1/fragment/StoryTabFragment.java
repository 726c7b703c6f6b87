/*
 * The story tab shows a grid of albums under a daily-story header, a download button and a player
 * button in its own title row, and keeps those buttons in step with MusicService. onCreate binds
 * the service, sets the current member on DeviceManager and registers a local broadcast receiver.
 * onCreateView builds the view once and runs setupContent on every call. setupContent decides
 * whether the daily-story row shows and asks DailyStoryDataManager for daily stories and albums,
 * with callbacks that hold this fragment. musicBinder drives updatePlayerButtons and
 * openStoryDetail, and the receiver updates the progress, index and duration fields. onDestroy
 * stops the animation, unbinds the service and unregisters the receiver.
 */
package com.evrovan.upd.x1.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.DownloadActivity;
import com.evrovan.upd.x1.activity.EverydayStoryActivity;
import com.evrovan.upd.x1.activity.StoryDetailActivity;
import com.evrovan.upd.x1.adapter.StoryAlbumAdapter;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.DailyStoryDataManager;
import com.evrovan.upd.x1.manager.DeviceManager;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.player.MusicPlayerController;
import com.evrovan.upd.x1.utils.AccountUtils;
import com.evrovan.upd.x1.utils.AppConfig;
import com.evrovan.upd.x1.utils.LogUtils;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.views.GifView;
import com.evrovan.upd.x1.views.GridViewWithHeaderAndFooter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StoryTabFragment extends BasePageFragment implements View.OnClickListener {

    private ImageView statusBarView;  // 状态栏
    private ImageView leftIcon;       // 左侧图标，如下载
    private TextView titleView;     // Title 文本
    private ImageView rightPlayIcon;  // 右侧图标，打开播放页
    private ImageView everydayIconView;
    private TextView everydayTitleView;
    private LinearLayout everydayLayout;
    private GifView rightGifView;
    private LinearLayout everydayStoryLayout;
    private LinearLayout everydayTopLayout;

    // 专辑列表
    private GridViewWithHeaderAndFooter gridView;
    List<AlbumBean> albumList;
    private StoryAlbumAdapter adapter;

    private Context context;
    ArrayList<TrackBean> trackList;
    /**
     * pageNumber and pageSize form the daily-story request in loadEverydayStory: page 1, 20 items.
     */
    int playCount;
    MusicService.MusicBinder musicBinder;

    private ImageLoader imageLoader;
    int pageNumber = 1;
    private int pageSize = 20;
    private StoryTabFragment.MusicStateReceiver musicReceiver;
    /**
     * This is the position in the binder's track list, set by UPDATE_CURRENT_MUSIC broadcasts and
     * checked when STOP_LAST_MUSIC arrives.
     */
    private int currentMusicIndex;
    private int musicProgress;
    private int musicDuration;
    private DeviceManager deviceManager;
    private LayoutInflater inflater;
    /**
     * When this is non-null, updateEverydayView shows its title and sub cover; when it is null,
     * the row is hidden.
     */
    TrackBean everydayTrack;

    /**
     * Cover options: story_default appears while loading, for an empty URI and on failure, and
     * images are cached in memory and on disk. RGB_565 takes 2 bytes per pixel against 4 for
     * ARGB_8888.
     */
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.story_default)
            .showImageOnLoading(R.drawable.story_default)
            .showImageOnFail(R.drawable.story_default)
            .imageScaleType(ImageScaleType.NONE)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    // 音乐服务连接
    private ServiceConnection musicConnection = new MusicServiceConnection(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context comes from the attached activity and is needed by onCreate's bindService and by
        // onCreateView's inflation, both of which run after attach.
        this.context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is already set by now, so initCurrentMember and registerMusicReceiver can
        // use it.
        bindMusicService();
        initCurrentMember();
        registerMusicReceiver();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host's shared title bar is hidden because this tab's layout carries its own title
        // row.
        activity.activity_base_title.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // setupContent runs outside this check, so the daily story and albums reload each time the
        // view is created.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_tab_story, null);
            initViews(view);
        }
        setupContent();
        // The cached view may still sit in an earlier container; adding a view that has a parent
        // throws.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void bindMusicService() {
        Intent intent = new Intent(context, MusicService.class);
        // BIND_AUTO_CREATE starts the service if needed. The binding lasts until onDestroy unbinds
        // it.
        context.bindService(intent, musicConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the service connects, musicBinder is null and nothing is synced.
        if (musicBinder != null) {
            musicBinder.syncState();
            updatePlayerButtons();
        }
    }

    /**
     * 根据音乐服务状态更新播放按钮图标
     */
    final void updatePlayerButtons() {
        // There are three states. While playing, the gif is animating and the play icon is shown.
        // When paused with a playlist, the gif is stopped and hidden and the play icon uses the
        // selector. With no binder or no playlist, the play icon is hidden and the download icon
        // is shown. The null checks allow a call before initViews has run.
        if (musicBinder != null
                && musicBinder.hasPlaylist()) {
            if (musicBinder.isPlaying()) {
                if (rightGifView != null) {
                    rightGifView.setVisibility(View.VISIBLE);
                    rightGifView.play(R.drawable.btn_broadcast_g);
                }
                if (rightPlayIcon != null) {
                    rightPlayIcon.setVisibility(View.VISIBLE);
                    rightPlayIcon.setImageResource(R.drawable.ic_playcircle);
                }
            } else {
                if (rightGifView != null) {
                    rightGifView.stop();
                    rightGifView.setVisibility(View.GONE);
                }
                if (rightPlayIcon != null) {
                    rightPlayIcon.setImageResource(R.drawable.selector_story_player);
                }
            }
        } else {
            if (rightGifView != null) {
                rightGifView.stop();
            }
            if (rightPlayIcon != null) {
                rightPlayIcon.setVisibility(View.GONE);
                // leftIcon is bound in initViews together with rightPlayIcon, so checking
                // rightPlayIcon also covers it.
                leftIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    class MusicStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evrovan.upd.x1.music.UPDATE_PROGRESS".equals(action)) {
                // The default is the current progress, and only positive values are kept, so a
                // missing or zero extra never clears progress.
                int value = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_PROGRESS", musicProgress);
                if (value > 0) {
                    musicProgress = value;
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC".equals(action)) {
                currentMusicIndex = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC", 0);
            } else if ("com.evrovan.upd.x1.music.UPDATE_DURATION".equals(action)) {
                musicDuration = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_DURATION", 0);
                // The duration arrives in milliseconds and is logged as whole seconds by integer
                // division: 185000 logs 185.
                LogUtils.i("StoryActivity", "Receive duration : " + musicDuration / 1000);
            } else if ("com.evrovan.upd.x1.music.STOP_LAST_MUSIC".equals(action)) {
                // Resets only when the stopped track is the last in the playlist; with 5 tracks
                // that is index 4. Nothing happens while musicBinder is null.
                if (musicBinder != null && musicBinder.getTrackList() != null
                        && currentMusicIndex == musicBinder.getTrackList().size() - 1) {
                    LogUtils.d("StoryActivity", "ACTION_STOP_LAST_MUSIC");
                    updatePlayerButtons();
                    musicBinder.reset();
                    musicProgress = 0;
                }
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action)
                    || "com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action)
                    || "com.evrovan.upd.x1.music.pause.broadcast".equals(action)
                    || "com.evrovan.upd.x1.music.play.broadcast".equals(action)) {
                // Play, pause and stop events only refresh the title-bar buttons; the playback
                // fields are left alone.
                updatePlayerButtons();
            } else {
                if (action.equals("com.evrovan.x1.tcp.action.permission")) {

                }
            }
        }
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app. The receiver is
     * registered in onCreate and lives until onDestroy, so it outlasts the view.
     */
    private void registerMusicReceiver() {
        musicReceiver = new MusicStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_PROGRESS");
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_DURATION");
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.pause.broadcast");
        filter.addAction("com.evrovan.upd.x1.music.play.broadcast");
        filter.addAction("com.evrovan.upd.x1.music.STOP_LAST_MUSIC");
        filter.addAction("com.evrovan.x1.tcp.action.permission");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(musicReceiver, filter);
    }

    /**
     * Also fetches the image loader that updateEverydayView uses. The member whose user_id equals
     * AccountUtils.userId becomes current; with duplicates the last match wins, and with no match
     * or a null userId the DeviceManager is left as it was.
     */
    private void initCurrentMember() {
        imageLoader = ImageLoader.getInstance();
        deviceManager = DeviceManager.getInstance(getActivity());
        List<UserInfo.Member> userList = UserInfoUtils.getAllMembers();
        UserInfo.Member currentUser = null;
        for (UserInfo.Member item : userList) {
            if (AccountUtils.userId != null && AccountUtils.userId.equals(item.user_id)) {
                currentUser = item;
            }
        }
        if (currentUser != null) {
            deviceManager.setCurrentMember(currentUser);
        }
    }

    private void initViews(View v) {
        leftIcon = (ImageView) v.findViewById(R.id.activity_base_title_left_iv);
        statusBarView = (ImageView) v.findViewById(R.id.status_bar);
        titleView = (TextView) v.findViewById(R.id.activity_base_title_tv);
        rightPlayIcon = (ImageView) v.findViewById(R.id.activity_base_title_right_iv);
        rightGifView = (GifView) v.findViewById(R.id.activity_base_title_right_gv);
        gridView = (GridViewWithHeaderAndFooter) v.findViewById(R.id.gv_story);
        // This relies on the inflater field, which onCreateView sets before it calls initViews.
        View footerView = inflater.inflate(R.layout.footer_story_src, null);
        // The header holds every daily-story view that updateEverydayView and setupContent change.
        View headerView = inflater.inflate(R.layout.header_everyday_story, null);
        everydayTitleView = (TextView) headerView.findViewById(R.id.everyday_tv);
        everydayIconView = (ImageView) headerView.findViewById(R.id.everyday_iv);
        everydayLayout = (LinearLayout) headerView.findViewById(R.id.lay_story);
        everydayStoryLayout = (LinearLayout) headerView.findViewById(R.id.every_story_lay);
        everydayTopLayout = (LinearLayout) headerView.findViewById(R.id.every_layout_top);
        gridView.addFooterView(footerView);
        gridView.addHeaderView(headerView);
        // Item clicks go to StoryTabItemClickListener, which receives this fragment.
        gridView.setOnItemClickListener(new StoryTabItemClickListener(this));
        StatusBarUtils.setupStatusBar(getActivity(), statusBarView);
    }

    /**
     * Drops from the device-member list every member whose DeviceBean is missing or whose
     * stoyscheme is not 1. If none remain, the result is false. Otherwise stories must be allowed
     * and the current user's daily flag must be "1". Example: schemes 1, 0 and a missing bean
     * leave one member, so the flags decide.
     */
    private boolean isEverydayStoryEnabled() {
        ArrayList<UserInfo.Member> list = UserInfoUtils.getDeviceMembers();
        boolean enableStory = false;
        Iterator<UserInfo.Member> iterator = list.iterator();
        while (iterator.hasNext()) {
            DeviceBean deviceBean = UserInfoUtils.getDeviceBean(iterator.next().user_id);
            if (deviceBean != null && deviceBean.stoyscheme == 1) {
            } else {
                iterator.remove();
            }
        }
        if (list.size() == 0) {
            return enableStory;
        }
        return UserInfoUtils.isStoryAllowed()
                && AppConfig.getInstance().getEverydayStoryFlag(AppConfig.getInstance().getCurrentUserId()).equals("1");
    }

    public void updateEverydayView() {
        if (everydayTrack != null) {
            everydayStoryLayout.setVisibility(View.VISIBLE);
            everydayTitleView.setText(everydayTrack.title);
            // These options differ from displayOptions: they use dailystory_default for an empty
            // URI or a failure and set no loading image.
            DisplayImageOptions tOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.dailystory_default)
                    .showImageOnFail(R.drawable.dailystory_default)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            imageLoader.displayImage(everydayTrack.sub_cover_img, everydayIconView, tOptions);
        } else {
            everydayStoryLayout.setVisibility(View.GONE);
        }
    }

    public void updateAlbums(List<AlbumBean> albumList) {
        // A null or empty list keeps the current grid. The adapter is created for each new list
        // object and otherwise only notified.
        if (albumList == null || albumList.size() <= 0) return;
        // The check compares references, so an adapter is built only for the first list or a
        // different list object.
        if (adapter == null || this.albumList != albumList) {
            adapter = new StoryAlbumAdapter(mActivity, albumList);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // albumList is stored after the comparison so that the check sees the previous list.
        this.albumList = albumList;
    }

    private void setupContent() {
        rightPlayIcon.setImageResource(R.drawable.selector_story_player);
        if (NetworkUtils.isNetworkUnavailable()) {
            MusicPlayerController.getInstance().start();
        }
        // Taps on the daily-story row reach onClick, which opens EverydayStoryActivity.
        everydayLayout.setOnClickListener(this);
        // The daily story is requested only when enabled, while the album list is requested every
        // time.
        if (isEverydayStoryEnabled()) {
            loadEverydayStory();
            everydayStoryLayout.setVisibility(View.VISIBLE);
        } else {
            everydayStoryLayout.setVisibility(View.GONE);
        }
        loadStoryList();
    }

    // 加载每日故事
    private void loadEverydayStory() {
        EverydayStoryCallback callback = new EverydayStoryCallback(this);
        // The result goes to EverydayStoryCallback, which receives this fragment.
        DailyStoryDataManager.loadEverydayStories(context, pageNumber, pageSize, callback);
    }

    // 加载故事列表
    private void loadStoryList() {
        StoryListCallback callback = new StoryListCallback(this);
        // The album list is requested on every setupContent call, and the result reaches
        // StoryListCallback.
        DailyStoryDataManager.loadAlbumList(context, null, callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                StatisticsUtils.onEvent("story", "storyhomedownload");
                startActivity(new Intent(getActivity(), DownloadActivity.class));
                break;
            // The static play icon and the animated gif lead to the same player page and log the
            // same event.
            case R.id.activity_base_title_right_iv:
                StatisticsUtils.onEvent("story", "storyhomeplay");
                openStoryDetail();
                break;
            case R.id.activity_base_title_right_gv:
                StatisticsUtils.onEvent("story", "storyhomeplay");
                openStoryDetail();
                break;
            case R.id.activity_base_title_back_iv:
                goBack();
                break;
            case R.id.lay_story:
                StatisticsUtils.onEvent("story", "storyeveningstory");
                startActivity(new Intent(getActivity(), EverydayStoryActivity.class));
                break;
        }
    }

    /**
     * musicBinder must be set. The play icon and gif are visible only after updatePlayerButtons
     * has found a binder with a playlist.
     */
    private void openStoryDetail() {
        Intent intent = new Intent(context, StoryDetailActivity.class);
        intent.putExtra("Play", 0);
        // The cast is needed because putExtra takes a list only as Serializable here.
        intent.putExtra("TrackList", (Serializable) musicBinder.getTrackList());
        intent.putExtra("AlbumBean", musicBinder.getAlbum());
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", musicBinder.getCurrentMusic());
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", musicBinder.getCurrentPosition());
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d("StoryTabFragment", "onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d("StoryTabFragment", "onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d("StoryTabFragment", "onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rightGifView != null) {
            rightGifView.stop();
        }
        if (musicConnection != null) {
            // musicConnection is assigned at construction and never cleared, so this always undoes
            // the bindService from onCreate.
            context.unbindService(musicConnection);
        }
        if (musicBinder != null) {
            musicBinder = null;
        }
        if (musicReceiver != null) {
            // This undoes the registration made in onCreate.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(musicReceiver);
        }
    }
}
