/*
 * Shows the call history for one device. When the activity is created it copies locally stored
 * recent calls for every device into recordsByUser, picks the selected user and fills the adapter.
 * Each onResume then requests that user's records from the server. The order of calls matters:
 * loadRecords creates the adapter that setupTitle later attaches to the list found by initViews.
 */
package com.evrovan.upd.x1.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.constants.ApiConstants;
import com.evrovan.upd.x1.adapter.RecentAdapter;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.RecentBean;
import com.evrovan.upd.x1.database.RecentCallDatabase;
import com.evrovan.upd.x1.http.HttpClient;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.AccountUtils;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneRecordFragment extends BasePageFragment{
	private CustomListView listView;
	TextView recordDescView;
	RecentAdapter adapter;
	View recordTitleLayout;

	private List<DeviceBean> devices = new ArrayList<DeviceBean>();
	/**
	 * Maps a device user id to its cached recent calls. Only devices with at least one stored
	 * record get an entry.
	 */
	HashMap<String, List<RecentBean>> recordsByUser  = new HashMap<String, List<RecentBean>>();

	/**
	 * Index into devices of the selected user. It stays 0 when no device matches selectedUserId.
	 */
	private int selectedIndex;
	private String selectedUserId;
	private HttpClient httpClient = new HttpClient();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_phone_record, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		loadRecords();
		initViews();
		setupTitle();
	}

	/**
	 * The selected user is the account's current user id if one is set, otherwise the first
	 * device, which needs a non-empty device list. For example, with devices [A, B] and current
	 * user B, selectedIndex becomes 1 and the adapter gets B's cached list. A user without cached
	 * records leaves the adapter empty.
	 */
	public void loadRecords() {
		adapter = new RecentAdapter(activity);
		devices = UserInfoUtils.getDevices();
		for (int i = 0; i < devices.size(); i++) {
			String hotTimoUserId = devices.get(i).getUser_id();
			List<RecentBean> recent = RecentCallDatabase.getInstance().getRecords(hotTimoUserId);
			if(recent != null && recent.size() > 0) {
				recordsByUser.put(hotTimoUserId, recent);
			}
		}
		if (!Utils.isEmpty(AccountUtils.currentUserId)) {
			selectedUserId = AccountUtils.currentUserId;
		} else {
			selectedUserId = devices.get(0).getUser_id();
		}

		for (int i = 0; i < devices.size(); i++) {
			// When several devices match, the last one wins.
			if (selectedUserId.equals(devices.get(i).user_id)) {
				selectedIndex = i;
			}
		}

		if(recordsByUser.get(devices.get(selectedIndex).getUser_id()) != null) {
			adapter.setData(recordsByUser.get(devices.get(selectedIndex).getUser_id()), selectedUserId);
		}

	}

	public void initViews() {
		listView = (CustomListView)activity.findViewById(R.id.lv_records);
		recordDescView = (TextView) activity.findViewById(R.id.tv_recorddesc);
		recordTitleLayout = activity.findViewById(R.id.recordtitlelayout);
	}

	public void setupTitle() {
		activity.setTitleTv("通话记录");
		listView.setAdapter(adapter);
		recordDescView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The server is asked again on every resume, so the list refreshes after returning to this
		// page.
		requestRecords(selectedUserId);
	}

	private void requestRecords(String selectedHotTimoUserId) {
		// When offline, only a toast is shown and no request is sent.
		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("token", UserSessionManager.getToken());
		params.put("user_id", selectedHotTimoUserId);
		// The handler gets the endpoint, the requested user id and a true flag, so it can match
		// the response to the user it was asked for.
		this.httpClient.request(ApiConstants.CALL_RECORDS, params,
				new PhoneRecordResponseHandler(this, activity, ApiConstants.CALL_RECORDS, true, selectedHotTimoUserId));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_base_title_left_iv:
				onBack();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back runs onBack and still passes the key to the base class.
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

}
