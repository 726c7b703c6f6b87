package com.evrovan.upd.x1.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.bean.AlarmInfoBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.AlarmUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.TimePickerDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adds (type 1) or edits (type 2, the alarm at editnum of the family's stored alarms) an alarm of
 * the watch user_id: its time, its repeat days and its ring (picked in AlarmRingActivity). Saving
 * or deleting sends the family's whole alarm list and stores it once the server accepts it.
 */
public class AlarmEditActivity extends BaseActivity implements View.OnClickListener {
    private static final int EDIT_TYPE = 0;
    private static final int DEL_TYPE = 1;
    private static final int REQUEST_RING = 1;
    private static final int RESULT_RING = 20;
    private static final int[] DAY_IDS = {R.id.alarm_day_1, R.id.alarm_day_2, R.id.alarm_day_3, R.id.alarm_day_4,
            R.id.alarm_day_5, R.id.alarm_day_6, R.id.alarm_day_7};

    private String user_id;
    private boolean isAdd;
    private int editnum;
    private ArrayList<AlarmInfoBean> alarmList;
    private AlarmInfoBean alarm;
    private char[] days;
    private TextView timeTv;
    private TextView ringTv;
    private String ringName;
    private TextView[] dayTvs = new TextView[DAY_IDS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_edit);
        Intent intent = getIntent();
        user_id = intent.getStringExtra("user_id");
        isAdd = intent.getIntExtra("type", 1) == 1;
        editnum = intent.getIntExtra("editnum", 0);
        alarmList = AlarmUtils.fixAlarmList(SaveOrReadUtil.readAlarmInfoData(this, lv.getLocalFamilyId()));
        if (isAdd) {
            alarm = new AlarmInfoBean();
            alarm.setState(1);
            alarm.setTime(7 * 60);
            alarm.setDays("0000000");
            alarm.setUser_ids(new ArrayList<>(Collections.singletonList(user_id)));
        } else if (editnum < alarmList.size()) {
            alarm = alarmList.get(editnum);
        } else {
            finish();
            return;
        }
        days = (alarm.getDays() != null && alarm.getDays().length() == 7 ? alarm.getDays() : "0000000").toCharArray();
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(isAdd ? R.string.alarm_edit_new : R.string.alarm_edit_edit);
        setTitleRightTv(R.string.dialog_btn_save, this);
        timeTv = (TextView) findViewById(R.id.alarm_time);
        timeTv.setOnClickListener(this);
        ringTv = (TextView) findViewById(R.id.alarm_ring);
        ringTv.setOnClickListener(this);
        String[] weeks = getResources().getStringArray(R.array.weeks);
        for (int i = 0; i < DAY_IDS.length; i++) {
            dayTvs[i] = (TextView) findViewById(DAY_IDS[i]);
            dayTvs[i].setText(weeks[i]);
            dayTvs[i].setOnClickListener(this);
        }
        View delBtn = findViewById(R.id.alarm_delete);
        delBtn.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        delBtn.setOnClickListener(this);
        refreshView();
        if (alarm.getRing() != 0) {
            // The ring is named from the family's ring list, which is fetched and stored as the ring page does.
            HttpUtils.getAlarmRingList(user_id, new HttpListener() {
                @Override
                public void onSuccess(Object... objects) {
                    refreshView();
                }

                @Override
                public void onFailure(Object... objects) {
                }
            });
        }
    }

    private void refreshView() {
        timeTv.setText(Utils.pad(alarm.getTime() / 60) + ":" + Utils.pad(alarm.getTime() % 60));
        ringTv.setText(StringUtils.isNotBlank(ringName) ? ringName : alarm.getRing() != 0 ? AlarmUtils.getAlarmRingorVoiceName(alarm.getRing(), SaveOrReadUtil.readAlarmRingInfoData(this, lv.getLocalFamilyId(), "alarm_ring")) : getString(R.string.alarm_edit_ring));
        for (int i = 0; i < dayTvs.length; i++) {
            dayTvs[i].setSelected(days[i] == '1');
            dayTvs[i].setAlpha(days[i] == '1' ? 1f : 0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_base_title_left_iv) {
            finish();
        } else if (v == mTitleRightTv) {
            save();
        } else if (id == R.id.alarm_time) {
            showTimeDialog();
        } else if (id == R.id.alarm_ring) {
            Intent intent = new Intent(this, AlarmRingActivity.class);
            intent.putExtra("ringid", alarm.getRing());
            intent.putExtra("RingorAlarm", 1);
            intent.putExtra("user_id", user_id);
            startActivityForResult(intent, REQUEST_RING);
        } else if (id == R.id.alarm_delete) {
            send(DEL_TYPE, editnum);
        } else {
            for (int i = 0; i < DAY_IDS.length; i++) {
                if (id == DAY_IDS[i]) {
                    days[i] = days[i] == '1' ? '0' : '1';
                    refreshView();
                }
            }
        }
    }

    private void showTimeDialog() {
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int[] times) {
                alarm.setTime(times[0] * 60 + times[1]);
                refreshView();
            }

            @Override
            public void onCancel() {
            }
        }).setSelecHour(alarm.getTime() / 60).setSelectSecond(alarm.getTime() % 60);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RING && resultCode == RESULT_RING && data != null) {
            alarm.setRing(data.getLongExtra("ringid", 0));
            ringName = data.getStringExtra("ringname");
            refreshView();
        }
    }

    private void save() {
        String dayStr = String.valueOf(days);
        alarm.setDays(dayStr);
        alarm.setRepeat(dayStr.contains("1") ? 1 : 0);
        alarm.setState(1);
        alarm.setDate(AlarmUtils.getCurrentMinite());
        if (isAdd) {
            alarmList.add(alarm);
            AlarmUtils.fixAlarmList(alarmList);
        }
        send(EDIT_TYPE, alarm.getIndexNum());
    }

    private void send(final int type, final int num) {
        HttpPresenter.getInstance().alarmControl(AlarmUtils.getParams(alarmList, type, num), new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                if (httpData.getCode() == 200) {
                    if (type == DEL_TYPE && num < alarmList.size()) {
                        alarmList.remove(num);
                    }
                    SaveOrReadUtil.saveAlarmInfoBean(AlarmEditActivity.this, AlarmUtils.fixAlarmList(alarmList), lv.getLocalFamilyId());
                    finish();
                } else {
                    if (isAdd && type == EDIT_TYPE) {
                        alarmList.remove(alarm);
                    }
                    if (StringUtils.isNotBlank(httpData.getMessage())) {
                        ToastUtil.showShort(httpData.getMessage());
                    }
                }
            }
        });
    }
}
