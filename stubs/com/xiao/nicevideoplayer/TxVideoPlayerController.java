// Stand-in for com.xiao.nicevideoplayer.TxVideoPlayerController (NiceVideoPlayer library, not
// served): cover image, title, length, a start button and a traffic notice, built in code; the
// views get the app's ids by name so subclasses can look them up.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TxVideoPlayerController extends FrameLayout implements View.OnClickListener {

    protected NiceVideoPlayer mNiceVideoPlayer;
    private final ImageView mImage;
    private final TextView mTitle;
    private final ImageView mCenterStart;

    public TxVideoPlayerController(Context context) {
        super(context);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout top = new LinearLayout(context);
        mTitle = new TextView(context);
        top.addView(mTitle);
        top.addView(withId(new TextView(context), "length"));
        top.addView(withId(new TextView(context), "share"));
        addView(top);
        mCenterStart = withId(new ImageView(context), "center_start");
        mCenterStart.setOnClickListener(this);
        addView(mCenterStart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
        LinearLayout flowLayout = withId(new LinearLayout(context), "flow_layout");
        flowLayout.setVisibility(GONE);
        flowLayout.addView(withId(new TextView(context), "flow"));
        flowLayout.addView(withId(new TextView(context), "play_continue"));
        addView(flowLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }

    private <V extends View> V withId(V view, String name) {
        view.setId(getResources().getIdentifier(name, "id", getContext().getPackageName()));
        return view;
    }

    void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public ImageView imageView() {
        return mImage;
    }

    protected void onPlayStateChanged(int playState) {
        boolean idle = playState == NiceVideoPlayer.STATE_IDLE
                || playState == NiceVideoPlayer.STATE_COMPLETED
                || playState == NiceVideoPlayer.STATE_ERROR;
        mCenterStart.setVisibility(idle ? VISIBLE : GONE);
        mImage.setVisibility(idle ? VISIBLE : GONE);
    }

    protected void onPlayModeChanged(int playMode) {
    }

    void reset() {
        onPlayStateChanged(NiceVideoPlayer.STATE_IDLE);
    }

    @Override
    public void onClick(View v) {
        if (v == mCenterStart && mNiceVideoPlayer != null) {
            if (mNiceVideoPlayer.isIdle()) {
                mNiceVideoPlayer.start();
            } else {
                mNiceVideoPlayer.restart();
            }
        }
    }
}
