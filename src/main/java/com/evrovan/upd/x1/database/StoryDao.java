/*
 * Stores offline download records in SQLite: each DownloadTask is split into a download_album row
 * and a download_track row, and queryAllTask joins them back into tasks. All work goes through the
 * db handle inherited from BaseDao. Every track row written, read or deleted is scoped by
 * LocalVariable's current user id, so other users' records stay untouched. Each method returns
 * quietly, or returns null for the query, when db is null or closed. Writes use REPLACE, so saving
 * a task again overwrites the row sharing its key instead of adding a second one.
 */
package com.evrovan.upd.x1.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.download.DownloadTask;
import com.evrovan.upd.x1.utils.LocalVariable;

import java.util.ArrayList;
import java.util.List;

public class StoryDao extends BaseDao {

	/**
	 * Lazily created instance shared by all callers of getInstance.
	 */
	private static StoryDao mInstance;

	public static StoryDao getInstance() {
		if (mInstance == null) {
			mInstance = new StoryDao();
		}
		return mInstance;
	}

	/**
	 * The album row is written before the track row, as two separate statements with no
	 * transaction around them.
	 */
	public void insertDownLoadTask(DownloadTask task) {
		insertAlbum(task.albumBean);
		insertTrack(task);
	}

	private void insertAlbum(AlbumBean album) {
		if (db == null || !db.isOpen()) return;

		// No column list is given, so toArrayForInsert must yield exactly ten values in the
		// table's column order.
		db.execSQL("replace into download_album values (?,?,?,?,?,?,?,?,?,?)",
				album.toArrayForInsert());
	}

	private void insertTrack(DownloadTask task) {
		long albumId = task.albumBean.id;
		LocalVariable localVariable = LocalVariable.getInstance();

		if (db == null || !db.isOpen()) return;

		// Positional values must follow the download_track column order: track id, user id, album
		// id, track metadata, then the task's path, status, end position and progress. updateAll
		// builds the same array and must change together with this one.
		db.execSQL("replace into download_track values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new String[]{
						task.trackBean.id + "",
						localVariable.getLocalUserId(),
						albumId + "",
						task.trackBean.title,
						task.trackBean.cover_url_small,
						task.trackBean.cover_url_middle,
						task.trackBean.cover_url_large,
						task.trackBean.play_url_32,
						task.trackBean.play_size_32 + "",
						task.trackBean.play_url_64,
						task.trackBean.play_size_64 + "",
						task.trackBean.duration + "",
						task.trackBean.created_at + "",
						task.trackBean.src,
						task.path,
						task.status + "",
						task.endPostion + "",
						task.progress + ""
					});

	}

	public List<DownloadTask> queryAllTask() {
		LocalVariable localVariable = LocalVariable.getInstance();

		// Stays null when db is unavailable or the query finds no rows, so callers must handle
		// null rather than an empty list.
		List<DownloadTask> result = null;
		if (db == null || !db.isOpen()) return result;

		// Album columns get album_ aliases because both tables have title and cover columns;
		// without them getColumnIndex("title") below would be ambiguous between album and track.
		// The left join keeps tracks whose album row is missing, and their album columns then come
		// back null.
		Cursor cursor = db
				.rawQuery(
						"select "
								+ "a._id as album_id,a.title as album_title,a.intro,a.cover_url_small as album_cover_url_small,a.cover_url_middle as album_cover_url_middle,a.cover_url_large as album_cover_url_large,"
								+ "last_uptrack_at,tracks_count,tags,"
								+ "b._id,b.title,b.cover_url_small,b.cover_url_middle,b.cover_url_large,"
								+ "b.play_url_32,b.play_size_32,b.play_url_64,b.play_size_64,b.duration,"
								+ "b.created_at,b.src,"
								+ "download_path,download_status,download_end,download_progress "
								+ "from download_track as b "
								+ "left join download_album as a on a._id = b.albumId "
								+ "where b.userid=?",
						new String[]{localVariable.getLocalUserId()});

		if (cursor != null && cursor.getCount() > 0) {
			result = new ArrayList<DownloadTask>();
			while (cursor.moveToNext()) {

				DownloadTask task = new DownloadTask();
				task.albumBean = new AlbumBean();
				task.trackBean = new TrackBean();
				// album
				task.albumBean.id = cursor.getLong(cursor
						.getColumnIndex("album_id"));
				task.albumBean.title = cursor.getString(cursor
						.getColumnIndex("album_title"));
				task.albumBean.intro = cursor.getString(cursor
						.getColumnIndex("intro"));
				task.albumBean.cover_url_small = cursor.getString(cursor
						.getColumnIndex("album_cover_url_small"));
				task.albumBean.cover_url_middle = cursor.getString(cursor
						.getColumnIndex("album_cover_url_middle"));
				task.albumBean.cover_url_large = cursor.getString(cursor
						.getColumnIndex("album_cover_url_large"));
				task.albumBean.last_uptrack_at = cursor.getLong(cursor
						.getColumnIndex("last_uptrack_at"));
				task.albumBean.tracks_count = cursor.getInt(cursor
						.getColumnIndex("tracks_count"));
				// tags is stored as one comma-separated string: "rock,jazz" becomes
				// {"rock","jazz"}, and a null column becomes an empty array, so callers never get
				// null tags.
				String tags = cursor.getString(cursor.getColumnIndex("tags"));
				if (tags != null) {
					task.albumBean.tags = tags.split(",");
				} else {
					task.albumBean.tags = new String[0];
				}

				// track
				task.trackBean.id = cursor.getLong(cursor
						.getColumnIndex("_id"));
				// The track's album id comes from the joined album row's _id, not from b.albumId.
				task.trackBean.albumId = cursor.getLong(cursor
						.getColumnIndex("album_id"));
				task.trackBean.title = cursor.getString(cursor
						.getColumnIndex("title"));
				task.trackBean.cover_url_large = cursor.getString(cursor
						.getColumnIndex("cover_url_large"));
				task.trackBean.cover_url_middle = cursor.getString(cursor
						.getColumnIndex("cover_url_middle"));
				task.trackBean.cover_url_small = cursor.getString(cursor
						.getColumnIndex("cover_url_small"));
				task.trackBean.play_url_32 = cursor.getString(cursor
						.getColumnIndex("play_url_32"));
				task.trackBean.play_size_32 = cursor.getInt(cursor
						.getColumnIndex("play_size_32"));
				task.trackBean.play_url_64 = cursor.getString(cursor
						.getColumnIndex("play_url_64"));
				task.trackBean.play_size_64 = cursor.getInt(cursor
						.getColumnIndex("play_size_64"));
				task.trackBean.duration = cursor.getInt(cursor
						.getColumnIndex("duration"));
				task.trackBean.created_at = cursor.getLong(cursor
						.getColumnIndex("created_at"));
				task.trackBean.src = cursor.getString(cursor
						.getColumnIndex("src"));
				// The download URL is taken from the 64 stream's address.
				task.url = task.trackBean.play_url_64;

				// task
				task.path = cursor.getString(cursor
						.getColumnIndex("download_path"));
				task.progress = cursor.getFloat(cursor
						.getColumnIndex("download_progress"));
				task.endPostion = cursor.getInt(cursor
						.getColumnIndex("download_end"));
				task.status = cursor.getInt(cursor
						.getColumnIndex("download_status"));

				result.add(task);
			}
		}

		// Every field has already been copied into beans, so the cursor can be closed before
		// returning.
		cursor.close();

		return result;
	}

	/**
	 * Clears both tables for the current user only; other users' downloads remain.
	 */
	public void deleteAll() {
		LocalVariable localVariable = LocalVariable.getInstance();
		if (db == null || !db.isOpen()) return;
		db.execSQL("delete from download_album where userid = ?",
				new String[]{localVariable.getLocalUserId()});
		db.execSQL("delete from download_track where userid = ?",
				new String[]{localVariable.getLocalUserId()});
	}

	/**
	 * Removes the album row and every track row pointing at it, for the current user.
	 */
	public void deleteByAlbum(AlbumBean albumBean) {
		LocalVariable localVariable = LocalVariable.getInstance();

		if (db == null || !db.isOpen()) return;

		db.execSQL("delete from download_album where _id = ? and userid=?",
				new String[]{albumBean.id + "",
						localVariable.getLocalUserId()});
		db.execSQL("delete from download_track where albumId = ? and userid=?",
				new String[]{albumBean.id + "",
						localVariable.getLocalUserId()});
	}

	/**
	 * With removeAlbum set, the album row goes first, then the track. Nothing here checks whether
	 * other tracks still use that album, so the caller decides.
	 */
	public void deleteTrack(TrackBean track, boolean removeAlbum) {
		LocalVariable localVariable = LocalVariable.getInstance();

		if (db == null || !db.isOpen()) return;

		if (removeAlbum) {
			db.execSQL("delete from download_album where _id = ? and userid=?",
					new String[]{track.albumId + "",
							localVariable.getLocalUserId()});
		}
		db.execSQL("delete from download_track where _id = ? and userid=?",
				new String[]{track.id + "", localVariable.getLocalUserId()});
	}

	public void deleteTrack(List<TrackBean> tracks, boolean removeAlbum) {
		LocalVariable localVariable = LocalVariable.getInstance();
		// The album id is read from the first track before any check, so tracks must be non-empty,
		// and all tracks are taken to share that album.
		long id = tracks.get(0).albumId;

		if (db == null || !db.isOpen()) return;

		// One transaction makes the track deletes and the optional album delete commit together.
		// endTransaction in finally rolls everything back if setTransactionSuccessful was not
		// reached.
		db.beginTransaction();
		try {
			for (TrackBean track : tracks) {
				db.execSQL(
						"delete from download_track where _id = ? and userid=?",
						new String[]{track.id + "",
								localVariable.getLocalUserId()});
			}

			if (removeAlbum) {
				db.execSQL(
						"delete from download_album where _id = ? and userid=?",
						new String[]{id + "",
								localVariable.getLocalUserId()});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 批量写入下载任务对应的专辑和音轨
	 * 
	 * @param tasks
	 */
	public void updateAll(List<DownloadTask> tasks) {
		LocalVariable localVariable = LocalVariable.getInstance();
		if (db == null || !db.isOpen()) return;
		// The single transaction commits the whole batch at once. Each REPLACE is compiled once
		// and rebound per task, so the SQL is not parsed again for every row.
		db.beginTransaction();
		SQLiteStatement statementAlbum = null;
		SQLiteStatement statementTrack = null;
		try {
		statementAlbum = db
				.compileStatement("replace into download_album values (?,?,?,?,?,?,?,?,?,?)");
		statementTrack = db
				.compileStatement("replace into download_track values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		String[] tmpAlbumValue = null;
		String[] tmpTrackValue = null;
		for (DownloadTask task : tasks) {
			tmpAlbumValue = task.albumBean.toArrayForInsert();

			// bindString throws on null, so every value from toArrayForInsert and every track
			// field used below must be non-null for the batch to succeed.
			statementAlbum.bindString(1, tmpAlbumValue[0]);
			statementAlbum.bindString(2, tmpAlbumValue[1]);
			statementAlbum.bindString(3, tmpAlbumValue[2]);
			statementAlbum.bindString(4, tmpAlbumValue[3]);
			statementAlbum.bindString(5, tmpAlbumValue[4]);
			statementAlbum.bindString(6, tmpAlbumValue[5]);
			statementAlbum.bindString(7, tmpAlbumValue[6]);
			statementAlbum.bindString(8, tmpAlbumValue[7]);
			statementAlbum.bindString(9, tmpAlbumValue[8]);
			statementAlbum.bindString(10, tmpAlbumValue[9]);

			// Same order as insertTrack's array; both must match the download_track column order.
			tmpTrackValue = new String[]{task.trackBean.id + "",
					localVariable.getLocalUserId(),
					task.albumBean.id + "",
					task.trackBean.title,
					task.trackBean.cover_url_small,
					task.trackBean.cover_url_middle,
					task.trackBean.cover_url_large,
					task.trackBean.play_url_32,
					task.trackBean.play_size_32 + "",
					task.trackBean.play_url_64,
					task.trackBean.play_size_64 + "",
					task.trackBean.duration + "",
					task.trackBean.created_at + "",
					task.trackBean.src,
					task.path,
					task.status + "",
					task.endPostion + "",
					task.progress + ""
			};

			statementTrack.bindString(1, tmpTrackValue[0]);
			statementTrack.bindString(2, tmpTrackValue[1]);
			statementTrack.bindString(3, tmpTrackValue[2]);
			statementTrack.bindString(4, tmpTrackValue[3]);
			statementTrack.bindString(5, tmpTrackValue[4]);
			statementTrack.bindString(6, tmpTrackValue[5]);
			statementTrack.bindString(7, tmpTrackValue[6]);
			statementTrack.bindString(8, tmpTrackValue[7]);
			statementTrack.bindString(9, tmpTrackValue[8]);
			statementTrack.bindString(10, tmpTrackValue[9]);

			statementTrack.bindString(11, tmpTrackValue[10]);
			statementTrack.bindString(12, tmpTrackValue[11]);
			statementTrack.bindString(13, tmpTrackValue[12]);
			statementTrack.bindString(14, tmpTrackValue[13]);
			statementTrack.bindString(15, tmpTrackValue[14]);
			statementTrack.bindString(16, tmpTrackValue[15]);
			statementTrack.bindString(17, tmpTrackValue[16]);
			statementTrack.bindString(18, tmpTrackValue[17]);

			// clearBindings resets the parameters so no value from this task carries over to the
			// next.
			statementAlbum.execute();
			statementAlbum.clearBindings();
			statementTrack.execute();
			statementTrack.clearBindings();
		}
		db.setTransactionSuccessful();
		} finally {
			// Statements are closed before endTransaction, and the null checks cover an exception
			// thrown while compiling.
			if (statementAlbum != null) statementAlbum.close();
			if (statementTrack != null) statementTrack.close();
			db.endTransaction();
		}
	}
}
