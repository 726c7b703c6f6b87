/*
 * Shows a watch's settings screen for blocking calls from unknown numbers and for the dial pad,
 * plus the list of calls that were blocked. When the fragment starts, it reads its arguments,
 * loads contacts and stored recents from the local DAOs, and fills the views. It then pushes the
 * current intercept value to the server and listens for local config broadcasts. Each resume
 * fetches the switch states and the server's recent-call list, and rebuilds the blocked list in
 * place. Switch taps update the field and icon first, send the new value, and roll back on
 * failure. The rolled-back value is also what broadcasts and server replies later overwrite.
 */
package com.evrovan.upd.x1.fragment.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.phone.PhoneAddM1ContactsActivity;
import com.evrovan.upd.x1.activity.phone.PhoneT2AddorEditContactActivity;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.RecentBean;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.bean.TimocontactRecentBean;
import com.evrovan.upd.x1.bean.WatchSettingBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.database.RecentDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneDialpadInterceptCallFragment extends BasePageFragment implements View.OnClickListener {

    /**
     * Set from the arguments, then overwritten by the server in getSwitch and by broadcasts; 1
     * shows the off icon and hides the blocked list.
     */
    private int call_switch_status;//拦截开关状态 0是开，1是关
    /**
     * Its meaning depends on the model; see dialpadClosed. It stays 0 until getSwitch or a
     * broadcast sets it.
     */
    private int dialpad_status;//拨号盘的开关状态
    private ImageView iv_switch;
    private ImageView iv_dialpad_switch;
    private LinearLayout ll_emptyView;
    private CardView ll_header;
    private RelativeLayout rl_dialpad_switch;
    private RelativeLayout rl_interceptStrangeCall;
    private TextView tv_desc;
    private TextView tv_dialpad_desc;
    private TextView tv_intercept_desc;
    private ListView intecepterCallListView;
    /**
     * One list object shared with the adapter; makeUpHangUpReocard clears and refills it in place,
     * so the adapter sees new contents without a new reference.
     */
    List<RecentBean> hangupRecoardList = new ArrayList<>();
    HangupRecoardAdapter hangupRecoardAdapter;
    private String user_id;
    private DeviceBean deviceBean;
    /**
     * Still 0 until the first tap, in which case MyReceiver updates neither field but still
     * refreshes the views.
     */
    private int setStatus;//记录点击的switch ,1是拦截开关,2是拨号盘

    private ContactDao contactDao;
    /**
     * Reloaded on every resume so that the in-contact flags and the add-contact flow see contacts
     * saved on another screen.
     */
    private List<ContactBean> contactList = new ArrayList<>();
    private MyReceiver mReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_dialpad_intercept, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views must exist before setupView uses them, and initData must set
        // deviceBean and the adapter first. The final call sends the current intercept value with
        // test flag 1, so a failure there leaves the local state as is.
        initView();
        initData();
        setupView();
        registerReceiver();
        timoConfigSet(1, "contact_filter_closed", call_switch_status);
    }

    public void initView() {
        // All lookups go through the host activity rather than this fragment's own view; the
        // header card holds both switch rows.
        ll_header = (CardView) caller.findViewById(R.id.header);
        iv_switch = (ImageView) ll_header.findViewById(R.id.iv_switch);
        iv_dialpad_switch = (ImageView) ll_header.findViewById(R.id.iv_dialpad_switch);
        tv_intercept_desc = (TextView) ll_header.findViewById(R.id.tv_intercept_desc);
        rl_interceptStrangeCall = (RelativeLayout) ll_header.findViewById(R.id.rl_interceptStrangeCall);
        rl_dialpad_switch = (RelativeLayout) ll_header.findViewById(R.id.rl_dialpad_switch);
        tv_desc = (TextView) caller.findViewById(R.id.tv_desc);
        tv_dialpad_desc = (TextView) caller.findViewById(R.id.tv_dialpad_desc);
        intecepterCallListView = (ListView) caller.findViewById(R.id.interceptCallList);
        ll_emptyView = (LinearLayout) caller.findViewById(R.id.ll_emptyView);
    }

    public void initData() {
        // Everything below depends on the arguments; without them, user_id, contactDao, the
        // adapter and deviceBean all stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            user_id = bundle.getString("user_id");
            call_switch_status = bundle.getInt("call_switch_status");
            contactDao = ContactDao.getInstance();
            // Contacts must be loaded before makeUpHangUpReocard, which checks each blocked number
            // against contactList.
            refreshContactList(contactDao);
            List<RecentBean> recentList = RecentDao.getInstance().getRecentByTimo(user_id);
            // Fills the list from local storage first, so something shows before the server reply
            // in getPhoneRecords arrives.
            makeUpHangUpReocard(recentList);
            hangupRecoardAdapter = new HangupRecoardAdapter(caller, hangupRecoardList);
            if (!TextUtils.isEmpty(user_id)) {
                // deviceBean is only set for a non-empty user_id; setupView and dialpadClosed read
                // it without a null check.
                deviceBean = FamilyUtils.getDeviceBean(user_id);
            }
        }
    }

    public void setupView() {
        caller.setTitleLeftIv(R.drawable.btn_left, this);
        caller.setTitleTv("拦截陌生来电");
        caller.setBackGroundColor(-855563);
        // Draws the icons from the argument value of call_switch_status; dialpad_status is still 0
        // here.
        refreshSwitchState();

        intecepterCallListView.setAdapter(hangupRecoardAdapter);
        // May set the adapter back to null right away when interception is off.
        refreshListViewOrEmptyView();

        // deviceauth 第4位控制拨号盘开关，第14位控制拦截开关
        if (!TextUtils.isEmpty(deviceBean.deviceauth)) {
            char[] deviceauth = deviceBean.deviceauth.toCharArray();
            // Index 3 is only read when the string has more than 4 characters; a shorter string
            // leaves the row at its layout default.
            if (deviceauth != null && deviceauth.length > 4) {
                if (deviceauth[3] == '1') {
                    rl_dialpad_switch.setVisibility(View.VISIBLE);
                } else {
                    rl_dialpad_switch.setVisibility(View.GONE);
                }
            }
            // Same pattern for index 13, which needs at least 15 characters. With '0' here, the
            // whole intercept section, list and empty view are hidden, whatever
            // refreshListViewOrEmptyView chose earlier.
            if (deviceauth != null && deviceauth.length > 14) {
                if (deviceauth[13] == '1') {
                    rl_interceptStrangeCall.setVisibility(View.VISIBLE);
                    intecepterCallListView.setVisibility(View.VISIBLE);
                } else {
                    rl_interceptStrangeCall.setVisibility(View.GONE);
                    intecepterCallListView.setVisibility(View.GONE);
                    ll_emptyView.setVisibility(View.GONE);
                }
            }

        }
    }

    // 注册广播
    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // Must match the action string checked in MyReceiver.onReceive.
        filter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the switch states from the server; the icons change only when the reply arrives.
        getSwitch();
        refreshContactList(contactDao);
        // Flags are recomputed against the freshly loaded contacts, so a number added on the
        // add-contact screen shows as added when the user returns.
        for (RecentBean recentBean : hangupRecoardList) {
            recentBean.isNowInContact = isPhoneNumberInContact(recentBean.getPhone());
        }
        if (hangupRecoardAdapter != null) {
            hangupRecoardAdapter.notifyDataSetChanged();
        }
        //每次进入页面都重新刷新
        getPhoneRecords(user_id);

    }

    /**
     * 获取开关状态（开与关）
     */
    private void getSwitch() {
        OtherFunctionHttpManager.getSocialWitchs(user_id, new HttpListener() {
            @Override
            public void onSuccess(Object... t) {
                // Assumes the first callback argument is a WatchSettingBean; both fields are
                // overwritten, and any pending tap state is replaced by the server values.
                WatchSettingBean watchSettingBean = (WatchSettingBean) t[0];
                dialpad_status = watchSettingBean.dial_pad_switch;
                call_switch_status = watchSettingBean.contact_filter_closed;
                refreshSwitchState();
            }


            @Override
            public void onFailure(Object... t) {
            }
        });
    }


    /**
     * 刷新开关状态
     */
    public void refreshSwitchState() {
        // Only the value 1 draws the off icon; any other value, such as 0, draws on.
        if (call_switch_status == 1) {
            iv_switch.setImageResource(R.drawable.off);
        } else {
            iv_switch.setImageResource(R.drawable.on);
        }

        if (dialpadClosed()) {
            iv_dialpad_switch.setImageResource(R.drawable.off);
        } else {
            iv_dialpad_switch.setImageResource(R.drawable.on);
        }
    }


    // JOY 和 G1 上拨号盘状态为 1 表示开，其他型号为 1 表示关
    private boolean dialpadClosed() {
        // Same stored value, opposite meaning by model. For JOY or G1, dialpad_status 1 returns
        // false (open); for any other model, 1 returns true (closed) and 0 returns false.
        if (deviceBean.product_version == Constants.ProductionVersionType.JOY.getValue() ||
                deviceBean.product_version == Constants.ProductionVersionType.G1.getValue()) {
            if (dialpad_status != 1) {
                return true;
            } else {
                return false;
            }
        } else {
            if (dialpad_status != 1) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 获取通讯录列表
     */
    public void refreshContactList(ContactDao contactDao) {
        // The DAO query depends on the watch generation, and go2SContantView branches on the same
        // check.
        if (FamilyUtils.isTimoOverE1(user_id)) {
            contactList = contactDao.getContactByTimoE1(user_id);
        } else {
            contactList = contactDao.getContactByTimo(user_id);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            case R.id.iv_switch:
                // The switch stays unclickable until the config request ends or the user cancels
                // the confirm dialog; a second tap is ignored until then.
                v.setClickable(false);
                switchBtnClick(1);
                break;
            case R.id.iv_dialpad_switch:
                v.setClickable(false);
                switchBtnClick(2);

                break;
            default:
                break;
        }
    }

    public void switchBtnClick(int type) {
        setStatus = type;
        if (type == 1) {
            // Turning interception on (1 to 0) needs confirmation in a dialog. Turning it off (0
            // to 1) happens at once: the ternary here always yields 1, because this branch only
            // runs when the value is not 1.
            if (call_switch_status == 1) {
                interceptCallingDialog();
            } else {
                call_switch_status = call_switch_status == 1 ? 0 : 1;
                tv_intercept_desc.setText(R.string.syncing_timo);
                timoControl("contact_filter_closed", call_switch_status);
            }
        } else if (type == 2) {
            // Flips between 0 and 1 only; any other value becomes 1. The icon's meaning then
            // follows dialpadClosed.
            dialpad_status = dialpad_status == 1 ? 0 : 1;
            tv_dialpad_desc.setText(R.string.syncing_timo);
            timoControl("dial_pad_switch", dialpad_status);
        }
    }

    private void interceptCallingDialog() {
        String userName = FamilyUtils.getUserName(user_id);
        CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
            @Override
            public void ok() {
                // Always moves 1 to 0 here, since the dialog only opens when the value is 1.
                call_switch_status = call_switch_status == 1 ? 0 : 1;
                timoControl("contact_filter_closed", call_switch_status);
            }

            @Override
            public void cancel() {
                // Cancel only re-enables the switch; no value changed, so nothing needs to be
                // rolled back.
                iv_switch.setClickable(true);
            }
        };
        // The last argument is passed on to CommonDialog as is; the body warns that, without
        // caller ID on the SIM, every call will be treated as unknown.
        CommonDialog.showTwoListenerDialog(caller, "开启\"自动拦截陌生来电\"?", "若您在" + userName + "的手机卡未开通【来电显示】时开启自动拦截，糖猫手表将无法识别来电号码是否安全，从而将所有来电都当成‘陌生来电’拦截。建议您确认手机卡已开通【来电显示】后，再开启自动拦截。", "取消", "开启", callBack, 3);
    }



    /**
     * 刷新展示的界面（拦截记录列表或空页面）
     */
    private void refreshListViewOrEmptyView() {
        // When interception is off, the adapter is detached and no list or empty view shows, only
        // the description text.
        if (call_switch_status == 1) {
            tv_desc.setVisibility(View.GONE);
            tv_intercept_desc.setVisibility(View.VISIBLE);

            intecepterCallListView.setAdapter(null);
            ll_emptyView.setVisibility(View.GONE);
        } else {
            tv_intercept_desc.setVisibility(View.GONE);
            intecepterCallListView.setAdapter(hangupRecoardAdapter);

            // With interception on, a non-empty list shows its explanatory header; an empty list
            // shows the empty view instead.
            if (hangupRecoardList != null && hangupRecoardList.size() != 0) {
                tv_desc.setVisibility(View.VISIBLE);
                tv_desc.setText(getString(R.string.interceptcalling_calldesc));
                ll_emptyView.setVisibility(View.GONE);
            } else {
                tv_desc.setVisibility(View.GONE);
                ll_emptyView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 获取最近通话(最近陌生来电列表)
     */
    private void getPhoneRecords(final String timoId) {
        // Without a network, it returns before any request, so neither the stored recents nor the
        // list change.
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort("网络异常");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", lv.getToken());
        params.put("user_id", timoId);

        HttpPresenter.getInstance().timocontactRecent(params, new SubscriberListener<HttpData<TimocontactRecentBean>>() {

            @Override
            public void onNext(HttpData<TimocontactRecentBean> data) {
                super.onNext(data);

                // Only a 200 code with a non-null recents list changes anything. Other codes and
                // errors leave the local data and the list as they were.
                if (data.getCode() == 200 && data.getData() != null) {
                    if (data.getData().getRecents() != null) {
                        // This watch's stored recents are replaced with the server list.
                        RecentDao.getInstance().delete(timoId);
                        List<RecentBean> recentList = data.getData().getRecents();
                        if (recentList != null && recentList.size() > 0) {
                            RecentDao.getInstance().insert(timoId, recentList);
                        }
                        // Rebuilds the shared list from all server recents, not just the ones
                        // stored.
                        makeUpHangUpReocard(recentList);
                        // Only reached if initData ran without arguments; the new adapter is not
                        // attached to the ListView here. refreshListViewOrEmptyView attaches it
                        // only when interception is on.
                        if (hangupRecoardAdapter == null) {
                            hangupRecoardAdapter = new HangupRecoardAdapter(caller, hangupRecoardList);
                            hangupRecoardAdapter.notifyDataSetChanged();
                        } else {
                            // Passes the same list object the adapter already holds, so this
                            // mostly prompts the redraw that follows.
                            hangupRecoardAdapter.setData(hangupRecoardList);
                            hangupRecoardAdapter.notifyDataSetChanged();
                        }
                        // Redrawn after the data changes, so the empty view and header match the
                        // new count.
                        refreshListViewOrEmptyView();
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

        });
    }

    /**
     * 从通话记录中筛选出被拦截的来电，并标记号码是否已在通讯录中
     */
    private void makeUpHangUpReocard(List<RecentBean> recentList) {
        // Clearing first means a null input leaves an empty list instead of stale entries.
        hangupRecoardList.clear();
        if (recentList != null) {
            for (RecentBean recentBean : recentList) {
                // Only recents whose getIn() is 3 are kept, so an input of five recents with two
                // such entries yields a two-item list.
                if (recentBean.getIn() == 3) {
                    recentBean.isNowInContact = isPhoneNumberInContact(recentBean.getPhone());
                    hangupRecoardList.add(recentBean);
                }
            }
        }
    }


    /**
     * 设置timo
     */
    private void timoControl(String key, int value) {
        // The icon changes before the request, so the user sees the new state during sync;
        // timoConfigSet's failure path puts it back.
        refreshSwitchState();
        timoConfigSet(0, key, value);
    }

    /**
     * test 0 marks a user tap, and a failure then reverts the local value. test 1 is used at
     * startup, and a failure then keeps the value and only shows the error dialog.
     */
    private void timoConfigSet(final int test, final String strKey, final int value) {
        if ("contact_filter_closed".equals(strKey)) {
            // Shows the syncing text on the matching row until a callback replaces it.
            tv_intercept_desc.setText(R.string.syncing_timo);
        } else if ("dial_pad_switch".equals(strKey)) {
            tv_dialpad_desc.setText(R.string.syncing_timo);
        }
        OtherFunctionHttpManager.TimoConfigSet(strKey, value, user_id, test, new HttpListener() {
            @Override
            public void onSuccess(Object... t) {
                if (strKey.equals("contact_filter_closed")) {
                    // On success, the view follows the local field already set before the request;
                    // the success path does not read any reply data.
                    if (call_switch_status == 1) {
                        tv_intercept_desc.setText(R.string.interceptcalling_desc);
                    } else {
                        tv_intercept_desc.setText("");
                        tv_intercept_desc.setVisibility(View.GONE);
                    }
                    iv_switch.setClickable(true);
                    // Only the intercept switch affects the list, so the dial pad branch skips
                    // this refresh.
                    refreshListViewOrEmptyView();
                } else if (strKey.equals("dial_pad_switch")) {
                    tv_dialpad_desc.setText(R.string.dialpad_desc);
                    iv_dialpad_switch.setClickable(true);
                }
            }

            @Override
            public void onFailure(Object... t) {
                if (test == 0) {
                    if (strKey.equals("contact_filter_closed")) {
                        // Rolls back the earlier flip; for example, 0 becomes 1 again after a
                        // failed attempt to turn interception on.
                        call_switch_status = call_switch_status == 1 ? 0 : 1;
                        if (call_switch_status == 1) {
                            tv_intercept_desc.setText(R.string.interceptcalling_desc);
                        } else {
                            tv_intercept_desc.setText("");
                            tv_intercept_desc.setVisibility(View.GONE);
                        }
                        iv_switch.setClickable(true);
                    } else if (strKey.equals("dial_pad_switch")) {
                        dialpad_status = dialpad_status == 1 ? 0 : 1;
                        tv_dialpad_desc.setText(R.string.dialpad_desc);
                        iv_dialpad_switch.setClickable(true);
                    }
                    // Redraws both icons from the rolled-back values. Only a user tap with test 0
                    // rolls back, while the error dialog below shows in both cases.
                    refreshSwitchState();
                }

                showErrorCodeDialog(t);
            }
        });
    }

    /**
     * 跳转到添加联系人界面
     */
    public void go2SContantView(RecentBean recentBean) {
        if (FamilyUtils.isTimoOverE1(user_id)) {
            // Newer watches allow up to 100 phone contacts, as counted by
            // ContactDao.getPhoneContacts. At 100 or more, only a dialog shows and nothing opens.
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
            // The older-watch screen gets the whole contact list as a Serializable extra, while
            // the newer screen gets only the watch id and the number.
            intent.putExtra("contactList", (Serializable) contactList);
            intent.putExtra("defaultPhoneNumber", recentBean.phone);
            startActivity(intent);
        }
    }


    /**
     * 判断手机号码是否在通信录中
     */
    public boolean isPhoneNumberInContact(String phoneNumber) {
        // A null list means no match; a contact with a null phone or ext list is not guarded in
        // the loop.
        if (contactList == null) {
            return false;
        }
        for (ContactBean contactBean : contactList) {
            // Exact string match only, so a primary phone of "123" does not match "+123". The
            // first hit, on the primary or any extra number, returns true.
            if (contactBean.phone.equals(phoneNumber)) {
                return true;
            }
            for (String string : contactBean.ext) {
                if (string.equals(phoneNumber)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Reads the fragment's shared list and calls back into the fragment to open the add-contact
     * flow.
     */
    public class HangupRecoardAdapter extends BaseAdapter {

        private Context mContext;
        private List<RecentBean> hangupList;

        public HangupRecoardAdapter(Context context, List<RecentBean> recoardList) {
            this.hangupList = recoardList;
            this.mContext = context;
        }

        public void setData(List<RecentBean> data) {
            hangupList = data;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView shows nothing instead of failing.
            return hangupList != null ? hangupList.size() : 0;
        }

        @Override
        public View getItem(int position) {
            // Builds a fresh row view each call, through getView with no recycled view and no
            // parent, rather than returning the data bean.
            return getView(position, null, null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final RecentBean bean = hangupList.get(position);
            if (convertView == null) {
                // Inflated with no parent, so layout params from the root of the item layout are
                // not applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filter_phone_record, null);
                holder = new ViewHolder();
                holder.iv_interceptcall_head = (ImageView) convertView.findViewById(R.id.iv_interceptcall_head);
                holder.btn_add2Contact = (TextView) convertView.findViewById(R.id.btn_add2Contact);
                holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.tv_timeStamp = (TextView) convertView.findViewById(R.id.tv_timeStamp);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is reset on every bind, so a recycled row opens the flow for its
            // current bean and not the one it was first built for.
            holder.btn_add2Contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    go2SContantView(bean);
                }
            });

            // Every field is set in both branches, so recycled rows never keep the state of an
            // earlier bean. Numbers already saved show the disabled "added" label.
            if (bean.isNowInContact) {
                holder.btn_add2Contact.setVisibility(View.VISIBLE);
                holder.btn_add2Contact.setText(getString(R.string.phone_added_family_number));
                holder.btn_add2Contact.setTextColor(Color.parseColor("#B5B5B5"));
                holder.btn_add2Contact.setBackgroundResource(R.drawable.btn_red_enable_oval_bg);
                holder.btn_add2Contact.setEnabled(false);
            } else {
                holder.btn_add2Contact.setVisibility(View.VISIBLE);
                holder.btn_add2Contact.setText(getString(R.string.phone_add_family_number));
                holder.btn_add2Contact.setTextColor(Color.parseColor("#ffffff"));
                holder.btn_add2Contact.setBackgroundResource(R.drawable.btn_red_enable_oval_bg);
                holder.btn_add2Contact.setEnabled(true);
            }

            holder.tv_phone.setText(bean.getPhone());
            holder.tv_timeStamp.setText(Utils.viewChatDate(bean.stamp));
            // Only saved numbers load an image from bean.photo into a circle; unknown numbers
            // always get the stranger icon.
            if (bean.isNowInContact) {
                ImageLoader.loadCircler(getActivity(), holder.iv_interceptcall_head, bean.photo, R.drawable.defaultavatar);
            } else {
                holder.iv_interceptcall_head.setImageResource(R.drawable.ic_head_stranger);
            }
            return convertView;
        }

        public class ViewHolder {

            TextView tv_phone;
            TextView tv_timeStamp;
            TextView btn_add2Contact;
            ImageView iv_interceptcall_head;
        }

    }


    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores config broadcasts for other watches by comparing the baby id with user_id
            // parsed as a long. A non-numeric user_id would throw here.
            if (intent.getAction().equals("com.evrovan.x1.tcp.action.timoconfig")) {
                TimoConfigInfoBean timoConfigInfoBean = (TimoConfigInfoBean) intent.getSerializableExtra("TimoConfigInfoBean");
                if (!Utils.isEmpty(user_id) && timoConfigInfoBean.getBaby_id() == Long.parseLong(user_id)) {
                    // Only the field for the last switch tapped is taken from the broadcast, since
                    // setStatus records which switch was used.
                    if (setStatus == 1) {
                        call_switch_status = timoConfigInfoBean.setting.contact_filter_closed;
                    } else if (setStatus == 2) {
                        dialpad_status = timoConfigInfoBean.setting.dial_pad_switch;
                    }
                    refreshSwitchState();
                    refreshListViewOrEmptyView();
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onActivityCreated, so broadcasts no longer reach this
        // fragment's views after it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }


}
