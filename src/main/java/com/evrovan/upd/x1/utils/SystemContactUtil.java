/*
 * Writes phone contacts into the Android contacts provider. setPhoneToContact looks for an
 * existing contact first by the label stored in a phone row's DATA3 column, then by number through
 * the phone filter URI. A match has its name, number and photo updated; otherwise a new raw
 * contact with name, phone and optional photo rows is inserted. A photo update falls back to
 * inserting a photo row on the contact's first raw contact when no photo row exists. The provider
 * is reached through the application context.
 */
package com.evrovan.upd.x1.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.evrovan.upd.x1.app.AppContext;

import java.io.ByteArrayOutputStream;

public class SystemContactUtil
{
    /**
     * 给系统通讯录插入一个姓名，头像，并在头像与联系人之间建立关联
     *
     * @param phone    电话号码
     * @param userName 设置的姓名
     * @param bitmap   传递进来的头像
     */
    public static void setPhoneToContact(String phone, String userName, Bitmap bitmap, String label) throws Exception
    {
        // 0 means not found; the number lookup runs only when the label lookup finds nothing.
        long contact_id = 0;
        if (!TextUtils.isEmpty(label)) {
            contact_id = getNameFromLabel(label);
        }
        if (contact_id == 0) {
            contact_id = getNameFromContext(phone);
        }
        if (contact_id > 0) // 如果存在
        {
            // With a name, the name, number and photo are updated together; with only a photo,
            // just the photo; with neither, the matched contact is left as it is.
            if (!Utils.isEmpty(userName))
            {
            	
                updateContactName(contact_id, userName, phone, bitmap, label);
            }
            else if (bitmap != null)
            {
            	
                updateContactPhoto(contact_id, bitmap);
            }
        }
        else
        {
            insertContact(phone, userName, bitmap, label);
        }
        // The flag is set after any outcome that does not throw.
        LocalVariable.getInstance().setCheckSystemContact(true);
    }

    public static long getNameFromLabel(String phone_label) throws Exception {
        long contact_id = 0;
        // 获取conact_id 与系统进行比对
        ContentResolver myCR = AppContext.getContext().getContentResolver();
        //1.获取联系人信息
        String[] projection = {Phone.CONTACT_ID};
        // The mimetype is written into the selection so only phone rows match, while the label is
        // passed as a bound argument.
        String selection = Data.DATA3 + " = ? AND "
                + Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'";
        String[] selectArgs = {phone_label};
        Cursor mNameCursor = myCR.query(Data.CONTENT_URI,
                projection, //查询的字段
                selection, //条件
                selectArgs, null); //排序

        // When several rows share the label, the first row's contact id wins; 0 is returned when
        // none match.
        if (mNameCursor.moveToFirst()) {
            contact_id = mNameCursor.getLong(0);
        }

        mNameCursor.close();
        return contact_id;
    }

    public static long getNameFromContext(String phone) throws Exception
    {
        long contact_id = 0;
        // The number is appended to the filter path as given; the first matched contact_id is
        // returned, or 0.
        Uri personUri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phone);

        ContentResolver myCR = AppContext.getContext().getContentResolver();
        Cursor mNameCursor = myCR.query(personUri, new String[]{"contact_id"}, null, null,null);
        if (mNameCursor.moveToFirst())
        {
            contact_id = mNameCursor.getLong(0);
        }

        mNameCursor.close();
        return contact_id;
    }

    public static void insertContact(String phone, String name, Bitmap bitmap, String label)
    {
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        // An empty insert into raw_contacts creates the raw contact; contact_id actually holds
        // that raw contact id, and every data row below links to it.
        Uri id = resolver.insert(uri, values);
        long contact_id = ContentUris.parseId(id);
        LogUtil.e("contact_id", "insert contact_id====" + contact_id);

        // 插入姓名
        uri = Uri.parse("content://com.android.contacts/data");
        values.put("raw_contact_id", contact_id);
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/name");
        // In the name row, data1 is the display name and data2 the given name; both receive the
        // full name.
        values.put("data2", name);
        values.put("data1", name);
        resolver.insert(uri, values);
        // Clearing between inserts keeps the columns of one row from leaking into the next.
        values.clear();
        // 插入电话
        values.put("raw_contact_id", contact_id);
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
        // data2 "2" is the mobile phone type; DATA3 carries the label that getNameFromLabel later
        // matches on.
        values.put("data2", "2");
        values.put("data1", phone);
        values.put(Data.DATA3, label);
        resolver.insert(uri, values);

        values.clear();

        // 插入图片
        if (bitmap != null)
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect; data15 holds the
            // photo bytes, and is_super_primary marks it as the contact's main photo.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();
            values.put("raw_contact_id", contact_id);
            values.put("mimetype", "vnd.android.cursor.item/photo");
            values.put("is_super_primary", 1);
            values.put("data15", bytes);
            resolver.insert(uri, values);
        }
    }

    /**
     * 更新电话号码及标签
     *
     * @param newPhone 新的手机号
     */
    public static void updateConteact(String id, String newPhone, String line_name) throws Exception
    {
        Uri uri = Uri.parse("content://com.android.contacts/data");
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        ContentValues values = new ContentValues();

        values.put("data1", newPhone);
        values.put(Data.DATA3, line_name);

        // The filter is only mimetype and contact id, so every phone row of the contact gets the
        // same new number and label.
        String where = Data.MIMETYPE + "=? and " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " =? ";
        String[] selectionArgs =
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "" + id};
        resolver.update(uri, values, where, selectionArgs);

    }


    /**
     * 给id为contact-id 的联系人更新姓名，头像，然后在头像与联系人之间建立关联
     *
     * @param contact_id 联系人
     * @param userName   姓名
     * @param bitmap     头像
     */
    public static void updateContactName(long contact_id, String userName, String phone, Bitmap bitmap, String label) throws Exception
    {
        LogUtil.e("contact_id", "update contact_id====" + contact_id);
        Uri uri = Uri.parse("content://com.android.contacts/data");
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        ContentValues values = new ContentValues();
		
		/* 将已存在联系人的[姓名]更新 */
        values.put("data1", userName);
        // Only data1 of the structured-name row changes; data2 keeps its old value.
        resolver.update(uri,
                values,
                ContactsContract.Data.CONTACT_ID + "=?"
                        + " and " + ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + "=?",
                new String[]{Long.toString(contact_id), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});

        // 修改电话
        if (!TextUtils.isEmpty(phone)) {
            // An empty number leaves the phone rows untouched.
            updateConteact(String.valueOf(contact_id), phone, label);
        }

        if (bitmap != null)
        {
        	
            updateContactPhoto(contact_id, bitmap);
        }
    }

    public static void updateContactPhoto(long contact_id, Bitmap bitmap)
    {

        ByteArrayOutputStream stream;
        byte[] bytes;
        ContentValues values;
        stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        bytes = stream.toByteArray();
        values = new ContentValues();
        values.put("data15", bytes);
        String where = ContactsContract.Data.CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?";
        String[] params =
                {Long.toString(contact_id), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
        // Updates an existing photo row. A contact without one gets a new photo row on its raw contact.
        int rows = AppContext.getContext().getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, where, params);
        if (rows == 0)
        {
            // For a contact made of several raw contacts, the photo goes on the first one the
            // query returns.
            long raw_id = getRawContactId(contact_id);
            if (raw_id > 0)
            {
                values.put(Data.RAW_CONTACT_ID, raw_id);
                values.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                AppContext.getContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }
    }

    private static long getRawContactId(long contact_id)
    {
        // Returns 0 when the cursor is null or no raw contact belongs to the contact, and
        // updateContactPhoto then inserts nothing.
        long raw_id = 0;
        Cursor cursor = AppContext.getContext().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.CONTACT_ID + "=?",
                new String[]{Long.toString(contact_id)}, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                raw_id = cursor.getLong(0);
            }
            cursor.close();
        }
        return raw_id;
    }

    /**
     * Inserts a fixed sample contact with name, mobile number and email rows, using the same
     * raw-contact-then-data steps as insertContact.
     */
    public void testAddContacts() {
        // 首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        Uri id = resolver.insert(uri, values);
        long contact_id = ContentUris.parseId(id);

        // 往data表里写入姓名数据
        uri = Uri.parse("content://com.android.contacts/data");
        values.put("raw_contact_id", contact_id);
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/name");
        values.put("data2", "demo");
        values.put("data1", "xdemo");
        resolver.insert(uri, values);
        values.clear();

        // 往data表里写入电话数据
        values.put("raw_contact_id", contact_id);
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
        values.put("data2", "2");// 手机
        values.put("data1", "87654321");
        resolver.insert(uri, values);
        values.clear();

        // 往data表里写入邮箱数据
        values.put("raw_contact_id", contact_id);
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
        values.put("data2", "2");
        values.put("data1", "xdemo@mail.example");
        resolver.insert(uri, values);


    }
}
