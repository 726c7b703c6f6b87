/*
 * A dialog-style screen that tells the user QQ binding has failed and offers two choices. Handling
 * it now opens QQBindActivity and closes this screen, while ignoring just closes it. The screen
 * registers itself with AppManager when created.
 */
package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppManager;

public class QQBindDialogActivity extends Activity{
    private TextView content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.handledialog);
        // Touches outside the window do not close it, so only the two buttons or the back key do.
        this.setFinishOnTouchOutside(false);
        AppManager.getAppManager().addActivity(this);
        content = (TextView) this.findViewById(R.id.content);
        content.setText(R.string.qqbindfaildesc);
        TextView okbtn = (TextView) findViewById(R.id.okbtn);
        okbtn.setText(getString(R.string.tv_deal_rightnow));
        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QQBindDialogActivity.this, QQBindActivity.class);
                startActivity(intent);
                finish();
            }
        });

        TextView cancelbtn = (TextView) findViewById(R.id.cancelbtn);
        cancelbtn.setText(getString(R.string.dialog_btn_ignore));
        cancelbtn.setOnClickListener(new View.OnClickListener() {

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and returns true, so the event is consumed and not passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
