/*
 * Shows one friend's profile and lets the user add, accept, rename or delete that friend,
 * depending on how the page was opened. onActivityCreated runs initView, initData, setupView and
 * registerReceiver in that order: views are looked up first, then the arguments fill friendBean
 * (or trigger a server fetch), and only then is the UI filled. friendBean is the shared state:
 * refreshView draws it, the action button and name row read it, and the server callbacks and edit
 * results replace it. A local broadcast re-fetches the profile, and back() returns the current
 * bean to the caller or opens the home screen.
 */
package com.evrovan.upd.x1.fragment.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.TimoFriendHttpManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

public class FriendFragment extends BasePageFragment implements View.OnClickListener {

    /**
     * Request codes for the same name-edit page; onActivityResult uses them to tell a friend
     * rename (sent to the server) from a local remark on a non-friend.
     */
    private static final int REQUESTCODE_FRIEND_EDIT_NAME = 1;
    private static final int REQUESTCODE_FRIEND_REMARK_NAME = 2;

    private LinearLayout emptyLayout;
    private ImageView iconIv, sexIv;
    private TextView sexTv, nameTv, phoneTv, btnTv;
    private View addTypeLayout;
    private TextView addTypeDescTv, addTypeTimeTv;
    private TMFriendBean friendBean;
    /**
     * Decided once in initData from the "source" argument and then steers the button text and the
     * action taken on click.
     */
    private ActionType actionType;
    private String babyId, phone;
    private long friend_id;//朋友的
    /**
     * Needed only when accepting an apply; it comes from the arguments unless the bean carries a
     * nonzero one.
     */
    private long request_id;
    private ProgressBar bar;
    private LinearLayout ll_addnum;
    private RelativeLayout rl_shortnum1, rl_shortnum2;
    private TextView et_shortnum1, et_shortnum2;
    private LinearLayout layout_girl;
    private RelativeLayout rlFriendName, rlSex, rlPhone;
    private TextView mtvFriendName, mtvFriendSex, mtvFriendPhone;
    private RelativeLayout headpiclayout;

    private MyReceiver mReceiver;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend, null);
    }

    /**
     * The call order matters: initData may start getFriend, whose callbacks touch views, so
     * initView must run first; setupView needs friendBean already set to draw it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        setupView();
        registerReceiver();
    }

    private void initView() {
        emptyLayout = (LinearLayout) caller.findViewById(R.id.emptyLayout);
        layout_girl = (LinearLayout) caller.findViewById(R.id.layout_girl);
        headpiclayout = (RelativeLayout) caller.findViewById(R.id.headpiclayout);
        //头像
        iconIv = (ImageView) caller.findViewById(R.id.user_avatar);
        sexIv = (ImageView) caller.findViewById(R.id.iv_sex);
        sexTv = (TextView) caller.findViewById(R.id.tv_sex);
        nameTv = (TextView) caller.findViewById(R.id.nickname);
        phoneTv = (TextView) caller.findViewById(R.id.tv_phone);
        btnTv = (TextView) caller.findViewById(R.id.btn_action);
        //添加方式，添加成功才展示
        addTypeLayout = caller.findViewById(R.id.add_type_layout);
        addTypeDescTv = (TextView) caller.findViewById(R.id.add_type_desc);
        addTypeTimeTv = (TextView) caller.findViewById(R.id.add_type_time);
        bar = (ProgressBar) caller.findViewById(R.id.pb_addoragree);
        ll_addnum = (LinearLayout) caller.findViewById(R.id.ll_addnum);
        rl_shortnum1 = (RelativeLayout) caller.findViewById(R.id.rl_shortnum1);
        rl_shortnum2 = (RelativeLayout) caller.findViewById(R.id.rl_shortnum2);
        et_shortnum1 = (TextView) caller.findViewById(R.id.et_shortnum1);
        et_shortnum2 = (TextView) caller.findViewById(R.id.et_shortnum2);
        //好友基本信息
        rlFriendName = (RelativeLayout) caller.findViewById(R.id.rlFriendName);
        rlSex = (RelativeLayout) caller.findViewById(R.id.rlSex);
        rlPhone = (RelativeLayout) caller.findViewById(R.id.rlPhone);
        // Each info row shares one row layout, so the value and label views are looked up inside
        // each row by the same ids; only the name row is made clickable.
        mtvFriendName = (TextView) rlFriendName.findViewById(R.id.tvValue);
        mtvFriendSex = (TextView) rlSex.findViewById(R.id.tvValue);
        mtvFriendPhone = (TextView) rlPhone.findViewById(R.id.tvValue);
        rlFriendName.setOnClickListener(this);
    }

    private void initData() {
        // Arguments must be set; there is no null check before reading from the bundle.
        Bundle bundle = getArguments();
        //手动添加，搜索添加，或者从申请列表打开详情
        actionType = ActionType.valueOf(bundle.getString("source", ActionType.search.name()));
        babyId = bundle.getString("user_id");
        phone = bundle.getString("Phone");
        request_id = bundle.getLong("request_id");
        friend_id = bundle.getLong("friend_id");
        LogUtil.e("FriendFragment", "babyId====" + babyId + ", phone===" + phone + "，friend_id===" + friend_id);
        // A passed bean wins over the separate arguments for phone and friend_id; request_id is
        // taken from it only when nonzero, so arguments request_id 7 with bean request_id 0 keeps
        // 7.
        if (bundle.containsKey("TMFriendBean")) {
            friendBean = (TMFriendBean) bundle.getSerializable("TMFriendBean");
            phone = friendBean.phone;
            friend_id = friendBean.user_id;
            if (friendBean.request_id != 0) {
                request_id = friendBean.request_id;
            }
        }
        // Fetch only when there is no bean and both ids are usable; otherwise the page stays blank
        // until a broadcast arrives.
        if (friendBean == null && !Utils.isEmpty(babyId) && friend_id != 0) {
            getFriend();
        }
    }

    private void setupView() {
        caller.setTitleTv("好友资料");
        caller.setTitleLeftIv(R.drawable.btn_left, this);
        caller.setBackGroundColor(0xfff2f1f5);
        // When friendBean is still null, drawing is left to the getFriend callback.
        if (friendBean != null) {
            refreshView();
        }
        TextView tvFriendName = (TextView) rlFriendName.findViewById(R.id.tvItem);
        tvFriendName.setText("手表显示昵称");
        TextView tvFriendSex = (TextView) rlSex.findViewById(R.id.tvItem);
        tvFriendSex.setText("性别");
        TextView tvFriendPhone = (TextView) rlPhone.findViewById(R.id.tvItem);
        tvFriendPhone.setText("手机号");
        // Sex and phone rows lose their arrows because only the name row has a click handler.
        ImageView ivFriendSex = (ImageView) rlSex.findViewById(R.id.ivArrow);
        ivFriendSex.setVisibility(View.GONE);
        ImageView ivFriendPhone = (ImageView) rlPhone.findViewById(R.id.ivArrow);
        ivFriendPhone.setVisibility(View.GONE);
    }

    //更新UI
    private void refreshView() {
        // Everything optional is hidden first so that a later call, such as one after a broadcast
        // re-fetch, starts from a clean state.
        ll_addnum.setVisibility(View.GONE);
        rl_shortnum1.setVisibility(View.GONE);
        rl_shortnum2.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        //头像
        ImageUtil.loadIcon(friendBean.photo, iconIv, 2);
        if (!Utils.isEmpty(friendBean.gender)) {
            // Gender "0" gives the female icon and text; any other non-empty value gives male, and
            // an empty gender leaves the views untouched.
            sexIv.setImageResource("0".equals(friendBean.gender) ? R.drawable.ic_girl : R.drawable.ic_boy);
            sexTv.setText("0".equals(friendBean.gender) ? R.string.female : R.string.male);
            mtvFriendSex.setText("0".equals(friendBean.gender) ? R.string.female : R.string.male);
        }
        nameTv.setText(friendBean.name);
        mtvFriendName.setText(friendBean.name);
        phoneTv.setText(friendBean.phone);
        mtvFriendPhone.setText(friendBean.phone);
        // fromContact and fromChatorPush set no button text here, so the layout's own text stays
        // unless the friend check below replaces it.
        if (ActionType.apply.equals(actionType)) {//好友申请
            btnTv.setText(getString(R.string.friend_btn_apply_long));
            addTypeLayout.setVisibility(View.GONE);
        } else if (ActionType.search.equals(actionType)) {//搜索添加好友
            btnTv.setText(getString(R.string.friend_btn_add_friend));
        }
        // Comes after the source checks so that an existing friend always shows the delete text,
        // whatever the source.
        if (friendBean.is_friend == 1) {
            btnTv.setText(getString(R.string.friend_btn_del_friend));
        }
        //好友添加详情
        if (friendBean.add_time == 0) {
            addTypeLayout.setVisibility(View.GONE);
        } else if (friendBean.isFriend()) {
            addTypeLayout.setVisibility(View.VISIBLE);
            if (friendBean != null && !StringUtils.isBlank(friendBean.source)) {
                addTypeDescTv.setText(friendBean.source);
            } else if (friendBean != null) {
                TMFriendBean.FriendAddType addType = friendBean.addType();
                if (!TMFriendBean.FriendAddType.none.equals(addType)) {
                    addTypeDescTv.setText(addType.desc);
                }
            }
            if (friendBean != null && !StringUtils.isBlank(friendBean.addTime())) {
                addTypeTimeTv.setText(friendBean.addTime());
            }
        } else {
            addTypeLayout.setVisibility(View.GONE);
        }
        // Contact-opened pages drop the gender and avatar sections and show up to two short
        // numbers from the "ext" list.
        if (ActionType.fromContact.equals(actionType)) {//如果是从通讯录中，检查是否有短号
            layout_girl.setVisibility(View.GONE);
            headpiclayout.setVisibility(View.GONE);
            if (getArguments() != null) {
                List<String> shortNum = getArguments().getStringArrayList("ext");
                if (shortNum != null && shortNum.size() > 0) {
                    // Only a non-blank first entry makes the ll_addnum container visible; with
                    // ["", "123"] the first row stays hidden while the second row is still set
                    // visible with "123".
                    if (!StringUtils.isBlank(shortNum.get(0))) {
                        ll_addnum.setVisibility(View.VISIBLE);
                        rl_shortnum1.setVisibility(View.VISIBLE);
                        et_shortnum1.setText(shortNum.get(0));
                    }
                    if (shortNum.size() > 1 && !StringUtils.isBlank(shortNum.get(1))) {
                        rl_shortnum2.setVisibility(View.VISIBLE);
                        et_shortnum2.setText(shortNum.get(1));
                    }
                }
            }
        }
    }

    //根据传入的userId，friend_id获取好友资料
    private void getFriend() {
        // response[0] is cast to the bean, so a null first element leads to the no-data view just
        // like a failure does.
        HttpListener listener = new HttpListener() {

            @Override
            public void onSuccess(Object... response) {
                friendBean = (TMFriendBean) response[0];
                if (friendBean != null) {
                    emptyLayout.setVisibility(View.GONE);
                    refreshView();
                } else {
                    setNoDataView();
                }
            }

            @Override
            public void onFailure(Object... response) {
                setNoDataView();
            }
        };
        TimoFriendHttpManager.getTMfriend(babyId, friend_id, listener);
    }

    /**
     * The right title icon gets this fragment as listener, and onClick sends the right title id to
     * the delete dialog, so deletion stays reachable without profile data.
     */
    private void setNoDataView() {
        caller.setTitleRightIv(R.drawable.shdow, this);
        addTypeLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Registered with the activity's LocalBroadcastManager and removed again in onDestroy.
     */
    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.friend_apply");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.activity_base_title_right_iv:
                showDelContactDialog();
                break;
            // The spinner shows and the button is disabled before dispatch; every branch must end
            // in sendRequestLoading, a finish or back(), or the button stays disabled.
            case R.id.btn_action:
                if (friendBean == null) {
                    break;
                }
                bar.setVisibility(View.VISIBLE);
                btnTv.setEnabled(false);
                if (friendBean.is_friend == 1) {
                    showDelContactDialog();
                } else {
                    if (ActionType.apply.equals(actionType)) {//申请处理
                        acceptAddFriend(friendBean);
                    } else if (ActionType.search.equals(actionType) || ActionType.fromChatorPush.equals(actionType)) {//搜索添加好友
                        addFriend(friendBean);
                    } else {
                        sendRequestLoading();
                    }
                }
                break;
            case R.id.nickname_layout:
            case R.id.rlFriendName:
                if (friendBean == null) {
                    break;
                }
                // Friends go to a rename that is saved on the server; non-friends (is_friend 0)
                // get a remark that is only kept locally; any other value does nothing.
                if (friendBean.is_friend == 1) {
                    goToNameEdit();
                } else if (friendBean.is_friend == 0) {
                    goToRemarkName();
                }
                break;
        }
    }

    /**
     * Cancel restores the button, which the action button disabled before opening the dialog; the
     * title names the user from babyId, not the friend.
     */
    private void showDelContactDialog() {
        CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
            @Override
            public void ok() {
                deleteFriend(friendBean);
            }

            @Override
            public void cancel() {
                sendRequestLoading();
            }
        };
        CommonDialog.showTwoTitleDialog(caller, "确定删除" + FamilyUtils.getUserName(babyId) + "的糖猫好友", "删除后将无法聊天和打电话", callBack);
    }

    //删除好友
    private void deleteFriend(TMFriendBean friendBean) {
        HttpListener listener = new HttpListener() {

            @Override
            public void onSuccess(Object... response) {
                caller.finish();
            }

            @Override
            public void onFailure(Object... response) {
                sendRequestLoading();
            }
        };
        // Falls back to the id from the arguments when no bean is loaded, as when the dialog is
        // opened from the no-data view.
        TimoFriendHttpManager.deleteTMfriend(babyId, friendBean != null ? friendBean.user_id : friend_id, listener);
    }

    /**
     * is_friend is not changed on success, so the button keeps its add text and can be tapped
     * again.
     */
    private void addFriend(final TMFriendBean friendBean) {
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... response) {
                ToastUtil.toastSuccess("加好友请求已发送");
                sendRequestLoading();
            }

            @Override
            public void onFailure(Object... response) {
                sendRequestLoading();
            }
        };
        TimoFriendHttpManager.addTMfriend(babyId, friendBean.user_id, friendBean.name, listener);
    }

    //接受好友请求
    private void acceptAddFriend(final TMFriendBean friendBean) {
        HttpListener listener = new HttpListener() {

            @Override
            public void onSuccess(Object... response) {
                ToastUtil.toastSuccess("已成功加为好友");
                friendBean.is_friend = 1;
                sendRequestLoading();
                back();
            }

            @Override
            public void onFailure(Object... response) {
                sendRequestLoading();
            }
        };
        // request_id from initData identifies which apply is being handled.
        TimoFriendHttpManager.dealTMFriendsApply(caller, friendBean.user_id, babyId, request_id, 1, friendBean.name, listener);
    }

    //结束加载状态，恢复按钮
    private void sendRequestLoading() {
        bar.setVisibility(View.INVISIBLE);
        btnTv.setEnabled(true);
    }

    private void goToNameEdit() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TMFriendBean", friendBean);
        EasyPageManager.friendNameEdit.showMyPage(caller, bundle, REQUESTCODE_FRIEND_EDIT_NAME);
    }

    private void goToRemarkName() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TMFriendBean", friendBean);
        EasyPageManager.friendNameEdit.showMyPage(caller, bundle, REQUESTCODE_FRIEND_REMARK_NAME);
    }

    /**
     * The back key is consumed so that back() can always set the result or open the home screen
     * first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with a "TMFriendBean" extra is handled; data is not null-checked before
        // hasExtra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUESTCODE_FRIEND_EDIT_NAME) {
                if (data.hasExtra("TMFriendBean")) {
                    final TMFriendBean bean = (TMFriendBean) data.getSerializableExtra("TMFriendBean");
                    //请求更新名字
                    TimoFriendHttpManager.updateFriendName(babyId, bean.user_id, bean.name, new HttpListener() {
                        @Override
                        public void onSuccess(Object... response) {
                            nameTv.setText(bean.name);
                            mtvFriendName.setText(bean.name);
                            friendBean = bean;
                        }

                        @Override
                        public void onFailure(Object... response) {

                        }
                    });
                }
            } else if (requestCode == REQUESTCODE_FRIEND_REMARK_NAME) {
                // A remark is applied at once with no server call.
                if (data.hasExtra("TMFriendBean")) {
                    TMFriendBean bean = (TMFriendBean) data.getSerializableExtra("TMFriendBean");
                    nameTv.setText(bean.name);
                    mtvFriendName.setText(bean.name);
                    friendBean = bean;
                }
            }
        }
    }

    @Override
    public void back() {
        // Resets to 0 the value LocalVariable keeps for this babyId's friend applies before
        // leaving.
        LocalVariable.getInstance().setTimoFriendApplysForHomeRed(babyId, 0);
        // A page opened from a push has no caller waiting for a result, so the home activity is
        // started instead; either way the host is finished.
        if (getArguments().getBoolean("PUSH")) {
            Intent intent = new Intent();
            intent.setClass(caller, HomeActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            // friendBean may be null here if the fetch failed; the caller still gets RESULT_OK.
            intent.putExtra("TMFriendBean", friendBean);
            caller.setResult(Activity.RESULT_OK, intent);
        }
        caller.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    /**
     * The "source" argument must hold one of these names exactly; initData resolves it with
     * valueOf.
     */
    public enum ActionType {
        apply,
        search,
        fromContact,
        fromChatorPush
    }

    /**
     * On a friend_apply broadcast the profile is fetched again with the current babyId and
     * friend_id, without the checks initData makes, and refreshView redraws it.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.x1.tcp.action.friend_apply")) {
                getFriend();
            }
        }
    }
}
