package com.evrovan.upd.x1.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

/**
 * A text that shows its first lines and expands to the whole text on a click (another click
 * collapses it). The state is kept per list position, so a reused row shows its own state.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {
    private static final int COLLAPSED_LINES = 3;
    private final SparseBooleanArray expandedPositions = new SparseBooleanArray();
    private int position;

    public ExpandableTextView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setText(CharSequence text, int position) {
        this.position = position;
        setText(text);
        applyState();
    }

    @Override
    public void onClick(View v) {
        expandedPositions.put(position, !expandedPositions.get(position));
        applyState();
    }

    private void applyState() {
        setMaxLines(expandedPositions.get(position) ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }
}
