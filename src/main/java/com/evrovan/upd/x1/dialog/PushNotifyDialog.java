/*
 * Shows a dialog asking the user to check push settings, reusing a bind-request layout with its
 * texts replaced. onCreate inflates the layout and blocks closing by an outside tap, then initView
 * finds the message and both buttons. setupView sets their texts and sends both clicks to this
 * dialog's onClick. The check button opens SetPushActivity from the stored context and closes the
 * dialog, while the ignore button only closes it.
 */
package com.evrovan.upd.x1.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.SetPushActivity;

public class PushNotifyDialog extends AlertDialog implements View.OnClickListener{
    private TextView content;

    private TextView cancelTv;
    private TextView okTv;
    private Context mContext;

    public PushNotifyDialog(Context context) {
        // The single-argument constructor applies the smsDialog theme.
        this(context, R.style.smsDialog);
    }

    public PushNotifyDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applybind_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        // initView must run before setupView, because setupView uses the views it looks up.
        setupView();
    }

    private void initView() {
        content = (TextView) findViewById(R.id.content);
        cancelTv = (TextView) findViewById(R.id.btn_ignore);
        okTv = (TextView) findViewById(R.id.btn_check);
    }

    private void setupView() {
        content.setText(R.string.check_push_text);
        okTv.setText(R.string.check_push_ok);
        cancelTv.setText(R.string.check_push_cancel);
        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_ignore:
                dismiss();//去除
                break;
            case R.id.btn_check:
                Intent intent = new Intent();
                intent.setClass(mContext, SetPushActivity.class);
                mContext.startActivity(intent);
                dismiss();
                break;
            default:
                break;
        }
    }
}
