/*
 * Callbacks for moving, flagging and swiping items by position.
 */
package com.evrovan.upd.x1.adapter;

public interface OnItemTouchListener {
    void onMove(int from, int to);

    void movementFlags(int from);

    void onSwiped(int from);
}
