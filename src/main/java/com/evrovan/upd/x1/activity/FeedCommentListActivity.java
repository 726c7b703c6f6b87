/*
 * Shows the local user's feed notices (comments, likes and system messages) read from TimeLineDao,
 * loading 20 at a time as the list is pulled up, and prepends new notices that arrive by local
 * broadcast. The activity keeps the loaded notices in mListData, and the adapter draws from its
 * own copy, mListInfo, which setData refreshes after each change. Tapping a comment or like notice
 * marks it read and opens its detail screen. A long press deletes one notice and the title button
 * clears all, both through one shared confirm dialog. Leaving the screen marks every loaded notice
 * read and resets the stored unread count.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.bean.social.FeedCommentItemBean;
import com.evrovan.upd.x1.database.TimeLineDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.SocialFragment;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.FeedDataView;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 评论页
 */

public class FeedCommentListActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = FeedCommentListActivity.class.getSimpleName();
	/**
	 * Notices loaded so far, in display order; its size is also the offset passed to the next page
	 * query.
	 */
	private List<FeedCommentItemBean> mListData = new ArrayList<FeedCommentItemBean>();
	/**
	 * Copy the adapter actually draws from; it changes only in the adapter constructor and
	 * setData, so every edit to mListData must be followed by setData and notifyDataSetChanged to
	 * reach the screen.
	 */
	private List<FeedCommentItemBean> mListInfo = new ArrayList<FeedCommentItemBean>();
	private PullLoadListView mListView;
	private ListAdapter mAdapter;
	private TimeLineDao tlDao;
	private LocalVariable lv;
	private TextView tv_nodata;
	/**
	 * Set when opening a notice marked it read, so onResume redraws the rows with their read
	 * background.
	 */
	private boolean jumpDetail = false;
	private RelativeLayout rl_nodata_bg;
	/**
	 * Rows per page query; a page shorter than this means the store has no more rows, so
	 * pull-to-load is turned off.
	 */
	private static int pageSize = 20;
	private MyReceiver mReceiver;
	private Handler mHandler = new Handler();
	/**
	 * Target for the shared dialog callback: a list position (1 maps to index 0) for a single
	 * delete, or -100 to clear all; 0 deletes nothing.
	 */
	private int delPosition;
	private CommonDialog.CallBack callBack;
	private ImageLoader imageLoader;
	
	/**
	 * initView must run before initData, which sets the visibility of rl_nodata_bg, and initData
	 * must run before setupView, which attaches the adapter it creates.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		setTitleLeftIv(R.drawable.btn_left, this);
		setTitleRightTv(R.string.clearall, this);
		setTitleTv(getString(R.string.tv_title_notification));
		initView();
		initData();
		setupView();
		registerReceiver();
	}

	private void initData() {
		lv = LocalVariable.getInstance();
		imageLoader = ImageLoader.getInstance();
		tlDao = TimeLineDao.getInstance();
		mListData.clear();
		// First page, offset 0; for example 7 rows come back, which is fewer than 20, so loading
		// more is disabled at once.
		List<FeedCommentItemBean> pageList = tlDao.getPageList(lv.getLocalUserId(), 0, pageSize);
		if(pageList!=null && pageList.size()>0) {
			rl_nodata_bg.setVisibility(View.GONE);
			mListData.addAll(pageList);
			if(pageList.size() < pageSize) {
				mListView.stopLoadMore();
				mListView.setPullLoadEnable(false);
			}
		} else {
			rl_nodata_bg.setVisibility(View.VISIBLE);
		}
		mAdapter = new ListAdapter(this, mListData);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(jumpDetail) {
			mAdapter.notifyDataSetChanged();
			jumpDetail = false;
		}
	}
	
	private void initView() {
		callBack = new CommonDialog.CallBack() {

			@Override
			public void ok() {
				// List positions are one ahead of mListData indexes, so position 3 deletes index
				// 2; the row is removed from the store first, then from memory.
				if (delPosition > 0) {
					delPosition--;
					tlDao.delCommentItem(mListData.get(delPosition).getNotice_id());
					mListData.remove(mListData.get(delPosition));
				} else if (delPosition < 0) {
					tlDao.delCommentList(lv.getLocalUserId());
					mListData.clear();
				}
				// Title buttons are shown again after the dialog closes, then hidden below when
				// the list ended up empty.
				setTitleRightIv(true);
				setTitleRightTvVisibility(View.VISIBLE);
				mAdapter.setData(mListData);
				mAdapter.notifyDataSetChanged();
				if (mListData.size() == 0) {
					rl_nodata_bg.setVisibility(View.VISIBLE);
					setTitleRightIv(false);
					setTitleRightTvVisibility(View.GONE);
				}
			}

			@Override
			public void cancel() {
				setTitleRightIv(true);
				setTitleRightTvVisibility(View.VISIBLE);
			}
		};
		mListView = (PullLoadListView) findViewById(R.id.listview);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.onRefreshComplete();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shifts a list position to a data index the same way the delete callback does;
				// only comment and like notices open a detail screen.
				if(position > 0) position--;
				if (mListData != null
						&& mListData.size() > position
						&& ((mListData.get(position)).getNotice_type().equals("comment")
								|| (mListData.get(position)).getNotice_type().equals("like"))) {
					jumpItemDetail(position,mListData.get(position),false);
				}
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Stores the raw list position; the dialog callback does the shift and the
                // deletion only if the user confirms.
                delPosition = position;
                CommonDialog.showTwoListenerDialog(FeedCommentListActivity.this,
						getString(R.string.delete_confirm), getString(R.string.tv_btn_cancel),
						getString(R.string.tv_btn_sure), callBack);
                return true;
            }
        });
		applyScrollListener();
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_nodata.setText(getString(R.string.tv_not_yet_notification));
		rl_nodata_bg = (RelativeLayout) findViewById(R.id.rl_nodata_bg);
	}
private void applyScrollListener() {
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}
	private void setupView() {
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(new PullLoadListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				// Waits one second, then queries the next page from offset mListData.size(); with
				// 20 loaded, it asks for rows 20 to 39. An empty or null result turns pull-to-load
				// off instead of appending.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						List<FeedCommentItemBean> pageList = tlDao.getPageList(lv.getLocalUserId(), mListData.size(), pageSize);
						if(pageList!=null && pageList.size()>0) {
							mListData.addAll(pageList);
							mListView.stopLoadMore();
							mAdapter.setData(mListData);
							mAdapter.notifyDataSetChanged();
						} else {
							mListView.setPullLoadEnable(false);
						}
					}
				}, 1000);
			}
		});
		// Title delete icon and clear-all text appear only when the first page had rows.
		if(mListData == null || mListData.size() == 0) {
			setTitleRightIv(false);
			setTitleRightTvVisibility(View.GONE);
		} else {
			if(mListData != null&& mListData.size()>0) {
				setTitleRightIv(true);
				setTitleRightTvVisibility(View.VISIBLE);
			}
		}
	}
	
	private void registerReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach the
		// receiver; it is unregistered in onDestroy.
		filter.addAction("com.evrovan.x1.tcp.action.timeline_news");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
	}
	
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent rev_intent) {
		    // Each new notice is put at the top, except those of type feed. Rebuilding through
		    // tmp_list keeps the same mListData object that the rest of the activity uses.
		    if(rev_intent.getAction().equals("com.evrovan.x1.tcp.action.timeline_news")) {
	        	FeedCommentItemBean bean = (FeedCommentItemBean)rev_intent.getSerializableExtra("CommentItemBean");
	        	if(!bean.getNotice_type().equals("feed")) {
	        		setTitleRightIv(true);
					setTitleRightTvVisibility(View.VISIBLE);
					List<FeedCommentItemBean> tmp_list = new ArrayList<FeedCommentItemBean>();
					rl_nodata_bg.setVisibility(View.GONE);
					tmp_list.add(bean);
		            tmp_list.addAll(mListData);
		            mListData.clear();
		            mListData.addAll(tmp_list);
		            // The size after the insert decides paging: 19 held plus one new gives 20,
		            // which is not below 20, so loading more is enabled again.
		            if(tmp_list.size() < pageSize) {
						mListView.stopLoadMore();
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
		            mAdapter.setData(mListData);
		            mAdapter.notifyDataSetChanged();
	        	}
	        }
		}
		 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_title_left_iv:
			goBack();
			break;
		case R.id.activity_base_title_right_tv:
			// Any negative value makes the dialog callback delete every notice of the local user.
			delPosition = -100;
			CommonDialog.showTwoListenerDialog(FeedCommentListActivity.this,
					getString(R.string.tv_confirm_clear), getString(R.string.tv_btn_cancel),
					getString(R.string.tv_btn_sure), callBack);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Saves each unread notice through the DAO before flagging it read in memory; rows already
	 * read are skipped.
	 */
	private void updateCommentRead() {
		if (mListData != null && mListData.size() > 0) {
			for (int i = 0; i < mListData.size(); i++) {
				if (mListData.get(i).getIsread() == 0) {
					tlDao.update(mListData.get(i));
					mListData.get(i).setIsread(1);
				}
			}
		}
	}

	/**
	 * The item id is always 0, so rows are found by position only.
	 */
	class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		@Override
		public int getCount() {
			return mListInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return mListInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Copies the given list into mListInfo instead of keeping a reference to it.
		 */
		public ListAdapter(Context context, List<FeedCommentItemBean> list) {
			mListInfo.addAll(list);
			mInflater = LayoutInflater.from(context);
		}
		
		public void setData(List<FeedCommentItemBean> set){
			mListInfo.clear();
			mListInfo.addAll(set);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FeedCommentItemBean bean = mListInfo.get(position);
			LogUtil.e(TAG, "[getView] notice_id===" + bean.getNotice_id());
			ViewHolder holder = null;
			// Inflates a new row when there is no recycled view or no holder on it; otherwise
			// reuses the holder, so every field below must be reset for each bind.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.activity_comment_item, parent, false);
				holder = new ViewHolder();
				holder.rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
				holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.tv_name = (TextView) convertView.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
				holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
				holder.iv_like.setVisibility(View.GONE);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.iv_video_play = (ImageView) convertView.findViewById(R.id.iv_video_play);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Unread notices get their own background; the row turns to the read style once isread
			// is 1 and the list is redrawn.
			if (bean.getIsread() == 0) {
				holder.rl_bg.setBackgroundResource(R.drawable.selector_comment_item_bg);
			} else {
				holder.rl_bg.setBackgroundResource(R.drawable.selector_set);
			}
			// Feed type 3 is treated as a video, which shows the play overlay and opens
			// VideoActivity on image tap.
			if(bean.getFeed_type()==3){
				holder.iv_video_play.setVisibility(View.VISIBLE);
			}else{
				holder.iv_video_play.setVisibility(View.GONE);
			}
			
			// The image is made visible again on each bind because a recycled system row may have
			// hidden it.
			holder.iv_img.setVisibility(View.VISIBLE);
			holder.tv_name.setText(FeedDataView.getString(bean.sender.role_name, bean.sender.name));
			holder.tv_name.setTextColor(Color.parseColor("#76303f"));
			holder.tv_content.setText(bean.getContent());
			// Tapping the text of a comment opens detail with input turned on; tapping a like
			// opens it with input off; a system notice removes the listener and shows only the
			// sender's plain name.
			if (bean.getNotice_type().equals("comment")) {
				holder.iv_like.setVisibility(View.GONE);
				holder.tv_content.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						jumpItemDetail(position, bean, true);
					}
				});
			} else if(bean.getNotice_type().equals("like")){
				holder.iv_like.setVisibility(View.VISIBLE);
				holder.tv_content.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						jumpItemDetail(position, bean, false);
					}
				});
			}else if(bean.getNotice_type().equals("system")){
				holder.iv_like.setVisibility(View.GONE);
				holder.iv_img.setVisibility(View.GONE);
				holder.iv_video_play.setVisibility(View.GONE);
				holder.tv_content.setOnClickListener(null);
				holder.tv_name.setText(bean.sender.name);
				holder.tv_name.setTextColor(Color.parseColor("#333333"));
			}
			try {
				holder.tv_date.setText(Utils.viewChatColDate(bean.getStamp()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				// The stored image URL is URL-decoded before loading; if decoding fails, no image
				// is requested for this bind.
				String imgUrl = URLDecoder.decode(bean.getImgUrl(), "UTF-8");
				imageLoader.displayImage(imgUrl, holder.iv_img);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			holder.iv_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					LogUtil.e(TAG, "[getView] onclick");
					// The tap does nothing unless the notice has at least one image entry.
					if (bean.imgList != null && bean.imgList.size()>0) {
						if(bean.getFeed_type() == 3){
							final Intent intent = new Intent();
							intent.setClass(v.getContext(), VideoActivity.class);
							String vide_path;
							if(!Utils.isEmpty(bean.getImgList().get(0).video_local)){
								vide_path = bean.getImgList().get(0).video_local;
							}else{
								// no local path recorded: try the default video file, else the remote url
									 vide_path = Constants.SAVEVIDEOPATH + bean.getFeed_id()+".mp4";
					             File vide_file = new File(vide_path);
					            if(!vide_file.exists()){
					            	vide_path = bean.getImgList().get(0).video_url;
					            }
							
							}
							// Opens the video at once when the path is null, lies outside external
							// storage, or storage permission is already held; otherwise it asks
							// for permission and starts the same intent only if it is granted.
							if (vide_path == null
									|| !vide_path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
									|| PermissionUtils.hasExternalPermission()) {
								LogUtil.e(TAG, "vide_path === " + vide_path);
								intent.putExtra("Path", vide_path);
								intent.putExtra("FeedId", bean.getFeed_id());
								v.getContext().startActivity(intent);
							} else {
								final String finalPath = vide_path;
								PermissionUtils.getInstance(FeedCommentListActivity.this).requestExternalPermissions(FeedCommentListActivity.this, new PermissionUtils.SimplePermissionListener(){
									@Override
									public void accept() {
										super.accept();
										intent.putExtra("Path", finalPath);
										intent.putExtra("FeedId", bean.getFeed_id());
										v.getContext().startActivity(intent);
									}
								});
							}
						}else{
							// Non-video notices open the first image entry's photos in the
							// full-size viewer.
							FeedDataView.jumpBigPicture(FeedCommentListActivity.this,
									"feednotice", bean.imgList.get(0).photos);
						}
					}
				}
			});
			imageLoader.displayImage(bean.sender.get100Icon(),
                    holder.iv_head);
			// The sender's family member is looked up once per bind; tapping the avatar opens a
			// profile only if a member was found.
			final UserInfo.Member member = FamilyUtils.getMember(String.valueOf(bean.sender.user_id));
			holder.iv_head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(member!=null) {
						Intent intent = new Intent();
						intent.putExtra("member", member);
						intent.putExtra("RoleType", 1);
						intent.setClass(FeedCommentListActivity.this, ParentsInfoActivity.class);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			public RelativeLayout rl_bg;
			public ImageView iv_head;
			public TextView tv_name;
			public ImageView iv_like;
			public TextView tv_content;
			public TextView tv_date;
			public ImageView iv_img;
			public ImageView iv_video_play;
		}
	}

	/**
	 * Marks the notice read before starting the detail screen, so the row is redrawn when the user
	 * comes back.
	 */
	private void jumpItemDetail(int position, FeedCommentItemBean bean,boolean isInput) {
		jumpDetail(position);
		Intent intent = new Intent(this, FeedItemDetailActivity.class);
		intent.putExtra("Input", isInput);
		intent.putExtra("Bean", bean);
		startActivity(intent);
	}
	
	private void jumpDetail(int position) {
		// Only the first open of an unread notice writes to the DAO and sets the redraw flag.
		if(mListData != null && mListData.size() > position && mListData.get(position).getIsread() == 0) {
			tlDao.update(mListData.get(position));
			mListData.get(position).setIsread(1);
			jumpDetail=true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same cleanup as the title back button and then still passes the
		// key to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack(); 
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBack() {
		// Every loaded notice is saved as read, then both the stored unread count for this user
		// and the static count on SocialFragment are set to 0 before the screen closes.
		updateCommentRead();
    	lv.saveIntSP(lv.getLocalUserId()+"_Comment_News", 0);
    	SocialFragment.commentNewNums = 0;
    	finish(); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver added in registerReceiver so broadcasts stop reaching this
		// finished activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}
	
}
