/*
 * Stores and reads feedback chat messages in the feedback_info table through the shared
 * DatabaseOperator. A message belongs to a user when that user is either the sender (userid) or
 * the recipient (send_to_userid), and every bulk query, count, update and delete uses that same
 * two-way filter. The previewed column drives an unread count: getUnPreviewed counts a user's rows
 * at 1, and udpatePreview moves all of them to 2. Writes go through insertData and two partial
 * updates keyed by message id. Reads rebuild FeedBackBean objects column by column from the
 * cursor.
 */
package com.evrovan.upd.x1.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evrovan.upd.x1.bean.FeedBackBean;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;

public class FeedBackDao extends BaseDao {

	/**
	 * Static and reassigned by every constructor call, so all instances share one table name and
	 * one operator.
	 */
	public static String Table_name;
	public static DatabaseOperator dbOperator;
	public Context context;
	/**
	 * Created on the first getInstance call and reused after that, so it keeps the Context passed
	 * on that first call.
	 */
	private static FeedBackDao instance;

	public static FeedBackDao getInstance(Context context) {

		if (null == instance) {
			instance = new FeedBackDao(context);
		}
		return instance;
	}

	/**
	 * Public, so callers can build extra instances; each one reassigns the static dbOperator and
	 * Table_name.
	 */
	public FeedBackDao(Context context) {
		this.context = context;
		dbOperator = DatabaseOperator.getInstance();
		Table_name = "feedback_info";
	}

	/**
	 * Maps each bean field to its column and returns whatever DatabaseOperator.insertData returns
	 * for the new row. The boolean comMeg flag is stored as 1 or 0, and queryData and getLastData
	 * read it back as true only for 1.
	 */
	public long insertData(FeedBackBean bean) {

		ContentValues conValues = new ContentValues();
		conValues.put("id", bean.getId());
		conValues.put("userid", bean.getUserid());
		conValues.put("familyid", bean.getFamilyid());
		conValues.put("username", bean.getName());
		conValues.put("usericon", bean.getIcon());
		conValues.put("insertstamp", bean.getInsertstamp());
		conValues.put("servicestamp", bean.getServicestamp());
		conValues.put("chat_type", bean.getChat_type());
		conValues.put("content_type", bean.getContent_type());
		conValues.put("content", bean.getContent());
		conValues.put("send_to_userid", bean.getSend_to_userid());
		conValues.put("large_url", bean.getLarge_url());
		conValues.put("small_url", bean.getSmall_url());
		conValues.put("audio_url", bean.getAudio_url());
		conValues.put("iscommsg", bean.getIsComMeg() ? 1 : 0);
		conValues.put("sendflag", bean.getSendflag());
		conValues.put("tuwen_title", bean.getTuwen_title());
		conValues.put("tuwen_time", bean.getTuwen_time());
		conValues.put("link_url", bean.getLink_url());
		conValues.put("previewed", bean.getPreviewed());
		conValues.put("source", bean.getSource());
		conValues.put("pushContentType", bean.getPushContentType());
		return dbOperator.insertData(Table_name, conValues);
	}

	public boolean deleteData(String id) {

		// Removes the single message whose id matches; the id is bound as a parameter, not
		// concatenated into the SQL.
		return dbOperator.deleteData(Table_name, "id=?",
				new String[] { id });
	}

	public boolean deleteAllData(String loginUserid) {

		// Clears a user's whole conversation, both the rows they sent and the rows sent to them,
		// which is why the same id is bound twice.
		return dbOperator.deleteData(Table_name, "userid=? or send_to_userid=?",
				new String[] { loginUserid, loginUserid });
	}

	public boolean updateDataAck(String id, String filepath, int sendstate,
			long serviceProvider) {
		// Partial update after a send acknowledgement: a zero sendstate, a zero serviceProvider
		// and an empty filepath each leave their column unchanged. For example, sendstate 2 with
		// an empty path and a stamp of 0 writes only sendflag.
		boolean returnflag = true;
		ContentValues conValues = new ContentValues();
		if (sendstate != 0)
			conValues.put("sendflag", sendstate);
		if (!Utils.isEmpty(filepath))
			conValues.put("audio_url", filepath);
		if (serviceProvider != 0)
			conValues.put("servicestamp", serviceProvider);
		returnflag = dbOperator.updateData(Table_name, conValues, "id=?",
				new String[] { id });
		return returnflag;
	}

	/**
	 * Uses the same pattern for image URLs: an empty small or large URL leaves its column as it
	 * was.
	 */
	public boolean updateDataUrl(String key, String smallurl, String largeurl) {
		boolean returnflag = true;
		ContentValues conValues = new ContentValues();
		if (!Utils.isEmpty(smallurl))
			conValues.put("small_url", smallurl);
		if (!Utils.isEmpty(largeurl))
			conValues.put("large_url", largeurl);
		returnflag = dbOperator.updateData(Table_name, conValues, "id=?",
				new String[] { key });
		return returnflag;
	}


	/**
	 * Returns every message the user sent or received, oldest first by servicestamp, or an empty
	 * list when the cursor is null. Each getX index must match that column's position in cols, so
	 * adding or moving a column in cols means changing the indexes below as well.
	 */
	public ArrayList<FeedBackBean> queryData(String userid) {
		String[] args = { userid, userid };
		String[] cols = { "id", "userid", "familyid",
				"username", "usericon", "insertstamp",
				"servicestamp", "chat_type", "length",
				"content_type", "content", "send_to_userid",
				"large_url", "small_url", "audio_url",
				"iscommsg", "sendflag", "readflag",
				"tuwen_title", "tuwen_time", "link_url",
				"previewed", "source", "pushContentType" };
		Cursor cursor = dbOperator.fetchDataByCondition(Table_name, cols,
				"userid=? or send_to_userid=?", args, null, null,
				"servicestamp", null);
		ArrayList<FeedBackBean> beans = new ArrayList<FeedBackBean>();
		if (cursor == null) {
			return beans;
		}
		while (cursor.moveToNext()) {
			FeedBackBean bean = new FeedBackBean();
			bean.setId(cursor.getString(0));
			bean.setUserid(cursor.getString(1));
			bean.setFamilyid(cursor.getString(2));
			bean.setName(cursor.getString(3));
			bean.setIcon(cursor.getString(4));
			bean.setInsertstamp(cursor.getLong(5));
			bean.setServicestamp(cursor.getLong(6));
			bean.setChat_type(cursor.getString(7));
			bean.setLength(cursor.getInt(8));
			bean.setContent_type(cursor.getString(9));
			bean.setContent(cursor.getString(10));
			bean.setSend_to_userid(cursor.getString(11));
			bean.setLarge_url(cursor.getString(12));
			bean.setSmall_url(cursor.getString(13));
			bean.setAudio_url(cursor.getString(14));
			bean.setComMeg(cursor.getInt(15) == 1 ? true : false);
			bean.setSendflag(cursor.getInt(16));
			bean.setReadflag(cursor.getInt(17));
			bean.setTuwen_title(cursor.getString(18));
			bean.setTuwen_time(cursor.getLong(19));
			bean.setLink_url(cursor.getString(20));
			bean.setPreviewed(cursor.getInt(21));
			bean.setSource(cursor.getInt(22));
			bean.setPushContentType(cursor.getString(23));

			beans.add(bean);
		}

		cursor.close();
		return beans;
	}

	/**
	 * Counts the user's messages whose previewed value is 1. count(*) yields a single row, so the
	 * loop just reads that one value; the result is 0 when the cursor is null or empty.
	 */
	public int getUnPreviewed(String userid) {
		String[] args = {userid, userid};
		String[] cols = {"count(*)"};
		Cursor cursor = dbOperator.fetchDataByCondition(Table_name, cols,
				"(userid=? or send_to_userid=?) and previewed=1 ", args, null, null,
				"insertstamp", null);
		int count = 0;
		if (cursor != null && cursor.getCount()>0) {
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * Sets previewed to 2 on every message of the user, so getUnPreviewed returns 0 for them until
	 * new rows with previewed=1 arrive.
	 */
	public boolean udpatePreview(String loginUserid) {
		boolean returnflag = true;
		ContentValues conValues = new ContentValues();
		conValues.put("previewed", 2);
		returnflag = dbOperator.updateData(Table_name, conValues,
				"userid=? or send_to_userid=?", new String[] { loginUserid, loginUserid });
		return returnflag;
	}


	/**
	 * Fetches the newest message by insertstamp, sorted descending with a limit of 1. It never
	 * returns null: when no row matches, the freshly constructed bean is returned unfilled.
	 */
	public FeedBackBean getLastData(String userId) {
		String[] args = { userId, userId };
		String[] cols = { "id", "userid", "familyid",
				"username", "usericon", "insertstamp",
				"servicestamp", "chat_type", "length",
				"content_type", "content", "send_to_userid",
				"large_url", "small_url", "audio_url",
				"iscommsg", "sendflag", "readflag",
				"tuwen_title", "tuwen_time", "link_url",
				"previewed", "source", "pushContentType" };
		Cursor cursor = dbOperator.fetchDataByCondition(Table_name, cols,
				"userid=? or send_to_userid=?", args, null, null,
				"insertstamp desc", "1");
		FeedBackBean bean = new FeedBackBean();
		if (cursor!= null) {
			while (cursor.moveToNext()) {
				bean.setId(cursor.getString(0));
				bean.setUserid(cursor.getString(1));
				bean.setFamilyid(cursor.getString(2));
				bean.setName(cursor.getString(3));
				bean.setIcon(cursor.getString(4));
				bean.setInsertstamp(cursor.getLong(5));
				bean.setServicestamp(cursor.getLong(6));
				bean.setChat_type(cursor.getString(7));
				bean.setLength(cursor.getInt(8));
				bean.setContent_type(cursor.getString(9));
				bean.setContent(cursor.getString(10));
				bean.setSend_to_userid(cursor.getString(11));
				bean.setLarge_url(cursor.getString(12));
				bean.setSmall_url(cursor.getString(13));
				bean.setAudio_url(cursor.getString(14));
				bean.setComMeg(cursor.getInt(15) == 1 ? true : false);
				bean.setSendflag(cursor.getInt(16));
				bean.setReadflag(cursor.getInt(17));
				bean.setTuwen_title(cursor.getString(18));
				bean.setTuwen_time(cursor.getLong(19));
				bean.setLink_url(cursor.getString(20));
				bean.setPreviewed(cursor.getInt(21));
				bean.setSource(cursor.getInt(22));
				bean.setPushContentType(cursor.getString(23));
			}
			cursor.close();
		}
		return bean;
	}
}
