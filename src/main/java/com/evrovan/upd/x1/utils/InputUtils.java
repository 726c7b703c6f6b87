package com.evrovan.upd.x1.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Text watchers for input forms.
 */
public class InputUtils {

    /**
     * Watches editText: its text is cut to lengths[0] characters, the error view hides on each
     * change, and the buttons can be tapped only while every input holds at least lengths[1]
     * characters (lengths[0] when only one length is given).
     */
    public static TextWatcher createTextWatcher(final EditText editText, final EditText[] inputs,
                                                final TextView[] buttons, final TextView errorView,
                                                final int... lengths) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > lengths[0]) {
                    s.delete(lengths[0], s.length());
                }
                errorView.setVisibility(View.INVISIBLE);
                int min = lengths.length > 1 ? lengths[1] : lengths[0];
                boolean filled = true;
                for (EditText input : inputs) {
                    if (input.getText().length() < min) {
                        filled = false;
                    }
                }
                for (TextView button : buttons) {
                    button.setClickable(filled);
                }
            }
        };
    }
}
