/*
 * Extends the nicevideoplayer library's controller with a mobile-data warning and outside
 * listeners. The constructor looks up extra views and routes the continue button to this class's
 * onClick. Callers can set the duration text, the video's byte size through setFlow, and optional
 * mode and state listeners. Each listener is told of a change before the parent handles it. When
 * start is tapped on an idle player while not on Wi-Fi, a traffic notice replaces the start
 * button. The notice's continue button then starts playback directly.
 */
package com.evrovan.upd.x1.manager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

public class MyVideoPlayerController extends TxVideoPlayerController {

    private TextView mLength;
    private TextView share;
    private ImageView mCenterStart;
    private View mCenterContinueStart;

    private PlayModeListener playModeListener;
    private PlayStateListener playStateListener;

    private View flowLayout;
    private TextView flow;
    private long videoSize;

    public MyVideoPlayerController(Context context) {
        super(context);
        mLength =  findViewById(R.id.length);
        share =findViewById(R.id.share);
        mCenterStart =  findViewById(R.id.center_start);
        mCenterContinueStart = findViewById(R.id.play_continue);
        flowLayout = findViewById(R.id.flow_layout);
        flow= findViewById(R.id.flow);
        initView();
    }

    private void initView(){
        share.setVisibility(GONE);
        mCenterContinueStart.setOnClickListener(this);
    }

    /**
     * Shows the given text unchanged in the length label; no formatting is applied.
     */
    public void setLenght(String length) {
        mLength.setText(length);
    }

    /**
     * Only stores the size for the traffic notice. Until this is called the size is 0, so the
     * notice would show 0.
     */
    public void setFlow(long size){
        this.videoSize = size;
    }

    public void setPlayModeListener(PlayModeListener playModeListener) {
        this.playModeListener = playModeListener;
    }

    public void setPlayStateListener(PlayStateListener playStateListener){
        this.playStateListener = playStateListener;
    }

    /**
     * The outside listener is notified before the parent updates its own views, so it sees the new
     * state first.
     */
    @Override
    protected void onPlayStateChanged(int playState) {
        if(playStateListener!=null){
            playStateListener.onPlayStateChanged(playState);
        }
        super.onPlayStateChanged(playState);
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
        if(playModeListener!=null){
            playModeListener.onPlayModeChanged(playMode);
        }
        super.onPlayModeChanged(playMode);
    }

    /**
     * Both branches return early only when the player is idle. Every other click falls through to
     * the parent, which keeps its normal control handling.
     */
    @Override
    public void onClick(View v) {
        if (v == mCenterStart) {
            if (mNiceVideoPlayer.isIdle()) {
                if(!NetUtils.isWifi()) {
                    // Divides by 1000 twice using integer division. For example, 25,600,000 bytes
                    // gives 25, and any size under 1,000,000 shows 0.
                    long size = videoSize / 1000L / 1000L;
                    flow.setText(String.format(StringUtils.getString(R.string.tv_video_play_spends_traffic), size + ""));
                    flowLayout.setVisibility(View.VISIBLE);
                    mCenterStart.setVisibility(GONE);
                    // Returning here skips super.onClick, so playback waits until the continue
                    // button is tapped.
                    return;
                }
            }
        } else if (v == mCenterContinueStart) {
            if (mNiceVideoPlayer.isIdle()) {
                // Starts playback directly and hides the traffic notice, bypassing the Wi-Fi check
                // above.
                mNiceVideoPlayer.start();
                flowLayout.setVisibility(GONE);
                return;
            }
        }
        super.onClick(v);

    }

    public interface PlayModeListener{
        void onPlayModeChanged(int playMode);
    }

    public interface PlayStateListener{
        void onPlayStateChanged(int playState);
    }

}
