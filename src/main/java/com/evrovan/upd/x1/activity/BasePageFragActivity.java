package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.IFrag;
import com.evrovan.upd.x1.fragment.EasyPageManager;

/**
 * Hosts the page fragment that EasyPageManager names in the Intent ("BUNDLE_KEY_NAME"), with the
 * arguments it sent ("BUNDLE_KEY_ARGS"), under the title bar. Back keys go to the fragment first.
 */
public class BasePageFragActivity extends BaseActivity {

    private Fragment fragment;
    private View syncView;
    private final Runnable hideSyncView = new Runnable() {
        @Override
        public void run() {
            showOrHideSyncView(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_page_frag);
        syncView = findViewById(R.id.sync_view);
        EasyPageManager page = EasyPageManager.getPageByName(getIntent().getStringExtra("BUNDLE_KEY_NAME"));
        fragment = getSupportFragmentManager().findFragmentById(R.id.containertabcontent);
        if (fragment == null) {
            try {
                fragment = (Fragment) page.getClazz().newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            fragment.setArguments(getIntent().getBundleExtra("BUNDLE_KEY_ARGS"));
            getSupportFragmentManager().beginTransaction().add(R.id.containertabcontent, fragment).commit();
        }
    }

    /**
     * Shows the "syncing to the watch" cover until showOrHideSyncView(false), or at most timeout ms.
     */
    public void showSyncView(long timeout) {
        showOrHideSyncView(true);
        syncView.postDelayed(hideSyncView, timeout);
    }

    public void showOrHideSyncView(boolean show) {
        syncView.removeCallbacks(hideSyncView);
        syncView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The android:onClick of the page's layouts lands here and goes on to the page.
     */
    public void onClick(View v) {
        if (fragment instanceof IFrag) {
            ((IFrag) fragment).onClick(v);
        }
    }

    /** The result of a screen the page started through EasyPageManager goes on to the page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (fragment instanceof IFrag && ((IFrag) fragment).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
