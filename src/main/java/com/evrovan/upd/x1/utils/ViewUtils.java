/*
 * Static UI helpers for an Android app: two TextWatcher classes that gate submit buttons on input
 * length and cap a field's length, battery and service-expiry displays, and small view utilities.
 * The watchers are inner classes, so each factory method creates them through the lazily built
 * shared ViewUtils instance. A watcher's afterTextChanged first disables every button while its
 * own text is too short, then trims text past the limit, then disables the buttons if any watched
 * field is empty, and otherwise enables them all. The display helpers set an image, text, colour
 * or visibility straight from the values passed in.
 */
package com.evrovan.upd.x1.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.DeviceBean;

public class ViewUtils {
    public static final String TAG = "ViewUtils";
    /**
     * Created on the first getInstance call and then reused; it serves as the outer object that
     * the inner watcher classes need.
     */
    private static ViewUtils mInstance;

    public static ViewUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ViewUtils();
        }
        return mInstance;
    }

    /**
     * Builds a watcher whose edits set the error view to the input prompt string; limit caps this
     * field's length when positive, and length is the count the text must exceed before the
     * buttons can be enabled.
     */
    public static EditTextListenerForMain getNewEditTextListenerForMain(EditText self, EditText[] et, TextView[] btn, TextView error, int limit, int length) {
        return getInstance().new EditTextListenerForMain(self, et, btn, error, limit, length);
    }

    public static EditTextListener getNewEditTextListener(EditText self, EditText[] et, TextView[] btn, TextView error, int limit, int length) {
        return getInstance().new EditTextListener(self, et, btn, error, limit, length);
    }

    /**
     * Uses the constructor that leaves the minimum length at 0, so any non-empty text passes the
     * length check.
     */
    public static EditTextListener getNewEditTextListener(EditText self, EditText[] et, TextView[] btn, TextView error, int limit) {
        return getInstance().new EditTextListener(self, et, btn, error, limit);
    }

    /**
     * Keeps the btn views enabled only when the edited text is longer than minLength and every
     * field in et has text. Trimming deletes from the watched Editable and then writes it into
     * self, so self is the field this watcher is added to.
     */
    public class EditTextListenerForMain implements TextWatcher {
        private EditText[] mEt;
        private TextView[] mBtn;
        private EditText mSelf;
        private int mLimit;
        /**
         * Zero by default; text of this length or shorter disables the buttons.
         */
        private int minLength = 0;
        private TextView mError;

        /**
         * 提交按钮可用条件数组,输入框输入的限制长度,密码框输入的最小长度
         */
        public EditTextListenerForMain(EditText self, EditText[] et, TextView[] btn, TextView error, int limit, int length) {
            mSelf = self;
            mEt = et;
            mBtn = btn;
            mLimit = limit;
            minLength = length;
            mError = error;

        }


        @SuppressLint("NewApi")
        @Override
        public void afterTextChanged(Editable s) {
            // With no buttons the watcher does nothing at all, including no trimming.
            if (mBtn == null) {
                return;
            }

            // Uses <=, so with minLength 6 a six-character entry keeps the buttons disabled and a
            // seventh character lets the other checks run; the early return also skips trimming.
            if (s.length() <= minLength) {
                for (int i = 0; i < mBtn.length; i++) {
                    mBtn[i].setClickable(false);
                    mBtn[i].setEnabled(false);
                }
                return;
            }

            if (mLimit > 0) {

                // Trimming is off when mLimit is 0 or negative, and both the field and the edited
                // text must be over the limit.
                if (mSelf != null && mSelf.length() > mLimit) {
                    int selectionEnd = mSelf.getSelectionEnd();
                    if (s.length() > mLimit) {
                        // Over the limit, this removes the excess characters just before the
                        // selection end, then moves the cursor to the end. For example, with limit
                        // 11, length 12 and the cursor at 12, index 11 is removed and the length
                        // becomes 11. With the cursor too near the start, the excess is removed
                        // from the start of the text.
                        int excess = s.length() - mLimit;
                        int n = Math.max(0, selectionEnd - excess);
                        if (n >= 0) {
                            s.delete(n, n + excess);
                            // setText runs this watcher again, but the new text is at the limit,
                            // so the nested call skips trimming and only redoes the button checks.
                            mSelf.setText(s);
                            mSelf.setSelection(s.length());
                        }
                    }
                }
            }

            // A null et skips this check. Any field in et with empty text disables all buttons,
            // and the field being typed in counts only if it is listed there.
            if (mEt != null) {
                for (int i = 0; i < mEt.length; i++) {
                    Editable editable = mEt[i].getEditableText();
                    if (editable == null || editable.length() <= 0) {
                        for (int j = 0; j < mBtn.length; j++) {
                            mBtn[j].setClickable(false);
                            mBtn[j].setEnabled(false);
                        }
                        return;
                    }
                }
            }
            // Reached only when the length check passes and every et field has text.
            for (int i = 0; i < mBtn.length; i++) {
                mBtn[i].setClickable(true);
                mBtn[i].setEnabled(true);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        /**
         * Runs on every edit, before afterTextChanged, and replaces the error view's text with the
         * input prompt string.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (mError != null) {
                mError.setText(R.string.inputnumprompt);
            }
        }

    }

    /**
     * Same button gating and trimming as EditTextListenerForMain. It differs only in clearing the
     * error view on each edit and in offering a constructor without a minimum length.
     */
    public class EditTextListener implements TextWatcher {
        private EditText[] mEt;
        private TextView[] mBtn;
        private EditText mSelf;
        private int mLimit;
        private int minLength = 0;
        private Context mContext;
        private TextView mError;

        /**
         * 提交按钮可用条件数组,输入框输入的限制长度,密码框输入的最小长度
         */
        public EditTextListener(EditText self, EditText[] et, TextView[] btn, TextView error, int limit, int length) {
            // self must be non-null because its context is read at once.
            mContext = self.getContext();
            mSelf = self;
            mEt = et;
            mBtn = btn;
            mLimit = limit;
            minLength = length;
            mError = error;

        }

        /**
         * minLength keeps its default of 0.
         */
        public EditTextListener(EditText self, EditText[] et, TextView[] btn, TextView error, int limit) {
            mContext = self.getContext();
            mSelf = self;
            mEt = et;
            mBtn = btn;
            mLimit = limit;
            mError = error;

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

            if (mLimit > 0) {
                if (mSelf != null && mSelf.length() > mLimit) {

                    int selectionEnd = mSelf.getSelectionEnd();
                    if (s.length() > mLimit) {
                        // Same trim as in EditTextListenerForMain: with limit 4, text length 6 and
                        // the cursor at 3, excess is 2 and n is 1, so indices 1 and 2 are removed.
                        int excess = s.length() - mLimit;
                        int n = Math.max(0, selectionEnd - excess);
                        if (n >= 0) {
                            s.delete(n, n + excess);
                            mSelf.setText(s);
                            mSelf.setSelection(s.length());
                        }
                    }


                }
            }

            if (mEt != null) {
                for (int i = 0; i < mEt.length; i++) {
                    Editable editable = mEt[i].getEditableText();
                    if (editable == null || editable.length() <= 0) {
                        for (int j = 0; j < mBtn.length; j++) {
                            mBtn[j].setClickable(false);
                            mBtn[j].setEnabled(false);

                        }
                        return;
                    }
                }
            }
            for (int i = 0; i < mBtn.length; i++) {
                mBtn[i].setClickable(true);
                mBtn[i].setEnabled(true);

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Clears any error message as soon as the user edits.
            if (mError != null) {
                mError.setText("");
            }
        }

    }


    /**
     * Clamps level to 0..8 and picks one of seven drawables. Levels 3 and 4 share battery4 and
     * levels 7 and 8 share battery7, so -2 shows battery1 and 12 shows battery7.
     */
    public static void setBattery(int level, int pow, ImageView battery, TextView powText) {
        if (level < 0) {
            level = 0;
        } else if (level > 8) {
            level = 8;
        }

        switch (level) {
            case 0:
                battery.setImageResource(R.drawable.battery1);
                break;
            case 1:
                battery.setImageResource(R.drawable.battery2);
                break;
            case 2:
                battery.setImageResource(R.drawable.battery3);
                break;
            case 3:
                battery.setImageResource(R.drawable.battery4);
                break;
            case 4:
                battery.setImageResource(R.drawable.battery4);
                break;
            case 5:
                battery.setImageResource(R.drawable.battery5);
                break;
            case 6:
                battery.setImageResource(R.drawable.battery6);
                break;
            case 7:
                battery.setImageResource(R.drawable.battery7);
                break;
            case 8:
                battery.setImageResource(R.drawable.battery7);
                break;
            default:
                break;
        }
        // A pow of -1 hides the percentage view instead of showing text. Any other value, even a
        // negative one, is shown as a number with a percent sign, e.g. 57 shows "57%".
        if (pow != -1) {
            powText.setText(pow + "%");
        } else {
            powText.setVisibility(View.GONE);
        }

    }

    /**
     * Charging version of setBattery with the same clamp and pow handling. Levels 0 to 3 all use
     * battery1_3_charging, 4 to 7 each have their own image, and 8 reuses battery7_charging.
     */
    public static void set_charging_Battery(int level, int pow, ImageView battery, TextView powText) {
        if (level < 0) {
            level = 0;
        } else if (level > 8) {
            level = 8;
        }

        switch (level) {
            case 0:
                battery.setImageResource(R.drawable.battery1_3_charging);
                break;
            case 1:
                battery.setImageResource(R.drawable.battery1_3_charging);
                break;
            case 2:
                battery.setImageResource(R.drawable.battery1_3_charging);
                break;
            case 3:
                battery.setImageResource(R.drawable.battery1_3_charging);
                break;
            case 4:
                battery.setImageResource(R.drawable.battery4_charging);
                break;
            case 5:
                battery.setImageResource(R.drawable.battery5_charging);
                break;
            case 6:
                battery.setImageResource(R.drawable.battery6_charging);
                break;
            case 7:
                battery.setImageResource(R.drawable.battery7_charging);
                break;
            case 8:
                battery.setImageResource(R.drawable.battery7_charging);
                break;
            default:
                break;
        }
        if (pow != -1) {
            powText.setText(pow + "%");
        } else {
            powText.setVisibility(View.GONE);
        }

    }


    /**
     * Shows service status from expired: 1 prints the expired string, 0 shows the date or the days
     * left by valid_day, and -1 hides the view. Other expired values, or expired 0 with valid_day
     * below 1, leave the view untouched.
     */
    public static void setServDate(final DeviceBean deviceBean, TextView serView) {
        if (deviceBean == null) {
            return;
        }
        if (deviceBean.expired == 1) {
            serView.setText(com.evrovan.upd.x1.utils.StringUtils.getString(R.string.tv_already_expire));
            serView.setTextColor(Color.parseColor("#EA0000"));
        } else if (deviceBean.expired == 0) {
            // More than 30 days shows the stored date in #999999.
            if (deviceBean.valid_day > 30) {
                serView.setText(deviceBean.valid_date);
                serView.setTextColor(Color.parseColor("#999999"));
            } else if (deviceBean.valid_day >= 15 && deviceBean.valid_day <= 30) {
                String left = com.evrovan.upd.x1.utils.StringUtils.getString(R.string.tv_left_days);
                // The day count is passed as a string to the format held in tv_left_days, e.g.
                // valid_day 20 fills it with "20".
                left = String.format(left, deviceBean.valid_day + "");
                serView.setText(left);
                serView.setTextColor(Color.parseColor("#999999"));
            } else if (deviceBean.valid_day >= 1 && deviceBean.valid_day < 15) {
                String left = com.evrovan.upd.x1.utils.StringUtils.getString(R.string.tv_left_days);
                left = String.format(left, deviceBean.valid_day + "");
                serView.setText(left);
                serView.setTextColor(Color.parseColor("#EA0000"));
            }
        } else if (deviceBean.expired == -1) {
            serView.setVisibility(View.GONE);
        }
    }


    /**
     * 将给定的layout文件通过layoutflater转为view对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T inflateView(Context context, int resourse) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the result is
        // assigned. The layout is inflated with no parent, so its root layout parameters are not
        // resolved against one.
        return (T) View.inflate(context, resourse, null);
    }

    /*
	 * 查看mGroup是否完全不可见
	 */
    public static boolean isFullyInvisable(View mGroup) {
        Rect rect = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible on screen, so
        // true here means the view is fully hidden, e.g. scrolled completely out of its parent.
        return !mGroup.getGlobalVisibleRect(rect);
    }

    public static void setAlpha(View mGroup, float alpha) {
        mGroup.setAlpha(alpha);
    }

}
