/*
 * Lets the user edit a friend's nickname, starting from the TMFriendBean passed in the arguments,
 * and hands the edited bean back to the calling activity as a RESULT_OK result under
 * "TMFriendBean". A text watcher keeps the save button, the hint text tv_point and the clear icon
 * in step with whether the field is empty. Saving writes the field into the bean and finishes the
 * activity; the back key and the title button finish without setting a result here.
 */
package com.evrovan.upd.x1.fragment.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.utils.Utils;

/**
 * 修改好友昵称
 */
public class FriendEditNameFragment extends BasePageFragment implements View.OnClickListener {

    private TMFriendBean friendBean;
    private EditText nickNameEt;
    private TextView tv_point;
    private TextView saveBtn;
    private ImageView cleanIv;
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend_edit_name, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        setupView();
    }

    private void initView() {
        nickNameEt = (EditText) caller.findViewById(R.id.et_nickname);
        cleanIv = (ImageView)caller.findViewById(R.id.iv_clear);
        saveBtn = (TextView) caller.findViewById(R.id.btn_save);
        tv_point = (TextView) caller.findViewById(R.id.tv_point);
    }

    private void initData() {
        // setupView reads friendBean.name straight away, so the arguments are expected to carry
        // this bean.
        friendBean = (TMFriendBean) getArguments().getSerializable("TMFriendBean");
    }

    private void setupView() {
        caller.setTitleTv("修改昵称");
        // The text is set before the watcher is added, so the clear icon's first state comes from
        // the explicit check below rather than from the watcher.
        nickNameEt.setText(friendBean.name);

        if(!Utils.isEmpty(friendBean.name)){
            cleanIv.setVisibility(View.VISIBLE);
        } else {
            cleanIv.setVisibility(View.GONE);
        }
        nickNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty field shows the hint, disables saving and hides the clear icon;
                // otherwise the string is checked again with Utils.isEmpty, and only text that
                // passes that check enables save and shows the icon.
                if (s == null || s.length() <= 0) {
                    tv_point.setVisibility(View.VISIBLE);
                    saveBtn.setEnabled(false);
                    cleanIv.setVisibility(View.GONE);

                } else {
                    if (Utils.isEmpty(nickNameEt.getText().toString())) {
                        tv_point.setVisibility(View.VISIBLE);
                        saveBtn.setEnabled(false);
                        cleanIv.setVisibility(View.GONE);

                    } else {
                        // INVISIBLE keeps the hint's space in the layout, while GONE on the clear
                        // icon removes it.
                        tv_point.setVisibility(View.INVISIBLE);
                        saveBtn.setEnabled(true);
                        cleanIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            case R.id.btn_save:
                back();
                break;
            case R.id.iv_clear:
                tv_point.setVisibility(View.VISIBLE);
                // Setting empty text also triggers the watcher, which puts the views into the same
                // empty state set here.
                nickNameEt.setText("");
                cleanIv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The soft keyboard is hidden before the activity closes.
            Utils.hideSoftInput(nickNameEt, caller);
            caller.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void back() {
        Intent i = new Intent();
        if (friendBean != null) {
            // The bean from the arguments is updated in place with the current text and then
            // attached as the result extra; with no bean, an empty intent is still returned as
            // RESULT_OK.
            friendBean.name = nickNameEt.getText().toString();
            i.putExtra("TMFriendBean", friendBean);
        }
        caller.setResult(Activity.RESULT_OK, i);
        Utils.hideSoftInput(nickNameEt, caller);
        caller.finish();
    }
}
