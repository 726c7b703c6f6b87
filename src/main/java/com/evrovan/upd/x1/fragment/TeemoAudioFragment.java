/*
 * Records three voice clips on one screen, uploads them one after another, and then asks the
 * server for a reward, reporting the result in full-screen popups. A tap on a slot button goes
 * through doAudioRecord, which sets recordIndex and starts or stops the shared
 * PcmAudioRecordManager. The manager's listener callbacks then use recordIndex to decide which
 * slot's text, button, progress bar and File field to update. Once all three File fields are set,
 * the save button runs a sequential chain: first, then second, then third, each started from the
 * previous upload's success callback. A separate play button plays a bundled example sound with a
 * sliding background animation.
 */
package com.evrovan.upd.x1.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.WebActivity;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PcmAudioRecordManager;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Fragment for the three-slot recording screen; it handles its own clicks through onClick.
 */
public class TeemoAudioFragment extends BasePageFragment implements View.OnClickListener {
    /**
     * Recorder shared with the rest of the app through getInstance; this fragment installs its
     * listener in initData and clears it in onDestroy.
     */
    private PcmAudioRecordManager audioRecordManager = PcmAudioRecordManager.getInstance();

    private static final String TAG = "TeemoAudioFragment";
    /**
     * Slot currently recording: 0, 1 or 2, or -1 when no slot is active; every recorder callback
     * switches on it.
     */
    private int recordIndex = -1;
    /**
     * Finished recording for each slot; null until onStop stores the recorder's file, and cleared
     * again on restart, error or reset. The save button needs all three to be non-null.
     */
    private File first, second, third;
    /**
     * Popup for each upload and reward state; each show method dismisses its previous instance
     * first, so at most one of each kind is visible.
     */
    private PopupWindow uploadDialog, obtainDialog, noObtainDialog, uploadErrorDialog;
    private MediaPlayer mMediaPlayer;
    /**
     * Set while the example sound is paused mid-play, so the next tap resumes it instead of
     * restarting it.
     */
    private boolean isPaustPlay = false;
    private ObjectAnimator animator;
    private TextView text1M, btnAction1M, text2M, btnAction2M, text3M, btnAction3M, btn_bofang;
    private ProgressBar progress1M, progress2M, progress3M;
    private ImageView iv_ani_bg, iv_bofang_down;

    /**
     * Successful uploads in the current chain; reaching 3 ends the chain and triggers the reward
     * request.
     */
    private int uploadSuccessCount;

    /**
     * True while an upload chain is running, so a second save does not start another chain.
     */
    private boolean isUploading;

    /**
     * Full scale of every progress bar in milliseconds (60000), matched against the millisecond
     * duration the recorder reports.
     */
    public static final int TIME_OUT = 60 * 1000;   // 超时时间

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied
        // against a container.
        return inflater.inflate(R.layout.teemo_audio, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initData, because the animator built there targets iv_ani_bg,
        // which initView looks up.
        initView();
        initData();
        setupView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        hideUploadDialog();
        hideNoObtainDialog();
        hideObtainDialog();
        hideUploadErrorDialog();
        if (animator != null) {
            animator.cancel();
        }
        // Only stops when the recorder reports the start status, so a recorder that is already
        // idle is left alone.
        if (PcmAudioRecordManager.StatuInfoEnum.start.equals(audioRecordManager.getStatuInfo()))
            audioRecordManager.stop();
        audioRecordManager.setRecordListener(null);
    }

    /**
     * Finds every widget through caller rather than through this fragment's own view, and sets the
     * screen title. The ids must exist in the hierarchy caller searches, or the fields stay null.
     */
    private void initView() {
        caller.setTitleTv(R.string.audio_title);
        text1M = (TextView) caller.findViewById(R.id.text_1m);
        btnAction1M = (TextView) caller.findViewById(R.id.btn_action_1m);
        progress1M = (ProgressBar) caller.findViewById(R.id.progress_1m);
        text2M = (TextView) caller.findViewById(R.id.text_2m);
        btnAction2M = (TextView) caller.findViewById(R.id.btn_action_2m);
        progress2M = (ProgressBar) caller.findViewById(R.id.progress_2m);
        text3M = (TextView) caller.findViewById(R.id.text_3m);
        btnAction3M = (TextView) caller.findViewById(R.id.btn_action_3m);
        progress3M = (ProgressBar) caller.findViewById(R.id.progress_3m);
        btn_bofang = (TextView) caller.findViewById(R.id.btn_bofang);
        iv_ani_bg = (ImageView) caller.findViewById(R.id.iv_ani_bg);
        iv_bofang_down = (ImageView) caller.findViewById(R.id.iv_bofang_down);
    }

    private void initData() {
        // Each callback returns early if the fragment is detached, and otherwise posts its work
        // with runOnUiThread so widget updates happen on the main thread whatever thread the
        // recorder calls from.
        audioRecordManager.setRecordListener(new PcmAudioRecordManager.RecordListener() {
            @Override
            public void onStart() {
                if (!isAdded())
                    return;
                else
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new recording stops the example sound with reset and puts its button
                        // label back to play, so both are not heard at once.
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.reset();
                            btn_bofang.setText(getString(com.evrovan.upd.x1.R.string.tv_play));
                        }

                        // The active slot's button is locked and its stored file cleared, so a
                        // stale clip cannot be uploaded while it is being re-recorded.
                        switch (recordIndex) {
                            case 0:
                                btnAction1M.setClickable(false);
                                text1M.setText(getString(com.evrovan.upd.x1.R.string.tv_in_recording));
                                first = null;
                                break;
                            case 1:
                                btnAction2M.setClickable(false);
                                text2M.setText(getString(com.evrovan.upd.x1.R.string.tv_in_recording));
                                second = null;
                                break;
                            case 2:
                                btnAction3M.setClickable(false);
                                text3M.setText(getString(com.evrovan.upd.x1.R.string.tv_in_recording));
                                third = null;
                                break;
                            default:
                                break;
                        }
                    }
                });

            }

            @Override
            public void onProgress(final long duration) {
                if (!isAdded())
                    return;
                else
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Whole seconds for the labels, while the bar gets raw milliseconds. For
                        // duration 12345, intduration is 12, so the slot shows the stop button and
                        // the bar fills 12345 of 60000.
                        int intduration = (int) (duration / 1000);
                        switch (recordIndex) {
                            case 0:
                                // Below 10 seconds the button stays unclickable and shows the
                                // running seconds on the timer background. From 10 seconds on it
                                // becomes a clickable stop button, which enforces the minimum
                                // length in the interface.
                                if (intduration >= 10) {
                                    btnAction1M.setClickable(true);
                                    btnAction1M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_finish);
                                    btnAction1M.setText(getString(com.evrovan.upd.x1.R.string.tv_stop));
                                    text1M.setText(getString(com.evrovan.upd.x1.R.string.tv_in_recording) + intduration + "s");
                                    progress1M.setMax(TIME_OUT);
                                    progress1M.setProgress((int) duration);
                                } else {
                                    btnAction1M.setClickable(false);
                                    btnAction1M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_time);
                                    btnAction1M.setText(intduration + getString(com.evrovan.upd.x1.R.string.tv_unit_second));
                                    text1M.setText(getString(com.evrovan.upd.x1.R.string.tv_in_recording) + intduration + "s");
                                    progress1M.setMax(TIME_OUT);
                                    progress1M.setProgress((int) duration);
                                }
                                break;
                            case 1:
                                if (intduration >= 10) {
                                    btnAction2M.setClickable(true);
                                    btnAction2M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_finish);
                                    btnAction2M.setText(getString(com.evrovan.upd.x1.R.string.tv_stop));
                                    text2M.setText(getString(com.evrovan.upd.x1.R.string.tv_in_recording) + intduration + "s");
                                    progress2M.setMax(TIME_OUT);
                                    progress2M.setProgress((int) duration);
                                } else {
                                    btnAction2M.setClickable(false);
                                    btnAction2M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_time);
                                    btnAction2M.setText(intduration + getString(com.evrovan.upd.x1.R.string.tv_unit_second));
                                    text2M.setText(getString(com.evrovan.upd.x1.R.string.tv_in_recording) + intduration + "s");
                                    progress2M.setMax(TIME_OUT);
                                    progress2M.setProgress((int) duration);
                                }
                                break;
                            case 2:
                                if (intduration >= 10) {
                                    btnAction3M.setClickable(true);
                                    btnAction3M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_finish);
                                    btnAction3M.setText(getString(com.evrovan.upd.x1.R.string.tv_stop));
                                    text3M.setText(getString(com.evrovan.upd.x1.R.string.tv_in_recording) + intduration + "s");
                                    progress3M.setMax(TIME_OUT);
                                    progress3M.setProgress((int) duration);
                                } else {
                                    btnAction3M.setClickable(false);
                                    btnAction3M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_time);
                                    btnAction3M.setText(intduration + getString(com.evrovan.upd.x1.R.string.tv_unit_second));
                                    text3M.setText(getString(com.evrovan.upd.x1.R.string.tv_in_recording) + intduration + "s");
                                    progress3M.setMax(TIME_OUT);
                                    progress3M.setProgress((int) duration);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onStop() {
                if (!isAdded())
                    return;
                else
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One completed-style drawable is fetched per callback; only the slot
                        // chosen by the switch receives it.
                        Drawable drawable = getResources().getDrawable(com.evrovan.upd.x1.R.drawable.bg_progress_complete);
                        switch (recordIndex) {
                            case 0:
                                text1M.setText(getString(com.evrovan.upd.x1.R.string.tv_already_finish));
                                btnAction1M.setText("");
                                btnAction1M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_complete);
                                btnAction1M.setClickable(false);
                                // The clip for the slot is taken from the recorder at stop time.
                                // The slot's button is then made unclickable, so a finished slot
                                // cannot be re-recorded until resetProgress runs.
                                first = audioRecordManager.getSoundFile();
                                progress1M.setProgressDrawable(drawable);
                                progress1M.setMax(TIME_OUT);
                                progress1M.setProgress(TIME_OUT);
                                break;
                            case 1:
                                text2M.setText(getString(com.evrovan.upd.x1.R.string.tv_already_finish));
                                btnAction2M.setText("");
                                btnAction2M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_complete);
                                btnAction2M.setClickable(false);
                                second = audioRecordManager.getSoundFile();
                                progress2M.setProgressDrawable(drawable);
                                progress2M.setMax(TIME_OUT);
                                progress2M.setProgress(TIME_OUT);
                                break;
                            case 2:
                                text3M.setText(getString(com.evrovan.upd.x1.R.string.tv_already_finish));
                                btnAction3M.setText("");
                                btnAction3M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_complete);
                                btnAction3M.setClickable(false);
                                third = audioRecordManager.getSoundFile();
                                progress3M.setProgressDrawable(drawable);
                                progress3M.setMax(TIME_OUT);
                                progress3M.setProgress(TIME_OUT);
                                break;
                            default:
                                break;
                        }
                        // Releases the slot lock so any slot button can start the next recording.
                        recordIndex = -1;
                    }
                });
            }

            @Override
            public void onError(final PcmAudioRecordManager.ErrorInfoEnum info) {
                if (!isAdded())
                    return;
                else
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Too-short recordings discard the slot and restore its record button.
                        // Max-duration errors only show a toast and leave the slot and recordIndex
                        // untouched. Any other error discards the slot and also swaps back the
                        // normal progress drawable.
                        if (PcmAudioRecordManager.ErrorInfoEnum.minDuration.equals(info)) {
                            ToastUtil.showShort(getString(com.evrovan.upd.x1.R.string.tv_record_min_10s));
                            switch (recordIndex) {
                                case 0:
                                    first = null;
                                    text1M.setText(getString(com.evrovan.upd.x1.R.string.tv_un_record));
                                    btnAction1M.setText(getString(com.evrovan.upd.x1.R.string.tv_record));
                                    btnAction1M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_action);
                                    progress1M.setProgress(0);
                                    btnAction1M.setClickable(true);
                                    break;
                                case 1:
                                    second = null;
                                    text2M.setText(getString(com.evrovan.upd.x1.R.string.tv_un_record));
                                    btnAction2M.setText(getString(com.evrovan.upd.x1.R.string.tv_record));
                                    btnAction2M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_action);
                                    progress2M.setProgress(0);
                                    btnAction2M.setClickable(true);
                                    break;
                                case 2:
                                    third = null;
                                    text3M.setText(getString(com.evrovan.upd.x1.R.string.tv_un_record));
                                    btnAction3M.setText(getString(com.evrovan.upd.x1.R.string.tv_record));
                                    btnAction3M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_action);
                                    progress3M.setProgress(0);
                                    btnAction3M.setClickable(true);
                                    break;
                                default:
                                    break;
                            }
                            recordIndex = -1;
                        } else if (PcmAudioRecordManager.ErrorInfoEnum.maxDuration.equals(info)) {
                            ToastUtil.showShort(getString(com.evrovan.upd.x1.R.string.tv_record_max_time_length));
                        } else {
                            ToastUtil.showShort(getString(com.evrovan.upd.x1.R.string.tv_record_exception));
                            // The normal bar drawable is restored here because an earlier
                            // completed recording in this slot may have replaced it with the
                            // complete-style drawable.
                            Drawable drawable = getResources().getDrawable(com.evrovan.upd.x1.R.drawable.progressbar_color);
                            switch (recordIndex) {
                                case 0:
                                    first = null;
                                    text1M.setText(getString(com.evrovan.upd.x1.R.string.tv_un_record));
                                    btnAction1M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_action);
                                    btnAction1M.setText(getString(com.evrovan.upd.x1.R.string.tv_record));
                                    progress1M.setProgressDrawable(drawable);
                                    progress1M.setProgress(0);
                                    btnAction1M.setClickable(true);
                                    break;
                                case 1:
                                    second = null;
                                    text2M.setText(getString(com.evrovan.upd.x1.R.string.tv_un_record));
                                    btnAction2M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_action);
                                    btnAction2M.setText(getString(com.evrovan.upd.x1.R.string.tv_record));
                                    progress2M.setProgressDrawable(drawable);
                                    progress2M.setProgress(0);
                                    btnAction2M.setClickable(true);
                                    break;
                                case 2:
                                    third = null;
                                    text3M.setText(getString(com.evrovan.upd.x1.R.string.tv_un_record));
                                    btnAction3M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_action);
                                    btnAction3M.setText(getString(com.evrovan.upd.x1.R.string.tv_record));
                                    progress3M.setProgressDrawable(drawable);
                                    progress3M.setProgress(0);
                                    btnAction3M.setClickable(true);
                                    break;
                                default:
                                    break;
                            }
                            recordIndex = -1;
                        }
                    }
                });
            }
        });
        // Built only once, so repeated initData calls reuse one animator. It slides iv_ani_bg's x
        // position from 0 to 580 pixels over 11000 ms (5500 * 2) and repeats without end until it
        // is paused or cancelled.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(iv_ani_bg, "x", 0, 580);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(5500 * 2);
        }
    }

    /**
     * No-op step kept in the onActivityCreated sequence after initView and initData.
     */
    private void setupView() {
    }

    /**
     * Routes taps by view id: the three slot buttons map to indices 0, 1 and 2, and the remaining
     * ids map to save, example playback and closing the host.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.evrovan.upd.x1.R.id.btn_action_1m:
                doAudioRecord(0);
                break;
            case com.evrovan.upd.x1.R.id.btn_action_2m:
                doAudioRecord(1);
                break;
            case com.evrovan.upd.x1.R.id.btn_action_3m:
                doAudioRecord(2);
                break;
            case com.evrovan.upd.x1.R.id.btn_action_save:
                doUploadFile();
                break;
            case com.evrovan.upd.x1.R.id.btn_bofang:
                doPlayRecordEg();
                break;
            case  com.evrovan.upd.x1.R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            default:
                break;
        }

    }

    /**
     * Three-way toggle. A playing sound is paused, a paused sound is resumed, and otherwise
     * playback starts over from the beginning. The down image is shown on every tap; only the
     * completion listener hides it.
     */
    private void doPlayRecordEg() {
        iv_bofang_down.setVisibility(View.VISIBLE);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPaustPlay = true;
            // Animator pause and resume exist from API 19. On older versions the animation is
            // cancelled and later restarted from its start value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                animator.pause();
            else
                animator.cancel();
            btn_bofang.setText(R.string.video_play);
        } else if (isPaustPlay) {
            // If onPause has released the player since the pause, mMediaPlayer is null here and
            // nothing restarts. onPause also clears isPaustPlay, so the next tap goes to doPlay.
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    animator.resume();
                else
                    animator.start();
                btn_bofang.setText(R.string.video_playing);
            }
        } else {
            doPlay();
        }
    }

    /**
     * Plays the raw resource named awaken from this app's package. The player is created on
     * demand, reset to the idle state so a new data source can be set, and prepared synchronously
     * before start.
     */
    private void doPlay() {
        isPaustPlay = false;
        animator.start();
        btn_bofang.setText(R.string.video_playing);
        Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/raw/" + "awaken");
        LogUtil.d(TAG, "playRemindSound:" + uri.toString());
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }//重新设置要播放的音频  
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(getContext(), uri);//准备播放  
            mMediaPlayer.prepare();//开始播放  
            mMediaPlayer.start();
            // When the sound ends, the player is stopped, the button label and pause flag are
            // reset, the slide animation is cancelled, and the overlay image is hidden.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        btn_bofang.setText(R.string.video_play);
                        isPaustPlay = false;
                        animator.cancel();
                        iv_bofang_down.setVisibility(View.INVISIBLE);
                    }
                }
            });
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

    @Override
    public void onPause() {
        super.onPause();
        // The player is stopped, released and dropped on pause; the next doPlay builds a new one.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            isPaustPlay = false;
        }
    }

    /**
     * Only one slot may record at a time. Tapping the active slot toggles the recorder, while
     * tapping another slot during a recording only shows a toast. For example, with recordIndex 0,
     * a tap on slot 1 is refused, and a tap on slot 0 stops the recording.
     */
    private void doAudioRecord(int index) {
        if (recordIndex == -1 || recordIndex == index) {
            recordIndex = index;
            // The recorder's own status decides between stop and start, so the same button acts as
            // both record and stop.
            if (PcmAudioRecordManager.StatuInfoEnum.start.equals(audioRecordManager.getStatuInfo())) {
                audioRecordManager.stop();
            } else {
                audioRecordManager.start();
            }
        } else {
            ToastUtil.showLong(getString(com.evrovan.upd.x1.R.string.tv_current_record_first));
        }
    }

    private void doUploadFile() {
        // All three clips are required. The uploading popup is shown on every valid tap, but the
        // isUploading flag ensures only one upload chain runs at a time.
        if (first != null && second != null && third != null) {
            showUploadDialog();
            if (!isUploading) {
                isUploading = true;
                doUploadFirst();
            }
        } else {
            ToastUtil.showLong(getString(com.evrovan.upd.x1.R.string.tv_record_then_save));
        }
    }

    /**
     * Chain steps: each one uploads a single slot with its index, which doUpload uses to pick the
     * next step.
     */
    private void doUploadFirst() {
        doUploadFile(first, 0);
    }

    private void doUploadSecond() {
        doUploadFile(second, 1);
    }

    private void doUploadThird() {
        doUploadFile(third, 2);
    }

    /**
     * Builds the request fields for one file: id is the current time in milliseconds concatenated
     * with the local user id, for example 12345 and u7 giving 12345u7, and sub is always 0.
     * Exceptions thrown while building or sending are only logged.
     */
    private void doUploadFile(File file, int index) {
        String user_id = LocalVariable.getInstance().getLocalUserId();
        Log.i(TAG, "doUploadFile|" + file.getAbsolutePath() + "|" + index);
        String id = System.currentTimeMillis() + user_id;
        try {
            HashMap params = new HashMap();
            params.put("id", id);
            params.put("sub", String.valueOf(0));
            doUpload(file, params, index);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Public entry point for requesting the reward; it delegates to obtain.
     */
    public void doObtain() {
        obtain();
    }

    /**
     * Uploads one file and, on success, advances the chain by index: 0 starts the second upload, 1
     * starts the third, and 2 has no next step. Because each upload starts only after the previous
     * one succeeds, the counter reaches 3 only in the third file's callback.
     */
    private void doUpload(File file, HashMap<String, String> params, final int index) {
        HttpPresenter.getInstance().awakenUpload(params, file, new SubscriberListener<Object>() {
            @Override
            public void onNext(Object o) {
                super.onNext(o);
                uploadSuccessCount++;
                // Final success: the slots are cleared for new recordings, the reward is
                // requested, and the chain state is reset so a later save can start again.
                if (uploadSuccessCount == 3) {
                    // 重置界面
                    resetProgress();
                    // 申领声优币
                    doObtain();
                    uploadSuccessCount = 0;
                    isUploading = false;
                    hideUploadDialog();
                }

                if (index == 0) {
                    doUploadSecond();
                } else if (index == 1) {
                    doUploadThird();
                } else if (index == 2) {
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure ends the chain and offers a retry through the upload error popup.
                // The recorded files are kept, because only resetProgress clears them.
                super.onError(e);
                // a retry uploads all three files again
                uploadSuccessCount = 0;
                isUploading = false;
                hideUploadDialog();
                showUploadErrorDialog();
            }
        });
    }

    /**
     * Returns every slot to its unrecorded state and drops all three files. It is skipped when the
     * fragment is detached, because it runs from a network callback that may arrive after the
     * screen has closed.
     */
    private void resetProgress() {
        if (!isAdded())
            return;
        recordIndex = -1;
        first = null;
        text1M.setText(getString(com.evrovan.upd.x1.R.string.tv_un_record));
        btnAction1M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_action);
        btnAction1M.setText(getString(com.evrovan.upd.x1.R.string.tv_record));
        btnAction1M.setClickable(true);

        // Each bar is given a drawable from its own getDrawable call instead of one shared object,
        // replacing any complete-style drawable set in onStop.
        Drawable drawable = getResources().getDrawable(com.evrovan.upd.x1.R.drawable.progressbar_color);
        progress1M.setProgressDrawable(drawable);
        progress1M.setProgress(0);

        second = null;
        text2M.setText(getString(com.evrovan.upd.x1.R.string.tv_un_record));
        btnAction2M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_action);
        btnAction2M.setText(getString(com.evrovan.upd.x1.R.string.tv_record));
        btnAction2M.setClickable(true);

        Drawable drawable1 = getResources().getDrawable(com.evrovan.upd.x1.R.drawable.progressbar_color);
        progress2M.setProgressDrawable(drawable1);
        progress2M.setProgress(0);

        third = null;
        text3M.setText(getString(com.evrovan.upd.x1.R.string.tv_un_record));
        btnAction3M.setBackgroundResource(com.evrovan.upd.x1.R.drawable.btn_action);
        btnAction3M.setText(getString(com.evrovan.upd.x1.R.string.tv_record));
        btnAction3M.setClickable(true);

        Drawable drawable2 = getResources().getDrawable(com.evrovan.upd.x1.R.drawable.progressbar_color);
        progress3M.setProgressDrawable(drawable2);
        progress3M.setProgress(0);
    }

    /**
     * Sends an empty parameter map to the reward endpoint. Success shows the obtain popup, and
     * failure shows the no-obtain popup.
     */
    private void obtain() {
        HashMap params = new HashMap();
        HttpPresenter.getInstance().awakenVoiceCoin(params, new SubscriberListener<Object>() {

            @Override
            public void onNext(Object o) {
                super.onNext(o);
                showObtainDialog();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showNoObtainDialog();
            }
        });
    }

    /**
     * Full-screen popup centred over this fragment's view. Close only dismisses it, while the
     * change button dismisses it and then opens the web page, which also finishes the host
     * activity.
     */
    private void showObtainDialog() {
        hideObtainDialog();
        View layout = LayoutInflater.from(getActivity()).inflate(com.evrovan.upd.x1.R.layout.popup_obtain, null);
        View close = layout.findViewById(com.evrovan.upd.x1.R.id.close);
        View change = layout.findViewById(com.evrovan.upd.x1.R.id.change);
        obtainDialog = new PopupWindow(getActivity());
        // The same background colour is used as a full-screen backdrop by every popup in this
        // screen.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        obtainDialog.setBackgroundDrawable(dw);
        obtainDialog.setContentView(layout);
        obtainDialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        obtainDialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // getView() is the anchor window token, so the popup can only be shown while the
        // fragment's view exists.
        obtainDialog.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideObtainDialog();
            }
        });
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideObtainDialog();
                openWebView();
            }
        });
    }

    /**
     * Safe to call repeatedly; it dismisses only a popup that exists and is showing.
     */
    private void hideObtainDialog() {
        if (obtainDialog != null && obtainDialog.isShowing()) {
            obtainDialog.dismiss();
        }
    }

    /**
     * Same layout pattern as the obtain popup, but its change button finishes the host activity
     * instead of opening the web page.
     */
    private void showNoObtainDialog() {
        hideNoObtainDialog();
        View layout = LayoutInflater.from(getActivity()).inflate(com.evrovan.upd.x1.R.layout.popup_thank, null);
        View close = layout.findViewById(com.evrovan.upd.x1.R.id.close);
        View change = layout.findViewById(com.evrovan.upd.x1.R.id.change);
        noObtainDialog = new PopupWindow(getActivity());
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        noObtainDialog.setBackgroundDrawable(dw);
        noObtainDialog.setContentView(layout);
        noObtainDialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        noObtainDialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        noObtainDialog.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNoObtainDialog();
            }
        });
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNoObtainDialog();
                getActivity().finish();
            }
        });
    }

    private void hideNoObtainDialog() {
        if (noObtainDialog != null && noObtainDialog.isShowing()) {
            noObtainDialog.dismiss();
        }
    }

    /**
     * Blocking-looking popup shown while uploads run. Its close button only hides it and does not
     * cancel the upload chain, so later callbacks still run.
     */
    private void showUploadDialog() {
        hideUploadDialog();
        View layout = LayoutInflater.from(getActivity()).inflate(com.evrovan.upd.x1.R.layout.popup_uploading, null);
        View close = layout.findViewById(com.evrovan.upd.x1.R.id.close);
        uploadDialog = new PopupWindow(getActivity());
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        uploadDialog.setBackgroundDrawable(dw);
        uploadDialog.setContentView(layout);
        uploadDialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        uploadDialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        uploadDialog.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideUploadDialog();
            }
        });
    }

    /**
     * Returns early when detached, because upload callbacks call this after the screen may have
     * gone.
     */
    private void hideUploadDialog() {
        if (!isAdded())
            return;
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    /**
     * Skipped when the activity is gone or finishing, because a popup needs a live window to
     * attach to. The change button hides it and runs doUploadFile again, which restarts the chain
     * from the first file.
     */
    private void showUploadErrorDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        hideUploadErrorDialog();
        View layout = LayoutInflater.from(getActivity()).inflate(com.evrovan.upd.x1.R.layout.popup_upload_error, null);
        View close = layout.findViewById(com.evrovan.upd.x1.R.id.close);
        View change = layout.findViewById(com.evrovan.upd.x1.R.id.change);
        uploadErrorDialog = new PopupWindow(getActivity());
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        uploadErrorDialog.setBackgroundDrawable(dw);
        uploadErrorDialog.setContentView(layout);
        uploadErrorDialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        uploadErrorDialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        uploadErrorDialog.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideUploadErrorDialog();
            }
        });
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideUploadErrorDialog();
                doUploadFile();
            }
        });
    }

    /**
     * Also guarded by isAdded, because onDestroy and error callbacks call it.
     */
    private void hideUploadErrorDialog() {
        if (!isAdded())
            return;
        if (uploadErrorDialog != null && uploadErrorDialog.isShowing()) {
            uploadErrorDialog.dismiss();
        }
    }

    /**
     * Opens WebActivity with the configured address in the url extra, then finishes the host
     * activity, so going back does not return to this screen.
     */
    private void openWebView() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebActivity.class);
        intent.putExtra("url", URLs.TIMO_VOICE_AUDIO_URL);
        startActivity(intent);
        getActivity().finish();
    }
}
