/*
 * Shows the pending friend requests for the user whose id arrives as the "user_id" argument, and
 * lets the viewer open or ignore each one. Each onResume fetches the requests through
 * TimoFriendHttpManager, refills friendList in place and notifies the adapter that was built on
 * that same list. A tap opens the friend info page with the chosen bean, and the bean sent back
 * updates the matching entry in onActivityResult. A long press asks for confirmation, sends the
 * reject call and drops the entry once the server succeeds.
 */
package com.evrovan.upd.x1.fragment.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.FriendApplyAdapter;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.TimoFriendHttpManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment 好友申请
 */
public class FriendApplyFragment extends BasePageFragment {
    private ListView mListView;
    private FriendApplyAdapter adapter;
    /**
     * This is the list handed to the adapter, so the fetch clears and refills it rather than
     * replacing it, keeping the adapter's reference valid.
     */
    private List<TMFriendBean> friendList = new ArrayList<>();
    private String babyId;

    /**
     * Passed when opening the info page; onActivityResult acts only on results carrying this code
     * together with RESULT_OK.
     */
    private static final int REQUESTCODE_FRIEND_APPLY = 1;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend_apply, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupView needs mListView from initView and babyId from initData, which
        // it passes to the adapter and to every request.
        initView();
        initData();
        setupView();
    }

    private void initView() {
        mListView = (ListView) caller.findViewById(R.id.listView);
    }

    private void initData() {
        babyId = getArguments().getString("user_id");
    }


    private void setupView() {
        caller.setTitleTv("好友申请");
        // The adapter is kept across re-creation of the view; it is then handed the list
        // again and attached to the new view.
        if (adapter == null) {
            adapter = new FriendApplyAdapter(caller, babyId, friendList);
            mListView.setAdapter(adapter);
        } else {
            adapter.setList(friendList);
            mListView.setAdapter(adapter);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count any list header views, so subtracting them gives the index
                // into friendList; with one header, position 3 picks friendList.get(2).
                int headerViewsCount = mListView.getHeaderViewsCount();
                TMFriendBean bean = friendList.get(position - headerViewsCount);
                Bundle args = new Bundle();
                // Tells the info page it was opened from the request list, along with the user id
                // and the chosen request bean.
                args.putString("source", FriendFragment.ActionType.apply.name());
                args.putString("user_id", babyId);
                args.putSerializable("TMFriendBean", bean);
                EasyPageManager.friendInfo.showMyPage(caller, args, REQUESTCODE_FRIEND_APPLY);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final TMFriendBean bean = friendList.get(position);
                CommonDialog.showTwoListenerDialog(caller, "确定忽略吗？", "取消", "忽略",
                        new CommonDialog.CallBack() {
                            public void cancel() {
                                // nothing to do
                            }

                            public void ok() {
                                rejectAddFriend(bean, position);
                            }
                        });
                // Returning true consumes the long press so no item click is fired after it.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again on every resume, so it also refreshes after returning from the
        // info page.
        getFriendApply();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the host activity itself and consumes the event, so it does not
        // reach the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            caller.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE_FRIEND_APPLY) {
            if (data.hasExtra("TMFriendBean")) {
                TMFriendBean friendBean = (TMFriendBean) data.getSerializableExtra("TMFriendBean");
                // Entries are matched by user_id with ==; only is_friend is copied over, the
                // adapter is refreshed only when it really changed, and the loop stops at the
                // first match.
                for (TMFriendBean bean : friendList) {
                    if (bean.user_id == friendBean.user_id) {
                        if (bean.is_friend != friendBean.is_friend) {
                            bean.is_friend = friendBean.is_friend;
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }

            }
        }
    }

    /**
     * 获取好友申请
     */
    private void getFriendApply() {
        HttpListener listener = new HttpListener() {

            @Override
            public void onSuccess(Object... objs) {
                if (friendList == null) {
                    friendList = new ArrayList<TMFriendBean>();
                } else {
                    // Clearing before adding means a repeated fetch replaces the old requests
                    // instead of appending duplicates; a null result leaves the list empty.
                    friendList.clear();
                }
                List<TMFriendBean> list = (List<TMFriendBean>) objs[0];
                if (list != null) {
                    friendList.addAll(list);
                }
                // The adapter reads friendList directly, so it must be told after the refill to
                // redraw.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object... errMsg) {
            }
        };
        TimoFriendHttpManager.getFriendsApplyInfo(babyId, listener);
    }

    /**
     * 拒绝添加好友
     */
    private void rejectAddFriend(TMFriendBean bean, final int position) {
        // The deal type sent for this ignore action; it is passed unchanged to dealTMFriendsApply.
        int dealType = 0;
        HttpListener listener = new HttpListener() {

            @Override
            public void onSuccess(Object... objs) {
                // The row is removed by the long-pressed position only after the server reports
                // success; on failure the list is left as it was.
                friendList.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object... errMsg) {
            }
        };
        TimoFriendHttpManager.dealTMFriendsApply(caller, bean.user_id, babyId,
                bean.request_id, dealType, bean.name, listener);
    }
}
