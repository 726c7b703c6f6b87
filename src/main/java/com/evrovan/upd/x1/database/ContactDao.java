/*
 * A singleton data-access class for the SQLite table "contact", whose rows are grouped by timoId
 * and identified by _id, using the db handle inherited from BaseDao. Each method that touches the
 * table first checks that db is non-null and open, and otherwise does nothing or returns an empty
 * list, false, null or 0. Writes pass argument arrays built by ContactBean into execSQL, reads
 * rebuild ContactBean objects from cursor rows, and the has* methods just test whether a query
 * returns any row. readAll reads the device address book through a ContentResolver instead of the
 * table, and getPhoneContacts only counts beans in memory.
 */
package com.evrovan.upd.x1.database;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.PhoneContactBean;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.sortlistview.CharacterParser;

import java.util.ArrayList;
import java.util.List;

public class ContactDao extends BaseDao {

    /**
     * Created lazily by the first getInstance call and then shared by every later caller.
     */
    private static ContactDao mDao;

    public static ContactDao getInstance() {
        if (mDao == null) {
            mDao = new ContactDao();
        }
        return mDao;
    }

    private ContactDao() {
    }

    /**
     * Inserts beans one at a time with no transaction, so a failing bean is logged and skipped
     * while the rows already inserted stay in place.
     */
    public void insertT2(String timoId, List<ContactBean> list) {
        if (db != null && db.isOpen()) {
            for (ContactBean bean : list) {
                try {
                    insertT2(timoId, bean);
                } catch (Exception e) {
                    LogUtil.e("ContactDao", e.getMessage());
                }
            }
        }
    }

    /**
     * A null bean is ignored, but exceptions from execSQL are not caught here and reach the
     * caller; the list overload is what catches them.
     */
    public void insertT2(String timoId, ContactBean bean) {
        if (bean == null) {
            return;
        }
        if (db != null && db.isOpen()) {
            // Thirteen columns with thirteen placeholders, so bean.toArrayT2 must return its
            // values in exactly this column order.
            db.execSQL("insert into contact (_id,roleName,phone,ring,idx,amrUrl,timoId,synced,photo,shortnumf,shortnums, portrait_id,auto_answer) values (?,?,?,?,?,?,?,?,?,?,?,?,?)", bean.toArrayT2(timoId));
        }
    }

    /**
     * Removes every row that belongs to the given timoId; errors are printed and swallowed.
     */
    public void delContactForTimo(String timoId) {
        if (db != null && db.isOpen()) {
            try {
                db.execSQL("delete from contact where timoId = ?", new String[]{timoId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * REPLACE lets SQLite drop a row that conflicts on a unique column and insert the new one.
     * Columns not listed here, such as ring, amrUrl and synced, take their defaults in the new
     * row. The column set differs from insertT2, so it needs the values from bean.toArray rather
     * than toArrayT2.
     */
    public void replace(String timoId, ContactBean bean) {
        if (db != null && db.isOpen()) {
            try {
                db.execSQL("replace into contact (_id,roleName,phone,idx,gender,name,timoId,contact_type,created_at,photo,role_type,portrait_url,portrait_id,shortnumf,shortnums,auto_answer) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", bean.toArray(timoId));
            } catch (Exception e) {
                LogUtil.e("ContactDao", e.getMessage());
            }
        }
    }

    /**
     * Each bean goes through the single-bean replace, which already catches its own exceptions, so
     * one bad bean never stops the rest.
     */
    public void replace(String timoId, List<ContactBean> list) {
        if (db != null && db.isOpen()) {
            for (ContactBean bean : list) {
                try {
                    replace(timoId, bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes by user_id alone, so rows with that _id are removed whatever their timoId.
     */
    public void deleteById(ContactBean bean) {
        if (db != null && db.isOpen()) {
            try {
                db.execSQL("delete from contact where _id = ?", new String[]{bean.user_id + ""});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sixteen placeholders: the first fifteen are the new values, and the last is matched against
     * the existing _id. toUpdateArray must put the lookup id last, and _id itself can change if
     * the first and last values differ. auto_answer is not touched.
     */
    public void update(ContactBean bean, String timoId) {
        if (db != null && db.isOpen()) {
            try {
                db.execSQL("update contact set _id=?,roleName=?,phone=?,idx=?,gender=?,name=?,contact_type=?,created_at=?,photo=?,role_type=?,portrait_url=?,portrait_id=?,shortnumf=?,shortnums=?,timoId=? where _id = ?", bean.toUpdateArray(timoId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes each bean's list position into idx, so for a list [A, B, C] the rows get idx 0, 1 and
     * 2. All updates share one transaction.
     */
    public void updateIdx(List<ContactBean> list, String timoId) {
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            try {
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        db.execSQL("update contact set idx=? where _id = ? and timoId = ?", new String[]{i + "", list.get(i).user_id + "", timoId});
                    }
                }
                // Reached only if every update succeeded. After an exception endTransaction rolls
                // back all the idx changes, and an empty or null list commits nothing.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Rows come back sorted by idx, so their order is the one updateIdx last stored. A timoId with
     * no rows gives an empty list, not null.
     */
    public List<ContactBean> getContactByTimo(String timoId) {
        List<ContactBean> list = new ArrayList<>();
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from contact where timoId = ? order by idx", new String[]{timoId});
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ContactBean bean = new ContactBean(cursor);
                    list.add(bean);
                }
            }
            cursor.close();
        }
        return list;
    }

    /* 判断timoId下号码(phone)的家人短号是否为shortnum */
    public boolean hasShortnumPhone(String phone, String shortnum, String timoId) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(shortnum)) {
            return false;
        }
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("select shortnumf,shortnums from contact where phone = ? and timoId = ?", new String[]{phone, timoId});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String shortnumf = cursor.getString(0);
                    String shortnums = cursor.getString(1);
                    boolean result = shortnum.equals(shortnumf) || shortnum.equals(shortnums);
                    cursor.close();
                    return result;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * The same as getContactByTimo but without ORDER BY, so rows come in whatever order SQLite
     * returns them.
     */
    public List<ContactBean> getContactByTimoE1(String timoId) {
        List<ContactBean> list = new ArrayList<>();
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from contact where timoId = ?", new String[]{timoId});
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ContactBean bean = new ContactBean(cursor);
                    list.add(bean);
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * If several rows share the _id, the loop keeps the last one read. Null means no match or a
     * closed database.
     */
    public ContactBean getContactByUserId(String user_id) {
        ContactBean contact = null;
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from contact where _id = ?", new String[]{user_id});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    contact = new ContactBean(cursor);
                }
            }
            cursor.close();
        }
        return contact;
    }

    public boolean hasRole(String roleName, String timoId) {
        boolean exist = false;
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from contact where roleName = ? and timoId = ?", new String[]{roleName, timoId});
            if (cursor != null && cursor.getCount() > 0) {
                exist = true;
            }
            cursor.close();
        }
        return exist;
    }

    /**
     * Matches the number against the phone and both short-number columns, and leaves out the row
     * whose _id equals id, so a row does not count as a duplicate of itself.
     */
    public boolean hasPhone(String phone, String timoId, long id) {
        boolean exist = false;
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from contact where (shortnumf = ? or shortnums = ? or phone = ?) and timoId = ? and _id != ?", new String[]{phone, phone, phone, timoId, id + ""});
            if (cursor != null && cursor.getCount() > 0) {
                exist = true;
            }
            cursor.close();
        }
        return exist;
    }

    /**
     * The same three-column match as hasPhone but with no row left out, done through rawQuerySQL.
     */
    public boolean hasNum(String num, String timoId) {
        return rawQuerySQL("select * from contact where (shortnumf = ? or shortnums = ? or phone = ?) and timoId = ?", new String[]{num, num, num, timoId});
    }

    /**
     * Like the id-based hasPhone, but it leaves out rows whose ring equals the given value instead
     * of one _id.
     */
    public boolean hasPhoneT2(String phone, String timoId, long ring) {
        boolean exist = false;
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from contact where (shortnumf = ? or shortnums = ? or phone = ?) and timoId = ? and ring != ?", new String[]{phone, phone, phone, timoId, ring + ""});
            if (cursor != null && cursor.getCount() > 0) {
                exist = true;
            }
            cursor.close();
        }
        return exist;
    }

    /**
     * The arguments are in the opposite order to the three-argument overload, and no row is left
     * out, so the result matches hasNum.
     */
    public boolean hasPhone(String timoId, String phone) {
        boolean exist = false;
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from contact where timoId = ? and (shortnumf = ? or shortnums = ? or phone = ?)", new String[]{timoId, phone, phone, phone});
            if (cursor != null && cursor.getCount() > 0) {
                exist = true;
            }
            cursor.close();
        }
        return exist;
    }

    /**
     * Matches the phone column only, not the short numbers, and returns the first matching row or
     * null.
     */
    public ContactBean getContact(String timoId, String phone) {
        ContactBean contactBean = null;
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from contact where timoId = ? and phone = ?", new String[]{timoId, phone});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                contactBean = new ContactBean(cursor);
            }
            cursor.close();
        }
        return contactBean;
    }

    public boolean hasContact(String timoId) {
        boolean exist = false;
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from contact where timoId = ?", new String[]{timoId});
            if (cursor != null && cursor.getCount() > 0) {
                exist = true;
            }
            cursor.close();
        }
        return exist;
    }

    /* 判断家人号的数量 */
    public int hasFamilyNums(String timoId) {
        int count = 0;
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from contact where timoId = ?", new String[]{timoId});
            if (cursor != null && cursor.getCount() > 0) {
                count = cursor.getCount();
            }
            cursor.close();
        }
        return count;
    }

    // 获取从本地获取联系人并做处理
    @SuppressLint("DefaultLocale")
    public List<PhoneContactBean> readAll(Context context) {
        CharacterParser characterParser = CharacterParser.getInstance();
        List<PhoneContactBean> list = new ArrayList<>();
        // Queries every contact id, then for each id queries that contact's data rows to collect
        // its name and numbers.
        Uri uriAll = Uri.parse("content://com.android.contacts/contacts");
        ContentResolver rContentResolverAll = context.getContentResolver();
        Cursor cursorAll = rContentResolverAll.query(uriAll, new String[]{ContactsContract.RawContacts._ID}, null, null, null);
        if (cursorAll != null && cursorAll.getCount() > 0) {
            while (cursorAll.moveToNext()) {
                StringBuilder builder = new StringBuilder();
                int ContractsID = cursorAll.getInt(0);
                builder.append("id=" + ContractsID);
                Uri uri = Uri.parse("content://com.android.contacts/contacts/" + ContractsID + "/data");
                Cursor cursor = rContentResolverAll.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.MIMETYPE}, null, null, null);
                PhoneContactBean cContacts = new PhoneContactBean();
                while (cursor.moveToNext()) {
                    // Phone.NUMBER and the structured-name display name are the same generic data
                    // column, so this one value is a name or a number depending on the row's
                    // mimetype.
                    String phontValue = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // A name row sets the name and a phone row adds a number. Other data kinds,
                    // such as email, are ignored.
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE)).equals(
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                        cContacts.setName(phontValue);
                    } else if (cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE)).equals(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                        cContacts.addPhone(phontValue);
                    }
                }
                // Contacts with no name are left out even if they have numbers.
                if (cContacts.getName() != null && !cContacts.getName().equals("")) {
                    String pinyin = characterParser.getSelling(cContacts.getName());
                    // The first letter of the pinyin, upper-cased, is the sort letter. For
                    // example, pinyin "zhang" gives "Z", while a name whose pinyin starts with "1"
                    // falls back to "#".
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    if (sortString.matches("[A-Z]")) {
                        cContacts.setSortLetters(sortString.toUpperCase());
                    } else {
                        cContacts.setSortLetters("#");
                    }
                    list.add(cContacts);
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        if (cursorAll != null && !cursorAll.isClosed()) {
            cursorAll.close();
        }
        return list;
    }

    //获取常用电话号总数
    public static int getPhoneContacts(List<ContactBean> list) {
        int phoneSize = 0;
        if (list != null && list.size() > 0) {
            for (ContactBean bean : list) {
                if (bean.contact_type == 1) {
                    phoneSize++;
                }
            }
        }
        return phoneSize;
    }

    /**
     * Clears the whole table for every timoId, unlike delContactForTimo.
     */
    public void delAllContact() {
        if (db != null && db.isOpen()) {
            try {
                db.execSQL("delete from contact ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据电话号查是否已经存在家人短号
     */
    public boolean hasShortnumByPhone(String phone, String timoId) {
        boolean isGetShort = false;
        if (TextUtils.isEmpty(phone)) {
        } else {
            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery("select shortnumf,shortnums from contact where phone = ? and timoId = ?", new String[]{phone, timoId});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String shortnumf = cursor.getString(0);
                        String shortnums = cursor.getString(1);
                        if (!Utils.isEmpty(shortnumf) || !Utils.isEmpty(shortnums)) {
                            isGetShort = true;
                        }
                        break;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return isGetShort;
    }

    /**
     * A general existence check: true if the caller's SQL returns at least one row.
     */
    public boolean rawQuerySQL(String sql, String[] selectionArgs) {
        boolean exist = false;
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.getCount() > 0) {
                exist = true;
            }
            cursor.close();
        }
        return exist;
    }

    /**
     * A general write helper: the caller's SQL runs with its bound objects, and errors are printed
     * and swallowed.
     */
    public void execSQL(String sql, Object[] objects) {
        if (db != null && db.isOpen()) {
            try {
                db.execSQL(sql, objects);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
