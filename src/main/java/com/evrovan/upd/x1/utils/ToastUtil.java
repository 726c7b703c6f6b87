/*
 * Shows toasts from any caller by sending every variant through one method that builds a new Toast
 * on the UI thread, with optional gravity, custom view and margins. The static mToast holds the
 * one toast this class tracks. Each show first asks for it to be cancelled, then replaces it.
 * Below Android O, each new toast's internal handler is swapped by reflection for a wrapper that
 * catches exceptions thrown while its messages are dispatched, using field handles resolved once
 * in the static block.
 */
package com.evrovan.upd.x1.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;

import java.lang.reflect.Field;

public class ToastUtil {

    public static final String TAG = "ToastUtil";

    /**
     * Last toast shown. It is read and written only inside runnables passed to
     * ThreadUtil.runOnUIThread, and reset to null on cancel.
     */
    private static Toast mToast;

    public static void showShort(String text) {
        LogUtil.d(TAG, "toastShort:" + text);
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * Resolves the string through the application context, so no Activity is needed to call it.
     */
    public static void showShort(@StringRes int resId) {
        String msg = AppContext.getContext().getString(resId);
        LogUtil.d(TAG, "toastShort:" + msg);
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        LogUtil.d(TAG, "toastLong:" + text);
        show(text, Toast.LENGTH_LONG);
    }

    public static void showLong(@StringRes int resId) {
        String msg = AppContext.getContext().getString(resId);
        LogUtil.d(TAG, "toastLong:" + msg);
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(String text, int duration) {
        _show(text, duration);
    }

    private static void _show(String text, int duration) {
        // Defaults: gravity -1 keeps the toast's own placement, a null view keeps the default
        // layout, and zero margins leave margins untouched.
        _show(text, duration, -1, null, 0F, 0F);
    }

    /**
     * Gravity is applied only when positive, the view replaces the default text layout only when
     * non-null, and margins are set only if either is non-zero. Cancellation of the old toast is
     * requested before the new one is created, so mToast ends up holding the new toast.
     */
    @MainThread
    private static void _show(final String text, final int duration, final int gravity, final View view, final float horizontalMargin, final float verticalMargin) {
        /* first, cancel current toast if any */
        toastCancel();
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mToast = Toast.makeText(AppContext.getContext(), text, duration);
                // The handler wrap is applied only below API 26; newer toasts keep their own
                // handler.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    hook(mToast);
                }

                if (gravity > 0) {
                    mToast.setGravity(gravity, 0, 0);
                }

                /* use a custom view if one was given */
                if (view != null) {
                    mToast.setView(view);
                }

                if (horizontalMargin != 0F || verticalMargin != 0F) {
                    mToast.setMargin(horizontalMargin, verticalMargin);
                }
                mToast.show();
            }
        });
    }

    /**
     * Reflective handles to Toast.mTN and its mHandler. If the lookup fails they stay null, hook's
     * exception is swallowed, and the toast shows unwrapped.
     */
    private static Field sField_TN;
    private static Field sField_TN_Handler;

    static {
        try {
            sField_TN = Toast.class.getDeclaredField("mTN");
            sField_TN.setAccessible(true);
            sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
            sField_TN_Handler.setAccessible(true);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Wraps the toast's internal handler so exceptions thrown while dispatching are swallowed.
     */
    private static void hook(Toast toast) {
        try {
            // Replaces the handler in place, so later messages for this toast go through the
            // wrapper. The wrapper is built on the current thread, which is the UI thread when
            // called from _show.
            Object tn = sField_TN.get(toast);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            sField_TN_Handler.set(tn, new SafelyHandlerWrapper(preHandler));
        } catch (Exception e) {
        }
    }

    /**
     * Binds to the looper of the thread that constructs it. super.dispatchMessage runs a message's
     * callback or else handleMessage, which forwards to the original handler; any Exception from
     * that chain is dropped.
     */
    private static class SafelyHandlerWrapper extends Handler {

        private final Handler impl;

        public SafelyHandlerWrapper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                // ignored
            }
        }

        @Override
        public void handleMessage(Message msg) {
            impl.handleMessage(msg);
        }
    }

    public static void toastCenter(String text, int duration) {
        // Bottom-centred with a vertical margin of 0.5, a fraction of the container height, which
        // lifts the toast by half the container height from the bottom.
        _show(text, duration, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, null, 0F, 0.5F);
    }

    @MainThread
    public static void toastCancel() {
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no toast is tracked. Clearing mToast stops a second cancel
                // from touching the same toast.
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
            }
        });
    }

    public static void toastSuccess(String text) {
        toastPrompt(text, R.drawable.ic_finished);
    }

    public static void toastPrompt(final String text, int iconResId) {
        // Inflated with a null parent, so the root layout params are not applied; _show then uses
        // this view as the toast's content.
        View layout = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.toast_custom_layout, null);
        ImageView icon = (ImageView) layout.findViewById(R.id.icon);
        /* set icon */
        if (iconResId != 0) {
            icon.setImageResource(iconResId);
        } else {
            icon.setVisibility(View.GONE);
        }
        TextView message = (TextView) layout.findViewById(R.id.msg);
        message.setText(text);
        // Duration 0 equals Toast.LENGTH_SHORT. The text also goes to makeText, but the visible
        // message comes from the custom view.
        _show(text, 0, Gravity.CENTER, layout, 0F, 0F);
    }
}
