/*
 * Hosts a DownLoadFragment in the container layout under the tag "download" and sets the screen
 * title. onCreate adds the fragment only when none with that tag is present.
 */
package com.evrovan.upd.x1.activity;

import android.os.Bundle;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.fragment.story.DownLoadFragment;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initEmpty();
        showDownloadFragment();
        initTitle();
    }

    /**
     * Go to the download page
     */
    private void showDownloadFragment() {
    	// After the activity is recreated, the fragment manager has already restored the tagged
    	// fragment, so returning here avoids stacking a second copy.
    	if (getSupportFragmentManager().findFragmentByTag("download") != null) {
    		return;
    	}
    	getSupportFragmentManager().beginTransaction()
        .add(R.id.container, new DownLoadFragment(), "download").commit();
    }

    private void initEmpty() {
    }

    private void initTitle() {
        setTitleTv(R.string.download);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
        }
    }
}
