/*
 * Shows the list of news columns for the user id passed in the launching intent. The list is first
 * filled from a per-user cache and then replaced by a server fetch on every resume. onCreate runs
 * initData, initView and setupView in that order, because the view setup needs the inflater and
 * list contents prepared first. The cached rows and the network result go into the same
 * newThingsArray that the inner adapter reads, so a refresh only clears, refills and notifies.
 * Tapping a row opens the column detail screen and logs the click.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.NewsColumnBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.NewsColumnHtttpManager;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 新鲜事
 */
public class NewsColumnListActivity extends BaseActivity implements
		View.OnClickListener {
	private final static String TAG = "NewsColumnListActivity";
	private ListView newThingListView;
	private NewThingsAdapter newThingsAdapter;
	/**
	 * Backing list shared by the adapter and the refresh callback. It is cleared and refilled in
	 * place, never replaced, so the adapter always reads the current contents.
	 */
	private List<NewsColumnBean> newThingsArray = new ArrayList<NewsColumnBean>();
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private RelativeLayout rl_headerView;
	private LocalVariable lv;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_column_list);
		initData();
		initView();
		setupView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This also runs on the first resume, so the cached rows shown after onCreate are replaced
		// once the server answers. The failure callback is empty, so on failure the cached rows
		// stay.
		refreshColumnList();
	}

	public void initData() {
		lv = LocalVariable.getInstance();
		userId = getIntent().getStringExtra("userid");
		newThingsArray.clear();
		// Fills the list from the cache before any view exists, so the first layout already has
		// rows.
		newThingsArray.addAll(lv.getCachedNewsColumnsList(userId));
		lv.getCachedNewsColumnsList(userId);

		inflater = LayoutInflater.from(this);
		imageLoader = ImageLoader.getInstance();

	}

	public void initView() {
		newThingListView = (ListView) findViewById(R.id.newThingsListView);
		
		// Inflated without a parent so it can be given to addHeaderView, where it takes list
		// position 0.
		rl_headerView = (RelativeLayout) inflater.inflate(R.layout.header_newthings,
				null);
	}

	public void setupView() {
		setTitleTv(getString(R.string.tv_news));
		setTitleLeftIv(R.drawable.btn_left, this);
		// The header is added before setAdapter, which older platform versions require.
		newThingListView.addHeaderView(rl_headerView);
		newThingsAdapter = new NewThingsAdapter();
		newThingListView.setAdapter(newThingsAdapter);
		newThingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions include the header, so position 0 is ignored and data index is
				// position minus one; for example, a tap on position 3 opens newThingsArray index
				// 2.
				if (position > 0) { // 点击新鲜事
					NewsColumnBean curColumn = newThingsArray.get(position - 1);
					Intent intent = new Intent(NewsColumnListActivity.this,
							NewsColumnActivity.class);
					intent.putExtra("userid", userId);
					// The whole bean is passed as an extra along with the user id, and the detail
					// screen is started before the click is logged.
					intent.putExtra("NewThingColumn", curColumn);
					startActivity(intent);
					TracLog.opClick("newscolumnlist", "newscolumn-" + curColumn.columnId);
				}
			}

		});
		newThingsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_title_left_iv: {
			finish();
			break;
		}
		}
	}

	/**
	 * 刷新新鲜事分栏列表
	 */
	public void refreshColumnList() {
		NewsColumnHtttpManager.getNewsColumnList(this, userId,
				new HttpListener() {
					@Override
					public void onSuccess(Object... t) {
						// Expects the first callback argument to be the column list; it is cast
						// unchecked.
						List<NewsColumnBean> columnList = (List<NewsColumnBean>) t[0];
						newThingsArray.clear();
						newThingsArray.addAll(columnList);
						newThingsAdapter.notifyDataSetChanged();

					}

					@Override
					public void onFailure(Object... t) {
					}
				});
	}

	/**
	 * Adapter positions do not count the header, so each position indexes newThingsArray directly
	 * and also serves as the item id.
	 */
	public class NewThingsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newThingsArray.size();
		}

		@Override
		public Object getItem(int position) {
			return newThingsArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(NewsColumnListActivity.this);
			NewsColumnBean curColumn = newThingsArray.get(position);
			ViewHolder holder = null;
			// A row is inflated and its child views are cached in a ViewHolder tag only when there
			// is no recycled view; recycled rows reuse the stored holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_newthing, null);
				holder = new ViewHolder();
				holder.iv_cover = (ImageView) convertView
						.findViewById(R.id.iv_cover);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_isSubscribed = (TextView) convertView
						.findViewById(R.id.tv_isSubscribed);
				holder.tv_description = (TextView) convertView
						.findViewById(R.id.tv_description);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every field is rebound on each call, and both branches set text, colour and
			// background for the badge, so a recycled row never keeps the previous item's
			// subscription style.
			imageLoader.displayImage(curColumn.columnCoverUrl,
					holder.iv_cover);
			holder.tv_title.setText(curColumn.columnTitle);
			// 根据是否已订阅设置不同的样式
			if (curColumn.isSubscribed) {
				holder.tv_isSubscribed.setText(getString(R.string.tv_aleady_subscribe));
				holder.tv_isSubscribed.setTextColor(Color
						.parseColor("#92cd12"));
				holder.tv_isSubscribed
						.setBackgroundResource(R.drawable.ic_newthings_green);
			} else {
				holder.tv_isSubscribed.setText(getString(R.string.tv_not_subscribe));
				holder.tv_isSubscribed.setTextColor(Color
						.parseColor("#999999"));
				holder.tv_isSubscribed
						.setBackgroundResource(R.drawable.ic_newthings_grey);
			}
			holder.tv_description.setText(curColumn.columnDescription);

			return convertView;
		}

		public class ViewHolder {
			ImageView iv_cover;
			TextView tv_title;
			TextView tv_isSubscribed;
			TextView tv_description;
		}
	}

}
