/*
 * Shows the settings screen for a group chat whose name and icon can be edited here. initData
 * takes the SessionBean passed under "Session" and finds the matching local contact record. It
 * then adds the local user at the front of the member list and an "add" invite cell at the end
 * before building the grid adapter. A new icon comes back through onActivityResult from the
 * gallery or camera, goes to the crop screen, and is uploaded from a file in the app's files
 * directory. Once the upload returns a photo address, updateFamilyProfile saves it with the group
 * name, and the icon shown on screen is updated. A rename goes through UpdateNickNameActivity and
 * is sent back to the opening screen as a result.
 */
package com.evrovan.upd.x1.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.activity.BabyDataActivityOld;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.InviteOtherMemberActivity;
import com.evrovan.upd.x1.activity.ParentsInfoActivity;
import com.evrovan.upd.x1.activity.UpdateNickNameActivity;
import com.evrovan.upd.x1.adapter.MemberGridAdapter;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.cropimage.Tools;
import com.evrovan.upd.x1.dataManager.ChatManager;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.ChatDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：群组消息详情
 */

public class ChatGroupDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Session handed over by the caller; its name and photo are updated in place after a rename or
     * an icon change.
     */
    private SessionBean sessionBean;
    private GridView gridView;
    private ImageView iconIv;
    private TextView nameTv;
    private RelativeLayout nameLayout;
    private RelativeLayout iconLayout;
    private String chat_id;
    /**
     * Contact record for this chat taken from the local store; initData adds two extra entries to
     * its member list.
     */
    private ChatContactBean contactBean;
    private MemberGridAdapter adapter;
    private ChatManager chatManager;
    private ImageView line1;
    private ImageView line2;
    private ImageView line3;
    /**
     * Request codes 0, 1 and 2 are handled in onActivityResult as gallery pick, camera capture and
     * crop result.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Camera images are read back from this file under Constants.SAVEPICPATH in the
     * CAMERA_REQUEST_CODE case.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    private String imgPath = "";
    private String photovalue;
    /**
     * Crop result kept in a field because the upload callback only shows it after the server
     * accepts the file.
     */
    private Intent imgData;
    private ProgressBar uploadProgressbar;
    /**
     * Request code for the rename screen.
     */
    private static final int RESULT_UPDATE_NAME = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        // The caller must put a SessionBean under "Session"; chat_id is read from it straight
        // away.
        sessionBean = (SessionBean) getIntent().getSerializableExtra("Session");
        chat_id = sessionBean.chat_id;
        chatManager = ChatManager.getInstance();
        List<ChatContactBean> chatContacts = chatManager.getChatContactsFromLocal(this, lv.getLocalUserId());
        // Keeps the first local contact whose chat_id matches this session.
        for (ChatContactBean bean : chatContacts) {
            if (bean.chat_id.equals(chat_id)) {
                contactBean = bean;
                break;
            }
        }
        // The local user is built from FamilyUtils lookups and inserted at index 0, and a
        // placeholder with userid "add" is appended. For example, three members from the store
        // become five grid cells: the local user, the three members, then the invite cell.
        ChatContactBean.Member member = new ChatContactBean.Member();
        member.name = FamilyUtils.getUserName(lv.getLocalUserId());
        member.role_name = FamilyUtils.getUserRole(lv.getLocalUserId());
        member.photo = FamilyUtils.getUserIcon(lv.getLocalUserId());
        member.userid = lv.getLocalUserId();
        contactBean.member.add(0, member);
        ChatContactBean.Member member1 = new ChatContactBean.Member();
        member1.userid = "add";
        contactBean.member.add(member1);
        adapter = new MemberGridAdapter(this, contactBean.member, 2);
    }

    private void initView() {
        uploadProgressbar = (ProgressBar) findViewById(R.id.upload_progressbar);
        gridView = (GridView) findViewById(R.id.gridView);
        iconIv = (ImageView) findViewById(R.id.iv_icon);
        nameTv = (TextView) findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
        nameLayout = (RelativeLayout) findViewById(R.id.layout_name);
        iconLayout = (RelativeLayout) findViewById(R.id.layout_icon);
        line1 = (ImageView) findViewById(R.id.iv_line1);
        line2 = (ImageView) findViewById(R.id.iv_line2);
        line3 = (ImageView) findViewById(R.id.iv_line3);
    }

    private void setupView() {
        setTitleTv("聊天信息");
        setTitleLeftIv(R.drawable.btn_left, this);
        gridView.setAdapter(adapter);
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        line3.setVisibility(View.VISIBLE);
        nameLayout.setVisibility(View.VISIBLE);
        iconLayout.setVisibility(View.VISIBLE);
        // The group icon is loaded from the session photo; the trailing 3 is passed through to
        // ImageUtil as it stands.
        ImageUtil.loadIcon(sessionBean.photo, iconIv, 3);
        nameTv.setText(sessionBean.name);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index is used directly, because every cell, the invite placeholder included,
                // has a matching list entry.
                ChatContactBean.Member member = contactBean.member.get(i);
                Intent intent = new Intent();
                // role_type 1 opens the baby profile, and role_type 2 or the local user opens the
                // parent profile. Only the "add" placeholder among the remaining cells opens the
                // invite screen; other members do nothing.
                if (member.role_type == 1) {
                    intent.putExtra("member", FamilyUtils.getMember(member.userid));
                    intent.setClass(ChatGroupDetailActivity.this, BabyDataActivityOld.class);
                    startActivity(intent);
                    TracLog.opClick("sessionprofile","sessionuserprofile");
                } else if (member.role_type == 2 ||
                        member.userid.equals(TimoActivity.lv.getLocalUserId())) {
                    intent.putExtra("member", FamilyUtils.getMember(member.userid));
                    intent.setClass(ChatGroupDetailActivity.this, ParentsInfoActivity.class);
                    startActivity(intent);
                    TracLog.opClick("sessionprofile","sessionuserprofile");
                } else {
                    if (!Utils.isEmpty(member.userid) && member.userid.equals("add")) {
                        intent.setClass(ChatGroupDetailActivity.this, InviteOtherMemberActivity.class);
                        startActivity(intent);
                        TracLog.opClick("sessionprofile","chatgroupinvite");
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only redraws the current list; unlike a reload, nothing is read again from the local
        // store.
        adapter.notifyDataSetChanged();
        TracLog.opIn("sessionprofile");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.tv_delete:
                CommonDialog.showTwoListenerDialog(ChatGroupDetailActivity.this, "清空聊天记录", "取消", "确定", new CommonDialog.CallBack() {
                    @Override
                    public void ok() {
                        //清空本地数据
                        ChatDao.getInstance().clearChat(chat_id, sessionBean.type, lv.getLocalUserId());
                        ToastUtil.showShort("已删除");
                    }

                    @Override
                    public void cancel() {
                    }
                });
                break;
            case R.id.layout_icon:
                // Opens the picture-source chooser; whichever source is chosen comes back through
                // onActivityResult.
                CommonDialog.setPicChooses(this, this, "");
                break;
            case R.id.layout_name:
                Intent intent = new Intent();
                // Type 3 and the chat id under "family_id" tell the rename screen what to rename;
                // the answer returns under RESULT_UPDATE_NAME.
                intent.putExtra("type", 3);
                intent.putExtra("family_id", sessionBean.chat_id);
                intent.putExtra("name", sessionBean.name);
                intent.putExtra("photo", sessionBean.photo);
                intent.setClass(this, UpdateNickNameActivity.class);
                startActivityForResult(intent, RESULT_UPDATE_NAME);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // Cropping only starts with external storage permission; a gallery result with
                    // no Intent is dropped.
                    if (PermissionUtils.hasExternalPermission()) {
                        if (data != null) {
                            Uri uri = data.getData();
                            Tools.startCrop(this, uri);
                        }
                    } else {
                        ToastUtil.showLong("未找到存储卡，无法存储照片！");
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    if (PermissionUtils.hasExternalPermission()) {
                        // The camera writes to a fixed file, so the crop is started from that
                        // file's Uri rather than from the returned Intent.
                        Uri uri = Uri.fromFile(new File(Constants.SAVEPICPATH, IMAGE_FILE_NAME));
                        Tools.startCrop(this, uri);
                    } else {
                        ToastUtil.showShort(AppContext.getInstance().getString(R.string.toast_nopermission_cannot_save_photo));
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        // The crop result is stored before uploading so getImageToView can display
                        // it later.
                        imgData = data;
                        uploadProgressbar.setVisibility(View.VISIBLE);
                        UploadPic();
                    }
                    break;
                case RESULT_UPDATE_NAME:
                    // Expects the rename screen to return an Intent carrying "name".
                    sessionBean.name = data.getStringExtra("name");
                    nameTv.setText(sessionBean.name);
                    //通知列表修改名称
                    Intent intent = new Intent();
                    intent.putExtra("name", sessionBean.name);
                    // Returns RESULT_OK with the new name so the opening screen can update its
                    // list.
                    ChatGroupDetailActivity.this.setResult(RESULT_OK, intent);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void UploadPic() {
        // Builds "<parent of files dir>/files/icon.jpg", which is the icon.jpg file inside the
        // app's files directory that the upload reads.
        imgPath = AppContext.getContext().getFilesDir().getParent().concat("/files/").concat("icon.jpg");
        File file = new File(imgPath);
        // With no file there, the progress bar is hidden and no request is made.
        if (file.exists()) {
            HashMap userMap = new HashMap();
            // The upload is sent with an empty parameter map.
            HttpPresenter.getInstance().familyPhotoUpload(file, userMap, new SubscriberListener<HttpData>() {
                @Override
                public void onNext(HttpData object) {
                    super.onNext(object);
                    // Code 200 means the server stored the file. The cropped image is then shown
                    // on the UI thread, and the returned data is read as the new photo address.
                    if (object.getCode() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getImageToView(imgData);
                            }
                        });
                        photovalue = (String) object.getData();
                        Logu.i("trace --> 上传图片返回地址："+photovalue);
                        // The group profile is only updated when the server returned a non-empty
                        // address; the current group name is sent along.
                        if (!Utils.isEmpty(photovalue)) {
                            updateFamilyProfile(sessionBean.chat_id, sessionBean.name, photovalue);
                        }
                    } else {
                        // For any other code, the server's message is shown when it has one.
                        if (!TextUtils.isEmpty(object.getMessage())) {
                            ToastUtil.showShort(object.getMessage());
                        }
                    }
                    // The progress bar is hidden on the UI thread whether the upload succeeded or
                    // not.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadProgressbar.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    // A transport error only hides the progress bar; the icon on screen is left as
                    // before.
                    super.onError(e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadProgressbar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            });
        } else {
            uploadProgressbar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Saves the new photo address with the given name on the server. Success also updates the
     * session's photo, the icon and the title. It then returns result code 300 with the name under
     * "title". Failure reloads the previous icon and shows a toast.
     */
    private void updateFamilyProfile(String fid, final String name, final String photo) {
        FamilyHttpManager.updateFamilyProfile(this, fid, name, photo, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                uploadProgressbar.setVisibility(View.GONE);
                sessionBean.photo = photo;
                ImageUtil.loadIcon(sessionBean.photo, iconIv, 2);
                nameTv.setText(sessionBean.name);
                Intent intent = new Intent();
                intent.putExtra("title", sessionBean.name);
                // Result code 300 with "title" is what the opening screen receives after an icon
                // change, unlike the RESULT_OK and "name" sent after a rename.
                setResult(300, intent);
            }

            @Override
            public void onFailure(Object... objects) {
                // sessionBean.photo still holds the old address here, so this puts the previous
                // icon back on screen.
                ImageUtil.loadIcon(sessionBean.photo, iconIv, 2);
                ToastUtil.showShort("修改失败");
            }
        });
    }

    /**
     * 显示裁剪之后的图片
     */
    private void getImageToView(Intent picdata) {
        // With no stored crop result there is nothing to show.
        if (picdata == null) {
            return;
        }
        Bitmap photo = null;
        // The crop result's "data" extra is read as a Uri and turned into a Bitmap, which replaces
        // the icon shown on screen.
        Uri uri = picdata.getParcelableExtra("data");
        photo = ImageUtil.Uri2Bitmap(this, uri);
        iconIv.setImageBitmap(photo);
    }

}
