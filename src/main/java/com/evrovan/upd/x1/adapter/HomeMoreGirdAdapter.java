/*
 * Fills a grid of function cells from a list of MainMoreFunctionEnum values. Each cell shows the
 * enum's icon, its name, a progress bar when isShowProgress is true, a switch icon whose meaning
 * depends on the function and its switch status, and a red dot for a fixed set of enum ordinals.
 * Every indicator's visibility is set again on each bind, because recycled cells keep their old
 * state.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.fragment.MainMoreFunctionEnum;

import java.util.List;

public class HomeMoreGirdAdapter extends BaseAdapter {

    /**
     * Held by reference. The enum constants' status values are read again on every bind, so
     * changes show after notifyDataSetChanged.
     */
    private List<MainMoreFunctionEnum> list;
    private Context context;

    public HomeMoreGirdAdapter(Context context, List<MainMoreFunctionEnum> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainMoreFunctionEnum mmfe = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gird_home_more, parent, false);
            holder = new ViewHolder();
            holder.iconIv = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameTv = (TextView) convertView.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            holder.switchIv = (ImageView) convertView.findViewById(R.id.iv_switch);
            holder.imageIv = (ImageView) convertView.findViewById(R.id.iv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.iconIv.setImageResource(mmfe.getIconResId());
        holder.nameTv.setText(mmfe.getName());

        holder.progressBar.setVisibility(mmfe.isShowProgress() ? View.VISIBLE : View.GONE);

        // Hidden first. The ordinal switch below then sets this view's visibility in every branch.
        holder.imageIv.setVisibility(View.GONE);
        switch (mmfe) {
            case fence:
            case senceModel:
            case everydayNews:
            case everydayStory:
            case alarmClock:
            case autoShutdown:
            case smsboxinfo:
            case cloudAlbum:
            case autoAnswer:
            case teemoNews:
            case pet:
            case qqswitch:
                // For this group, 1 means on, 0 off, 2 paused; -1 or any other value hides the switch
                // but keeps its space, as a new cell shows it.
                holder.switchIv.setVisibility(View.VISIBLE);
                if (mmfe.getSwitchStatus() == 1) {
                    holder.switchIv.setImageResource(R.drawable.ic_on);
                } else if (mmfe.getSwitchStatus() == 0) {
                    holder.switchIv.setImageResource(R.drawable.ic_off);
                } else if (mmfe.getSwitchStatus() == 2) {//暂停状态
                    holder.switchIv.setImageResource(R.drawable.ic_stoped);
                } else {
                    holder.switchIv.setVisibility(View.INVISIBLE);
                }
                break;
            case location:
                // For location, only status 0 shows the paused icon. Any other status hides it but
                // keeps its space.
                if (mmfe.getSwitchStatus() == 0) {
                    holder.switchIv.setVisibility(View.VISIBLE);
                    holder.switchIv.setImageResource(R.drawable.ic_stoped);
                } else {
                    holder.switchIv.setVisibility(View.INVISIBLE);
                }
                break;
            // There is no paused state here; only 0 and 1 show the switch.
            case interceptMessage:
                holder.switchIv.setVisibility(View.VISIBLE);
                if (mmfe.getSwitchStatus() == 0) {
                    holder.switchIv.setImageResource(R.drawable.ic_off);
                } else if (mmfe.getSwitchStatus() == 1) {
                    holder.switchIv.setImageResource(R.drawable.ic_on);
                } else {
                    holder.switchIv.setVisibility(View.INVISIBLE);
                }
                break;
            case wifi:
                // For wifi, only status 1 shows the wifi icon. Otherwise the switch is GONE and
                // its space collapses.
                if (mmfe.getSwitchStatus() == 1) {
                    holder.switchIv.setVisibility(View.VISIBLE);
                    holder.switchIv.setImageResource(R.drawable.ic_wifi2);
                } else {
                    holder.switchIv.setVisibility(View.GONE);
                }
                break;
            default:
                // Functions not listed above never show a switch.
                holder.switchIv.setVisibility(View.GONE);
                break;

        }

        // The red dot is chosen by declaration ordinal, not by constant name. Reordering or
        // inserting enum constants therefore changes which cells can show it.
        switch (mmfe.ordinal()) {
            case 7:
            case 11:
            case 12:
            case 20:
            case 22:
            case 26:
            case 28:
            case 29:
            case 30:
            case 37:
                //判断是否有红点
                if (mmfe.isPoint()) {
                    holder.imageIv.setVisibility(View.VISIBLE);
                } else {
                    holder.imageIv.setVisibility(View.GONE);
                }
                break;
            default:
                holder.imageIv.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView iconIv;
        public TextView nameTv;
        public ProgressBar progressBar;
        public ImageView switchIv;
        public ImageView imageIv;
    }
}
