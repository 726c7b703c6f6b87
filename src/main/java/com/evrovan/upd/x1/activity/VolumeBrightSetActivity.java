/*
 * Shows a settings screen for one user with either a volume seekbar or a brightness seekbar,
 * chosen by the launching intent. onCreate binds the views, reads the extras, hands each seekbar
 * the user id and its starting level, then registers a local broadcast receiver. When a volume or
 * brightness broadcast arrives whose DATA JSON holds the matching key, the receiver hides that
 * seekbar's progress bar. The receiver stays registered until onDestroy, and both the title back
 * arrow and the back key close the screen with RESULT_OK.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.BrightSeekbarView;
import com.evrovan.upd.x1.views.VolumeSeekbarView;

import org.json.JSONException;
import org.json.JSONObject;

public class VolumeBrightSetActivity extends BaseActivity implements View.OnClickListener {
    private VolumeSeekbarView volumeSeekbarView;
    private BrightSeekbarView brightSeekbarView;
    private String userid;
    private String title = "";
    /**
     * Starting levels for the seekbars; initData replaces both with extras that default to 0, so
     * these values only survive when getIntent returns null.
     */
    private int volumenum = 3;
    private int brightnum = 2;
    private MyReceiver mReceiver;
    private RelativeLayout volumetextlayout;
    private RelativeLayout brighttextlayout;
    private TextView volumedesc;
    private TextView brightdesc;
    /**
     * Read from the "flag" extra.
     */
    private boolean volorbri = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volume_bright_set);
        initView();
        initData();
        // setupView uses the views bound by initView and the values read by initData, so it must
        // run after both.
        setupView();
        retisterReciver();
    }

    private void initView() {
        volumeSeekbarView = (VolumeSeekbarView) findViewById(R.id.volumeSeekbarView);
        brightSeekbarView = (BrightSeekbarView) findViewById(R.id.brightSeekbarView);
        volumetextlayout = (RelativeLayout) findViewById(R.id.volumetextlayout);
        brighttextlayout = (RelativeLayout) findViewById(R.id.brighttextlayout);
        volumedesc = (TextView) findViewById(R.id.volumedesc);
        brightdesc = (TextView) findViewById(R.id.brightdesc);

    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            userid = intent.getStringExtra("userid");
            title = intent.getStringExtra("title");
            volumenum = intent.getIntExtra("volumenum", 0);
            brightnum = intent.getIntExtra("brightnum", 0);
            volorbri = intent.getBooleanExtra("flag", false);
        }
    }

    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(title);

        // Both seekbars are initialised, even the one hidden just below.
        volumeSeekbarView.init(userid, volumenum);
        brightSeekbarView.init(userid, brightnum);
        // true shows only the volume setting, false only the brightness setting
        if (volorbri) {
            brighttextlayout.setVisibility(View.GONE);
            brightSeekbarView.setVisibility(View.GONE);
        } else {
            volumetextlayout.setVisibility(View.GONE);
            volumeSeekbarView.setVisibility(View.GONE);
        }
        // The layout's description texts are rewritten in place through Utils.ToSBC.
        volumedesc.setText(Utils.ToSBC(volumedesc.getText().toString()));
        brightdesc.setText(Utils.ToSBC(brightdesc.getText().toString()));
    }

    private void retisterReciver() {
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.x1.tcp.action.VOLUME");
        intentFilter.addAction("com.evrovan.x1.tcp.action.BRIGHT");
        // Only broadcasts sent through LocalBroadcastManager within this app reach the receiver;
        // onDestroy must unregister it.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mReceiver, intentFilter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the left title icon is handled, and setupView registers this activity as its
            // listener.
            case R.id.activity_base_title_left_iv:
                setResult(RESULT_OK);
                finish();
                break;


        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Takes the same path as the title arrow, reporting RESULT_OK instead of the default
        // canceled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inner class so it can reach the seekbar fields; it checks only whether the key is present
     * and ignores its value.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The two action checks are independent. For example, DATA {"volume":5} on the VOLUME
            // action hides the volume progress bar, while {"bright":5} on that action changes
            // nothing.
            if (action.equals("com.evrovan.x1.tcp.action.VOLUME")) {
                String data = intent.getStringExtra("DATA");
                try {
                    JSONObject joData = new JSONObject(data);
                    if (joData.has("volume")) {
                        volumeSeekbarView.hideProgressbar();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (action.equals("com.evrovan.x1.tcp.action.BRIGHT")) {
                String data = intent.getStringExtra("DATA");
                try {
                    JSONObject joData = new JSONObject(data);
                    if (joData.has("bright")) {
                        brightSeekbarView.hideProgressbar();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate, so no broadcast reaches the views once the
        // activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
}
