/*
 * Binds story tracks to rows showing date, duration, size, a shortened title and a cover, with
 * buttons to play, send and open the track's album. Play state is read from a MusicService binder
 * each time a row is bound. The binder may be absent at construction and supplied later through
 * setMusicBinder. After a playback change the adapter calls notifyDataSetChanged so every row's
 * icon is redrawn. Click handlers are rebound on each getView so recycled rows act on their
 * current track.
 */
package com.evrovan.upd.x1.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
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
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.dialog.StorySendDialog;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.music.MusicUtils;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EverydayStoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<TrackBean> mTracks;
    private LayoutInflater mInflater;
    /**
     * May be null; until set, rows show the play icon and the play button does nothing.
     */
    private MusicService.MusicBinder musicBinder;
    private ImageLoader iloader;
    private int currentPosition;

    static class ViewHolder {
        ImageView album;
        ImageView play;
        TextView name;
        TextView time;
        TextView size;
        TextView length;
        ImageView icon;
        ImageView send;
        View emptyleft;
    }

    public EverydayStoryAdapter(Context context, List<TrackBean> list, LayoutInflater inflater, MusicService.MusicBinder binder) {
        mContext = context;
        musicBinder = binder;
        mTracks = list;
        mInflater = inflater;
        iloader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // The adapter keeps the caller's list reference, which must be non-null; changes to it
        // show after notifyDataSetChanged.
        return mTracks.size();
    }

    @Override
    public Object getItem(int position) {
        return mTracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.story_track_item_fragment, null);
            holder = new ViewHolder();
            holder.emptyleft = convertView.findViewById(R.id.view_empty);
            holder.time = (TextView) convertView.findViewById(R.id.tv_date);
            holder.album = (ImageView) convertView.findViewById(R.id.btn_enter);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_album_icon);
            holder.play = (ImageView) convertView.findViewById(R.id.btn_play);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.length = (TextView) convertView.findViewById(R.id.tv_length);
            holder.size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.send = (ImageView) convertView.findViewById(R.id.btn_send);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TrackBean bean = mTracks.get(position);

        holder.emptyleft.setVisibility(View.VISIBLE);
        holder.time.setText(TimestampUtils.getDateStr(bean.pat));
        holder.length.setText(Utils.fomatTime(bean.duration));
        // Titles over 26 characters are cut to their first 26 plus an ellipsis, so a 30-character
        // title shows as 29 characters.
        if (bean.title.length() > 26) {
            String title = bean.title.substring(0, 26) + "...";
            holder.name.setText(title);
        } else {
            holder.name.setText(bean.title);
        }
        holder.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StorySendDialog.sendToTimoDialog(mContext, bean);
            }
        });
        holder.size.setText(Utils.getSize(bean.amr_size));

        // The stop icon appears only on the row whose id matches the binder's current track while
        // it plays; a paused track shows play.
        if (musicBinder != null && musicBinder.isPlaying() && musicBinder.getCurrentMusicId() == bean.id) {
            holder.play.setImageResource(R.drawable.btn_ic_stop_item);
        } else {
            holder.play.setImageResource(R.drawable.btn_ic_play_item);
        }
        // The send button shows only when hasTimoOverT2 is true and the manage permission derived
        // from the local permission equals "1".
        if (FamilyUtils.hasTimoOverT2() && LocalVariable.getInstance().getManagePermission(LocalVariable.getInstance().getLocalPermission()).equals("1")) {
            holder.send.setVisibility(View.VISIBLE);
        } else {
            holder.send.setVisibility(View.GONE);
        }
        // Captured so pausing can change this row's own icon without redrawing the list.
        final ImageView play = holder.play;
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(position, play);
            }
        });
        holder.album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album page receives bean.album as a serializable extra under AlbumBean;
                // mContext must be an Activity.
                TracLog.opClick("story", "storyopenalbum-" + bean.albumId);
                Bundle bundle = new Bundle();
                bundle.putSerializable("AlbumBean", bean.album);
                EasyPageManager.storyalbum.showMyPage((Activity) mContext, bundle);
            }
        });

        if (!TextUtils.isEmpty(bean.cover_url_large)) {
            Uri uri = Uri.parse(bean.cover_url_large);
            // Loads through the app's image loader with corners rounded by 10dp converted to
            // pixels and the default story image as placeholder.
            com.evrovan.upd.x1.imageprocess.ImageLoader.newBuilder().targetImageView(holder.icon).uri(uri).roundedCorner(DensityUtil.dip2px(10.0F)).placeHolder(R.drawable.story_default).build().load();
        } else {
            // Clearing any Glide request on the recycled view keeps an earlier row's cover from
            // landing after the default image is set.
            com.bumptech.glide.Glide.with(mContext).clear(holder.icon);
            holder.icon.setImageResource(R.drawable.story_default);
        }

        return convertView;
    }

    /**
     * Toggles playback for one row. Nothing happens until a musicBinder has been set.
     */
    private void play(int position, ImageView img) {
        if (musicBinder == null) {
            return;
        }
        TrackBean material = mTracks.get(position);
        if (musicBinder.isPlaying()) {
            // Another track is playing: stop it, start a one-track list holding this row's track
            // at index 0, then redraw so the old row loses its stop icon.
            if (mTracks.get(position).getId() != musicBinder.getCurrentMusicId()) {
                musicBinder.stopPlay();
                List<TrackBean> list = new ArrayList<TrackBean>();
                list.add(mTracks.get(position));
                MusicUtils.playMusic(mContext, 0, 0, musicBinder, list, material.album, false);
                notifyDataSetChanged();
            } else {
                // Same track playing: pause and swap only this row's icon, with no full redraw.
                musicBinder.pausePlay();
                img.setImageResource(R.drawable.btn_ic_play_item);
            }
        } else {
            // Nothing playing: a different track starts fresh, while the binder's current track
            // resumes through autoStart; both paths redraw the rows.
            if (mTracks.get(position).getId() != musicBinder.getCurrentMusicId()) {
                List<TrackBean> list = new ArrayList<TrackBean>();
                list.add(mTracks.get(position));
                MusicUtils.playMusic(mContext, 0, 0, musicBinder, list, material.album, false);
            } else {
                musicBinder.autoStart();
            }
            notifyDataSetChanged();
        }
        // Logs the track's album id, so material.album must be non-null here.
        TracLog.opClick("story", "storyalbumplay-" + material.album.id);
    }

    /**
     * Call once the service binder is available; rows pick it up on the next redraw.
     */
    public void setMusicBinder(MusicService.MusicBinder musicBinder) {
        this.musicBinder = musicBinder;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }
}
