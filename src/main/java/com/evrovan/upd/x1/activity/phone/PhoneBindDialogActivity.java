/*
 * Shows a dialog-styled screen, using the shared handledialog layout, that reports a failed phone
 * binding. Its confirm button opens PhoneBindActivity and closes this screen. The cancel button
 * and the Back key only close it. It is registered with AppManager, and a touch outside the window
 * does not dismiss it.
 */
package com.evrovan.upd.x1.activity.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppManager;

/**
 * Function: 绑定失败的弹窗
 */

public class PhoneBindDialogActivity extends Activity {
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.handledialog);
        // Only the two buttons or Back can close the window.
        setFinishOnTouchOutside(false);
        AppManager.getAppManager().addActivity(this);
        content = (TextView) findViewById(R.id.content);
        content.setText(R.string.bindfaildesc);
        final TextView confirm = (TextView) findViewById(R.id.ok);
        confirm.setText(getString(R.string.tv_deal_rightnow));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PhoneBindDialogActivity.this, PhoneBindActivity.class);
                startActivity(intent);
                finish();
            }
        });
        final TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setText(getString(R.string.dialog_btn_ignore));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 捕获系统按钮消息
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Returning true consumes Back, so the default handling does not run after finish().
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
