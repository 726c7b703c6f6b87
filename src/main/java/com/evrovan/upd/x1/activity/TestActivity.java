/*
 * Shows the location layout inside the TimoActivity base and adds no behaviour of its own.
 */
package com.evrovan.upd.x1.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;

public class TestActivity extends TimoActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
    }
}
