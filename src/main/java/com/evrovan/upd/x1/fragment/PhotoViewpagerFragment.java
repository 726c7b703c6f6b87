/*
 * Holds a list of ImageItem and a position, both passed through the arguments. onCreate gets the
 * shared ImageLoader and reads both values into fields. onCreateView inflates the
 * fragment_photo_grid layout and returns it as it is.
 */
package com.evrovan.upd.x1.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.gallery.ImageItem;

import java.io.Serializable;
import java.util.List;

public class PhotoViewpagerFragment extends Fragment {


    private List<ImageItem> dataList;
    private int position;
    private ImageLoader imageLoader;

    public static PhotoViewpagerFragment newInstance(List<ImageItem> dataList, int position) {
        PhotoViewpagerFragment fragment = new PhotoViewpagerFragment();
        Bundle bundle = new Bundle();
        // The list's runtime type must implement Serializable, or this cast throws
        // ClassCastException.
        bundle.putSerializable("image_list", (Serializable) dataList);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        initData();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        Bundle bundle = getArguments();
        dataList = (List<ImageItem>) bundle.getSerializable("image_list");
        // getInt returns 0 when the "position" key is absent.
        position = bundle.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_grid, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
