/*
 * Lists the level-3 portraits, taken from lv.getRings() through Utils.getRings1or2 with 3, and
 * returns the chosen one to the calling activity. The entry whose portrait_id equals the
 * PortraitId argument is marked as preselected. A tap, the title back icon or the back key each
 * end in back(), which returns the adapter's current choice with RESULT_OK.
 */
package com.evrovan.upd.x1.fragment.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.PhoneT2HeadCustomAdapter;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

public class PhoneT2RoleCustomHeadFragment extends BasePageFragment {
    private ListView listView;
    private List<RingBean> roleList3;
    private PhoneT2HeadCustomAdapter roleAdapter;
    private long portraitId;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_role_custem_head, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs first so that setupView has both the list view and the adapter built in
        // initData.
        initView();
        initData();
        setupView();
    }

    private void initView() {
        listView = (ListView) caller.findViewById(R.id.lv_role_custom_head);
    }

    private void initData() {
        Bundle bundle = getArguments();
        roleList3 = Utils.getRings1or2(lv.getRings(), 3);
        roleAdapter = new PhoneT2HeadCustomAdapter(getActivity(), roleList3);
        roleAdapter.setLevel(3);
        portraitId = bundle.getLong("PortraitId");
    }

    private void setupView() {
        caller.setTitleTv(R.string.phone_edit_contact_custom_head_title);
        listView.setAdapter(roleAdapter);
        if (roleList3 != null && roleList3.size() > 0) {
            for (int i = 0; i < roleList3.size(); i++) {
                // If several entries share the id, the last one stays selected; with no match the
                // adapter keeps its default choice.
                if (roleList3.get(i).portrait_id == portraitId) {
                    roleAdapter.setChoiceNum(i);
                }
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // Tapping an entry selects it and closes the page at once.
                roleAdapter.setChoiceNum(pos);
                back();
            }
        });
    }

    @Override
    public void back() {
        Intent it = new Intent();
        RingBean ringBean = getChoictPortrait();
        if (ringBean != null) {
            it.putExtra("RingBean", ringBean);
        }
        caller.setResult(caller.RESULT_OK, it);
        caller.finish();
    }

    /**
     * 获取选中头像
     */
    private RingBean getChoictPortrait() {
        // Returns the adapter's choice, or null when the adapter is not built or nothing is
        // selected.
        RingBean portrait = null;
        if (roleAdapter != null) {
            portrait = roleAdapter.getChoiceRole();
            if (portrait != null)
                return portrait;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if ( R.id.activity_base_title_left_iv == v.getId()) {// 返回
            back();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
