/*
 * Shows one on/off switch for a user's daily story feature, with the current state and user id
 * taken from the launching intent. A tap on the switch turns the feature on at once when it is
 * off, and asks for confirmation in a custom dialog before turning it off. Both paths end in
 * requestStoryToggle, which sends the inverted state through DailyStoryDataManager.setStorySwitch
 * with a StorySwitchCallback. This class never changes openState or the switch icon after
 * setupViews.
 */
package com.evrovan.upd.x1.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.DailyStoryDataManager;

public class StorySetActivity extends BaseActivity implements View.OnClickListener {

    private String userId;
    ImageView switchView;
    /**
     * Read once from the "Open" extra. setupViews and onClick test it differently: only 1 shows
     * the on icon, and only 0 sends the request without a confirmation dialog.
     */
    int openState;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_story_set);

        loadIntentExtras();
        initViews();
        setupViews();
    }

    private void loadIntentExtras() {
        userId = getIntent().getStringExtra("user_id");
        // When the extra is missing, the default 0 shows the off icon, and a tap enables the
        // feature directly.
        openState = getIntent().getIntExtra("Open", 0);
    }

    private void initViews() {
        switchView = (ImageView) findViewById(R.id.iv_switch);
        switchView.setOnClickListener(this);
    }

    /**
     * initViews must run first, because switchView is set there.
     */
    private void setupViews() {
        setTitleTv("设置");
        setTitleLeftIv(R.drawable.btn_left, this);
        if (openState == 1) {
            switchView.setImageResource(R.drawable.on);
        } else {
            switchView.setImageResource(R.drawable.off);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.iv_switch:
                if (openState == 0) {
                    enableStory();
                } else {
                    showCloseDialog();
                }
                break;
            default:
                break;
        }
    }

    public void showCloseDialog() {
        // The dialog is shown before its window content is replaced. Only after that are the
        // buttons looked up on the window, so that they come from the inflated layout.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.handledialog, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText("关闭后，糖猫手表将不再自动更新每日故事，是否继续？");
        window.setContentView(view);
        TextView ok = (TextView) window.findViewById(R.id.btn_ok);
        ok.setText("是");
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request is sent before the dialog is dismissed. Cancel only dismisses it and
                // sends nothing.
                requestStoryToggle();
                dialog.dismiss();
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
        cancel.setText("否");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 开通故事
     */
    final void enableStory() {
        requestStoryToggle();
    }


    private void requestStoryToggle() {
        // Inverts the current state: 1 gives 0, so the switch is turned off. Any other value, 0
        // included, gives 1.
        int open = openState == 1 ? 0 : 1;
        StorySwitchCallback receiver = new StorySwitchCallback(this, open);
        // The callback receives the same target value that is sent in the request.
        DailyStoryDataManager.setStorySwitch(this, userId, 1, open, receiver);
    }
}
