/*
 * Base for pages hosted in a BasePageFragActivity, a title bar plus fragment. It keeps a typed
 * reference to that host, finishes the host on Back, and lazily inflates the host's wait_loading
 * ViewStub as a loading overlay. It also turns an error code and message into the matching dialog.
 */
package com.evrovan.upd.x1.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.app.IFrag;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.manager.FirmwareLowDialogManager;
import com.evrovan.upd.x1.utils.LocalVariable;

/**
 * 标题fragment， actionBar + fragment的形式
 */
public class BasePageFragment extends BaseFragment implements IFrag {
    /**
     * Hides BaseFragment.lv. Set in the constructor, it is usable before onCreate runs.
     */
    public LocalVariable lv;
    private View waitLoading;
    /**
     * Hides BaseFragment.caller with the narrower host type. Both are filled in onActivityCreated,
     * the parent's first through super.
     */
    public BasePageFragActivity caller;

    public BasePageFragment() {
        lv = LocalVariable.getInstance();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof BasePageFragActivity) {
            caller = (BasePageFragActivity) getActivity();
        }

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        // Back calls back(), yet false is still returned, so the event is reported as unhandled.
        return false;
    }

    public void back() {
        caller.finish();
    }

    protected void hideLoading() {
        if (waitLoading != null) {
            waitLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Expects values[0] to be an Integer code and values[1] a message; fewer than two values shows
     * nothing. Codes in CODE_NOT_SUPPORT open the firmware dialog, and 1006 uses the titled
     * dialog. 2169 and every other code get the same plain dialog with a single confirm button.
     */
    protected void showErrorCodeDialog(Object... values) {
        if (values != null && values.length > 1) {
            int code = (int) values[0];
            String err = values[1].toString();
            if (Constants.CODE_NOT_SUPPORT.contains(code)) {
                FirmwareLowDialogManager.newInstance(getActivity()).execute(err);
            } else if (2169 == code) {
                CommonDialog.showDialog(getActivity(), null, err, getString(R.string.know_btn), null);
            } else if (1006 == code) {
                CommonDialog.showDialogNew(getActivity(), "同步失败", err, getString(R.string.know_btn), null);
            } else {
                CommonDialog.showDialog(getActivity(), null, err, getString(R.string.know_btn), null);
            }
        }
    }

    protected void showLoading() {
        if (waitLoading != null) {
            waitLoading.setVisibility(View.VISIBLE);
        } else {
            // The first call inflates the stub, which replaces itself in the layout, so the
            // inflated view is cached for later calls. If the id is missing or not a ViewStub,
            // nothing is shown and isLoading stays false.
            View v = caller.findViewById(R.id.wait_loading);
            if (v != null && v instanceof ViewStub) {
                waitLoading = ((ViewStub) v).inflate();
                waitLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    protected boolean isLoading() {
        if (waitLoading != null) {
            return waitLoading.getVisibility() == View.VISIBLE;
        } else {
            return false;
        }
    }


}
