package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

import java.util.List;

/**
 * The phone numbers of a picked contact, one a row, to choose from.
 */
public class PhoneAdapter extends BaseAdapter {

    private List<String> phoneList;
    private LayoutInflater mInflater;

    public PhoneAdapter(Context context, List<String> phoneList) {
        this.phoneList = phoneList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return phoneList.size();
    }

    @Override
    public Object getItem(int position) {
        return phoneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dialog_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv)).setText(phoneList.get(position));
        return convertView;
    }
}
