/*
 * Base for call fragments: back presses do nothing and every key press is reported as handled.
 */
package com.evrovan.upd.x1.videocall;

import android.view.KeyEvent;

import com.evrovan.upd.x1.fragment.BaseFragment;

public class BaseVideoCallFragment extends BaseFragment {

    @Override
    public void onBackPressed() {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }


}
