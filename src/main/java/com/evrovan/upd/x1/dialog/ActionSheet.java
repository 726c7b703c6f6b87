package com.evrovan.upd.x1.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A menu that rises from the bottom of the screen: one row per item, then a cancel row.
 */
public class ActionSheet extends Dialog implements View.OnClickListener {

    public interface MenuItemClickListener {
        void onItemClick(int itemPosition);
    }

    private final List<String> items = new ArrayList<>();
    private String cancelTitle = "取消";
    private MenuItemClickListener listener;

    public ActionSheet(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public void setCancelButtonTitle(String title) {
        cancelTitle = title;
    }

    public void addItems(String... titles) {
        items.addAll(Arrays.asList(titles));
    }

    public void setItemClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    private TextView row(String title, int tag) {
        TextView tv = new TextView(getContext());
        tv.setText(title);
        tv.setTextSize(17);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setTag(tag);
        tv.setOnClickListener(this);
        return tv;
    }

    public void showMenu() {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.BOTTOM);
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        for (int i = 0; i < items.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = 1;
            panel.addView(row(items.get(i), i), lp);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        panel.addView(row(cancelTitle, -1), lp);
        setContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int position = (Integer) v.getTag();
        if (position >= 0 && listener != null) {
            listener.onItemClick(position);
        }
    }
}
