/*
 * A single-choice portrait picker. Each row shows a portrait image loaded from its URL, its tag
 * text, and a selection mark on the one position stored in choiceNum. setChoiceNum moves the mark
 * and redraws. getChoiceRole returns the marked portrait, or null. setLevel decides whether tags
 * are shown but does not redraw, so it takes effect on the next bind.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.PortraitPackageBean;

import java.util.List;

/**
 * 角色列表选择
 */
public class HeadPortraitAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference and must not be null, because getCount calls size on it.
     */
    private List<PortraitPackageBean.Portraits> list;
    /**
     * -1 means no portrait is selected.
     */
    private int choiceNum;
    /**
     * Defaults to 0, so tags show until setLevel is called with 3 or more.
     */
    private int level;
    private ImageLoader imageLoader;

    public HeadPortraitAdapter(Context context, List<PortraitPackageBean.Portraits> portraits) {
        mInflater = LayoutInflater.from(context);
        this.list = portraits;
        choiceNum = -1;
        imageLoader = ImageLoader.getInstance();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * choiceNum is kept across replacement, so the old index may point at a different portrait or
     * past the end. getChoiceRole guards the past-the-end case.
     */
    public void setList(List<PortraitPackageBean.Portraits> portraitses) {
        this.list = portraitses;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final PortraitPackageBean.Portraits role = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_role, parent, false);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
            holder.selectedIv = (ImageView) convertView.findViewById(R.id.iv_selected);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.iv_headpic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The name is set only while level is below 3. At 3 or more it is left blank.
        if(level < 3) {
            holder.nameTv.setText(role.tag);
        } else {
            holder.nameTv.setText("");
        }
        holder.selectedIv.setImageResource(R.drawable.ic_kong);
        // Exactly one position, the one equal to choiceNum, gets ic_xianze. Every other row is
        // reset to ic_kong.
        if (choiceNum == position) {
            holder.selectedIv.setImageResource(R.drawable.ic_xianze);
        } else {
            holder.selectedIv.setImageResource(R.drawable.ic_kong);
        }
        // Loads with the ImageLoader's default display options.
        imageLoader.displayImage(role.url, holder.iconIv);

        return convertView;
    }

    public void setChoiceNum(int choiceNum) {
        this.choiceNum = choiceNum;
        notifyDataSetChanged();
    }

    public PortraitPackageBean.Portraits getChoiceRole() {
        // Example: with 5 portraits, choiceNum 4 returns the last one. choiceNum -1 or 5 returns
        // null, and so does a null or empty list.
        if (list != null && list.size() > 0 && choiceNum >= 0 && choiceNum < list.size()) {
            return list.get(choiceNum);
        }
        return null;
    }

    public void setLevel(int level){
        this.level = level;
    }

    static class ViewHolder {
        public TextView nameTv;
        public ImageView selectedIv;
        public ImageView iconIv;
    }
}
