/*
 * Shows a swipeable pager of images taken from the static galleryItems list, which setPaths fills
 * before launch and onDestroy clears. Intent extras pick the entry mode (ImageFrom 1 to 4), the
 * start page, the preselected items and whether page dots show; the mode decides the visible title
 * controls and what a tap, a delete or a close returns. Local deletes edit the shared list and
 * rebuild the dots. Cloud deletes, whether made here or in the video player, collect in
 * deleteItems and storage_used, which goBack2CloudAlbum hands back through setResult.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.imageadapter.GalleryViewPager;
import com.evrovan.upd.x1.adapter.imageadapter.ImagePagerAdapter;
import com.evrovan.upd.x1.dataManager.CloudAlbumHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.imagezoom.ImageViewTouch;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GalleryViewActivity extends BaseActivity implements View.OnClickListener, ImageViewTouch.OnImageViewTouchSingleTapListener {
	private static String TAG = "GalleryViewActivity";
	private static final int CLOUD_ALBUM_VIDEO_PLAYER = 12;
	private GalleryViewPager mViewPager;
	private LinearLayout ln_indicator;// 导航点
	private RelativeLayout rl_title;
	private ImageView iv_right;
	private TextView tv_right;
	private ImagePagerAdapter pagerAdapter;
	private int currentPosition;// 当前点击图片的position，进入查看界面的图片的position
	// 1代表从相机相册多选进入查看界面，2代表从单个上传进入查看界面，3代表在聊天室中查看图片，4代表从云相册进入，3和4隐藏标题栏
	private int imageFrom;
	/**
	 * Static, so it is shared by every instance and outlives each one; it is passed to the
	 * adapter, and each removal here is followed by notifyDataSetChanged so the pager catches up.
	 */
	private static ArrayList<ImageItem> galleryItems = new ArrayList<ImageItem>();
	private ArrayList<String> selectItems = new ArrayList<String>();
	private ImageView[] tips;// 小点的数目是动态的，这里取容器大小
	private boolean isMultiSelect = true;
	private boolean showPoint = true;

	// 云相册相关
	private String baby_Id = "";// 云相册跳转过来的时候，需要这个值
	/**
	 * Cloud items deleted here or in the video player; they are returned to the caller by
	 * goBack2CloudAlbum.
	 */
	private List<ImageItem> deleteItems = new ArrayList<ImageItem>();
	/**
	 * Latest storage figure from the server, taken from a delete response or the video player
	 * result and returned to the caller.
	 */
	private String storage_used = "";

	/**
	 * Replaces the previous contents instead of appending; null leaves the list empty. Must run
	 * before the activity starts, because onCreate builds the pager from this list.
	 */
	public static void setPaths(List<ImageItem> items) {
		galleryItems.clear();
		if (items != null) {
			galleryItems.addAll(items);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_galleryview);
		initData();
		initView();
		setupView();
	}

	/**
	 * Missing extras fall back to -1 for the mode and position and true for both flags;
	 * selectItems is null when its extra is absent.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			imageFrom = intent.getIntExtra("ImageFrom", -1);
			selectItems = intent.getStringArrayListExtra("SelectItems");
			currentPosition = intent.getIntExtra("CurrentPosition", -1);
			isMultiSelect = intent.getBooleanExtra("MultiSelect", true);
			showPoint = intent.getBooleanExtra("ShowPoint", true);
			if (imageFrom == 4)
				baby_Id = intent.getStringExtra("baby_Id");//云相册跳转过来的时候，需要这个值
		}
	}

	private void initView() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		ln_indicator = (LinearLayout) findViewById(R.id.indicator);
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
	}

	private void setupView() {
		if (imageFrom == 1) {
			/** 从相机相册多选进入选择框 */
			iv_right.setVisibility(View.VISIBLE);
			setTitleRightTvVisibility(View.GONE);
		} else if (imageFrom == 2) {
			/** 从单个上传进入 */
			iv_right.setVisibility(View.GONE);
			setTitleRightTv(R.string.finished, this);
			ln_indicator.setVisibility(View.INVISIBLE);
		} else if (imageFrom == 3) { /** 从聊天室等处查看大图，不显示标题栏 */

			rl_title.setVisibility(View.GONE);
			setFullScreen(View.GONE);
		} else if (imageFrom == 4) {
			rl_title.setVisibility(View.GONE);// 全屏
			setFullScreen(View.GONE);

		}
		pagerAdapter = new ImagePagerAdapter(this, this, galleryItems, imageFrom, rl_title);
		pagerAdapter.addSelectItems(selectItems);
		pagerAdapter.setMultiSelect(isMultiSelect);
		// Keeps three pages on each side of the current one alive while swiping.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		// A start position past the end falls back to page 0: with 5 images and position 7, 7 <= 4
		// fails and page 0 is shown. The -1 default passes the test and goes to setCurrentItem
		// unchanged.
		if (currentPosition <= galleryItems.size() - 1) {
			mViewPager.setCurrentItem(currentPosition);
		} else {
			mViewPager.setCurrentItem(0);
		}
		pagerAdapter.setShowPoint(showPoint);
		if (!showPoint) {
			ln_indicator.setVisibility(View.GONE);
		} else {
			ln_indicator.setVisibility(View.VISIBLE);
		}
		initHeader();
	}

	/**
	 * Rebuilds the dot row from the current list size and attaches a page listener; it runs again
	 * after each local delete, adding another listener each time.
	 */
	private void initHeader() {
		// 生成小点，设置小点的背景图
		tips = new ImageView[galleryItems.size()];
		// 动态删除小点
		ln_indicator.removeAllViews();
		// A single image gets no dots; an empty list gives a zero-length array, so the loop adds
		// nothing.
		if (tips.length != 1) {
			for (int i = 0; i < tips.length; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				tips[i] = imageView;
				// Dots are built after setCurrentItem, so the dot for the start page is drawn as
				// selected.
				if (i == mViewPager.getCurrentItem()) {
					tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_selected);
				} else {
					tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_unselected);
				}
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// Margins are raw pixels, not density-scaled.
				layoutParams.leftMargin = 5;
				layoutParams.rightMargin = 5;
				ln_indicator.addView(imageView, layoutParams);
			}
		}

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				if (tips.length > 1) {
					// tips is sized to galleryItems, so the modulo keeps the index inside the dot
					// array. The guard skips the cases with no dots: no images, or a single image.
					setImageBackground(position % tips.length);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/** 设置选中的tip的背景 */
	private void setImageBackground(int selectItems) {

		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_selected);
			} else {
				tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_unselected);
			}
		}
	}

	@Override
	protected void onResume() {
		TracLog.opShow("feedhome", "feedlargepicture");
		super.onResume();
	}

	/**
	 * Clearing the static list means the next launch shows nothing unless setPaths is called
	 * again.
	 */
	public void onDestroy() {
		super.onDestroy();
		galleryItems.clear();

		if (pagerAdapter != null)
			pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左边叉叉
		case R.id.activity_base_title_left_iv:
			chooseFinish(false);
			break;
		// 完成按钮
		case R.id.activity_base_title_right_tv:
			chooseFinish(true);
			break;
		// 删除按钮
		case R.id.iv_right:
			// Deleting needs confirmation; delData runs only when the user presses OK.
			CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
				@Override
				public void ok() {
					delData();
				}

				@Override
				public void cancel() {
				}
			};
			CommonDialog.showTwoListenerDialog(GalleryViewActivity.this, getString(R.string.tv_sure_to_delete), getString(R.string.tv_btn_cancel), getString(R.string.tv_btn_sure), callBack);
			break;
		default:
			break;
		}
	}

	/**
	 * Modes 1 and 2 return the adapter's selected items; other modes return an empty list. The
	 * Finished extra is true for the Done button and false for the close icon.
	 */
	private void chooseFinish(boolean isChoose) {
		ArrayList<ImageItem> list = new ArrayList<ImageItem>();
		/** 相机相册多选的时候 */
		if (imageFrom == 1 || imageFrom == 2) {
			list = pagerAdapter.getSelectPaths();
		}
		Intent intent = new Intent();
		intent.putExtra("ImageList", list);
		intent.putExtra("CurrentPosition", currentPosition);
		intent.putExtra("Finished", isChoose);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Removes the image on the current page. With 3 images on page 1, index 1 goes, 2 remain and
	 * the dots are rebuilt. When the last image is removed, the now-empty list is returned and the
	 * screen closes.
	 */
	private void delData() {

		if (galleryItems != null && galleryItems.size() > 1) {
			galleryItems.remove(currentPosition);
			initHeader();
		} else {
			galleryItems.remove(currentPosition);
			Intent intent = new Intent();
			intent.putExtra("ImageList", galleryItems);
			this.setResult(RESULT_OK, intent);
			finish();
		}
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSingleTapConfirmed() {
		if (imageFrom == 3) {
			finish();
		} else if (imageFrom == 4) {
			goBack2CloudAlbum();
		}
	}

	/**
	 * 云相册中删除照片
	 */
	public void deletePotoFromCloudAlbum(final ImageItem imageItem) {
		CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
			@Override
			public void ok() {
				List<ImageItem> list = new ArrayList<ImageItem>();
				list.add(imageItem);
				CloudAlbumHttpManager.deleteCloudPhotos(baby_Id, list, new HttpListener() {
					@Override
					public void onSuccess(Object... result) {
						storage_used = (String) result[0];
						ToastUtil.showShort(getString(R.string.tv_delete_photo_success));
						deleteItems.add(imageItem);
						galleryItems.remove(imageItem);
						pagerAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Object... error) {
					}
				});
			}

			@Override
			public void cancel() {
			}
		};
		CommonDialog.showTwoListenerDialog(GalleryViewActivity.this, getString(R.string.tv_sure_to_delete), getString(R.string.tv_cloud_album_delete_tips), getString(R.string.tv_btn_cancel), getString(R.string.delbtn),
				callBack, 1);

	}

	public void showShareDialog(Bitmap bitmap) {
		ShareUtil.getInstance().popShareType(GalleryViewActivity.this, bitmap);
	}

	/**
	 * 返回键回到云相册
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled the same way in every mode: it always returns the cloud-album result
		// instead of a selection.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack2CloudAlbum();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 返回到云相册，删除的图片还给云相册处理
	 */
	public void goBack2CloudAlbum() {
		Intent intent = new Intent();
		intent.putExtra("deleteItems", (Serializable) deleteItems);
		intent.putExtra("storage_used", storage_used);
		this.setResult(RESULT_OK, intent);
		finish();
		LogUtil.d(TAG,"goBack2CloudAlbum");
	}

	/**
	 * 跳转到云相册视频播放
	 */
	public void go2PlayVideo(ImageItem imageItem) {
		Intent intent1 = new Intent();
		intent1.setClass(GalleryViewActivity.this, VideoActivity.class);
		intent1.putExtra("Path", imageItem.videoPath);
		intent1.putExtra("pageFrom", 1);
		intent1.putExtra("videoItemId", imageItem.imageId);
		intent1.putExtra("baby_Id", baby_Id);
		startActivityForResult(intent1, CLOUD_ALBUM_VIDEO_PLAYER);
		TracLog.opClick("cloudalbum_preview", "playvideo");
	}

	/**
	 * 返回的时候删除图片处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Deletions made in the player are added to deleteItems and removed from the list by
		// imageId, and the newer storage figure replaces the old one.
		if (requestCode == CLOUD_ALBUM_VIDEO_PLAYER && resultCode == RESULT_OK) {
			List<ImageItem> mDeleteItems = (List<ImageItem>) data.getSerializableExtra("deleteItems");
			storage_used = data.getStringExtra("storage_used");
			deleteItems.addAll(mDeleteItems);
			for (ImageItem deleteItem : mDeleteItems) {
				deleteImageItemWithID(deleteItem.imageId);
			}
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes only the first item whose imageId matches; an id with no match leaves the list
	 * unchanged.
	 */
	public void deleteImageItemWithID(String imageId) {
		ImageItem tempItem = null;
		for (ImageItem item : galleryItems) {
			if (item.imageId.equals(imageId)) {
				tempItem = item;
				break;
			}
		}
		if (tempItem != null)
			galleryItems.remove(tempItem);
	}

}
