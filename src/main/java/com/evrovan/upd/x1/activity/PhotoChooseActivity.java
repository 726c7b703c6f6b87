/*
 * Lets the user pick photos from device albums. AlbumHelper builds the album list in the
 * background, and a progress bar shows until its listener hands the buckets to a folder fragment.
 * Choosing a folder puts a grid fragment on the back stack. The grid reports each check through
 * the ChooseListener callbacks, which keep selectList and the count shown in the title. jump hands
 * the selection back in the form set by the "JumpType" extra, or opens PublishActivity, and then
 * finishes. Back pops the grid before it closes the screen.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.fragment.PhotoFoldFragment;
import com.evrovan.upd.x1.fragment.PhotoGridFragment;
import com.evrovan.upd.x1.gallery.AlbumHelper;
import com.evrovan.upd.x1.gallery.IAlbumListener;
import com.evrovan.upd.x1.gallery.ImageBucket;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.utils.LocalPicUtil;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

//只有在最外层才有返回
public class PhotoChooseActivity extends BaseActivity implements View.OnClickListener, PhotoGridFragment.ChooseListener {
    /**
     * The same key reads the incoming ImageItem list and returns the result to the caller.
     */
    public static final String EXTRA_IMAGE_LIST = "ImageList";

    public static final String IMAGE_POSITION = "position";
    public static final String IMAGE_BUCKET = "image_bucket";
    public static final String IMAGE_SELECT_LIST = "image_select_list";
    public static final String IMAGE_LIST = "image_list";

    private ProgressBar view_loading;
    private AlbumHelper helper;
    /**
     * Replaced in initData by the intent's list and passed to the grid fragment. For jumpType 1,
     * jump rebuilds it from the chosen paths.
     */
    private ArrayList<ImageItem> imageSelectList = new ArrayList<>();
    /**
     * Paths in the order they were checked. It is the single source for the title count and for
     * every kind of result.
     */
    private ArrayList<String> selectList;
    private boolean isDestroy;

    private static final String FOLD_TAG = "fold_tag";
    private static final String GRID_TAG = "grid_tag";
    private static final String VIEW_PAGER_TAG = "view_pager_tag";
    /**
     * -1 when the extra is missing. Any value other than 1, 2 or 3 goes to PublishActivity.
     */
    private int jumpType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_choose);
        isDestroy = false;

        initData();
        initView();
        LocalPicUtil.updatePicNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;

        // The listener is cleared so a bucket list that finishes later is not delivered to this
        // destroyed screen.
        helper.setAlbumListener(null);
    }

    private void initData() {
        view_loading = (ProgressBar) findViewById(R.id.view_loading);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());

        Intent intent = getIntent();

        if (intent != null) {
            jumpType = intent.getIntExtra("JumpType", -1);
            imageSelectList = (ArrayList<ImageItem>) intent.getSerializableExtra(EXTRA_IMAGE_LIST);
        }

        selectList = new ArrayList<>();
        // The listener is set before the build starts, so the done callback cannot be missed.
        helper.setAlbumListener(albumListener);
        helper.buildImagesBucketList();
        view_loading.setVisibility(View.VISIBLE);
    }

    private void initView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(R.string.photo);
    }

    private void setFold(List<ImageBucket> imgList) {
        // The folder fragment is not put on the back stack, so it is the root and back then
        // finishes. State loss is allowed because the album callback may arrive after state is
        // saved.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.photo_container, PhotoFoldFragment.newInstance(imgList, false), FOLD_TAG).commitAllowingStateLoss();
    }

    private void setGrid(ImageBucket imageBucket) {
        // On the back stack, so back() returns to the folders. The last argument is false only in
        // jumpType 3, the single-result mode.
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_container,
                PhotoGridFragment.newInstance(imageBucket, 0, this, imageSelectList, false,jumpType!=3), GRID_TAG).
                addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.activity_base_title_right_tv:
                if (selectList.size() == 0) {
                    ToastUtil.showShort(R.string.image_not_null);
                } else {
                    jump();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through back() so the grid is popped first. Other keys
        // report not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return false;
    }

    private void back() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else
            finish();
    }

    private IAlbumListener albumListener = new IAlbumListener() {
        @Override
        public void onGetImageBucketDone(List<ImageBucket> imgList) {
            view_loading.setVisibility(View.GONE);
            setFold(imgList);
        }

        @Override
        public void onGetImageListByBucketId(ArrayList<ImageItem> imgList) {
        }
    };

    /**
     * The right title shows the count and stays hidden at 0, so it can only be tapped once
     * something is chosen.
     */
    private void setNums() {
        setTitleRightTv(getString(R.string.select_nums, selectList.size()), this);
        if (selectList.size() == 0) {
            setTitleRightTvVisibility(View.GONE);
        } else {
            setTitleRightTvVisibility(View.VISIBLE);
        }
    }

    /**
     * Four result forms. Type 1 swaps the incoming list for new ImageItems, each marked selected;
     * for example, paths [a, b] become two items. Type 2 returns the path list. Type 3 returns
     * only the first path, with no extra when nothing is chosen. Any other type opens the publish
     * screen with the paths. Every path ends in finish().
     */
    private void jump() {
        if(jumpType == 1){
            Intent intent = new Intent();
            intent.putExtra("finish", true);
            // With nothing chosen, type 1 returns the incoming list unchanged.
            if (selectList!=null&&selectList.size()>0){
                imageSelectList.clear();
                for(int i=0;i<selectList.size();i++){
                    ImageItem imageItem = new ImageItem();
                    imageItem.isSelected = true;
                    imageItem.imagePath = selectList.get(i);
                    imageSelectList.add(imageItem);
                }
            }
            intent.putExtra(PhotoChooseActivity.EXTRA_IMAGE_LIST,imageSelectList);
            setResult(RESULT_OK, intent);
        }else if(jumpType == 2){
            Intent intent = new Intent();
            intent.putExtra(PhotoChooseActivity.EXTRA_IMAGE_LIST,selectList);
            setResult(RESULT_OK,intent);
        }else if (jumpType == 3){
            Intent intent = new Intent();
            if (selectList!=null&&selectList.size()>0){
                intent.putExtra(PhotoChooseActivity.EXTRA_IMAGE_LIST,selectList.get(0));
            }
            setResult(RESULT_OK,intent);
        }else {
            PublishActivity.toActivity(PhotoChooseActivity.this, selectList, PublishActivity.FEED_PIC);
        }
       finish();
    }

    @Override
    public boolean onChooseItem(String imagePath, boolean isChecked) {
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtil.showShort(R.string.photo_not_found);
            return false;
        }
        if (!selectList.contains(imagePath) && isChecked) {
            if (selectList.size() >= Constants.uploadMax) {
                ToastUtil.showShort(R.string.max_choose_9);
                return false;
            }
            selectList.add(imagePath);
            setNums();
            return true;
        } else if (!isChecked && selectList.contains(imagePath)) {
            selectList.remove(imagePath);
            setNums();
            return true;
        }
        return false;
    }

    @Override
    public boolean onChooseSingle(String imagePath, boolean isChecked) {
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtil.showShort(R.string.photo_not_found);
            return false;
        }
        selectList.clear();
        if (isChecked) {
            selectList.add(imagePath);
            setNums();
            return true;
        }else if (!isChecked){
            selectList.remove(imagePath);
            setNums();
            return true;
        }

        return false;
    }

    @Override
    public void onFoldChoose(ImageBucket imageBucket) {
        setGrid(imageBucket);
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
