/*
 * Shows a list of image folders (ImageBucket) and hands the folder the user taps to the host
 * activity. onCreate reads the list and the video flag from the arguments and builds the
 * ImageBucketAdapter. onCreateView then puts that adapter on the ListView, so onCreate must run
 * first. A tap on a row passes the bucket at that position to ChooseListener.onFoldChoose. The
 * host activity is the listener: onAttach sets it and onDetach clears it.
 */
package com.evrovan.upd.x1.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.gallery.ImageBucket;
import com.evrovan.upd.x1.gallery.ImageBucketAdapter;

import java.io.Serializable;
import java.util.List;

public class PhotoFoldFragment extends Fragment {

    private static final String KEY_FOLD_DATA = "key_data";
    private static final String KEY_VIDEO_FLAG = "key_video_flag";

    private ImageBucketAdapter adapter;
    private ListView listView;
    private List<ImageBucket> dataList;
    private PhotoGridFragment.ChooseListener listener;

    /**
     * The list goes into the arguments, so its runtime type must implement Serializable or the
     * cast throws ClassCastException. videoFlag is kept in the arguments, so each instance uses
     * its own value.
     */
    public static Fragment newInstance(List<ImageBucket> lists,boolean videoFlag) {
        PhotoFoldFragment fragment = new PhotoFoldFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_FOLD_DATA, (Serializable) lists);
        bundle.putBoolean(KEY_VIDEO_FLAG, videoFlag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement PhotoGridFragment.ChooseListener, or this cast throws
        // ClassCastException when the fragment attaches.
        listener = (PhotoGridFragment.ChooseListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here, before onCreateView, so it already exists when the ListView
        // is given it.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated with no parent, so it is not attached here; the framework adds the
        // returned view to the container.
        View view = inflater.inflate(R.layout.fragment_photo_fold, null);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The position indexes dataList directly, because the adapter was built from that same
            // list; the listener is null after onDetach.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 点击某个相册进入相册 看到所有图片data；
                listener.onFoldChoose(dataList.get(position));
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void initData() {
        // Arguments are present whenever the fragment is made through newInstance; after
        // recreation the list comes back from the saved arguments.
        dataList = (List<ImageBucket>) getArguments().getSerializable(KEY_FOLD_DATA);
        adapter = new ImageBucketAdapter(getActivity(), dataList,getArguments().getBoolean(KEY_VIDEO_FLAG));
    }
}
