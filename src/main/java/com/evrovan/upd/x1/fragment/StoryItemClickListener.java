package com.evrovan.upd.x1.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the album a StoryFragment grid cell shows. Footer cells (positions past the list) open
 * nothing.
 */
public class StoryItemClickListener implements AdapterView.OnItemClickListener {
    private final StoryFragment fragment;

    public StoryItemClickListener(StoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.albumList == null || position >= fragment.albumList.size()) {
            return;
        }
        Bundle b = new Bundle();
        b.putSerializable("AlbumBean", fragment.albumList.get(position));
        EasyPageManager.storyalbum.showMyPage(fragment.activity, b);
    }
}
