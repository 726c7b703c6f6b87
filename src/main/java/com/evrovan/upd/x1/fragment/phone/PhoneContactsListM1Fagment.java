/*
 * Lists a watch's phone contacts for the device id passed as "user_id". The list is filled first
 * from the local ContactDao, then refreshed from the server on every resume and whenever a local
 * broadcast with the contact-refresh action arrives. The header text depends on the device's
 * contact_filter_closed setting. Tapping add opens the add screen unless the contact limit is
 * reached. edit opens a different screen depending on the contact's contact_type and role_type.
 * The receiver registered in onActivityCreated is unregistered in onDestroy.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BabyDataActivity;
import com.evrovan.upd.x1.activity.ParentsInfoActivity;
import com.evrovan.upd.x1.activity.phone.PhoneAddM1ContactsActivity;
import com.evrovan.upd.x1.activity.phone.PhoneEditM1ContactsActivity;
import com.evrovan.upd.x1.adapter.ContactAdapter;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.fragment.friends.FriendFragment;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/** 电话手表
 *显示E1 电话本列表
 */
public class PhoneContactsListM1Fagment extends BasePageFragment implements View.OnClickListener {
    /**
     * Upper bound compared with ContactDao.getPhoneContacts(contactList) before the add screen is
     * opened. It is also shown in the limit dialog text.
     */
    public static final  int MaxAddContactsNumber=100;
    private TextView tv_contacts_title;
    private ListView listView;
    private ContactAdapter adapter;
    private LinearLayout mllAdd;
    private ContactDao contactDao;
    private String userId; //当前bindId
    private MyReceiver mReceiver;
    private List<ContactBean> contactList = new ArrayList<>();
    /**
     * Request code for both the add and the edit activities.
     */
    private static final int REQUEST_CODE_ADD = 4097;//添加新的电话联系人
    /**
     * Copied from contact_filter_closed. A value of 1 selects the "close" header text; anything
     * else, including the default 0 when the device or its settings are missing, selects "open".
     */
    private int switch_status;


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.phone_contacts_m1_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs first because setupView reads switch_status and contactList. The receiver
        // is registered last, after the views exist.
        initData();
        initView();
        setupView();
        registerReceiver();
    }

    public void initData() {
        if (getArguments() != null) {
            userId = getArguments().getString("user_id");
        }
        contactDao = ContactDao.getInstance();
        // The locally stored contacts are shown at once. onResume then replaces them with the
        // server copy.
        contactList = contactDao.getContactByTimoE1(userId);
        DeviceBean deviceBean = FamilyUtils.getDeviceBean(userId);
        if (deviceBean != null && deviceBean.watch_setting != null) {
            switch_status = deviceBean.watch_setting.contact_filter_closed;
        }

    }

    @SuppressLint("InflateParams")
    public void initView() {
        tv_contacts_title = (TextView) caller.findViewById(R.id.tv_contacts_title);
        listView = (ListView) caller.findViewById(R.id.listView);
        mllAdd = (LinearLayout)caller.findViewById(R.id.mllAdd);

    }

    private void setupView() {
        caller.setTitleTv(getResources().getString(R.string.tv_phone_address));
        caller.setBackGroundColor(0xfff2f1f5);
        if (switch_status == 1) {
            tv_contacts_title.setText(R.string.phone_contactfore1_interceptcall_close);
        } else {
            tv_contacts_title.setText(R.string.phone_contactfore1_interceptcall_open);
        }
        mllAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();
            }
        });

        // The DAO may return null, and the adapter needs a list instance.
        if (contactList == null) contactList = new ArrayList<>();
        refreshContactView();
    }

    private void add() {


            // Below the limit the add screen opens with the device id. At or above it, a dialog
            // asks the user to delete contacts first.
            if (ContactDao.getPhoneContacts(contactList) < MaxAddContactsNumber) {
                Intent intent = new Intent(getActivity(), PhoneAddM1ContactsActivity.class);
                intent.putExtra("timoId", userId);
                startActivityForResult(intent, REQUEST_CODE_ADD);
            } else {
                CommonDialog.showKnowDialogNoLine(caller, "最多添加"+MaxAddContactsNumber+"个电话联系人", "请删除部分电话联系人再添加", null);
            }
    }


    /**
     * Chooses the target from contact_type: 1 opens the contact editor, 2 opens parent info or the
     * baby's profile depending on role_type, and 3 opens the friend info page. Any other
     * combination does nothing.
     */
    public void edit(ContactBean bean) {
        Intent intent = new Intent();
        if (bean.contact_type == 1) {//联系人

            intent.setClass(caller, PhoneEditM1ContactsActivity.class);
            intent.putExtra("timoId", userId);
            intent.putExtra("ContactBean", bean);
            startActivityForResult(intent, REQUEST_CODE_ADD);
        } else if (bean.contact_type == 2) {
            if (bean.role_type == 2) {
                intent.setClass(getActivity(), ParentsInfoActivity.class);
                intent.putExtra("FromWhere", 1);
                intent.putExtra("ContactBean", bean);
                intent.putExtra("timoId", userId);
                startActivityForResult(intent, REQUEST_CODE_ADD);
            } else if (bean.role_type == 1) {//1 主账号 2附属账号 3 普通 4 游客 5 陌生成员(非本人直接关注者)
                // user_id is turned into a String for the device lookup, and the resulting member
                // is handed to BabyDataActivity.
                UserInfo.Member member = UserInfo.getMember(FamilyUtils.getDeviceBean(bean.user_id + ""));
                Intent intent1 = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("member", member);
                intent1.putExtras(bundle);
                intent1.setClass(mContext, BabyDataActivity.class);
                startActivity(intent1);

            }
        } else if (bean.contact_type == 3) {
            // Rebuilds a friend record from the contact, marks it as a friend, and tags the source
            // as fromContact, so the friend page opens as seen from the phone book.
            TMFriendBean tmFriendBean = new TMFriendBean();
            tmFriendBean.user_id = bean.user_id;
            tmFriendBean.name = bean.name;
            tmFriendBean.phone = bean.phone;
            tmFriendBean.photo = bean.photo;
            Bundle bundle = new Bundle();
            bundle.putString("user_id", userId);
            bundle.putString("Phone", bean.phone);
            bundle.putString("source", FriendFragment.ActionType.fromContact.toString());
            bundle.putStringArrayList("ext", bean.ext);
            tmFriendBean.is_friend = 1;
            bundle.putSerializable("TMFriendBean", tmFriendBean);
            EasyPageManager.friendInfoNew .showMyPage(caller,bundle,1);
        }
    }

    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // Must match the action checked in onReceive.
        filter.addAction("com.evrovan.x1.tcp.action.contactrefresh");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    public class MyReceiver extends BroadcastReceiver {

        public MyReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A matching broadcast triggers the same server fetch that onResume performs.
            if (intent.getAction().equals("com.evrovan.x1.tcp.action.contactrefresh")) {
                LogUtil.e("ListM1", "tcp refresh");
                getContactInfo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so changes made in the add or edit screens appear on return.
        getContactInfo();
    }

    private void getContactInfo() {
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... args) {

                // The existing list is cleared and refilled in place instead of replaced, so the
                // adapter keeps working on the same instance. On failure the current list stays as
                // it is.
                if (contactList == null) contactList = new ArrayList<>();
                else contactList.clear();

                List<ContactBean> list = (List<ContactBean>) args[0];
                if (list != null) {
                    contactList.addAll(list);
                }
                refreshContactView();

            }

            @Override
            public void onFailure(Object... args) {

            }
        };
        ContactHttpManager.getTimocontact(userId, httpListener);

    }

    private void refreshContactView() {
        // The adapter is created once with the E1 source. Later refreshes only hand it the current
        // list before redrawing.
        if (adapter == null) {
            adapter = new ContactAdapter(this, contactList, userId);
            adapter.setScoureFrom(ContactAdapter.SourceFrom.E1.name());
        } else {
            adapter.setList(contactList);
        }
        adapter.refreshView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_base_title_left_iv) {
            caller.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The back key finishes the host activity, and the base class result is still
            // returned.
            caller.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver, so the broadcasts stop reaching this destroyed fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

}
