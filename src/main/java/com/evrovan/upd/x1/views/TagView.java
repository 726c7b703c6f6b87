/*
 * Shows a feed tag as a pulsing icon beside a text label, placed inside a RelativeLayout by
 * fractional coordinates. bindView copies the tag's fields, picks the left or right label by
 * direction and the icon by type, then sets layout params, starts the pulse and adds itself to the
 * parent. It relies on the child views found by initView, which every constructor runs first.
 */
package com.evrovan.upd.x1.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.social.FeedItemBean;

public class TagView extends LinearLayout {

    /**
     * Holds a field-by-field copy of the bound tag, so later reassignments of the caller's fields
     * are not seen here.
     */
    private FeedItemBean.Tags mTag = new FeedItemBean.Tags();
    private ImageView labelIcon;
    private TextView labelTxtLeft;
    private TextView labelTxtRight;

    private static final int TYPE_POI = 1;
    private static final int TYPE_TEXT = 0;
    private static final int DIRECTION_LEFT = 0;
    private static final int DIRECTION_RIGHT = 1;

    /**
     * Base unit in milliseconds; the pulse uses three of these, 1800 ms per cycle.
     */
    private static final int ANIMATIONEACHOFFSET = 600;//动画时长

    public TagView(Context context) {
        super(context);
        initView(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_label, this);

        labelIcon = (ImageView) findViewById(R.id.label_icon);
        labelTxtLeft = (TextView) findViewById(R.id.label_text_left);
        labelTxtRight = (TextView) findViewById(R.id.label_text_right);

    }

    public void bindView(RelativeLayout parentLayout, FeedItemBean.Tags oldTag) {

        mTag.x = oldTag.x;
        mTag.y = oldTag.y;
        mTag.direction = oldTag.direction;
        mTag.content = oldTag.content;
        mTag.type = oldTag.type;
        mTag.info = oldTag.info;

        // Any direction other than DIRECTION_LEFT, not only DIRECTION_RIGHT, shows the right-hand
        // label.
        if (mTag.direction == DIRECTION_LEFT) {
            labelTxtRight.setVisibility(GONE);
            labelTxtLeft.setVisibility(VISIBLE);
            labelTxtLeft.setText(mTag.content);
        } else {
            labelTxtLeft.setVisibility(GONE);
            labelTxtRight.setVisibility(VISIBLE);
            labelTxtRight.setText(mTag.content);
        }

        //是否为POI
        if (mTag.type == TYPE_POI) {
            labelIcon.setImageResource(R.drawable.icon_location_normal);
        } else {
            labelIcon.setImageResource(R.drawable.dot);
        }


        // Layout params are set before addView so the parent places the tag correctly from its
        // first layout pass.
        setupLocation(parentLayout);
        wave();
        parentLayout.addView(this);
    }

    private void setupLocation(RelativeLayout mapView) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        int mapViewWidth = mapView.getWidth();
        int mapViewHeight = mapView.getHeight();

        // mTag.x and mTag.y are fractions of the parent's size: with a 1000 px wide parent, x =
        // 0.25 gives a left margin of 250 px.
        int x = (int) (mapViewWidth * mTag.x);
        int y = (int) (mapViewHeight * mTag.y);

        // A negative coordinate centres the tag on that axis instead of using a margin; with both
        // negative it is centred in the parent.
        if (x < 0 && y < 0) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (x < 0) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, y, 0, 0);
        } else if (y < 0) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(x, 0, 0, 0);
        } else {
            layoutParams.setMargins(x, y, 0, 0);
        }

        setLayoutParams(layoutParams);
    }

    private void wave() {
        AnimationSet animationSet = new AnimationSet(true);
        // Scales the icon from 1x to 1.5x around its own centre while fading it to 10% opacity,
        // giving a ripple effect.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(ANIMATIONEACHOFFSET * 3);
        scaleAnimation.setRepeatCount(10);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
        alphaAnimation.setRepeatCount(10);
        // The set's duration is applied to its children, which also gives the alpha fade, which
        // has none of its own, the same 1800 ms.
        animationSet.setDuration(ANIMATIONEACHOFFSET * 3);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        labelIcon.startAnimation(animationSet);
    }
}
