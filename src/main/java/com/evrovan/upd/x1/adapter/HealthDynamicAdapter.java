package com.evrovan.upd.x1.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.health_sport.HealthActivity;
import com.evrovan.upd.x1.bean.DynamicBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The health home's news rows: icon, content and time of each dynamic entry; unread entries are
 * shown in bold.
 */
public class HealthDynamicAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<DynamicBean> list = new ArrayList<>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public HealthDynamicAdapter(HealthActivity activity) {
        mInflater = LayoutInflater.from(activity);
    }

    public void setList(List<DynamicBean> list) {
        this.list = list == null ? new ArrayList<DynamicBean>() : list;
        notifyDataSetChanged();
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
            convertView = mInflater.inflate(R.layout.item_health_dynamic, parent, false);
        }
        DynamicBean bean = list.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView content = (TextView) convertView.findViewById(R.id.tv_content);
        TextView time = (TextView) convertView.findViewById(R.id.tv_time);
        imageLoader.displayImage(bean.icon, icon);
        content.setText(bean.content);
        content.setTypeface(null, bean.read == 0 ? Typeface.BOLD : Typeface.NORMAL);
        // stamp is in seconds, as elsewhere in the health data.
        time.setText(format.format(new Date(bean.stamp * 1000)));
        return convertView;
    }
}
