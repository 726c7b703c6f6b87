/*
 * Feeds album beans into a list view using the same row layout as the album list, showing a
 * rounded large cover, the title and a label icon for albums whose type equals
 * StoryTabFragment.MAGIC_STORY, with the time text always hidden. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.evrovan.upd.x1.adapter.story;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.fragment.story.StoryTabFragment;

import java.util.List;

public class StoryTrackAdapter extends BaseAdapter {

  private Context mContext;
  private LayoutInflater mInflater;
  private List<AlbumBean> albumList;
  private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

  /**
   * The caller's list is kept by reference, so rows reflect its current contents after
   * notifyDataSetChanged.
   */
  public StoryTrackAdapter(Context context, List<AlbumBean> list) {
    mContext = context;
    mInflater = LayoutInflater.from(mContext);
    this.albumList = list;
    imageLoader = ImageLoader.getInstance();

  }

  @Override
  public int getCount() {
    return albumList.size();
  }

  @Override
  public Object getItem(int position) {
    return albumList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the row position and does not follow an album if the list is reordered.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final AlbumBean bean = albumList.get(position);

    ViewHolder holder;
    // A new row is inflated without a parent and its child views are cached in a ViewHolder set as
    // the tag; a recycled row takes that holder back.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.item_story_album, null);
      holder = new ViewHolder();
      holder.iconIv = (ImageView) convertView.findViewById(R.id.iv_icon);
      holder.labelIv = (ImageView) convertView.findViewById(R.id.iv_label);
      holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
      holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // An empty large-cover URL shows the default cover.
    if (!TextUtils.isEmpty(bean.cover_url_large)) {
      Uri uri = Uri.parse(bean.cover_url_large);
      com.evrovan.upd.x1.imageprocess.ImageLoader.showRounderImage(mContext,
                                   holder.iconIv,
                                   uri,
                                   R.drawable.story_default,
                                   DensityUtil.dip2px(10.0F));
    } else {
      // Setting the default explicitly also replaces a cover left on a recycled row by the album
      // it showed before.
      holder.iconIv.setImageResource(R.drawable.story_default);
    }

    holder.titleTv.setText(bean.title);
    // The shared layout's time view is hidden on every row, so no date appears in this list.
    holder.timeTv.setVisibility(View.GONE);
    // Visibility is set in both branches because a recycled row may keep the label state of its
    // previous album.
    if (bean.album_type == StoryTabFragment.MAGIC_STORY) {
      holder.labelIv.setVisibility(View.VISIBLE);
    } else {
      holder.labelIv.setVisibility(View.GONE);
    }


    return convertView;
  }


  /**
   * Holds the row's child views so each one is looked up only once per inflated row.
   */
  class ViewHolder {
    ImageView iconIv;
    ImageView labelIv;
    TextView  titleTv;
    TextView  timeTv;
  }
}
