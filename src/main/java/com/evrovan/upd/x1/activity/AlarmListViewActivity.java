/*
 * Shows one baby's alarms in a list and lets the user add, edit and switch them on or off, keeping
 * the list in step with a local store and a server. onCreate wires the views, loads the family's
 * alarms from ConfigStore and builds the adapter. onResume reloads the same store, asks the server
 * for the list and redraws. Two static lists are shared: alarmBeans holds every alarm of the
 * family and displayedAlarms the subset filtered for userId, which the adapter reads through the
 * static alarmList. Switching an alarm goes through toggleAlarm, which may split a shared alarm
 * via unshareAlarm before syncAlarmState posts the change.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.constants.ApiConstants;
import com.evrovan.upd.x1.bean.AlarmInfoBean;
import com.evrovan.upd.x1.dialog.DialogUtils;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.AccountUtils;
import com.evrovan.upd.x1.utils.AlarmUtils;
import com.evrovan.upd.x1.utils.ConfigStore;
import com.evrovan.upd.x1.utils.InputUtils;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.util.ArrayList;
import java.util.List;

public class AlarmListViewActivity extends BaseActivity implements View.OnClickListener{
    final String tag = AlarmListViewActivity.class.getSimpleName();
    /**
     * Every alarm of the current family as loaded from ConfigStore. It is static, so it outlives
     * this activity and is shared by all its instances. Indexes passed to toggleAlarm,
     * syncAlarmState and toggleStateAt are positions in this list.
     */
    static ArrayList<AlarmInfoBean> alarmBeans = new ArrayList<>();
	/**
	 * alarmBeans filtered by AlarmUtils.filterByUser for userId. The adapter holds this same list
	 * object, so it must be cleared and refilled in place, never replaced.
	 */
	static ArrayList<AlarmInfoBean> displayedAlarms = new ArrayList<>();
    /**
     * Request modes passed to syncAlarmState and unshareAlarm; they only change behaviour when an
     * alarm lists more than one user.
     */
    static int modeShared = 1;
    private static int modeNormal = 0;
    PullLoadListView listView;
    //时间列表的宝贝数据列表
    private static List<AlarmInfoBean> alarmList;
    /**
     * When the shown list already holds this many alarms, the trailing add row hides its button.
     */
    private static int maxItems = 10;
    private LinearLayout noDataLayout;
    private ImageView noDataImage;
    private TextView noDataText;
    private Button addButton;
    AlarmAdapter adapter;
    /**
     * Day names from R.array.weeks, passed to AlarmUtils.showRepeatDays to render each row's
     * repeat days.
     */
    private String[] weekNames;
    //宝贝的user_id
    String userId;
    /**
     * 0 after loadData, 1 after addAlarm and 2 after openEditAlarm; onResume scrolls toward the
     * end only when it is 1, so a newly added alarm is in view.
     */
    int pendingAction = 0;
    //是否支持闹钟
    int supportAlarm = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews must run before updateView, which uses listView and the
        // empty-state views, and loadData must fill alarmBeans and weekNames before the adapter
        // renders rows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_list);
        initViews();
        loadData();
        updateView();
    }
    private void initViews() {
        listView = (PullLoadListView) findViewById(R.id.listview);
        // Pull-to-refresh and load-more are off, so the whole list is shown at once.
        listView.setPullLoadEnabled(false);
        listView.setPullRefreshEnabled(false);
        listView.resetFooter();
        noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
        noDataImage = (ImageView) findViewById(R.id.iv_img);
        noDataText = (TextView) findViewById(R.id.tv_desc);
        addButton = (Button) findViewById(R.id.btn_add_scene);
        initScrollListener();
    }

    private void initScrollListener() {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // Image loading pauses while the list scrolls and while it flings.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
    }

    /**
     * Reads userId from the intent, then fills alarmBeans from ConfigStore for the current family
     * id. Because the list is static it is cleared first, dropping alarms left by an earlier
     * instance. The filtered copy added to displayedAlarms here is cleared and rebuilt by
     * updateView right after in onCreate.
     */
    private void loadData() {
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("user_id");
        }
        pendingAction = 0;
        alarmBeans.clear();
        weekNames = getResources().getStringArray(R.array.weeks);
        String familyId =  ScheduleStore.getFamilyId();
        alarmBeans.addAll(ConfigStore.loadAlarms(this,familyId));
        if (alarmBeans != null && alarmBeans.size() > 0){
            supportAlarm = alarmBeans.get(0).getSupport_alarm();
        }
        displayedAlarms.addAll(AlarmUtils.filterByUser(alarmBeans, userId));
    }

    /**
     * Rebuilds displayedAlarms from alarmBeans and refreshes the list. The first call creates the
     * adapter over displayedAlarms; later calls also save the full alarmBeans to ConfigStore for
     * the family, so any change made to the beans before calling this gets persisted. With nothing
     * to show, the empty-state layout is filled with the add hint and button text; otherwise it is
     * hidden.
     */
    final void updateView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("糖猫闹钟");
        displayedAlarms.clear();
        displayedAlarms.addAll(AlarmUtils.filterByUser(alarmBeans, userId));
        if (adapter == null) {
            adapter = new AlarmAdapter(this, displayedAlarms);
            listView.setCacheColorHint(0);
            listView.setSelector(R.color.transparent);
            listView.setAdapter(adapter);
        } else {
             String familyId =  ScheduleStore.getFamilyId();
            ConfigStore.saveAlarms(this,alarmBeans,familyId);
            adapter.notifyDataSetChanged();
        }
        if (displayedAlarms == null || displayedAlarms.size() == 0){
            noDataLayout.setVisibility(View.VISIBLE);
            noDataImage.setImageResource(R.drawable.image_clock_guide);
            noDataText.setText(R.string.alarm_add_desc);
            addButton.setText(R.string.alarm_add_btn);
        }else{
            noDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to the logged-in user when no user_id came with the intent.
        if (Utils.isEmpty(userId))
            userId = AccountUtils.currentUserId;
        ScheduleStore.setAlarmListVisible(true);
        // The local store is reloaded so changes saved by AlarmEditActivity appear; adapter is
        // already set here because onCreate's updateView created it.
        alarmBeans.clear();
        String familyId =  ScheduleStore.getFamilyId();
        alarmBeans.addAll(ConfigStore.loadAlarms(this,familyId));
        displayedAlarms.clear();
        displayedAlarms.addAll(AlarmUtils.filterByUser(alarmBeans, userId));
        // The server list is requested asynchronously and its response goes to
        // AlarmListResponseHandler; the redraw below uses the local data.
        fetchAlarms();
        adapter.notifyDataSetChanged();
        if (pendingAction == 1)
            listView.setSelection(listView.getCount() - 2);
        // With the adapter present this also writes the reloaded list back to ConfigStore.
        updateView();
    }

    /**
     * Asks the server for the alarm list of this family and baby, sending the stored token with
     * the request.
     */
    private void fetchAlarms() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("family_id", ScheduleStore.getFamilyId());
        requestParams.put("baby_id", userId);
        requestParams.put("token", ScheduleStore.getToken());
        httpClient.request(ApiConstants.ALARM_LIST, requestParams, new AlarmListResponseHandler(AlarmListViewActivity.this, this,ApiConstants.ALARM_LIST, false));
    }
    /**
     * 去编辑一个闹铃
     * @param editItem 闹铃下标
     */
    final void openEditAlarm(int editItem) {
        // type 2 tells AlarmEditActivity to edit the alarm at index editnum; addAlarm sends type 1
        // for a new alarm.
        pendingAction = 2;
        Intent editIntent = new Intent(this, AlarmEditActivity.class);
        editIntent.putExtra("user_id", userId);
        editIntent.putExtra("type",2);
        editIntent.putExtra("support_alarm",supportAlarm);
        editIntent.putExtra("editnum", editItem);
        startActivity(editIntent);
    }
    /**
     * 打开关闭闹铃功能
     * @param stateItem 闹铃数组中的某一项
     */
    @SuppressLint("ResourceAsColor")
    final void toggleAlarm(int stateItem) {
        // When the alarm is shared with other users, unshareAlarm has already appended a copy for
        // this user with the flipped state and returned false, so the original keeps its state.
        // Otherwise the original is flipped here.
        boolean setState = unshareAlarm(modeNormal, stateItem);
        if (setState) {
            if (alarmBeans.get(stateItem).getState() == 0) {
                alarmBeans.get(stateItem).setState(1);
                // A one-shot alarm (repeat 0) whose date is before today would not ring again, so
                // switching it on moves its date forward via Utils.getAlarmDate on its time.
                if (alarmBeans.get(stateItem).getRepeat() == 0 && alarmBeans.get(stateItem).getDate() < Utils.getTodayDate())
                   alarmBeans.get(stateItem).setDate(Utils.getAlarmDate(alarmBeans.get(stateItem).getTime()));
            } else {
                alarmBeans.get(stateItem).setState(0);
            }
            showUpgradeDialog(alarmBeans.get(stateItem).getState());

        }
        // Sync runs in both cases with stateItem, which after a split is the original alarm that
        // no longer lists userId.
        syncAlarmState(modeNormal, stateItem);
    }

    /**
     * 闹铃被多个宝贝共用时，为当前宝贝拆出一个单独的闹铃
     * @return 未拆分时返回 true
     */
    private boolean unshareAlarm(int mode, int stateItem) {
        boolean setState;
        // Splits only when the index is in range and the alarm lists more than one user, userId
        // among them. Example: an alarm for users A and B toggled by A in normal mode gets a new
        // alarm for A alone appended with the opposite state, and A is removed from the original,
        // leaving it to B. In any other mode A is only removed, with no copy. Returns false after
        // a split and true otherwise, including for an out-of-range index.
        if (alarmBeans != null && alarmBeans.size() > stateItem && alarmBeans.get(stateItem).getUser_ids() != null && alarmBeans.get(stateItem).getUser_ids().size() > 1 && alarmBeans.get(stateItem).getUser_ids().contains(userId)) {
            if (mode == modeNormal) {
                AlarmInfoBean alarm = new AlarmInfoBean();
                // The size before the add is the slot the new alarm lands in.
                alarm.setIndexNum(alarmBeans.size());
                List<String> stringList = new ArrayList<>();
                stringList.add(userId);
                alarm.setUser_ids(stringList);
                alarm.setDate(alarmBeans.get(stateItem).getDate());

                // A past date is moved forward as in toggleAlarm so the copy can ring.
                if (alarmBeans.get(stateItem).getDate() < Utils.getTodayDate()) {
                    alarm.setDate(Utils.getAlarmDate(alarmBeans.get(stateItem).getTime()));
                }
                if (alarmBeans.get(stateItem).getState() == 0) {
                    alarm.setState(1);
                } else {
                    alarm.setState(0);
                }
                alarm.setDays(alarmBeans.get(stateItem).getDays());
                alarm.setRepeat(alarmBeans.get(stateItem).getRepeat());
                alarm.setRing(alarmBeans.get(stateItem).getRing());
                alarm.setTime(alarmBeans.get(stateItem).getTime());
                alarmBeans.add(alarm);
                showUpgradeDialog(alarm.getState());
            }
            alarmBeans.get(stateItem).getUser_ids().remove(userId);
            setState = false;
        } else {
            setState = true;
        }
        return setState;
    }

    /***
     * 同步一个闹铃
     * @param mode 请求模式
     * @param syncItem 同步闹铃下标
     */
    final void syncAlarmState(int mode, final int syncItem) {
        // The mode is kept in a one-element array, and that same array goes to
        // AlarmSyncResponseHandler, which therefore sees the mode as switched below.
        final int[] syncMode = {mode};
        if (alarmBeans != null && alarmBeans.size() > syncItem) {
            // In shared mode an alarm still used by others only drops userId, and the change is
            // then synced as a normal one.
            if (syncMode[0] == modeShared && alarmBeans.get(syncItem).getUser_ids() != null && alarmBeans.get(syncItem).getUser_ids().size() > 1 && alarmBeans.get(syncItem).getUser_ids().contains(userId)) {
                alarmBeans.get(syncItem).getUser_ids().remove(userId);
                syncMode[0] = modeNormal;
            }
            // The request is built from the whole alarmBeans list plus the mode and index; nothing
            // is posted when the index is out of range.
            RequestParams requestParams = AlarmUtils.buildSyncParams(alarmBeans, syncMode[0], syncItem);
            syncHttpClient.post(this,ApiConstants.ALARM_SYNC, requestParams, new AlarmSyncResponseHandler(AlarmListViewActivity.this, this,ApiConstants.ALARM_SYNC, false, syncMode, syncItem));
        }
    }


    /***
     * 切换闹铃的开关状态并刷新界面
     * @param mode 请求模式
     * @param changeState 表示宝贝时间列表中的那一项被修改
     */
    final void toggleStateAt(int mode, int changeState) {
        // Only normal mode flips the state; other modes and out-of-range indexes leave everything
        // unchanged. updateView then redraws and, since the adapter exists, saves the list.
        if (mode == modeNormal) {
            if (alarmBeans != null && alarmBeans.size() > changeState) {
                if (alarmBeans.get(changeState).getState() == 0) {
                    alarmBeans.get(changeState).setState(1);
                } else {
                    alarmBeans.get(changeState).setState(0);
                }
                updateView();
            }
        }
    }

    /**
     * 弹出固件升级的提示信息
     * @param state 闹铃状态
     */
    @SuppressLint("InflateParams")
    final void showUpgradeDialog(int state) {
        // Warns only when switching on (state 1) an alarm for a baby whose info exists and reports
        // alarm_support 0; switching off, or a baby with no info, shows nothing.
        if (UserInfoUtils.getBabyInfo(userId) != null && UserInfoUtils.getBabyInfo(userId).getAlarm_support() == 0 && state == 1) {
            final UpgradeDialogListener listener = new UpgradeDialogListener(this);

            DialogUtils.showTipDialog(this, "提示", UserInfoUtils.getBabyName(userId) + "的糖猫还未升级到最新固件版本，闹钟功能暂不能使用。请于夜间保持糖猫开机且电量充足，即可自动完成固件升级。", listener);
        }
    }

    @Override
    public void onClick(View v) {
        // The add button of the empty-state layout starts addAlarm; the title's left icon closes
        // with RESULT_OK.
        switch (v.getId()) {
            case R.id.btn_add_scene:
                addAlarm();
                break;
            case R.id.activity_base_title_left_iv:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /***
     * 增加一个闹铃
     */
    final void addAlarm() {
        // Adding needs a network connection and at least one baby in the family; either failure
        // shows a message and the editor is not opened.
        if (!NetworkUtils.isNetworkAvailable()) {
            InputUtils.showToast(R.string.netfail);
            return;
        }

        if (UserInfoUtils.getBabyList() == null || UserInfoUtils.getBabyList().size() == 0) {
            Toast.makeText(this, "家庭中没有宝贝，请绑定后再添加", Toast.LENGTH_SHORT).show();
            return;
        }
        // Marks the add so onResume scrolls to the end on return.
        pendingAction = 1;
        Intent addIntent = new Intent(this, AlarmEditActivity.class);
        addIntent.putExtra("user_id", userId);
        addIntent.putExtra("support_alarm",supportAlarm);
        addIntent.putExtra("type", 1);
        startActivity(addIntent);
    }

    /***
     * 闹铃编辑选项的对话弹窗
     * @param showItem 闹铃下标
     */
    @SuppressLint("InflateParams")
    final void showEditDialog(final int showItem) {
        AlertDialog editDialog = new AlertDialog.Builder(AlarmListViewActivity.this)
                .create();
        // The dialog is shown before its window content is replaced, because an AlertDialog
        // installs its own layout when first shown and would overwrite a view set earlier.
        editDialog.show();
        Window editWin = editDialog.getWindow();
        View alarmEditView = LayoutInflater.from(this).inflate(
                R.layout.editdialog, null);

        TextView edit1 = (TextView) alarmEditView.findViewById(R.id.edit1);
        TextView edit2 = (TextView) alarmEditView.findViewById(R.id.edit2);

        editWin.setContentView(alarmEditView);
        // Both options get the alarm index and the dialog, so their listeners can act on that
        // alarm and close the dialog.
        edit1.setOnClickListener(new EditFirstOptionListener(this, showItem,editDialog));
        edit2.setOnClickListener(new EditSecondOptionListener(this, showItem,editDialog));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also reports RESULT_OK, and the key event is still passed to the superclass after
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /***
     * 闹铃的布局适配器
     */
    @SuppressWarnings("unused")
    class AlarmAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * Keeps the list in the static alarmList instead of a field; the caller passes
         * displayedAlarms, so refills of that list show after notifyDataSetChanged.
         */
        public AlarmAdapter(Context context, List<AlarmInfoBean> scheduleList) {
            alarmList = scheduleList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            // One extra row at the end holds the add button. Example: 3 alarms give 4 rows, rows 0
            // to 2 for alarms and row 3 for the add row.
            return alarmList.size() + 1;
        }

        @Override
        public Object getItem(int position)
        {
            // Positions below alarmList.size() map straight to alarms.
            return alarmList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Rows are recycled through the ViewHolder kept in the tag; each branch below resets
            // the visibility of the layouts it uses, so a recycled add row can become an alarm row
            // and back.
            if (convertView != null && convertView.getTag() != null)
            {
                holder = (ViewHolder) convertView.getTag();
            }
            else
            {
                convertView = inflater.inflate(R.layout.alarmitemview, parent, false);
                holder = new ViewHolder();
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.layoutitem);
                holder.newAlarmLine = (RelativeLayout) convertView.findViewById(R.id.newalarmline);
                holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textviewlayout);
                holder.errorIcon = (ImageView) convertView.findViewById(R.id.itemerror);
                holder.errorIcon.setVisibility(View.GONE);
                holder.titleText = (TextView) convertView.findViewById(R.id.itemtitle);
                holder.daysText = (TextView) convertView.findViewById(R.id.itemdays);
                holder.babysText = (TextView) convertView.findViewById(R.id.itembabys);
                holder.rowButton = (ImageView) convertView.findViewById(R.id.itemrowbtn);
                holder.newAlarmLayout = (RelativeLayout) convertView.findViewById(R.id.newalarmlayout);
                convertView.setTag(holder);
            }
            // The last position is the add row.
            if (position == alarmList.size())
            {
                //布局区分
                holder.newAlarmLine.setVisibility(View.VISIBLE);
                // With maxItems at 10, the add button shows for up to 9 alarms; with 10 or more
                // the row shows only newAlarmLine.
                if (alarmList.size() < maxItems)
                {
                    // set new alarm button view
                    holder.itemLayout.setVisibility(View.GONE);
                    holder.newAlarmLayout.setVisibility(View.VISIBLE);

                    // set click action listener
                    holder.newAlarmLayout.setOnClickListener(new AddAlarmClickListener(this));
                } else
                {
                    holder.itemLayout.setVisibility(View.GONE);
                    holder.newAlarmLayout.setVisibility(View.GONE);
                }
            } else
            {
                StringBuffer nameBuffer = new StringBuffer();
                String itemTitle = "";
                nameBuffer.append("");
                final AlarmInfoBean itemArr = alarmList.get(position);
                int[] daysArr = new int[1];
                daysArr[0] = 1;
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.newAlarmLine.setVisibility(View.GONE);
                holder.newAlarmLayout.setVisibility(View.GONE);
                String curDay;
                int hour;
                int min;
                // Time is stored in minutes after midnight: 485 gives hour 8 and minute 5, each
                // passed through Utils.padZero.
                hour = (itemArr.getTime() / 60);
                min = (itemArr.getTime() % 60);

                curDay = Utils.padZero(hour) + ":" + Utils.padZero(min);
                holder.titleText.setText(curDay);

                // repeatArr stays null when the days string is empty; showRepeatDays also gets the
                // repeat flag to choose what to print.
                char[] repeatArr = null;
                if (!Utils.isEmpty(itemArr.getDays()))
                {
                    repeatArr = itemArr.getDays().toCharArray();
                }
                AlarmUtils.showRepeatDays(repeatArr, weekNames, itemArr.getRepeat(), holder.daysText);

                // set error status
                if (UserInfoUtils.getBabyInfo(userId) != null && UserInfoUtils.getBabyInfo(userId).getAlarm_support() == 0)
                {
                    if (itemArr.getState() == 1)
                    {
                        holder.errorIcon.setVisibility(View.VISIBLE);
                        holder.errorIcon.setOnClickListener(new ErrorIconClickListener(this, itemArr));
                    } else
                    {
                        holder.errorIcon.setVisibility(View.GONE);
                    }

                } else
                {
                    holder.errorIcon.setVisibility(View.GONE);
                }

                // set enable status
                if (itemArr.getState() == 0)
                { // disable
                    setItemColors(holder, Color.parseColor("#fafafa"), Color.parseColor("#8e8e93"), R.drawable.off);
                } else if (NetworkUtils.isNetworkAvailable())
                { // enable
                    setItemColors(holder, Color.parseColor("#ffffff"), Color.parseColor("#000000"), R.drawable.on);
                } else
                {
                    if (itemArr.getRepeat() == 0)
                    { // once
                        if (!AlarmUtils.isNotExpired(itemArr.getDate(), itemArr.getTime()))
                        {
                            holder.errorIcon.setVisibility(View.GONE);
                            itemArr.setState(0);
                            setItemColors(holder, Color.parseColor("#fafafa"), Color.parseColor("#8e8e93"), R.drawable.off);
                        } else
                        {
                            setItemColors(holder, Color.parseColor("#ffffff"), Color.parseColor("#000000"), R.drawable.on);
                        }
                    } else
                    { // repeat
                        setItemColors(holder, Color.parseColor("#ffffff"), Color.parseColor("#000000"), R.drawable.on);
                    }
                }

                // set listener
                holder.textLayout.setOnClickListener(new AlarmItemClickListener(this,itemArr));
                // Tap, long press and the switch icon each get the row's alarm bean rather than
                // its position.
                holder.textLayout.setOnLongClickListener(new AlarmItemLongClickListener(this,itemArr));
                itemTitle = nameBuffer.toString();
                holder.rowButton.setOnClickListener(new AlarmSwitchClickListener(this,itemArr));
            }

            return convertView;

        }

        /**
         * color1 is the row background, color2 the text colour of the time, days and baby names,
         * and drawable the switch icon.
         */
        private void setItemColors(ViewHolder holder, int color1, int color2, int drawable)
        {
            holder.itemLayout.setBackgroundColor(color1);
            holder.rowButton.setImageResource(drawable);
            holder.daysText.setTextColor(color2);
            holder.titleText.setTextColor(color2);
            holder.babysText.setTextColor(color2);
        }

        class ViewHolder
        {
            /**
             * Cached child views of one row, stored as that row's tag.
             */
            public RelativeLayout itemLayout;
            public RelativeLayout newAlarmLine;
            public LinearLayout textLayout;
            public ImageView errorIcon; // failed status
            public TextView titleText, daysText, babysText;
            public ImageView rowButton;
            public RelativeLayout newAlarmLayout;
        }
    }

}
