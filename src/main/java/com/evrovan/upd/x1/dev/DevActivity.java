/*
 * A developer settings screen that keeps its server and Stetho controls out of reach until a fixed
 * password is typed. After that, the user can pick a server type, which is persisted through
 * URLSP, or flip a Stetho flag, which is stored in LocalVariable. refreshView reads both stored
 * values back into the screen after every change. A server choice flows from showChangeServer,
 * through showInputServerDialog when a custom URL is needed, into switchEnv, which saves the type
 * and then finishes with result 112 once confirmed. A Stetho toggle relaunches IndexActivity in a
 * new task and kills the current process.
 */
package com.evrovan.upd.x1.dev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.TeemoServerType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.IndexActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.URLSP;

public class DevActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Shows the stored server type's enum name, refreshed by refreshView.
     */
    private TextView tv_server_type;
    private EditText et_password;
    private Button btn_confirm;
    /**
     * rl_choose and rl_choose_stetho are only made visible by a matching password in onClick.
     */
    private RelativeLayout rl_choose;
    private RelativeLayout rl_choose_stetho;
    private ImageView iv_choose_stetho;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dev);
        tv_server_type = (TextView) findViewById(R.id.tv_server_type);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        rl_choose = (RelativeLayout) findViewById(R.id.rl_choose);
        rl_choose_stetho = (RelativeLayout) findViewById(R.id.rl_choose_2);
        iv_choose_stetho = (ImageView) findViewById(R.id.iv_choose2);

        // refreshView must run after the findViewById calls, because it writes into tv_server_type
        // and iv_choose_stetho.
        refreshView();

        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("设置");
        setTitleRightTv("H5任意门", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DevActivity.this, InputUrlActivity.class));
            }
        });
        // The Stetho listener sits on the icon iv_choose_stetho rather than on its row, so onClick
        // matches R.id.iv_choose2.
        rl_choose.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        iv_choose_stetho.setOnClickListener(this);
    }

    /**
     * Pulls the current server type and Stetho flag from storage, so the screen reflects saved
     * state rather than what was tapped.
     */
    private void refreshView() {
        tv_server_type.setText(URLSP.getInstance().getServerType().name());
        if (LocalVariable.getInstance().getEnableStetho()) {
            iv_choose_stetho.setImageResource(R.drawable.on);
        } else {
            iv_choose_stetho.setImageResource(R.drawable.off);
        }
    }

    /**
     * The type is saved before the dialog appears, so cancel leaves the new server stored without
     * finishing. ok returns result code 112 to the caller and closes this screen.
     */
    private void switchEnv(TeemoServerType type) {
        URLSP.getInstance().setServerType(type);
        refreshView();
        CommonDialog.showKnowDialog(this, "", "已切换到" + type.name() + "，点击确认重启APP！", new CommonDialog.CallBack() {
            @Override
            public void ok() {
                setResult(112);
                finish();
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard whenever the screen stops, so it does not stay up after leaving or
        // after a dialog closes the activity.
        hideSoftKeyborad();
    }

    private void switchStetho() {
        // Flips the stored flag. For example, a stored true becomes false, is saved, and
        // refreshView shows the off icon.
        boolean isEnable = !LocalVariable.getInstance().getEnableStetho();
        LocalVariable.getInstance().saveEnableStetho(isEnable);
        refreshView();
        CommonDialog.showKnowDialog(this, "", "已" + (isEnable ? "开启" : "关闭") + " stetho，点击确认重启APP！", new CommonDialog.CallBack() {
            @Override
            public void ok() {
                // The new task flag is needed because the intent is started from the application
                // context rather than from an activity.
                Intent intent = new Intent(AppContext.getContext(), IndexActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
                // Killing this process right after starting IndexActivity means the relaunch runs
                // in a fresh process with the saved flag.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.rl_choose:
                showChangeServer(this);
                break;
            case R.id.iv_choose2:
                switchStetho();
                break;
            case R.id.btn_confirm:
                String pwd = et_password.getText().toString();
                // On a match, the password field and button are removed and both option rows are
                // shown. Any other text, including empty, only shows a toast.
                if ("<DEV_PASSWORD>".equals(pwd)) {
                    btn_confirm.setVisibility(View.GONE);
                    et_password.setVisibility(View.GONE);
                    rl_choose.setVisibility(View.VISIBLE);
                    rl_choose_stetho.setVisibility(View.VISIBLE);

                    hideSoftKeyborad();
                } else {
                    ToastUtil.showShort("密码错误！");
                }
                break;
        }
    }

    /**
     * Uses et_password's window token, which is the field that owns the keyboard on this screen.
     */
    private void hideSoftKeyborad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
    }

    private void showSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 显示软键盘
        imm.showSoftInput(editText, 0);
    }

    /**
     * 选择server
     */
    private void showChangeServer(final Activity activity) {
        // Builds a dialog listing the four server types. Tapping a fixed type switches at once,
        // while the custom entry opens a URL input dialog.
        final AlertDialog dlg = new AlertDialog.Builder(activity).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        final Window window = dlg.getWindow();
        // Here -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. Size and content are set
        // after show() so they apply to the window that is actually displayed.
        window.setLayout(-1, -2);
        window.setContentView(R.layout.dialog_server_type);
        window.setGravity(Gravity.CENTER);

        TextView tv_online = (TextView) window.findViewById(R.id.tv_online);
        // Each label keeps its layout text and gets its host appended after a space.
        tv_online.setText(tv_online.getText() + " x1.maker.example");
        TextView tv_test = (TextView) window.findViewById(R.id.tv_test);
        tv_test.setText(tv_test.getText() + " x1.maker.example:443/test_env_01/");
        TextView tv_dev = (TextView) window.findViewById(R.id.tv_dev);
        tv_dev.setText(tv_dev.getText() + " 203.0.113.10");
        TextView tv_customize = (TextView) window.findViewById(R.id.tv_customize);
        String customizeUrl = URLSP.getInstance().getCustomizeUrl();
        // With no saved custom URL, the custom label keeps only its layout text.
        if (customizeUrl != null) {
            tv_customize.setText(tv_customize.getText() + " " + customizeUrl);
        }
        // Only the label matching the stored type is highlighted. Any other value leaves all four
        // in their default color.
        TeemoServerType serverType = URLSP.getInstance().getServerType();
        if (serverType == TeemoServerType.ONLINE) {
            tv_online.setTextColor(activity.getResources().getColor(R.color.selected_menutext));
        } else if (serverType == TeemoServerType.TEST) {
            tv_test.setTextColor(activity.getResources().getColor(R.color.selected_menutext));
        } else if (serverType == TeemoServerType.DEVELOP) {
            tv_dev.setTextColor(activity.getResources().getColor(R.color.selected_menutext));
        } else if (serverType == TeemoServerType.CUSTOMIZE) {
            tv_customize.setTextColor(activity.getResources().getColor(R.color.selected_menutext));
        }

        window.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });


        tv_online.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchEnv(TeemoServerType.ONLINE);
                dlg.dismiss();
            }
        });

        tv_dev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchEnv(TeemoServerType.DEVELOP);
                dlg.dismiss();
            }
        });
        tv_test.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchEnv(TeemoServerType.TEST);
                dlg.dismiss();
            }
        });

        // The custom choice does not call switchEnv itself. The switch happens only if a non-blank
        // URL is confirmed in the next dialog.
        tv_customize.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showInputServerDialog(activity);
                dlg.dismiss();
            }
        });
    }

    /**
     * Asks for a custom server URL. The URL is saved and switched to only when the input is
     * non-blank.
     */
    private void showInputServerDialog(final Activity activity) {
        final AlertDialog dlg = new AlertDialog.Builder(activity).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        final Window window = dlg.getWindow();
        window.setLayout(-1, -2);
        window.setContentView(R.layout.dialog_input_url);
        window.setGravity(Gravity.CENTER);

        final EditText et_url = (EditText) window.findViewById(R.id.et_url);

        // post delays the keyboard request until the field has been laid out in the dialog window.
        et_url.post(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard(et_url);
            }
        });
        et_url.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The flag is cleared only once the field gains focus.
                if (hasFocus) {
                    // 允许对话框中的输入框弹出软键盘
                    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            }
        });

        window.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input does nothing, and the dialog stays open.
                if (StringUtils.isNotBlank(et_url.getText().toString())) {
                    // The URL is saved before switchEnv, so CUSTOMIZE already points at the new
                    // address when it is stored.
                    URLSP.getInstance().saveCustomizeURL(et_url.getText().toString());
                    switchEnv(TeemoServerType.CUSTOMIZE);
                    hideSoftKeyborad();
                    dlg.dismiss();
                }
            }
        });

        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves both the stored type and the stored custom URL unchanged.
                dlg.dismiss();
            }
        });
    }
}
