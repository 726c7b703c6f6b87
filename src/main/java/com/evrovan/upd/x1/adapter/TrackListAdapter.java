package com.evrovan.upd.x1.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.dialog.StorySendDialog;
import com.evrovan.upd.x1.music.MusicService;

import java.util.List;

/**
 * 故事列表：标题、时长（正在播放的一首显示进度），右侧按钮发送到手表
 */
public class TrackListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private AlbumBean album;
    private List<TrackBean> tracks;
    private MusicService.MusicBinder musicBinder;
    private LinearLayout sendLayout;
    private int progress;

    public TrackListAdapter(Context context, AlbumBean album, List<TrackBean> tracks, MusicService.MusicBinder musicBinder) {
        this(context, tracks, LayoutInflater.from(context), musicBinder);
        this.album = album;
    }

    public TrackListAdapter(Context context, List<TrackBean> tracks, LayoutInflater inflater, MusicService.MusicBinder musicBinder) {
        this.context = context;
        this.tracks = tracks;
        this.inflater = inflater;
        this.musicBinder = musicBinder;
    }

    public void setSendLayout(LinearLayout sendLayout) {
        this.sendLayout = sendLayout;
    }

    /**
     * 当前播放的进度（毫秒）
     */
    public void setProgress(int progress) {
        this.progress = progress;
        notifyDataSetChanged();
    }

    public void updateProgress(int progress) {
        setProgress(progress);
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_track, parent, false);
            convertView.findViewById(R.id.iv_track_check).setVisibility(View.GONE);
        }
        final TrackBean track = tracks.get(position);
        TrackRows.bind(convertView, track, musicBinder, progress);
        View send = convertView.findViewById(R.id.itemrowbtn);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (track.album == null) {
                    track.album = album;
                }
                StorySendDialog.sendToTimoDialog(context, track);
            }
        });
        return convertView;
    }
}
