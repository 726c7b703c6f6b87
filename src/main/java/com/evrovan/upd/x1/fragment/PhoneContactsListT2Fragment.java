/*
 * Lists the phone contacts stored for one user. It first shows the list cached in ContactDatabase,
 * then syncs from the server on every resume and on each contactrefresh local broadcast, with
 * results passed through ContactsSyncCallback. refreshAdapter builds the ContactAdapter once and
 * afterwards only swaps its data. The list header and the item clicks lead to the add or edit
 * screen, with adding capped at 99 contacts. The title sort icon opens the sort screen with the
 * whole list.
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

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.PhoneContantsT2SortActivity;
import com.evrovan.upd.x1.activity.PhoneT2AddorEditContactActivity;
import com.evrovan.upd.x1.adapter.ContactAdapter;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.dataManager.ContactDataManager;
import com.evrovan.upd.x1.database.ContactDatabase;
import com.evrovan.upd.x1.dialog.DialogUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhoneContactsListT2Fragment extends BasePageFragment implements View.OnClickListener {

    static final String TAG = PhoneContactsListT2Fragment.class.getSimpleName();
    private MyReceiver receiver;
    private ListView listView;
    private View headerView;
    /**
     * Shared with the adapter and handed whole to the add, edit and sort screens. The database
     * result may replace it, and setupViews turns a null result into an empty list.
     */
    List<ContactBean> contacts = new ArrayList<ContactBean>();
    private ContactAdapter adapter;
    private String userId;
    private ContactDatabase database;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.phone_contacts_m1_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupViews needs listView and headerView from initListView. The header is
        // also added before refreshAdapter sets the adapter, which ListView requires on older
        // platform versions.
        loadContactsFromDb();
        initListView();
        setupViews();
        registerReceiver10();
    }

    @SuppressLint("InflateParams")
    public void initListView() {
        listView = (ListView) activity.findViewById(R.id.listView);
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_contact, null);
        listView.addHeaderView(headerView);
    }


    private void loadContactsFromDb() {
        if (getArguments() != null) {
            userId = getArguments().getString("user_id");
        }
        database = ContactDatabase.getInstance();
        contacts = database.getContactList(userId);
    }

    private void setupViews() {
        activity.setTitleTv("通讯录");
        //添加联系人
        headerView.setOnClickListener(new ContactHeaderClickListener(this));
        listView.setOnItemClickListener(new ContactItemClickListener(this));
        if (contacts == null) {
            contacts = new ArrayList<ContactBean>();
        }
        refreshAdapter();
    }

    /**
     * The sort icon appears only with two or more contacts, e.g. one contact hides it. The first
     * call creates the adapter with the T2 device type; later calls hand it the current list and
     * re-attach it if the ListView has none.
     */
    final void refreshAdapter() {
        if (contacts.size() > 1) {
            activity.setTitleRightIvVisibility(View.VISIBLE);
            activity.setTitleRightIv(R.drawable.btn_contact_sort, this);//btn_contact_sort
        } else {
            activity.setTitleRightIvVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new ContactAdapter(getActivity(), contacts, userId);
            adapter.setType(ContactAdapter.DeviceType.T2.name());
            listView.setAdapter(adapter);
        } else {
            adapter.setData(contacts);
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void registerReceiver10() {
        // This guard keeps to a single registration, matching the single unregister in onDestroy.
        if (receiver != null) {
            return;
        }
        receiver = new MyReceiver();//通讯录监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.contactrefresh");//电话联系人列表刷新
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the cached list shows first and the server
        // result follows, e.g. after returning from the add or sort screens.
        syncContacts();
    }

    private void syncContacts() {
        ContactsSyncCallback callback = new ContactsSyncCallback(this);
        ContactDataManager.getContacts(userId, callback);
    }

    /**
     * Adding is allowed while fewer than 99 contacts exist; at 99, or with a null list, the limit
     * dialog shows instead.
     */
    final void addContact() {
        if (contacts != null && contacts.size() < 99) {
            Intent intent = new Intent(activity, PhoneT2AddorEditContactActivity.class);
            intent.putExtra("timoId", userId);
            intent.putExtra("contactList", (Serializable) contacts);
            startActivity(intent);
        } else {
            DialogUtils.showTipDialog(activity, "最多添加99个电话联系人",
                    "请删除部分电话联系人再添加", null);
        }
    }

    /**
     * The edit screen receives the row position, the full list and the chosen contact.
     */
    private void openEditContact(int pos, ContactBean contact) {
        Intent intent = new Intent(activity, PhoneT2AddorEditContactActivity.class);
        intent.putExtra("idx", pos);
        intent.putExtra("timoId", userId);
        intent.putExtra("contactList", (Serializable) contacts);
        intent.putExtra("ContactBean", contact);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                activity.finish();
                break;
            case R.id.activity_base_title_right_iv:
                // Records the sort tap before opening the sort screen with the whole list.
                StatisticsUtils.trackEvent("phone", "phonecontactorder");
                Intent intent = new Intent(activity, PhoneContantsT2SortActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("ContactList", (Serializable) contacts);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, but the event still goes to the base class and its result is
        // returned.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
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
            // A contactrefresh broadcast triggers the same server sync as onResume.
            if (intent.getAction().equals("com.evrovan.x1.tcp.action.contactrefresh")) {//通讯录刷新
                syncContacts();
            }
        }
    }
}
