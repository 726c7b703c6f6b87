/*
 * Feeds a list of RingBean roles into a list view, drawing each row with a rounded head picture,
 * the role name and a tick for one chosen row. The chosen row is kept as an index in choiceNum.
 * setChoiceNum moves it, getChoiceRole turns it back into a bean, and notifyDataSetChanged redraws
 * the rows. Head pictures go through the ImageLoader with one shared set of options, and a
 * listener fades each image URI in only the first time it completes loading. The adapter also
 * holds the player from MediaPlayerFactory, so destory can stop playback when the screen is
 * closed.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.media.MediaPlayerFactory;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PhoneRoleAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<RingBean> list;
	/**
	 * Index of the ticked row. -1 means no row is ticked, and getChoiceRole then returns null.
	 */
	private int choiceNum;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private MediaPlayer mMediaPlayer;

	/**
	 * Options shared by every row: images are cached in memory and on disk, and the default head
	 * icon is shown while loading, on failure or for an empty URI. Bitmaps are drawn with a 50 px
	 * corner radius in RGB_565, which uses 2 bytes per pixel instead of 4.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.default_header_icon)
			.showImageOnLoading(R.drawable.default_header_icon)
			.showImageOnFail(R.drawable.default_header_icon)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new RoundedBitmapDisplayer(50))
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public PhoneRoleAdapter(Context context, List<RingBean> list,
			LinearLayout rl_bottom) {
		super();
		mInflater = LayoutInflater.from(context);
		this.list = list;
		choiceNum = -1;
		mMediaPlayer = MediaPlayerFactory.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the list and redraws. The ticked index is kept as it is, so it may now point at
	 * another role or past the end.
	 */
	public void setList(List<RingBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a new row stores its three views in a ViewHolder tag, and a recycled
		// row reuses them. Every view must therefore be set on each call, or a value from another
		// position stays visible.
		RingBean role = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_role, parent, false);
			holder = new ViewHolder();
			holder.iv_headpic = (ImageView) convertView
					.findViewById(R.id.iv_headpic);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.selectedIv = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(role.photo, holder.iv_headpic,
				defaultOptions, animateFirstListener);
		holder.nameTv.setText(role.role_name);
		// Both branches set the image because a recycled row may still show the tick from the
		// position it held before.
		if (choiceNum == position) {
			holder.selectedIv.setImageResource(R.drawable.choice_icon_yes);
		} else {
			holder.selectedIv.setImageResource(R.drawable.choice_icon_no);
		}
		return convertView;
	}

	/**
	 * Moves the tick to the given index and redraws all visible rows.
	 */
	public void setChoiceNum(int choiceNum, boolean isFirstLocation) {
		this.choiceNum = choiceNum;
		this.notifyDataSetChanged();

	}

	/**
	 * Returns null when the list is null or empty, or when the index is outside 0 to size-1. For
	 * example, -1 before any choice, or 5 after the list shrank to three roles.
	 */
	public RingBean getChoiceRole() {
		if (list != null && list.size() > 0 && choiceNum >= 0
				&& choiceNum < list.size()) {
			return list.get(choiceNum);
		}
		return null;
	}

	/**
	 * Stops the player only while it is playing. With nothing playing, or on a repeated call,
	 * nothing happens.
	 */
	public void destory() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	static class ViewHolder {
		public TextView nameTv;
		public ImageView iv_headpic;
		public ImageView selectedIv;
	}

	/**
	 * The list of shown URIs is static, so it is shared by every instance of this listener and
	 * outlives the adapter. A URI fades in once per process, even across screens.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 500 ms only on its first completed load. Later loads of the
				// same URI, such as after a row is recycled, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}


}
