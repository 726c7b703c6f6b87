/*
 * Hosts the map-trace screen. After hiding the navigation bar, it fills the activity's content
 * view with a MapTraceFragment built from the launching intent's extras.
 */
package com.evrovan.upd.x1.maptrace;

import android.os.Bundle;

import com.evrovan.upd.x1.activity.BaseActivity;

public class MapTraceActivity extends BaseActivity {

    public static final String FRAGMENT_MAPTRACE = "FRAGMENT_MAPTRACE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideORGNavgationBar();

        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, MapTraceFragment.newInstance(getIntent().getExtras()), FRAGMENT_MAPTRACE).commit();
    }
}
