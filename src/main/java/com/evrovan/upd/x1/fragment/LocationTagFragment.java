package com.evrovan.upd.x1.fragment;

import com.evrovan.upd.x1.imageprocess.TagItem;

/**
 * Entry of a place tag.
 */
public class LocationTagFragment extends TextTagFragment {

    @Override
    protected int getTagType() {
        return TagItem.TYPE_LOCATION;
    }
}
