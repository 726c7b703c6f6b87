/*
 * Shows one on/off switch for news push messages and flips it on tap. updateSwitchImage shows the
 * on image when lv.getIntSP1 returns 1 for key_news_push_control. A tap sends the opposite value
 * through FilterSettingsManager.setPushControl, together with a PushControlCallback that carries
 * it.
 */
package com.evrovan.upd.x1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.FilterSettingsManager;

public class NewsPushControlFragment extends BasePageFragment implements View.OnClickListener {
    private ImageView switchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_push_control, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initEvents();
        // loadState must come after initViews, since updateSwitchImage writes to switchView.
        loadState();
    }

    private void initViews() {
        switchView = (ImageView) caller.findViewById(R.id.iv_switch);
        caller.setTitleTv("看看消息");
    }

    private void initEvents() {

    }

    private void loadState() {
        updateSwitchImage();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_switch:
                toggleSwitch();
                break;
            case R.id.activity_base_title_left_iv:
                back();
                break;
            default:
                break;
        }
    }

    private void toggleSwitch() {
        // A stored 1 becomes 0, and any other value becomes 1; the image is not changed here, only
        // by a later updateSwitchImage call.
        final int newValue = lv.getIntSP1("key_news_push_control") == 1 ? 0 : 1;
        FilterSettingsManager.setPushControl(newValue, new PushControlCallback(this, newValue));
    }

    final void updateSwitchImage() {
        if (lv.getIntSP1("key_news_push_control") == 1) {
            switchView.setImageResource(R.drawable.on);
        } else {
            switchView.setImageResource(R.drawable.off);
        }
    }


}
