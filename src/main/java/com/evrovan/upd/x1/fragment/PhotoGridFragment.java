/*
 * Shows the photos or videos of one folder in a grid, lets the user select them, and reports each
 * change to the host activity through ChooseListener. onCreate reads the arguments and replays the
 * preselected items to the listener. It then shows a loading indicator and asks AlbumHelper or
 * VideoAlbumHelper for the folder's items. albumListener receives the items, hides the indicator
 * and passes them to ImageGridAdapter, which copies them into dataList. Tapping a thumbnail opens
 * VideoCutActivity for a video or GalleryViewActivity for a photo (request code 100);
 * onActivityResult replays that screen's selection and then either finishes or redraws. Tapping
 * the selection mark toggles the item in multi-select or single-select mode.
 */
package com.evrovan.upd.x1.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.GalleryViewActivity;
import com.evrovan.upd.x1.cut.VideoCutActivity;
import com.evrovan.upd.x1.gallery.AlbumHelper;
import com.evrovan.upd.x1.gallery.IAlbumListener;
import com.evrovan.upd.x1.gallery.ImageBucket;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.gallery.VideoAlbumHelper;
import com.evrovan.upd.x1.gallery.VideoThumbnailLoader;
import com.evrovan.upd.x1.utils.FormatHelperUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridFragment extends Fragment {

    private static String TAG = "PhotoGridFragment";

    /**
     * Holds the folder's items. setData clears and refills this same list object, so the adapter
     * and GalleryViewActivity.setPaths always see the same list.
     */
    private ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
    /**
     * A copy of the preselected items. getView removes each entry once it matches a row, so this
     * list shrinks as rows are shown.
     */
    private ArrayList<ImageItem> dataSelectList;
    private GridView mGridView;

    /**
     * Used only in single-select mode: the position and icon view of the last tapped item, where
     * -1 means nothing has been tapped yet.
     */
    private int lastPosition = -1;
    private ImageView lastSelectImg;

    private ImageLoader imageLoader;
    private ImageBucket imageBucket;//存放某个文件夹及该文件夹下的图片
    private ChooseListener listener;
    private ImageGridAdapter mAdapter;
    /**
     * Each instance reads both flags from its own arguments in initData.
     */
    private boolean videoFlag = false;// 0:照片 1:视频
    private boolean isMultiSelect; // 多选还是单选

    /**
     * The two booleans are put after setArguments, but the fragment holds this same Bundle object,
     * so initData still finds them.
     */
    public static PhotoGridFragment newInstance(ImageBucket imageBucket, int position, Context context, ArrayList<ImageItem> selectList, boolean videoFlag, boolean isMultiSelect) {
        PhotoGridFragment fragment = new PhotoGridFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("image_bucket", imageBucket);
        bundle.putSerializable("image_select_list", selectList);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        bundle.putBoolean("video_flag", videoFlag);
        bundle.putBoolean("multi_select", isMultiSelect);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so the listener is already set when initData replays the
        // preselected items; the host must implement ChooseListener or this cast throws.
        listener = (ChooseListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        Bundle bundle = getArguments();
        imageBucket = (ImageBucket) bundle.getSerializable("image_bucket");
        videoFlag = bundle.getBoolean("video_flag", false);
        isMultiSelect = bundle.getBoolean("multi_select", false);
        ArrayList<ImageItem> argSelectList = (ArrayList<ImageItem>) bundle.getSerializable("image_select_list");
        // Copying means that removals in getView leave the list held in the arguments unchanged.
        dataSelectList = argSelectList != null ? new ArrayList<ImageItem>(argSelectList) : null;

        // Each preselected item is reported with its own isSelected flag; the listener's return
        // value is not used here.
        if (dataSelectList != null && dataSelectList.size() > 0) {
            for (int i = 0; i < dataSelectList.size(); i++) {
                listener.onChooseItem(dataSelectList.get(i).imagePath, dataSelectList.get(i).isSelected);
            }
        }

        mAdapter = new ImageGridAdapter(getActivity());
        imageLoader = ImageLoader.getInstance();
        ((BaseActivity) getActivity()).showLoading();
        // Video and photo folders come from different helpers; the listener is registered before
        // the request so that the result reaches albumListener.
        if (videoFlag) {//先获取数据
            VideoAlbumHelper.getHelper().setAlbumListener(albumListener);
            VideoAlbumHelper.getHelper().getImageListByBucketId(imageBucket.id);
        } else {
            AlbumHelper.getHelper().setAlbumListener(albumListener);
            AlbumHelper.getHelper().getImageListByBucketId(imageBucket.id);
        }
    }

    private IAlbumListener albumListener = new IAlbumListener() {
        @Override
        public void onGetImageBucketDone(List<ImageBucket> list) {

        }

        @Override
        public void onGetImageListByBucketId(ArrayList<ImageItem> list) {
            // The result can arrive after the fragment has detached; then getActivity is null and
            // only the hide step is skipped, while setData still runs.
            Activity activity = getActivity();
            if (activity != null) {
                ((BaseActivity) activity).hideLoading();
            }
            Logu.e("onGetImageListByBucketId size=" + list.size());
            mAdapter.setData(list);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_grid, null);
        mGridView = (GridView) view.findViewById(R.id.photo_grid_view);
        // mAdapter was created in onCreate, so the grid shows no cells until setData fills
        // dataList.
        mGridView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * 接口回调
     */
    public interface ChooseListener {
        //返回是否选中
        public boolean onChooseItem(String path, boolean isSelect);

        //返回是否选中
        public boolean onChooseSingle(String path, boolean isSelect);

        //选择完成
        public void onFinished();

        //选择图片文件夹
        public void onFoldChoose(ImageBucket bucket);

        //获取选中的图片
        public ArrayList<String> getSelectItem();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code used when opening GalleryViewActivity from a thumbnail tap.
        // resultCode is not checked; any result that carries an "ImageList" extra is handled.
        if (requestCode == 100) {
            if (data != null && data.getSerializableExtra("ImageList") != null) {
                ArrayList<ImageItem> selectImageList = (ArrayList<ImageItem>) data.getSerializableExtra("ImageList");
                boolean finished = data.getBooleanExtra("Finished", false);

                // Every returned item is replayed to the listener, and hasSelect records whether
                // any of them ended up selected.
                boolean hasSelect = false;
                if (selectImageList != null && selectImageList.size() > 0) {

                    for (int i = 0; i < selectImageList.size(); i++) {
                        if (selectImageList.get(i).isSelected) {
                            hasSelect = true;
                        }
                        listener.onChooseItem(selectImageList.get(i).imagePath, selectImageList.get(i).isSelected);
                    }
                }
                if (finished) {

                    // Finishing from the preview with nothing marked selects the item being
                    // viewed. For example, if the preview returns CurrentPosition 3 with no marks,
                    // item 3 is reported as selected and then onFinished is called.
                    if (!hasSelect) {
                        int currentPosition = data.getIntExtra("CurrentPosition", -1);
                        listener.onChooseItem(selectImageList.get(currentPosition).imagePath, true);
                    }

                    listener.onFinished();
                } else {
                    // When the preview did not finish, the user is back on the grid and the cells
                    // are redrawn.
                    mAdapter.notifyDataSetChanged();
                }

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class ImageGridAdapter extends BaseAdapter {

        Activity act;

        public ImageGridAdapter(Activity act) {
            this.act = act;

        }

        @Override
        public int getCount() {
            // A null list counts as zero cells.
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        /**
         * The items are copied into the existing dataList instead of replacing the reference,
         * because other code holds that same list object.
         */
        public void setData(ArrayList<ImageItem> list) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Flips the item's flag and asks the listener. If the listener returns false, the flag is
         * forced back to false, so a refused selection stays unselected. The icon then follows the
         * final flag.
         */
        public void changeState(int position, final ImageItem item, ImageView selected) {
            dataList.get(position).isSelected = !dataList.get(position).isSelected;

            boolean beAllowed = listener.onChooseItem(item.imagePath, dataList.get(position).isSelected);
            if (!beAllowed) {
                dataList.get(position).isSelected = false;
            }

            if (!dataList.get(position).isSelected) {
                selected.setImageResource(R.drawable.btn_radio_unselected);
            } else {
                selected.setImageResource(R.drawable.btn_radio_selected);
            }
        }

        /**
         * Clears the previous selection's flag and icon, then toggles the tapped item. For
         * example, tapping 2 and then 5 leaves only 5 selected, with lastPosition 5. Tapping 5
         * again first clears it and then toggles it back to true, so it stays selected. The return
         * value of onChooseSingle is not used.
         */
        private void changeStateBySingle(int position, final ImageItem item, ImageView selected) {
            if (lastPosition != -1) {
                dataList.get(lastPosition).isSelected = false;
                lastSelectImg.setImageResource(R.drawable.btn_radio_unselected);
            }
            dataList.get(position).isSelected = !dataList.get(position).isSelected;
            listener.onChooseSingle(item.imagePath, dataList.get(position).isSelected);
            lastPosition = position;
            lastSelectImg = selected;
            if (!dataList.get(position).isSelected) {
                selected.setImageResource(R.drawable.btn_radio_unselected);
            } else {
                selected.setImageResource(R.drawable.btn_radio_selected);
            }
        }

        /**
         * Caches a cell's child views; it is stored as the cell view's tag so recycled cells skip
         * findViewById.
         */
        class Holder {
            private ImageView iv;
            private RelativeLayout rl_video_bg;
            private ImageView selected;
            private TextView tv_time;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Holder holder;
            // A new cell is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(act, R.layout.item_image_grid, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.image);
                holder.rl_video_bg = (RelativeLayout) convertView.findViewById(R.id.rl_video_bg);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.selected = (ImageView) convertView
                        .findViewById(R.id.isselected);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Video cells show the duration overlay and hide the selection mark; photo cells do
            // the reverse.
            if (videoFlag) {
                holder.rl_video_bg.setVisibility(View.VISIBLE);
                holder.selected.setVisibility(View.INVISIBLE);
            } else {
                holder.rl_video_bg.setVisibility(View.INVISIBLE);
                holder.selected.setVisibility(View.VISIBLE);
            }

            // Matching is by imagePath. The matched item's flag is set in dataList and the entry
            // is removed, so the selection lives on in the flag after the entry is gone.
            if (dataSelectList != null && dataSelectList.size() > 0) {
                for (int i = 0; i < dataSelectList.size(); i++) {
                    if ((dataList.get(position).imagePath).equals(dataSelectList.get(i).imagePath)) {//已选中项会被选中
                        dataList.get(position).isSelected = true;
                        dataSelectList.remove(i);
                        break;
                    }
                }
            }

            final ImageItem item = dataList.get(position);
            final String path = item.imagePath;
            String thumbnailPath = item.thumbnailPath;
            // The image view's tag holds the path last loaded into it; the thumbnail callback
            // checks against it.
            Object tag = holder.iv.getTag();

            if (tag == null || !(tag.toString().equals(path)) || !(tag.toString().equals(thumbnailPath))) {

                if (videoFlag) {
                    LogUtil.e("gridFragment", "path===" + path + "\n thumbPath===" + thumbnailPath);
                    // The tag is set before the asynchronous load so that a recycled cell can
                    // reject a thumbnail meant for an earlier item.
                    holder.iv.setTag(path);
                    int videoLength = item.videoLength;
                    holder.tv_time.setText(FormatHelperUtil.formatDuration(videoLength));
                    if (!Utils.isEmpty(thumbnailPath)) {
                        if (thumbnailPath.startsWith("/")) {
                            imageLoader.displayImage("file://" + thumbnailPath, holder.iv);
                        } else {
                            imageLoader.displayImage(thumbnailPath, holder.iv);
                        }
                    } else {
                        // A thumbnail already in the cache is shown at once; otherwise one is made
                        // at 160 dp square.
                        if (VideoThumbnailLoader.getIns().getFromCache(path) != null) {
                            holder.iv.setImageBitmap(VideoThumbnailLoader.getIns().getFromCache(path));
                        } else {//默认 缩略图
                            // The callback applies the bitmap only while the view's tag still
                            // equals this video's path, so a cell reused for another item is left
                            // alone. If the bitmap is null but the tag still matches, the default
                            // drawable is shown.
                            VideoThumbnailLoader.getIns().display(path, holder.iv, Utils.dip2px(act, 160), Utils.dip2px(act, 160), false, getContext(), new VideoThumbnailLoader.ThumbnailListener() {
                                @Override
                                public void onThumbnailLoadCompleted(String videoPath, ImageView imageView, Bitmap bitmap) {
                                    String imageViewTagPath = (String) imageView.getTag();
                                    if (bitmap != null && imageViewTagPath != null && imageViewTagPath.equals(videoPath)) {
                                        imageView.setImageBitmap(bitmap);
                                    } else if (videoPath != null && videoPath.equals(imageViewTagPath)) {
                                        imageView.setImageResource(R.drawable.defaultavatar);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    holder.iv.setTag(path);
                    if (path.startsWith("/")) {
                        imageLoader.displayImage("file://" + path, holder.iv);
                    } else {
                        imageLoader.displayImage(path, holder.iv);
                    }
                }
            }

            /**
             * 显示是否选择
             */
            if (item.isSelected) {
                // The icon is set on every bind because recycled cells carry the previous item's
                // icon.
                holder.selected.setImageResource(R.drawable.btn_radio_selected);

            } else {
                holder.selected.setImageResource(R.drawable.btn_radio_unselected);
            }

            // New listeners are set on each bind so that position and path refer to the item now
            // shown in this cell.
            holder.iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    if (videoFlag) {
                        LogUtil.e(TAG, "Video_path====" + path);
                        File file = new File(path);
                        // A video opens for cutting only if its file exists; otherwise a short
                        // toast is shown.
                        if (file.exists()) {
                            it.setClass(getActivity(), VideoCutActivity.class);
                            it.putExtra("Path", path);
                            startActivity(it);
                        } else {
                            ToastUtil.showShort(getString(R.string.tv_video_donot_exist));
                        }
                    } else {
                        // 跳转到预览页面
                        it.setClass(getActivity(), GalleryViewActivity.class);
                        // CurrentPosition comes back in the result and indexes the returned list
                        // in onActivityResult. SelectItems passes the listener's current
                        // selection. The result returns with request code 100.
                        it.putExtra("ImageFrom", 2);
                        it.putExtra("MultiSelect", isMultiSelect);
                        it.putExtra("CurrentPosition", position);
                        GalleryViewActivity.setPaths(dataList);
                        it.putExtra("ShowPoint", false);
                        it.putStringArrayListExtra("SelectItems", listener.getSelectItem());
                        startActivityForResult(it, 100);
                    }
                }
            });

            // Tapping the mark routes to multi-select or single-select handling and passes along
            // this cell's icon view.
            holder.selected.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The mode comes from isMultiSelect read from the arguments.
                    if (isMultiSelect) {//多选
                        changeState(position, item, holder.selected);
                    } else {//单选模式
                        changeStateBySingle(position, item, holder.selected);
                    }
                }
            });
            return convertView;
        }

    }
}
