/*
 * Lets the user pick a T2 role for a contact across two list levels and a custom page. The main
 * list shows level-1 rings, plus a footer with an "other role" row and a custom-role row. It first
 * fills the list from the cached rings in lv, then rebuilds the lists and adapter when
 * ContactHttpManager.getT2RoleList succeeds. setFooterView sorts the contact's current ring into
 * roleLevel 1, 2 or 3 and sets the footer's tick icons. The other-role row swaps the adapter to
 * level-2 rings, and back first returns to level 1. A custom role chosen on the custom page is
 * returned to the caller as soon as it comes back.
 */
package com.evrovan.upd.x1.activity.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.adapter.PhoneRoleAdapter;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

/**
 * 电话T2角色选择
 */
public class PhoneT2RoleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled only from the custom-role page's result; getchoiceRole falls back to it.
     */
    private RingBean selfRing;
    private ListView listView;
    private LinearLayout voice_volume;
    private ContactBean contactBean;
    private PhoneRoleAdapter roleAdapter;
    private String timoId;
    private View footerView;
    private TextView selfRoleNameTv;
    private ImageView custom_headpic;
    private RelativeLayout other_custom_role_layout;

    private List<RingBean> ringLevel1List;
    private List<RingBean> ringLevel2List;
    private List<RingBean> allringList;
    private TextView otherRole;
    private ImageView role_icon;
    /**
     * roleName, photo and portraitId are sent to the custom page only when the current role is
     * custom.
     */
    private String roleName;
    private String photo;
    private long portraitId;

    private ImageView iv_selected;
    private ImageView iv_custom_selected;
    private ImageLoader imageLoader;
    private final int REQUESTCODE_CUSTOM_ROLE = 200;
    private int roleLevel;// 1 -- 默认； 2 -- 其它角色；3 -- 自定义角色;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_role);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            contactBean = intent.getParcelableExtra("ContactBean");
            timoId = intent.getStringExtra("timoId");
            if (contactBean != null) {
                // The contact's own name takes precedence, and role_name is used when that is
                // empty.
                roleName = !Utils.isEmpty(contactBean.name) ? contactBean.name : contactBean.role_name;
                photo = contactBean.photo;
                if (!Utils.isEmpty(contactBean.portrait_id)) {
                    // Left at 0 when the contact has no portrait id.
                    portraitId = Long.parseLong(contactBean.portrait_id);
                }
            }
        }
        // The cached rings serve until the network request in getT2RoleList returns.
        allringList = lv.getRings();
        ringLevel1List = Utils.getRings1or2(lv.getRings(), 1);
        roleAdapter = new PhoneRoleAdapter(this, ringLevel1List, voice_volume);
    }

    @SuppressLint("InflateParams")
    private void initView() {
        listView = (ListView) findViewById(R.id.lv_role);
        // Inflated with no parent, because the view becomes a ListView footer, hence the lint
        // suppression.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer_role, null);
        otherRole = (TextView) footerView.findViewById(R.id.tv_role);
        custom_headpic = (ImageView) footerView.findViewById(R.id.custom_headpic);
        selfRoleNameTv = (TextView) footerView.findViewById(R.id.tv_other_custom_role_title);
        iv_custom_selected = (ImageView) footerView.findViewById(R.id.iv_custom_selected);
        iv_selected = (ImageView) footerView.findViewById(R.id.iv_selected);
        role_icon = (ImageView) footerView.findViewById(R.id.role_icon);
        voice_volume = (LinearLayout) findViewById(R.id.voice_volume);
        voice_volume.setVisibility(View.GONE);
        other_custom_role_layout = (RelativeLayout) footerView.findViewById(R.id.other_custom_role_layout);
        other_custom_role_layout.setVisibility(View.GONE);
    }

    private void setupView() {
        setTitleTv(R.string.phone_role);
        setTitleLeftIv(R.drawable.btn_left, this);
        // Added as non-selectable here, but setListView removes it right away and adds it again
        // with the default flags.
        listView.addFooterView(footerView, null, false);
        setListView();
        // A ring of 0 counts as no role, so the footer keeps its layout defaults.
        if (contactBean != null && contactBean.ring != 0) {
            setFooterView(contactBean.ring);
        }
        getT2RoleList();
    }

    private void setFooterView(long ringId) {
        // roleLevel is recomputed from the ring matching ringId; an empty list leaves it as is.
        if (allringList == null || allringList.size() <= 0) {
            return;
        }
        // Reset to 0 so an id absent from the list falls through to custom. For example, ring 57
        // with no matching entry becomes roleLevel 3. A match whose level is neither 1 nor 2 also
        // falls through, because the loop keeps scanning.
        roleLevel = 0;
        for (int i = 0; i < allringList.size(); i++) {
            if (ringId == allringList.get(i).id) {
                // A level-1 match is marked in the main list, so both footer ticks are cleared.
                if (allringList.get(i).level == 1) {
                    roleLevel = 1;
                    iv_selected.setImageResource(R.drawable.choice_icon_no);
                    iv_custom_selected.setImageResource(R.drawable.choice_icon_no);
                    break;
                } else if (allringList.get(i).level == 2) {
                    // A level-2 match shows that ring's picture and name on the "other role" row
                    // and ticks it.
                    iv_selected.setImageResource(R.drawable.choice_icon_yes);
                    imageLoader.displayImage(allringList.get(i).photo, role_icon);
                    otherRole.setText(allringList.get(i).role_name);
                    roleLevel = 2;
                    iv_custom_selected.setImageResource(R.drawable.choice_icon_no);
                    break;
                }
            }
        }
        // Only reached when no level-1 or level-2 ring matched; the footer then shows the
        // contact's own role name and photo as the custom role.
        if (roleLevel == 0 && contactBean != null) {
            roleLevel = 3;
            selfRoleNameTv.setText("自定义角色-" + contactBean.role_name);
            imageLoader.displayImage(contactBean.photo, custom_headpic);
            iv_selected.setImageResource(R.drawable.choice_icon_no);
            iv_custom_selected.setImageResource(R.drawable.choice_icon_yes);
        }
    }

    private void getT2RoleList() {
        HttpListener listener = new HttpListener() {

            @Override
            public void onSuccess(Object... values) {
                // The first value is cast to the ring list. On success every list and the adapter
                // are rebuilt, and the preselection and footer are applied again.
                List<RingBean> ringList = (List<RingBean>) values[0];
                if (ringList != null) {
                    allringList = ringList;
                    ringLevel1List = Utils.getRings1or2(allringList, 1);
                    roleAdapter = new PhoneRoleAdapter(PhoneT2RoleActivity.this, ringLevel1List, voice_volume);
                    setListView();
                    if (contactBean != null && contactBean.ring != 0) {
                        setFooterView(contactBean.ring);
                    }
                }
            }

            @Override
            public void onFailure(Object... values) {
            }
        };
        ContactHttpManager.getT2RoleList(timoId, listener);
    }

    private void setListView() {
        if (ringLevel1List == null) {
            return;
        }
        if (contactBean != null) {
            // Marks the level-1 entry matching the contact's ring, stopping at the first match.
            for (int i = 0; i < ringLevel1List.size(); i++) {
                if (ringLevel1List.get(i).id == contactBean.ring) {
                    roleAdapter.setChoiceNum(i, false);
                    break;
                }
            }
        }
        // Removing before adding keeps exactly one footer, however many times this runs.
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView);
        listView.setAdapter(roleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                roleAdapter.setChoiceNum(position, true);
                back();
            }
        });
        // The custom-role row is shown only when the rings in lv yield a non-empty list for
        // argument 3; this reads lv.getRings(), not allringList.
        if (Utils.getRings1or2(lv.getRings(), 3) != null && Utils.getRings1or2(lv.getRings(), 3).size() > 0) {
            other_custom_role_layout.setVisibility(View.VISIBLE);
        } else {
            other_custom_role_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                leftBack();
                break;
            case R.id.other_role_layout:
                setOtherRole();
                break;
            case R.id.other_custom_role_layout:
                setCustomRole();
                break;
        }
    }

    // 切换到其它角色列表
    private void setOtherRole() {
        // The footer is hidden in level-2 mode. A non-null ringLevel2List is what leftBack uses to
        // tell it is in this mode.
        listView.removeFooterView(footerView);
        // Clears the previous selection before the adapter's list is swapped.
        roleAdapter.setChoiceNum(-1, false);
        ringLevel2List = Utils.getRings1or2(allringList, 2);
        roleAdapter.setList(ringLevel2List);
        if (contactBean != null) {
            for (int i = 0; i < ringLevel2List.size(); i++) {
                if (ringLevel2List.get(i).id == contactBean.ring) {
                    roleAdapter.setChoiceNum(i, false);
                    break;
                }
            }
        }
        // Replaces the listener, so a tap here returns a level-2 ring.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                roleAdapter.setChoiceNum(position, true);
                back();
            } 
        });
    }

    //跳入自定义角色
    private void setCustomRole() {
        // Only timoId is sent for a new custom role. The existing name, photo and portrait are
        // added when the current role is custom.
        Bundle args = new Bundle();
        args.putString("timoId", timoId);
        if (roleLevel == 3) {  //如果当前为自定义角色，则跳转编辑页
            args.putString("roleName", roleName);
            args.putString("Photo", photo);
            args.putLong("PortraitId", portraitId);
        }
        EasyPageManager.roleCustomT2.showMyPage(this, args, REQUESTCODE_CUSTOM_ROLE);
    }

    private void back() {
        // The result is always RESULT_OK and carries whatever getchoiceRole yields, which may be
        // null.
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
            ring = selfRing;
        }
        return ring;
    }

    // 处理当前页面的返回键
    private void leftBack() {
        // In level-2 mode this restores the level-1 list and footer instead of closing. An empty
        // level-2 list counts as not in that mode, so back closes the screen.
        if (ringLevel2List != null && ringLevel2List.size() > 0) {
            roleAdapter.setChoiceNum(-1, false);
            roleAdapter.setList(ringLevel1List);
            ringLevel2List = null;
            // Must run after ringLevel2List is cleared; it re-adds the footer and the level-1
            // click listener.
            setListView();
            if (contactBean != null && contactBean.ring != 0) {
                setFooterView(contactBean.ring);
            }
        } else {
            back();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leftBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUESTCODE_CUSTOM_ROLE:
                // The custom page's ring is returned directly, and this screen closes even when no
                // ring came back. In that case the result carries no "RingBean" extra.
                selfRing = data.getParcelableExtra("RingBean");
                roleAdapter.destory();
                Intent intent = new Intent();
                if (selfRing != null) {
                    if (roleAdapter != null) {
                        roleAdapter.setChoiceNum(-1, false);
                    }
                    intent.putExtra("RingBean", selfRing);
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
