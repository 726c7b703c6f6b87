/*
 * Keeps SMS box messages per baby and user in smsboxinfo: it adds them with REPLACE, lists them
 * oldest first and deletes all of a pair's messages together.
 */
package com.evrovan.upd.x1.database;

import android.database.Cursor;

import com.evrovan.upd.x1.bean.SMSBoxBean;

import java.util.ArrayList;
import java.util.List;

public class SMSBoxDao extends BaseDao{
	
	public static final String COL_USER_ID= "user_id";
	public static final String COL_BABY_ID= "baby_id";
	public static final String COL_CONTENT= "content";
	public static final String COL_STAMP= "stamp";
	public static final String COL_PHONE= "phone";
	
	private static SMSBoxDao mInstance;

	private SMSBoxDao() {

	}

	public static SMSBoxDao getInstance() {
		if (mInstance == null) {
			mInstance = new SMSBoxDao();
		}
		return mInstance;
	}
	
	public void replace(SMSBoxBean bean) {
		if (db != null && db.isOpen()) {
			if (bean != null) {
				// The five columns are named explicitly, so toArray must return values in user_id,
				// baby_id, content, stamp, phone order. A row that clashes on a unique key is
				// replaced; otherwise a new row is inserted.
				db.execSQL("replace into smsboxinfo (user_id,baby_id,content,stamp,phone) values(?,?,?,?,?)", bean.toArray());
			}
		}
	}
	
	/**
	 * 获取短信数据，按时间升序
	 * @param babyId
	 * @param userId
	 * @return
	 */
	public List<SMSBoxBean> getSMSList(String babyId, String userId) {
		// Returns null, never an empty list, when db is unavailable or nothing matches; the cursor
		// is closed on both the filled and the empty path.
		if (db != null && db.isOpen()) {
			Cursor c = db.rawQuery("select * from smsboxinfo where baby_id=? and user_id=? order by stamp asc ", new String[]{babyId, userId});
			if (c != null && c.getCount() > 0) {
				List<SMSBoxBean> result = new ArrayList<>();
				while(c.moveToNext()) {
					result.add(new SMSBoxBean(c));
				}
				c.close();
				return result;
			}
			if (c != null) {
				c.close();
			}
		}
		return null;
	}
	
	/**
	 * 删除短信数据
	 * @param babyId
	 * @param userId
	 */
	public void delSMS(String babyId, String userId) {
		if (db != null && db.isOpen()) {
			// Removes every message for this baby and user pair; nothing happens when db is null
			// or closed.
			db.execSQL("delete from smsboxinfo where baby_id=? and user_id=?",new String[] {babyId, userId});
		}
	}
}
