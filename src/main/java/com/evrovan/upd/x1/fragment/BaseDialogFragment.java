/*
 * Base for dialog fragments. The final onCreateDialog builds the dialog through the subclass's
 * style-taking factory, passing the shared base_dialog style, and keeps the result in the dialog
 * field. The show overloads add the fragment, or re-show it if it is already added, in one
 * transaction.
 */
package com.evrovan.upd.x1.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evrovan.upd.x1.R;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set on each onCreateDialog call, so it is null until the framework has asked for the dialog.
     */
    protected Dialog dialog;

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = this.onCreateDialog(R.style.base_dialog);
        return dialog;
    }

    protected abstract Dialog onCreateDialog(int style);


    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager, tag, false);
    }

    /**
     * An added fragment is only shown again, so it is never added twice. When b2back is true, a
     * new add goes on the back stack so Back pops it. An IllegalStateException from the
     * transaction is caught and dropped, and the caller gets no error.
     */
    public void show(FragmentManager manager, String tag, boolean b2back) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            if (isAdded()) {
                transaction.show(this);
            } else {
                if (b2back) {
                    transaction.add(this, tag).addToBackStack(null);
                } else {
                    transaction.add(this, tag);
                }
            }
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Declared final with only the super call, so subclasses cannot hook view creation here.
     */
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
