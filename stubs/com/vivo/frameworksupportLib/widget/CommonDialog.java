/*
 * Stand-in for the vivo framework support library's dialog: an AlertDialog with a title, a
 * message and two buttons; getClickedButton() gives 0 for the positive, 1 for the negative button
 * and -1 when the dialog was dismissed otherwise.
 */
package com.vivo.frameworksupportLib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CommonDialog {
    private final AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;
    private int mClickedButton = -1;

    public CommonDialog(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public CommonDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public CommonDialog setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public CommonDialog setPositiveButton(String text) {
        mBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mClickedButton = 0;
            }
        });
        return this;
    }

    public CommonDialog setNegativeButton(String text) {
        mBuilder.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mClickedButton = 1;
            }
        });
        return this;
    }

    public CommonDialog create() {
        mDialog = mBuilder.create();
        return this;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
    }

    public int getClickedButton() {
        return mClickedButton;
    }

    public void show() {
        mDialog.show();
    }
}
