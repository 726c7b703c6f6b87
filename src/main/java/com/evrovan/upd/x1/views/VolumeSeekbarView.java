package com.evrovan.upd.x1.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.HashMap;

/**
 * The watch's volume: five levels, lvl 0..4 shown and sent as 1..5. Letting go of the bar sends
 * the level and shows the progress bar until the watch answers (hideProgressbar).
 */
public class VolumeSeekbarView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
    private static final int NUM = 5;
    private final SeekBar seekBar;
    private final ProgressBar progressBar;
    private String userid;

    public VolumeSeekbarView(Context context) {
        this(context, null);
    }

    public VolumeSeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        seekBar.setMax(NUM - 1);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(progressBar, params);
        progressBar.setVisibility(View.INVISIBLE);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void init(String userId, int lvl) {
        this.userid = userId;
        seekBar.setProgress(lvl);
    }

    public void hideProgressbar() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        TracLog.opClick("setting", "settingvolume");
        if (NetUtils.hasNet()) {
            progressBar.setVisibility(View.VISIBLE);
            volumeControl(bar.getProgress() + 1);
        } else {
            ToastUtil.showShort(StringUtils.getString(R.string.toast_network_exception));
        }
    }

    private void volumeControl(int volume) {
        HashMap<String, String> params = new HashMap<>();
        params.put("volume", "" + volume);
        params.put("token", LocalVariable.getInstance().getToken());
        params.put("user_id", userid);
        HttpPresenter.getInstance().volumeControl(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData o) {
                super.onNext(o);
                if (o.getCode() != 200) {
                    hideProgressbar();
                    if (StringUtils.isNotBlank(o.getMessage())) {
                        ToastUtil.showShort(o.getMessage());
                    }
                }
            }
        });
    }
}
