/*
 * Backs a list with one row per member plus a final row for binding a new baby. getView inflates a
 * row once and later reuses it, keeping its icon and name views in an ItemViewTag. Member rows
 * show a photo through the shared ImageLoader, or a default face if there is none. The last row
 * shows an add icon with gray text. The tag keeps the name's original colors so that a reused row
 * can restore them.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配对新设备时的宝贝列表
 */
public class SelectBabyAdapter extends BaseAdapter {
    private List<UserInfo.Member> list = new ArrayList<UserInfo.Member>();
    private Context mContext;
    private Resources mResources;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    LinearLayout.LayoutParams params;

    public SelectBabyAdapter(Context context, ArrayList<UserInfo.Member> members) {
        if (members == null) {
            this.list = new ArrayList<UserInfo.Member>();
        } else {
            // The caller's list is kept as given, not copied, so later changes to it show up here.
            this.list = members;
        }
        mContext = context;
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
    }

    @Override
    public int getCount() {
        // The extra slot is the "bind new" row. For example, 2 members give a count of 3:
        // positions 0 and 1 are members and position 2 is the add row.
        return list.size() + 1;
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
        UserInfo.Member member;
        if (position == getCount() - 1) {
            // The last position has no member, so an empty placeholder keeps member non-null.
            member = new UserInfo.Member();
        } else {
            member = list.get(position);
        }
        ItemViewTag viewTag = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.unbind_baby_item_new, null);
            ImageView icon = (ImageView) convertView.findViewById(R.id.babyitmeicon);
            TextView text = (TextView) convertView.findViewById(R.id.username);
            viewTag = new ItemViewTag(icon, text);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        // Cancels any pending load for this ImageView so that a recycled row does not later
        // receive an image meant for an earlier position.
        imageLoader.cancelDisplayTask(viewTag.mIcon);
        if (position == getCount() - 1) {
            viewTag.mIcon.setImageResource(R.drawable.ic_add_photo);
            viewTag.mName.setText(AppContext.getContext().getString(R.string.tv_bind_new_baby));
            viewTag.mName.setTextColor(mContext.getResources().getColor(R.color.gray_line));
        } else {
            if (!Utils.isEmpty(member.photo)) {
                loadIcon(member.photo, viewTag.mIcon);
            } else {
                viewTag.mIcon.setImageResource(R.drawable.ic_face_unlock);
            }
            viewTag.mName.setText(member.name);
            // Resets the color here because the add row may have turned this reused view gray.
            viewTag.mName.setTextColor(viewTag.mNameColors);
        }

        return convertView;
    }

    /**
     * photostr is a JSON object of size keys to image paths. 200x200 is preferred, then 100x100;
     * if neither key exists, an empty path is passed. If parsing fails, the trace is printed and
     * no image is requested.
     */
    public void loadIcon(String photostr, ImageView ico) {
        JSONObject json = null;
        String icopath = "";
        try {
            json = new JSONObject(photostr);
            if (json.has("200x200")) {
                icopath = json.getString("200x200");
            } else if (json.has("100x100")) {
                icopath = json.getString("100x100");
            }
            imageLoader.displayImage(icopath, ico);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class ItemViewTag {
        protected ImageView mIcon;
        protected TextView mName;
        protected ColorStateList mNameColors;

        public ItemViewTag(ImageView icon, TextView name) {
            this.mName = name;
            // Captured when the view is first inflated, before getView changes any color.
            this.mNameColors = name.getTextColors();
            this.mIcon = icon;
        }
    }
}
