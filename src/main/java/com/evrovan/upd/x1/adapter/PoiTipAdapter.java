package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.PoiTip;

import java.util.List;

/**
 * 搜索输入提示：名称与所在区域
 */
public class PoiTipAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<PoiTip> list;

    public PoiTipAdapter(Context context, List<PoiTip> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
            convertView = mInflater.inflate(R.layout.item_poi, parent, false);
            convertView.findViewById(R.id.iv_right).setVisibility(View.GONE);
        }
        PoiTip tip = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv)).setText(tip.name);
        StringBuilder area = new StringBuilder();
        if (tip.city != null) {
            area.append(tip.city);
        }
        if (tip.district != null) {
            area.append(tip.district);
        }
        if (tip.address != null) {
            area.append(tip.address);
        }
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(area.toString());
        return convertView;
    }
}
