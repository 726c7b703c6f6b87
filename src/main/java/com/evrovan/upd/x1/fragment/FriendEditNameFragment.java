/*
 * Lets the user rename a friend. The friend bean comes in through the fragment arguments, its name
 * fills the text field, and saving writes the edited text back into that same bean. The bean is
 * then returned to the calling activity as an OK result. onActivityCreated must look up the views
 * before loading the arguments, because setupContent writes into nameInput and clearButton.
 */
package com.evrovan.upd.x1.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.utils.Utils;

/**
 * 修改好友昵称
 */
public class FriendEditNameFragment extends BasePageFragment implements android.view.View.OnClickListener {

	EditText nameInput;
	ImageView clearButton;
	TextView saveButton;
	TextView pointText;
	private TMFriendBean friend;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_friend_edit_name, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		loadArguments();
		setupContent();
	}

	private void initViews() {
		// Views are found through the host activity, not the inflated root, so this only works
		// once the activity's hierarchy holds this layout; that is why it runs from
		// onActivityCreated.
		nameInput = (EditText) activity.findViewById(R.id.et_nickname);
		clearButton = (ImageView) activity.findViewById(R.id.iv_clear);
		saveButton = (TextView) activity.findViewById(R.id.btn_save);
		pointText = (TextView) activity.findViewById(R.id.tv_point);
	}

	private void loadArguments() {
		Bundle bundle = getArguments();
		// The arguments must hold the bean under "TMFriendBean", because setupContent reads
		// friend.name with no null check.
		friend = (TMFriendBean) bundle.getSerializable("TMFriendBean");
	}

	private void setupContent() {
		activity.setTitleTv("修改昵称");
		nameInput.setText(friend.name);

		// The clear icon starts visible only when there is a name to clear.
		if (!Utils.isEmpty(friend.name)) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}

		nameInput.addTextChangedListener(new NameTextWatcher(this));
	}

    @Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_save:
			saveAndClose();
			break;
		case R.id.activity_base_title_left_iv:
            activity.finish();
            break;
		case R.id.iv_clear:
			pointText.setVisibility(View.VISIBLE);
			nameInput.setText("");
			clearButton.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the keyboard before finishing, and the key event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.hideKeyboard(nameInput, activity);
			activity.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void saveAndClose() {
		Intent intent = new Intent();
		// With no bean loaded, the result is still RESULT_OK, carried by an intent with no extras.
		if (friend != null) {
			// The field text, even when empty, replaces the name on the very object taken from the
			// arguments.
			friend.name = nameInput.getText().toString();
			intent.putExtra("TMFriendBean", friend);
		}

		activity.setResult(activity.RESULT_OK, intent);
		Utils.hideKeyboard(nameInput, activity);
		activity.finish();
	}
}
