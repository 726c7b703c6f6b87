/*
 * Shows the members whose devices are bound and of product version T1 or T2, each with a button
 * that starts or stops the game named by the intent's "flag" extra. The list `datas` is filled
 * from `Constants.aui.gameBeans` in `initData`. It is rebuilt from the server by `getGameInfo` on
 * every resume, and patched in place by GAME_STATUS local broadcasts carrying user_id, game and
 * stamp. `refreshView` sizes the list and hands `datas` to the adapter. A row press sends a start
 * or stop request and arms a one-shot 15-second timer that redraws the list on the main thread.
 * `onDestroy` removes the receiver and timer, and both back paths return RESULT_OK only after a
 * command was sent.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.GameBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GameControlActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = GameControlActivity.class.getSimpleName();
    /**
     * Filtered rows. After `addList` the adapter holds this same list object, so clearing and
     * refilling it in `getGameInfo` changes what the adapter shows.
     */
    private ArrayList<GameBean> datas = new ArrayList<>();
    private PullLoadListView mListView;
    private ListAdapter mAdapter;
    private ImageView backbtn;
    private TextView titleview;
    private String title;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LocalVariable localVariable;

    /**
     * The game id from the intent. Each row compares it with its bean's game name to choose start
     * or stop, and it is sent as "game" in control requests.
     */
    private String gameflag;

    /**
     * Set true by a row button once a command is sent; the back paths turn it into RESULT_OK and
     * clear it.
     */
    private boolean start = false;
    /**
     * Reset to 0 by `stopTimer` and before a start command; the timer task only logs it.
     */
    private int seconds = 0;
    private ImageView gameimg;
    private MyReceiver mReceiver;
    private Timer timer;
    private TimerTask task;
    private Handler handler = null;
    /**
     * Row height in dp. `refreshView` converts it to pixels per row, but `MaxListHeight` is
     * compared as pixels. For example, with 3 rows at density 2 each row is 150 px, the total 450
     * px exceeds 380, and the height is capped at 380 px.
     */
    private int itemHeight = 75;
    private int listHeight = 0;
    private int MaxListHeight = 380;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamedetail);
        this.overridePendingTransition(R.anim.left_in, R.anim.left_out);

        // `initData` must run before `initViews`, which reads `title` and `gameflag`.
        initData();
        initViews();
        registerReceiver();
        setupView();
    }

    private void initData() {
        localVariable = LocalVariable.getInstance();

        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            gameflag = intent.getStringExtra("flag");
        }

        // A member is kept only if it is bound (`getIfBind` returns 1), has a device bean, and
        // that bean's product_version equals T1 or T2. `getGameInfo` repeats the same test.
        if (Constants.aui.gameBeans != null && Constants.aui.gameBeans.size() > 0) {
            for (int i = 0; i < Constants.aui.gameBeans.size(); i++) {
                String userid = Constants.aui.gameBeans.get(i).getUserid();
                if (FamilyUtils.getIfBind(userid) == 1 && FamilyUtils.getDeviceBean(userid) != null
                        && (FamilyUtils.getDeviceBean(userid).product_version == Constants.ProductionVersionType.T1.getValue()
                        || FamilyUtils.getDeviceBean(userid).product_version == Constants.ProductionVersionType.T2.getValue())) {
                    datas.add(Constants.aui.gameBeans.get(i));
                }
            }
        }

        // The Handler is created on the main thread, so the runnable the timer posts runs there.
        handler = new Handler();
        timer = new Timer();
    }

    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.x1.tcp.action.GAME_STATUS");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Draws only if the shared list is non-empty. If filtering left `datas` empty, the list stays
     * hidden, but the adapter still receives the empty list.
     */
    private void setupView() {
        if (Constants.aui.gameBeans != null && Constants.aui.gameBeans.size() > 0) {
            refreshView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TracLog.opIn("gamedetail");

        // Each resume reloads device info and game state, so the rows reflect the server after
        // returning to this screen.
        HttpUtils.getDeviceInfo(null);
        getGameInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TracLog.opOut("gamedetail");
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Builds a Timer if `stopTimer` discarded it, cancels any pending task, and schedules a fresh
     * one after 15000 ms. The 15000 ms period never repeats, because the task calls `stopTimer`
     * first when it runs.
     */
    private synchronized void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }

        if (task == null) {
            task = new MyTimerTask();
        }

        if (timer != null && task != null) {
            task.cancel();
            task = new MyTimerTask();
            timer.schedule(task, 15000, 15000);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so both references are nulled for `startTimer` to
     * rebuild them. The method is synchronized because the timer thread also calls it.
     */
    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        seconds = 0;
    }

    /**
     * Runs on the Timer thread: it stops the timer so it fires once, then posts `refreshView` to
     * the main thread because views may only be touched there.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            stopTimer();
            handler.post(runnableUi);
            LogUtil.i(TAG, "seconds===" + seconds);
        }
    }

    //这里是主线程
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            refreshView();
        }
    };

    /**
     * Pauses image loading while the list scrolls or flings.
     */
    private void applyScrollListener() {
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void initViews() {
        backbtn = (ImageView) findViewById(R.id.backbtn);
        backbtn.setOnClickListener(this);

        titleview = (TextView) findViewById(R.id.title);
        setTitleTv(title);

        gameimg = (ImageView) findViewById(R.id.gameimg);

        // Any other flag value keeps the image set by the layout.
        if ("drum".equals(gameflag)) {
            gameimg.setImageResource(R.drawable.game_drum);
        } else if ("magic".equals(gameflag)) {
            gameimg.setImageResource(R.drawable.game_magic);
        } else if ("gun".equals(gameflag)) {
            gameimg.setImageResource(R.drawable.game_gun);
        }

        mListView = (PullLoadListView) findViewById(R.id.listview);
        // The list is hidden until `refreshView` finds at least one row.
        mListView.setVisibility(View.GONE);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setHeaderViewBg(Color.parseColor("#FFFFFF"));
        applyScrollListener();

        mAdapter = new ListAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    //根据广播实时更新view
    private void updateView(String user_id, String game, String stamp) {
        // Writes the new game and stamp into every matching entry of both `datas` and
        // `Constants.aui.gameBeans`, so a later `initData` filters from the same state. Nothing
        // changes, not even the global list, while `datas` is empty.
        if (datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getUserid().equals(user_id)) {
                    datas.get(i).setGameName(game);
                    datas.get(i).setStamp(stamp);
                }
            }
            for (int i = 0; i < Constants.aui.gameBeans.size(); i++) {
                if (Constants.aui.gameBeans.get(i).getUserid().equals(user_id)) {
                    Constants.aui.gameBeans.get(i).setGameName(game);
                    Constants.aui.gameBeans.get(i).setStamp(stamp);
                }
            }
            refreshView();
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Logu.d("action:" + action);
            // Missing keys become empty strings instead of throwing; malformed JSON is printed and
            // the broadcast is dropped.
            if (action.equals("com.evrovan.x1.tcp.action.GAME_STATUS")) {
                String dataStr = intent.getStringExtra("DATA");
                try {
                    JSONObject jsonObject = new JSONObject(dataStr);
                    String stamp = jsonObject.has("stamp") ? jsonObject.getString("stamp") : "";
                    String user_id = jsonObject.has("user_id") ? jsonObject.getString("user_id") : "";
                    String game = jsonObject.has("game") ? jsonObject.getString("game") : "";
                    updateView(user_id, game, stamp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Without a network the request is skipped and the current rows stay.
     */
    private void getGameInfo() {
        if (!NetUtils.hasNet()) {
            return;
        }
        HttpUtils.getGameInfo(this, new HttpListener() {
            @Override
            public void onSuccess(Object... object) {

                // `object[0]` is taken as the list of beans. An empty response leaves `datas`
                // untouched; a non-empty one replaces it after the same filter used in `initData`.
                ArrayList<GameBean> gameBeans = (ArrayList<GameBean>) object[0];
                if (gameBeans.size() > 0) {
                    listHeight = 0;
                    datas.clear();
                    for (int i = 0; i < gameBeans.size(); i++) {
                        String userid = gameBeans.get(i).getUserid();
                        if (FamilyUtils.getIfBind(userid) == 1 && FamilyUtils.getDeviceBean(userid) != null
                                && (FamilyUtils.getDeviceBean(userid).product_version == Constants.ProductionVersionType.T1.getValue()
                                || FamilyUtils.getDeviceBean(userid).product_version == Constants.ProductionVersionType.T2.getValue())) {
                            datas.add(gameBeans.get(i));
                        }
                    }
                    refreshView();
                }
            }

            @Override
            public void onFailure(Object... object) {
                Utils.setLog(TAG + ".getGameInfo() connect fail");
            }
        });
    }

    /**
     * Height is the row count times `dip2px(itemHeight)`, capped at `MaxListHeight`. The adapter
     * is given `datas` and notified even when the list is empty and the height is left unchanged.
     */
    private void refreshView() {
        if (datas.size() > 0) {
            listHeight = 0;
            for (int i = 0; i < datas.size(); i++) {
                listHeight += Utils.dip2px(getApplicationContext(), itemHeight);
            }
            mListView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
            if (listHeight <= MaxListHeight) {
                layoutParams.height = listHeight;
            } else {
                layoutParams.height = MaxListHeight;
            }
            mListView.setLayoutParams(layoutParams);
        }
        mAdapter.addList(datas);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Posts game, op, token and user_id to the control endpoint. Only success is logged, and the
     * click is tracked as op + "game" + flag, for example "startgamedrum".
     */
    private void setGameControl(String userid, final String op) {
        TracLog.opClick("gamedetail", op + "game" + gameflag);

        HashMap<String, String> initValues = new HashMap<>();
        initValues.put("game", gameflag);
        initValues.put("op", op);
        initValues.put("token", localVariable.getToken());
        initValues.put("user_id", userid);
        HttpPresenter.getInstance().gameControl(initValues, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                Utils.setLog(TAG + ".setGameControl() setgame success");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
            case R.id.backbtn:
                // Same steps as the back key in `onKeyDown`; the timer is stopped so no redraw is
                // posted after finishing.
                TracLog.opBack("gamedetail");
                // start is set by any button press, so RESULT_OK is returned
                // only if a command was sent.
                if (start) {
                    start = false;
                    this.setResult(RESULT_OK);
                }
                stopTimer();
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in `onCreate` and stops the timer so no runnable reaches a
        // destroyed activity. The drawable's callback is cleared so it no longer points at the
        // view.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        stopTimer();

        Drawable d = gameimg.getDrawable();
        if (d != null) {
            d.setCallback(null);
        }
        gameimg.setImageDrawable(null);
        gameimg.setBackgroundDrawable(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consumes the back key with the same result and timer handling as the back
                // button.
                TracLog.opBack("gamedetail");
                if (start) {
                    start = false;
                    this.setResult(RESULT_OK);
                }
                stopTimer();
                this.finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, from any path, plays the reverse slide transition.
        this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Row adapter over the game list. `addList` swaps in the caller's list reference rather than
     * copying it.
     */
    class ListAdapter extends BaseAdapter {
        private List<GameBean> list = new ArrayList<GameBean>();
        private LayoutInflater mInflater;
        PackageManager packageManager;

        public ListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            packageManager = context.getPackageManager();
        }

        public ListAdapter(List<GameBean> list, Context context) {
            this(context);
            this.list = list;
        }

        public void addList(List<GameBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewholder;
            // A view without a holder tag is inflated anew; otherwise its holder is reused.
            if (convertView == null || convertView.getTag() == null) {
                viewholder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.gameitem, null);

                viewholder.icon = (SelectableRoundedImageView) convertView.findViewById(R.id.babyitmeicon);
                viewholder.icon.setOval(true);
                viewholder.name = (TextView) convertView.findViewById(R.id.itemtitle);
                viewholder.conBtn = (Button) convertView.findViewById(R.id.itemrowbtn);
                viewholder.bar1 = (ProgressBar) convertView.findViewById(R.id.bar1);
                viewholder.itemnoline = (TextView) convertView.findViewById(R.id.itemnoline);

                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            //初始化
            viewholder.itemnoline.setVisibility(View.GONE);
            viewholder.conBtn.setBackgroundResource(R.drawable.selector_game_start);
            viewholder.conBtn.setEnabled(true);

            // A one-element array so the click listener can flip it. True means this member is
            // currently playing `gameflag`, so the button offers stop.
            final boolean[] flag = {false};
            final GameBean gameBean = list.get(position);
            if (gameBean.getGameName().equals(gameflag)) {
                viewholder.conBtn.setBackgroundResource(R.drawable.selector_game_stop);
                viewholder.conBtn.setText(getString(R.string.endtime));
                flag[0] = true;
            } else {
                viewholder.conBtn.setBackgroundResource(R.drawable.selector_game_start);
                viewholder.conBtn.setText(getString(R.string.starttime));
                flag[0] = false;
            }


            String iconUrl = FamilyUtils.getUserIcon(gameBean.getUserid());
            imageLoader.displayImage(iconUrl, viewholder.icon);
            // An offline member's row shows the offline label and a disabled start button,
            // overriding the stop state set above.
            if (FamilyUtils.getIfOnline(gameBean.getUserid()) == 0) {
                viewholder.itemnoline.setVisibility(View.VISIBLE);
                viewholder.conBtn.setBackgroundResource(R.drawable.selector_game_start);
                viewholder.conBtn.setEnabled(false);
            }

            String current_name = FamilyUtils.getUserName(gameBean.getUserid());
            // Names longer than 11 characters are cut to their first 10 plus "...". For example, a
            // 12-character name becomes 13 characters.
            if (current_name.length() > 11) {
                current_name = current_name.substring(0, 10) + "...";
            }
            viewholder.name.setText(current_name);

            final ProgressBar bar = viewholder.bar1;
            final Button btn = viewholder.conBtn;
            // The progress bar is hidden on every bind and shown when a command is sent, so it
            // disappears at the next redraw from the timer or a broadcast.
            bar.setVisibility(View.GONE);

            viewholder.conBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Commands go out only when `NetUtils.getNetworkType()` returns 1; otherwise a
                    // network toast is shown.
                    if (NetUtils.getNetworkType() == 1) {
                        if (FamilyUtils.getIfOnline(gameBean.getUserid()) == 0) {
                            ToastUtil.showShort(getString(R.string.tv_device_no_netword));
                        } else {
                            // The flag is flipped to the requested state and the button disabled.
                            // It is re-enabled only when `getView` rebinds the row, which happens
                            // after the 15-second timer or a status broadcast.
                            start = true;
                            flag[0] = !flag[0];
                            btn.setEnabled(false);
                            if (flag[0]) {
                                bar.setVisibility(View.VISIBLE);
                                setGameControl(gameBean.getUserid(), "start");
                                GameControlActivity.this.seconds = 0;
                                stopTimer();
                                startTimer();
                            } else {
                                bar.setVisibility(View.VISIBLE);
                                setGameControl(gameBean.getUserid(), "stop");
                                stopTimer();
                                startTimer();
                            }
                        }
                    } else {
                        ToastUtil.showShort(getString(R.string.toast_network_exception));
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            SelectableRoundedImageView icon;
            TextView name;
            Button conBtn;
            ProgressBar bar1;
            TextView itemnoline;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

}
