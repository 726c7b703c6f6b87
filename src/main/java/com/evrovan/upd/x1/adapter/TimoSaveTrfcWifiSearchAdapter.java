package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.WifiInfoBean;

import java.util.List;

/**
 * The WiFi networks the watch found: each row shows the network's name, whether the watch may
 * use it already, and a spinner while it is being added. The list is the caller's own, refilled
 * in place by setData.
 */
public class TimoSaveTrfcWifiSearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<WifiInfoBean> list;

    public TimoSaveTrfcWifiSearchAdapter(Context context, List<WifiInfoBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<WifiInfoBean> wifis) {
        list.clear();
        list.addAll(wifis);
        notifyDataSetChanged();
    }

    public void setLoading(int position) {
        if (position >= 0 && position < list.size()) {
            list.get(position).setLoading(true);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_search, parent, false);
        }
        WifiInfoBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_wifi_ssid)).setText(bean.getSsid());
        TextView state = (TextView) convertView.findViewById(R.id.tv_wifi_state);
        state.setText(bean.getIsAvaliable() == 1 ? R.string.wifi_search_saved : R.string.wifi_search_add);
        ((ProgressBar) convertView.findViewById(R.id.pb_wifi_loading)).setVisibility(bean.isLoading() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
