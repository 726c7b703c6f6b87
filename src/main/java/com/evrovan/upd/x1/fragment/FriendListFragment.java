/*
 * Shows the friends of the user whose id arrives as "user_id". The friends are read from a
 * per-user file, sorted by pinyin and shown through FriendAdapter under an "add friend" header. A
 * second header with the pending friend-apply count is added only while AppConfig holds a positive
 * count under userId + "_httpFrom". onResume and a local broadcast receiver both call
 * refreshApplyCount, which reloads through FriendDataManager into ApplyCountCallback. Item clicks,
 * long clicks, delete confirmation and deletion go through helper classes that take this fragment,
 * which is why refreshList, sortByPinyin, deleteFriend and friends are package-visible.
 */
package com.evrovan.upd.x1.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.FriendAdapter;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.dataManager.FriendDataManager;
import com.evrovan.upd.x1.dialog.DialogUtils;
import com.evrovan.upd.x1.utils.AppConfig;
import com.evrovan.upd.x1.utils.ConfigStore;
import com.evrovan.upd.x1.utils.PinyinComparator;
import com.evrovan.upd.x1.utils.PinyinUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 好友列表
 */

@SuppressLint("InflateParams")
public class FriendListFragment extends BasePageFragment implements
		android.view.View.OnClickListener {

	ListView listView;
	private RelativeLayout emptyLayout;
	private View headerView, applyNumsView;
	private TextView applyNumText, addFriendText;
	private String userName;
	private String userId;

	/**
	 * Shared with FriendAdapter; loadFriends replaces this reference, so refreshList hands the
	 * adapter the current list each time.
	 */
	List<TMFriendBean> friends = new ArrayList<TMFriendBean>();
	FriendAdapter adapter;
	/**
	 * Passed when the friend info page is opened, so its activity result can be matched to that
	 * request.
	 */
	private final int requestCode = 273;
	private MyReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_friend_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		loadFriends();
		setupListeners();
		// The steps run in this order: views first, then data, which needs the arguments and feeds
		// the title, then listeners, whose refreshList needs both; the receiver is registered
		// last.
		registerFriendReceiver();
	}

	private void loadFriends() {
		Bundle bundle = getArguments();
		userId = bundle.getString("user_id");
		userName = UserInfoUtils.getUserName(userId);
		// There is one file per user id; for example, user 42 reads a file whose name ends in
		// tm_friends_42.dat.
		String filePath = activity.getDir("ChatContact", Context.MODE_PRIVATE)
				+ "tm_friends_" + userId + ".dat";
		// sortByPinyin and refreshList both accept a null or empty result.
		friends = ConfigStore.loadFriendList(filePath);
		sortByPinyin();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		listView = (ListView) activity.findViewById(R.id.listView);
		emptyLayout = (RelativeLayout) activity.findViewById(R.id.nulllayout);
		headerView = LayoutInflater.from(activity).inflate(
				R.layout.header_contact, null);
		// The apply-count row is inflated once but not attached here; refreshList and
		// showApplyCount add and remove it as the count changes.
		applyNumsView = LayoutInflater.from(activity).inflate(
				R.layout.friend_applynums_item, null);
		addFriendText = (TextView) headerView.findViewById(R.id.tv_contact1);
		addFriendText.setText("添加糖猫好友");
		applyNumText = (TextView) applyNumsView.findViewById(R.id.tv_applynum);
		// The add-friend header is added here, before refreshList first calls setAdapter.
		listView.addHeaderView(headerView);

	}

	private void setupListeners() {
		activity.setTitleTv(userName + "的糖猫好友");
		// A tap on the title's left icon reaches onClick as activity_base_title_left_iv.
		activity.setTitleLeftIv(R.drawable.btn_left, this);
		listView.setOnItemClickListener(new FriendItemClickListener(this));
		listView.setOnItemLongClickListener(new FriendItemLongClickListener(
				this));
		refreshList();
	}

	private void registerFriendReceiver() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evrovan.x1.tcp.action.friend_apply");
		filter.addAction("com.evrovan.x1.tcp.action.chatnums");
		// The receiver uses local broadcasts within the app, and onDestroy unregisters it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				receiver, filter);
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A friend_apply broadcast always refreshes the count; chatnums refreshes it only for
			// a ChatMsgBean whose notice type is "friend_del".
			if (action.equals("com.evrovan.x1.tcp.action.friend_apply")) {
				// 好友申请回执
				refreshApplyCount();

			} else if (action.equals("com.evrovan.x1.tcp.action.chatnums")) {
				ChatMsgBean extra = (ChatMsgBean) intent
						.getSerializableExtra("ChatMsgBean");
				if (extra != null && !Utils.isEmpty(extra.getNotice_type())
						&& extra.getNotice_type().equals("friend_del")) {
					refreshApplyCount();
				}

			}
		}
	}

	private void openFriendInfo(TMFriendBean friend) {
		Bundle bundle = new Bundle();
		bundle.putString("user_id", userId);
		// This sets the flag on the list's own bean, not on a copy, before the bean goes to the
		// info page.
		friend.is_friend = 1; // 已经是好友了
		bundle.putSerializable("TMFriendBean", friend);
		Navigator.friendInfo.open(activity, bundle, requestCode);
	}

	private void confirmDelete(int index) {
		// index points into friends directly, not at a ListView position, which would also count
		// the header rows.
		final TMFriendBean friend = friends.get(index);
		if (friend != null) {
			DialogUtils.showConfirm(activity, "确定删除吗？", "取消", "删除",
					new DeleteConfirmListener(this, friend));
		}
	}
	
	
    void deleteFriend(TMFriendBean friend) {
        DeleteCallback callback = new DeleteCallback(this, friend);
        // The server delete is keyed by the owner's userId and the friend's user_id;
        // DeleteCallback handles the outcome with both this fragment and the bean.
        FriendDataManager.deleteFriend(userId, friend.user_id, callback);
    }



	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, the first included, so the count is fetched again after
		// returning from the apply or info pages.
		refreshApplyCount();
	}

	private void refreshApplyCount() {
		ApplyCountCallback callback = new ApplyCountCallback(this);
        FriendDataManager.loadFriends(userId, callback);
	}

	// 刷新好友列表
	void refreshList() {
		// Removing the view first means showApplyCount's re-add never stacks a duplicate; removing
		// a header that isn't attached just returns false.
		listView.removeHeaderView(applyNumsView);
		if ((friends == null || friends.size() == 0)) {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		if (adapter == null) {
			adapter = new FriendAdapter(activity, friends);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(friends);
		}

		// The count is read per user; for example, user 42 reads "42_httpFrom", and a stored 3
		// shows the apply header with "3".
		int applyCount = AppConfig.getInstance().getInt(userId + "_httpFrom");
		if (applyCount > 0) {
			showApplyCount();
		} else {
			listView.removeHeaderView(applyNumsView);
		}
	}

	/**
	 * 显示好友申请个数
	 */
	private void showApplyCount() {
		// Pending applies force the list visible even with no friends, so the apply header can
		// still be seen.
		emptyLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		listView.removeHeaderView(applyNumsView);
		listView.addHeaderView(applyNumsView);
		applyNumText.setVisibility(View.VISIBLE);
		applyNumText.setText(String.valueOf(AppConfig.getInstance().getInt(
				userId + "_httpFrom")));
	}

	/**
	 * 按拼音排序
	 */
	@SuppressLint("DefaultLocale")
	void sortByPinyin() {
		// Each name gets its full pinyin and an upper-case first letter. Anything outside A–Z is
		// grouped under "#". "张三" files under "Z" and "1abc" under "#", and so does an empty
		// pinyin.
		if (friends != null && friends.size() > 0) {
			for (int i = 0; i < friends.size(); i++) {
				String pinyin = PinyinUtils.toPinyin(friends.get(i).name);
				String str = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";
				// 设置名字全拼
				friends.get(i).PinYin = pinyin;
				if (str.matches("[A-Z]")) {// 正则表达式 判断首字母是否是英文字母
					friends.get(i).FirstPinYin = str;
				} else {
					friends.get(i).FirstPinYin = "#";
				}
			}
			// Sorting happens in place on friends, only after every item has its PinYin and
			// FirstPinYin set.
			Collections.sort(friends, new PinyinComparator());
		}
	}

	@Override
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.btn_add:
		case R.id.layout_add:
			// At 100 friends an alert is shown, and break leaves the switch before the search page
			// opens.
			if (friends != null && friends.size() == 100) {
				DialogUtils.showAlert(activity, "'最多添加100个糖猫好友",
						"请删除部分糖猫好友后再添加", null);
				break;
			}
			StatisticsUtils.onEvent("friend", "friendpreadd");
			bundle.clear();
			bundle.putString("user_id", userId);
			Navigator.friendSearch.open(activity, bundle);
			break;
		case R.id.activity_base_title_left_iv:
			// The title arrow also stores false under the plain userId key; the back key only
			// finishes.
			AppConfig.getInstance().putBoolean(userId, false);
			activity.finish();
			break;
		case R.id.layout_apply_add:
			// 进入好友申请列表
			bundle.clear();
			bundle.putString("user_id", userId);
			// Opening the apply list clears this user's apply notice flag and writes 0 under the
			// plain userId key.
			AppConfig.getInstance().setApplyNotice(userId, false);
			AppConfig.getInstance().putInt(userId, 0);
			Navigator.friendApply.open(activity, bundle);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with registerFriendReceiver, so the receiver does not outlive the fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				receiver);
	}

}
