package com.evrovan.upd.x1.activity;

import android.view.View;

import com.google.gson.Gson;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;

import java.io.File;

/**
 * Uploads MyDataActivity's cropped avatar (files/icon.jpg): once stored, the new photo shows and
 * the profile is saved with it; either way the progress bar hides.
 */
public class AvatarUploadTask implements Runnable {
    private final MyDataActivity activity;
    private final File file;

    public AvatarUploadTask(MyDataActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void run() {
        FamilyHttpManager.uploadUserPhoto(new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                activity.uploadProgress.setVisibility(View.GONE);
                activity.photo = new Gson().toJson(result[0]);
                MyDataActivity.showCroppedAvatar(activity, activity.pickedIntent);
                activity.updateProfile();
            }

            @Override
            public void onFailure(Object... result) {
                activity.uploadProgress.setVisibility(View.GONE);
            }
        });
    }
}
