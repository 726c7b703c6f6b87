/*
 * Shows a shareable step ranking for one user: a header with photo, name, steps and rank text,
 * then at most five entries. The entries come from the friend ranking for ShowType 2 and from the
 * national ranking for any other value. A rank passed in the intent takes precedence over the
 * cached history from HealthDataManager, and the title is dated with that rank's stamp. Without
 * one, the page shows any cached rank under today's date and also asks the server through
 * RankLoadCallback. Sharing uses the scroll view that holds the list: it goes to WeChat through
 * the registered IWXAPI or to Weibo through WeiboShareActivity.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.RankAdapter;
import com.evrovan.upd.x1.app.AppNavigator;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.bean.StepRankBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HealthRequestManager;
import com.evrovan.upd.x1.utils.DateUtils2;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.ShareUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HealthShareRankActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleText,shareFromText;
	private ListView rankList;
	private View headerView;
	private SelectableRoundedImageView iconView;
	private TextView stepText,contentText,contentLeftText,contentRightText;
	private ImageView typeBgView;
	private RelativeLayout footerView;
	private TextView nameText;
	int showType;//排行榜类型，2代表好友排行榜，其他代表全国排行榜
	private String userId;
	RankAdapter rankAdapter;
	private ImageLoader imageLoader;//加载图片的
	StepAllHistoryBean stepHistory;
	/**
	 * Non-null only when the caller passed a rank; initContent uses this to choose between the
	 * stamped title and a fresh load.
	 */
	private StepRankBean shareRank;//保存分享出去的排行榜
	private ScrollView scrollView;
	private IWXAPI wxApi;
	/**
	 * Rebuilt on every resume under the external storage root.
	 */
	private String shareImagePath;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_share_rank);
		initData();
		registerWx();
		initView();
		initContent();
	}
	private void initData() {
		imageLoader = ImageLoader.getInstance();
		showType = getIntent().getIntExtra("ShowType",1);
		userId=getIntent().getStringExtra("UserId");
		shareRank=getIntent().getParcelableExtra("StepRankBean");
		stepHistory=HealthDataManager.getStepHistory(userId);
		if(stepHistory==null){
			stepHistory=new StepAllHistoryBean();
		}
		// The passed rank is written into the history object in the slot matching showType, so
		// showRank and share read it from the same place as a cached rank.
		if(showType==2){
			if(shareRank!=null){
				stepHistory.friend_rank=shareRank;
			}
			if(stepHistory!=null&&stepHistory.friend_rank!=null){
				// The adapter stays null when no rank of the chosen kind is known yet.
				rankAdapter=new RankAdapter(HealthShareRankActivity.this,topFive(stepHistory.friend_rank.getOrder()));
			}
			
		}else {
			if(shareRank!=null){
				stepHistory.rank=shareRank;
			}
			if(stepHistory!=null&&stepHistory.rank!=null){
				rankAdapter=new RankAdapter(HealthShareRankActivity.this,topFive(stepHistory.rank.getOrder()));
			}
		}
		
	}
	/**
	 * Returns a new list with the first five orders when there are more than five; otherwise it
	 * returns the given list itself, which may be null or empty.
	 */
	private List<StepRankBean.Order> topFive(List<StepRankBean.Order> list) {
		List<StepRankBean.Order> mlist = new ArrayList<StepRankBean.Order>();
		if(list!=null&&list.size()>5){
			for(int i=0;i<5;i++){
				mlist.add(list.get(i));
			}
			return mlist;
		}
		return list;
	}
	
	@SuppressLint("InflateParams")
	private void initView() {
		scrollView = (ScrollView)findViewById(R.id.sv_view);
		//listview 部分
		rankList =(ListView)findViewById(R.id.lv_rank);
		//header 部分
		headerView =LayoutInflater.from(HealthShareRankActivity.this).inflate(R.layout.header_share_rank, null);
		nameText=(TextView)headerView.findViewById(R.id.tv_name);
		titleText =(TextView)headerView.findViewById(R.id.tv_title);
		iconView =(SelectableRoundedImageView)headerView.findViewById(R.id.iv_icon);
		stepText =(TextView) headerView.findViewById(R.id.tv_step);
		contentText=(TextView) headerView.findViewById(R.id.tv_content);
		contentLeftText=(TextView) headerView.findViewById(R.id.tv_content_l);
		contentRightText=(TextView)headerView.findViewById(R.id.tv_content_r);
		typeBgView=(ImageView)headerView.findViewById(R.id.typebg);
		// The header is added before any setAdapter call, which ListView requires on older Android
		// releases.
		rankList.addHeaderView(headerView);
		//footer 部分
		footerView =(RelativeLayout)LayoutInflater.from(HealthShareRankActivity.this).inflate(R.layout.footer_rank, null);
		shareFromText=(TextView)footerView.findViewById(R.id.tv_sharefrom);
	}
	private void initContent() {
		// The footer is added here, still ahead of the setAdapter calls inside showRank and at the
		// end of this method.
		rankList.addFooterView(footerView);
		String x;
		if(showType==2){
			setTitleTv("乐跑运动好友排行榜分享");
			x="乐跑宝贝好友运动排行榜";
		}else{
			setTitleTv("乐跑运动全国排行榜分享");
			x="乐跑宝贝全国运动排行榜";
		}
		setTitleLeftIv(R.drawable.btn_left, this);
		
			// Fills the header from whatever rank is already known, before any network reply
			// arrives.
			showRank();
		
		// A passed rank is labelled with the day of its own stamp; otherwise loadRank asks for a
		// fresh one and the title uses today's date.
		if(shareRank!=null){
			titleText.setText(DateUtils2.formatStamp(shareRank.getStamp())+x);
		}else{
			loadRank();
			titleText.setText(DateUtils2.getToday()+x);
		}
		rankList.setAdapter(rankAdapter);
	}
	/**
	 * Runs before initView in onCreate, so wxApi exists for any share click and for the detach in
	 * onDestroy.
	 */
	private void registerWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(HealthShareRankActivity.this, "YOUR_WX_APP_ID");
		// 将该app注册到微信
		wxApi.registerApp("YOUR_WX_APP_ID");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Any file left at this path from an earlier visit is deleted each time the page comes
		// back to the foreground.
		shareImagePath = Environment.getExternalStorageDirectory()+"/shareImage.png";
		File file = new File(shareImagePath);
		if(file.exists()){
			file.delete();
		}
	}
	
	private void loadRank() {
		// Without a network nothing is requested and the page silently keeps the cached rank.
		if(NetworkUtils.isNetworkAvailable()){
			RankLoadCallback loadCallback = new RankLoadCallback(this);
			HealthRequestManager.loadRank(this, userId, loadCallback);
		}
	}
	
	/**
	 * Redraws the header from the rank matching showType and reattaches the adapter. The method is
	 * package-visible and does nothing while that rank is null.
	 */
	final void showRank(){
		if(stepHistory!=null){
			StepRankBean rank=null;
			if(showType==2){
				rank=stepHistory.friend_rank;
			}else {
				rank=stepHistory.rank;
			}
			if(rank!=null){
				imageLoader.displayImage(UserInfoUtils.getPhotoUrl(userId), iconView);
				nameText.setText(UserInfoUtils.getName(userId));
				stepText.setText(rank.getStep()+"");
				contentText.setText(rank.getContent());
				// Types 1, 2 and 3 each set their own text colour and background, and type 3
				// reuses the background of type 2. The left and right labels are filled for types
				// 1 and 2 but hidden in all three. Any other type leaves colour, background and
				// labels as the layout set them.
				if(rank.getType()==1){
					contentText.setTextColor(getResources().getColor(R.color._4c4c4c));
					typeBgView.setImageResource(R.drawable.sport_rankbgone);
					contentLeftText.setText("第");
					contentRightText.setText("名");
					contentText.setText(rank.getContent());
					contentLeftText.setVisibility(View.GONE);
					contentRightText.setVisibility(View.GONE);
				}else if(rank.getType()==2){
					contentText.setTextColor(getResources().getColor(R.color._8f1129));
					typeBgView.setImageResource(R.drawable.sport_rankbgtwo);
					contentLeftText.setText("超过了全国");
					contentRightText.setText("乐跑伙伴");
					contentLeftText.setVisibility(View.GONE);
					contentRightText.setVisibility(View.GONE);
					
				}else if (rank.getType()==3) {
					contentText.setTextColor(getResources().getColor(R.color._af0f2d));
					typeBgView.setImageResource(R.drawable.sport_rankbgtwo);
					contentText.setText(rank.getContent());
					contentLeftText.setVisibility(View.GONE);
					contentRightText.setVisibility(View.GONE);
				}
				rankList.setAdapter(null);
				rankList.setAdapter(rankAdapter);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The number given to share selects the channel: 1 goes to Weibo, while 0 and 2 are passed
		// unchanged to ShareUtils.shareToWeChat. Each statistics event names the channel that was
		// chosen.
		switch (v.getId()) {
		case R.id.activity_base_title_left_iv:
			AppNavigator.getInstance().goBack(this,getIntent(),userId);
			break;
		case R.id.rl_share_f:
			share(2);
			StatisticsUtils.onEvent("sportrankshare", "wxtimeline");
			break;
		case R.id.rl_share_s:
			share(0);
			StatisticsUtils.onEvent("sportrankshare", "wxscenesession");
			break;
		case R.id.rl_share_w:
			share(1);
			StatisticsUtils.onEvent("sportrankshare", "weibotimeline");
			break;
		default:
			break;
		}
	}
	
	private void share(int i) {
		if(NetworkUtils.isNetworkAvailable()){
			if(i==1){
				// Without a national rank the picture is shared without text.
				String shareContent = null;
				// The Weibo text always uses the national rank, even when the page shows the
				// friend ranking.
				if(stepHistory!=null&&stepHistory.rank!=null){
					String content = stepHistory.rank.getContent();
					// Type 1 frames the content as a national placing, type 2 appends the suffix
					// to the content, and any other type uses the raw content. The step count and
					// the user's name are then put in front of it.
					if(stepHistory.rank.getType()==1){
						content = "全国小朋友中排名"+stepHistory.rank.getContent()+"，好棒好棒~~（来自@乐跑智能电话手表）";
					}else if (stepHistory.rank.getType()==2) {
						content = stepHistory.rank.getContent()+"，好棒好棒~~（来自@乐跑智能电话手表）";
					}
					String step = stepHistory.rank.getStep()+"";
					shareContent = "宝贝"+UserInfoUtils.getName(userId)+"今天佩戴乐跑运动了"+step+"步，"+content;
				}
				// The scroll view is handed to ShareUtils to be saved as an image before
				// WeiboShareActivity starts with the text and the channel number.
				ShareUtils.getInstance().saveShareImage(this, scrollView);
				Intent intent = new Intent();
				intent.setClass(this, WeiboShareActivity.class);
				intent.putExtra("content", shareContent);
				intent.putExtra("type",i);
				startActivity(intent);
			}else{
				ShareUtils.getInstance().shareToWeChat(wxApi, scrollView, this,i);
			}
		}else{
			Toast.makeText(this, R.string.netfail, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AppNavigator.getInstance().goBack(this,getIntent(),userId);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy(){
		// Detaches the WeChat API object created in registerWx before the activity is torn down.
		wxApi.detach();
		super.onDestroy();
	}
}
