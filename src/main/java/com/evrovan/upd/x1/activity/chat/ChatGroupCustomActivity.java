/*
 * Shows the settings screen for one group chat: the member grid, the group name, clearing the
 * local chat history and leaving the group. onCreate loads the SessionBean passed under "Session".
 * It then looks up the matching contact record in the local contact store and binds its members to
 * the grid before wiring the views. onResume and the member-change results reload that record, so
 * the grid follows local changes. Leaving the group asks the server to remove the local user and
 * clears local history. It then re-fetches the session list before opening SessionActivity and
 * closing this screen.
 */
package com.evrovan.upd.x1.activity.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.activity.BabyDataActivityOld;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.ParentsInfoActivity;
import com.evrovan.upd.x1.activity.StrangerProfileActivity;
import com.evrovan.upd.x1.activity.UpdateNickNameActivity;
import com.evrovan.upd.x1.adapter.CustomMemberGridAdapter;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.dataManager.ChatHttpManager;
import com.evrovan.upd.x1.dataManager.ChatManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.ChatDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：群组消息详情
 */

public class ChatGroupCustomActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the rename screen; onActivityResult uses it to copy the returned name into
     * the session and the title view.
     */
    private static final int UPDATENAME_REQUEST_CODE = 20;
    /**
     * 添加成员
     */
    public static final int GROUP_ADD_MEMBER = 3;
    /**
     * 删除成员
     */
    public static final int GROUP_DEL_MEMBER = 4;
    /**
     * Session handed over by the caller; its chat_id selects the contact record, and its name is
     * updated in place after a rename.
     */
    private SessionBean sessionBean;
    private GridView gridView;
    private ImageView iconIv;
    private TextView nameTv;
    private RelativeLayout nameLayout;
    private String chat_id;
    /**
     * Matching contact record from the local store, or an empty placeholder when none matches; its
     * member list can still be null.
     */
    private ChatContactBean contactBean;
    private CustomMemberGridAdapter adapter;
    private List<ChatContactBean> chatContacts;
    private ImageView line4;
    private ImageView line2;
    private ImageView line3;
    private RelativeLayout rl_exitgroup;
    private TextView tv_exitgroup;
    private ProgressBar bar_exitgroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        if (getIntent() != null) {
            // The caller must put a SessionBean under "Session", because chat_id is read from it
            // straight away.
            sessionBean = (SessionBean) getIntent().getSerializableExtra("Session");
            chat_id = sessionBean.chat_id;
            makeData();
            if (contactBean != null && contactBean.member != null) {
                // The adapter is only built when a member list exists; the trailing 2 is passed
                // through to the adapter as it stands.
                adapter = new CustomMemberGridAdapter(this, contactBean.member, 2);
                adapter.setChatIdandType(chat_id, sessionBean.type);
            }
        }
    }

    /**
     * Re-reads the whole local contact list on every call and keeps the first record whose chat_id
     * matches. For example, with three contacts and the match at index 1, the scan stops after two
     * comparisons.
     */
    private void makeData() {
        chatContacts = ChatManager.getInstance().getChatContactsFromLocal(ChatGroupCustomActivity.this, lv.getLocalUserId());
        for (ChatContactBean bean : chatContacts) {
            if (bean.chat_id.equals(chat_id)) {
                contactBean = bean;
                break;
            }
        }
        // Falling back to an empty bean keeps later member-list checks from meeting a null record.
        if (contactBean == null) {
            contactBean = new ChatContactBean();
        }
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridView);
        iconIv = (ImageView) findViewById(R.id.iv_icon);
        nameTv = (TextView) findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
        nameLayout = (RelativeLayout) findViewById(R.id.layout_name);
        line4 = (ImageView) findViewById(R.id.iv_line4);
        line2 = (ImageView) findViewById(R.id.iv_line2);
        line3 = (ImageView) findViewById(R.id.iv_line3);
        tv_exitgroup = (TextView) findViewById(R.id.tv_exitgroup);
        rl_exitgroup = (RelativeLayout) findViewById(R.id.rl_exitgroup);
        bar_exitgroup = (ProgressBar) findViewById(R.id.bar_exitgroup);

    }

    private void setupView() {
        setTitleTv("聊天信息");
        setTitleLeftIv(R.drawable.btn_left, this);
        gridView.setAdapter(adapter);
        line4.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        line3.setVisibility(View.VISIBLE);
        nameLayout.setVisibility(View.VISIBLE);
        rl_exitgroup.setVisibility(View.VISIBLE);
        nameTv.setText(sessionBean.name);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions at or past the end of the member list are ignored, so only cells
                // backed by a real member open a profile.
                if (i < contactBean.member.size()) {
                    ChatContactBean.Member member = contactBean.member.get(i);
                    Intent intent = new Intent();
                    // role_type 1 opens the baby profile, and role_type 2 or the local user opens
                    // the parent profile, both using the family lookup. Anyone else opens the
                    // stranger profile, which receives the raw Member under "Member".
                    if (member.role_type == 1) {
                        intent.putExtra("member", FamilyUtils.getMember(member.userid));
                        intent.setClass(ChatGroupCustomActivity.this, BabyDataActivityOld.class);
                    } else if (member.role_type == 2 ||
                            member.userid.equals(TimoActivity.lv.getLocalUserId())) {
                        intent.putExtra("member", FamilyUtils.getMember(member.userid));
                        intent.setClass(ChatGroupCustomActivity.this, ParentsInfoActivity.class);
                    } else {
                        intent.putExtra("Member", member);
                        intent.setClass(ChatGroupCustomActivity.this, StrangerProfileActivity.class);
                    }
                    startActivity(intent);
                    TracLog.opClick("sessionprofile","sessionuserprofile");
                }
            }
        });
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the local store on each return to this screen, so membership changes made
        // in other screens show up in the grid.
        makeData();
        if (contactBean.member != null) {
            adapter.setList(contactBean.member);
        }
        TracLog.opIn("sessionprofile");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.layout_name:
                Intent intent = new Intent();
                // The rename screen receives type 5 plus the chat id under "family_id" and the
                // current name and photo. Its answer arrives under UPDATENAME_REQUEST_CODE.
                intent.putExtra("type", 5);
                intent.putExtra("family_id", sessionBean.chat_id);
                intent.putExtra("name", sessionBean.name);
                intent.putExtra("photo", sessionBean.photo);
                intent.setClass(this, UpdateNickNameActivity.class);
                startActivityForResult(intent, UPDATENAME_REQUEST_CODE);
                break;
            case R.id.tv_delete:
                CommonDialog.showTwoListenerDialog(ChatGroupCustomActivity.this, "清空聊天记录", "取消", "确定", new CommonDialog.CallBack() {
                    @Override
                    public void ok() {
                        //清空本地数据
                        ChatDao.getInstance().clearChat(chat_id, sessionBean.type, lv.getLocalUserId());
                        ToastUtil.showShort("已删除");
                    }

                    @Override
                    public void cancel() {
                    }
                });
                break;
            case R.id.tv_exitgroup:
                // A one-element list holding only the local user's id, so the removal request
                // drops just this user from the group.
                final List<String> delUserid = new ArrayList<String>();
                delUserid.add(lv.getLocalUserId());
                CommonDialog.showTwoListenerDialog(ChatGroupCustomActivity.this, "退出后不会再接收此群消息", "取消", "确定",
                        new CommonDialog.CallBack() {
                            @Override
                            public void ok() {
                                // Network is checked before anything changes on screen, so an
                                // offline tap only shows a toast.
                                if (NetUtils.hasNet()) {
                                    // A progress bar and grey text mark the request as running;
                                    // onFailure hides the bar and restores the #f2496c text color.
                                    bar_exitgroup.setVisibility(View.VISIBLE);
                                    tv_exitgroup.setTextColor(Color.GRAY);
                                    HttpListener listener = new HttpListener() {
                                        @Override
                                        public void onSuccess(Object... objects) {
                                            // The server has accepted the removal, so local
                                            // history for this chat is deleted and the session
                                            // list is fetched again before leaving.
                                            ChatDao.getInstance().clearChat(chat_id, sessionBean.type, lv.getLocalUserId());
                                            getSessionsFromHttp();
                                        }

                                        @Override
                                        public void onFailure(Object... objects) {
                                            bar_exitgroup.setVisibility(View.GONE);
                                            tv_exitgroup.setTextColor(Color.parseColor("#f2496c"));
                                        }
                                    };
                                    ChatHttpManager.setGroupChatControl(delUserid, null, chat_id, GROUP_DEL_MEMBER, listener);
                                } else {
                                    ToastUtil.showShort(R.string.netfail);
                                }
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the contact list from the server. On success it opens SessionActivity and finishes
     * this screen. On failure nothing happens, so the screen stays open with the exit progress
     * still showing.
     */
    private void getSessionsFromHttp() {
        ChatHttpManager.getChatContacts(ChatGroupCustomActivity.this, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                bar_exitgroup.setVisibility(View.VISIBLE);
                tv_exitgroup.setTextColor(Color.parseColor("#f2496c"));
                Intent intent = new Intent(ChatGroupCustomActivity.this, SessionActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Object... objects) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case GROUP_ADD_MEMBER:
                    //成功返回
                    makeData();
                    if (contactBean.member != null) {
                        adapter.setList(contactBean.member);
                    }
                    break;
                case UPDATENAME_REQUEST_CODE:
                    // Expects the rename screen to return an Intent carrying "name"; the new name
                    // replaces the session's name and the title text.
                    sessionBean.name = data.getStringExtra("name");
                    nameTv.setText(sessionBean.name);
                    //通知列表修改名称
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("name", sessionBean.name);
                    // Returns RESULT_OK with the new name so the screen that opened this one can
                    // rename the chat in its list.
                    ChatGroupCustomActivity.this.setResult(RESULT_OK, resultIntent);
                    break;
                case GROUP_DEL_MEMBER:
                    //成功返回
                    makeData();
                    if (contactBean.member != null) {
                        adapter.setList(contactBean.member);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
