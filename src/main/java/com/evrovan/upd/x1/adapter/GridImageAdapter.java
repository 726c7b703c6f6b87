/*
 * Shows a grid of medal cells. Each cell loads the bean's icon URL through Universal Image Loader
 * and uses a bundled medal drawable, picked by position, as its loading, failure and empty-URI
 * image. The name text is dark when the medal is owned (own == 1) and grey otherwise. setMedalList
 * copies the incoming beans into the adapter's own list and redraws. A static listener shared by
 * every instance fades an image in only the first time a given URI finishes loading.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.MedalBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GridImageAdapter extends BaseAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The adapter owns this list object. setMedalList clears and refills it rather than keeping
     * the caller's list, so later edits to the caller's list do not appear until setMedalList is
     * called again.
     */
    private List<MedalBean> list = new ArrayList<>();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Holds thirteen bundled placeholders, indexed by grid position. Positions 13 and later fall
     * back to medal_01 in getView.
     */
    private int[] defaultDrawable = new int[]{};
    public GridImageAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        defaultDrawable = new int[]{R.drawable.medal_01, R.drawable.medal_02, R.drawable.medal_03
                , R.drawable.medal_04, R.drawable.medal_05, R.drawable.medal_06, R.drawable.medal_07
                , R.drawable.medal_08, R.drawable.medal_09, R.drawable.medal_10, R.drawable.medal_11
                , R.drawable.medal_12, R.drawable.medal_13};
    }

    public int getCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the position index, not the MedalBean, and getItemId returns the same number.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Null data leaves the grid empty rather than failing. The refresh runs in either case.
     */
    public void setMedalList(List<MedalBean> data) {
        this.list.clear();
        if(data!=null){
            this.list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final MedalBean bean = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.medal_item, parent, false);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            convertView.setTag(holder);
        }

        // Example: position 4 uses medal_05. Position 15 is not below the array length of 13, so
        // it keeps medal_01.
        int temp = R.drawable.medal_01;
        if (position < defaultDrawable.length) {
            temp = defaultDrawable[position];
        }
        // The options are built for each cell so the placeholder matches the position. The same
        // drawable shows while loading, on failure, and when the icon URI is empty. Images are
        // cached in memory and on disk and decoded in RGB_565, which uses two bytes per pixel and
        // has no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(temp)
                .showImageOnLoading(temp).showImageOnFail(temp)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.displayImage(bean.icon, holder.iv_icon, options, animateFirstListener);
        holder.tv_desc.setText(bean.name);
        // Only own == 1 counts as owned and gets #333333. Every other value, including 0, gets
        // #999999.
        if (bean.own == 1) {
            holder.tv_desc.setTextColor(Color.parseColor("#333333"));
        } else {
            holder.tv_desc.setTextColor(Color.parseColor("#999999"));
        }

        return convertView;
    }


    public static class ViewHolder {
        public ImageView iv_icon;
        public TextView tv_desc;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every adapter instance and every loader callback share one
         * record of URIs already faded in. Nothing here removes entries, so a URI fades only once
         * per process.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // The tag goes on the ImageView, not on the row. The row's tag holds the
                // ViewHolder, so the two do not collide.
                view.setTag(imageUri);
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The 500 ms fade runs only on a URI's first completion. Later displays of the
                    // same URI, such as from the cache, appear at once.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
