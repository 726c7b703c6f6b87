/*
 * Shows one user's contacts in a ListView, with a tappable header row for adding a contact. The
 * list is first read from ContactDao, then replaced from ContactHttpManager on each resume and on
 * each local "contactrefresh" broadcast. onActivityCreated runs initData, initView, setupView and
 * registerReceiver in that order. The single contactList field is shared by the adapter, the click
 * handlers and the HTTP callback. It is also passed as a Serializable extra to the add/edit and
 * sort activities.
 */
package com.evrovan.upd.x1.fragment.phone;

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
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.phone.PhoneContantsT2SortActivity;
import com.evrovan.upd.x1.activity.phone.PhoneT2AddorEditContactActivity;
import com.evrovan.upd.x1.adapter.ContactAdapter;
import com.evrovan.upd.x1.adapter.PhoneContactsListT2Adapter;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */
public class PhoneContactsListT2Fragment extends BasePageFragment implements View.OnClickListener {
    private static final String TAG = "PhoneContactsListT2Fragment";
    /**
     * Used by addContact: adding is allowed only while the list holds fewer than this many
     * entries.
     */
    private static final int MaxAddContactsNumber = 99;

    private ListView listView;
    private View headerView;
    /**
     * The adapter gets this list on its first refresh. The HTTP callback clears and refills it in
     * place.
     */
    private List<ContactBean> contactList = new ArrayList<>();
    private ContactDao contactDao;
    private PhoneContactsListT2Adapter adapter;
    private MyReceiver mReceiver;
    /**
     * Read from the "user_id" argument and stays null without arguments. It is passed unchanged to
     * the DAO, the HTTP request and every started activity.
     */
    private String userId;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.phone_contacts_t2_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData and initView must run before setupView, because setupView reads contactList and
        // sets listeners on listView and headerView.
        initData();
        initView();
        setupView();
        registerReceiver();
    }

    @SuppressLint("InflateParams")
    public void initView() {
        // Views are looked up through the host activity, so this relies on the fragment's layout
        // being in the activity's view hierarchy by onActivityCreated.
        listView = (ListView) caller.findViewById(R.id.listView);
        headerView = LayoutInflater.from(caller).inflate(R.layout.header_contact, null);
        // The header takes ListView position 0, which is why the item click handler subtracts one.
        listView.addHeaderView(headerView);
    }

    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("user_id");
        }
        contactDao = ContactDao.getInstance();
        contactList = contactDao.getContactByTimo(userId);
    }

    private void setupView() {
        caller.setTitleTv("\u901a\u8baf\u5f55");

        //添加联系人
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addContact();
            }
        });

        //编辑联系人
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Example: tapping the first contact gives position 1 and index 0. Tapping the
                // header gives index -1, which the range check skips. editContact receives the raw
                // position, not the index.
                int index = position - 1;
                if (index >= 0 && index < contactList.size()) {
                    ContactBean bean = contactList.get(index);
                    editContact(position, bean);
                }
            }
        });

        // The DAO result may be null. Replacing it keeps the size calls in refreshContactView and
        // addContact working.
        if (contactList == null) {
            contactList = new ArrayList<>();
        }

        refreshContactView();
    }

    //刷新显示联系人列表
    private void refreshContactView() {
        // With zero or one contact there is nothing to reorder, so the sort button is hidden. With
        // two or more it is shown, and its clicks go to this fragment's onClick.
        if (contactList.size() > 1) {
            caller.setTitleRightIvVisibility(View.VISIBLE);
            caller.setTitleRightIv(R.drawable.btn_contact_sort, this);
        } else {
            caller.setTitleRightIvVisibility(View.GONE);
        }

        // The adapter is created once; later refreshes hand it the list, bind it again to a
        // recreated ListView, and notify.
        if (adapter == null) {
            adapter = new PhoneContactsListT2Adapter(getActivity(), contactList, userId);
            adapter.setScoureFrom(ContactAdapter.SourceFrom.T2.name());
            listView.setAdapter(adapter);
        } else {
            adapter.setList(contactList);
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void registerReceiver() {
        // Keeps a repeated call from registering a second receiver for the same action.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.contactrefresh");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, which includes returning from the add/edit and sort screens.
        getContactsInfo();
    }

    private void getContactsInfo() {
        HttpListener l = new HttpListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... args) {
                // Clearing first means a null or empty result leaves an empty list. onFailure does
                // nothing, so the current list stays as it was.
                contactList.clear();
                List<ContactBean> list = (List<ContactBean>) args[0];
                if (list != null && list.size() > 0) {
                    contactList.addAll(list);
                }

                for (int i = 0; i < contactList.size(); i++) {
                    LogUtil.d(TAG, "contact name :" + contactList.get(i).name + ",userId:" + contactList.get(i).user_id);
                }
                refreshContactView();
                Utils.setLog("contactList.size 1111_2:" + contactList.size());
            }

            @Override
            public void onFailure(Object... response) {
            }
        };

        // The result arrives asynchronously in the listener, which expects args[0] to be a List of
        // ContactBean.
        ContactHttpManager.getTimo2Contact(userId, l);
    }


    //添加联系人
    private void addContact() {
        // Example: with 98 contacts the add screen opens. With 99, the limit dialog is shown
        // instead.
        if ((contactList != null) && (contactList.size() < MaxAddContactsNumber)) {
            Intent intent = new Intent(caller, PhoneT2AddorEditContactActivity.class);
            intent.putExtra("timoId", userId);
            // The current list goes along with the user id under "timoId", so the add screen has
            // the existing contacts.
            intent.putExtra("contactList", (Serializable) contactList);
            startActivity(intent);
        } else {
            CommonDialog.showKnowDialogNoLine(caller, "\u6700\u591a\u6dfb\u52a099\u4e2a\u7535\u8bdd\u8054\u7cfb\u4eba",
                    "\u8bf7\u5220\u9664\u90e8\u5206\u7535\u8bdd\u8054\u7cfb\u4eba\u518d\u6dfb\u52a0", null);
        }
    }

    //编辑联系人
    private void editContact(int idx, ContactBean bean) {
        Intent intent = new Intent(caller, PhoneT2AddorEditContactActivity.class);
        // This is the ListView position, one more than the contact's index in contactList.
        intent.putExtra("idx", idx);
        intent.putExtra("timoId", userId);
        intent.putExtra("contactList", (Serializable) contactList);
        intent.putExtra("ContactBean", bean);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The right image is registered with this listener in refreshContactView, and only when
        // there is more than one contact.
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            case R.id.activity_base_title_right_iv:
                TracLog.opClick("phone", "phonecontactorder");
                Intent intent = new Intent(caller, PhoneContantsT2SortActivity.class);
                intent.putExtra("user_id", userId);
                // The key here is "ContactList" with a capital C, unlike the "contactList" key
                // used for the add/edit screen.
                intent.putExtra("ContactList", (Serializable) contactList);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            caller.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver, which is called from onActivityCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A matching action triggers the same HTTP reload that onResume does.
            if (intent.getAction().equals("com.evrovan.x1.tcp.action.contactrefresh")) {
                getContactsInfo();
            }
        }
    }

}
