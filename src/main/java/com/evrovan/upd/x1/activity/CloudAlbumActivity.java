/*
 * Shows one watch's cloud album as an empty page or a photo grid and lets the user browse,
 * multi-select, delete and save items to the phone. Album data first comes from the cached bean
 * for baby_Id in initData and is then replaced by a first-page server query. Later pages are
 * appended through loadMorePhotos using a stamp cursor. The PageSate constants own the title bar,
 * bottom bars and container fragment; clicks and setupView are routed to currentPageState.
 * Selection is held both in cloudPhotoSelectedArray and in each item's isSelected flag, and saving
 * runs in MySavePhotoTask with a volatile cancel flag.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.CloudAlbumBean;
import com.evrovan.upd.x1.dataManager.CloudAlbumHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.cloudalbum.CloudAlbumEmptyFragment;
import com.evrovan.upd.x1.fragment.cloudalbum.CloudAlbumGridFragment;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.manager.FirmwareLowDialogManager;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudAlbumActivity extends BaseActivity implements View.OnClickListener, CloudAlbumGridFragment.CloudAlbumGridListener {
    private static final String TAG = "CloudAlbumActivity";

    //当前App所处的几种状态，决定了界面的效果
    private enum PageSate {
        /**
         * Browse state for a non-empty album. The left button leaves the screen, and the right
         * "select" text switches to GridViewSet. The int passed to each constant is stored in
         * value.
         */
        GridViewShow(3) {
            @Override
            public void leftNavBtnClick(CloudAlbumActivity activity) {
                activity.finish();
            }

            @Override
            public void rightNavBtnClick(CloudAlbumActivity activity) {
                // The state is assigned before setupView runs, because the grid callbacks and the
                // next title-bar click read currentPageState to decide what to do.
                activity.currentPageState = GridViewSet;
                activity.currentPageState.setupView(activity);
            }

            // An existing grid fragment found by tag is only switched back to single-select with
            // its top tips shown. If none is found, a new one is built from the current list and
            // hasMore and replaces whatever sits in fl_album_container, such as the empty-page
            // fragment.
            @Override
            public void setupView(CloudAlbumActivity activity) {
                //动态改变界面的UI效果
                activity.ll_cloudAlubmState.setVisibility(View.VISIBLE);
                activity.ll_cloudAlubmButtons.setVisibility(View.GONE);
                activity.setTitleTv(AppContext.getContext().getString(R.string.tv_title_cloud_album));
                activity.setTitleRightTv(AppContext.getContext().getString(R.string.tv_select), activity);
                activity.setTitleRightIvVisibility(View.GONE);
                activity.setTitleLeftTvVisibility(View.VISIBLE);
                activity.setTitleLeftIv(R.drawable.btn_left, activity);
                activity.updateBottomStorageTipsView();

                CloudAlbumGridFragment frag = activity.getAlbumGridFragment();
                if (frag != null) {
                    frag.setMutiSelect(false);
                    frag.showTopTips(true);
                    frag.refreshFooterView();
                } else {
                    CloudAlbumGridFragment fragment = CloudAlbumGridFragment.newInstance(
                            activity.cloudPhotoArray, activity.hasMore, false);
                    // commitAllowingStateLoss lets this run from a network callback after the
                    // activity state has been saved, and addToBackStack records the replace so the
                    // back key can pop it.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_album_container, fragment, activity.GridViewFragmentTag)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                // The save-progress panel is hidden here because this state is entered again after
                // a successful save.
                activity.ll_savingCloudPhoto.setVisibility(View.GONE);
            }
        },
        /**
         * Multi-select state. The left title text toggles select-all, the right icon leaves
         * multi-select, and the bottom bar offers delete and save for the current selection.
         */
        GridViewSet(4) {
            @Override
            public void leftNavBtnClick(CloudAlbumActivity activity) {
                // The label shows the action the next tap performs. When everything is selected, a
                // tap clears the selection and the label returns to select-all; otherwise every
                // item is selected and the label becomes cancel-all.
                if (activity.isAllPhotoSelected()) {
                    //当前已经全选了,全部取消
                    activity.setTitleLeftTv(AppContext.getContext().getString(R.string.tv_all_select), activity);
                    activity.clearSelectionPhoto();
                    activity.getCloudAlbumGridFrag().mAdapter.notifyDataSetChanged();
                } else {
                    //当前还未全选，全部选中
                    activity.setTitleLeftTv(AppContext.getContext().getString(R.string.tv_cancel_all_select), activity);
                    activity.selectAllCloudPhoto();
                    activity.getCloudAlbumGridFrag().mAdapter.notifyDataSetChanged();
                }

                // A different string is used as soon as any selected item is a video (mediaType
                // 1). For example, 3 photos plus 1 video gives tv_already_n with "4", and 4 photos
                // gives tv_already_n_pic with "4".
                if (activity.cloudPhotoSelectedArray.size() > 0) {
                    if (activity.isSelectContainVideo()) {
                        activity.setTitleTv(AppContext.getContext().getString(R.string.tv_already_n, "" + activity.cloudPhotoSelectedArray.size()));
                    } else {
                        activity.setTitleTv(AppContext.getContext().getString(R.string.tv_already_n_pic, "" + activity.cloudPhotoSelectedArray.size()));
                    }
                } else {
                    activity.setTitleTv(AppContext.getContext().getString(R.string.tv_select_photo));
                }
                // The delete and save buttons follow the new selection size, so clearing all
                // disables them at once.
                activity.checkBottomBtnState();
            }

            @Override
            public void rightNavBtnClick(CloudAlbumActivity act) {
                // Leaving multi-select also flags any running save as cancelled. The selection
                // itself is cleared 500 ms later, so it stays populated briefly after the grid has
                // switched back.
                //取消选择
                act.currentPageState = GridViewShow;
                act.currentPageState.setupView(act);
                act.cancelSaveCloudPhotos();
                act.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        act.clearSelectionPhoto();
                    }
                }, 500);
            }

            // Swaps the storage bar for the delete/save bar. Unlike GridViewShow, this never
            // creates a grid fragment, so it only changes one that is already attached under
            // GridViewFragmentTag.
            @Override
            public void setupView(CloudAlbumActivity activity) {
                //动态改变界面的UI效果
                activity.ll_cloudAlubmState.setVisibility(View.GONE);
                activity.ll_cloudAlubmButtons.setVisibility(View.VISIBLE);
                activity.setTitleTv(AppContext.getContext().getString(R.string.tv_select_photo));
                activity.setTitleLeftTv(AppContext.getContext().getString(R.string.tv_all_select), activity);
                activity.setTitleRightTvVisibility(View.GONE);
                activity.setTitleRightIv(R.drawable.ic_cancel_btn, activity);

                CloudAlbumGridFragment frag = (CloudAlbumGridFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(GridViewFragmentTag);
                if (frag != null) {
                    frag.setMutiSelect(true);
                    frag.showTopTips(false);
                    frag.refreshFooterView();
                }
                // The left label is worked out from the selection, so a selection that already
                // covers every item shows cancel-all on entry.
                if (activity.isAllPhotoSelected()) {
                    activity.setTitleLeftTv(AppContext.getContext().getString(R.string.tv_cancel_all_select), activity);
                } else {
                    activity.setTitleLeftTv(AppContext.getContext().getString(R.string.tv_all_select), activity);
                }
                activity.checkBottomBtnState();

            }
        },
        /**
         * Only the left button acts here, by finishing the activity. The right button and
         * setupView leave the screen unchanged.
         */
        GallerySinglePhoto(5) {
            @Override
            public void leftNavBtnClick(CloudAlbumActivity activity) {
                activity.finish();
            }

            @Override
            public void rightNavBtnClick(CloudAlbumActivity activity) {

            }

            @Override
            public void setupView(CloudAlbumActivity activity) {


            }
        },
        /**
         * Empty album with the cloud switch off. showEmptyTips(false) fills the container with the
         * empty fragment, and both right title controls are hidden because there is nothing to
         * select.
         */
        EmptyPageClose(1) {
            @Override
            public void leftNavBtnClick(CloudAlbumActivity activity) {
                activity.finish();
            }

            @Override
            public void rightNavBtnClick(CloudAlbumActivity activity) {

            }

            @Override
            public void setupView(CloudAlbumActivity activity) {
                //动态改变界面的UI效果
                activity.ll_cloudAlubmState.setVisibility(View.VISIBLE);
                activity.ll_cloudAlubmButtons.setVisibility(View.GONE);
                activity.showEmptyTips(false);
                activity.setTitleTv(AppContext.getContext().getString(R.string.tv_title_cloud_album));
                activity.setTitleRightIvVisibility(View.GONE);
                activity.setTitleRightTvVisibility(View.GONE);
                activity.setTitleLeftTvVisibility(View.VISIBLE);
                activity.setTitleLeftIv(R.drawable.btn_left, activity);
                activity.updateBottomStorageTipsView();
            }
        },
        /**
         * Empty album with the cloud switch on. Same layout as EmptyPageClose, except that the
         * empty fragment is built with true.
         */
        EmptyPageOpen(2) {
            @Override
            public void leftNavBtnClick(CloudAlbumActivity activity) {
                activity.finish();
            }

            @Override
            public void rightNavBtnClick(CloudAlbumActivity activity) {

            }

            @Override
            public void setupView(CloudAlbumActivity activity) {
                //动态改变界面的UI效果
                activity.ll_cloudAlubmState.setVisibility(View.VISIBLE);
                activity.ll_cloudAlubmButtons.setVisibility(View.GONE);
                activity.showEmptyTips(true);
                activity.setTitleTv(AppContext.getContext().getString(R.string.tv_title_cloud_album));
                activity.setTitleRightTvVisibility(View.GONE);
                activity.setTitleRightIvVisibility(View.GONE);
                activity.setTitleLeftTvVisibility(View.VISIBLE);
                activity.setTitleLeftIv(R.drawable.btn_left, activity);
                activity.updateBottomStorageTipsView();
            }
        };

        private int value;


        PageSate(int max) {
            this.value = max;
        }

        /**
         * These are default no-op hooks. Each of the five constants above overrides all three.
         */
        public void leftNavBtnClick(CloudAlbumActivity activity) {

        }

        public void rightNavBtnClick(CloudAlbumActivity activity) {

        }

        public void setupView(CloudAlbumActivity activity) {

        }
    }

    //图片的列表
    private List<ImageItem> cloudPhotoArray = new ArrayList<ImageItem>();
    /**
     * Holds the selected subset of cloudPhotoArray. It is kept in step with each item's isSelected
     * flag by setImageSelected, selectAllCloudPhoto and clearSelectionPhoto. Membership is tested
     * with contains and remove, so ImageItem equality decides what counts as a duplicate.
     */
    private List<ImageItem> cloudPhotoSelectedArray = new ArrayList<ImageItem>();

    //云相册存储空间状态
    private String storage_used = "";
    private String storage_remain = "";
    private String storage_total = "";

    private boolean hasMore = false;//标识服务器是否还有更多照片可拉取

    /**
     * Set when the server switch field equals 1. Together with list emptiness it chooses between
     * the two empty-page states.
     */
    private boolean cloudAlbumOpen = false;

    private Button btn_deletePhotos;
    private Button btn_savePhotos;
    private LinearLayout ll_cloudAlubmButtons;

    private TextView tv_cloudOpenState;
    private TextView tv_cloudStorageState;
    private RelativeLayout ll_cloudAlubmState;

    private ImageView iv_cloudAlbum_blurBg;

    private FrameLayout fl_bottoms;
    private FrameLayout fl_albumContainer;

    private String baby_Id;

    /**
     * Request codes for the two child screens. onActivityResult tells their results apart by these
     * values.
     */
    private static final int CLOUD_ALBUM_UPLOAD_MODE = 10;
    private static final int CLOUD_ALBUM_GALLERY_VIEW = 11;

    /**
     * Becomes true only when the cached feature flags for baby_Id report cloud_image as 1.
     */
    private boolean isFirmWireSupport = false;

    /**
     * Sent to the upload-mode screen and replaced by its "uploadMode" result extra. It falls back
     * to 0 when the result intent is null.
     */
    private int uploadMode = 0;

    /**
     * GridViewFragmentTag is the only tag used to find a fragment. The empty fragment is added
     * without a tag.
     */
    public static String EmptyFragmentTag = "CloudAlbumEmptyTag";
    public static String GridViewFragmentTag = "GridCloudAlbumTag";
    public static String ALBUMPHOTO = "CloudAlbumPhotos";

    /**
     * initData overwrites this through judgeCurrentPageType before the first setupView, so this
     * initial value only matters if that step is skipped.
     */
    private PageSate currentPageState = PageSate.EmptyPageClose;

    private long lastCloudPhotoStamp = 0;// 服务器返回的下次拉取，携带的cursor值，之上一页的最后一张 照片的 stamp

    /**
     * Created during activity construction on the main thread. It runs the delayed selection
     * clearing and receives media-library sync posts from the save task's worker thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Set to null by cancelSaveCloudPhotos. That only flags the cancel, so the background loop
     * stops at its next check rather than at once.
     */
    private MySavePhotoTask savePhotoTask;
    /**
     * volatile because the UI thread writes it and doInBackground reads it on a worker thread.
     */
    private volatile boolean savingWasCanceled = false; //标志当前保存图片操作是否已经被取消

    private TextView tv_savingPhotoTips;
    private ImageView iv_cancelSave;
    private ImageView iv_PhotosavingGif;
    private ImageView iv_savingState;
    private TextView tv_photoCount;

    private LinearLayout ll_savingCloudPhoto;//正在保存照片提示框
    private LinearLayout ll_deletePhotoTips;//删除云相册照片提示框

    private RelativeLayout rl_uploadMode;

    private TextView tv_uploadModeBtn;

    /**
     * When false, checkCloudAlbumIfNoStorage may show the no-space dialog after a refresh.
     */
    private boolean hasFreeSpace;

    /**
     * Order matters. initData picks the state from cached data, initView binds the views that the
     * state hooks dereference, and only then can setupView run. The server query comes last and
     * replaces the cached list when it answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_album);
        initData();
        initView();
        setupView();
        refreshPhotoAlbumList();
        checkFirmWareSupport();
        LogUtil.d(TAG, "onCreate called.");

    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart called.");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume called.");
    }

    /**
     * The cached bean is used only when it holds at least one photo; otherwise every field keeps
     * its default and the page starts as EmptyPageClose. For example, a cache with photos but
     * switch 0 still gives GridViewShow, because the list is non-empty.
     */
    public void initData() {
        baby_Id = getIntent().getStringExtra("baby_id");
        LogUtil.d(TAG, "baby_Id:" + baby_Id);

        CloudAlbumBean bean = lv.getBabyCloudAlum(baby_Id);
        if (bean != null && bean.getPhotoes().size() > 0) {
            cloudPhotoArray.clear();
            cloudPhotoArray.addAll(bean.getPhotoes());
            cloudAlbumOpen = bean.getCloudPhoto_switch() == 1;
            storage_used = bean.getStorage_used();
            storage_remain = bean.getStorage_remain();
            storage_total = bean.getStorage_total();
            hasMore = bean.getHas_more() == 1;
            uploadMode = bean.getUpload_mode();
            hasFreeSpace = bean.getHas_free_space();
        }
        judgeCurrentPageType();
    }

    /**
     * The loading image and success icon set at the end are defaults. MySavePhotoTask and
     * showSavePhotoResult swap these images and their visibility while a save runs.
     */
    public void initView() {
        setTitle(getString(R.string.tv_cloud_album));
        setTitleLeftIv(R.drawable.btn_left, this);

        setTitleRightTv(getString(R.string.tv_select), this);

        fl_albumContainer = (FrameLayout) findViewById(R.id.fl_album_container);
        fl_bottoms = (FrameLayout) findViewById(R.id.fl_bottom);
        iv_cloudAlbum_blurBg = (ImageView) findViewById(R.id.iv_cloudAlbum_blurBg);
        ll_cloudAlubmState = (RelativeLayout) findViewById(R.id.ll_cloudStorageState);
        ll_cloudAlubmButtons = (LinearLayout) findViewById(R.id.ll_buttons);
        tv_cloudOpenState = (TextView) findViewById(R.id.tv_cloudAlbumOpenState);
        tv_cloudStorageState = (TextView) findViewById(R.id.tv_cloudStorage);
        btn_deletePhotos = (Button) findViewById(R.id.btn_delete);
        btn_savePhotos = (Button) findViewById(R.id.btn_save);
        ll_savingCloudPhoto = (LinearLayout) findViewById(R.id.ll_savingCloudPhoto);
        iv_savingState = (ImageView) findViewById(R.id.iv_savingState);
        iv_PhotosavingGif = (ImageView) findViewById(R.id.iv_Photosaving);
        tv_savingPhotoTips = (TextView) findViewById(R.id.tv_savingPhotoTips);

        rl_uploadMode = (RelativeLayout) findViewById(R.id.rl_uploadMode);
        tv_uploadModeBtn = (TextView) findViewById(R.id.tv_uploadMode);
        tv_photoCount = (TextView) findViewById(R.id.tv_photoCount);
        iv_cancelSave = (ImageView) findViewById(R.id.iv_cancelSave);
        ll_deletePhotoTips = (LinearLayout) findViewById(R.id.ll_deletePhotoTips);


        iv_PhotosavingGif.setImageResource(R.drawable.cloud_album_loading);
        iv_savingState.setImageResource(R.drawable.ic_success);

    }


    /**
     * Click listeners are set once, then the current state draws the page. setupView is called
     * again after each refresh or load-more so the page matches the new data.
     */
    public void setupView() {
        btn_savePhotos.setOnClickListener(this);
        tv_uploadModeBtn.setOnClickListener(this);
        btn_deletePhotos.setOnClickListener(this);
        iv_cancelSave.setOnClickListener(this);
        currentPageState.setupView(this);

    }

    /**
     * Reads the cached feature flags for baby_Id. When cloud_image is not 1, it shows the
     * low-firmware dialog with the fixed message text.
     */
    public void checkFirmWareSupport() {
        isFirmWireSupport = OtherFunctionHttpManager.getCacheTimoFeatureSupport(baby_Id).cloud_image == 1;
        if (!isFirmWireSupport) {
            FirmwareLowDialogManager.newInstance(CloudAlbumActivity.this).execute("星宝手表固件版本太低不支持云相册，请先把手表固件升级到最新版本，再尝试设置。");
        }

    }

    /**
     * Opens the browser only in GridViewShow, because in multi-select the grid reports taps
     * through setImageSelected instead. Positions at or past the list size are ignored, and the
     * item's mediaType picks which click is logged.
     */
    @Override
    public void clickCloudPhotoInGridAlbum(int position) {
        LogUtil.d(TAG, "clickCloudPhotoInGridAlbum,position?:" + position);
        if (currentPageState.equals(PageSate.GridViewShow)) {
            if (position < cloudPhotoArray.size()) {
                if (cloudPhotoArray.get(position).mediaType == 1) {
                    TracLog.opClick("cloudalbum", "video");
                } else {
                    TracLog.opClick("cloudalbum", "photo");
                }

                go2GalleryPhotoBrowser(position);
            }
        }
    }

    /**
     * The contains checks keep repeated calls with the same value from adding an item twice or
     * removing it twice. The title, left label and bottom buttons are only refreshed in
     * GridViewSet, so selection changes in other states update data only.
     */
    @Override
    public void setImageSelected(int position, boolean isSelect) {
        if (position < cloudPhotoArray.size()) {
            ImageItem item = cloudPhotoArray.get(position);
            item.isSelected = isSelect;
            if (isSelect && !cloudPhotoSelectedArray.contains(item)) {
                cloudPhotoSelectedArray.add(item);
            } else if (!isSelect && cloudPhotoSelectedArray.contains(item)) {
                cloudPhotoSelectedArray.remove(item);
            }
            if (currentPageState.equals(PageSate.GridViewSet)) {
                String title = cloudPhotoSelectedArray.size() == 0 ? getString(R.string.tv_select_photo) : (isSelectContainVideo() ? getString(R.string.tv_already_n, "" + cloudPhotoSelectedArray.size()) :
                        getString(R.string.tv_already_n_pic, "" + cloudPhotoSelectedArray.size()));
                setTitleTv(title);
                if (isAllPhotoSelected()) {
                    setTitleLeftTv(getString(R.string.tv_cancel_all_select), this);
                } else {
                    setTitleLeftTv(getString(R.string.tv_all_select), this);
                }
                checkBottomBtnState();
            }

        }
    }

    /**
     * Asks for the page after lastCloudPhotoStamp. On success the new photos are appended, storage
     * and hasMore are refreshed, and the listener receives only the new page. The whole page is
     * then set up again for the current state.
     */
    @Override
    public void loadMorePhotos(final LoadMoreListener listener) {
        LogUtil.d(TAG, "lastCloudPhotoStamp:" + lastCloudPhotoStamp);
        CloudAlbumHttpManager.queryCloudAlbumList(baby_Id, lastCloudPhotoStamp, new HttpListener() {
            @Override
            public void onSuccess(Object... content) {
                // The callback arguments are ignored and the bean for baby_Id is fetched afresh. A
                // null bean is passed on as a failure.
                CloudAlbumBean bean = lv.getBabyCloudAlum(baby_Id);
                if (bean == null) {
                    onFailure();
                    return;
                }
                if (bean.getPhotoes().size() > 0) {
                    cloudPhotoArray.addAll(bean.getPhotoes());
                }

                // The cursor comes from the last item of the whole list, so an empty page leaves
                // it unchanged. For example, 40 items plus a page of 20 moves the cursor to the
                // stamp of item 60.
                if (cloudPhotoArray.size() > 0) {
                    ImageItem item = cloudPhotoArray.get(cloudPhotoArray.size() - 1);
                    lastCloudPhotoStamp = item.stamp;
                }
                cloudAlbumOpen = bean.getCloudPhoto_switch() == 1;
                storage_used = bean.getStorage_used();
                storage_remain = bean.getStorage_remain();
                storage_total = bean.getStorage_total();
                hasMore = bean.getHas_more() == 1;
                LogUtil.d(TAG, "hasMore:" + hasMore);
                if (listener != null) {
                    listener.success(bean.getPhotoes(), hasMore);
                }
                CloudAlbumActivity.this.setupView();
            }

            @Override
            public void onFailure(Object... error) {
                if (listener != null) {
                    listener.failed();
                }
            }
        });
    }

    /**
     * Restarts from the first page and replaces the list, recomputes the state and redraws. A
     * failed request does nothing, so the previous list and state stay on screen.
     */
    public void refreshPhotoAlbumList() {
        lastCloudPhotoStamp = 0;//刷新时从头拉取

        CloudAlbumHttpManager.queryCloudAlbumList(baby_Id, lastCloudPhotoStamp, new HttpListener() {
            @Override
            public void onSuccess(Object... content) {
                CloudAlbumBean bean = lv.getBabyCloudAlum(baby_Id);
                if (bean != null) {
                    cloudPhotoArray.clear();
                    cloudPhotoArray.addAll(bean.getPhotoes());

                    if (bean.getPhotoes().size() == 0) {//为0的话要从头拉取
                        lastCloudPhotoStamp = 0;
                    } else {
                        // The cursor is the stamp of the last item on this page, and the next
                        // loadMorePhotos continues from it.
                        ImageItem item = bean.getPhotoes().get(bean.getPhotoes().size() - 1);
                        lastCloudPhotoStamp = item.stamp;
                    }
                    hasMore = bean.getHas_more() == 1;

                    storage_used = bean.getStorage_used();
                    storage_remain = bean.getStorage_remain();
                    storage_total = bean.getStorage_total();

                    cloudAlbumOpen = bean.getCloudPhoto_switch() == 1;
                    hasFreeSpace = bean.getHas_free_space();
                    uploadMode = bean.getUpload_mode();

                    // The state is recomputed before setupView, so an album that became empty
                    // swaps in the empty fragment and a newly non-empty one gets a grid.
                    judgeCurrentPageType();
                    setupView();
                    CloudAlbumGridFragment cloudAlbumGridFrag = getCloudAlbumGridFrag();
                    if (cloudAlbumGridFrag != null && cloudAlbumGridFrag.isAdded()) {
                        // An attached grid fragment receives the replacement list and hasMore
                        // directly, because setupView only creates a grid when none exists.
                        cloudAlbumGridFrag.updateAdapterData(cloudPhotoArray, hasMore);

                    }
                    // Runs after the page is redrawn, so the no-space dialog appears over the
                    // updated album.
                    checkCloudAlbumIfNoStorage();

                }

            }

            @Override
            public void onFailure(Object... error) {

            }
        });

    }

    /**
     * Used by the grid fragment to learn how a load-more ended. success gets only the newly
     * fetched page plus the new hasMore flag.
     */
    public interface LoadMoreListener {
        void success(List<ImageItem> morePhotoes, boolean hasMore);

        void failed();
    }

    /**
     * The left and right title controls, in both icon and text form, go to the current state's
     * hooks. The same view therefore does different things in browse and multi-select.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
            case R.id.activity_base_title_left_tv:
                leftNavBtnClick();
                break;
            case R.id.activity_base_title_right_iv:
            case R.id.activity_base_title_right_tv:
                rightNavBtnClick();
                break;
            case R.id.btn_delete:
                deleteCloudPhotos();
                break;
            case R.id.btn_save:
                saveCloudPhotos();
                break;
            case R.id.iv_cancelSave:
                cancelSaveCloudPhotos();
                break;
            case R.id.tv_uploadMode:
                go2PhotoUpLoadModeSetting();
                break;
            default:
                break;
        }

    }

    /**
     * The upload-mode result is applied for any resultCode, and null data resets the mode to 0. A
     * gallery result is applied only on RESULT_OK: items deleted in the browser are removed by
     * imageId, a non-empty storage_used replaces the stored value, and the grid and storage bar
     * are redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CLOUD_ALBUM_UPLOAD_MODE) {
            uploadMode = data != null ? data.getIntExtra("uploadMode", 0) : 0;
            judgeCurrentPageType();
            currentPageState.setupView(this);
        } else if (requestCode == CLOUD_ALBUM_GALLERY_VIEW) {
            if (resultCode == RESULT_OK) {
                // A null or missing list skips removal, but the grid and storage bar are still
                // redrawn below.
                List<ImageItem> deleteItems = (List<ImageItem>) data.getSerializableExtra("deleteItems");
                String storageUsed = data.getStringExtra("storage_used");

                if (!storageUsed.equals("")) {
                    storage_used = storageUsed;
                }

                if (deleteItems != null) {
                    for (ImageItem item : deleteItems) {
                        deleteImageItemWithID(item.imageId);
                    }
                }

                CloudAlbumGridFragment cloudAlbumGridFragment = getAlbumGridFragment();
                if (cloudAlbumGridFragment != null) {
                    cloudAlbumGridFragment.refreshGridView(cloudPhotoArray);
                    cloudAlbumGridFragment.refreshFooterView();
                }

                updateBottomStorageTipsView();
            }
        }
    }

    public void leftNavBtnClick() {
        currentPageState.leftNavBtnClick(this);
    }

    public void rightNavBtnClick() {
        currentPageState.rightNavBtnClick(this);
    }

    /**
     * Only the sizes are compared, which relies on the selected list being a duplicate-free subset
     * of cloudPhotoArray. An empty album never counts as all selected: 0 equals 0, but the size
     * check returns false.
     */
    public boolean isAllPhotoSelected() {
        return cloudPhotoArray.size() == cloudPhotoSelectedArray.size() && cloudPhotoArray.size() > 0;
    }

    /**
     * The selected list is replaced rather than appended to, so selecting all twice never leaves
     * duplicates.
     */
    public void selectAllCloudPhoto() {
        for (ImageItem item : cloudPhotoArray) {
            item.isSelected = true;
        }
        cloudPhotoSelectedArray.clear();
        cloudPhotoSelectedArray.addAll(cloudPhotoArray);
    }

    public void clearSelectionPhoto() {
        for (ImageItem item : cloudPhotoArray) {
            item.isSelected = false;
        }
        cloudPhotoSelectedArray.clear();
    }

    public void deleteCloudPhotos() {

        deletePhotosFromCloudAlbum();
    }

    //保存图片到手机本地
    public void saveCloudPhotos() {

        // The save task starts only from the permission accept callback. When permission is asked
        // or refused, nothing is saved.
        TracLog.opClick("cloudalbum", "mutisave");
        PermissionUtils.getInstance(CloudAlbumActivity.this).requestExternalPermissions(CloudAlbumActivity.this, new PermissionUtils.PermissionListener() {
            @Override
            public void ask(String permission) {
            }

            @Override
            public void accept() {
                // Each accepted save creates a new task and overwrites the previous reference.
                savePhotoTask = new MySavePhotoTask();
                savePhotoTask.execute();
            }

            @Override
            public void refuse(String permission) {
            }
        });
    }

    //取消保存图片
    public void cancelSaveCloudPhotos() {
        // Without a task reference this does nothing. Otherwise it sets the shared flag that
        // doInBackground checks before each item, so an item already being written finishes before
        // CANCEL is returned.
        if (savePhotoTask != null) {
            this.savingWasCanceled = true;
            savePhotoTask = null;
        }
    }

    /**
     * 删除云相册照片结果提示
     */
    public void showDeletePhotoSuccess() {
        // The delete tip is shown for one second and then hidden by a delayed post on the same
        // view.
        ll_deletePhotoTips.setVisibility(View.VISIBLE);
        ll_deletePhotoTips.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_deletePhotoTips.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * 显示保存状态
     */
    public void showSavePhotoResult(ResultCode code, int photoIndex) {
        // The counter and cancel icon are hidden for every outcome. SUCCESS and CANCEL share the
        // success icon, and CANCEL reports photoIndex as the saved count. NoDisk uses a dialog
        // with photoIndex - 1, so stopping on the third item reports 2. NetERROR shows a warning
        // icon with a retry message.
        tv_photoCount.setVisibility(View.GONE);
        iv_cancelSave.setVisibility(View.GONE);
        if (code.equals(ResultCode.SUCCESS)) {
            ll_savingCloudPhoto.setVisibility(View.VISIBLE);
            iv_savingState.setImageResource(R.drawable.ic_success);
            iv_savingState.setVisibility(View.VISIBLE);
            iv_PhotosavingGif.setVisibility(View.GONE);
            tv_savingPhotoTips.setText(getString(R.string.tv_save_success));
        } else if (code.equals(ResultCode.CANCEL)) {
            LogUtil.d(TAG, "showSavePhotoResult CANCEL");
            ll_savingCloudPhoto.setVisibility(View.VISIBLE);
            iv_savingState.setImageResource(R.drawable.ic_success);
            iv_savingState.setVisibility(View.VISIBLE);
            iv_PhotosavingGif.setVisibility(View.GONE);
            tv_savingPhotoTips.setText(getString(R.string.tv_already_save, photoIndex + ""));
        } else if (code.equals(ResultCode.NoDisk)) {
            CommonDialog.showKnowDialog(this, getString(R.string.tv_phone_no_space),
                    getString(R.string.tv_already_save, photoIndex - 1 + ""), new CommonDialog.CallBack() {
                        @Override
                        public void ok() {

                        }

                        @Override
                        public void cancel() {

                        }
                    });
        } else if (code.equals(ResultCode.NetERROR)) {
            ll_savingCloudPhoto.setVisibility(View.VISIBLE);
            iv_savingState.setImageResource(R.drawable.ic_alarmwarning);
            iv_savingState.setVisibility(View.VISIBLE);
            iv_PhotosavingGif.setVisibility(View.GONE);
            tv_savingPhotoTips.setText(getString(R.string.tv_save_failed_try_again));
        }
    }

    /**
     * 检查云相册空间不足， 通知用户设置
     */
    public void checkCloudAlbumIfNoStorage() {
        // The display count is stored per baby_Id. The dialog appears only while free space is
        // missing and the count is below 3, and each display increments it, so counts 0, 1 and 2
        // show and 3 stops further dialogs.
        int times = lv.getCloudAlbumNoSpaceTipShowTimes(baby_Id);
        if (!hasFreeSpace && times < 3) {
            CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
                @Override
                public void ok() {
                }

                @Override
                public void cancel() {
                }

            };
            CommonDialog.showKnowDialog(CloudAlbumActivity.this, getString(R.string.tv_cloud_album_not_enough_space),
                    getString(R.string.tv_phone_pic_cannot_backup), callBack);
            times++;
            lv.setCloudAlbumNoSpaceTipShowTimes(baby_Id, times);
        }
    }

    /**
     * The full list is handed over through the static GalleryViewActivity.setPaths rather than the
     * intent. Deletions made in the browser come back to onActivityResult under
     * CLOUD_ALBUM_GALLERY_VIEW.
     */
    public void go2GalleryPhotoBrowser(int index) {
        Intent intent = new Intent();
        intent.setClass(this, GalleryViewActivity.class);
        intent.putExtra("ImageFrom", 4);
        intent.putExtra("CurrentPosition", index);
        intent.putExtra("ShowPoint", false);
        GalleryViewActivity.setPaths(cloudPhotoArray);
        intent.putExtra("baby_Id", baby_Id);
        startActivityForResult(intent, CLOUD_ALBUM_GALLERY_VIEW);
    }

    /**
     * Sends the current mode with the watch id. The chosen mode returns in the "uploadMode" extra
     * under CLOUD_ALBUM_UPLOAD_MODE.
     */
    public void go2PhotoUpLoadModeSetting() {
        TracLog.opClick("cloudalbum", "uploadmode");
        Intent intent = new Intent(this, CloudAlbumUploadModeActivity.class);
        intent.putExtra("baby_Id", baby_Id);
        intent.putExtra("uploadMode", uploadMode);
        startActivityForResult(intent, CLOUD_ALBUM_UPLOAD_MODE);
    }

    /**
     * A new empty fragment built with isOpen replaces the container's content. It is committed
     * untagged and without a back-stack entry, allowing state loss.
     */
    public void showEmptyTips(boolean isOpen) {
        CloudAlbumEmptyFragment fragment = CloudAlbumEmptyFragment.newInstance(isOpen);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_album_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Returns null when no fragment with GridViewFragmentTag is attached, so callers check for
     * null before use.
     */
    public CloudAlbumGridFragment getCloudAlbumGridFrag() {
        return (CloudAlbumGridFragment) getSupportFragmentManager().findFragmentByTag(GridViewFragmentTag);
    }

    /**
     * An empty selection greys both buttons to #bbbbbb and makes them unclickable. Any selection
     * restores #666666 and clickability.
     */
    public void checkBottomBtnState() {
        if (cloudPhotoSelectedArray.size() == 0) {
            btn_deletePhotos.setClickable(false);
            btn_deletePhotos.setTextColor(Color.parseColor("#bbbbbb"));
            btn_savePhotos.setClickable(false);
            btn_savePhotos.setTextColor(Color.parseColor("#bbbbbb"));
        } else {
            btn_deletePhotos.setClickable(true);
            btn_deletePhotos.setTextColor(Color.parseColor("#666666"));
            btn_savePhotos.setClickable(true);
            btn_savePhotos.setTextColor(Color.parseColor("#666666"));
        }
    }

    /**
     * The upload-mode row is always hidden here. The capacity text fills the format string with
     * storage_used first and storage_total second.
     */
    public void updateBottomStorageTipsView() {
        if (cloudAlbumOpen) {
            tv_cloudOpenState.setText(getString(R.string.tv_cloud_album_open));
        } else {
            tv_cloudOpenState.setText(getString(R.string.tv_cloud_album_close));
        }

        rl_uploadMode.setVisibility(View.GONE);
        String tip = String.format(getString(R.string.tv_cloud_album_capacity), storage_used, storage_total);
        tv_cloudStorageState.setText(tip);
    }

    /**
     * A non-empty list always gives GridViewShow whatever the switch says; for example, switch off
     * with 5 photos still shows the grid. Calling this also ends any GridViewSet state.
     */
    public void judgeCurrentPageType() {
        if (cloudAlbumOpen && cloudPhotoArray.size() == 0) {
            this.currentPageState = PageSate.EmptyPageOpen;
        } else if (!cloudAlbumOpen && cloudPhotoArray.size() == 0) {
            this.currentPageState = PageSate.EmptyPageClose;
        } else {
            this.currentPageState = PageSate.GridViewShow;
        }
    }

    /**
     * Sends the current selection. On success, content[0] holds the new used storage, and an empty
     * string keeps the old one. Selected items are then removed locally, the grid is updated and
     * the delete tip is shown. A failure leaves list and selection untouched.
     */
    public void deletePhotosFromCloudAlbum() {
        CloudAlbumHttpManager.deleteCloudPhotos(baby_Id, cloudPhotoSelectedArray, new HttpListener() {
            @Override
            public void onSuccess(Object... content) {
                String storage_used = (String) content[0];
                if (!storage_used.equals("")) {
                    CloudAlbumActivity.this.storage_used = storage_used;
                    updateBottomStorageTipsView();
                }

                cloudPhotoArray.removeAll(cloudPhotoSelectedArray);
                cloudPhotoSelectedArray.clear();
                CloudAlbumGridFragment cloudAlbumGridFrag = getCloudAlbumGridFrag();
                if (cloudAlbumGridFrag != null && cloudAlbumGridFrag.isAdded()) {
                    cloudAlbumGridFrag.updateAdapterData(cloudPhotoArray, hasMore);
                }
                showDeletePhotoSuccess();
                // An empty local list may still have more items on the server, so it is reloaded
                // from the first page rather than switched straight to an empty state.
                if (cloudPhotoArray.size() == 0) {
                    refreshPhotoAlbumList();
                } else {
                    // A non-empty list lands back in GridViewShow, ending multi-select after a
                    // delete.
                    judgeCurrentPageType();
                    currentPageState.setupView(CloudAlbumActivity.this);
                }
            }

            @Override
            public void onFailure(Object... error) {

            }
        });
    }

    public CloudAlbumGridFragment getAlbumGridFragment() {
        return (CloudAlbumGridFragment) getSupportFragmentManager().findFragmentByTag(CloudAlbumActivity.GridViewFragmentTag);
    }

    //保存指定视频到本地
    public boolean saveVideoFromServer(String url, String filePath) {
        // Runs on the save task's worker thread. It streams the URL body to filePath in 2048-byte
        // chunks and returns false on any exception, which the task turns into NetERROR. Streams
        // and connection are closed in the body and again in finally, so they are released on both
        // paths.
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL Url = new URL(url);
            conn = (HttpURLConnection) Url.openConnection();
            conn.getContentLength();
            in = conn.getInputStream();
            File file = new File(filePath);
            out = new FileOutputStream(file);

            BufferedInputStream bis = new BufferedInputStream(in);
            byte[] buff = new byte[2048];
            int readLen = -1;
            while ((readLen = bis.read(buff)) != -1) {
                out.write(buff, 0, readLen);
            }
            out.close();
            bis.close();
            if (in != null) {
                in.close();
            }
            if (conn != null) {
                conn.disconnect();
            }

            //通知图库更新
            final String absolutePath = file.getAbsolutePath();
            // The media-library sync is posted to the main-thread handler with the file's absolute
            // path once the download has finished.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Files.synchronizeMediaLib(absolutePath);
                }
            });

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(out, in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Saves the selected items in order on a worker thread. onPreExecute snapshots the selection,
     * progress reports a 1-based item number, and the first item that fails stops the rest.
     */
    class MySavePhotoTask extends AsyncTask<Void, Integer, ResultCode> {

        private int savePhotoNum = 0;
        private List<ImageItem> saveItems = new ArrayList<ImageItem>();

        @Override
        protected void onPreExecute() {
            // The left title text is disabled while saving, so select-all cannot change the
            // selection during the run.
            setTitleLeftTvClickable(false);
            // The flag is reset before the worker starts, so a cancel from an earlier save does
            // not stop this one.
            savingWasCanceled = false;
            iv_cancelSave.setVisibility(View.VISIBLE);
            iv_PhotosavingGif.setVisibility(View.VISIBLE);

            // The loading animation is shown in the saving image view by loading this resource URI
            // through ImageLoader.
            Uri uri = Uri.parse("res://drawable/2131231502");
            ImageLoader.showImage(CloudAlbumActivity.this, iv_PhotosavingGif, uri);

            tv_photoCount.setVisibility(View.VISIBLE);
            tv_savingPhotoTips.setText(getString(R.string.tv_photo_saving));
            iv_savingState.setVisibility(View.GONE);
            ll_savingCloudPhoto.setVisibility(View.VISIBLE);
            savePhotoNum = 0;
            // A copy is taken, so selection changes during the run do not alter which items are
            // saved.
            saveItems = new ArrayList<ImageItem>(cloudPhotoSelectedArray);
            LogUtil.d(TAG, "收processBar(正在处理...)");
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            // The flag is also checked at the top of each item. For example, a cancel while item 2
            // is saved ends before item 3, with savePhotoNum 2, which is reported as CANCEL with
            // 2.
            if (savingWasCanceled) {
                return ResultCode.CANCEL;
            }
            //当前正在把云相册中选择的图片保存到本地
            com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            for (int index = 0; index < saveItems.size(); index++) {
                if (savingWasCanceled) {
                    return ResultCode.CANCEL;
                }
                // Counted before the item is written, so NoDisk and NetERROR results include the
                // item that stopped the run.
                savePhotoNum = index + 1;
                publishProgress(savePhotoNum);
                // Free space at or below zero stops the run before this item is fetched.
                if (Utils.getSDAvailableSize() <= 0) {
                    return ResultCode.NoDisk;
                }

                ImageItem item = saveItems.get(index);

                // mediaType 0 is a still image. GIF paths go to saveGifImage without decoding,
                // while other images are loaded synchronously as a bitmap and written as JPEG. A
                // null bitmap stops the run with NetERROR.
                if (item.mediaType == 0) {
                    if (!item.imagePath.endsWith(".gif")) {
                        Bitmap bitmap = imageLoader.loadImageSync(item.imagePath);

                        if (bitmap == null) {
                            return ResultCode.NetERROR;
                        } else {


                            // Files are named by the current time in milliseconds, and the folder
                            // is created before the write.
                            String pathImage = Constants.SAVEPICPATH + System.currentTimeMillis() + ".jpg";
                            Files.mkdir(Constants.SAVEPICPATH);
                            ImageUtil.saveImage(CloudAlbumActivity.this, bitmap, pathImage);
                        }
                    } else {
                        String pathImage = Constants.SAVEPICPATH + System.currentTimeMillis() + ".gif";
                        ImageUtil.saveGifImage(CloudAlbumActivity.this, item.imagePath, pathImage);
                    }
                } else {
                    // Any non-zero mediaType is treated as a video, and its videoPath is
                    // downloaded to an .mp4 under SAVEVIDEOPATH.
                    String pathImage = Constants.SAVEVIDEOPATH + System.currentTimeMillis() + ".mp4";
                    if (!saveVideoFromServer(item.videoPath, pathImage)) {
                        return ResultCode.NetERROR;
                    }
                }
            }
            return ResultCode.SUCCESS;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The total is the live selected-list size. With 5 selected, item 2 shows "2/"
            // followed by the tv_total string and "5".
            String progressTxt = values[0] + "/" + getString(R.string.tv_total) + cloudPhotoSelectedArray.size();
            tv_photoCount.setText(progressTxt);
            LogUtil.d(TAG, progressTxt);

        }

        @Override
        protected void onPostExecute(final ResultCode code) {
            setTitleLeftTvClickable(true);
            getAlbumGridFragment();
            showSavePhotoResult(code, savePhotoNum);
            ll_savingCloudPhoto.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ll_savingCloudPhoto.setVisibility(View.GONE);
                    if (code.equals(ResultCode.SUCCESS)) {
                        currentPageState = PageSate.GridViewShow;
                        currentPageState.setupView(CloudAlbumActivity.this);
                        for (ImageItem item : cloudPhotoArray) {
                            item.isSelected = false;
                        }
                        cloudPhotoSelectedArray.clear();// 存储成功了，清除选择列表
                    }
                }
            }, 500);

        }
    }

    /**
     * Outcome of a save run. Each constant carries a numeric code, 0 to 3 in declaration order,
     * which getValue returns.
     */
    public enum ResultCode {
        SUCCESS(0), CANCEL(1), NoDisk(2), NetERROR(3);
        private int value = 0;

        ResultCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Stops at the first selected item whose mediaType is 1. An empty selection returns false.
     */
    public boolean isSelectContainVideo() {
        boolean contain = false;
        for (ImageItem item : cloudPhotoSelectedArray) {
            if (item.mediaType == 1) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * Builds 50 sample items with ids "0" to "49". Even indices are photos (mediaType 0) with
     * fixed image URLs, and odd ones are videos (mediaType 1) with a video URL and videoLength 30.
     */
    public List<ImageItem> getTmpTestData() {
        List<ImageItem> photoes = new ArrayList<>();
        final int MAX = 50;
        for (int i = 0; i < MAX; i++) {
            ImageItem item = new ImageItem();
            item.imageId = i + "";
            item.thumbnailPath = "http://thumbs.example/v2/thumb/resize/w/200/h/200?appid=YOUR_APP_ID&url=http://images.example/app/a/YOUR_APP_ID/cloud_image_750004843001bZvybnVq";
            item.imagePath = "http://images.example/app/a/YOUR_APP_ID/cloud_image_750004843001bZvybnVq";
            if (i % 2 == 0) {
                item.mediaType = 0;
            } else {
                item.thumbnailPath = "http://f.hiphotos.baidu.com/image/pic/item/bba1cd11728b47101489df48c0cec3fdfd03238b.jpg";
                item.imagePath = item.thumbnailPath;
                item.mediaType = 1;
                item.videoPath = "http://storage.example:80/album-test/20161128143543_2460031480314944317_FFM5R7Z2.mp4";
                item.videoLength = 30;
            }
            photoes.add(item);
        }
        return photoes;
    }

    /**
     * 删除指定 ID 的 图片数据
     */
    public void deleteImageItemWithID(String id) {
        // Removes only the first item whose imageId equals id, and an unknown id changes nothing.
        // The selected list is left as it is.
        ImageItem removeItem = null;
        for (ImageItem item : cloudPhotoArray) {
            if (item.imageId.equals(id)) {
                removeItem = item;
                break;
            }
        }
        if (null != removeItem) {
            cloudPhotoArray.remove(removeItem);
        }
    }

}
