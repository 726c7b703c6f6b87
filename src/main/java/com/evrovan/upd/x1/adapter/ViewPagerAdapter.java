package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.upd.x1.bean.TrainingItem;
import com.evrovan.upd.x1.bean.TrainingText;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts of a voice training, one page each, for the user to read aloud.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<TrainingItem> items = new ArrayList<TrainingItem>();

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

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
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
