/*
 * Lets the user pick a phone number from a contact list sorted by pinyin, with a letter side bar
 * and a filter box. LoadContactsTask is started to load the contacts, and side-bar touches, item
 * clicks and text changes go through helper listeners back into this activity. A contact with one
 * number is returned at once under the PhoneNumber extra with RESULT_OK; several numbers open a
 * dialog to choose one. Leaving by the back key or title button returns RESULT_CANCELED.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.PhoneContactBean;
import com.evrovan.upd.x1.widget.sortlistview.ClearEditText;
import com.evrovan.upd.x1.widget.sortlistview.SideBar;
import com.evrovan.upd.x1.widget.sortlistview.CharacterParser;
import com.evrovan.upd.x1.widget.sortlistview.PinyinComparator;
import com.evrovan.upd.x1.adapter.PhoneContactAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneContactActivity extends BaseActivity implements
		View.OnClickListener {
	private SideBar sideBar;
	PhoneContactAdapter adapter;
	private TextView dialogText;
	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;
	/**
	 * The full list the filter works on; it must hold the loaded contacts before filterContacts is
	 * first called.
	 */
	List<PhoneContactBean> contacts;
	ListView contactList;
	private ClearEditText filterEdit;

	// 供同包的辅助类调用
	static void showPhoneChoice(PhoneContactActivity activity, PhoneContactBean bean) {
		activity.showPhoneChoice(bean);
	}

	// 供同包的辅助类调用
	static void filterContacts(PhoneContactActivity activity, String s) {
		activity.filterContacts(s);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_contact);
		initViews();
	}

	private void initViews() {
		setTitleTv("手机通讯录");
		setTitleLeftIv(R.drawable.btn_left, this);

		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialogText);
		sideBar.setOnLetterChangedListener(new SideBarTouchListener(this));

		contactList = (ListView) findViewById(R.id.country_lvcountry);
		contactList.setOnItemClickListener(new ContactItemClickListener(this));

		// Contacts load asynchronously; the filter listener is attached after the task starts.
		new LoadContactsTask(this).execute();

		filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
		filterEdit.addTextChangedListener(new FilterTextWatcher(this));
	}

	@SuppressLint("InflateParams")
	private void showPhoneChoice(PhoneContactBean contact) {
		// A null contact or one with no numbers only gets a toast.
		if (contact != null && contact.getPhoneList() != null
				&& contact.getPhoneList().size() != 0) {
			// 只有一个电话号码
			if (contact.getPhoneList().size() == 1) {
				Intent data = new Intent();
				data.putExtra("PhoneNumber", contact.getPhoneList().get(0));
				setResult(RESULT_OK, data);
				finish();
			} else {
				final AlertDialog dialog = new AlertDialog.Builder(this)
						.create();
				dialog.setCanceledOnTouchOutside(true);
				View view = LayoutInflater.from(this).inflate(
						R.layout.dialog_list, null);
				final ListView listview = (ListView) view
						.findViewById(R.id.listview);
				PhoneListAdapter phoneListAdapter = new PhoneListAdapter(this,
						contact);
				listview.setAdapter(phoneListAdapter);
				listview.setOnItemClickListener(new PhoneItemClickListener(
						this, dialog, contact));

				// Zero spacing so the number list fills the dialog.
				dialog.setView(view, 0, 0, 0, 0);
				dialog.show();
			}
		} else {
			Toast.makeText(this, "该联系人未设置电话号码", Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterContacts(String filterStr) {
		List<PhoneContactBean> filterDateList = new ArrayList<PhoneContactBean>();

		// An empty filter uses the contacts list itself rather than a copy, so the sort below
		// reorders contacts in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = contacts;
		} else {
			filterDateList.clear();
			for (PhoneContactBean sortContact : contacts) {
				String name = sortContact.getName();
				// A contact matches if its name contains the text or its pinyin starts with it,
				// both case-sensitive; e.g. filter "li" keeps a name whose toPinyin form begins
				// with "li".
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.toPinyin(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortContact);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.setData(filterDateList);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_base_title_left_iv:
			finishWithCancel();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithCancel();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishWithCancel() {
		// Tells the caller no number was chosen.
		setResult(RESULT_CANCELED);
		finish();
	}

}
