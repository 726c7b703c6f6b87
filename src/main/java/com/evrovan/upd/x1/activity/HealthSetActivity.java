/*
 * Collects a user's height and weight, prefilled from the cached profile when its need_profile is
 * 0. The From extra picks the mode: "FromSpaceH" or "FromSpaceW" shows only the height or only the
 * weight field and saves the profile directly, while any other value shows both fields and passes
 * the values to HealthReportActivity. On submit the text is parsed, rounded to one decimal and
 * range-checked before either path runs. A successful result from the report screen is passed back
 * to this screen's caller, and the activity finishes.
 */
package com.evrovan.upd.x1.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppNavigator;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.config.AppConfig;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HealthRequestManager;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.TextViewWithClean;

import java.util.Map;

public class HealthSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for HealthReportActivity; onActivityResult acts only on results carrying it.
     */
    private final int requestCode = 4097;

    TextViewWithClean weightInput, heightInput;
    private RelativeLayout heightLayout;
    private RelativeLayout weightLayout;
    private Button nextButton;

    String userId;
    private String userName;
    private float height;
    private float weight;
    /**
     * Read from the "Target" extra (0 if absent) and passed unchanged to saveProfile.
     */
    private int target;
    private String from;
    /**
     * Device bound to userId; its product_version decides whether the inputs take whole numbers
     * only.
     */
    private DeviceBean device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_set);

        initData();
        initViews();
        setupViews();
    }

    /**
     * Height and weight come only from the cached profile here; without a usable profile both stay
     * 0 and the fields start empty.
     */
    private void initData() {
        userId = getIntent().getStringExtra("UserId");
        target = getIntent().getIntExtra("Target", 0);
        userName = UserInfoUtils.getUserName(userId);

        Map<String, ProfileBean> profileBeans = HealthDataManager.getProfileMap();
        if (profileBeans != null) {
            ProfileBean profile = profileBeans.get(userId);
            if (profile != null && profile.need_profile == 0) {
                height = profile.height;
                weight = profile.weight;
            }
        }
        from = getIntent().getStringExtra("From");
        // When Utils.isEmpty reports From as empty, the initial setup flow is assumed.
        if (Utils.isEmpty(from)) {
            from = "FromInit";
        }
        device = UserInfoUtils.getDevice(userId);
    }

    private void initViews() {
        heightInput = (TextViewWithClean) findViewById(R.id.et_set_height);
        weightInput = (TextViewWithClean) findViewById(R.id.et_set_weight);
        heightLayout = (RelativeLayout) findViewById(R.id.layout_height);
        weightLayout = (RelativeLayout) findViewById(R.id.layout_weight);
        nextButton = (Button) findViewById(R.id.nextimg);
        nextButton.setOnClickListener(this);
    }

    private void setupViews() {

        setTitleLeftIv(R.drawable.btn_left, this);
        setCanTouch(false);

        // A stored 0 leaves the field empty; otherwise the value is shown as a float, such as
        // "172.6".
        if (height != 0) {
            heightInput.setInputText("" + height);
            // For the M2, M2C, G1 and JOY models the text is replaced by the truncated integer, so
            // 172.6 shows as 172.
            if (device != null && (device.product_version == AppConfig.DeviceModel.M2.getCode()
                    || device.product_version == AppConfig.DeviceModel.M2C.getCode()
                    || device.product_version == AppConfig.DeviceModel.G1.getCode()
                    || device.product_version == AppConfig.DeviceModel.JOY.getCode())) {
                int heightInt = (int) height;
                heightInput.setInputText(heightInt + "");
            }
        } else {
            heightInput.setInputText("");
        }

        if (weight != 0) {
            weightInput.setInputText("" + weight);
            if (device != null && (device.product_version == AppConfig.DeviceModel.M2.getCode()
                    || device.product_version == AppConfig.DeviceModel.M2C.getCode()
                    || device.product_version == AppConfig.DeviceModel.G1.getCode()
                    || device.product_version == AppConfig.DeviceModel.JOY.getCode())) {
                int weightInt = (int) weight;
                weightInput.setInputText(weightInt + "");
            }
        } else {
            weightInput.setInputText("");
        }

        heightInput.setIconResource(R.drawable.sport_highsign);
        weightInput.setIconResource(R.drawable.sport_wightsign);
        heightInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        weightInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        // The same four models get a digits-only key listener, so their inputs cannot hold a
        // decimal point; other models keep only the phone input type set above.
        if (device != null && (device.product_version == AppConfig.DeviceModel.M2.getCode()
                || device.product_version == AppConfig.DeviceModel.M2C.getCode()
                || device.product_version == AppConfig.DeviceModel.G1.getCode()
                || device.product_version == AppConfig.DeviceModel.JOY.getCode())) {
            weightInput.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            heightInput.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }
        heightInput.getEditText().setHint("身高");
        weightInput.getEditText().setHint("体重");
        heightInput.setBackgroundResource(R.drawable.fillet_sidebar_bg);
        weightInput.setBackgroundResource(R.drawable.fillet_sidebar_bg);

        weightInput.getEditText().setOnEditorActionListener(new WeightEditorActionListener(HealthSetActivity.this));
        heightInput.getEditText().setOnEditorActionListener(new HeightEditorActionListener(HealthSetActivity.this));

        // Single-field modes hide the other field and relabel the button; all other modes keep
        // both fields.
        if (from.equals("FromSpaceH")) {
            heightLayout.setVisibility(View.VISIBLE);
            weightLayout.setVisibility(View.GONE);
            nextButton.setText("保存");
        } else if (from.equals("FromSpaceW")) {
            heightLayout.setVisibility(View.GONE);
            weightLayout.setVisibility(View.VISIBLE);
            nextButton.setText("保存");
        }

        if (userName.length() > 6) {
            setTitleTv(userName.substring(0, 6) + "...的身高体重");
        } else {
            setTitleTv(userName + "的身高体重");
        }

        // The watchers are added only after the prefilled text has been set.
        heightInput.getEditText().addTextChangedListener(new HeightTextWatcher(HealthSetActivity.this));
        weightInput.getEditText().addTextChangedListener(new WeightTextWatcher(HealthSetActivity.this));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;

            case R.id.nextimg:
                StatisticsUtils.onEvent("sportset", "sportsetstep1");
                submit();
                break;
        }
    }

    /**
     * Navigates back through AppNavigator, then hides the soft keyboard using the height field's
     * window token.
     */
    private void goBack() {
        AppNavigator.getInstance().navigateBack(this, getIntent(), userId);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(heightInput.getWindowToken(), 0);
    }

    private void submit() {
        validateAndSave();
    }

    /**
     * Parses only the visible fields for the current mode; in a single-field mode the other value
     * keeps what initData loaded, so it has to be nonzero from the profile to pass the zero check
     * below.
     */
    final void validateAndSave() {
        if (from.equals("FromSpaceH")) {
            if (heightInput.getEditText() == null) {
                Toast.makeText(HealthSetActivity.this, "请设置身高", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (from.equals("FromSpaceW")) {
            if (weightInput.getEditText() == null) {
                Toast.makeText(HealthSetActivity.this, "请设置体重", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (heightInput.getEditText() == null || weightInput.getEditText() == null) {
                Toast.makeText(HealthSetActivity.this, "请设置身高体重", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(HealthSetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            try {
                if (from.equals("FromSpaceH")) {
                    // Float.valueOf throws on empty or non-numeric text, and the catch turns that
                    // into a toast and a return.
                    height = Float.valueOf(heightInput.getEditText().getEditableText().toString());
                } else if (from.equals("FromSpaceW")) {
                    weight = Float.valueOf(weightInput.getEditText().getEditableText().toString());
                } else {
                    height = Float.valueOf(heightInput.getEditText().getEditableText().toString());
                    weight = Float.valueOf(weightInput.getEditText().getEditableText().toString());
                }
            } catch (Exception e) {
                Toast.makeText(HealthSetActivity.this, "请输入身高和体重", Toast.LENGTH_SHORT).show();
                return;
            }
            // Rounds to one decimal: 172.66 becomes Math.round(1726.6) = 1727, then 172.7.
            height = (float) (Math.round(height * 10)) / 10;
            weight = (float) (Math.round(weight * 10)) / 10;

            // Values of 1000 or more, or 0 after rounding (an input such as 0.04), get the same
            // toast and stop here.
            if (height >= 1000 || weight >= 1000) {
                Toast.makeText(HealthSetActivity.this, "请输入合理的身高体重数值", Toast.LENGTH_SHORT).show();
            } else if (height == 0 || weight == 0) {
                Toast.makeText(HealthSetActivity.this, "请输入合理的身高体重数值", Toast.LENGTH_SHORT).show();
            } else if (!from.equals("FromSpaceH") && !from.equals("FromSpaceW")) {
                Intent intent = new Intent();
                intent.setClass(this, HealthReportActivity.class);
                intent.putExtra("UserId", userId);
                intent.putExtra("height", height);
                intent.putExtra("weight", weight);

                if (from.equals("FromInit")) {
                    from = "FromInitSet";
                } else if (from.equals("FromSpaceH") || from.equals("FromSpaceW")) {
                    from = "FromSpaceSet";
                }
                intent.putExtra("From", from);
                startActivityForResult(intent, requestCode);
            } else {
                // Single-field modes save the profile at once, without opening the report.
                requestSaveProfile();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack and is consumed, so the default back handling does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On a successful report-screen result, its ProfileBean extra is copied into this
        // activity's result and the activity finishes.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            Intent data = new Intent();
            data.putExtra("ProfileBean", (Parcelable) intent.getParcelableExtra("ProfileBean"));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Checks the network again, then sends the profile picked from the cached map, the target and
     * the rounded height and weight to saveProfile with a ProfileSaveCallback bound to this
     * activity.
     */
    private void requestSaveProfile() {
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(HealthSetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            ProfileSaveCallback callback = new ProfileSaveCallback(this);
            Map<String, ProfileBean> profileBeans = HealthDataManager.getProfileMap();
            HealthRequestManager.saveProfile(this, userId, HealthDataManager.selectProfile(profileBeans),
                    target, height, weight, callback);
        }
    }

}
