package com.evrovan.upd.x1.host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Stands in for the phone's media store (Android's MediaProvider, authority "media", which
 * Host.start registers) and its media scanner: one table of the phone's pictures and videos, holding
 * DATA/photos/ (DATA the system property phone.data; each by its absolute path, as a phone's store gives it;
 * a video with its folder as album and its length, PhoneVideo), each picture or video file the app asks the scanner to scan
 * (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE) and each picture it is given (MediaStore.Images.Media
 * insertImage: written to DCIM/Camera/ in the phone's storage, listed at once), each dated on this
 * machine's clock as it is added (the newest is the last taken). A
 * query of any of its URIs runs on that table (its images or video URIs on their pictures or videos; thumbnails:
 * each picture is its own, a video has none yet) with the caller's columns, selection and order.
 */
public class PhoneMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, _display_name TEXT, title TEXT,"
                + " description TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " is_pending INTEGER, bucket_id TEXT, bucket_display_name TEXT, picasa_id TEXT, album TEXT, duration INTEGER)");
        db.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE mime_type LIKE 'image/%'");
        db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE mime_type LIKE 'video/%'");
        db.execSQL("CREATE VIEW thumbnails AS SELECT _id AS image_id, _id AS video_id, _data FROM images"); // each picture is its own thumbnail
        String data = System.getProperty("phone.data");
        File[] photos = data == null ? null : new File(data, "photos").getAbsoluteFile().listFiles();
        for (File photo : photos == null ? new File[0] : photos) {
            scan(photo);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(new File(intent.getData().getPath()));
            }
        }, filter, Context.RECEIVER_EXPORTED);
        return true;
    }

    /** Lists a picture or video file as the scanner does (again, if it was listed). */
    private void scan(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (!file.isFile() || type == null || !type.startsWith("image/") && !type.startsWith("video/")) {
            return;
        }
        db.delete("files", "_data = ?", new String[]{file.getPath()});
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_size", file.length());
        values.put("_display_name", file.getName());
        values.put("mime_type", type);
        values.put("date_added", System.currentTimeMillis() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        int[] video = type.startsWith("video/") ? PhoneVideo.probe(file.getPath()) : null;
        if (video != null) {
            values.put("album", file.getParentFile().getName());
            values.put("duration", video[2]);
        }
        db.insert("files", null, values);
    }

    private static String where(Uri uri, String selection) {
        String id = uri.getLastPathSegment();
        return id == null || !id.matches("\\d+") ? selection
                : DatabaseUtils.concatenateWhere(selection, "_id = " + id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = uri.getPathSegments().contains("thumbnails") ? "thumbnails" : uri.getPathSegments().contains("images") ? "images"
                : uri.getPathSegments().contains("video") ? "video" : "files";
        return db.query(table, projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        values.put("_data", new File(camera, values.getAsString("_display_name")).getPath());
        values.put("date_added", System.currentTimeMillis() / 1000); // the store's clock, as scan's
        return ContentUris.withAppendedId(uri, db.insertOrThrow("files", null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
