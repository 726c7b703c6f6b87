package com.evrovan.upd.x1.database;

import android.database.Cursor;

import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** 会话的数据库操作 */
public class SessionDao extends BaseDao {

	private static SessionDao mInstance;

	private SessionDao() {
	}

	public static SessionDao getInstance() {
		if (mInstance == null) {
			mInstance = new SessionDao();
		}
		return mInstance;
	}

	/**
	 * 获取指定会话
	 * @param chatId
	 * @param type
	 * @param loginUserId
	 * @return
	 */
	public SessionBean getSession(String chatId, int type, String loginUserId) {
		// Returns null when nothing matches or the db is closed.
		if (db != null && db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select * from session where chat_id=? and type=? and loginuserid=? limit 1",
							new String[] { chatId, type + "", loginUserId });
			if (cursor != null && cursor.getCount() > 0) {
				SessionBean bean = new SessionBean();
				// Because of limit 1, this loop runs at most once.
				while (cursor.moveToNext()) {
					bean = new SessionBean(cursor);
				}
				cursor.close();
				return bean;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 获取登录的所有会话
	 * @param loginUserId
	 */
	public List<SessionBean> getSessions(String loginUserId) {
		// Returns null, not an empty list, when the user has no sessions.
		if (db != null && db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from session where loginuserid=?",
					new String[] { loginUserId });
			if (cursor != null && cursor.getCount() > 0) {
				List<SessionBean> beans = new ArrayList<>();
				while (cursor.moveToNext()) {
					beans.add(new SessionBean(cursor));
				}
				cursor.close();
				return beans;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public void replace(SessionBean bean) {
		if (db != null && db.isOpen()) {
			if (bean != null) {
				// The 11 placeholders must match the session column count and the order of
				// bean.toArray.
				db.execSQL("replace into session values (?,?,?,?,?,?,?,?,?,?,?)",
						bean.toArray());
			}
		}
	}

	/**
	 * 将指定会话的未读数清零
	 * @param chatId
	 * @param type
	 * @param loginUserId
	 */
	public void updateUnRead(String chatId, int type, String loginUserId) {
		if (db != null && db.isOpen()) {
			db.execSQL(
					"update session set unreadnum=? where chat_id=? and type=? and loginuserid=?",
					new String[] { "0", chatId, type + "", loginUserId });
		}
	}

	/**
	 * Removes every session of the given login user.
	 */
	public void deleteAll(String loginUserId) {
		if (db != null && db.isOpen()) {
			db.execSQL("delete from session where loginuserid=?",
					new String[] { loginUserId });
		}
	}

	/**
	 * 获取所有会话的未读消息数
	 * @param loginUserId
	 */
	public int getUnreadNum(String loginUserId) {
		if (db != null && db.isOpen()) {
			int unRend = 0;
			// An aggregate query always returns one row, so the count check passes whenever the
			// query runs.
			Cursor cursor = db.rawQuery(
					"select sum(unreadnum) from session where loginuserid=?",
					new String[] { loginUserId });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				// The column is looked up by its expression text. Changing the select text means
				// changing this lookup too.
				unRend = cursor.getInt(cursor
						.getColumnIndex("sum(unreadnum)"));
				cursor.close();
				return unRend;
			}
		}
		return 0;
	}

	/**
	 * 根据下行Ack更新本地发送状态
	 */
	public void updateByAck(String chatDataId){
		// Marks the session's last message as sent (sendstate 1). An empty id is ignored.
		if (db != null && db.isOpen() && !Utils.isEmpty(chatDataId)) {
			db.execSQL("update session set sendstate=? where chat_data_id=?",
				new String[] {"1", chatDataId});
		}
	}

	/**
	 * 删除当前登录用户指定chat_id的会话
	 */
	public void delByChatId(String chatId){
		// Scoped to the user id held by LocalVariable, not to a parameter. An empty chatId is
		// ignored.
		if (db != null && db.isOpen() && !Utils.isEmpty(chatId)) {
			db.execSQL("delete from session where chat_id=? and loginuserid=?",
				new String[] {chatId, LocalVariable.getInstance().getLocalUserId()});
		}
	}
}
