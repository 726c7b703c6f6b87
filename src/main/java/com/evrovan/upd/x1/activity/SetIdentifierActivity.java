/*
 * Reuses UpdateNickNameActivity's single text field so the user can enter a child's identifier.
 * initData extends the parent's, reading an EyesProtectParam from the intent to prefill the field.
 * The save button first looks up the student and shows the result in SetIdentifierDialogFragment.
 * save() then either returns the identifier and student to the caller (type 7) or first writes the
 * identifier to the server (type 8). intent, type, user_id and the views come from the parent.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.EyesProtectParam;
import com.evrovan.upd.x1.bean.StudentBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.fragment.SetIdentifierDialogFragment;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

/**
 * 设置宝宝的唯一标识
 */
public class SetIdentifierActivity extends UpdateNickNameActivity {
    private String identifier;      //护眼证唯一标识
    /**
     * Set by the lookup and returned to the caller by setResult.
     */
    private StudentBean studentBean;    //搜索学生是否存在

    @Override
    protected void initData() {
        super.initData();

        // Depends on intent, which the parent's initData fills, so super runs first.
        if (intent != null) {
            eyesProtectParam = (EyesProtectParam) intent.getSerializableExtra("eyesProtectParam");
            if (eyesProtectParam != null) {
                identifier = eyesProtectParam.getIdentifier();
            }
        }
    }

    @Override
    protected void setupView() {
        setTitleTv(getString(R.string.child_title_identifier));
        tv_point.setText("");
        setTitleLeftIv(R.drawable.btn_left, this);
        // The save button is enabled and the clear icon shown only when an identifier is
        // prefilled; the cursor moves to the end of the text.
        if (!Utils.isEmpty(identifier)) {
            tv_name.setText(identifier);
            iv_clear.setVisibility(View.VISIBLE);
            tv_name.setSelection(identifier.length());
            btn_save.setEnabled(true);
        } else {
            iv_clear.setVisibility(View.INVISIBLE);
            btn_save.setEnabled(false);
        }
        tv_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // tv_point is hidden in both branches; only the save button and clear icon follow
                // whether the text is empty.
                if (editable.length() == 0) {
                    tv_point.setVisibility(View.INVISIBLE);
                    btn_save.setEnabled(false);
                    iv_clear.setVisibility(View.INVISIBLE);
                } else {
                    tv_point.setVisibility(View.INVISIBLE);
                    iv_clear.setVisibility(View.VISIBLE);
                    btn_save.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Save is intercepted to look up the student first; every other click goes to the parent.
        if (v.getId() == R.id.btn_save) {
            getStudentInfo();
        } else {
            super.onClick(v);
        }
    }

    public void save() {
        // Type 7 returns the result directly, type 8 updates the server first, and any other type
        // does nothing.
        if (type == 7) {
            setResult();
        } else if (type == 8) {
            updateProfile();
        }
    }

    @Override
    public void setResult() {
        Intent intent = new Intent(this, AbsBabyDataActivity.class);
        // Passes the field's CharSequence from getText rather than a String.
        intent.putExtra("identifier", tv_name.getText());
        intent.putExtra("studentBean", studentBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 获取学生是否存在
     */
    private void getStudentInfo() {
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... param) {
                // param[0] is cast to StudentBean and kept for setResult before the dialog shows
                // it.
                studentBean = (StudentBean) param[0];
                SetIdentifierDialogFragment.newInstance(studentBean).show(getSupportFragmentManager(), "", true);
            }

            @Override
            public void onFailure(Object... param) {
                // The first failure parameter's text is shown as the toast.
                ToastUtil.showShort(param[0].toString());
            }
        };
        FamilyHttpManager.getStudentInfo(user_id, tv_name.getText().toString(), httpListener);
    }

    /**
     * 更新个人资料
     */
    private void updateProfile() {
        // The member carries only user_id. The identifier travels in eyesProtectParam, which is
        // updated in place before the request; success returns the result and finishes.
        UserInfo.Member mmb = new UserInfo.Member();
        mmb.user_id = user_id;
        eyesProtectParam.setIdentifier(tv_name.getText().toString());
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... param) {
                setResult();
            }

            @Override
            public void onFailure(Object... param) {
                ToastUtil.showShort(R.string.toast_set_failed);

            }
        };
        FamilyHttpManager.updateBabyProfile(mmb, eyesProtectParam, httpListener);
    }
}
