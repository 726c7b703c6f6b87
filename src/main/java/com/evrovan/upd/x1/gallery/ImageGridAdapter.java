package com.evrovan.upd.x1.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds ImageItems to grid cells, loads thumbnails through BitmapCache and tracks the user's
 * selection. Selection lives in two places that changeState keeps in step: each item's isSelected
 * flag drives the check mark, and the map list holds selected image paths in the order they were
 * picked. Single mode keeps at most one item selected; multi mode caps the selection at nine.
 * After each change the count goes to the TextCallback and the grid is redrawn.
 */
public class ImageGridAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();
    private TextCallback textcallback = null;
    private Activity act;
    private List<ImageItem> dataList;
    private BitmapCache cache;
    /**
     * Index of the item last chosen in single mode, -1 before any choice.
     */
    private int lastPosition = -1;
    private boolean isMulti;

    public ImageGridAdapter(Activity act, List<ImageItem> list, boolean isMulti) {
        this.act = act;
        dataList = list;
        cache = new BitmapCache();
        this.isMulti = isMulti;
    }

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    class Holder {
        private ImageView image;
        private ImageView selected;
    }

    /**
     * 存放已选中的图片地址
     */
    public List<String> map = new ArrayList<String>();

    public int getSelect() {
        return map.size();
    }

    public int getCount() {
        return (dataList != null ? dataList.size() : 0);
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        View view = null;
        // Reuses the holder stored on a recycled view so lookups run only when a cell is first
        // inflated.
        if (convertView == null) {
            holder = new Holder();
            view = View.inflate(act, R.layout.item_image_grid, null);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.selected = (ImageView) view.findViewById(R.id.isselected);
            view.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            view = convertView;
        }

        ImageItem item = dataList.get(position);
        // The path is tagged on the view so the async bitmap callback can tell whether this cell
        // still shows the same image.
        holder.image.setTag(item.imagePath);
        cache.displayBmp(holder.image, item.thumbnailPath, item.imagePath, callback);

        if (item.isSelected) {
            holder.selected.setImageResource(R.drawable.icon_data_select);
        } else {
            holder.selected.setImageResource(-1);
        }

        return view;
    }

    public void changeState(int position) {
        if (isMulti) {
            changeStateByMulti(position);
        } else {
            changeStateBySingle(position);
        }
    }

    private void changeStateBySingle(int position) {
        // The previous selection is cleared before the new one is set; tapping the same cell twice
        // keeps it selected, because it is first cleared and then toggled back to true.
        map.clear();
        if (lastPosition != -1) {
            dataList.get(lastPosition).isSelected = false;
        }
        boolean isChoosed = !dataList.get(position).isSelected;
        dataList.get(position).isSelected = isChoosed;
        if (textcallback != null) {
            // The count reported is always 1 here, since a selection always exists after a tap.
            textcallback.onListen(1);
        }
        String path = dataList.get(position).imagePath;
        map.add(path);
        lastPosition = position;
        notifyDataSetChanged();

    }

    private void changeStateByMulti(int position) {
        boolean max = dataList.get(position).isSelected;
        // Only adding is capped: with nine paths selected, tapping an unselected cell shows a
        // dialog and changes nothing, while deselecting is always allowed.
        if (!max && map.size() >= 9) {
            CommonDialog.showKnowDialog(act, StringUtils.getString(R.string.tv_select_9_pic_at_most));
            return;
        }
        boolean isChoosed = !dataList.get(position).isSelected;
        dataList.get(position).isSelected = isChoosed;
        String path = dataList.get(position).imagePath;
        if (isChoosed) {
            map.add(path);
        } else {
            // Removes the first equal path string from the selection list.
            map.remove(path);
        }
        if (textcallback != null) {
            textcallback.onListen(map.size());
        }
        notifyDataSetChanged();
    }

    private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        public void imageLoad(ImageView imageView, Bitmap bitmap,
                              Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                // The bitmap is applied only when the url passed back in params[0] equals the
                // view's tag, so a recycled cell does not show an image loaded for an earlier
                // position.
                if (url != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    LogUtil.e(TAG, "callback, bmp not match");
                }
            } else {
                LogUtil.e(TAG, "callback, bmp null");
            }
        }
    };

    public interface TextCallback {
        void onListen(int count);
    }

}
