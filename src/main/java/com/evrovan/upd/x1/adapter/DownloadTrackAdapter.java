package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.music.MusicService;

import java.util.List;

/**
 * 选择要下载的故事：每行一个勾选框，勾选结果放在selectedTracks里
 */
public class DownloadTrackAdapter extends BaseAdapter {

    public interface DownloadTrackAdapterListener {
        void onSelectionChanged();
    }

    private LayoutInflater inflater;
    private List<TrackBean> tracks;
    private List<TrackBean> selectedTracks;
    private MusicService.MusicBinder musicBinder;
    private DownloadTrackAdapterListener listener;
    private int progress;

    public DownloadTrackAdapter(Context context, AlbumBean album, List<TrackBean> tracks, List<TrackBean> selectedTracks,
                                MusicService.MusicBinder musicBinder, DownloadTrackAdapterListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.tracks = tracks;
        this.selectedTracks = selectedTracks;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_track, parent, false);
            convertView.findViewById(R.id.itemrowbtn).setVisibility(View.GONE);
        }
        final TrackBean track = tracks.get(position);
        TrackRows.bind(convertView, track, musicBinder, progress);
        ImageView check = (ImageView) convertView.findViewById(R.id.iv_track_check);
        check.setImageResource(selectedTracks.contains(track) ? R.drawable.check_yes : R.drawable.check_no);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTracks.contains(track)) {
                    selectedTracks.remove(track);
                } else {
                    selectedTracks.add(track);
                }
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
        return convertView;
    }
}
