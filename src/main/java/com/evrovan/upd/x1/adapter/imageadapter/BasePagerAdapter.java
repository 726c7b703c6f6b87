package com.evrovan.upd.x1.adapter.imageadapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.evrovan.upd.x1.gallery.ImageItem;

import java.util.ArrayList;

/**
 * Pager adapter over the gallery's items.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    protected ArrayList<ImageItem> mResources;
    protected final Context mContext;

    public BasePagerAdapter(Context context, ArrayList<ImageItem> resources) {
        this.mContext = context;
        this.mResources = resources;
    }

    @Override
    public int getCount() {
        return mResources == null ? 0 : mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
