/*
 * Lets the user enter a custom role name and pick a portrait for it, then returns both to the host
 * as a PortraitPackageBean.Portraits extra named "Portraits" with RESULT_OK. The arguments read in
 * initData drive the flow. When fromWhere is 4, a picture chooser, crop and upload path runs, and
 * the uploaded image's url is sent back. Any other value opens the preset list page and carries
 * back that page's id and url. onActivityResult routes each result: a preset choice updates the
 * stored portrait, a camera or gallery result starts cropping, and a finished crop starts the
 * upload.
 */
package com.evrovan.upd.x1.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.HeadPicBean;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.cropimage.Tools;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.ChatUtil;
import com.evrovan.upd.x1.utils.EditTextUtil;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 *角色－添加/编辑自定义角色 页面
 */
public class RoleCustemFragment extends BasePageFragment{
    private ImageView headpic;
    private EditText roleEt ;
    private ProgressBar uploadProgressbar;
    private Button btnSave;
    private TextView tv_error;
    /**
     * Value 4 selects the upload path. For the others, 1 reads portrait group 1, 2 reads group 3,
     * and any other value reads group 2.
     */
    private int fromWhere = 0;//区别是从哪个页面进入此界面

    /**
     * Only passed on to the preset portrait page.
     */
    private String timoId;
    /**
     * portraitUrl and portraitId hold the current preset portrait. They come from the arguments
     * and are replaced by the preset page's result.
     */
    private String portraitUrl;
    private String portraitId;
    private String roleName;
    /**
     * The crop result intent is kept so that getImageToView can show the same image once the
     * upload succeeds.
     */
    private Intent imgData;
    private Bitmap bitmap;

    private final int REQUESTCODE_OTHER_CUSTOM_HEAD_ROLE = 201;//定制头像
    /**
     * onActivityResult treats 0 as a gallery pick, 1 as a camera capture and 2 as a finished crop.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * JSON form of the last upload response bean.
     */
    private String photovalue;
    /**
     * Url taken from the upload response. save sends it as the portrait url when fromWhere is 4,
     * so it is still null if no upload has succeeded.
     */
    private String imageurl;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_role_custem, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first, because setupView reads fromWhere, roleName and portraitUrl
        // from it. initView must also come before setupView, since setupView uses the bound views.
        initData();
        initView();
        setupView();
    }

    private void initData(){
        Bundle bundle = getArguments();
        // A missing key gives 0 here and null for the string reads below, so an absent FromWhere
        // behaves like the group-2 default.
        fromWhere = bundle.getInt("FromWhere");

        timoId = bundle.getString("timoId");
        roleName = bundle.getString("roleName");
        portraitUrl = bundle.getString("PortraitUrl");
        portraitId = bundle.getString("PortraitId");//从上一个页面一并传递过来，不需要编辑
    }

    private void initView(){
        // Views are found through the host (caller), not through the view inflated by
        // onCreateView.
        headpic = (ImageView) caller.findViewById(R.id.headpic);
        uploadProgressbar = (ProgressBar) caller.findViewById(R.id.upload_progressbar);
        roleEt = (EditText) caller.findViewById(R.id.et_role);
        tv_error = (TextView) caller.findViewById(R.id.tv_error);
        btnSave = (Button) caller.findViewById(R.id.btn_save);
    }

    private void setupView(){
        if(fromWhere == 4){
            caller.setTitleTv(R.string.phone_contact_custom_role_title_m1);
        }else{
            caller.setTitleTv(R.string.phone_edit_contact_custom_role_title);
        }

        if(StringUtils.isNotBlank(roleName)){
            roleEt.setText(roleName);
            // Moves the cursor to the end of the prefilled name.
            roleEt.setSelection(roleEt.getText().length());
            btnSave.setEnabled(true);
        }

        if(StringUtils.isNotBlank(portraitUrl)){
            ImageLoader.getInstance().displayImage(portraitUrl, headpic);
        }

        roleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save stays enabled only while the field is non-empty. Any edit also hides the
                // error left by a rejected save.
                if (!Utils.isEmpty(roleEt.getText().toString())) {
                    btnSave.setEnabled(true);
                } else {
                    btnSave.setEnabled(false);
                }
                tv_error.setVisibility(View.INVISIBLE);
            }
        });

        // These filters are added after the prefilled name was set, so the roleName from the
        // arguments is shown without passing through them. The second call caps later input at 10
        // characters.
        EditTextUtil.setAllowZhEnNumFilter(roleEt);
        EditTextUtil.addMaxLengthFilter(roleEt, 10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.headpic:
            // The picture and the upload button both open the portrait choice.
            case R.id.uploadbtn:
                goToRoleCustomHead();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK counts, so a cancelled picker, camera or crop changes nothing here.
        if (resultCode == Activity.RESULT_OK) {
            // Result from the preset portrait page, which puts "Portraits" only when a row is
            // chosen.
            if (requestCode == REQUESTCODE_OTHER_CUSTOM_HEAD_ROLE) {//定制头像
                PortraitPackageBean.Portraits portrait = (PortraitPackageBean.Portraits) data.getSerializableExtra("Portraits");
                // With no portrait in the result, the current portraitUrl and portraitId are kept.
                if(portrait != null){
                    LogUtil.e("RoleCustem", "portrait_id===" + portrait.id +", portrait_url=="+portrait.url);
                    portraitUrl = portrait.url;
                    portraitId = portrait.id;
                    ImageLoader.getInstance().displayImage(portrait.url, headpic);
                }
                // Re-checks Save here because returning from the other page does not trigger the
                // text watcher.
                if (!Utils.isEmpty(roleEt.getText().toString())) {
                    btnSave.setEnabled(true);
                } else {
                    btnSave.setEnabled(false);
                }
            } else {
                switch (requestCode) {
                    case CAMERA_REQUEST_CODE:
                        // Without external storage permission the captured picture can't be read,
                        // so no crop starts.
                        if (!PermissionUtils.hasExternalPermission()) {
                            ToastUtil.showShort(AppContext.getInstance().getString(R.string.toast_nopermission_cannot_save_photo));
                            return;
                        }
                        // The crop starts on a fixed file, faceImage.jpg in Constants.SAVEPICPATH,
                        // and the camera result intent is not read.
                        File tempFile = new File(Constants.SAVEPICPATH,"faceImage.jpg");
                        Uri tempUri = Uri.fromFile(tempFile);
                        Tools.startCrop(getActivity(), tempUri);
                        break;
                    case IMAGE_REQUEST_CODE:
                        if (data != null) {
                            // The gallery result's content uri goes straight to cropping.
                            Uri uri = data.getData();
                            Tools.startCrop(getActivity(), uri);
                        }
                        break;

                    case RESULT_REQUEST_CODE:
                        if (data != null) {
                            // Kept so that setHeadView(0) can decode this same crop once the
                            // upload reports success.
                            imgData = data;
                            uploadProgressbar.setVisibility(View.VISIBLE);
                            // The cropped image's Uri arrives in the "data" extra.
                            Uri data2 = data.getParcelableExtra("data");
                            String path = data2.getPath();
                            UploadPic(path);
                        }
                        break;
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Returning true consumes the back key, so it acts like the title back button.
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void goToRoleCustomHead(){
        // Value 4 opens the picture chooser dialog. Otherwise the preset page gets the current
        // PortraitId so it can preselect that row, and its answer returns under
        // REQUESTCODE_OTHER_CUSTOM_HEAD_ROLE.
        if(fromWhere == 4){
            CommonDialog.setPicChooses(getActivity(),getContext(),"");
        }else{
            Bundle bundle = new Bundle();
            bundle.putInt("FromWhere", fromWhere);
            bundle.putString("timoId", timoId);
            bundle.putSerializable("PortraitId", portraitId);
            EasyPageManager.roleCustemHead.showMyPage(caller, bundle, REQUESTCODE_OTHER_CUSTOM_HEAD_ROLE);
        }
    }


    private void save(){
        roleName = roleEt.getText().toString();
        // The error shows only for a non-empty name that fails the ChatUtil check. An empty name
        // passes and is returned as an empty tag; outside fromWhere 4 that portrait then gets no
        // id, url or level here.
        if(!Utils.isEmpty(roleName) && !ChatUtil.isChorLeOrNum(roleName)) {
            tv_error.setVisibility(View.VISIBLE);
        } else{
            Intent intent = new Intent();
            PortraitPackageBean.Portraits portrait = new PortraitPackageBean.Portraits();
            portrait.tag = roleEt.getText().toString();
            if(fromWhere == 4){
                // Upload path: id "0", the uploaded url and level 3.
                portrait.id = "0";
                portrait.url = imageurl;
                portrait.level = 3;
            }else {
                if(!Utils.isEmpty(roleEt.getText().toString())){
                    if(!Utils.isEmpty(portraitId)){//选择了头像图片
                        portrait.url = portraitUrl;
                        portrait.id = portraitId;
                    }else {//没有选择头像图片，使用默认的
                        List<PortraitPackageBean.Portraits> portraitsList = null;
                        // Same group mapping as RoleCustemHeadFragment, so the default is the
                        // first row that page would list. For example, fromWhere 2 reads group 3.
                        if(fromWhere == 1){
                            portraitsList = Utils.getHeadPortriatLevel(LocalVariable.getInstance().getHeadPortraits(1), 3);
                        }else if(fromWhere == 2){
                            portraitsList = Utils.getHeadPortriatLevel(LocalVariable.getInstance().getHeadPortraits(3), 3);
                        }else{
                            portraitsList = Utils.getHeadPortriatLevel(LocalVariable.getInstance().getHeadPortraits(2), 3);
                        }

                        // When the group has no level-3 entries, the portrait is returned with
                        // only its tag and level.
                        if(portraitsList != null && portraitsList.size() > 0){
                            portrait.id = portraitsList.get(0).id;
                            portrait.url = portraitsList.get(0).url;
                        }
                    }
                    portrait.level = 3;
                }
            }

            intent.putExtra("Portraits", portrait);
            // The host finishes with the result, which the previous screen reads from the
            // "Portraits" extra.
            caller.setResult(Activity.RESULT_OK, intent);
            caller.finish();
        }
    }

    private void goBack(){
        // Hides the keyboard, then finishes without calling setResult.
        Utils.hideSoftInput(roleEt,caller);
        caller.finish();
    }

    /**
     * Starts the upload through FamilyHttpManager. Both callbacks go through setHeadView, which
     * does the view work on the UI thread.
     */
    public void UploadPic(final String path){
        FamilyHttpManager.uploadUserPhoto(new HttpListener() {
            @Override
            public void onSuccess(Object... params) {
                // The cropped picture is shown only after the response is parsed. The progress
                // bar is hidden in every outcome, including a parse
                // exception.
                try{
                    // The response is read as HeadPicBean in params[0]. A failed cast lands in the
                    // catch block, which only hides the progress bar.
                    HeadPicBean headpicbean = (HeadPicBean) params[0];
                    photovalue = new Gson().toJson(headpicbean);
                    imageurl = FamilyUtils.getUserIconFromBean(headpicbean);
                    // Shows the cropped image first (set 0), then hides the progress bar (set 1).
                    setHeadView(0);
                    if(imageurl != null && "".equals(imageurl)){
                        // an empty url is left as it is
                    }
                    setHeadView(1);
                }catch (Exception e){
                    setHeadView(1);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Object... params) {
                setHeadView(1);
            }
        });
    }
    /**
     * A set of 0 shows the kept crop image; any other value hides the progress bar.
     */
    private void setHeadView(final int set){
        android.app.Activity activity = getActivity();
        // If the fragment is no longer attached, a late upload callback does nothing.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(set==0) {
                    getImageToView(imgData);
                } else {
                    uploadProgressbar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 保存裁剪之后的图片数据
     */
    @SuppressLint("NewApi")
    private void getImageToView(Intent data) {
        // Null when no crop result has been stored yet.
        if (data == null)
            return;
        Uri uri = data.getParcelableExtra("data");
        // The decoded bitmap is also kept in the bitmap field.
        bitmap = ImageUtil.Uri2Bitmap(getActivity(), uri);
        headpic.setImageBitmap(bitmap);
    }
}
