package com.evrovan.upd.x1.imageprocess;

/**
 * Taps on the labels laid over the picture.
 */
public interface DrawableEventListener {
    void onClick(LabelView label);
}
