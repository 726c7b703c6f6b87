package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * "Take a photo" of MyDataActivity's avatar picker: the camera writes faceImage.jpg at the
 * storage root, which onActivityResult (request 1) hands to the cropper.
 */
public class CameraOptionListener implements View.OnClickListener {
    private final MyDataActivity activity;
    private final Dialog dialog;

    public CameraOptionListener(MyDataActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "faceImage.jpg")));
        activity.startActivityForResult(intent, 1);
    }
}
