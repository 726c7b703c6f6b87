/*
 * Stores one sticker package and its stickers in the emotion_package and emotion_info tables
 * through the db handle inherited from BaseDao. updatePackage applies an incoming package: it
 * writes the package row, then either adds, deletes or rewrites each listed sticker according to
 * its type code, or, when no stickers are listed and the version rose, rewrites stored sticker ids
 * to carry the new version suffix. queryEmotionPackage and getEmotion read rows back, and
 * clearEmoji empties both tables by dropping and recreating them. Every public method returns
 * early, doing nothing, when db is null or closed.
 */
package com.evrovan.upd.x1.database;

import android.database.Cursor;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.bean.EmotionBean;
import com.evrovan.upd.x1.bean.EmotionPackageBean;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;

/**
 * EmotionDao ,emoji content
 */
public class EmotionDao extends BaseDao {

    private static EmotionDao mInstance;

    private EmotionDao() {
    }

    /**
     * Creates the single instance on first use and returns it afterwards; no lock guards the
     * creation.
     */
    public static EmotionDao getInstance() {
        if (mInstance == null) {
            mInstance = new EmotionDao();
        }
        return mInstance;
    }

    public void replace(EmotionPackageBean packageBean) {
        if (db == null || !db.isOpen() || packageBean == null)
            return;
        // replace into removes any row with the same package_id key before inserting, and the
        // values bind by position as package_id, version, name.
        db.execSQL("replace into emotion_package values (?,?,?)", new String[]{"" + packageBean.package_id, "" + packageBean.version, packageBean.name});
    }

    /**
     * The stored package is read before anything is written, so the version-bump path below still
     * sees the stickers saved earlier; curVersion is used only on that path.
     */
    public void updatePackage(EmotionPackageBean packageBean, int curVersion) {
        if (db == null || !db.isOpen())
            return;
        EmotionPackageBean oldEmojiPackge = queryEmotionPackage();
        if (packageBean != null) {
            db.execSQL("replace into emotion_package values (?,?,?)", new String[]{"" + packageBean.package_id, "" + packageBean.version, packageBean.name});
            if (packageBean.emoticons != null && packageBean.emoticons.size() > 0) {
                String id_index = null;
                for (EmotionBean emotion : packageBean.emoticons) {
                    if (emotion != null && !Utils.isEmpty(emotion.id)) {
                        // id_index is the id up to its last underscore, so "smile_3" gives
                        // "smile"; an id with no underscore makes lastIndexOf return -1 and
                        // substring throw.
                        id_index = emotion.id.substring(0, emotion.id.lastIndexOf("_"));
                    } else id_index = null;
                    // Type 2 deletes; types 1, 3, 0 and any unknown value all perform the same
                    // replace.
                    switch (emotion.type) {
                        case 1://add
                            // Because emotion_info is keyed by id_index, a sticker whose base
                            // matches a stored one overwrites that row even when its version
                            // suffix differs.
                            db.execSQL("replace into emotion_info values(?,?,?,?,?,?,?)", new String[]{id_index, "" + emotion.id, "" + packageBean.package_id, emotion.tag, emotion.url, "" + emotion.index, emotion.static_url});
                            break;
                        case 2://delete
                            // Deletes by the full versioned id, so a stored row whose suffix
                            // differs from the incoming id stays.
                            db.execSQL("delete from emotion_info where id=?", new String[]{"" + emotion.id});
                            break;
                        case 3://modify
                            db.execSQL("replace into emotion_info values(?,?,?,?,?,?,?)", new String[]{id_index, "" + emotion.id, "" + packageBean.package_id, emotion.tag, emotion.url, "" + emotion.index, emotion.static_url});
                            break;
                        case 0://all
                        default:
                            db.execSQL("replace into emotion_info values(?,?,?,?,?,?,?)", new String[]{id_index, "" + emotion.id, "" + packageBean.package_id, emotion.tag, emotion.url, "" + emotion.index, emotion.static_url});
                            break;
                    }
                }
            } else if (packageBean.version > curVersion) {// version will change but emotions do not have change
                // Runs only when the stored package is the same package_id as the incoming one.
                if (oldEmojiPackge != null && packageBean.package_id == oldEmojiPackge.package_id) {
                    if (oldEmojiPackge.emoticons != null && oldEmojiPackge.emoticons.size() > 0) {
                        for (EmotionBean emotion : oldEmojiPackge.emoticons) {
                            String id_index = null;
                            if (emotion != null && !Utils.isEmpty(emotion.id)) {
                                id_index = emotion.id.substring(0, emotion.id.lastIndexOf("_"));
                            }
                            // Rebuilds the id with the new version suffix, e.g. id_index "smile"
                            // and version 5 give "smile_5", and writes it to the row with that
                            // id_index.
                            String id = id_index + "_" + packageBean.version;
                            // update
                            db.execSQL("update emotion_info set id=? where id_index=?", new String[]{id, id_index});
                        }
                    }
                }
            }
        }
    }

    public EmotionPackageBean queryEmotionPackage() {
        EmotionPackageBean packageBean = null;
        if (db == null || !db.isOpen())
            return null;
        // Only the first package row is read, so just one package is expected in the table.
        Cursor cursor = db.rawQuery("select * from emotion_package", null);
        if (cursor != null && cursor.getCount() > 0) {
            packageBean = new EmotionPackageBean();

            if (cursor.moveToNext()) {
                packageBean.name = cursor.getString(cursor.getColumnIndex("name"));
                packageBean.package_id = cursor.getInt(cursor.getColumnIndex("package_id"));
                packageBean.version = cursor.getInt(cursor.getColumnIndex("version"));
            }
            // Stickers come back sorted by orders; emoticons stays null when none are stored,
            // which updatePackage checks before using it.
            Cursor cursor2 = db.rawQuery("select * from emotion_info where package_id=? order by orders", new String[]{"" + packageBean.package_id});
            if (cursor2 != null && cursor2.getCount() > 0) {
                packageBean.emoticons = new ArrayList<EmotionBean>();
                while (cursor2.moveToNext()) {
                    EmotionBean emotion = new EmotionBean();
                    emotion.id_index = cursor2.getString(cursor2.getColumnIndex("id_index"));
                    emotion.id = cursor2.getString(cursor2.getColumnIndex("id"));
                    emotion.tag = cursor2.getString(cursor2.getColumnIndex("tag"));
                    emotion.url = cursor2.getString(cursor2.getColumnIndex("url"));
                    emotion.index = cursor2.getInt(cursor2.getColumnIndex("orders"));
                    emotion.static_url = cursor2.getString(cursor2.getColumnIndex("static_url"));
                    packageBean.emoticons.add(emotion);
                }
            }
            cursor2.close();
        }
        if (cursor != null) {
            cursor.close();
        }
        return packageBean;
    }

    public EmotionBean getEmotion(String id) {
        if (db == null || !db.isOpen()) return null;
        // Binding "" + id turns a null id into the text "null", which matches no ordinary id.
        Cursor cursor = db.rawQuery("select * from emotion_info where id=?", new String[]{"" + id});
        EmotionBean emotion = null;
        if (cursor != null && cursor.getCount() > 0) {
            emotion = new EmotionBean();
            // Each row overwrites the fields, so if several rows share the id the last one wins;
            // id_index and orders are left unset.
            while (cursor.moveToNext()) {
                emotion.id = cursor.getString(cursor.getColumnIndex("id"));
                emotion.tag = cursor.getString(cursor.getColumnIndex("tag"));
                emotion.url = cursor.getString(cursor.getColumnIndex("url"));
                emotion.static_url = cursor.getString(cursor.getColumnIndex("static_url"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return emotion;
    }

    public void clearEmoji() {
        Logu.d("isOpen=" + (db != null && db.isOpen()));
        if (db == null || !db.isOpen()) return;
        Logu.e("======>");
        // Dropping and recreating both tables empties them; the recreated shapes must match
        // DBHelper.onCreate and the 3- and 7-value positional inserts above.
        db.execSQL("drop table if exists emotion_package");
        db.execSQL("drop table if exists emotion_info");
        //add sticker
        db.execSQL("create table if not exists emotion_package(package_id int primary key not null,version int,name text);");
        db.execSQL("create table if not exists emotion_info(id_index text primary key not null,id text,package_id int,tag text,url text,orders int,static_url text);");

    }
}
