/*
 * Hosts one call screen at a time in android.R.id.content under the tag FRAGMENT_VIDEOCALL. The
 * two static factories build the launch intent, and dealIntent reads ARGUMENT_CALLSDK to choose
 * JVideoCallFragment or VideoCallFragment, passing all extras along. dealIntent runs in onCreate
 * and again on each onNewIntent. jump2HungupPage swaps in the hangup screen under the same tag, so
 * getFragment and back handling follow whichever screen is current. Phone-state broadcasts attach
 * a call-state listener that posts PhoneCallIn on ringing; the ringtone player is shared state
 * that is started and stopped through public methods and released in onDestroy.
 */
package com.evrovan.upd.x1.videocall;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.bus.RxBus;
import com.evrovan.upd.x1.fragment.BaseFragment;
import com.evrovan.upd.x1.jvideocall.JVideoCallFragment;
import com.evrovan.upd.x1.jvideocall.JVideoCallHungupFragment;
import com.evrovan.upd.x1.jvideocall.bean.PhoneCallIn;
import com.evrovan.upd.x1.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 音视频通话 Activity
 *
 */
public class VideoCallActivity extends BaseActivity {
    /**
     * Shared by dealIntent and jump2HungupPage so that getFragment finds the current screen,
     * whichever kind it is.
     */
    public static final String FRAGMENT_VIDEOCALL = "VIDEOCALL_FRAGMENT";
    private static final String TAG = VideoCallActivity.class.getSimpleName();

    public static final String UserInfoTAG = "_User_Info";

    public static final String ARGUMENT_ARGUMENTS = "arguments";
    /**
     * Stored as a String through String.valueOf, so a local id of 42L arrives as "42" and must be
     * read with getStringExtra.
     */
    public static final String ARGUMENT_LOCAL_USERID = "LocalUserId";
    public static final String ARGUMENT_TYPE = "type";
    public static final String ARGUMENT_CALLTYPE = "callType";
    public static final String ARGUMET_USER_IMAGE = "userHeadImage";
    public static final String ARGUMENT_USERNAME = "userName";
    // 腾讯云通话系统返回的 callId,表示当前通话的id
    public static final String ARGUMENT_CALL_ID = "callId";

    //    多人音视频所传递过来的参数
    // 此次通话的发起人id
    public static final String ARGUMENT_TARGETUSER = "targetUser";
    // 如果是离线通话，则存在此参数，表示离线推送上来的时间戳，这个时间戳必须对比userInfo中的时间，如果较小，则不播放音频
    public static final String ARGUMENT_OFFLINE_CALLSTAMP = "offlineCallStamp";

    /**
     * Only an exact CALLSDK_JVIDEOCALL value selects JVideoCallFragment in dealIntent;
     * CALLSDK_TENCENT, any other value or a missing extra falls through to VideoCallFragment.
     */
    public static final String ARGUMENT_CALLSDK = "CallSDK";
    public static final String CALLSDK_TENCENT = "Tencent";
    public static final String CALLSDK_JVIDEOCALL = "JVideoCall";

    // 此次通话的成员，腾讯云
    public static final String ARUGMENT_CALL_MEMBERS = "callMembers";


    /**
     * Builds the CALLSDK_JVIDEOCALL launch intent; it carries the initiator in ARGUMENT_TARGETUSER
     * but no member list.
     */
    public static Intent getJufengVideoCallActivity(Context context, int type, long localUserId, int callType,
                                                    String userName, String userImage, String targetUser) {
        Intent intent = new Intent();
        intent.setClass(context, VideoCallActivity.class);
        intent.putExtra(ARGUMENT_TYPE, type);
        intent.putExtra(ARGUMENT_LOCAL_USERID, String.valueOf(localUserId));
        intent.putExtra(ARGUMENT_CALLTYPE, callType);
        intent.putExtra(ARGUMENT_USERNAME, userName);
        intent.putExtra(ARGUMET_USER_IMAGE, userImage);
        intent.putExtra(ARGUMENT_TARGETUSER, targetUser);
        intent.putExtra(ARGUMENT_CALLSDK, CALLSDK_JVIDEOCALL);
        return intent;
    }

    /**
     * Builds the CALLSDK_TENCENT launch intent; it carries the member list in
     * ARUGMENT_CALL_MEMBERS instead of ARGUMENT_TARGETUSER.
     */
    public static Intent getTencentVideoCallActivity(Context context, int type, long localUserId, int callType,
                                                     String userName, String userImage, ArrayList<String> callList) {
        Intent intent = new Intent();
        intent.setClass(context, VideoCallActivity.class);
        intent.putExtra(ARGUMENT_TYPE, type);
        intent.putExtra(ARGUMENT_LOCAL_USERID, String.valueOf(localUserId));
        intent.putExtra(ARGUMENT_CALLTYPE, callType);
        intent.putExtra(ARGUMENT_USERNAME, userName);
        intent.putExtra(ARGUMET_USER_IMAGE, userImage);
        intent.putExtra(ARUGMENT_CALL_MEMBERS, callList);
        intent.putExtra(ARGUMENT_CALLSDK, CALLSDK_TENCENT);
        return intent;
    }

    /**
     * Null until the first playRemindSound. A later call reuses it through reset(), and
     * stopRemindSound sets it back to null.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Attached only after SystemReceiver gets a phone-state broadcast, and detached with
     * LISTEN_NONE in onDestroy.
     */
    private MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();
    private SystemReceiver sysReceiver = new SystemReceiver();

    /**
     * Called once from onCreate and paired with unregisterSystemReceiver in onDestroy, because
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    public void registerSystemReceiver() {
        LogUtil.d(TAG, "registerSystemReceiver");
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mfilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(sysReceiver, mfilter);
    }

    public void unregisterSystemReceiver() {
        LogUtil.d(TAG, "unregisterSystemReceiver");
        unregisterReceiver(sysReceiver);
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "lifecircle onResume");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "lifecircle onCreate");

        // 打开键盘锁。点亮屏幕(在onCreate中初始化)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Registration happens even when dealIntent has just called finish() on a null intent, so
        // the unregister in onDestroy still has a matching register.
        dealIntent(getIntent());
        registerSystemReceiver();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is never called, so getIntent() keeps returning the launch intent; only this
        // argument carries the new extras.
        super.onNewIntent(intent);
        LogUtil.e(TAG + "_JVIDEO", "onNewIntent");
        //收到新的intent，处理特殊业务
        dealIntent(intent);
    }

    /**
     * Uses replace rather than add, so the container never holds more than one call screen; a new
     * intent also replaces a hangup screen that is showing.
     */
    private void dealIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        BaseVideoCallFragment videoCallFragment = null;
        String callSdk = intent.getStringExtra(ARGUMENT_CALLSDK);
        if (CALLSDK_JVIDEOCALL.equals(callSdk)) {
            videoCallFragment = JVideoCallFragment.Companion.newInstance(intent.getExtras());
        } else {
            videoCallFragment = VideoCallFragment.newInstance(intent.getExtras());
        }

        // commit() only schedules the transaction, so getFragment can return the previous screen
        // until it runs.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, videoCallFragment, FRAGMENT_VIDEOCALL)
                .commit();
    }

    /**
     * Passes the hangup details under the literal keys "username", "user_profile" and
     * "state_info", and reuses FRAGMENT_VIDEOCALL so later back presses reach the hangup screen.
     */
    public void jump2HungupPage(String userName, String userProfile, String stateInfo) {
        Bundle arguments = new Bundle();
        arguments.putString("username", userName);
        arguments.putString("user_profile", userProfile);
        arguments.putString("state_info", stateInfo);

        JVideoCallHungupFragment videoCallFragment = JVideoCallHungupFragment.Companion.newInstance(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, videoCallFragment, FRAGMENT_VIDEOCALL)
                .commit();
    }

    /**
     * super is not called, so the activity never closes itself on back; the current screen
     * decides, and with no screen under the tag nothing happens.
     */
    @Override
    public void onBackPressed() {
        LogUtil.d(TAG + "_Video_Call", "onBackPressed 点击了后退键");
        BaseFragment fragment = getFragment();
        if (fragment != null) {
            fragment.onBackPressed();
        }
    }

    /**
     * Consumes KEYCODE_BACK after routing it through onBackPressed; every other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //拦截返回按钮
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The cast expects every fragment stored under the tag to be a BaseFragment, and the result is
     * null before the first commit has run.
     */
    public BaseFragment getFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_VIDEOCALL);
    }

    /**
     * Releases the player, then the receiver, then stops call-state callbacks by passing
     * LISTEN_NONE for the same listener instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyMediaPlayer();
        unregisterSystemReceiver();
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        LogUtil.d(TAG, "lifecircle onDestroy");

    }


    private Uri getSoundUri(Context context) {
        return Uri
                .parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                        + "://"
                        + context.getPackageName()
                        + "/raw/video_call_ring");
    }

    /**
     * Returns early while the tone is already playing, so repeated calls do not restart it.
     * Otherwise it creates the player or resets the one it has. Looping keeps the tone going until
     * stopRemindSound or onDestroy. Any failure is only printed, and the player is left unstarted.
     */
    public void playRemindSound() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            return;
        }
        Uri soundUri = getSoundUri(this);
        LogUtil.d(TAG + "_JVIDEO", "playRemindSound:" + soundUri.toString());
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        // The stream type has to be set before prepare() for the tone to play as a ringtone.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            mMediaPlayer.setDataSource(this, soundUri);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases and drops the player only while it is playing. On IllegalStateException the
     * player is released and the reference is dropped.
     */
    public void stopRemindSound() {
        if (mMediaPlayer != null) {
            LogUtil.d(TAG + "_JVIDEO", "doStopRemindSound");

            try {
                // A player that exists but is not playing, for example after a failed prepare, is
                // kept, and the next playRemindSound resets it.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

    }

    /**
     * Called only from onDestroy. It stops the player only when it is playing, then releases it
     * whenever it is non-null.
     */
    private void destroyMediaPlayer() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
    }

    /**
     * Outgoing calls are only logged. Every other action, which from this filter means a
     * phone-state change, attaches the call-state listener, and later broadcasts attach the same
     * listener instance again.
     */
    public class SystemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

                // Reads the dialled number through the literal extra key rather than an Intent
                // constant.
                String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
                LogUtil.d(TAG, "ring call OUT:" + phoneNumber);

            } else // 来电的情况
            {

                TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            }
        }
    }

    /**
     * Only CALL_STATE_RINGING has an effect: it publishes PhoneCallIn on the default RxBus for
     * subscribers to react to an incoming phone call. Idle and off-hook are only logged.
     */
    public class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    //挂断
                    LogUtil.d(TAG + "_Video_Call" + "_JVIDEO", "CALL_STATE_IDLE:来电被挂断");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //接听
                    LogUtil.d(TAG + "_Video_Call" + "_JVIDEO", "CALL_STATE_OFFHOOK:来电被接听");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    RxBus.getDefault().post(new PhoneCallIn());
                    LogUtil.d(TAG + "_Video_Call" + "_JVIDEO", "CALL_STATE_RINGING:来电呼入，退出视频通话");
                    //响铃
                    break;
            }
        }
    }

}
