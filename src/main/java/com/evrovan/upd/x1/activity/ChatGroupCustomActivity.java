/*
 * Shows a group chat's member grid and name, found by matching the intent's Session chat_id
 * against the current user's contacts. readSession must run before initViews and setupViews; if
 * the contact has no member list, the adapter stays null until onResume reloads the contacts and
 * creates it. Clicks either clear the history, exit the group with only the current user as
 * receiver, or open UpdateNickNameActivity with request code 20. The rename result updates
 * session.name and is passed back to the caller through setResult.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.ChatMemberAdapter;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.dataManager.ChatDataManager;
import com.evrovan.upd.x1.dataManager.GroupMemberManager;
import com.evrovan.upd.x1.dialog.DialogUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupCustomActivity extends BaseActivity implements View.OnClickListener {

    TextView exitGroupView;

    ProgressBar exitGroupBar;
    private RelativeLayout exitGroupLayout;
    private ImageView divider2;
    private ImageView divider3;
    private ImageView divider4;
    private RelativeLayout nameLayout;
    String chatId;
    private GridView memberGrid;
    SessionBean session;
    ChatContactBean contact;
    private ChatMemberAdapter memberAdapter;
    private ImageView iconView;
    private TextView nameView;
    private List<ChatContactBean> contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);
        // readSession runs before the views exist, so it can only build the adapter; setupViews
        // attaches it later.
        readSession();
        initViews();
        setupViews();
    }

    private void readSession() {
        if (getIntent() != null) {
            session = (SessionBean) getIntent().getSerializableExtra("Session");
            // The Session extra is required here: session is dereferenced with no null check.
            chatId = session.chat_id;
            loadContact();
            if (contact != null && contact.member != null) {
                memberAdapter = new ChatMemberAdapter(this, contact.member, 2);
                memberAdapter.setChatInfo(chatId, session.type);
            }
        }
    }

    private void loadContact() {
        // 获取联系人信息
        contacts = ChatDataManager.getInstance().getContacts(this, UserSession.getUserId());
        // A linear scan; if two contacts share the chat_id, the first one wins.
        for (ChatContactBean c : contacts) {
            if (c.chat_id.equals(chatId)) {
                contact = c;
                break;
            }
        }
        // After this line contact is never null, so later code only has to null-check
        // contact.member.
        if (contact == null)
            contact = new ChatContactBean();
    }

    private void initViews() {
        memberGrid = (GridView) findViewById(R.id.gridView);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        nameLayout = (RelativeLayout) findViewById(R.id.layout_name);

        divider4 = (ImageView) findViewById(R.id.iv_line4);
        divider2 = (ImageView) findViewById(R.id.iv_line2);
        divider3 = (ImageView) findViewById(R.id.iv_line3);
        exitGroupView = (TextView) findViewById(R.id.tv_exitgroup);
        exitGroupLayout = (RelativeLayout) findViewById(R.id.rl_exitgroup);
        exitGroupBar = (ProgressBar) findViewById(R.id.bar_exitgroup);

    }

    private void setupViews() {

        setTitleTv("聊天信息");
        setTitleLeftIv(R.drawable.btn_left, this);
        // Can attach a null adapter when no members were found; onResume then creates one and sets
        // it.
        memberGrid.setAdapter(memberAdapter);

        divider4.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);
        divider3.setVisibility(View.VISIBLE);
        nameLayout.setVisibility(View.VISIBLE);
        exitGroupLayout.setVisibility(View.VISIBLE);

        nameView.setText(session.name);
        memberGrid.setOnItemClickListener(new GroupMemberClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadContact();
        // onResume also runs right after onCreate, so on first display the contacts are loaded a
        // second time; after that, setMembers refreshes the existing adapter.
        if (contact.member != null) {
            if (memberAdapter == null) {
                memberAdapter = new ChatMemberAdapter(this, contact.member, 2);
                memberAdapter.setChatInfo(chatId, session.type);
                memberGrid.setAdapter(memberAdapter);
            } else {
                memberAdapter.setMembers(contact.member);
            }
        }
        StatisticsUtils.recordEvent("sessionprofile");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                // 清空记录
                DialogUtils.showConfirm(this, "清空聊天记录", "取消", "确定", new ClearHistoryListener(
                        this));
                break;
            case R.id.tv_exitgroup:
                List<String> reciever = new ArrayList<String>();
                // The receiver list holds only the current user's id, so the exit request names
                // just this user.
                reciever.add(UserSession.getUserId());
                ExitGroupCallback callback = new ExitGroupCallback(this, reciever);
                DialogUtils.showConfirm(this, "退出后不会再接收此群消息", "取消", "确定", callback);
                break;
            case R.id.layout_name:
                Intent intent = new Intent();
                // Type 5 and request code 20 are paired: case 20 in onActivityResult reads back
                // the "name" extra.
                intent.putExtra("type", 5);
                intent.putExtra("family_id", session.chat_id);
                intent.putExtra("name", session.name);
                intent.putExtra("photo", session.photo);
                intent.setClass(this, UpdateNickNameActivity.class);
                startActivityForResult(intent, 20);
                break;
            case R.id.activity_base_title_left_iv:
                finish();
                break;
        }
    }

    /**
     * Not called within this activity; the member list is loaded through GroupMemberManager, with
     * the result going to GroupMembersCallback.
     */
    final void fetchGroupInfo() {
        GroupMembersCallback callback = new GroupMembersCallback(this);
        GroupMemberManager.loadMembers(this, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RESULT_CANCELED is 0, so a cancelled child activity changes nothing.
        if (resultCode != 0) {
            switch (requestCode) {
                // Request codes 3 and 4 both just reload the contacts and push the new member list
                // into the adapter.
                case 3:
                    loadContact();
                    if (contact.member != null)
                        memberAdapter.setMembers(contact.member);
                    break;
                case 4:
                    loadContact();
                    if (contact.member != null)
                        memberAdapter.setMembers(contact.member);
                    break;
                case 20:
                    session.name = data.getStringExtra("name");
                    nameView.setText(session.name);

                    Intent intent = new Intent();
                    intent.putExtra("name", session.name);
                    // Passes the new name back to whoever opened this screen, so it can update its
                    // own title.
                    setResult(RESULT_OK, intent);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
