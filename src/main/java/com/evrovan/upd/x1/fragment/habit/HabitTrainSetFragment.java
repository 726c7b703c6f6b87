/*
 * Entry page for habit training settings. It shows, for water, school and homework, whether each
 * habit is switched on, and opens the reminder list page for the one that is tapped. The cached
 * HabitSetBean read from lv in initData is drawn first, then onResume fetches fresh settings from
 * the server and redraws the buttons from them. The habit type codes 0, 1 and 2 passed to the list
 * page must match the branches in HabitTrainRemindListFragment.onResume.
 */
package com.evrovan.upd.x1.fragment.habit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.HabitSetBean;
import com.evrovan.upd.x1.dataManager.HabitTrainHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;

public class HabitTrainSetFragment extends BasePageFragment implements View.OnClickListener {
    public static String HABIT_TYPE_WATER = "water";
    public static String HABIT_TYPE_SCHOOL = "school";
    public static String HABIT_TYPE_HOMEWORK = "homework";
    /**
     * Values put under the "habit_type" bundle key; the list page also uses them to index its
     * title array.
     */
    private int WATERTYPE = 0;
    private int SCHOOLTYPE = 1;
    private int HOMEWORKTYPE = 2;

    private Button btn_water;
    private Button btn_school;
    private Button btn_homework;
    private String babyId;
    private HabitSetBean bean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_habittrain_set, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        caller.setTitleTv(R.string.habit_title);
        btn_water = (Button) caller.findViewById(R.id.btn_water);
        btn_school = (Button) caller.findViewById(R.id.btn_school);
        btn_homework = (Button) caller.findViewById(R.id.btn_homework);
    }

    private void initData() {
        if (getArguments() != null) {
            babyId = getArguments().getString("baby_id");
            // The cached settings are read and drawn only when arguments exist; otherwise bean
            // stays null and nothing is drawn until the server answers.
            bean = lv.getHabitTrainSet(babyId);
            refreshView();
        }
    }

    /**
     * Each switcher value of 1 shows the habit's own label image and the "set" text; any other
     * value shows the shared unset image and text.
     */
    private void refreshView() {
        if (bean != null) {
            if (bean.getSwitchers().getWater() == 1) {
                btn_water.setBackgroundResource(R.drawable.btn_label_heshui);
                btn_water.setText(R.string.habit_setted);
            } else {
                btn_water.setBackgroundResource(R.drawable.icon_habit_noset);
                btn_water.setText(R.string.habit_noset);
            }
            if (bean.getSwitchers().getSchool() == 1) {
                btn_school.setBackgroundResource(R.drawable.btn_label_daoxiao);
                btn_school.setText(R.string.habit_setted);
            } else {
                btn_school.setBackgroundResource(R.drawable.icon_habit_noset);
                btn_school.setText(R.string.habit_noset);
            }
            if (bean.getSwitchers().getHomework() == 1) {
                btn_homework.setBackgroundResource(R.drawable.btn_label_zuozuoye);
                btn_homework.setText(R.string.habit_setted);
            } else {
                btn_homework.setBackgroundResource(R.drawable.icon_habit_noset);
                btn_homework.setText(R.string.habit_noset);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                // The first callback argument is expected to be a HabitSetBean. It replaces the
                // cached bean for this page only, since nothing is saved here.
                bean = (HabitSetBean) objects[0];
                refreshView();
            }

            @Override
            public void onFailure(Object... objects) {

            }
        };

        // Runs on every resume, so the buttons reflect changes made on the list and edit pages. On
        // failure the cached view stays as it is.
        HabitTrainHttpManager.getHabitTrainSet(babyId, httpListener);
    }

    @Override
    public void onClick(View view) {
        // Each habit's button and its row open the same list page with the same habit_type.
        Bundle bundle = new Bundle();
        bundle.putString("baby_id", babyId);
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            case R.id.btn_water:
            case R.id.rl_water:
                bundle.putInt("habit_type", WATERTYPE);
                EasyPageManager.habitremindlist.showMyPage(this.getActivity(), bundle);
                break;
            case R.id.btn_school:
            case R.id.rl_school:
                bundle.putInt("habit_type", SCHOOLTYPE);
                EasyPageManager.habitremindlist.showMyPage(this.getActivity(), bundle);
                break;
            case R.id.btn_homework:
            case R.id.rl_homework:
                bundle.putInt("habit_type", HOMEWORKTYPE);
                EasyPageManager.habitremindlist.showMyPage(this.getActivity(), bundle);
                break;
            default:
                break;
        }
    }
}
