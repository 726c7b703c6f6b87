/*
 * Callback that reports a clicked item by its position.
 */
package com.evrovan.upd.x1.adapter;

public interface OnItemClickListener {
    void onItemClick(int position);
}
