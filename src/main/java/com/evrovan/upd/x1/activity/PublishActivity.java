/*
 * Composes a post from either a set of images or one video, saves it locally and queues it for
 * upload. The caller passes the chosen paths and the post type through the launch intent. onCreate
 * reads them, binds the views and then shows either the image grid or a video preview. The single
 * urls list is shared by the grid adapter, the activity-result handlers and publish(), so any
 * change made through one of them is seen by the others. Tapping Next calls publish(), which
 * checks the input, builds a FeedItemBean with one Imgs per path, stores it through TimeLineDao,
 * queues a send task on SingleTaskPublic and jumps to HomeActivity.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.database.TimeLineDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.dialog.FeedAddDialog;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.gallery.VideoAlbumHelper;
import com.evrovan.upd.x1.gallery.VideoThumbnailLoader;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.SingleTaskPublic;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布动态页
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These two values are copied into bean.feed_type. They also decide between the grid and the
     * video preview, between the image and video send tasks, and how each Imgs entry gets its
     * paths.
     */
    public static final int FEED_PIC = 1;//图片
    public static final int FEED_VIDEO = 3;//视频
    /**
     * The same intent key is written by toActivity and read by initData.
     */
    private static final String KEY_URI = "uri";

    private TextView mNext;
    private EditText mEditText;
    private RadioGroup mRadioGroup;
    private GridView mGridView;
    private ImageGridAdapter mAdapter;
    /**
     * Optional "Content" extra. When it is not empty, initView puts it in the editor with the
     * cursor at the end.
     */
    private String content;//传入的文本

    private ImageLoader imageLoader;

    /**
     * Request code used when a grid image opens GalleryViewActivity. onActivityResult rebuilds the
     * grid from the "ImageList" that comes back.
     */
    public static final int IMAGE_SELECTED_CODE = 100;

    /**
     * Set on the first Next tap. publish() clears it only on its two early returns; on success the
     * activity finishes.
     */
    private boolean isUpload = false;

    /**
     * Rebuilt from urls by setItems() before it is handed to the gallery viewer or the add dialog,
     * so it matches the grid when they open.
     */
    public ArrayList<ImageItem> items = new ArrayList<ImageItem>();


    private ImageView iv_video_play;
    private ImageView iv_video_bg;
    private RelativeLayout rl_video;
    /**
     * This is the same list object the adapter holds. ImageGridAdapter.setData and the camera
     * result change it in place, so publish() always sees what the grid shows. In video mode only
     * index 0 is used.
     */
    private ArrayList<String> urls;//选中图片 或 视频
    /**
     * Play time of the video at urls.get(0), read once in setViews and copied into each Imgs of a
     * video post.
     */
    private int video_length;

    private int feed_type = FEED_PIC;


    /**
     * Values for bean.type. FAMILY is used when the family radio button is checked, and ALL
     * otherwise.
     */
    private static final int ALL = 1;
    private static final int FAMILY = 2;

    /**
     * from is stored as "Feed_Type". If that extra is missing, initData falls back to FEED_PIC.
     */
    public static void toActivity(Activity activity, ArrayList<String> uris, int from) {
        Intent i = new Intent(activity, PublishActivity.class);
        i.putStringArrayListExtra(KEY_URI, uris);
        i.putExtra("Feed_Type", from);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // initData must run first because initView needs content and setViews needs urls and
        // feed_type. initView must come before setViews, because checkButton and the video branch
        // use the views it looks up.
        initData();
        initView();
        setViews();
        TracLog.opIn("feedpublish");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * getStringArrayListExtra returns null when the extra is absent. checkButton and the adapter
     * handle a null list: Next is hidden and the grid shows no cells.
     */
    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            urls = intent.getStringArrayListExtra(KEY_URI);
            content = intent.getStringExtra("Content");
            feed_type = intent.getIntExtra("Feed_Type",FEED_PIC);
        }
        imageLoader = ImageLoader.getInstance();
    }

    private void initView() {
        setTitleBar(8);

        mEditText = (EditText) findViewById(R.id.publish_et);
        if (!Utils.isEmpty(content)) {
            mEditText.setText(content);
            // Moves the cursor to the end of the prefilled text, so typing adds to it.
            mEditText.setSelection(content.length());
        }
        mRadioGroup = (RadioGroup) findViewById(R.id.publish_type);
        mGridView = (GridView) findViewById(R.id.publish_iv_grid);

        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        iv_video_bg = (ImageView) findViewById(R.id.iv_video_bg);
        iv_video_play = (ImageView) findViewById(R.id.iv_video_play);

        mNext = (TextView) findViewById(R.id.right_next);


    }

    private void setViews() {

        // Next is shown only when at least one path was passed in.
        checkButton(urls);

        // The adapter keeps a reference to urls, not a copy. This is what keeps the grid and
        // publish() in step.
        mAdapter = new ImageGridAdapter(this, urls);

        mGridView.setAdapter(mAdapter);


        if (feed_type == FEED_VIDEO) {
            mEditText.setHint(getString(R.string.tv_add_video_desc));

            rl_video.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);

            // The tag records which path this view should show. The thumbnail callback compares it
            // with the loaded uri before setting the bitmap.
            iv_video_bg.setTag(urls.get(0));

            video_length = VideoAlbumHelper.getHelper().getPlayTime(urls.get(0));

            // The thumbnail is requested at full screen width and 265dp high, to match the preview
            // area.
            VideoThumbnailLoader.getIns().display(urls.get(0), iv_video_bg, screenWidth, Utils.dip2px(PublishActivity.this, 265), true, PublishActivity.this, new VideoThumbnailLoader.ThumbnailListener() {
                @Override
                public void onThumbnailLoadCompleted(String uri, ImageView v, Bitmap bitmap) {
                    String str = (String) v.getTag();
                    // A bitmap is shown only if it loaded and still belongs to the path in the
                    // tag. Otherwise the default photo is shown.
                    if (bitmap != null && str != null && str.equals(uri)) {
                        v.setImageBitmap(bitmap);
                    } else {
                        v.setImageResource(R.drawable.default_photo);
                    }
                }
            });

            //播放视频
            iv_video_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PublishActivity.this, VideoActivity.class);
                    intent.putExtra("Path", urls.get(0));
                    startActivity(intent);
                }
            });

            //使相册变化
            Files.synchronizeMediaLib(urls.get(0));

        } else {
            mEditText.setHint(getString(R.string.tv_add_image_desc));

            rl_video.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);

        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_next:
                // isUpload blocks repeated taps on Next. publish() clears it when the text is too
                // long or no image is chosen, so the user can edit and retry.
                if (!isUpload) {//防止连续点击
                    isUpload = true;
                    if (feed_type == FEED_VIDEO) {
                        TracLog.opAuto("feedpublish", "feedstartpublishvideo");
                    } else if (feed_type == FEED_PIC) {
                        TracLog.opAuto("feedpublish", "feedstartpublishimage");
                    }
                    publish();
                }
                break;
            case R.id.left_back:
                goBack();
                break;
            default:
                break;
        }
    }

    private void goBack() {
        CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
            @Override
            public void ok() {
                hideInput();
                // Only the video file is deleted, and only after the user confirms leaving. Image
                // paths are left untouched. The media library is updated again so the deleted
                // video drops out of the album.
                if (feed_type == FEED_VIDEO && urls != null && urls.size() > 0 && !Utils.isEmpty(urls.get(0))) {
                    File file = new File(urls.get(0));
                    if (file.exists()) {
                        file.delete();
                        Files.synchronizeMediaLib(urls.get(0));
                    }
                }
                PublishActivity.this.finish();
            }

            @Override
            public void cancel() {

            }
        };
        // Cancel does nothing, so the user stays on the editor with the text and media kept.
        CommonDialog.showTwoListenerDialog(PublishActivity.this,
                getString(R.string.tv_exit_edit),
                getString(R.string.tv_btn_cancel),
                getString(R.string.tv_exit),
                callBack);
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both exits, confirmed back and successful publish, close the keyboard first. This keeps
        // it from staying open over the next screen.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    private void publish() {
        // The limit is checked after trimming. 1000 characters pass, and 1001 show a toast and
        // reset isUpload so Next works again.
        String text = mEditText.getText().toString().trim();

        if (text.length() > 1000) {
            ToastUtil.showShort(R.string.text_too_long);
            isUpload = false;
            return;
        }

        if (urls == null || urls.size() == 0) {
            ToastUtil.showShort(R.string.image_not_null);
            isUpload = false;
            return;
        }

        FeedItemBean bean = new FeedItemBean();
        // The millisecond timestamp becomes the feed id, and every Imgs row below points back to
        // it through feed_id.
        bean.setId(System.currentTimeMillis());
        bean.setDesc(text == null ? "" : text);
        bean.setCreate_time(System.currentTimeMillis());


        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the decode reads only the image size. The same options object is
        // reused, so outWidth and outHeight are overwritten for each path.
        options.inJustDecodeBounds = true;

        List<FeedItemBean.Imgs> list = new ArrayList<FeedItemBean.Imgs>();
        for (int i = 0; i < urls.size(); i++) {
            FeedItemBean.Imgs img = new FeedItemBean.Imgs();
            img.feed_id = bean.id;
            img.send_status = 0;
            img.upload_num = 0;

            if (feed_type == FEED_PIC) {
                img.localPath = urls.get(i);
            } else if (feed_type == FEED_VIDEO) {
                img.video_local = urls.get(i);//视频地址
                //视频截屏生成图片地址
                img.localPath = AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + "/" + Files.getFileName(urls.get(0)) + ".png";
                img.video_length = video_length;
            }

            BitmapFactory.decodeFile(img.localPath, options);
            img.width = options.outWidth;
            img.height = options.outHeight;
            // EXIF DateTime is read from the video or the image. Text in the form "yyyy:MM:dd
            // HH:mm:ss" becomes a stamp through TimestampUtils. An empty value or an IOException
            // leaves the stamp at 0.
            try {//取出拍摄的当时时间戳
                String time;
                if (feed_type == FEED_VIDEO) {//视频
                    time = new ExifInterface(img.video_local).getAttribute(ExifInterface.TAG_DATETIME);
                } else {//图片
                    time = new ExifInterface(img.localPath).getAttribute(ExifInterface.TAG_DATETIME);
                }
                if (TextUtils.isEmpty(time)) {
                    img.stamp = 0;
                } else {
                    img.stamp = TimestampUtils.str2Stamp(time, "yyyy:MM:dd HH:mm:ss");
                }
            } catch (IOException e) {
                img.stamp = 0;
                e.printStackTrace();
            }

            // With no usable EXIF time, the file's last-modified time is used instead.
            // File.lastModified returns 0 for a missing file, so the stamp can still end up 0.
            if (img.stamp == 0) {
                if (feed_type == FEED_VIDEO) {//视频
                    img.stamp = new File(img.video_local).lastModified();
                } else {//图片
                    img.stamp = new File(img.localPath).lastModified();
                }
            }

            list.add(img);
        }

        // The picture rows are stored under the feed id before the feed itself, and then attached
        // to the bean that goes to the task and to HomeActivity.
        TimeLineDao.getInstance().insertPics(bean.getId(), list);
        bean.imgList = list;

        //是为本地发出的
        String uid = LocalVariable.getInstance().getLocalUserId();
        UserInfo.Member u = FamilyUtils.getMember(uid);//当前角色
        // The local user id must be numeric text, or Long.valueOf throws. Name, role and head are
        // copied only when FamilyUtils finds the member.
        bean.user.user_id = Long.valueOf(uid);
        if (u != null) {//把当前角色要保存成user信息
            bean.user.name = u.name;
            bean.user.role_name = u.role_name;
            bean.user.head = u.photo;
        }
        bean.type = mRadioGroup.getCheckedRadioButtonId() == R.id.publish_family ? FAMILY : ALL;

        bean.feed_type = feed_type;
        // The bean is saved as a local post with send_status 2 before any send task runs, so
        // HomeActivity can list it right away.
        bean.isLocal = true;
        bean.send_status = 2;
        TimeLineDao.getInstance().insertFeed(bean);

        // A video post gets a VideoTask and any other type gets a PublicTask. Both are queued on
        // the same SingleTaskPublic instance.
        if (feed_type == FEED_VIDEO) {
            addSendVideoTask(bean);
        } else {
            addSendTask(bean);
        }

        //跳转到首页
        toHomeActivity(bean);
    }

    private void addSendTask(FeedItemBean bean) {
        SingleTaskPublic.PublicTask task = new SingleTaskPublic.PublicTask();
        task.bean = bean;
        SingleTaskPublic.getInstance().addTask(task);
    }

    private void addSendVideoTask(FeedItemBean bean) {
        SingleTaskPublic.VideoTask task = new SingleTaskPublic.VideoTask();
        task.bean = bean;
        SingleTaskPublic.getInstance().addTask(task);
    }

    /**
     * The new bean is passed with a refresh flag. FLAG_ACTIVITY_CLEAR_TOP brings back an existing
     * HomeActivity and clears the screens above it, and finish() closes this one.
     */
    private void toHomeActivity(FeedItemBean bean) {
        hideInput();
        Intent i = new Intent();
        i.setClass(this, HomeActivity.class);
        i.putExtra("feed", bean);
        i.putExtra("refresh", true);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        finish();
    }

    /**
     * Every path is marked as selected, in the same order as urls. For example, three paths give
     * three selected items at indexes 0 to 2.
     */
    public void setItems() {
        items.clear();
        for (int i = 0; i < urls.size(); i++) {
            ImageItem imageItem = new ImageItem();
            imageItem.isSelected = true;
            imageItem.imagePath = urls.get(i);
            items.add(i, imageItem);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result except a cancel is handled. IMAGE_SELECTED_CODE and IMAGE_REQUEST_CODE both
        // replace the grid from the returned "ImageList".
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_SELECTED_CODE:
                    refreshGridView((ArrayList<ImageItem>) data.getSerializableExtra("ImageList"));
                    break;
                case FeedAddDialog.IMAGE_REQUEST_CODE:
                    refreshGridView((ArrayList<ImageItem>) data.getSerializableExtra("ImageList"));
                    break;
                // The photo path is built from SAVEPICPATH and the camera time stored just before
                // FeedAddDialog opened. This must match where the camera wrote the file.
                case FeedAddDialog.CAMERA_REQUEST_CODE:
                    if (resultCode == Activity.RESULT_OK) {
                        if (PermissionUtils.hasExternalPermission()) {
                            String strPath = Constants.SAVEPICPATH + lv.getCameraTime() + ".jpg";
                            File file = new File(strPath);
                            Uri uri = Uri.fromFile(file);
                            if (uri != null) {
                                ImageUtil.insertToCamera(PublishActivity.this, uri);
                                // urls is the adapter's list, so adding to it and calling
                                // notifyDataSetChanged is enough to show the new photo.
                                // checkButton makes Next visible.
                                urls.add(strPath);
                                checkButton(urls);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Without storage permission the photo is not added, and only a toast
                            // is shown.
                            ToastUtil.showShort(AppContext.getInstance().getString(R.string.toast_nopermission_cannot_save_photo));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A non-empty list shows Next, enables it and sets its text to black. A null or empty list
     * hides it.
     */
    private void checkButton(List<String> list) {
        if (list != null && list.size() > 0) {
            mNext.setVisibility(View.VISIBLE);
            mNext.setEnabled(true);
            mNext.setTextColor(getResources().getColor(R.color.black));

        } else {
            mNext.setVisibility(View.GONE);
        }
    }

    /**
     * A null list from the result is ignored. An empty list clears urls, which hides Next and
     * leaves only the add tile in the grid.
     */
    private void refreshGridView(ArrayList<ImageItem> list) {
        if (list != null) {
            ArrayList<String> urlList = new ArrayList<String>();
            // The grid and urls are rebuilt from the returned list on every result, so a swapped
            // image with the same count is picked up too.
            for (int i = 0; i < list.size(); i++) {
                urlList.add(list.get(i).imagePath);
            }
            checkButton(urlList);
            mAdapter.setData(urlList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows the same exit dialog as the title-bar back button, and returns true
        // so the activity is not closed directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows one cell per path and one more at the end as the add tile. Image cells open the
     * gallery viewer, and the add tile opens FeedAddDialog.
     */
    public class ImageGridAdapter extends BaseAdapter {

        private final Activity act;
        private final List<String> dataList;

        public ImageGridAdapter(Activity act, List<String> data) {
            this.act = act;
            this.dataList = data;
        }

        @Override
        public int getCount() {
            // One extra cell is reserved for the add tile. For example, 3 paths give 4 cells, and
            // the cell at position 3 is the add tile.
            return dataList != null ? dataList.size() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The held list is cleared and refilled, not replaced. Because that list is the activity's
         * urls, the activity sees the same new contents.
         */
        public void setData(List<String> dataList) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored. The tag check below
            // therefore always finds a null tag and always starts a load.
            Holder holder = new Holder();
            convertView = View.inflate(act, R.layout.item_image_grid, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);

            if (position < dataList.size()) {
                final String path = dataList.get(position);
                Object strObj = holder.iv.getTag();
                if (strObj == null || !strObj.toString().equals(path)) {
                    holder.iv.setTag(path);
                    if (path.startsWith("/")) {
                        imageLoader.displayImage("file://" + path, holder.iv, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // The loaded bitmap is rotated by the EXIF orientation of the
                                // file, so photos taken sideways are shown upright.
                                int degree = ImageUtil.readPictureDegree(path);
                                if (degree > 0) {
                                    Bitmap newbitmap = ImageUtil.rotaingImageView(degree, bitmap);
                                    ((ImageView) view).setImageBitmap(newbitmap);
                                } else {
                                    ((ImageView) view).setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    } else {
                        imageLoader.displayImage(path, holder.iv, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                int degree = ImageUtil.readPictureDegree(path);
                                if (degree > 0) {
                                    Bitmap newbitmap = ImageUtil.rotaingImageView(degree, bitmap);
                                    ((ImageView) view).setImageBitmap(newbitmap);
                                } else {
                                    ((ImageView) view).setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }

                }

                // setItems() runs first, so the viewer gets the current paths. The clicked
                // position is passed as the start index, and the result comes back under
                // IMAGE_SELECTED_CODE.
                holder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setItems();
                        Intent in = new Intent();
                        in.setClass(PublishActivity.this, GalleryViewActivity.class);
                        in.putExtra("ImageFrom", 1);
                        in.putExtra("CurrentPosition", position);
                        GalleryViewActivity.setPaths(items);
                        startActivityForResult(in, IMAGE_SELECTED_CODE);
                    }
                });

            } else if (position == dataList.size()) {
                holder.iv.setImageResource(R.drawable.icon_addpic_unfocused);
                holder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At most 9 media items are allowed. Below that, the camera time is stored
                        // before the dialog opens, because onActivityResult rebuilds the photo
                        // path from it. At exactly 9 a toast is shown instead.
                        if (dataList.size() < 9) {
                            setItems();

                            TimoActivity.lv.setCameraTime(System.currentTimeMillis());
                            FeedAddDialog.showDialog(PublishActivity.this, null, TimoActivity.lv.getCameraTime(), items, 2);


                        } else if (dataList.size() == 9) {
                            ToastUtil.showShort(R.string.max_choose_9);
                        }
                    }
                });
            }

            return convertView;
        }

        class Holder {
            private ImageView iv;
        }
    }
}
