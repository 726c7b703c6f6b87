/*
 * Shows a list of daily stories with two header rows above it: a subscribe prompt and a card for
 * today's story. The user can play, send or open these stories. onCreate binds MusicService,
 * registers a local receiver for playback broadcasts and builds the views. It then starts three
 * loads: subscription state from local storage, a page of stories, and the remote schedules, with
 * each callback object handed this activity. Playback broadcasts and the service binder both end
 * in updatePlayButton plus an adapter redraw, so the today card and the list rows follow the
 * player. The fields page, loadMode, tracks, currentTrack and scheduleBeans are shared between
 * these steps.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.TrackListAdapter;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.ScheduleStoryBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.bean.UserInfo.Member;
import com.evrovan.upd.x1.dataManager.DailyStoryDataManager;
import com.evrovan.upd.x1.dataManager.UserDataManager;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.dialog.StorySendDialog;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.music.MusicUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.GuideView;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EverydayStoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullLoadListView.PullLoadListener {
    /**
     * Holds the type-2 schedules read from local storage for the subscribed watches.
     * openScheduleSet fills it with one default entry per member when it is still empty, then
     * sends it to the schedule screen.
     */
    ArrayList<ScheduleStoryBean> scheduleBeans;
    PullLoadListView listView;
    /**
     * The first page is 1. onRefresh resets it to 1, and updateTodayView only hides the today card
     * while it is 1.
     */
    int page = 1;
    private int pageSize = 20;
    /**
     * Set to 1 by onRefresh and 2 by onLoadMore, but showGuide overwrites it with the guide id.
     * buildPosition reads it to pick the vertical offset of a guide point.
     */
    int loadMode = 1;
    private MusicStateReceiver receiver;
    private TextView todayNameTv;
    private ImageView coverImage;
    private TextView durationTv;
    private TextView sizeTv;
    private View subscribeLay;
    private View todayLay;
    private ImageView playButton;
    private ImageView sendButton;
    private GuideView guideView;
    MusicService.MusicBinder musicBinder;
    TrackListAdapter adapter;
    private ImageView titleRightIv;
    int selectedIndex;
    /**
     * Last positive progress reported by the player broadcast; a missing or zero extra leaves it
     * unchanged.
     */
    private int progress;
    private int currentMusic;
    private int duration;
    private LinearLayout sendLayout;
    private TextView subscribeTv;
    /**
     * Created at field init with this activity so its callbacks can set musicBinder. The same
     * instance must be passed to unbindService.
     */
    private ServiceConnection serviceConnection = new MusicServiceConnection(this);
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    List<TrackBean> tracks;
    /**
     * The story shown in the today card. While it is null the card is not filled, updatePlayButton
     * is skipped and a send tap does nothing.
     */
    TrackBean currentTrack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The steps run in this order because initViews needs the inflater made in initData, and
        // initListView needs the list, sendLayout and subscribeTv found by initViews. Binding is
        // asynchronous, so musicBinder is still null when initData passes it to the adapter.
        setContentView(R.layout.activity_everyday_story);
        bindMusicService();
        registerMusicReceiver();
        initData();
        initViews();
        initListView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a layout listener is added each time until the guide-31 flag
        // is saved.
        addLayoutObserver(titleRightIv);
    }

    private void addLayoutObserver(View targetView) {
        boolean haveGuided = LocalVariable.getInstance().getShowGuide31();
        if (!haveGuided) {
            ViewTreeObserver vto = targetView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewLayoutListener(this, targetView));
        }
    }

    private void bindMusicService() {
        Intent musicIntent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE creates the service if needed. musicBinder is set through
        // MusicServiceConnection once the connection is delivered.
        bindService(musicIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        tracks = new ArrayList<>();
        inflater = LayoutInflater.from(this);
        adapter = new TrackListAdapter(this, tracks, inflater, musicBinder);
        scheduleBeans = new ArrayList<>();
    }

    private void registerMusicReceiver() {
        receiver = new MusicStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.upd.x1.music.UPDATE_PROGRESS");
        intentFilter.addAction("com.evrovan.upd.x1.music.UPDATE_DURATION");
        intentFilter.addAction("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC");
        intentFilter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        intentFilter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        intentFilter.addAction("com.evrovan.upd.x1.music.pause.broadcast");
        intentFilter.addAction("com.evrovan.upd.x1.music.play.broadcast");
        intentFilter.addAction("com.evrovan.upd.x1.music.STOP_LAST_MUSIC");
        intentFilter.addAction("com.evrovan.upd.x1.story.download");
        // Local broadcasts stay inside this app's process; the receiver is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    class MusicStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evrovan.upd.x1.music.UPDATE_PROGRESS".equals(action)) {
                // The current progress is the default, so a broadcast without the extra keeps it.
                // Only values above 0 are stored and pushed to the adapter.
                int progress = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_PROGRESS", EverydayStoryActivity.this.progress);
                if (progress > 0) {
                    EverydayStoryActivity.this.progress = progress;
                    if (adapter != null) {
                        adapter.setProgress(progress);
                    }
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC".equals(action)) {
                // currentTrack is checked first because updatePlayButton reads currentTrack.id.
                EverydayStoryActivity.this.currentMusic = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC", 0);
                if (currentTrack != null) {
                    updatePlayButton();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_DURATION".equals(action)) {
                EverydayStoryActivity.this.duration = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_DURATION", 0);
                // Duration, pause, play and stop broadcasts all end in refreshPlayerState, which
                // redraws the button and the rows.
                refreshPlayerState();
            } else if ("com.evrovan.upd.x1.music.pause.broadcast".equals(action)) {
                refreshPlayerState();
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action) || "com.evrovan.upd.x1.music.play.broadcast".equals(action)) {
                refreshPlayerState();
            } else if ("com.evrovan.upd.x1.story.download".equals(action)) {
                if (adapter != null) {
                    // A story download broadcast only redraws the rows.
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.evrovan.upd.x1.music.STOP_LAST_MUSIC".equals(action)) {
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // getHeaderViewsCount counts the two headers from initViews plus any the list adds itself,
        // and clicks on header rows are ignored. Example: with 2 headers, row 5 maps to tracks
        // index 3.
        if (i >= listView.getHeaderViewsCount()) {
            int position = i - listView.getHeaderViewsCount();
            TrackBean track = tracks.get(position);
            // A one-element list is sent, so the detail screen gets only the tapped story and its
            // album.
            ArrayList<TrackBean> tmpTracks = new ArrayList<>();
            tmpTracks.add(track);
            openStoryDetail(position, tmpTracks, track.album);
            //统计
            StatisticsUtils.onEvent("story", "storycellplayalbum-" + track.album.id);
        }
    }

    private void openStoryDetail(int selectedIndex, ArrayList<TrackBean> trackList, AlbumBean album) {
        Intent intent = new Intent(this, StoryDetailActivity.class);
        // Play is 1, and the other three extras are fixed at 1, 0 and 0 whichever story was
        // tapped.
        intent.putExtra("Play", 1);
        intent.putExtra("TrackList", trackList);
        intent.putExtra("AlbumBean", album);
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.MUSIC_LENGTH", 1);
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", 0);
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", 0);
        startActivity(intent);
    }

    /**
     * 刷新播放状态
     */
    private void refreshPlayerState() {
        // Guarded because updatePlayButton dereferences currentTrack; the adapter is redrawn
        // either way.
        if (currentTrack != null) {
            updatePlayButton();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @SuppressLint("InflateParams")
    private void initViews() {
        setTitleTv(R.string.everyday_story);
        setTitleRightIv(R.drawable.btn_manager_selector, this);
        titleRightIv = (ImageView) findViewById(R.id.activity_base_title_right_iv);
        listView = (PullLoadListView) findViewById(R.id.lv_list);

        View subscribeHeaderView = inflater.inflate(R.layout.header_subscribe_story, null);
        View todayRecommentHeaderView = inflater.inflate(R.layout.header_today_story, null);
        // Added in this order, so the subscribe header sits above the today card and both come
        // before the first track row.
        listView.addHeaderView(subscribeHeaderView);
        listView.addHeaderView(todayRecommentHeaderView);
        listView.setArrowImage(R.drawable.arrow_down2);
        Drawable loadingDrawable = getResources().getDrawable(R.drawable.pulldown_refresh_loading);
        listView.setLoadingDrawable(loadingDrawable);
        listView.setHeaderTextColor("#333333");

        // Toggled by setSubscribeVisible.
        subscribeLay = subscribeHeaderView.findViewById(R.id.subscribe_lay);

        todayLay = todayRecommentHeaderView.findViewById(R.id.today_lay);
        todayNameTv = (TextView) todayRecommentHeaderView.findViewById(R.id.today_name_tv);
        coverImage = (ImageView) todayRecommentHeaderView.findViewById(R.id.everyday_iv);
        playButton = (ImageView) todayRecommentHeaderView.findViewById(R.id.today_play);
        durationTv = (TextView) todayRecommentHeaderView.findViewById(R.id.today_time_tv);
        sizeTv = (TextView) todayRecommentHeaderView.findViewById(R.id.today_size_tv);
        sendButton = (ImageView) todayRecommentHeaderView.findViewById(R.id.today_send_iv);
        subscribeTv = (TextView) subscribeHeaderView.findViewById(R.id.tv_subscribe);
        sendLayout = (LinearLayout) findViewById(R.id.ll_send);
        // Hidden at start; the adapter receives this layout in initListView.
        sendLayout.setVisibility(View.GONE);
        guideView = (GuideView) findViewById(R.id.guideview);
    }

    private void initListView() {
        // The adapter gets sendLayout before it is attached, and listeners are set before the
        // loads begin.
        adapter.setSendLayout(sendLayout);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(this);
        listView.setPullLoadListener(this);
        subscribeTv.setOnClickListener(this);
        loadSubscribedSchedules();
        loadDailyStories();
        loadSchedules();

    }

    void loadSubscribedSchedules() {
        // Keeps only members whose device is known and has stoyscheme 1. The iterator removes the
        // others from the returned list in place.
        ArrayList<Member> watches = UserInfoUtils.getMembers();
        for (Iterator<Member> it = watches.iterator(); it.hasNext(); ) {
            Member watch = it.next();
            DeviceBean deviceBean = UserInfoUtils.getDevice(watch.user_id);
            if (deviceBean == null || deviceBean.stoyscheme != 1) {
                it.remove();
            }
        }

        // With no such watch, passing true hides the subscribe entry.
        if (watches.size() == 0) {//如果没有手表，则不显示订阅
            setSubscribeVisible(true);
        } else {
            //初始化可显示的订阅时间
            for (Member watch : watches) {
                // Only type 2 entries from each watch's local schedule list are collected, and a
                // null list is skipped.
                List<ScheduleStoryBean> watchSubscribes = LocalVariable.getInstance().getScheduleEveryday(watch.user_id);
                if (watchSubscribes != null) {
                    for (ScheduleStoryBean scheduleStoryBean : watchSubscribes) {
                        if (scheduleStoryBean.type == 2) {
                            scheduleBeans.add(scheduleStoryBean);

                        }
                    }
                }
            }
            //当前只要有一个订阅开关打开，就不显示订阅入口
            boolean result = true;
            // The entry stays hidden (true) when no schedule was found or when any schedule has
            // state 1. It shows only when schedules exist and none is on. Example: states 0 and 0
            // give false and the entry shows; states 0 and 1 give true.
            if (scheduleBeans.size() != 0) {
                result = false;
                for (ScheduleStoryBean scheduleStoryBean : scheduleBeans) {
                    if (scheduleStoryBean.state == 1) {
                        result = true;
                    }
                }
            }

            setSubscribeVisible(result);
        }

    }

    /**
     * Shows the stop icon only when the binder exists, is playing, and its current id equals the
     * today track's id; otherwise it shows the play icon. The caller must ensure currentTrack is
     * not null.
     */
    final void updatePlayButton() {
        if (musicBinder != null &&
                musicBinder.isPlaying() &&
                musicBinder.getCurrentMusicId() == currentTrack.id) {
            playButton.setImageResource(R.drawable.btn_ic_stop2);
        } else {
            playButton.setImageResource(R.drawable.btn_ic_play2);
        }
    }

    private void loadDailyStories() {
        StoryListCallback callback = new StoryListCallback(this);
        // Asks for page number page with 20 items per page. StoryListCallback gets this activity
        // to handle the reply.
        DailyStoryDataManager.requestDailyStories(this, page, pageSize, callback);
    }

    final void updateTodayView() {
        // On the first page with no today story, the card is hidden.
        if (page == 1 && currentTrack == null) {
            todayLay.setVisibility(View.GONE);
        }
        if (currentTrack != null) {
            durationTv.setText(Utils.formatLength(currentTrack.duration));
            sizeTv.setText(Utils.formatLength(currentTrack.amr_size));
            // Titles over 10 characters are cut to 10 plus "...", so a 14-character title shows
            // its first 10 characters followed by three dots.
            if (currentTrack.title.length() > 10) {
                todayNameTv.setText(currentTrack.title.substring(0, 10) + "...");
            } else {
                todayNameTv.setText(currentTrack.title);
            }

            // Cached in memory and on disk, with the default cover for an empty URI or a failed
            // load. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and NONE leaves the
            // image unscaled on decode.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.dailystory_default)
                    .showImageOnFail(R.drawable.dailystory_default)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            imageLoader.displayImage(currentTrack.sub_cover_img, coverImage, displayImageOptions);

            updatePlayButton();
        }

        // The list is redrawn even when there is no today track.
        adapter.notifyDataSetChanged();
    }

    private void loadSchedules() {
        // Same member filter as loadSubscribedSchedules.
        ArrayList<Member> watches = UserInfoUtils.getMembers();
        for (Iterator<Member> it = watches.iterator(); it.hasNext(); ) {
            Member watch = it.next();
            DeviceBean deviceBean = UserInfoUtils.getDevice(watch.user_id);
            if (deviceBean == null || deviceBean.stoyscheme != 1) {
                it.remove();
            }
        }

        // With no such watch, true hides the subscribe entry and no request is sent.
        if (watches.size() == 0) {//如果没有手表，则不显示订阅
            setSubscribeVisible(true);
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < watches.size(); i++) {
                sb.append(watches.get(i).user_id).append(",");
            }
            // The else branch guarantees at least one id, so a trailing comma always exists to
            // delete; ids 11 and 12 become "11,12".
            sb.deleteCharAt(sb.length() - 1);
            ScheduleCallback callback = new ScheduleCallback(this);
            // ScheduleCallback gets this activity to handle the reply.
            UserDataManager.requestSchedules(sb.toString(), "[2]", callback);
        }
    }


    /**
     * true sets the subscribe layout GONE and false makes it VISIBLE. Callers pass true when there
     * is no eligible watch or a subscription is already on.
     */
    private void setSubscribeVisible(boolean isVisible) {
        if (isVisible) {
            subscribeLay.setVisibility(View.GONE);
        } else {
            subscribeLay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding made in onCreate is always released, and the binder field is cleared.
        unbindService(serviceConnection);
        musicBinder = null;

        // Matches the registration in registerMusicReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh starts over at page 1 and reloads the remote schedules as well as the
        // stories.
        page = 1;
        loadMode = 1;
        loadSchedules();
        loadDailyStories();
    }

    @Override
    public void onLoadMore() {
        // Only the mode changes here; the request uses whatever value page currently holds.
        loadMode = 2;
        loadDailyStories();
    }

    @Override
    public void onClick(View v) {
        // The title back icon closes the screen. The title button and the subscribe link both open
        // the schedule screen after logging their own event.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.activity_base_title_right_iv://统计
                StatisticsUtils.onEvent("eveningstory", "eveningstorymanage");
                openScheduleSet();
                break;
            case R.id.tv_subscribe://统计
                StatisticsUtils.onEvent("eveningstory", "eveningstorysubscribe");
                openScheduleSet();
                break;
            case R.id.today_play:
                togglePlay();
                break;
            case R.id.today_send_iv:
                if (currentTrack != null) {
                    // Sending needs a today story; without one the tap does nothing.
                    StorySendDialog.sendToTimoDialog(this, currentTrack);
                }
                break;
        }
    }

    private void openScheduleSet() {
        // Builds the member list with the same stoyscheme filter and passes it as "members".
        Intent intent = new Intent(this, ScheduleSetActivity.class);
        ArrayList<Member> members = UserInfoUtils.getMembers();
        for (Iterator<Member> it = members.iterator(); it.hasNext(); ) {
            Member member = it.next();
            DeviceBean deviceBean = UserInfoUtils.getDevice(member.user_id);
            if (deviceBean == null || deviceBean.stoyscheme != 1) {
                it.remove();
            }
        }
        intent.putExtra("members", members);
        // With no loaded schedule, one type-2 default per member is added with state 0 and fixed
        // workday and weekend times. These defaults stay in scheduleBeans afterwards.
        // Integer.parseInt throws NumberFormatException for a non-numeric user_id.
        if (scheduleBeans.size() == 0) {
            for (int i = 0; i < members.size(); i++) {
                ScheduleStoryBean tempbean = new ScheduleStoryBean();
                tempbean.type = 2;
                tempbean.workday_time = 1260;
                tempbean.weekend_time = 1290;
                tempbean.user_id = Integer.parseInt(members.get(i).user_id);
                tempbean.state = 0;
                scheduleBeans.add(tempbean);
            }
        }
        intent.putExtra("scheduleBeans", scheduleBeans);
        intent.putExtra("fromPage", 1);
        // Request code 1 is handled in onActivityResult, where a result code of 12 reloads the
        // remote schedules.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 12) {
                    loadSchedules();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Expects musicBinder and currentTrack to be non-null. While another story plays, it is
     * stopped and today's story starts as a one-track list. While today's story plays, it pauses
     * and the icon flips at once. When idle, a different story is started fresh and the same story
     * resumes through autoStart.
     */
    private void togglePlay() {
        if (musicBinder.isPlaying()) {
            if (currentTrack.getId() != musicBinder.getCurrentMusicId()) {
                musicBinder.stopPlay();
                ArrayList<TrackBean> tmpTracks = new ArrayList<>();
                tmpTracks.add(currentTrack);
                MusicUtils.playMusic(this, 0, 0, musicBinder, tmpTracks, currentTrack.album, false);
            } else {
                musicBinder.pausePlay();
                playButton.setImageResource(R.drawable.btn_ic_play2);
            }
        } else {
            if (currentTrack.getId() != musicBinder.getCurrentMusicId()) {
                ArrayList<TrackBean> tmpTracks = new ArrayList<>();
                tmpTracks.add(currentTrack);
                MusicUtils.playMusic(this, 0, 0, musicBinder, tmpTracks, currentTrack.album, false);
            } else {
                musicBinder.autoStart();
            }
        }
    }

    /**
     * from picks which guide flag is saved (1, 2, 3 or 31), and other values save nothing. from is
     * then stored in loadMode, so buildPosition uses the 40dp offset for 1 and 25dp otherwise, and
     * the points go to guideView.
     */
    public void showGuide(int from, View... views) {
        if (from == 1) {
            LocalVariable.getInstance().saveShowGuide1(true);
        } else if (from == 2) {
            LocalVariable.getInstance().saveShowGuide2(true);
        } else if (from == 3) {
            LocalVariable.getInstance().saveShowGuide3(true);
        } else if (from == 31) {
            LocalVariable.getInstance().saveShowGuide31(true);
        }
        loadMode = from;
        guideView.setArrayPoint(from, buildGuidePositions(views));
    }

    /**
     * Builds one position object per view, in argument order.
     */
    private JSONArray buildGuidePositions(View... views) {
        int viewCounts = views.length;
        JSONArray positions = new JSONArray();
        for (int i = 0; i < viewCounts; i++) {
            positions.put(buildPosition(views[i]));
        }
        return positions;
    }

    /**
     * x is the view's horizontal centre in window coordinates. y is its vertical centre raised by
     * 40dp when loadMode is 1 and by 25dp otherwise. Example: a 60x40 view at (100, 300) with
     * loadMode 2 gives x 130 and y 320 minus dip2px(25). On JSONException the stack trace is
     * printed and the object is returned with whatever keys were already put.
     */
    private JSONObject buildPosition(View view) {
        JSONObject position = new JSONObject();
        int locations[] = new int[2];
        view.getLocationInWindow(locations);
        try {
            position.put("x", locations[0] + view.getWidth() / 2);
            if (loadMode == 1) {
                position.put("y", locations[1] + view.getHeight() / 2 - DensityUtil.dip2px(40.0F));
            } else if (loadMode == 2) {
                position.put("y", locations[1] + view.getHeight() / 2 - DensityUtil.dip2px(25.0F));
            } else {
                position.put("y", locations[1] + view.getHeight() / 2 - DensityUtil.dip2px(25.0F));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return position;
    }
}
