package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

/**
 * "Pick from the gallery" of MyDataActivity's avatar picker: the chosen image comes back as
 * request 0 and goes to the cropper.
 */
public class GalleryOptionListener implements View.OnClickListener {
    private final MyDataActivity activity;
    private final Dialog dialog;

    public GalleryOptionListener(MyDataActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 0);
    }
}
