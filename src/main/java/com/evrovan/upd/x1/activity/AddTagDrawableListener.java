package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.imageprocess.DrawableEventListener;
import com.evrovan.upd.x1.imageprocess.LabelView;

/**
 * A tap on a label of the tagging screen removes that label.
 */
class AddTagDrawableListener implements DrawableEventListener {

    private final AddTagActivity activity;

    AddTagDrawableListener(AddTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(LabelView label) {
        AddTagActivity.removeLabelView(activity.imageOverlay, activity.tagLayout, label);
        activity.labelViews.remove(label);
    }
}
