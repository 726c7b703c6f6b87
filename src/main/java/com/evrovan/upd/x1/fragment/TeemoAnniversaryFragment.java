/*
 * Records one audio clip through the recorder instance returned by
 * `PcmAudioRecordManager.getInstance()` and shows its progress in a label, an action button and a
 * progress bar. It then uploads the file and requests a reward, reporting each outcome in a
 * full-screen popup. Clicks go through onClick to doAudioRecord, which toggles start and stop, or
 * to doUploadFile. The recorder's listener callbacks are posted to the UI thread, where they
 * update the views and set or clear `third`. `recordIndex` is the shared state: it becomes 2 when
 * recording is requested and returns to -1 when the recording stops, fails or is uploaded. A
 * successful upload resets the views and then calls obtain, which picks one of two popups from the
 * server's reply.
 */
package com.evrovan.upd.x1.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.WebActivity;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.PcmAudioRecordManager;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;

public class TeemoAnniversaryFragment extends BasePageFragment implements View.OnClickListener {

    private static final String TAG = TeemoAnniversaryFragment.class.getSimpleName();
    private TextView btnAction3M;
    private TextView text3M;

    /**
     * Shared recorder; the listener installed in initData is the only way this fragment learns of
     * start, progress, stop and errors.
     */
    private PcmAudioRecordManager audioRecordManager = PcmAudioRecordManager.getInstance();

    /**
     * Progress bar maximum in milliseconds; durations are fed in unscaled, so a 15000 ms recording
     * fills a quarter of the bar.
     */
    public static final int TIME_OUT = 60 * 1000;

    private MediaPlayer mMediaPlayer;
    private PopupWindow obtainDialog;
    private PopupWindow uploadErrorDialog;

    /**
     * -1 means no recording is pending. 2 is the only slot this screen drives, through
     * btn_action_3m, and every listener switch acts only on case 2.
     */
    private int recordIndex = -1;
    private ProgressBar progress3M;

    /**
     * Recorded file waiting for upload. It is set only in onStop for slot 2 and cleared on a new
     * start, on an error or after a successful upload, so null means there is nothing to save.
     */
    private File third;
    private PopupWindow noObtainDialog;
    private PopupWindow uploadDialog;

    /**
     * Inflated with a null parent, so the layout root's own layout params are not resolved against
     * the container.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.teemo_third_anniversary, null);
    }

    /**
     * initView must run before initData because the listener callbacks write to the views it looks
     * up; setupView does nothing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        setupView();
    }

    /**
     * Dismisses every popup, stops the recorder only if its status is start, and clears the
     * listener so the recorder no longer calls into this fragment after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideUploadDialog();
        hideNoObtainDialog();
        hideObtainDialog();
        hideUploadErrorDialog();
        if (PcmAudioRecordManager.StatuInfoEnum.start.equals(audioRecordManager.getStatuInfo()))
            audioRecordManager.stop();
        audioRecordManager.setRecordListener(null);
    }

    /**
     * Views are found through caller rather than this fragment's own view, so these ids must exist
     * in the hierarchy that caller searches.
     */
    private void initView() {
        caller.setTitleTv(R.string.audio_title);

        text3M = (TextView) caller.findViewById(R.id.text_3m);
        btnAction3M = (TextView) caller.findViewById(R.id.btn_action_3m);
        progress3M = (ProgressBar) caller.findViewById(R.id.progress_3m);
    }

    private void initData() {
        // Each callback returns early once the fragment is detached, because getActivity() would
        // then be null. It posts its work with runOnUiThread so that view updates happen on the
        // main thread, whichever thread the recorder calls from.
        audioRecordManager.setRecordListener(new PcmAudioRecordManager.RecordListener() {
            @Override
            public void onStart() {
                if (!isAdded())
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resets any playback in progress so it does not overlap the new
                        // recording.
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                            mMediaPlayer.reset();
                        switch (recordIndex) {
                            case 2:
                                btnAction3M.setClickable(false);
                                text3M.setText(TeemoAnniversaryFragment.this.getString(R.string.tv_in_recording));
                                // Dropped here so an earlier take cannot be uploaded while a new
                                // one is being made.
                                third = null;
                                break;
                        }
                    }
                });
            }

            @Override
            public void onProgress(final long duration) {
                if (!isAdded())
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The seconds value is truncated, so 2999 ms gives 2. Below 3 s the button
                        // stays unclickable and shows the elapsed seconds. From 3 s it turns into
                        // a clickable stop button, which keeps the user from stopping before the
                        // recorder's minimum length.
                        int second = (int) (duration / 1000);
                        switch (recordIndex) {
                            case 2:
                                if (second < 3) {
                                    btnAction3M.setClickable(false);
                                    btnAction3M.setBackgroundResource(R.drawable.btn_time);
                                    btnAction3M.setText(second + "秒");
                                    text3M.setText(TeemoAnniversaryFragment.this.getString(R.string.tv_in_recording) + second + "s");
                                    progress3M.setMax(TIME_OUT);
                                    progress3M.setProgress((int) duration);
                                } else {
                                    btnAction3M.setClickable(true);
                                    btnAction3M.setBackgroundResource(R.drawable.btn_finish);
                                    btnAction3M.setText(TeemoAnniversaryFragment.this.getString(R.string.tv_stop));
                                    text3M.setText(TeemoAnniversaryFragment.this.getString(R.string.tv_in_recording) + second + "s");
                                    progress3M.setMax(TIME_OUT);
                                    progress3M.setProgress((int) duration);
                                }
                                break;
                        }
                    }
                });
            }

            @Override
            public void onStop() {
                if (!isAdded())
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fetched before the switch; slot 2 swaps the bar to this completion
                        // drawable and fills it to TIME_OUT.
                        Drawable progressbar = TeemoAnniversaryFragment.this.getResources().getDrawable(R.drawable.bg_progress_complete);
                        switch (recordIndex) {
                            case 2:
                                text3M.setText(TeemoAnniversaryFragment.this.getString(R.string.tv_already_finish));
                                btnAction3M.setText("");
                                btnAction3M.setBackgroundResource(R.drawable.btn_complete);
                                btnAction3M.setClickable(false);
                                // The only place `third` receives a file, taken from the recorder
                                // once it has stopped.
                                third = audioRecordManager.getSoundFile();

                                progress3M.setProgressDrawable(progressbar);
                                progress3M.setMax(TIME_OUT);
                                progress3M.setProgress(TIME_OUT);
                                break;
                        }
                        // Reset for every slot, so the next click may begin a fresh recording.
                        recordIndex = -1;
                    }
                });
            }

            @Override
            public void onError(final PcmAudioRecordManager.ErrorInfoEnum info) {
                if (!isAdded())
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A recording that was too short puts slot 2 back to its unrecorded state
                        // and frees recordIndex.
                        if (PcmAudioRecordManager.ErrorInfoEnum.minDuration.equals(info)) {
                            ToastUtil.showShort("录制音频需超过3s");
                            switch (recordIndex) {
                                case 2:
                                    third = null;
                                    text3M.setText(TeemoAnniversaryFragment.this.getString(R.string.tv_un_record));
                                    btnAction3M.setText(TeemoAnniversaryFragment.this.getString(R.string.tv_record));
                                    btnAction3M.setBackgroundResource(R.drawable.btn_action);
                                    progress3M.setProgress(0);
                                    btnAction3M.setClickable(true);
                                    break;
                            }
                            recordIndex = -1;
                        } else if (PcmAudioRecordManager.ErrorInfoEnum.maxDuration.equals(info)) {
                            // Shows only a toast; recordIndex and the views are left as they are.
                            ToastUtil.showShort("录制音频已达最大时长");
                        } else {
                            ToastUtil.showShort("录制发生异常，请检查权限后，重新录制");
                            // Any other error also puts back the default progress drawable, which
                            // an earlier completed recording may have replaced with the completion
                            // drawable.
                            Drawable progressbar = TeemoAnniversaryFragment.this.getResources().getDrawable(R.drawable.progressbar_color);
                            switch (recordIndex) {
                                case 2:
                                    third = null;
                                    text3M.setText(TeemoAnniversaryFragment.this.getString(R.string.tv_un_record));
                                    btnAction3M.setBackgroundResource(R.drawable.btn_action);
                                    btnAction3M.setText(TeemoAnniversaryFragment.this.getString(R.string.tv_record));
                                    progress3M.setProgressDrawable(progressbar);
                                    progress3M.setProgress(0);
                                    btnAction3M.setClickable(true);
                                    break;
                            }
                            recordIndex = -1;
                        }
                    }
                });
            }
        });
    }

    private void setupView() {
    }

    /**
     * Routes clicks by view id. The title's left icon finishes caller, the save button starts the
     * upload and the 3m button toggles recording for slot 2.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            case R.id.btn_action_save:
                doUploadFile();
                break;
            case R.id.btn_action_3m:
                doAudioRecord(2);
                break;
        }
    }

    /**
     * Example: with recordIndex at -1, a click with id 2 sets it to 2 and starts recording; a
     * second click while the status is start stops it. If another slot held recordIndex, the call
     * would show a toast and return. recordIndex is set before start() so that onStart already
     * sees slot 2.
     */
    private void doAudioRecord(int recordId) {
        if (recordIndex != -1 && recordIndex != recordId) {
            ToastUtil.showLong("请先完成当前的录制");
            return;
        }
        recordIndex = recordId;
        if (PcmAudioRecordManager.StatuInfoEnum.start.equals(audioRecordManager.getStatuInfo())) {
            audioRecordManager.stop();
        } else {
            audioRecordManager.start();
        }
    }

    /**
     * The uploading popup is shown first; both upload callbacks dismiss it. Without a recorded
     * file only a toast appears.
     */
    private void doUploadFile() {
        if (third != null) {
            showUploadDialog();
            doUploadThird();
        } else {
            ToastUtil.showLong("请都录制完成后再点击保存");
        }
    }

    private void doUploadThird() {
        doUploadFile(third, 2);
    }

    /**
     * The id is the current millisecond time followed by the user id; for example, 1234 and "u7"
     * give "1234u7". "sub" is always "0". file.getAbsolutePath() runs outside the try, so file
     * must not be null, which doUploadFile's check ensures. Exceptions thrown while building the
     * request are only logged.
     */
    private void doUploadFile(final File file, final int index) {
        String userId = LocalVariable.getInstance().getLocalUserId();
        Log.i(TAG, "doUploadFile|" + file.getAbsolutePath() + "|" + index);
        String fileId = System.currentTimeMillis() + userId;
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id", fileId);
            params.put("sub", String.valueOf(0));
            doUpload(file, params, index);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Public entry point that just starts the reward request.
     */
    public void doObtain() {
        obtain();
    }

    /**
     * On success, resetProgress clears `third` and the views, obtain starts the reward request and
     * then the uploading popup closes. On failure the uploading popup closes and the error popup
     * opens. Its retry button calls doUploadFile again, which still finds `third` because only a
     * successful upload clears it.
     */
    private void doUpload(final File file, final HashMap<String, String> params, final int index) {
        HttpPresenter.getInstance().awakenUpload(params, file, new SubscriberListener<Object>() {
            @Override
            public void onNext(Object object) {
                super.onNext(object);
                resetProgress();
                doObtain();
                hideUploadDialog();
                switch (index) {
                    case 0:

                        break;
                    case 1:

                        break;
                    case 2:
                        break;
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideUploadDialog();
                showUploadErrorDialog();
            }
        });
    }

    /**
     * getString and getResources need an attached fragment, so a detached fragment returns before
     * touching anything, leaving recordIndex and `third` as they were.
     */
    private void resetProgress() {
        if (!isAdded())
            return;
        recordIndex = -1;
        third = null;
        text3M.setText(getString(R.string.tv_un_record));
        btnAction3M.setBackgroundResource(R.drawable.btn_action);
        btnAction3M.setText(getString(R.string.tv_record));
        btnAction3M.setClickable(true);


        Drawable progressbar = getResources().getDrawable(R.drawable.progressbar_color);

        progress3M.setProgressDrawable(progressbar);
        progress3M.setProgress(0);
    }

    private void obtain() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Sends an empty parameter map. Both callbacks check isAdded() and getView() because the
        // resulting popup is anchored to this fragment's view.
        HttpPresenter.getInstance().awakenVoiceCoin(params, new SubscriberListener<Object>() {
            public void onNext(Object object) {
                super.onNext(object);
                if (!isAdded() || getView() == null)
                    return;
                showObtainDialog();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (!isAdded() || getView() == null)
                    return;
                showNoObtainDialog();
            }
        });
    }

    /**
     * Dismisses any earlier instance first, so repeated calls do not stack popups or lose the
     * reference needed to dismiss the old one. The popup fills the screen over a translucent black
     * background. "close" only hides it; "change" hides it and opens the web page.
     */
    private void showObtainDialog() {
        hideObtainDialog();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        View contentView = layoutInflater.inflate(R.layout.popup_obtain, null);
        View close = contentView.findViewById(R.id.close);
        View change = contentView.findViewById(R.id.change);
        obtainDialog = new PopupWindow(getActivity());
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        obtainDialog.setBackgroundDrawable(dw);
        obtainDialog.setContentView(contentView);
        obtainDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        obtainDialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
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

    private void hideObtainDialog() {
        if (obtainDialog != null && obtainDialog.isShowing()) {
            obtainDialog.dismiss();
        }
    }

    /**
     * Same pattern as the reward popup, with a different layout; here "change" finishes the host
     * activity.
     */
    private void showNoObtainDialog() {
        hideNoObtainDialog();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        View contentView = layoutInflater.inflate(R.layout.popup_thank, null);
        View close = contentView.findViewById(R.id.close);
        View change = contentView.findViewById(R.id.change);
        noObtainDialog = new PopupWindow(getActivity());
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        noObtainDialog.setBackgroundDrawable(dw);
        noObtainDialog.setContentView(contentView);
        noObtainDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        noObtainDialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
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
     * "close" only hides the popup; the upload request itself carries on and its callbacks still
     * run.
     */
    private void showUploadDialog() {
        hideUploadDialog();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        View contentView = layoutInflater.inflate(R.layout.popup_uploading, null);
        View close = contentView.findViewById(R.id.close);
        uploadDialog = new PopupWindow(getActivity());
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        uploadDialog.setBackgroundDrawable(dw);
        uploadDialog.setContentView(contentView);
        uploadDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        uploadDialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        uploadDialog.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideUploadDialog();
            }
        });
    }

    private void hideUploadDialog() {
        // The upload callback may run after detach; dismissal does not depend on the fragment
        // still being added.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    /**
     * Returns without showing anything when the activity is gone or finishing, since a PopupWindow
     * needs a live window to attach to. "change" retries the upload through doUploadFile, which
     * shows the uploading popup again.
     */
    private void showUploadErrorDialog() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        hideUploadErrorDialog();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        View contentView = layoutInflater.inflate(R.layout.popup_upload_error, null);
        View close = contentView.findViewById(R.id.close);
        View change = contentView.findViewById(R.id.change);
        uploadErrorDialog = new PopupWindow(getActivity());
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        uploadErrorDialog.setBackgroundDrawable(dw);
        uploadErrorDialog.setContentView(contentView);
        uploadErrorDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        uploadErrorDialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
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

    private void hideUploadErrorDialog() {
        if (uploadErrorDialog != null && uploadErrorDialog.isShowing()) {
            uploadErrorDialog.dismiss();
        }
    }

    /**
     * Passes the address in the "url" extra and then finishes the host activity, so pressing back
     * from the web page does not return to this screen.
     */
    private void openWebView() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebActivity.class);
        intent.putExtra("url", URLs.TIMO_VOICE_AUDIO_URL);
        startActivity(intent);
        getActivity().finish();

    }

    /**
     * Stops the player only if it is playing, then drops the reference so onStart's check sees
     * null afterwards.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer = null;
        }
    }
}
