package com.evrovan.upd.x1.fragment;

/**
 * The host of a tag-entry fragment: a tag was entered, or the entry was cancelled.
 */
public interface OnTagFragmentInteractionListener {
    void onTagAdded(String tag, int tagType);

    void onTagCancelled();
}
