/*
 * Chooses how to start a track on the music binder from where its audio can come from, and manages
 * a transient audio-focus request. playMusic checks for a finished download first, then Wi-Fi,
 * then any other network. On a non-Wi-Fi network it may stop playback and ask the user before
 * streaming, letting the dialog callback resume or stop the binder. requestFocus and adbadonFocus
 * must be given the one shared static listener, because the platform matches an abandon request to
 * its earlier request by that listener.
 */
package com.evrovan.upd.x1.music;

import android.content.Context;
import android.media.AudioManager;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.download.DownloadManager;
import com.evrovan.upd.x1.download.DownloadTask;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

public class MusicUtils {
    private static String TAG = MusicUtils.class.getSimpleName();

    /**
     * Looks up the download task for the track id and returns its path only when the task exists
     * and its status is downloaded; in every other case it returns an empty string, which
     * playMusic treats as "no local file".
     */
    public static String getMusicLocalPath(long id) {
        DownloadTask downloadTask = DownloadManager.getInstance().getDownloadTask(id);
        String result = "";
        if (downloadTask != null && downloadTask.status == DownloadTask.STATUS_DOWNLOADED) {
            result = downloadTask.path;
        }
        return result;
    }

    /**
     * The track at currentMusic is played through initData followed by startPlay. Only the
     * mobile-data branch can defer playback to the user's answer in a dialog.
     */
    public static void playMusic(final Context context, final int currentMusic, final int currentPosition, final MusicService.MusicBinder musicBinder, final List<TrackBean> trackList, final AlbumBean  albumBean, final boolean flag) {
        // Runs only from the mobile-data dialog. Confirming sets the binder's prompt flag, so
        // later calls on mobile data play without asking again. Cancelling clears the flag and
        // stops playback.
        CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
            @Override
            public void ok() {
                musicBinder.setPromptFlag(true);
                musicBinder.initData(trackList, albumBean);
                musicBinder.startPlay(currentMusic, currentPosition, flag);
            }

            @Override
            public void cancel() {
                musicBinder.setPromptFlag(false);
                musicBinder.stopPlay();
            }
        };

        // currentMusic must be a valid index into trackList, because the track is read before any
        // network check runs.
        if (!Utils.isEmpty(MusicUtils.getMusicLocalPath(trackList.get(currentMusic).getId()))) {
            musicBinder.initData(trackList, albumBean);
            musicBinder.startPlay(currentMusic, currentPosition, flag);
        } else if (NetUtils.isWifi()) {
            musicBinder.initData(trackList, albumBean);
            musicBinder.startPlay(currentMusic, currentPosition, false);
        } else if (NetUtils.hasNet()) {
            // For example, the first call on mobile data finds the flag false, stops playback and
            // shows the dialog. After the user confirms, the flag is true, so the next call takes
            // the else branch and plays at once.
            if (!musicBinder.getPromptFlag()) {
                musicBinder.stopPlay();
                CommonDialog.showTwoListenerDialog(context, StringUtils.getString(R.string.story_pop_nowifi), StringUtils.getString(R.string.tv_btn_cancel), StringUtils.getString(R.string.tv_btn_sure), callBack);
            } else {
                musicBinder.initData(trackList, albumBean);
                musicBinder.startPlay(currentMusic, currentPosition, flag);
            }
        } else if (!NetUtils.hasNet()) {
            ToastUtil.showShort(R.string.netfail);
        }
    }

    /**
     * Plays through startPlayMagic rather than startPlay, with no local-file check and no
     * mobile-data prompt. Any network leads to playback, and with no network the user only sees
     * the network-failure toast.
     */
    public static void playMagicMusic(final Context context, final int currentMusic, final int currentPosition, final MusicService.MusicBinder musicBinder, final List<TrackBean> trackList, final AlbumBean  albumBean, final boolean flag) {
        if (NetUtils.isWifi()) {
            musicBinder.initData(trackList, albumBean);
            musicBinder.startPlayMagic(currentMusic, currentPosition);
        } else if (NetUtils.hasNet()) {
            musicBinder.initData(trackList, albumBean);
            musicBinder.startPlayMagic(currentMusic, currentPosition);
        } else if (!NetUtils.hasNet()) {
            ToastUtil.showShort(R.string.netfail);
        }
    }

    /**
     * The same static instance is shared by requestFocus and adbadonFocus so that abandoning
     * releases the focus that was requested. Focus changes are only logged here and do not affect
     * playback.
     */
    public static MyOnAudioFocusChangeListener myOnAudioFocusChangeListener = new MyOnAudioFocusChangeListener();
    public static class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtil.e(TAG, "[OnAudioFocusChangeListener] focusChange=" + focusChange);
        }
    }

    /**
     * Asks for transient music-stream focus through the application context and returns true only
     * when the request is granted.
     */
    public static boolean requestFocus() {
        AudioManager am = (AudioManager)AppContext.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int res = am.requestAudioFocus(myOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC ,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        return res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Releases the focus obtained by requestFocus, which works because both methods pass the same
     * listener object.
     */
    public static void adbadonFocus(){
        AudioManager am = (AudioManager)AppContext.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(myOnAudioFocusChangeListener);
    }
}
