/*
 * Shows the signed-in user's saved chat favorites, which are voice clips (type 1) and text
 * snippets (type 3), in a paged list that can load more pages. The list is filled first from the
 * local CollectDao cache and then from the server through CollectionHttpManager. onCreate migrates
 * rows from the old table, shows up to a page of cached rows at once and re-posts entries that
 * were never synced. Each resume outside edit mode refetches page 0, and pulling to load more
 * fetches the following pages. The inner adapter draws the rows and handles playback, selection
 * and the long-press popup, sharing selectData and the playback fields with the activity.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.ChatFavorM1Bean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.dataManager.CollectionHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.CollectDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.media.MediaPlayerFactory;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.VerifyUtil;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 文件：MyCollectionDatasActivity.java
 * 描述：聊天界面 -> 我的收藏  界面
 */
public class MyCollectionDatasActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {
    private final String TAG = MyCollectionDatasActivity.class.getSimpleName();

    /**
     * dellayout is the bottom bar holding the share and delete buttons, shown only in edit mode;
     * nulllayout is the placeholder shown when there are no rows.
     */
    private RelativeLayout dellayout, nulllayout;
    private com.evrovan.upd.x1.widget.waterfall.PullLoadListView mListView;
    private CollectionChatAdapter mAdapter;
    private ImageView sharebtn, delbtn, earphone, rightBtn;
    private LinearLayout voice_volume;

    /**
     * One MediaPlayer from MediaPlayerFactory plays every row, so starting a clip first stops and
     * resets whatever was playing.
     */
    private MediaPlayer mMediaPlayer;
    private AudioManager audioManager;
    private SensorManager mSensorManager;
    private Sensor sensor;

    private LayoutInflater mInflater;
    /**
     * Seconds after which a voice bubble stops growing wider; used by getVoiceViewWidth.
     */
    private static final int MAX_VOICE_LENGTH = 60;
    /**
     * Animation of the row that is playing now, shared by all rows, so starting another clip stops
     * this one first and getView can move it onto a recycled view.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Image view of the row last started; reset to the idle icon when another clip starts, and
     * null when nothing is playing.
     */
    private ImageView lastani;
    /**
     * The list the adapter shows (the adapter's coll points to it); a page-0 server result
     * replaces its contents and later pages append to it.
     */
    private ArrayList<ChatFavorM1Bean> mLists = new ArrayList<ChatFavorM1Bean>();
    /**
     * Rows read from the cache in initData; deletions remove the same objects from here as well as
     * from mLists.
     */
    private ArrayList<ChatFavorM1Bean> chatColDatas = new ArrayList<ChatFavorM1Bean>();
    /**
     * Rows ticked in edit mode, in the order they were ticked; setCheckBtn adds and removes them,
     * the share and delete buttons read them, and setViewCheck empties them.
     */
    private List<ChatFavorM1Bean> selectData = new ArrayList<ChatFavorM1Bean>();

    private LocalVariable localVariable;
    /**
     * Snapshot of the cached rows taken at start-up; checkPostCol scans it for entries that still
     * need posting.
     */
    private ArrayList<ChatFavorM1Bean> dbcmbs = new ArrayList<ChatFavorM1Bean>();

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Handler mHandler = new Handler();

    /**
     * True while the list is in edit (selection) mode; only editView() flips it, and onResume
     * skips the refetch while it is set.
     */
    private boolean clickedit = false;
    /**
     * Set by MyReceiver from the headset-plug broadcast; while true, onSensorChanged ignores the
     * proximity sensor.
     */
    private boolean headset = false;
    /**
     * True once a near proximity reading has put audio into MODE_IN_CALL; setVolume clears it when
     * MODE_NORMAL is restored.
     */
    private boolean volumeFlag = false;// 是否切换到扬声器播放
    /**
     * Adapter position of the row last started; -1 until the first playback, which playVoice uses
     * to tell a tap on another row from a second tap on the same row.
     */
    private int num = -1;

    private MyReceiver mReceiver;
    /**
     * Static list the adapter reads, assigned in the adapter constructor and in setList;
     * getCollVoice also searches it to store a downloaded file path.
     */
    private static List<ChatFavorM1Bean> coll;
    /**
     * Never reassigned in this class, so every list request sends 0.
     */
    private long indexChatID = 0;
    /**
     * Zero-based page of the server list; page 0 also rewrites the local cache, while later pages
     * only extend the list on screen.
     */
    private int page = 0;

    /**
     * Rows per page; a server page with fewer rows than this disables load-more. It is also passed
     * to the initial cache query.
     */
    private static final int PageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before setupView, because setupView attaches mAdapter and setRightBtn
        // reads mLists; initView must also run first so that rightBtn and nulllayout exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharecollectionchoice);
        initData();
        initView();
        setupView();
        registerReceiver();
    }

    /**
     * Gets the shared player, audio and proximity-sensor services, then builds the first list from
     * the cache so rows appear before any network reply.
     */
    public void initData() {
        mMediaPlayer = MediaPlayerFactory.getInstance();
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        localVariable = LocalVariable.getInstance();

        chatColDatas.clear();
        // Migration runs before queryAll so that rows copied from the old table are part of this
        // first read.
        initOldTableData();
        chatColDatas.addAll(CollectDao.getInstance().queryAll(localVariable.getLocalUserId(), PageSize));

        // The same cached row objects go into dbcmbs and mLists, so a row changed through the list
        // is also changed in the snapshot.
        dbcmbs.addAll(chatColDatas);
        mLists.addAll(dbcmbs);
        // The constructor also stores mLists in the static coll and sets this activity's
        // mInflater, which getView uses.
        mAdapter = new CollectionChatAdapter(this, mLists);

        // Runs only after the cached rows are in memory, so whatever it removes does not empty the
        // list now on screen.
        CollectDao.getInstance().delAllOldData(localVariable.getLocalUserId());
    }

    /**
     * Copies each row returned by queryAllOld into the current table with replace; a null or empty
     * result does nothing.
     */
    public void initOldTableData() {
        ArrayList<ChatFavorM1Bean> oldCHatColDatas = CollectDao.getInstance().queryAllOld(localVariable.getLocalUserId());
        if (oldCHatColDatas != null && oldCHatColDatas.size() > 0) {
            for (ChatFavorM1Bean cmb : oldCHatColDatas) {
                CollectDao.getInstance().replace(cmb);
            }
        }
    }

    private void initView() {
        nulllayout = (RelativeLayout) findViewById(R.id.nulllayout);
        mListView = (com.evrovan.upd.x1.widget.waterfall.PullLoadListView) findViewById(R.id.listview);
        // Only load-more is used; pull-to-refresh is off, and the matching onRefresh callback is
        // empty.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        applyScrollListener();

        sharebtn = (ImageView) findViewById(R.id.sharebtn);
        // Both action buttons start with their disabled images, and setCheckBtn swaps them in once
        // a row is ticked.
        sharebtn.setImageResource(R.drawable.btn_sharefavchat_disabled);
        delbtn = (ImageView) findViewById(R.id.delbtn);
        delbtn.setImageResource(R.drawable.btn_delfavchat_disabled);
        dellayout = (RelativeLayout) findViewById(R.id.dellayout);
        earphone = (ImageView) findViewById(R.id.earphone);
        rightBtn = (ImageView) findViewById(R.id.activity_base_title_right_iv);
        voice_volume = (LinearLayout) findViewById(R.id.voice_volume);
        voice_volume.setVisibility(View.GONE);
    }

    private void applyScrollListener() {
        // The two true flags pause image loading while the list is scrolled and while it is flung,
        // then resume it when scrolling stops.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(getString(R.string.mycollec));
        setRightBtn();
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(new com.evrovan.upd.x1.widget.waterfall.PullLoadListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Waits 1000 ms, then moves to the next page and fetches it; if the request fails,
                // getCollectionList's failure callback moves page back so the same page is asked
                // for again.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = page + 1;
                        getCollectionList();
                    }
                }, 1000);
            }
        });

        // Runs once per creation, over the start-up snapshot only.
        checkPostCol();// 同步没有同步成功的收藏
    }

    /**
     * The "more" button works only while there are rows; with none, it gets a placeholder image
     * and is not clickable, and the empty view is shown.
     */
    private void setRightBtn() {
        if (mLists.size() > 0) {
            rightBtn.setClickable(true);
            setTitleRightIv(R.drawable.selector_btn_more, this);
            nulllayout.setVisibility(View.GONE);
        } else {
            setTitleRightIv(R.drawable.shdow, this);
            rightBtn.setClickable(false);
            nulllayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listens for headset plug and unplug so that the proximity-driven earpiece switching can be
     * turned off while a headset is in.
     */
    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While in edit mode nothing is reloaded, so the current selection survives a trip to
        // another screen; otherwise playback stops and the list restarts from page 0.
        if (!clickedit) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            mAdapter.setVolumeStop();
            page = 0;
            getCollectionList();
        }
    }

    /**
     * Does nothing without a network. Otherwise it posts each snapshot row whose postflag is 0 and
     * whose favorUrl is not empty; both callbacks are empty, so the list on screen is not updated
     * by the results.
     */
    private void checkPostCol() {
        if (!NetUtils.hasNet()) {
            return;
        }
        for (int j = 0; j < dbcmbs.size(); j++) {
            if (dbcmbs.get(j).getPostflag() == 0 && !Utils.isEmpty(dbcmbs.get(j).getFavorUrl())) {
                HttpListener l = new HttpListener() {
                    @Override
                    public void onSuccess(Object... values) {

                    }

                    @Override
                    public void onFailure(Object... values) {

                    }
                };
                CollectionHttpManager.postFavor(null, dbcmbs.get(j), l);
            }
        }
    }

    /**
     * Fetches one page of the server list. Example: page 0 returns 10 rows, so the cache is
     * cleared, mLists is emptied, each row is given a chatid if it has none and is saved, and
     * load-more stays on because 10 is not below PageSize. Page 2 then returns 4 rows, which are
     * only appended and not cached, and load-more turns off. An empty reply turns load-more off
     * and leaves mLists as it was.
     */
    public void getCollectionList() {
        HttpListener l = new HttpListener() {
            @Override
            public void onSuccess(Object... values) {
                // The listener is expected to deliver the row list as its first value.
                ArrayList<ChatFavorM1Bean> list = (ArrayList<ChatFavorM1Bean>) values[0];
                if (list.size() > 0) {
                    if (page == 0) {
                        CollectDao.getInstance().delAllOldData(localVariable.getLocalUserId());
                        mLists.clear();
                    }
                    for (int j = 0; j < list.size(); j++) {
                        if (page == 0) {
                            if (Utils.isEmpty(list.get(j).getChatid())) {
                                // Rows without a chatid get one built from the user id and the
                                // current time, because CollectDao.replace and remove and the
                                // chatid match in getCollVoice all rely on it.
                                list.get(j).setChatid(localVariable.getLocalUserId() + "_" + System.currentTimeMillis());
                            }
                            CollectDao.getInstance().replace(list.get(j));
                        }
                        mLists.add(list.get(j));
                    }
                    mListView.stopLoadMore();
                    if (list.size() < PageSize) {
                        mListView.setPullLoadEnable(false);
                    }
                } else {
                    mListView.setPullLoadEnable(false);
                }
                // setList points coll at the same mLists object, so the adapter and the activity
                // keep sharing a single list.
                mAdapter.setList(mLists);
                mAdapter.notifyDataSetChanged();
                setRightBtn();
            }

            @Override
            public void onFailure(Object... values) {
                // On failure the load-more spinner stops; page 0 is never decremented, so onResume
                // and load-more always ask for a page of zero or more.
                mListView.stopLoadMore();
                if (page > 0) {
                    page = page - 1;
                }
            }
        };
        CollectionHttpManager.getFavorE1List(indexChatID, l, page);
    }

    /**
     * Downloads a voice clip that has no local file yet. On success it stores the returned path on
     * each coll row whose chatid matches and plays it; on failure it hides the spinner and shows
     * the voice icon again so the row can be tapped once more.
     */
    private void getCollVoice(final ChatFavorM1Bean cmb, final boolean[] play, final ImageView voicev, final int position, final ProgressBar loadingbar) {
        VerifyUtil.decryptFavor(cmb.getFavorUrl());
        HttpListener l = new HttpListener() {
            @Override
            public void onSuccess(Object... values) {
                for (ChatFavorM1Bean coll1 : coll) {
                    if (coll1.chatid.equals(cmb.chatid)) {
                        String filePath = (String) values[0];
                        if (!Utils.isEmpty(filePath)) {
                            coll1.setLocalUrlForVoice(filePath);
                            playVoice(cmb, play, voicev, position, loadingbar);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object... values) {
                loadingbar.setVisibility(View.INVISIBLE);
                voicev.setVisibility(View.VISIBLE);
            }
        };

        CollectionHttpManager.getFavorVoiceFromServer(cmb, l);
    }

    /**
     * Bubble width is 5 units, plus one unit per second for clips longer than 1 s, capped at 61
     * extra units. Example with unitLength 10 px: 8 s gives 50 + 80 = 130 px, 90 s gives 50 + 610
     * = 660 px, and 1 s stays at 50 px.
     */
    private int getVoiceViewWidth(int unitLength, ChatFavorM1Bean cmb) {
        int width = unitLength * 5;
        if (cmb.getVoiceLength() > 1) {
            int length = cmb.getVoiceLength();
            if (cmb.getVoiceLength() > MAX_VOICE_LENGTH) {
                width += unitLength * (1 + MAX_VOICE_LENGTH);
            } else {
                width += unitLength * length;
            }
        }
        return width;
    }

    /**
     * Toggles playback for one row; play is a one-element array so the row's click listener and
     * the completion callback share one flag.
     */
    private void playVoice(final ChatFavorM1Bean cmb, final boolean[] play, final ImageView voicev, final int position, final ProgressBar loadingbar) {
        try {
            loadingbar.setVisibility(View.INVISIBLE);
            voicev.setVisibility(View.VISIBLE);
            // Any animation from an earlier clip is stopped and every row is marked not playing
            // before this row's state is decided.
            if (animationDrawable != null) {
                animationDrawable.stop();
                mAdapter.setAllPlayingFalse();
            }
            if (lastani != null) {
                lastani.setImageResource(R.drawable.ic_voice_others);
            }
            // A tap normally flips the flag, but a tap on a different row than the last one
            // started always counts as play. Example: row 2 is playing (num is 2) and row 5's flag
            // is true; the flip gives false, but because 5 differs from 2 the flag is set back to
            // true and row 5 starts.
            play[0] = !play[0];
            if (!play[0] && num != position && num != -1) {
                play[0] = true;
            }
            voicev.setImageResource(R.drawable.voiceother);
            animationDrawable = (AnimationDrawable) voicev.getDrawable();
            if (cmb.isPlaying()) {
                animationDrawable.start();
                cmb.setPlaying(true);
            } else {
                animationDrawable.stop();
                mAdapter.setAllPlayingFalse();
            }
            // MediaPlayerFactory.canPlay can also start playback, and it is cleared here so it
            // applies to only one start.
            if (play[0] || MediaPlayerFactory.canPlay) {
                Utils.setVolumeSmallPrompt(voice_volume);
                MediaPlayerFactory.canPlay = false;
                lastani = voicev;
                num = position;
                // Stop and reset put the shared player in its idle state, which setDataSource
                // needs when the player still holds an earlier clip.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();
                String path;
                Logu.e("localUrl:" + cmb.getLocalUrlForVoice());
                Logu.e("favorUrl:" + cmb.getFavorUrl());
                // A local copy is preferred; otherwise favorUrl itself is tried as a file path.
                if (!Utils.isEmpty(cmb.getLocalUrlForVoice())) {
                    path = cmb.getLocalUrlForVoice();
                } else {
                    path = cmb.getFavorUrl();
                }
                LogUtil.e("path=" + path);
                // When no file exists at the path, a toast is shown and the method returns before
                // any animation starts, with lastani cleared.
                if (new File(path).exists()) {
                    mMediaPlayer.setDataSource(path);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } else {
                    ToastUtil.showShort("");
                    lastani = null;
                    return;
                }
                animationDrawable.start();
                cmb.setPlaying(true);
                MediaPlayerFactory.addAnimationDrawable(animationDrawable);

                // When the clip ends, the row goes back to its idle icon and flag, so the next tap
                // on it starts playback again.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        animationDrawable.stop();
                        cmb.setPlaying(false);
                        voicev.setImageResource(R.drawable.ic_voice_others);
                        play[0] = false;
                        lastani = null;
                    }
                });
            } else {
                // This branch is a second tap on the playing row: it stops the clip and resets its
                // icon and animation.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    voicev.setImageResource(R.drawable.ic_voice_others);

                    animationDrawable.stop();
                    mAdapter.setAllPlayingFalse();
                    lastani = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            animationDrawable.stop();
            cmb.setPlaying(false);

            voicev.setImageResource(R.drawable.ic_voice_others);
            play[0] = false;
            lastani = null;
            ToastUtil.showShort("");
            String path;
            if (!Utils.isEmpty(cmb.getLocalUrlForVoice())) {
                path = cmb.getLocalUrlForVoice();
            } else {
                path = cmb.getFavorUrl();
            }
            if (new File(path).exists()) {
                new File(path).delete();
            }
        }
    }

    /**
     * pop 弹框
     */
    private void popView(Context context, final int position,
                         final ImageView checkb, final ChatFavorM1Bean cmb) {
        // The popup is shown only for rows with a favorUrl; type 3 rows pass a different option
        // array to showShareDialog than the other rows.
        if (!Utils.isEmpty(cmb.getFavorUrl())) {
            CommonDialog.showShareDialog(MyCollectionDatasActivity.this, new CommonDialog.CallBackForShare() {

                @Override
                public void collect() {

                }

                @Override
                public void share() {
                    TracLog.opClick("favorite", "favoriteshare");
                    Intent mIntent = new Intent();
                    List<ChatMsgBean> list = new ArrayList<>();

                    list.add(convert2ChatMsgBean(cmb));
                    mIntent.setClass(MyCollectionDatasActivity.this, ShareVoicePreviewActivity.class);
                    mIntent.putExtra("choicelist", (Serializable) list);
                    startActivity(mIntent);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            editView();
                            mAdapter.setCheckBtn(position, checkb, cmb);
                            mAdapter.notifyDataSetChanged();
                        }
                    }, 100);

                }

                @Override
                public void delete() {
                    TracLog.opClick("favorite", "favoritedelete");
                    chatColDatas.remove(cmb);
                    CollectDao.getInstance().remove(cmb.getChatid(), cmb.getId());
                    if (!Utils.isEmpty(cmb.getFavorUrl())) {
                        File file = new File(cmb.getFavorUrl());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    mLists.remove(cmb);
                    removeColl(cmb);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void copy() {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    String cont = VerifyUtil.decryptFavor(cmb.getFavorUrl());
                    if (!Utils.isEmpty(cont)) {
                        clipboard.setText(cont.trim());
                    }
                }

                @Override
                public void shareMore() {

                }
            }, (cmb.getType() == 3) ? new byte[]{1, 0, 1, 0, 0} : (new byte[]{0, 0, 1, 1, 0}));
        }
    }

    /**
     * 根据选择的语音条数，改变按钮状态
     */
    private void setBtnView(int type, int sharetype, String pg, boolean clickable) {

        // Sets the image and clickability of both buttons together: type is the delete image and
        // sharetype the share image.
        sharebtn.setImageResource(sharetype);
        sharebtn.setClickable(clickable);
        delbtn.setImageResource(type);
        delbtn.setClickable(clickable);

    }

    @Override
    public void onClick(View v) {
        // The back icon and the back key both stop playback before finishing, so no clip keeps
        // playing after the screen closes.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                mAdapter.setVolumeStop();
                finish();
                break;
            case R.id.activity_base_title_right_iv:
                TracLog.opClick("favorite", "favoritemore");
                mAdapter.setVolumeStop();
                editView();
                break;
            case R.id.sharebtn:
                // Sharing needs 1 to 10 rows selected and no text row among them. Example: 11
                // selected voice rows show the ten-item limit dialog, and any selection flagged as
                // containing text shows the voice-only dialog instead.
                if (selectData.size() > 0 && selectData.size() < 11 && !mAdapter.getCheckText()) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(MyCollectionDatasActivity.this, ShareVoicePreviewActivity.class);
                    mIntent.putExtra("choicelist", (Serializable) changeChatMsgBean());
                    startActivity(mIntent);
                } else if (selectData.size() > 10 && !mAdapter.getCheckText()) {
                    CommonDialog.showKnowDialog(MyCollectionDatasActivity.this, getString(R.string.tv_most_share_ten_voice));
                } else if (mAdapter.getCheckText()) {
                    CommonDialog.showKnowDialog(MyCollectionDatasActivity.this, getString(R.string.tv_only_share_voice));
                }
                break;
            case R.id.delbtn:
                if (selectData.size() > 0) {
                    delDatas();
                }
                break;
        }
    }

    /**
     * Converts the selection to chat messages in the order the rows were ticked.
     */
    private List<ChatMsgBean> changeChatMsgBean() {
        List<ChatMsgBean> list = new ArrayList<ChatMsgBean>();
        for (int i = 0; i < selectData.size(); i++) {
            ChatFavorM1Bean cmb = selectData.get(i);
            LogUtil.e(TAG, "selectData id===" + cmb.getChatid());
            list.add(convert2ChatMsgBean(cmb));
        }
        return list;
    }


    /**
     * Builds the message passed to the share screen. Its content prefers the FAVORATE file named
     * by sender and creation time (for example SAVECHATPATH/FAVORATE/42_1000 plus the recorder
     * extension) and falls back to the row's local voice path; the insert stamp is the current
     * time.
     */
    public ChatMsgBean convert2ChatMsgBean(ChatFavorM1Bean cmb) {
        ChatMsgBean msg = new ChatMsgBean();
        msg.setId(cmb.getId() + "");
        String path = Constants.SAVECHATPATH + "/FAVORATE/" + cmb.getFromId()
                + "_" + cmb.getCreatedAt()
                + Constants.recorder_extension;
        if (Files.fileIfExist(path)) {
            msg.setContent(path);
        } else {
            msg.setContent(cmb.getLocalUrlForVoice());
        }
        msg.setUrl(cmb.getFavorUrl());

        msg.setServicestamp(cmb.getCreatedAt());
        msg.setInsertstamp(System.currentTimeMillis());
        msg.setUserid(cmb.getFromId() + "");
        msg.setLength(cmb.getVoiceLength());
        msg.setIcon(cmb.getFromHead());
        return msg;
    }

    /**
     * Adapter over the static coll. It owns selection-mode visibility and the text-selected flag,
     * and uses the activity's player fields for playback.
     */
    class CollectionChatAdapter extends BaseAdapter {
        private Context mContext;
        private boolean checkview = false;// 复选框是否显示
        /**
         * Pixel size of 5 dp, the width added per second of voice in getVoiceViewWidth.
         */
        private int unitLength;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        /**
         * Set when a type 3 row is ticked and cleared when a type 3 row is unticked; while set,
         * the share button shows the voice-only dialog.
         */
        private boolean checkText = false;


        public CollectionChatAdapter(Context context, List<ChatFavorM1Bean> coll) {
            MyCollectionDatasActivity.coll = coll;
            mContext = context;
            unitLength = Utils.dip2px(context, 5);
            LayoutInflater mInflater = LayoutInflater.from(context);
            MyCollectionDatasActivity.this.mInflater = mInflater;
        }

        @Override
        public int getCount() {
            return coll.size();
        }

        @Override
        public Object getItem(int arg0) {
            return coll.get(arg0);
        }

        public boolean getMediaPlayerStatus() {
            if (mMediaPlayer.isPlaying()) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Stops the player only if it is playing, resetting the last row's icon and animation, but
         * always marks every row as not playing so rebinding shows idle icons.
         */
        public void setVolumeStop() {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                if (lastani != null) {
                    lastani.setImageResource(R.drawable.ic_voice_others);
                }
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                lastani = null;
            }
            for (ChatFavorM1Bean coll1 : coll) {
                coll1.setPlaying(false);
            }
        }

        private void setAllPlayingFalse() {
            for (ChatFavorM1Bean coll1 : coll) {
                coll1.setPlaying(false);
            }
        }


        /**
         * Shows or hides the checkboxes; every call, whatever its argument, empties selectData,
         * clears checkText, unticks all rows and redraws.
         */
        public void setViewCheck(boolean viewCheck) {
            this.checkview = viewCheck;
            selectData.clear();
            checkText = false;
            for (ChatFavorM1Bean coll1 : coll) {
                coll1.setCheck(false);
            }
            notifyDataSetChanged();
        }

        public void setList(List<ChatFavorM1Bean> newLists) {
            coll = newLists;
        }

        public boolean getCheckText() {
            return checkText;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            final ChatFavorM1Bean cmb = coll.get(position);
            ViewHolder_sound holder = null;
            // A row view is inflated only when none is recycled or the recycled one has no holder
            // tag; otherwise its holder is reused.
            if (view == null || view.getTag() == null) {
                view = mInflater.inflate(R.layout.mycollection_item, arg2, false);
                holder = new ViewHolder_sound();
                holder.checkbtn = (ImageView) view.findViewById(R.id.checkbtn);
                holder.itemlayout = (RelativeLayout) view.findViewById(R.id.itemlayout);

                holder.tvuserhead = (ImageView) view.findViewById(R.id.iv_userhead);

                holder.tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
                holder.tvUserName = (TextView) view.findViewById(R.id.tv_username);
                holder.tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
                holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
                holder.voiceother = (ImageView) view.findViewById(R.id.voiceother);
                holder.flag = (ImageView) view.findViewById(R.id.flag);
                holder.bar1 = (ProgressBar) view.findViewById(R.id.bar1);

                view.setTag(holder);
            } else {
                holder = (ViewHolder_sound) view.getTag();
            }
            LogUtil.e(TAG, "type ===" + cmb.getType());
            if (checkview) {
                holder.checkbtn.setVisibility(View.VISIBLE);
            } else {
                holder.checkbtn.setVisibility(View.GONE);
            }
            // The avatar prefers the icon FamilyUtils finds for the sender id and otherwise uses
            // the icon parsed from the row's fromHead JSON; the name follows the same order with
            // fromName as fallback.
            if (!Utils.isEmpty(FamilyUtils.getUserIcon(cmb.getFromId() + ""))) {
                imageLoader.displayImage(FamilyUtils.getUserIcon(cmb.getFromId() + ""), holder.tvuserhead, animateFirstListener);
            } else {
                imageLoader.displayImage(FamilyUtils.getUserIconFromJSONStr(cmb.getFromHead()), holder.tvuserhead, animateFirstListener);
            }
            if (!Utils.isEmpty(FamilyUtils.getUserName(cmb.getFromId() + ""))) {
                holder.tvUserName.setText(FamilyUtils.getUserName(cmb.getFromId() + ""));
            } else {
                holder.tvUserName.setText(cmb.getFromName());
            }
            // A creation time that fails to parse is only logged, and the time text is left
            // untouched.
            try {
                holder.tvTime.setText(Utils.viewChatColDate(cmb.getCreatedAt()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            final ImageView checkb = holder.checkbtn;
            if (cmb.isCheck()) {
                checkb.setImageResource(R.drawable.check_yes);
            } else {
                checkb.setImageResource(R.drawable.check_no);
            }

            // The checkbox toggles selection at any time, while a tap on the rest of the row
            // toggles it only in edit mode.
            holder.checkbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setCheckBtn(position, checkb, cmb);
                }
            });
            holder.itemlayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clickedit) {
                        setCheckBtn(position, checkb, cmb);
                    }
                }
            });

            // A fresh flag is made on every bind, so a row's play toggle starts from false again
            // after the list redraws.
            final boolean play[] = new boolean[1];
            play[0] = false;
            final ImageView voicev = holder.voiceother;
            final ProgressBar bar = holder.bar1;
            // After the first playback, rebinding the playing row moves the shared animation onto
            // this view and restarts it, and other rows get the idle icon.
            if (animationDrawable != null) {
                if (cmb.isPlaying()) {
                    animationDrawable.stop();
                    voicev.setImageDrawable(animationDrawable);
                    animationDrawable = (AnimationDrawable) voicev.getDrawable();
                    animationDrawable.start();
                } else {
                    voicev.setImageResource(R.drawable.ic_voice_others);
                }
            }

            // 1: 语音收藏, 3: 文字收藏
            if (cmb.getType() == 1) {
                holder.tvContent.setText(cmb.getVoiceLength() + "");
                holder.tvContent.setWidth(getVoiceViewWidth(unitLength, cmb));
                LogUtil.e(TAG, "width===" + getVoiceViewWidth(unitLength, cmb));
                holder.voiceother.setVisibility(View.VISIBLE);
                holder.tvContent.setPadding(DensityUtil.dip2px(5), 0,
                        DensityUtil.dip2px(5), 0);
                holder.tvContent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A voice row plays the FAVORATE file directly when it exists and
                        // downloads it first when it does not.
                        String path = Constants.SAVECHATPATH + "/FAVORATE/" + cmb.getFromId()
                                + "_" + cmb.getCreatedAt()
                                + Constants.recorder_extension;

                        if (!Files.fileIfExist(path)) {
                            getCollVoice(cmb, play, voicev, position, bar);
                        } else {
                            cmb.setLocalUrlForVoice(path);
                            playVoice(cmb, play, voicev, position, bar);
                        }
                    }
                });
            } else if (cmb.getType() == 3) {
                holder.tvContent.setPadding(DensityUtil.dip2px(15), 0,
                        DensityUtil.dip2px(5), 0);
                String content = VerifyUtil.decryptFavor(cmb.getFavorUrl());
                holder.tvContent.setText(content);
                // Text bubble width is 13 dp per character plus 100 px. Example at density 2: 10
                // characters give 26 × 10 + 100 = 360 px.
                holder.tvContent.setWidth(DensityUtil.dip2px(13)
                        * content.length() + 100);
                holder.voiceother.setVisibility(View.GONE);
            }

            // The popup opens only outside edit mode; returning false leaves the long-press
            // unconsumed.
            holder.itemlayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!checkview) {
                        popView(mContext, position, checkb, cmb);
                    }
                    return false;
                }
            });
            return view;
        }

        /**
         * Flips the row's tick and keeps selectData and both buttons in step. Example: ticking two
         * voice rows makes selectData hold 2 and enables the buttons, and unticking both disables
         * them again.
         */
        private void setCheckBtn(int position, ImageView checkb,
                                 final ChatFavorM1Bean cmb) {
            boolean check = !cmb.isCheck();
            cmb.setCheck(check);
            if (check) {
                if (cmb.getType() == 3) {
                    checkText = true;
                }
                checkb.setImageResource(R.drawable.check_yes);
                selectData.add(cmb);
            } else {
                if (cmb.getType() == 3) {
                    checkText = false;
                }
                checkb.setImageResource(R.drawable.check_no);
                selectData.remove(cmb);
            }
            if (selectData.size() > 0) {
                setBtnView(
                        R.drawable.btn_delfavchat,
                        R.drawable.btn_sharefavchat,
                        getString(R.string.tv_already_select,
                                selectData.size() + ""), true);
            } else {
                setBtnView(R.drawable.btn_delfavchat_disabled,
                        R.drawable.btn_sharefavchat_disabled,
                        getString(R.string.tv_select_voice), false);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Type 1 rows are view type 0 and every other type is 1, though both inflate the same
            // item layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return coll.get(position).getType() == 1 ? 0 : 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder_sound {

            public AnimationDrawable animationDrawable;
            public ImageView checkbtn;
            public ProgressBar bar1;
            public TextView tvUserName, tvTime, tvSendTime, tvContent;
            public ImageView voiceother;
            public ImageView tvuserhead, flag;
            public RelativeLayout itemlayout;

        }

        /**
         * Fades each image in over 500 ms only the first time its URI finishes loading; the list
         * of URIs already shown grows with each new URI and lasts as long as the adapter.
         */
        private class AnimateFirstDisplayListener extends
                SimpleImageLoadingListener {

            final List<String> displayedImages = Collections
                    .synchronizedList(new LinkedList<String>());

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        displayedImages.add(imageUri);
                    }
                    view.setTag(imageUri);
                }
            }
        }
    }

    /**
     * Deletes every selected row from the cache, from both in-memory lists, from disk at its
     * favorUrl and from the server. It then leaves edit mode, which the delete button's visibility
     * implies is on, and updates the empty view.
     */
    private void delDatas() {
        for (int i = 0; i < selectData.size(); i++) {
            CollectDao.getInstance().remove(selectData.get(i).getChatid(),
                    selectData.get(i).getId());// 本地删除

            chatColDatas.remove(selectData.get(i));
            if (!Utils.isEmpty(selectData.get(i).getFavorUrl())) {
                File file2 = new File(selectData.get(i).getFavorUrl());
                if (file2.exists()) {
                    file2.delete();
                }
            }
            mLists.remove(selectData.get(i));
            // Server deletion is started for each row without waiting for the reply, so the rows
            // leave the screen even if a request later fails.
            removeColl(selectData.get(i));
        }
        selectData.clear();
        editView();
        mAdapter.setViewCheck(false);
        mAdapter.notifyDataSetChanged();
        if (mLists.size() > 0) {
            nulllayout.setVisibility(View.GONE);
        } else {
            nulllayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server to delete the favorite by id. On success with no rows left, it shows the
     * empty view and disables the "more" button; a failure is ignored and the local deletion
     * stays.
     */
    private void removeColl(final ChatFavorM1Bean cmb) {
        HttpListener l = new HttpListener() {
            @Override
            public void onSuccess(Object... values) {
                if (mLists == null || mLists.size() == 0) {
                    nulllayout.setVisibility(View.VISIBLE);
                    setRightBtn();
                }
            }

            @Override
            public void onFailure(Object... values) {

            }
        };
        CollectionHttpManager.delCollection(cmb.getId(), l);
    }

    /**
     * 设置 头部标题栏的值
     */
    private void editView(int rightView, String title, int visibility, boolean clickedit2) {
        setTitleTv(title);
        setTitleRightIv(rightView, this);
        dellayout.setVisibility(visibility);
        if (!clickedit2) {
            selectData.clear();
            setBtnView(R.drawable.btn_delfavchat_disabled,
                    R.drawable.btn_sharefavchat_disabled, title, false);
        }
        mAdapter.setViewCheck(clickedit2);
    }

    /**
     * Flips edit mode. Entering shows the cancel icon and the bottom bar; leaving puts back the
     * back arrow and the "more" icon and hides the bar.
     */
    private void editView() {
        clickedit = !clickedit;
        if (clickedit) {
            setTitleLeftIv();
            editView(R.drawable.ic_cancel_btn,
                    getString(R.string.mycollec), View.VISIBLE,
                    clickedit);
        } else {
            setTitleLeftIv(R.drawable.btn_left, MyCollectionDatasActivity.this);
            editView(R.drawable.btn_more,
                    getString(R.string.mycollec), View.GONE,
                    clickedit);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops playback before finishing, matching the title-bar back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mAdapter.setVolumeStop();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ignored while a headset is plugged in. During playback, a reading below the sensor's maximum
     * range (for example 0 with a maximum of 5) switches audio to MODE_IN_CALL, shows the earpiece
     * icon and restarts the clip; once switched, the next reading restores normal mode, as does
     * any reading after playback ends.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!headset) {
            if (mAdapter.getMediaPlayerStatus()) {
                if (event.values[0] < sensor.getMaximumRange() && !volumeFlag) {
                    volumeFlag = true;
                    earphone.setVisibility(View.VISIBLE);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    if (null != mMediaPlayer) {
                        mMediaPlayer.seekTo(0);
                    }
                } else if (volumeFlag) {
                    volumeFlag = false;
                    setVolume(View.GONE, AudioManager.MODE_NORMAL, mMediaPlayer);
                }
            } else {
                if (volumeFlag) {
                    volumeFlag = false;
                    setVolume(View.GONE, AudioManager.MODE_NORMAL, mMediaPlayer);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Shows the speaker toast, sets the audio mode, restarts the clip from the start if there is a
     * player, and clears volumeFlag.
     */
    private void setVolume(int visibility, int mode, MediaPlayer mPlayer) {
        earphone.setVisibility(visibility);
        ToastUtil.showShort(getString(R.string.tv_change_2_speaker));
        audioManager.setMode(mode);
        if (null != mPlayer) {
            mPlayer.seekTo(0);
        }
        volumeFlag = false;
    }

    @Override
    public void onPause() {
        // The sensor listener is removed and playback stopped whenever the screen leaves the
        // foreground; onResume registers the listener again only outside edit mode.
        mSensorManager.unregisterListener(this);
        super.onPause();
        mAdapter.setVolumeStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterReceiver(mReceiver);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A state of 0 means unplugged and 1 means plugged in; any other value or a missing
            // extra leaves headset unchanged.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    headset = false;
                } else if (intent.getIntExtra("state", 0) == 1) {
                    headset = true;
                }
            }
        }
    }

}
