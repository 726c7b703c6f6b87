/*
 * Shows one user's friend profile and lets the viewer add, accept, rename or delete that friend.
 * onActivityCreated reads the layout views and the arguments. The profile comes either as a
 * serialized TMFriendBean in the arguments or from FriendDataManager.getFriendInfo when only ids
 * are given, and bindFriendInfo then fills the views from friendBean. The action button and the
 * title icons branch on FriendSource. Requests report back through callback objects built with
 * this fragment, and bindFriendInfo, showEmptyState and hideProgress are package-visible rather
 * than private. A friend_apply local broadcast re-fetches the profile.
 */
package com.evrovan.upd.x1.fragment;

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
import com.evrovan.upd.x1.dataManager.FriendDataManager;
import com.evrovan.upd.x1.dialog.DialogUtils;
import com.evrovan.upd.x1.utils.AppConfig;
import com.evrovan.upd.x1.utils.ContentUtils;
import com.evrovan.upd.x1.utils.ImageLoader2;
import com.evrovan.upd.x1.utils.LogUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

public class FriendFragment extends BasePageFragment implements View.OnClickListener {

    /**
     * Local receiver for friend-apply broadcasts; registered in onActivityCreated and unregistered
     * in onDestroy.
     */
    private MyReceiver friendReceiver;

    /**
     * Id of the pending friend request, passed to handleFriendApply when agreeing; a bean with a
     * nonzero request_id overrides the argument value.
     */
    private long request_id;
    /**
     * Id of the viewed user; when a bean is supplied, its user_id replaces the argument value.
     */
    private long friend_id;
    private LinearLayout girlLayout;
    private RelativeLayout headPicLayout;
    private ImageView headPic;
    private ImageView sexIcon;
    private TextView sexText;
    TextView nicknameText;
    private TextView phoneText;
    private View addTypeLayout;
    private TextView addTypeDesc;
    private TextView addTypeTime;
    private TextView actionButton;
    private ProgressBar progressBar;
    LinearLayout emptyLayout;
    /**
     * Profile being shown; the nickname-row and action-button handlers do nothing while it is
     * null.
     */
    TMFriendBean friendBean;

    /**
     * Chooses the action-button label and what the button sends; fromContact also hides the avatar
     * and gender.
     */
    private FriendSource source;

    private LinearLayout addNumLayout;
    private RelativeLayout shortNum1Layout;
    private RelativeLayout shortNum2Layout;
    private TextView shortNum1Text;
    private TextView shortNum2Text;
    /**
     * Account the page is opened for; it is passed to each FriendDataManager call, and goBack
     * clears its counter.
     */
    private String userId;
    private String phone;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        emptyLayout = (LinearLayout) activity.findViewById(R.id.emptyLayout);
        girlLayout = (LinearLayout) activity.findViewById(R.id.layout_girl);
        headPicLayout = (RelativeLayout) activity.findViewById(R.id.headpiclayout);
        headPic = (ImageView) activity.findViewById(R.id.headpic);
        sexIcon = (ImageView) activity.findViewById(R.id.iv_sex);
        sexText = (TextView) activity.findViewById(R.id.tv_sex);
        nicknameText = (TextView) activity.findViewById(R.id.nickname);
        phoneText = (TextView) activity.findViewById(R.id.tv_phone);
        actionButton = (TextView) activity.findViewById(R.id.btn_action);
        addTypeLayout = activity.findViewById(R.id.add_type_layout);
        addTypeDesc = (TextView) activity.findViewById(R.id.add_type_desc);//添加方式
        addTypeTime = (TextView) activity.findViewById(R.id.add_type_time);//添加时间

        progressBar = (ProgressBar) activity.findViewById(R.id.pb_addoragree);

        addNumLayout = (LinearLayout) activity.findViewById(R.id.ll_addnum);
        shortNum1Layout = (RelativeLayout) activity.findViewById(R.id.rl_shortnum1);
        shortNum2Layout = (RelativeLayout) activity.findViewById(R.id.rl_shortnum2);
        shortNum1Text = (TextView) activity.findViewById(R.id.et_shortnum1);
        shortNum2Text = (TextView) activity.findViewById(R.id.et_shortnum2);

        Bundle arguments = this.getArguments();
        // A missing "source" defaults to search; Enum.valueOf throws IllegalArgumentException for
        // any name not in FriendSource.
        source = FriendSource.valueOf(arguments.getString("source", FriendSource.search.name()));

        userId = arguments.getString("user_id");
        phone = arguments.getString("Phone");
        request_id = arguments.getLong("request_id");
        friend_id = arguments.getLong("friend_id");
        LogUtils.d("FriendFragment", "babyId====" + userId + ", phone===" + phone + "，friend_id===" + friend_id);

        // A serialized bean wins over the separate arguments: its phone and user_id always replace
        // them, but request_id only when nonzero, e.g. argument 42 with bean 0 keeps 42.
        if (arguments.containsKey("TMFriendBean")) {
            friendBean = (TMFriendBean) arguments.getSerializable("TMFriendBean");
            phone = friendBean.phone;
            friend_id = friendBean.user_id;
            if (friendBean.request_id != 0) {
                request_id = friendBean.request_id;
            }
        }

        // Fetches only when no bean was passed, userId is non-empty and friend_id is nonzero;
        // otherwise nothing is loaded here.
        if (friendBean == null && !Utils.isEmpty(userId) && friend_id != 0) {
            requestFriendInfo();
        }
        // Must run after argument parsing because it binds friendBean when one is present.
        setupTitle();
        registerReceiver5();
    }

    private void setupTitle() {
        activity.setTitleTv("好友资料");
        activity.setTitleLeftIv(R.drawable.btn_left, this);
        activity.setTitleRightIv(R.drawable.btn_delete, this);//delete
        if (friendBean != null) {
            bindFriendInfo();
        }
    }

    /**
     * Fills the profile views from friendBean, which must be non-null. Later blocks override
     * earlier visibility: the is_friend check decides the action button after its label is set,
     * and the fromContact block runs last, so it hides the delete icon even for an existing
     * friend.
     */
    final void bindFriendInfo() {
        // Short-number rows start hidden on every bind, so only the fromContact block below can
        // reveal them.
        addNumLayout.setVisibility(View.GONE);
        shortNum1Layout.setVisibility(View.GONE);
        shortNum2Layout.setVisibility(View.GONE);
        activity.setTitleRightIvVisibility(View.VISIBLE);
        activity.setTitleRightIv(R.drawable.btn_delete, this);//delete

        emptyLayout.setVisibility(View.GONE);
        ImageLoader2.displayImage(friendBean.photo, headPic, 2);

        // Gender "0" means female and any other non-empty value means male; an empty value leaves
        // the icon and text untouched.
        if (!Utils.isEmpty(friendBean.gender)) {
            sexIcon.setImageResource(
                    "0".equals(friendBean.gender) ? R.drawable.ic_girl : R.drawable.ic_boy);
            sexText.setText("0".equals(friendBean.gender) ? R.string.female : R.string.male);
        }
        nicknameText.setText(friendBean.name);
        phoneText.setText(friendBean.phone);
        if (FriendSource.apply.equals(source)) {//好友申请，
            actionButton.setText("同意加为好友");
            // Hidden here, but the add_time block below shows it again for an existing friend with
            // a nonzero add time.
            addTypeLayout.setVisibility(View.GONE);
        } else if (FriendSource.search.equals(source)) {//没有好友关系 调用search
            actionButton.setText("加为好友");
        }
        if (friendBean.is_friend == 1) {//已经是好友
            actionButton.setVisibility(View.GONE);
            activity.setTitleRightIvVisibility(View.VISIBLE);
        } else {//不是好友
            actionButton.setVisibility(View.VISIBLE);
            activity.setTitleRightIvVisibility(View.GONE);
        }
        // An add_time of 0 always hides the row; otherwise it shows only when isFriend() holds.
        // The bean's own source text takes precedence over the addType description, and a none
        // type leaves the previous text in place.
        if (friendBean.add_time == 0) {//没有添加时间，直接隐藏
            addTypeLayout.setVisibility(View.GONE);
        } else if (friendBean.isFriend()) {//已是好友显示 添加类型
            addTypeLayout.setVisibility(View.VISIBLE);
            if (friendBean != null && !ContentUtils.isEmpty(friendBean.source)) {
                addTypeDesc.setText(friendBean.source);
            } else if (friendBean != null) {
                TMFriendBean.FriendAddType type = friendBean.addType();
                if (!TMFriendBean.FriendAddType.none.equals(type)) {
                    addTypeDesc.setText(type.desc);//显示添加好友方式
                }
            }
            if (friendBean != null && !ContentUtils.isEmpty(friendBean.addTime())) {
                addTypeTime.setText(friendBean.addTime());//添加好友的时间
            }
        } else {//其他情况也隐藏
            addTypeLayout.setVisibility(View.GONE);
        }
        if (FriendSource.fromContact.equals(source)) {//来自通讯录
            girlLayout.setVisibility(View.GONE);
            headPicLayout.setVisibility(View.GONE);
            activity.setTitleRightIvVisibility(View.GONE);
            if (getArguments() != null) {
                // Up to two short numbers come from the "ext" argument list. Only a non-empty
                // first entry makes addNumLayout visible, so ["", "123"] shows the second row
                // without revealing addNumLayout.
                List<String> ext = getArguments().getStringArrayList("ext");
                if (ext != null && ext.size() > 0) {
                    if (!ContentUtils.isEmpty(ext.get(0))) {
                        addNumLayout.setVisibility(View.VISIBLE);
                        shortNum1Layout.setVisibility(View.VISIBLE);
                        shortNum1Text.setText(ext.get(0));
                    }
                    if (ext.size() > 1 && !ContentUtils.isEmpty(ext.get(1))) {
                        shortNum2Layout.setVisibility(View.VISIBLE);
                        shortNum2Text.setText(ext.get(1));
                    }
                }
            }
        }
    }

    /**
     * Asks for friend_id's profile under userId; the result goes to a LoadFriendCallback holding
     * this fragment.
     */
    private void requestFriendInfo() {
        LoadFriendCallback callback = new LoadFriendCallback(this);
        FriendDataManager.getFriendInfo(userId, friend_id, callback);
    }

    /**
     * Swaps the delete icon for another drawable and shows the empty placeholder; the profile
     * views keep whatever they held.
     */
    final void showEmptyState() {
        activity.setTitleRightIv(R.drawable.shdow, this);
        addTypeLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each friend_apply broadcast re-fetches the profile so the page reflects a newly arrived
     * request.
     */
    private void registerReceiver5() {
        friendReceiver = new MyReceiver();//通知 有好友加
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.friend_apply");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(friendReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        // Handles the title-bar icons registered with this listener in setupTitle and
        // bindFriendInfo, plus the nickname row and the action button.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.activity_base_title_right_iv:
                showDeleteDialog();
                break;
            case R.id.nickname_layout:
                if (friendBean == null) {
                    break;
                }
                // is_friend 1 opens the name editor with request code 1 and 0 opens it with
                // request code 2; any other value does nothing. onActivityResult tells the two
                // apart by code.
                if (friendBean.is_friend == 1) {//备注好友名字
                    editFriendName();
                } else if (friendBean.is_friend == 0) {
                    editFriendRemark();
                }
                break;
            case R.id.btn_action:
                if (friendBean == null) {
                    break;
                }
                // The spinner goes on and the button is disabled before the request so repeated
                // taps do not send duplicates; sources without an action re-enable it at once
                // through hideProgress.
                progressBar.setVisibility(View.VISIBLE);
                actionButton.setEnabled(false);
                if (FriendSource.apply.equals(source)) {//同意添加好友
                    agreeFriendApply(friendBean);
                } else if (FriendSource.search.equals(source) || FriendSource.fromChatorPush.equals(source)) {//添加好友
                    updateFriendName(friendBean);
                } else {
                    hideProgress();
                }
                break;
        }
    }

    /**
     * Confirmation dialog naming userId's user; DeleteFriendCallback receives the answer.
     */
    private void showDeleteDialog() {
        DeleteFriendCallback callback = new DeleteFriendCallback(this);
        DialogUtils.showConfirmDialog(activity,
                "确定删除" + UserInfoUtils.getUserName(userId) + "的糖猫好友",
                "删除后将无法聊天和打电话", callback);
    }

    final void sendAddFriendRequest(TMFriendBean user) {
        AddFriendCallback callback = new AddFriendCallback(this);
        FriendDataManager.deleteFriend(userId, user.user_id, callback);
    }

    /**
     * Sends an add request with the target's id and current name through
     * FriendDataManager.addFriend; RemarkCallback gets the response.
     */
    private void updateFriendName(TMFriendBean user) {
        RemarkCallback callback = new RemarkCallback(this);
        FriendDataManager.addFriend(userId, user.user_id, user.name, callback);
    }

    /**
     * Accepts the pending request, passing request_id and the literal 1; ApplyCallback also
     * receives the bean.
     */
    private void agreeFriendApply(TMFriendBean user) {
        ApplyCallback callback = new ApplyCallback(this, user);
        FriendDataManager.handleFriendApply(activity, user.user_id, userId, request_id, 1, user.name, callback);
    }

    /**
     * Reverses the busy state that onClick sets before an action request.
     */
    final void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
        actionButton.setEnabled(true);
    }

    private void editFriendName() {
        Bundle args = new Bundle();
        args.putSerializable("TMFriendBean", friendBean);
        Navigator.friendNameEdit.startForResult(activity, args, 1);
    }

    private void editFriendRemark() {
        Bundle args = new Bundle();
        args.putSerializable("TMFriendBean", friendBean);
        Navigator.friendNameEdit.startForResult(activity, args, 2);
    }

    /**
     * Back is consumed after goBack so it is not handled twice; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 (existing friend) saves the new name on the server and leaves the view update to
        // NameEditResultCallback. Code 2 (not yet a friend) only updates the local bean and
        // nickname, and updateFriendName later sends that name with the add request.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {//好友备注返回
                if (data.hasExtra("TMFriendBean")) {
                    TMFriendBean updateFriendBean = (TMFriendBean) data.getSerializableExtra("TMFriendBean");
                    FriendDataManager.renameFriend(userId, updateFriendBean.user_id, updateFriendBean.name,
                            new NameEditResultCallback(this, updateFriendBean));
                }

            } else if (requestCode == 2) {//好友编辑备注 返回
                if (data.hasExtra("TMFriendBean")) {
                    TMFriendBean updateFriendBean = (TMFriendBean) data.getSerializableExtra("TMFriendBean");
                    nicknameText.setText(updateFriendBean.name);
                    friendBean = updateFriendBean;
                }
            }
        }
    }


    @Override
    public void goBack() {
        // Resets the AppConfig count stored for userId to 0 before leaving.
        AppConfig.getInstance().setCount(userId, 0);
        // An absent PUSH reads as false. When it is true, HomeActivity is started; otherwise the
        // current bean, possibly renamed or null, is returned as RESULT_OK. The activity finishes
        // in both cases.
        if (getArguments().getBoolean("PUSH")) {
            Intent intent = new Intent();
            intent.setClass(activity, HomeActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("TMFriendBean", friendBean);
            activity.setResult(Activity.RESULT_OK, intent);
        }
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(friendReceiver);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evrovan.x1.tcp.action.friend_apply")) {
                requestFriendInfo();
            }
        }
    }

    /**
     * apply and search set the action-button label; search and fromChatorPush both send an add
     * request; fromContact hides the avatar, gender and delete icon and shows short numbers.
     */
    public enum FriendSource {
        apply,//好友申请
        search,//没有好友关系
        fromContact,
        fromChatorPush
    }
}
