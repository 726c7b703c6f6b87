/*
 * Shows one friend's profile inside a host screen reached through `caller`, and lets the user add,
 * accept, rename or delete that friend. Arguments supply the source type, ids and phone. A
 * passed-in TMFriendBean is shown at once; otherwise getFriend fetches one over HTTP. refreshView
 * draws the bean into the views and runs again after each successful fetch, including fetches set
 * off by a local friend-apply broadcast. Clicks go through onClick to the matching HTTP call, and
 * back() either returns the possibly edited bean to the caller or opens the home screen for push
 * launches.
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
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

/**
 * 用户信息展示
 */
public class FriendInfoFragment extends BasePageFragment implements View.OnClickListener {

    /**
     * Both request codes open the same edit page; onActivityResult uses the code to decide whether
     * the new name is also sent to the server.
     */
    private static final int REQUESTCODE_FRIEND_EDIT_NAME = 1;
    private static final int REQUESTCODE_FRIEND_REMARK_NAME = 2;
    /**
     * Stays null until it comes from the arguments or a fetch; while it is null, the click
     * handlers below ignore action, delete and name clicks.
     */
    private TMFriendBean friendBean;
    /**
     * Parsed from the "source" argument and defaults to search; it picks the button label, which
     * request a button click sends, and the contact-only layout.
     */
    private ActionType actionType;
    /**
     * babyId is sent as the first id in every HTTP call here; phone is overwritten by the bean's
     * phone when a bean is passed in.
     */
    private String babyId, phone;
    /**
     * Sent with the accept call in acceptAddFriend; a nonzero request_id on a passed-in bean
     * replaces the argument value.
     */
    private long request_id;
    private long friend_id;
    /**
     * Values are matched by name from the "source" string, so renaming a constant changes which
     * argument strings are accepted.
     */
    public enum ActionType {
        apply,//通知
        search,//搜索
        fromContact,//短号
        fromChatorPush//聊天或推送
    }
    /**
     * Registered in onActivityCreated and unregistered in onDestroy.
     */
    private MyReceiver mReceiver;

    private ImageView mivHeader,sexIv;
    private RelativeLayout headpiclayout,rlRoleName,rlPhone,rl_shortnum1,rl_shortnum2;
    private LinearLayout emptyLayout,layout_girl,ll_addnum;
    private ImageView iconIv;
    private TextView nameTv,sexTv,phoneTv,btnTv,addTypeDescTv,addTypeTimeTv,tvValue_rlPhone,tvValue_rlRoleName,tvItem_rlPhone,tvItem_rlRoleName
            ,et_shortnum1 ,et_shortnum2;
    private View addTypeLayout;
    private ProgressBar bar;
    private ImageView ivArrow_rlPhone;

    @Override
    public
    @SuppressLint("InflateParams")
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the widgets are later looked up through caller rather than
        // through this returned view.
        return inflater.inflate(R.layout.fragment_friend_info, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initData and setupView use widgets found in initView, and refreshView
        // can run from setupView or from a fetch callback.
        initView();
        initData();
        setupView();
        registerReceiver();
    }

    /*
    * 初始化控件
    * */
    private void initView(){
        // Lookups go through the host via caller, so the fragment layout must already be in the
        // host's view tree when onActivityCreated runs.
        mivHeader = (ImageView) caller.findViewById(R.id.mivHeader);
        rlRoleName = (RelativeLayout) caller.findViewById(R.id.rlRoleName);
        rlPhone = (RelativeLayout) caller.findViewById(R.id.rlPhone);
        // Both rows share a row layout, so the same tvItem and tvValue ids are looked up inside
        // each row rather than globally.
        tvItem_rlRoleName=(TextView)rlRoleName.findViewById(R.id.tvItem);
        tvItem_rlPhone=(TextView)rlPhone.findViewById(R.id.tvItem);
        tvValue_rlRoleName=(TextView)rlRoleName.findViewById(R.id.tvValue);
        tvValue_rlPhone=(TextView)rlPhone.findViewById(R.id.tvValue);
        ivArrow_rlPhone=(ImageView)rlPhone.findViewById(R.id.ivArrow);
        tvItem_rlRoleName.setText(R.string.profile_nickname_key);
        tvItem_rlPhone.setText(R.string.profile_phone_key);
        // The phone row gets no click listener here, so its arrow is hidden.
        ivArrow_rlPhone.setVisibility(View.GONE);

        emptyLayout = (LinearLayout) caller.findViewById(R.id.emptyLayout);
        layout_girl=(LinearLayout) caller.findViewById(R.id.layout_girl);
        headpiclayout=(RelativeLayout) caller.findViewById(R.id.headpiclayout);
        iconIv = (ImageView) caller.findViewById(R.id.header);
        sexIv = (ImageView) caller.findViewById(R.id.iv_sex);
        sexTv = (TextView) caller.findViewById(R.id.tv_sex);
        nameTv = (TextView) caller.findViewById(R.id.nickname);
        phoneTv = (TextView) caller.findViewById(R.id.tv_phone);
        btnTv = (TextView) caller.findViewById(R.id.btn_action);
        addTypeLayout = caller.findViewById(R.id.add_type_layout);
        addTypeDescTv = (TextView) caller.findViewById(R.id.add_type_desc);
        addTypeTimeTv = (TextView) caller.findViewById(R.id.add_type_time);
        bar = (ProgressBar) caller.findViewById(R.id.pb_addoragree);
        ll_addnum = (LinearLayout) caller.findViewById(R.id.ll_addnum);
        rl_shortnum1=(RelativeLayout)caller.findViewById(R.id.rl_shortnum1);
        rl_shortnum2=(RelativeLayout)caller.findViewById(R.id.rl_shortnum2);
        et_shortnum1=(TextView) caller.findViewById(R.id.et_shortnum1);
        et_shortnum2=(TextView) caller.findViewById(R.id.et_shortnum2);
    }

    private void initData(){
        Bundle bundle = getArguments();
        // A missing "source" falls back to search; a string that is not a constant name makes
        // valueOf throw IllegalArgumentException.
        actionType = ActionType.valueOf(bundle.getString("source", ActionType.search.name()));
        babyId = bundle.getString("user_id");
        phone = bundle.getString("Phone");
        // getLong yields 0 for a missing key, and 0 counts as "no friend id" in the fetch check
        // below.
        request_id = bundle.getLong("request_id");
        friend_id = bundle.getLong("friend_id");
        LogUtil.e("FriendFragment", "babyId====" + babyId + ", phone===" + phone + "，friend_id===" + friend_id);

        // A passed bean takes over phone and friend_id, but it replaces request_id only when
        // nonzero: argument 55 with bean 0 keeps 55.
        if(bundle.containsKey("TMFriendBean")){
            friendBean = (TMFriendBean) bundle.getSerializable("TMFriendBean");
            phone = friendBean.phone;
            friend_id = friendBean.user_id;
            if(friendBean.request_id != 0){
                request_id = friendBean.request_id;
            }
        }

        // A fetch starts only when no bean was passed and both ids are known; otherwise the page
        // keeps its layout defaults until a broadcast triggers getFriend.
        if(friendBean == null && !Utils.isEmpty(babyId) && friend_id != 0){
            getFriend();
        }
    }

    private void setupView(){
        caller.setTitleTv("好友资料");
        caller.setTitleLeftIv(R.drawable.btn_left, this);
        caller.setTitleRightIv(R.drawable.btn_delete,this);
        caller.setBackGroundColor(0xfff2f1f5);
        // With no bean yet, drawing waits for the getFriend success callback.
        if(friendBean != null){
            refreshView();
        }
        rlRoleName.setOnClickListener(this);
        mivHeader.setOnClickListener(this);
    }

    private void refreshView(){
        //隐藏短号
        ll_addnum.setVisibility(View.GONE);
        rl_shortnum1.setVisibility(View.GONE);
        rl_shortnum2.setVisibility(View.GONE);
        caller.setTitleRightIvVisibility(View.VISIBLE);
        caller.setTitleRightIv(R.drawable.btn_delete,this);
        emptyLayout.setVisibility(View.GONE);
        // iconIv gets the raw photo value, while mivHeader gets a URL extracted from it and drawn
        // as a circle with a 2.5 border.
        ImageUtil.loadIcon(friendBean.photo, iconIv, 2);
        String imageUrl=FamilyUtils.getUserIconFromJSONStr(friendBean.photo);
        ImageLoader.loadCircleWithBolder(getActivity(),mivHeader,imageUrl,2.5F);
        if(!Utils.isEmpty(friendBean.gender)){
            // Gender "0" means female and any other non-empty value means male; an empty gender
            // leaves the layout defaults.
            sexIv.setImageResource("0".equals(friendBean.gender) ? R.drawable.ic_girl : R.drawable.ic_boy);
            sexTv.setText("0".equals(friendBean.gender) ? R.string.female : R.string.male);
        }
        nameTv.setText(friendBean.name);
        tvValue_rlRoleName.setText(friendBean.name);
        phoneTv.setText(friendBean.phone);
        tvValue_rlPhone.setText(friendBean.phone);
        // Only apply and search set a label; other sources keep the layout's button text.
        if(ActionType.apply.equals(actionType)){
            btnTv.setText(getString(R.string.friend_btn_apply_long));
            addTypeLayout.setVisibility(View.GONE);
        }else if(ActionType.search.equals(actionType)){
            btnTv.setText(getString(R.string.friend_btn_add_friend));
        }

        // is_friend 1 hides the action button and shows the delete icon; any other value does the
        // reverse.
        if(friendBean.is_friend == 1){
            btnTv.setVisibility(View.GONE);
            caller.setTitleRightIvVisibility(View.VISIBLE);
        }else{
            btnTv.setVisibility(View.VISIBLE);
            caller.setTitleRightIvVisibility(View.GONE);
        }

        // The add-info row shows only for a bean with a nonzero add_time and isFriend() true. Its
        // description prefers the bean's source text, then the addType description unless that
        // type is none.
        if(friendBean.add_time == 0){
            addTypeLayout.setVisibility(View.GONE);
        }else if(friendBean.isFriend()){
            addTypeLayout.setVisibility(View.VISIBLE);
            if(friendBean != null && !StringUtils.isBlank(friendBean.source)){
                addTypeDescTv.setText(friendBean.source);
            }else if(friendBean != null){
                TMFriendBean.FriendAddType type = friendBean.addType();
                if(!TMFriendBean.FriendAddType.none.equals(type)){
                    addTypeDescTv.setText(type.desc);
                }
            }
            if(friendBean != null && !StringUtils.isBlank(friendBean.addTime())){
                addTypeTimeTv.setText(friendBean.addTime());
            }
        }else {
            addTypeLayout.setVisibility(View.GONE);
        }

        // Because this branch runs last, it overrides the delete-icon visibility set above for
        // contacts.
        if (ActionType.fromContact.equals(actionType)){
            //隐藏性别和头像
            layout_girl.setVisibility(View.GONE);
            headpiclayout.setVisibility(View.GONE);
            caller.setTitleRightIvVisibility(View.GONE);
            if(getArguments()!=null){
                // The "ext" list fills the rows in order: a non-blank first entry shows the
                // container and the first row; a second row is shown only if the list has at least
                // two entries and the second is non-blank.
                List<String> shortNum=getArguments().getStringArrayList("ext");
                if(shortNum!=null&&shortNum.size()>0){
                    if(!StringUtils.isBlank(shortNum.get(0))){
                        ll_addnum.setVisibility(View.VISIBLE);
                        rl_shortnum1.setVisibility(View.VISIBLE);
                        et_shortnum1.setText(shortNum.get(0));
                    }
                    if(shortNum.size()>1&&!StringUtils.isBlank(shortNum.get(1))){
                        rl_shortnum2.setVisibility(View.VISIBLE);
                        et_shortnum2.setText(shortNum.get(1));
                    }
                }
            }
        }
    }

    private void getFriend(){
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {
                // The first callback argument is expected to be a TMFriendBean. A non-null bean
                // replaces friendBean and redraws; a null bean or a failure shows the empty view.
                TMFriendBean bean = (TMFriendBean) objs[0];
                if(bean != null){
                    friendBean = bean;
                    emptyLayout.setVisibility(View.GONE);
                    refreshView();
                }else {
                    setNoDataView();
                }
            }

            @Override
            public void onFailure(Object... objs) {
                setNoDataView();
            }
        };
        TimoFriendHttpManager.getTMfriend(babyId,friend_id,listener);
    }

    private void setNoDataView(){
        // The delete icon is swapped for another drawable that keeps this click listener.
        caller.setTitleRightIv(R.drawable.shdow, this);
        addTypeLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

    }

    private void registerReceiver(){
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.friend_apply");
        // Registered on LocalBroadcastManager, so only broadcasts sent within this process through
        // that manager arrive.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,filter);
    }

    @Override
    public void onClick(View v) {
        // The title icon ids come from the host's base layout, so title clicks reach this switch
        // as well.
        switch (v.getId()){
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.btn_action:
                if(friendBean == null)
                    break;
                // The spinner shows and the button stays disabled until sendRequestLoading runs in
                // either callback of the request that follows.
                bar.setVisibility(View.VISIBLE);
                btnTv.setEnabled(false);
                // Apply accepts the pending request; search and fromChatorPush send a new add
                // request.
                if(ActionType.apply.equals(actionType)){
                    acceptAddFriend(friendBean);
                }else if(ActionType.search.equals(actionType) || ActionType.fromChatorPush.equals(actionType)){
                    addFriend(friendBean);
                }
                break;
            case R.id.activity_base_title_right_iv:
                if(friendBean != null)
                    showDelContactDialog();
                break;
            case R.id.nickname_layout:
            case R.id.rlRoleName:
                if(friendBean == null)
                    break;
                // is_friend 1 opens the rename page and 0 the remark page; any other value does
                // nothing.
                if(friendBean.is_friend==1)
                    goToNameEdit();
                else if(friendBean.is_friend==0)
                    goToRemarkName();
                break;
        }
    }

    private void showDelContactDialog() {

        CommonDialog.CallBack callBack = new CommonDialog.CallBack() {

            @Override
            public void ok() {
                deleteFriend(friendBean);
            }

            @Override
            public void cancel() {}

        };
        // The confirmation title uses the display name looked up for babyId.
        CommonDialog.showTwoTitleDialog(caller,"确定删除"+ FamilyUtils.getUserName(babyId)+"的糖猫好友","删除后将无法聊天和打电话",callBack);
    }

    private void deleteFriend(TMFriendBean bean){
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {
                // On success the host closes without a result; a failure leaves the page as it is.
                caller.finish();
            }
            @Override
            public void onFailure(Object... objs) {

            }
        };
        TimoFriendHttpManager.deleteTMfriend(babyId,bean.user_id,listener);
    }

    private void addFriend(TMFriendBean bean){
       TimoFriendHttpManager.addTMfriend(babyId, bean.user_id, bean.name, new HttpListener() {
           @Override
           public void onSuccess(Object... objs) {
               ToastUtil.toastSuccess("加好友请求已发送");
               sendRequestLoading();
           }
           @Override
           public void onFailure(Object... objs) {
               sendRequestLoading();
           }
       });
    }

    private void acceptAddFriend(final TMFriendBean bean){
        // Passes 1 as the decision argument with request_id. On success the bean is marked a
        // friend before back(), so the result intent carries is_friend 1.
        TimoFriendHttpManager.dealTMFriendsApply(caller, bean.user_id, babyId, request_id, 1,bean.name, new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {
                ToastUtil.toastSuccess("已成功加为好友");
                bean.is_friend = 1;
                sendRequestLoading();
                back();
            }
            @Override
            public void onFailure(Object... objs) {
                sendRequestLoading();
            }
        });
    }

    private void sendRequestLoading(){
        // Restores the button after either outcome of add or accept.
        bar.setVisibility(View.INVISIBLE);
        btnTv.setEnabled(true);
    }

    private void goToNameEdit(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("TMFriendBean", friendBean);
        // The current bean goes to the edit page, which is expected to return an edited copy under
        // the same "TMFriendBean" key.
        EasyPageManager.friendNameEdit.showMyPage(caller, bundle, REQUESTCODE_FRIEND_EDIT_NAME);
    }
    private void goToRemarkName(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("TMFriendBean", friendBean);
        EasyPageManager.friendNameEdit.showMyPage(caller, bundle, REQUESTCODE_FRIEND_REMARK_NAME);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; both branches read the edited bean from the
        // "TMFriendBean" extra.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUESTCODE_FRIEND_EDIT_NAME){
                if(data.hasExtra("TMFriendBean")){
                    final TMFriendBean bean = (TMFriendBean) data.getSerializableExtra("TMFriendBean");
                    HttpListener listener = new HttpListener() {
                        @Override
                        public void onSuccess(Object... objs) {
                            nameTv.setText(bean.name);
                            tvValue_rlRoleName.setText(bean.name);
                            friendBean =  bean;
                        }
                        @Override
                        public void onFailure(Object... objs) {

                        }
                    };
                    // A rename is sent to the server, and the views and friendBean change only
                    // when that call succeeds.
                    TimoFriendHttpManager.updateFriendName(babyId, bean.user_id, bean.name, listener);
                }
            }else if (requestCode==REQUESTCODE_FRIEND_REMARK_NAME){
                if(data.hasExtra("TMFriendBean")){
                    // A remark name is applied locally at once without any server call.
                    TMFriendBean myFriendBean = (TMFriendBean) data.getSerializableExtra("TMFriendBean");
                    nameTv.setText(myFriendBean.name);
                    tvValue_rlRoleName.setText(myFriendBean.name);
                    friendBean =  myFriendBean;
                }
            }
        }
    }

    @Override
    public void back() {
        // Clears the stored friend-apply count for babyId before leaving.
        LocalVariable.getInstance().setTimoFriendApplysForHomeRed(babyId, 0);
        // getBoolean returns false for a missing "PUSH" key, so normal launches take the result
        // branch.
        if(getArguments().getBoolean("PUSH")){
            //回到首页
            Intent intent=new Intent();
            intent.setClass(caller,HomeActivity.class);
            startActivity(intent);
        }else {
            //返回到好友界面
            Intent resultIntent = new Intent();
            // The result carries the current bean, which may be null when nothing was loaded.
            resultIntent.putExtra("TMFriendBean", friendBean);
            caller.setResult(Activity.RESULT_OK, resultIntent);
        }
        caller.finish();
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any friend-apply broadcast re-fetches the friend, which redraws the page on success.
            if(action.equals("com.evrovan.x1.tcp.action.friend_apply")){
                getFriend();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in registerReceiver so the receiver does not outlive the
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }
}
