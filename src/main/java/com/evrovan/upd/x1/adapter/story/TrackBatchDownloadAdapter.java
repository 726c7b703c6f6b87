/*
 * Binds an album's tracks to the rows of a batch-download list. Each row shows the title, cover,
 * duration with a download-state icon, date, size, a play/pause button and a checkbox. Checked
 * tracks live in the caller's selectList, which rows change in place and report through
 * ChangeListener.change(). Playback goes through a MusicBinder that may arrive later via
 * setMusicBinder. play() decides whether to switch tracks, pause or resume, then refreshes rows so
 * the playing track shows the stop icon. Download-state icons are read from the DownloadManager
 * singleton on every bind, so notifyDataSetChanged also refreshes them.
 */
package com.evrovan.upd.x1.adapter.story;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.download.DownloadManager;
import com.evrovan.upd.x1.download.DownloadTask;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.music.MusicUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

public class TrackBatchDownloadAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<TrackBean> trackList;
    /**
     * Caller-owned list of checked tracks, kept by reference; checkbox clicks add and remove
     * entries in it directly, so the caller sees each change.
     */
    private List<TrackBean> selectList;
    /**
     * May be null until playback is bound; getView and play both test for null before using it.
     */
    private MusicService.MusicBinder musicBinder;
    private AlbumBean albumBean;
    private ImageLoader imageLoader;
    private int currentPosition;
    private ChangeListener listener;
    private boolean isExlusive;

    /**
     * albumBean must not be null because its tags are read here; musicBinder may be null and
     * supplied later through setMusicBinder.
     */
    public TrackBatchDownloadAdapter(Context context, AlbumBean albumBean, List<TrackBean> trackList, List<TrackBean> selectList, MusicService.MusicBinder musicBinder, ChangeListener listener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.trackList = trackList;
        this.albumBean = albumBean;
        this.musicBinder = musicBinder;
        this.selectList = selectList;
        this.imageLoader = ImageLoader.getInstance();
        this.isExlusive = false;
        this.listener = listener;
        // Scans the album tags for one fixed marker string and stops at the first match.
        if(albumBean.tags != null && albumBean.tags.length > 0){
            for(String str : albumBean.tags){
                if(str.equals("糖猫专区")){
                    isExlusive = true;
                    break;
                }
            }
        }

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
        // Ids are positions, not track ids, so they change whenever tracks are inserted or removed
        // before a row.
        return position;
    }

    public void setMusicBinder(MusicService.MusicBinder musicBinder) {
        this.musicBinder = musicBinder;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    @Override
    public View getView(final int posi, View convertView, ViewGroup parent) {
        final TrackBean bean = trackList.get(posi);
        ViewHolder holder;
        if (convertView == null) {
            // Child views are looked up once per new row and cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            convertView = mInflater.inflate(R.layout.item_batch_download, null);
            holder = new ViewHolder();
            holder.coverIv = (ImageView) convertView.findViewById(R.id.iv_track_cover);
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_track_title);
            holder.durationTv = (TextView) convertView.findViewById(R.id.tv_track_duration);
            holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
            holder.createdAtTv = (TextView) convertView.findViewById(R.id.tv_time_update);
            holder.sizeTv = (TextView) convertView.findViewById(R.id.tv_size);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Titles over 26 characters are cut. A 30-character title shows its first 26 characters
        // plus "...", while one of exactly 26 is shown whole.
        if (bean.title.length() > 26) {
            String str = bean.title.substring(0, 26) + "...";
            holder.titleTv.setText(str);
        } else {
            holder.titleTv.setText(bean.title);
        }
        Drawable drawable = null;
        // No task for this track id gets the same plain download icon as a failed task.
        DownloadTask task = DownloadManager.getInstance().getDownloadTask(bean.id);
        //初始显示
        if (task == null) {
            drawable = mContext.getResources().getDrawable(R.drawable.ic_download);
        } else {
            switch (task.status) {
                case DownloadTask.STATUS_DOWNLOADING:
                    drawable = mContext.getResources().getDrawable(R.drawable.ic_load);
                    break;
                case DownloadTask.STATUS_DOWNLOAD_FAILED:
                    drawable = mContext.getResources().getDrawable(R.drawable.ic_download);
                    break;
                case DownloadTask.STATUS_DOWNLOAD_PAUSED:
                    drawable = mContext.getResources().getDrawable(R.drawable.ic_stop02);
                    break;
                case DownloadTask.STATUS_DOWNLOAD_WAITING:
                    drawable = mContext.getResources().getDrawable(R.drawable.ic_time);
                    break;
                case DownloadTask.STATUS_DOWNLOADED:
                    drawable = mContext.getResources().getDrawable(R.drawable.ic_complete);
                    break;
            }
        }
        // setCompoundDrawables draws a drawable only within bounds already set, so its minimum
        // size is applied first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.durationTv.setCompoundDrawables(drawable, null, null, null);

        // A non-empty small cover URL is loaded with 10dp rounded corners and the default story
        // image as placeholder; an empty or null URL shows that default image directly.
        if (!TextUtils.isEmpty(bean.cover_url_small)) {
            Uri uri = Uri.parse(bean.cover_url_small);
            com.evrovan.upd.x1.imageprocess.ImageLoader.newBuilder().targetImageView(holder.coverIv)
                    .roundedCorner(DensityUtil.dip2px(10f))
                    .placeHolder(R.drawable.story_default)
                    .uri(uri)
                    .build()
                    .load();
        } else {
            holder.coverIv.setImageResource(R.drawable.story_default);
        }
        // bean.duration is in seconds and is shown as minutes and seconds by fomatTime.
        holder.durationTv.setText(fomatTime(bean.duration));
        holder.createdAtTv.setText(TimestampUtils.getDateString(bean.created_at));
        // Only the row of the track the binder is currently playing shows the stop icon; every
        // other row, or all rows while paused or unbound, shows play.
        if (musicBinder != null && musicBinder.isPlaying() && musicBinder.getCurrentMusicId() == bean.id) {
            holder.iv_play.setImageResource(R.drawable.btn_ic_stop_item);
        } else {
            holder.iv_play.setImageResource(R.drawable.btn_ic_play_item);
        }

        // The size shown is the track's amr_size, formatted by Utils.getSize.
        holder.sizeTv.setText(Utils.getSize(bean.amr_size));
        final ImageView play = holder.iv_play;
        holder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(posi, play);
            }
        });

        // Membership is tested with List.contains, so TrackBean's equals decides which rows appear
        // checked.
        if (selectList.contains(bean)){
            holder.selected.setImageResource(R.drawable.check_yes);
        }else {
            holder.selected.setImageResource(R.drawable.check_no);
        }
        holder.selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling updates only this checkbox image instead of refreshing the whole list.
                // listener must be non-null because it is called after every toggle.
                if (selectList.contains(bean)){
                    selectList.remove(bean);
                    ((ImageView) v).setImageResource(R.drawable.check_no);
                } else {
                    selectList.add(bean);
                    ((ImageView) v).setImageResource(R.drawable.check_yes);
                }
                listener.change();
            }
        });
        return convertView;
    }

    /**
     * Nothing happens until a musicBinder has been set.
     */
    private void play(int position, ImageView play) {
        // There are four cases: playing another track switches to this one, playing this track
        // pauses it, idle on another track starts this one, and idle on this track resumes it.
        if (musicBinder == null) {
            return;
        }
        if (musicBinder.isPlaying()) {
            if (trackList.get(position).getId() != musicBinder.getCurrentMusicId()) {
                musicBinder.stopPlay();
                // Playback starts at this position within the full trackList, so the binder gets
                // the whole album order rather than a single track.
                MusicUtils.playMusic(mContext, position, 0, musicBinder, trackList, albumBean, false);
                // A full refresh is needed so the previously playing row turns back to the play
                // icon.
                this.notifyDataSetChanged();
            } else {
                musicBinder.pausePlay();
                // Pausing only affects this row, so its icon is set directly without a refresh.
                play.setImageResource(R.drawable.btn_ic_play_item);
            }
        } else {
            if (trackList.get(position).getId() != musicBinder.getCurrentMusicId()) {
                MusicUtils.playMusic(mContext, position, 0, musicBinder, trackList, albumBean, false);
            } else {
                musicBinder.autoStart();
            }
            this.notifyDataSetChanged();
            // The album-play click is logged only when playback starts or resumes, not on a switch
            // or a pause.
            TracLog.opClick("story", "storyalbumplay-" + albumBean.id);
        }
    }



    class ViewHolder {
        ImageView coverIv;
        TextView titleTv;
        TextView durationTv;
        ImageView iv_play;
        TextView createdAtTv;
        TextView sizeTv;
        ImageView selected;
    }

    /**
     * Formats seconds as zero-padded minutes and seconds. For example, 125 gives minute 2 and
     * second 5, so the result is "02'05''"; minutes of 100 or more simply print in full.
     */
    private String fomatTime(int time) {
        String dealStr;
        int second = time % 60;
        int minute = time / 60;
        if (minute >= 10) {
            dealStr = minute + "'";
        } else {
            dealStr = "0" + minute + "'";
        }
        if (second >= 10) {
            dealStr += second + "''";
        } else {
            dealStr += "0" + second + "''";
        }
        return dealStr;
    }

    /**
     * change() runs after each checkbox toggle, once selectList already holds the new state.
     */
    public interface ChangeListener{
        void change();
    }
}
