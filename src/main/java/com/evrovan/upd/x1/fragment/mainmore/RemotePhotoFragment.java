package com.evrovan.upd.x1.fragment.mainmore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.HomeMoreHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.utils.ToastUtil;

/**
 * Remote photo: the button asks the watch (user_id) to take a photo. Once the order is sent, the
 * photo time is kept, so the chat with the watch shows that a photo is on its way.
 */
public class RemotePhotoFragment extends BasePageFragment implements View.OnClickListener {
    private String userId;
    private Button takePhotoBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_photo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("user_id");
        }
        caller.setTitleTv(getString(R.string.remote_photo_title));
        takePhotoBtn = (Button) caller.findViewById(R.id.btn_take_photo);
        takePhotoBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_take_photo) {
            takePhoto();
        }
    }

    private void takePhoto() {
        takePhotoBtn.setEnabled(false);
        HomeMoreHttpManager.remotePhoto(userId, 1, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                takePhotoBtn.setEnabled(true);
                lv.setRemotePhotoTime(userId, System.currentTimeMillis());
                ToastUtil.showShort(R.string.remote_photo_sent);
            }

            @Override
            public void onFailure(Object... objects) {
                takePhotoBtn.setEnabled(true);
                if (objects != null && objects.length > 0 && objects[0] != null) {
                    ToastUtil.showShort(objects[0].toString());
                }
            }
        });
    }
}
