/*
 * A bound service that streams a single URL through one MediaPlayer, which it creates in onCreate
 * and releases in onDestroy. Clients call MusicBinder.setDataSource, which requests permanent
 * audio focus and prepares the player asynchronously. The prepared callback then starts playback.
 * Completion, errors, loss of focus and stop all reset the player and give up focus. A
 * connectivity receiver shares promptFlag with the binder: it clears the flag on non-Wi-Fi
 * networks, where it pauses any playback and opens a confirmation activity, and sets the flag on
 * Wi-Fi.
 */
package com.evrovan.upd.x1.music;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.CommonDialogActivity;
import com.evrovan.upd.x1.utils.LogUtil;

import java.io.IOException;

public class SimpleMusicService extends Service {

    private MediaPlayer mediaPlayer;
    private MusicBinder musicBinder = new MusicBinder();
    /**
     * True only between a user pause and the next start, reset or stop. start() relies on it to
     * tell a paused track from one that has not begun.
     */
    private boolean isPause;
    private AudioManager am;
    private NetworkBroadcast mNetworkReceiver;
    /**
     * Updated by NetworkBroadcast (true on Wi-Fi, false otherwise) and by setPromptFlag, and read
     * through getPromptFlag.
     */
    private boolean promptFlag;

    @Override
    public void onCreate() {
        super.onCreate();
        am = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        // The player is built before the receiver is registered, because the receiver reads
        // mediaPlayer as soon as a connectivity broadcast arrives.
        initMediaPlayer();
        registerReceiver();
    }

    private void registerReceiver() {
        mNetworkReceiver = new NetworkBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);
    }

    /**
     * Requests permanent focus for the music stream. The result is only logged, so playback goes
     * ahead even when focus is not granted.
     */
    private void requestFocus() {
        //播放时获得焦点
        int result = am.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            LogUtil.d(String.valueOf(result));
        }

    }

    private void releaseFocus() {
        am.abandonAudioFocus(afChangeListener);
    }


    public class MusicBinder extends Binder {
        private String url = "";

        public String getUrl() {
            return url;
        }

        /**
         * The player must be idle for setDataSource, so callers reset or stop before giving a new
         * URL. If setting the source fails, the player is reset, the pause state is cleared and
         * focus is released without preparing. Otherwise playback starts later, in onPrepared.
         */
        public void setDataSource(String url) {
            requestFocus();
            try {
                this.url = url;
                mediaPlayer.setDataSource(url);
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.reset();
                isPause = false;
                releaseFocus();
                return;
            }
            // prepareAsync returns immediately, and preparedListener starts playback once
            // buffering is done.
            mediaPlayer.prepareAsync();
        }

        public boolean isPlaying() {
            return mediaPlayer.isPlaying();
        }

        public boolean isPaused() {
            return isPause;
        }

        /**
         * Clears the remembered URL so that getUrl returns an empty string after a stop.
         */
        public void stop() {
            url = "";
            SimpleMusicService.this.stop();
        }

        public int position() {
            return mediaPlayer.getCurrentPosition();
        }

        public int duration() {
            return mediaPlayer.getDuration();
        }

        public boolean getPromptFlag() {
            return promptFlag;
        }

        public void setPromptFlag(boolean flag) {
            promptFlag = flag;
        }

        /**
         * Resumes only a track that pause() paused. It does nothing for a fresh source, which
         * starts by itself in onPrepared.
         */
        public void start() {
            if (isPause) {
                isPause = false;
                mediaPlayer.start();
            }
        }

        /**
         * Marks the pause only when something is actually playing, so a pause while preparing or
         * stopped leaves isPause false.
         */
        public void pause() {
            if (mediaPlayer.isPlaying()) {
                isPause = true;
                mediaPlayer.pause();
            }
        }

        /**
         * Returns the player to the idle state so a new data source can be set, and clears the
         * pause state.
         */
        public void reset() {
            mediaPlayer.reset();
            isPause = false;
        }
    }

    /**
     * Starts playback as soon as asynchronous preparation finishes.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start();
        }
    };

    /**
     * At the end of a track the player is reset and focus is released, so the next setDataSource
     * begins from the idle state.
     */
    private MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mediaPlayer.reset();
            isPause = false;
            releaseFocus();
        }
    };

    /**
     * Returning false makes the player also call the completion listener, so the reset and focus
     * release run a second time, which does no harm.
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mediaPlayer.reset();
            isPause = false;
            releaseFocus();
            return false;
        }
    };

    /**
     * Both a transient loss and a permanent loss of focus fully stop and reset the player, so a
     * transient loss is never followed by a resume. Regaining focus does nothing.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                stop();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                stop();
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return musicBinder;
    }

    /**
     * stop() is called only when the player is playing, and the reset afterwards then returns the
     * player to idle from whatever state it is in.
     */
    private void stop() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        isPause = false;
        mediaPlayer.reset();
        releaseFocus();
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(onCompleteListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
    }

    /**
     * Stops the player and releases focus before the player is released and the connectivity
     * receiver is unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
        mediaPlayer.release();
        unregisterReceiver(mNetworkReceiver);
    }

    private class NetworkBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // When there is no active network, promptFlag and playback are left unchanged.
                if (info != null && info.isAvailable()) {
                    if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                        promptFlag = false;
                        // Only playback that is actually running triggers the warning, and the
                        // player is paused through the binder so isPause is set and start() can
                        // resume it.
                        if (mediaPlayer.isPlaying()) {
                            musicBinder.pause();
                            Intent intent1 = new Intent();
                            // The new-task flag is needed because the activity is started from a
                            // service context rather than from an activity.
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.setClass(SimpleMusicService.this, CommonDialogActivity.class);
                            intent1.putExtra("oktext", getString(R.string.tv_btn_sure));
                            intent1.putExtra("canceltext", getString(R.string.tv_btn_cancel));
                            intent1.putExtra("content", getString(R.string.tv_play_morningnews_warning));
                            intent1.putExtra("type", 3);
                            startActivity(intent1);
                        }
                    } else {
                        promptFlag = true;
                    }
                }
            }
        }
    }
}
