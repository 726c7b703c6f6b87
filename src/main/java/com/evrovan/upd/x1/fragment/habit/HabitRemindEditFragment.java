package com.evrovan.upd.x1.fragment.habit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.HabitSetBean;
import com.evrovan.upd.x1.dataManager.HabitTrainHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.utils.AlarmUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.TimePickerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 习惯提醒编辑：type 1 新建，type 2 编辑 position 处的提醒（时间、重复的星期）。
 * 保存或删除时把该习惯的整个提醒列表发给服务器，成功后存入本地并返回列表页。
 */
public class HabitRemindEditFragment extends BasePageFragment implements View.OnClickListener {
    private static final int[] DAY_IDS = {R.id.habit_day_1, R.id.habit_day_2, R.id.habit_day_3, R.id.habit_day_4,
            R.id.habit_day_5, R.id.habit_day_6, R.id.habit_day_7};

    private String babyId;
    private int habit_type;
    private int position;
    private boolean isAdd;
    private String habit_typestr;
    private HabitSetBean bean;
    private List<HabitSetBean.RemindSet> remindList;
    private HabitSetBean.RemindSet remind;
    private char[] days;
    private TextView timeTv;
    private TextView[] dayTvs = new TextView[DAY_IDS.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_habit_remind_edit, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        babyId = args.getString("baby_id");
        habit_type = args.getInt("habit_type");
        position = args.getInt("position");
        isAdd = args.getInt("type") == 1;
        bean = lv.getHabitTrainSet(babyId);
        if (bean == null) {
            bean = new HabitSetBean();
        }
        // Same habit_type mapping as HabitTrainRemindListFragment.
        if (habit_type == 0) {
            habit_typestr = HabitTrainSetFragment.HABIT_TYPE_WATER;
            remindList = bean.getWater();
        } else if (habit_type == 1) {
            habit_typestr = HabitTrainSetFragment.HABIT_TYPE_SCHOOL;
            remindList = bean.getSchool();
        } else {
            habit_typestr = HabitTrainSetFragment.HABIT_TYPE_HOMEWORK;
            remindList = bean.getHomework();
        }
        remindList = remindList == null ? new ArrayList<HabitSetBean.RemindSet>() : new ArrayList<>(remindList);
        remind = new HabitSetBean.RemindSet();
        if (isAdd) {
            remind.time = 7 * 60;
        } else if (position < remindList.size()) {
            HabitSetBean.RemindSet old = remindList.get(position);
            remind.days = old.days;
            remind.time = old.time;
            remind.ring = old.ring;
        } else {
            caller.finish();
            return;
        }
        days = (remind.days != null && remind.days.length() == 7 ? remind.days : "0000000").toCharArray();

        caller.setTitleTv(getResources().getStringArray(R.array.habit_title)[habit_type]);
        caller.setTitleRightTv(R.string.dialog_btn_save, this);
        timeTv = (TextView) caller.findViewById(R.id.habit_time);
        timeTv.setOnClickListener(this);
        String[] weeks = getResources().getStringArray(R.array.weeks);
        for (int i = 0; i < DAY_IDS.length; i++) {
            dayTvs[i] = (TextView) caller.findViewById(DAY_IDS[i]);
            dayTvs[i].setText(weeks[i]);
            dayTvs[i].setOnClickListener(this);
        }
        View delBtn = caller.findViewById(R.id.habit_delete);
        delBtn.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        delBtn.setOnClickListener(this);
        refreshView();
    }

    private void refreshView() {
        timeTv.setText(Utils.pad(remind.time / 60) + ":" + Utils.pad(remind.time % 60));
        for (int i = 0; i < dayTvs.length; i++) {
            dayTvs[i].setSelected(days[i] == '1');
            dayTvs[i].setAlpha(days[i] == '1' ? 1f : 0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_base_title_left_iv) {
            caller.finish();
        } else if (v == caller.mTitleRightTv) {
            String dayStr = String.valueOf(days);
            remind.days = dayStr;
            remind.repeat = dayStr.contains("1") ? 1 : 0;
            remind.state = 1;
            remind.user_close = 0;
            remind.date = AlarmUtils.getCurrentMinite();
            List<HabitSetBean.RemindSet> list = new ArrayList<>(remindList);
            if (isAdd) {
                list.add(remind);
            } else {
                list.set(position, remind);
            }
            send(list);
        } else if (id == R.id.habit_delete) {
            List<HabitSetBean.RemindSet> list = new ArrayList<>(remindList);
            list.remove(position);
            send(list);
        } else if (id == R.id.habit_time) {
            showTimeDialog();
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
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(getContext());
        builder.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int[] times) {
                remind.time = times[0] * 60 + times[1];
                refreshView();
            }

            @Override
            public void onCancel() {
            }
        }).setSelecHour(remind.time / 60).setSelectSecond(remind.time % 60);
        builder.create().show();
    }

    /**
     * Sends the habit's whole new list; only a success replaces the stored one.
     */
    private void send(final List<HabitSetBean.RemindSet> list) {
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort(R.string.netfail);
            return;
        }
        HabitTrainHttpManager.setHabitRemind(getContext(), list, babyId, habit_typestr, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                if (habit_type == 0) {
                    bean.setWater(list);
                } else if (habit_type == 1) {
                    bean.setSchool(list);
                } else {
                    bean.setHomework(list);
                }
                lv.saveHabitTrainSet(babyId, bean.toJson());
                caller.finish();
            }

            @Override
            public void onFailure(Object... objects) {
            }
        });
    }
}
