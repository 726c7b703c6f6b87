/*
 * Feeds a list of album beans into a list view, one row per album, each showing a rounded cover,
 * the title, a date string built from the last track upload time, and a label icon for albums
 * whose type equals StoryTabFragment.MAGIC_STORY. Rows are recycled through a ViewHolder kept in
 * each view's tag.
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
import com.evrovan.upd.x1.utils.TimestampUtils;

import java.util.List;

public class StoryAlbumAdapter extends BaseAdapter {

  private Context mContext;
  private LayoutInflater mInflater;
  private List<AlbumBean> albumList;
  private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

  /**
   * The caller's list is kept by reference, so counts, items and rows are read from it at call
   * time and changes show after notifyDataSetChanged.
   */
  public StoryAlbumAdapter(Context context, List<AlbumBean> list) {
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
    // The id is just the row position, so an id does not follow an album if the list is reordered.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final AlbumBean bean = albumList.get(position);

    ViewHolder holder;
    // A new row is inflated without a parent and its child views are cached in a ViewHolder set as
    // its tag; a recycled row takes that holder back and skips the view lookups.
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

    // With an empty middle-cover URL the icon view is left unchanged.
    if (!TextUtils.isEmpty(bean.cover_url_middle)) {
      Uri uri = Uri.parse(bean.cover_url_middle);
      // The cover corners use a 10dp radius converted to pixels.
      com.evrovan.upd.x1.imageprocess.ImageLoader.showRounderImage(mContext,
                                   holder.iconIv,
                                   uri,
                                   R.drawable.story_default,
                                   DensityUtil.dip2px(10.0F));
    }

    holder.titleTv.setText(bean.title);
    // last_uptrack_at is turned into display text by TimestampUtils.getDateString.
    holder.timeTv.setText(TimestampUtils.getDateString(bean.last_uptrack_at));
    // Visibility is set in both branches because a recycled row may still carry the label state of
    // the album it showed before.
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
