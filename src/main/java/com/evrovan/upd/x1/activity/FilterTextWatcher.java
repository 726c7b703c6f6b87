package com.evrovan.upd.x1.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the contact list of PhoneContactActivity by the typed text.
 */
class FilterTextWatcher implements TextWatcher {
    private final PhoneContactActivity activity;

    FilterTextWatcher(PhoneContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity.contacts != null) {
            PhoneContactActivity.filterContacts(activity, s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
