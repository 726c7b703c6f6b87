/*
 * Shows one story track from a list and drives its playback through a bound music service,
 * including switching between the track's original audio and alternative voice versions of it.
 * onCreate reads the track list, index, position and optional voice from the launching Intent;
 * when no album arrives, it first fetches the track by id and then binds the service. The service
 * connection callback starts playback and syncs the buttons. Playback state comes back as local
 * broadcasts, which ProgressReceiver turns into progress, duration and button updates. Voice
 * choices rewrite the current track's play URL inside musicList before the list goes to
 * MusicUtils, so currentMusicOriUrl keeps the original URL for switching back.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.bean.VoicesItem;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.StoryHttpManager;
import com.evrovan.upd.x1.dialog.StorySendDialog;
import com.evrovan.upd.x1.download.DownloadListener;
import com.evrovan.upd.x1.download.DownloadManager;
import com.evrovan.upd.x1.download.DownloadTask;
import com.evrovan.upd.x1.download.DownloadTempFileThread;
import com.evrovan.upd.x1.fragment.story.StoryTabFragment;
import com.evrovan.upd.x1.media.MediaPlayerFactory;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.music.MusicUtils;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.FormatHelperUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoryDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private ProgressReceiver progressReceiver;
    private ImageView iv_head, iv_start, iv_previous, iv_next, iv_mode, iv_sendtotimo, iv_download;
    private TextView tvDuration, tvTimeElapsed;
    private SeekBar pbDuration;
    private AlbumBean albumBean;
    private TrackBean trackBean;
    /**
     * Track id from the Intent, -1 when absent; read only by getStoryInfo when no album was
     * passed.
     */
    private int trackId;
    /**
     * Track list handed to the service; index currentMusic picks the shown track. Entries' play
     * URLs get overwritten with voice URLs or local file paths while a voice is chosen.
     */
    private List<TrackBean> musicList;

    private static String TAG = "StoryDetailActivity";
    private Bitmap sentBitmap;

    /**
     * 是否播放
     */
    private int play;
    /**
     * Last duration in milliseconds from an UPDATE_DURATION broadcast; the seek bar's max is this
     * divided by 1000, so the bar counts seconds.
     */
    private int currentMax;
    /**
     * Header item views keyed by voice id, with key -1 reserved for the original-voice item;
     * filled by setupView and read by refreshMagicIcon to restyle the current choice.
     */
    private HashMap<Long, View> magicViews = new HashMap<Long, View>();

    private ImageLoader imageLoader;
    private ProgressBar view_loading;

    /**
     * Intended play state: onClick flips it before play() reads it, and the broadcasts reset it
     * from what the service reports.
     */
    private boolean isPlaying = false;
    private LinearLayout ll_magic_header;
    private TextView tv_magic_title;
    /**
     * Replaced in initData by the list from StoryTabFragment.getFinishList(), which setupView and
     * refreshMagicIcon iterate.
     */
    private ArrayList<VoicesItem> voiceList = new ArrayList<VoicesItem>();

    /**
     * Intent extra key for the index into the TrackList extra; defaults to 0.
     */
    public static final String CURRENT_MUSIC = "com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC";

    public static final String MUSIC_LENGTH = "com.evrovan.upd.x1.activity.StoryDetailActivity.MUSIC_LENGTH";

    /**
     * Intent extra key for the start position in milliseconds; defaults to 0.
     */
    public static final String CURRENT_POSITION = "com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION";

    /**
     * Playback position in milliseconds, kept current by UPDATE_PROGRESS broadcasts; setProgress
     * and the receiver divide it by 1000 for the seek bar.
     */
    private int currentPosition;
    private int currentMusic;
    private MusicService.MusicBinder musicBinder;
    /**
     * Null means the original audio is chosen; otherwise it is the voice to play, and every change
     * is also pushed into the binder.
     */
    private VoicesItem choiceVoiceItem;
    /**
     * Original play URL of the current track, captured before any voice URL replaces it, so the
     * original-voice item can put it back.
     */
    private String currentMusicOriUrl = "";

    /**
     * Shared instance from MediaPlayerFactory; here it is only started when prepared and stopped
     * in onPause.
     */
    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_detail);
        // initView must run first, because initData may call disableEverything and the later steps
        // all touch these views.
        initView();
        initData();
        // If the album is still being fetched, albumBean is null here and setupView hides the
        // voice header; the fetch's success handler runs setupView again.
        setupView();
        registerReceiver();
    }

    /**
     * Re-enables only mode, download and send; next, previous and start are re-enabled through
     * setNextOrPreviousBtn and the progress broadcasts.
     */
    private void enableEverything() {
        iv_mode.setEnabled(true);
        iv_download.setEnabled(true);
        iv_sendtotimo.setEnabled(true);
    }

    /**
     * Used while the track is fetched by id, so no control acts on a null trackBean or binder.
     */
    private void disableEverything() {
        iv_next.setEnabled(false);
        iv_previous.setEnabled(false);
        iv_start.setEnabled(false);
        iv_sendtotimo.setEnabled(false);
        iv_mode.setEnabled(false);
        iv_download.setEnabled(false);
    }


    private void initView() {
        iv_head = (ImageView) findViewById(R.id.iv_head);
        iv_start = (ImageView) findViewById(R.id.iv_start);
        iv_previous = (ImageView) findViewById(R.id.iv_previous);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        iv_mode = (ImageView) findViewById(R.id.iv_mode);
        iv_sendtotimo = (ImageView) findViewById(R.id.iv_sendtotimo);

        tvDuration = (TextView) findViewById(R.id.tv_duration);
        pbDuration = (SeekBar) findViewById(R.id.pb_duration);
        tvTimeElapsed = (TextView) findViewById(R.id.tv_time_elapsed);

        iv_download = (ImageView) findViewById(R.id.iv_download);

        ll_magic_header = (LinearLayout) findViewById(R.id.ll_magic_header);
        view_loading = (ProgressBar) findViewById(R.id.view_loading);
        tv_magic_title = (TextView) findViewById(R.id.tv_magic_title);
        // The voice title stays hidden until setupView finds an album whose album_type is 1.
        tv_magic_title.setVisibility(View.GONE);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The shared player gets the prepared listener so it starts as soon as it is prepared.
            mMediaPlayer = MediaPlayerFactory.getInstance();
            mMediaPlayer.setOnPreparedListener(preparedListener);

            // A value of 1 makes onServiceConnected start playback; the default is -1.
            play = intent.getIntExtra("Play", -1);
            trackId = intent.getIntExtra("trackId", -1);
            // Stays null without a TrackList extra; trackBean is then only set after getStoryInfo
            // succeeds.
            musicList = (List<TrackBean>) intent.getSerializableExtra("TrackList");
            choiceVoiceItem = (VoicesItem) intent.getSerializableExtra("VoiceItem");
            albumBean = (AlbumBean) intent.getSerializableExtra("AlbumBean");
            currentMusic = intent.getIntExtra(CURRENT_MUSIC, 0);
            currentPosition = getIntent().getIntExtra(CURRENT_POSITION, 0);
            // Bounds check on the index: with 3 tracks, currentMusic 3 leaves trackBean null.
            if (musicList != null && musicList.size() > currentMusic) {
                trackBean = musicList.get(currentMusic);
                // Records the original URL before any voice substitution can overwrite it.
                setOriUrl(trackBean.getPlay_url_64());
            }
        }

        imageLoader = ImageLoader.getInstance();
        voiceList = StoryTabFragment.getFinishList();
        // No album means the launch carried only a trackId, so the controls stay disabled until
        // the track arrives; otherwise the service binding can start at once.
        if (albumBean == null) {
            disableEverything();
            getStoryInfo();
        } else {
            connectToMusicService();
        }
    }

    private void setOriUrl(String playUrl64) {
        // Precondition: playUrl64 must not be null, because String's copy constructor throws
        // NullPointerException on null.
        currentMusicOriUrl = new String(playUrl64);
    }

    /**
     * 获取故事详情
     */
    private void getStoryInfo() {
        StoryHttpManager.getStoryInfo(this, trackId, new HttpListener() {
            @Override
            public void onSuccess(Object... object) {
                // The first callback argument is the fetched track; its album becomes albumBean,
                // so the following setupView shows the voice header when album_type is 1.
                trackBean = (TrackBean) object[0];
                setOriUrl(trackBean.getPlay_url_64());
                albumBean = trackBean.album;
                // Builds a one-track list, so the service plays only this track and both index
                // checks see size 1.
                musicList = new ArrayList<TrackBean>();
                musicList.add(trackBean);
                // play = 1 with position 0 makes onServiceConnected start this track from its
                // beginning.
                play = 1;
                currentMusic = 0;
                currentPosition = 0;
                connectToMusicService();
                enableEverything();
                setupView();
                setProgress();
            }

            // On failure, nothing is undone: the controls disabled in initData stay disabled.
            @Override
            public void onFailure(Object... object) {

            }
        });
    }

    /**
     * 连接上musicService
     */
    private void connectToMusicService() {
        // BIND_AUTO_CREATE creates the service if it is not running; onDestroy unbinds only when
        // musicBinder was set.
        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * All code that uses musicBinder assumes this connection has already delivered the binder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // setPlay runs before the button updates so they reflect the newly started playback;
            // setPlayBtn also registers autoChangeListener with the binder.
            musicBinder = (MusicService.MusicBinder) service;
            if (play == 1) {
                setPlay();
            }
            setNextOrPreviousBtn();
            setPlayBtn();
            setMode();
        }
    };


    /**
     * 开启播放音乐，点击过来时已经开始播放
     */
    private void setPlay() {
        // With a chosen voice, its URL is fetched first and playMagic takes over; otherwise the
        // plain track is played through MusicUtils.
        if (choiceVoiceItem != null) {
            view_loading.setVisibility(View.VISIBLE);
            musicBinder.setChoiceVoiceItem(choiceVoiceItem);
            getVoiceUrl(choiceVoiceItem.getVoice_id(), choiceVoiceItem);
        } else if (musicList != null && musicList.size() > currentMusic) {
            // If the service is playing a different track id, it is stopped and this index starts
            // from 0.
            if (musicBinder.isPlaying()) {
                //如果上次的歌曲与新的一首不一样，停止上次的播放新的
                if (musicList.get(currentMusic).getId() != musicBinder.getCurrentMusicId()) {
                    musicBinder.stopPlay();
                    MusicUtils.playMusic(this, currentMusic, 0, musicBinder, musicList, albumBean, false);
                } else {
                    if (choiceVoiceItem == null) {
                        //如果上次的音乐和当前的音乐一样，但是没有choiceitem，说明是从原音转成的音乐，也要切换
                        musicBinder.stopPlay();
                        MusicUtils.playMusic(this, currentMusic, 0, musicBinder, musicList, albumBean, false);
                    } else {
                        //沿用当前正在播放的变声
                        if (musicBinder.getChoiceVoiceItem() != null) {
                            choiceVoiceItem = musicBinder.getChoiceVoiceItem();
                            refreshMagicIcon();
                        }
                    }
                }
            } else {
                // When not playing, a different track starts from 0 and the same track resumes at
                // currentPosition, e.g. an extra of 45000 resumes at 45 s.
                if (musicList.get(currentMusic).getId() != musicBinder.getCurrentMusicId()) {
                    MusicUtils.playMusic(this, currentMusic, 0, musicBinder, musicList, albumBean, false);
                } else {
                    MusicUtils.playMusic(this, currentMusic, currentPosition, musicBinder, musicList, albumBean, false);
                }
            }
        }
    }

    /**
     * Created on the first cache miss in playMagic, reused after that, and stopped in onDestroy.
     */
    private DownloadTempFileThread tempFileThread;

    /**
     * 播放MagicVoice
     */

    private void playMagic(VoicesItem item) {
        try {
            // The spinner stays and start stays disabled until an UPDATE_PROGRESS or
            // UPDATE_CURRENT_MUSIC broadcast, or a failure handler, resets them.
            view_loading.setVisibility(View.VISIBLE);
            iv_start.setEnabled(false);

            // Looks up the temp-file task for this voice and track; status STATUS_DOWNLOADED means
            // task.path names a local file.
            DownloadTempFileThread.Task task = DownloadTempFileThread.getTask(item, trackBean);

            //如果本地存在
            if (null != task && task.status == DownloadTask.STATUS_DOWNLOADED) {

                // Each branch below writes the local path into the current track before calling
                // playMagicMusic, so the service reads the file; if the same track is already
                // playing from that same path, nothing restarts.
                if (null != musicList && musicList.size() > currentMusic) {
                    if (musicBinder.isPlaying()) {
                        //如果上次的歌曲与新的一首不一样，停止上次的播放放新的
                        if (musicList.get(currentMusic).getId() != musicBinder.getCurrentMusicId()) {
                            musicBinder.stopPlay();
                            //替换playurl
                            musicList.get(currentMusic).setPlay_url_64(task.path);
                            MusicUtils.playMagicMusic(this, currentMusic, 0, musicBinder, musicList, albumBean, false);
                        } else {
                            //如果tempfile地址与正在播放的不一样，停止上次的播放放新的
                            if (!task.path.equals(musicList.get(currentMusic).getPlay_url_64())) {
                                musicBinder.stopPlay();
                                //替换playurl
                                musicList.get(currentMusic).setPlay_url_64(task.path);
                                MusicUtils.playMagicMusic(this, currentMusic, 0, musicBinder, musicList, albumBean, false);
                            }
                        }
                    } else {
                        // Not playing: a different track starts from 0 with the local file.
                        if (musicList.get(currentMusic).getId() != musicBinder.getCurrentMusicId()) {
                            //替换playurl
                            musicList.get(currentMusic).setPlay_url_64(task.path);
                            MusicUtils.playMagicMusic(this, currentMusic, 0, musicBinder, musicList, albumBean, false);
                        } else {
                            //如果tempfile地址与正在播放的不一样，停止上次的播放放新的
                            if (!task.path.equals(musicList.get(currentMusic).getPlay_url_64())) {
                                //替换playurl
                                musicList.get(currentMusic).setPlay_url_64(task.path);
                                MusicUtils.playMagicMusic(this, currentMusic, 0, musicBinder, musicList, albumBean, false);
                            } else {
                                // Same track and same file while paused: resumes at
                                // currentPosition.
                                MusicUtils.playMagicMusic(this, currentMusic, currentPosition, musicBinder, musicList, albumBean, false);
                            }
                        }
                    }
                }
            } else {//如果本地不存在

                // Cache miss: current audio is stopped so it does not play on during the download;
                // downloadListener starts playback when the file is ready.
                if (musicBinder.isPlaying()) {
                    musicBinder.stopPlay();
                }

                // The first miss creates and starts the thread with its first task; later misses
                // call next() and then queue the new task on the running thread.
                if (tempFileThread == null) {
                    tempFileThread = new DownloadTempFileThread(downloadListener);
                    tempFileThread.startTask(item, trackBean);
                    tempFileThread.start();
                } else {
                    tempFileThread.next();
                    tempFileThread.startTask(item, trackBean);
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, so the spinner and the disabled start button remain as
            // set above.
            e.printStackTrace();
            LogUtil.e(TAG, "playing msg=====" + e.getMessage());
        }
    }


    private void setNextOrPreviousBtn() {
        // In mode 1, shown as sequence play by setMode, next is disabled on the last track and
        // previous on the first; e.g. with 3 tracks and currentMusic 2, next is disabled. In mode
        // 0 both stay enabled. musicList must not be null.
        if (currentMusic + 1 == musicList.size() && musicBinder != null && musicBinder.getCurrentMode() == 1) {
            iv_next.setImageResource(R.drawable.btn_down_dis);
            iv_next.setEnabled(false);
        } else {
            iv_next.setImageResource(R.drawable.btn_next_song);
            iv_next.setEnabled(true);
        }

        if (currentMusic == 0 && musicBinder != null && musicBinder.getCurrentMode() == 1) {
            iv_previous.setImageResource(R.drawable.btn_up_dis);
            iv_previous.setEnabled(false);
        } else {
            iv_previous.setImageResource(R.drawable.btn_previous_song);
            iv_previous.setEnabled(true);
        }
    }

    /**
     * Registers autoChangeListener on every call. The stop icon is shown only when the service
     * plays this exact track id; if it plays another track, the icon and isPlaying are left
     * unchanged.
     */
    private void setPlayBtn() {
        if (null != musicBinder) {
            musicBinder.setListener(autoChangeListener);
            if (musicBinder.isPlaying() && musicList.size() > currentMusic) {
                if (musicList.get(currentMusic).getId() == musicBinder.getCurrentMusicId()) {
                    isPlaying = true;
                    iv_start.setImageResource(R.drawable.btn_ic_stop2);
                }
            } else {
                isPlaying = false;
                iv_start.setImageResource(R.drawable.btn_ic_play2);
            }
        }
    }

    private void setMode() {
        // Mode 0 shows single repeat and mode 1 shows sequence play; each call also logs a click
        // event, including the calls from onServiceConnected.
        if (musicBinder.getCurrentMode() == 0) {
            iv_mode.setImageResource(R.drawable.btn_single_repeat);
            TracLog.opClick("story", "storyplaysingle");
        } else if (musicBinder.getCurrentMode() == 1) {
            iv_mode.setImageResource(R.drawable.btn_sequence_play);
            TracLog.opClick("story", "storyplaylist");
        }
    }


    /**
     * 初始化标题栏，设置相关基本信息
     */


    private void setupView() {
        // A tap on the left title icon reaches onClick, which finishes the activity.
        setTitleLeftIv(R.drawable.btn_left, this);

        // Only an album with album_type 1 gets the voice header. It is rebuilt on every call, and
        // removeAllViews keeps earlier items from piling up.
        if (albumBean != null && albumBean.album_type == 1) {
            tv_magic_title.setVisibility(View.VISIBLE);
            ll_magic_header.setVisibility(View.VISIBLE);
            ll_magic_header.removeAllViews();

            //原声先设置
            View songFirstView = LayoutInflater.from(this).inflate(R.layout.story_magic_voice_header_item, null);
            songFirstView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing the original voice clears the voice, puts back the saved original
                    // URL and restarts at 0. The tracking voice id for this item is "00".
                    choiceVoiceItem = null;
                    musicBinder.setChoiceVoiceItem(choiceVoiceItem);
                    musicList.get(currentMusic).setPlay_url_64(currentMusicOriUrl);
                    currentPosition = 0;
                    refreshMagicIcon();

                    view_loading.setVisibility(View.VISIBLE);
                    iv_start.setEnabled(false);

                    MusicUtils.playMusic(StoryDetailActivity.this, currentMusic, currentPosition, musicBinder, musicList, albumBean, false);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("trackid", "" + trackBean.id);
                    map.put("voiceid", "00");
                    TracLog.opClick("story", "storyplayersound", map);
                }
            });
            ll_magic_header.addView(songFirstView);
            // The original item is always stored under key -1; refreshMagicIcon reads that key
            // without a null check whenever magicViews is non-empty.
            magicViews.put((long) -1, songFirstView);

            //魔法voice设置
            if (voiceList != null && voiceList.size() > 0) {
                for (final VoicesItem voicesItem : voiceList) {
                    final View itemView = LayoutInflater.from(this).inflate(R.layout.story_magic_voice_header_item, null);
                    ImageView photo = (ImageView) itemView.findViewById(R.id.thumb_iv);
                    final TextView name = (TextView) itemView.findViewById(R.id.tv_title);
                    if (!TextUtils.isEmpty(voicesItem.getPhoto())) {
                        com.evrovan.upd.x1.imageprocess.ImageLoader.loadCircler(this, photo, voicesItem.getPhoto());
                    }
                    name.setText(voicesItem.getName());
                    ll_magic_header.addView(itemView);
                    // Each voice's item is keyed by its voice id, which is how refreshMagicIcon
                    // finds it again.
                    magicViews.put(voicesItem.getVoice_id(), itemView);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stops current audio before switching, then marks this voice in the
                            // binder and the header.
                            if (musicBinder.isPlaying()) {
                                musicBinder.stopPlay();
                            }
                            choiceVoiceItem = voicesItem;
                            musicBinder.setChoiceVoiceItem(choiceVoiceItem);
                            refreshMagicIcon();
                            name.setTextSize(14);
                            name.setTextColor(Color.parseColor("#07385A"));

                            long voiceId = voicesItem.getVoice_id();
                            choiceVoiceItem = voicesItem;
                            // Routes by story URL: an http URL goes to playMagic, which uses a
                            // cached file or downloads one; a string containing "TangMao" is
                            // played directly; an empty URL is first requested from the server.
                            // Other non-empty strings only stop playback and update the selection.
                            if (!TextUtils.isEmpty(voicesItem.getStory_url())) {
                                if (voicesItem.getStory_url().startsWith("http")) {
                                    musicList.get(currentMusic).setPlay_url_64(voicesItem.getStory_url());
                                    playMagic(voicesItem);
                                } else if (voicesItem.getStory_url().contains("TangMao")) {
                                    view_loading.setVisibility(View.VISIBLE);
                                    iv_start.setEnabled(false);
                                    musicList.get(currentMusic).setPlay_url_64(voicesItem.getStory_url());
                                    MusicUtils.playMagicMusic(StoryDetailActivity.this, currentMusic, 0, musicBinder, musicList, albumBean, false);
                                }
                            } else {
                                view_loading.setVisibility(View.VISIBLE);
                                iv_start.setEnabled(false);
                                getVoiceUrl(voiceId, voicesItem);
                            }
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("trackid", "" + trackBean.id);
                            map.put("voiceid", "" + voiceId);
                            TracLog.opClick("story", "storyplayersound", map);
                        }
                    });
                }
            }
            // When the voice count equals the configured maximum, the record button is left out.
            // refreshView and setProgress run before returning, as they do at the end.
            if (voiceList != null && voiceList.size() == lv.getVoiceChangeInfo().getMax_voice_number()) {
                //声音数已满，不再显示制作按钮
                refreshView();
                setProgress();
                return;
            }
            //最后一个作为制作按钮
            View recordView = LayoutInflater.from(this).inflate(R.layout.story_magic_voice_header_made, null);
            recordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips isPlaying, pauses any playback and hands off to StoryTabFragment's
                    // recording flow.
                    isPlaying = !isPlaying;
                    if (musicBinder.isPlaying()) {
                        musicBinder.pausePlay();
                    }
                    StoryTabFragment.recordNewVoice(StoryDetailActivity.this, StoryDetailActivity.this);
                    TracLog.opClick("story", "storyplayerrecord", null);
                }
            });
            ll_magic_header.addView(recordView);
        } else {
            // Other albums hide the header; magicViews keeps any entries from earlier calls.
            tv_magic_title.setVisibility(View.GONE);
            ll_magic_header.setVisibility(View.GONE);
        }
        // refreshView runs first so that setProgress reads the duration of the track at
        // currentMusic.
        refreshView();
        setProgress();
    }


    /**
     * Requests the voice URL for the current trackBean id. On success, the URL is stored on the
     * item so later clicks skip the request, written into the current track, and played through
     * playMagic. An empty result does nothing further, so the spinner stays. On failure, a message
     * is shown from the first argument and the spinner is cleared.
     */
    private void getVoiceUrl(long voiceId, final VoicesItem voicesItem) {
        HttpListener responseHandler = new HttpListener() {
            @Override
            public void onSuccess(Object... object) {
                String storyRLStr = (String) object[0];
                if (!TextUtils.isEmpty(storyRLStr)) {
                    voicesItem.setStory_url(storyRLStr);
                    musicList.get(currentMusic).setPlay_url_64(storyRLStr);
                    playMagic(voicesItem);
                }
            }

            @Override
            public void onFailure(Object... object) {
                ToastUtil.showShort((String) object[0]);
                view_loading.setVisibility(View.GONE);
                iv_start.setEnabled(true);
            }
        };
        // Uses trackBean.id, so playNext updates trackBean before calling this.
        StoryHttpManager.getMagicStoryVoice(this, trackBean.id, voiceId, responseHandler);
    }


    /**
     * The track duration is in seconds: it is multiplied to milliseconds for the label and kept in
     * seconds for the bar. E.g. 245 s gives a label of 245000 ms and a max of 245; currentPosition
     * 61500 gives progress 61.
     */
    private void setProgress() {
        int duration = 0;
        if (trackBean != null) {
            duration = trackBean.getDuration() * 1000;
        }

        tvDuration.setText(FormatHelperUtil.formatDuration(duration));
        pbDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are forwarded; the bar's value, in seconds, goes to the
                // binder as it is.
                if (fromUser && musicBinder != null) {
                    musicBinder.changeProgress(progress);
                }
            }
        });

        // A later UPDATE_DURATION broadcast replaces this max with the service's duration divided
        // by 1000.
        pbDuration.setMax(duration / 1000);
        pbDuration.setProgress(currentPosition / 1000);
        tvTimeElapsed.setText(FormatHelperUtil.formatDuration(currentPosition));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the play button with the service on every resume. Position 0 means nothing has
        // played yet, so start stays disabled until the first positive progress broadcast enables
        // it.
        setPlayBtn();
        if (currentPosition == 0) {
            iv_start.setEnabled(false);
        }
        refreshMagicIcon();
    }

    private void refreshMagicIcon() {
        // Resets every voice item to the unselected style at 12, then gives the chosen voice size
        // 14 and the darker color; afterwards the original item gets the same treatment when no
        // voice is chosen.
        if (magicViews != null && magicViews.size() > 0) {
            // Walks voiceList rather than the map, so voices without a header item are skipped.
            for (final VoicesItem item : voiceList) {
                if (magicViews.containsKey(item.getVoice_id())) {
                    TextView name = (TextView) magicViews.get(item.getVoice_id()).findViewById(R.id.tv_title);
                    name.setTextColor(Color.parseColor("#4A90E2"));
                    name.setTextSize(12);
                    // Voice ids are compared with equals, so values compare by number and not by
                    // object identity.
                    if (choiceVoiceItem != null && item.getVoice_id().equals(choiceVoiceItem.getVoice_id())) {
                        LogUtil.e(TAG, "item.getvoiceid===choiceitem.getvoiceid===" + choiceVoiceItem.getVoice_id());
                        name.setTextSize(14);
                        name.setTextColor(Color.parseColor("#07385A"));
                    }
                }
            }
            // The (long) -1 is autoboxed to the same Long key that setupView stored.
            TextView nameNav = (TextView) magicViews.get((long) (-1)).findViewById(R.id.tv_title);
            nameNav.setTextColor(Color.parseColor("#4A90E2"));
            nameNav.setTextSize(12);
            if (choiceVoiceItem == null) {
                nameNav.setTextSize(14);
                nameNav.setTextColor(Color.parseColor("#07385A"));
            }
        }
    }

    private void refreshView() {
        // If the service has moved to another index, trackBean and the saved original URL follow
        // it; the id comparison reads trackBean, which must already be set.
        if (musicList != null && musicList.size() > currentMusic) {
            if (musicList.get(currentMusic).getId() != trackBean.getId()) {
                trackBean = musicList.get(currentMusic);
                setOriUrl(trackBean.getPlay_url_64());
            }
        }
        String title = "";
        if (trackBean != null) {
            // The title goes through FormatHelperUtil.formatTitle with a limit of 14.
            title = FormatHelperUtil.formatTitle(trackBean.title, 14);
            if (!TextUtils.isEmpty(trackBean.cover_url_large))
                com.evrovan.upd.x1.imageprocess.ImageLoader.showRounderImage(this, iv_head, trackBean.cover_url_large, R.drawable.default_header_icon, DensityUtil.dip2px(10));
        }
        setTitleTv(title);
        // The send button is shown only when both conditions hold.
        if (FamilyUtils.hasTimoOverT2() && lv.getManagePermission(lv.getLocalPermission()).equals("1")) {
            iv_sendtotimo.setVisibility(View.VISIBLE);
        } else {
            iv_sendtotimo.setVisibility(View.GONE);
        }
    }

    /**
     * 注册广播接收者
     */
    private void registerReceiver() {
        // Local broadcasts only reach receivers in this process; all actions below come from the
        // music side.
        progressReceiver = new ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.upd.x1.music.UPDATE_PROGRESS");
        intentFilter.addAction("com.evrovan.upd.x1.music.UPDATE_DURATION");
        intentFilter.addAction("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC");
        intentFilter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        intentFilter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC");
        intentFilter.addAction("com.evrovan.upd.x1.music.pause.broadcast");
        intentFilter.addAction("com.evrovan.upd.x1.music.play.broadcast");
        intentFilter.addAction("com.evrovan.upd.x1.music.STOP_LAST_MUSIC");
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv: //返回
                finish();
                break;
            case R.id.iv_start:  //启动或暂停
                // The flag is flipped before play() reads it: true starts or resumes, false pauses
                // or stops.
                isPlaying = !isPlaying;
                play(currentMusic);
                break;
            case R.id.iv_previous: //上一首
                playPrevious();
                break;
            case R.id.iv_next:  //下一首
                playNext();
                break;
            case R.id.iv_mode:     //播放模式
                // The mode changes in the service, then setMode updates the icon and the toast
                // names the new mode.
                musicBinder.changeMode();
                setMode();
                if (musicBinder.getCurrentMode() == 0) {
                    ToastUtil.showShort(R.string.repeat_play);
                } else if (musicBinder.getCurrentMode() == 1) {
                    ToastUtil.showShort(R.string.sequence_play);
                }
                break;
            case R.id.iv_download:
                // An existing download task for this track id means it is already queued or done.
                // Otherwise the track is queued only when a network is present; offline, nothing
                // happens.
                if (null != DownloadManager.getInstance().getDownloadTask(trackBean.getId())) {
                    ToastUtil.showShort(R.string.toast_downloaded);
                } else {
                    if (NetUtils.hasNet()) {
                        ToastUtil.showShort(R.string.toast_downtask_add);
                        DownloadManager.getInstance().downloadOne(albumBean, trackBean);
                    }

                }
                break;
            case R.id.iv_sendtotimo:
                StorySendDialog.sendToTimoDialog(this, trackBean);
                break;
            default:
                break;
        }
    }


    /**
     * 音乐下一首
     */
    private void playNext() {
        // Next at the last track (enabled there in single-loop mode only) leaves playback as it
        // is, as the service's single-loop next does.
        if (currentMusic + 1 >= musicList.size()) {
            return;
        }
        view_loading.setVisibility(View.VISIBLE);
        iv_start.setEnabled(false);

        pbDuration.setProgress(0);
        musicBinder.stopPlay();
        // With a voice chosen, the next track needs its own voice URL, so the index is advanced
        // here and the URL is fetched. Without a voice, the service advances and reports the new
        // index through UPDATE_CURRENT_MUSIC.
        if (choiceVoiceItem != null) {
            currentMusic++;
            // trackBean must change before getVoiceUrl, which requests the URL with trackBean.id.
            trackBean = musicList.get(currentMusic);
            setOriUrl(trackBean.getPlay_url_64());
            getVoiceUrl(choiceVoiceItem.getVoice_id(), choiceVoiceItem);
            refreshView();
        } else {
            musicBinder.toNext();
        }
    }


    /**
     * 音乐上一首
     */
    private void playPrevious() {
        // Unlike playNext, this has no index check and leaves moving back to the service's
        // toPrevious.
        view_loading.setVisibility(View.VISIBLE);
        iv_start.setEnabled(false);
        pbDuration.setProgress(0);

        musicBinder.stopPlay();
        musicBinder.toPrevious();
    }


    /**
     * Callbacks handed to the service binder through setListener in setPlayBtn.
     */
    public interface MagicAutoChangeListener {
        void next(Object... args);

        void stop(Object... args);
    }

    private MagicAutoChangeListener autoChangeListener = new MagicAutoChangeListener() {
        @Override
        public void next(Object... args) {
            // When the service moves to another track by itself, this shows loading and resets the
            // bar; the null checks cover calls made before the views are found.
            if (view_loading != null && iv_start != null && pbDuration != null) {
                view_loading.setVisibility(View.VISIBLE);
                iv_start.setEnabled(false);
                pbDuration.setProgress(0);
            }
        }

        @Override
        public void stop(Object... args) {


        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts the shared player as soon as preparation ends.
            mMediaPlayer.start();
        }
    };

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onSuccess(Object... object) {
            // Stores the downloaded path on every voice with the same id, so later lookups see the
            // local file, then plays it from 0 at the index current when the download finished.
            DownloadTempFileThread.Task task = (DownloadTempFileThread.Task) object[0];
            for (VoicesItem voicesItem : voiceList) {
                if (voicesItem.getVoice_id().longValue() == task.voiceId) {
                    voicesItem.setStory_url(task.path);
                }
            }
            musicList.get(currentMusic).setPlay_url_64(task.path);
            MusicUtils.playMagicMusic(StoryDetailActivity.this, currentMusic, 0, musicBinder, musicList, albumBean, false);
        }

        @Override
        public void onFailure( Object... object) {
            // Called on the download thread, so the views are reset on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view_loading.setVisibility(View.GONE);
                    iv_start.setEnabled(true);
                    ToastUtil.showShort(R.string.netfail);
                }
            });
        }
    };


    /**
     * 播放或暂停，相应的标记isPlaying修改了；
     */
    private void play(int i) {
        // i is the index passed on to MusicUtils.playMusic when a new track must start.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("trackid", "" + trackBean.id);

        if (isPlaying) {

            // The tracking event fires only when this track is the day's story and the album type
            // is 1.
            if (lv.getTodayStory() != null && lv.getTodayStory().id == trackBean.id && albumBean.album_type == 1) {
                TracLog.opClick("story", "todaystoryplay", map);
            }


            view_loading.setVisibility(View.VISIBLE);
            iv_start.setEnabled(false);
            // A different track id starts index i at currentPosition; the same track is resumed
            // with autoStart.
            if (trackBean.getId() != musicBinder.getCurrentMusicId()) {//如果是不同的音乐，就播放新的
                MusicUtils.playMusic(StoryDetailActivity.this, i, currentPosition, musicBinder, musicList, albumBean, false);
            } else {
                musicBinder.autoStart();
            }
            iv_start.setImageResource(R.drawable.btn_ic_stop2);

        } else {
            if (lv.getTodayStory() != null && lv.getTodayStory().id == trackBean.id && albumBean.album_type == 1) {
                TracLog.opClick("story", "todaystorypause", map);
            }

            // Pauses if playing; otherwise stops, e.g. when playback is still being prepared.
            if (musicBinder.isPlaying()) {
                musicBinder.pausePlay();
            } else {
                musicBinder.stopPlay();
            }
            iv_start.setImageResource(R.drawable.btn_ic_play2);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops only the shared MediaPlayer, not the service's playback.
        if (null != mMediaPlayer) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }
    }


    /**
     * 广播
     */
    class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.e(TAG, "[onReceive] action******" + action);

            if ("com.evrovan.upd.x1.music.UPDATE_PROGRESS".equals(action)) {
                // The default is currentPosition, so a missing extra keeps the value. Values of 0
                // are ignored, so a zero report never re-enables start.
                int value = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_PROGRESS", currentPosition);
                if (value > 0) {
                    if (musicBinder == null || trackBean == null) {
                        return;
                    }
                    // The stop icon is shown only when the service plays this same track.
                    if (musicBinder.isPlaying() && trackBean.getId() == musicBinder.getCurrentMusicId()) {
                        iv_start.setImageResource(R.drawable.btn_ic_stop2);
                    }
                    view_loading.setVisibility(View.GONE);
                    iv_start.setEnabled(true);
                    currentPosition = value;
                    tvTimeElapsed.setText(FormatHelperUtil.formatDuration(currentPosition));
                    isPlaying = true;
                    pbDuration.setProgress(currentPosition / 1000);
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC".equals(action)) {
                // The service's new index; the view is refreshed only when the track there differs
                // from trackBean, e.g. after toNext.
                currentMusic = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC", 0);
                view_loading.setVisibility(View.GONE);
                iv_start.setEnabled(true);
                iv_start.setImageResource(R.drawable.btn_ic_stop2);
                iv_next.setClickable(true);
                iv_previous.setClickable(true);
                if (musicList != null && musicList.size() > currentMusic && musicList.get(currentMusic).getId() != trackBean.getId()) {
                    refreshView();
                    setNextOrPreviousBtn();
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_DURATION".equals(action)) {
                // Duration in milliseconds; the bar max becomes milliseconds divided by 1000, e.g.
                // 180000 gives 180.
                currentMax = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_DURATION", 0);
                tvDuration.setText(FormatHelperUtil.formatDuration(currentMax));
                isPlaying = true;
                pbDuration.setMax(currentMax / 1000);
                iv_next.setClickable(true);
                iv_previous.setClickable(true);
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action)) {
                // Shows the play icon when the current track stops.
                iv_start.setImageResource(R.drawable.btn_ic_play2);
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC".equals(action)) {
                iv_start.setImageResource(R.drawable.btn_ic_stop2);
            } else if ("com.evrovan.upd.x1.music.pause.broadcast".equals(action)) {
                LogUtil.e(TAG, "PAUSE_BROADCAST_NAME");
                iv_start.setImageResource(R.drawable.btn_ic_play2);
                isPlaying = false;
            } else if ("com.evrovan.upd.x1.music.play.broadcast".equals(action)) {
                iv_start.setImageResource(R.drawable.btn_ic_stop2);
                isPlaying = true;
            } else if ("com.evrovan.upd.x1.music.STOP_LAST_MUSIC".equals(action)) {
                // Only at the end of the list: pause, reset the position to 0 and the bar, and
                // recheck next and previous; e.g. with 4 tracks this runs when currentMusic is 3.
                if (currentMusic == musicList.size() - 1) {
                    iv_start.setImageResource(R.drawable.btn_ic_play2);
                    musicBinder.pausePlay();
                    currentPosition = 0; //整个列表播放结束时暂停并把进度归零
                    isPlaying = false;
                    tvTimeElapsed.setText(FormatHelperUtil.formatDuration(currentPosition));
                    pbDuration.setProgress(currentPosition / 1000);
                    setNextOrPreviousBtn();
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // Tears down in reverse of setup: stops the download thread, unbinds only if connected,
        // and unregisters the receiver.
        Log.v(TAG, "Destroy");
        super.onDestroy();
        if (null != tempFileThread) {
            tempFileThread.stopThread();
        }
        if (musicBinder != null) {
            unbindService(serviceConnection);
            // Cleared so later code sees no binder after the unbind.
            musicBinder = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
    }

}
