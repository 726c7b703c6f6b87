/*
 * Shows three game tiles (gun, drum, magic) and, under each, the icons of the GameBean entries for
 * that game. gbdatas is replaced from several places: the shared Constants.aui.gameBeans at
 * creation and after a game screen returns, a local GAME_STATUS broadcast, and
 * HttpUtils.getGameInfo on every resume. Each replacement calls refreshView, which clears all
 * three rows and rebuilds them. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.GameBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

import java.util.ArrayList;

public class GameActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = GameActivity.class.getSimpleName();
    private RelativeLayout gunlayout;
    private RelativeLayout drumlayout;
    private RelativeLayout magiclayout;
    private LinearLayout babygunlayout;
    private LinearLayout babydrumlayout;
    private LinearLayout babymagiclayout;
    /**
     * The list that refreshView draws; this class replaces it but never edits its contents.
     */
    private ArrayList<GameBean> gbdatas = new ArrayList<>();

    private MyReceiver mReceiver;

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evrovan.x1.tcp.action.GAME_STATUS")) {
                // From here gbdatas is the same list object as Constants.aui.gameBeans until
                // getGameInfo replaces it with its own copy.
                gbdatas = Constants.aui.gameBeans;
                refreshView();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(getString(R.string.game));
        mReceiver = new MyReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.evrovan.x1.tcp.action.GAME_STATUS");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mFilter);
        initViews();

        // A null or empty shared list leaves the rows empty until the server or a broadcast
        // supplies data.
        if (Constants.aui.gameBeans != null && Constants.aui.gameBeans.size() > 0) {
            gbdatas = Constants.aui.gameBeans;
            refreshView();
        }

        HttpUtils.getDeviceInfo(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        TracLog.opIn("gamelist");
        // Refetches on each resume, so the rows update after returning from another screen.
        getGameInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e("####","onPause");
        TracLog.opOut("gamelist");
    }

    //头像
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The three tiles get their background art and a click handler; the three baby*layout
     * containers hold the player icons that refreshView adds.
     */
    private void initViews() {
        gunlayout = (RelativeLayout) findViewById(R.id.gunlayout);
        gunlayout.setBackgroundResource(R.drawable.ic_play_gun);
        gunlayout.setOnClickListener(this);
        drumlayout = (RelativeLayout) findViewById(R.id.drumlayout);
        drumlayout.setBackgroundResource(R.drawable.ic_play_drum);
        drumlayout.setOnClickListener(this);
        magiclayout = (RelativeLayout) findViewById(R.id.magiclayout);
        magiclayout.setBackgroundResource(R.drawable.ic_play_magic);
        magiclayout.setOnClickListener(this);
        babygunlayout = (LinearLayout) findViewById(R.id.babygunlayout);
        babydrumlayout = (LinearLayout) findViewById(R.id.babydrumlayout);
        babymagiclayout = (LinearLayout) findViewById(R.id.babymagiclayout);
    }

    /**
     * A failure is ignored, so the rows keep whatever was last drawn.
     */
    public void getGameInfo() {
        HttpUtils.getGameInfo(this, new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                ArrayList<GameBean> data = (ArrayList<GameBean>) result[0];
                // A null result keeps the current list. Any other result replaces gbdatas and
                // redraws, so an empty one clears the icons.
                if (data != null) {
                    gbdatas = new ArrayList<>(data);
                    refreshView();
                }
            }

            @Override
            public void onFailure(Object... error) {

            }
        });
    }

    @SuppressLint("InflateParams")
    private void refreshView() {
        babygunlayout.removeAllViews();
        babydrumlayout.removeAllViews();
        babymagiclayout.removeAllViews();
        for (int i = 0; i < gbdatas.size(); i++) {
            GameBean gb = gbdatas.get(i);
            if ("gun".equals(gb.getGameName())) {
                View view1 = LayoutInflater.from(this).inflate(R.layout.game_icons, null);
                SelectableRoundedImageView si = (SelectableRoundedImageView) view1.findViewById(R.id.babyitmeicon);
                imageLoader.displayImage(gb.getUsericon(), si);
                babygunlayout.addView(view1);
            }
            if ("drum".equals(gb.getGameName())) {
                View view1 = LayoutInflater.from(this).inflate(R.layout.game_icons, null);
                SelectableRoundedImageView si = (SelectableRoundedImageView) view1.findViewById(R.id.babyitmeicon);
                imageLoader.displayImage(gb.getUsericon(), si);
                babydrumlayout.addView(view1);
            }
            if ("magic".equals(gb.getGameName())) {
                View view1 = LayoutInflater.from(this).inflate(R.layout.game_icons, null);
                SelectableRoundedImageView si = (SelectableRoundedImageView) view1.findViewById(R.id.babyitmeicon);
                imageLoader.displayImage(gb.getUsericon(), si);
                babymagiclayout.addView(view1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.gunlayout: {
                jumpactivity(getString(R.string.tv_gun_game), "gun");
                break;
            }
            case R.id.drumlayout: {
                jumpactivity(getString(R.string.tv_drum_game), "drum");
                break;
            }
            case R.id.magiclayout:
                jumpactivity(getString(R.string.tv_magic_wand_game), "magic");
                break;
            default:
                break;
        }
    }

    /**
     * Request code 1 lets onActivityResult reload the shared list when the game screen returns OK;
     * the flag extra carries the game name.
     */
    private void jumpactivity(String title, String gameName) {
        TracLog.opClick("gamelist", "game" + gameName);
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("flag", gameName);
        intent.setClass(GameActivity.this, GameControlActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onDestroy() {
        // Clearing each drawable's callback and the view backgrounds stops the tile drawables from
        // keeping a reference to these views after the screen is gone.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

        Drawable gunbg = gunlayout.getBackground();
        if (gunbg != null)
            gunbg.setCallback(null);
        gunlayout.setBackgroundDrawable(null);

        Drawable drumbg = drumlayout.getBackground();
        if (drumbg != null)
            drumbg.setCallback(null);
        drumlayout.setBackgroundDrawable(null);

        Drawable magicbg = magiclayout.getBackground();
        if (magicbg != null)
            magicbg.setCallback(null);
        magiclayout.setBackgroundDrawable(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (Constants.aui.gameBeans != null && Constants.aui.gameBeans.size() > 0) {
                // Takes a copy of the shared list, unlike the broadcast path; a null or empty
                // shared list keeps the current rows.
                gbdatas = new ArrayList<>(Constants.aui.gameBeans);
                refreshView();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key after goBack has logged the exit and finished the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return goBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean goBack() {
        TracLog.opBack("gamelist");
        finish();
        return true;
    }
}
