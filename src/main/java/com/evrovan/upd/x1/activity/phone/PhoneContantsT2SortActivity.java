/*
 * Lets the user reorder a contact list, passed in through the launching Intent, by dragging rows,
 * then numbers the contacts in their new order and uploads the whole list. onCreate must run
 * initView, initData and setupView in that order, because setupView needs the list view, the
 * contact list and the drop listener that the first two create. A drop moves one item in the
 * adapter. The save button in the title bar renumbers the list and syncs it, and the page closes
 * only after the server accepts.
 */
package com.evrovan.upd.x1.activity.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.adapter.ContactSortT2Adapter;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.views.draglistviews.DragSortListView;

import java.util.ArrayList;

/**
 * 联系人排序页
 */
public class PhoneContantsT2SortActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "PhoneContantsT2SortActivity";
    private DragSortListView listView;
    private ContactSortT2Adapter adapter;
    private ArrayList<ContactBean> contactList;
    /**
     * Built in initData and attached in setupView; it reads adapter only when a drop happens, and
     * by then setupView has already assigned it.
     */
    private DragSortListView.DropListener onDrop;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_t2_contact_sort);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleRightIv(R.drawable.save_btn, this);
        setTitleTv("通讯录");
        initView();
        initData();
        setupView();
    }

    private void initView() {
        listView = (DragSortListView) findViewById(R.id.draglist);
    }

    private void initData() {
        onDrop = new DragSortListView.DropListener() {
            public void drop(int from, int to) {
                LogUtil.e(TAG, "drop from===" + from + ", to===" + to);
                // A move is a remove followed by an insert at the target index. For example,
                // dragging from 0 to 2 takes the first contact out and places it at position 2 of
                // the shortened list.
                ContactBean item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
            }
        };

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras may be absent; contactList then stays null and is passed to the adapter
            // as it is.
            userId = intent.getStringExtra("user_id");
            contactList = (ArrayList<ContactBean>) intent.getSerializableExtra("ContactList");
        }
    }

    private void setupView() {
        adapter = new ContactSortT2Adapter(PhoneContantsT2SortActivity.this, contactList);
        listView.setAdapter(adapter);
        listView.setDropListener(onDrop);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.activity_base_title_right_iv:
                confirm();
                break;
        }
    }

    private void confirm() {
        // 更新idx字段
        int len = contactList.size();
        // idx is 1-based in the list's current order, so the contact at position 0 gets idx 1 and
        // the one at position 2 gets idx 3.
        for (int i = 0; i < len; i++) {
            ContactBean bean = contactList.get(i);
            bean.idx = i + 1;
            LogUtil.e(TAG, "after sort name===" + bean.role_name + "idx====" + bean.idx);
        }
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... values) {
                finish();
            }

            @Override
            public void onFailure(Object... values) {
                showErrorCodeDialog(values);
            }
        };
        // The whole list is sent. The page closes only on success; on failure the server's reason
        // is shown and the page stays open.
        ContactHttpManager.syncPhoneToServer(userId, contactList, listener);
    }


}
