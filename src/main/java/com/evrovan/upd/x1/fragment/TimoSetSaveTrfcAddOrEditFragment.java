/*
 * Adds a Wi-Fi entry for a user's device, or shows an existing one so it can be deleted. The
 * arguments supply a user id, an optional WifiInfoBean and an action type; with no bean, the bean
 * is flagged as a manual add and the name field is shown. Saving copies the form into the bean and
 * sends it through WifiDataManager.saveWifi, and SaveResponseCallback records the outcome. The
 * security type is chosen on a separate list screen started with request code 2; the returned
 * index selects from both authModes and that screen's choiceLabels. onBack hands the bean, the
 * password, the loading flag and the action type back to the caller with RESULT_OK.
 */
package com.evrovan.upd.x1.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.NoticeDiaolgActivity;
import com.evrovan.upd.x1.bean.BasePageDataBean;
import com.evrovan.upd.x1.bean.WifiInfoBean;
import com.evrovan.upd.x1.dataManager.WifiDataManager;
import com.evrovan.upd.x1.dialog.DialogUtils;
import com.evrovan.upd.x1.http.callback.ResponseCallback;
import com.evrovan.upd.x1.receiver.TcpCommonReceiver;
import com.evrovan.upd.x1.utils.Utils;

import org.apache.commons.lang.StringUtils;

public class TimoSetSaveTrfcAddOrEditFragment extends BasePageFragment implements View.OnClickListener {
    EditText nameEdit;
    EditText pwdEdit;
    Button saveButton;

    View nameLayout;
    ImageView nameClearIcon;
    ImageView pwdClearIcon;
    /**
     * Starts from the "action_type" argument; a successful save also writes it back through
     * SaveResponseCallback.
     */
    private ActionType actionType;
    private RelativeLayout safeLayout, pwdLayout;
    private TextView safeTypeText;
    private EditText safeEdit;
    WifiInfoBean wifiInfo;
    String userId;
    /**
     * Set true by a failed save and false by a successful one; onBack reads it to decide whether
     * to clear the SSID.
     */
    boolean saveFailed = false;
    /**
     * Indexed by safeChoice with the same index as TimoSetSaveTrfcSaveListFgment.choiceLabels, so
     * both arrays must keep the same order and length.
     */
    public static String[] authModes = {"", "", "", ""};
    /**
     * Index of the chosen security type, 0 by default. 0 hides the password row, 1 needs a
     * password of any length, and higher indexes need at least 8 characters.
     */
    private int safeChoice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_timo_set_save_trfc_add, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        readArguments();
        setupViews();
        registerReceiver12();
    }

    public void initViews() {
        nameEdit = (EditText) activity.findViewById(R.id.tv_name);
        safeEdit = (EditText) activity.findViewById(R.id.tv_safe);
        pwdEdit = (EditText) activity.findViewById(R.id.tv_pwd);
        pwdLayout = (RelativeLayout) activity.findViewById(R.id.rl_pwd);
        saveButton = (Button) activity.findViewById(R.id.btn_save);
        nameClearIcon = (ImageView) activity.findViewById(R.id.iv_name_clear);
        pwdClearIcon = (ImageView) activity.findViewById(R.id.iv_pwd_clear);
        nameLayout = activity.findViewById(R.id.name_layout);
        safeTypeText = (TextView) activity.findViewById(R.id.tv_safestr);
        safeLayout = (RelativeLayout) activity.findViewById(R.id.safe_layout);
    }

    public void readArguments() {
        Bundle args = getArguments();
        // The arguments must be present here, since getArguments is used straight away.
        userId = args.getString("user_id");
        wifiInfo = (WifiInfoBean) args.getSerializable("bean");
        // With no bean passed, this is a manual add, so the name field is shown.
        if (wifiInfo == null) {
            wifiInfo = new WifiInfoBean();
            wifiInfo.setMannualAdd(true);
        }
        // Falls back to add when "action_type" is absent; a name that is not one of the constants
        // makes valueOf throw IllegalArgumentException.
        actionType = ActionType.valueOf(args.getString("action_type",
                ActionType.add.name()));
    }

    public void setupViews() {
        // A manual add shows the name field and hides the password row until a secured type is
        // picked. An add from a scanned network titles the screen with its SSID and asks only for
        // the password. Delete shows the name read-only, with a delete icon in the title bar.
        if (ActionType.add.equals(actionType)) {
            if (wifiInfo.isMannualAdd()) {
                activity.setTitleTv("");
                nameLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.GONE);
            } else {
                activity.setTitleTv(wifiInfo.getSsid());
                nameLayout.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.VISIBLE);
                safeLayout.setVisibility(View.GONE);
                // A scanned network whose auth mode is set and differs from authModes[1] gets the
                // same password hint as the higher security choices.
                if (!Utils.isEmpty(wifiInfo.getAnthMode()) && !wifiInfo.getAnthMode().equals(authModes[1])) {
                    pwdEdit.setHint(R.string.wifiset_addwifi_pwd2);

                }
            }
        } else if (ActionType.del.equals(actionType)) {
            activity.setTitleTv("");
            activity.setTitleRightIv(R.drawable.selector_btn_delete, this);
            nameEdit.setText(wifiInfo.getSsid());
            nameEdit.setEnabled(false);
            pwdEdit.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            safeLayout.setVisibility(View.GONE);
        }
        // The text watchers are attached in every mode, including delete.
        nameEdit.addTextChangedListener(new NameTextWatcher(this));
        pwdEdit.addTextChangedListener(new PwdTextWatcher(this));
    }

    private void registerReceiver12() {
        // commonReceiver is created here and unregistered in onDestroy; both use getActivity's
        // LocalBroadcastManager.
        commonReceiver = TcpCommonReceiver.create(new CommonTcpCallback(this));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.common");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commonReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                this.onBack();
                break;
            case R.id.activity_base_title_right_iv:
                this.showDeleteDialog();
                break;
            case R.id.btn_save:
                this.saveWifi();
                break;
            case R.id.iv_name_clear:
                nameEdit.setText("");
                nameClearIcon.setVisibility(View.GONE);
                break;
            case R.id.iv_pwd_clear:
                pwdEdit.setText("");
                pwdClearIcon.setVisibility(View.GONE);
                break;
            case R.id.safe_layout:
            case R.id.tv_safe:
                // Passes the current index as "choicePoi" so the list can mark it; the result
                // comes back to onActivityResult under request code 2.
                Bundle bundle1 = new Bundle();
                bundle1.putInt("choicePoi", safeChoice);
                Navigator.timoSetSaveTrfcSafeList.startForResult(activity, bundle1, 2);
                break;
        }
    }

    @Override
    public void onBack() {
        // Hides the keyboard first, then builds the result.
        Utils.hideKeyboard(pwdEdit, activity);
        Intent data = new Intent();
        // For an add whose last save failed, the SSID is cleared before the bean is returned.
        if (ActionType.add.equals(actionType) && saveFailed) {
            wifiInfo.setSsid("");

        }
        // The caller also gets whether a save is still loading.
        data.putExtra("is_loading", isLoading());
        data.putExtra("bean", wifiInfo);
        data.putExtra("", pwdEdit.getText().toString());
        data.putExtra("action_type", actionType.name());

        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    private void showDeleteDialog() {
        String name = "" + wifiInfo.getSsid() + "";
        String title = "";
        DeleteDialogListener dialogListener = new DeleteDialogListener(this);
        DialogUtils.showDialog(activity, name, title, "", "", dialogListener,
                Gravity.CENTER);
    }

    /**
     * Disables the save button until a failure re-enables it. For a manual add, the form is copied
     * into the bean first. A whitespace-only password counts as blank under StringUtils.isBlank,
     * so it sets passwdNeeded to 0, yet the raw string is still sent. Example: for "   ",
     * passwdNeeded is 0 and pwd is "   ".
     */
    private void saveWifi() {
        Utils.hideKeyboard(pwdEdit, activity);
        showLoading();
        saveButton.setEnabled(false);
        String pwd = pwdEdit.getText().toString();
        if (wifiInfo.isMannualAdd()) {
            wifiInfo.setSsid(nameEdit.getText().toString());
            if (StringUtils.isBlank(pwd)) {
                wifiInfo.setPasswdNeeded(0);
            } else {
                wifiInfo.setPasswdNeeded(1);
            }
            // Sets the type to add, which is 1.
            wifiInfo.setType(ActionType.add.getValue());
            // An unset auth mode falls back to authModes[0].
            if (Utils.isEmpty(wifiInfo.getAnthMode())) {
                wifiInfo.setAnthMode(authModes[0]);
            }
        }
        // The callback is always built with ActionType.add, whatever the fragment's own action
        // type is.
        WifiDataManager.saveWifi(userId,
                wifiInfo.getSsid(),
                wifiInfo.getBssid(),
                pwd,
                wifiInfo.getAnthMode(),
                wifiInfo.getPasswdNeeded(),
                wifiInfo.getType(),
                new SaveResponseCallback(ActionType.add));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBack finishes the activity, and super.onKeyDown still runs afterwards; its result is
        // what gets returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//capture the back button
            onBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2: {
                    if (data.hasExtra("choicePoi")) {
                        safeChoice = data.getIntExtra("choicePoi", 0);
                        // Selects the auth mode and the label with the same index, then updates
                        // the password row to match.
                        wifiInfo.setAnthMode(authModes[safeChoice]);
                        safeTypeText.setText(TimoSetSaveTrfcSaveListFgment.choiceLabels[safeChoice]);
                        // Example with password "abc": choice 2 shows the password row and
                        // disables save because it is under 8 characters; choice 1 enables save
                        // because any non-empty password is accepted there.
                        if (safeChoice != 0) {
                            pwdLayout.setVisibility(View.VISIBLE);
                            pwdEdit.requestFocus();
                            // An empty password disables save for any secured choice.
                            if (Utils.isEmpty(pwdEdit.getText().toString())) {
                                saveButton.setEnabled(false);
                            }
                            if (safeChoice != 1) {
                                if (!Utils.isEmpty(pwdEdit.getText().toString()) && pwdEdit.getText().toString().length() < 8) {
                                    saveButton.setEnabled(false);
                                }
                                pwdEdit.setHint(R.string.wifiset_addwifi_pwd2);

                            } else {
                                if (Utils.isEmpty(pwdEdit.getText().toString())) {
                                    saveButton.setEnabled(false);
                                } else {
                                    saveButton.setEnabled(true);
                                }
                                pwdEdit.setHint(R.string.wifiset_addwifi_pwd1);

                            }


                        } else {
                            // Choice 0 hides and clears the password, and enables save once a name
                            // is entered.
                            pwdLayout.setVisibility(View.GONE);
                            pwdEdit.setText("");
                            if (!Utils.isEmpty(nameEdit.getText().toString())) {
                                saveButton.setEnabled(true);
                            }
                        }

                    }
                    break;
                }

            }

        }
    }

    /**
     * Carries the action type into the outer fragment when a save succeeds. On failure it
     * re-enables save, sets saveFailed and shows NoticeDiaolgActivity. Error codes 1006 and 2136
     * get their own title and message; any other code shows only errMsg.
     */
    final class SaveResponseCallback implements ResponseCallback<BasePageDataBean> {
        private ActionType actionType;

        public SaveResponseCallback(ActionType actionType) {
            this.actionType = actionType;
        }

        @Override
        public void onSuccess(BasePageDataBean data) {
            TimoSetSaveTrfcAddOrEditFragment.this.actionType = actionType;
            if (ActionType.add.equals(actionType)) {
                showLoading();
            }
            saveFailed = false;
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            hideLoading();
            saveButton.setEnabled(true);
            saveFailed = true;
            Intent i = new Intent();
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setClass(activity, NoticeDiaolgActivity.class);
            if (errCode == 1006) {
                i.putExtra("title", "");
                i.putExtra("msg", "");

            } else if (errCode == 2136) {
                i.putExtra("title", "\u661f\u8d1d\u624b\u8868\u56fa\u4ef6\u7248\u672c\u8fc7\u4f4e");
                i.putExtra("msg", errMsg);
            } else {
                i.putExtra("msg", errMsg);

            }
            i.putExtra("BtnStr", "");
            activity.startActivity(i);
        }
    }

    /**
     * getValue is the number sent as the save type: add is 1, del is 2 and verify is 4. The
     * constant names are what readArguments passes to valueOf.
     */
    public enum ActionType {
        add(1), del(2), verify(4);

        private int value;

        ActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private BroadcastReceiver commonReceiver;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in registerReceiver12.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commonReceiver);
    }

}
