/*
 * Shows a family's members and pending join applications, and routes taps to detail or invite
 * screens. onCreate runs initData, initViews, setupView and registerReceiver in that order,
 * because each step uses fields the previous one sets. Member data comes from FamilyUtils and
 * Constants.aui.members. refreshView splits it into pairs in hmMember and renders each pair
 * through addView and loadView; refreshAllMembersView builds a flat list through genItemView.
 * Pending applications come from the local database into applyLists and applyListsOriginal, and
 * each one gets two rows. A local broadcast receiver and returning child screens trigger reloads
 * of members or applications.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.RemoveOrApplyRequestBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.bean.UserInfo.Member;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 家庭
 */
public class FamilyManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the prefix of the success log message in sendAgreePost.
     */
    private final String TAG = FamilyManagerActivity.class.getSimpleName();
    /**
     * Filled by refreshView when the first father or mother is found. The rl_dad and rl_mom clicks
     * read them only while the matching roleSetDefault flag is set.
     */
    private UserInfo.Member dadMember, momMember;
    private LocalVariable localVariable;
    /**
     * Request code for the baby and parent detail screens. onActivityResult reloads user info only
     * when this code comes back with RESULT_OK.
     */
    private static final int INFO_CODE = 1;
    private TextView tv_dad, tv_mom, tv_mom_role, tv_dad_role;
    private ImageView iv_dad, iv_mom;
    /**
     * Replaced on every refreshView call and then split into pairs. For parents it also gains
     * invite placeholders.
     */
    private ArrayList<UserInfo.Member> memberList;
    /**
     * Maps a pair index (i / 2) to a list of one or two members. It is cleared at the start of
     * every refreshView call so pairs from an earlier call are not drawn again.
     */
    private HashMap<Integer, ArrayList<UserInfo.Member>> hmMember;
    private LinearLayout ll_parent;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MyReceiver mReceiver;
    /**
     * One flag per roleName index. Indices 0 and 1 mean the father or mother header slot is
     * filled. Indices 2 to 7 mean that role already exists among the parents, so no invite
     * placeholder is added for it.
     */
    private boolean[] roleSetDefault = new boolean[]{false, false, false, false, false, false, false, false};
    /**
     * Its order must match roleSetDefault, because both arrays are indexed together. Each
     * role_name is compared by equals against these localized strings.
     */
    private String[] roleName;
    private LinearLayout newapplyall, newapplylistlayout, babylistlayouts;
    private LinearLayout mllApplyTitle, layout_baby_title;
    private LinearLayout mllApply,mllParents,mllBabies;
    private DatabaseOperator database;
    /**
     * Applications still on screen. setViewGone removes entries from it, and when it is empty the
     * application section is hidden.
     */
    private ArrayList<RemoveOrApplyRequestBean> applyLists;
    /**
     * Copy of the applications in query order. Row listeners look up their application here by
     * position, so positions stay valid even while applyLists shrinks.
     */
    private ArrayList<RemoveOrApplyRequestBean> applyListsOriginal;
    /**
     * Created on the UI thread in initData and used to delay the removal of handled application
     * rows.
     */
    private Handler mHandler;

    /**
     * 初始化变量
     */
    @SuppressLint("UseSparseArrays")
    private void initData() {
        // Indices 0 to 7 are father, mother, then the six other relatives. refreshView,
        // refreshAllMembersView and onClick all rely on this order.
        roleName = new String[]{getString(R.string.tv_father),
                getString(R.string.tv_mother), getString(R.string.tv_grandfather),
                getString(R.string.tv_grandmother), getString(R.string.tv_grandma),
                getString(R.string.tv_grandpa), getString(R.string.tv_aunt), getString(R.string.tv_uncle)};
        localVariable = LocalVariable.getInstance();
        mHandler = new Handler();
        myData = new UserInfo.Member();
        database = DatabaseOperator.getInstance();
        // Only a placeholder; refreshApplyDataAndView replaces it with the query result.
        applyLists = new ArrayList<RemoveOrApplyRequestBean>();
        hmMember = new HashMap<Integer, ArrayList<UserInfo.Member>>();
        memberList = new ArrayList<UserInfo.Member>();
    }

    /**
     * Must run after setContentView, because every view is looked up in the familymanagerview
     * layout.
     */
    private void initViews() {
        newapplyall = (LinearLayout) findViewById(R.id.newapplyall);
        newapplylistlayout = (LinearLayout) findViewById(R.id.newapplylistlayout);
        mllApplyTitle = (LinearLayout) findViewById(R.id.mllApplyTitle);
        mllApply = (LinearLayout)findViewById(R.id.mllApply);
        babylistlayouts = (LinearLayout) findViewById(R.id.babylistlayouts);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        tv_dad = (TextView) findViewById(R.id.tv_dad);
        tv_mom = (TextView) findViewById(R.id.tv_mom);
        tv_dad_role = (TextView) findViewById(R.id.tv_dad_role);
        tv_mom_role = (TextView) findViewById(R.id.tv_mom_role);
        iv_dad = (ImageView) findViewById(R.id.iv_dad);
        iv_mom = (ImageView) findViewById(R.id.iv_mom);
        mllBabies = (LinearLayout)findViewById(R.id.mllBabies);
        mllParents = (LinearLayout)findViewById(R.id.mllParents);
        layout_baby_title = (LinearLayout) findViewById(R.id.layout_baby_title);
    }

    /**
     * Renders from local data right away. getUserInfo is asynchronous and draws the same three
     * sections again when its request succeeds. The application list is built first so the baby
     * title margin is set before the member grids appear.
     */
    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(getString(R.string.familym));
        refreshApplyDataAndView();
        getUserInfo();
        refreshView(1);
        refreshView(2);
        refreshAllMembersView();
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app process reach
     * the receiver.
     */
    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        //Tcp广播 群组变化时刷新user信息，收到申请通知时刷新申请列表
        filter.addAction("com.evrovan.x1.tcp.action.GROUP");
        filter.addAction("com.evrovan.x1.tcp.action.NOTICE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * On success, redraws the baby grid, the parent grid and the flat member list. On failure
     * nothing changes and the current views remain.
     */
    public void getUserInfo() {
        FamilyHttpManager.getUserInfo(new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                // Skips the redraw once the activity is finishing, so views are not touched after
                // the screen has been left.
                if (isFinishing())
                    return;
                // Redraws only when exactly one non-null result arrives; any other shape is
                // ignored.
                if (result == null || result.length != 1 || result[0] == null)
                    return;
                refreshView(1);
                refreshView(2);
                refreshAllMembersView();
            }

            @Override
            public void onFailure(Object... result) {
            }
        });
    }

    /**
     * roleType 1 draws babies into babylistlayouts. Any other value draws parents into ll_parent:
     * the father and mother are moved to the header slots and invite placeholders are appended.
     */
    private void refreshView(int roleType) {
        hmMember.clear();
        if (roleType == 1) {
            //显示所有baby的头像
            memberList = FamilyUtils.findBabys();

            // Old rows are removed before new ones are added, so repeated refreshes do not
            // duplicate them.
            babylistlayouts.removeAllViews();
        } else {
            // All role flags are cleared on each refresh. setDadOrMomView sets the father and
            // mother flags again when a matching member is found.
            for (int i = 0; i < roleSetDefault.length; i++) {
                roleSetDefault[i] = false;
            }
            memberList = FamilyUtils.getParentInfo();
            // An explicit iterator is needed because the father and mother entries are removed
            // while the list is walked.
            Iterator<Member> mt = memberList.iterator();
            while (mt.hasNext()) {
                UserInfo.Member data = mt.next();
                // Only the first member of each role sets its flag. A second member with the same
                // role falls through every branch and stays in the grid as an ordinary item. For
                // father and mother, only the first match is moved to the header.
                if (data.role_name.equals(roleName[2]) && !roleSetDefault[2]) {
                    roleSetDefault[2] = true;
                } else if (data.role_name.equals(roleName[3]) && !roleSetDefault[3]) {
                    roleSetDefault[3] = true;
                } else if (data.role_name.equals(roleName[4]) && !roleSetDefault[4]) {
                    roleSetDefault[4] = true;
                } else if (data.role_name.equals(roleName[5]) && !roleSetDefault[5]) {
                    roleSetDefault[5] = true;
                } else if (data.role_name.equals(roleName[6]) && !roleSetDefault[6]) {
                    roleSetDefault[6] = true;
                } else if (data.role_name.equals(roleName[7]) && !roleSetDefault[7]) {
                    roleSetDefault[7] = true;
                } else if (data.role_name.equals(roleName[0]) && !roleSetDefault[0]) {
                    // setDadOrMomView sets roleSetDefault[0], so a later member who is also a
                    // father stays in the list instead of replacing the header.
                    setDadOrMomView(0, data, tv_dad, tv_dad_role, iv_dad);
                    dadMember = data;
                    mt.remove();
                } else if (data.role_name.equals(roleName[1]) && !roleSetDefault[1]) {
                    setDadOrMomView(1, data, tv_mom, tv_mom_role, iv_mom);
                    momMember = data;
                    mt.remove();
                }
            }
            // Example: if the only other relative is a grandfather (index 2), indices 3 to 7 each
            // get a placeholder, five in all, with user_id "new" and role_type 2.
            for (int i = 2; i < roleSetDefault.length; i++) {
                if (!roleSetDefault[i]) {
                    Member data = new Member();
                    data.user_id = "new";
                    data.role_name = roleName[i];
                    data.role_type = 2;
                    memberList.add(data);
                }
            }
            // This last placeholder has no role name, so loadView shows the generic invite-other
            // text for it.
            Member data = new Member();
            data.user_id = "new";
            memberList.add(data);
            ll_parent.removeAllViews();
        }
        //每两个成员分为一组
        ArrayList<Member> list = new ArrayList<Member>();
        // A new list starts at every even index. Example with 5 members: indices 0 and 1 share key
        // 0, indices 2 and 3 share key 1, and index 4 is alone under key 2. Each put writes the
        // same list reference to the same key again.
        for (int i = 0; i < memberList.size(); i++) {
            if (i % 2 == 0) {
                list = new ArrayList<UserInfo.Member>();
            }
            list.add(memberList.get(i));
            hmMember.put(i / 2, list);
        }
        // The keys are 0 to size-1 with no gaps, so rows appear in list order. An empty memberList
        // adds no rows.
        for (int i = 0; i < hmMember.size(); i++) {
            addView(hmMember.get(i), roleType);
        }
    }

    /**
     * Builds a one-column list from the shared members in Constants.aui, separate from the paired
     * grids.
     */
    private void refreshAllMembersView(){
        ArrayList<Member> members = Constants.aui.members;
        mllBabies.removeAllViews();
        mllParents.removeAllViews();
        if(members != null) {
            for (int i = 0; i < members.size(); i++) {
                Member member = members.get(i);
                View itemView = genItemView(member, null);
                // Babies whose binded value is "0" are left out. Members with any role_type other
                // than 1 always go to the parent list.
                if (member.role_type == 1) {
                    if(!"0".equals(member.binded)) {
                        mllBabies.addView(itemView);
                    }
                } else {
                    mllParents.addView(itemView);
                }
            }
        }
        //为尚未加入家庭的角色添加邀请项
        for(int i = 0; i < roleName.length; i++){
            // The role counts as present if any member has that role_name, babies included.
            // Otherwise an invite item for that role is added.
            boolean flag = false;
            for(int j = 0; members != null && j < members.size(); j++){
                if(roleName[i].equals(members.get(j).role_name)){
                    flag = true;
                    break;
                }
            }
            if(!flag){
                View itemView = genItemView(null, roleName[i]);
                mllParents.addView(itemView);
            }
        }
        //邀请其他家长
        View itemView = genItemView(null, null);
        mllParents.addView(itemView);
    }

    /**
     * Sets the flag at position, so later members with the same role stay in the grid and a tap on
     * the header opens details instead of the invite screen. The default image is set first so an
     * earlier photo is not left showing while loadIcon runs.
     */
    private void setDadOrMomView(int position, UserInfo.Member member, TextView tv, TextView tv_role, ImageView iv_mom) {
        roleSetDefault[position] = true;
        iv_mom.setImageResource(R.drawable.ic_face_unlock);
        loadIcon(member.photo, iv_mom, R.drawable.ic_face_unlock);
        tv.setText(member.name);
        tv.setTextColor(getResources().getColor(R.color.black));
        tv_role.setVisibility(View.VISIBLE);
        tv_role.setText("(" + member.role_name + ")");
        tv_role.setTextColor(getResources().getColor(R.color.tab_grey));
    }

    /**
     * 添加两个控件、需要对两个控件进行布局设定
     *
     * @param memberData
     */
    @SuppressLint("InflateParams")
    private void addView(ArrayList<Member> memberData, int roleType) {
        // Inflated with no parent, so each half gets explicit layout params that give it half of
        // screenWidth.
        View familyHeadView = LayoutInflater.from(this).inflate(R.layout.activity_famylimember_head, null);
        //填充数据
        //用在LinearLayout中的参数进行初始化
        View view1 = familyHeadView.findViewById(R.id.view1);
        // Both halves share this one params object.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new
                ViewGroup.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        view1.setLayoutParams(lp);
        View view2 = familyHeadView.findViewById(R.id.view2);
        view2.setLayoutParams(lp);

        UserInfo.Member member1 = memberData.get(0);
        loadView(member1, view1);
        // A size of 1 means the pair holds only the last member of an odd count. For babies the
        // second half collapses; for parents it keeps its space, so the single item stays at half
        // width in line with the grid.
        if (memberData.size() % 2 == 1) {
            if (roleType == 1) {
                view2.setVisibility(View.GONE);
            } else {
                view2.setVisibility(View.INVISIBLE);
            }
        } else {
            view2.setVisibility(View.VISIBLE);
            UserInfo.Member member2 = memberData.get(1);
            loadView(member2, view2);
        }
        if (roleType == 1) {
            babylistlayouts.addView(familyHeadView);
        } else {
            ll_parent.addView(familyHeadView);
        }
    }

    /**
     * 对每个控件获取相应的数据并显示
     *
     * @param member
     * @param view
     */
    private void loadView(final UserInfo.Member member, View view) {
        // Fills one half-row and sets its click handler. Real members show their role in
        // parentheses. Placeholders with user_id "new" show a plus icon and invite text.
        ImageView imageView = (ImageView) view.findViewById(R.id.itemicon);
        TextView tv_name = (TextView) view.findViewById(R.id.name);
        TextView tv_role = (TextView) view.findViewById(R.id.tv_role);
        tv_name.setText(member.name);
        // role_type 1 marks a baby; the role label always shows the baby string.
        if (member.role_type == 1) {
            imageView.setImageResource(R.drawable.ic_face_unlock);
            loadIcon(member.photo, imageView, R.drawable.ic_face_unlock);
            tv_role.setText(getString(R.string.tv_baby));
            tv_role.setTextColor(getResources().getColor(R.color.tab_grey));
        } else {
            imageView.setImageResource(R.drawable.ic_face_unlock);
            tv_role.setVisibility(View.VISIBLE);
            loadIcon(member.photo, imageView, R.drawable.ic_face_unlock);
            // A real member with a role shows it in grey. A real member with an empty role_name
            // matches neither branch, so the role view stays visible with its existing text.
            if (!Utils.isEmpty(member.role_name) && !member.user_id.equals("new")) {
                tv_role.setText("(" + member.role_name + ")");
                tv_role.setTextColor(getResources().getColor(R.color.tab_grey));
            } else if (member.user_id.equals("new")) {
                tv_role.setVisibility(View.GONE);
                // 邀请项显示加号
                imageView.setImageResource(R.drawable.btn_add_new);
                // Role placeholders added by refreshView carry a role_name and show an invite for
                // that role. The final generic placeholder has none.
                if (!Utils.isEmpty(member.role_name)) {
                    tv_name.setText(getString(R.string.tv_invite, member.role_name));
                    tv_name.setTextSize(14);
                    tv_name.setTextColor(getResources().getColor(R.color.tab_grey));
                } else {
                    tv_name.setText(getString(R.string.tv_invite_other_join));
                    tv_name.setTextSize(14);
                    tv_name.setTextColor(getResources().getColor(R.color.tab_grey));
                }
            }
        }
        // Placeholders get this handler too, and onItemClick sends them to the invite screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(member);
            }
        });
    }

    /**
     * Babies open BabyDataActivity for a result. All other members go to jumpTo with their own
     * role_name, which for a placeholder is the role to invite, or null for the generic one.
     */
    private void onItemClick(Member member) {
        if (member.role_type == 1) {
            Intent intent = new Intent();
            intent.putExtra("member", member);
            intent.setClass(FamilyManagerActivity.this, BabyDataActivity.class);
            startActivityForResult(intent, INFO_CODE);
        } else {
            jumpTo(member, member.role_name);
        }
    }


    /**
     * 对不同的图片进行跳转、也就是加号进行跳转到不同的邀请界面
     *
     * @param member
     */
    private void jumpTo(UserInfo.Member member, String roleName) {
        // 区别点击的是自己、其他家长还是邀请项
        Intent intent = new Intent();
        // The member is put in the intent even when it is null. Branches: the local user opens
        // ParentsInfoActivity with JumpType 1; another real parent opens it with other=true and
        // RoleType 1; a "new" or null member goes to the invite screen.
        intent.putExtra("member", member);
        if (member != null) {
            if (member.user_id.equals(localVariable.getLocalUserId())) {
                intent.putExtra("JumpType", 1);
                intent.setClass(FamilyManagerActivity.this, ParentsInfoActivity.class);
                startActivityForResult(intent, INFO_CODE);
            } else if (!member.user_id.equals("new")) {
                //其他家长
                intent.putExtra("other", true);
                intent.putExtra("RoleType", 1);
                intent.setClass(FamilyManagerActivity.this, ParentsInfoActivity.class);
                startActivityForResult(intent, INFO_CODE);
            } else {
                jumpInvite(roleName);
            }
        } else {
            jumpInvite(roleName);
        }
    }

    /**
     * Logs the click with the role appended; a null role becomes the text "null" through string
     * concatenation. The screen is started without a result, so returning from it does not reach
     * onActivityResult.
     */
    private void jumpInvite(String roleName) {
        TracLog.opClick("invite", "invite-" + roleName);
        Intent intent = new Intent();
        intent.putExtra("RoleName", roleName);
        intent.setClass(FamilyManagerActivity.this, InviteOtherMemberActivity.class);
        startActivity(intent);
    }

    /**
     * 将适合的数据显示到界面中
     *
     * @param position
     */
    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    private void addView(int position) {
        // Builds the application row for applyListsOriginal[position] in newapplylistlayout, with
        // a switch that chooses the permission to grant.
        View inflateView = LayoutInflater.from(this).inflate(R.layout.newapplyitem, null);
        final ImageView iv = (ImageView) inflateView.findViewById(R.id.itemicon);
        loadIcon(applyListsOriginal.get(position).getFrom_user_photo(), iv, R.drawable.ic_face_unlock);
        final ImageView iv_choose = (ImageView) inflateView.findViewById(R.id.iv_choose);
        TextView tv_itemname = (TextView) inflateView.findViewById(R.id.itemname);
        tv_itemname.setText(applyListsOriginal.get(position).getFrom_user_name());
        TextView tv_itemrole = (TextView) inflateView.findViewById(R.id.itemrole);
        tv_itemrole.setText(getString(R.string.tv_i_am_baby_s_, applyListsOriginal.get(position).getRole_name()));
        final Button agree = (Button) inflateView.findViewById(R.id.agree);
        final Button ignore = (Button) inflateView.findViewById(R.id.ignore);
        final Button handle = (Button) inflateView.findViewById(R.id.handle);
        RelativeLayout layout_button = (RelativeLayout) inflateView.findViewById(R.id.buttonlayout);
        RelativeLayout layout_text = (RelativeLayout) inflateView.findViewById(R.id.textlayout);
        TextView tv_agreed = (TextView) inflateView.findViewById(R.id.agreed);
        final TextView tv_manage = (TextView) inflateView.findViewById(R.id.tv_manage);
        // An agree value of 2 is shown as already handled: the buttons are hidden, the content
        // text is shown, and the local record is deleted while the row is built. The row is still
        // displayed this time.
        if (applyListsOriginal.get(position).getAgree() == 2) {
            layout_button.setVisibility(View.GONE);
            layout_text.setVisibility(View.VISIBLE);
            iv_choose.setEnabled(false);
            //已处理
            tv_agreed.setText(applyListsOriginal.get(position).getContent());
            //删除数据
            database.delApply(applyListsOriginal.get(position).getApplybind_id());
        } else {
            iv_choose.setEnabled(true);
            layout_button.setVisibility(View.VISIBLE);
            layout_text.setVisibility(View.GONE);
        }
        // 选择是否授予管理权限
        final String[] permission = {"1,2"};
        final boolean[] isChecked = {true};
        iv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked[0] = !isChecked[0];
                if (isChecked[0]) {
                    permission[0] = "1,2";
                    tv_manage.setTextColor(Color.parseColor("#333333"));
                    iv_choose.setImageResource(R.drawable.on);
                } else {
                    permission[0] = "2";
                    tv_manage.setTextColor(Color.parseColor("#999999"));
                    iv_choose.setImageResource(R.drawable.off);
                }
            }
        });
        // The agree request is sent only when NetUtils reports a network; otherwise a toast
        // appears and the row stays unchanged.
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtils.hasNet())
                    sendAgreePost(iv_choose, agree, ignore, handle, applyListsOriginal.get(position).getApplybind_id(), position, inflateView, permission[0]);
                else
                    ToastUtil.showShort(getString(R.string.toast_network_exception));
            }
        });
        // Ignoring makes no server request. It deletes the local record, marks the row handled and
        // schedules its removal.
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyHandle(iv_choose, agree, ignore, handle, applyListsOriginal.get(position).getApplybind_id(), R.drawable.btn_already_ignore, false);
                //隐去那一栏
                setViewGone(position, inflateView);
            }
        });
        newapplylistlayout.addView(inflateView);
    }

    /**
     * Second row style for the same application, added to mllApply. It has no permission switch,
     * so agree always sends "1,2" and null is passed for the switch view.
     */
    private void addViewNew(final int position) {
        View inflateView = LayoutInflater.from(this).inflate(R.layout.item_family_apply, null);
        final ImageView iv = (ImageView) inflateView.findViewById(R.id.iv_icon);
        TextView nameView = (TextView) inflateView.findViewById(R.id.tv_name);
        TextView wordsView = (TextView) inflateView.findViewById(R.id.tv_words);
        final Button mbtnIgnore = (Button) inflateView.findViewById(R.id.mbtnIgnore);
        final Button mbtnAgree = (Button) inflateView.findViewById(R.id.mbtnAgree);
        final Button mbtnHandled = (Button) inflateView.findViewById(R.id.mbtnHandled);
        loadIcon(applyListsOriginal.get(position).getFrom_user_photo(), iv, R.drawable.ic_face_unlock);
        nameView.setText(applyListsOriginal.get(position).getFrom_user_name());
        wordsView.setText(getString(R.string.tv_i_am_baby_s_, applyListsOriginal.get(position).getRole_name()));
        // 只同意
        final String[] permission = {"1,2"};
        mbtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtils.hasNet())
                    sendAgreePost(null, mbtnAgree, mbtnIgnore, mbtnHandled, applyListsOriginal.get(position).getApplybind_id(), position, inflateView, permission[0]);
                else
                    ToastUtil.showShort(getString(R.string.toast_network_exception));
            }
        });
        //忽略
        mbtnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same local-only ignore as the first row style, without the switch view.
                applyHandle(null, mbtnAgree, mbtnIgnore, mbtnHandled, applyListsOriginal.get(position).getApplybind_id(), R.drawable.btn_already_ignore, false);
                //隐去那一栏
                setViewGone(position, inflateView);
            }
        });
        mllApply.addView(inflateView);
    }

    /**
     * Waits one second so the handled label is visible, then removes the application from
     * applyLists. The position is bounds-checked and contains-checked, so removing an item twice
     * does nothing.
     */
    private void setViewGone(final int position, final View inflateView) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position < applyListsOriginal.size() && applyLists.contains(applyListsOriginal.get(position)))
                    applyLists.remove(applyListsOriginal.get(position));
                // The row was added to only one of the two containers, so removing it from both
                // covers either caller.
                newapplylistlayout.removeView(inflateView);
                mllApply.removeView(inflateView);
                // Once no applications remain, the section and its title are hidden and the baby
                // title margin goes back to 0.
                if (applyLists.size() == 0) {
                    newapplyall.setVisibility(View.GONE);
                    mllApplyTitle.setVisibility(View.GONE);
                    setBabyLayoutTitleMarginTop(0);
                }
            }
        }, 1000);
    }

    /**
     * Deletes the local record first, then swaps the action buttons for a handled label. The label
     * text depends only on hasAgreed. iv_choose is null for rows from addViewNew.
     */
    private void applyHandle(ImageView iv_choose, Button agree, Button ignore, Button handle, String applybindId, int resId, boolean hasAgreed) {
        //1.删数据库的这条数据
        database.delApply(applybindId);
        //2.1隐藏其他的button
        agree.setVisibility(View.GONE);
        ignore.setVisibility(View.GONE);
        if(iv_choose!=null)
            iv_choose.setVisibility(View.GONE);
        //2.2显示处理后的结果
        handle.setVisibility(View.VISIBLE);
        handle.setText(hasAgreed ? "已同意" : "已忽略");
    }

    //请求同意此次请求
    private void sendAgreePost(final ImageView iv_choose, final Button agree, final Button ignore, final Button handle, final String applyid,
                               final int position, final View inflateView, String permission) {
        // Request fields: agree is fixed at "1", stamp is the current time in milliseconds, and
        // token comes from localVariable.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("agree", "1");
        map.put("app_version", Utils.getVersionCode(this) + "");
        map.put("applybind_id", applyid);
        map.put("permission", permission);
        map.put("stamp", String.valueOf(System.currentTimeMillis()));
        map.put("token", localVariable.getToken());
        HttpPresenter.getInstance().familyDealApply(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                // On code 200 the row is marked agreed and stays in place. A code above 1000 with
                // a non-blank message opens a dialog. Any other code leaves the row actionable.
                if (httpData.getCode() == 200) {
                    applyHandle(iv_choose, agree, ignore, handle, applyid, R.drawable.btn_already_agree, true);
                    Utils.setLog(TAG + ".sendAgreePost() send success");
                } else if (httpData.getCode() > 1000 && StringUtils.isNotBlank(httpData.getMessage())) {
                    agreedDialog(iv_choose, applyid, agree, ignore, handle, httpData.getMessage(), position, inflateView);
                }
            }
        });
    }

    /**
     * On ok, the row is marked handled and scheduled for removal; cancel leaves it as it was.
     */
    private void agreedDialog(final ImageView iv_choose, final String applyid, final Button agree, final Button ignore, final Button handle,
                              String message, final int position, final View inflateView) {
        CommonDialog.showKnowDialog(this, null, message, new CommonDialog.CallBack() {
            @Override
            public void ok() {
                applyHandle(iv_choose, agree, ignore, handle, applyid, R.drawable.btn_already_ignore, true);
                //隐去那一栏
                setViewGone(position, inflateView);
            }

            @Override
            public void cancel() {
            }
        });
    }

    //加载头像图片
    private void loadIcon(String photo, ImageView imageView, int resId) {
        // photo is a JSON object keyed by image size. 200x200 is preferred, then 100x100,
        // otherwise an empty URL is passed with the fallback resId. Example: {"100x100": url} uses
        // that url. On a parse error the stack trace is printed and the image is not changed.
        try {
            if (!Utils.isEmpty(photo)) {
                JSONObject jsonImage = new JSONObject(photo);
                String photo_url = "";
                if (jsonImage.has("200x200")) {
                    photo_url = jsonImage.getString("200x200");
                } else if (jsonImage.has("100x100")) {
                    photo_url = jsonImage.getString("100x100");
                }
                ImageLoader.showImage(imageView, photo_url, resId);
            } else {
                ImageLoader.showImage(imageView, "", resId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews. initData must come before setupView, because
        // refreshView uses roleName, hmMember and roleSetDefault.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.familymanagerview);
        initData();
        initViews();
        setupView();
        registerReceiver();
        TracLog.opIn("family");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Handles the title back button, the new member entry, and the father and mother
            // header slots.
            case R.id.activity_base_title_left_iv:
                // 返回
                goBack();
                break;
            case R.id.newmemberlayout:
                Intent intent = new Intent();
                intent.setClass(FamilyManagerActivity.this, InviteOtherMemberActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_dad:
                // A false flag means no father was found on the last parent refresh, so the father
                // invite screen opens instead of details.
                if (!roleSetDefault[0]) {
                    jumpInvite(getString(R.string.tv_father));
                } else {
                    jumpTo(dadMember, roleName[0]);
                }
                break;
            case R.id.rl_mom:
                if (!roleSetDefault[1]) {
                    jumpInvite(getString(R.string.tv_mother));
                } else {
                    jumpTo(momMember, roleName[1]);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered.
        super.onDestroy();
        //注销广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        TracLog.opOut("family");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // After goBack, the key event is still passed to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When the screen was opened with the PUSH extra, it sets the home notify flag and starts
     * HomeActivity instead of finishing.
     */
    private void goBack() {
        if (getIntent().getBooleanExtra("PUSH", false)) {
            localVariable.setHomeNotify(true);
            Intent intent = new Intent();
            intent.setClass(FamilyManagerActivity.this, HomeActivity.class);
            startActivity(intent);
        } else {
            finish();
        }

    }

    private UserInfo.Member myData;

    /**
     * Loads the applications stored for the saved userid and familyid, then rebuilds both
     * application containers from scratch. applyListsOriginal is recreated each time.
     */
    private void refreshApplyDataAndView() {
        applyLists = database.queryApplys(getLocalString("userid", ""), getLocalString("familyid", ""));
        applyListsOriginal = new ArrayList<RemoveOrApplyRequestBean>();
        newapplylistlayout.removeAllViews();
        mllApply.removeAllViews();
        // With no applications it hides the section, resets the margin and returns, leaving
        // applyListsOriginal empty.
        if (applyLists == null || applyLists.size() <= 0) {
            newapplyall.setVisibility(View.GONE);
            mllApplyTitle.setVisibility(View.GONE);
            setBabyLayoutTitleMarginTop(0);
            return;
        }
        // 申请消息列表
        mllApplyTitle.setVisibility(View.VISIBLE);
        // Each application produces two rows, one per container, and both use the same position.
        for (int position = 0; position < applyLists.size(); position++) {
            applyListsOriginal.add(applyLists.get(position));
            addView(position);
            addViewNew(position);
        }
        // A 12 dp margin separates the baby title from the visible application list.
        setBabyLayoutTitleMarginTop(12);
    }

    private void setBabyLayoutTitleMarginTop(int top) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_baby_title.getLayoutParams();
        // The margin is stored in dp and converted to pixels by dip2px.
        layoutParams.topMargin = DensityUtil.dip2px(top);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Applications are reloaded whenever any child screen returns. User info is reloaded only
        // for INFO_CODE with RESULT_OK.
        refreshApplyDataAndView();
        if (requestCode == INFO_CODE && resultCode == RESULT_OK) {
            getUserInfo();
        }
    }


    /**
     * A GROUP action reloads user info. A NOTICE action reads the bean under "removeorapply" and
     * reloads applications only for the applyBind or applyDealed notice types.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.x1.tcp.action.GROUP")) {
                getUserInfo();
            }
            if (action.equals("com.evrovan.x1.tcp.action.NOTICE")) {
                RemoveOrApplyRequestBean data = (RemoveOrApplyRequestBean) intent.getSerializableExtra("removeorapply");
                if (data.getNotice_type().equals("applyBind")
                        || data.getNotice_type().equals("applyDealed")) {
                    refreshApplyDataAndView();
                }
            }
        }
    }

    /**
     * Builds one item of three kinds: a real member with name and role; an invite for roleName;
     * or, with both arguments null, a generic invite for other parents. All three use
     * item_family_partner. Member items go to onItemClick, and invite items go through
     * jumpTo(null, …) to the invite screen.
     */
    private View genItemView(final Member member, final String roleName) {
        View view = null;
        if (member != null) {
            view = LayoutInflater.from(this).inflate(R.layout.item_family_partner, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_addicon);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_role = (TextView) view.findViewById(R.id.tv_role);
            loadIcon(member.photo, iv_icon, R.drawable.ic_face_unlock);
            tv_name.setText(member.name);
            // An empty role_name gives an empty role label; otherwise the role is wrapped in
            // full-width parentheses.
            String text = TextUtils.isEmpty(member.role_name)?"":"（"+member.role_name+"）";
            tv_role.setText(text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(member);
                }
            });
        } else {
            if (!TextUtils.isEmpty(roleName)) {
                view = LayoutInflater.from(this).inflate(R.layout.item_family_partner, null);
                TextView tv_role = (TextView) view.findViewById(R.id.tv_role);
                ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_addicon);
                tv_role.setText("邀请" + roleName + "加入家庭");
                loadIcon("", iv_icon, R.drawable.family_invite);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpTo(null, roleName);
                    }
                });
            } else {
                view = LayoutInflater.from(this).inflate(R.layout.item_family_partner, null);
                TextView tv_role = (TextView) view.findViewById(R.id.tv_role);
                ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_addicon);
                tv_role.setText("邀请其他家长加入家庭");
                loadIcon("", iv_icon, R.drawable.family_invite);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpTo(null, null);
                    }
                });
            }
        }
        return view;
    }

}
