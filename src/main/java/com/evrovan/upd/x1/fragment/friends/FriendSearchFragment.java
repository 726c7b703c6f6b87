/*
 * Lets the user search by phone number for a friend for the user given in "user_id". The search
 * bar comes from a view stub inflated once, and a text watcher shows the clear icon only while the
 * field has text. A search first checks that the field is non-empty and looks like a mobile
 * number. It then shows a progress bar and disables the button until the server answers. A hit
 * opens the member data screen for a known family member with role_type 1 and the friend detail
 * page otherwise; no hit, or a failure, shows the not-found prompt.
 */
package com.evrovan.upd.x1.fragment.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BabyDataActivityOld;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.TimoFriendHttpManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

public class FriendSearchFragment extends BasePageFragment {

    private String babyId;
    private View searchLayout;
    private ProgressBar bar;
    private EditText phoneEt;
    private ImageView iv_clear;
    private TextView btn_search;
    private TextView tv_prompt;
    private View emptyLayout, ll_init;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend_search, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        setupView();
    }

    private void initView() {
        emptyLayout = caller.findViewById(R.id.emptyLayout);
        ll_init = caller.findViewById(R.id.ll_init);
        tv_prompt = (TextView) caller.findViewById(R.id.tv_prompt);

        // A ViewStub can be inflated only once, so the stub is used only while searchLayout is
        // still null.
        if (searchLayout == null) {
            ViewStub viewStub = (ViewStub) caller.findViewById(R.id.stub_search_layout);
            searchLayout = viewStub.inflate();
        }
        phoneEt = (EditText) searchLayout.findViewById(R.id.et_phonenumber);
        phoneEt.setHint(R.string.friend_search_hint);
        iv_clear = (ImageView) searchLayout.findViewById(R.id.iv_clear);
        bar = (ProgressBar) searchLayout.findViewById(R.id.bar1);
        btn_search = (TextView) searchLayout.findViewById(R.id.btn_search);
    }

    private void initData() {
        babyId = getArguments().getString("user_id");
        // The prompt shows the user's own phone number when one is stored and is hidden otherwise.
        String phonenum = FamilyUtils.getBabyPhone(babyId);
        if (!Utils.isEmpty(phonenum)) {
            tv_prompt.setText(getString(R.string.friend_search_prompt1, phonenum));
        } else {
            tv_prompt.setVisibility(View.INVISIBLE);
        }
    }

    private void setupView() {
        searchLayout.setVisibility(View.VISIBLE);

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text shows the clear icon; an empty field hides it.
                if (s != null && s.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.btn_search:
                search();
                break;
            case R.id.iv_clear:
                phoneEt.setText("");
                iv_clear.setVisibility(View.GONE);
                break;
        }
    }

    private void search() {

        // Empty input is rejected first, so the format check only ever sees non-empty text.
        if (StringUtils.isEmpty(phoneEt.getText().toString())) {
            ToastUtil.showShort("请输入手机号");
            return;
        }
        if (!Utils.isMobileNO(phoneEt.getText().toString())) {
            ToastUtil.showShort("请输入正确的手机号");
            return;
        }

        // The button stays disabled until one of the callbacks re-enables it, so another tap
        // cannot start a second request meanwhile.
        bar.setVisibility(View.VISIBLE);
        btn_search.setEnabled(false);

        TimoFriendHttpManager.searchTMfriend(babyId, phoneEt.getText().toString(), new HttpListener() {

            @Override
            public void onSuccess(Object... objects) {
                // Only the first callback argument is used, taken as the found bean.
                if (objects != null && objects.length > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    TMFriendBean bean = (TMFriendBean) objects[0];

                    // The id is looked up among family members; a match with role_type 1 opens the
                    // member screen instead of the friend page.
                    UserInfo.Member m = FamilyUtils.getMember("" + bean.user_id);
                    if (m != null && m.role_type == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("member", m);
                        intent.setClass(caller, BabyDataActivityOld.class);
                        caller.startActivity(intent);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", babyId);
                        // Tags the detail page launch with the search action name as its source.
                        bundle.putString("source", FriendFragment.ActionType.search.name());
                        bundle.putSerializable("TMFriendBean", bean);
                        EasyPageManager.friendInfo.showMyPage(caller, bundle);
                    }
                } else {
                    setEmptyView();
                }

                bar.setVisibility(View.INVISIBLE);
                btn_search.setEnabled(true);
            }

            @Override
            public void onFailure(Object... objects) {
                setEmptyView();
                bar.setVisibility(View.INVISIBLE);
                btn_search.setEnabled(true);
            }
        });

    }

    private void setEmptyView() {
        // Hides the start hint and shows the empty state with the not-found prompt, making
        // tv_prompt visible again even if initData hid it.
        ll_init.setVisibility(View.INVISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        tv_prompt.setVisibility(View.VISIBLE);
        tv_prompt.setText(R.string.friend_search_prompt2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that goBack hides the keyboard and the search bar before
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // Keyboard and search bar are hidden before the activity finishes.
        Utils.hideSoftInput(phoneEt, caller);
        searchLayout.setVisibility(View.GONE);
        caller.finish();
    }
}
