/*
 * Portrait picker opened for a result by the role editor. It lists the session's type-3 portraits,
 * marks the one whose portrait_id matches the PortraitId argument, and on back returns the
 * adapter's selection under "RingBean" with RESULT_OK. The calls in onActivityCreated must keep
 * their order: the list view and adapter exist before setupList connects them.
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
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.RoleHeadAdapter;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

public class PhoneT2RoleCustomHeadFragment extends BasePageFragment {
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_role_custem_head, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
        loadHeads();
        setupList();
    }

    private ListView headList;
    private List<RingBean> ringBeans;
    RoleHeadAdapter adapter;
    private long selectedPortraitId;

    private void initList() {
        headList = (ListView) activity.findViewById(R.id.lv_role_custom_head);
    }

    private void loadHeads() {
        Bundle bundle = getArguments();
        ringBeans = UserSessionManager.getPortraits();
        // Only type-3 portraits are kept, and the adapter is given the same type.
        ringBeans = Utils.filterByType(ringBeans, 3);
        adapter = new RoleHeadAdapter(getActivity(), ringBeans);
        adapter.setType(3);
        // When the argument is missing, the id is 0 and selects whichever portrait has id 0, if
        // any.
        selectedPortraitId = bundle.getLong("PortraitId");
    }

    private void setupList() {
        this.activity.setTitleTv(R.string.phone_edit_contact_custom_head_title);
        headList.setAdapter(adapter);
        if (ringBeans != null && ringBeans.size() > 0) {
            for (int i = 0; i < ringBeans.size(); i++) {
                // The last matching portrait wins. With no match, no index is set and the adapter
                // keeps its own default.
                if (ringBeans.get(i).portrait_id == selectedPortraitId) {
                    adapter.setSelectedIndex(i);
                }
            }
        }
        // HeadItemClickListener holds this fragment so taps can change the adapter's selection.
        headList.setOnItemClickListener(new HeadItemClickListener(this));
    }

    /**
     * The result is always RESULT_OK. When nothing is selected the extra is left out, and the
     * editor reads a null RingBean and keeps its photo.
     */
    @Override
    public void onBack() {
        Intent data = new Intent();
        RingBean ringBean = getSelectedBean();
        if (ringBean != null) {
            data.putExtra("RingBean", ringBean);
        }
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    private RingBean getSelectedBean() {
        if (adapter != null) {
            return adapter.getSelected();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                onBack();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            // Back returns the selection and consumes the key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
