package com.evrovan.upd.x1.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Builds a plain dialog around a custom view, optionally as wide as the screen.
 */
public class DialogUtil {

    public static Builder newDialogBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private View customView;
        private boolean matchHorizontalParent;
        private boolean canceledOnTouchOutside = true;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setMatchHorizontalParent() {
            matchHorizontalParent = true;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public Dialog build() {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (customView != null) {
                dialog.setContentView(customView);
            }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            if (matchHorizontalParent && dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
