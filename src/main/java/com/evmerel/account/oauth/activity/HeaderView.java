package com.evmerel.account.oauth.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: a back button on the left and a centred title.
 */
public class HeaderView extends RelativeLayout {
    private final Button mLeftButton;
    private final TextView mTitle;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLeftButton = new Button(context);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        mLeftButton.setVisibility(View.GONE);
        addView(mLeftButton, leftParams);

        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTitle, titleParams);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setLeftButtonBackground(int resId) {
        mLeftButton.setBackgroundResource(resId);
    }

    public void setLeftButtonVisibility(int visibility) {
        mLeftButton.setVisibility(visibility);
    }

    public Button getLeftButton() {
        return mLeftButton;
    }
}
