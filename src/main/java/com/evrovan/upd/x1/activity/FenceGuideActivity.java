/*
 * Entry screen for setting a school or home fence: each button opens EditFenceActivity with the
 * fence name "学校" or "家" and closes this screen. The "From" extra is passed along: when it equals
 * LocationActivity's simple name, it is forwarded to the editor. In that case going back reopens
 * LocationActivity before finishing; otherwise back only finishes.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.LocalVariable;

public class FenceGuideActivity extends BaseActivity implements View.OnClickListener {
    private LocalVariable fenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_guide);
        initFenceManager();
        initTitle();
    }

    private void initTitle() {
        setTitleTv("报平安");
        // This activity is the click listener, so the title's left icon reaches backToLocation
        // through onClick.
        setTitleLeftIv(R.drawable.btn_left, this);
    }

    private void initFenceManager() {
        fenceManager = LocalVariable.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fence first-view flag is reset to -1 every time this screen returns to the foreground.
        fenceManager.setFenceFirstView(-1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_school:
                openEditFence("学校");
                break;
            case R.id.btn_set_home:
                openEditFence("家");
                break;
            case R.id.activity_base_title_left_iv:
                backToLocation();
                break;
        }
    }

    private void openEditFence(String fenceName) {
        Intent editIntent = new Intent();
        editIntent.setClass(this, EditFenceActivity.class);
        editIntent.putExtra("FenceName", fenceName);
        // Only that one value is forwarded; any other From value is dropped.
        if (LocationActivity.class.getSimpleName().equals(getIntent().getStringExtra("From"))) {
            editIntent.putExtra("From", LocationActivity.class.getSimpleName());
        }
        startActivity(editIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through backToLocation and returns true, so the default back handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLocation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToLocation() {
        if (LocationActivity.class.getSimpleName().equals(getIntent().getStringExtra("From"))) {
            Intent intent = new Intent();
            intent.setClass(this, LocationActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
