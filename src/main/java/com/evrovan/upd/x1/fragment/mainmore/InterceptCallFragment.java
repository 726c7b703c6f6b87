/*
 * Shows a watch's intercepted incoming calls and toggles that watch's stranger-call filter
 * setting. The arguments supply the watch id and the starting switch_status. Local recents whose
 * getIn() is 3 fill hangupRecoardList, which the adapter reads by reference, and onResume replaces
 * them from the server while rewriting the local recents table. Toggling flips switch_status at
 * once, sends it through OtherFunctionHttpManager.TimoConfigSet and shows a syncing view until a
 * config broadcast for this watch arrives; a failed request flips it back. A switch_status of 1
 * shows the off icon and hides the list behind a description text.
 */
package com.evrovan.upd.x1.fragment.mainmore;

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

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.phone.PhoneAddM1ContactsActivity;
import com.evrovan.upd.x1.activity.phone.PhoneT2AddorEditContactActivity;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.RecentBean;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.bean.TimocontactRecentBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.database.RecentDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterceptCallFragment extends BasePageFragment implements View.OnClickListener{

    private LinearLayout ll_header;
    private ImageView iv_switch;
    private RelativeLayout rl_syncing;
    private TextView tv_tips;
    /**
     * Shared with the adapter by reference: makeUpHangUpReocard clears and refills this same list,
     * so notifyDataSetChanged is enough to show new rows.
     */
    List<RecentBean> hangupRecoardList = new ArrayList<>();
    /**
     * Replaced, not mutated, by refreshContactList; isPhoneNumberInContact and go2SContantView
     * read whichever list is current.
     */
    private List<ContactBean> contactList = new ArrayList<>();
    HangupRecoardAdapter hangupRecoardAdapter;
    private String user_id;
    /**
     * Holds the watch's contact_filter_closed value: 1 selects the off image and the hidden list,
     * and any other value selects the on image and the list.
     */
    private int switch_status;
    private MyReceiver mReceiver;
    private ContactDao contactDao;
    private ListView intecepterCallListView;
    private LinearLayout ll_emptyView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because setupView and the refresh methods use the header views
        // it finds. initData must precede setupView so the adapter and switch_status exist when
        // the list is bound. The receiver is registered before the timoConfigSet(1) request, which
        // never shows the syncing view or reverts the switch on failure.
        initView();
        initData();
        setupView();
        registerReceiver();
        timoConfigSet(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intercept_call, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Contacts may have changed while an add-contact screen opened from this list was showing,
        // so contacts are reloaded and each record's isNowInContact is recomputed before
        // redrawing; the server refresh then runs asynchronously.
        refreshContactList(contactDao);
        for (RecentBean recentBean : hangupRecoardList) {
            recentBean.isNowInContact = isPhoneNumberInContact(recentBean.getPhone());
        }
        if (hangupRecoardAdapter != null) {
            hangupRecoardAdapter.notifyDataSetChanged();
        }
        getPhoneRecords(user_id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver, called from onActivityCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);//关闭监听
    }

    public void initData() {
        Bundle bundle = getArguments();
        // Everything below depends on the arguments; without a bundle, user_id, contactDao and the
        // adapter stay null.
        if (bundle != null) {
            user_id = bundle.getString("user_id");
            switch_status = bundle.getInt("switch_status");
            contactDao = ContactDao.getInstance();
            refreshContactList(contactDao);
            // Local recents give an immediate list before the server fetch in onResume replaces
            // them.
            makeUpHangUpReocard(RecentDao.getInstance().getRecentByTimo(user_id));
            hangupRecoardAdapter = new HangupRecoardAdapter(caller, hangupRecoardList);
        }
    }

    public void initView() {
        // The header is inflated without a parent and added to the ListView, so it scrolls with
        // the rows and carries the switch image, the syncing view and the description text.
        ll_header = (LinearLayout) LayoutInflater.from(caller).inflate(R.layout.header_intercept_call, null);
        iv_switch = (ImageView) ll_header.findViewById(R.id.iv_switch);
        rl_syncing = (RelativeLayout) ll_header.findViewById(R.id.rl_syncing);
        tv_tips = (TextView) ll_header.findViewById(R.id.tv_desc);

        intecepterCallListView = (ListView) caller.findViewById(R.id.interceptCallList);
        ll_emptyView = (LinearLayout) caller.findViewById(R.id.ll_emptyView);

        // Added here, before setupView calls setAdapter.
        intecepterCallListView.addHeaderView(ll_header);
    }

    public void setupView() {
        caller.setTitleLeftIv(R.drawable.btn_left, this);
        caller.setTitleTv("拦截陌生人来电");

        refreshSwitchState();
        intecepterCallListView.setAdapter(hangupRecoardAdapter);
        // May detach the adapter just set, when switch_status is 1.
        refreshListViewOrEmptyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            case R.id.iv_switch:
                switchBtnClick();
                break;
        }
    }

    public void refreshSwitchState() {
        if(switch_status == 1) {
            iv_switch.setImageResource(R.drawable.off);
        } else {
            iv_switch.setImageResource(R.drawable.on);
        }
    }

    public void refreshContactList(ContactDao contactDao) {
        // The isTimoOverE1 split also decides which add-contact screen go2SContantView opens.
        if(FamilyUtils.isTimoOverE1(user_id)) {
            contactList = contactDao.getContactByTimoE1(user_id);
        } else {
            contactList = contactDao.getContactByTimo(user_id);
        }
    }

    public void switchBtnClick() {
        // Turning on from 1 first asks for confirmation, because without caller ID on the watch's
        // SIM every call would be intercepted; turning off applies at once.
        if (switch_status == 1) {
            interceptCallingDialog();
        } else {
            timoControl();
        }
    }

    /**
     * 弹出开启功能的弹窗dialog
     */
    private void interceptCallingDialog() {
        String phone_name = FamilyUtils.getUserName(user_id);
        CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
            @Override
            public void ok() {
                // Only the confirm button flips the switch; cancel leaves switch_status and the
                // icon untouched.
                timoControl();
            }

            @Override
            public void cancel() {

            }
        };
        CommonDialog.showTwoListenerDialog(caller, "开启\"自动拦截陌生来电\"?",
                                           "若您在" + phone_name + "的手机卡未开通【来电显示】时开启自动拦截，糖猫手表将无法识别来电号码是否安全，从而将所有来电都当成\u2018陌生来电\u2019拦截。建议您确认手机卡已开通【来电显示】后，再开启自动拦截。",
                                           "取消", "开启", callBack, 3);
    }
    /**
     * 注册手表配置变更通知广播
     */
    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Must match the action checked in MyReceiver.onReceive.
        intentFilter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mReceiver, intentFilter);
    }

    private void refreshListViewOrEmptyView() {
       // With switch_status 1 the adapter is detached, so no records show, only the explanation
       // text. Otherwise the adapter is reattached and either the empty view or the filtered-calls
       // text shows, depending on whether hangupRecoardList has rows.
       if(switch_status == 1) {
           tv_tips.setVisibility(View.VISIBLE);
           tv_tips.setText(R.string.interceptcalling_desc);
           intecepterCallListView.setAdapter(null);
           ll_emptyView.setVisibility(View.GONE);
       } else {
           intecepterCallListView.setAdapter(hangupRecoardAdapter);
           if(hangupRecoardList == null ||hangupRecoardList.size() == 0) {
               tv_tips.setVisibility(View.GONE);
               ll_emptyView.setVisibility(View.VISIBLE);
           } else {
               tv_tips.setVisibility(View.VISIBLE);
               tv_tips.setText(getString(R.string.tv_phonecall_be_filtered));
               ll_emptyView.setVisibility(View.GONE);
           }
       }
    }

    private void getPhoneRecords(final String timoId) {
        // Without a network the toast is the only feedback and the list keeps its local data.
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort("网络异常");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", lv.getToken());
        map.put("user_id", timoId);

        HttpPresenter.getInstance().timocontactRecent(map, new SubscriberListener<HttpData<TimocontactRecentBean>>() {
            @Override
            public void onNext(HttpData<TimocontactRecentBean> timocontactRecentBeanHttpData) {
                super.onNext(timocontactRecentBeanHttpData);
                // A non-200 code, null data or null recents leaves both the table and the list as
                // they were. An empty recents list still clears them: the delete runs, the insert
                // is skipped, the list is emptied and the empty view shows.
                if (timocontactRecentBeanHttpData.getCode() == 200) {
                    if (null != timocontactRecentBeanHttpData.getData()) {
                        if (timocontactRecentBeanHttpData.getData().getRecents() != null) {
                            // The server list replaces this watch's local recents: its rows are
                            // deleted first, then the new rows are inserted.
                            RecentDao.getInstance().delete(timoId);
                            List<RecentBean> insertList = timocontactRecentBeanHttpData.getData().getRecents();
                            if (insertList != null && insertList.size() > 0) {
                                RecentDao.getInstance().insert(timoId, insertList);
                            }
                            //重新获取通话记录列表
                            makeUpHangUpReocard(insertList);
                            //比对刷新数据
                            if (hangupRecoardAdapter == null) {
                                // An adapter created here is attached by
                                // refreshListViewOrEmptyView below when switch_status is not 1.
                                hangupRecoardAdapter = new HangupRecoardAdapter(caller, hangupRecoardList);
                                hangupRecoardAdapter.notifyDataSetChanged();
                            } else {
                                // Receives the same list reference the adapter already holds.
                                hangupRecoardAdapter.setData(hangupRecoardList);
                                hangupRecoardAdapter.notifyDataSetChanged();
                            }
                            refreshListViewOrEmptyView();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors reach only the base listener; the list and switch stay unchanged.
                super.onError(e);
            }
        });
    }

    /**
     * 从本地查询到的通话记录筛选
     */
    private void makeUpHangUpReocard(List<RecentBean> recentRecodList) {
        // Cleared in place rather than replaced, because the adapter holds this list. For example,
        // three recents with getIn() values 1, 3 and 3 leave two rows, each tagged with whether
        // its number is currently a contact.
        hangupRecoardList.clear();
        if (recentRecodList != null) {
            for (RecentBean mRecentBean : recentRecodList) {
                if(mRecentBean.getIn() == 3) {
                    mRecentBean.isNowInContact = isPhoneNumberInContact(mRecentBean.getPhone());
                    hangupRecoardList.add(mRecentBean);
                }
            }
        }
    }
    /**
     * timo拦截陌生人来电的开关设置的接口
     */
    private void timoControl() {
        // The icon changes before the server answers, and timoConfigSet(0) reverts it on failure.
        if (switch_status == 1) {
            switch_status = 0;
        } else {
            switch_status = 1;
        }
        refreshSwitchState();
        timoConfigSet(0);
    }

    /**
     * timo拦截陌生人来电的开关设置的接口
     * @param test 0：正常设置，1：根据云信息显示状态
     */
    private void timoConfigSet(final int test) {
        // Only user-started sets (0) show the syncing view. It is hidden by MyReceiver when a
        // matching config arrives or by onFailure; onSuccess leaves it visible.
        if(test == 0) {
            rl_syncing.setVisibility(View.VISIBLE);
        }
        OtherFunctionHttpManager.TimoConfigSet("contact_filter_closed", switch_status, user_id,test, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
            }

            @Override
            public void onFailure(Object... objects) {
                if(test == 0) {
                    // Reverts the flip made in timoControl. For the initial call with 1 nothing
                    // was flipped, so only the error dialog shows.
                    switch_status = switch_status == 1? 0 : 1;
                    refreshSwitchState();
                    rl_syncing.setVisibility(View.GONE);
                }
                showErrorCodeDialog(objects);
            }
        });
    }
    /**
     * 广播
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evrovan.x1.tcp.action.timoconfig")) {
                TimoConfigInfoBean timoConfigInfoBeanRev = (TimoConfigInfoBean) intent.getSerializableExtra("TimoConfigInfoBean");
                // Broadcasts for other watches are ignored. The id is compared as a number, so a
                // non-empty user_id must parse as a long.
                if (!Utils.isEmpty(user_id) && timoConfigInfoBeanRev.getBaby_id() == Long.parseLong(user_id)) {
                    // The broadcast value overrides local state, whether or not this fragment
                    // started the change.
                    switch_status = timoConfigInfoBeanRev.setting.contact_filter_closed;
                    refreshSwitchState();
                    rl_syncing.setVisibility(View.GONE);
                    refreshListViewOrEmptyView();
                }
            }
        }
    }

    /**
     * 自定义adapter界面
     */
    public class HangupRecoardAdapter extends BaseAdapter {
        private Context mContext;
        private List<RecentBean> hangupList;

        /**
         * Keeps the given list reference, so changes made to hangupRecoardList in place show after
         * notifyDataSetChanged.
         */
        public HangupRecoardAdapter(Context mContext, List<RecentBean> hangupList) {
            this.hangupList = hangupList;
            this.mContext = mContext;
        }

        public void setData(List<RecentBean> hangupList) {
            this.hangupList = hangupList;
        }

        @Override
        public int getCount() {
            // A null list yields no rows.
            return hangupList != null ? hangupList.size() : 0;
        }

        @Override
        public View getItem(int position) {
            // Returns a freshly inflated row view rather than the RecentBean.
            return getView(position, null, null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RecentBean recentBean = hangupList.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filter_phone_record, null);
                viewHolder = new ViewHolder();
                viewHolder.btn_add2Contact = (TextView) convertView.findViewById(R.id.btn_add2Contact);
                viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                viewHolder.tv_timeStamp = (TextView) convertView.findViewById(R.id.tv_timeStamp);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The listener is reset on every bind because rows are recycled; a reused row would
            // otherwise open the add screen for the number it showed before.
            viewHolder.btn_add2Contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    go2SContantView(recentBean);
                }
            });
            // Numbers already in contacts get a disabled, blank button. Both branches set
            // visibility, background and enabled state, since a recycled row may carry the other
            // state.
            if (recentBean.isNowInContact) {
                viewHolder.btn_add2Contact.setVisibility(View.VISIBLE);
                viewHolder.btn_add2Contact.setText("");
                viewHolder.btn_add2Contact.setBackgroundResource(R.drawable.more_btn_add_dis);
                viewHolder.btn_add2Contact.setEnabled(false);
            } else {
                viewHolder.btn_add2Contact.setVisibility(View.VISIBLE);
                viewHolder.btn_add2Contact.setText(getString(R.string.phone_add_family_number));
                viewHolder.btn_add2Contact.setTextColor(Color.parseColor("#F2486B"));
                viewHolder.btn_add2Contact.setBackgroundResource(R.drawable.btn_red_oval_bg);
                viewHolder.btn_add2Contact.setEnabled(true);
            }
            viewHolder.tv_phone.setText(recentBean.getPhone());
            viewHolder.tv_timeStamp.setText(Utils.viewChatDate(recentBean.stamp));

            return convertView;
        }

        public class ViewHolder {
            TextView btn_add2Contact;
            TextView tv_phone;
            TextView tv_timeStamp;
        }
    }

    public void go2SContantView(RecentBean recentBean) {
        if (FamilyUtils.isTimoOverE1(user_id)) {
            // For isTimoOverE1 watches the add screen opens only below 100 phone contacts: 99
            // still opens it, while 100 or more shows the limit dialog instead.
            if (ContactDao.getPhoneContacts(contactList) < 100) {
                Intent intent = new Intent(getActivity(), PhoneAddM1ContactsActivity.class);
                intent.putExtra("timoId", user_id);
                intent.putExtra("defaultPhoneNumber", recentBean.phone);
                startActivity(intent);
            } else {
                CommonDialog.showKnowDialogNoLine(caller, "最多添加100个电话联系人", "请删除部分电话联系人再添加", null);
            }
        } else {
            Intent intent = new Intent(caller, PhoneT2AddorEditContactActivity.class);
            intent.putExtra("timoId", user_id);
            // This path passes the whole contact list along with the number to prefill.
            intent.putExtra("contactList", (Serializable) contactList);
            intent.putExtra("defaultPhoneNumber", recentBean.phone);
            startActivity(intent);
        }
    }

    public boolean isPhoneNumberInContact(String phone) {
        boolean isInContact = false;
        // With no contact list, every number counts as a stranger.
        if (contactList == null) {
            return isInContact;
        }
        // Compares the exact string against each contact's main phone and then its extension
        // numbers. For example, "123" listed only as an extension of some contact still returns
        // true. No normalization is done, so differently formatted numbers count as different.
        for (ContactBean mContactBean : contactList) {
            if (mContactBean.phone.equals(phone)) {
                return true;
            } else {
                //分机号码
                List<String> extList = mContactBean.ext;
                for (String extPhone : extList) {
                    if (extPhone.equals(phone)) {
                        return true;
                    }
                }
            }
        }
        return isInContact;
    }
}
