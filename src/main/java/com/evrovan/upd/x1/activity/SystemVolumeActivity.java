/*
 * Settings screen that binds one SeekBar to the media stream (STREAM_MUSIC) volume. The bar's
 * range and starting position come from AudioManager, and every move writes the volume back and
 * then reads it again. onCreate calls initView, initData and setupView in that order because
 * setupView needs both the bar and the values.
 */
package com.evrovan.upd.x1.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.evrovan.upd.x1.R;

public class SystemVolumeActivity extends BaseActivity implements View.OnClickListener {

    // 系统音量条
    public SeekBar soundBar;

    public AudioManager audiomanage;

    private int maxVolume;// 最大音量值

    private int currentVolume;// 当前音量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volume_control_pop);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(getString(R.string.setsystemvolume));
        initView();
        initData();
        setupView();
    }

    private void initView() {
        soundBar = (SeekBar) findViewById(R.id.sb_sound);
    }

    private void initData() {
        audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
        currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
    }

    private void setupView() {
        // Max and progress use the stream's own volume steps. For example, max 15 and current 7
        // put the thumb just under halfway.
        soundBar.setMax(maxVolume); // 设置seekbar最大值
        soundBar.setProgress(currentVolume);// 显示值
        soundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // Flag 0 changes the volume without showing the system volume panel.
                audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, arg1, 0);
                // The volume is read back and the bar set to it, so the bar shows the level the
                // system actually applied. Setting an unchanged progress does not fire this
                // callback again.
                currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
                soundBar.setProgress(currentVolume);
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            default:
                break;
        }
    }
}
