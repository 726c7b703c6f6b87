package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.InviteCodeValidateBean;
import com.evrovan.upd.x1.bean.MemberBean;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Takes a family invitation code (typed, or handed in as "InvitationCode"), checks it with the
 * server and opens FindFamilyActivity with the family's members: JumpType 3 joins at once, 4 when
 * the family must approve the application.
 */
public class InputInvitationCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_invitation_code);
        setTitleTv(R.string.tv_input_invitation_code);
        setTitleLeftIv(R.drawable.btn_left, this);
        et_code = (EditText) findViewById(R.id.et_invitation_code);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        String code = getIntent().getStringExtra("InvitationCode");
        if (!TextUtils.isEmpty(code)) {
            et_code.setText(code);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.btn_confirm:
                String code = et_code.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    validate(code);
                }
                break;
            default:
                break;
        }
    }

    private void validate(final String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("invite_code", code);
        params.put("token", lv.getToken());
        params.put("app_version", Utils.getVersionCode() + "");
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        showLoading();
        HttpPresenter.getInstance().inviteCodeValidate(params, new SubscriberListener<InviteCodeValidateBean>(this) {
            @Override
            public void onNext(InviteCodeValidateBean bean) {
                hideLoading();
                if (bean == null || bean.family == null) {
                    return;
                }
                Intent intent = new Intent(InputInvitationCodeActivity.this, FindFamilyActivity.class);
                intent.putExtra("JumpType", bean.need_apply == 1 ? 4 : 3);
                intent.putExtra("invite_code", code);
                intent.putExtra("MemberList", bean.family.members == null ? new ArrayList<MemberBean>()
                        : new ArrayList<>(bean.family.members));
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                super.onError(e);
            }
        });
    }
}
