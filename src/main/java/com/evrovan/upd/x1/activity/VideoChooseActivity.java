/*
 * Lets the user pick videos from the device's albums, either to return them to the caller or to
 * publish them. initData registers albumListener with VideoAlbumHelper and starts building
 * buckets. When the buckets are ready, the folder fragment replaces the loading view, and choosing
 * a folder pushes a grid fragment onto the back stack. The grid reports picks through
 * onChooseItem, which keeps selectList within Constants.uploadMax and updates the title count.
 * jump either returns the selection as a result (JumpType 1) or opens PublishActivity.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.fragment.PhotoFoldFragment;
import com.evrovan.upd.x1.fragment.PhotoGridFragment;
import com.evrovan.upd.x1.gallery.IAlbumListener;
import com.evrovan.upd.x1.gallery.ImageBucket;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.gallery.VideoAlbumHelper;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoChooseActivity extends BaseActivity implements View.OnClickListener, PhotoGridFragment.ChooseListener {

    private static final String VIEW_PAGER_TAG = "view_pager_tag";
    private static final String FOLD_TAG = "fold_tag";
    private static final String GRID_TAG = "grid_tag";

    public static final String IMAGE_LIST = "image_list";
    public static final String IMAGE_SELECT_LIST = "image_select_list";
    public static final String IMAGE_POSITION = "position";

    private VideoAlbumHelper helper;

    private ArrayList<String> selectList;

    /**
     * Defaults to -1 when the extra is absent, which leads to the publish path.
     */
    private int jumpType;//1返回选择结果,其他跳转到Publish页面

    /**
     * Given to the grid fragment as the starting selection and rebuilt from selectList in jump.
     */
    private ArrayList<ImageItem> imageSelectList = new ArrayList<ImageItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_choose);
        initData();
        initView();
    }

    private void initData() {
        helper = VideoAlbumHelper.getHelper();
        helper.init(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            jumpType = intent.getIntExtra("JumpType", -1);
            // The incoming list, when present, replaces the initial empty one.
            ArrayList<ImageItem> incoming = (ArrayList<ImageItem>) intent.getSerializableExtra("ImageList");
            if (incoming != null) {
                imageSelectList = incoming;
            }
        }
        helper.setAlbumListener(albumListener);
        helper.buildImagesBucketList();
        // Starts empty even when ImageList was passed, so only videos picked here count toward the
        // limit and the title number.
        selectList = new ArrayList<String>();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so the helper no longer calls back into this destroyed activity.
        helper.setAlbumListener(null);
    }


    private void initView() {
        setTitleLeftIv(R.drawable.btn_left,this);
        setTitleTv(R.string.video);
        showLoading();
    }

    private void setFold(List<ImageBucket> list) {
        PhotoFoldFragment fragment = (PhotoFoldFragment) PhotoFoldFragment.newInstance(list, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_container, fragment, FOLD_TAG).commit();
    }

    private void setGrid(ImageBucket bucket) {
        PhotoGridFragment fragment = PhotoGridFragment.newInstance(bucket, 0, this, imageSelectList, true,true);
        // Added to the back stack so back() returns from a grid to the folder list before
        // finishing.
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_container, fragment, GRID_TAG).addToBackStack(null).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.activity_base_title_right_tv: {
                if (selectList.size() == 0) {
                    ToastUtil.showShort(R.string.video_no_choice);
                } else {
                    jump();
                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return false;
    }

    private void back() {
        // Pops the grid if one is showing; otherwise it closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    private void setNums() {
        String text = getString(R.string.select_nums, selectList.size());
        setTitleRightTv(text, this);
    }

    private void jump() {
        if (jumpType == 1) {
            Intent intent = new Intent();
            intent.putExtra("finish", true);
            // When nothing was picked, as when onFinished calls jump with an empty selection, the
            // incoming ImageList is returned unchanged.
            if (selectList != null && selectList.size() > 0) {
                imageSelectList.clear();
                for (int i = 0; i < selectList.size(); i++) {
                    ImageItem item = new ImageItem();
                    item.isSelected = true;
                    item.imagePath = selectList.get(i);
                    imageSelectList.add(item);
                }
            }
            intent.putExtra("ImageList", imageSelectList);
            setResult(RESULT_OK, intent);
        } else {
            PublishActivity.toActivity(this, selectList, PublishActivity.FEED_VIDEO);
        }
        finish();
    }

    /**
     * Always returns false, so single-choice picks are not accepted here.
     */
    @Override
    public boolean onChooseSingle(String path, boolean choose) {
        return false;
    }

    private IAlbumListener albumListener = new IAlbumListener() {

        @Override
        public void onGetImageBucketDone(List<ImageBucket> list) {
            hideLoading();
            setFold(list);

        }

        @Override
        public void onGetImageListByBucketId(ArrayList<ImageItem> list) {

        }
    };

    @Override
    public boolean onChooseItem(String path, boolean choose) {
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showShort(R.string.photo_not_found);
            return false;
        }
        // Picking a path that is already selected falls through and returns false. With uploadMax
        // paths selected, a new pick is refused with a toast.
        if (!selectList.contains(path) && choose) {
            if (selectList.size() >= Constants.uploadMax) {
                ToastUtil.showShort(R.string.max_choose_9);
                return false;
            }
            selectList.add(path);
            setNums();
            return true;
        }
        // Deselecting a path that was never selected changes nothing and returns false.
        if (!choose && selectList.contains(path)) {
            selectList.remove(path);
            setNums();
            return true;
        }
        return false;
    }

    @Override
    public void onFoldChoose(ImageBucket bucket) {
        setGrid(bucket);
    }

    @Override
    public void onFinished() {
        jump();
    }

    @Override
    public ArrayList<String> getSelectItem() {
        return selectList;
    }
}
