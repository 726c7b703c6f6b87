/*
 * Lets the user enter a custom role name and choose a portrait, then creates the role through
 * ContactHttpManager.getCustomRoleT2. The new role goes back to the calling activity as a level-3
 * RingBean. The timoId, roleName, Photo and PortraitId arguments seed the form. Tapping the
 * portrait or the upload button opens the roleCustomT2Head page with
 * REQUESTCODE_OTHER_CUSTOM_HEAD_ROLE, and that page's RingBean reply replaces photo and
 * portraitId. The save button is enabled only while the name field is non-empty, and the error
 * label is cleared on every edit.
 */
package com.evrovan.upd.x1.fragment.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.ChatUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PhoneT2RoleCustomFrament extends BasePageFragment {
    private ImageView headpic;
    private EditText roleEt;
    private TextView tv_error;
    private Button btnSave;
    private String roleName;
    /**
     * A value of 0 means no portrait was chosen; save then falls back to the first level-3 ring.
     */
    private long portraitId;
    private String timoId,photo;
    /**
     * Request code sent by goToRoleCustomHead and matched in onActivityResult.
     */
    private final int REQUESTCODE_OTHER_CUSTOM_HEAD_ROLE = 0xc9;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_role_custem, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        // The arguments Bundle must be present; a missing PortraitId reads as 0 and a missing
        // string reads as null.
        Bundle bundle = getArguments();
        timoId = bundle.getString("timoId");
        roleName = bundle.getString("roleName");
        photo = bundle.getString("Photo");
        portraitId = bundle.getLong("PortraitId");
    }

    private void initView() {
        headpic = (ImageView) caller.findViewById(R.id.iv_headpic);
        roleEt = (EditText) caller.findViewById(R.id.et_role);
        tv_error = (TextView) caller.findViewById(R.id.tv_error);
        btnSave = (Button) caller.findViewById(R.id.btn_save);
    }

    private void setupView() {
        caller.setTitleTv(R.string.phone_edit_contact_custom_role_title);
        if(!Utils.isEmpty(roleName)){
            roleEt.setText(roleName);
            roleEt.setSelection(roleEt.getText().length());
            // With a preset name save starts enabled; otherwise it keeps the state the layout
            // gives it until the first edit.
            btnSave.setEnabled(true);
        }

        if (StringUtils.isNotBlank(photo)) {
            ImageLoader.getInstance().displayImage(photo,headpic);
        }
        roleEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!Utils.isEmpty(roleEt.getText().toString())){
                    btnSave.setEnabled(true);
                }else{
                    btnSave.setEnabled(false);
                }
                // Any edit hides the error label, so it shows only until the user changes the
                // text.
                tv_error.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch ( view.getId()) {
            case R.id.activity_base_title_left_iv:// 返回
                caller.finish();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.iv_headpic:
            case R.id.uploadbtn:
                goToRoleCustomHead();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, leaving the current portrait in place.
        if (resultCode == caller.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_OTHER_CUSTOM_HEAD_ROLE:
                    // The head page returns an Intent even when nothing was picked, but without
                    // the extra, so ring can be null here.
                    RingBean ring = data.getParcelableExtra("RingBean");
                    if (ring != null) {
                        LogUtil.e("RoleCustem", "portrait_id===" + ring.id + ", portrait_url==" + ring.photo);
                        photo = ring.photo;
                        // The portrait_id field is stored, not ring.id, which only appears in the
                        // log line.
                        portraitId = ring.portrait_id;
                        ImageLoader.getInstance().displayImage(ring.photo, headpic);
                    }
                    // The save button state is re-evaluated because returning from the picker does
                    // not fire the text watcher.
                    if(!Utils.isEmpty(roleEt.getText().toString())){
                        btnSave.setEnabled(true);
                    }else{
                        btnSave.setEnabled(false);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回
            caller.finish();
            // Returning true consumes the back key after closing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 更换头像
     */
    private void goToRoleCustomHead() {
        Bundle bundle = new Bundle();
        bundle.putString("timoId", timoId);
        // The id is stored as a boxed Long; getLong on the reading side still returns it.
        bundle.putSerializable("PortraitId", portraitId);
        EasyPageManager.roleCustomT2Head.showMyPage(caller, bundle, REQUESTCODE_OTHER_CUSTOM_HEAD_ROLE);
    }

    /**
     * 保存自定义角色
     */
    private void save() {
        roleName = roleEt.getText().toString();
        // An empty name skips this check, while a non-empty name that fails ChatUtil.isChorLeOrNum
        // shows the error and stops the save.
        if (!Utils.isEmpty(roleName) &&
                !ChatUtil.isChorLeOrNum(roleName)) {
            tv_error.setVisibility(View.VISIBLE);
            return;
        }
        HttpListener httpListener = new HttpListener() {

            @Override
            public void onSuccess(Object... args) {
                Intent it = new Intent();
                RingBean ringBean = new RingBean();
                ringBean.role_name = roleName;
                // The listener must pass the new role's id as a Long in args[0], or this cast
                // throws.
                ringBean.id = (Long)args[0];
                // A chosen portrait is used as is. Otherwise the first level-3 ring supplies photo
                // and portrait_id, and if there are none both stay unset.
                if (portraitId != 0) {
                    ringBean.photo = photo;
                    ringBean.portrait_id = portraitId;
                } else {
                    List<RingBean> roleList3 = Utils.getRings1or2(lv.getRings(), 3);
                    if (roleList3 != null && roleList3.size() > 0) {
                        ringBean.photo = roleList3.get(0).photo;
                        ringBean.portrait_id = roleList3.get(0).portrait_id;
                    }
                }
                ringBean.level = 3;
                it.putExtra("RingBean", ringBean);
                caller.setResult(caller.RESULT_OK, it);
                caller.finish();
            }

            @Override
            public void onFailure(Object... args) {
            }
        };
        ContactHttpManager.getCustomRoleT2(roleName, httpListener);
    }
}
