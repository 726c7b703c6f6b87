/*
 * Bottom-anchored share sheet built entirely in code: a title, a one-pixel divider and a grid
 * filled by LogShareAdapter, all inside a Dialog. Subclasses implement onShareItemClick. A tap on
 * a cell calls it with the cell position and then dismisses the dialog. Everything is built in the
 * constructor. When the activity is null or finishing, nothing is built and show returns without
 * showing anything.
 */
package com.evrovan.teemo.log.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分享Dialog
 */
public abstract class LogShareDialog {
    private static final int DEFAULT_COLUMN_COUNT = 2;
    private static final String DEFAULT_TITLE = "分享日志到";

    private Activity mActivity;
    private Dialog dialog;
    private TextView titleView;
    private GridView gridView;
    private LinearLayout contentView;

    private String mTitle;
    private int mColumnCount;
    private LogShareAdapter mShareAdapter;

    /**
     * Uses the default title, two columns and the adapter from LogShareAdapter.init().
     */
    public LogShareDialog(Activity activity) {
        this(activity, DEFAULT_TITLE);
    }

    public LogShareDialog(Activity activity, String title) {
        this(activity, title, DEFAULT_COLUMN_COUNT, LogShareAdapter.init());
    }

    public LogShareDialog(Activity activity, String title, int column, LogShareAdapter adapter) {
        this.mActivity = activity;
        this.mTitle = title;
        this.mColumnCount = column;
        this.mShareAdapter = adapter;
        initDialog();
    }

    private void initDialog() {
        // Returns before any view or dialog exists, which leaves dialog null.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        contentView = new LinearLayout(mActivity);

        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER);
        // The content and the grid are sized to the full screen width in pixels.
        int width = mActivity.getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams lpRoot =
                new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(lpRoot);

        titleView = new TextView(mActivity);
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(lpTitle);
        titleView.setTextSize(20);
        titleView.setPadding(10, 16, 10, 16);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(mTitle);
        contentView.addView(titleView);

        View viewSplit = new View(mActivity);
        viewSplit.setBackgroundColor(Color.parseColor("#bdbdbd"));
        viewSplit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        contentView.addView(viewSplit);

        gridView = new GridView(mActivity);
        LinearLayout.LayoutParams lpGV = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(lpGV);
        int count = mShareAdapter.getCount();
        // Uses fewer columns than items never leave an empty column. For example, one item with
        // two columns gives one column that fills the width. With zero items, the configured count
        // is kept.
        if (count < mColumnCount && count > 0) {
            mColumnCount = count;
        }
        gridView.setNumColumns(mColumnCount);
        contentView.addView(gridView);

        dialog = new Dialog(mActivity);
        // Must be called before setContentView, because Dialog rejects feature requests once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.white);
        window.setGravity(Gravity.BOTTOM);
        // Removing the decor padding lets the white sheet span the window edge to edge at the
        // bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(contentView);
        // Runs last, because setAdapter attaches the adapter to gridView, which must already
        // exist.
        setAdapter(mShareAdapter);
    }

    public void setAdapter(LogShareAdapter adapter) {
        this.mShareAdapter = adapter;
        gridView.setAdapter(mShareAdapter);
        // Calls the subclass first and then hides the dialog, so the callback runs while the
        // dialog is still shown.
        mShareAdapter.setOnShareClickListener(new LogShareAdapter.OnShareClickListener() {
            @Override
            public void onClick(int position) {
                LogShareDialog.this.onShareItemClick(position);
                LogShareDialog.this.hide();
            }
        });
    }

    public void show() {
        if (dialog == null) {
            return;
        }
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }

    public abstract void onShareItemClick(int position);
}
