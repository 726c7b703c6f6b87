/*
 * Lists the tracks of one album, each row showing a rounded cover, a title cut to 26 characters,
 * the duration with a download-status icon, the creation date, the file size, a play button and,
 * when allowed, a send button. Play state comes from the MusicService binder: a row shows the stop
 * icon only while the binder plays that row's track, and tapping play starts, switches, pauses or
 * resumes playback through MusicUtils and the binder. Download state is looked up per track from
 * the DownloadManager singleton each time a row is bound.
 */
package com.evrovan.upd.x1.adapter.story;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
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
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.dialog.StorySendDialog;
import com.evrovan.upd.x1.download.DownloadManager;
import com.evrovan.upd.x1.download.DownloadTask;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.music.MusicUtils;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

public class TrackAdapter extends BaseAdapter {
  private Context mContext;
  private LayoutInflater mInflater;
  private List<TrackBean> trackList;
  private ImageLoader imageLoader;
  private MusicService.MusicBinder musicBinder;
  private AlbumBean albumBean;
  private Handler mHandler;
  private ImageView iv_img;
  private TextView tv_content;
  private int currentPosition;

  /**
   * albumBean goes to MusicUtils.playMusic and its id is logged when playback starts; the binder
   * may be null here and supplied later through setMusicBinder.
   */
  public TrackAdapter(Context context,
                  AlbumBean albumBean,
                  List<TrackBean> trackList,
                  MusicService.MusicBinder musicBinder) {
    super();
    this.mContext = context;
    this.mInflater = LayoutInflater.from(context);
    this.trackList = trackList;
    this.albumBean = albumBean;
    this.musicBinder = musicBinder;
    this.mHandler = new Handler();
    this.imageLoader = ImageLoader.getInstance();
  }

  @Override
  public int getCount() {
    return trackList.size();
  }

  @Override
  public Object getItem(int position) {
    return trackList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Replacing the binder does not redraw rows; notifyDataSetChanged is needed for the play icons
   * to follow it.
   */
  public void setMusicBinder(MusicService.MusicBinder musicBinder) {
    this.musicBinder = musicBinder;
  }

  public void setCurrentPosition(int currentPosition) {
    this.currentPosition = currentPosition;
  }

  @Override
  public View getView(final int posi, View convertView, ViewGroup parent) {
    final TrackBean bean = trackList.get(posi);
    ViewHolder holder;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.story_album_item_fragment, null);
      holder = new ViewHolder();
      holder.coverIv = (ImageView) convertView.findViewById(R.id.iv_cover);
      holder.titleTv = (TextView) convertView.findViewById(R.id.tv_track_title);
      holder.durationTv = (TextView) convertView.findViewById(R.id.tv_duration);
      holder.sendBtn = (ImageView) convertView.findViewById(R.id.btn_send);
      holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
      holder.createdAtTv = (TextView) convertView.findViewById(R.id.tv_createdAt);
      holder.size = (TextView) convertView.findViewById(R.id.tv_size);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Titles longer than 26 characters are cut: a 30-character title shows its first 26 characters
    // plus "...", 29 characters in all.
    if (bean.title.length() > 26) {
      String t = bean.title.substring(0, 26) + "...";
      holder.titleTv.setText(t);
    } else {
      holder.titleTv.setText(bean.title);
    }

    // The send button shows only when FamilyUtils.hasTimoOverT2() is true and the manage
    // permission derived from the local permission equals "1".
    if (FamilyUtils.hasTimoOverT2() && LocalVariable.getInstance()
        .getManagePermission(LocalVariable.getInstance().getLocalPermission()).equals("1")) {
      holder.sendBtn.setVisibility(View.VISIBLE);
    } else {
      holder.sendBtn.setVisibility(View.GONE);
    }

    Drawable drawable = null;
    // A track with no download task gets the same download icon as a failed one; otherwise the
    // icon follows the task's status.
    DownloadTask download = DownloadManager.getInstance().getDownloadTask(bean.id);
    if (download == null) {
      drawable = mContext.getResources().getDrawable(R.drawable.ic_download);
    } else {
      switch (download.status) {
        case DownloadTask.STATUS_DOWNLOADING:
          drawable = mContext.getResources().getDrawable(R.drawable.ic_load);
          break;
        case DownloadTask.STATUS_DOWNLOAD_WAITING:
          drawable = mContext.getResources().getDrawable(R.drawable.ic_time);
          break;
        case DownloadTask.STATUS_DOWNLOAD_PAUSED:
          drawable = mContext.getResources().getDrawable(R.drawable.ic_stop02);
          break;
        case DownloadTask.STATUS_DOWNLOAD_FAILED:
          drawable = mContext.getResources().getDrawable(R.drawable.ic_download);
          break;
        case DownloadTask.STATUS_DOWNLOADED:
          drawable = mContext.getResources().getDrawable(R.drawable.ic_complete);
          break;
      }
    }

    // setCompoundDrawables uses the drawable's existing bounds, so they are set to its minimum
    // size first or the icon would not show.
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    holder.durationTv.setCompoundDrawables(drawable, null, null, null);

    if (!TextUtils.isEmpty(bean.cover_url_small)) {
      Uri uri = Uri.parse(bean.cover_url_small);
      com.evrovan.upd.x1.imageprocess.ImageLoader.showRounderImage(mContext,
                                   holder.coverIv,
                                   uri,
                                   R.drawable.story_default,
                                   DensityUtil.dip2px(10.0F));
    }

    // fomatTime splits the value into minutes and seconds, so duration is read as seconds.
    holder.durationTv.setText(fomatTime(bean.duration));
    holder.createdAtTv.setText(TimestampUtils.getDateString(bean.created_at));

    // While a track plays, only the row whose id equals the binder's current music id shows the
    // stop icon; every row shows play when no binder is set.
    if (musicBinder != null && musicBinder.isPlaying() && musicBinder.getCurrentMusicId() == bean.id) {
      holder.iv_play.setImageResource(R.drawable.btn_ic_stop_item);
    } else {
      holder.iv_play.setImageResource(R.drawable.btn_ic_play_item);
    }

    holder.sendBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The null checks guard only the log line; the dialog receives the bean either way.
        if(bean!= null&&bean.album!= null){
          LogUtil.e("TrackAdapter", "onclick[]---bean===" + bean.album.album_type);
        }
        StorySendDialog.sendToTimoDialog(mContext, bean);
      }
    });

    // The row's own play view is captured so a pause can switch just this icon without redrawing
    // the list.
    final ImageView play = holder.iv_play;
    holder.iv_play.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // posi is fixed when the row is bound; play reads trackList at that index when tapped.
        play(posi, play);
      }
    });

    // amr_size is formatted for display by Utils.getSize.
    holder.size.setText(Utils.getSize(bean.amr_size));

    return convertView;
  }

  /**
   * Four cases: while playing, a different track is stopped and the tapped one started through
   * MusicUtils from its list position, then all rows are redrawn, while tapping the playing track
   * pauses it and flips only this icon; while not playing, a different track is started and the
   * current one resumed with autoStart, then rows are redrawn.
   */
  private void play(int position, ImageView play) {
    // Nothing happens until a musicBinder has been set.
    if (musicBinder == null) {
      return;
    }
    if (musicBinder.isPlaying()) {
      if (trackList.get(position).getId() != musicBinder.getCurrentMusicId()) {
        musicBinder.stopPlay();
        MusicUtils.playMusic(mContext, position, 0, musicBinder, trackList, albumBean, false);
        notifyDataSetChanged();
      } else {
        musicBinder.pausePlay();
        play.setImageResource(R.drawable.btn_ic_play_item);
      }
    } else {
      // 播放歌曲
      // 如果点击的歌曲不是正在播放的那首歌
      if (trackList.get(position).getId() != musicBinder.getCurrentMusicId()) {
        MusicUtils.playMusic(mContext, position, 0, musicBinder, trackList, albumBean, false);
      } else {
        musicBinder.autoStart();
      }
      notifyDataSetChanged();
      // Only starts and resumes from the stopped state are logged, tagged with the album id;
      // pauses and switches during playback are not.
      TracLog.opClick("story", "storyalbumplay-" + albumBean.id);
    }
  }

  /**
   * Holds the row's child views so each one is looked up only once per inflated row.
   */
  class ViewHolder {
    ImageView coverIv;
    TextView  titleTv;
    TextView  durationTv;
    ImageView sendBtn;
    ImageView iv_play;
    TextView  createdAtTv;
    TextView  size;
  }

  /**
   * Formats seconds as two-digit minutes, an apostrophe, two-digit seconds and two apostrophes:
   * 125 gives m=2, s=5 and "02'05''", 600 gives "10'00''". Minutes are not capped, so 6000 gives
   * "100'00''".
   */
  private String fomatTime(int time) {
    int s = time % 60;
    int m = time / 60;
    return (m >= 10 ? m : "0" + m) + "'" + (s >= 10 ? s : "0" + s) + "''";
  }
}
