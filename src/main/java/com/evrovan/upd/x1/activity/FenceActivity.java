/*
 * Shows a list of saved places (fences) and lets the user add, edit and delete them. The list is
 * loaded from the local FenceDao cache at creation. On every resume it is reloaded from the cache
 * and then replaced by the server's list, which is written back into the cache. Add and edit open
 * EditFenceActivity for a result, and the returned bean is merged into the list in
 * onActivityResult. Deletion goes to the server first and touches the cache only after a 200
 * reply. A banner names family devices whose location sharing is off.
 */
package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.FenceAdapter;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.FenceBean;
import com.evrovan.upd.x1.bean.FenceListBean;
import com.evrovan.upd.x1.database.FenceDao;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FenceActivity extends BaseActivity implements OnClickListener {
	private RecyclerView listView;
	private FenceAdapter fenceAdapter;
	/**
	 * Shared by the adapter, the dialog and the network callbacks. When it is replaced by a new
	 * list object, fenceAdapter is rebuilt and reattached. In-place changes only call
	 * notifyDataSetChanged.
	 */
	private List<FenceBean> list;
	private LocalVariable lv;
	private Gson gson;
	/**
	 * Used for both add and edit launches. onActivityResult tells the two apart only by the result
	 * code.
	 */
	private final static int REQUEST_CODE = 0x1001;

	private RelativeLayout layout_no_auth;
	private TextView tv_no_auth;
	private String noAuthNames;

	/**
	 * Result codes expected back from EditFenceActivity. onActivityResult handles only
	 * RESULT_EDIT_OK and RESULT_ADD_OK.
	 */
	public final static int RESULT_EDIT_OK = 0x1002;
	public final static int RESULT_ADD_OK = 0x1003;
	public final static int RESULT_REMOVE_OK = 0x1004;

	/**
	 * Value of the "From" intent extra. It decides in goBack whether to return a result or open
	 * LocationActivity.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fence);
		// initData must run before setupView, because setupView attaches the fenceAdapter that
		// initData builds.
		initData();
		initView();
		setupView();
		TracLog.opIn("accompany");
	}

	private void initData() {
		list = FenceDao.getInstance().getAllFence();
		fenceAdapter = new FenceAdapter(FenceActivity.this, list);

		lv = LocalVariable.getInstance();
		gson = new Gson();

		from = getIntent().getStringExtra("From");
	}

	private void initView() {
		listView = (RecyclerView) findViewById(R.id.listview);
		LinearLayoutManager ms = new LinearLayoutManager(this);
		listView.setLayoutManager(ms);
		layout_no_auth = (RelativeLayout) findViewById(R.id.layout_no_auth);
		tv_no_auth = (TextView) findViewById(R.id.tv_no_auth);

	}

	private void setupView() {
		setTitleTv(R.string.fence);
		setTitleLeftIv(R.drawable.btn_left, this);

		setBackGroundColor(0xFFF2F1F5);
		listView.setAdapter(fenceAdapter);
	}

	/**
	 * Looks up the bean at that position in the current list, then deletes it through the server
	 * path.
	 */
	public void deleteFence(int positon) {
		FenceBean bean = list.get(positon);
		deleteFence(bean);
	}

	/**
	 * Entries with id 0 open no dialog at all. The home and school entries get the "clear" label
	 * and all others "delete", but both labels trigger the same server delete.
	 */
	public void showEditDialog(final int num) {
		if (list.get(num).getId() == 0) {
			return;
		}
		final AlertDialog dlg = new AlertDialog.Builder(this)
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		View inflate = LayoutInflater.from(FenceActivity.this).inflate(
				R.layout.editdialog, null);

		TextView title = (TextView) inflate.findViewById(R.id.title);
		TextView edit1 = (TextView) inflate.findViewById(R.id.edit1);
		TextView edit2 = (TextView) inflate.findViewById(R.id.edit2);
		title.setText(getString(R.string.tv_baby_dynamic));
		edit2.setVisibility(View.GONE);
		if(list.get(num).getName() != null && (list.get(num).getName().equals(getString(R.string.tv_fence_home)) || list.get(num).getName().equals(getString(R.string.tv_fence_school)))){
			edit1.setText(getString(R.string.tv_clear));
		}else {
			edit1.setText(getString(R.string.tv_delete));
		}

		// 设置dialog内容
		window.setContentView(inflate);
		edit1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteFence(list.get(num));
				dlg.cancel();
			}
		});
	}

	/**
	 * Needs a network connection and sends the token and the fence id. A non-200 reply leaves both
	 * the list and the cache unchanged.
	 */
	private void deleteFence(final FenceBean bean) {
		if (!NetUtils.hasNet()) {
			ToastUtil.showShort(getString(R.string.toast_network_exception));
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", lv.getToken());
		map.put("id", bean.getId() + "");

		HttpPresenter.getInstance().fenceDelete(map,
				new SubscriberListener<HttpData>() {
					@Override
					public void onNext(HttpData data) {
						super.onNext(data);
						if (data.getCode() == 200) {
							FenceDao.getInstance().delete(bean);
							// The bean is the same object taken from list, so remove finds it.
							list.remove(bean);

							// For the home or school names, the list is reloaded from FenceDao
							// after the delete and a new adapter is attached. For any other name,
							// the removed row is only refreshed in place.
							if (getString(R.string.tv_fence_home).equals(bean.getName()) || getString(R.string.tv_fence_school).equals(bean.getName())) {
								list = FenceDao.getInstance().getAllFence();
								fenceAdapter = new FenceAdapter(FenceActivity.this, list);
								listView.setAdapter(fenceAdapter);
							} else {
								fenceAdapter.notifyDataSetChanged();
							}

						}
					}
				});
	}

	/**
	 * Chooses the add flow only for id 0 beans that are neither home nor school. For example, a
	 * home entry with id 0 still goes to editFence, with the edit title.
	 */
	public void startActivity(FenceBean bean) {
		if (bean.getId() == 0 && !getString(R.string.tv_fence_home).equals(bean.getName())
				&& !getString(R.string.tv_fence_school).equals(bean.getName())) {
			addFence(bean);
		}else {
			editFence(bean);
		}
	}

	/**
	 * A null bean (from the layout_add click) is replaced by an empty FenceBean, so
	 * EditFenceActivity always receives a parcel.
	 */
	private void addFence(FenceBean bean) {
		Intent intent = new Intent();
		intent.setClass(this, EditFenceActivity.class);
		if (bean == null) {
			bean = new FenceBean();
		}
		Bundle b = new Bundle();
		b.putParcelable("FenceBean", bean);
		intent.putExtras(b);
		intent.putExtra("title",getString(R.string.tv_add_new_place));
		startActivityForResult(intent, REQUEST_CODE);
		TracLog.opClick("accompany", "accompanyadd");
	}

	private void editFence(FenceBean bean) {
		Intent intent = new Intent();
		intent.setClass(this, EditFenceActivity.class);
		Bundle b = new Bundle();
		b.putParcelable("FenceBean", bean);
		intent.putExtras(b);
		intent.putExtra("title",getString(R.string.tv_add_edit_place));
		startActivityForResult(intent, REQUEST_CODE);
		TracLog.opClick("accompany", "accompanyedit");
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshFences();
	}

	/**
	 * The cached list is shown first, so the screen is filled even offline. Returning early
	 * without a network also skips the banner update below.
	 */
	private void refreshFences() {
		list = FenceDao.getInstance().getAllFence();
		fenceAdapter = new FenceAdapter(FenceActivity.this, list);
		listView.setAdapter(fenceAdapter);

		if (!NetUtils.hasNet()) {
			ToastUtil.showShort(getString(R.string.toast_network_exception));
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", lv.getToken());
		// The fence version is always sent as 1.
		map.put("fenceVersion", String.valueOf(1));

		HttpPresenter.getInstance().fenceList(map,
				new SubscriberListener<FenceListBean>() {
					@Override
					public void onNext(FenceListBean bean) {
						super.onNext(bean);
						if (bean.getCode() == 200) {
							if (bean.getData() != null && bean.getData().getFences() != null) {
								// The server list replaces the shown list only when both data and
								// fences are non-null. Otherwise the cached list stays.
								list = bean.getData().getFences();

								WindowManager wm = FenceActivity.this
										.getWindowManager();
								Point outSize = new Point();
								Display display = wm.getDefaultDisplay();
								display.getSize(outSize);
								int x = outSize.x;

								// narrow screens use the smaller snapshot
								if (list != null) {
									// Screens 500 px wide or less copy narrow_snapshot into
									// snapshot before caching. For example, a 480 px width stores
									// the narrow image, while 1080 px keeps the original.
									if (x <= 500) {
										for (FenceBean bean2 : list) {
											bean2.setSnapshot(bean2.getNarrow_snapshot());
										}
									}
								}

								fenceAdapter = new FenceAdapter(FenceActivity.this, list);
								listView.setAdapter(fenceAdapter);
								// Clearing before inserting makes the cache mirror exactly the
								// last server response.
								FenceDao.getInstance().delete();
								FenceDao.getInstance().insert(list);
							}
						}
					}
				});

		//查找对应权限的名字
         noAuthNames="";
			// Runs right away, not in the callback, so the banner reflects local device data
			// before the server replies. Each device with gps_switcher 0 adds its user name plus
			// "、". The trailing separator is cut off and the suffix string appended, so users A
			// and B give "A、B" plus the suffix. With no such device the string stays empty.
			List<DeviceBean> m2TeemoList = FamilyUtils.getM2Teemo();
		if(m2TeemoList != null && m2TeemoList.size() > 0){
			StringBuilder sb = new StringBuilder();
			for(DeviceBean bean:m2TeemoList){
				if(bean.gps_switcher == 0){
					sb.append(FamilyUtils.getUserName(bean.user_id));
					sb.append("、");
				}
			}
			if(sb.length() > 0){
				noAuthNames = sb.substring(0,sb.length() - 1);
				noAuthNames += getString(R.string.tv_not_share_location);
			}
		}

		// A blank name string hides the banner, so a banner shown on an earlier resume is hidden
		// again.
		if(!StringUtils.isBlank(noAuthNames)){
			layout_no_auth.setVisibility(View.VISIBLE);
			tv_no_auth.setText(noAuthNames);
			layout_no_auth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(FenceActivity.this, HowDownAppActivity.class);
					intent.putExtra("title", getString(R.string.tv_location_authority));
					intent.putExtra("url", "https://help.example/web/faqnew/oversea/question.html");
					intent.putExtra("from", "FenceActivity");
					startActivity(intent);
					FenceActivity.this.overridePendingTransition(
							R.anim.right_in, R.anim.right_out);
				}
			});
		}else {
			layout_no_auth.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_title_left_iv:
			goBack();
			break;
		case R.id.layout_add:
			addFence(null);
			break;
		default:
			break;
		}
	}

	private void goBack() {
		// Callers tagged "HomeMoreFunciton" or "Flow" get RESULT_OK and a plain finish. Any other
		// or missing "From" value opens LocationActivity in a new task before finishing.
		if ("HomeMoreFunciton".equals(from) || "Flow".equals(from)) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(FenceActivity.this, LocationActivity.class);
			startActivity(intent);
			finish();
		}


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through goBack, so it follows the same "From" rule
		// as the title arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Android delivers this before onResume, so refreshFences later rebuilds the list from the
		// cache and server anyway. These in-place updates fill the gap until then.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_EDIT_OK) {
				FenceBean bean = data.getParcelableExtra("FenceBean");
				// Edits are matched by id and copy only address, caption, latitude and longitude.
				// The name and id stay as they were.
				for (FenceBean bean1 : list) {
					if (bean1.getId() == bean.getId()) {
						bean1.setAddress(bean.getAddress());
						bean1.setCaption(bean.getCaption());
						bean1.setLatitude(bean.getLatitude());
						bean1.setLongitude(bean.getLongitude());
						break;
					}
				}
				fenceAdapter.notifyDataSetChanged();
			} else if (resultCode == RESULT_ADD_OK) {
				FenceBean bean = data.getParcelableExtra("FenceBean");
				// A returned home or school bean is merged into the existing entry of the same
				// name, taking over its new id. Any other name is appended as a new row.
				if(bean.getName() != null && bean.getName().equals(getString(R.string.tv_fence_home))){
					for (FenceBean bean1 : list) {
						if(bean1.getName() != null && bean1.getName().equals(getString(R.string.tv_fence_home))){
							bean1.setId(bean.getId());
							bean1.setAddress(bean.getAddress());
							bean1.setCaption(bean.getCaption());
							bean1.setLatitude(bean.getLatitude());
							bean1.setLongitude(bean.getLongitude());
							break;
						}
					}
				} else if(bean.getName() != null && bean.getName().equals(getString(R.string.tv_fence_school))) {
					for (FenceBean bean1 : list) {
						if(bean1.getName() != null && bean1.getName().equals(getString(R.string.tv_fence_school))){
							bean1.setId(bean.getId());
							bean1.setAddress(bean.getAddress());
							bean1.setCaption(bean.getCaption());
							bean1.setLatitude(bean.getLatitude());
							bean1.setLongitude(bean.getLongitude());
							break;
						}
					}
				} else {
					list.add(bean);
				}
				fenceAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the "accompany" tracking session opened in onCreate.
		TracLog.opOut("accompany");
	}
}
