package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.activity.LoginV2Activity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.PassportLoginBean;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The way in to sign-in: opens the passport sign-in, signs in to the app's server with the
 * passport's user id and sgid, keeps the token and user id it gives, then runs the launcher again,
 * which fetches the user's data and routes on from there.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(View.GONE);
        LoginV2Activity.login(this, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                passportLogin(jsonObject.optString("userid"), jsonObject.optString("sgid"));
            }

            @Override
            public void onFail(int failCode, String strMsg) {
                ToastUtil.showShort(strMsg);
                finish();
            }
        });
    }

    private void passportLogin(String userId, String sgid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("sgid", sgid);
        params.put("device", "android");
        params.put("udid", Utils.getDeviceId());
        params.put("app_version", Utils.getVersionCode() + "");
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        showLoading();
        HttpPresenter.getInstance().passportLogin(params, new SubscriberListener<PassportLoginBean>(this) {
            @Override
            public void onNext(PassportLoginBean bean) {
                hideLoading();
                AppContext.getInstance().exitPassportLoginActivity();
                if (bean != null) {
                    lv.setToken(bean.token);
                    setLocalString("userid", bean.user_id);
                    setResult(RESULT_OK);
                    startActivity(new Intent(MainActivity.this, IndexActivity.class));
                }
                finish();
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                ToastUtil.showShort(e.getMsg());
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                super.onError(e);
                AppContext.getInstance().exitPassportLoginActivity();
                finish();
            }
        });
    }
}
