package com.evrovan.upd.x1.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the phone's media store (the provider of MediaStore's authority "media"), which
 * Robolectric leaves out: it lists the picture files the phone holds, those of the run's photos folder
 * (Host.usePhotos; the start gives DATA/photos) and of the phone's DCIM and Pictures folders, read
 * afresh at each query. Images (images/media), files (file) and thumbnails (images/thumbnails, each
 * image its own) are rows of an SQLite table, queried with the app's projection, selection and order.
 */
public class PhoneMediaStore extends ContentProvider {
    private final List<File> folders = new ArrayList<>();
    /** Each file keeps the id it got when first listed, as in a phone's store. */
    private final Map<String, Long> ids = new HashMap<>();
    private SQLiteDatabase db;

    /** Registers the media store for the app, listing photos (may be null) and the phone's picture folders. */
    static void register(File photos) {
        PhoneMediaStore store = new PhoneMediaStore(); // it needs no context of its own
        store.onCreate();
        ShadowContentResolver.registerProviderInternal("media", store);
        if (photos != null) {
            store.folders.add(photos.getAbsoluteFile());
        }
        store.folders.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        store.folders.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " _size INTEGER, mime_type TEXT, media_type INTEGER, width INTEGER, height INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, picasa_id TEXT, date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE VIEW thumbnails AS SELECT _id AS image_id, _data, width, height FROM files");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        db.delete("files", null, null);
        for (File folder : folders) {
            add(folder);
        }
        return db.query(uri.getPathSegments().contains("thumbnails") ? "thumbnails" : "files",
                projection, selection, args, null, null, order);
    }

    private void add(File file) {
        File[] inside = file.listFiles();
        if (inside != null) {
            Arrays.sort(inside, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
            for (File each : inside) {
                add(each);
            }
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), size);
        if (type == null || !type.startsWith("image/") || size.outWidth <= 0) {
            return;
        }
        Long id = ids.get(file.getPath());
        if (id == null) {
            id = ids.size() + 1L;
            ids.put(file.getPath(), id);
        }
        String name = file.getName();
        File folder = file.getParentFile();
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("title", name.substring(0, name.lastIndexOf('.')));
        row.put("_size", file.length());
        row.put("mime_type", type);
        row.put("media_type", 1); // MEDIA_TYPE_IMAGE
        row.put("width", size.outWidth);
        row.put("height", size.outHeight);
        row.put("bucket_id", folder.getPath().toLowerCase().hashCode());
        row.put("bucket_display_name", folder.getName());
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        db.insert("files", null, row);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
