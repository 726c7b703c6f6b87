package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.PhoneContactBean;
import com.evrovan.upd.x1.widget.sortlistview.CharacterParser;

import java.util.List;

/**
 * The phone's contacts sorted by letter; the first contact of each letter shows the letter above
 * its name.
 */
public class PhoneContactAdapter extends BaseAdapter {

    private Context context;
    private List<PhoneContactBean> list;

    public PhoneContactAdapter(Context context, List<PhoneContactBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<PhoneContactBean> list) {
        this.list = list;
        notifyDataSetChanged();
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

    /** The first position whose index letter is the given one, or -1. */
    public int getPositionForSection(char section) {
        for (int i = 0; i < getCount(); i++) {
            if (CharacterParser.sortLetter(list.get(i).getName()).charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_phone_contact, parent, false);
        }
        TextView letterTv = (TextView) convertView.findViewById(R.id.catalog);
        TextView nameTv = (TextView) convertView.findViewById(R.id.title);
        String letter = CharacterParser.sortLetter(list.get(position).getName());
        boolean first = position == 0 || !letter.equals(CharacterParser.sortLetter(list.get(position - 1).getName()));
        letterTv.setVisibility(first ? View.VISIBLE : View.GONE);
        letterTv.setText(letter);
        nameTv.setText(list.get(position).getName());
        return convertView;
    }
}
