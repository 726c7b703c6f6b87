/*
 * Shows a group chat's details and lets the user rename the group or replace its icon. loadContact
 * builds the grid list: the current user first, then the group's members, then an entry with
 * userid "add" at the end. Picking the icon opens a dialog whose gallery and camera listeners
 * start activities that return as request codes 0 and 1; both results go to
 * CropImageUtils.startCrop. The crop result returns as code 2 and triggers uploadIcon on a
 * background thread. Renaming goes through UpdateNickNameActivity with code 20, and the new name
 * is returned to the caller with setResult.
 */
package com.evrovan.upd.x1.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.ChatDetailAdapter;
import com.evrovan.upd.x1.app.AppContextLike;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.cropimage.CropImageUtils;
import com.evrovan.upd.x1.dataManager.ChatDataManager;
import com.evrovan.upd.x1.dataManager.GroupInfoManager;
import com.evrovan.upd.x1.dialog.DialogUtils;
import com.evrovan.upd.x1.utils.ImageLoader2;
import com.evrovan.upd.x1.utils.InputUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;

import java.io.File;
import java.util.List;

public class ChatGroupDetailActivity extends BaseActivity implements View.OnClickListener {

    private GridView memberGrid;
    private ImageView divider1;
    private ImageView divider2;
    private ImageView divider3;
    private RelativeLayout nameLayout;
    private RelativeLayout iconLayout;

    private ChatDataManager contactManager;
    String chatId;
    SessionBean session;
    ChatContactBean contact;
    private ChatDetailAdapter memberAdapter;
    ImageView iconView;
    TextView nameView;
    private String iconPath = "";
    ProgressBar uploadBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);
        loadContact();
        initViews();
        setupViews();
    }

    private void loadContact() {

        // The Session extra is required and must name a chat_id that is present in the contacts;
        // contact has no fallback if nothing matches.
        session = (SessionBean) getIntent().getSerializableExtra("Session");
        chatId = session.chat_id;

        contactManager = ChatDataManager.getInstance();
        List<ChatContactBean> contacts = contactManager.getContacts(this, UserSession.getUserId());
        for (ChatContactBean c : contacts) {
            if (c.chat_id.equals(chatId)) {
                contact = c;
                break;
            }
        }

        // 首位为当前显示用户自己
        ChatContactBean.Member myself = new ChatContactBean.Member();
        myself.name = UserInfoUtils.getNickname(UserSession.getUserId());
        myself.role_name = UserInfoUtils.getRoleName(UserSession.getUserId());
        myself.photo = UserInfoUtils.getPhoto(UserSession.getUserId());
        myself.userid = UserSession.getUserId();
        // Inserts the current user at index 0 of the contact's own member list; loadContact runs
        // only from onCreate, so this happens once per activity instance.
        contact.member.add(0, myself);

        ChatContactBean.Member add = new ChatContactBean.Member();
        // The literal userid "add" marks the last grid item.
        add.userid = "add";
        contact.member.add(add);

        memberAdapter = new ChatDetailAdapter(this, contact.member, 2);
    }

    private void initViews() {
        uploadBar = (ProgressBar) findViewById(R.id.upload_progressbar);
        memberGrid = (GridView) findViewById(R.id.gridView);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        nameLayout = (RelativeLayout) findViewById(R.id.layout_name);
        iconLayout = (RelativeLayout) findViewById(R.id.layout_icon);

        divider1 = (ImageView) findViewById(R.id.iv_line1);
        divider2 = (ImageView) findViewById(R.id.iv_line2);
        divider3 = (ImageView) findViewById(R.id.iv_line3);
    }

    private void setupViews() {

        setTitleTv("聊天信息");
        setTitleLeftIv(R.drawable.btn_left, this);
        memberGrid.setAdapter(memberAdapter);

        divider1.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);
        divider3.setVisibility(View.VISIBLE);

        nameLayout.setVisibility(View.VISIBLE);
        iconLayout.setVisibility(View.VISIBLE);

        ImageLoader2.display(session.photo, iconView, 3);
        nameView.setText(session.name);
        memberGrid.setOnItemClickListener(new ChatDetailClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid from the member list each time the screen returns.
        memberAdapter.notifyDataSetChanged();
        StatisticsUtils.recordEvent("sessionprofile");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                // 清空记录
                DialogUtils.showConfirm(this, "清空聊天记录", "取消", "确定", new GroupClearHistoryListener(
                        this));
                break;
            case R.id.layout_icon:
                // 更新群图标
                showIconPicker();
                break;
            case R.id.layout_name:
                Intent intent = new Intent();
                intent.putExtra("type", 3);
                intent.putExtra("family_id", session.chat_id);
                intent.putExtra("name", session.name);
                intent.putExtra("photo", session.photo);
                intent.setClass(this, UpdateNickNameActivity.class);
                startActivityForResult(intent, 20);
                break;
            case R.id.activity_base_title_left_iv:
                finish();
                break;
        }
    }

    private void showIconPicker() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        // The layout is set on the window after show(), so it replaces the content the dialog
        // installs when it is shown.
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.pop_set_portrait);
        window.setGravity(Gravity.CENTER);
        RelativeLayout gallery = (RelativeLayout) window.findViewById(R.id.layout1);
        RelativeLayout camera = (RelativeLayout) window.findViewById(R.id.layout2);
        // Each listener gets the dialog as well as the activity.
        gallery.setOnClickListener(new PortraitGalleryListener(this, dialog));
        camera.setOnClickListener(new PortraitCameraListener(this, dialog));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != 0) {
            switch (requestCode) {
                case 0:
                    // Gallery result: the picked image's uri from the returned intent is sent to
                    // cropping; a null intent is ignored.
                    if (CropImageUtils.isSdcardAvailable()) {
                        if (null != data) {
                            Uri uri = data.getData(); // 获取uri
                            CropImageUtils.startCrop(this, uri);
                        }
                    } else {
                        InputUtils.showToast("未找到存储卡，无法存储照片！");
                    }
                    break;
                case 1:
                    if (CropImageUtils.isSdcardAvailable()) { // 判断外部储存空间是否存在
                        // Camera result: there is no data uri here, so the image is read from the
                        // fixed path faceImage.jpg in the external storage root.
                        Uri uri = Uri.fromFile(new File(
                                Environment.getExternalStorageDirectory() + "/faceImage.jpg"));
                        CropImageUtils.startCrop(this, uri);
                    } else {
                        InputUtils.showToast("未找到存储卡，无法存储照片！");
                    }
                    break;
                case 2:
                    if (data != null) {
                        // The crop result is stored in pendingData before the upload starts, and
                        // the progress bar is shown first; uploadIcon hides it only if there is no
                        // file.
                        pendingData = data;
                        uploadBar.setVisibility(View.VISIBLE);
                        uploadIcon();
                    }
                    break;
                case 20:
                    session.name = data.getStringExtra("name");
                    nameView.setText(session.name);
                    Intent intent = new Intent();
                    intent.putExtra("name", session.name);
                    setResult(RESULT_OK, intent);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void uploadIcon() {
        // Builds the path from the parent of the files directory plus "/files/icon.jpg", which is
        // the same as filesDir/icon.jpg; for example, a parent of /data/data/app gives
        // /data/data/app/files/icon.jpg.
        iconPath = AppContextLike.getContext().getFilesDir().getParent().concat("/files/")
                .concat("icon.jpg");
        File file = new File(iconPath);

        if (file != null) {
            // If the file does not exist, nothing is uploaded and the progress bar is hidden.
            if (file.exists()) {
                // The upload runs on a new plain thread, so IconUploadTask does not block the UI
                // thread.
                Thread thread = new Thread(new IconUploadTask(this, file));
                thread.start();
            } else {
                uploadBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Not called within this activity; saves the group name and photo through GroupInfoManager and
     * reports to GroupInfoCallback.
     */
    final void updateGroupInfo(final String chatId, final String name, final String photo) {
        GroupInfoCallback callback = new GroupInfoCallback(this);
        GroupInfoManager.saveGroupInfo(this, chatId, name, photo, callback);

    }

    /**
     * Holds the last crop result from request code 2.
     */
    Intent pendingData;

    String tempPath;

    /**
     * 接收裁剪后的图片，转成Bitmap显示到界面
     */
    final void showCropResult(Intent data) {

        if (data != null) {
            // 从返回数据中取出裁剪后的图片
            Bitmap mBitmap = null;
            // The cropped image is read as a Uri from the "data" extra, and ImageLoader2 then
            // loads it as a bitmap.
            Uri uri = data.getParcelableExtra("data");
            mBitmap = ImageLoader2.loadBitmap(this, uri);
            iconView.setImageBitmap(mBitmap);
        }
    }
}
