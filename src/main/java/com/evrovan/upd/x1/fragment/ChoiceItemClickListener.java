package com.evrovan.upd.x1.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click on a row of the choice list picks that row and returns it to the caller.
 */
class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
    private final TimoSetSaveTrfcSaveListFgment fragment;

    ChoiceItemClickListener(TimoSetSaveTrfcSaveListFgment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.selectedIndex = position;
        fragment.adapter.notifyDataSetChanged();
        fragment.back();
    }
}
