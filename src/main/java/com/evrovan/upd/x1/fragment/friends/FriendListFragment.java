/*
 * Shows the friend list of the user passed in the "user_id" argument, first from a locally saved
 * file and then from the server each time the fragment resumes. Loaded beans get pinyin sort keys,
 * are sorted, and are kept in friendList, which the list adapter shares. Every load path therefore
 * ends in refreshFriendView, which switches between the empty layout, the list and the
 * pending-request card. Long-pressing an entry asks for confirmation and then deletes that friend
 * on the server. Local broadcasts about new requests or deletions trigger a fresh server load
 * through a receiver that is registered in onActivityCreated and unregistered in onDestroy.
 */
package com.evrovan.upd.x1.fragment.friends;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.FriendAdapter;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.TimoFriendHttpManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.PinyinComparator;
import com.evrovan.upd.x1.utils.PinyinUtils;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("InflateParams")
public class FriendListFragment extends BasePageFragment implements View.OnClickListener {

    private String baby_id;
    private String baby_name;

    private MyReceiver mReceiver;
    private FriendAdapter adapter;
    /**
     * Shared with the adapter once it exists: initData replaces it with the file contents, and the
     * server load clears and refills it in place.
     */
    private List<TMFriendBean> friendList = new ArrayList<>();
    /**
     * Limit checked in onClick before the search page is opened.
     */
    private static final int MaxAddFriendsNumber = 100;
    /**
     * Request code handed to showMyPage when a friend's detail page is opened.
     */
    private final int REQUEST_CODE_FRIEND = 0x0111;
    private LinearLayout mllAdd;
    private ListView mListView;
    private RelativeLayout nulllayout;
    private View headerViewApply;
    private TextView tv_applynum, tv_contact1;
    private CardView cardApply;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up before data loads, and setupView runs last of the three because it
        // uses baby_name and the views and ends in a list refresh; the receiver is registered only
        // after the views exist, since its handler also ends in a refresh.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        setupView();
        registerReceiver();

    }

    private void initData() {
        baby_id = getArguments().getString("user_id");
        baby_name = FamilyUtils.getUserName(baby_id);

        // The path is the app's private "ChatContact" directory path followed by
        // "tm_friends_<id>.dat", so the screen has content before the server answers.
        friendList = SaveOrReadUtil.readTMFriendsOrApplys(caller.getDir("ChatContact", Context.MODE_PRIVATE) + "tm_friends_" + baby_id + ".dat");
        sortList();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        cardApply = (CardView) caller.findViewById(R.id.cardApply);
        mllAdd = (LinearLayout) caller.findViewById(R.id.mllAdd);
        mListView = (ListView) caller.findViewById(R.id.listView);
        nulllayout = (RelativeLayout) caller.findViewById(R.id.nulllayout);

        // The request row is taken from the activity layout, and its count label is found inside
        // it.
        headerViewApply = caller.findViewById(R.id.layout_apply_add);
        tv_applynum = (TextView) headerViewApply.findViewById(R.id.tv_applynum);
    }

    private void setupView() {
        caller.setTitleTv(baby_name + "的糖猫好友");
        caller.setTitleLeftIv(R.drawable.btn_left, this);
        caller.setBackGroundColor(0xFFF2F1F5);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include header views, so the header count is subtracted: with one
                // header, a tap at position 3 opens friendList index 2.
                int cuont = mListView.getHeaderViewsCount();
                TMFriendBean bean = friendList.get(position - cuont);
                startFriendActivity(bean);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int cuont = mListView.getHeaderViewsCount();
                pop(position - cuont);
                // Returning true consumes the long press.
                return true;
            }
        });

        refreshFriendView();
    }

    private void registerReceiver() {
        mReceiver = new MyReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.friend_apply");
        filter.addAction("com.evrovan.x1.tcp.action.chatnums");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(mReceiver, filter);
    }

    private void startFriendActivity(TMFriendBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", baby_id);
        // Marks the bean as a friend before it is passed on; this changes the same object held in
        // friendList.
        bean.is_friend = 1;
        bundle.putSerializable("TMFriendBean", bean);
        EasyPageManager.friendInfo.showMyPage(caller, bundle, REQUEST_CODE_FRIEND);
    }

    private void pop(int position) {
        final TMFriendBean friendBean = friendList.get(position);
        if (friendBean != null) {
            CommonDialog.showTwoListenerDialog(caller, "确定删除吗？", "取消", "删除", new CommonDialog.CallBack() {
                @Override
                public void ok() {
                    // Network is checked only after the user confirms, so an offline user sees a
                    // toast and no request is sent.
                    if (NetUtils.hasNet()) {
                        deleteFriend(friendBean);
                    } else {
                        ToastUtil.showShort(R.string.netfail);
                    }
                }

                @Override
                public void cancel() {

                }
            });
        }
    }

    private void deleteFriend(final TMFriendBean bean) {
        HttpListener httpListener = new HttpListener() {

            @Override
            public void onSuccess(Object... objects) {
                // The bean is removed locally only after the server reports success; on failure
                // the list stays as it was.
                friendList.remove(bean);
                adapter.notifyDataSetChanged();
                refreshFriendView();
            }

            @Override
            public void onFailure(Object... objects) {

            }
        };
        TimoFriendHttpManager.deleteTMfriend(baby_id, bean.user_id, httpListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the server on every resume, which includes returning from the detail,
        // search or request pages.
        getFriendsFromHttp();
    }

    private void getFriendsFromHttp() {
        HttpListener httpListener = new HttpListener() {

            @Override
            public void onSuccess(Object... objects) {
                // Clearing in place keeps the adapter's reference to this list valid; a new list
                // is made only when the file read left it null.
                if (friendList == null) {
                    friendList = new ArrayList<>();
                } else {
                    friendList.clear();
                }
                // The first callback argument is taken as the friend list; a null list leaves
                // friendList empty after the clear.
                List<TMFriendBean> list = (List<TMFriendBean>) objects[0];
                if (list != null) {
                    friendList.addAll(list);
                }
                sortList();
                refreshFriendView();
            }

            @Override
            public void onFailure(Object... objects) {

            }
        };

        TimoFriendHttpManager.getTMfriends(baby_id, httpListener);
    }

    private void refreshFriendView() {
        // The request card is hidden first and shown again only when the stored request count is
        // positive.
        cardApply.setVisibility(View.GONE);
        if (friendList == null || friendList.size() == 0) {
            nulllayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            nulllayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        // The adapter is created once; later refreshes hand it the current list.
        if (adapter == null) {
            adapter = new FriendAdapter(caller, friendList);
            mListView.setAdapter(adapter);
        } else {
            adapter.setList(friendList);
        }
        // A positive count stored under "<id>_httpFrom" overrides the empty state: with a count of
        // 3 and no friends, the list area stays visible and the card shows 3.
        if (LocalVariable.getInstance().getIntSP(baby_id + "_httpFrom") > 0) {
            setApplyView();
        }
    }

    private void setApplyView() {
        nulllayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        cardApply.setVisibility(View.VISIBLE);
        tv_applynum.setVisibility(View.VISIBLE);
        tv_applynum.setText(String.valueOf(LocalVariable.getInstance().getIntSP(baby_id + "_httpFrom")));
    }

    @SuppressLint("DefaultLocale")
    private void sortList() {
        // Each name gets its full pinyin and the uppercased first letter as a section key; an
        // empty pinyin or a first character outside A to Z falls into "#". A pinyin starting with
        // "w" gives "W", one starting with a digit gives "#". PinyinComparator then sorts on these
        // fields.
        if (friendList != null && friendList.size() > 0) {
            for (int i = 0; i < friendList.size(); i++) {
                String Pinyin = PinyinUtils.getPingYin(friendList.get(i).name);
                String firstPinyin = Pinyin.length() > 0 ? Pinyin.substring(0, 1).toUpperCase() : "";
                friendList.get(i).PinYin = Pinyin;

                if (firstPinyin.matches("[A-Z]")) {
                    friendList.get(i).FirstPinYin = firstPinyin;
                } else {
                    friendList.get(i).FirstPinYin = "#";
                }
            }
            Collections.sort(friendList, new PinyinComparator());
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                // Clears this user's flag for the request view on the home screen before leaving.
                LocalVariable.getInstance().setFriendHomeApplyView(baby_id, false);
                caller.finish();
                break;
            case R.id.btn_add:
            case R.id.layout_add:
            case R.id.mllAdd:
                // The check uses equality, so the limit dialog appears only when the list holds
                // exactly MaxAddFriendsNumber entries.
                if (null != friendList && friendList.size() == MaxAddFriendsNumber) {
                    CommonDialog.showKnowDialogNoLine(caller, "最多添加" + MaxAddFriendsNumber + "个糖猫好友", "请删除部分糖猫好友后再添加", null);
                } else {
                    TracLog.opClick("friend", "friendpreadd");
                    bundle.clear();
                    bundle.putString("user_id", baby_id);
                    EasyPageManager.friendSearch.showMyPage(caller, bundle);
                }
                break;
            case R.id.layout_apply_add:
                bundle.clear();
                bundle.putString("user_id", baby_id);
                // Opening the requests page clears this user's list request-view flag and resets
                // the home-screen request count to 0.
                LocalVariable.getInstance().setFriendListApplyView(baby_id, false);
                LocalVariable.getInstance().setTimoFriendApplysForHomeRed(baby_id, 0);
                EasyPageManager.friendApply.showMyPage(caller, bundle);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, but the event still goes to the superclass and its result is
        // returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            caller.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        // Uses the same LocalBroadcastManager lookup as registerReceiver, on the activity context.
        lbm.unregisterReceiver(mReceiver);
    }

    /**
     * Both handled actions end in a full server reload rather than a local edit; a chat-count
     * broadcast triggers the reload only when its ChatMsgBean has the notice type "friend_del".
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.x1.tcp.action.friend_apply")) {
                getFriendsFromHttp();
            } else if (action.equals("com.evrovan.x1.tcp.action.chatnums")) {
                ChatMsgBean bean = (ChatMsgBean) intent.getSerializableExtra("ChatMsgBean");
                if (bean != null && !Utils.isEmpty(bean.getNotice_type())) {
                    if (bean.getNotice_type().equals("friend_del")) {
                        getFriendsFromHttp();
                    }
                }
            }
        }
    }
}
