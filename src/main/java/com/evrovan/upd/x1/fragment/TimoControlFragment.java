/*
 * Shows and edits one device setting for one user, chosen by the "type" argument. For
 * "game_play_count" the user picks a count from a wheel that includes a no-limit entry; for
 * "contact_filter_closed" the user toggles a switch. On start the fragment reads its arguments,
 * shows the matching controls, listens for local config broadcasts and sends a request with
 * setType 1. A user change updates switch_status first, shows the syncing overlay and sends
 * setType 0 through timoConfigSet. A failed setType 0 request rolls the change back, and matching
 * broadcasts overwrite switch_status; each of these paths redraws the view from that field through
 * refreshView.
 */
package com.evrovan.upd.x1.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.SceneSetAListViewActivity;
import com.evrovan.upd.x1.activity.SceneSetActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.WheelTextView;
import com.evrovan.upd.x1.widget.AlarmWheelView;
import com.evrovan.upd.x1.widget.TosAdapterView;
import com.evrovan.upd.x1.widget.TosGallery;

import java.lang.reflect.Method;

/**
 * Uses the caller activity inherited from BasePageFragment for view lookups, the title bar,
 * dialogs and starting activities, so views are found only after the activity exists.
 */
public class TimoControlFragment extends BasePageFragment implements View.OnClickListener {
    private String Tag = TimoControlFragment.class.getSimpleName();
    private MyReceiver mReceiver;
    private LinearLayout layout_bottom;
    private TextView tv_name;
    private TextView tv_detail;
    private ImageView iv_upbg;
    private RelativeLayout rl_scene;
    private RelativeLayout rl_game_count;
    private RelativeLayout rl_syncing;

    private ImageView switchIv;
    private AlarmWheelView wl_countchoice;
    private TextView tv_count;

    private String type;
    private String user_id;

    /**
     * Current value of the setting. For contact_filter_closed it is 1 or 0; for game_play_count it
     * is one of the numbers in countArray or noLimit.
     */
    private int switch_status;
    /**
     * Holds the game count from before a confirmed wheel choice, so a failed set request can
     * restore it.
     */
    private int oldStatus;

    /**
     * Index 0 is the no-limit label and cannot be parsed as a number, so every lookup loop starts
     * at 1 and maps index 0 to noLimit instead.
     */
    private String[] countArray = new String[]{AppContext.getContext().getString(R.string.tv_nolimited), "0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50"};
    private NumberAdapter countAdapter;

    /**
     * Status value sent and received for the no-limit choice, 86400. It is kept apart from the
     * listed counts, which stop at 50.
     */
    private static int noLimit = 24 * 60 * 60;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root ignores the layout's root layout params, which the
        // SuppressLint annotation acknowledges.
        return inflater.inflate(R.layout.timo_config_set,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up through caller, so this setup runs here rather than in onCreateView.
        // The order matters: type and switch_status must be read before setupView uses them.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        setupView();
        registerReceiver();
        // This first request uses setType 1, so if it fails onFailure only hides the overlay and
        // shows the error without changing switch_status.
        timoConfigSet(1);
    }

    private void initView() {
        iv_upbg = (ImageView) caller.findViewById(R.id.iv_upbg);
        tv_name = (TextView) caller.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
        rl_scene = (RelativeLayout) caller.findViewById(R.id.rl_scene);
        rl_game_count = (RelativeLayout) caller.findViewById(R.id.rl_game_count);
        layout_bottom = (LinearLayout) caller.findViewById(R.id.ll_change);
        tv_detail = (TextView) caller.findViewById(R.id.tv_detail);
        switchIv = (ImageView) caller.findViewById(R.id.iv_switch);
        rl_syncing = (RelativeLayout) caller.findViewById(R.id.rl_controling);
        wl_countchoice = (AlarmWheelView) caller.findViewById(R.id.wheel1);
        tv_count = (TextView) caller.findViewById(R.id.tv_count);
    }

    private void initData() {
        // If there are no arguments, type stays null, and setupView then calls type.equals on it.
        Bundle bundle = getArguments();
        if(bundle != null) {
            type = bundle.getString("type");
            user_id = bundle.getString("user_id");
            switch_status = bundle.getInt("switch_status");
        }
    }

    /**
     * Both sections start hidden, and each type then shows only its own controls. The closing
     * refreshView(View.GONE) paints the status from the arguments with no syncing overlay.
     */
    private void setupView() {
        caller.setTitleLeftIv(R.drawable.btn_left, this);
        layout_bottom.setVisibility(View.GONE);
        rl_game_count.setVisibility(View.GONE);
        if (type.equals("game_play_count")){
            layout_bottom.setVisibility(View.VISIBLE);
            caller.setTitleTv(TimoConfigInfoBean.GameControlView.title);
            iv_upbg.setVisibility(View.VISIBLE);
            iv_upbg.setImageResource(TimoConfigInfoBean.GameControlView.imgId);
            tv_name.setText(TimoConfigInfoBean.GameControlView.name);
            tv_detail.setText(TimoConfigInfoBean.GameControlView.desc);
            rl_scene.setVisibility(View.VISIBLE);
            tv_count.setVisibility(View.VISIBLE);
            setWeelView();
            switchIv.setVisibility(View.GONE);
        }else if (type.equals("contact_filter_closed")){
            caller.setTitleTv(TimoConfigInfoBean.InteceptCalling.title);
            iv_upbg.setImageResource(TimoConfigInfoBean.InteceptCalling.imgId);
            tv_name.setText(TimoConfigInfoBean.InteceptCalling.name);
            tv_detail.setText(TimoConfigInfoBean.InteceptCalling.desc);
            rl_scene.setVisibility(View.GONE);
            tv_count.setVisibility(View.GONE);
            switchIv.setVisibility(View.VISIBLE);
        }
        refreshView(View.GONE);
    }

    /**
     * Builds the cyclic count wheel and preselects the entry matching switch_status. For example,
     * 15 matches countArray[3], so index 3 is selected. A value not in the list leaves index 0,
     * the no-limit entry.
     */
    private void setWeelView() {
        wl_countchoice.setScrollCycle(true);
        countAdapter = new NumberAdapter(countArray);
        wl_countchoice.setAdapter(countAdapter);
        int index = 0;
        for (int i = 1; i < countArray.length; i++){
            if(switch_status == Integer.parseInt(countArray[i])) index = i;
        }
        // noLimit never equals a listed number, so this check is what maps it to the label at
        // index 0.
        if (switch_status == noLimit) index = 0;
        wl_countchoice.setSelection(index, true);
        ((WheelTextView)wl_countchoice.getSelectedView()).setTextSize(25f);
        wl_countchoice.setOnItemSelectedListener(mListener);
        wl_countchoice.setUnselectedAlpha(0.5f);
    }

    /**
     * Listens through LocalBroadcastManager, so only broadcasts sent inside this app arrive here.
     * The receiver is removed in onDestroy.
     */
    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Applies pushed config changes: it takes the field named by type from the bean's setting and
     * redraws.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.evrovan.x1.tcp.action.timoconfig")){
                TimoConfigInfoBean bean = (TimoConfigInfoBean) intent.getSerializableExtra("TimoConfigInfoBean");
                // Broadcasts for other users are ignored by comparing the bean's baby id with
                // user_id parsed as a long. This also hides an overlay left visible by a pending
                // request.
                if (!Utils.isEmpty(user_id) && bean.getBaby_id() == Long.parseLong(user_id)) {
                    if (type.equals("game_play_count")){
                        switch_status = bean.setting.game_play_count;
                    }else if (type.equals("contact_filter_closed")){
                        switch_status = bean.setting.contact_filter_closed;
                    }
                    refreshView(View.GONE);
                }
            }
        }
    }

    /**
     * Redraws only the control for the current type, then sets the syncing overlay to the given
     * visibility: VISIBLE while a set request is pending, GONE otherwise.
     */
    private void refreshView(int visibility) {
        if (type.equals("contact_filter_closed")){
            // Status 1 shows the off image and any other value shows the on image.
            if(switch_status == 1){
                switchIv.setImageResource(R.drawable.off);
            }else{
                switchIv.setImageResource(R.drawable.on);
            }
        }else if (type.equals("game_play_count")){
            if(switch_status == noLimit){
                tv_count.setText(getString(R.string.tv_nolimited));
            }else{
                // Numeric counts are shown as plain text; only noLimit gets the localized label.
                tv_count.setText(switch_status + "");
            }
        }
        rl_syncing.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            case R.id.iv_switch:
                if (type.equals("contact_filter_closed")) {
                    // When the status is 1, switching requires confirming a dialog first; from any
                    // other status the toggle happens at once.
                    if (switch_status == 1) {
                        interceptCallingDialog();
                    } else {
                        timoControl();
                    }
                }
                break;
            case R.id.rl_scene:
                TracLog.opClick("gamesetting", "classmode");
                intent = new Intent();
                intent.putExtra("userid", user_id);
                // The cached feature-support record for this user decides which of the two scene
                // activities opens.
                if (OtherFunctionHttpManager.getCacheTimoFeatureSupport(user_id).getSliced_classroom_mode() == 1) {
                    intent.setClass(caller, SceneSetAListViewActivity.class);
                } else {
                    intent.setClass(caller, SceneSetActivity.class);
                }
                caller.startActivity(intent);
                break;
            // Reopens the wheel picker at the entry for the current status, using the same lookup
            // as setWeelView.
            case R.id.scenemodellayout:
                rl_game_count.setVisibility(View.VISIBLE);
                int index = 0;
                for (int i = 1; i < countArray.length; i++){
                    if(switch_status == Integer.parseInt(countArray[i])) index = i;
                }
                if (switch_status == noLimit) index = 0;
                wl_countchoice.setSelection(index, true);
                break;
            case R.id.tv_cancel:
                rl_game_count.setVisibility(View.GONE);
                break;
            case R.id.tv_sure:
                // The previous value is saved before switch_status changes, so onFailure can roll
                // back. A position outside 0 to length-1 leaves switch_status unchanged, but the
                // request is still sent.
                oldStatus = switch_status;
                if (wl_countchoice.getSelectedItemPosition() < countArray.length && wl_countchoice.getSelectedItemPosition() > 0){
                    switch_status = Integer.parseInt(countArray[wl_countchoice.getSelectedItemPosition()]);
                } else if (wl_countchoice.getSelectedItemPosition() == 0){
                    switch_status = noLimit;
                }
                timoControl();
                break;
        default:
            break;
        }
    }

    /**
     * Asks for confirmation, with the user's name inserted into the tip text. Only the ok button
     * goes on to toggle and send.
     */
    private void interceptCallingDialog() {
        String userName = FamilyUtils.getUserName(user_id);
        CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
            @Override
            public void ok() {
                timoControl();
            }

            @Override
            public void cancel() {

            }
        };
        CommonDialog.showTwoListenerDialog(caller,
                String.format(getString(R.string.tv_auto_filter_strange_number_tips), userName),
                getString(R.string.tv_btn_cancel), getString(R.string.tv_open), callBack, 3);
    }

    /**
     * Changes are applied optimistically: the picker closes, the contact filter flips between 1
     * and 0, the overlay shows and a set request goes out. A game count was already written by the
     * tv_sure branch.
     */
    private void timoControl() {
        rl_game_count.setVisibility(View.GONE);
        if (type.equals("contact_filter_closed")) {
            switch_status = switch_status == 1 ? 0 : 1;
        }
        refreshView(View.VISIBLE);
        timoConfigSet(0);
    }

    /**
     * setType 0 marks a user-made change and is the only case onFailure reverts; setType 1 is used
     * for the initial request.
     */
    private void timoConfigSet(final int setType) {
        OtherFunctionHttpManager.TimoConfigSet(type, switch_status, user_id, setType, new HttpListener() {
            @Override
            public void onSuccess(Object... arg1) {
                // Only the contact filter hides the overlay on success. For game_play_count the
                // overlay stays until a matching broadcast or a failure hides it.
                if (type.equals("contact_filter_closed")) {
                    refreshView(View.GONE);
                }
            }

            @Override
            public void onFailure(Object... object) {
                // Undoes the optimistic change: the contact filter is flipped back, and the game
                // count returns to oldStatus from the last confirmed wheel choice.
                if (setType == 0 && type.equals("contact_filter_closed")) {
                    switch_status = switch_status == 1 ? 0 : 1;
                } else if (setType == 0 && type.equals("game_play_count")) {
                    switch_status = oldStatus;
                }
                refreshView(View.GONE);
                showErrorCodeDialog(object);
            }
        });
    }

    /**
     * Supplies one text row per countArray entry to the wheel. The row height is 40 dp converted
     * to pixels once in the constructor.
     */
    private class NumberAdapter extends BaseAdapter {
        String[] mData = null;
        int mHeight = 40;

        public NumberAdapter(String[] data) {
            mHeight = DensityUtil.dip2px(caller, mHeight);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData != null ? mData.length : 0;
        }

        @Override
        public View getItem(int position) {
            // No view is cached, so each call builds a new row through getView with no recycled
            // view.
            return getView(position, null, null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WheelTextView text = null;
            // New rows are full width (-1 means match parent), use the converted height, 21-size
            // text and are centered. Recycled rows only get their text replaced.
            if (convertView == null) {
                convertView = new WheelTextView(caller);
                convertView.setLayoutParams(new TosGallery.LayoutParams(-1, mHeight));
                text = (WheelTextView) convertView;
                text.setTextSize(21);
                text.setGravity(Gravity.CENTER);
            }
            String s = mData[position];
            if (text == null) {
                text = (WheelTextView) convertView;
            }
            text.setText(s);
            return convertView;
        }
    }

    /**
     * Enlarges the selected row to 26 and resets the rows directly before and after it to 21, so
     * older highlights fade as the wheel moves.
     */
    private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View v, int position, long id) {
            WheelTextView wv = (WheelTextView) v;
            wv.setTextSize(26);
            // The row's tag is read as its child position within the parent. The bounds checks
            // keep index + 1 and index - 1 inside the parent's children.
            int index = Integer.parseInt(v.getTag().toString());
            if ((index < parent.getChildCount() - 1)) {
                WheelTextView bwt = (WheelTextView) parent.getChildAt(index + 1);
                bwt.setTextSize(21);
            }
            if (index > 0) {
                WheelTextView fwt = (WheelTextView) parent.getChildAt(index - 1);
                fwt.setTextSize(21);
            }
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in registerReceiver, so broadcasts stop reaching a
        // destroyed fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    /**
     * Checks to see if the device has a navigation bar.
     */
    private static boolean hasNavBar(Context context) {
        // When the framework bool resource exists, it gives the default, which the system property
        // may force either way. Without the resource, a device without a permanent menu key is
        // treated as having a navigation bar.
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav = resources.getBoolean(id);
            String sNavBarOverride = getNavBarOverride();
            // Check override sys prop. Can be used to force enable/disable
            if ("1".equals(sNavBarOverride)) {
                // A value of "1" forces no navigation bar and "0" forces one; any other value,
                // including null, keeps the resource value.
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else {
            // Check for keys
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * Try to get the private property to determine if has navigation bar.
     */
    private static String getNavBarOverride() {
        String navBarOverride = null;
        // Reads the hidden SystemProperties.get by reflection on KitKat and later. Below KitKat,
        // or if any step throws, it returns null, which leaves hasNavBar on its resource value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                navBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return navBarOverride;
    }
}
