package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.music.MusicService;

import java.util.List;

/**
 * 已下载到本地的故事：标题、时长与播放进度，右侧按钮播放这一首
 */
public class LocalTrackAdapter extends BaseAdapter {

    public interface LocalTrackAdapterListener {
        void onItemPlay(int position);
    }

    private LayoutInflater inflater;
    private List<TrackBean> tracks;
    private MusicService.MusicBinder musicBinder;
    private LocalTrackAdapterListener listener;
    private int progress;

    public LocalTrackAdapter(Context context, AlbumBean album, List<TrackBean> tracks, MusicService.MusicBinder musicBinder,
                             LocalTrackAdapterListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.tracks = tracks;
        this.musicBinder = musicBinder;
        this.listener = listener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_track, parent, false);
            convertView.findViewById(R.id.iv_track_check).setVisibility(View.GONE);
        }
        TrackBean track = tracks.get(position);
        TrackRows.bind(convertView, track, musicBinder, progress);
        convertView.findViewById(R.id.itemrowbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemPlay(position);
                }
            }
        });
        return convertView;
    }
}
