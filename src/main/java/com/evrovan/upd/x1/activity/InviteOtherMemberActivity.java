package com.evrovan.upd.x1.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.JoinFamilyHttpManager;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.ShareUtil;

import org.json.JSONObject;

/**
 * Invites a family member: fetches the family's invite code ("RoleName" names whom the invite is
 * for), shows it and shares it. "JumpType" 1 means the screen was opened from a guide card.
 */
public class InviteOtherMemberActivity extends BaseActivity implements View.OnClickListener {

    private String roleName;
    private TextView codeTv;
    private String inviteCode = "";
    private String inviteUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inviteothermember);
        roleName = getIntent().getStringExtra("RoleName");

        setTitleTv(getString(R.string.invite));
        setTitleLeftIv(R.drawable.btn_left, this);
        codeTv = (TextView) findViewById(R.id.tv_invite_num);
        TextView roleTv = (TextView) findViewById(R.id.tv_invite);
        if (!TextUtils.isEmpty(roleName)) {
            roleTv.setText(getString(R.string.invite) + roleName);
        }
        findViewById(R.id.btn_share).setOnClickListener(this);

        JoinFamilyHttpManager.getInviteCode(this, LocalVariable.getInstance().getLocalPermission(), new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                showInviteCode();
            }

            @Override
            public void onFailure(Object... result) {
            }
        });
    }

    /** Reads the invite code and link from the invite info the request cached. */
    private void showInviteCode() {
        try {
            JSONObject info = new JSONObject(LocalVariable.getInstance().getInviteInfo());
            inviteCode = info.optString("invite_code");
            inviteUrl = info.optString("url");
        } catch (Exception e) {
            inviteCode = "";
        }
        codeTv.setText(inviteCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.btn_share:
                if (!TextUtils.isEmpty(inviteCode)) {
                    ShareUtil.showShareDialog(this, "invite", getString(R.string.invite),
                            "邀请码：" + inviteCode, inviteUrl);
                }
                break;
        }
    }
}
