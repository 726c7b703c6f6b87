/*
 * Lists chat sessions, newest first, by merging the contact list with the sessions stored locally.
 * The list is rebuilt through makeData on creation, on each resume and on several local
 * broadcasts. makeData refills the sessions list, and refreshView redraws it through
 * SessionAdapter. getSessionsFromHttp replaces chatContactBeans with the server's result and
 * reruns the same merge. The public static instance gives outside code a way to call sendState.
 * sendState marks a message's send state in the adapter and changes it again after a delay.
 */
package com.evrovan.upd.x1.activity.chat;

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

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.adapter.SessionAdapter;
import com.evrovan.upd.x1.bean.AckInfoBean;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.FeedBackBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.ChatHttpManager;
import com.evrovan.upd.x1.dataManager.ChatManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.FeedBackDao;
import com.evrovan.upd.x1.database.SessionDao;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天列表
 * 有最近一条聊天内容
 */
public class SessionActivity extends BaseActivity implements View.OnClickListener {

    private View parentView;
    private ListView listView;

    private ChatManager chatManager;
    /**
     * Set in onCreate and cleared in onDestroy if it still refers to this instance.
     */
    public static SessionActivity instance;
    /**
     * This list is cleared and refilled rather than replaced, so it stays the same object that was
     * passed to SessionAdapter.
     */
    private List<SessionBean> sessions;
    private List<ChatContactBean> chatContactBeans;
    private LocalVariable lv;
    private SessionAdapter adapter;

    /**
     * Shared across instances. Each makeData call clears it and then marks every chat_id found in
     * the current contact list.
     */
    public static HashMap<String,Boolean> serverHasMap = new HashMap<>();

    /**
     * Runs the delayed send-state updates from sendState; onDestroy removes its pending callbacks.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session);
        instance = this;
        initData();
        initView();
        setupView();
        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSessionsFromHttp();
        // The server request is asynchronous, so the list is first rebuilt from local contacts and
        // rebuilt again if the request succeeds.
        chatContactBeans = chatManager.getChatContactsFromLocal(this,lv.getLocalUserId());
        makeData();
        TracLog.opIn("session");
    }

    private void initData() {
        lv = LocalVariable.getInstance();
        chatManager  = ChatManager.getInstance();
        chatContactBeans = chatManager.getChatContactsFromLocal(this,lv.getLocalUserId());
        makeData();
    }

    /**
     * 根据服务器返回的值和本地的会话，做合并数据
     */
    private void makeData() {
        // With no contact list, makeData returns without touching sessions or the adapter.
        if(chatContactBeans==null)
            return;
        if(sessions != null) {
            sessions.clear();
        }else {
            sessions = new ArrayList<>();
        }

        //本地会话中是否已有 feedback 会话
        boolean has_feed_back = false;

        serverHasMap.clear();
        List<SessionBean> local_sessions = chatManager.getSessions();
        for(ChatContactBean chatContactBean: chatContactBeans) {
            //服务器信息userid, username, photo, rolename, roletype, chat_type
            SessionBean sessionBean = new SessionBean();
            sessionBean.chat_id = chatContactBean.chat_id;
            sessionBean.type = chatContactBean.chattype;
            sessionBean.setMembers(chatContactBean.member2String());
            sessionBean.name = chatContactBean.name;
            sessionBean.photo = chatContactBean.photo;
            sessionBean.role_name = chatContactBean.role_name;
            sessionBean.role_type = chatContactBean.role_type;
            sessionBean.authorized = chatContactBean.authorized;

            if (local_sessions!=null) {
                for (SessionBean session_local : local_sessions) {
                    // Matching is by chat_id. The last-message fields, unread count and stamp come
                    // from the local session, and the stamp drives the sort below.
                    if (chatContactBean.chat_id.equals(session_local.chat_id)) {
                        //取本地会话的最近消息、未读数和发送状态
                        sessionBean.content = session_local.content;
                        sessionBean.fromid = session_local.fromid;
                        sessionBean.stamp = session_local.stamp;
                        sessionBean.unreadnum = session_local.unreadnum;
                        sessionBean.chattype = session_local.chattype;
                        sessionBean.chat_data_id = session_local.chat_data_id;
                        sessionBean.sendstate = session_local.sendstate;
                        break;
                    }
                }
            }

            serverHasMap.put(sessionBean.chat_id,true);

            sessions.add(sessionBean);
        }

        // Local sessions already covered by a contact are skipped. For a local session with no
        // family member, only type 2 sessions and the "feedback" session are kept; all others are
        // dropped.
        if(local_sessions!=null) {//本地比服务器多并且没有在服务器中的
            for (SessionBean sessionBean : local_sessions) {
                // The map returns null for an absent chat_id, and the null check prevents unboxing
                // null.
                if(serverHasMap.get(sessionBean.chat_id)!=null && serverHasMap.get(sessionBean.chat_id)){
                    continue;
                }
                UserInfo.Member member = FamilyUtils.getMember(sessionBean.chat_id);
                // Local-only sessions that match a family member are updated in place; only an
                // unbound baby's (role_type 1, binded "0") is added to the list.
                if (member != null) {
                    sessionBean.role_name = member.role_name;
                    sessionBean.role_type = member.role_type;
                    sessionBean.name = member.name;
                    sessionBean.photo = member.photo;
                    if(member.role_type == 1 && member.binded.equals("0")){
                        sessions.add(sessionBean);
                    }
                }else {
                    if (sessionBean.type == 2) {
                        sessions.add(sessionBean);
                    }else if(sessionBean.chat_id.equals("feedback")){
                        sessionBean.role_name = getString(R.string.feedback);
                        sessionBean.name = getString(R.string.feedback);
                        sessions.add(sessionBean);
                        has_feed_back = true;
                    }
                }
            }
        }

        // Once makeData gets past its null check, the list always ends up with a feedback entry:
        // either the local one found above or the one makeFeedBackData builds.
        if(!has_feed_back){
            //本地也没有feedback的会话
            makeFeedBackData();
        }

        // Sorts in descending stamp order. For example, stamps 100, 300, 200 become 300, 200, 100.
        // Equal stamps keep their merge order because Collections.sort is stable.
        Collections.sort(sessions, new Comparator<SessionBean>() {
            @Override
            public int compare(SessionBean s1, SessionBean s2) {
                if(s1.stamp>s2.stamp) return -1;
                else if(s1.stamp<s2.stamp) return 1;
                return 0;
            }
        });

        if(adapter!=null){
            adapter.refreshView();
        }
    }

    /**
     * When the feedback DAO holds a latest entry with a non-empty id, that entry is converted into
     * a session, and its unread count is cleared both in the feedback table and in the session
     * table. Otherwise a placeholder session of the feedback type is built with zero unread.
     * Because makeData calls this on every rebuild, each rebuild also clears the feedback unread
     * count.
     */
    private void makeFeedBackData() {
        FeedBackDao feedBackDao = FeedBackDao.getInstance(this);
        FeedBackBean bean = feedBackDao.getLastData(lv.getLocalUserId());
        SessionBean sessionBean = new SessionBean();
        if(bean!=null && !Utils.isEmpty(bean.getId())){
            sessionBean = chatManager.replace2Session(bean);

            //列表中打开feed back会话时清除本地DB未读
            feedBackDao.udpatePreview(lv.getLocalUserId());
            SessionDao.getInstance().updateUnRead("feedback",Constants.CHATFEEDBACK_TYPE,lv.getLocalUserId());
            sessionBean.unreadnum = 0;
        }else{
            //对feedback 这个会话赋值
            sessionBean.type = Constants.CHATFEEDBACK_TYPE;
            sessionBean.name = getString(R.string.feedback);
            sessionBean.role_name = getString(R.string.feedback);
            sessionBean.photo = "";
            sessionBean.role_type = 0;
            sessionBean.unreadnum = 0;
        }

        sessions.add(sessionBean);
    }

    private void initView() {
        parentView = findViewById(R.id.parentView);
        listView = (ListView)findViewById(R.id.listview);
    }

    private void setupView() {
        setTitle("聊天");
        setTitleLeftIv(R.drawable.btn_left, this);
        setBackGroundColor(-855563);
        refreshViewByLocal();
    }

    /**
     * The adapter is created lazily the first time sessions is non-null; later calls only refresh
     * it.
     */
    private void refreshView(){
        if(adapter!=null){
            adapter.refreshView();
        }else {
            if(sessions!=null){
                adapter = new SessionAdapter(parentView,this,sessions);
                adapter.refreshView();
            }
        }
    }

    /**
     * Reloads contacts from local storage, then merges and redraws. The broadcast handlers use
     * this path.
     */
    private void refreshViewByLocal(){
        //本地服务器通用的方法
        chatContactBeans = chatManager.getChatContactsFromLocal(this, lv.getLocalUserId());
        makeData();
        refreshView();
    }

    /**
     * On failure, the current list and chatContactBeans are left unchanged.
     */
    private void getSessionsFromHttp(){
        ChatHttpManager.getChatContacts(this, new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                // The server's contact list replaces the local one until the next local reload.
                chatContactBeans = (List<ChatContactBean>)result[0];

                //本地和服务器DB通用的方法
                makeData();
                //本地UI和服务器通用的方法
                refreshView();
            }

            @Override
            public void onFailure(Object... result) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv: {
                goBack();
            }
            break;
            case R.id.activity_base_title_right_iv: {
                TracLog.opClick("session", "createcustomgroup");
                Bundle bundle = new Bundle();
                EasyPageManager.groupChatMember.showMyPage(this, bundle, GROUPCHAT_MEMBER_CODE);
            }
            break;
        }
    }

    /**
     * Request code passed when opening the group-member page from the title's right icon.
     */
    private int GROUPCHAT_MEMBER_CODE = 1;


    private void goBack() {
        // When the screen was opened with the "PUSH" extra set, HomeActivity is started with
        // TabType "timo" before finishing, so the user lands on the home screen instead of leaving
        // the app.
        if (getIntent().getBooleanExtra("PUSH", false)) {
            Intent intent = new Intent();
            intent.setClass(this,HomeActivity.class);
            intent.putExtra("TabType","timo");
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key leaves the screen; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // super is not called for the back key, so goBack is the only way this key leaves the
            // screen.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //数据更新的广播
    private MyReceiver mReceiver;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Removes pending sendState updates, so they do not run against the adapter after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        // The check keeps a newer instance's reference from being cleared when an older activity
        // is destroyed.
        if (instance == this) {
            instance = null;
        }
    }


    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent within this process reach
     * the receiver; onDestroy unregisters it.
     */
    private void registerReceiver(){
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.x1.tcp.action.ACK");
        intentFilter.addAction("com.evrovan.x1.tcp.action.chatnums");
        intentFilter.addAction("com.evrovan.x1.tcp.action.FEEDBACK");
        intentFilter.addAction("com.evrovan.x1.tcp.action.sessionrefresh");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.evrovan.x1.tcp.action.ACK")){
                AckInfoBean ackInfoBean = (AckInfoBean)intent.getSerializableExtra("ackinfo");
                // For ACKs of type 122, the list is rebuilt from local contacts. If a session's
                // latest message id equals the ACK id, that message's send state is set to 1, and
                // only the first match is updated.
                if(ackInfoBean.getType()== 122){
                    SessionActivity.this.chatContactBeans = SessionActivity.this.chatManager.getChatContactsFromLocal(SessionActivity.this, SessionActivity.this.lv.getLocalUserId());
                    SessionActivity.this.makeData();

                    if(SessionActivity.this.sessions != null && adapter != null)
                    for(SessionBean bean: SessionActivity.this.sessions){
                        if(bean.chat_data_id!=null && bean.chat_data_id.equals(ackInfoBean.id)){
                            adapter.setSendState(ackInfoBean.id,1);
                            break;
                        }
                    }
                }
            }
            if("com.evrovan.x1.tcp.action.chatnums".equals(action)||action.equals("com.evrovan.x1.tcp.action.FEEDBACK")){
                refreshViewByLocal();

                if(action.equals("com.evrovan.x1.tcp.action.chatnums")){
                    ChatMsgBean chatMsgBean = (ChatMsgBean)intent.getSerializableExtra("ChatMsgBean");
                    if(chatMsgBean!=null) {
                        // Besides the local reload, these notice types trigger a new fetch of the
                        // contact list from the server.
                        if ("userRemove".equals(chatMsgBean.getNotice_type())
                                ||"userQuit".equals(chatMsgBean.getNotice_type())
                                ||"userJoin".equals(chatMsgBean.getNotice_type())
                                ){
                            getSessionsFromHttp();
                        }
                    }
                }
            }
            if(action.equals("com.evrovan.x1.tcp.action.sessionrefresh")){
                refreshViewByLocal();
            }
        }
    }

    /**
     * The state is set to 0 immediately, and a change to 2 is scheduled 1000*120 ms, or two
     * minutes, later. The scheduled change is cancelled only in onDestroy. The adapter must
     * already exist when this is called.
     */
    public void sendState(final String chat_data_id){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setSendState(chat_data_id,2);
            }
        },1000*120);
        adapter.setSendState(chat_data_id,0);
    }

    private void setTitle(String title){
        // On a handset the title is shown with the headset icon; otherwise it is shown as text
        // only.
        if(Utils.isHandSet())
            setTitleTv(title,R.drawable.ic_chat_title_headset);
        else
            setTitleTv(title);
    }
}
