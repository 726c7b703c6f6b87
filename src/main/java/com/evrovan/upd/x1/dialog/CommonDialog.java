/*
 * Static helpers that build and show the app's AlertDialogs, bottom sheets and wheel pickers. Most
 * dialog methods cast the Context to Activity, return quietly when that activity is finishing,
 * show the dialog, then replace its window content with an inflated layout whose taps go to one of
 * the callback interfaces declared near the end of the class. The renewal prompts read and write
 * per-user flags through the shared localVariable instance, so a reminder tier the user has
 * acknowledged is not offered again. The picker factories share one visual setup and return a
 * built but unshown view for the caller to display.
 */
package com.evrovan.upd.x1.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.UpdateAppearance;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.interfaces.IPickerViewData;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.HowDownAppActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.base.utils.TextViewUtil;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.PickerBean;
import com.evrovan.upd.x1.bean.VoicesItem;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.utils.FileUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lint's InflateParams warning is silenced for the whole class because every inflate call passes
 * null as the parent, so the root layout_* attributes of each inflated layout are ignored and the
 * window decides the final size.
 */
@SuppressLint("InflateParams")
public class CommonDialog {
    /**
     * Request code that setPicChooses passes to startActivityForResult for the camera capture; the
     * calling activity's onActivityResult must compare against it to recognise that result.
     */
    public static final int CAMERA_REQUEST_CODE = 1;
    /**
     * File name appended to Constants.SAVEPICPATH to form the path from which the camera intent is
     * built in setPicChooses.
     */
    public static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * Request code for the gallery pick; it differs from CAMERA_REQUEST_CODE so that
     * onActivityResult can tell the two results apart.
     */
    public static final int IMAGE_REQUEST_CODE = 0;
    /**
     * One LocalVariable instance, fetched when the class loads and shared by all static methods,
     * used for the renewal flags, the token and the local user id.
     */
    private static LocalVariable localVariable = LocalVariable.getInstance();

    /**
     * One-button notice built from string resources. title and cb are resource ids, and a value of
     * 0 or less skips that text so the layout's own text remains. callBack may be null; when it is
     * set, ok() runs before the dialog is dismissed. The context must be an Activity, or the cast
     * below throws.
     */
    public static void showKnowDialog(final Context context,
                                      final int title, final int cb,
                                      final CallBack callBack) {
        // The dialog is created before the finishing check, so when the activity is going away it
        // is discarded without ever being shown.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        // Showing a window on a finishing activity can fail with a bad token, so the method
        // returns without showing anything.
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        // show() must come first: AlertDialog installs its own layout when it is first shown, and
        // setting the window content afterwards replaces that layout with the inflated one.
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.knowdialog,
                null);
        window.setContentView(view);
        LinearLayout soslayout=(LinearLayout)view.findViewById(R.id.soslayout);
        LinearLayout normallayout=(LinearLayout)view.findViewById(R.id.layout_normal);
        // knowdialog holds several sections. Only the normal section is used here, and the SOS
        // section is hidden so that the two never show together.
        soslayout.setVisibility(View.GONE);
        normallayout.setVisibility(View.VISIBLE);
        TextView mTvContent = (TextView) view.findViewById(R.id.content);
        // Valid resource ids are positive, so 0 means no content was given and the layout's
        // placeholder text stays.
        if (cb > 0) {
            mTvContent.setText(cb);
        }
        TextView mTvTitle = view.findViewById(R.id.title);
        // The title view is made visible only when a resource is supplied; otherwise it keeps
        // whatever visibility the layout declares.
        if (title > 0) {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
        TextView mButton= (TextView) view.findViewById(R.id.btn_know);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ok() runs while the dialog is still open, so if it throws, the dismiss below is
                // skipped.
                if (callBack != null)
                    callBack.ok();
                dlg.dismiss();

            }
        });
    }

    /**
     * Content-only notice with no title and no callback, whose button only dismisses. A null
     * content shows as empty text, because TextView treats a null text as an empty string.
     */
    public static void showKnowDialog(final Context context, final String content) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.knowdialog,
                null);
        window.setContentView(view);
        LinearLayout soslayout=(LinearLayout)view.findViewById(R.id.soslayout);
        LinearLayout normallayout=(LinearLayout)view.findViewById(R.id.layout_normal);
        soslayout.setVisibility(View.GONE);
        normallayout.setVisibility(View.VISIBLE);
        // The content is set unconditionally, unlike the resource overload, and it keeps the
        // layout's alignment.
        TextView mTvContent = (TextView) view.findViewById(R.id.content);
        mTvContent.setText(content);
        TextView mButton= (TextView) view.findViewById(R.id.btn_know);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * String variant with a custom button label and left-aligned content. It returns early for a
     * null context and wraps the rest in try/catch, so a non-Activity context or a missing view
     * prints a stack trace instead of propagating to the caller.
     */
    public static void showDialog(Context context, String title,
                                  String content, String button, final CallBack callBack) {
        if (context == null) {
            return;
        }
        // The builder is created outside the try block; only the steps after it are guarded.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        try {
            if (((Activity) context).isFinishing()) {
                return;
            }
            if (dlg == null) {
                return;
            }
            // If show() or a later step throws, the exception is printed, and the dialog may
            // already be on screen in a half-built state.
            dlg.show();
            Window window = dlg.getWindow();
            View view = LayoutInflater.from(context).inflate(R.layout.knowdialog, null);
            window.setContentView(view);
            LinearLayout soslayout = (LinearLayout) view.findViewById(R.id.soslayout);
            LinearLayout normallayout = (LinearLayout) view.findViewById(R.id.layout_normal);
            soslayout.setVisibility(View.GONE);
            normallayout.setVisibility(View.VISIBLE);
            TextView mTvContent = (TextView) view.findViewById(R.id.content);
            mTvContent.setText(content);
            // Left alignment overrides the content gravity from the layout, which the other
            // knowdialog overloads keep.
            mTvContent.setGravity(Gravity.LEFT);

            TextView mTvTitle = (TextView) view.findViewById(R.id.title);
            // The title appears only when Utils.isEmpty reports it non-empty; otherwise the
            // layout's title view is left as declared.
            if (!Utils.isEmpty(title)) {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(title);
            }

            TextView mButton = (TextView) view.findViewById(R.id.btn_know);
            // The label is set unconditionally, so a null or empty button shows a blank button
            // instead of the layout's default label.
            mButton.setText(button);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null)
                        callBack.ok();
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same behaviour as showDialog, but it uses the knowdialog_new layout, and the tap handler
     * goes on the llConfirm row rather than on the btn_know text. The whole row is therefore the
     * confirm target, and btn_know only supplies its label.
     */
    public static void showDialogNew(Context context, String title,
                                  String content, String button, final CallBack callBack) {
        if (context == null) {
            return;
        }
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        try {
            if (((Activity) context).isFinishing()) {
                return;
            }
            if (dlg == null) {
                return;
            }
            // As in the other overloads, show() precedes setContentView so that the inflated
            // layout is not overwritten when the dialog is first created.
            dlg.show();
            Window window = dlg.getWindow();
            View view = LayoutInflater.from(context).inflate(R.layout.knowdialog_new, null);
            window.setContentView(view);
            LinearLayout soslayout = (LinearLayout) view.findViewById(R.id.soslayout);
            LinearLayout normallayout = (LinearLayout) view.findViewById(R.id.layout_normal);
            soslayout.setVisibility(View.GONE);
            normallayout.setVisibility(View.VISIBLE);
            TextView mTvContent = (TextView) view.findViewById(R.id.content);
            mTvContent.setText(content);
            mTvContent.setGravity(Gravity.LEFT);

            TextView mTvTitle = (TextView) view.findViewById(R.id.title);
            if (!Utils.isEmpty(title)) {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(title);
            }

            // The row that holds the confirm label; it receives the click listener below.
            LinearLayout mLayoutConf = view.findViewById(R.id.llConfirm);

            TextView mButton = (TextView) view.findViewById(R.id.btn_know);
            mButton.setText(button);
            // A tap anywhere on the row runs the optional ok() and then dismisses the dialog.
            mLayoutConf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null)
                        callBack.ok();
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Title and content from strings, keeping the layout's button label and content alignment. Any
     * exception after the builder is created is caught and printed. callBack may be null.
     */
    public static void showKnowDialog(Context context,
                                      String title, String content, final CallBack callBack) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        try {
            if (((Activity) context).isFinishing()) {
                return;
            }
            if (dlg == null) {
                return;
            }
            // Unlike showDialog, this overload has no null-context guard before the builder call,
            // which sits outside the try block.
            dlg.show();
            Window window = dlg.getWindow();
            View view = LayoutInflater.from(context).inflate(R.layout.knowdialog, null);
            window.setContentView(view);
            LinearLayout soslayout = (LinearLayout) view.findViewById(R.id.soslayout);
            LinearLayout normallayout = (LinearLayout) view.findViewById(R.id.layout_normal);
            soslayout.setVisibility(View.GONE);
            normallayout.setVisibility(View.VISIBLE);
            TextView mTvContent = (TextView) view.findViewById(R.id.content);
            mTvContent.setText(content);

            TextView mTvTitle = view.findViewById(R.id.title);
            // An empty title leaves the title view as the layout declares it, so a one-line notice
            // can be shown without a heading.
            if (!Utils.isEmpty(title)) {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(title);
            }

            TextView mButton = (TextView) view.findViewById(R.id.btn_know);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null)
                        callBack.ok();
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a button label to the previous overload. The label replaces the layout default only
     * when it is neither null nor empty: "" keeps the default, while "OK" replaces it.
     */
    public static void showKnowDialog(Context context,
                                      String title, String content, String button, final CallBack callBack) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        try {
            if (((Activity) context).isFinishing()) {
                return;
            }
            if (dlg == null) {
                return;
            }
            dlg.show();
            Window window = dlg.getWindow();
            View view = LayoutInflater.from(context).inflate(R.layout.knowdialog, null);
            window.setContentView(view);
            LinearLayout soslayout = (LinearLayout) view.findViewById(R.id.soslayout);
            LinearLayout normallayout = (LinearLayout) view.findViewById(R.id.layout_normal);
            soslayout.setVisibility(View.GONE);
            normallayout.setVisibility(View.VISIBLE);
            TextView mTvContent = (TextView) view.findViewById(R.id.content);
            mTvContent.setText(content);
            TextView mTvTitle = view.findViewById(R.id.title);
            if (!Utils.isEmpty(title)) {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(title);
            }
            TextView mButton = (TextView) view.findViewById(R.id.btn_know);
            // The null test comes first, so equals() is never called on a null label.
            if (button != null && !button.equals("")) {
                mButton.setText(button);
            }
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null)
                        callBack.ok();

                    dlg.dismiss();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-button prompt that opens another page. Confirm puts userid into a Bundle under the key
     * "UserId" and asks EasyPageManager.firmwareversion to show its page, then dismisses the
     * dialog; cancel only cancels. No CallBack is involved, and the title view of handledialog is
     * left untouched.
     */
    public static void showTwoDialog(final Context context, String content,
                                     String cancel,
                                     String confirm, final String userid) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        // The content is set on the inflated view before it becomes window content. The buttons
        // are looked up through the window afterwards, which finds them because by then the view
        // is attached.
        View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
        TextView mTvContent = (TextView) view.findViewById(R.id.content);
        mTvContent.setText(content);
        window.setContentView(view);
        TextView mTvConfirm = (TextView) window.findViewById(R.id.mbtnAgree);
        mTvConfirm.setText(confirm);
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Bundle is built on each tap, carrying the user id chosen by the caller
                // when the dialog was created.
                Bundle bundle = new Bundle();
                bundle.putString("UserId", userid);
                EasyPageManager.firmwareversion.showMyPage(context, bundle, 268435456, 0);
                // Dismiss runs after showMyPage, so the dialog stays open until the page request
                // has been made.
                dlg.dismiss();
            }
        });
        TextView mTvCancel = (TextView) window.findViewById(R.id.mbtnDisAgree);
        mTvCancel.setText(cancel);
        mTvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel() closes the dialog and fires any cancel listener; none is registered
                // here, so nothing else happens.
                dlg.cancel();
            }
        });
    }

    /**
     * Two-button dialog from string resource ids. A 0 for title, content, cancel or confirm keeps
     * the layout's text. A gravity of 0 keeps the content's own alignment, while a value such as
     * Gravity.LEFT replaces it. callBack must not be null, because both buttons call it directly.
     */
    public static void showTwoListenerDialog(Context context, int title, int cb, int cancel, int confirm, final CallBack callBack, int gravity) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        // Outside taps are ignored. The back key still cancels, and that path calls neither
        // callback method, because no cancel listener is attached.
        dlg.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
        window.setContentView(view);
        if (title != 0) {
            TextView mTvTitle = (TextView) view.findViewById(R.id.title);
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
        // The gravity applies only when content is supplied, so for cb 0 the gravity argument is
        // ignored.
        if (cb != 0) {
            TextView mTvContent = (TextView) view.findViewById(R.id.content);
            mTvContent.setText(cb);
            if (gravity != 0) {
                mTvContent.setGravity(gravity);
            }
        }
        // Button views come from the window after setContentView; the content view is already
        // attached, so the lookup succeeds.
        TextView mTvConfirm = (TextView) window.findViewById(R.id.mbtnAgree);
        if (confirm != 0) {
            mTvConfirm.setText(confirm);
        }
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before ok() runs, so it is already gone even if ok() throws
                // or starts another screen.
                dlg.dismiss();
                callBack.ok();
            }
        });
        TextView mTvCancel = (TextView) window.findViewById(R.id.mbtnDisAgree);
        if (cancel != 0) {
            mTvCancel.setText(cancel);
        }
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button closes the dialog through cancel() and then reports cancel()
                // to the caller, mirroring the confirm order.
                dlg.cancel();
                callBack.cancel();
            }
        });
    }

    /**
     * String overload of the same dialog. Any string that Utils.isEmpty reports empty is treated
     * like a 0 resource id and keeps the layout text. Outside taps are blocked, and callBack must
     * not be null.
     */
    public static void showTwoListenerDialog(Context context,
                                             String title, String cb, String cancel, String confirm,
                                             final CallBack callBack, int gravity) {

        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
        window.setContentView(view);
        // A title is optional. When it is empty, the title view keeps its layout visibility and
        // the dialog shows content and buttons only.
        if (!Utils.isEmpty(title)) {
            TextView mTvTitle = (TextView) view.findViewById(R.id.title);
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
        if (!Utils.isEmpty(cb)) {
            TextView mTvContent = (TextView) view.findViewById(R.id.content);
            mTvContent.setText(cb);
            if (gravity != 0) {
                mTvContent.setGravity(gravity);
            }
        }
        // Confirm and cancel labels fall back to the layout's text independently of each other, so
        // one can be customised alone.
        TextView mTvConfirm = (TextView) window.findViewById(R.id.mbtnAgree);
        if (!Utils.isEmpty(confirm)) {
            mTvConfirm.setText(confirm);
        }
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                callBack.ok();
            }
        });
        TextView mTvCancel = (TextView) window.findViewById(R.id.mbtnDisAgree);
        if (!Utils.isEmpty(cancel)) {
            mTvCancel.setText(cancel);
        }
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                callBack.cancel();

            }
        });
    }

    /**
     * Title-less variant that returns the shown AlertDialog so the caller can close it later. It
     * returns null when the activity is finishing, so callers must check the result before using
     * it.
     */
    public static AlertDialog showTwoListenerDialog(Context context, String cb, String cancel,
                                                 String confirm,
                                                 final CallBack callBack, int gravity) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return null;
        }
        if (dlg == null) {
            return null;
        }
        dlg.show();
        Window window = dlg.getWindow();
        // Outside taps cannot close this dialog, so a caller holding the returned reference, or
        // one of the buttons, must close it.
        dlg.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.handledialog,
                null);
        window.setContentView(view);
        if (!Utils.isEmpty(cb)) {
            TextView mTvContent = (TextView) view.findViewById(R.id.content);
            mTvContent.setText(cb);
            if (gravity != 0) {
                mTvContent.setGravity(gravity);
            }
        }
        TextView mTvConfirm = (TextView) window.findViewById(R.id.mbtnAgree);
        if (!Utils.isEmpty(confirm)) {
            mTvConfirm.setText(confirm);
        }
        mTvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                callBack.ok();
            }
        });
        TextView mTvCancel = (TextView) window
                .findViewById(R.id.mbtnDisAgree);
        if (!Utils.isEmpty(cancel)) {
            mTvCancel.setText(cancel);
        }
        mTvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dlg.cancel();
                callBack.cancel();

            }
        });

        // The dialog is already showing when it is returned; calling show() on it again is not
        // needed.
        return  dlg;
    }

    /**
     * Content as a string and button labels as resource ids, where 0 keeps the layout label.
     * Touch-outside is not disabled here, so any close that bypasses the buttons calls neither
     * callback method. callBack must not be null.
     */
    public static void showTwoListnerDialog(Context context, String cb, int cancel,
                                            int confirm,
                                            final CallBack callBack) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.handledialog,
                null);
        // Empty content leaves the layout's placeholder text in place instead of clearing it.
        if (!Utils.isEmpty(cb)) {
            TextView mTvContent = (TextView) view.findViewById(R.id.content);
            mTvContent.setText(cb);
        }
        // The text is filled in before attaching, which is equivalent to filling it in after,
        // since the same view object becomes the window content.
        window.setContentView(view);
        TextView mTvConfirm = (TextView) window.findViewById(R.id.mbtnAgree);
        if (confirm != 0) {
            mTvConfirm.setText(confirm);
        }
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the caller is told about the confirmation.
                dlg.dismiss();
                callBack.ok();
            }
        });
        TextView mTvCancel = (TextView) window.findViewById(R.id.mbtnDisAgree);
        if (cancel != 0) {
            mTvCancel.setText(cancel);
        }
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                callBack.cancel();
            }
        });
    }

    /**
     * Two-button dialog with string labels, without a title or alignment control;
     * showDownloadDialog builds on it. Outside taps are blocked, and callBack must not be null.
     */
    public static void showTwoListenerDialog(Context context, String cb, String cancel,
                                             String confirm,
                                             final CallBack callBack) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
        // Only non-empty content replaces the layout text, so passing an empty cb shows whatever
        // handledialog declares.
        if (!Utils.isEmpty(cb)) {
            TextView mTvContent = (TextView) view.findViewById(R.id.content);
            mTvContent.setText(cb);
        }
        window.setContentView(view);
        TextView mTvConfirm = (TextView) window.findViewById(R.id.mbtnAgree);
        if (!Utils.isEmpty(confirm)) {
            mTvConfirm.setText(confirm);
        }
        mTvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dlg.dismiss();
                callBack.ok();
            }
        });
        TextView mTvCancel = (TextView) window
                .findViewById(R.id.mbtnDisAgree);
        if (!Utils.isEmpty(cancel)) {
            mTvCancel.setText(cancel);
        }
        mTvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel button closes through cancel() before calling callBack.cancel(), so
                // the caller sees a closed dialog.
                dlg.cancel();
                callBack.cancel();
            }
        });
    }

    /**
     * Two-button dialog with a dark 17sp title and grey 15sp content. The buttons read 确定 and
     * 取消, and touch-outside is left at the dialog default. callBack must not be null.
     */
    public static void showTwoTitleDialog(Context context, String title, String cb,
                                          final CallBack callBack) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
        // Styling is applied only together with the text, so an empty title leaves the title view
        // hidden or shown exactly as the layout declares it.
        if (!Utils.isEmpty(title)) {
            TextView mTvTitle = (TextView) view.findViewById(R.id.title);
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
            // These colours and sizes override the layout for this dialog only; the other
            // handledialog users keep the layout styling.
            mTvTitle.setTextColor(Color.parseColor("#333333"));
            mTvTitle.setTextSize(17);
        }
        if (!Utils.isEmpty(cb)) {
            TextView mTvContent = (TextView) view.findViewById(R.id.content);
            mTvContent.setText(cb);
            mTvContent.setTextColor(Color.parseColor("#999999"));
            mTvContent.setTextSize(15);
        }
        window.setContentView(view);
        TextView mTvConfirm = (TextView) window.findViewById(R.id.mbtnAgree);
        // The labels always come from resources, and this overload accepts no custom button text.
        mTvConfirm.setText(R.string.dialog_btn_yes);
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                callBack.ok();

            }
        });
        TextView mTvCancel = (TextView) window.findViewById(R.id.mbtnDisAgree);
        mTvCancel.setText(R.string.dialog_btn_no);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                callBack.cancel();

            }
        });
    }

    /**
     * Fixed Chinese prompt warning that downloading stories off Wi-Fi consumes mobile data, with
     * fixed cancel and confirm labels. It delegates to the four-argument string overload, so
     * outside taps are blocked and callBack must not be null.
     */
    public static void showDownloadDialog(Context context, final CallBack callBack) {
        String content = "非wifi环境，下载故事会消耗手机流量，确定要下载吗？";
        String cancel = "取消";
        String confirm = "确定";
        showTwoListenerDialog(context, content, cancel, confirm, callBack);
    }

    /**
     * Action sheet in which the content line itself is the action: tapping the content calls ok()
     * and then dismisses, while the button only dismisses. callBack must not be null, and content
     * must not be null either, since equals() is called on it.
     */
    public static void showCancelDialog(Context context, String content, String button, final CallBack callBack) {

        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.knowdialog,
                null);
        window.setContentView(view);
        LinearLayout soslayout = (LinearLayout) view.findViewById(R.id.soslayout);
        LinearLayout normallayout = (LinearLayout) view.findViewById(R.id.layout_normal);
        soslayout.setVisibility(View.GONE);
        normallayout.setVisibility(View.VISIBLE);
        TextView mTvContent = (TextView) view.findViewById(R.id.content);
        mTvContent.setText(content);
        mTvContent.setTextSize(18);
        // Only when the content equals the tv_save_photo string does the line get the selector_set
        // background; any other content keeps the layout background.
        if (content.equals(StringUtils.getString(R.string.tv_save_photo))) {
            mTvContent.setBackgroundResource(R.drawable.selector_set);
        }
        // The content line is made clickable here, which the other knowdialog users do not do.
        mTvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.ok();
                dlg.dismiss();
            }
        });
        // The button never reaches the callback; it just closes the sheet.
        TextView mButton = (TextView) view.findViewById(R.id.btn_know);
        mButton.setText(button);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Instance method, so it needs a CommonDialog object. The title and content both become
     * tappable rows of size 18 with the selector_set background. Both rows call the same
     * callBack.ok() before dismissing, and the button only dismisses.
     */
    public void showCancelDialogWithTwoSelection(Context context, String title, String content, String button, final CallBack callBack) {

        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.knowdialog,
                null);
        window.setContentView(view);
        LinearLayout soslayout = (LinearLayout) view.findViewById(R.id.soslayout);
        LinearLayout normallayout = (LinearLayout) view.findViewById(R.id.layout_normal);
        soslayout.setVisibility(View.GONE);
        normallayout.setVisibility(View.VISIBLE);
        // The title is set and styled unconditionally, so a null title shows an empty tappable
        // row.
        TextView mTvTitle = (TextView) view.findViewById(R.id.title);
        mTvTitle.setText(title);
        mTvTitle.setTextSize(18);
        mTvTitle.setBackgroundResource(R.drawable.selector_set);
        TextView mTvContent = (TextView) view.findViewById(R.id.content);
        mTvContent.setText(content);
        mTvContent.setTextSize(18);
        mTvContent.setBackgroundResource(R.drawable.selector_set);

        TextView mButton = (TextView) view.findViewById(R.id.btn_know);
        mButton.setText(button);

        // Both row listeners share one callback, so the callback cannot tell from the call which
        // row was tapped.
        mTvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.ok();
                dlg.dismiss();
            }
        });

        mTvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.ok();
                dlg.dismiss();
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Notice built from the layout_noline section of knowdialog, with its own tv_record_* title,
     * content and button views. The title is always shown and styled. The content is grey at size
     * 13, or 16 when callBack is null, and the button runs the optional ok() and then dismisses.
     */
    public static void showKnowDialogNoLine(Context context,
                                            String title, String content, final CallBack callBack) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.knowdialog, null);
        window.setContentView(view);
        LinearLayout soslayout = (LinearLayout) view
                .findViewById(R.id.soslayout);
        LinearLayout normallayout = (LinearLayout) view
                .findViewById(R.id.layout_normal);
        // Both the SOS and the normal sections are hidden so that only the no-line section is
        // visible.
        LinearLayout noLayout = (LinearLayout) view
                .findViewById(R.id.layout_noline);
        soslayout.setVisibility(View.GONE);
        normallayout.setVisibility(View.GONE);
        noLayout.setVisibility(View.VISIBLE);
        TextView mTvContent = (TextView) view.findViewById(R.id.tv_record_content);
        mTvContent.setText(content);
        mTvContent.setTextColor(Color.parseColor("#999999"));
        mTvContent.setTextSize(13);
        // Size 16 replaces the 13 set just above whenever no callback is given, so notices without
        // a callback get larger content text.
        if (callBack == null)
            mTvContent.setTextSize(16);

        TextView mTvTitle = (TextView) view.findViewById(R.id.tv_record_title);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(title);
        mTvTitle.setTextColor(Color.parseColor("#333333"));
        mTvTitle.setTextSize(17);
        TextView mButton = (TextView) view.findViewById(R.id.tv_record_know);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callBack != null)
                    callBack.ok();

                dlg.dismiss();

            }
        });
    }

    /**
     * Renewal reminder. For an unexpired device, valid_day falls into one of four ranges, (15,30],
     * (7,15], (1,7] or (0,1], and each range has its own Renewals_<tier>_<user_id> flag. For
     * example, valid_day 10 checks Renewals_15_<user_id>; if that flag is unset, the prompt shows
     * "10" plus the day unit. Expired devices get a separate notice while the Expired_Dialog flag
     * of the local user is true. mAlertDialogCancel must not be null when a dialog is shown.
     */
    public static void setRenewalsDialog(final Context mContext, final DeviceBean data, CallBackDialog mAlertDialogCancel) {
        // The tier ranges match those in setViewBool, so a flag saved there uses the same key that
        // is read here for the same valid_day.
        if (data.expired == 0 && ((data.valid_day > 15 && data.valid_day <= 30 && !localVariable.getBoolSP("Renewals_30_" + data.user_id))
                || (data.valid_day > 7 && data.valid_day <= 15 && !localVariable.getBoolSP("Renewals_15_" + data.user_id))
                || (data.valid_day > 1 && data.valid_day <= 7 && !localVariable.getBoolSP("Renewals_7_" + data.user_id))
                || (data.valid_day > 0 && data.valid_day <= 1 && !localVariable.getBoolSP("Renewals_1_" + data.user_id)))) {
            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            if ((((Activity) mContext)).isFinishing()) {
                return;
            }
            if (dialog == null) {
                return;
            }
            dialog.show();
            Window window = dialog.getWindow();
            // Neither outside taps nor the back key can close this dialog, so only its two buttons
            // do.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);//屏蔽后退键
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_renewals, null);
            TextView mTvDays = (TextView) view.findViewById(R.id.tv_days);
            // The day count is concatenated in front of the unit string; for example, valid_day 7
            // gives "7" followed by the unit.
            mTvDays.setText("" + data.valid_day + StringUtils.getString(R.string.tv_unit_day));
            window.setContentView(view);
            // The shown dialog is handed to the caller's CallBackDialog right after its content is
            // set and before the buttons are wired.
            mAlertDialogCancel.dissDailog(dialog);
            TextView mTvRenewals = (TextView) window.findViewById(R.id.btn_renewals);
            TextView mTvKnows = (TextView) window.findViewById(R.id.btn_know);
            mTvRenewals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Renew path: it records a click event, marks the tier through
                    // setViewBoolRenewals, and then opens HowDownAppActivity with a signed URL.
                    TracLog.opClick("setting", "dialogrenewals");
                    setViewBoolRenewals(data);
                    Intent intent = new Intent();
                    String urlString = "";
                    // A TreeMap keeps the query parameters sorted by key, so Utils.signatureURL
                    // receives them in the order id, stamp, token, v.
                    Map<String, String> Map = new TreeMap<>();
                    Map.put("id", data.user_id);
                    // stamp is the current time in milliseconds, so each tap produces a different
                    // signed URL.
                    Map.put("stamp", "" + System.currentTimeMillis());
                    Map.put("token", localVariable.getToken());
                    Map.put("v", "3");
                    try {
                        // If signing throws, urlString stays empty and the activity is still
                        // started with that empty url.
                        urlString = Utils.signatureURL(URLs.DOMAIN_NAME + "/mall/info.do?", Map, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The activity gets the device's user id, the URL and a fixed title as extras
                    // under the keys "id", "url" and "title".
                    intent.putExtra("id", data.user_id);
                    intent.putExtra("url", urlString);
                    intent.putExtra("title", "糖猫手表服务有效期");
                    intent.setClass(mContext, HowDownAppActivity.class);
                    mContext.startActivity(intent);
                    // The dialog is dismissed only after startActivity, so it is gone when the
                    // user returns.
                    dialog.dismiss();
                }
            });
            mTvKnows.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TracLog.opClick("setting", "dialogrenewalsknow");
                    // setViewBool covers all four ranges, so acknowledging the prompt saves the
                    // flag for whichever tier valid_day is in, and that tier's prompt stays hidden
                    // for this user_id.
                    setViewBool(data);
                    dialog.cancel();
                }
            });
            TracLog.opShow("setting", "dialogrenewals");
        } else if (data.expired == 1 && localVariable.getBoolSP("Expired_Dialog_" + localVariable.getLocalUserId())) {//显示已过期
            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            if ((((Activity) mContext)).isFinishing()) {
                return;
            }
            if (dialog == null) {
                return;
            }
            dialog.show();
            Window window = dialog.getWindow();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);//屏蔽后退键
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.knowdialog, null);
            // The expired notice reuses knowdialog with only the content replaced; the button
            // keeps the layout's label.
            TextView mTvConfirm = (TextView) view.findViewById(R.id.content);
            mTvConfirm.setText(StringUtils.getString(R.string.tv_expire_tips));
            window.setContentView(view);
            mAlertDialogCancel.dissDailog(dialog);
            TextView mTvKnows = (TextView) window.findViewById(R.id.btn_know);
            mTvKnows.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TracLog.opClick("setting", "dialogrenewalsknow");
                    // The button stores true under the same key this branch tested before it
                    // cancels the dialog.
                    localVariable.saveBoolSP("Expired_Dialog_" + localVariable.getLocalUserId(), true);
                    dialog.cancel();
                }
            });
            TracLog.opShow("setting", "dialogrenewals");
        }
    }

    // 设置需要显示的弹框为点击
    public static void setViewBool(DeviceBean Data) {
        // Example: valid_day 5 falls in (1,7] and saves Renewals_7_<user_id>. A valid_day of 31 or
        // 0 matches no branch and saves nothing.
        if (Data.valid_day > 15 && Data.valid_day <= 30) {
            localVariable.saveBoolSP("Renewals_30_" + Data.user_id, true);
        } else if (Data.valid_day > 7 && Data.valid_day <= 15) {
            localVariable.saveBoolSP("Renewals_15_" + Data.user_id, true);
        } else if (Data.valid_day > 1 && Data.valid_day <= 7) {
            localVariable.saveBoolSP("Renewals_7_" + Data.user_id, true);
        } else if (Data.valid_day > 0 && Data.valid_day <= 1) {
            localVariable.saveBoolSP("Renewals_1_" + Data.user_id, true);
        }
    }

    /**
     * Called from the renew button. It saves flags only for the (15,30] and (7,15] ranges, so for
     * valid_day 5 it stores nothing.
     */
    private static void setViewBoolRenewals(DeviceBean Data) {
        if (Data.valid_day > 15 && Data.valid_day <= 30) {
            localVariable.saveBoolSP("Renewals_30_" + Data.user_id, true);
        } else if (Data.valid_day > 7 && Data.valid_day <= 15) {
            localVariable.saveBoolSP("Renewals_15_" + Data.user_id, true);
        }
    }

    /**
     * 设置头像
     */
    public static void setPicChoose(final Context context, final CallBackForPic callback, String title) {
        // Bottom sheet with camera and gallery rows, where the caller's callback decides what each
        // row does. callback must not be null, and each row calls it before dismissing.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        // Outside taps close the sheet, and in that case neither callback method runs.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        // Full width with wrap-content height and bottom gravity turn the dialog into a sheet
        // along the bottom edge. These calls come after show() so that they apply to the created
        // window.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The layout is set by resource id directly on the window, so the lookups below go through
        // window.findViewById.
        window.setContentView(R.layout.pop_set_portrait);
        window.setGravity(Gravity.BOTTOM);
        // An empty or null title keeps the layout's own heading.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.title)).setText(title);
        }
        final TextView mTvCamera = (TextView) window.findViewById(R.id.tv_camera);
        final TextView mTvPicChoose = (TextView) window.findViewById(R.id.tv_pic_choose);
        mTvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.camera();
                dlg.dismiss();
            }
        });
        mTvPicChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.image();
                dlg.dismiss();
            }

        });
    }

    /**
     * Same bottom sheet, but it handles the actions itself. Each row asks PermissionUtils for the
     * needed permission and, once it is accepted, starts an activity for result on activity. The
     * results arrive in that activity's onActivityResult with CAMERA_REQUEST_CODE or
     * IMAGE_REQUEST_CODE. mContext hosts the dialog and must also be an Activity.
     */
    public static void setPicChooses(final Activity activity,final Context mContext, String title) {
        final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.pop_set_portrait);
        window.setGravity(Gravity.BOTTOM);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.title)).setText(title);
        }
        final TextView mTvCamera = (TextView) window.findViewById(R.id.tv_camera);
        final TextView mTvPicChoose = (TextView) window.findViewById(R.id.tv_pic_choose);
        mTvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera intent is built only after the CAMERA permission is accepted; a
                // denial starts nothing.
                PermissionUtils.getInstance(activity).requestPermissions(activity, new PermissionUtils.SimplePermissionListener() {
                    @Override
                    public void accept() {
                        super.accept();
                        // The path is Constants.SAVEPICPATH followed by faceImage.jpg, and
                        // FileUtils.getUriIntent builds the capture intent from it.
                        String fileName = Constants.SAVEPICPATH + IMAGE_FILE_NAME;
                        Intent intent = FileUtils.getUriIntent(mContext, fileName);
                        activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    }
                }, Manifest.permission.CAMERA);
                // The sheet closes right after the permission request is made, without waiting for
                // the user's answer.
                dlg.dismiss();
            }
        });
        mTvPicChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The gallery row goes through requestExternalPermissions, which is a separate
                // request from the camera row's CAMERA request.
                PermissionUtils.getInstance(activity).requestExternalPermissions(activity, new PermissionUtils.SimplePermissionListener() {
                    @Override
                    public void accept() {
                        super.accept();
                        // ACTION_PICK on the external images collection lets the user choose an
                        // existing picture, and the result returns with IMAGE_REQUEST_CODE.
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                    }
                });

                dlg.dismiss();
            }

        });
    }

    /**
     * Runs listener.accept() at once when the permission is already held; otherwise it requests
     * the permission, which needs context to be an Activity. A null listener is tolerated on the
     * granted path; on the request path it is passed on unchanged.
     */
    public static void checkPermission(final Context context, String permissions, PermissionUtils.PermissionListener listener) {

        PermissionUtils permissionUtils = PermissionUtils.getInstance(context);
        // PermissionUtils is asked per call, so a permission granted earlier in the session skips
        // the request entirely.
        if (!permissionUtils.hasPermission(permissions)) {
            permissionUtils.requestPermissions((Activity) context, listener, permissions);
        } else {
            if (listener != null) {
                listener.accept();
            }
        }
    }

    /**
     * Message action sheet. visibility needs at least five entries, read by position: 0 copy, 1
     * collect, 2 delete, 3 share, 4 share more. A 0 hides that row and any other value shows it;
     * for example, {1,0,1,0,0} shows only copy and delete. Each row calls its callback method and
     * then cancels the sheet, so callback must not be null.
     */
    public static void showShareDialog(final Context context, final CallBackForShare callback, byte[] visibility) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        // Outside taps close the sheet without calling any callback method.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.chatcollectionpopup);
        window.setGravity(Gravity.BOTTOM);
        final TextView mTvCopy = (TextView) window.findViewById(R.id.tv_copy);
        if (visibility[0] == 0) {//复制
            mTvCopy.setVisibility(View.GONE);
        } else {
            mTvCopy.setVisibility(View.VISIBLE);
        }
        // A listener is attached even to hidden rows; a GONE view cannot be tapped, so the
        // listener is never triggered.
        mTvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.copy();
                dlg.cancel();
            }
        });
        final TextView mTvCollection = (TextView) window.findViewById(R.id.tv_collection);
        if (visibility[1] == 0) {//收藏
            mTvCollection.setVisibility(View.GONE);
        } else {
            mTvCollection.setVisibility(View.VISIBLE);
        }
        mTvCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.collect();
                dlg.cancel();
            }
        });
        // Delete visibility comes from index 2, independently of the copy and collect entries.
        final TextView mTvDelete = (TextView) window.findViewById(R.id.tv_delete);
        if (visibility[2] == 0) {
            mTvDelete.setVisibility(View.GONE);
        } else {
            mTvDelete.setVisibility(View.VISIBLE);
        }
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.delete();
                dlg.cancel();
            }
        });

        // Index 3 controls the share row and index 4 the share-more row, so both can be shown
        // together.
        final TextView mTvShare = (TextView) window.findViewById(R.id.tv_share);
        if (visibility[3] == 0) {
            mTvShare.setVisibility(View.GONE);
        } else {
            mTvShare.setVisibility(View.VISIBLE);
        }
        mTvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.share();
                dlg.cancel();
            }
        });

        final TextView mTvShareMore = (TextView) window.findViewById(R.id.tv_share_momre);
        if (visibility[4] == 0) {
            mTvShareMore.setVisibility(View.GONE);
        } else {
            mTvShareMore.setVisibility(View.VISIBLE);
        }
        mTvShareMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.shareMore();
                dlg.cancel();
            }
        });
    }

    /**
     * Full-screen dialog built from any layout that contains a view with id ok; without one,
     * findViewById returns null and setting the listener throws. There is no finishing-activity
     * check here. Content is set before show(), which a plain Dialog allows.
     */
    public static void showFullscreenDialog(Context context, int layoutId, final CallBack callback){
        // The Dialog_Fullscreen style supplies the full-screen window appearance.
        final Dialog dialog = new Dialog(context,R.style.Dialog_Fullscreen);
        dialog.setContentView(layoutId);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The optional ok() runs before the dialog is dismissed.
                if(callback != null)
                    callback.ok();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Bottom sheet listing one row per voice in list order, plus an optional create row at the
     * end. For example, two voices with isCanCreate true give three rows: tapping the second calls
     * choice(1), and tapping the last calls create(). callback may be null, and every row
     * dismisses the sheet.
     */
    public static void showMagicChoiceDialog(final Context context, List<VoicesItem> voices, boolean isCanCreate, final CallBackForMagic callback) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dlg == null) {
            return;
        }
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.pop_set_magic_story);
        window.setGravity(Gravity.BOTTOM);
        LinearLayout llVoiceList = (LinearLayout) window.findViewById(R.id.ll_voice_list);
        // voices must not be null; an empty list yields no voice rows, leaving only the optional
        // create row.
        for(int i = 0; i < voices.size(); i++){
            View v = LayoutInflater.from(context).inflate(R.layout.layout_item_text, null);
            TextView textView = v.findViewById(R.id.tv_content);
            textView.setText(voices.get(i).getName());
            // The loop index is copied into a final local so that each listener keeps its own
            // position rather than the loop's final value.
            final int index = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(callback != null)
                        callback.choice(index);
                    dlg.dismiss();
                }
            });
            llVoiceList.addView(v);
        }

        // The create row is appended after all the voices, so its position is always last.
        if(isCanCreate){
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_text, null);
            TextView textView = view.findViewById(R.id.tv_content);
            textView.setText(StringUtils.getString(R.string.story_voice_record_list_createnew));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(callback != null)
                        callback.create();
                    dlg.dismiss();
                }
            });
            llVoiceList.addView(view);
        }
    }

    /**
     * Builds, but does not show, a year-month-day picker styled as a bottom dialog. The selectable
     * range runs from the first day of the year set on startDate to the current moment, so future
     * dates cannot be picked. onTimeSelectListener must not be null; the wrapper logs the
     * selection and forwards the chosen date.
     */
    public static TimePickerView newDatePicker(Activity activity, OnTimeSelectListener onTimeSelectListener) {
        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.YEAR, 2000);
        startDate.set(Calendar.MONTH, 0);
        // Setting DAY_OF_YEAR to 1 moves the calendar to the first day of that year, while the
        // hours and minutes stay at the current time of day.
        startDate.set(Calendar.DAY_OF_YEAR, 1);
        Calendar endDate = Calendar.getInstance();
        // The end of the range is the moment the picker is built, not the moment it is shown.
        endDate.setTime(new Date());
        // The inner listener only logs and forwards; the change and cancel listeners added below
        // only log.
        TimePickerView pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Log.i("pvTime", "onTimeSelect");
                onTimeSelectListener.onTimeSelect(date, v);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(3.5f)
                .isAlphaGradient(true)
                .setCancelColor(0xff777583)
                .setTitleSize(17)
                .setSubmitColor(0xff1ac444)
                .setTitleText(StringUtils.getString(R.string.set_birthday))
                .setTitleColor(0xff3d3a54)
                .setTextColorCenter(0xff3d3a54)
                .setTitleBgColor(0xffffffff)
                .setTypeface(TextViewUtil.Companion.getTypeFaceBarlowMedium(activity))
                .setLabel(StringUtils.getString(R.string.timepicker_year), StringUtils.getString(R.string.timepicker_month), StringUtils.getString(R.string.timepicker_day), "", "", "")
                .isCenterLabel(true)
                .setLabelMarginLeft(DensityUtil.dip2px(11))
                .setRangDate(startDate, endDate)
                .build();
        // isDialog(true) makes the picker own a Dialog. When that Dialog exists, its container is
        // stretched to full width at the bottom with zero side and bottom margins, and the window
        // slides in with a dim amount of 0.3.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.bottomMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            // The window can be null before the dialog is attached, hence the guard.
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
        return pvTime;
    }

    /**
     * 选择身高
     */
    public static OptionsPickerView newHeightPicker(Activity activity, ArrayList<PickerBean> items, final OnOptionsSelectListener onOptionsSelectListener) {
        // Height picker with the unit cm and no recommendation. 99 is an index into items, so the
        // hundredth entry starts selected.
        return newSingleOptionPickerNoRecommend(activity, items, StringUtils.getString(R.string.set_height), "cm", 99, onOptionsSelectListener);
    }

    /**
     * 选择体重
     */
    public static OptionsPickerView newWeightPicker(Activity activity, ArrayList<PickerBean> items, OnOptionsSelectListener onOptionsSelectListener) {
        // Weight picker with the unit kg. The start index 29 selects the thirtieth entry in items.
        return newSingleOptionPickerNoRecommend(activity, items, StringUtils.getString(R.string.set_weight), "kg", 29, onOptionsSelectListener);
    }

    /**
     * 运动目标（计步）
     */
    public static OptionsPickerView newStepPicker(Activity activity, ArrayList<PickerBean> items, OnOptionsSelectListener onOptionsSelectListener) {
        // The starting index depends on the current family member: 4 when FamilyUtils.isSunshine
        // reports true for FamilyManager.currentUserId, otherwise 2. The same index is marked with
        // the recommend label, sized by dip2px(16).
        boolean isKidWear = FamilyUtils.isSunshine(FamilyManager.currentUserId);
        return newSingleOptionPicker(activity, items, activity.getString(R.string.health_baby_sporttarget), activity.getString(R.string.tv_sport_steps_unit), isKidWear ? 4 : 2, "推荐步数", 0xffff8742, DensityUtil.dip2px(16), onOptionsSelectListener);
    }

    /**
     * 户外运动
     */
    public static OptionsPickerView newOutDoorPicker(Activity activity, ArrayList<PickerBean> items, OnOptionsSelectListener onOptionsSelectListener) {
        // Starts at index 11 and marks that entry with the recommend label; the unit comes from
        // the minutes resource.
        return newSingleOptionPicker(activity, items, activity.getString(R.string.outdoor_target), activity.getString(R.string.tv_unit_minutes), 11, "推荐时长", 0xffff8742, DensityUtil.dip2px(16), onOptionsSelectListener);
    }

    public static OptionsPickerView newWearPicker(Activity activity, ArrayList<PickerBean> items, OnOptionsSelectListener onOptionsSelectListener) {
        // Same layout as the outdoor picker, with the wear-duration title and the hour unit,
        // starting and recommending at index 11.
        return newSingleOptionPicker(activity, items, activity.getString(R.string.title_set_wear_duration), activity.getString(R.string.text_hour), 11, "推荐时长", 0xffff8742, DensityUtil.dip2px(16), onOptionsSelectListener);
    }

    public static <T extends IPickerViewData> OptionsPickerView newSingleOptionPickerNoRecommend(Activity activity, ArrayList<T> items, String title, String unit,
                                                                                                  int selectIndex, final OnOptionsSelectListener onOptionsSelectListener) {
        // Passing an empty recommendContent makes newSingleOptionPicker skip every recommend
        // setting, so the 0 color and size are never applied.
        return newSingleOptionPicker(activity, items, title, unit, selectIndex, "", 0, 0, onOptionsSelectListener);
    }

    /**
     * Shared factory for one-column pickers. It uses one unit label, and selectIndex serves both
     * as the start position and, when recommendContent is non-empty, as the recommended row. The
     * listener may be null because the wrapper checks before forwarding. It returns the picker
     * unshown.
     */
    public static <T extends IPickerViewData> OptionsPickerView newSingleOptionPicker(Activity activity, ArrayList<T> items, String title, String unit,
                                                                                      int selectIndex, String recommendContent, int recommendColor, int recommendSize, final OnOptionsSelectListener onOptionsSelectListener) {
        // The builder is kept in a variable, not chained to build(), so the recommend options can
        // be added conditionally.
        OptionsPickerBuilder build = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (onOptionsSelectListener != null)
                    onOptionsSelectListener.onOptionsSelect(options1, options2, options3, v);
            }
        })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(3.5f)
                .isAlphaGradient(true)
                .setCancelColor(0xff777583)
                .setTitleSize(17)
                .setSubmitColor(0xff1ac444)
                .setTitleText(title)
                .setTitleColor(0xff3d3a54)
                .setTextColorCenter(0xff3d3a54)
                .setTitleBgColor(0xffffffff)
                .setLabels(unit, "", "")
                .setTypeface(TextViewUtil.Companion.getTypeFaceBarlowMedium(activity))
                .setLabelMarginLeft(DensityUtil.dip2px(30))
                .isCenterLabel(true)
                .setSelectOptions(selectIndex);
        // The recommended row is always the starting row, because both use selectIndex.
        if (!TextUtils.isEmpty(recommendContent)) {
            build.setRecommendContent(recommendContent);
            build.setRecommendIndex(selectIndex);
            build.setRecommendSize(recommendSize);
            build.setRecommendColor(recommendColor);
        }
        OptionsPickerView pickerView = build.build();
        // The items are attached after build(); the returned picker is ready to show.
        pickerView.setPicker(items);
        Dialog mDialog = pickerView.getDialog();
        // Same bottom placement as the date picker, except that the bottom margin is left as the
        // library set it.
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pickerView.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
        return pickerView;
    }

    /**
     * Two-column picker driven by PickerParam: items is the first column, and items2 holds the
     * second-column list for each first-column entry. defaultIndex sets only the first column's
     * start position. onOptionsSelectListener must not be null here, unlike in the single-column
     * factory, and no typeface is set.
     */
    public static <T extends IPickerViewData> OptionsPickerView newDoubleOptionPicker(Activity activity,
                                                                                      final PickerParam<T> pickerParam, final OnOptionsSelectListener onOptionsSelectListener) {
        OptionsPickerView pickerView = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                onOptionsSelectListener.onOptionsSelect(options1, options2, options3, v);
            }
        })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(3.5f)
                .isAlphaGradient(true)
                .setCancelColor(0xff777583)
                .setTitleSize(17)
                .setSubmitColor(0xff1ac444)
                .setTitleText(pickerParam.title)
                .setTitleColor(0xff3d3a54)
                .setTextColorCenter(0xff3d3a54)
                .setLabels(pickerParam.unit1, pickerParam.unit2, "")
                .isCenterLabel(true)
                .setSelectOptions(pickerParam.defaultIndex)
                .setLabelMarginLeft(DensityUtil.dip2px(20))
                .setTitleBgColor(0xffffffff)
                .build();
        // Both column lists are handed over together, so items2 must have one inner list per entry
        // of items.
        pickerView.setPicker(pickerParam.items, pickerParam.items2);
        Dialog mDialog = pickerView.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pickerView.getDialogContainerLayout().setLayoutParams(params);
            // The window styling matches the other pickers: a slide animation, bottom gravity and
            // a dim amount of 0.3.
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
        return pickerView;
    }

    /**
     * Receives the chosen source from setPicChoose: camera() for the camera row and image() for
     * the gallery row.
     */
    public interface CallBackForPic {
        void camera();

        void image();
    }

    /**
     * Used by showMagicChoiceDialog: choice receives the tapped voice's list index, and create is
     * called for the extra row.
     */
    public interface CallBackForMagic {
        void choice(int index);

        void create();
    }

    /**
     * One method per row of showShareDialog; each is called before the sheet is cancelled.
     */
    public interface CallBackForShare {
        void copy();

        void collect();

        void delete();

        void share();

        void shareMore();
    }

    /**
     * Shared by most dialogs: ok() is called for the confirming action and cancel() for the cancel
     * button of two-button dialogs. One-button dialogs never call cancel().
     */
    public interface CallBack {
        public void ok();

        public void cancel();
    }

    /**
     * Receives the renewal or expiry dialog right after it is shown and its content is set.
     */
    public interface CallBackDialog {
        public void dissDailog(AlertDialog dialog);
    }

    /**
     * Input for newDoubleOptionPicker. defaultIndex picks the first column's starting row, and
     * unit1 and unit2 label the two columns.
     */
    public static class PickerParam<T> {
        public List<T> items;
        public List<List<T>> items2;
        public int defaultIndex;
        public String title;
        public String unit1;
        public String unit2;
        public OnOptionsSelectListener onOptionsSelectListener;
    }

    /**
     * Clickable span that forwards taps to a View.OnClickListener and draws the linked text in
     * news_text_selected_color with no underline or shadow. It receives taps only when the
     * TextView has LinkMovementMethod, as the policy showDialog sets.
     */
    public static class LinkSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public LinkSpan(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            // mListener must not be null, or the tap throws.
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The colour is read through the application context each time the span is drawn, so
            // it follows the current resources.
            ds.setColor(AppContext.getContext().getResources().getColor(R.color.news_text_selected_color));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }

    /**
     * 加粗
     */
    public static class BoldSpan extends CharacterStyle implements UpdateAppearance {

        @Override
        public void updateDrawState(TextPaint tp) {
            // The text is drawn black with fake bold. As an UpdateAppearance span it changes only
            // how the text is drawn, not its measured layout.
            tp.setColor(AppContext.getContext().getResources().getColor(R.color.black));
            tp.setFakeBoldText(true);
        }
    }

    /**
     * Policy-style dialog whose SpannableString body can contain tappable spans. It returns the
     * shown dialog, or null when the activity is finishing. Outside taps are blocked, not_agree
     * labels the cancel button and agree the confirm button, and callBack must not be null.
     */
    public static AlertDialog showDialog(final Context context, String title,
                                         SpannableString content, String not_agree, String agree, final CallBack callBack, int gravity) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (((Activity) context).isFinishing()) {
            return null;
        }
        if (dlg == null) {
            return null;
        }
        dlg.show();
        Window window = dlg.getWindow();
        // Outside taps cannot close the dialog. The back key still cancels it, and on that path
        // neither callback method runs.
        dlg.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.policy_dialog,
                null);
        window.setContentView(view);
        if (!Utils.isEmpty(title)) {
            TextView mtvTitle = (TextView) view.findViewById(R.id.mtvTitle);
            mtvTitle.setVisibility(View.VISIBLE);
            mtvTitle.setText(title);
        }
        TextView mtvContent = (TextView) view.findViewById(R.id.mtvContent);
        // The movement method must be installed so that ClickableSpans such as LinkSpan receive
        // taps; without it the text shows, but the links do nothing.
        mtvContent.setMovementMethod(LinkMovementMethod.getInstance());
        mtvContent.setText(content);

        if (gravity != 0) {
            mtvContent.setGravity(gravity);
        }
        // Confirm and cancel views share their ids with handledialog, but they come from the
        // policy_dialog layout inflated here.
        TextView mbtnAgree = (TextView) window.findViewById(R.id.mbtnAgree);
        if (!Utils.isEmpty(agree)) {
            mbtnAgree.setText(agree);
        }
        mbtnAgree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                callBack.ok();
            }
        });
        TextView mbtnDisAgree = (TextView) window
                .findViewById(R.id.mbtnDisAgree);
        if (!Utils.isEmpty(not_agree)) {
            mbtnDisAgree.setText(not_agree);
        }
        mbtnDisAgree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The cancel button closes through cancel() before reporting cancel() to the
                // caller, matching the order used by the confirm button.
                dlg.cancel();
                callBack.cancel();

            }
        });

        return  dlg;
    }
}
