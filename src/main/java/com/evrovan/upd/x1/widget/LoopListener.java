/*
 * Callback that receives the index of the item a LoopView selects.
 */
package com.evrovan.upd.x1.widget;

public interface LoopListener {
    void onItemSelect(int index);
}
