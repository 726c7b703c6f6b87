/*
 * Shows and edits the reminder list for one habit type (water, school or homework) of one baby,
 * using the habit settings cached through lv. onResume picks the matching list out of the cached
 * HabitSetBean and binds it to ListAdapter, which adds one extra "add new" row after the
 * reminders. Row taps and the long-press dialog open the edit page through gotoEdit, and the
 * switch icon goes through openOrClose. Both the switch and delete go through remindControl, which
 * sends the full list to the server and saves the bean locally only on success. The static
 * remindSetList is the single list that the fragment, the adapter and the HTTP callbacks all read
 * and change.
 */
package com.evrovan.upd.x1.fragment.habit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.HabitSetBean;
import com.evrovan.upd.x1.dataManager.HabitTrainHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.AlarmUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.util.ArrayList;
import java.util.List;

public class HabitTrainRemindListFragment extends BasePageFragment implements View.OnClickListener {
    private LinearLayout ll_nodata;
    private PullLoadListView mListView;
    private ListAdapter mAdapter;

    /**
     * Static, so every instance of this fragment shares it; onResume and the ListAdapter
     * constructor both reassign it, and the adapter reads it on every call.
     */
    private static List<HabitSetBean.RemindSet> remindSetList;
    private HabitSetBean bean;
    private int habit_type;
    private String[] titles;
    private String[] weeks;
    private String babyId;
    private String habit_typestr;
    /**
     * Upper limit on reminders per habit; once the list reaches 10, the trailing "add new" row is
     * hidden.
     */
    private static int AlarmMaxNum = 10;
    /**
     * Operation codes for remindControl: DELTYPE removes the row at a position, EDITTYPE sends the
     * list after a state change.
     */
    private static int DELTYPE = 1;
    private static int EDITTYPE = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_habit_remind_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        // Views are looked up through caller, so the layout must already be attached to the host
        // activity by this point.
        ll_nodata = (LinearLayout) caller.findViewById(R.id.ll_nodata);
        mListView = (PullLoadListView) caller.findViewById(R.id.listview);
        // Both pull-to-load and pull-to-refresh are off; the list is refilled only by onResume and
        // the HTTP callbacks.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.onRefreshComplete();
        // Pauses ImageLoader work while the list scrolls and while it flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void initData() {
        weeks = getResources().getStringArray(R.array.weeks);
        titles = getResources().getStringArray(R.array.habit_title);
        // habit_type stays 0 (water) and babyId stays null when no arguments are given.
        if (getArguments() != null) {
            habit_type = getArguments().getInt("habit_type");
            // habit_type is used directly as an index into the habit_title array, so it must be
            // within that array's bounds.
            caller.setTitleTv(titles[habit_type]);
            babyId = getArguments().getString("baby_id");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume so that changes made on the edit page show up when the user
        // comes back.
        bean = lv.getHabitTrainSet(babyId);
        if (bean == null) {
            bean = new HabitSetBean();
        }
        // The mapping 0 = water, 1 = school, anything else = homework must match the constants in
        // HabitTrainSetFragment; habit_typestr is the key sent to the server.
        if (habit_type == 0) {
            habit_typestr = "water";
            remindSetList = bean.getWater();
        } else if (habit_type == 1) {
            habit_typestr = "school";
            remindSetList = bean.getSchool();
        } else {
            habit_typestr = "homework";
            remindSetList = bean.getHomework();
        }
        if (remindSetList == null) {
            remindSetList = new ArrayList<>();
        }
        // The adapter is built only on the first resume; later resumes just notify it, and it
        // picks up the reassigned static list.
        if (mAdapter == null) {
            mAdapter = new ListAdapter(remindSetList);
            mListView.setCacheColorHint(0);
            mListView.setSelector(R.color.transparent);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (remindSetList == null || remindSetList.size() == 0) {
            ll_nodata.setVisibility(View.VISIBLE);
        } else {
            ll_nodata.setVisibility(View.GONE);
        }
    }

    class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ListAdapter(List<HabitSetBean.RemindSet> list) {
            remindSetList = list;
            mInflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // One more than the reminder count, for the trailing add row; for example, 3 reminders
            // give 4 rows and position 3 is the add row.
            return remindSetList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Only valid for positions below the list size; the add row has no item.
            return remindSetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setList(List<HabitSetBean.RemindSet> list) {
            remindSetList = list;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Both kinds of row come from one layout, and getView switches between them by
            // toggling visibility.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.fragment_habit_list_item, parent, false);
                holder = new ViewHolder();
                holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
                holder.rl_addnew = (RelativeLayout) convertView.findViewById(R.id.rl_addnew);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_days = (TextView) convertView.findViewById(R.id.tv_days);
                holder.itemBabys = (TextView) convertView.findViewById(R.id.itembabys);
                holder.iv_switch = (ImageView) convertView.findViewById(R.id.iv_switch);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Marks the trailing add row. It opens the edit page in add mode (type 1) unless the
            // 10-reminder limit is reached, in which case both sections are hidden.
            if (position == remindSetList.size()) {
                if (remindSetList.size() < AlarmMaxNum) {
                    holder.rl_item.setVisibility(View.GONE);
                    holder.rl_addnew.setVisibility(View.VISIBLE);
                    holder.rl_addnew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoEdit(0, 1);
                        }
                    });
                } else {
                    holder.rl_item.setVisibility(View.GONE);
                    holder.rl_addnew.setVisibility(View.GONE);
                }
            } else {
                HabitSetBean.RemindSet remind = remindSetList.get(position);
                holder.rl_item.setVisibility(View.VISIBLE);
                holder.rl_addnew.setVisibility(View.GONE);
                // time holds minutes since midnight: 450 gives hour 450/60 = 7 and minute 450%60 =
                // 30, each passed through Utils.pad.
                holder.tv_title.setText((Utils.pad(remind.time / 60) + ":")
                        + Utils.pad(remind.time % 60));
                // The days string is passed on as a char array, or as null when it is empty, and
                // AlarmUtils writes the day text into tv_days.
                AlarmUtils.getDayDesc(
                        !Utils.isEmpty(remind.days) ? remind.days
                                .toCharArray() : null, weeks, remind.repeat,
                        holder.tv_days);

                if (remind.state == 0) {// 是否开启 0为关闭 1为开启
                    setColor(holder, Color.parseColor("#fafafa"), Color.parseColor("#8e8e93"), R.drawable.off);
                } else {
                    // Online, an enabled reminder is always drawn as on. Offline, a one-shot
                    // reminder (repeat 0) for which getSetDateMin returns false is switched off in
                    // memory only, and nothing is sent to the server.
                    if (NetUtils.hasNet()) {
                        setColor(holder, Color.parseColor("#ffffff"), Color.parseColor("#000000"), R.drawable.on);
                    } else {
                        if (remind.repeat == 0) {
                            if (AlarmUtils.getSetDateMin(remind.date, remind.time)) {
                                setColor(holder, Color.parseColor("#ffffff"), Color.parseColor("#000000"), R.drawable.on);
                            } else {
                                remind.state = 0;
                                setColor(holder, Color.parseColor("#fafafa"), Color.parseColor("#8e8e93"), R.drawable.off);
                            }
                        } else {
                            setColor(holder, Color.parseColor("#ffffff"), Color.parseColor("#000000"), R.drawable.on);
                        }
                    }
                }

                holder.rl_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 2 opens the edit page for an existing reminder at this position.
                        gotoEdit(position, 2);
                    }
                });

                holder.rl_item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longPressShowDialog(position);
                        return true;
                    }
                });

                holder.iv_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching needs the network because the change is committed only after
                        // the server call succeeds.
                        if (!NetUtils.hasNet()) {
                            ToastUtil.showShort(R.string.netfail);
                        } else {
                            openOrClose(position);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Applies the background colour, the text colour of the time and days, and the switch icon
         * together, so that a recycled row never keeps a stale mix.
         */
        private void setColor(ViewHolder holder, int bgColor, int color, int iconId) {
            holder.rl_item.setBackgroundColor(bgColor);
            holder.iv_switch
                    .setImageResource(iconId);
            holder.tv_days.setTextColor(color);
            holder.tv_title.setTextColor(color);
        }

        class ViewHolder {
            public RelativeLayout rl_item;
            public RelativeLayout rl_addnew;
            public TextView tv_title;
            public TextView tv_days;
            public TextView itemBabys;
            public ImageView iv_switch;
        }
    }

    /**
     * Builds a two-item dialog: edit1 opens the edit page for the row, and edit2 deletes it
     * through remindControl. The dialog must be shown before setContentView is called on its
     * window.
     */
    @SuppressLint("InflateParams")
    private void longPressShowDialog(final int position) {
        final AlertDialog editdialog = new AlertDialog.Builder(getContext()).create();
        editdialog.show();
        Window window = editdialog.getWindow();
        View view_dialog = LayoutInflater.from(getContext())
                .inflate(R.layout.editdialog, null);
        TextView edit1 = (TextView) view_dialog.findViewById(R.id.edit1);
        TextView edit2 = (TextView) view_dialog.findViewById(R.id.edit2);
        window.setContentView(view_dialog);
        edit1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoEdit(position, 2);
                editdialog.cancel();
            }

        });

        edit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindControl(DELTYPE, position);
                editdialog.cancel();
            }
        });
    }

    // 是否开启 0为关闭 1为开启
    private void openOrClose(int position) {
        if (remindSetList.get(position).state == 0) {
            remindSetList.get(position).state = 1;
            if (remindSetList.get(position).repeat == 0) {
                if (remindSetList.get(position).date != 0
                        && remindSetList.get(position).date < Utils
                        .getCurrentMinite()) {
                    remindSetList.get(position).date = Utils
                            .getNextDayMin(remindSetList.get(position).time);
                } else if (remindSetList.get(position).date == 0) {
                    remindSetList.get(position).date = Utils
                            .getCurrentMin(remindSetList.get(position).time);
                    if (remindSetList.get(position).date < Utils
                            .getCurrentMinite()) {
                        remindSetList.get(position).date = Utils
                                .getNextDayMin(remindSetList.get(position).time);
                    }
                }
            }
            // user_close is cleared whenever a reminder is turned on. When one is turned off it is
            // set to 1 only for one-shot reminders and stays 0 for repeating ones.
            remindSetList.get(position).user_close = 0;
        } else {
            remindSetList.get(position).state = 0;
            if (remindSetList.get(position).repeat == 0) {
                remindSetList.get(position).user_close = 1;
            } else {
                remindSetList.get(position).user_close = 0;
            }
        }
        remindControl(EDITTYPE, position);
    }

    private void remindControl(final int type, final int position) {
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                // The local row is removed only after the server accepts the delete. The whole
                // bean is then saved under babyId and the list is redrawn.
                if (type == DELTYPE) {
                    remindSetList.remove(position);
                }
                lv.saveHabitTrainSet(babyId, bean.toJson());
                mAdapter.notifyDataSetChanged();
                if (remindSetList.size() == 0) {
                    ll_nodata.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Object... objects) {
                // Undoes the state flip made in openOrClose, but does not refresh the adapter. Any
                // date or user_close change made there is kept.
                if (type == EDITTYPE) {
                    if (remindSetList.get(position).state == 0) {
                        remindSetList.get(position).state = 1;
                    } else {
                        remindSetList.get(position).state = 0;
                    }
                }
            }
        };
        // The request carries a copy of the list, so a delete can be sent without that row while
        // the shown list stays the same until the server answers.
        List<HabitSetBean.RemindSet> list = new ArrayList<>();
        if (remindSetList != null && remindSetList.size() > 0) {
            for (int i = 0; i < remindSetList.size(); i++) {
                list.add(remindSetList.get(i));
            }
        }

        if (type == DELTYPE) {
            // This guard keeps an out-of-range position from throwing when the copy is trimmed.
            if (list.size() > position) {
                list.remove(position);
            }
        }
        HabitTrainHttpManager.setHabitRemind(getContext(), list, babyId, habit_typestr, httpListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            case R.id.btn_add_remind:
                gotoEdit(0, 1);
                break;
            default:
                break;
        }
    }

    /**
     * type 1 means add and type 2 means edit. The edit page gets the baby id, the habit type and
     * the row position through the bundle.
     */
    private void gotoEdit(int position, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("baby_id", babyId);
        bundle.putInt("habit_type", habit_type);
        bundle.putInt("position", position);
        bundle.putInt("type", type);
        EasyPageManager.habitremindset.showMyPage(this.getActivity(), bundle);
    }
}
