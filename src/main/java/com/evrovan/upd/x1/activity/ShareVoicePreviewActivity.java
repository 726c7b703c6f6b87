/*
 * Shows voice clips passed in by the launching intent, lets the user play them in a list and
 * shares them as one item. Tapping the next button checks the network and opens a share dialog.
 * Picking a target posts each clip's length, user id and URL to the server, which returns the
 * title, description, link, text and picture of the share. For the two WECHAT types, ShareActivity
 * starts straight from that response; for SINA_WEIBO it starts only once the picture has loaded,
 * inside the image listener, which reads the static Constants.shareType. A proximity sensor moves
 * playback between earpiece and speaker unless a headset is plugged in, and an animated overlay
 * blocks touches and the back key while a share is pending.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.ShareType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.ShareVoicePreviewAdapter;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.ShareBean;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @包含: 所有网络请求和分享到其他应用的功能
 */
public class ShareVoicePreviewActivity extends BaseActivity implements OnClickListener, SensorEventListener {
    /**
     * Log tag; in the shown code it is only used to print clip lengths in initData.
     */
    private static final String TAG = ShareVoicePreviewActivity.class.getSimpleName();

    private PullLoadListView mListView;
    private ShareVoicePreviewAdapter mAdapter;
    private ImageView nextimg;
    private MyReceiver mReceiver;
    /**
     * Set by MyReceiver from headset plug broadcasts; while true, onSensorChanged ignores the
     * proximity sensor and the audio route is left alone.
     */
    private boolean headset = false;
    /**
     * Replaced in initData by the list from the intent; that same list is shown by the adapter and
     * serialized in postShareInfo.
     */
    private List<ChatMsgBean> choiceList = new ArrayList<ChatMsgBean>();
    private ImageView startImg;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private LinearLayout voice_volume;
    private SensorManager mSensorManager;
    private Sensor sensor;
    private AudioManager audioManager;
    private ImageView earphone;
    private Intent intent;
    private ImageView sharepopimg;
    private LinearLayout sharepoplayout;
    /**
     * True from the moment a share request is posted until the delayed reset in setBtnOrVolume
     * runs or the activity resumes.
     */
    private boolean shareIng = false;
    private Handler mHandler = new Handler();
    /**
     * True while the sensor has switched audio to the earpiece (MODE_IN_CALL), so each near or far
     * change switches the mode only once.
     */
    private boolean volumeFlag = false;

    /**
     * This field and the five below are filled from the server response in onNext, then read by
     * shareWeb and shareToWeibo.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareDesc;
    private String shareMusicurl;
    private String pic_url;
    private String content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharevoicepreview);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(getString(R.string.tv_preview_share));

        // initData must run before initView because the adapter is built from choiceList; both
        // must finish before onResume, which uses mAdapter and sharepoplayout.
        initData();
        initView();
        register();
    }

    private void initData() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device that has no proximity sensor.
        sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        intent = getIntent();
        if (intent != null) {
            // Reads the serialized list stored under the "choicelist" extra.
            choiceList = (List<ChatMsgBean>) intent.getSerializableExtra("choicelist");
            for (ChatMsgBean bean : choiceList) {
                LogUtil.e(TAG, "voice length===" + bean.getLength());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TracLog.opIn("talking");
        // Stops any playback, for example when coming back from ShareActivity.
        mAdapter.setVolumeStop();
        // Registered here and unregistered in onPause, so sensor events arrive only while the
        // activity is in the foreground.
        mSensorManager.registerListener(ShareVoicePreviewActivity.this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Clears share state in case the user comes back before the two-second reset in
        // setBtnOrVolume has run.
        shareIng = false;
        sharepoplayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(this);
        // If paused while playing through the earpiece, puts the audio mode back to normal so
        // other apps don't inherit in-call mode.
        if (volumeFlag) {
            volumeFlag = false;
            earphone.setVisibility(View.GONE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        super.onPause();
    }

    /**
     * @name @功能: 注册广播
     */
    private void register() {
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * @name @功能: 使用 ImageLoader 加载图片时增加 ListView 滚动优化
     */
    private void applyScrollListener() {
        // The two true flags pause image loading both while the list is scrolled by touch and
        // while it is flinging.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void initView() {
        mListView = (PullLoadListView) findViewById(R.id.listview);
        // Pull-to-refresh and load-more are turned off because the list only shows the clips
        // passed in.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.onRefreshComplete();
        applyScrollListener();
        startImg = (ImageView) findViewById(R.id.listenimg);
        startImg.setOnClickListener(this);
        mAdapter = new ShareVoicePreviewAdapter(this, this, choiceList);
        earphone = (ImageView) findViewById(R.id.earphone);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setSelector(R.color.transparent);
        mListView.setAdapter(mAdapter);
        nextimg = (ImageView) findViewById(R.id.nextimg);
        nextimg.setOnClickListener(this);
        sharepoplayout = (LinearLayout) findViewById(R.id.sharepoplayout);
        sharepoplayout.setVisibility(View.GONE);
        sharepopimg = (ImageView) findViewById(R.id.sharepopimg);
        voice_volume = (LinearLayout) findViewById(R.id.voice_volume);
        voice_volume.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in register(), which onCreate calls.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left title icon gets this listener through setTitleLeftIv in onCreate.
            case R.id.activity_base_title_left_iv: {
                mAdapter.setVolumeStop();
                finish();
            }
            break;
            case R.id.nextimg: {
                // The share dialog opens only when there is a network; otherwise only a toast is
                // shown.
                if (NetUtils.hasNet()) {
                    setBtn(false);
                    popShareType();
                } else {
                    setBtn(true);
                    ToastUtil.showShort(getString(R.string.toast_network_exception));
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the share overlay is visible, each ACTION_DOWN is consumed here, so no view in the
        // window can start a tap during a pending share.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (sharepoplayout.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * @name @功能: 分享类型
     */
    private void popShareType() {
        ShareUtil.showShareDialog(this, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // type is only a label for TracLog. If the click came from another view,
                // Constants.shareType keeps its earlier value, postShareInfo still runs with it,
                // and the label stays empty.
                String type = "";
                if (v.getId() == R.id.wxpyqlayout) {
                    Constants.shareType = ShareType.WECHAT_MOMENT;
                    type = "wxtimeline";
                } else if (v.getId() == R.id.wxhylayout) {
                    Constants.shareType = ShareType.WECHAT_SESSION;
                    type = "wxscenesession";
                } else if (v.getId() == R.id.sinabloglayout) {
                    Constants.shareType = ShareType.SINA_WEIBO;
                    type = "weibotimeline";
                }
                postShareInfo(Constants.shareType);
                TracLog.opClick("chatshare", type);
            }
        });
    }

    /**
     * Shows the overlay and starts its frame animation; the cast needs sharepopimg's drawable to
     * be an AnimationDrawable.
     */
    private void setAnima() {
        sharepoplayout.setVisibility(View.VISIBLE);
        ((AnimationDrawable) sharepopimg.getDrawable()).start();
    }

    /**
     * @name @功能: 获取请求的Url
     */
    private void postShareInfo(final ShareType type) {
        // The overlay is shown before the request, so touches and back are blocked for its whole
        // duration.
        setAnima();
        shareIng = true;
        HashMap<String, String> mapParams = new HashMap<String, String>();
        JSONArray jsonArray = new JSONArray();
        // Builds one object per clip, so two clips give an array of two objects, each holding
        // "time" (the length as a string), "uid" and "url".
        for (int i = 0; i < choiceList.size(); i++) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject();
                jsonObj.put("time", "" + choiceList.get(i).getLength());
                jsonObj.put("uid", choiceList.get(i).getUserid());
                jsonObj.put("url", choiceList.get(i).getUrl());
                jsonArray.put(i, jsonObj);
            } catch (JSONException e) {
                // A JSON failure throws instead of sending a partial clip list.
                throw new RuntimeException(e);
            }
        }
        mapParams.put("app_version", "" + Utils.getVersionCode(this));
        // The request is stamped with the current time in milliseconds, and the token comes from
        // local storage with an empty default.
        mapParams.put("stamp", String.valueOf(System.currentTimeMillis()));
        mapParams.put("token", getLocalString("token", ""));
        // The enum's value tells the server which target was chosen.
        mapParams.put("type", "" + type.getValue());
        mapParams.put("urls", "" + jsonArray.toString());
        HttpPresenter.getInstance().sharePostUrl(mapParams, new SubscriberListener<HttpData<ShareBean>>() {
            @Override
            public void onNext(HttpData<ShareBean> t) {
                super.onNext(t);
                // Only code 200 with a non-null data body goes on with the share; a null body
                // restores the button and hides the overlay.
                if (t.getCode() == 200) {
                    if (t.getData() != null) {
                        shareDesc = t.getData().getDesc();
                        shareTitle = t.getData().getTitle();
                        shareMusicurl = t.getData().getMusic_url();
                        shareUrl = t.getData().getUrl();
                        content = t.getData().getContent();
                        pic_url = t.getData().getPic_url();
                        // Loading the picture fires AnimateFirstDisplayListener, which goes on
                        // with a SINA_WEIBO share once the bitmap is ready.
                        imageLoader.displayImage(pic_url, startImg, animateFirstListener);
                        // The two WECHAT types share at once and do not wait for the picture.
                        if (type == ShareType.WECHAT_MOMENT || type == ShareType.WECHAT_SESSION) {
                            sendVoiceToWeixin(type);
                        }
                    } else {
                        setBtn(true);
                        sharepoplayout.setVisibility(View.GONE);
                    }
                } else {
                    // For any code other than 200, the server's message is shown if it is not
                    // empty.
                    setBtn(true);
                    if (!TextUtils.isEmpty(t.getMessage())) {
                        ToastUtil.showShort(t.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                setBtn(true);
                sharepoplayout.setVisibility(View.GONE);
                ToastUtil.showShort(getString(R.string.toast_network_exception));
            }
        });
    }

    /**
     * @name @功能: 分享给微信好友和朋友圈
     */
    private void sendVoiceToWeixin(final ShareType type) {
        // Passes straight to shareWeb, which picks the path by type.
        shareWeb(type);
    }

    /**
     * @name @功能: 分享网页
     */
    private void shareWeb(ShareType type) {
        // SINA_WEIBO shares its text content through shareToWeibo; the other types give
        // ShareActivity the title, description and link.
        if (type == ShareType.SINA_WEIBO) {
            shareToWeibo();
        } else {
            ShareActivity.startActivity(this, shareTitle, shareDesc, shareUrl, type);
        }
        // Stops playback, then schedules the overlay removal and state reset two seconds later.
        mAdapter.setVolumeStop();
        setBtnOrVolume();
    }

    private void shareToWeibo() {
        Intent intent = new Intent();
        intent.setClass(ShareVoicePreviewActivity.this, ShareActivity.class);
        intent.putExtra("share_content", content);
        intent.putExtra("share_type", ShareType.SINA_WEIBO.getValue());
        // share_web_page false makes ShareActivity get the text content instead of a link; the
        // thumbnail was already put in ShareUtil by the image listener.
        intent.putExtra("share_web_page", false);
        startActivity(intent);
    }

    /**
     * @name @功能: 图片缓存库回调函数
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * URIs that have already faded in, so each picture fades only on its first display; the
         * list is synchronized because the image library calls back outside this class.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // Continues a SINA_WEIBO share: the bitmap is stored as the thumbnail in the
                // ShareUtil singleton before shareWeb starts ShareActivity.
                if (Constants.shareType == ShareType.SINA_WEIBO) {
                    ShareUtil.getInstance().setThumbBitmap(loadedImage);
                    setBtn(true);
                    shareWeb(ShareType.SINA_WEIBO);
                }
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the image in over 500 ms.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            } else if (Constants.shareType == ShareType.SINA_WEIBO) {
                setBtn(true);
                sharepoplayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Same ending for a failed load, which only matters for SINA_WEIBO because the WECHAT
            // types never wait for the picture.
            if (Constants.shareType == ShareType.SINA_WEIBO) {
                setBtn(true);
                sharepoplayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the switched-to-speaker toast, sets the given audio mode and seeks the player to 0 so
     * the clip plays again from its start on the new output.
     */
    private void setVolume(int visibility, int audioMode, MediaPlayer mediaPlayer) {
        earphone.setVisibility(visibility);
        ToastUtil.showShort(getString(R.string.tv_change_2_speaker));
        audioManager.setMode(audioMode);
        if (mediaPlayer != null)
            mediaPlayer.seekTo(0);
        volumeFlag = false;
    }

    /**
     * @name @功能: 听筒输出和扬声器输出
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the distance reading. With a maximum range of 5.0, a reading of 0 counts as
        // near and moves audio to the earpiece; a reading of 5.0 counts as far and moves it back
        // to the speaker.
        if (!headset) {
            float[] values = event.values;
            final MediaPlayer mediaPlayer = mAdapter.getMediaPlayer();
            // The route changes only while the adapter reports its player status as true;
            // otherwise a leftover earpiece route is switched back to the speaker.
            if (mAdapter.getMediaPlayerStatus()) {
                if (values[0] < sensor.getMaximumRange() && !volumeFlag) {
                    volumeFlag = true;
                    earphone.setVisibility(View.VISIBLE);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    if (mediaPlayer != null)
                        mediaPlayer.seekTo(0);
                } else if (values[0] >= sensor.getMaximumRange() && volumeFlag) {
                    volumeFlag = false;
                    setVolume(View.GONE, AudioManager.MODE_NORMAL, mediaPlayer);
                }
            } else if (volumeFlag) {
                volumeFlag = false;
                setVolume(View.GONE, AudioManager.MODE_NORMAL, mediaPlayer);
            }
        }
    }

    /**
     * @name @功能: 通过mAdapter设置分享的界面播放时候点击
     */
    public void setVolumeView() {
        // Shows the volume hint and hides it one second later through the main-thread handler.
        voice_volume.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                voice_volume.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * @name @功能: 监听耳机插入拔出
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // State 0 means unplugged and 1 means plugged in; any other value, or a broadcast
            // without a state extra, leaves headset as it was.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    headset = false;
                } else if (intent.getIntExtra("state", 0) == 1) {
                    headset = true;
                }
            }
        }
    }

    private void setBtn(boolean b) {
    }

    private void setBtnOrVolume() {
        // After two seconds, restores the button, stops playback, hides the overlay and clears
        // shareIng, once ShareActivity has been started.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setBtn(true);
                mAdapter.setVolumeStop();
                sharepoplayout.setVisibility(View.GONE);
                shareIng = false;
            }
        }, 2000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is swallowed while the overlay is visible; otherwise it falls through to
                // the default handling, which closes the activity.
                if (sharepoplayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
                if(!shareIng) {
                    setBtn(true);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    Comparator<ChatMsgBean> comparator = new Comparator<ChatMsgBean>() {
        @Override
        public int compare(ChatMsgBean bean0, ChatMsgBean bean1) {
            return bean0.getServicestamp() != bean1.getServicestamp() ? (int) (bean0.getServicestamp() - bean1.getServicestamp())
                    : (int) (bean0.getInsertstamp() - bean1.getInsertstamp());
        }
    };
}
