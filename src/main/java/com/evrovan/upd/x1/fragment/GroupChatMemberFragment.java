/*
 * Lets the user pick contacts for a group chat in one of three modes (create, add members, delete
 * members), chosen by the "JumpType" and "ChatId" arguments. initData finds the locally stored
 * contact entry for chat_id and loads the candidate list from FamilyUtils. fixData reshapes that
 * list for the mode, and getUserInfo reloads it after a server fetch and reshapes it again. The
 * adapter's check listener turns the title-bar save button on and off. Saving either opens a
 * single chat directly or calls setGroupChatControl, then getSessionsFromHttp reloads contacts
 * before the fragment opens the new chat or returns RESULT_OK and finishes.
 */
package com.evrovan.upd.x1.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.chat.ChatViewActivity;
import com.evrovan.upd.x1.adapter.GroupChatMemberAdapter;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.GroupChatControlBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.dataManager.ChatHttpManager;
import com.evrovan.upd.x1.dataManager.ChatManager;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChatMemberFragment extends BasePageFragment implements View.OnClickListener {


    /**
     * Mode codes stored in the "JumpType" argument and compared with the int field jumpType. The
     * declared order Create, Add, Del matches the three entries of the title array, which is
     * indexed by the same value.
     */
    public enum JumpType {
        /**
         * 创建
         */
        Create(0),
        /**
         * 添加成员
         */
        Add(1),
        /**
         * 删除成员
         */
        Del(2);

        private int value;

        JumpType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
        ;
    }

    private TextView tv_content;
    //控制面板id
    private String chat_id;
    //列表
    private ListView listView;
    //适配器
    private GroupChatMemberAdapter groupChatMemberAdapter;
    /**
     * Candidate list backing the adapter. initData and the user-info success callback each replace
     * it wholesale, then fixData reshapes it in place.
     */
    private ArrayList<ChatContactBean.Member> memberList = new ArrayList<ChatContactBean.Member>();
    /**
     * Locally stored contact whose chat_id equals chat_id. It stays null when no ChatId was passed
     * or nothing matches, and then fixData leaves memberList as loaded.
     */
    private ChatContactBean contactBean;
    private GroupChatMemberAdapter.CheckListener checkListener;
    private int title[] = {R.string.groupchat_title1, R.string.groupchat_title2, R.string.groupchat_title3};
    /**
     * Defaults to 0, which is Create, when the argument is absent.
     */
    private int jumpType;
    private RelativeLayout rl_loading;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_role_custem_head, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first so listView and tv_content exist. initData must run before
        // setupView so jumpType and the adapter are set when setupView reads them.
        initView();
        initData();
        setupView();
    }


    private void initView() {
        tv_content = (TextView) caller.findViewById(R.id.tv_content);
        caller.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
        listView = (ListView) caller.findViewById(R.id.lv_role_custom_head);
        rl_loading = (RelativeLayout) caller.findViewById(R.id.rl_loadinglayout);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            chat_id = bundle.getString("ChatId");
            jumpType = bundle.getInt("JumpType", 0);
        }
        if (!Utils.isEmpty(chat_id)) {
            // Linear search of the current user's local contacts; the first entry with a matching
            // chat_id wins.
            List<ChatContactBean> beanList = ChatManager.getInstance().getChatContactsFromLocal(caller, lv.getLocalUserId());
            for (ChatContactBean bean : beanList) {
                if (bean.chat_id.equals(chat_id)) {
                    contactBean = bean;
                    break;
                }
            }
        }
        memberList = FamilyUtils.getGroupChatMembers(lv.getLocalUserId());
        // isCheck always enables save with the active drawable. unCheck receives the remaining
        // checked count in objects[0] and disables save only when that count is 0.
        checkListener = new GroupChatMemberAdapter.CheckListener() {
            @Override
            public void isCheck(Object... objects) {
                caller.setTitleRightIv(true);
                caller.setTitleRightIv(R.drawable.save_btn, GroupChatMemberFragment.this);
            }

            @Override
            public void unCheck(Object... objects) {
                int count = (Integer) objects[0];
                if (count == 0) {
                    caller.setTitleRightIv(false);
                    caller.setTitleRightIv(R.drawable.ic_save_pressed, GroupChatMemberFragment.this);
                } else {
                    caller.setTitleRightIv(true);
                    caller.setTitleRightIv(R.drawable.save_btn, GroupChatMemberFragment.this);
                }
            }
        };
        // The adapter is built only when there are candidates. Otherwise it stays null until the
        // user-info callback creates it and attaches it to the list.
        if (memberList != null && memberList.size() > 0) {
            fixData();
            groupChatMemberAdapter = new GroupChatMemberAdapter(caller, memberList, checkListener);
        }
        getUserInfo();
    }


    /**
     * In Del mode the candidates become the group's members minus the local user. In other modes
     * candidates already in the group are flagged, and group members absent from the candidates
     * are appended. Example: group {A, B, me}, candidates {A, C}: A is flagged, B is appended, me
     * is skipped, giving {A(flagged), C, B}.
     */
    private void fixData() {
        if (contactBean != null && contactBean.member != null && contactBean.member.size() > 0) {
            //删除成员时只列出群内除自己以外的成员
            if (jumpType == JumpType.Del.getValue()) {
                memberList.clear();
                for (ChatContactBean.Member member : contactBean.member) {
                    if (!member.userid.equals(lv.getLocalUserId())) {
                        memberList.add(member);
                    }
                }
            } else {
                // Value 1 means the user is in the group but not yet seen among the candidates.
                // Value 2 means they were found there.
                Map<String, Integer> map = new HashMap<String, Integer>(contactBean.member.size());
                for (ChatContactBean.Member member : contactBean.member) {
                    map.put(member.userid, 1);
                }

                //2标识已经在控制面板中
                for (ChatContactBean.Member member : memberList) {
                    // A candidate whose id equals chat_id is flagged as a group member even when
                    // it is absent from contactBean.member.
                    if ((map.get(member.userid) != null && map.get(member.userid) == 1) || chat_id.equals(member.userid)) {
                        map.put(member.userid, 2);
                        member.ifGroupMember = true;
                    }
                }
                for (ChatContactBean.Member member : contactBean.member) {
                    // Every group member was put in the map above, so map.get never returns null
                    // here. Only entries still at 1 are appended.
                    if (map.get(member.userid) == 1 && !member.userid.equals(lv.getLocalUserId())) {
                        memberList.add(member);
                    }
                }
            }

        }

    }

    private void getUserInfo() {
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                // Reloads the candidates after the server fetch and runs fixData again. onFailure
                // keeps the list already shown.
                memberList = FamilyUtils.getGroupChatMembers(lv.getLocalUserId());
                if (memberList != null && memberList.size() > 0) {
                    fixData();
                    if (groupChatMemberAdapter == null) {
                        groupChatMemberAdapter = new GroupChatMemberAdapter(caller, memberList, checkListener);
                        listView.setAdapter(groupChatMemberAdapter);
                    } else {
                        // An existing adapter receives the new list object, because memberList was
                        // just replaced.
                        groupChatMemberAdapter.setList(memberList);
                    }
                }
            }

            @Override
            public void onFailure(Object... objects) {
            }
        };
        FamilyHttpManager.getUserInfo(httpListener);
    }

    private void setupView() {
        // The title comes from the mode. Save starts disabled with the pressed drawable and is
        // enabled only once a contact is checked.
        caller.setTitleTv(title[jumpType]);
        caller.setTitleRightIv(R.drawable.ic_save_pressed, this);
        caller.setTitleRightIv(false);
        // The extra text line is shown only in Create mode.
        if (jumpType == JumpType.Create.getValue()) {
            tv_content.setVisibility(View.VISIBLE);
        } else {
            tv_content.setVisibility(View.GONE);
        }
        listView.setAdapter(groupChatMemberAdapter);
    }


    @Override
    public void onClick(View view) {
        // The left title icon closes the activity; the right title icon saves.
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            case R.id.activity_base_title_right_iv:
                setGroupChatControl();
                break;
        }
    }

    private void setGroupChatControl() {
        if (NetUtils.hasNet()) {
            // Save is disabled while a request is in flight and re-enabled by the failure
            // callbacks, or at once when no request is sent.
            caller.setTitleRightIv(R.drawable.ic_save_pressed, this);
            caller.setTitleRightIv(false);
            List<String> members = groupChatMemberAdapter.getCheckData();
            if (members != null) {
                // Create with exactly one checked contact skips the server. It builds a
                // single-chat session from FamilyUtils lookups and opens ChatViewActivity without
                // finishing this fragment, so save is re-enabled first.
                if (jumpType == JumpType.Create.getValue() && members.size() == 1) {
                    SessionBean session = new SessionBean();
                    session.chat_id = members.get(0);
                    session.type = Constants.ChatType.SINGLECHAT.getValue();
                    // authorized is set to 1 only when the stored permission string equals "1,2";
                    // otherwise it keeps the SessionBean default.
                    if (FamilyUtils.getPermission(members.get(0)) != null && FamilyUtils.getPermission(members.get(0)).equals("1,2")) {
                        session.authorized = 1;
                    }
                    session.name = FamilyUtils.getUserName(members.get(0));
                    session.role_name = FamilyUtils.getUserRole(members.get(0));
                    Intent intent = new Intent();
                    intent.setClass(caller, ChatViewActivity.class);
                    intent.putExtra("Session", session);
                    caller.setTitleRightIv(true);
                    caller.setTitleRightIv(R.drawable.save_btn, this);
                    caller.startActivity(intent);
                } else {
                    // The loading overlay stays visible until one of the callbacks below hides it.
                    rl_loading.setVisibility(View.VISIBLE);
                    HttpListener httpListener = new HttpListener() {
                        @Override
                        public void onSuccess(Object... objects) {
                            // In Create mode objects[0] is read as the created group, and its id
                            // and name fill the session. If that read throws, the error is printed
                            // and the session continues without them. In all modes contacts are
                            // reloaded before leaving.
                            if (jumpType == JumpType.Create.getValue()) {
                                SessionBean session = new SessionBean();
                                try {
                                    GroupChatControlBean result = (GroupChatControlBean) objects[0];
                                    session.chat_id = result.id + "";
                                    session.name = result.name;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                session.type = Constants.ChatType.CUSTOMGROUPCHAT.getValue();
                                session.authorized = 1;
                                getSessionsFromHttp(session);
                            } else {
                                getSessionsFromHttp(null);
                            }
                        }

                        @Override
                        public void onFailure(Object... objects) {
                            caller.setTitleRightIv(true);
                            caller.setTitleRightIv(R.drawable.save_btn, GroupChatMemberFragment.this);
                            rl_loading.setVisibility(View.GONE);
                        }
                    };
                    List<String> content = groupChatMemberAdapter.getCheckData();
                    //建群加上自己
                    int jumptype = 1;
                    if (jumpType == JumpType.Create.getValue()) {
                        content.add(lv.getLocalUserId());
                    } else if (jumpType == JumpType.Add.getValue()) {
                        jumptype = 3;
                    } else if (jumpType == JumpType.Del.getValue()) {
                        jumptype = 4;
                    }
                    ChatHttpManager.setGroupChatControl(groupChatMemberAdapter.getCheckData(), null, chat_id, jumptype, httpListener);
                }
            }

        } else {
            ToastUtil.showShort(R.string.netfail);
        }
    }

    /**
     * Reloads chat contacts from the server. On success Create opens the chat with the given
     * session, while Add and Del set RESULT_OK; every mode then hides the overlay and finishes. On
     * failure save is re-enabled and the user stays on the page.
     */
    private void getSessionsFromHttp(final SessionBean sessionBean) {
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                if (jumpType == JumpType.Create.getValue()) {
                    Intent intent = new Intent();
                    intent.setClass(caller, ChatViewActivity.class);
                    intent.putExtra("Session", sessionBean);
                    caller.startActivity(intent);
                } else if (jumpType == JumpType.Add.getValue()) {
                    Intent intent = new Intent();
                    // RESULT_OK tells the opener the member list changed.
                    caller.setResult(Activity.RESULT_OK, intent);
                } else if (jumpType == JumpType.Del.getValue()) {
                    Intent intent = new Intent();
                    caller.setResult(Activity.RESULT_OK, intent);
                }
                rl_loading.setVisibility(View.GONE);
                caller.finish();
            }

            @Override
            public void onFailure(Object... objects) {
                caller.setTitleRightIv(true);
                caller.setTitleRightIv(R.drawable.save_btn, GroupChatMemberFragment.this);
                rl_loading.setVisibility(View.GONE);
            }
        };
        ChatHttpManager.getChatContacts(caller, httpListener);
    }
}
