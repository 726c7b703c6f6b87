/*
 * Lists one family member's alarms (user_id), ends the list with an add row, and lets the user
 * switch, edit or delete alarms. The family's full alarm list lives in the static alarmInfoList.
 * It is first read from local storage and then replaced by the server reply in getAlarmInfo.
 * AlarmUtils.getCurrentTimoAlarm filters it into currentTimoAlarmList, which the adapter shows
 * through coll. Toggles and deletes change alarmInfoList by index and send it through
 * alarmControl, and refreshView saves the list and redraws. Add and edit open AlarmEditActivity
 * and record the mode in addoredit, which the later resume uses for scrolling.
 */
package com.evrovan.upd.x1.activity.alarm;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.bean.AlarmInfoBean;
import com.evrovan.upd.x1.bean.AlarmInfoBeans;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.AlarmUtils;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmListViewActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = AlarmListViewActivity.class.getSimpleName();
    private PullLoadListView mListView;
    /**
     * List the adapter reads rows from; the ListAdapter constructor and setList assign it, and in
     * this activity it is the same object as currentTimoAlarmList.
     */
    private static List<AlarmInfoBean> coll;
    /**
     * Every alarm of the family; the num and indexNum values used by toggle, edit and delete index
     * into this list, not into the filtered rows.
     */
    private static ArrayList<AlarmInfoBean> alarmInfoList = new ArrayList<>();
    /**
     * Alarms of alarmInfoList chosen for user_id; each refresh clears and refills this same object
     * so the adapter, which holds it through coll, sees the new rows.
     */
    private static ArrayList<AlarmInfoBean> currentTimoAlarmList = new ArrayList<>();
    private String user_id;
    private ListAdapter mAdapter;
    /**
     * Operation codes passed to alarmControl and AlarmUtils.getParams; a delete of an alarm shared
     * with other users is turned into EDITTYPE.
     */
    private static int DELTYPE = 1;
    private static int EDITTYPE = 0;
    /**
     * 0 on start, 1 after opening the add screen, 2 after opening edit; only 1 makes onResume and
     * the server reload scroll near the end of the list.
     */
    private int addoredit = 0;
    /**
     * Once the shown list holds 10 alarms the add row is hidden.
     */
    private static int AlarmMaxNum = 10;
    private String[] weeks;
    /**
     * Copied from the first alarm of the list and forwarded to AlarmEditActivity; stays 0 when the
     * list is empty.
     */
    private int support_alarm = 0;
    private LinearLayout ll_nodata;
    private ImageView iv_img;
    private TextView tv_desc;
    private Button btn_add_scene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_list);
        // initView must run before refreshView, which uses mListView and the no-data views;
        // initData fills the list that refreshView filters.
        initView();
        initData();
        refreshView();
    }


    private void initView() {
        mListView = (PullLoadListView) findViewById(R.id.listview);
        // Pull-to-refresh and load-more are both switched off; the list changes only through this
        // activity's own reloads.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.onRefreshComplete();
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        btn_add_scene = (Button) findViewById(R.id.btn_add_scene);
        applyScrollListener();
    }

    /**
     * listView滑动优化
     */
    private void applyScrollListener() {
        // Pauses image loading while the list scrolls and while it flings (both flags true).
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void initData() {
        if (getIntent() != null)
            user_id = getIntent().getStringExtra("user_id");
        addoredit = 0;
        alarmInfoList.clear();
        weeks = getResources().getStringArray(R.array.weeks);
        // The local copy keyed by family id is shown until the server reply arrives.
        alarmInfoList.addAll(SaveOrReadUtil.readAlarmInfoData(this, lv.getLocalFamilyId()));
        if (alarmInfoList != null && alarmInfoList.size() > 0) {
            support_alarm = alarmInfoList.get(0).getSupport_alarm();
        }
        currentTimoAlarmList.addAll(AlarmUtils.getCurrentTimoAlarm(alarmInfoList, user_id));

    }

    private void refreshView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("糖猫闹钟");
        currentTimoAlarmList.clear();
        currentTimoAlarmList.addAll(AlarmUtils.getCurrentTimoAlarm(alarmInfoList, user_id));
        // The first call creates the adapter bound to currentTimoAlarmList; every later call also
        // saves alarmInfoList locally, so local changes that reach refreshView are persisted.
        if (mAdapter == null) {
            mAdapter = new ListAdapter(this, currentTimoAlarmList);
            // A cache color hint of 0 is transparent, and the selector is transparent too, so rows
            // keep their own backgrounds.
            mListView.setCacheColorHint(0);
            mListView.setSelector(R.color.transparent);
            mListView.setAdapter(mAdapter);
        } else {
            SaveOrReadUtil.saveAlarmInfoBean(this, alarmInfoList, lv.getLocalFamilyId());
            mAdapter.notifyDataSetChanged();
        }
        // The guide panel shows only when the filtered list is empty; the adapter still draws its
        // add row.
        if (currentTimoAlarmList == null || currentTimoAlarmList.size() == 0) {
            ll_nodata.setVisibility(View.VISIBLE);
            iv_img.setImageResource(R.drawable.image_clock_guide);
            tv_desc.setText(R.string.alarm_add_desc);
            btn_add_scene.setText(R.string.alarm_add_btn);
        } else {
            ll_nodata.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Utils.isEmpty(user_id)) {
            user_id = FamilyManager.currentUserId;
        }
        lv.setFirstViewAlarm(true);
        alarmInfoList.clear();
        // The local list is reloaded on each resume so changes saved by AlarmEditActivity show
        // before the server answers.
        alarmInfoList.addAll(SaveOrReadUtil.readAlarmInfoData(this, lv.getLocalFamilyId()));
        currentTimoAlarmList.clear();
        currentTimoAlarmList.addAll(AlarmUtils.getCurrentTimoAlarm(alarmInfoList, user_id));
        // Asynchronous; the lines below draw the local data while the request runs.
        getAlarmInfo();
        mAdapter.notifyDataSetChanged();
        // After an add, selects the second-to-last list position, near the newest alarm above the
        // add row.
        if (addoredit == 1) {
            mListView.setSelection(mListView.getCount() - 2);
        }
        refreshView();
    }


    /**
     * Asks the server for the alarms of this family and user. Only a reply with a non-null setting
     * replaces alarmInfoList; a null reply or null setting leaves the current list and view as
     * they are.
     */
    private void getAlarmInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("family_id", lv.getLocalFamilyId());
        map.put("baby_id", user_id);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().getAlarmInfo(map, new SubscriberListener<AlarmInfoBeans>() {

            @Override
            public void onNext(AlarmInfoBeans response) {
                super.onNext(response);
                if (response != null && response.setting != null) {
                    alarmInfoList.clear();
                    alarmInfoList.addAll(response.setting);
                    // fixAlarmList returns the list that is used from here on, so the field
                    // reference is replaced.
                    alarmInfoList = AlarmUtils.fixAlarmList(alarmInfoList);
                    currentTimoAlarmList.clear();
                    currentTimoAlarmList.addAll(AlarmUtils.getCurrentTimoAlarm(alarmInfoList, user_id));
                    if ((currentTimoAlarmList != null) && currentTimoAlarmList.size() > 0 && addoredit == 1) {
                        mListView.setSelection(mListView.getCount() - 2);
                    }
                    if (alarmInfoList != null && alarmInfoList.size() > 0) {
                        support_alarm = alarmInfoList.get(0).getSupport_alarm();
                    }
                    mAdapter.notifyDataSetChanged();
                    refreshView();
                }
            }
        });
    }

    /**
     * num is an alarmInfoList index, sent as editnum; type 2 marks edit, against 1 in
     * goToNewAlarm.
     */
    private void goToEdit(int num) {
        addoredit = 2;
        Intent toalarmModify = new Intent(AlarmListViewActivity.this,
                AlarmEditActivity.class);
        toalarmModify.putExtra("user_id", user_id);
        toalarmModify.putExtra("type", 2);
        toalarmModify.putExtra("support_alarm", support_alarm);
        toalarmModify.putExtra("editnum", num);
        startActivity(toalarmModify);
    }

    @SuppressLint("ResourceAsColor")
    private void openOrClose(final int num) {
        if (ifOnlyCurrentTimo(EDITTYPE, num)) {
            if (alarmInfoList.get(num).getState() == 0) {
                alarmInfoList.get(num).setState(1);
                if (alarmInfoList.get(num).getRepeat() == 0 && alarmInfoList.get(num).getDate() < Utils.getCurrentMinite()) {
                    alarmInfoList.get(num).setDate(Utils.getNextDayMin(alarmInfoList.get(num).getTime()));
                }
            } else alarmInfoList.get(num).setState(0);
            // Shows a notice only when the alarm was just switched on and the device reports no
            // alarm support.
            showAbnormalDialog(alarmInfoList.get(num).getState());
        }
        alarmControl(EDITTYPE, num);
    }

    /**
     * Returns false when the alarm at num lists more than one user including user_id. It then
     * removes user_id from that alarm, and for EDITTYPE appends a copy owned only by user_id with
     * the state flipped. Returns true otherwise, including when num is out of range. Example: list
     * size 5, alarm 3 with users [a, b], user a: the copy gets indexNum 5, its position after the
     * add, and alarm 3 keeps only [b].
     */
    private boolean ifOnlyCurrentTimo(int type, int num) {
        if (alarmInfoList != null && alarmInfoList.size() > num)
            if (alarmInfoList.get(num).getUser_ids() != null && alarmInfoList.get(num).getUser_ids().size() > 1 && alarmInfoList.get(num).getUser_ids().contains(user_id)) {
                if (type == EDITTYPE) {
                    AlarmInfoBean alarmInfo = new AlarmInfoBean();
                    alarmInfo.setIndexNum(alarmInfoList.size());
                    List<String> user_idlist = new ArrayList<>();
                    user_idlist.add(user_id);
                    alarmInfo.setUser_ids(user_idlist);
                    alarmInfo.setDate(alarmInfoList.get(num).getDate());

                    // A past date is moved to the next day whatever the repeat setting or new
                    // state.
                    if (alarmInfoList.get(num).getDate() < Utils.getCurrentMinite()) {
                        alarmInfo.setDate(Utils.getNextDayMin(alarmInfoList.get(num).getTime()));
                    }

                    if (alarmInfoList.get(num).getState() == 0) {
                        alarmInfo.setState(1);
                    } else {
                        alarmInfo.setState(0);
                    }
                    alarmInfo.setDays(alarmInfoList.get(num).getDays());
                    alarmInfo.setRepeat(alarmInfoList.get(num).getRepeat());
                    alarmInfo.setRing(alarmInfoList.get(num).getRing());
                    alarmInfo.setTime(alarmInfoList.get(num).getTime());
                    alarmInfoList.add(alarmInfo);
                    showAbnormalDialog(alarmInfo.getState());
                }
                // The original keeps its state for the remaining users; only the copy is toggled.
                alarmInfoList.get(num).getUser_ids().remove(user_id);
                return false;
            }
        return true;
    }

    private void alarmControl(int type, final int num) {
        // Kept in an array so the callback reads the value after a shared delete has been changed
        // to EDITTYPE.
        final int[] typenum = {type};

        if (alarmInfoList != null && alarmInfoList.size() > num) {
            // Deleting a shared alarm only removes this user from it and sends it as an edit; the
            // alarm stays for the others.
            if (typenum[0] == DELTYPE && alarmInfoList.get(num).getUser_ids() != null && alarmInfoList.get(num).getUser_ids().size() > 1 && alarmInfoList.get(num).getUser_ids().contains(user_id)) {
                alarmInfoList.get(num).getUser_ids().remove(user_id);
                typenum[0] = EDITTYPE;
            }
            // getParams receives the whole list and the index, so it must run after the local
            // changes above.
            HashMap<String, String> prem = AlarmUtils.getParams(alarmInfoList, typenum[0], num);
            HttpPresenter.getInstance().alarmControl(prem, new SubscriberListener<HttpData>() {

                @Override
                public void onNext(HttpData httpData) {
                    super.onNext(httpData);
                    // Only code 200 updates the local list and the view. Any other code reloads
                    // the list from the server.
                    if (httpData.getCode() != 200) {
                        getAlarmInfo();
                    } else {
                        // Edits were applied to the list before sending, so only a real delete
                        // still changes the list here: the entry is removed and the list
                        // renormalised.
                        if (typenum[0] == DELTYPE) {
                            if (alarmInfoList != null && alarmInfoList.size() > num) {
                                alarmInfoList.remove(num);
                                alarmInfoList = AlarmUtils.fixAlarmList(alarmInfoList);
                            }
                        }
                        // refreshView saves the updated list locally and redraws.
                        refreshView();
                    }

                }
            });
        }
    }

    /**
     * For EDITTYPE, flips the state of alarm num back and refreshes, which also saves it; DELTYPE
     * or an out-of-range num does nothing.
     */
    private void delFailSet(int type, int num) {
        if (type == EDITTYPE) {
            if (alarmInfoList != null && alarmInfoList.size() > num) {
                if (alarmInfoList.get(num).getState() == 0) {
                    alarmInfoList.get(num).setState(1);
                } else
                    alarmInfoList.get(num).setState(0);
                refreshView();
            }
        }

    }

    /**
     * True when this watch's device is known and reports alarm_support 0. The device list is
     * looked up once per call.
     */
    private boolean alarmUnsupported() {
        DeviceBean device = FamilyUtils.getDeviceBean(user_id);
        return device != null && device.alarm_support == 0;
    }

    @SuppressLint("InflateParams")
    private void showAbnormalDialog(int state) {
        // The notice has one button and empty callbacks, so it only informs; it appears only for
        // state 1 on a device with alarm_support 0.
        if (alarmUnsupported() && state == 1) {
            CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
                @Override
                public void ok() {
                }

                @Override
                public void cancel() {
                }
            };
            CommonDialog.showKnowDialog(this, "提示", FamilyUtils.getUserName(user_id) + "的糖猫还未升级到最新固件版本，闹钟功能暂不能使用。请于夜间保持糖猫开机且电量充足，即可自动完成固件升级。", callBack);

        }
    }


    @Override
    public void onClick(View v) {
        // The back icon and the guide panel's add button; leaving sets RESULT_OK.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_add_scene:
                goToNewAlarm();
                break;
        }
    }

    /**
     * 新建闹钟
     */
    private void goToNewAlarm() {
        // Adding needs a network connection and at least one baby in the family; otherwise a toast
        // is shown and nothing opens.
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort(R.string.netfail);
            return;
        }
        List<?> list = FamilyUtils.findBabys();
        if (list == null || list.size() <= 0) {
            ToastUtil.showShort("家庭中没有宝贝，请绑定后再添加");
            return;
        }
        addoredit = 1;
        Intent toalarmModify = new Intent(AlarmListViewActivity.this,
                AlarmEditActivity.class);
        toalarmModify.putExtra("user_id", user_id);
        toalarmModify.putExtra("support_alarm", support_alarm);
        toalarmModify.putExtra("type", 1);
        startActivity(toalarmModify);
    }

    /**
     * Shows coll plus one trailing add row, so getCount is coll.size() + 1. All rows inflate
     * alarmitemview and differ only in which parts are visible.
     */
    class ListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ListAdapter(Context context, List<AlarmInfoBean> list) {
            coll = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return coll.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return coll.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public void setList(List<AlarmInfoBean> list) {
            coll = list;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            // Only recycled views that carry a ViewHolder tag are reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.alarmitemview, parent, false);
                viewholder = new ViewHolder();
                viewholder.itemlayout = (RelativeLayout) convertView.findViewById(R.id.layoutitem);
                viewholder.newalarmline = (RelativeLayout) convertView.findViewById(R.id.newalarmline);
                viewholder.textviewlayout = (LinearLayout) convertView.findViewById(R.id.textviewlayout);
                viewholder.itemError = (ImageView) convertView.findViewById(R.id.itemerror);
                viewholder.itemError.setVisibility(View.GONE);
                viewholder.itemTitle = (TextView) convertView.findViewById(R.id.itemtitle);
                viewholder.itemDays = (TextView) convertView.findViewById(R.id.itemdays);
                viewholder.itemBabys = (TextView) convertView.findViewById(R.id.itembabys);
                viewholder.itemrowbtn = (ImageView) convertView.findViewById(R.id.itemrowbtn);
                viewholder.newalarmlayout = (RelativeLayout) convertView.findViewById(R.id.newalarmlayout);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // The last position is the add row. With fewer than AlarmMaxNum alarms it shows the
            // add layout; at 10 only the separator line stays visible.
            if (position == coll.size()) {
                viewholder.newalarmline.setVisibility(View.VISIBLE);
                if (coll.size() < AlarmMaxNum) {
                    viewholder.itemlayout.setVisibility(View.GONE);
                    viewholder.newalarmlayout.setVisibility(View.VISIBLE);
                    viewholder.newalarmlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToNewAlarm();
                        }
                    });
                } else {
                    viewholder.itemlayout.setVisibility(View.GONE);
                    viewholder.newalarmlayout.setVisibility(View.GONE);
                }


            } else {
                int[] width = new int[1];
                final AlarmInfoBean alarmInfo = coll.get(position);
                width[0] = 1;

                viewholder.itemlayout.setVisibility(View.VISIBLE);
                viewholder.newalarmline.setVisibility(View.GONE);
                viewholder.newalarmlayout.setVisibility(View.GONE);


                // time holds minutes of the day: 450 gives 450 / 60 = 7 and 450 % 60 = 30 for the
                // hour and minute parts.
                viewholder.itemTitle.setText(Utils.pad(alarmInfo.getTime() / 60) + ":" + Utils.pad(alarmInfo.getTime() % 60));
                // Days go in as a char array, or null when empty; getDayDesc writes the text into
                // itemDays using the weeks names and the repeat flag.
                AlarmUtils.getDayDesc(!Utils.isEmpty(alarmInfo.getDays()) ? alarmInfo.getDays().toCharArray() : null, weeks, alarmInfo.getRepeat(), viewholder.itemDays);
                // The error icon appears only for switched-on alarms on a device with
                // alarm_support 0; the device lookup runs for each bound row.
                if (alarmUnsupported()) {
                    if (alarmInfo.getState() == 1) {
                        viewholder.itemError.setVisibility(View.VISIBLE);
                        viewholder.itemError.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showAbnormalDialog(alarmInfo.getState());
                            }
                        });
                    } else {
                        viewholder.itemError.setVisibility(View.GONE);
                    }
                } else {
                    viewholder.itemError.setVisibility(View.GONE);
                }
                // Off rows are grey with the off icon. On rows are white with black text, except
                // offline: a one-shot alarm for which getSetDateMin is false is shown off and its
                // state set to 0 in memory, saved only by a later refreshView.
                if (alarmInfo.getState() == 0) {
                    setColor(viewholder, Color.parseColor("#fafafa"), Color.parseColor("#8e8e93"), R.drawable.off);
                } else {
                    if (NetUtils.hasNet()) {
                        setColor(viewholder, Color.parseColor("#ffffff"), Color.parseColor("#000000"), R.drawable.on);
                    } else {
                        if (alarmInfo.getRepeat() == 0) {
                            if (AlarmUtils.getSetDateMin(alarmInfo.getDate(), alarmInfo.getTime())) {
                                setColor(viewholder, Color.parseColor("#ffffff"), Color.parseColor("#000000"), R.drawable.on);
                            } else {
                                viewholder.itemError.setVisibility(View.GONE);
                                alarmInfo.setState(0);
                                setColor(viewholder, Color.parseColor("#fafafa"), Color.parseColor("#8e8e93"), R.drawable.off);
                            }
                        } else {
                            setColor(viewholder, Color.parseColor("#ffffff"), Color.parseColor("#000000"), R.drawable.on);
                        }
                    }
                }

                // A tap opens edit and a long press opens the edit or delete dialog. Both pass
                // indexNum, the alarmInfoList index, because coll is filtered and row positions
                // differ.
                viewholder.textviewlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToEdit(alarmInfo.getIndexNum());
                    }
                });

                viewholder.textviewlayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        longPressShowDialog(alarmInfo.getIndexNum());
                        return true;
                    }
                });
                viewholder.itemrowbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Toggling needs a network connection, since openOrClose sends the change
                        // to the server.
                        if (!NetUtils.hasNet()) {
                            ToastUtil.showShort(R.string.netfail);
                            return;
                        }
                        openOrClose(alarmInfo.getIndexNum());
                    }
                });

            }

            return convertView;
        }

        /**
         * Sets the row background, one text color for the time, days and names text, and the
         * toggle image resource.
         */
        private void setColor(ViewHolder viewHolder, int itemlayout, int itemTitle, int del) {
            viewHolder.itemlayout.setBackgroundColor(itemlayout);
            viewHolder.itemrowbtn.setImageResource(del);
            viewHolder.itemDays.setTextColor(itemTitle);
            viewHolder.itemTitle.setTextColor(itemTitle);
            viewHolder.itemBabys.setTextColor(itemTitle);
        }

        class ViewHolder {
            public RelativeLayout itemlayout;
            public RelativeLayout newalarmline;
            public ImageView itemError;
            public TextView itemTitle;
            public TextView itemDays;
            public TextView itemBabys;
            public ImageView itemrowbtn;
            public RelativeLayout newalarmlayout;
            public LinearLayout textviewlayout;
        }
    }


    @SuppressLint("InflateParams")
    private void longPressShowDialog(final int num) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.editdialog, null);
        TextView edit_tv = (TextView) view.findViewById(R.id.edit1);
        TextView del_tv = (TextView) view.findViewById(R.id.edit2);
        window.setContentView(view);
        edit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToEdit(num);
                dlg.cancel();
            }
        });
        del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmControl(DELTYPE, num);
                dlg.cancel();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_OK and finishes like the title button, then still passes the key to the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
