/*
 * An EditText that changes pasting for phone fields. When paste is chosen and the view's tag is
 * the string "phone", the clipboard text is run through PhoneUtils.filterNumber and written back
 * to the clipboard, then the normal paste inserts it. Other menu items, and fields with any other
 * tag, behave as a plain EditText.
 */
package com.evrovan.upd.x1.views;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evrovan.upd.x1.utils.PhoneUtils;

/**
 * tips:
 * 重载paste到輸入框方法，
 * 根據tag是否是phone來確定是手機號還是普通文本類編輯框。
 */
public class EditTextPasteListener extends EditText {

    private static String tag;
    public String pasteStr;
    private final static int ID_PASTE = android.R.id.paste;

    public EditTextPasteListener(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextPasteListener(Context context) {
        super(context);
        init();
    }

    private void init() {
        if (getTag() != null) {
            tag = getTag().toString();
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == ID_PASTE && getTag() != null && getTag().toString().equals("phone")) {
            ClipboardManager clipboard = (ClipboardManager) this.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            //過濾掉特殊字符
            pasteStr = PhoneUtils.filterNumber(clipboard.getText().toString());
            // Because the filtered text is written back to the clipboard, it stays there after
            // this paste as well.
            clipboard.setText(pasteStr);
        }
        return super.onTextContextMenuItem(id);
    }
}
