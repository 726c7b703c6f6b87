/*
 * Binds an album's tracks to rows of a download list. Each row offers play/pause, a single-track
 * download button, and a send button shown only under a permission check. Download state is read
 * from the DownloadManager singleton on each bind and sets both the icon beside the duration and
 * whether the download button shows. Tapping download checks the network and asks for confirmation
 * unless on Wi-Fi or DownloadManager.isWork() is true, then queues just that track under the
 * album. Playback goes through the MusicBinder, where play() switches, pauses or resumes and
 * refreshes rows so the playing track shows the stop icon.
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
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.dialog.StorySendDialog;
import com.evrovan.upd.x1.download.DownloadManager;
import com.evrovan.upd.x1.download.DownloadTask;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.music.MusicUtils;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TrackDownloadAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<TrackBean> trackList;
    private MusicService.MusicBinder musicBinder;
    private AlbumBean albumBean;
    private ImageLoader imageLoader;
    private int currentPosition;
    private ChangeListener listener;
    private boolean isExlusive;

    /**
     * albumBean must not be null because its tags are read here; the binder can be replaced later
     * through setMusicBinder.
     */
    public TrackDownloadAdapter(Context context, AlbumBean albumBean, List<TrackBean> trackList, MusicService.MusicBinder musicBinder, ChangeListener listener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.trackList = trackList;
        this.albumBean = albumBean;
        this.musicBinder = musicBinder;
        this.listener = listener;
        this.imageLoader = ImageLoader.getInstance();
        this.isExlusive = false;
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
        // Ids are positions, not track ids, so they shift when tracks before a row are removed.
        return position;
    }

    public void setMusicBinder(MusicService.MusicBinder musicBinder){
        this.musicBinder = musicBinder;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TrackBean bean = trackList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Child views are looked up once per new row and kept in a ViewHolder tag for reuse.
            convertView = mInflater.inflate(R.layout.item_track_download, null);
            holder = new ViewHolder();
            holder.coverIv = (ImageView) convertView.findViewById(R.id.iv_track_cover);
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_track_title);
            holder.durationTv = (TextView) convertView.findViewById(R.id.tv_track_duration);
            holder.downloadBtn = (ImageView) convertView.findViewById(R.id.iv_track_download);
            holder.sendBtn = (ImageView) convertView.findViewById(R.id.iv_track_send);
            holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
            holder.createdAtTv = (TextView) convertView.findViewById(R.id.tv_time_update);
            holder.deleteBtn = (ImageView) convertView.findViewById(R.id.iv_track_delete);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Titles over 20 characters are cut. A 25-character title shows its first 20 characters
        // plus "...", while one of exactly 20 is shown whole.
        if (bean.title.length() > 20) {
            String str = bean.title.substring(0, 20) + "...";
            holder.titleTv.setText(str);
        } else {
            holder.titleTv.setText(bean.title);
        }
        // The send button shows only when FamilyUtils.hasTimoOverT2() is true and the manage
        // permission for the local permission equals "1"; otherwise it is removed from layout.
        if(FamilyUtils.hasTimoOverT2() && LocalVariable.getInstance().getManagePermission(LocalVariable.getInstance().getLocalPermission()).equals("1")){
            holder.sendBtn.setVisibility(View.VISIBLE);
        }else{
            holder.sendBtn.setVisibility(View.GONE);
        }

        // Size comes from play_size_32, formatted by Utils.getSize.
        holder.tv_size.setText(Utils.getSize(bean.play_size_32));

        Drawable drawable = null;
        DownloadTask task = DownloadManager.getInstance().getDownloadTask(bean.id);
        //初始显示
        if(task == null){
            holder.downloadBtn.setVisibility(View.VISIBLE);
            holder.downloadBtn.setEnabled(true);
            drawable = mContext.getResources().getDrawable(R.drawable.ic_download);
        }else{
            switch (task.status){
                case DownloadTask.STATUS_DOWNLOADING:
                    holder.downloadBtn.setVisibility(View.GONE);
                    drawable = mContext.getResources().getDrawable(R.drawable.ic_load);
                    break;
                case DownloadTask.STATUS_DOWNLOAD_FAILED:
                    holder.downloadBtn.setVisibility(View.VISIBLE);
                    drawable = mContext.getResources().getDrawable(R.drawable.ic_download);
                    break;
                case DownloadTask.STATUS_DOWNLOAD_PAUSED:
                    holder.downloadBtn.setVisibility(View.VISIBLE);
                    drawable = mContext.getResources().getDrawable(R.drawable.ic_stop02);
                    break;
                case DownloadTask.STATUS_DOWNLOAD_WAITING:
                    holder.downloadBtn.setVisibility(View.GONE);
                    drawable = mContext.getResources().getDrawable(R.drawable.ic_time);
                    break;
                case DownloadTask.STATUS_DOWNLOADED:
                    holder.downloadBtn.setVisibility(View.GONE);
                    drawable = mContext.getResources().getDrawable(R.drawable.ic_complete);
                    break;
            }
        }
        // setCompoundDrawables only draws within bounds already set, so the drawable's minimum
        // size is applied first.
        drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.durationTv.setCompoundDrawables(drawable, null, null, null);

        // A non-empty middle cover URL loads with 10dp rounded corners and the default story image
        // as placeholder; an empty or null URL shows that image directly.
        if(!TextUtils.isEmpty(bean.cover_url_middle)) {
            Uri uri = Uri.parse(bean.cover_url_middle);
             com.evrovan.upd.x1.imageprocess.ImageLoader.showRounderImage(mContext,holder.coverIv,uri,R.drawable.story_default, DensityUtil.dip2px(10f));
        } else {
            holder.coverIv.setImageResource(R.drawable.story_default);
        }
        holder.durationTv.setText(fomatTime(bean.duration));
        holder.createdAtTv.setText(TimestampUtils.getDateString(bean.created_at));
        // Only the row of the track the binder is currently playing shows the stop icon.
        if (musicBinder != null && musicBinder.isPlaying() && musicBinder.getCurrentMusicId() == bean.id) {
            holder.iv_play.setImageResource(R.drawable.btn_ic_stop_item);
        } else {
            holder.iv_play.setImageResource(R.drawable.btn_ic_play_item);
        }
        holder.deleteBtn.setVisibility(View.GONE);
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
                    @Override
                    public void ok() {
                        if (trackList.size() == 1){
                            DownloadManager.getInstance().deleteTrack(bean, true);
                        } else {
                            DownloadManager.getInstance().deleteTrack(bean, false);
                        }
                        if (musicBinder.isPlaying()) {
                            if (musicBinder.getCurrentMusicId() == bean.id) {
                                musicBinder.delStop();
                            } else {
                                musicBinder.initData(trackList, albumBean);
                            }
                        }
                        trackList.remove(position);
                        notifyDataSetChanged();
                        listener.delete();
                    }

                    @Override
                    public void cancel() {

                    }
                };
                CommonDialog.showTwoListenerDialog(mContext, "确定要删除选中的内容吗？", "取消", "确定", callBack);
            }
        });

        holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the tap ends at a short toast, before any dialog or queueing.
                if (!NetUtils.hasNet()) {
                    ToastUtil.showShort("网络异常");
                    return;
                }
                // Wi-Fi, or isWork() returning true, queues at once; any other connection first
                // asks for confirmation, and cancelling does nothing.
                if (NetUtils.isWifi() || DownloadManager.getInstance().isWork()) {
                    download();
                }else{
                    CommonDialog.showDownloadDialog(mContext, new CommonDialog.CallBack() {
                        @Override
                        public void ok() {
                            download();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }
            }

            // Wraps this single bean in a new list so the album-wide downloadAll call queues just
            // this track under albumBean.
            private void download(){
                List<TrackBean> list = new ArrayList<TrackBean>();
                list.add(bean);
                DownloadManager.getInstance().downloadAll(albumBean, list);
            }
        });

        holder.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the send dialog for this row's track.
                sendDialog(bean);
            }
        });

        final ImageView play = holder.iv_play;
        holder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(position, play);
            }
        });

        return convertView;
    }

    /**
     * There are four cases: playing another track switches to this one, playing this track pauses
     * it, idle on another track starts it, and idle on this track resumes it.
     */
    private void play(int position, ImageView play){
        if (musicBinder.isPlaying()) {
            if (trackList.get(position).getId() != musicBinder.getCurrentMusicId()) {
                musicBinder.stopPlay();
                // Playback starts at this position within the full trackList, so later tracks
                // follow in album order.
                MusicUtils.playMusic(mContext, position, 0, musicBinder, trackList, albumBean, false);
                // A full refresh turns the previously playing row back to the play icon.
                this.notifyDataSetChanged();
            } else {
                musicBinder.pausePlay();
                // Pausing only changes this row, so its icon is set directly without a refresh.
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
            // or pause.
            TracLog.opClick("story", "storyalbumplay-" + albumBean.id);
        }
    }

    private void sendDialog(TrackBean trackBean){
        StorySendDialog.sendToTimoDialog(mContext, trackBean);
    }


    class ViewHolder {
        ImageView coverIv;
        TextView titleTv;
        TextView durationTv;
        ImageView downloadBtn;
        ImageView sendBtn;
        ImageView iv_play;
        TextView createdAtTv;
        ImageView deleteBtn;
        TextView tv_size;
    }

    /**
     * Formats seconds as zero-padded minutes and seconds. For example, 754 gives minute 12 and
     * second 34, so "12'34''", and 59 gives "00'59''".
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

    public interface ChangeListener {
        void delete();
    }
}
