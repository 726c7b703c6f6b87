/*
 * Hosts a QueryChargeFragment built from the "user_id" and "from" extras and routes the back key
 * to it. The fragment is looked up by tag before one is created, so a recreated activity reuses
 * the restored fragment instead of adding a second one.
 */
package com.evrovan.upd.x1.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.fragment.mainmore.QueryChargeFragment;

public class QueryChargeActivity extends BaseActivity implements View.OnClickListener {

    private static final String QUERY_CHARGE = "query_charge";
    String userId;
    String from;
    private QueryChargeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_charge);
        userId = getIntent().getStringExtra("user_id");
        from = getIntent().getStringExtra("from");
        fragment = (QueryChargeFragment) getSupportFragmentManager().findFragmentByTag(QUERY_CHARGE);
        if (fragment == null) {
            fragment = QueryChargeFragment.newInstance(userId, from);
            getSupportFragmentManager().beginTransaction().add(R.id.query_charge_container, fragment, QUERY_CHARGE).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed here and left to the fragment's back(); only the title
                // bar's left icon finishes this activity directly.
                fragment.back();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_base_title_left_iv) {
            finish();
        }
    }


}
