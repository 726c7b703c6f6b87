/*
 * Lets the user pick a contact's role from the rings held in LocalVariable, filtered by
 * Utils.getRings1or2 with argument 2, and returns the pick. The list opens with the contact's
 * current ring preselected. A tap is refused with a toast when ContactDao reports the role as
 * taken for this timoId, unless it is the contact's own ring. Tapping a role, the left title icon
 * and the back key all end in back(), which returns RESULT_OK with the adapter's choice or,
 * failing that, selfRing.
 */
package com.evrovan.upd.x1.activity.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.adapter.PhoneRoleAdapter;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

/**
 * 电话 其它角色
 */
public class PhoneOtherRoleActivity extends BaseActivity implements View.OnClickListener {
    private RingBean selfRing;
    private ListView listView;
    private LinearLayout voice_volume;
    private ContactBean contactBean;
    private LocalVariable lv;
    private PhoneRoleAdapter roleAdapter;
    private List<RingBean> ringList;
    private String timoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_role);
        // initView must run first, because initData hands voice_volume to the adapter.
        initView();
        initData();
        setupView();
    }

    private void initData() {
        lv = LocalVariable.getInstance();
        contactBean = getIntent().getParcelableExtra("ContactBean");
        timoId = getIntent().getStringExtra("timoId");
        ringList = Utils.getRings1or2(lv.getRings(), 2);
        roleAdapter = new PhoneRoleAdapter(this, ringList, voice_volume);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.lv_role);
        voice_volume = (LinearLayout) findViewById(R.id.voice_volume);
        voice_volume.setVisibility(View.GONE);
    }

    private void setupView() {
        setTitleTv(R.string.phone_role);
        setTitleLeftIv(R.drawable.btn_left, this);
        setListView();
    }

    private void setListView() {
        // With no ring list the ListView gets no adapter or click listener.
        if (ringList == null) {
            return;
        }
        if (contactBean != null) {
            // Marks the entry whose id equals the contact's ring, stopping at the first match.
            for (int i = 0; i < ringList.size(); i++) {
                if (ringList.get(i).id == contactBean.ring) {
                    roleAdapter.setChoiceNum(i, false);
                    break;
                }
            }
        }
        listView.setAdapter(roleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (ringList != null && ringList.get(position) != null) {
                    String roleName = ringList.get(position).role_name;
                    long ringId = ringList.get(position).id;
                    // The occupancy check applies only to other roles. For example, a taken role
                    // whose id equals contactBean.ring still passes, because ifSelectedRole
                    // returns true.
                    if (ContactDao.getInstance().hasRole(roleName, timoId)
                            && !ifSelectedRole(ringId)) {
                        ToastUtil.showShort("该角色已被占用");
                        return;
                    }
                }
                //选中后
                roleAdapter.setChoiceNum(position, true);
                back();
            }
        });
    }

    private boolean ifSelectedRole(long ringId) {
        // True only when a contact was passed in and its ring id equals ringId.
        if (contactBean != null && ringId == contactBean.ring) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
        }
    }

    private void back() {
        // The adapter is released before the result is built. The result is always RESULT_OK, so
        // even leaving by back key returns the current choice.
        roleAdapter.destory();
        Intent intent = new Intent();
        intent.putExtra("RingBean", getchoiceRole());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 获取选中的角色
     */
    private RingBean getchoiceRole() {
        RingBean ring = null;
        if (roleAdapter != null) {
            ring = roleAdapter.getChoiceRole();
        }
        if (ring == null) {
            // Used when the adapter has no chosen role.
            ring = selfRing;
        }
        return ring;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
