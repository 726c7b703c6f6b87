/*
 * Searches for a friend by phone number for the user named by the "user_id" argument. search
 * checks the field's text, first for emptiness and then for phone format, and only then calls
 * FriendDataManager.searchFriend with a SearchCallback bound to this fragment. While that request
 * runs, the progress bar shows and the search button is disabled. SearchTextWatcher is attached to
 * the field, and showSearchPrompt is package-visible so the page can switch to its empty-result
 * prompt from outside this class. Both the back key and the title arrow close through closePage.
 */
package com.evrovan.upd.x1.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.FriendDataManager;
import com.evrovan.upd.x1.utils.ContentUtils;
import com.evrovan.upd.x1.utils.InputUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.utils.Utils;

public class FriendSearchFragment extends BasePageFragment {

	private View searchLayout;
	private EditText phoneInput;
	private TextView promptText;
	View emptyLayout;
	ImageView clearButton;
	TextView searchButton;
    private View initLayout;
    ProgressBar progressBar;
    String userId;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_friend_search, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        initViews();
        loadPrompt();
		// initViews must run first, since loadPrompt and setupListeners write into the views it
		// finds.
		setupListeners();
	}

	private void initViews() {
	    emptyLayout = activity.findViewById(R.id.emptyLayout);
	    searchLayout = activity.findViewById(R.id.search_layout);
		initLayout = activity.findViewById(R.id.ll_init);
		phoneInput = (EditText) activity.findViewById(R.id.et_phonenumber);
		phoneInput.setHint(R.string.friend_search_hint);
		clearButton = (ImageView)activity.findViewById(R.id.iv_clear);
		progressBar = (ProgressBar)activity.findViewById(R.id.bar1);
		searchButton = (TextView)activity.findViewById(R.id.btn_search);
		promptText = (TextView) activity.findViewById(R.id.tv_prompt);
	}
	
	private void loadPrompt() {
        Bundle bundle = getArguments();
        // The fragment must be given arguments, because getArguments is used without a null check.
        userId = bundle.getString("user_id");
        String phone = UserInfoUtils.getPhoneNumber(userId);
        if (!Utils.isEmpty(phone)) {
            // When the user has a phone number on record, it is formatted into the first prompt;
            // otherwise the prompt is made INVISIBLE, which keeps its space in the layout.
            promptText.setText(getString(R.string.friend_search_prompt1, phone));
        } else {
            promptText.setVisibility(View.INVISIBLE);
        }
	}

	private void setupListeners() {
		searchLayout.setVisibility(View.VISIBLE);
		phoneInput.addTextChangedListener(new SearchTextWatcher(this));
	}

    @Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_base_title_left_iv: // 关闭
            closePage();
			break;
		// Clearing empties the field and hides its clear icon.
		case R.id.iv_clear: // 清除搜索内容
		    phoneInput.setText("");
		    clearButton.setVisibility(View.GONE);
			break;

		case R.id.btn_search: // 搜索
		    search();
			break;

		default:
			break;
		}
	}

    private void search() {
        // Empty text gets one message and badly formed text another; only text passing both checks
        // reaches the network.
        if (ContentUtils.isEmpty(phoneInput.getText().toString())) {
            InputUtils.showToast("请输入手机号");
        } else if (!Utils.isPhoneNumber(phoneInput.getText().toString())) {
            InputUtils.showToast("请输入正确的手机号");
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The button is disabled so another tap cannot start a second search while this one is
            // running.
            searchButton.setEnabled(false);
            FriendDataManager.searchFriend(userId, phoneInput.getText().toString(), new SearchCallback(this));
        }
    }

    void showSearchPrompt() {
        // The initial layout is made INVISIBLE, not GONE, so its space is kept while the empty
        // layout and second prompt show.
        initLayout.setVisibility(View.INVISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        promptText.setVisibility(View.VISIBLE);
        promptText.setText(R.string.friend_search_prompt2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed here, returning true without calling super; other keys get super's
        // answer.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    private void closePage() {
        Utils.hideKeyboard(phoneInput, activity);
        activity.finish();
    }
}
