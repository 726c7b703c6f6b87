package com.evrovan.upd.x1.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Input filters added to an EditText's own filters.
 */
public class EditTextUtil {

    private static void addFilter(EditText editText, InputFilter filter) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }

    private static InputFilter patternFilter(final Pattern allowed) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (allowed.matcher(String.valueOf(c)).matches()) {
                        kept.append(c);
                    }
                }
                return kept.length() == end - start ? null : kept;
            }
        };
    }

    /** Digits only. */
    public static void setAllowNumFilter(EditText editText) {
        addFilter(editText, patternFilter(Pattern.compile("[0-9]")));
    }

    /** Chinese characters, English letters and digits only. */
    public static void setAllowZhEnNumFilter(EditText editText) {
        addFilter(editText, patternFilter(Pattern.compile("[\\u4e00-\\u9fa5a-zA-Z0-9]")));
    }

    /**
     * Drops emoji from typed or pasted text.
     */
    public static class EmojiExcludeFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; ) {
                int cp = Character.codePointAt(source, i);
                int next = i + Character.charCount(cp);
                if (!ImageUtil.containsEmoji(source.subSequence(i, next).toString())) {
                    kept.append(source, i, next);
                }
                i = next;
            }
            return kept.length() == end - start ? null : kept;
        }
    }

    public static void addMaxLengthFilter(EditText editText, int maxLength) {
        addFilter(editText, new InputFilter.LengthFilter(maxLength));
    }
}
