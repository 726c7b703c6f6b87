/*
 * Keeps local copies of timeline data in SQLite tables: received comment notices, feeds not yet
 * sent with their pictures and videos, and queued likes, comments, and deletions of comments and
 * feeds. Most record types have an insert, a delete by id and a read by user. Reads build beans
 * straight from the cursor and return null instead of an empty list. A feed and its pictures are
 * linked by feed_id: insertFeed and insertPics store them, the update methods change upload state,
 * and deleteFeedById removes both. Database work is skipped when the db inherited from BaseDao is
 * null or closed.
 */
package com.evrovan.upd.x1.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrovan.upd.x1.bean.social.FeedCommentItemBean;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.utils.CursorUtils;
import com.evrovan.upd.x1.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TimeLineDao extends BaseDao {
	/**
	 * Single lazily created instance; the private constructor forces access through getInstance.
	 */
	private static TimeLineDao tlDao;

	private TimeLineDao() {
	}

	public static TimeLineDao getInstance() {
		if (tlDao == null) {
			tlDao = new TimeLineDao();
		}
		return tlDao;
	}

	/**
	 * Returns true only when the insert ran; a null bean, a closed db or any exception from the
	 * SQL yields false.
	 */
	public boolean insertCommentList(FeedCommentItemBean bean) {
		if (bean == null) {
			return false;
		}
		try {
			if (db != null && db.isOpen()) {
				// toArray must supply nineteen values in the table's column order.
				db.execSQL(
						"insert into timeline_comment_list values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						bean.toArray());
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	public void delCommentItem(String notice_id) {
		if (db != null && db.isOpen()) {
			db.execSQL("delete from timeline_comment_list where notice_id = ?",
					new String[] { notice_id });
		}
	}

	public void delCommentList(String user_id) {
		if (db != null && db.isOpen()) {
			db.execSQL("delete from timeline_comment_list where user_id = ?",
					new String[] { user_id });
		}
	}

	/**
	 * Newest notices come first by stamp, and setPicList is called on each bean after it is read
	 * from its row.
	 */
	public List<FeedCommentItemBean> getCommentList(String user_id) {
		if (db != null && db.isOpen()) {
			Cursor mCursor = db
					.rawQuery(
							"select * from timeline_comment_list where user_id = ? order by stamp desc",
							new String[] { user_id });
			if (mCursor != null && mCursor.getCount() > 0) {
				List<FeedCommentItemBean> list = new ArrayList<FeedCommentItemBean>();
				while (mCursor.moveToNext()) {
					FeedCommentItemBean bean = new FeedCommentItemBean(mCursor);
					bean.setPicList();
					list.add(bean);
				}
				mCursor.close();
				return list;
			} else if (mCursor != null) {
				mCursor.close();
			}
		}
		return null;
	}

	public void update(FeedCommentItemBean bean) {
		if (db != null && db.isOpen()) {
			// toUpdateArray must produce exactly one argument, the notice_id matched here; only
			// the isread flag changes.
			db.execSQL(
					"update timeline_comment_list set isread=1 where notice_id = ?",
					bean.toUpdateArray());
		}
	}

	// 每页条目
	public List<FeedCommentItemBean> getPageList(String user_id, int start,
			int page_items) {
		if (db != null && db.isOpen()) {
			// LIMIT offset,count pages the same stamp-descending order: start 20 with page_items
			// 10 returns the 21st to 30th notices. An offset past the end gives null.
			Cursor mCursor = db
					.rawQuery(
							"select * from timeline_comment_list where user_id = ? order by stamp desc limit ?,?",
							new String[] { user_id, String.valueOf(start),
									String.valueOf(page_items) });
			if (mCursor != null && mCursor.getCount() > 0) {
				List<FeedCommentItemBean> list = new ArrayList<FeedCommentItemBean>();
				while (mCursor.moveToNext()) {
					FeedCommentItemBean bean = new FeedCommentItemBean(mCursor);
					bean.setPicList();
					list.add(bean);
				}
				mCursor.close();
				return list;
			} else if (mCursor != null) {
				mCursor.close();
			}
		}
		return null;
	}

	// 插动态
	public void insertFeed(FeedItemBean feedItemBean) {
		if (feedItemBean == null) {
			return;
		}
		if (db != null && db.isOpen()) {
			// toArray supplies the eleven timeline_feed columns in order.
			db.execSQL(
					"insert into timeline_feed values (?,?,?,?,?,?,?,?,?,?,?)",
					feedItemBean.toArray());
		}
	}

	public void insertPics(long feed_id, List<FeedItemBean.Imgs> p) {
		if (db == null || !db.isOpen()) {
			return;
		}
		// Each image gets back, in img_id, the row id of its new timeline_pics_feed row.
		// updateVideoUrlById, updatePicsWH and updatePicsById later match on that id.
		for (FeedItemBean.Imgs pp : p) {
			pp.img_id = insertPic(feed_id, pp);
		}
	}

	public int insertPic(long feed_id, FeedItemBean.Imgs p) {
		if (p == null) {
			return -1;
		}
		// Starts at 0, so a closed db or an exception returns 0. A null image returns -1, and a
		// failed insert returns the -1 that SQLiteDatabase.insert reports.
		int _id = 0;
		ContentValues values = new ContentValues();
		try {
			if (db != null && db.isOpen()) {
				values.put("feed_id", feed_id); // 动态id
				values.put("tiny_icon", p.photos.tiny); // 小图url
				values.put("small_icon", p.photos.small); // 中图url
				values.put("big_icon", p.photos.large); // 大图url
				values.put("original_icon", p.photos.original); // 原图
				values.put("width", p.width); // 宽
				values.put("height", p.height); // 高
				values.put("send_succ", p.send_status); // 状态
				values.put("upload_num", p.upload_num); // 次数
				values.put("pic_path", p.localPath); // 本地路径

				values.put("video_local", p.video_local); // 本地视频
				values.put("video_length", p.video_length); // 视频时长
				values.put("stamp", p.stamp); // 时间戳

				// The long row id is narrowed to int. "id" is the null-column hack, which insert
				// uses only for an empty ContentValues.
				_id = (int) db.insert("timeline_pics_feed", "id", values);
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return _id;
	}

	// 根据动态id 删除动态
	public void deleteFeedById(long feed_id) {
		// The pictures are removed next through deletePicsById, which does its own open check.
		if (db != null && db.isOpen()) {
			db.execSQL("delete from timeline_feed where feed_id = ?",
					new String[] { feed_id + "" });
		}
		// 根据动态id删除对应的图
		deletePicsById(feed_id);
	}

	public void deletePicsById(long feed_id) {
		if (db != null && db.isOpen()) {
			db.execSQL("delete from timeline_pics_feed where feed_id = ?",
					new String[] { feed_id + "" });
		}
	}

	public void updateVideoUrlById(FeedItemBean.Imgs img) {
		if (db != null && db.isOpen()) {
			// Sets the video URL on the picture row whose id equals img_id as returned by
			// insertPic.
			db.execSQL(
					"update timeline_pics_feed set video_url = ? where id= ? ",
					new String[] { String.valueOf(img.video_url),
							String.valueOf(img.img_id) });

		}
	}

	public void updatePicsById(FeedItemBean.Imgs img) {
		if (db != null && db.isOpen()) {
			// toUpdateArray must give the nine SET values in this order, then feed_id and id,
			// eleven in all. Both ids must match for a row to change.
			db.execSQL(
					"update timeline_pics_feed set tiny_icon=?, small_icon=?,big_icon=?,original_icon=?, width=?, height=?, pic_path=?,send_succ=?,upload_num=? where feed_id = ? and id = ? ",
					img.toUpdateArray());
		}
	}

	public void updatePicsWH(FeedItemBean.Imgs img) {
		if (db != null && db.isOpen()) {
			db.execSQL(
					"update timeline_pics_feed set width=?, height=? where id = ? ",
					new String[] { String.valueOf(img.width),
							String.valueOf(img.height),
							String.valueOf(img.img_id) });
		}
	}

	/**
	 * Changes only upload_num and send_succ on the feed row, then logs how many rows matched,
	 * which is 0 for an unknown feed_id.
	 */
	public void updateFeedById(long feed_id, int send_succ, int upload_num) {
		if (db != null && db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("upload_num", upload_num);
			values.put("send_succ", send_succ);
			int result = db.update("timeline_feed", values, "feed_id = ?",
					new String[] { "" + feed_id });
			LogUtil.d(String.valueOf(result));
		}
	}

	public LinkedList<FeedItemBean> getSendData(String user_id) {
		if (db != null && db.isOpen()) {
			// Returns every stored feed of the user, each flagged isLocal, without its pictures.
			Cursor mCursor = db.rawQuery(
					"select * from timeline_feed where user_id=?",
					new String[] { user_id + "" });
			if (mCursor != null && mCursor.getCount() > 0) {
				LinkedList<FeedItemBean> list = new LinkedList<FeedItemBean>();
				while (mCursor.moveToNext()) {
					FeedItemBean bean = new FeedItemBean(mCursor);
					bean.isLocal = true;
					list.add(bean);
				}
				mCursor.close();
				return list;
			} else if (mCursor != null) {
				mCursor.close();
			}
		}
		return null;
	}

	public ArrayList<FeedItemBean.Imgs> getImageData(long feed_id) {
		if (db != null && db.isOpen()) {
			Cursor mCursor = db
					.rawQuery(
							"select tiny_icon, small_icon, big_icon, original_icon, width, height, stamp, video_url, video_local, video_length from timeline_pics_feed where feed_id = ?",
							new String[] { String.valueOf(feed_id) });
			if (mCursor != null && mCursor.getCount() > 0) {
				// CursorUtils reads columns by name, so the select list must contain each name
				// read below. pic_path, send_succ and upload_num are not selected and are not
				// read.
				CursorUtils cu = new CursorUtils(mCursor);
				ArrayList<FeedItemBean.Imgs> imgs = new ArrayList<FeedItemBean.Imgs>();
				while (mCursor.moveToNext()) {
					FeedItemBean.Imgs img = new FeedItemBean.Imgs();
					img.photos.tiny = cu.getString("tiny_icon");
					img.photos.small = cu
							.getString("small_icon");
					img.photos.large = cu.getString("big_icon");
					img.photos.original = cu
							.getString("original_icon");
					img.width = cu.getInt("width");
					img.height = cu.getInt("height");
					img.stamp = cu.getLong("stamp");
					img.video_url = cu.getString("video_url");
					img.video_local = cu
							.getString("video_local");
					img.video_length = cu
							.getLong("video_length");
					imgs.add(img);
				}
				mCursor.close();
				return imgs;
			} else if (mCursor != null) {
				mCursor.close();
			}
		}
		return null;
	}

	public LinkedList<FeedItemBean> getSendFailData(String user_id) {
		if (db != null && db.isOpen()) {
			// group_concat folds all pictures of one feed into comma-separated strings, one per
			// column: a feed with pictures 300 and 600 wide gets width "300,600". Aliases reuse
			// the picture column names, but send_succ and upload_num become img_ forms so they do
			// not clash with the feed's own columns from a.*. The inner join drops feeds that have
			// no picture rows, and the user filter sits in the join condition.
			String sql = "select a.*, "
					// 图
					+ "group_concat(b.id) pic_id, "
					+ "group_concat(b.tiny_icon) tiny_icon, "
					+ "group_concat(b.small_icon) small_icon,"
					+ "group_concat(b.big_icon) big_icon, "
					+ "group_concat(b.original_icon) original_icon, "
					+ "group_concat(b.width) width, "
					+ "group_concat(b.height) height, "
					+ "group_concat(b.pic_path) pic_path, "
					+ "group_concat(b.send_succ) img_send_succ, "
					+ "group_concat(b.upload_num) img_upload_num, "
					+ "group_concat(b.stamp) stamp, "
					+ "group_concat(b.video_url) video_url, "
					+ "group_concat(b.video_local) video_local, "
					+ "group_concat(b.video_length) video_length "
					+
					// 关联
					"from timeline_feed as a join timeline_pics_feed as b on a.feed_id=b.feed_id and a.user_id=? group by a.feed_id order by create_time desc";
			Cursor mCursor = db.rawQuery(sql, new String[] { user_id + "" });
			if (mCursor != null && mCursor.getCount() > 0) {
				LinkedList<FeedItemBean> list = new LinkedList<FeedItemBean>();
				while (mCursor.moveToNext()) {
					FeedItemBean bean = new FeedItemBean(mCursor);
					bean.isLocal = true;
					list.add(bean);
				}
				mCursor.close();
				return list;
			} else if (mCursor != null) {
				mCursor.close();
			}
		}
		return null;
	}

	// 赞列表
	public void insertLike(FeedItemBean.Likes bean) {
		if (bean == null) {
			return;
		}
		if (db != null && db.isOpen()) {
			// toArray supplies the six timeline_like_list columns in order.
			db.execSQL("insert into timeline_like_list values (?,?,?,?,?,?)",
					bean.toArray());
		}
	}

	// 根据like_id删除赞
	public void delLikeById(long like_id) {
		if (db != null && db.isOpen()) {
			db.execSQL("delete from timeline_like_list where like_id = ?",
					new String[] { like_id + "" });
		}
	}

	// 从数据库获取所有未发送的赞
	public List<FeedItemBean.Likes> getSendLike(String user_id) {
		if (db != null && db.isOpen()) {
			// Queued likes of the user come back flagged isLocal, in no set order since the query
			// has no ORDER BY.
			Cursor mCursor = db.rawQuery(
					"select * from timeline_like_list where user_id = ? ",
					new String[] { user_id + "" });
			if (mCursor != null && mCursor.getCount() > 0) {
				LinkedList<FeedItemBean.Likes> list = new LinkedList<FeedItemBean.Likes>();
				while (mCursor.moveToNext()) {
					FeedItemBean.Likes bean = new FeedItemBean.Likes(mCursor);
					bean.isLocal = true;
					list.add(bean);
				}
				mCursor.close();
				return list;
			} else if (mCursor != null) {
				mCursor.close();
			}
		}
		return null;
	}

	// 评论列表
	public void insertComment(FeedItemBean.Comments bean) {
		if (bean == null) {
			return;
		}
		if (db != null && db.isOpen()) {
			// toArray supplies the fourteen timeline_comment_table columns in order.
			db.execSQL("insert into timeline_comment_table values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					bean.toArray());
		}
	}

	// 根据comment_id删除评论
	public void delCommentById(long comment_id) {
		if (db != null && db.isOpen()) {
			db.execSQL("delete from timeline_comment_table where comment_id = ?",
					new String[] { comment_id + "" });
		}
	}

	// 从数据库获取所有未发送的评论
	public LinkedList<FeedItemBean.Comments> getSendComment(String user_id) {
		if (db != null && db.isOpen()) {
			Cursor mCursor = db.rawQuery(
					"select * from timeline_comment_table where user_id = ?",
					new String[] { user_id + "" });
			if (mCursor != null && mCursor.getCount() > 0) {
				LinkedList<FeedItemBean.Comments> list = new LinkedList<FeedItemBean.Comments>();
				while (mCursor.moveToNext()) {
					FeedItemBean.Comments bean = new FeedItemBean.Comments(
							mCursor);
					bean.isLocal = true;
					list.add(bean);
				}
				mCursor.close();
				return list;
			} else if (mCursor != null) {
				mCursor.close();
			}
		}
		return null;
	}

	public void insertDelComment(long comment_id, long feed_id, long user_id) {
		// A zero in any of the three ids skips the insert, so no queued deletion is stored without
		// all of them.
		if (comment_id == 0 || feed_id == 0 || user_id == 0) {
			return;
		}
		if (db != null && db.isOpen()) {
			// The row holds the three ids followed by the fixed values 2 and 0.
			db.execSQL("insert into timeline_comment_del values (?,?,?,?,?)",
					new String[] { comment_id + "", feed_id + "",
							user_id + "", 2 + "", 0 + "" });
		}
	}

	// 根据comment_id删除待删评论记录
	public void delDelCommentById(long comment_id) {
		// Removes only the queued deletion record; the comment row in timeline_comment_table is
		// not touched.
		if (db != null && db.isOpen()) {
			db.execSQL("delete from timeline_comment_del where comment_id = ?",
					new String[] { comment_id + "" });
		}
	}

	// 从数据库获取所有未发送的删除评论
	public LinkedList<FeedItemBean.Comments> getDelComment(String user_id) {
		if (db != null && db.isOpen()) {
			Cursor mCursor = db.rawQuery(
					"select * from timeline_comment_del where user_id = ?",
					new String[] { user_id + "" });
			// Queued comment deletions are read into Comments beans through the same cursor
			// constructor as getSendComment, but are not flagged isLocal.
			if (mCursor != null && mCursor.getCount() > 0) {
				LinkedList<FeedItemBean.Comments> list = new LinkedList<FeedItemBean.Comments>();
				while (mCursor.moveToNext()) {
					FeedItemBean.Comments bean = new FeedItemBean.Comments(
							mCursor);
					list.add(bean);
				}
				mCursor.close();
				return list;
			} else if (mCursor != null) {
				mCursor.close();
			}
		}
		return null;
	}

	public void insertDelFeed(long feed_id, long user_id) {
		// A feed_id or user_id of 0 skips the insert; the row holds both ids followed by the fixed
		// values 2 and 0.
		if (feed_id == 0 || user_id == 0) {
			return;
		}
		if (db != null && db.isOpen()) {
			db.execSQL("insert into timeline_feed_del values (?,?,?,?)",
					new String[] { feed_id + "", user_id + "", 2 + "", 0 + "" });
		}
	}

	public void delDelFeedById(long feed_id) {
		if (db != null && db.isOpen()) {
			db.execSQL("delete from timeline_feed_del where feed_id = ?",
					new String[] { feed_id + "" });
		}
	}

	// 从数据库获取所有未发送的删除动态
	public LinkedList<FeedItemBean> getDelFeed(String user_id) {
		if (db != null && db.isOpen()) {
			Cursor mCursor = db.rawQuery(
					"select * from timeline_feed_del where user_id = ?",
					new String[] { user_id + "" });
			// Queued feed deletions become FeedItemBean objects via the cursor constructor,
			// without the isLocal flag that getSendData sets.
			if (mCursor != null && mCursor.getCount() > 0) {
				LinkedList<FeedItemBean> list = new LinkedList<FeedItemBean>();
				while (mCursor.moveToNext()) {
					FeedItemBean bean = new FeedItemBean(mCursor);
					list.add(bean);
				}
				mCursor.close();
				return list;
			} else if (mCursor != null) {
				mCursor.close();
			}
		}
		return null;
	}
}
