/*
 * A callback with one method that takes a parse status flag and a frame index.
 */
package com.evrovan.upd.x1.views;

public interface GifAction {
    void parseOk(boolean parseStatus, int frameIndex);
}
