package com.evrovan.upd.x1.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One family member in a list: head picture, name, role and an arrow that hideArrow removes.
 */
public class RoleListItemView extends LinearLayout {
    private final ImageView arrow;

    public RoleListItemView(Context context, UserInfo.Member member) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(context);
        addView(icon);
        TextView name = new TextView(context);
        name.setText(member.name);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView role = new TextView(context);
        role.setText(member.role_name);
        addView(role);
        arrow = new ImageView(context);
        arrow.setImageResource(android.R.drawable.ic_media_play);
        addView(arrow);
        loadIcon(member.photo, icon);
    }

    public void hideArrow() {
        arrow.setVisibility(GONE);
    }

    /** photo is a JSON object of size-keyed URLs; 200x200 is preferred over 100x100. */
    private static void loadIcon(String photo, ImageView icon) {
        if (TextUtils.isEmpty(photo)) {
            return;
        }
        try {
            JSONObject photoj = new JSONObject(photo);
            String url = photoj.optString("200x200", photoj.optString("100x100", ""));
            ImageLoader.getInstance().displayImage(url, icon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
