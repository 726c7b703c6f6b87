/*
 * Shows the chat session list. Contacts from ChatDataManager are merged with stored sessions into
 * sessionList, some unmatched stored sessions are added, a feedback entry is supplied, and the
 * list is sorted before the adapter is notified. onCreate loads the data, creates the adapter
 * through initTitle and registers a local broadcast receiver, and onResume requests group members
 * and rebuilds. Ack, chat count, feedback and session refresh broadcasts trigger rebuilds.
 * onDestroy unregisters the receiver, drops pending handler callbacks and clears the static
 * instance.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.SessionAdapter;
import com.evrovan.upd.x1.bean.AckInfoBean;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.FeedBackBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.constants.AppConstants;
import com.evrovan.upd.x1.database.DatabaseManager;
import com.evrovan.upd.x1.database.FeedBackDao;
import com.evrovan.upd.x1.dataManager.ChatDataManager;
import com.evrovan.upd.x1.dataManager.GroupMemberManager;
import com.evrovan.upd.x1.fragment.FragmentLauncher;
import com.evrovan.upd.x1.utils.AppConfig;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SessionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate. onDestroy resets it when it still refers to the destroyed screen.
     */
    public static SessionActivity instance = null;

    /**
     * 120000 ms, that is two minutes, before a scheduled tip runs.
     */
    private static final long TIP_DELAY_MILLS = 120000;

    /**
     * Static map from chat id to true for each chat built from a contact during the last
     * refreshSessions. It is cleared at the start of every rebuild and shared by all instances.
     */
    public static HashMap<String, Boolean> handledChats = new HashMap<String, Boolean>();

    private ListView listView;
    List<SessionBean> sessionList;
    List<ChatContactBean> contactList;
    SessionAdapter sessionAdapter;

    private ChatDataManager chatDataManager;
    private AppConfig userManager;

    private SessionReceiver receiver;
    private Handler handler = new Handler();

    /**
     * Passed unchanged to the group chat member launcher.
     */
    private int groupMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session);

        instance = this;

        init();
        initListView();
        initTitle();
        registerReceiver2();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requests group members, then reloads contacts and rebuilds, so sessions are current each
        // time the screen returns.
        fetchUnreadCounts();
        contactList = chatDataManager.getChatContacts(this, userManager.getUserId());
        refreshSessions();
        StatisticsUtils.onPageResume("session");
    }

    private void init() {
        userManager = AppConfig.getInstance();
        chatDataManager = ChatDataManager.getInstance();
        // No adapter exists yet, so this rebuild only fills sessionList. initTitle creates the
        // adapter later.
        contactList = chatDataManager.getChatContacts(this, userManager.getUserId());
        refreshSessions();
    }

    /**
     * 更新会话列表
     *
     */
    final void refreshSessions() {
        // Without contacts nothing is rebuilt, and sessionList keeps what it last held, which may
        // be null.
        if (contactList == null) {
            return;
        }

        List<SessionBean> sessionBeans = null;
        // The same list object is reused, so an adapter built over it sees the new contents after
        // notifyDataSetChanged.
        if (sessionList != null) {
            sessionList.clear();
        } else {
            sessionList = new ArrayList<SessionBean>();
        }

        boolean feedbackSessionAdded = false;

        handledChats.clear();

        SessionBean sessionBean;
        sessionBeans = chatDataManager.getSessions();

        // Each contact yields one session, and the first stored session with the same chat_id
        // supplies the last message fields. For example, contact "a" together with a stored
        // session "a" with unreadnum 3 gives one entry showing 3 unread.
        for (ChatContactBean contact : contactList) {
            sessionBean = new SessionBean();
            sessionBean.chat_id = contact.chat_id;
            sessionBean.type = contact.chattype;
            sessionBean.setMembers(contact.member2String());
            sessionBean.name = contact.name;
            sessionBean.photo = contact.photo;
            sessionBean.role_name = contact.role_name;
            sessionBean.role_type = contact.role_type;
            sessionBean.authorized = contact.authorized;

            if (sessionBeans != null) {
                for (SessionBean sessionBean2 : sessionBeans) {
                    if (contact.chat_id.equals(sessionBean2.chat_id)) {
                        sessionBean.content = sessionBean2.content;
                        sessionBean.fromid = sessionBean2.fromid;
                        sessionBean.stamp = sessionBean2.stamp;
                        sessionBean.unreadnum = sessionBean2.unreadnum;
                        sessionBean.chattype = sessionBean2.chattype;
                        sessionBean.chat_data_id = sessionBean2.chat_data_id;
                        sessionBean.sendstate = sessionBean2.sendstate;
                        break;
                    }
                }
            }

            handledChats.put(sessionBean.chat_id, true);
            sessionList.add(sessionBean);
        }

        // A stored session with no matching contact is kept if its chat id resolves to a member
        // with role_type 1 and binded "0". With no member found, it is kept if its type is 2, or
        // else if its chat id is feedback.
        if (sessionBeans != null) {
            for (SessionBean sessionBean2 : sessionBeans) {
                // A chat id absent from the map gives null, so the null test must come before the
                // false test.
                if (handledChats.get(sessionBean2.chat_id) == null || handledChats.get(sessionBean2.chat_id) == false) {
                    UserInfo.Member member = UserInfoUtils.getMember(sessionBean2.chat_id);

                    if (member != null) {
                        // Member data replaces the stored display fields even when the session is
                        // then left out.
                        sessionBean2.role_name = member.role_name;
                        sessionBean2.role_type = member.role_type;
                        sessionBean2.name = member.name;
                        sessionBean2.photo = member.photo;

                        if (member.role_type == 1 && member.binded.equals("0")) {
                            sessionList.add(sessionBean2);
                        }
                    } else {
                        if (sessionBean2.type.intValue() == 2) {
                            sessionList.add(sessionBean2);
                        } else {
                            // 反馈会话
                            if (sessionBean2.chat_id.equals("feedback")) {
                                sessionBean2.role_name = "糖猫小助手";
                                sessionBean2.name = "糖猫小助手";
                                sessionList.add(sessionBean2);
                                feedbackSessionAdded = true;
                            }
                        }
                    }

                }
            }
        }

        // If no stored feedback session was added above, addFeedbackSession appends one, so a
        // feedback entry is present whenever a rebuild gets this far.
        if (!feedbackSessionAdded) {
            addFeedbackSession();
        }

        // Sorts in place the same list the adapter holds, so one notification is enough.
        Collections.sort(sessionList, new SessionSortComparator(this));

        if (sessionAdapter != null) {
            sessionAdapter.notifyDataSetChanged();
        }
    }

    private void addFeedbackSession() {
        // When the latest feedback record has an id, it becomes the session. It is marked read in
        // the feedback table and in the stored session, and its unreadnum is set to zero.
        // Otherwise a placeholder with the assistant name, an empty photo, role_type 0 and zero
        // unread is used.
        FeedBackBean feedback = FeedBackDao.getInstance(this).getLastFeedback(userManager.getUserId());
        SessionBean sessionBean = new SessionBean();

        if (feedback != null && !Utils.isEmpty(feedback.getId())) {
            sessionBean = ChatDataManager.getInstance().toSessionBean(feedback);
            FeedBackDao.getInstance(this).markRead(userManager.getUserId());
            DatabaseManager.getInstance().updateSession("feedback", AppConstants.SESSION_TYPE_FEEDBACK, userManager.getUserId());

            // 将未读消息置零
            sessionBean.unreadnum = 0;
        } else {
            sessionBean.type = AppConstants.SESSION_TYPE_FEEDBACK;
            sessionBean.name = "糖猫小助手";
            sessionBean.role_name = "糖猫小助手";
            sessionBean.photo = "";
            sessionBean.role_type = 0;
            sessionBean.unreadnum = 0;
        }

        sessionList.add(sessionBean);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listview);
    }

    private void initTitle() {
        applyTitle("聊天");
        setTitleLeftIv(R.drawable.btn_left, this);
        listView.setOnItemClickListener(new SessionItemClickListener(this));
        // Rebuilds once more now that the list view exists. On this first pass refreshAdapter
        // creates the adapter.
        reloadContacts();
    }

    /**
     * 刷新会话列表
     */
    final void refreshAdapter() {
        // The adapter is created only once, bound to sessionList, and later rebuilds refill that
        // list in place, so they only need to notify. If sessionList is still null because there
        // were no contacts, no adapter is made.
        if (sessionAdapter != null) {
            sessionAdapter.notifyDataSetChanged();
        } else {
            if (sessionList != null) {
                sessionAdapter = new SessionAdapter(this, sessionList);
                listView.setAdapter(sessionAdapter);
            }
        }
    }

    /**
     * 再次读取用户的聊天会话列表
     */
    private void reloadContacts() {
        contactList = chatDataManager.getChatContacts(this, userManager.getUserId());
        refreshSessions();
        refreshAdapter();
    }

    private void fetchUnreadCounts() {
        // Despite its name, this only requests the group member list, and GroupMemberListener
        // receives the result.
        GroupMemberManager.requestGroupMembers(this, new GroupMemberListener(this));
    }

    /**
     * 标题栏按钮单击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                exitSession();
                break;
            case R.id.activity_base_title_right_iv:
                StatisticsUtils.onEvent("session", "createcustomgroup");
                Bundle bundle = new Bundle();
                FragmentLauncher.groupChatMember.launch(this, bundle, groupMode);
                break;
            default:
                break;
        }
    }

    /**
     * 返回；由推送打开时先回到首页
     */
    private void exitSession() {
        // When the screen was opened with the PUSH extra set, the home screen is started on the
        // timo tab before this screen finishes.
        if (getIntent().getBooleanExtra("PUSH", false)) {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            intent.putExtra("TabType", "timo");
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs exitSession instead of the default handling, and all other keys go to the
        // superclass.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        exitSession();
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Removing every callback cancels pending tip runnables, so none of them runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);

        if (instance == this) {
            instance = null;
        }
    }

    private class SessionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An ack of type 122 triggers a rebuild. The session whose last message id equals the
            // ack id is then marked with send state 1 in the adapter.
            if (action.equals("com.evrovan.x1.tcp.action.ACK")) {
                AckInfoBean ackinfo = (AckInfoBean) intent.getSerializableExtra("ackinfo");
                if (ackinfo.getType() == 122) {
                    contactList = chatDataManager.getChatContacts(SessionActivity.this, userManager.getUserId());
                    refreshSessions();
                    if (sessionList != null && sessionAdapter != null)
                    for (SessionBean bean : sessionList) {
                        if (bean.chat_data_id != null && bean.chat_data_id.equals(ackinfo.id)) {
                            sessionAdapter.setSendState(ackinfo.id, 1);
                            break;
                        }
                    }
                }
            }
            // Chat count and feedback broadcasts reload the list. A chat count carrying a
            // userRemove, userQuit or userJoin notice also requests the group members again.
            if ("com.evrovan.x1.tcp.action.chatnums".equals(action) || action.equals("com.evrovan.x1.tcp.action.FEEDBACK")) {
                reloadContacts();
                if (action.equals("com.evrovan.x1.tcp.action.chatnums")) {
                    ChatMsgBean msg = (ChatMsgBean) intent.getSerializableExtra("ChatMsgBean");
                    if (msg != null && ("userRemove".equals(msg.getNotice_type()) || "userQuit".equals(msg.getNotice_type()) || "userJoin".equals(msg.getNotice_type()))) {
                        fetchUnreadCounts();
                    }
                }
            }
            if (action.equals("com.evrovan.x1.tcp.action.sessionrefresh")) {
                reloadContacts();
            }
        }
    }

    private void registerReceiver2() {
        receiver = new SessionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.ACK");
        filter.addAction("com.evrovan.x1.tcp.action.chatnums");
        filter.addAction("com.evrovan.x1.tcp.action.FEEDBACK");
        filter.addAction("com.evrovan.x1.tcp.action.sessionrefresh");
        // Registered with LocalBroadcastManager, so only broadcasts sent through it within this
        // process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * Sets the chat's send state to 0 in the adapter at once and posts a ScheduleTipRunnable for
     * that chat two minutes later. The adapter must already exist.
     */
    public void scheduleTip(String chatId) {
        handler.postDelayed(new ScheduleTipRunnable(this, chatId), TIP_DELAY_MILLS);
        sessionAdapter.setSendState(chatId, 0);
    }

    private void applyTitle(String title) {
        // In headset mode the title carries the headset icon as well.
        if (Utils.isHeadsetMode()) {
            setTitleTv(title, R.drawable.ic_chat_title_headset);
        }else {
            setTitleTv(title);
        }
    }
}
