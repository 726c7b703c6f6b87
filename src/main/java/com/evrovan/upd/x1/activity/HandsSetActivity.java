package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.HashMap;

/**
 * Sets the wrist the watch is worn on for the raise-hand mode (hand 1 left, 2 right) through
 * hand/control.do. The caller gets the chosen value back under "handset".
 */
public class HandsSetActivity extends BaseActivity implements View.OnClickListener {

    private String userid;
    private int hand;
    private ImageView leftIv, rightIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hands_set);
        userid = getIntent().getStringExtra("userid");
        hand = getIntent().getIntExtra("handset", 1);
        leftIv = (ImageView) findViewById(R.id.iv_left_hand);
        rightIv = (ImageView) findViewById(R.id.iv_right_hand);
        findViewById(R.id.layout_left_hand).setOnClickListener(this);
        findViewById(R.id.layout_right_hand).setOnClickListener(this);
        setTitleTv(R.string.tv_hand_set);
        setTitleLeftIv(R.drawable.btn_left, this);
        refreshView();
    }

    private void refreshView() {
        leftIv.setVisibility(hand == 2 ? View.GONE : View.VISIBLE);
        rightIv.setVisibility(hand == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.layout_left_hand:
                setHand(1);
                break;
            case R.id.layout_right_hand:
                setHand(2);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        Intent intent = new Intent();
        intent.putExtra("handset", hand);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setHand(final int newHand) {
        if (newHand == hand) {
            return;
        }
        HashMap<String, String> entity = new HashMap<String, String>();
        entity.put("token", getLocalString("token", ""));
        entity.put("user_id", userid);
        entity.put("hand", newHand + "");
        entity.put("app_version", "" + Utils.getVersionCode());
        entity.put("stamp", String.valueOf(System.currentTimeMillis()));
        HttpPresenter.getInstance().handControl(entity, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData result) {
                super.onNext(result);
                if (result.getCode() == 200) {
                    hand = newHand;
                    DeviceBean device = FamilyUtils.getDeviceBean(userid);
                    if (device != null) {
                        device.status_hand = newHand;
                    }
                    refreshView();
                } else if (!TextUtils.isEmpty(result.getMessage())) {
                    ToastUtil.showShort(result.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showShort(getString(R.string.toast_set_failed));
            }
        });
    }
}
