/*
 * Shows a device's call auto-answer master switch and, while it is on, a list of contacts with
 * their own auto-answer flags. At creation the contacts come from the local ContactDao. Each
 * onResume refetches them from the server into the same list, and the adapter is refreshed. Both
 * the master switch and each contact flag are flipped in the UI first and then sent to the server,
 * and a failure flips them back. For the master switch, the confirmed value arrives as a local
 * broadcast, which hides the syncing indicator, writes the value to the DeviceBean and shows or
 * hides the contact rows.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.AutoAnswerAdapter;
import com.evrovan.upd.x1.adapter.ContactAdapter;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AutoAnswerActivity extends BaseActivity implements View.OnClickListener {
    private String Tag = AutoAnswerActivity.class.getSimpleName();
    private String userId;
    /**
     * Local copy of the master switch. It is read from the DeviceBean at start, flipped by a tap
     * before the request is sent, reverted on request failure, and overwritten by the value in a
     * config broadcast.
     */
    private boolean switch_status;
    private ImageView autoAnswerSwitchIv; // 通话自动接听开关
    private ListView autoAnswerListView; // 联系人List
    private ContactDao contactDao; // 联系人数据库
    /**
     * This list instance is handed to the adapter when the adapter is built. Server refreshes
     * clear and refill it in place, so the adapter and the click handler keep indexing the same
     * contents.
     */
    private List<ContactBean> contactList = new ArrayList<ContactBean>(); // 联系人List
    private LayoutInflater inflater;
    private LinearLayout header_layout; // 头部布局，状态描述 开关
    private TextView switchStateDesc1_Tv, switchStateDesc2_Tv; // 状态描述
    private AutoAnswerAdapter adapter; // 联系人列表适配器
    /**
     * Indicator in the header, made visible while a master-switch change waits for the broadcast
     * that confirms it.
     */
    private RelativeLayout syncing_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_answer);
        // The order matters: initData reads userId and creates the inflater that initView uses.
        // setupView needs both the views and the contact list, and the receiver is registered once
        // the views it updates exist.
        initData();
        initView();
        setupView();
        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate, so the locally
        // stored contacts are shown first and then replaced by the server copy if the request
        // succeeds.
        getContactInfo();
    }

    public void initData() {
        userId = getIntent().getStringExtra("user_id");
        // Needs userId, which is read on the line above.
        switch_status = isAutoAnswerOpen();
        inflater = LayoutInflater.from(this);
        
        DeviceBean deviceBean = FamilyUtils.getDeviceBean(userId);

        contactDao = ContactDao.getInstance();
        // The E1 check picks which DAO query to use. Only the E1 list is filtered of contacts
        // without a phone number, and its entries are logged by name where T2 entries are logged
        // by role_name.
        if(FamilyUtils.isTimoOverE1(deviceBean.user_id)) {
            contactList = contactDao.getContactByTimoE1(userId);
            filterContact();
            for (ContactBean contactBean : contactList) {
                LogUtil.d(Tag, "contact E1 name:" + contactBean.name + ",phone:" + contactBean.phone + ",auto_answer:" + contactBean.auto_answer);
            }
        } else {
            contactList = contactDao.getContactByTimo(userId);
            for (ContactBean contactBean : contactList) {
                LogUtil.d(Tag, "contact T2 name:" + contactBean.role_name + ",phone:" + contactBean.phone +",auto_answer:" + contactBean.auto_answer );
            }
        }
    }

    public void initView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(getString(R.string.tv_auto_accept_phonecall));


        // The header holding the switch and the state texts is inflated without a parent, because
        // it becomes a ListView header instead of part of the activity layout.
        header_layout = (LinearLayout) inflater.inflate(R.layout.header_autoanswer_list, null);
        autoAnswerSwitchIv = (ImageView) header_layout.findViewById(R.id.iv_switch);
        syncing_layout = (RelativeLayout)header_layout.findViewById(R.id.synccing_layout);
        switchStateDesc1_Tv = (TextView) header_layout.findViewById(R.id.tv_desc1);
        switchStateDesc2_Tv = (TextView) header_layout.findViewById(R.id.tv_desc2);
        autoAnswerListView = (ListView) findViewById(R.id.autoAnsListView);
        // Added with isSelectable false, so it takes position 0 and ignores taps. It is added
        // before any adapter is set, which older Android versions require.
        autoAnswerListView.addHeaderView(header_layout, null, false);
    }

    public void setupView() {
        updateSwitchBtn();
        // Builds the adapter and binds it to the list on the first call. The branch below then
        // keeps it when the switch is on, or detaches it when off so that only the header remains.
        refreshContactView();

        if (switch_status) {
            autoAnswerListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            switchStateDesc1_Tv.setText(getResources().getString(R.string.autoAnswer_openstate1_desc));
            switchStateDesc2_Tv.setVisibility(View.VISIBLE);
            autoAnswerListView.setHeaderDividersEnabled(true);
        } else {
            autoAnswerListView.setAdapter(null);
            switchStateDesc1_Tv.setText(getResources().getString(R.string.autoAnswer_closestate_desc));
            switchStateDesc2_Tv.setVisibility(View.GONE);
            autoAnswerListView.setHeaderDividersEnabled(false);
        }
        autoAnswerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 is the header, so contact rows are shifted by one. A tap on the first
                // contact gives arg2 1 and index 0.
                if (arg2 > 0) {
                    ContactBean contactBean = contactList.get(arg2 - 1);
                    // 更改contactBean，然后列表状态更新，开关状态同步到服务器
                    if (contactBean.auto_answer == 0) {
                        contactBean.auto_answer = 1;
                    } else {
                        contactBean.auto_answer = 0;
                    }
                    adapter.notifyDataSetChanged();
                    setContactAutoAnswerSw(contactBean); // 联系人开关同步到服务器
                }
            }
        });
        // Only the switch image gets this listener here. The title's back icon was wired to the
        // same onClick in initView.
        autoAnswerSwitchIv.setOnClickListener(this);
    }

    public void updateSwitchBtn() {
        if (switch_status) {
            autoAnswerSwitchIv.setImageResource(R.drawable.on);
        } else {
            autoAnswerSwitchIv.setImageResource(R.drawable.off);
        }
    }

    /**
     * 获取自动接听开关状态
     *
     * @return true:自动接听打开
     */
    public boolean isAutoAnswerOpen() {
        DeviceBean deviceBean = FamilyUtils.getDeviceBean(userId);
        // Any value other than 1 counts as off.
        return deviceBean.watch_setting.auto_answer_call == 1;
    }

    /**
     * 设置自动接听开关
     *
     * @param switchStatus true:自动接听打开
     */
    public void setAutoAnswerOpen(boolean switchStatus) {
        DeviceBean deviceBean = FamilyUtils.getDeviceBean(userId);
        if (switchStatus) {
            // Stores the value on the DeviceBean returned for userId, so a later isAutoAnswerOpen
            // returns it.
            deviceBean.watch_setting.auto_answer_call = 1;
        } else {
            deviceBean.watch_setting.auto_answer_call = 0;
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.iv_switch:
                setSwitchStatus();
                break;
        }
    }

    private void setSwitchStatus() {
        // Flipped before the request so the request carries the new value. The failure callback
        // flips it back.
        switch_status = !switch_status;
        updateSwitchBtn();
        // 0 makes timoConfigSet show the syncing indicator and revert the switch on failure. This
        // is the only call site.
        timoConfigSet(0); // 设置TIMO自动接听总开关
        LogUtil.d(Tag,"setSwitch-open?:" + switch_status);
    }

    /**
     * 刷新联系人列表
     */
    private void refreshContactView() {
        // The first call builds the adapter over contactList, picks the E1 or T2 source from the
        // same check used elsewhere, and binds it. Later calls pass the list again and redraw.
        if (adapter == null) {
            adapter = new AutoAnswerAdapter(this, contactList, userId);
            adapter.setPageType(ContactAdapter.PageType.AutoAnswerView);
            if(FamilyUtils.isTimoOverE1(userId)) {
                adapter.setScoureFrom(ContactAdapter.SourceFrom.E1.name());
            } else {
                adapter.setScoureFrom(ContactAdapter.SourceFrom.T2.name());
            }
            autoAnswerListView.setAdapter(adapter);
        } else {
            adapter.setList(contactList);
            adapter.notifyDataSetChanged();
        }
    }
    
    private void getContactInfo() {
    	if(FamilyUtils.isTimoOverE1(userId)) {
    		getContactInfoForTimoOverE1();
    	}else {
    		getContactInfoForT2();
    	}    			
    }

    // 用于过滤掉电话号码为空的联系人
    public void filterContact(){
        List<ContactBean> delList = new ArrayList<ContactBean>();
        if(contactList!=null){
            for (int i=0;i<contactList.size();i++){
                ContactBean bean = contactList.get(i);
                if (bean.phone==null || bean.phone.equals("")){
                    delList.add(bean);
                }
            }
        }
        contactList.removeAll(delList);
    }

    // 获取网络联系人数据
    private void getContactInfoForTimoOverE1() {
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                // The contents are cleared and refilled instead of replacing the list, keeping the
                // reference the adapter holds.
                if (contactList == null) {
                    contactList = new ArrayList<ContactBean>();
                } else {
                    contactList.clear();
                }
                List<ContactBean> list = (List<ContactBean>) objects[0];
                if (list != null) {
                    contactList.addAll(list);
                }
                // Same phone filter as the local E1 load, then the adapter is refreshed.
                filterContact();
                refreshContactView();
                List<ContactBean> _list = list;
                for (ContactBean contactBean : _list) {
                    LogUtil.d(Tag, "contact from server,name:" + contactBean.name + ",type:" + contactBean.contact_type+",auto_answer:"+contactBean.auto_answer);
                }
            }

            // On failure the list keeps its previous contents.
            @Override
            public void onFailure(Object... objects) {

            }
        };
        ContactHttpManager.getTimocontact(userId, listener);
    }
    
    // 获取网络联系人数据（T2）
    private void getContactInfoForT2() {
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                if (contactList == null) {
                    contactList = new ArrayList<ContactBean>();
                } else {
                    contactList.clear();
                }
                List<ContactBean> list = (List<ContactBean>) objects[0];
                if (list != null) {
                    contactList.addAll(list);
                }
                // T2 contacts are shown without the phone filter.
                refreshContactView();
                List<ContactBean> _list = list;
                for (ContactBean contactBean : _list) {
                    LogUtil.d(Tag, "contact T2 from server,name:" + contactBean.role_name + ",type:" + contactBean.contact_type + ",auto_answer:" + contactBean.auto_answer);
                }
            }

            @Override
            public void onFailure(Object... objects) {

            }
        };
        ContactHttpManager.getTimo2Contact(userId, listener);
    }    

    // 自动接听总开关
    private void timoConfigSet(final int isTest) {
    	// Any isTest other than 0 skips both the indicator and the revert on failure.
    	if(isTest == 0) {
    		syncing_layout.setVisibility(View.VISIBLE);
    	}
        // Sends the setting key with 1 for on and 0 for off.
        OtherFunctionHttpManager.TimoConfigSet("auto_answer_call", switch_status ? 1 : 0, userId, isTest, new HttpListener() {

            @Override
            public void onSuccess(Object... objects) {
                // Success only logs. The indicator stays visible until the config broadcast
                // arrives.
                LogUtil.d( " set auto_answer_call success!, isOpen? " + switch_status );
            }

            @Override
            public void onFailure(Object... objects) {
                // Undoes the flip made in setSwitchStatus and restores the switch image before the
                // error dialog and hiding the indicator.
                if(isTest == 0) {
	                switch_status = !switch_status;
	                updateSwitchBtn();
                }
                LogUtil.d(" set auto_answer_call failure, now SWitchState: " + switch_status );
                showErrorCodeDialog(objects);
                if(isTest == 0) {
                	syncing_layout.setVisibility(View.GONE);
                }
            }
        });
    }

    // 联系人 自动接听开关
    public void setContactAutoAnswerSw(ContactBean contactBean) {
    	if(FamilyUtils.isTimoOverE1(userId)) {
    		setContactAutoAnswerSw4TimoOverE1(contactBean);
    	} else {
    		setContactAutoAnswerSw4TimoT2Series(contactBean);
    	}
    }
    // 联系人 自动接听开关 Timo Over E1
    public void setContactAutoAnswerSw4TimoOverE1(final ContactBean contactBean) {
        // The E1 path sends the single changed contact.
        ContactHttpManager.updateContactAutoAnswerSwitch(this, userId, contactBean, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onFailure(Object... objects) {
                showErrorCodeDialog(objects);
                // 如果同步服务器数据失败 更改contactBean状态，更改UI
                if (contactBean.auto_answer == 1) {
                    contactBean.auto_answer = 0;
                } else {
                    contactBean.auto_answer = 1;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
    // 联系人 自动接听开关 T2 系列
    public void setContactAutoAnswerSw4TimoT2Series(final ContactBean contactBean) {
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onFailure(Object... objects) {
                showErrorCodeDialog(objects);
                // Same reversal as the E1 path: a flag of 1 becomes 0, and any other value becomes
                // 1.
                contactBean.auto_answer = (contactBean.auto_answer == 1) ? 0 : 1;
                adapter.notifyDataSetChanged();
            }
        };
        // The T2 path sends the whole contactList, in which the tapped contact already holds its
        // flipped flag.
        ContactHttpManager.syncPhoneToServer(userId, contactList, listener); // 联系人列表同步到服务器
    }
    
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Config broadcasts update the master switch. Contact-refresh broadcasts are received
            // but do nothing.
            if (action.equals("com.evrovan.x1.tcp.action.timoconfig")) {
            	// 接受到Tcp 72 服务器返回的数据
            	TimoConfigInfoBean timoConfigInfo = (TimoConfigInfoBean)intent.getSerializableExtra(TimoConfigInfoBean.class.getSimpleName());
            	// Only config for this screen's device is applied. Its baby id is compared with
            	// userId parsed as a long, so userId must be numeric here.
            	if(!Utils.isEmpty(userId) && (timoConfigInfo.getBaby_id() == Long.parseLong(userId))) {
                        LogUtil.d(Tag, "tcp 72 返回了数据 auto_answer_call:" + timoConfigInfo.setting.auto_answer_call);
                        syncing_layout.setVisibility(View.GONE);
                        boolean switchStatus = (timoConfigInfo.setting.auto_answer_call==1)?true:false;
                        switch_status = switchStatus;
                        // Keeps the DeviceBean in step, so isAutoAnswerOpen matches what is shown.
                        setAutoAnswerOpen(switchStatus); // 对应的儿童用户数据同步到最新
                        updateSwitchBtn();
                        if (switchStatus) {
                            autoAnswerListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            switchStateDesc1_Tv.setText(getResources().getString(R.string.autoAnswer_openstate1_desc));
                            switchStateDesc2_Tv.setVisibility(View.VISIBLE);
                            autoAnswerListView.setHeaderDividersEnabled(true);
                            // When the switch is confirmed on, contacts are fetched again so the
                            // revealed list is current.
                            getContactInfo();
                        } else {
                            autoAnswerListView.setAdapter(null);
                            switchStateDesc1_Tv.setText(getResources().getString(R.string.autoAnswer_closestate_desc));
                            switchStateDesc2_Tv.setVisibility(View.GONE);
                            autoAnswerListView.setHeaderDividersEnabled(false);
                        }
            	}
            }else if(action.equals("com.evrovan.x1.tcp.action.contactrefresh")) {

            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        filter.addAction("com.evrovan.x1.tcp.action.contactrefresh");
        // A LocalBroadcastManager registration receives only broadcasts sent through the same
        // manager inside this app.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver cannot touch views of a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
