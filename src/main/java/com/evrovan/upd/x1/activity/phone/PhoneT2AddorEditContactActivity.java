/*
 * Runs the screen for adding or editing one contact of the device identified by timoId: a main
 * number, a role chosen on another screen, and up to two short numbers in inflated rows. initData
 * reads the intent extras, initView finds the widgets, and setupView fills them for add or edit
 * mode. Text watchers and setRoleTv keep the save button and ifCanClick in step, so saving needs
 * both a number and a role. Saving checks the numbers against ContactDao and their format, may ask
 * the user to confirm, then merges the contact into the device's stored list, sorts it by idx and
 * posts the whole list to the server. Deleting posts the remaining contactList and, on success,
 * renumbers idx locally.
 */
package com.evrovan.upd.x1.activity.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.adapter.PhoneAdapter;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.NumberUtil;
import com.evrovan.upd.x1.utils.PhoneUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhoneT2AddorEditContactActivity extends BaseActivity implements OnClickListener{
	private EditText phoneEt;
	private TextView roleTv;
	private ImageView iv_clear;
	private RelativeLayout rl_add;
	private LinearLayout rl_short_num;
	private TextView tv_error;
	/**
	 * Inflated short-number rows, added and removed together with the children of rl_short_num so
	 * both stay in the same order; ifNumRepeat relies on that when it indexes the layout by
	 * views.size().
	 */
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Set to true only just before a number picked from the phone's contacts is written into the
	 * main field.
	 */
	private boolean isChanged = false;
	private final int REQUESTCODE_ROLE = 0x1001;
	private final int REQUESTCODE_PHONE_CONTACT = 0x1002;
	private ContactDao contactDao;
	private ContactBean contactBean;
	private List<ContactBean> list;
	private Button btn_save;
	/**
	 * Mirrors whether btn_save is enabled; onClick checks it again before calling confirm.
	 */
	private boolean ifCanClick = false;
	/**
	 * Contacts passed in by the caller. In add mode its size gives the new idx; when deleting, it
	 * becomes the list that is posted to the server.
	 */
	private ArrayList<ContactBean> contactList = new ArrayList<ContactBean>();
	/**
	 * True only in edit mode, the only mode where the delete icon is shown.
	 */
	private boolean canDel = false;
	private String defaultPhoneNumber;
	private int shortNums = 2;//短号个数
	/**
	 * 1-based position of the contact. In add mode with three contacts passed in, it becomes 3 + 1
	 * = 4.
	 */
	private int idx;
	private String timoId;
	/**
	 * Set when a number fails the format checks in confirm or ifNumRepeat; both dialog callbacks
	 * reset it so the next save starts clear.
	 */
	private boolean numError = false;
	/**
	 * Ring of the contact being edited, passed to hasPhoneT2 with each number checked; in add mode
	 * it keeps the default 0.
	 */
	private long currentRing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_contact_add);
		initData();
		initView();
		setupView();
	}

	/**
	 * Must run before setupView, which decides between add and edit mode from whether contactBean
	 * is null.
	 */
	private void initData(){
		contactDao = ContactDao.getInstance();
		contactList.clear();
		Intent intent = getIntent();
		if (intent != null){
			idx = intent.getIntExtra("idx", -1);
			timoId = intent.getStringExtra("timoId");
			contactBean = intent.getParcelableExtra("ContactBean");//编辑的时候才有
			ArrayList<ContactBean> lista = (ArrayList<ContactBean>) intent.getSerializableExtra("contactList");
			if(lista != null && lista.size()>0)contactList.addAll(lista);
			defaultPhoneNumber = intent.getStringExtra("defaultPhoneNumber");
		}
		if (contactBean != null){
			// This also overrides the "idx" intent extra read above.
			idx = contactBean.idx;//以传递过来的idx为准
			currentRing = contactBean.ring;
		}else{
			// Add mode with no contactList extra gives idx 0 + 1 = 1.
			idx = contactList.size()+1;
		}
	}

	private void initView(){
		phoneEt = (EditText)findViewById(R.id.et_phonenumber_contact);
		roleTv = (TextView)findViewById(R.id.tv_role);
		tv_error = (TextView)findViewById(R.id.tv_error);
		iv_clear = (ImageView) findViewById(R.id.iv_clear_contact);
		btn_save = (Button) findViewById(R.id.btn_save);
		rl_add = (RelativeLayout) findViewById(R.id.rl_add);
		rl_short_num = (LinearLayout) findViewById(R.id.rl_short_num);

	}

	private void setupView(){
		setTitleLeftIv(R.drawable.btn_left, this);
		// Add mode creates an empty bean so that setRoleTv, confirm and onActivityResult can use
		// contactBean without null handling.
		if(contactBean == null){
			contactBean = new ContactBean();
			ifCanClick = false;
			canDel = false;
			btn_save.setEnabled(false);
			setTitleTv(R.string.phone_add_contact);
			if(defaultPhoneNumber != null && defaultPhoneNumber.length() >0){
				phoneEt.setText(defaultPhoneNumber);
			}
		}else{
			// Clears the layout before the saved short numbers are re-added, so the row count
			// starts from zero against the shortNums cap.
			rl_short_num.removeAllViews();
			btn_save.setEnabled(true);
			ifCanClick = true;
			canDel = true;
			setTitleTv(R.string.phone_edit_contact);
			setTitleRightIv(R.drawable.btn_delete, this);
			phoneEt.setText(contactBean.phone);

			// Moves the caret to the end of the prefilled number.
			phoneEt.setSelection(phoneEt.getText().length());
			iv_clear.setVisibility(View.VISIBLE);
			setRoleTv();
			// Blank saved entries are skipped; addShortNumberView adds nothing once shortNums rows
			// exist.
			if(contactBean.ext!=null && contactBean.ext.size()>0){
				for (int i = 0; i <contactBean.ext.size();i++){
					if(!Utils.isEmpty(contactBean.ext.get(i)))
						addShortNumberView(contactBean.ext.get(i));
				}
			}

		}
		phoneEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {

			}

			@Override
			public void onTextChanged(CharSequence charsequence, int i, int j, int k) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Enables save only when the field is non-empty and a role_name is set; an empty
				// field always disables it.
				tv_error.setVisibility(View.INVISIBLE);
				if (editable != null && editable.length() > 0){
					iv_clear.setVisibility(View.VISIBLE);
					if(contactBean!= null && Utils.isEmpty(contactBean.role_name)){
						ifCanClick = false;
						btn_save.setEnabled(false);
					}else{
						ifCanClick = true;
						btn_save.setEnabled(true);
					}
					if(!isChanged){
						isChanged = false;
						return;
					}
				}else{
					iv_clear.setVisibility(View.GONE);
					btn_save.setEnabled(false);
					ifCanClick = false;
				}
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		// Re-enables the role row and the contact picker, which onClick disables before launching
		// another screen so a second tap cannot open it twice.
		setClickable(true);
	}

	private void setClickable(boolean clickable){
		findViewById(R.id.layout_role).setClickable(clickable);
		findViewById(R.id.iv_phone_contact).setClickable(clickable);
	}
	/**
	 * Spaces are removed before the emptiness test, so a number made only of spaces does not
	 * enable save.
	 */
	private void setRoleTv(){
		String str = phoneEt.getText().toString().replaceAll(" ", "");
		// With no role the save button is disabled whatever the number; with a role it is enabled
		// only if the number is non-empty.
		if (Utils.isEmpty(contactBean.role_name)){
			ifCanClick = false;
			btn_save.setEnabled(false);
			roleTv.setTextColor(getResources().getColorStateList(R.color._999999));
			roleTv.setText(R.string.phone_addcontact_role);
		}else{
			tv_error.setVisibility(View.INVISIBLE);
			if (!Utils.isEmpty(str)){
				ifCanClick = true;
				btn_save.setEnabled(true);
			}
			roleTv.setTextColor(getResources().getColorStateList(R.color.black));
			roleTv.setText(contactBean.role_name);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches every click on the views registered with this activity as listener, including
		// the title bar icons.
		switch (v.getId()){
			case R.id.activity_base_title_left_iv:
				goBack();
				break;
			case R.id.activity_base_title_right_iv:
				if (canDel){
					showDelContactDialog(R.string.phone_del_title);
				}
				break;
			case R.id.layout_role:
				setClickable(false);
				setRole();
				break;
			case R.id.btn_save:
				if(ifCanClick)confirm();
				break;
			case R.id.iv_clear_contact:
				phoneEt.setText("");
				iv_clear.setVisibility(View.GONE);
				break;
			case R.id.iv_phone_contact:
				setClickable(false);
				choiceContact(REQUESTCODE_PHONE_CONTACT);
				break;
			case R.id.rl_add://短号
				// The first few taps on the add row show the short-number tips dialog, which adds
				// the row after it is confirmed.
				boolean ifshow = shoudShowShortNumTips();
				if(ifshow){
					showShortNumTips();
				}else{
					addShortNumberView("");
				}
				break;
			default:
				break;
		}
	}

	@SuppressLint("InflateParams")
	private void addShortNumberView(String str){
		if(rl_short_num.getChildCount() < shortNums){
			final View v_short_number = LayoutInflater.from(this).inflate(R.layout.phone_add_shortnum_item, null);
			views.add(v_short_number);
			v_short_number.findViewById(R.id.iv_del).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Removing a row also takes it out of views and shows the add row again, since
					// the layout is now below the cap.
					rl_short_num.removeView(v_short_number);
					views.remove(v_short_number);
					rl_add.setVisibility(View.VISIBLE);
				}
			});

			final ImageView ic_clears = (ImageView) v_short_number.findViewById(R.id.iv_clear);
			final EditText et_short_number = (EditText) v_short_number.findViewById(R.id.et_short_number);
			et_short_number.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {

				}

				@Override
				public void onTextChanged(CharSequence charsequence, int i, int j, int k) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					tv_error.setVisibility(View.INVISIBLE);
					if (editable != null && editable.length() > 0){
						ic_clears.setVisibility(View.VISIBLE);
					}else{
						ic_clears.setVisibility(View.GONE);
					}
				}
			});
			ic_clears.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					et_short_number.setText("");
					ic_clears.setVisibility(View.GONE);
				}
			});
			v_short_number.findViewById(R.id.tv_phone_contact).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The request code is the row's 1-based position, 1 or 2. onActivityResult
					// and showDialog map it back with requestCode-1 to a child of rl_short_num.
					// REQUESTCODE_PHONE_CONTACT lies outside that range, so it always means the
					// main number.
					choiceContact(rl_short_num.indexOfChild(v_short_number) + 1);
				}
			});

			if (!Utils.isEmpty(str)){
				et_short_number.setText(str);
				ic_clears.setVisibility(View.VISIBLE);
			}
			// The last element of views is the row just inflated above.
			rl_short_num.addView(views.get(views.size()-1));
			// Hides the add row once the cap is reached, e.g. on the second row added.
			if (rl_short_num.getChildCount() == shortNums){
				rl_add.setVisibility(View.GONE);
			}
		}
	}

	private void choiceContact(int requestcode) {
		// Launches the system contact picker; the result comes back to onActivityResult under this
		// request code.
		PhoneUtils.choiceContact(this, requestcode);
	}

	/**
	 * 选择角色
	 */
	private void setRole(){
		// Passes the current bean so the role screen can see it; the chosen RingBean returns under
		// REQUESTCODE_ROLE.
		Intent intent = new Intent();
		intent.setClass(this, PhoneT2RoleActivity.class);
		intent.putExtra("timoId", timoId);
		intent.putExtra("ContactBean", contactBean);
		startActivityForResult(intent, REQUESTCODE_ROLE);
	}

	/**
	 * 确认按钮
	 */
	private void confirm(){
		// Checks the network before anything else, so nothing in contactBean is changed when
		// offline.
		if (!NetUtils.hasNet()){
			ToastUtil.showShort("网络异常");
			return;
		}
		if(contactBean == null)contactBean = new ContactBean();
		// The main number is stored filtered and idx reassigned; synced 0 marks it as not yet
		// synced.
		contactBean.phone = PhoneUtils.filterNumber(phoneEt.getText().toString());
		contactBean.idx = idx;
		contactBean.synced = 0;
		if(!Utils.isEmpty(contactBean.phone)){
			// ifNumRepeat also rebuilds contactBean.ext from the rows, so it runs even when no
			// duplicate is found.
			if(ifNumRepeat()) return;
		}
		//号码可能无效时，弹框让用户确认是否保存
		if(checkShortNum(contactBean.phone) != 0){
			// A number that checkShortNum rejects is still accepted as a short number if it is all
			// digits and 2 to 6 long. For example "1234567" is numeric but 7 long, so numError is
			// set.
			if (NumberUtil.isNumeric(contactBean.phone)){
				if (contactBean.phone.length()>6 || contactBean.phone.length()<2){
					numError = true;
				}
			}else{
				numError = true;
			}
		}
		// The dialog only returns here; the sync runs from ok(), and both callbacks clear
		// numError.
		if(numError){
			String notify = "该手机号或短号有可能不存在，确定要保存吗？";
			CommonDialog.showTwoListenerDialog(this, notify, "取消", "确定", new CommonDialog.CallBack() {
				@Override
				public void ok() {
					numError = false;
					syncPhoneToServer();
				}

				@Override
				public void cancel() {
					numError = false;
				}

			});
			return;
		}
		syncPhoneToServer();
	}
	/**
	 * Returns true when saving must stop, after showing a toast. As a side effect it rebuilds
	 * contactBean.ext from the rows and may set numError. Its order is: main number against the
	 * DAO, empty or malformed rows, total length, then each short number against the DAO, the main
	 * number and the previous entry.
	 */
	private boolean ifNumRepeat(){
		boolean ifRepeat = false;
		boolean hasPhone = contactDao.hasPhoneT2(contactBean.phone, timoId,currentRing);
		if(hasPhone) ifRepeat = true;
		if (ifRepeat){
			ToastUtil.showShort(contactBean.phone+"号码已在通讯录中，不可以重复哦~");
			return true;
		}
		if(views != null && views.size()>0){
			contactBean.ext.clear();
			for (int i=0;i<views.size();i++){
				// Reads each row from the layout by index; this relies on views and the layout
				// children staying in the same order.
				EditText short_number = (EditText) rl_short_num.getChildAt(i).findViewById(R.id.et_short_number);
				String short_str = short_number.getText().toString();
				if (Utils.isEmpty(short_str)){
					ToastUtil.showShort("短号码/亲情号不能为空");
					return true;
				}
				if(checkShortNum(short_str) != 0) {
					if (NumberUtil.isNumeric(short_str)){
						if (short_str.length()>6 || short_str.length()<2){
							numError = true;
						}
					}else{
						numError = true;
					}
				}
				contactBean.ext.add(PhoneUtils.filterNumber(short_str));
			}
		}else{
			contactBean.ext.clear();
		}

		// Runs after ext is rebuilt, so the length check covers the main number and all short
		// numbers.
		if(PhoneUtils.ifNumberLong(contactBean,null)){
			ToastUtil.showShort("超出宇宙号码长度了~");
			return true;
		}
		if (contactBean.ext != null && contactBean.ext.size() > 0){
			String last = "";
			for (int i=0;i<contactBean.ext.size();i++){
				boolean hasShortPhone = contactDao.hasPhoneT2(contactBean.ext.get(i), timoId,currentRing);
				if(hasShortPhone){
					ToastUtil.showShort(contactBean.ext.get(i)+"号码已在通讯录中，不可以重复哦~");
					return true;
				}
				//短号与主号码相同
				if (contactBean.phone.equals(contactBean.ext.get(i))){
					ToastUtil.showShort("该号码已在通讯录中，不可以重复哦~");
					return true;
				}
				//短号本身相同
				if (last.equals(contactBean.ext.get(i))){
					ToastUtil.showShort("该号码已在通讯录中，不可以重复哦~");
					return true;
				}
				last = contactBean.ext.get(i);
			}
		}else{
			contactBean.ext.clear();
		}
		return ifRepeat;
	}
	/**
	 * 同步联系人列表到服务器
	 */
	private void syncPhoneToServer(){
		if(list != null) list.clear();
		// Loads the stored contacts of this device, so the server receives the full list rather
		// than just this contact.
		list = contactDao.getContactByTimo(timoId);
		boolean found = false;
		Utils.setLog("syncPhoneToServer - getListfromcontactDao list.size 1111_3:" + list.size());
		for (int i = 0;i < list.size();i++){
			Utils.setLog("1111_4 contact("+i+") :" + list.get(i).name+",user_id:"+list.get(i).user_id);
		}
		if(list!=null){
			for (int i=0;i<list.size();i++){
				// A stored entry with the same user_id is passed contactBean through clone and the
				// bean is not appended; with no match the bean is appended as a new contact.
				if(list.get(i).user_id == contactBean.user_id){
					list.get(i).clone(contactBean);
					found = true;
					break;
				}
			}
			if(!found)list.add(contactBean);
		}else{
			list = new ArrayList<ContactBean>();
			list.add(contactBean);
		}
		// Sorts by idx so the server gets the contacts in their position order.
		Collections.sort(list, comparator);
		HttpListener listener = new HttpListener() {

			@Override
			public void onSuccess(Object... obj) {
				// RESULT_OK is set only after the server accepts the list; a failure shows the
				// error dialog and keeps the screen open.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(Object... obj) {
				showErrorCodeDialog(obj);
			}
		};
		Utils.setLog("syncPhoneToServer - getListfromcontactDao list.size 1111_5:" + list.size());
		for (int i = 0;i < list.size();i++){
			Utils.setLog("1111_6 contact("+i+") :" + list.get(i).name+",user_id:"+list.get(i).user_id);
		}

		ContactHttpManager.syncPhoneToServer(timoId, list, listener);
	}

	/**
	 * Returns 0 for an accepted mobile number or a fixed number with a known area code, otherwise
	 * a string resource id. A 7- or 8-digit number that neither check accepts and that does not
	 * start with 0 or 1 gets phone_zipcode_error; the empty string gets phone_error.
	 */
	private int checkShortNum(String str){
		int result = 0;
		if(!NumberUtil.isMobileNO(str)){
			if(NumberUtil.isFixedPhone(str)){
				if(NumberUtil.getZipFromHomephone(str) == null)result = R.string.phone_error;
			}else{
				if (str.length()>0){
					int len = str.length();
					if ((len == 7 || len == 8) && str.charAt(0)!='0' && str.charAt(0)!='1'){
						result = R.string.phone_zipcode_error;
					}else{
						result = R.string.phone_error;
					}
				}else{
					result = R.string.phone_error;
				}
			}
		}
		return result;
	}

	@SuppressLint("InflateParams")
	private void showDelContactDialog(int message){
		// The dialog is shown first, then its window content is replaced by the handledialog
		// layout and its buttons are wired.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		View layout = LayoutInflater.from(this).inflate(R.layout.handledialog, null);
		TextView content = (TextView)layout.findViewById(R.id.content);
		content.setText(message);
		window.setContentView(layout);
		((TextView)window.findViewById(R.id.confirm)).setText(R.string.dialog_btn_yes);
		((TextView)window.findViewById(R.id.cancel)).setText(R.string.dialog_btn_no);
		((TextView)window.findViewById(R.id.confirm)).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						//删除当前联系人 contactList
						for(int i=0;i<contactList.size();i++){
							// Removes entries with the edited contact's user_id from contactList,
							// leaving the list that postDelContact sends.
							if(contactList.get(i).user_id == contactBean.user_id){
								contactList.remove(i);
							}
						}
						postDelContact();
						dlg.dismiss();
					}
				});
		((TextView)window.findViewById(R.id.cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * The local database is changed only after the server accepts the deletion. Survivors are then
	 * renumbered 1..n in list order, e.g. three remaining contacts get idx 1, 2 and 3.
	 */
	private void postDelContact(){
		HttpListener listener = new HttpListener() {

			@Override
			public void onSuccess(Object... obj) {
				//去掉数据库中对应联系人，重新排序
				contactDao.deleteById(contactBean);
				if(contactList!=null && contactList.size()>0){
					for (int i=0;i<contactList.size();i++){
						contactList.get(i).idx = i+1;
					}
					contactDao.updateIdx(contactList,timoId);
				}

				finish();
			}

			@Override
			public void onFailure(Object... obj) {
				ToastUtil.showShort(R.string.netfail);
			}
		};
		ContactHttpManager.postDelContactT2(timoId, contactList, listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK are handled, so a cancelled picker or role screen leaves the
		// fields unchanged.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUESTCODE_ROLE){
				RingBean ring = data.getParcelableExtra("RingBean");
				if(ring != null){
					// If no bean exists yet, one is created with the computed idx so the role
					// fields have somewhere to go.
					if(contactBean == null){
						contactBean = new ContactBean();
						contactBean.idx = idx;
					}
					contactBean.amr_url = ring.amr_url;
					contactBean.role_name = ring.role_name;
					// The chosen ring's id becomes the contact's ring, and portrait_id is stored
					// as a string.
					contactBean.ring = ring.id;
					contactBean.portrait_id = ring.portrait_id+"";
					contactBean.photo = ring.photo;
					setRoleTv();
				}
			}else if(requestCode == REQUESTCODE_PHONE_CONTACT){
				setPhoneContactView(requestCode, data);
			}else if(requestCode == 1){
				setPhoneContactView(requestCode, data);
			}else if(requestCode == 2){
				setPhoneContactView(requestCode, data);
			}
		}
	}

	/**
	 * Reads the picked contact's _ID, queries every phone number stored for that contact, removes
	 * duplicates and lets showDialog place the result.
	 */
	private void setPhoneContactView(int requestCode, Intent data){
		List<String> phoneList=new ArrayList<String>();
		ContentResolver resolver = getContentResolver();
		Uri uri = data.getData();

		// managedQuery returns an activity-managed cursor, so only the phone cursor below is
		// closed here.
		Cursor cursor = managedQuery(uri, null, null, null, null);
		if(cursor!=null&& cursor.moveToFirst()){
			int columnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);

			String contactId = cursor.getString(columnIndex);

			// 获得DATA表中的电话号码，条件为联系人ID,因为手机号码可能会有多个
			Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,

					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,

					null,

					null);
			if (phone != null) {
				while (phone.moveToNext()) {
					//Phone是联系人的电话号码。
					String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					phoneList.add(phoneNumber);

				}

				// showDialog is called before the cursor is closed; the numbers are already copied
				// into phoneList.
				showDialog(Utils.removeDuplicate(phoneList), requestCode);

				phone.close();
			}
		}
	}
	@SuppressLint("InflateParams")
	private void showDialog(final List<String> phoneList, final int requestCode) {
		if(phoneList==null || phoneList.size()==0){
			ToastUtil.showShort("该联系人未设置电话号码");
			return;
		}
		if(phoneList != null && phoneList.size() == 1){
			if (requestCode == REQUESTCODE_PHONE_CONTACT){
				// isChanged is set before setText so the main field's watcher sees it during the
				// change.
				isChanged = true;
				phoneEt.setText(phoneList.get(0));
			}else{
				View view = rl_short_num.getChildAt(requestCode-1);
				EditText et_short_number = (EditText) view.findViewById(R.id.et_short_number);
				et_short_number.setText(phoneList.get(0));
			}
			return;
		}
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_list, null);
		ListView lsv = (ListView)view.findViewById(R.id.listview);

		lsv.setAdapter(new PhoneAdapter(this, phoneList));
		lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				dlg.cancel();
				if (requestCode == REQUESTCODE_PHONE_CONTACT){
					isChanged = true;
					phoneEt.setText(phoneList.get(arg2));
				}else{
					View view = rl_short_num.getChildAt(requestCode-1);
					EditText et_short_number = (EditText) view.findViewById(R.id.et_short_number);
					et_short_number.setText(phoneList.get(arg2));
				}
			}

		});

		dlg.setView(view,0,0,0,0);
		dlg.show();
	}
	/**
	 * Orders contacts by ascending idx: comparing idx 3 with idx 1 gives 2, so idx 1 comes first.
	 */
	Comparator<ContactBean> comparator = new Comparator<ContactBean>() {
		@Override
		public int compare(ContactBean contact1, ContactBean contact2) {
			if(contact1.idx != contact2.idx){
				return contact1.idx - contact2.idx;
			}else{
				return contact1.idx - contact2.idx;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the keyboard and finishes, then default key handling still runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack(){
		Utils.hideSoftInput(phoneEt, this);
		finish();
	}
	/**
	 * Counter values 0, 1 and 2 show the tips; 3 or more goes straight to adding a row.
	 */
	private boolean shoudShowShortNumTips(){
		int showTimes = lv.getShortNumTipsShowTimes();
		return showTimes<=2;
	}

	private void showShortNumTips() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_shortnum_desc, null);
		window.setContentView(view);
		((TextView)view.findViewById(R.id.confirm)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming increments the stored counter and then adds an empty row, so the tips
				// delay the new row but never block it.
				dlg.dismiss();
				int showTimes = TimoActivity.lv.getShortNumTipsShowTimes();
				TimoActivity.lv.setShortNumTipsShowTimes(++showTimes);
				addShortNumberView("");
			}
		});

	}
}
