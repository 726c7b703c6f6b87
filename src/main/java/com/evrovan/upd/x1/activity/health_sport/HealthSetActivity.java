/*
 * Collects a family member's height and weight, prefilled from the cached profile, and either
 * posts them straight to the server or hands them to the report screen. initData reads the user
 * id, target and "From" mode from the launching intent and looks up the cached profile and device;
 * setupView shapes the two inputs by mode and device product version; setConfirm validates the
 * input and routes it. In the "FromSpaceH" and "FromSpaceW" modes only one field is shown and
 * confirm() posts the update, returning the server's ProfileBean for this user to the caller. In
 * any other mode the values go to HealthReportActivity, and its RESULT_OK reply is passed back
 * through onActivityResult.
 */
package com.evrovan.upd.x1.activity.health_sport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.SportHttpManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.TextViewWithClean;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class HealthSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for HealthReportActivity; onActivityResult passes back only replies carrying
     * this code.
     */
    private final int REQUESTCODE_SET_END = 4097;
    private String name;
    /**
     * Mode string that decides which fields are shown and whether setConfirm posts directly or
     * opens the report screen.
     */
    private String from;
    /**
     * Stays 0 unless the cached profile supplies a value, and a 0 leaves the field empty;
     * setConfirm later overwrites it with the parsed, rounded input.
     */
    private float height;
    private float weight;
    /**
     * Looked up by user id; its product_version switches the inputs to whole numbers for the
     * listed product types.
     */
    private DeviceBean deviceBean;
    /**
     * Step target from the intent (0 when absent), sent unchanged with the update in confirm().
     */
    private int target;
    private String userid;
    private Button nextBtn;
    private RelativeLayout heightLayout;
    private RelativeLayout weightLayout;
    private TextViewWithClean setHeightEt;
    private TextViewWithClean setWeightEt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_set);

        // initData and initView must both run first, because setupView reads the loaded values and
        // configures the found views.
        initData();
        initView();
        setupView();
    }

    private void initData() {
        userid = getIntent().getStringExtra("UserId");
        target = getIntent().getIntExtra("Target", 0);
        name = FamilyUtils.getUserName(userid);
        Map<String, ProfileBean> map = HealthDataManager.getProfileMap();
        if(map != null){
            ProfileBean profileBean = map.get(userid);
            // Only a profile with need_profile == 0 prefills the values; otherwise both stay 0 and
            // the fields start empty.
            if(profileBean != null && profileBean.need_profile == 0){
                height = profileBean.height;
                weight = profileBean.weight;
            }
        }
        from = getIntent().getStringExtra("From");
        // A missing or empty mode falls back to "FromInit", so the later from.equals calls always
        // have a string.
        if (Utils.isEmpty(from)) from = "FromInit";
        deviceBean = FamilyUtils.getDeviceBean(userid);
    }

    private void initView() {
        setHeightEt = (TextViewWithClean) findViewById(R.id.et_set_height);
        setWeightEt = (TextViewWithClean) findViewById(R.id.et_set_weight);
        heightLayout = (RelativeLayout) findViewById(R.id.layout_height);
        weightLayout = (RelativeLayout) findViewById(R.id.layout_weight);
        nextBtn = (Button) findViewById(R.id.nextimg);
        nextBtn.setOnClickListener(this);
    }

    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setCanTouch(false);
        // A non-zero height is first shown as float text; for the listed product versions it is
        // replaced by the truncated integer, so 172.5 shows as "172".
        if (height != 0) {
            setHeightEt.setText("" + height);
            if (deviceBean != null && (deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()
                    || deviceBean.product_version == Constants.ProductionVersionType.M2C.getValue()
                    || Constants.isJoy2Group(deviceBean.product_version)
                    || deviceBean.product_version == Constants.ProductionVersionType.M2D.getValue()
                    || deviceBean.product_version == Constants.ProductionVersionType.G1.getValue()
                    || deviceBean.product_version == Constants.ProductionVersionType.JOY.getValue())) {
                int ph = (int)height;
                setHeightEt.setText("" + ph);
            }
        } else {
            setHeightEt.setText("");
        }
        // Same rule for weight: 65.8 shows as "65" on the listed product versions and as "65.8"
        // otherwise.
        if (weight != 0) {
            setWeightEt.setText("" + weight);
            if (deviceBean != null && (deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()
                    || deviceBean.product_version == Constants.ProductionVersionType.M2C.getValue()
                    || Constants.isJoy2Group(deviceBean.product_version)
                    || deviceBean.product_version == Constants.ProductionVersionType.M2D.getValue()
                    || deviceBean.product_version == Constants.ProductionVersionType.G1.getValue()
                    || deviceBean.product_version == Constants.ProductionVersionType.JOY.getValue())) {
                int ph = (int)weight;
                setWeightEt.setText("" + ph);
            }
        } else {
            setWeightEt.setText("");
        }

        setHeightEt.setHeaderViewImageResource(R.drawable.sport_highsign);
        setWeightEt.setHeaderViewImageResource(R.drawable.sport_wightsign);

        // Both fields get the phone keypad; for the listed product versions the digit-only key
        // listener set afterwards replaces the key handling, so no decimal point can be typed.
        setHeightEt.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        setWeightEt.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        if (deviceBean != null && (deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.M2C.getValue()
                || Constants.isJoy2Group(deviceBean.product_version)
                || deviceBean.product_version == Constants.ProductionVersionType.M2D.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.G1.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.JOY.getValue())) {
            setWeightEt.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            setHeightEt.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }

        setHeightEt.getEditText().setHint("身高");
        setWeightEt.getEditText().setHint("体重");

        setHeightEt.setBackgroundResource(R.drawable.fillet_sidebar_bg);
        setWeightEt.setBackgroundResource(R.drawable.fillet_sidebar_bg);
        // Done on either keyboard runs the same validation as the button; returning false leaves
        // the event to the default editor handling.
        setWeightEt.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setConfirm();
                }
                return false;
            }
        });

        setHeightEt.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setConfirm();
                }
                return false;
            }
        });

        // The single-field modes hide the other row and relabel the button as save; any other mode
        // leaves both rows as inflated.
        if (from.equals("FromSpaceH")) {
            heightLayout.setVisibility(View.VISIBLE);
            weightLayout.setVisibility(View.GONE);
            nextBtn.setText(getString(R.string.dialog_btn_save));
        } else if (from.equals("FromSpaceW")) {
            heightLayout.setVisibility(View.GONE);
            weightLayout.setVisibility(View.VISIBLE);
            nextBtn.setText(getString(R.string.dialog_btn_save));
        }
        // Names longer than six characters are cut to their first six plus "..." before the title
        // suffix is appended.
        if (name.length() > 6) setTitleTv(name.substring(0, 6) + "...的身高体重");
        else setTitleTv(name + "的身高体重");

        // Rolls back any edit that makes the text fail the pattern: one to fourteen digits,
        // optionally a dot and at most one decimal digit. "72.", "72.5" and empty text are kept,
        // while "72.55" or "7a" is replaced by previousText with the cursor at the end. The
        // restoring setText calls the watcher again, but the restored text matches, so the
        // rollback stops there.
        setHeightEt.getEditText().addTextChangedListener(new TextWatcher() {
            String previousText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Pattern p = Pattern.compile("[0-9]{1,14}(\\.{0,1}[0-9]{0,1})?");
                if (Utils.isEmpty(s.toString())) return;
                if (p.matcher(s.toString()).matches()) return;
                setHeightEt.getEditText().setText(previousText);
                setHeightEt.getEditText().setSelection(previousText.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // previousText is captured here, before the change, so onTextChanged has the last
                // accepted text to restore.
                if (s != null) previousText = s.toString();
                else previousText = "";
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) previousText = s.toString();
                else previousText = "";
            }
        });

        // Same rollback rule as the height field, applied to weight input.
        setWeightEt.getEditText().addTextChangedListener(new TextWatcher() {
            String previousText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Pattern p = Pattern.compile("[0-9]{1,14}(\\.{0,1}[0-9]{0,1})?");
                if (Utils.isEmpty(s.toString())) return;
                if (p.matcher(s.toString()).matches()) return;
                setWeightEt.getEditText().setText(previousText);
                setWeightEt.getEditText().setSelection(previousText.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s != null) previousText = s.toString();
                else previousText = "";
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) previousText = s.toString();
                else previousText = "";
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title's left icon was given this listener in setupView, so its click arrives
            // here.
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.nextimg:
                TracLog.opClick("sportset", "sportsetstep1");
                next();
                break;
            default:
                break;
        }
    }

    private void back() {
        // Navigates back through AppManager, then hides the soft keyboard using the height field's
        // window token.
        AppManager.getAppManager().goBack(this, getIntent(), userid);
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(setHeightEt.getWindowToken(), 0);
    }

    private void next() {
        setConfirm();
    }

    /**
     * Checks the mode's fields and the network, parses and rounds the input, range-checks both
     * values, then posts directly (single-field modes) or opens the report screen.
     */
    private void setConfirm() {
        if (from.equals("FromSpaceH")) {
            if (setHeightEt.getEditText() == null) {
                ToastUtil.showShort("请设置身高");
                return;
            }
        } else if (from.equals("FromSpaceW")) {
            if (setWeightEt.getEditText() == null) {
                ToastUtil.showShort("请设置体重");
                return;
            }
        } else {
            if (setHeightEt.getEditText() == null || setWeightEt.getEditText() == null) {
                ToastUtil.showShort("请设置身高体重");
                return;
            }
        }
        // Offline, nothing is parsed, so height and weight keep their earlier values.
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort("网络异常");
            return;
        }
        // Only the visible fields are parsed; in a single-field mode the hidden value keeps its
        // prefilled number. Float.valueOf throws on empty text or a lone ".", which shows the
        // prompt and returns.
        try {
            if (from.equals("FromSpaceH")) {
                height = Float.valueOf(setHeightEt.getEditText().getEditableText().toString());
            } else if (from.equals("FromSpaceW")) {
                weight = Float.valueOf(setWeightEt.getEditText().getEditableText().toString());
            } else {
                height = Float.valueOf(setHeightEt.getEditText().getEditableText().toString());
                weight = Float.valueOf(setWeightEt.getEditText().getEditableText().toString());
            }
        } catch (Exception e) {
            ToastUtil.showShort("请输入身高和体重");
            return;
        }
        // Rounds to one decimal place: 172.46 becomes 1724.6, Math.round gives 1725, and dividing
        // gives 172.5.
        height = Math.round(height * 10) / (float) 10;
        weight = Math.round(weight * 10) / (float) 10;
        // Height may be up to 200 and weight up to 100, with equality allowed, so 200.0 passes and
        // 200.1 is rejected.
        if (height > 200 || weight > 100) {
            ToastUtil.showShort("请输入合理的身高体重数值");
            return;
        }
        // Either value being 0 is rejected. In a single-field mode this includes the hidden value,
        // so it must already be non-zero from the cached profile.
        if (height == 0 || weight == 0) {
            ToastUtil.showShort("请输入合理的身高体重数值");
            return;
        }
        // Single-field modes post immediately and return a result instead of opening the report
        // screen.
        if (from.equals("FromSpaceH") || from.equals("FromSpaceW")) {
            confirm();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, HealthReportActivity.class);
        intent.putExtra("UserId", userid);
        intent.putExtra("height", height);
        intent.putExtra("weight", weight);
        // "FromInit" becomes "FromInitSet" for the report screen; other values pass through
        // unchanged.
        if (from.equals("FromInit")) from = "FromInitSet";
        else if (from.equals("FromSpaceH") || from.equals("FromSpaceW")) from = "FromSpaceSet";
        intent.putExtra("From", from);
        // The reply arrives in onActivityResult under REQUESTCODE_SET_END.
        startActivityForResult(intent, REQUESTCODE_SET_END);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() and is consumed, so the default back handling does not
        // also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to REQUESTCODE_SET_END is passed on: its ProfileBean is copied
        // into this screen's result and the screen closes. Any other reply leaves the screen open.
        if(resultCode == RESULT_OK){
            if(requestCode == REQUESTCODE_SET_END){
                Intent intent = new Intent();
                intent.putExtra("ProfileBean", (Parcelable) data.getParcelableExtra("ProfileBean"));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Posts height, weight and target together with the highest stamp found in the cached profile
     * map.
     */
    private void confirm() {
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort("网络异常");
            return;
        }
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... data) {
                // data[0] is read as the updated profile list; the entry whose user_id equals
                // userid goes into the result, and if none matches the result carries no
                // ProfileBean.
                List<ProfileBean> mDatas = (List<ProfileBean>) data[0];
                Intent intent = new Intent();
                for (ProfileBean profileBean : mDatas) {
                    if(userid.equals(profileBean.user_id)){
                        intent.putExtra("ProfileBean",profileBean);
                        break;
                    }
                }

                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onFailure(Object... data) {
            }
        };
        Map<String, ProfileBean> map = HealthDataManager.getProfileMap();
        SportHttpManager.postMedicalInfoUpdate(this, userid, HealthDataManager.findMaxStampReadedDynamic(map), target, height, weight, listener);
    }
}
