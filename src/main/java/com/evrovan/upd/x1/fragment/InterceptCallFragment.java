/*
 * Shows the blocked-incoming-call screen for one watch user. The arguments supply the user id and
 * the current switch value, and the local contact and recent-call tables fill a list of blocked
 * calls under a header that holds the on/off switch. Only recent calls whose in-type is 3 are
 * kept, and each is flagged by whether its number now matches a contact's main or extra number.
 * Switch changes go out through FilterSettingsManager. A local config broadcast for the same user
 * then brings the value back, hides the syncing indicator and redraws the screen. Value 1 hides
 * the list; any other value shows the blocked calls or an empty view.
 */
package com.evrovan.upd.x1.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.config.ApiConstants;
import com.evrovan.upd.x1.activity.PhoneAddM1ContactsActivity;
import com.evrovan.upd.x1.activity.PhoneT2AddorEditContactActivity;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.RecentBean;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.dataManager.FilterSettingsManager;
import com.evrovan.upd.x1.database.ContactDatabase;
import com.evrovan.upd.x1.database.RecentCallDatabase;
import com.evrovan.upd.x1.dialog.DialogUtils;
import com.evrovan.upd.x1.http.HttpClient;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 拦截陌生人来电
 */
public class InterceptCallFragment extends BasePageFragment implements View.OnClickListener {

    /**
     * Header row added to the list; it carries the switch, the syncing indicator and the
     * description, so these scroll with the records.
     */
    private LinearLayout headerView;
    private LinearLayout emptyView;
    private ListView listView;
    private TextView descText;
    private ImageView switchImage;
    RelativeLayout syncingLayout;

    /**
     * Value of the contact_filter_closed setting; 1 hides the record list and shows the off icon,
     * any other value shows the list and the on icon.
     */
    int switchStatus;
    String userId;
    private ContactDatabase contactDatabase;
    /**
     * Built in loadArguments around the recentCalls field itself, so refilling that list in place
     * is enough before notifyDataSetChanged; it stays null when no arguments were passed.
     */
    RecentCallAdapter adapter;
    private HttpClient httpClient = new HttpClient();
    /**
     * Filtered records shown by the adapter; it is cleared and refilled rather than replaced, so
     * the adapter keeps the same reference.
     */
    List<RecentBean> recentCalls = new ArrayList<RecentBean>();
    /**
     * Replaced on each loadContacts call; used for number matching and handed to the contact
     * screens.
     */
    private List<ContactBean> contacts = new ArrayList<ContactBean>();
    private MyReceiver callReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.fragment_intercept_call, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views come first, then the arguments build the adapter, and setupTitleAndList needs
        // both; the receiver is registered before the silent startup sync (type 1) so later config
        // broadcasts are caught.
        initHeaderViews();
        loadArguments();
        setupTitleAndList();
        registerCallReceiver();
        syncSwitchStatus(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Contacts are reread because a number may have been added in a screen started from
        // addContactFromRecord; each record's flag is recomputed and the list redrawn before the
        // server request.
        loadContacts(contactDatabase);
        for (RecentBean call : recentCalls) {
            call.isNowInContact = isInContacts(call.getPhone());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        requestRecentCalls(userId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onActivityCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callReceiver);
    }

    public void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            userId = arguments.getString("user_id");
            switchStatus = arguments.getInt("switch_status");
            // Contacts must be loaded before filtering, since filterRecentCalls marks each record
            // through isInContacts.
            contactDatabase = ContactDatabase.getInstance();
            loadContacts(contactDatabase);

            RecentCallDatabase dbHelper = RecentCallDatabase.getInstance();
            // This local list shadows the field; filterRecentCalls copies the matching entries
            // into the field.
            List<RecentBean> recentCalls = dbHelper.queryRecentCalls(userId);
            filterRecentCalls(recentCalls);
            adapter = new RecentCallAdapter(activity, this.recentCalls);
        }
    }

    public void initHeaderViews() {
        // Inflated without a parent because the ListView takes it as a header; the list and the
        // empty view are looked up in the activity's layout.
        headerView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.header_intercept_call, null);
        switchImage = (ImageView) headerView.findViewById(R.id.iv_switch);
        syncingLayout = (RelativeLayout) headerView.findViewById(R.id.rl_syncing);
        descText = (TextView) headerView.findViewById(R.id.tv_desc);
        listView = (ListView) this.activity.findViewById(R.id.interceptCallList);
        emptyView = (LinearLayout) this.activity.findViewById(R.id.ll_emptyView);

        // The header is added before any adapter is set, which older ListView versions require.
        listView.addHeaderView(headerView);
    }

    public void setupTitleAndList() {
        activity.setTitleLeftIv(R.drawable.btn_left, this);
        activity.setTitleTv("拦截陌生人来电");


        updateSwitchImage();

        // adapter may be null here when arguments were missing; updateView then sets or clears it
        // again according to the switch.
        listView.setAdapter(adapter);
        updateView();
    }

    public void updateSwitchImage() {
        // 更新开关图标
        if (switchStatus == 1) {
            switchImage.setImageResource(R.drawable.off);
        } else {
            switchImage.setImageResource(R.drawable.on);
        }
    }

    public void loadContacts(ContactDatabase contactDatabase) {
        // M1 devices read family contacts and other devices read user contacts, both keyed by
        // userId.
        if (UserInfoUtils.isM1Device(userId)) {
            contacts = contactDatabase.queryFamilyContacts(userId);
        } else {
            contacts = contactDatabase.queryUserContacts(userId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                this.activity.finish();
                break;
            case R.id.iv_switch:
                onSwitchClick();
                break;
        }
    }

    public void onSwitchClick() {
        // Leaving state 1 goes through the confirm dialog, whose callback holds this fragment;
        // from any other state the switch flips at once.
        if (switchStatus == 1) {
            showEnableDialog();
        } else {
            toggleSwitch();
        }
    }

    private void showEnableDialog() {
        String petTonUserName  = UserInfoUtils.getUserName(userId);
        EnableInterceptCallback callback = new EnableInterceptCallback(this);
        String title = "开启\"自动拦截陌生来电\"?";
        // The message names the user and warns that without caller ID on the phone card, every
        // incoming call would be treated as unknown and blocked.
        String msg = "若您在" + petTonUserName + "的手机卡未开通【来电显示】时开启自动拦截，糖猫手表将无法识别来电号码是否安全，从而将所有来电都当成‘陌生来电’拦截。建议您确认手机卡已开通【来电显示】后，再开启自动拦截。";
        String leftBtnTitle = "取消";
        String rightBtnTitle = "开启";
        DialogUtils.showConfirmDialog(this.activity, title, msg, leftBtnTitle, rightBtnTitle, callback, 3);
    }

    private void registerCallReceiver() {
        callReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callReceiver, filter);
    }

    final void updateView() {
        // State 1 detaches the adapter so only the header with its fixed description remains.
        // Otherwise the adapter is reattached and either the empty view or the "blocked calls"
        // caption shows; for example, zero kept records gives the empty view.
        if (switchStatus == 1) {
            // 更新标题
            descText.setVisibility(View.VISIBLE);
            descText.setText(R.string.interceptcalling_desc);
            // 更新列表
            listView.setAdapter(null);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setAdapter(adapter);
            if (recentCalls == null || recentCalls.size() == 0) {
                descText.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                descText.setVisibility(View.VISIBLE);
                descText.setText("被拦截的来电");
                emptyView.setVisibility(View.GONE);
            }
        }

    }

    private void requestRecentCalls(String userId) {
        // Without a network only a toast appears and the list keeps its local data; otherwise the
        // token and user id are sent, and SyncCallback receives this fragment, the URL and the
        // user id.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("token", UserSessionManager.getToken());
            params.put("user_id", userId);

            httpClient.request(ApiConstants.RECENT_CALLS_URL, params,
                    new SyncCallback(this, activity, ApiConstants.RECENT_CALLS_URL, true, userId));
        }
    }

    private void filterRecentCalls(List<RecentBean> calls) {
        // 先清空
        recentCalls.clear();
        // 再过滤
        if (calls != null) {
            for (RecentBean call : calls) {
                if (call.getIn() == 3) {
                    call.isNowInContact = isInContacts(call.getPhone());
                    recentCalls.add(call);
                }
            }
        }
    }

    final void toggleSwitch() {
        // Flips between 1 and 0, and any other starting value becomes 1; the icon changes at once,
        // before the server reports back.
        if (switchStatus == 1)
            switchStatus = 0;
        else
            switchStatus = 1;

        updateSwitchImage();
        syncSwitchStatus(0);
    }

    private void syncSwitchStatus(int syncType) {
        // 0 表示用户点击触发，需要显示同步中状态
        if (syncType == 0) {
            this.syncingLayout.setVisibility(View.VISIBLE);
        }

        String key = "contact_filter_closed";
        FilterSettingsManager.updateFilter(key, switchStatus, userId, syncType, new FilterSwitchCallback(this, syncType));
    }

    // 通过拦截记录增加联系人
    public void addContactFromRecord(RecentBean recent) {
        //判断是否是M1设备
        if (UserInfoUtils.isM1Device(userId)) {
            // M1 devices are capped at 100 phone contacts: with 99 counted, the add screen opens
            // prefilled with the number; with 100, a warning is shown instead.
            if (ContactDatabase.countContacts(contacts)  < 100) {
                Intent it = new Intent(this.getActivity(), PhoneAddM1ContactsActivity.class);
                it.putExtra("timoId", userId);
                it.putExtra("defaultPhoneNumber", recent.phone);
                startActivity(it);
            } else {
                DialogUtils.showWarningDialog(activity, "最多添加100个电话联系人", "请删除部分电话联系人再添加", null);
            }
        } else {
            Intent it = new Intent(this.activity, PhoneT2AddorEditContactActivity.class);
            it.putExtra("timoId", userId);
            // Other devices get the whole contact list as a Serializable extra, so the list object
            // itself has to be serializable.
            it.putExtra("contactList", (Serializable) contacts);
            it.putExtra("defaultPhoneNumber", recent.phone);
            startActivity(it);
        }
    }

    public boolean isInContacts(String phoneNum) {
        // Matches by exact string equality against each contact's main number and every entry of
        // its ext list; a null list or no match gives false.
        if (contacts != null) {
            for (ContactBean contact : contacts) {
                if (contact.phone.equals(phoneNum)) {
                    return true;
                }

                for (String ext : contact.ext) {
                    if (ext.equals(phoneNum))
                        return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only config broadcasts whose baby id equals the numeric userId are applied; the
            // empty check keeps Long.parseLong from running on an empty id.
            if (action.equals("com.evrovan.x1.tcp.action.timoconfig")) {
                TimoConfigInfoBean configInfoMessageBean = (TimoConfigInfoBean) intent.getSerializableExtra("TimoConfigInfoBean");

                if (!Utils.isEmpty(userId) && configInfoMessageBean.getBaby_id() == Long.parseLong(userId)) {
                    // The broadcast value replaces the local one, so the syncing row of any
                    // pending user change is hidden and the screen is redrawn.
                    switchStatus = configInfoMessageBean.setting.contact_filter_closed;
                    updateSwitchImage();
                    syncingLayout.setVisibility(View.GONE);
                    // 更新 UI
                    updateView();
                }
            }
        }
    }

    /**
     * Binds blocked-call records to rows with a recycled ViewHolder; each row's add button
     * reflects isNowInContact.
     */
    public class RecentCallAdapter extends BaseAdapter {

        private Context context;
        private List<RecentBean> records;

        public class ViewHolder {
            TextView phoneText;
            TextView timeText;
            TextView addButton;
        }

        public RecentCallAdapter(Context context, List<RecentBean> records) {
            this.records = records;
            this.context = context;
        }

        public void setRecords(List<RecentBean> records) {
            this.records = records;
        }

        @Override
        public int getCount() {
            return (records != null) ? records.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns a newly inflated row view for the position rather than the record, built
            // with no recycled view and no parent.
            return this.getViewAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids are only stable while the list order stays the same.
            return position;
        }

        public View getViewAt(int position) {
            return this.getView(position, null, null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentView) {
            // Rows are recycled, so the listener and every button property are set on each bind;
            // otherwise a reused row would keep another record's state.
            RecentBean recent = records.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_phone_record, null);
                viewHolder = new ViewHolder();
                viewHolder.addButton = (TextView) convertView.findViewById(R.id.btn_add2Contact);
                viewHolder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_timeStamp);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 按钮操作
            viewHolder.addButton.setOnClickListener(new AddContactClickListener(this, recent));

            // 更新按钮状态
            if (recent.isNowInContact) {
                viewHolder.addButton.setVisibility(View.VISIBLE);
                viewHolder.addButton.setText("已添加");

                viewHolder.addButton.setTextColor(Color.parseColor("#999999"));
                viewHolder.addButton.setBackgroundResource(R.drawable.chat_gray_btn);
                // Numbers already in contacts get a grey, disabled button, so the add action
                // cannot start again for them.
                viewHolder.addButton.setEnabled(false);
            } else {
                viewHolder.addButton.setVisibility(View.VISIBLE);
                viewHolder.addButton.setText("添加联系人");
                viewHolder.addButton.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.addButton.setBackgroundResource(R.drawable.sl_btn);
                viewHolder.addButton.setEnabled(true);
            }

            // 文字内容
            viewHolder.phoneText.setText(recent.getPhone());
            // The stored stamp is shown through Utils.formatTime.
            viewHolder.timeText.setText(Utils.formatTime(recent.stamp));
            return convertView;
        }
    }
}
