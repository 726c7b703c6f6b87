/*
 * Shows the contact list of the device user named by the "user_id" argument, with a header row
 * that adds a contact. Contacts first come from the local ContactDatabase; onResume and each
 * "contactrefresh" local broadcast then request them through ContactDataManager with a callback
 * that holds this fragment. refreshAdapter creates the adapter once and later only swaps its data.
 * Clicks open an add, edit or detail screen chosen by the contact's type and role, all with
 * request code 4097.
 */
package com.evrovan.upd.x1.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BabyDataActivity;
import com.evrovan.upd.x1.activity.ParentsInfoActivity;
import com.evrovan.upd.x1.activity.PhoneAddM1ContactsActivity;
import com.evrovan.upd.x1.activity.PhoneEditM1ContactsActivity;
import com.evrovan.upd.x1.adapter.ContactAdapter;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.dataManager.ContactDataManager;
import com.evrovan.upd.x1.database.ContactDatabase;
import com.evrovan.upd.x1.dialog.DialogUtils;
import com.evrovan.upd.x1.utils.LogUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactsListM1Fagment extends BasePageFragment implements View.OnClickListener {

    private ListView listView;
    private View headerView;
    private String userId;
    private TextView titleView;
    private MyReceiver receiver;
    private ContactAdapter adapter;
    List<ContactBean> contacts = new ArrayList<>();
    /**
     * Read from the device's watch settings; 1 shows the "intercept call closed" title text and
     * any other value the "open" text.
     */
    private int contactFilter;
    private ContactDatabase contactDb;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.phone_contacts_m1_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadArguments();
        initViews();
        setupViews();
        registerReceiver9();
    }

    public void loadArguments() {
        if (getArguments() != null) {
            // Without arguments userId stays null, and that null is passed on to the database and
            // device lookups below.
            userId = getArguments().getString("user_id");
        }
        contactDb = ContactDatabase.getInstance();
        // The local copy is shown first; onResume replaces it from the network request.
        contacts = contactDb.queryContacts(userId);
        DeviceBean device = UserInfoUtils.getDevice(userId);
        if (device != null && device.watch_setting != null) {
            contactFilter = device.watch_setting.contact_filter_closed;
        }
    }

    @SuppressLint("InflateParams")
    public void initViews() {
        titleView = (TextView) activity.findViewById(R.id.tv_contacts_title);
        listView = (ListView) activity.findViewById(R.id.listView);
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_contact, null);
        listView.addHeaderView(headerView);
    }

    private void setupViews() {
        activity.setTitleTv("通讯录");
        if (contactFilter == 1) {
            titleView.setText(R.string.phone_contactfore1_interceptcall_close);
        } else {
            titleView.setText(R.string.phone_contactfore1_interceptcall_open);
        }
        headerView.setOnClickListener(new AddContactClickListener(this));
        listView.setOnItemClickListener(new ContactItemClickListener(this));
        // The local query may give null, so an empty list is used to keep the adapter and count
        // checks working.
        if (contacts == null) {
            contacts = new ArrayList<ContactBean>();
        }
        refreshAdapter();
    }

    final void addContact() {
        // Adding is capped at 100 phone contacts as counted by ContactDatabase; at 100 or more
        // only a tip dialog shows.
        if (ContactDatabase.getPhoneContactCount(contacts) < 100) {
            Intent intent = new Intent(getActivity(), PhoneAddM1ContactsActivity.class);
            intent.putExtra("timoId", userId);
            startActivityForResult(intent, 4097);
        } else {
            DialogUtils.showTipDialog(activity, "最多添加100个电话联系人", "请删除部分电话联系人再添加", null);
        }

    }

    final void openContact(ContactBean bean) {
        Intent intent = new Intent();
        // Type 1 opens the contact editor, type 2 opens the parent or child info screen by role (2
        // or 1), and type 3 opens friend info; other types or roles do nothing.
        if (bean.contact_type == 1) {
            intent.setClass(activity, PhoneEditM1ContactsActivity.class);
            intent.putExtra("timoId", userId);
            intent.putExtra("ContactBean", bean);
            startActivityForResult(intent, 4097);
        } else if (bean.contact_type == 2) {
            if (bean.role_type == 2) {
                intent.setClass(getActivity(), ParentsInfoActivity.class);
                intent.putExtra("FromWhere", 1);
                intent.putExtra("ContactBean", bean);
                intent.putExtra("timoId", userId);
                startActivityForResult(intent, 4097);
            } else if (bean.role_type == 1) {
                intent.setClass(activity, BabyDataActivity.class);
                intent.putExtra("FromWhere", 1);
                intent.putExtra("ContactBean", bean);
                intent.putExtra("timoId", userId);
                startActivityForResult(intent, 4097);
            }
        } else if (bean.contact_type == 3) {
            // A friend bean is built from the contact and marked as a friend before it is handed
            // to the friend info page.
            TMFriendBean friend = new TMFriendBean();
            friend.user_id = bean.user_id;
            friend.name = bean.name;
            friend.phone = bean.phone;
            friend.photo = bean.photo;
            Bundle bundle = new Bundle();
            bundle.putString("user_id", userId);
            bundle.putString("Phone", bean.phone);
            bundle.putString("source", FriendFragment.FriendSource.fromContact.toString());
            bundle.putStringArrayList("ext", bean.ext);
            friend.is_friend = 1;
            bundle.putSerializable("TMFriendBean", friend);
            Navigator.friendInfo.open(activity, bundle, 1);
        }
    }

    /**
     * 注册通讯录刷新广播
     */
    private void registerReceiver9() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.contactrefresh");
        // The receiver is registered once in onActivityCreated and removed in onDestroy, so both
        // use the same instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Contacts are requested again each time the fragment resumes, including on return from
        // the screens opened with 4097.
        requestContacts();
    }

    private void requestContacts() {
        ContactsCallback refreshListener = new ContactsCallback(this);
        ContactDataManager.getContacts(userId, refreshListener);
    }

    final void refreshAdapter() {
        // The first call builds an E1-type adapter over the list; later calls hand it the current
        // list and redraw.
        if (adapter == null) {
            adapter = new ContactAdapter(getActivity(), contacts, userId);
            adapter.setType(ContactAdapter.ContactAdapterType.E1.name());
            listView.setAdapter(adapter);
        } else {
            adapter.setData(contacts);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                activity.finish();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the host activity, and the key is still passed to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the contact refresh action triggers a new request, even though the filter
            // registers only that action.
            if (intent.getAction().equals("com.evrovan.x1.tcp.action.contactrefresh")) {
                LogUtils.d("ListM1", "tcp refresh");
                requestContacts();
            }
        }
    }

}
