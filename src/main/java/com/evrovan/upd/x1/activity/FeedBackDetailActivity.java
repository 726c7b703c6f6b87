/*
 * Shows four push-notification switches and a command to delete the feedback chat history. Switch
 * states start from the launching intent, or all on if none were passed. They are drawn as on/off
 * images and fetched again from the server on every resume. Tapping a switch sends the opposite
 * state to the server and then fetches the states again. Confirming the history deletion sets a
 * flag that goBack returns to the caller in the result intent, whether the screen is left by the
 * title-left image or the back key.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.HttpManager;
import com.evrovan.upd.x1.database.ChatDao;
import com.evrovan.upd.x1.database.FeedBackDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.Arrays;
import java.util.HashMap;

public class FeedBackDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView switch_notice_1;
    private ImageView switch_notice_2;
    private ImageView switch_notice_3;
    private ImageView switch_notice_4;
    /**
     * Index i belongs to switch i+1 and to server type i+1. A value of 1 means on and any other
     * value shows off. The array must hold at least four entries, because refreshNoticeState reads
     * indices 0 to 3.
     */
    private int[] pushStatus;
    /**
     * Becomes true once the user confirms the deletion, and stays true until the screen closes.
     */
    private boolean isClear = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_teemo_push_detail);
        // initData and initView must both run before setupView, because refreshNoticeState reads
        // pushStatus and the switch views.
        initData();

        initView();
        setupView();
    }

    private void initData() {
        pushStatus = getIntent().getIntArrayExtra("pushConfigStatus");
        // With no extra, every switch defaults to 1, so all four show on until the server answers.
        if (pushStatus == null) {
            pushStatus = new int[4];
            Arrays.fill (pushStatus, 1);
        }
    }


    private void initView() {
        switch_notice_1 = (ImageView) findViewById(R.id.iv_choose1);
        switch_notice_2 = (ImageView) findViewById(R.id.iv_choose2);
        switch_notice_3 = (ImageView) findViewById(R.id.iv_choose3);
        switch_notice_4 = (ImageView) findViewById(R.id.iv_choose4);
    }

    private void setupView() {
        setTitleTv("");
        setTitleLeftIv(R.drawable.btn_left, this);
        refreshNoticeState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the intent values only cover the moment before the
        // first fetch returns.
        getPushConfigStatus();
    }

    private void refreshNoticeState() {
        switch_notice_1.setImageResource(pushStatus[0] == 1 ? R.drawable.on : R.drawable.off);
        switch_notice_2.setImageResource(pushStatus[1] == 1 ? R.drawable.on : R.drawable.off);
        switch_notice_3.setImageResource(pushStatus[2] == 1 ? R.drawable.on : R.drawable.off);
        switch_notice_4.setImageResource(pushStatus[3] == 1 ? R.drawable.on : R.drawable.off);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.tv_delete_chat_history:
                CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
                    @Override
                    public void ok() {
                        // Clears the in-memory feedback list, the feedback table and the feedback
                        // chat rows for the local user.
                        isClear = true;
                        Constants.fbDataArrays.clear();
                        FeedBackDao.getInstance(FeedBackDetailActivity.this).deleteAllData(TimoActivity.lv.getLocalUserId());
                        ChatDao.getInstance().clearChat("feedback", Constants.CHATFEEDBACK_TYPE, TimoActivity.lv.getLocalUserId());
                        ToastUtil.showShort(getString(R.string.deleted));
                    }

                    @Override
                    public void cancel() {
                    }
                };
                CommonDialog.showTwoListenerDialog(this, getString(R.string.toast_clear_chat_history),
                        getString(R.string.tv_btn_cancel), getString(R.string.tv_btn_sure), callBack);
                break;
            case R.id.iv_choose1:
                // Sends the inverse state, e.g. pushStatus[0] == 1 gives pushConfig(1, 0). The
                // local array is not changed here, so the image only flips after the re-fetch.
                pushConfig(1, pushStatus[0] == 1 ? 0 : 1);
                break;
            case R.id.iv_choose2:
                pushConfig(2, pushStatus[1] == 1 ? 0 : 1);
                break;
            case R.id.iv_choose3:
                pushConfig(3, pushStatus[2] == 1 ? 0 : 1);
                break;
            case R.id.iv_choose4:
                pushConfig(4, pushStatus[3] == 1 ? 0 : 1);
                break;
        }
    }

    /**
     * The loading indicator is hidden in onError or onComplete. An API error shows its message
     * only when the message is not blank.
     */
    private void pushConfig(int type, int sub_type) {
        showLoading ();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        params.put("sub_type", "" + sub_type);
        HttpPresenter.getInstance().pushControl4Type(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData o) {
                super.onNext(o);
                // The displayed states are re-read from the server instead of being flipped
                // locally.
                getPushConfigStatus();
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                if (StringUtils.isNotBlank(e.getMsg())){
                    ToastUtil.showShort (e.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoading ();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                hideLoading ();
            }
        });
    }

    public void getPushConfigStatus() {
        // The same pushStatus array is handed to the request, and success redraws from it. A
        // failure leaves the current images unchanged.
        HttpManager.getPushConfigStatus(pushStatus, new HttpListener() {
            @Override
            public void onSuccess(Object... object) {
                refreshNoticeState();
            }

            @Override
            public void onFailure(Object... object) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through goBack so the result still carries the clear flag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        Intent intent = new Intent();
        intent.putExtra("clear", isClear);
        // RESULT_OK is sent every time, and "clear" is true only if a deletion was confirmed
        // during this visit.
        setResult(RESULT_OK, intent);
        finish();
    }
}
