/*
 * Runs the story home tab. On creation it binds to the music playback service, finds the current
 * family member and runs the Wi-Fi guide, asks for voice-change info, and registers a local
 * receiver for playback broadcasts. The view is inflated once and kept, but every onCreateView
 * reloads the schedule and album data from the server, fills the album grid and the header
 * carousel, and picks which bedtime header to show from device data and a stored permission. The
 * right title icon follows the service's play state and is refreshed from the service connection,
 * onResume and broadcasts. Static helpers read the cached voice-change info to decide how
 * recording a new voice begins.
 */
package com.evrovan.upd.x1.fragment.story;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.ScheduleSetActivity;
import com.evrovan.upd.x1.activity.StoryDetailActivity;
import com.evrovan.upd.x1.adapter.story.StoryAlbumAdapter;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.CarouselBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.ScheduleStoryBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.bean.TrainingText;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.bean.VoiceChangeBean;
import com.evrovan.upd.x1.bean.VoicesItem;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.HttpManager;
import com.evrovan.upd.x1.dataManager.StoryHttpManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.download.DownloadManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.manager.WiFiGuideDialogManager;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.utils.AppMoudleUtils;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.views.GridViewWithHeaderAndFooter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 声音魔法app首页
 */

public class StoryTabFragment extends BasePageFragment implements View.OnClickListener {
    /**
     * Log tag used only by the playback receiver.
     */
    private String TAG = StoryTabFragment.class.getName();

    private GridViewWithHeaderAndFooter gridView;
    private LayoutInflater mInflater;

    // 下载故事入口
    private ImageView activity_base_title_left_iv;
    private ImageView status_bar;
    // 音乐播放按钮
    private ImageView rightIv;

    //头部活动
    private ImageView iv_story_ad;
    private ImageView iv_story_ad_label;

    /**
     * Public and static, so other screens can reuse the same options. The one default story image
     * covers loading, empty URI and failure. RGB_565 uses two bytes per pixel instead of four, and
     * ImageScaleType.NONE stops the loader from downscaling.
     */
    public static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.story_default)
            .showImageOnLoading(R.drawable.story_default)
            .showImageOnFail(R.drawable.story_default)
            .imageScaleType(ImageScaleType.NONE)
            .bitmapConfig(Bitmap.Config.RGB_565).build();//设置图片的解码类型

    private ArrayList<TrackBean> trackList;
    private StoryAlbumAdapter albumAdapter;
    private List<AlbumBean> albumList;
    private List<CarouselBean> carouselList = new ArrayList<>();


    private MusicService.MusicBinder musicBinder;
    /**
     * Index of the current track, taken from UPDATE_CURRENT_MUSIC broadcasts. The STOP_LAST_MUSIC
     * branch compares it with the last list index.
     */
    private int currentMusic;
    private ProgressReceiver progressReceiver;
    private Context mContext;

    //开启wifi引导对话框
    private WiFiGuideDialogManager wifiGuideDialogManager;
    /**
     * Sent as the "sleepstorytype" extra to the sleep story page: 0 for the classic entry and 1
     * for the magic entry.
     */
    public static int CLASSIC_STORY = 0;
    public static int MAGIC_STORY = 1;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so mContext is set by the time onCreate binds the service
        // and reads data.
        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding is asynchronous, so musicBinder stays null until onServiceConnected. Every later
        // use checks for null or depends on the button state that binding sets.
        connectToMusicService();
        initData();
        registerReceiver();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // view survives across onCreateView calls, so initView runs only once, but setupView runs
        // every time and requests the data again.
        if (view == null) {
            // Inflated with a null parent, so the container gives no layout params to the root.
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_tab_story, null);
            initView(view);
        }
        setupView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This layout draws its own title icons, so the host's shared title bar is hidden.
        caller.activity_base_title.setVisibility(View.GONE);
    }

    /**
     * 连接音乐服务
     */
    private void connectToMusicService() {
        Intent intent = new Intent(mContext, MusicService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running. The binding lasts
        // until onDestroy unbinds it.
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 首页初始化数据
     */
    private void initData() {
        wifiGuideDialogManager = WiFiGuideDialogManager.newInstance(getActivity());
        members = FamilyUtils.getBindBabyList();
        // If several members share currentUserId, the last one wins. A null currentUserId matches
        // nobody.
        for (UserInfo.Member member : members) {
            if (FamilyManager.currentUserId != null) {
                if (FamilyManager.currentUserId.equals(member.user_id)) {
                    currentMember = member;
                }
            }
        }
        // currentMember starts as an empty Member at construction, so this branch runs even when
        // no member id matched.
        if (currentMember != null) {
            wifiGuideDialogManager.execute(currentMember);
        }
        //发送请求获取变声信息
        StoryHttpManager.getVoiceChangeInfo(getContext(), null);
    }


    private void registerReceiver() {
        progressReceiver = new ProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        filter.addAction("com.evrovan.upd.x1.music.pause.broadcast");
        filter.addAction("com.evrovan.upd.x1.music.play.broadcast");
        filter.addAction("com.evrovan.upd.x1.music.STOP_LAST_MUSIC");
        filter.addAction("com.evrovan.x1.tcp.action.permission");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside the app arrive.
        // onDestroy removes the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver, filter);
    }

    private RelativeLayout rl_story_home_no_bedtime;
    private RelativeLayout rl_story_home_bedtime;

    /**
     * 初始化页面
     *
     * @param view
     */
    private void initView(View view) {
        activity_base_title_left_iv = (ImageView) view.findViewById(R.id.activity_base_title_left_iv);
        status_bar = (ImageView) view.findViewById(R.id.status_bar);
        rightIv = (ImageView) view.findViewById(R.id.activity_base_title_right_iv);
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gridview_all_of_albums);
        // Uses mInflater, which onCreateView assigns before it calls initView. Calling this method
        // any earlier would dereference null.
        View headView = mInflater.inflate(R.layout.story_home_header, null);
        iv_story_ad = (ImageView) headView.findViewById(R.id.iv_story_ad);
        iv_story_ad_label = (ImageView) headView.findViewById(R.id.iv_story_ad_label);
        rl_story_home_no_bedtime = (RelativeLayout) headView.findViewById(R.id.rl_story_home_no_bedtime);
        rl_story_home_bedtime = (RelativeLayout) headView.findViewById(R.id.rl_story_home_bedtime);
        gridView.addHeaderView(headView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> map = new HashMap();
                map.put("albumid", "" + albumList.get(position).id);
                map.put("albumtype", "" + albumList.get(position).album_type);

                // Logs the album click with its id before it opens the album page.
                TracLog.opClick("story", "storyalbum" + albumList.get(position).id);
                if (position >= albumList.size()) {
                    return;
                }
                Bundle b = new Bundle();
                // The chosen album goes to the storyalbum page as a Serializable under the
                // "AlbumBean" key.
                b.putSerializable("AlbumBean", albumList.get(position));
                EasyPageManager.storyalbum.showMyPage(mActivity, b);
            }
        });

        tv_story_set = (TextView) view.findViewById(R.id.tv_story_set);

        // Sizes the status_bar placeholder to the system status bar height, so the title clears
        // it.
        StatusBarUtils.setStatusBarHeight(getActivity(), status_bar);
    }

    /**
     * 设置页面显示
     */
    private void setupView() {
        rightIv.setImageResource(R.drawable.selector_story_player);
        // Pending downloads restart only on Wi-Fi.
        if (NetUtils.isWifi()) {
            DownloadManager.getInstance().start();
        }
        // Both requests run asynchronously, so their results land in callbacks after this method
        // returns.
        getScheduleInfo();
        getAllStory();
        // The bedtime header is shown by default, and all three views change together when
        // isShowStoryHeader says no.
        tv_story_set.setVisibility(View.VISIBLE);
        rl_story_home_bedtime.setVisibility(View.VISIBLE);
        rl_story_home_no_bedtime.setVisibility(View.GONE);

        if (isShowStoryHeader() == false) {
            tv_story_set.setVisibility(View.GONE);
            rl_story_home_bedtime.setVisibility(View.GONE);
            rl_story_home_no_bedtime.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 判断是否显示定时故事设置
     */
    private boolean isShowStoryHeader() {
        // Keeps only babies whose device bean exists and has stoyscheme 1. Example: of three
        // babies, one has no device and one has stoyscheme 0, so one remains and the permission
        // check still runs.
        ArrayList<UserInfo.Member> bindBabyList = FamilyUtils.finBindBaby();
        Iterator<UserInfo.Member> iterator = bindBabyList.iterator();
        while (iterator.hasNext()) {
            UserInfo.Member member = iterator.next();
            DeviceBean deviceBean = FamilyUtils.getDeviceBean(member.user_id);
            if (deviceBean == null) {
                iterator.remove();
            } else {
                if (deviceBean.stoyscheme != 1) {
                    iterator.remove();
                }
            }
        }

        if (bindBabyList.size() == 0) {
            return false;
        }
        // True only when at least one baby survived the filter, the series check passes, and the
        // managed permission for the local permission value is "1".
        if (FamilyUtils.hasTimoExceptT1M2Series() && LocalVariable.getInstance().getManagePermission(LocalVariable.getInstance().getLocalPermission()).equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the service connects there is nothing to refresh; onServiceConnected calls
        // setRightBtn itself.
        if (musicBinder != null) {
            musicBinder.notifyActivity();
            setRightBtn();
        }
        //发送请求获取变声信息
        StoryHttpManager.getVoiceChangeInfo(getContext(), null);
    }

    private void setRightBtn() {
        // Three states. Without a binder or before anything has played, the play icon is hidden
        // and the download icon shown. While playing, the animated icon shows. Otherwise the
        // static play icon shows. Only the first branch touches the left icon.
        if (musicBinder == null || !musicBinder.getIfPlayed()) {
            if (rightIv != null) {
                rightIv.setVisibility(View.GONE);
                activity_base_title_left_iv.setVisibility(View.VISIBLE);
            }
        } else if (musicBinder.isPlaying()) {
            if (rightIv != null) {
                rightIv.setVisibility(View.VISIBLE);
                // Builds a resource URI from the drawable id, so ImageLoader can load the
                // animation like any other image.
                Uri uri = Uri.parse("res://drawable/" + R.drawable.story_gif_animation);
                ImageLoader.showImage(getActivity(), rightIv, uri);
            }
        } else {
            if (rightIv != null) {
                rightIv.setVisibility(View.VISIBLE);
                rightIv.setImageResource(R.drawable.play_home_static);
            }
        }
    }

    /**
     * 刷新listview数据列表
     */
    public void refreshAllView(List<AlbumBean> list) {
        // A null or empty result leaves the grid as it is. The adapter is built for each new list
        // object; the same list again just triggers notifyDataSetChanged.
        if (list != null && list.size() > 0) {
            boolean listChanged = albumList != list;
            albumList = list;
            if (albumAdapter == null || listChanged) {

                albumAdapter = new StoryAlbumAdapter(mActivity, albumList);
                gridView.setAdapter(albumAdapter);
            } else {
                albumAdapter.notifyDataSetChanged();
            }
        }
    }

    private TextView tv_story_set;
    private List<UserInfo.Member> members = new ArrayList<>();
    private UserInfo.Member currentMember = new UserInfo.Member();
    private ArrayList<ScheduleStoryBean> scheduleStoryBeans = new ArrayList<>();

    /**
     * 获取定时播放信息
     */
    private void getScheduleInfo() {
        // Joins member ids with commas and trims the trailing comma. Ids 12 and 34 become "12,34,"
        // then "12,34". With no members the string stays empty and nothing is trimmed.
        StringBuilder user = new StringBuilder();
        for (int j = 0; j < members.size(); j++) {
            user.append(members.get(j).user_id).append(",");
        }
        if (!TextUtils.isEmpty(user)) {
            user.deleteCharAt(user.length() - 1);
        }

        HttpListener requestCallback = new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                try {
                    // A successful response replaces the cached schedules. Any exception from the
                    // cast or the loop is swallowed, which can leave the list empty or part
                    // filled.
                    scheduleStoryBeans.clear();
                    ArrayList<ScheduleStoryBean> beans = (ArrayList<ScheduleStoryBean>) result[0];
                    for (ScheduleStoryBean info : beans) {
                        scheduleStoryBeans.add(info);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Object... error) {

            }
        };

        // Asks for schedules of type 2, the same type onClick gives to the default beans it
        // builds.
        HttpManager.getEverydaySchedules(user.toString(), "[2]", requestCallback);
    }


    /**
     * 获取故事大全信息
     */
    private void getAllStory() {
        HttpListener requestCallback = new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                // result[0] is the album list. An optional result[1] holds carousel entries, and
                // only the first entry is shown in the header.
                refreshAllView((List<AlbumBean>) result[0]);
                carouselList.clear();
                if (result.length == 2) {
                    if (result[1] != null) {
                        carouselList.addAll((Collection<? extends CarouselBean>) result[1]);
                    }
                }
                if (carouselList != null && carouselList.size() > 0) {
                    CarouselBean carouselBean = carouselList.get(0);
                    iv_story_ad.setVisibility(View.VISIBLE);
                    iv_story_ad_label.setVisibility(View.VISIBLE);
                    // With an empty picture URL the ad view is still shown but gets no image
                    // loaded.
                    if (!TextUtils.isEmpty(carouselBean.picture)) {
                        Uri uri = Uri.parse(carouselBean.picture);
                        // The corner radius is 8 dp converted to pixels for the current screen
                        // density.
                        ImageLoader.showRounderImage(getActivity(), iv_story_ad, uri, R.drawable.icon_photo, DensityUtil.dip2px(8.0F));
                    }
                } else {
                    iv_story_ad.setVisibility(View.GONE);
                    iv_story_ad_label.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Object... error) {

            }
        };
        // Failure is ignored, so the grid and the header keep whatever they showed before.
        StoryHttpManager.getMediaAlbums(mContext, null, requestCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_back_iv:
                back();

                break;

            case R.id.activity_base_title_left_iv:
                TracLog.opClick("story", "storyhomedownload", null);
                EasyPageManager.downloadstory.showMyPage(getActivity());
                break;

            case R.id.activity_base_title_right_iv:
            // The right icon and the right_gv view both open the player detail page.
            case R.id.activity_base_title_right_gv:
                TracLog.opClick("story", "storyhomeplay");
                startPlayInfo();
                break;
            case R.id.iv_story_ad:
                if (carouselList != null && carouselList.size() > 0) {
                    // Opens the first carousel entry's trimmed redirect address with ACTION_VIEW,
                    // leaving the system to pick a handler.
                    Uri uri = Uri.parse(carouselList.get(0).android_redirect_to.trim());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.iv_story_home_classic:
                TracLog.opClick("story", "storyeveningstory", null);
                Bundle b1 = new Bundle();
                b1.putInt("sleepstorytype", CLASSIC_STORY);
                EasyPageManager.sleepstory.showMyPage(getActivity(), b1);
                break;
            case R.id.iv_story_home_magic:
                TracLog.opClick("story", "homestorymagic", null);
                Bundle b2 = new Bundle();
                b2.putInt("sleepstorytype", MAGIC_STORY);
                EasyPageManager.sleepstory.showMyPage(getActivity(), b2);
                break;
            case R.id.tv_story_set:
                TracLog.opClick("story", "storyset", null);
                // The cached everyday schedule of the first member is read here but used only in
                // the single-member branch.
                ArrayList<ScheduleStoryBean> storyBeanList = LocalVariable.getInstance().getScheduleEveryday(members.get(0).user_id);

                // One member goes straight to the schedule helper with type 2. Several members
                // open ScheduleSetActivity with a filtered baby list.
                if (members != null && members.size() == 1) {
                    AppMoudleUtils.goToScheduleSetActivity(getActivity(), storyBeanList, members.get(0), 2);
                } else if (members != null && members.size() > 1) {
                    Intent intent = new Intent(getActivity(), ScheduleSetActivity.class);
                    // 只保留支持定时故事且非T1的宝贝
                    ArrayList<UserInfo.Member> bindBabyList = FamilyUtils.finBindBaby();
                    Iterator<UserInfo.Member> iterator = bindBabyList.iterator();
                    while (iterator.hasNext()) {
                        UserInfo.Member member = iterator.next();
                        DeviceBean deviceBean = FamilyUtils.getDeviceBean(member.user_id);
                        if (deviceBean == null) {
                            iterator.remove();
                        } else {
                            // Stricter than isShowStoryHeader: this also drops devices whose
                            // product_version equals the ProductionVersionType.T1 value.
                            if (deviceBean.stoyscheme != 1 || deviceBean.product_version == Constants.ProductionVersionType.T1.getValue()) {
                                iterator.remove();
                            }
                        }
                    }
                    intent.putExtra("members", bindBabyList);
                    // Defaults are built only when the server returned no schedules: type 2,
                    // workday_time 21*60 = 1260, weekend_time 21*60+30 = 1290, state 0. They are
                    // added to the field, so later clicks reuse them. A user_id that is not
                    // numeric makes parseInt throw.
                    if (scheduleStoryBeans.size() == 0) {
                        for (int i = 0; i < bindBabyList.size(); i++) {
                            ScheduleStoryBean scheduleStoryBean = new ScheduleStoryBean();
                            scheduleStoryBean.type = 2;
                            scheduleStoryBean.workday_time = 21 * 60;
                            scheduleStoryBean.weekend_time = 21 * 60 + 30;
                            scheduleStoryBean.user_id = Integer.parseInt(bindBabyList.get(i).user_id);
                            scheduleStoryBean.state = 0;
                            scheduleStoryBeans.add(scheduleStoryBean);
                        }
                    }
                    intent.putExtra("scheduleBeans", scheduleStoryBeans);
                    intent.putExtra("fromPage", 1);
                    // Opens the schedule editor with request code 1. The extras carry the filtered
                    // members, the schedules and fromPage 1.
                    startActivityForResult(intent, 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 播放信息
     */
    private void startPlayInfo() {
        // Play 0 together with the binder's track list, album, current index and progress lets the
        // detail page continue the session already playing.
        Intent intent = new Intent(mContext, StoryDetailActivity.class);
        intent.putExtra("Play", 0);
        intent.putExtra("TrackList", (Serializable) musicBinder.getMusicList());
        intent.putExtra("AlbumBean", musicBinder.getAlbumBean());
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", musicBinder.getCurrentMusic());
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", musicBinder.getCurrentProcess());
        startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // serviceConnection is set when the object is created, so this always unbinds. It pairs
        // with the bindService call in onCreate.
        if (serviceConnection != null) {
            mContext.unbindService(serviceConnection);
        }
        if (musicBinder != null) {
            musicBinder = null;
        }
        if (progressReceiver != null) {
            // Removes the receiver that onCreate registered, so broadcasts stop reaching this
            // fragment once it is destroyed.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
        }
    }

    /**
     * 音乐服务连接
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on MusicService handing back its MusicBinder from onBind. Once it is
            // stored, the right button is brought up to date.
            musicBinder = (MusicService.MusicBinder) service;
            setRightBtn();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Non-static inner class, so it reads and updates the fragment's musicBinder, currentMusic and
     * right button.
     */
    class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC".equals(action)) {
                // A broadcast without the extra resets the index to 0.
                currentMusic = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC", 0);
            } else if ("com.evrovan.upd.x1.music.STOP_LAST_MUSIC".equals(action)) {
                // Acts only when the stopped track is the last in the list. For example, with 5
                // tracks, currentMusic must be 4. Nothing happens while musicBinder is null.
                if (musicBinder != null && musicBinder.getMusicList() != null && currentMusic == musicBinder.getMusicList().size() - 1) {
                    LogUtil.e(TAG, "ACTION_STOP_LAST_MUSIC");
                    setRightBtn();
                    musicBinder.pausePlay();
                }
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action) || "com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action) || "com.evrovan.upd.x1.music.pause.broadcast".equals(action) || "com.evrovan.upd.x1.music.play.broadcast".equals(action)) {
                setRightBtn();
            }
        }
    }


    /**
     * 获取已完成的变声列表
     *
     * @return
     */
    public static ArrayList<VoicesItem> getFinishList() {
        // Keeps only voices whose finish flag is 1. With no cached info or no voices it returns an
        // empty list, never null.
        ArrayList<VoicesItem> list = new ArrayList<>();
        VoiceChangeBean voiceChangeBean = LocalVariable.getInstance().getVoiceChangeInfo();
        if (voiceChangeBean != null) {
            ArrayList<VoicesItem> voices = voiceChangeBean.getVoices();
            if (voices != null) {
                for (VoicesItem voicesItem : voices) {
                    if (voicesItem.getFinish() == 1) {
                        list.add(voicesItem);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 获取未完成的录音
     *
     * @return
     */
    public static long getUnfinishVoice() {
        // -1 means no unfinished recording. A training id is returned only when the unfinished
        // flag is 1.
        long trainingId = -1;
        VoiceChangeBean voiceChangeBean = LocalVariable.getInstance().getVoiceChangeInfo();
        if (voiceChangeBean != null) {
            TrainingText trainingtext = voiceChangeBean.getTraining_texts();
            if (trainingtext != null) {
                int unfinished = trainingtext.getUnfinished();
                if (unfinished == 1) {
                    trainingId = trainingtext.getTraining_id();
                } else {
                    trainingId = -1;
                }
            }
        }
        return trainingId;
    }

    private static void delTrain(long trainingId, final Context context, final Activity activity) {
        // Deletes the unfinished training, and the preview page opens only once the deletion
        // succeeds. On failure nothing happens.
        StoryHttpManager.delVoiceTrain(context, trainingId, new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                EasyPageManager.voicechangerpreview.showMyPage(activity);
            }

            @Override
            public void onFailure(Object... error) {

            }
        });
    }

    private static void jump(final Context context, final Activity activity) {
        final long trainingId = getUnfinishVoice();
        if (trainingId != -1) {
            // If an unfinished training exists, ok opens the preview page as it is, and cancel
            // deletes the training first. With no unfinished training the preview opens at once.
            CommonDialog.showTwoListenerDialog(context, "您上次还有未完成的录音\n要继续录制吗", "重新录音", "继续录制", new CommonDialog.CallBack() {
                @Override
                public void ok() {
                    EasyPageManager.voicechangerpreview.showMyPage(activity);
                }

                @Override
                public void cancel() {
                    delTrain(trainingId, context, activity);
                }
            });
        } else {
            EasyPageManager.voicechangerpreview.showMyPage(activity);
        }
    }

    public static void recordNewVoice(final Context context, final Activity activity) {
        // The voice cap is read once here and checked in both branches below. This reads the
        // cached voice-change info without a null check.
        final int maxNum = LocalVariable.getInstance().getVoiceChangeInfo().getMax_voice_number();
        boolean isMatch = true;
        // Each device's deviceauth is checked. One string longer than 12 characters with '1' at
        // index 11 sets isMatch false. Example: a 13-character value with '1' there skips the
        // notice dialog.
        for (DeviceBean deviceBean : Constants.aui.deviceBeans) {
            char[] chars = deviceBean.deviceauth.toCharArray();
            if (chars != null && chars.length > 12) {
                if (chars[11] == '1') {
                    isMatch = false;
                }
            }
        }
        // When no device matched, a notice dialog comes first and its ok runs the same cap check.
        // Otherwise the cap check runs at once.
        if (isMatch) {
            CommonDialog.showTwoListenerDialog(context, "宝贝手表暂不支持魔法变声故事，录制声音后您可以在App端使用。变声故事具体支持机型详见常见问题", "暂不录制", "继续录制", new CommonDialog.CallBack() {
                @Override
                public void ok() {
                    // A null voice list counts as having room. With maxNum 5, four stored voices
                    // go on to jump and five show the limit toast.
                    if (LocalVariable.getInstance().getVoiceChangeInfo().getVoices() == null || LocalVariable.getInstance().getVoiceChangeInfo().getVoices().size() < maxNum) {
                        jump(context, activity);
                    } else {
                        ToastUtil.showShort("声音库已达到最大值，请清理多余的变声后再进行录音");
                    }
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            if (LocalVariable.getInstance().getVoiceChangeInfo().getVoices() == null || LocalVariable.getInstance().getVoiceChangeInfo().getVoices().size() < maxNum) {
                jump(context, activity);
            } else {
                ToastUtil.showShort("声音库已达到最大值，请清理多余的变声后再进行录音");
            }
        }
    }
}
