/*
 * Shows the participants of a chat in a grid, with the current user always first. loadContact
 * finds the Session's contact. For a session type other than 1, it replaces the member list with
 * one entry built from the contact itself, so a one-to-one chat shows [self, peer]. For type 1 it
 * keeps the stored member list, and if no contact matches it starts from an empty one. Clearing
 * the history goes through SingleClearHistoryListener, and the back button reports RESULT_OK only
 * when changed is true.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.ChatDetailAdapter;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.dataManager.ChatDataManager;
import com.evrovan.upd.x1.dialog.DialogUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatSingleDetailActivity extends BaseActivity implements View.OnClickListener {

    private GridView memberGrid;
    String chatId;
    SessionBean session;
    ChatContactBean contact;
    private ChatDataManager contactManager;
    private ChatDetailAdapter memberAdapter;
    /**
     * Only read on back: when true, the caller gets RESULT_OK with an empty intent.
     */
    boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);
        loadContact();
        initViews();
        setupViews();
    }

    private void loadContact() {

        // The Session extra is required: session is dereferenced with no null check.
        session = (SessionBean) getIntent().getSerializableExtra("Session");
        chatId = session.chat_id;

        contactManager = ChatDataManager.getInstance();
        List<ChatContactBean> contacts = contactManager.getContacts(this, UserSession.getUserId());
        for (ChatContactBean c : contacts) {
            if (c.chat_id.equals(chatId)) {
                contact = c;
                break;
            }
        }

        // 首位为当前显示用户自己
        ChatContactBean.Member myself = new ChatContactBean.Member();
        myself.name = UserInfoUtils.getNickname(UserSession.getUserId());
        myself.role_name = UserInfoUtils.getRoleName(UserSession.getUserId());
        myself.photo = UserInfoUtils.getPhoto(UserSession.getUserId());
        myself.userid = UserSession.getUserId();

        if (contact != null) {
            if (session.type != 1) {
                contact.member = new ArrayList<ChatContactBean.Member>();
                ChatContactBean.Member sigle = new ChatContactBean.Member();
                sigle.name = contact.name;
                sigle.role_name = contact.role_name;
                sigle.photo = contact.photo;
                // The peer entry's userid is the chat_id, so the grid treats the chat id as the
                // other user's id.
                sigle.userid = contact.chat_id;
                sigle.role_type = contact.role_type;
                contact.member.add(sigle);
            }
        } else {
            contact = new ChatContactBean();
            contact.member = new ArrayList<ChatContactBean.Member>();
        }
        // Runs on every path, so the current user is always at index 0, even for an unmatched
        // chat.
        contact.member.add(0, myself);
        memberAdapter = new ChatDetailAdapter(this, contact.member, 2);
    }

    private void initViews() {
        memberGrid = (GridView) findViewById(R.id.gridView);
    }

    private void setupViews() {
        setTitleTv("聊天信息");
        setTitleLeftIv(R.drawable.btn_left, this);
        memberGrid.setAdapter(memberAdapter);
        memberGrid.setOnItemClickListener(new SingleMemberClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid each time the screen returns, picking up changes made to
        // contact.member.
        memberAdapter.notifyDataSetChanged();
        StatisticsUtils.recordEvent("sessionprofile");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                // 清空记录
                DialogUtils.showConfirm(this, "清空聊天记录", "取消", "确定",
                        new SingleClearHistoryListener(this));
                break;
            case R.id.activity_base_title_left_iv:
                if (changed)
                    setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
    }

}
