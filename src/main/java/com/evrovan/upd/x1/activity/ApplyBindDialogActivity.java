package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

/**
 * Someone asks to join the family (extras msg, user_id, family_id): the dialog shows the request
 * and opens the family screen, where requests are agreed to or ignored, or closes.
 */
public class ApplyBindDialogActivity extends Activity implements View.OnClickListener {
    private Button laterBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView content = new TextView(this);
        content.setText(getIntent().getStringExtra("msg"));
        root.addView(content);
        LinearLayout buttons = new LinearLayout(this);
        laterBtn = new Button(this);
        laterBtn.setText(R.string.apply_bind_later);
        laterBtn.setOnClickListener(this);
        Button viewBtn = new Button(this);
        viewBtn.setText(R.string.apply_bind_view);
        viewBtn.setOnClickListener(this);
        buttons.addView(laterBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(viewBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        if (v != laterBtn) {
            Intent intent = new Intent(this, FamilyManagerActivity.class);
            intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
            intent.putExtra("family_id", getIntent().getStringExtra("family_id"));
            startActivity(intent);
        }
        finish();
    }
}
