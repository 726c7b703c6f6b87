package com.evrovan.upd.x1.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * The custom role dialog's OK button can be tapped only while the name field holds text.
 */
public class NameTextWatcher implements TextWatcher {
    private final RelationShipActivity activity;
    private final TextView okButton;

    public NameTextWatcher(RelationShipActivity activity, TextView okButton) {
        this.activity = activity;
        this.okButton = okButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        okButton.setClickable(s.toString().trim().length() > 0);
    }
}
