/*
 * List adapter behind the share dialog grid. It keeps the share target names, builds each cell in
 * code as a LinearLayout with a centered TextView, and reports taps by position to one listener.
 * init() preloads two labels in a fixed order (index 0, then 1), and the share dialog's click
 * handling in LogShareUtil branches on exactly these positions.
 */
package com.evrovan.teemo.log.share;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LogShareAdapter extends BaseAdapter {
    private ArrayList<String> mShareNames = new ArrayList<>();
    private OnShareClickListener mOnShareClickListener = null;

    public static LogShareAdapter init() {
        ArrayList<String> items = new ArrayList<>();
        items.add("微信");
        items.add("QQ");
        LogShareAdapter adapter = new LogShareAdapter();
        adapter.setData(items);
        return adapter;
    }

    public LogShareAdapter() {
    }

    public void setData(List<String> shareNames) {
        // Copies the names into the adapter's own list, so later changes to the caller's list do
        // not affect the grid. The grid is then told to refresh.
        mShareNames.clear();
        mShareNames.addAll(shareNames);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShareNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mShareNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = new LinearLayout(parent.getContext());
            // The row height of 160 is in pixels, because LayoutParams sizes are raw pixels.
            convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 160));
            ((LinearLayout) convertView).setGravity(Gravity.CENTER);
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            ((LinearLayout) convertView).addView(textView);
            holder = new ViewHolder();
            holder.textView = textView;
            convertView.setTag(holder);
        } else {
            // A recycled cell carries its ViewHolder as its tag, so its TextView is found without
            // a view lookup.
            holder = (ViewHolder) convertView.getTag();
        }
        String name = mShareNames.get(position);
        holder.textView.setText(name);
        // A recycled cell may now show a different position. The position is stored on the
        // TextView and a fresh click handler is attached on every bind, and the handler reads the
        // tag so it reports the current index.
        holder.textView.setTag(position);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the cells were built still
                // receives taps.
                if (mOnShareClickListener != null) {
                    int index = (int) v.getTag();
                    mOnShareClickListener.onClick(index);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView textView;
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.mOnShareClickListener = listener;
    }

    interface OnShareClickListener {
        void onClick(int position);
    }
}
