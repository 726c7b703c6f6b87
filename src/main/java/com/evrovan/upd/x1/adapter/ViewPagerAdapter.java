package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.TrainingItem;
import com.evrovan.upd.x1.bean.TrainingText;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts of a voice training, one page each, for the user to read aloud; or, once setDevices
 * is called (phone screen), the watches, one page each with photo, name and number.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<TrainingItem> items = new ArrayList<TrainingItem>();
    private List<DeviceBean> devices;

    public ViewPagerAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(TrainingText trainingText) {
        items.clear();
        if (trainingText != null && trainingText.getTexts() != null) {
            items.addAll(trainingText.getTexts());
        }
        notifyDataSetChanged();
    }

    public void setDevices(List<DeviceBean> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices != null ? devices.size() : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (devices != null) {
            DeviceBean device = devices.get(position);
            View view = LayoutInflater.from(context).inflate(R.layout.timo_phone_info_item, container, false);
            SelectableRoundedImageView photo = (SelectableRoundedImageView) view.findViewById(R.id.timo_photo);
            photo.setOval(true);
            ImageLoader.getInstance().displayImage(FamilyUtils.getUserIcon(device.user_id), photo);
            ((TextView) view.findViewById(R.id.tv_name)).setText(FamilyUtils.getUserName(device.user_id));
            ((TextView) view.findViewById(R.id.tv_phonenum)).setText(device.phone);
            container.addView(view);
            return view;
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(items.get(position).getContent());
        container.addView(textView);
        return textView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
