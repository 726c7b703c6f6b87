/*
 * Drives a list of recorded voice messages shown for sharing, plus one extra trailing row whose
 * button closes the activity. Each bound row gets an avatar through Universal Image Loader and a
 * length label whose width grows with the clip's duration. Tapping a row plays its local file, or
 * first downloads it through HttpPresenter and then plays it. Every clip goes through the one
 * MediaPlayer from MediaPlayerFactory. The play methods share animationDrawable, lastani, num and
 * MediaPlayerFactory.canPlay to track which row is sounding. When a tapped clip completes, the
 * rows after it (recorded in unReadHm as they were bound) are queued in unReadLists, and
 * startAutoRead plays them one by one through completion callbacks; startBroadcast and
 * pauseBroadcast let the activity drive that chain.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.ShareVoicePreviewActivity;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.media.MediaPlayerFactory;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ShareVoicePreviewAdapter extends BaseAdapter {
	/**
	 * Static so that the static AnimateFirstDisplayListener can look up the message for a loaded
	 * avatar; every constructor call replaces it.
	 */
	private static List<ChatMsgBean> coll;  
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Duration cap in seconds for the label width computed in showContentView.
	 */
	private static final int MAX_VOICE_LENGTH = 60;
	/**
	 * Position of the row last started; -1 until the first play. playVoice compares it with the
	 * tapped position to tell a tap on another row from a second tap on the same row.
	 */
	private int num = -1;
	/**
	 * Pixels of label width per second of audio, 5dp converted for the screen density.
	 */
	private int unitLength;
	/**
	 * Animation of the row currently playing, shared by all rows and replaced whenever a clip
	 * starts.
	 */
	private AnimationDrawable animationDrawable;
	private String content_read = "";
	private MediaPlayer mMediaPlayer;
	/**
	 * Button of the trailing row, captured when that row is bound so setLayoutEnable can toggle
	 * it.
	 */
	private RelativeLayout addordelBtn;
	/**
	 * Queue for continuous playback; startAutoRead indexes into it and advances one entry per
	 * completed clip.
	 */
	private ArrayList<UnReadData> unReadLists = new ArrayList<UnReadData>();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ShareVoicePreviewActivity activity;
	/**
	 * Maps an avatar URL to the row that requested it, so the load listener can find the message's
	 * user.
	 */
	private static HashMap<String, Integer> imgPosi = new HashMap<String, Integer>();
	/**
	 * Row position to bean and views, filled on every bind; playback queues are built from it.
	 */
	private SparseArray<UnReadData> unReadHm = new SparseArray<ShareVoicePreviewAdapter.UnReadData>();
	private DatabaseOperator database;
	private String voicepath;// 声音路径
	/**
	 * Index into unReadLists of the clip being auto-played; set back to 0 when the chain ends.
	 */
	private int broadcastCurrentItem = 0;// 语音广播播放位置
	private LocalVariable lv = LocalVariable.getInstance();
	private final String TAG = ShareVoicePreviewAdapter.class.getSimpleName();
	/**
	 * Icon of the row whose animation runs, so it can be reset to the static icon when another
	 * clip starts.
	 */
	private ImageView lastani;
	private boolean startListen = false;// 是否正在收听语音
	public ShareVoicePreviewAdapter(Context cxt, ShareVoicePreviewActivity activity,
			 List<ChatMsgBean> coll) {
		mContext = cxt;
		this.coll = coll;
		this.activity = activity;
		mInflater = LayoutInflater.from(cxt);
		mMediaPlayer = MediaPlayerFactory.getInstance();
		unitLength = Utils.dip2px(mContext, 5);
		unReadLists.ensureCapacity(coll.size());
		database = DatabaseOperator.getInstance();
	}

	/**
	 * One row more than there are messages: the last position is the close button.
	 */
	public int getCount() {
		return coll.size() + 1;
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static final class ViewHolder_sound {
		public TextView tvUserName;
		public TextView tvContent;
		public TextView addordelt;
		public TextView tvSendTime;
		public ImageView tvuserhead;
		public ImageView upline;
		public ImageView downline;
		public LinearLayout itemlayout;
		public ImageView checkbtn;
		public RelativeLayout chatlayout;
		public LinearLayout noticelayout;
		public TextView noticecontent;
		public ProgressBar bar1;
		public AnimationDrawable animationDrawable;
		public ImageView voiceother, bgimg;
		public RelativeLayout btnT;
		public RelativeLayout voiceItem;
	}

	/**
	 * Does nothing unless audio is playing; otherwise stops it, resets the running icon and clears
	 * every bean's playing flag.
	 */
	public void setVolumeStop() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			if (lastani != null)
				lastani.setImageResource(R.drawable.ic_voice_others);
			if (animationDrawable != null)
				animationDrawable.stop();
			lastani = null;
			num = 0;
			for (ChatMsgBean bean : coll) {
				bean.setPlaying(false);
			}
		}
	}

	private void setAllPlayingFalse() {
		for (ChatMsgBean bean : coll) {
			bean.setPlaying(false);
		}
	}

	public boolean getMediaPlayerStatus() {
		if (mMediaPlayer.isPlaying()) {// 播放完成时可以播放录音，而且虽然到最后播放完了但是在取最后一个
										// 值的时候是false，所以没有清除，所以通过OnComletionListener去清除动画
			return true;
		}
		return false;
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	public int getBroadcastCurrentItem() {
		return broadcastCurrentItem;
	}

	public void setLayoutEnable(boolean enable) {
		addordelBtn.setEnabled(enable);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int posi, View view, ViewGroup parent) {
		ViewHolder_sound holder = null;
		// A view without a holder tag is inflated fresh; a recycled one reuses its holder.
		if (view == null || view.getTag() == null) {
			view = mInflater.inflate(R.layout.sharepreviewitem, parent, false);
			holder = new ViewHolder_sound();
			holder.itemlayout = (LinearLayout) view
					.findViewById(R.id.itemlayout);
			holder.voiceItem = (RelativeLayout) view
					.findViewById(R.id.voiceitem);
			holder.downline = (ImageView) view.findViewById(R.id.downline);
			holder.checkbtn = (ImageView) view.findViewById(R.id.checkbtn);
			holder.tvuserhead = (ImageView) view.findViewById(R.id.iv_userhead);
			holder.tvUserName = (TextView) view.findViewById(R.id.tv_username);
			holder.tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
			holder.voiceother = (ImageView) view.findViewById(R.id.voiceother);
			holder.chatlayout = (RelativeLayout) view
					.findViewById(R.id.chatlayout);
			holder.noticelayout = (LinearLayout) view
					.findViewById(R.id.noticelayout);
			holder.noticecontent = (TextView) view
					.findViewById(R.id.noticecontent);
			holder.bar1 = (ProgressBar) view.findViewById(R.id.bar1);
			holder.btnT = (RelativeLayout) view.findViewById(R.id.addordelbtn);
			holder.bgimg = (ImageView) view.findViewById(R.id.bgimg);
			holder.addordelt = (TextView) view.findViewById(R.id.addordelt);
			view.setTag(holder);
		} else {
			holder = (ViewHolder_sound) view.getTag();
		}
		// The trailing row hides the voice layout and shows only the button that finishes the
		// activity.
		if (posi == getCount() - 1) {
			addordelBtn = holder.btnT;
			holder.voiceItem.setVisibility(View.GONE);
			holder.btnT.setVisibility(View.VISIBLE);
			holder.btnT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		} else {
			holder.voiceItem.setVisibility(View.VISIBLE);
			holder.btnT.setVisibility(View.GONE);
			final ChatMsgBean entity = coll.get(posi);
			UserInfo.Member member = FamilyUtils.getMember(entity.getUserid()); 
			// The first row gets a different background image from the others.
			if (posi == 0)
				holder.bgimg.setImageResource(R.drawable.ic_sharecell_up);
			else
				holder.bgimg.setImageResource(R.drawable.ic_sharecell);

			// A user not found among the members is drawn as role type 1, which makes showIconView
			// use the default avatar.
			if (member != null)
				showIconView(holder, entity, posi, member.role_type);
			else
				showIconView(holder, entity, posi, 1);
			showContentView(holder, entity);

			// One-element array so the click listener and later callbacks for this bind share and
			// flip the same play state.
			final boolean[] play = { false };
			final ImageView voicev = holder.voiceother;
			final ImageView checkImg = holder.checkbtn;
			final ProgressBar loadingBar = holder.bar1;
			// Recycled views are re-synced once any clip has played: the row whose bean is marked
			// playing restarts the animation on its own view, the rest show the static icon.
			if(animationDrawable!=null){
				voicev.setImageResource(R.drawable.voiceother);
				if (entity.isPlaying()) {
					animationDrawable.stop();
					animationDrawable = (AnimationDrawable) voicev
							.getDrawable();
					animationDrawable.start();
				} else {
					voicev.setImageResource(R.drawable.ic_voice_others);
				}
			}
			final int position = posi;
			// Records this row so playback that follows a completed clip can reach its bean and
			// icon.
			UnReadData data = new UnReadData();
			data.cmb = entity;
			data.voicev = holder.voiceother;
			data.readFlag = holder.checkbtn;
			unReadHm.put(position, data);
			holder.tvContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A content path naming an existing file is played at once; otherwise the clip
					// is fetched first.
					if (!Utils.isEmpty(entity.getContent())
							&& Files.fileIfExist(entity.getContent()))
						playVoice(entity, play, voicev, position, loadingBar,
								checkImg);
					else {
						getCollVoice(entity, play, voicev, position,
								loadingBar, checkImg);
					}
				}
			});
		}
		return view;
	}
	
	/**
	 * 
	 * @param cmb
	 * @param play 点击前的播放状态
	 * @param voicev 播放动画
	 * @param posi	点击位置
	 */
	public String getCollVoice(final ChatMsgBean cmb, final boolean[] play,
			final ImageView voicev, final int posi, final ProgressBar loadingbar, final ImageView checkImg) {
		// The request carries the message id and token; the file name is userid_servicestamp plus
		// the recorder extension. A non-empty path is stored in the bean and the database and then
		// played; an empty path or an error just restores the icon. The returned value is the
		// field as it stands when this method returns, which only onNext sets.
		HashMap entity = new HashMap<>();
		entity.put("id", cmb.getId());
		entity.put("token", lv.getToken());
		loadingbar.setVisibility(View.VISIBLE);
		voicev.setVisibility(View.INVISIBLE);		
		HttpPresenter.getInstance().getFavorVoice(cmb.getUserid() + "_" + cmb.getServicestamp() + Constants.recorder_extension, entity,
				new SubscriberListener<String>() {
					public void onNext(String path) {
						super.onNext(path);						
						if (!Utils.isEmpty(path)) {
							voicepath = path;
							cmb.setContent(voicepath);
							database.updateChatColVoice(cmb.getId(), voicepath);
							playVoice(cmb,play,voicev,posi,loadingbar,checkImg);
						} else {
							loadingbar.setVisibility(View.INVISIBLE);
							voicev.setVisibility(View.VISIBLE);
						}
					};

					public void onError(Throwable e) {
						super.onError(e);
						loadingbar.setVisibility(View.INVISIBLE);
						voicev.setVisibility(View.VISIBLE);
					};
				});
		return voicepath;
	}

	/**
	 * 
	 * @param entity
	 *            聊天实体
	 * @param play
	 *            点击前的播放状态
	 * @param voicev
	 *            播放动画
	 * @param position
	 *            点击位置
	 */
	public void playVoice(final ChatMsgBean entity, final boolean[] play,
			final ImageView voicev, final int position, final ProgressBar bar, final ImageView view) {
		try {
			setCheckBtn();
			broadcastCurrentItem = 0;
			bar.setVisibility(View.INVISIBLE);
			voicev.setVisibility(View.VISIBLE);
			if (animationDrawable != null) {
				animationDrawable.stop();
				setAllPlayingFalse();
			}
			if (lastani != null)
				lastani.setImageResource(R.drawable.ic_voice_others);
			// The state is flipped, but if it flipped to off while the tap is on a row other than
			// the last started one, it flips back on. Example: row 2 playing (num = 2), a tap on
			// row 4 whose flag was true leaves it true, so playback switches instead of stopping.
			play[0] = !play[0];
			if ((!play[0]) && (num != position) && (num != -1))// num存放另一单击了的item的地址（不同的就要转成正播放）
			{
				play[0] = !play[0];
			}
			voicev.setImageResource(R.drawable.voiceother);
			animationDrawable = (AnimationDrawable) voicev.getDrawable();
			if (entity.isPlaying()) {
				animationDrawable.start();
				entity.setPlaying(true);
			} else {
				animationDrawable.stop();
				setAllPlayingFalse();
			}

			if (content_read.equals(entity.getContent())) {
				content_read = "";
				play[0] = false;
			}

			// Stop branch: turned off while a clip is in progress (canPlay false). startAutoRead
			// with false only resets broadcastCurrentItem to 0 when the queue is not empty; it
			// plays nothing.
			if ((!play[0]) && (!MediaPlayerFactory.canPlay)) {
				if (mMediaPlayer.isPlaying()) {
					startAutoRead(0, false);
					mMediaPlayer.stop();
					voicev.setImageResource(R.drawable.ic_voice_others);
					play[0] = false;
					animationDrawable.stop();
					setAllPlayingFalse();
					lastani = null;
				}
			} else {
				if (Utils.getVoiceSmall())
					activity.setVolumeView();
				// canPlay false marks a clip in progress; completion and the IOException path set
				// it back to true.
				MediaPlayerFactory.canPlay = false;
				lastani = voicev;
				num = position;
				if (mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
				try {
					// reset must come before setDataSource when the player was used before;
					// prepare loads the file before start.
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(entity.getContent());
					mMediaPlayer.prepare();
				} catch (IOException e) {
					voicev.setImageResource(R.drawable.ic_voice_others);
					play[0] = false;
					animationDrawable.stop();
					setAllPlayingFalse();
					lastani = null;
					MediaPlayerFactory.canPlay = true;
					return;
				}
				mMediaPlayer.start();
				animationDrawable.start();
				entity.setPlaying(true);
				MediaPlayerFactory.addAnimationDrawable(animationDrawable);
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
						animationDrawable.stop();
						entity.setPlaying(false);
						MediaPlayerFactory.canPlay = true;
						voicev.setImageResource(R.drawable.ic_voice_others);
						play[0] = false;
						lastani = null;
						// Queues the bound rows after the finished one and plays from the queue's
						// start. Example: clip at position 1 of four messages, rows 2 and 3 bound,
						// so the queue is rows 2 and 3.
						unReadLists.clear();
						if (position + 1 < coll.size()) {
							for (int j = position + 1; j < coll.size(); j++) {
								if (unReadHm.get(j) != null)
									unReadLists.add(unReadHm.get(j));
							}
							startAutoRead(0, true);
						} 
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始自动连续播放
	 * 
	 * @param position
	 *            当前item位置
	 */
	public void startBroadcast(int position, boolean checkListen) {
		// Queues every entry looked up by key 0 up to the map's size minus one, then starts at the
		// given index.
		startListen = checkListen;
		setCheckBtn();
		unReadLists.clear();
		if (unReadHm.size() > 0) {
			for (int j = 0; j < unReadHm.size(); j++)
				unReadLists.add(unReadHm.get(j));
			startAutoRead(position, checkListen);
		}
	}

	public void setCheckBtn() {
		if (unReadHm.size() > 0) {
			for (int j = 0; j < unReadHm.size(); j++) {
			}
		}
	}
	
	/**
	 * 
	 * @param position
	 * @param playing 当前是否是在播放状态 
	 */
	public void startAutoRead(int position, boolean playing) {
		// Only plays when playing is true; the file path is preferred and the bean's URL is used
		// when the path is empty. Completion advances to position + 1 until the last entry, then
		// resets broadcastCurrentItem and startListen; a clip that fails to open is skipped the
		// same way.
		if (unReadLists.size() > 0) {
			broadcastCurrentItem = position;
			final UnReadData data = unReadLists.get(position);
			final ChatMsgBean entity = data.cmb;
			final ImageView voicev = data.voicev;
			if (playing) {
				try {
					if (animationDrawable != null) {
						animationDrawable.stop();
						setAllPlayingFalse();
					}
					if (lastani != null)
						lastani.setImageResource(R.drawable.ic_voice_others);
					voicev.setImageResource(R.drawable.voiceother);
					animationDrawable = (AnimationDrawable) voicev
							.getDrawable();
					MediaPlayerFactory.canPlay = false;
					lastani = voicev;
					// Keeps num in step with the message's place in coll, so a later tap in
					// playVoice compares against the auto-played row.
					num = coll.indexOf(entity);
					if (mMediaPlayer.isPlaying())
						mMediaPlayer.stop();
					try {
						mMediaPlayer.reset();
						mMediaPlayer.setDataSource(Utils.isEmpty(entity
								.getContent()) ? entity.getUrl() : entity
								.getContent());
						mMediaPlayer.prepare();
					} catch (IOException e) {
						voicev.setImageResource(R.drawable.ic_voice_others);
						animationDrawable.stop();
						setAllPlayingFalse();
						lastani = null;
						MediaPlayerFactory.canPlay = true;
						if (position < unReadLists.size() - 1)
							startAutoRead(position + 1, true);
						else {
							broadcastCurrentItem = 0;
							startListen = false;
						}
						return;
					}
					mMediaPlayer.start();
					animationDrawable.start();
					entity.setPlaying(true);
					MediaPlayerFactory.addAnimationDrawable(animationDrawable);
					mMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								public void onCompletion(MediaPlayer mp) {
									animationDrawable.stop();
									entity.setPlaying(false);
									MediaPlayerFactory.canPlay = true;
									voicev.setImageResource(R.drawable.ic_voice_others);
									lastani = null;
									if (position < unReadLists.size() - 1)
										startAutoRead(position + 1, true);
									else {
										broadcastCurrentItem = 0;
										startListen = false;
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void pauseBroadcast(int position, boolean isStopBroadcast){
		// position must be a valid index in unReadLists; audio is stopped only when something is
		// playing, while startListen is set either way.
		startListen = isStopBroadcast;
		final ChatMsgBean cmb = unReadLists.get(position).cmb;
		final ImageView voicev = unReadLists.get(position).voicev;
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			cmb.setPlaying(false);
			voicev.setImageResource(R.drawable.ic_voice_others);
			animationDrawable.stop();
			setAllPlayingFalse();
			lastani = null;
		}
	}
	
	class UnReadData {
		ImageView voicev;
		ChatMsgBean cmb;
		ImageView readFlag;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * 展现内容视图
	 * 
	 * @param holder_sound
	 * @param msgInfoBean
	 */
	private void showContentView(final ViewHolder_sound holder_sound,
			final ChatMsgBean msgInfoBean) {
		LogUtil.e(TAG, "length===" + msgInfoBean.getLength());
		holder_sound.tvContent.setText(msgInfoBean.getLength() + "s");
		// Width is a 5-unit base plus one unit per second above 1 second, capped at 61 units.
		// Example: unitLength 10px and 20s give 50 + 200 = 250px; 90s gives 50 + 610 = 660px.
		int width = unitLength * 5;
		if (msgInfoBean.getLength() > 1) {
			int leng = msgInfoBean.getLength();
			if (msgInfoBean.getLength() > MAX_VOICE_LENGTH) {
				width += unitLength * (MAX_VOICE_LENGTH + 1);
			} else {
				width += unitLength * leng;
			}
		}
		holder_sound.tvContent.setWidth(width);
	}

	/**
	 * 展现头像视图
	 * 
	 * @param holder_sound
	 * @param msgInfoBean
	 */
	private void showIconView(ViewHolder_sound holder_sound,
			final ChatMsgBean msgInfoBean, int posi, int role_type) {
		String iconUrl = FamilyUtils.getUserIcon(msgInfoBean.getUserid());
		// Role type 1 uses the default avatar, any other value the default header icon, for empty,
		// loading and failed images.
		int imgId = role_type == 1 ? R.drawable.defaultavatar
				: R.drawable.default_header_icon;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(imgId).showImageOnLoading(imgId)
				.showImageOnFail(imgId).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The view's tag holds the URL last loaded into it (set by the listener on completion), so
		// the same avatar is not reloaded; the tag is cleared before a new load.
		if (holder_sound.tvuserhead.getTag() == null
				|| !iconUrl.equals(holder_sound.tvuserhead.getTag())) {
			holder_sound.tvuserhead.setTag(null);
			if (!Utils.isEmpty(iconUrl)) {
				imgPosi.put(iconUrl, posi);
				imageLoader.displayImage(iconUrl, holder_sound.tvuserhead,
						options, animateFirstListener);
			} else {
				// Without a member icon, the URL is taken from the bean's icon JSON string.
				String default_host = msgInfoBean.getIcon();
				imgPosi.put(FamilyUtils.getUserIconFromJSONStr(default_host), posi);
				imageLoader.displayImage(FamilyUtils.getUserIconFromJSONStr(default_host),
							holder_sound.tvuserhead, options, animateFirstListener);
			}
		}

	}

	public boolean getStartListen() {
		return startListen;
	}

	/**
	 * On a completed load, a bitmap belonging to a baby user's row becomes the share thumbnail in
	 * ShareUtil, the view is tagged with its URL for showIconView, and the fade-in of 500ms runs
	 * only the first time a URL is shown, tracked in a static synchronized list shared by all
	 * adapters.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				if (imgPosi.containsKey(imageUri)) {
					boolean isBaby = FamilyUtils.isBaby(coll.get(imgPosi.get(imageUri)).getUserid());
					if (isBaby)
						ShareUtil.getInstance().setThumbBitmap(loadedImage);
				}
				view.setTag(imageUri);
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
