/*
 * Scans a QR code with a ZBar camera view, sends the decoded code to the server as a bind request,
 * and opens the next screen chosen from the reply or from the error code. The camera runs between
 * onStart and onStop. Every scan result goes to handleDecode, which starts the request and
 * finishes this activity at once, so the reply callbacks start their screens after it has begun
 * finishing. bindTimo resets the static Constants.btcb and fills it from the reply. jump then
 * reads it, together with the reply kept in brb, to pick between the family, baby-selection,
 * baby-setup and failure screens.
 */
package com.evrovan.upd.x1.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.BindRequestBean;
import com.evrovan.upd.x1.bean.BindTimoConfirmBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.AndroidBug5497Workaround;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener {

    private static final String TAG = ScanActivity.class.getSimpleName();
    private ZBarView mScanView;
    /**
     * Holds the last successful bind reply; jump reads all its routing flags from here.
     */
    private BindRequestBean brb = new BindRequestBean();
    private LocalVariable lv = LocalVariable.getInstance();
    private UserInfo ui = new UserInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the camera is aimed at a code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_test_scan);
        setTitleLeftIv(R.drawable.btn_left_white, this);
        setTitleBar(getResources().getColor(R.color.transparent));
        AndroidBug5497Workaround.assistActivity(this);
        mScanView = (ZBarView) findViewById(R.id.zxingview);
        // Routes the view's decode, brightness and camera-error callbacks to the Delegate methods
        // below.
        mScanView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started here and stopped in onStop, so the camera is released whenever the screen is
        // hidden and reopened on return.
        mScanView.startCamera();
        mScanView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        mScanView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mScanView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * 扫描结果回调
     *
     * @param result
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        handleDecode(result);
    }

    public void handleDecode(String result) {
        if (!TextUtils.isEmpty(result)) {
            TracLog.sendPing("readqrcode", "auto", "qrcoderead");
            // Only the text after the last "?" is used as the code; for example, "scan?p=1?K9X"
            // yields "K9X", while "scan?id=7" yields "id=7" unchanged.
            if (result.contains("?")) {
                int index = result.lastIndexOf("?");
                String timoResult = result.substring(index + 1, result.length());
                bindTimo(timoResult);
            } else {
                bindTimo(result);
            }
        } else {
            // On an empty result a toast is shown and no request is sent.
            ToastUtil.showShort("没有扫描出结果");
        }
        // Finishes in every case, without waiting for the asynchronous bind request.
        finish();
    }

    public void bindTimo(final String code) {
        Utils.setLog("TestScanActivity scanresult=====" + code);
        // Cleared before the request so a reply from an earlier scan cannot be read; onNext
        // replaces it with the reply's cb.
        Constants.btcb = new BindTimoConfirmBean();
        HashMap<String, String> map = new HashMap<>();
        // Sends the app's version code, a fixed bind version of 4, the current time in
        // milliseconds as stamp, and the saved token.
        map.put("app_version", Utils.getVersionCode(ScanActivity.this) + "");
        map.put("bind_version", "4");
        map.put("code", code);
        map.put("stamp", String.valueOf(System.currentTimeMillis()));
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().bindRequest(map, new SubscriberListener<BindRequestBean>() {
            @Override
            public void onNext(BindRequestBean bean) {
                super.onNext(bean);
                // A null reply does nothing, so no next screen is opened.
                if (bean != null) {
                    brb = bean;
                    Constants.btcb = brb.cb;
                    jump(code);
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                // Any API error marks the device as not bound before routing to the failure
                // screen.
                Constants.tmbinded = false;
                // This local code shadows the scanned code. Server codes map to errnum values, for
                // example 4003 gives errnum 9; 1010 also passes the server message as errmsg, and
                // any other code starts BindFailActivity without an errnum extra.
                int code = e.getCode();
                Intent intent = new Intent();
                if (code == 1004) {
                    intent.putExtra("errnum", 6);
                } else if (code == 1001) {
                    intent.putExtra("errnum", 0);
                } else if (code == 4004) {
                    intent.putExtra("errnum", 8);
                } else if (code == 4003) {
                    intent.putExtra("errnum", 9);
                } else if (code == 4002) {
                    intent.putExtra("errnum", 10);
                } else if (code == 502) {
                    intent.putExtra("errnum", 11);
                } else if(code == 1010){
                    intent.putExtra("errnum", 12);
                    intent.putExtra("errmsg", e.getMsg());
                }
                intent.setClass(ScanActivity.this, BindFailActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Checks run in a fixed order. need_apply 1 or 2 goes to FindFamilyActivity. Otherwise, an
     * already-bound device either fails with errnum 3 when the set-to-bind flag is on, or loads
     * user info. After that, expired (7), halted (1) and offline (4) are tested in that order, so
     * a device that is both expired and halted reports 7.
     */
    private void jump(String code) {
        Intent intent = new Intent();
        // Token and product version go on every intent this method builds, whichever screen it
        // opens.
        intent.putExtra("token", lv.getToken());
        intent.putExtra("product_version", brb.getProduct_version());
        if (brb.getNeed_apply() == 1 || brb.getNeed_apply() == 2) {//需要申请
            intent.putExtra("code", code);
            intent.putExtra("ScannResult", brb);
            intent.putExtra("JumpType", brb.getNeed_apply());
            intent.setClass(ScanActivity.this, FindFamilyActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (brb.getBinded() == 1) {
                if (LocalVariable.getInstance().getSetToBind()) {
                    intent.putExtra("errnum", 3);
                    intent.setClass(ScanActivity.this, BindFailActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    getUserInfo();
                }
            } else {
                if (brb.getTimo_expired() == 1) {
                    intent.putExtra("errnum", 7);
                    intent.setClass(ScanActivity.this, BindFailActivity.class);
                    startActivity(intent);
                    finish();
                } else if (brb.getTimo_halted() == 1) {
                    intent.putExtra("errnum", 1);
                    intent.setClass(ScanActivity.this, BindFailActivity.class);
                    startActivity(intent);
                    finish();
                } else if (brb.getTimo_online() == 0) {
                    intent.putExtra("errnum", 4);
                    intent.setClass(ScanActivity.this, BindFailActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // With an empty udid no branch below runs and no screen is started. With a
                    // udid, the unbound babies found by FamilyUtils decide between the selection
                    // screen, when there is at least one, and baby setup.
                    if (!Utils.isEmpty(Constants.btcb.getUdid())) {
                        ArrayList<UserInfo.Member> list = FamilyUtils.findUnbindBaby();
                        if (list.size() > 0) {
                            intent.putExtra("unbindbabys", list);
                            intent.setClass(ScanActivity.this, SelectBabysActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            intent.setClass(ScanActivity.this, SetBabyDataActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        }
    }

    public void getUserInfo() {
        FamilyHttpManager.getUserInfo(new HttpListener() {
            @Override
            public void onSuccess(Object... args) {
                // Only a single non-null argument is used. A failure opens BindFailActivity with no
                // errnum extra.
                if (args != null && args.length == 1) {
                    if (args[0] != null) {
                        ui = (UserInfo) args[0];
                        // Saves the profile's user id and the family id already held in
                        // Constants.aui before opening the family view.
                        lv.saveStrSP("userid", ui.profile.user_id);
                        lv.saveStrSP("familyid", Constants.aui.familyId);
                        Intent intent = new Intent();
                        intent.setClass(ScanActivity.this, BindEndFamilyViewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Object... args) {
                Intent intent = new Intent();
                intent.setClass(ScanActivity.this, BindFailActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // Appends the low-light tip once while dark and cuts it off again when light returns. For
        // example, "Align code" gains the tip on a dark callback, further dark callbacks leave it
        // unchanged, and a bright callback trims it back to "Align code".
        String tipText = mScanView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mScanView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mScanView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera open error is only logged; the screen stays open.
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back controls close the scanner without setting a result.
            case R.id.left_btn:
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            default:
                break;
        }
    }
}
