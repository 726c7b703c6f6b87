/*
 * Shows a five-level brightness slider: a track image (bgIv) and a thumb (seekBar) whose left
 * margin marks the level. init(String, int) must run first, because it adds the thumb to the track
 * layout and places it without sending a request. After that, lifting a touch on the track, or
 * calling setLvl, moves the thumb and updates the icon and the 1–5 label. It then shows the
 * progress bar and sends the brightness request. A non-200 reply hides the progress bar and shows
 * the server message.
 */
package com.evrovan.upd.x1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * simood背光调试拖动
 */
public class BrightSeekbarView extends RelativeLayout implements View.OnTouchListener {
    private Context mContext;
    private ImageView bgIv;
    private RelativeLayout seekLayout;
    private ImageView itemBg;
    private ProgressBar progressBar;
    private TextView numTv;
    /**
     * Inflated on its own; it is attached to seekLayout only in setDefauleLvl.
     */
    private View seekBar;
    /**
     * Last read width of the track in pixels, shared by seekPos, setLvl and setMarginLeft for the
     * clamping.
     */
    private int width;
    /**
     * Number of levels; the track is split into num equal segments.
     */
    private int num = 5;
    private LocalVariable lv;
    private String userid;
    /**
     * Current zero-based level; the request sends lvl + 1.
     */
    private int lvl;

    public BrightSeekbarView(Context context) {
        super(context);
        init(context);
    }

    public BrightSeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrightSeekbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        mContext = context;
        lv = LocalVariable.getInstance();
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.view_bright_seekbar, null);
        seekBar = li.inflate(R.layout.bright_seekbar, null);
        seekLayout = (RelativeLayout) view.findViewById(R.id.layout_seek);
        bgIv = (ImageView) view.findViewById(R.id.volumeregulatebg);
        itemBg = (ImageView) seekBar.findViewById(R.id.volume);
        numTv = (TextView) seekBar.findViewById(R.id.tv_volume);
        progressBar = (ProgressBar) seekBar.findViewById(R.id.volumebar);
        addView(view);
        bgIv.setOnTouchListener(this);
    }

    /**
     * A second call would add seekBar to seekLayout again, which Android rejects because the view
     * already has a parent.
     */
    public void init(String userId, int lvl) {
        this.userid = userId;
        setDefauleLvl(lvl);
    }

    /**
     * 拖拽获得当前位置
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Read on each event because the track may have been resized since the last layout.
        width = bgIv.getWidth();
        switch (v.getId()) {
            case R.id.volumeregulatebg:
                // Only ACTION_UP changes the level. Returning true below still consumes down and
                // move events, so the track takes the whole gesture.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        TracLog.opClick("setting", "settingbright");
                        if (NetUtils.hasNet()) {
                            //设置拖动位置
                            seekPos(event.getX());
                        } else {
                            ToastUtil.showShort(StringUtils.getString(R.string.toast_network_exception));
                        }
                        break;
                }
                break;
        }
        return true;
    }

    public void setLvl(int lvl) {
        width = bgIv.getWidth();
        // Steps by the segment width less 2px, unlike seekPos. For example, width 500 and lvl 3
        // give (100-2)*3 = 294. The call also sends a request.
        int pos = (width / num - 2) * lvl;
        this.lvl = lvl;
        setItemBg(lvl);
        numTv.setText("" + (lvl + 1));
        // 设置拖动按钮位置
        setMarginLeft(pos);
    }

    private void setDefauleLvl(int lvl) {
        int w = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        // The track may not be laid out yet, so it is measured unconstrained to get its natural
        // width.
        bgIv.measure(w, h);
        width = bgIv.getMeasuredWidth();
        int defaultPos = width / num * (lvl);
        numTv.setText("" + (lvl + 1));
        setItemBg(lvl);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // seekBar has not been laid out here, so its getWidth() is 0 and only defaultPos is
        // checked against width.
        params.setMargins(defaultPos + seekBar.getWidth() > width ? width - seekBar.getWidth() : defaultPos, 0, 0, 0);
        seekBar.setLayoutParams(params);
        seekLayout.addView(seekBar);
    }

    /**
     * 设置拖动位置
     *
     * @param tempX 拖动点在总体中位置
     */
    private void seekPos(float tempX) {
        float x = tempX;
        // Keeps the level at 0 or above for touches at or left of the track's start.
        if (x <= 1) {
            x = 1;
        }
        int pos = width / num;
        // The level is the segment under x, capped at 4. For example, width 500 gives 100px
        // segments, so x=250 gives level 2, pos 200 and label "3".
        lvl = (int) Math.floor(x / (width / num)) <= 4 ? (int) Math.floor(x / (width / num)) : 4;
        pos *= lvl;
        setItemBg(lvl);
        numTv.setText("" + (lvl + 1));
        setMarginLeft(pos);
    }

    private void setItemBg(int lvl) {
        if (lvl == 0) {
            itemBg.setImageResource(R.drawable.bg_bright_item0);
        } else if (lvl < 4) {
            itemBg.setImageResource(R.drawable.bg_bright_item3);
        } else {
            itemBg.setImageResource(R.drawable.bg_bright_item5);
        }
    }

    private void setMarginLeft(int pos) {
        // 设置拖动按钮位置
        RelativeLayout.LayoutParams seekParams = new RelativeLayout.LayoutParams(
                seekBar.getWidth(),
                seekBar.getHeight());
        // Keeps the thumb's right edge inside the track by pulling it back to width minus the
        // thumb width.
        seekParams.setMargins(pos + seekBar.getWidth() > width ? width - seekBar.getWidth() : pos, 0, 0, 0);
        seekBar.setLayoutParams(seekParams);
        progressBar.setVisibility(View.VISIBLE);
        // Every level change goes to the server.
        getBrightControl(lvl + 1);
    }

    public void showProgressbar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressbar() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 背光调节
     */
    private void getBrightControl(int bright) {
        // Limits the value to 1..5, matching the five labelled levels.
        if (bright > 5)
            bright = 5;
        else if (bright <= 0)
            bright = 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("bright", ("" + bright));
        params.put("token", lv.getToken());
        params.put("user_id", userid);
        HttpPresenter.getInstance().brightControl(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData o) {
                super.onNext(o);
                // On 200 the progress bar is left as it is; only a failure hides it here.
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
