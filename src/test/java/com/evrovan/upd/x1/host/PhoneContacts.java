package com.evrovan.upd.x1.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's contacts (authority com.android.contacts), kept as its contacts provider keeps them: raw contacts
 * (raw_contacts; each is its own contact, contacts/ID) and their data rows (data: name, phone and photo rows by
 * mimetype, data1..data15, with raw_contact_id and contact_id); data/phones are the phone rows, of a contact
 * (contacts/ID/data) its rows, and a number's lookup (data/phones/filter/NUMBER) the phone rows with that number.
 */
public class PhoneContacts extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, is_primary INTEGER, is_super_primary INTEGER");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        }
        db.execSQL(data.append(')').toString());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> where = new ArrayList<>(args == null ? new ArrayList<>() : Arrays.asList(args));
        return db.query(table(uri), projection, where(uri, selection, where), where.toArray(new String[0]), null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        if (table(uri).equals("data")) {
            values.put("contact_id", values.getAsLong("raw_contact_id")); // a raw contact is its own contact
        }
        return ContentUris.withAppendedId(uri, db.insert(table(uri), "_id", values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<String> where = new ArrayList<>(args == null ? new ArrayList<>() : Arrays.asList(args));
        return db.update(table(uri), values, where(uri, selection, where), where.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<String> where = new ArrayList<>(args == null ? new ArrayList<>() : Arrays.asList(args));
        return db.delete(table(uri), where(uri, selection, where), where.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** data for data/... and contacts/ID/data, raw_contacts for raw_contacts/... and contacts/... */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.get(0).equals("data") || path.size() > 2 && path.get(0).equals("contacts") ? "data" : "raw_contacts";
    }

    /** The app's selection, and what the path picks (its values added to args). */
    private static String where(Uri uri, String selection, List<String> args) {
        List<String> path = uri.getPathSegments();
        List<String> picks = new ArrayList<>();
        if (path.size() > 1 && path.get(1).equals("phones")) {
            picks.add("mimetype = ?");
            args.add(Phone.CONTENT_ITEM_TYPE);
            if (path.size() > 3 && path.get(2).equals("filter")) {
                picks.add("data1 = ?");
                args.add(path.get(3));
            }
        } else if (path.size() > 1) {
            picks.add((path.get(0).equals("contacts") && path.size() > 2 ? "contact_id" : "_id") + " = ?");
            args.add(path.get(1));
        }
        if (selection != null && !selection.isEmpty()) {
            picks.add(0, "(" + selection + ")");
        }
        return picks.isEmpty() ? null : String.join(" AND ", picks);
    }
}
