package com.evrovan.upd.x1.adapter;

import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.music.MusicService;

import java.util.Locale;

/**
 * 故事列表行的共用显示：是否为当前播放的一首，时长文字
 */
final class TrackRows {

    /**
     * 一行 item_track：标题、时长（当前一首为“进度/时长”），正在播放时显示圆点
     */
    static void bind(View row, TrackBean track, MusicService.MusicBinder binder, int progress) {
        boolean current = isCurrent(binder, track);
        ((TextView) row.findViewById(R.id.itemtitle)).setText(track.title);
        ((TextView) row.findViewById(R.id.itemdate)).setText(timeText(track, current, progress));
        row.findViewById(R.id.doticon).setVisibility(current && binder.isPlaying() ? View.VISIBLE : View.INVISIBLE);
    }

    private static boolean isCurrent(MusicService.MusicBinder binder, TrackBean track) {
        return binder != null && binder.getCurrentMusicId() == track.id;
    }

    /**
     * duration为秒，progress为毫秒；当前一首显示“进度/时长”，例如 01:05/03:20
     */
    private static String timeText(TrackBean track, boolean current, int progress) {
        String total = mmss(track.duration);
        if (current && progress > 0) {
            return mmss(progress / 1000) + "/" + total;
        }
        return total;
    }

    private static String mmss(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
