/*
 * Pages through a set of news images, with one inflated view per ImageInfo. All page views are
 * built up front in addList and kept in viewList. instantiateItem and destroyItem then just attach
 * and detach those same views by position.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.NewsContentDataBean;
import com.evrovan.upd.x1.imageprocess.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailsImageAdapter extends PagerAdapter {

    /**
     * The page count is the size of this list, and its views live as long as the adapter.
     */
    private List<View> viewList = new ArrayList<View>();

    private List<NewsContentDataBean.ImageInfo> list;

    private Context ctx;
    private int width;

    public NewsDetailsImageAdapter(Context ctx) {
        this.ctx = ctx;
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        // The view is found by position in viewList, not taken from obj. These are the same view,
        // because instantiateItem returned it.
        container.removeView(viewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    /**
     * Views are appended, so a second call adds pages after the existing ones, while getList
     * returns only the latest list.
     */
    public void addList(List<NewsContentDataBean.ImageInfo> list) {
        this.list = list;
        LayoutInflater mInflater2 = LayoutInflater.from(ctx);
        for (NewsContentDataBean.ImageInfo imageInfo : list) {
            View view = mInflater2.inflate(R.layout.item_news_details_image, null);
            ImageView iv = (ImageView) view.findViewById(R.id.image);
            // Every image starts loading when it is added, not when its page first comes into
            // view.
            ImageLoader.showImage(ctx, iv, imageInfo.getUrl());
            viewList.add(view);
        }
        // Without this notify, the pager would keep using the old page count.
        notifyDataSetChanged();
    }

    public List<NewsContentDataBean.ImageInfo> getList() {
        return list;
    }
}
