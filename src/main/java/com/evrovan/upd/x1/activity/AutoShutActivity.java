/*
 * Edits a device's scheduled power-on and power-off times and their on/off switch, with each time
 * held as minutes since midnight. The screen first shows defaults, then loads the server's values
 * and stores them through LocalVariable. Turning the switch on posts both times, and a failure
 * turns it back off. Turning it off calls a separate close request, and a failure turns it back
 * on. Picking a new time posts both times again, and leaving returns the switch state to the
 * caller.
 */
package com.evrovan.upd.x1.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AutoSwitchBean;
import com.evrovan.upd.x1.bean.AutoswitchGetBean;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.TimePickerDialog;

import java.util.HashMap;

public class AutoShutActivity extends BaseActivity implements View.OnClickListener {

    private ImageView openIv;
    private TextView onTv, offTv;
    private LocalVariable lv;
    private String userid;
    private TextView tv_shutdown_time;

    /**
     * Minutes since midnight: 6 * 60 = 360 shows as 06:00, and 23 * 60 = 1380 shows as 23:00.
     */
    private int onTime = 6 * 60;
    private int offTime = 23 * 60;
    private Dialog dateDialog;
    /**
     * 1 means on. Any other value is treated as off by refreshView, and it starts at 0 until the
     * server answers.
     */
    private int isOpen;
    /**
     * True only from enabling the switch until autoSet gets a reply. It lets autoSet's error
     * handler tell an enable, which it reverts, from a time change, which it does not.
     */
    private boolean switchPending;
    private LinearLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_shut);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        userid = getIntent().getStringExtra("UserId");// 获取被打开的用户对象
        lv = LocalVariable.getInstance();
    }

    private void initView() {
        openIv = (ImageView) findViewById(R.id.scenemodelbtn);
        onTv = (TextView) findViewById(R.id.tv_on);
        offTv = (TextView) findViewById(R.id.tv_off);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        tv_shutdown_time=(TextView) findViewById(R.id.tv_shutdown_time);
    }

    private void setupView() {
        setTitleTv(R.string.tv_auto_shutdown);
        setTitleLeftIv(R.drawable.btn_left, this);
        refreshView();
        // The defaults are drawn first, and getAutoSwitch redraws only if the server answers with
        // code 200.
        getAutoSwitch();
    }

    private void refreshView() {
        if (isOpen == 1) {
            bottomLayout.setVisibility(View.VISIBLE);
            tv_shutdown_time.setVisibility(View.VISIBLE);
            openIv.setImageResource(R.drawable.on);
        } else {
            bottomLayout.setVisibility(View.GONE);
            tv_shutdown_time.setVisibility(View.GONE);
            openIv.setImageResource(R.drawable.off);
        }
        // The hour is minutes / 60 and the minute is minutes % 60, so 1380 gives 23 and 0.
        onTv.setText(Utils.pad(onTime / 60) + ":" + Utils.pad(onTime % 60));
        offTv.setText(Utils.pad(offTime / 60) + ":" + Utils.pad(offTime % 60));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.scenemodelbtn:
                open();
                break;
            case R.id.tv_on:
            case R.id.layout_on:
                // Time rows do nothing while the schedule is off.
                if (isOpen == 0)
                    return;
                // flag 1 edits the power-on time, and 2 edits the power-off time.
                showTimeDialog(1);
                break;
            case R.id.tv_off:
            case R.id.layout_off:
                if (isOpen == 0)
                    return;
                showTimeDialog(2);
                break;
        }
    }

    private void showTimeDialog(final int flag) {
        int hour, minute;
        // Preselects the time being edited, defaulting to the on time and switching to the off
        // time for flag 2.
        hour = onTime / 60;
        minute =  onTime%60;
        if(flag == 2){
            hour = offTime/60;
            minute = offTime % 60;
        }
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int[] times) {
                LogUtil.e("times[0]=====" + times[0] + ", time[1]====" + times[1]);
                // Converts the pick to minutes since midnight, so 7 and 30 give 450.
                int picked = times[0] * 60 + times[1];
                if (flag == 1) {
                    // A time equal to the other one is rejected with a dialog, and nothing is
                    // sent.
                    if (picked == offTime) {
                        showKnowDialog("开机时间不能与关机时间相同");
                        return;
                    } else {
                        onTime = picked;
                        onTv.setText(Utils.pad(times[0]) + ":" + Utils.pad(times[1]));
                    }
                } else if (flag == 2) {
                    if (onTime == picked) {
                        showKnowDialog("开机时间不能与关机时间相同");
                        return;
                    } else {
                        offTime = picked;
                        offTv.setText(Utils.pad(times[0]) + ":" + Utils.pad(times[1]));
                    }
                }
                // Each accepted pick posts both times at once. switchPending is false here, so a
                // failure only shows a toast and the new time stays on screen.
                autoSet();
            }

            @Override
            public void onCancel() {
            }
        }).setSelecHour(hour).setSelectSecond(minute);
        dateDialog = builder.create();
        dateDialog.show();
    }

    private void goBack() {
        Intent intent = new Intent();
        intent.putExtra("Switch", isOpen);
        // Returns the switch value under "Switch" with result code 11.
        setResult(11, intent);
        finish();
    }


    private void open() {
        // Flips between 1 and 0 and updates the views before the request, relying on the error
        // handlers to undo it.
        isOpen = isOpen == 1 ? 0 : 1;
        if (isOpen == 1) {
            openIv.setImageResource(R.drawable.on);
            bottomLayout.setVisibility(View.VISIBLE);
            tv_shutdown_time.setVisibility(View.VISIBLE);
            // Marks this autoSet as an enable, so its failure turns the switch back off.
            switchPending = true;
            autoSet();
        } else {
            openIv.setImageResource(R.drawable.off);
            bottomLayout.setVisibility(View.GONE);
            tv_shutdown_time.setVisibility(View.GONE);
            autoClose();
        }
    }

    private void showKnowDialog(String text) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口里的内容
        View v = LayoutInflater.from(this).inflate(R.layout.knowdialog, null);
        window.setContentView(v);
        LinearLayout soslayout = (LinearLayout) v.findViewById(R.id.soslayout);
        LinearLayout normallayout = (LinearLayout) v.findViewById(R.id.layout_normal);
        soslayout.setVisibility(View.GONE);
        normallayout.setVisibility(View.VISIBLE);
        TextView contentTv = (TextView) v.findViewById(R.id.content);
        contentTv.setText(text);
        TextView btnKnow = (TextView) v.findViewById(R.id.btn_know);
        btnKnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Sends the token, device id, both times, app version code and a millisecond timestamp. The
     * on/off state itself is not in this request.
     */
    private void autoSet() {

        HashMap<String, String> entity = new HashMap<String, String>();
        entity.put("token", getLocalString("token", ""));
        entity.put("user_id", userid);
        entity.put("on", onTime + "");
        entity.put("off", offTime + "");
        entity.put("app_version", "" + Utils.getVersionCode());
        entity.put("stamp", String.valueOf(System.currentTimeMillis()));

        HttpPresenter.getInstance().autoswitchSet(entity, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData result) {
                super.onNext(result);
                switchPending = false;
                // Code 7001 with a non-empty message shows that message as a toast. Other codes
                // are not checked here.
                if (result.getCode() == 7001 && !TextUtils.isEmpty(result.getMessage())) {
                    ToastUtil.showShort(result.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showShort(getString(R.string.toast_set_failed));
                // Only a failed enable is reverted. A failed time change leaves isOpen unchanged.
                if (switchPending) {
                    switchPending = false;
                    isOpen = 0;
                    refreshView();
                }
            }
        });
    }

    private void autoClose() {
        HashMap<String, String> entity = new HashMap<String, String>();
        entity.put("token", getLocalString("token", ""));
        entity.put("user_id", userid);

        HttpPresenter.getInstance().autoswitchClose(entity, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData result) {
                super.onNext(result);
                // Only code 200 saves the schedule locally, with open set to 0 alongside the
                // current times.
                if (result.getCode() == 200) {
                    AutoSwitchBean bean = new AutoSwitchBean();
                    isOpen = 0;
                    bean.off = offTime;
                    bean.on = onTime;
                    bean.open = isOpen;
                    lv.saveAutoShut(userid, bean);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showShort(getString(R.string.toast_set_failed));
                // The close failed, so the switch is shown as on again.
                isOpen = 1;
                refreshView();
            }

        });
    }

    private void getAutoSwitch() {

        HashMap<String, String> entity = new HashMap<String, String>();
        entity.put("token", getLocalString("token", ""));
        entity.put("user_id", userid);

        HttpPresenter.getInstance().autoswitchGet(entity, new SubscriberListener<HttpData<AutoswitchGetBean>>() {
            @Override
            public void onNext(HttpData<AutoswitchGetBean> result) {
                super.onNext(result);
                // Code 200 copies the server's on, off and open values, saves them, and redraws.
                // Other codes and errors leave the defaults on screen.
                if (result.getCode() == 200) {
                    AutoSwitchBean bean = new AutoSwitchBean();
                    bean.on = result.getData().getOn();
                    bean.off = result.getData().getOff();
                    bean.open = result.getData().getOpen();
                    lv.saveAutoShut(userid, bean);
                    onTime = bean.on;
                    offTime = bean.off;
                    isOpen = bean.open;
                    refreshView();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }
}
