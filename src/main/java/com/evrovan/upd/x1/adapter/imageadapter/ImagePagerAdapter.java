/*
 * Builds the pages of a ViewPager gallery over a list of ImageItem. Each page is inflated from a
 * layout and shows either a still image, loaded with Universal Image Loader, or a GIF, loaded with
 * the project's own loader. Its taps, long presses and selection circle are wired to the hosting
 * GalleryViewActivity. Selection state is kept twice, in each item's isSelected flag and in the
 * selectedItems path list, and the two toggle methods keep them in step. Long presses go through
 * popSavePicDialog, which offers save, share or delete depending on imageFrom and mediaType. Video
 * downloads run on a worker thread and report back through mHandler, which closes the shared
 * progress dialog.
 */
package com.evrovan.upd.x1.adapter.imageadapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.GalleryViewActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.dialog.ActionSheet;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.imagezoom.ImageViewTouch;
import com.evrovan.upd.x1.imagezoom.ImageViewTouchBase;
import com.evrovan.upd.x1.manager.TaskManager;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.utils.IOUtils;
import com.evrovan.upd.x1.views.TouchImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Holds the item list by reference, so flag changes made here are visible to whoever passed res in
 * and to getAllPaths callers.
 */
public class ImagePagerAdapter extends BasePagerAdapter {

    private static final String TAG = "ImagePagerAdapter";
    /**
     * Passed to popSavePicDialog to pick the save route: TYPE_IMG re-reads the image from its uri
     * or uses a decoded bitmap, while TYPE_GIF copies the cached GIF file so the animation is
     * kept.
     */
    private static final int TYPE_IMG = 1;
    private static final int TYPE_GIF = 2;

    protected int mCurrentPosition = -1;
    private LayoutInflater inflater;
    private RelativeLayout rl_title;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private Context context;
    private ArrayList<String> selectedItems;
    /**
     * Created with no Looper argument, so it posts to the thread that built the adapter;
     * background saves and downloads use it to touch views and the dialog.
     */
    private Handler mHandler = new Handler();
    private GalleryViewActivity mActivity;
    /**
     * Decides which toggle the selection circle runs: changeState when true (the default),
     * changeStateBySingle when false.
     */
    private boolean isMultiSelect = true;
    /**
     * Remembers the previously toggled page and its circle in single-select mode so they can be
     * cleared; -1 means nothing has been toggled yet.
     */
    private int lastPosition = -1;
    private ImageView lastSelectImg;
    /**
     * When true, every successful save path also logs the "bigpic"/"feedsavepic" click event.
     */
    public boolean showPoint = true;
    /**
     * The constructor's from value; it chooses the display options, what a tap does, whether the
     * selection circle shows, and whether a long press opens an action sheet or a plain confirm
     * dialog.
     */
    private int imageFrom;
    private ProgressDialog progressDialog;

    public ImagePagerAdapter(Context context, GalleryViewActivity activity, ArrayList<ImageItem> res, int from, RelativeLayout rlTitle) {
        super(context, res);
        inflater = LayoutInflater.from(context);
        // When from is 4, images are cached in memory and on disk, with default_photo shown for an
        // empty uri, while loading and on failure. Other sources get a transparent stub and disk
        // caching only. Both decode as RGB_565, which takes 2 bytes per pixel instead of the 4 of
        // ARGB_8888.
        if(from == 4){
            options = new DisplayImageOptions.Builder()
                                             .cacheInMemory(true).cacheOnDisk(true)
                                             .showImageForEmptyUri(R.drawable.default_photo)
                                             .showImageOnLoading(R.drawable.default_photo)
                                             .showImageOnFail(R.drawable.default_photo)
                                             .imageScaleType(ImageScaleType.EXACTLY)
                                             .bitmapConfig(Bitmap.Config.RGB_565)
                                             .build();
        } else {
            options = new DisplayImageOptions.Builder()
                                             .showStubImage(R.drawable.transparent)
                                             .cacheOnDisc()
                                             .bitmapConfig(Bitmap.Config.RGB_565)
                                             .imageScaleType(ImageScaleType.EXACTLY)
                                             .build();
        }
        this.mResources = res;
        this.context = context;
        this.imageFrom = from;
        this.mActivity = activity;
        this.rl_title = rlTitle;
        // Starts empty. addSelectItems may later swap in a caller's list.
        selectedItems = new ArrayList<>();
        // One dialog is built per adapter and reused for every video download. It is cancelled
        // when a download completes or fails.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(AppContext.getContext().getString(R.string.tv_downloading_1));
    }

    /**
     * 设置显示是否会单选
     *
     * @param isMultiSelect 是否多选
     */
    public void setMultiSelect(boolean isMultiSelect) {
        this.isMultiSelect = isMultiSelect;
    }

    /**
     * 添加跳转过来时要处理哪些选项
     *
     * @param selectItems
     */
    public void addSelectItems(ArrayList<String> selectItems) {
        // Replaces the list instead of merging into it, and keeps the caller's list by reference,
        // so later toggles add paths to and remove paths from that same list.
        this.selectedItems = selectItems;
    }

    @Override
    public int getItemPosition(Object object) {
        // Each page view is tagged with its ImageItem in instantiateItem. The tag is looked up by
        // equals in the current list, and POSITION_NONE is returned when it is gone, which makes
        // ViewPager drop and rebuild that page after notifyDataSetChanged. Example: after the item
        // at index 2 is removed, the page tagged with the old index-3 item reports 2.
        final Object currentTag = ((View) object).getTag();
        for (int i = 0; i < mResources.size(); i++) {
            if (currentTag.equals(mResources.get(i))) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Logs the view's hash so page creation and removal can be matched in the log, then
        // detaches the page from the pager.
        LogUtil.e(TAG, "destroyItem _ position:" + position + ";removed view id" + ((View) object).hashCode());
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Gives the GalleryViewPager the TouchImageView of the page now on screen, found by
        // R.id.image in the page layout. The container must be a GalleryViewPager or the cast
        // throws.
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).mCurrentView = (TouchImageView) ((View) object).findViewById(R.id.image);
    }

    public void setShowPoint(boolean showPoint){
        this.showPoint = showPoint;
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        // Inflated with attachToRoot false, because the page is added to the pager explicitly just
        // before it is returned.
        View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
        final ImageViewTouch imageView = (ImageViewTouch) imageLayout.findViewById(R.id.iv_large);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
        final ImageView isselected = (ImageView) imageLayout.findViewById(R.id.isselected);
        final LinearLayout ll_save = (LinearLayout) imageLayout.findViewById(R.id.ll_save);
        final ImageView gif = (ImageView) imageLayout.findViewById(R.id.iv_image_gif);
        ImageView playImg = (ImageView) imageLayout.findViewById(R.id.iv_video_play);
        // The "saved" banner starts hidden. The save methods show it and hide it again 3000 ms
        // later.
        ll_save.setVisibility(View.GONE);
        final ImageItem imageItem = mResources.get(position);
        // The zoom view gets the source and media type so it can apply its own tap handling, plus
        // the activity, circle and title bar it acts on.
        imageView.setClickType(imageFrom, imageItem.mediaType);//点击策略
        imageView.setActivity(mActivity, isselected, rl_title);
        Logu.e("mediaType=" + imageItem.mediaType);
        // mediaType 1 is the case that gets a play button and the video menu below. It is
        // displayed with AJUSTIFY_IF_TOO_SMALL and 0.45f, while every other type is fitted to the
        // screen.
        if (imageItem.mediaType == 1) {
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.AJUSTIFY_IF_TOO_SMALL, 0.45f);
        } else {
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN, 0.0f);
        }

        String largeImgUrl = imageItem.imagePath;
        Logu.e("largeImgUrl=" + largeImgUrl);

        // 本地路径补上 file:// 前缀
        String uri = (!TextUtils.isEmpty(largeImgUrl) && !largeImgUrl.contains("http://") && !largeImgUrl.contains("https://")) ? "file://" + largeImgUrl : largeImgUrl;
        // A one-element array lets the anonymous loading listener store the decoded bitmap and the
        // long-press listener read it later. It stays null until loading completes.
        final Bitmap imgBitmap[] = {null};
        if (uri.endsWith(".gif")) {
            gif.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            
            // Falls back to 200 by 200 when the item reports no positive size, so the scale
            // division below always has a non-zero divisor.
            long width = 200l;
            long height = 200l;
            if (imageItem.width > 0) {
                width = imageItem.width;
            }
            if (imageItem.height > 0) {
                height = imageItem.height;
            }
            ViewGroup.LayoutParams lp = gif.getLayoutParams();
            // The smaller scale wins, so the GIF fits the screen and keeps its aspect ratio.
            // Example: on a 1080x1920 screen a 400x300 GIF gives widthScale 2.7 and heightScale
            // 6.4, so its frame becomes 1080 by 810.
            float widthScale = (float) BaseActivity.screenWidth / (float) width;
            float heightScale = (float) BaseActivity.screenHeight / (float) height;
            if (widthScale < heightScale) {
                lp.width = BaseActivity.screenWidth;
                lp.height = (int) (height * widthScale);
            } else {
                lp.height = BaseActivity.screenHeight;
                lp.width = (int) (width * heightScale);
            }

            // GIFs go through the project's own imageprocess loader. The still-image loader
            // further down still runs for this page on the hidden zoom view.
            com.evrovan.upd.x1.imageprocess.ImageLoader.showImage(context, gif, uri);
            gif.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Bitmap bmp = null;
                    // The long press works from the loader's cached file. BitmapFactory returns a
                    // still bitmap, and any decode error leaves bmp null. When no cache file is
                    // found, no dialog appears.
                    File file = ImageUtil.getCacheFile(uri);
                    if (file != null) {
                        try {
                            bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                        } catch (Exception e) {
                        }
                        popSavePicDialog(TYPE_GIF, gif, position, bmp, uri, ll_save);
                    }
                    return true;
                }
            });
            gif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same tap rule as the zoom view: source 3 closes the activity, source 4
                    // returns to the cloud album, and any other source ignores the tap.
                    if (imageFrom == 3) {
                        //本地相册，点击图片，退出
                        mActivity.finish();
                    } else if (imageFrom == 4) {
                        //返回云相册
                        mActivity.goBack2CloudAlbum();
                    }
                }
            });
        } else {
            gif.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
        // The play button is only set here for source 4. For other sources it keeps the visibility
        // given in the layout.
        if (imageFrom == 4) {
            if (imageItem.mediaType == 1) {
                playImg.setVisibility(View.VISIBLE);
                playImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.go2PlayVideo(imageItem);
                    }
                });
            } else {//图片
                playImg.setVisibility(View.GONE);
            }
        }
        // The circle shows for every source except 1, 3 and 4. INVISIBLE keeps its space in the
        // layout, unlike GONE.
        if (imageFrom != 4 && imageFrom != 3 &&
                    imageFrom != 1) {//不是云相册、本地相册、公共图库，有圆圈
            isselected.setVisibility(View.VISIBLE);
        } else {//云相册、本地相册没有选择圈圈
            isselected.setVisibility(View.INVISIBLE);
        }
        // The icon is taken from the stored flag, so a page rebuilt after scrolling away shows the
        // selection it had.
        if (mResources.get(position).isSelected) {
            isselected.setImageResource(R.drawable.btn_radio_selected);
        } else {
            isselected.setImageResource(R.drawable.btn_radio_unselected);
        }
        // The spinner appears when loading starts and is hidden once the bitmap arrives.
        // onLoadingFailed does nothing, so on failure imgBitmap[0] stays null and sharing from the
        // menu is skipped.
        imageLoader.displayImage(uri, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imgBitmap[0] = loadedImage;
                spinner.setVisibility(View.GONE);
            }
        });

        isselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMultiSelect) {
                    // The path is read from the list at click time rather than captured when the
                    // page was built.
                    changeState(position, mResources.get(position).imagePath, isselected);
                } else {
                    changeStateBySingle(position, mResources.get(position).imagePath, isselected);
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Passes whatever bitmap has arrived at the moment of the press, which is null
                // while loading is still running.
                popSavePicDialog(TYPE_IMG, imageView, position, imgBitmap[0], uri, ll_save);
                return true;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageFrom == 3) {
                    //本地相册，点击图片，退出
                    mActivity.finish();
                } else if (imageFrom == 4) {
                    //返回云相册
                    mActivity.goBack2CloudAlbum();
                }
            }
        });
        ((ViewPager) view).addView(imageLayout);
        // This tag is what getItemPosition matches against when the data set changes.
        imageLayout.setTag(mResources.get(position));
        return imageLayout;
    }

    /**
     * Every option needs a network connection; without one only the netfail toast appears. Source
     * 4 gets an action sheet built from the item's mediaType. Any other source gets a save
     * confirmation whose ok asks for storage permission, checks free space, and saves by uri or by
     * cached GIF.
     */
    private void popSavePicDialog(final int type, final View view, final int imageItemPosition, final Bitmap bitmap,
                                  final String imgurl, final LinearLayout ll_save) {
        if (NetUtils.hasNet()) {
            CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
                @Override
                public void ok() {
                    PermissionUtils.getInstance(mActivity).requestExternalPermissions(mActivity, new PermissionUtils.SimplePermissionListener() {
                        @Override
                        public void accept() {
                            super.accept();
                            // Any positive free size passes, so a save can still fail later if the
                            // file is larger than the space left.
                            if (Utils.getSDAvailableSize() > 0) {//判空闲空间
                                if (type == TYPE_IMG) {
                                    showSavePop(imgurl, ll_save);
                                } else if (type == TYPE_GIF) {
                                    showSaveGif(imgurl, ll_save);
                                }
                                if(showPoint){
                                    TracLog.opClick("bigpic", "feedsavepic");
                                }
                            } else {
                                ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_disk_limited_cannot_download));
                            }
                        }
                    });
                }

                @Override
                public void cancel() {
                }
            };
            if (imageFrom == 4) {//云相册里面
                final ActionSheet actionSheet = new ActionSheet(context);
                final ImageItem imageItem = mResources.get(imageItemPosition);
                // mediaType 0 gets three items (save, share, delete). Other types get two (save,
                // delete), so index 1 in the video sheet reaches the delete branch.
                if (imageItem.mediaType == 0) {//云相册图片
                    actionSheet.setCancelButtonTitle(AppContext.getContext().getString(R.string.tv_btn_cancel));
                    actionSheet.addItems(AppContext.getContext().getString(R.string.alarm_dialog_save), AppContext.getContext().getString(R.string.sharetitle),
                            AppContext.getContext().getString(R.string.tv_del_from_cloud_album));
                    actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
                        @Override
                        public void onItemClick(int itemPosition) {
                            if (itemPosition == 0) {//保存图片
                                TracLog.opClick("cloudalbum", "savesinglephoto");
                                // Unlike the confirm-dialog route, this save does not check free
                                // space first.
                                PermissionUtils.getInstance(mActivity).requestExternalPermissions(mActivity, new PermissionUtils.SimplePermissionListener() {
                                    @Override
                                    public void accept() {
                                        super.accept();
                                        if (type == TYPE_IMG) {
                                            showSavePop(imgurl, ll_save);
                                        } else if (type == TYPE_GIF) {
                                            showSaveGif(imgurl, ll_save);
                                        }
                                        if(showPoint){
                                            TracLog.opClick("bigpic", "feedsavepic");
                                        }
                                    }
                                });
                            } else if (itemPosition == 1) {//图片分享
                                TracLog.opClick("cloudalbum", "sharephoto");
                                // Sharing needs the loaded bitmap and does nothing while it is
                                // null. An immutable copy is handed over, and RGB_565 is used when
                                // getConfig returns null.
                                if (bitmap != null) {
                                    Bitmap.Config config = bitmap.getConfig();
                                    if (config == null) {
                                        config = Bitmap.Config.RGB_565;
                                    }
                                    Bitmap copy = bitmap.copy(config, false);
                                    mActivity.showShareDialog(copy);
                                }
                            } else {//从云相册删除
                                // The position was captured at long-press time, so it is checked
                                // against the list's current size before use.
                                if (imageItemPosition < mResources.size()) {
                                    ImageItem imageItem = mResources.get(imageItemPosition);
                                    mActivity.deletePotoFromCloudAlbum(imageItem);
                                }
                            }
                        }
                    });
                } else {//视频
                    actionSheet.setCancelButtonTitle(AppContext.getContext().getString(R.string.tv_btn_cancel));
                    actionSheet.addItems(AppContext.getContext().getString(R.string.alarm_dialog_save), AppContext.getContext().getString(R.string.tv_del_from_cloud_album));
                    actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
                        @Override
                        public void onItemClick(int itemPosition) {
                            if (itemPosition == 0) {//保存视频
                                PermissionUtils.getInstance(mActivity).requestExternalPermissions(mActivity, new PermissionUtils.SimplePermissionListener() {
                                    @Override
                                    public void accept() {
                                        super.accept();
                                        TracLog.opClick("cloudalbum", "savesinglevideo");
                                        // The target file is named after imageId.
                                        // downloadVideoToAlbum only starts the download and
                                        // returns, so the still image below is saved straight
                                        // away, before the video finishes.
                                        String path = Constants.SAVEVIDEOPATH + imageItem.imageId + ".mp4";
                                        downloadVideoToAlbum(imageItem, path);
                                        //随后保存图片
                                        TracLog.opClick("cloudalbum", "savesinglephoto");
                                        if (Utils.getSDAvailableSize() > 0) {//判空闲空间
                                            if (type == TYPE_IMG) {
                                                // Uses the Bitmap overload, which writes the already
                                                // loaded picture without going to the network and
                                                // returns silently when it is null.
                                                showSavePop(bitmap, ll_save);
                                            } else if (type == TYPE_GIF) {
                                                showSaveGif(imgurl, ll_save);
                                            }
                                            if(showPoint){
                                                TracLog.opClick("bigpic", "feedsavepic");
                                            }
                                        } else {
                                            ToastUtil.showShort(StringUtils.getString(R.string.tv_disk_limited_cannot_download));
                                        }
                                    }
                                });
                            } else {//从云相册删除
                                if (imageItemPosition < mResources.size()) {
                                    ImageItem imageItem = mResources.get(imageItemPosition);
                                    mActivity.deletePotoFromCloudAlbum(imageItem);
                                }
                            }
                        }
                    });
                }
                // Lets a touch outside the menu close it, with no item chosen.
                actionSheet.setCancelableOnTouchMenuOutside(true);
                actionSheet.showMenu();
            } else {
                CommonDialog.showCancelDialog(context, AppContext.getContext().getString(R.string.tv_save_photo),
                        AppContext.getContext().getString(R.string.tv_btn_cancel), callBack);
            }
        } else {
            ToastUtil.showShort(R.string.netfail);
        }
    }

    /**
     * Flips the flag first, then brings the path list in line. A newly selected path is added only
     * if it is absent and the list holds fewer than uploadMax entries. At the limit the flag is
     * flipped back, a toast shows, and the method returns before the icon changes. A deselected
     * path is removed. The contains check keeps a path from being listed twice.
     */
    private void changeState(int position, String imgPath, ImageView isselected) {
        mResources.get(position).isSelected = !mResources.get(position).isSelected;//改变现在的状态
        LogUtil.e(TAG, "flag = " + mResources.get(position).isSelected + ", selectItems.size==" + selectedItems.size());
        if (!selectedItems.contains(imgPath) && mResources.get(position).isSelected) {
            if (selectedItems.size() < Constants.uploadMax) {
                selectedItems.add(imgPath);
            } else {
                mResources.get(position).isSelected = false;
                ToastUtil.showShort(R.string.max_choose_9);
                return;
            }
        } else if (!mResources.get(position).isSelected && selectedItems.contains(imgPath)) {
            selectedItems.remove(imgPath);
        }
        if (!mResources.get(position).isSelected) {
            isselected.setImageResource(R.drawable.btn_radio_unselected);
        } else {
            isselected.setImageResource(R.drawable.btn_radio_selected);
        }
    }

    /**
     * Allows at most one selection. The list is emptied and the previous page's flag and icon are
     * cleared before the current flag is flipped. Tapping the same page again first clears its
     * flag and then flips it back to true, so it stays selected.
     */
    private void changeStateBySingle(int position, String imgPath, ImageView isselected) {
        selectedItems.clear();//改变为单次只能改一张图的模式
        if (lastPosition != -1) {
            mResources.get(lastPosition).isSelected = false;
            lastSelectImg.setImageResource(R.drawable.btn_radio_unselected);
        }
        mResources.get(position).isSelected = !mResources.get(position).isSelected;//改变现在的状态
        lastPosition = position;
        lastSelectImg = isselected;
        if (!mResources.get(position).isSelected) {
            isselected.setImageResource(R.drawable.btn_radio_unselected);
        } else {
            isselected.setImageResource(R.drawable.btn_radio_selected);
            selectedItems.add(imgPath);
        }
    }

    /**
     * 获取已选的路径
     *
     * @return ArrayList<ImageItem>
     */
    public ArrayList<ImageItem> getSelectPaths() {
        // Built from the item flags rather than from selectedItems, and returned in list order.
        ArrayList<ImageItem> paths = new ArrayList<>();
        for (int i = 0; i < mResources.size(); i++) {
            if (mResources.get(i).isSelected) {
                paths.add(mResources.get(i));
            }
        }
        return paths;
    }

    /**
     * 获取所有的路径
     *
     * @return ArrayList<ImageItem>
     */
    public ArrayList<ImageItem> getAllPaths() {
        // Returns the live list itself, so callers see later flag changes and any change they make
        // affects the pager.
        return mResources;
    }

    /**
     * Runs on the calling thread. The file name is the current time in milliseconds plus ".jpg",
     * and the folder is created before writing.
     */
    private void showSavePop(Bitmap bitmap, final LinearLayout ll_send) {
        if (bitmap == null) {
            return;
        }
        if(showPoint){
            TracLog.opClick("bigpic", "feedsavepic");
        }
        String savePath = Constants.SAVEPICPATH + System.currentTimeMillis() + ".jpg";
        Files.mkdir(Constants.SAVEPICPATH);
        ImageUtil.saveImage(context, bitmap, savePath);
        ll_send.setVisibility(View.VISIBLE);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_send.setVisibility(View.GONE);
            }
        }, 3000);
    }

    private void showSavePop(final String largeImgUrl, final LinearLayout ll_send) {
        if (!Utils.isEmpty(largeImgUrl)) {
            TaskManager.addBgTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream is = new URL(largeImgUrl).openStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        String savePath = Constants.SAVEPICPATH + System.currentTimeMillis() + ".jpg";
                        Files.mkdir(Constants.SAVEPICPATH);
                        ImageUtil.saveImage(context, bitmap, savePath);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ll_send.setVisibility(View.VISIBLE);
                            }
                        });

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ll_send.setVisibility(View.GONE);
                            }
                        }, 3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Copies the loader's cached file byte for byte, so the saved GIF keeps its animation. The
     * media-scanner broadcast makes the new file visible to gallery apps. When there is no cache
     * file or the copy fails, nothing is shown.
     */
    private void showSaveGif(String imgurl, final LinearLayout ll_send) {
        if (!Utils.isEmpty(imgurl)) {
            Files.mkdir(Constants.SAVEPICPATH);
            String imgid = String.valueOf(System.currentTimeMillis());
            String savePath = Constants.SAVEPICPATH + imgid + ".gif";

            File file = ImageUtil.getCacheFile(imgurl);
            if (file != null) {
                File newpath = new File(savePath);
                if (Files.copyFile(file, newpath)) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(savePath));
                    intent.setData(uri);
                    context.sendBroadcast(intent);
                    ll_send.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_send.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
            }
        }
    }

    /**
     * videoPath is first tried as a local file and, when it is absent there, used as the download
     * URL. If either the local file or the target path already exists, only a toast with that path
     * appears. Otherwise the progress dialog opens and a new thread runs the download.
     */
    public void downloadVideoToAlbum(final ImageItem videoItem, String path){
        TracLog.opClick("videoplayer", "videosavealbum");
        if (Utils.getSDAvailableSize() > 0) {//判空闲空间
            File file = new File(videoItem.videoPath);
            if(!file.exists()){
                file = new File(path);
                if(!file.exists()) {
                    progressDialog.show();
                    final String videopath = file.getAbsolutePath();
                    new Thread(new Runnable() {
                        @Override public void run() {
                            getFileFromServer(videoItem.videoPath, videopath, mHandler);
                        }
                    }).start();
                } else {
                    ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_save_video_at)+file.getAbsolutePath());
                }
            } else {
                ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_save_video_at)+file.getAbsolutePath());
            }
        } else {
            ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_disk_limited_cannot_download));
        }
    }

    /**
     * Writes only when external storage is mounted and permission is held; otherwise it reports
     * failure. The body is copied in 2048-byte chunks to videopath. On success the file is
     * registered with the media library, its path is shown and the dialog is closed. The thread in
     * downloadVideoToAlbum ignores the returned file.
     */
    public File getFileFromServer(String path, String videopath, Handler handler) {
        try {
            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)
                    && PermissionUtils.hasExternalPermission()) {
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream is = null;
                FileOutputStream fos = null;
                File file = new File(videopath);
                try {
                    conn.getContentLength();
                    is = conn.getInputStream();
                    fos = new FileOutputStream(file);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    byte[] buffer = new byte[1024 * 2];
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    bis.close();
                    if (is != null) {
                        is.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } finally {
                    // Runs even when the copy throws, closing the streams and dropping the
                    // connection before the outer catch reports the failure.
                    IOUtils.closeQuietly(fos, is);
                    conn.disconnect();
                }
                final String savePath = file.getAbsolutePath();
                // The download runs on a worker thread, so the toast and the dialog are handled
                // through mHandler on the adapter's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Files.synchronizeMediaLib(savePath);
                        ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_save_video_at)+savePath);
                        progressDialog.cancel();
                    }
                });

                return file;
            }
            postDownloadFailed();
            return null;
        } catch (Exception e) {
            postDownloadFailed();
            return null;
        }
    }

    /**
     * Shared by the storage-or-permission refusal and every exception path, so the user always
     * sees the same failure toast and the dialog is closed.
     */
    private void postDownloadFailed() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_download_failed));
                progressDialog.cancel();
            }
        });
    }
}
