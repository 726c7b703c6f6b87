package com.evrovan.upd.x1.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

import java.util.List;

/**
 * Album folders: cover, folder name and number of pictures (or videos).
 */
public class ImageBucketAdapter extends BaseAdapter {

    private final Context context;
    private final List<ImageBucket> dataList;
    private final boolean videoFlag;
    private final BitmapCache cache = new BitmapCache();

    private final BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    public ImageBucketAdapter(Context context, List<ImageBucket> list, boolean videoFlag) {
        this.context = context;
        this.dataList = list;
        this.videoFlag = videoFlag;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_image_bucket, null);
            holder = new Holder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ImageBucket bucket = dataList.get(position);
        holder.name.setText(bucket.bucketName);
        holder.count.setText(String.valueOf(bucket.count));
        if (bucket.imageList != null && bucket.imageList.size() > 0) {
            ImageItem item = bucket.imageList.get(0);
            holder.image.setTag(item.imagePath);
            if (videoFlag && item.thumbnailPath == null) {
                holder.image.setImageBitmap(null);
                VideoThumbnailLoader.getIns().display(item.imagePath, holder.image, 200, 200, true, context,
                        new VideoThumbnailLoader.ThumbnailListener() {
                            @Override
                            public void onThumbnailLoadCompleted(String url, ImageView iv, Bitmap thumbnail) {
                                if (thumbnail != null && url.equals(iv.getTag())) {
                                    iv.setImageBitmap(thumbnail);
                                }
                            }
                        });
            } else {
                cache.displayBmp(holder.image, item.thumbnailPath, item.imagePath, callback);
            }
        } else {
            holder.image.setImageBitmap(null);
        }
        return convertView;
    }

    private static class Holder {
        ImageView image;
        TextView name;
        TextView count;
    }
}
