/*
 * Lets the user pick a Wi-Fi security type from the shared choiceLabels and returns the picked
 * index. The index passed in as "choicePoi" starts as selectedIndex, and the adapter marks that
 * row with a check icon each time it draws a row. back sends selectedIndex out again as
 * "choicePoi" with RESULT_OK.
 */
package com.evrovan.upd.x1.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.ViewUtils;

public class TimoSetSaveTrfcSaveListFgment extends BasePageFragment implements View.OnClickListener {
    private ListView listView;
    /**
     * Stays 0 when the fragment has no arguments or the "choicePoi" key is missing.
     */
    int selectedIndex;
    /**
     * The number of entries sets the number of rows, and the add/edit screen reads this array with
     * the same index as authModes.
     */
    public static String[] choiceLabels = {"",
            "",
            "",
            ""};
    ChoiceListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_timo_set_save_trfc_wifi_search, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        initList();
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            selectedIndex = args.getInt("choicePoi", 0);
        }
    }

    /**
     * Views come from caller, the host activity, so the list layout must already be attached when
     * this runs.
     */
    private void initList() {
        caller.setTitleTv("");
        listView = (ListView) caller.findViewById(R.id.listview);
        adapter = new ChoiceListAdapter(caller, choiceLabels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ChoiceItemClickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                this.back();
                break;
        }
    }

    /**
     * Always returns RESULT_OK, even when nothing changed. The add/edit screen then reapplies the
     * choice, so returning index 0 unchanged still clears its password field.
     */
    @Override
    public void back() {
        Intent data = new Intent();
        data.putExtra("choicePoi", selectedIndex);
        caller.setResult(Activity.RESULT_OK, data);
        caller.finish();
    }

    public class ChoiceListAdapter extends BaseAdapter {
        private String[] labels;
        private Context context;

        public ChoiceListAdapter(Context context, String[] labels) {
            this.context = context;
            this.labels = labels;
        }


        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the label.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChoiceViewHolder holder;
            // New rows get a holder, and the divider is hidden once at that point; recycled rows
            // keep it hidden.
            if (convertView == null) {
                convertView = (View) ViewUtils.inflateView(context, R.layout.babyname_item);

                holder = new ChoiceViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.names);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.choicebtn);
                holder.divider = (ImageView) convertView.findViewById(R.id.iv_line);
                holder.divider.setVisibility(View.GONE);
                convertView.setTag(holder);

            } else {
                holder = (ChoiceViewHolder) convertView.getTag();
            }

            holder.nameText.setText(labels[position]);

            // The check icon is set on every call, because recycled rows still carry the previous
            // row's visibility.
            if (selectedIndex == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ChoiceViewHolder {
            public TextView nameText;
            public ImageView checkIcon;
            public ImageView divider;
        }
    }

}
