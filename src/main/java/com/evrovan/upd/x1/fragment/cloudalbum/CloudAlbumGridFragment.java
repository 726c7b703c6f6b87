/*
 * Displays cloud album photos and videos in a grid, with a load-more footer and optional
 * multi-select radio buttons. newInstance packs the initial list, hasMore and multi-select into
 * the arguments. onCreate copies them into photoArray and builds mAdapter, so the adapter exists
 * before onCreateView binds it. The host activity must implement CloudAlbumGridListener, which
 * receives taps, selection changes and load-more requests. The host answers a load-more request
 * through a CloudAlbumActivity.LoadMoreListener that appends the new page. photoArray is the one
 * list read by the adapter, the count tip and scroll2Position, and the host can replace its
 * contents through refreshGridView or updateAdapterData.
 */
package com.evrovan.upd.x1.fragment.cloudalbum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.ILoadMoreViewFactory;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.CloudAlbumActivity;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.utils.FormatHelperUtil;
import com.evrovan.upd.x1.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CloudAlbumGridFragment extends Fragment {

    private static final String TAG = "CloudAlbumGridFragment";
    /**
     * Set in onAttach and cleared in onDetach. Every use null-checks it, because delayed runnables
     * and clicks can fire after the fragment is detached.
     */
    public CloudAlbumGridListener listener;
    public GridCloudAlbumAdapter mAdapter;
    /**
     * The list is cleared and refilled but never reassigned, so the adapter always reads the
     * current contents.
     */
    private List<ImageItem> photoArray = new ArrayList<ImageItem>();
    private GridViewWithHeaderAndFooter grid_cloudAlbum;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private TextView tv_gridcloudViewTips;
    private ImageLoader imageLoader;
    /**
     * Whether more pages can be loaded. Its value is handed to loadMoreComplete after each load
     * attempt.
     */
    private boolean hasMore = false;
    /**
     * When true, every cell shows its selection radio button. Changed through setMutiSelect.
     */
    private boolean isMutiSelect;
    private GridCloudAlbumLoadMoreViewFooter loadMoreFooterView;
    // 创建Handler对象
    Handler handler = new Handler();

    /**
     * Thumbnails are cached in memory and on disk, and default_photo stands in while loading, for
     * an empty URI and on failure. RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap
     * memory per cell.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.default_photo)  //设置图片Uri为空或是错误的时候显示的图片
            .showImageOnLoading(R.drawable.default_photo) // resource or drawable
            .showImageOnFail(R.drawable.default_photo) // resource or drawable
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * 类的实例化
     *
     * @param photoArray 云相册照片数据列表
     */
    public static CloudAlbumGridFragment newInstance(List<ImageItem> photoArray, boolean hasMore, boolean isMutiSelect) {
        CloudAlbumGridFragment fragment = new CloudAlbumGridFragment();
        Bundle bundle = new Bundle();
        // The cast throws ClassCastException unless the list implementation is Serializable, such
        // as ArrayList.
        bundle.putSerializable(CloudAlbumActivity.ALBUMPHOTO, (Serializable) photoArray);
        bundle.putBoolean("hasMore", hasMore);
        bundle.putBoolean("isMutiSelect", isMutiSelect);
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface CloudAlbumGridListener {
        public void clickCloudPhotoInGridAlbum(int position);

        /*加载更多照片，结果通过loadMoreListener回调*/
        public void loadMorePhotos(CloudAlbumActivity.LoadMoreListener loadMoreListener);

        public void setImageSelected(int position, boolean isSelected);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // CloudAlbumGridListener.
        listener = (CloudAlbumGridListener) activity;
        LogUtil.d(TAG, "onAttach called");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        LogUtil.d(TAG, "onCreate called");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_cloud_album, null);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.test_grid_view_frame);
        tv_gridcloudViewTips = (TextView) view.findViewById(R.id.tv_gridAlbumTips);
        grid_cloudAlbum = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gridView_cloudAlbum);
        // mAdapter was created by initData in onCreate, which runs before onCreateView.
        grid_cloudAlbum.setAdapter(mAdapter);
        setupView();
        LogUtil.d(TAG, "onCreateView called");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume called");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initData() {
        Bundle bundle = getArguments();
        // A missing or null list leaves photoArray empty instead of failing.
        List<ImageItem> items = (List<ImageItem>) bundle.get(CloudAlbumActivity.ALBUMPHOTO);
        hasMore = bundle.getBoolean("hasMore");
        if (items != null) {
            photoArray.clear();
            photoArray.addAll(items);
        }
        isMutiSelect = bundle.getBoolean("isMutiSelect", false);
        imageLoader = ImageLoader.getInstance();
        mAdapter = new GridCloudAlbumAdapter(getActivity());
    }

    public void setupView() {
        // Enables load-more 150 ms after setup, via the frame layout's message queue.
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                CloudAlbumGridFragment.this.ptrClassicFrameLayout.setLoadMoreEnable(true);
            }
        }, 150);

        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh fetches nothing: it waits 1.5 s, redraws the current list, ends the
                // refresh and re-enables load-more.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        ptrClassicFrameLayout.refreshComplete();
                        ptrClassicFrameLayout.setLoadMoreEnable(true);
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false means a pull gesture never starts a refresh, so onRefreshBegin
                // is not reached this way.
                return false;
            }
        });

        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                //加载更多数据
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.loadMorePhotos(new CloudAlbumActivity.LoadMoreListener() {
                                @Override
                                public void success(List<ImageItem> items, boolean hasMore) {
                                    // The host's hasMore is adopted even when the page is empty,
                                    // so an empty last page still ends paging.
                                    CloudAlbumGridFragment.this.hasMore = hasMore;
                                    if (items != null && items.size() > 0) {
                                        photoArray.addAll(items);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Tells the layout whether further loads are possible once
                                    // this load has finished.
                                    ptrClassicFrameLayout.loadMoreComplete(CloudAlbumGridFragment.this.hasMore);
                                }

                                @Override
                                public void failed() {
                                    // On failure hasMore keeps its previous value, so the footer
                                    // stays ready for another attempt.
                                    ptrClassicFrameLayout.loadMoreComplete(CloudAlbumGridFragment.this.hasMore);
                                }
                            });
                        }
                    }
                }, 1000);
            }
        });

        // Kept in a field so refreshFooterView can reach the footer helper that the layout asks
        // this factory to build.
        loadMoreFooterView = new GridCloudAlbumLoadMoreViewFooter();
        ptrClassicFrameLayout.setFooterView(loadMoreFooterView);
    }

    /**
     * Redraws every cell so the radio buttons show or hide together. This needs mAdapter, which
     * exists only after onCreate.
     */
    public void setMutiSelect(boolean isSelect) {
        isMutiSelect = isSelect;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新网格布局数据
     *
     * @param items
     */
    public void refreshGridView(List<ImageItem> items) {
        // items must be non-null here, whereas updateAdapterData ignores a null list.
        photoArray.clear();
        photoArray.addAll(items);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rewrites the footer counts only when it is in the no-more state; the other footer texts are
     * left alone.
     */
    public void refreshFooterView() {
        if (loadMoreFooterView != null) {
            loadMoreFooterView.refreshNoMoreFooterView();
        }

    }

    public void success(List<ImageItem> items, boolean hasMore) {

    }

    /**
     * Example: three items with mediaType 0 and two with mediaType 1 give "3张照片     2个视频". With no
     * videos, only the photo part is returned. Items with any other mediaType are counted in
     * neither total.
     */
    public String getImageCountAndVideoCountTips() {
        int imageCount = 0;
        int videoCount = 0;
        //刷新照片和视频数量显示
        for (ImageItem imageItem : photoArray) {
            if (imageItem.mediaType == 0) {
                imageCount++;
            }
            if (imageItem.mediaType == 1) {
                videoCount++;
            }
        }
        String endTipStr = imageCount + "张照片";
        if (videoCount > 0) {
            endTipStr += "     " + videoCount + "个视频";
        }
        return endTipStr;
    }

    /**
     * @param photos  更新GridView
     * @param hasMore
     */
    public void updateAdapterData(List<ImageItem> photos, boolean hasMore) {
        // hasMore is updated even when photos is null and the list is kept.
        this.hasMore = hasMore;
        if (photos != null) {
            photoArray.clear();
            photoArray.addAll(photos);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void showTopTips(boolean isShow) {
        if (isShow) {
            tv_gridcloudViewTips.setVisibility(View.VISIBLE);
        } else {
            tv_gridcloudViewTips.setVisibility(View.GONE);
        }
    }

    /**
     * Finding the item depends on ImageItem equality. The matching cell is scrolled to 50 px below
     * the top over 100 ms.
     */
    public void scroll2Position(ImageItem imageItem) {
        if (photoArray.contains(imageItem)) {
            int pos = photoArray.indexOf(imageItem);
            grid_cloudAlbum.smoothScrollToPositionFromTop(pos, 50, 100);
        }
    }

    /**
     * Reads photoArray directly on every call, and uses the position as the item ID.
     */
    public class GridCloudAlbumAdapter extends BaseAdapter {
        public Activity act;

        public GridCloudAlbumAdapter(Activity act) {
            this.act = act;
        }

        @Override
        public int getCount() {
            return photoArray.size();
        }

        @Override
        public Object getItem(int position) {
            return photoArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(act);
            // Views are looked up once per new cell and cached in a ViewHolder tag for recycled
            // cells.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_image_grid, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.isselected = (ImageView) convertView.findViewById(R.id.isselected);
                holder.rl_video_bg = (RelativeLayout) convertView.findViewById(R.id.rl_video_bg);
                holder.tv_videoLength = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // INVISIBLE rather than GONE keeps the button's space, so the cell layout does not
            // shift when multi-select toggles.
            if (isMutiSelect) {//显示选中状态
                holder.isselected.setVisibility(View.VISIBLE);
            } else {
                holder.isselected.setVisibility(View.INVISIBLE);
            }
            final ImageItem imageItem = photoArray.get(position);
            if (imageItem != null) {
                if (imageItem.isSelected) {
                    holder.isselected.setImageResource(R.drawable.btn_radio_selected);
                } else {
                    holder.isselected.setImageResource(R.drawable.btn_radio_unselected);
                }
                imageLoader.displayImage(imageItem.thumbnailPath, holder.image, options);
            }
            // Listeners are set on every bind, because a recycled view would otherwise keep a
            // listener tied to an older position and item.
            holder.isselected.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Flipping the model flag keeps the selection through recycling. The icon is
                    // updated in place, without redrawing the grid.
                    imageItem.isSelected = !imageItem.isSelected;//切换选中状态
                    if (imageItem.isSelected) {
                        ((ImageView) v).setImageResource(R.drawable.btn_radio_selected);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.btn_radio_unselected);
                    }
                    if (listener != null) {
                        listener.setImageSelected(position, imageItem.isSelected);
                    }
                    LogUtil.d(TAG, "click Image,selected?:" + imageItem.isSelected);
                }
            });

            // Video cells get a 22 dp mask bar with the duration. videoLength is multiplied by
            // 1000 before formatting, so 65 is passed as 65000.
            if (imageItem.mediaType == 1) {
                holder.rl_video_bg.setVisibility(View.VISIBLE);
                holder.rl_video_bg.setBackgroundResource(R.drawable.mask_video);
                ViewGroup.LayoutParams lp = holder.rl_video_bg.getLayoutParams();
                ((RelativeLayout.LayoutParams) lp).height = DensityUtil.dip2px(22);
                holder.rl_video_bg.setLayoutParams(lp);
                holder.tv_videoLength.setText(FormatHelperUtil.formatDuration(imageItem.videoLength * 1000));
            } else {
                // Non-video cells hide the bar so that a recycled video cell does not keep showing
                // it.
                holder.rl_video_bg.setVisibility(View.INVISIBLE);
            }

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d(TAG, "setOnClickListener,position?:" + position);
                    if (listener != null) {
                        listener.clickCloudPhotoInGridAlbum(position);
                    }
                }
            });

            return convertView;
        }

        public class ViewHolder {
            ImageView image, isselected;
            RelativeLayout rl_video_bg;
            TextView tv_videoLength;
        }
    }

    /**
     * 自定义的FootView，用来显示加载更多的状态
     */
    public class GridCloudAlbumLoadMoreViewFooter implements ILoadMoreViewFactory {

        /**
         * Null until the layout calls madeLoadMoreView, so refreshNoMoreFooterView checks it
         * first.
         */
        private CloudAlbumLoadMoreHelper loadMoreHelper;

        @Override
        public ILoadMoreViewFactory.ILoadMoreView madeLoadMoreView() {
            //创建对应的ILoadMoreView
            loadMoreHelper = new CloudAlbumLoadMoreHelper();
            return loadMoreHelper;
        }

        public void refreshNoMoreFooterView() {
            if (loadMoreHelper != null) {
                // 3 is the value showNomore assigns.
                if (loadMoreHelper.state == 3) {
                    //刷新照片和视频数量显示
                    String endTipStr = getImageCountAndVideoCountTips();
                    loadMoreHelper.footerTv.setText(endTipStr);
                }
            }
        }

        /**
         * 默认的数据显示状态
         */
        private class CloudAlbumLoadMoreHelper implements ILoadMoreViewFactory.ILoadMoreView {
            protected TextView footerTv;
            protected ProgressBar footerBar;
            protected View.OnClickListener onClickRefreshListener;//用户如果点击刷新，则回调这里
            protected View footerView;//footerview
            /**
             * 0 normal, 1 loading, 2 failed, 3 no more, each set by the matching show method.
             */
            protected int state;

            @Override
            public void init(ILoadMoreViewFactory.FootViewAdder footViewHolder, View.OnClickListener onClickLoadMoreListener) {
                // The footer layout is added through the library's adder, and the footer starts in
                // the normal state.
                footerView = footViewHolder.addFootView(R.layout.footer_cloud_album);
                footerTv = (TextView) footerView.findViewById(R.id.loadmore_default_footer_tv);
                footerBar = (ProgressBar) footerView.findViewById(R.id.loadmore_default_footer_progressbar);
                this.onClickRefreshListener = onClickLoadMoreListener;
                showNormal();
            }

            @Override
            public void showNormal() {
                state = 0;
                footerTv.setText(getString(R.string.tv_click_load_more));
                footerBar.setVisibility(View.GONE);
                // In the normal and failed states a tap on the footer triggers a load. The loading
                // and no-more states clear the click listener, so taps do nothing.
                footerView.setOnClickListener(onClickRefreshListener);
            }

            @Override
            public void showLoading() {
                state = 1;
                footerTv.setText(getString(R.string.tv_getting_photo));
                footerBar.setVisibility(View.VISIBLE);
                footerView.setOnClickListener(null);
            }

            @Override
            public void showFail(Exception exception) {
                state = 2;
                footerTv.setText(getString(R.string.tv_click_reload));
                footerBar.setVisibility(View.GONE);
                footerView.setOnClickListener(onClickRefreshListener);
            }

            @Override
            public void showNomore() {
                state = 3;
                // In the final state the footer shows the photo and video counts instead of a
                // status message.
                String endTipStr = getImageCountAndVideoCountTips();
                footerTv.setText(endTipStr);
                footerBar.setVisibility(View.GONE);
                footerView.setOnClickListener(null);
            }

            @Override
            public void setFooterVisibility(boolean visible) {
                footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

}
