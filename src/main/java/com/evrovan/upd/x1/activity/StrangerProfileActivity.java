/*
 * Read-only profile screen for a chat contact. The ChatContactBean.Member passed under the
 * "Member" extra supplies the photo and display name, and the "Type" extra picks how the photo is
 * loaded. onCreate runs initData before setupView because setupView reads the fields initData
 * fills, and initView runs between them so the views exist when setupView uses them. The phone row
 * appears only when phone is non-empty.
 */
package com.evrovan.upd.x1.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.Utils;

/**
 * Function : 查看亲友资料
 *
 */
public class StrangerProfileActivity extends BaseActivity implements View.OnClickListener {


    private ImageView headpic;
    private ImageView iv_icon_phone;
    private ImageView iv_icon_name;
    private EditText tv_phone;
    private EditText tv_name;
    private View view_name;
    private View view_phone;
    private int type;
    private String photo;
    private String name;
    private String phone;
    private String gender;
    private ChatContactBean.Member member;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stranger_profile);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        if (getIntent() != null) {
            member = (ChatContactBean.Member) getIntent().getSerializableExtra("Member");
            photo = member.photo;
            // The display name falls back to role_name when the member's name is empty.
            name = !Utils.isEmpty(member.name) ? member.name : member.role_name;
            // type defaults to 0 when the extra is absent; unless CHATFEEDBACK_TYPE equals 0, that
            // takes the non-feedback photo branch in setupView.
            type = getIntent().getIntExtra("Type", 0);
        }
    }

    private void initView() {
        headpic = (ImageView) findViewById(R.id.timo_icon);
        view_name = findViewById(R.id.view_name);
        // Both rows reuse the same layout with ids iv_icon and tv_name, so each lookup is scoped
        // to its own row view rather than the whole activity.
        iv_icon_name = (ImageView) view_name.findViewById(R.id.iv_icon);
        tv_name = (EditText) view_name.findViewById(R.id.tv_name);
        view_phone = findViewById(R.id.view_phone);
        iv_icon_phone = (ImageView) view_phone.findViewById(R.id.iv_icon);
        tv_phone = (EditText) view_phone.findViewById(R.id.tv_name);
    }

    private void setupView() {
        setTitleTv(getString(R.string.tv_detail_info_));
        iv_icon_name.setImageResource(R.drawable.initial_namesign);
        iv_icon_phone.setImageResource(R.drawable.initial_telbaby);
        if (!Utils.isEmpty(phone)) {
            view_phone.setVisibility(View.VISIBLE);
            tv_phone.setText(phone);
        } else {
            view_phone.setVisibility(View.GONE);
        }
        tv_name.setText(name);
        // For the chat feedback type, the raw photo value goes to ImageUtil.loadIcon together with
        // the type. Every other type converts photo through FamilyUtils.getUserIconFromJSONStr
        // before ImageLoader displays it.
        if (type == Constants.CHATFEEDBACK_TYPE) {
            ImageUtil.loadIcon(member.photo, headpic, type);
        } else {
            ImageLoader.getInstance().displayImage(FamilyUtils.getUserIconFromJSONStr(photo), headpic);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;

            default:
                break;
        }
    }


}
