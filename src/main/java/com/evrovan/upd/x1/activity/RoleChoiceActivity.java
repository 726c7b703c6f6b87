/*
 * Shows a list of relationship roles and returns the one the user picks to the calling screen as a
 * "RoleBean" result. initData reads the current role name, id and portrait from the intent and
 * splits the cached roles into level-1 entries, shown as rows, and level-2 entries, shown only
 * through the footer. setupView attaches that footer, marks the current role and starts a server
 * refresh, which rebuilds the lists and adapter and marks the role again. A list tap, a returning
 * sub-screen and the back key all end in back(), which finishes with RESULT_OK.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.RoleAdapter;
import com.evrovan.upd.x1.bean.RoleBean;
import com.evrovan.upd.x1.bean.RoleDataBean;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 家长关系
 */
public class RoleChoiceActivity extends BaseActivity implements View.OnClickListener {

    private int roleLevel = 0;// 1:一般角色 2：其他角色 0:自定义
    private View footerView;
    private List<RoleBean> allRoleList, roleList1, roleList2;
    private RoleAdapter roleAdapter;
    private ListView listView;
    private TextView otherRole, otherCustomRole;
    private ImageView iv_selected, iv_custom_selected, otherIcon, otherCustomIcon;
    /**
     * Request codes that route sub-screen results in onActivityResult: 200 for the level-2 picker,
     * 201 for the custom-role page.
     */
    private final int REQUESTCODE_OTHER_ROLE = 200;
    private final int REQUESTCODE_OTHER_CUSTOM_ROLE = 201;
    private LocalVariable lv;
    private View otherCustomRoleLayout;
    private boolean isShowCustomRole;
    private Gson gson;
    private ImageLoader imageLoader;
    /**
     * Role handed back by either sub-screen; getchoiceRole returns it only when the adapter
     * reports no chosen row.
     */
    private RoleBean selfRing = null;
    private String timoId;
    private String roleName;
    private String portraitUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_role);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            roleName = intent.getStringExtra("role_name");
            timoId = intent.getStringExtra("timoId");
            portraitUrl = intent.getStringExtra("PortraitUrl");
            isShowCustomRole = intent.getBooleanExtra("is_show_custom_role", false);
        }
        lv = LocalVariable.getInstance();
        gson = new Gson();
        imageLoader = ImageLoader.getInstance();
        allRoleList = lv.getRoles();
        // roleList1 feeds the adapter rows; roleList2 is only searched by name and never displayed
        // as rows.
        roleList1 = Utils.getRoles1or2(allRoleList, 1);
        roleList2 = Utils.getRoles1or2(allRoleList, 2);
        roleAdapter = new RoleAdapter(this, roleList1);
    }

    @SuppressLint("InflateParams")
    private void initView() {
        listView = (ListView) findViewById(R.id.lv_role);
        // Inflated with a null parent, hence the InflateParams suppression; the footer holds the
        // level-2 row and the custom-role row.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer_role, null);
        otherRole = (TextView) footerView.findViewById(R.id.tv_role);
        iv_selected = (ImageView) footerView.findViewById(R.id.iv_selected);
        otherIcon = (ImageView) footerView.findViewById(R.id.headpic);
        iv_custom_selected = (ImageView) footerView.findViewById(R.id.iv_custom_selected);
        otherCustomIcon = (ImageView) footerView.findViewById(R.id.custom_headpic);
        otherCustomRoleLayout = footerView.findViewById(R.id.other_custom_role_layout);
        otherCustomRole = (TextView) footerView.findViewById(R.id.tv_other_custom_role_title);
    }

    private void setupView() {
        setTitleTv(R.string.relationship);
        setTitleLeftIv(R.drawable.btn_left, this);
        // Added as non-selectable and before the adapter is set, so taps on it never reach
        // onItemClick and item positions match roleList1 indexes.
        listView.addFooterView(footerView, null, false);
        setListView();
        refreshRole();

        // The custom-role row is shown only when the caller passed is_show_custom_role as true;
        // the extra defaults to false.
        if (isShowCustomRole) {
            otherCustomRoleLayout.setVisibility(View.VISIBLE);
        } else {
            otherCustomRoleLayout.setVisibility(View.GONE);
        }
    }

    private void setListView() {
        // With no level-1 list, neither the adapter nor the click listener is installed on this
        // pass; a successful refreshRole calls this again with the server lists.
        if (roleList1 == null) {
            return;
        }
        if (!Utils.isEmpty(roleName)) {
            // Names are compared with case-sensitive equals and the first match wins; for example,
            // roleName "Mom" matching index 2 of roleList1 marks row 2 and sets roleLevel to 1, so
            // the level-2 search is skipped.
            for (int i = 0; i < roleList1.size(); i++) {
                if (roleList1.get(i).role_name.equals(roleName)) {
                    roleAdapter.setChoiceNum(i, false);
                    roleLevel = 1;
                    break;
                }
            }
            if (roleLevel == 0) {
                for (int i = 0; i < roleList2.size(); i++) {
                    if (roleList2.get(i).role_name.equals(roleName)) {
                        roleLevel = 2;
                        break;
                    }
                }
            }
            if (roleLevel == 2) {
                // 其他角色
                iv_selected.setImageResource(R.drawable.ic_xianze);
                iv_selected.setVisibility(View.VISIBLE);
                otherRole.setText(roleName);
            }
            // A non-empty name found in neither list is treated as custom: the portrait is loaded
            // when present, and the custom title becomes the tv_self_define text followed by the
            // name.
            if (roleLevel == 0) {
                if (!Utils.isEmpty(portraitUrl)) {
                    imageLoader.displayImage(portraitUrl, otherCustomIcon);
                }
                iv_custom_selected.setImageResource(R.drawable.ic_xianze);
                otherCustomRole.setText(getString(R.string.tv_self_define) + roleName);
            }
        }
        listView.setAdapter(roleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a row also finishes the screen at once through back(), so one tap both
                // chooses and returns.
                roleAdapter.setChoiceNum(position, true);
                // Clears the level-2 checkmark and label so the footer no longer shows an earlier
                // level-2 pick.
                iv_selected.setImageResource(R.drawable.ic_kong);
                roleName = roleList1.get(position).role_name;
                otherRole.setText("");
                back();
            }
        });
    }

    private void refreshRole() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().getParentRoles(map, new SubscriberListener<RoleDataBean>() {
            @Override
            public void onNext(RoleDataBean bean) {
                super.onNext(bean);
                if (bean != null && bean.roles != null) {
                    // The fresh list is written back to LocalVariable as JSON, the same store
                    // initData read from.
                    lv.setRoles(new Gson().toJson(bean.roles));
                    // allRoleList becomes the server's roles, then the two level lists are
                    // derived from it again.
                    allRoleList = bean.roles;
                    roleList1 = Utils.getRoles1or2(allRoleList, 1);
                    roleList2 = Utils.getRoles1or2(allRoleList, 2);
                    // A new adapter drops any row choice held by the old one; setListView restores
                    // it by matching roleName.
                    roleAdapter = new RoleAdapter(RoleChoiceActivity.this, roleList1);
                    setListView();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the title's left icon returns the current choice, and the two
        // footer ids open the level-2 picker or the custom page.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.other_role_layout:
                setOtherRole();
                break;
            case R.id.other_custom_role_layout:
                setOtherCustomRole();
                break;
        }

    }

    /** 你是宝贝的身份 */
    private void setOtherRole() {
        // Passes the current roleName; the picker's answer is handled in onActivityResult under
        // request code 200.
        Intent intent = new Intent();
        intent.putExtra("role_name", roleName);
        intent.setClass(this, OtherRoleActivity.class);
        startActivityForResult(intent, REQUESTCODE_OTHER_ROLE);
    }

    /** 自定义 */
    private void setOtherCustomRole() {
        Bundle bundle = new Bundle();
        bundle.putString("timoId", timoId);
        bundle.putString("roleName", roleName);
        bundle.putString("portraitUrl", portraitUrl);
        // Opens the custom-role page with the current id, name and portrait; its answer arrives
        // under request code 201.
        EasyPageManager.roleCustem.showMyPage(this, bundle, REQUESTCODE_OTHER_CUSTOM_ROLE);
    }

    private void setSelfRing(boolean isNoOther) {
        if (roleAdapter == null) {
            return;
        }
        // Sets the adapter's choice index to -1 before back(); getchoiceRole prefers the adapter's
        // role and falls back to selfRing only when that is null.
        roleAdapter.setChoiceNum(-1, false);
    }

    private void back() {
        Intent intent = new Intent();
        // The extra may be null when neither the adapter nor a sub-screen supplied a role; the
        // result code is RESULT_OK either way.
        intent.putExtra("RoleBean", getchoiceRole());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private RoleBean getchoiceRole() {
        RoleBean role = null;
        if (roleAdapter != null) {
            role = roleAdapter.getChoiceRole();
        }
        if (role == null) {
            role = selfRing;
        }
        return role;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is turned into a normal return, so the caller receives the current choice
        // rather than a cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK, including a cancelled sub-screen, leaves the current
        // choice and the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (REQUESTCODE_OTHER_ROLE == requestCode) {
                selfRing = intent.getParcelableExtra("RoleBean");
                if (selfRing != null) {
                    roleName = selfRing.role_name;
                    iv_selected.setImageResource(R.drawable.ic_xianze);
                    otherRole.setText(selfRing.role_name);
                    imageLoader.displayImage(selfRing.photo, otherIcon);
                }
                // Runs even when no RoleBean came back, and before back(), so the returned value
                // is read after the adapter choice has been reset.
                setSelfRing(false);
                back();
            } else if (REQUESTCODE_OTHER_CUSTOM_ROLE == requestCode) {
                selfRing = intent.getParcelableExtra("RoleBean");
                if (selfRing != null) {
                    roleName = selfRing.role_name;
                    iv_custom_selected.setImageResource(R.drawable.ic_xianze);
                    otherCustomRole.setText(getString(R.string.tv_self_define) + selfRing.role_name);
                    imageLoader.displayImage(selfRing.photo, otherCustomIcon);
                }
                setSelfRing(false);
                back();
            }
        }
    }

}
