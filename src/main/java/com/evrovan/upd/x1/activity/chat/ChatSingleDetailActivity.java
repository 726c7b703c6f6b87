/*
 * Shows the members of one chat session in a grid and lets the user clear its message history.
 * initData reads the SessionBean from the "Session" intent extra and looks up the matching contact
 * by chat_id among the locally stored contacts. It then builds the member list with the local user
 * first and gives that list to MemberGridAdapter. The grid's click handler reads the same list by
 * position. Confirming the clear sets delData, so pressing the title back button returns RESULT_OK
 * to the caller. initData must run before setupView, because setupView attaches the adapter that
 * initData creates.
 */
package com.evrovan.upd.x1.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.activity.BabyDataActivityOld;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.ParentsInfoActivity;
import com.evrovan.upd.x1.adapter.MemberGridAdapter;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.dataManager.ChatManager;
import com.evrovan.upd.x1.database.ChatDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天详情
 * 及成员列表
 */
public class ChatSingleDetailActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private MemberGridAdapter adapter;

    private ChatManager chatManager;
    private String chat_id;
    private ChatContactBean contactBean;

    /**
     * Becomes true only after the user confirms clearing; it is never reset while the screen is
     * open.
     */
    private boolean delData = false;
    private SessionBean sessionBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);
        initData();
        initView();
        setupView();
    }

    /**
     * The contact lookup stops at the first contact whose chat_id matches. If none matches,
     * contactBean stays null and the else branch below supplies an empty one.
     */
    private void initData(){
        sessionBean = (SessionBean)getIntent().getSerializableExtra("Session");
        chat_id = sessionBean.chat_id;
        chatManager = ChatManager.getInstance();
        List<ChatContactBean> contactBeans = chatManager.getChatContactsFromLocal(this,lv.getLocalUserId());
        for(ChatContactBean chatContactBean : contactBeans){
            if(chatContactBean.chat_id.equals(chat_id)){
                contactBean = chatContactBean;
                break;
            }
        }

        //自己
        ChatContactBean.Member myInfo = new ChatContactBean.Member();
        myInfo.name = FamilyUtils.getUserName(lv.getLocalUserId());
        myInfo.role_name = FamilyUtils.getUserRole(lv.getLocalUserId());
        myInfo.photo = FamilyUtils.getUserIcon(lv.getLocalUserId());
        myInfo.userid = lv.getLocalUserId();
        if(contactBean!=null){
            // For a session whose type is not 1, any stored member list is replaced by a single
            // member built from the contact's own fields, using chat_id as that member's user id.
            // For type 1 the stored member list is kept as it is.
            if(sessionBean.type != 1) {
                //两人聊天只有两个成员
                contactBean.member = new ArrayList<>();
                ChatContactBean.Member otherInfo = new ChatContactBean.Member();
                otherInfo.name = contactBean.name;
                otherInfo.role_name = contactBean.role_name;
                otherInfo.photo = contactBean.photo;
                otherInfo.userid = contactBean.chat_id;
                otherInfo.role_type = contactBean.role_type;
                contactBean.member.add(otherInfo);
            }
        }else {
            //本地没有该会话的联系人
            contactBean= new ChatContactBean();
            contactBean.member = new ArrayList<>();
        }
        // Inserting at index 0 makes grid position 0 the local user. For a two-person chat the
        // list becomes [me, other], and the click handler depends on positions matching this
        // order.
        contactBean.member.add(0,myInfo);
        adapter = new MemberGridAdapter(this,contactBean.member,2);
    }

    private void initView(){
        gridView = (GridView)findViewById(R.id.gridView);
    }

    private void setupView(){
        setTitleTv("聊天信息");
        setTitleLeftIv(R.drawable.btn_left,this);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int current, long l) {
                // The click position indexes the same list that was passed to the adapter.
                ChatContactBean.Member member = contactBean.member.get(current);

                Intent intent = new Intent();
                // role_type 1 opens BabyDataActivityOld. role_type 2, or the local user's own
                // entry, opens ParentsInfoActivity. For any other member no component is set, so
                // nothing starts, but the click is still logged.
                if(member.role_type==1){
                    intent.putExtra("member", FamilyUtils.getMember(member.userid));
                    intent.setClass(ChatSingleDetailActivity.this,BabyDataActivityOld.class);
                }else if(member.role_type ==2 || member.userid.equals(TimoActivity.lv.getLocalUserId())){
                    //我的信息同样进入自定义信息页面
                    intent.putExtra("member", FamilyUtils.getMember(member.userid));
                    intent.setClass(ChatSingleDetailActivity.this,ParentsInfoActivity.class);
                }

                if(intent.getComponent()!=null){
                    startActivity(intent);
                }
                TracLog.opClick("sessionprofile","sessionuserprofile");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        TracLog.opIn("sessionprofile");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_base_title_left_iv:
            {
                // The caller receives RESULT_OK only if history was cleared during this visit;
                // otherwise no result is set.
                if(delData){
                    setResult(Activity.RESULT_OK,new Intent());
                }
                finish();
            }
            break;
            case R.id.tv_delete: {
                CommonDialog.showTwoListenerDialog(this, "清空聊天记录", "取消", "确定", new CommonDialog.CallBack() {
                    @Override
                    public void ok() {
                        delData = true;
                        // The clear is keyed by the chat_id and session type taken from the intent
                        // extra, plus the local user id.
                        ChatDao.getInstance().clearChat(chat_id, sessionBean.type, lv.getLocalUserId());
                        ToastUtil.showShort("已删除");
                    }

                    @Override
                    public void cancel() {

                    }

                });
            }
            break;
        }
    }
}
