/*
 * Lets the user choose a role portrait and returns it to the opening activity. Portraits come
 * first from the LocalVariable cache and then from a server refresh, both picked by the
 * "FromWhere" argument. The first level is shown in the list, and tapping the "other role" row
 * swaps in the level-2 list. A third path opens a custom-role page under request code 201. Every
 * completed pick stores the choice in portrait and calls back(), which sends it as RESULT_OK and
 * finishes. roleLevel records the level of the current portrait and decides which list row or
 * footer indicator is highlighted.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.RoleChoiceAdapter;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.dataManager.ChatHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

public class HeadPortraitLevel1ChoiceFragment extends BasePageFragment implements View.OnClickListener {

    public static final String TAG = "HeadPortraitLevel1ChoiceFragment";
    private ListView listView;
    private RoleChoiceAdapter roleAdapter;
    private View footerView;
    private TextView otherRole, otherRoleTitle;
    private ImageView iv_selected;
    private ImageView iv_custom_selected;
    private TextView otherCustomRole;
    private View otherCustomRoleLayout;
    /**
     * Read from arguments; it controls whether the custom-role row in the footer is visible.
     */
    private boolean isShowCustomRole;
    private TextView tvCustomRole;
    /**
     * Level-1 portraits shown by default.
     */
    private List<PortraitPackageBean.Portraits> roleList1;
    /**
     * Level-2 portraits. Non-null only while the second level is displayed; the left title button
     * sets it back to null.
     */
    private List<PortraitPackageBean.Portraits> roleList2;
    private String roleName;
    private String portraitId;
    private final int REQUESTCODE_OTHER_CUSTOM_ROLE = 201;
    /**
     * 0 when there is no portraitId. Otherwise it is the level found for portraitId, or 2 after
     * opening the other-role list; 3 marks a custom role.
     */
    private int roleLevel = 0;
    private int fromWhere = 0;
    private String timoId;
    private String portraitUrl;
    /**
     * The value returned by back(). It stays null until a list item or a custom role is picked.
     */
    private PortraitPackageBean.Portraits portrait;
    private  List<PortraitPackageBean.Portraits> allRoleList;
    /**
     * Optional string resource that replaces the default title; 0 means none was passed.
     */
    private  int title;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_role_choice, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData builds the adapter, initView finds the footer views, and setupView needs both.
        initData();
        initView();
        setupView();
    }


    private void initData() {

        Bundle bundle = getArguments();
        if(bundle != null) {
            fromWhere = bundle.getInt("FromWhere");
            portraitId = bundle.getString("PortraitId");
            roleName = bundle.getString("role_name");
            timoId = bundle.getString("timoId");
            portraitUrl = bundle.getString("PortraitUrl");
            isShowCustomRole = bundle.getBoolean("is_show_custom_role",false);
            title = bundle.getInt("title");
        }

        // FromWhere maps to a portrait type: 1 gives 1, 2 gives 3, and any other value gives 2.
        // getHeadPortrait uses the same mapping for the server request.
        if(fromWhere == 1){
            allRoleList = LocalVariable.getInstance().getHeadPortraits(1);
        }else if(fromWhere == 2){
            allRoleList = LocalVariable.getInstance().getHeadPortraits(3);
        }else {
            allRoleList = LocalVariable.getInstance().getHeadPortraits(2);
        }
        // Only the level-1 subset is listed at first.
        roleList1 = Utils.getHeadPortriatLevel(allRoleList, 1);
        roleAdapter = new RoleChoiceAdapter(getActivity(), roleList1);
        LogUtil.e(TAG,"portraitId==="+portraitId+", portraiturl-----"+portraitUrl);
    }

    @SuppressLint("InflateParams")
    private void initView() {

        listView = (ListView) caller.findViewById(R.id.lv_role);
        // The footer lives in the activity layout; all of its child views are looked up under it.
        footerView = caller.findViewById(R.id.footerView);
        otherRole = (TextView) footerView.findViewById(R.id.tv_role);
        iv_selected = (ImageView) footerView.findViewById(R.id.iv_selected);
        iv_custom_selected = (ImageView) footerView
                .findViewById(R.id.iv_custom_selected);
        otherCustomRoleLayout = footerView
                .findViewById(R.id.other_custom_role_layout);
        otherCustomRole = (TextView) footerView
                .findViewById(R.id.tv_other_custom_role_title);
        tvCustomRole = (TextView) footerView.findViewById(R.id.tv_custom_role);
        otherRoleTitle = (TextView) footerView.findViewById(R.id.tv_other_role_title);

    }

    private void setupView() {

        caller.setTitleTv(R.string.relationship);
        if(title !=0){
            caller.setTitleTv(title);
        }
        caller.setTitleLeftIv(R.drawable.btn_left, this);
        if (isShowCustomRole) {
            otherCustomRoleLayout.setVisibility(View.VISIBLE);
        } else {
            otherCustomRoleLayout.setVisibility(View.GONE);
        }

        otherRoleTitle.setText(getString(R.string.phone_other_role));
        otherCustomRole.setText(getString(R.string.phone_custom_other_role));

        footerView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position indexes roleList2 while the second level is shown and roleList1
                // otherwise. A level-2 pick clears the list highlight and shows its name in the
                // footer. Either way the custom indicator is reset and back() returns the choice
                // at once.
                if (roleLevel == 2 && roleList2 != null
                        && roleList2.size() > 0) {
                    roleAdapter.setChoiceNum(-1);
                    roleName = roleList2.get(position).tag;
                    iv_selected.setImageResource(R.drawable.role_select);
                    otherRole.setText(roleName);
                    portrait = roleList2.get(position);
                } else {
                    roleAdapter.setChoiceNum(position);
                    roleName = roleList1.get(position).tag;
                    iv_selected.setImageResource(R.drawable.role_unselect);
                    otherRole.setText("");
                    portrait = roleList1.get(position);
                }
                iv_custom_selected.setImageResource(R.drawable.role_unselect);
                otherCustomRole
                .setText(getString(R.string.phone_custom_other_role));
                back();
            }
        });
        // Renders from the cached list first; the server refresh renders again when it succeeds.
        refreshView(1);

        getHeadPortrait();

    }

    /**
     * Index 1 shows the level-1 list and restores the previous selection according to roleLevel.
     * Index 2 highlights portraitId within roleList2 and hides the footer, but only when roleLevel
     * is 2. Nothing happens while roleList1 is null.
     */
    private void refreshView(int index) {
        if (roleList1 == null) {
            return;
        }
        if (index == 1) {
            listView.removeFooterView(footerView);
            footerView.setVisibility(View.VISIBLE);
            if (!Utils.isEmpty(portraitId)) {
                // Example: if portraitId is found in allRoleList with level 2, roleLevel becomes 2
                // and the footer shows the selected icon and roleName. An unknown id falls back to
                // level 1, no row matches, and nothing is highlighted.
                roleLevel = getHeadPortraitLevel(portraitId);
            } else {
                roleLevel = 0;
            }
            LogUtil.e(TAG, "[updateUI] roleLevel====" + roleLevel);
            if (roleLevel == 1) {
                if (roleList1 != null && roleList1.size() > 0) {
                    for (int i = 0; i < roleList1.size(); i++) {
                        if (roleList1.get(i).id.equals(portraitId)) {
                            roleAdapter.setChoiceNum(i);
                            break;
                        }
                    }
                }
            } else if (roleLevel == 2) {
                iv_selected.setImageResource(R.drawable.role_select);
                otherRole.setText(roleName);
            } else if (roleLevel == 3) {
                iv_custom_selected.setImageResource(R.drawable.role_select);
                tvCustomRole.setText(roleName);
            }
            listView.setAdapter(roleAdapter);
        } else if (index == 2) {
            if (roleLevel == 2) {
                if (roleList2 != null && roleList2.size() > 0) {
                    for (int i = 0; i < roleList2.size(); i++) {
                        if (roleList2.get(i).id.equals(portraitId)) {
                            roleAdapter.setChoiceNum(i);
                            break;
                        }
                    }
                }
                footerView.setVisibility(View.GONE);
            }
        }
    }

    private void getHeadPortrait() {
        HttpListener httpListener = new HttpListener() {

            @Override
            public void onSuccess(Object... objects) {

                // objects[0] is read as the portrait package. It replaces the cached list, and the
                // level-1 subset is recomputed before re-rendering.
                PortraitPackageBean package1 = (PortraitPackageBean) objects[0];
                allRoleList = package1.portraits;
                roleList1 = Utils.getHeadPortriatLevel(allRoleList, 1);
                roleAdapter.setList(roleList1);
                refreshView(1);
            }

            @Override
            public void onFailure(Object... objects) {

            }
        };
        if(fromWhere == 1){
            ChatHttpManager.getHeadPortrait(0, 1, httpListener);
        }else if(fromWhere == 2){
            ChatHttpManager.getHeadPortrait(0, 3, httpListener);
        }else {
            ChatHttpManager.getHeadPortrait(0, 2, httpListener);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.activity_base_title_left_iv:
                // While the second level is shown this button returns to the first level instead
                // of leaving the page.
                if (roleList2 != null && roleList2.size() > 0) {
                    roleList2 = null;
                    roleAdapter.setChoiceNum(-1);
                    roleAdapter.setList(roleList1);
                    refreshView(1);
                } else {
                    back();
                }
                break;
            case R.id.other_role_layout:
                // Switches the list to level-2 portraits and clears the highlight before
                // refreshView marks the current one.
                roleLevel = 2;
                roleList2 = Utils.getHeadPortriatLevel(allRoleList, 2);
                roleAdapter.setChoiceNum(-1);
                roleAdapter.setList(roleList2);
                refreshView(2);
                break;
            case R.id.other_custom_role_layout:
                setOtherCustomRole();
                break;
            default:
                break;

        }
    }

    /**
     * Opens the custom-role page with timoId and fromWhere. The previous name, URL and id are
     * passed only when the current role is already custom (roleLevel 3).
     */
    private void setOtherCustomRole() {

        Bundle bundle = new Bundle();
        bundle.putString("timoId", timoId);
        bundle.putInt("FromWhere", fromWhere);
        if (roleLevel == 3) {
            bundle.putString("roleName", roleName);
            bundle.putString("PortraitUrl", portraitUrl);
            bundle.putString("PortraitId", portraitId);
        }
        EasyPageManager.roleCustem.showMyPage(caller, bundle,
                REQUESTCODE_OTHER_CUSTOM_ROLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the custom-role page's OK result is handled. Missing data leaves portrait null and
        // nothing is returned yet; otherwise the footer shows the custom name and back() returns
        // it.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE_OTHER_CUSTOM_ROLE) {
            portrait = data != null ? (PortraitPackageBean.Portraits) data.getSerializableExtra("Portraits") : null;
            if (portrait != null) {
                LogUtil.e(TAG,"portrait_id==="+portrait.id+", portrait_url=="+portrait.url);
                roleName = portrait.tag;
                iv_custom_selected.setImageResource(R.drawable.role_select);
                otherCustomRole.setText(getString(R.string.tv_self_define)+portrait.tag);
                iv_selected.setImageResource(R.drawable.role_unselect);
                otherRole.setText("");
                back();
            }
            // The list highlight is cleared whether or not a portrait came back.
            if (roleAdapter != null) {
                roleAdapter.setChoiceNum(-1);
            }
        }
    }

    /**
     * Returns the level of the last entry whose id matches, or 1 when none matches or the list is
     * empty.
     */
    private int getHeadPortraitLevel(String id) {

        int level = 1;
        if (allRoleList != null && allRoleList.size() > 0) {
            for (PortraitPackageBean.Portraits role : allRoleList) {
                if (role.id.equals(id)) {
                    level = role.level;
                }
            }
        }
        return level;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also returns the current portrait through back() and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void back() {
        Intent intent = new Intent();
        // The result is always RESULT_OK; portrait stays null if nothing was picked.
        intent.putExtra("Portraits", portrait);
        caller.setResult(Activity.RESULT_OK, intent);
        caller.finish();
    }
}
