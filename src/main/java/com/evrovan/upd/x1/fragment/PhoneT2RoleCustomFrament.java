/*
 * Edits a custom contact role for a T2 device: its name and portrait. The arguments supply the
 * device id, current role name, photo URL and portrait id. The portrait picker is opened for a
 * result under REQUEST_PORTRAIT, and the RingBean it returns replaces the photo and portrait id.
 * Saving checks the typed name and sends it to ContactDataManager.addCustomRole, with a
 * SaveRoleListener bound to this fragment. RoleNameWatcher follows edits to the name field.
 */
package com.evrovan.upd.x1.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.dataManager.ContactDataManager;
import com.evrovan.upd.x1.utils.LogUtils;
import com.evrovan.upd.x1.utils.TextValidator;
import com.evrovan.upd.x1.utils.Utils;

import org.apache.commons.lang.StringUtils;

public class PhoneT2RoleCustomFrament extends BasePageFragment {
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_role_custem, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be read before setupViews, which fills the inputs from roleName and
        // photoUrl.
        readArguments();
        initViews();
        setupViews();
    }

    private ImageView headImage;
    EditText roleNameInput;
    TextView errorView;
    Button saveButton;

    String roleName;
    String photoUrl;
    private String timoId;
    long portraitId;

    private void readArguments() {
        Bundle arg = getArguments();
        this.timoId = arg.getString("timoId");
        this.roleName = arg.getString("roleName");
        this.photoUrl = arg.getString("Photo");
        // A missing "PortraitId" reads as 0.
        this.portraitId = arg.getLong("PortraitId");
    }

    private void initViews() {
        headImage = (ImageView) activity
                .findViewById(R.id.headpic);
        roleNameInput = (EditText) activity
                .findViewById(R.id.et_role);
        errorView = (TextView) activity.findViewById(R.id.tv_error);
        saveButton = (Button) activity
                .findViewById(R.id.btn_save);
    }

    private void setupViews() {
        this.activity.setTitleTv(R.string.phone_edit_contact_custom_role_title);
        // The save button is enabled here only when a name is prefilled; otherwise it keeps the
        // layout's default state.
        if (!Utils.isEmpty(this.roleName)) {
            roleNameInput.setText(this.roleName);
            // Moves the cursor to the end of the prefilled name.
            roleNameInput.setSelection(roleNameInput.getText().length());
            saveButton.setEnabled(true);
        }
        if(StringUtils.isNotBlank(photoUrl)) {
            ImageLoader.getInstance().displayImage(photoUrl, headImage);
        }

        // RoleNameWatcher holds this fragment so it can react to each edit of the name.
        roleNameInput.addTextChangedListener(new RoleNameWatcher(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headpic:
            case R.id.uploadbtn:
                openHeadPicker();
                break;
            case R.id.btn_save:
                saveRole();
                break;
            case R.id.activity_base_title_left_iv:
                activity.finish();
                break;
        }
    }

    private final int REQUEST_PORTRAIT = 201;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for this request is handled. A null RingBean keeps the previous photo
        // but still updates the save button.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PORTRAIT) {
            RingBean ringBean = data.getParcelableExtra("RingBean");
            if (ringBean != null) {
                LogUtils.d("RoleCustem", "portrait_id===" + ringBean.id + ", portrait_url==" + ringBean.photo);
                this.photoUrl = ringBean.photo;
                // portraitId is sent back to the picker next time, so the chosen portrait is shown
                // as selected.
                portraitId = ringBean.portrait_id;
                ImageLoader.getInstance().displayImage(ringBean.photo, headImage);
            }

            // Save is enabled exactly when the name field is not empty.
            if (!Utils.isEmpty(roleNameInput.getText().toString()))
                saveButton.setEnabled(true);
            else
                saveButton.setEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
            // Back closes the activity and consumes the key, so the base class never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openHeadPicker() {
        Bundle bundle = new Bundle();
        bundle.putString("timoId", this.timoId);
        // The long is stored as a boxed Long; the picker reads it back with getLong.
        bundle.putSerializable("PortraitId", this.portraitId);
        Navigator.roleCustomT2Head.startForResult(activity, bundle, REQUEST_PORTRAIT);
    }

    private void saveRole() {
        roleName = roleNameInput.getText().toString();
        // A name passes when it is empty or TextValidator accepts it. Only a non-empty name that
        // fails validation shows the error view, and nothing is saved.
        if (Utils.isEmpty(roleName) || TextValidator.isValid(roleName)) {
            // 保存角色
            SaveRoleListener listener = new SaveRoleListener(this);
            ContactDataManager.addCustomRole(roleName, listener);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
