/*
 * Lists the level-3 preset portraits of one source group, preselects the row whose id came in as
 * PortraitId, and returns the choice to the previous screen. Tapping a row selects it and returns
 * at once. The title back button and the back key also return, carrying the adapter's current
 * choice if it has one. The result is always RESULT_OK, with a "Portraits" extra only when a
 * choice exists.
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
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.HeadPortraitAdapter;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

/**
 * 角色自定义头像选择
 */
public class RoleCustemHeadFragment extends BasePageFragment{
    /**
     * 1 reads portrait group 1, 2 reads group 3 and any other value reads group 2. This matches
     * RoleCustemFragment's default fallback.
     */
    private int fromWhere;

    private List<PortraitPackageBean.Portraits> roleList3;
    private ListView listView;
    private HeadPortraitAdapter roleAdapter;

    private String portraitId;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_role_custem_head, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs first because setupView attaches the adapter that initData builds to
        // listView.
        initView();
        initData();
        setupView();
    }

    private void initView(){
        listView = (ListView)caller.findViewById(R.id.lv_role_custom_head);
    }

    private void initData(){
        Bundle bundle = getArguments();
        fromWhere = bundle.getInt("FromWhere");

        if(fromWhere == 1){
            roleList3 = Utils.getHeadPortriatLevel(LocalVariable.getInstance().getHeadPortraits(1), 3);
        }else if(fromWhere == 2){
            roleList3 = Utils.getHeadPortriatLevel(LocalVariable.getInstance().getHeadPortraits(3), 3);
        }else{
            roleList3 = Utils.getHeadPortriatLevel(LocalVariable.getInstance().getHeadPortraits(2), 3);
        }

        roleAdapter = new HeadPortraitAdapter(getActivity(), roleList3);
        // The adapter is told the list holds level-3 portraits.
        roleAdapter.setLevel(3);

        // Can be null; equals then fails for every row, and nothing is preselected.
        portraitId = bundle.getString("PortraitId");
    }

    private void setupView(){
        caller.setTitleTv(R.string.phone_edit_contact_custom_head_title);

        listView.setAdapter(roleAdapter);
        if(roleList3 != null && roleList3.size() > 0){
            int count = roleList3.size();
            for(int i = 0; i < count; i ++){
                // Each row whose id matches calls setChoiceNum.
                if(roleList3.get(i).id.equals(portraitId)){
                    roleAdapter.setChoiceNum(i);
                }
            }
        }

         //点击选中
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The choice is recorded before back() so that getChoiceRole returns the tapped
                // row.
                roleAdapter.setChoiceNum(position);
                back();
            }
        });

    }

    @Override
    public void back(){
        Intent intent = new Intent();
        PortraitPackageBean.Portraits portrait = getChoictPortrait();
        // When nothing is chosen the extra is left out, and RoleCustemFragment keeps its current
        // portrait.
        if(portrait != null){
            intent.putExtra("Portraits", portrait);
        }
        // RESULT_OK is set even on a plain back, so the caller's onActivityResult still re-checks
        // its Save button.
        caller.setResult(Activity.RESULT_OK, intent);
        caller.finish();
    }

    private PortraitPackageBean.Portraits getChoictPortrait(){
        // Null only if initData has not run yet.
        if(roleAdapter != null){
            return roleAdapter.getChoiceRole();
        }else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
