/*
 * Shows one on/off switch for the SOS control setting on a shared config layout and hides that
 * layout's other rows. When the activity is created, it binds views through caller, reads a
 * starting value from the arguments, and fills the title, name and description from
 * TimoConfigInfoBean.SOSControl. It then asks FilterSettingsManager for the stored value and draws
 * the switch. Each click on the switch flips switchStatus, redraws it at once and sends the new
 * value through FilterSettingsManager, with a callback that holds this fragment.
 */
package com.evrovan.upd.x1.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.dataManager.FilterSettingsManager;

public class SosMsgControlFragment extends BasePageFragment implements View.OnClickListener {

    private ImageView upBackgroundView;
    private TextView nameView;
    private RelativeLayout sceneLayout;
    private RelativeLayout gameCountLayout;
    private LinearLayout changeLayout;
    private TextView detailView;
    private ImageView switchView;
    private TextView countView;
    /**
     * 0 means off and any other value means on. It is seeded from the "switch_status" argument,
     * flipped by onClick and read by refreshSwitchImage.
     */
    int switchStatus;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's own layout_ attributes are not
        // applied; the annotation silences the lint warning about that.
        return inflater.inflate(R.layout.timo_config_set, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through caller rather than the inflated view. They must be bound
        // before setupViews touches them, and the argument must be read first so the first draw
        // shows it.
        bindViews();
        readArguments();
        setupViews();
    }

    private void bindViews() {
        upBackgroundView = (ImageView) caller.findViewById(R.id.iv_upbg);
        nameView = (TextView) caller.findViewById(R.id.tv_name);
        sceneLayout = (RelativeLayout) caller.findViewById(R.id.rl_scene);
        gameCountLayout = (RelativeLayout) caller.findViewById(R.id.rl_game_count);
        changeLayout = (LinearLayout) caller.findViewById(R.id.ll_change);
        detailView = (TextView) caller.findViewById(R.id.tv_detail);
        switchView = (ImageView) caller.findViewById(R.id.iv_switch);
        countView = (TextView) caller.findViewById(R.id.tv_count);
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key yields 0, so the switch starts off.
            switchStatus = args.getInt("switch_status");
        }
    }

    private void setupViews() {
        caller.setTitleLeftIv(R.drawable.btn_left, this);
        caller.setTitleTv(TimoConfigInfoBean.SOSControl.title);
        // These rows of the shared layout belong to other settings; hiding them leaves only the
        // name, the detail text and the switch.
        changeLayout.setVisibility(View.GONE);
        gameCountLayout.setVisibility(View.GONE);
        upBackgroundView.setVisibility(View.GONE);
        sceneLayout.setVisibility(View.GONE);
        countView.setVisibility(View.GONE);
        switchView.setVisibility(View.VISIBLE);

        nameView.setText(TimoConfigInfoBean.SOSControl.name);
        detailView.setText(TimoConfigInfoBean.SOSControl.desc);

        // The load request goes out first, but the switch is drawn right away from the value taken
        // from the arguments.
        loadSwitchStatus();
        refreshSwitchImage();
    }

    final void refreshSwitchImage() {
        if (switchStatus == 0) {
            switchView.setImageResource(R.drawable.off);
        } else {
            switchView.setImageResource(R.drawable.on);
        }
    }

    private void loadSwitchStatus() {
        FilterSettingsManager.loadSosControl(new SosSwitchLoadCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch:
                // Flipped and redrawn before the request is sent, so the switch responds at once.
                // Any non-zero value is on and becomes 0, and 0 becomes 1.
                switchStatus = switchStatus == 0 ? 1 : 0;
                refreshSwitchImage();
                toggleSwitch();
                break;
            // This is the title-bar back arrow registered in setupViews; it closes the host.
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
        }
    }

    private void toggleSwitch() {
        // Sends the value that onClick has already flipped and drawn.
        FilterSettingsManager.setSosControl(switchStatus, new SosSwitchSetCallback(this));
    }
}
