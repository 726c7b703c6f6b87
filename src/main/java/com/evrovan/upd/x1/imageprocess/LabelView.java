package com.evrovan.upd.x1.imageprocess;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A tag shown over the picture, placed at a point of its parent layout.
 */
public class LabelView extends TextView {

    private TagItem tagItem;

    public LabelView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#80000000"));
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public void bindTag(TagItem tagItem) {
        this.tagItem = tagItem;
        setText(tagItem.getName());
    }

    public TagItem getTagItem() {
        return tagItem;
    }

    /**
     * Adds this label to parent with its top-left corner at (x, y).
     */
    public void attachTo(ViewGroup parent, int x, int y) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        parent.addView(this, lp);
    }

    /**
     * Moves the label by (dx, dy) inside its parent.
     */
    public void moveBy(int dx, int dy) {
        ViewGroup parent = (ViewGroup) getParent();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = Math.max(0, Math.min(parent.getWidth() - getWidth(), lp.leftMargin + dx));
        lp.topMargin = Math.max(0, Math.min(parent.getHeight() - getHeight(), lp.topMargin + dy));
        setLayoutParams(lp);
    }
}
