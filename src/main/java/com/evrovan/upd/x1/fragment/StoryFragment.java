/*
 * Shows one page of story albums in a grid, set up from the "Type" and "AlbumList" arguments. Type
 * 257 shows every album with a footer, and 258 adds a header and shows only albums carrying one
 * fixed tag. Type 259 only inflates the page layout and leaves the albums undisplayed. The root
 * view is built once and reused each time the view is recreated. onResume, and any outside caller
 * of updateAlbums, push a list through the handler for the type, which keeps albumList, adapter
 * and gridView in step.
 */
package com.evrovan.upd.x1.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.story.StoryAlbumAdapter;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.utils.LogUtils;
import com.evrovan.upd.x1.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

public class StoryFragment extends Fragment {

    Activity activity;
    private View rootView;
    private LayoutInflater inflater;

    /**
     * 257, 258 or 259. It chooses the layout built in onCreateView and the list handling in
     * updateAlbums.
     */
    private int type;
    private GridViewWithHeaderAndFooter gridView;
    private StoryAlbumAdapter adapter;
    List<AlbumBean> albumList;

    public static StoryFragment newInstance(Bundle args) {
        StoryFragment fragment = new StoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, as newInstance sets them.
        type = getArguments().getInt("Type");
        // The cast is unchecked; the list is kept as given and shown on the next onResume.
        albumList = (List<AlbumBean>) getArguments().getSerializable("AlbumList");
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The root is built only on the first call. Later calls reuse it and detach it from its
        // old parent, because adding a view that still has a parent throws.
        if (rootView == null) {
            switch (type) {
                case 257:
                    rootView = createStoryView();
                    break;
                case 258:
                    rootView = createStoryViewWithHeader();
                    break;
                case 259:
                    rootView = createEverydayView();
                    break;
            }
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("StoryFragment " + type, "onResume()");
        // The view is repainted from albumList on every resume. For type 258, albumList already
        // holds the filtered list, and filtering it again gives the same albums.
        updateAlbums(albumList);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d("StoryFragment " + type, "onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("StoryFragment " + type, "onDestroy()");
    }

    /**
     * Type 257 gets a grid with a footer only. Item clicks go to StoryItemClickListener, which
     * receives this fragment.
     */
    private View createStoryView() {
        rootView = inflater.inflate(R.layout.page_story, null);
        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gv_story);
        View footerView = inflater.inflate(R.layout.footer_story_src, null);
        gridView.addFooterView(footerView);
        gridView.setOnItemClickListener(new StoryItemClickListener(this));
        return rootView;
    }

    /**
     * Type 258 gets the same grid with a header added. Its clicks go to StoryHeaderClickListener.
     */
    private View createStoryViewWithHeader() {
        rootView = inflater.inflate(R.layout.page_story, null);
        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gv_story);
        View footerView = inflater.inflate(R.layout.footer_story_src, null);
        View headerView = inflater.inflate(R.layout.header_story_src, null);
        gridView.addFooterView(footerView);
        gridView.addHeaderView(headerView);
        gridView.setOnItemClickListener(new StoryHeaderClickListener(this));
        return rootView;
    }

    /**
     * Type 259 leaves gridView null, so only handlers that do not touch the grid can run for it.
     */
    private View createEverydayView() {
        rootView = inflater.inflate(R.layout.page_story, null);

        return rootView;
    }

    public void updateAlbums(List<AlbumBean> albumList) {
        switch (type) {
            case 257:
                showAlbums(albumList);
                break;
            case 258:
                filterAlbumsByTag(albumList);
                break;
            case 259:
                showEmptyAlbums(albumList);
                break;
        }
    }

    public void showAlbums(List<AlbumBean> albumList) {
        if (albumList == null || albumList.size() <= 0) return;
        // The check compares references, so the same list object with changed contents only
        // notifies the adapter.
        boolean listChanged = this.albumList != albumList;
        this.albumList = albumList;
        // The adapter is created on the first non-empty list or a different list; otherwise it is
        // only notified.
        if (adapter == null || listChanged) {
            adapter = new StoryAlbumAdapter(activity, albumList);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void showEmptyAlbums(List<AlbumBean> albumList) {

    }

    /**
     * Keeps, in order, each album that has at least one tag equal to the fixed string; the break
     * adds an album only once even if the tag repeats. Example: A with tags [x, that tag], B with
     * null tags and C with [] give [A]. A null list, or one with no match, leaves the grid
     * unchanged.
     */
    private void filterAlbumsByTag(List<AlbumBean> albumList) {
        List<AlbumBean> filteredList = null;
        if (albumList != null) {
            filteredList = new ArrayList<>();
            for (AlbumBean album : albumList) {
                if (album.tags != null && album.tags.length > 0) {
                    String[] tags = album.tags;
                    for (String tag : tags) {
                        if (tag.equals("糖猫专区")) {
                            filteredList.add(album);
                            break;
                        }
                    }
                }
            }
        }
        if (filteredList != null && filteredList.size() > 0) {
            // filteredList is always a fresh list here, so each call with a match builds a new
            // adapter.
            boolean listChanged = this.albumList != filteredList;
            this.albumList = filteredList;
            if (adapter == null || listChanged) {
                adapter = new StoryAlbumAdapter(activity, this.albumList);
                gridView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
