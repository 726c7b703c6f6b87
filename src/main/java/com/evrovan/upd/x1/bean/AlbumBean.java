package com.evrovan.upd.x1.bean;

import android.text.TextUtils;

import com.evrovan.upd.x1.utils.LocalVariable;

import java.io.Serializable;
import java.util.List;

/**
 * 故事专辑
 */
public class AlbumBean implements Serializable {

    public long id;
    public String title;
    public String intro;
    public String cover_url_small;
    public String cover_url_middle;
    public String cover_url_large;
    public String bg_image_m_url;
    public long last_uptrack_at;
    public int tracks_count;
    public int album_type;
    public String[] tags;
    public List<TrackBean> tracks;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * download_album的一行：_id,userid,title,intro,cover_url_small,cover_url_middle,cover_url_large,
     * last_uptrack_at,tracks_count,tags
     */
    public String[] toArrayForInsert() {
        return new String[]{id + "", LocalVariable.getInstance().getLocalUserId(), title, intro,
                cover_url_small, cover_url_middle, cover_url_large, last_uptrack_at + "", tracks_count + "",
                tags == null ? "" : TextUtils.join(",", tags)};
    }
}
