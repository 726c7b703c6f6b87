/*
 * Shows the device's albums in a list and lets the user open one to pick images from it.
 * AlbumHelper is set up with the application context, given a listener and asked to build the
 * bucket list. When it reports back, the listener refills dataList in place and refreshes the
 * adapter. Tapping a row starts ImageGridActivity for a result, passing that bucket's items, its
 * name and the isMulti flag. A RESULT_OK reply whose "finish" extra is true makes this screen
 * close too, handing the result on to its own caller.
 */
package com.evrovan.upd.x1.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片列表界面
 */
public class PickPhotoActivity extends Activity implements View.OnClickListener {
  public static String TAG = PickPhotoActivity.class.getName();

  private TextView tv_cancel;

  public static final String EXTRA_IMAGE_LIST = "imagelist";
  public static final String EXTRA_ALBUM_NAME = "name";
  private List<ImageBucket> dataList;
  private ListView listView;
  private ImageBucketAdapter adapter;
  /**
   * Read from the "isMulti" launch extra (false when absent) and only forwarded to the grid
   * screen.
   */
  private boolean isMulti;
  public static final int ABLUM_DISPLAY_TYPE_SINGLE = 1;
  public static final int HANDLER_CANCEL_SELECTED = 25;
  public static final int ALBUM_PREVIEW_BACK = 3;
  public static final int MAX_SELECT_IMAGE_COUNT = 9;// 最多选择的图片数量

  public static Bitmap bimap;
  private AlbumHelper helper;
  private IAlbumListener iAlbumListener = new IAlbumListener() {
    @Override
    public void onGetImageBucketDone(List<ImageBucket> imageBuckets) {
      // Clearing and refilling keeps the same list object the adapter was built with, so
      // notifyDataSetChanged is enough. The callback uses both dataList and adapter, so it must
      // arrive after initView has run.
      dataList.clear();
      dataList.addAll(imageBuckets);
      adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetImageListByBucketId(ArrayList<ImageItem> imageList) {

    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pick_photo);

    helper = AlbumHelper.getHelper();
    // The helper gets the application context, which outlives this activity.
    helper.init(getApplicationContext());

    initData();
    initView();
  }

  private void initData() {
    isMulti = this.getIntent().getBooleanExtra("isMulti", false);
    AlbumHelper.getHelper().setAlbumListener(iAlbumListener);
    AlbumHelper.getHelper().buildImagesBucketList();
    dataList = new ArrayList<ImageBucket>();
    // Stored in a static field, so the decoded bitmap stays reachable after this activity
    // finishes.
    bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
  }

  private void initView() {
    tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    tv_cancel.setOnClickListener(this);
    listView = (ListView) findViewById(R.id.list);
    adapter = new ImageBucketAdapter(PickPhotoActivity.this, dataList, false);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openImageGridActivity(position);
      }
    });

  }

  private void openImageGridActivity(int position) {
    Intent intent = new Intent(this, ImageGridActivity.class);
    intent.putExtra("isMulti", isMulti);
    // The row position indexes dataList directly, because the adapter shows that same list in the
    // same order.
    intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);
    intent.putExtra(EXTRA_ALBUM_NAME, dataList.get(position).bucketName);
    this.startActivityForResult(intent, ALBUM_PREVIEW_BACK);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tv_cancel) {
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    LogUtil.e(TAG, "回调");
    // Any reply other than RESULT_OK is dropped before super.onActivityResult is called.
    if (RESULT_OK != resultCode) {
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case ALBUM_PREVIEW_BACK:
        boolean state = data.getExtras().getBoolean("finish");
        String list = data.getStringExtra(EXTRA_IMAGE_LIST);
        // A "finish" extra that is missing reads as false, so the user stays on the album list.
        if (state) {
          Intent intent = new Intent();
          intent.putExtra("finish", true);
          intent.putExtra(EXTRA_IMAGE_LIST, list);
          setResult(RESULT_OK, data);
          finish();
        }
        break;

      default:
        break;
    }

  }

}
