/*
 * Shows toasts and builds text watchers that enable or disable a set of buttons based on form
 * input. Most toast helpers post a Runnable to a Handler on the main Looper, so callers may be on
 * any thread, and they place the toast using an offset taken from the default display height. The
 * watcher factories create inner-class instances through the shared ViewUtils instance, because an
 * inner class needs an enclosing object. Each watcher updates an error label as text changes,
 * trims its own field to a length limit, and turns the buttons on only when the watched text is
 * longer than a minimum and every listed field has text.
 */
package com.evrovan.upd.x1.videocall.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.utils.LogUtil;

public class ViewUtils {

    public static String TAG = "ViewUtils";

    /**
     * Bound to the main Looper, so work posted here runs on the UI thread whatever thread called
     * the helper.
     */
    private static Handler mUiHander = new Handler(Looper.getMainLooper());

    public static final int toastOffsetY = 40;

    /**
     * Enclosing object for the inner watcher classes; it is created lazily by getInstance.
     */
    private static ViewUtils mInstance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ViewUtils getInstance() {
        if (null == mInstance) {
            mInstance = new ViewUtils();
        }
        return mInstance;
    }

    /**
     * Leaves minLength at 0, so the buttons need at least one character in the watched text.
     */
    public static EditTextListener getNewEditTextListener(EditText mSelf, EditText[] mEt,
            TextView[] mBtn, TextView mError, int mLimit) {
        ViewUtils mMvcUtils = ViewUtils.getInstance();
        return mMvcUtils.new EditTextListener(mSelf, mEt, mBtn, mError, mLimit);
    }

    public static EditTextListener getNewEditTextListener(EditText mSelf, EditText[] mEt,
            TextView[] mBtn, TextView mError, int mLimit, int minLength) {
        ViewUtils mMvcUtils = ViewUtils.getInstance();
        return mMvcUtils.new EditTextListener(mSelf, mEt, mBtn, mError, mLimit, minLength);
    }

    /**
     * Builds the variant that writes a prompt into the error label and dims disabled buttons.
     */
    public static EditTextListenerForMain getNewEditTextListenerForMain(EditText mSelf, EditText[] mEt,
            TextView[] mBtn, TextView mError, int mLimit, int minLength) {
        ViewUtils mMvcUtils = ViewUtils.getInstance();
        return mMvcUtils.new EditTextListenerForMain(mSelf, mEt, mBtn, mError, mLimit, minLength);
    }


    /**
     * Returns one eighth of the default display height in pixels, or 0 if the height is not
     * positive; for example, 1920 gives 240.
     */
    public static final int getToastOffsetY() {
        int mDisplayHeight = 0;
        WindowManager mWindowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        mDisplayHeight = mDisplay.getHeight();
        if (mDisplayHeight > 0) {
            return mDisplayHeight / 8;
        }
        return 0;
    }

    /**
     * Uses one sixth instead of one eighth, which raises landscape toasts further; for example, a
     * height of 1080 gives 180.
     */
    public static final int getToastOffsetY_LandScape() {
        int mDisplayHeight = 0;
        WindowManager mWindowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        mDisplayHeight = mDisplay.getHeight();
        if (mDisplayHeight > 0) {
            return mDisplayHeight / 6;
        }
        return 0;
    }

    /**
     * Short toast anchored to the bottom, using the application context and the portrait offset.
     */
    public static void showToast(String toast) {
        showToast(toast, 0, getToastOffsetY());
    }

    /**
     * showToast in different position
     * 
     * @param activity
     * @param toast
     */
    public static void showToast(Activity activity, String toast) {
        // A null activity shows nothing and logs nothing.
        if (null == activity) {
            return;
        }
        // Only the sensor-landscape requested orientation selects the 1/6 offset. Every other
        // requested value, fixed landscape included, uses the 1/8 offset.
        if (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == activity.getRequestedOrientation()) {
            LogUtil.d(TAG, "showToast:" + toast + ",SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
            showToast(activity, toast, 0, getToastOffsetY_LandScape());
        } else {
            LogUtil.d(TAG, "showToast:" + toast + ",SCREEN_ORIENTATION_SENSOR_PORTRAIT");
            showToast(activity, toast, 0, getToastOffsetY());
        }
        LogUtil.d(TAG, "showToast:" + toast);
    }

    /**
     * Posts to the main thread. Because of Gravity.BOTTOM, toastOffsetY is a distance up from the
     * bottom edge.
     */
    public static void showToast(Context mContext, final String toast, final int offsetX, final int toastOffsetY) {
        mUiHander.post(new Runnable() {

            @Override
            public void run() {
                Toast mToast = Toast.makeText(mContext, toast, Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.BOTTOM, offsetX, toastOffsetY);
                mToast.show();
            }
        });
    }

    public static void showToast(String toast, int offsetX, int toastOffsetY) {
        showToast(AppContext.getContext(), toast, offsetX, toastOffsetY);
    }

    /**
     * Long toast centred on screen and shifted vertically by the same one-eighth offset as the
     * other centred helpers.
     */
    public static void showLongToast(final String toast) {
        mUiHander.post(new Runnable() {

            @Override
            public void run() {
                Toast mToast = Toast.makeText(AppContext.getContext(), toast, Toast.LENGTH_LONG);
                mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, ViewUtils.getToastOffsetY());
                mToast.show();
            }
        });
    }

    /**
     * Passes the resource id straight to Toast.makeText, which looks up the string.
     */
    public static void showToast(final int strId) {
        mUiHander.post(new Runnable() {

            @Override
            public void run() {
                Toast mToast = Toast.makeText(AppContext.getContext(), strId, Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, ViewUtils.getToastOffsetY());
                mToast.show();
            }
        });
    }

    /**
     * 显示toast
     * 
     * @param message
     */
    public static void toastShort(final String message) {
        mUiHander.post(new Runnable() {

            @Override
            public void run() {
                Toast mToast = Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, ViewUtils.getToastOffsetY());
                mToast.show();
            }
        });
    }

    /**
     * 显示toast
     * 
     * @param messageRes
     */
    public static void toastShort(final int messageRes) {
        // Resolves the resource to a string through the application context before building the
        // toast.
        mUiHander.post(new Runnable() {

            @Override
            public void run() {
                Toast mToast = Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(messageRes),
                        Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, ViewUtils.getToastOffsetY());
                mToast.show();
            }
        });
    }


    /**
     * 显示toast
     * 
     * @param message
     */
    public static void showToastTop(String message, int offsetY) {
        // Builds and shows the toast directly instead of posting it, so the caller must be on a
        // thread with a Looper, normally the main thread.
        Toast mToast = Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, offsetY);
        mToast.show();
    }

    public static void showCustomToast(Context context, String text) {
    }


    /**
     * 输入框监听
     */
    public class EditTextListener implements TextWatcher {
        /**
         * Field whose length is trimmed to mLimit; a null value skips trimming.
         */
        private EditText mSelf;
        /**
         * Fields that must all be non-empty before the buttons turn on; null skips this check.
         */
        private EditText[] mEt;
        private TextView mError;
        /**
         * A null array makes afterTextChanged return without doing anything.
         */
        private TextView[] mBtn;
        private Context mContext;
        /**
         * Zero or a negative value turns trimming off.
         */
        private int mLimit;
        /**
         * Text whose length is at most this value disables the buttons; for example, 6 means 7
         * characters are needed.
         */
        private int minLength = 0;


        /**
         * 
         * @param mSelf 需要输入字数限制的EditText
         * @param mEt 需要全部输入才生效的控件列表
         * @param mBtn 按钮列表，全部输入后按钮生效
         * @param mLimit 限制输入字符的最大长度
         */
        public EditTextListener(EditText mSelf, EditText[] mEt, TextView[] mBtn, TextView error, int mLimit) {
            // mSelf must not be null here, because its context is read right away.
            mContext = mSelf.getContext();
            this.mSelf = mSelf;
            this.mEt = mEt;
            this.mBtn = mBtn;
            this.mLimit = mLimit;
            this.mError = error;
        }

        /**
         * 
         * @param mSelf 需要输入字数限制的EditText
         * @param mEt 需要全部输入才生效的控件列表
         * @param mBtn 按钮列表，输入长度大于minLength且全部输入后按钮生效
         * @param mLimit 限制输入字符的最大长度
         * @param minLength 输入框最小长度
         */
        public EditTextListener(EditText mSelf, EditText[] mEt, TextView[] mBtn, TextView error, int mLimit,
                int minLength) {
            mContext = mSelf.getContext();
            this.mSelf = mSelf;
            this.mEt = mEt;
            this.mBtn = mBtn;
            this.mLimit = mLimit;
            this.minLength = minLength;
            this.mError = error;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears a previous error message.
            if (null != mError) {
                mError.setText("");
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void afterTextChanged(Editable s) {
            if (mBtn == null) {
                return;
            }
            // s is the text of the field this watcher is attached to, which is checked separately
            // from mSelf.
            if (s.length() <= minLength) {
                for (int i = 0; i < mBtn.length; i++) {
                    mBtn[i].setClickable(false);
                    mBtn[i].setEnabled(false);
                }
                return;
            }
            if (mLimit > 0 && null != mSelf) {
                // Trimming deletes from one position before the cursor up to the selection end.
                // For example, with a limit of 4, typing "e" at the end of "abcd" gives length 5
                // and cursor 5, so delete(4, 5) removes the "e". setText then re-runs the watchers
                // attached to mSelf, and that second pass finds the text within the limit.
                if (mSelf.length() > mLimit) {
                    int selectionStart = mSelf.getSelectionStart();
                    int selectionEnd = mSelf.getSelectionEnd();
                    if (s.length() > mLimit) {
                        selectionStart--;
                        // If the cursor was at position 0, nothing is trimmed and the
                        // text stays over the limit.
                        if (selectionStart >= 0) {
                            s.delete(selectionStart, selectionEnd);
                            mSelf.setText(s);
                            // Moves the cursor to the end, because setText resets it.
                            mSelf.setSelection(s.length());
                        }
                    }
                }
            }
            // The first empty field found disables every button and ends the method.
            if (null != mEt) {
                for (int i = 0; i < mEt.length; i++) {
                    Editable mText = mEt[i].getEditableText();
                    if (null == mText || mText.length() <= 0) {
                        for (int j = 0; j < mBtn.length; j++) {
                            mBtn[j].setClickable(false);
                            mBtn[j].setEnabled(false);
                        }
                        return;
                    }
                }
            }
            // Reached only when the watched text is longer than minLength and every mEt field has
            // text.
            for (int k = 0; k < mBtn.length; k++) {
                mBtn[k].setClickable(true);
                mBtn[k].setEnabled(true);
            }
        }
    }

    /**
     * 输入框监听
     */
    public class EditTextListenerForMain implements TextWatcher {
        private EditText mSelf;
        private EditText[] mEt;
        private TextView mError;
        private TextView[] mBtn;
        /**
         * Same meaning as in EditTextListener: zero or a negative value turns trimming off.
         */
        private int mLimit;
        private int minLength = 0;


        /**
         * 
         * @param mSelf 需要输入字数限制的EditText
         * @param mEt 需要全部输入才生效的控件列表
         * @param mBtn 按钮列表，输入长度大于minLength且全部输入后按钮生效
         * @param mLimit 限制输入字符的最大长度
         * @param minLength 输入框最小长度
         */
        public EditTextListenerForMain(EditText mSelf, EditText[] mEt, TextView[] mBtn, TextView error, int mLimit,
                int minLength) {
            this.mSelf = mSelf;
            this.mEt = mEt;
            this.mBtn = mBtn;
            this.mLimit = mLimit;
            this.minLength = minLength;
            this.mError = error;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null != mError) {
                // Unlike EditTextListener, this writes a prompt string resource into the label
                // instead of clearing it.
                mError.setText(R.string.inputnumprompt);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void afterTextChanged(Editable s) {
            if (mBtn == null) {
                return;
            }
            if (s.length() <= minLength) {
                for (int i = 0; i < mBtn.length; i++) {
                    mBtn[i].setClickable(false);
                    mBtn[i].setEnabled(false);
                }
                return;
            }
            // Same trimming as EditTextListener: one character before the cursor is removed and
            // the cursor is moved to the end.
            if (mLimit > 0 && null != mSelf) {
                if (mSelf.length() > mLimit) {
                    int selectionStart = mSelf.getSelectionStart();
                    int selectionEnd = mSelf.getSelectionEnd();
                    if (s.length() > mLimit) {
                        selectionStart--;
                        if (selectionStart >= 0) {
                            s.delete(selectionStart, selectionEnd);
                            mSelf.setText(s);
                            mSelf.setSelection(s.length());
                        }
                    }
                }
            }
            if (null != mEt) {
                for (int i = 0; i < mEt.length; i++) {
                    Editable mText = mEt[i].getEditableText();
                    if (null == mText || mText.length() <= 0) {
                        for (int j = 0; j < mBtn.length; j++) {
                            mBtn[j].setClickable(false);
                            mBtn[j].setEnabled(false);
                            // Disabled buttons are drawn at 30% opacity.
                            mBtn[j].setAlpha(0.3f);
                        }
                        return;
                    }
                }
            }
            for (int k = 0; k < mBtn.length; k++) {
                mBtn[k].setClickable(true);
                mBtn[k].setEnabled(true);
                // Brings enabled buttons back to full opacity.
                mBtn[k].setAlpha(1f);
            }
        }
    }


}
