/*
 * Holds what the M1 contact pages share: the field views, the contact being edited, the device id,
 * and the request codes a subclass matches in onActivityResult. It opens the portrait or role page
 * that suits the device series, and it shows a confirm dialog that deletes the contact on the
 * server and then in ContactDao. It also turns a picked phone-book contact into a phone number: it
 * reads all of that contact's numbers, drops duplicates, and fills either the main phone field or
 * a short-number row, asking the user to choose when there are several. Subclasses must assign the
 * view fields and contactBean before these methods run.
 */
package com.evrovan.upd.x1.activity.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class PhoneM1ContactsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Upper limit on the number of short-number rows a subclass shows.
     */
    protected static final int SHORT_NUMS = 2;
    /**
     * Request codes sent to the role and picker pages; subclasses match results against them.
     */
    protected static final int REQUESTCODE_ROLE = 4097;
    protected static final int REQUESTCODE_PHONE_CONTACT = 4098;
    protected static final int REQUESTCODE_OTHER_ROLE = 4099;
    protected RelativeLayout rl_add;
    protected LinearLayout rl_short_num;
    /**
     * Row views created for short numbers, kept in creation order.
     */
    protected List<View> views = new ArrayList<>();
    protected TextView tv_error;
    protected TextView phoneEt;
    protected TextView roleEt;
    protected ContactBean contactBean;

    protected String timoId;

    protected void goToChooseRole() {
        // M2-series devices go to the custom-role page with the current photo; other devices go to
        // the head-portrait page with portrait_url and the custom-role option. Both pages return
        // on REQUESTCODE_OTHER_ROLE.
        if (FamilyUtils.isM2SeriesTeemo(timoId)) {
            Bundle b = new Bundle();
            b.putInt("FromWhere", 4);
            b.putString("timoId", timoId);
            b.putString("roleName", roleEt.getText().toString());
            b.putString("PortraitUrl", contactBean.photo);
            b.putString("PortraitId", contactBean.portrait_id);
            EasyPageManager.roleCustem.showMyPage(this, b, REQUESTCODE_OTHER_ROLE);
        } else {
            Bundle b = new Bundle();
            b.putString("timoId", timoId);
            b.putInt("FromWhere", 1);
            b.putString("role_name", roleEt.getText().toString());
            b.putString("PortraitUrl", contactBean.portrait_url);
            b.putString("PortraitId", contactBean.portrait_id);
            b.putBoolean("is_show_custom_role", true);
            EasyPageManager.headPortraitChoice.showMyPage(this, b, REQUESTCODE_OTHER_ROLE);
        }
    }

    @SuppressLint("InflateParams")
    protected void showDelContactDialog(int res) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // The dialog is shown first and its window content is replaced afterwards, so the buttons
        // are looked up on the window after setContentView.
        dlg.show();
        Window window = dlg.getWindow();
        View layout = LayoutInflater.from(this).inflate(R.layout.handledialog, null);
        TextView title = (TextView) layout.findViewById(R.id.content);
        SpannableString spannableString = new SpannableString(getString(res));
        // The first 11 characters get black at the large size and characters 11 to 24 get grey at
        // the micro size. The resource string must be at least 25 characters long, or setSpan
        // throws.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._999999)), 11, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int theNormalSize = (int) getResources().getDimension(R.dimen.text_size_large);
        int theMicroSize = (int) getResources().getDimension(R.dimen.text_size_micro);
        spannableString.setSpan(new AbsoluteSizeSpan(theNormalSize, false), 0, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(theMicroSize, false), 11, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        title.setText(spannableString);
        window.setContentView(layout);

        TextView dialog_ok = (TextView) window.findViewById(R.id.dialog_ok);
        dialog_ok.setText(R.string.dialog_btn_yes);
        dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The delete request is sent before the dialog closes; the page itself closes only
                // from the success callback.
                postDelContact(contactBean);
                dlg.dismiss();
            }
        });
        TextView dialog_cancle = (TextView) window.findViewById(R.id.dialog_cancle);
        dialog_cancle.setText(R.string.dialog_btn_no);
        dialog_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    private void postDelContact(final ContactBean bean) {
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... values) {
                // The local record is removed only after the server confirms, and then the page
                // finishes. On failure both the local record and the page remain.
                ContactDao.getInstance().deleteById(bean);
                finish();
            }

            @Override
            public void onFailure(Object... values) {
                ToastUtil.showShort("删除联系人失败");
            }
        };
        // The server identifies the contact by bean.user_id together with timoId.
        ContactHttpManager.deleteTimocontact(this, timoId, bean.user_id, listener);
    }

    /**
     * List adapter over number strings, used by the choose-number dialog; each item id is its
     * position.
     */
    protected final class PhoneAdapterM1 extends BaseAdapter {

        private List<String> phoneList;
        private LayoutInflater mInflater;

        public PhoneAdapterM1(Context context, List<String> phoneList) {
            this.phoneList = phoneList;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return phoneList.size();
        }

        @Override
        public Object getItem(int position) {
            return phoneList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView tv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = phoneList.get(position);
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated only when none is passed in, and its
            // TextView is kept in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_dialog_list, parent, false);
                holder = new ViewHolder();
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText(item);
            return convertView;
        }
    }

    protected void setPhoneContactView(final int requestCode, Intent data) {
        List<String> phoneNumberList = new ArrayList<>();
        ContentResolver contentResolver = getContentResolver();
        // data.getData() is the picked contact's URI. managedQuery leaves this cursor to the
        // activity, while dataCursor below is closed here.
        Cursor cursor = managedQuery(data.getData(), null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // Only the first row is read; its _ID is the key for the phone-number query.
            cursor.moveToFirst();
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor dataCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            if (dataCursor != null) {
                while (dataCursor.moveToNext()) {
                    String number = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phoneNumberList.add(number);
                }

                // Duplicates are removed before showDialog checks how many numbers there are, so
                // this step decides whether the user is asked to choose.
                phoneNumberList = Utils.removeDuplicate(phoneNumberList);
                // A contact with no numbers gives an empty list, which showDialog reports. A null
                // or empty first cursor shows nothing at all.
                showDialog(phoneNumberList, requestCode);
                dataCursor.close();
            }
        }
        return;
    }

    @SuppressLint("InflateParams")
    private void showDialog(final List<String> phoneList, final int requestCode) {
        if (phoneList == null || phoneList.size() == 0) {
            ToastUtil.showShort("该联系人未设置电话号码");
            return;
        }

        // With exactly one number there is no dialog. REQUESTCODE_PHONE_CONTACT fills the main
        // phone field, and any other code fills short-number row requestCode - 1; for example,
        // code 2 fills the second row.
        if (phoneList.size() == 1) {
            if (requestCode == REQUESTCODE_PHONE_CONTACT) {
                phoneEt.setText(phoneList.get(0));
            } else {
                TextView et_short_number = (TextView) rl_short_num.getChildAt(requestCode - 1).findViewById(R.id.et_short_number);
                et_short_number.setText(phoneList.get(0));
            }
            return;
        }

        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // Tapping outside the dialog closes the list without changing any field.
        dlg.setCanceledOnTouchOutside(true);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
        ListView listView = (ListView) layout.findViewById(R.id.listview);
        PhoneAdapterM1 adapter = new PhoneAdapterM1(this, phoneList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped number goes to the same target as in the single-number case.
                dlg.cancel();
                if (requestCode == REQUESTCODE_PHONE_CONTACT) {
                    phoneEt.setText(phoneList.get(position));
                } else {
                    TextView et_short_number = (TextView) rl_short_num.getChildAt(requestCode - 1).findViewById(R.id.et_short_number);
                    et_short_number.setText(phoneList.get(position));
                }
            }
        });
        // Zero spacing lets the list fill the dialog's view area.
        dlg.setView(layout, 0, 0, 0, 0);
        dlg.show();

    }
}
