/*
 * Shows a single on/off switch that reuses the news push layout, filled with feedback strings. The
 * state under KEY_SHOP_PUSH_CONTROL is read with lv.getIntSP1, where 1 draws the on icon and any
 * other value the off icon. A switch click sends the opposite state through shoppingPushControl
 * and redraws the icon once the call returns.
 */
package com.evrovan.upd.x1.fragment.shopping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;

public class ShoppingPushControlFragment extends BasePageFragment implements View.OnClickListener {
    public static final String KEY_SHOP_PUSH_CONTROL = "key_shop_push_control";
    private TextView tv_name;
    private TextView tv_detail;
    private ImageView switchIv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_push_control, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // refreshView uses switchIv, so initView must run first.
        refreshView();
    }

    private void initView() {
        // Views are looked up through caller rather than through this fragment's own view, and
        // tv_name's id comes from another library's R class.
        switchIv = (ImageView) caller.findViewById(R.id.iv_switch);
        caller.setTitleTv(R.string.news_feedback_title1);
        tv_name = (TextView) caller.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
        tv_name.setText(R.string.news_feedback_title);
        tv_detail = (TextView) caller.findViewById(R.id.tv_detail);
        tv_detail.setText(R.string.news_feedback_content);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.activity_base_title_left_iv: {
                back();
                break;
            }
            case R.id.iv_switch: {
                control();
                break;
            }
        }
    }

    private void control() {
        // Flips the state: a stored 1 sends 0, and any other value sends 1.
        int status = lv.getIntSP1(KEY_SHOP_PUSH_CONTROL) == 1 ? 0 : 1;
        OtherFunctionHttpManager.shoppingPushControl(status, new HttpListener() {
            @Override
            public void onSuccess(Object... params) {
                // Only a successful call saves the new state. On failure the icon is redrawn from
                // the unchanged value, so a stored 1 still shows on.
                lv.saveIntSP(KEY_SHOP_PUSH_CONTROL, status);
                refreshView();
            }

            @Override
            public void onFailure(Object... params) {
                refreshView();
            }
        });
    }

    private void refreshView() {
        if (lv.getIntSP1(KEY_SHOP_PUSH_CONTROL) == 1) {
            switchIv.setImageResource(R.drawable.on);
        } else {
            switchIv.setImageResource(R.drawable.off);
        }
    }
}
