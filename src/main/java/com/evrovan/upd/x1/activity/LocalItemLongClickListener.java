package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 长按进入批量删除
 */
class LocalItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final TrackLocalActivity activity;

    LocalItemLongClickListener(TrackLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, TrackLocalDeleteActivity.class);
        intent.putExtra("AlbumBean", activity.album);
        activity.startActivityForResult(intent, 11);
        return true;
    }
}
