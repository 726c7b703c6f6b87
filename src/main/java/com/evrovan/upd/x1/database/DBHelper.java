/*
 * Creates and migrates the app's SQLite database file through the Android SQLiteOpenHelper
 * lifecycle. getDbHelper lazily builds one process-wide instance. Its constructor opens the
 * database at once, which makes the framework call onCreate on a fresh install, or onUpgrade when
 * the version stored in the file is below DB_VERSION. onCreate builds each of its tables in its
 * latest shape and marks the install as new in LocalVariable. onUpgrade replays, in order, every
 * schema step after the stored version by falling through a switch. A schema change therefore
 * normally needs an edit in onCreate for fresh installs and a new case in onUpgrade, with a
 * DB_VERSION bump, for existing ones.
 */
package com.evrovan.upd.x1.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.utils.LocalVariable;

import java.io.File;

/**
 * sqlite helper
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";
    /**
     * File name passed to the framework helper, which resolves it inside the app's databases
     * directory.
     */
    private static final String DB_NAME = "x1.db";
    /**
     * Stored in the database file by the framework; raising it makes the next open call onUpgrade
     * with the old stored value. It equals the highest case handled in onUpgrade (49), so the
     * fall-through there ends exactly at this version.
     */
    private static final int DB_VERSION = 49;

    private static String DB_PATH = null;
    static {
        // Runs once at class load, so AppContext must already hold a context before DBHelper is
        // first touched. It turns the files directory into its sibling databases directory by text
        // replacement, for example a path ending in /files becomes one ending in /databases/ with
        // a trailing separator.
        DB_PATH = AppContext.getContext().getFilesDir().getAbsolutePath().replace("files", "databases") + File.separator;
    }

    /**
     * volatile lets the double-checked locking below publish a fully constructed helper to other
     * threads.
     */
    private static volatile DBHelper instance = null;

    /**
     * Only the context given on the very first call is used; every later call returns the same
     * helper and ignores its argument.
     */
    public static DBHelper getDbHelper(Context context ) {
        // The first check avoids taking the lock once the helper exists; the second, inside the
        // lock, stops two racing threads from both constructing one.
        if (null == instance) {
            synchronized (DBHelper.class) {
                if (null == instance) {
                    instance = new DBHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Opening a writable database here means onCreate or onUpgrade runs on whichever thread first
     * calls getDbHelper, and any SQL error in them is thrown from that call.
     */
    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Write-ahead logging on API 11 and later lets readers run alongside one writer; older
        // devices keep the default rollback journal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getWritableDatabase().enableWriteAheadLogging();
    }

    /**
     * The framework calls this once, inside its own transaction, when the file has no stored
     * version yet, so a failing statement rolls back the whole creation.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Latest chat_info shape, already holding the columns that upgrade steps 32, 38, 46 and 48
        // add one by one. SQLite does not enforce varchar lengths, and a declared type such as
        // long only sets column affinity, so any value fits.
        db.execSQL("create table if not exists chat_info (chatid  varchar(50) primary key not null,userid varchar(20),length integer," +
                "chattype varchar(20),insertstamp long,servicestamp long,loginuserid varchar(20),chatsendflag integer,chaturl varchar(200)," +
                "chaticon varchar(100),chatname varchar(200),chatdate varchar(20),chattime varchar(30),chat_type varchar(20)," +
                "content_type varchar(20),notice_type varchar(20),readflag integer,iscommsg integer,familyid varchar(20)," +
                "content varchar(200), ext text,image_id text,small_url text,large_url text,width long,height long,image_size long," +
                "emotion_id text,emotion_tag varchar(20),emotion_url text,to_id text,chatStyle integer,video_id text,video_url text," +
                "video_cover_url text,video_size integer,video_length integer,message_type integer" +
                ");");
        // Keyed by chatid, so writing a row with an existing chatid conflicts with or replaces the
        // earlier one.
        db.execSQL("create table if not exists chat_collection_info (chatid  varchar(50) primary key not null,userid varchar(20),length integer," +
                "chattype varchar(20),insertstamp long,servicestamp long,loginuserid varchar(20)," +
                "chaturl varchar(200),chaticon varchar(100),chatname varchar(200),familyid varchar(20)," +
                "collectionflag inteter,tag varchar(50),content varchar(200)" +
                ");");

        // One row per userid; recovery is present here and is added by upgrade step 31 on older
        // files.
        db.execSQL("create table if not exists position_info (userid varchar(20)  primary key not null,familyid varchar(20),loginuserid varchar(20)," +
                "chaticon varchar(100),chatname varchar(200),insertstamp long,servicestamp long,range integer,distance integer," +
                "longitude varchar(20),latitude varchar(20),updatedate varchar(20),isonline varchar(2),recovery integer" +
                ");");

        // Latest feedback_info shape; on upgraded files this comes from the recreate in step 31
        // plus the columns added in steps 41, 47 and 49.
        db.execSQL("create table if not exists feedback_info (id varchar(200) primary key not null,userid varchar(20) ,familyid varchar(20) ,username varchar(100)," +
                "usericon varchar(200),insertstamp long,servicestamp long,chat_type varchar(50),length inteter,content_type varchar(10),content varchar(300), " +
                "send_to_userid varchar(20),large_url varchar(20),small_url varchar(20),audio_url varchar(20),sendflag integer," +
                "readflag integer,tuwen_title text,tuwen_time long,link_url text,previewed integer,source integer," +
                "iscommsg integer,pushContentType text" +
                ");");
        // Same statement as upgrade step 28; execSQL takes one statement, so the missing trailing
        // semicolon makes no difference.
        db.execSQL("create table if not exists apply_info (applybind_id varchar(20)  primary key not null,chat_type varchar(20),content varchar(500),familyid varchar(20)" +
                        ",from_user_id varchar(20)" +
                        ",from_user_name varchar(500)" +
                        ",from_user_photo varchar(500)" +
                        ",notice_type varchar(500)" +
                        ",role_name varchar(500)" +
                        ",stamp long" +
                        ",agree integer" +
                        ",userid varchar(20)" +
                        ")"
        );
        // _id is declared with no type, so SQLite gives it no affinity and stores each value
        // exactly as bound.
        db.execSQL("create table if not exists fence (_id,longitude text,latitude text,range text," +
                "name text,address text,caption text,snapshot text,tag text" +
                ");");
        // Here _id is the primary key, so a second contact with the same _id is rejected; on
        // upgraded files _id arrives through ALTER TABLE in step 38, which cannot add a key, so
        // that uniqueness holds only on fresh installs. shortnumf and shortnums have no declared
        // type.
        db.execSQL("create table if not exists contact (_id long,roleName text,phone text,ring text,idx text,amrUrl text," +
                "timoId text,synced integer,photo text,shortnumf,shortnums,gender integer,contact_type integer," +
                "created_at long,name text,role_type int,portrait_url text,portrait_id text," +
                "auto_answer int,primary key (_id));");
        // No primary key, so the same entry can be inserted any number of times.
        db.execSQL("create table if not exists recent (_id text,roleName text,phone text,_in text,stamp text,time text,timoId text," +
                "photo text,location text);");

        // The composite key (userid, _id) lets one album be stored once per user, and different
        // users can each hold it.
        db.execSQL("create table if not exists download_album(_id varchar(200)," +
                        "userid varchar(20),title text,intro text,cover_url_small text,cover_url_middle text," +
                        "cover_url_large text,last_uptrack_at INTEGER,tracks_count INTEGER,tags text," +
                        "primary key(userid,_id)" +
                        ");"
        );
        // Keyed like download_album, so a track row is per user; download_progress is REAL so it
        // can hold a fraction.
        db.execSQL("create table if not exists download_track(_id varchar(200)," +
                "userid varchar(20),albumId integer,title text,cover_url_small text,cover_url_middle text," +
                "cover_url_large text,play_url_32 text,play_size_32 INTEGER,play_url_64 text," +
                "play_size_64 integer,duration integer,created_at integer,src text,download_path text,download_status integer," +
                "download_end integer,download_progress REAL,primary key(userid,_id)" +
                ");");
        // One row per notice_id; feed_type is also added by upgrade step 37 on older files.
        db.execSQL("create table if not exists  timeline_comment_list( notice_id text primary key not null"
                + ",comment_id long "
                + ",feed_id long "
                + ",notice_type text"
                + ",content text"
                + ",family_id text"
                + ",stamp long"
                + ",user_id long"
                + ",head_url text"
                + ",name text"
                + ",role_name text"
                + ",isread integer"
                + ",sender_id long"
                + ",reply_id long"
                + ",reply_name text"
                + ",reply_head text"
                + ",extra text"
                + ",imgs text"
                + ",feed_type integer"
                + ");");
        // An integer primary key becomes the rowid, so feed_id values are the table's row
        // identities.
        db.execSQL("create table if not exists  timeline_feed( feed_id integer primary key not null"
                + ",type integer"
                + ",feed_type integer"
                + ",desc text"
                + ",create_time long"
                + ",user_id long"
                + ",name text"
                + ",role_name text"
                + ",head text"
                + ",send_succ integer"
                + ",upload_num integer"
                + ");");
        // AUTOINCREMENT keeps the generated id from ever reusing the value of a deleted row.
        db.execSQL("create table if not exists  timeline_pics_feed( id integer primary key autoincrement"
                + ",feed_id integer"
                + ",tiny_icon text"
                + ",small_icon text"
                + ",big_icon text"
                + ",original_icon text"
                + ",pic_path text"
                + ",width double"
                + ",height double"
                + ",send_succ integer"
                + ",upload_num integer"
                + ",stamp integer"
                + ",video_url text"
                + ",video_local text"
                + ",video_length integer"
                + ");");
        // Keyed by like_id, with feed_id linking a like to its timeline_feed row.
        db.execSQL("create table if not exists timeline_like_list( like_id long primary key not null"
                + ", feed_id long"
                + ",user_id long"
                + ",user_head text"
                + ",send_succ integer"
                + ",upload_num integer"
                + ");");
        // Keyed by comment_id; feed_id links the comment to its feed and the reply_* columns
        // describe the user being answered.
        db.execSQL("create table if not exists timeline_comment_table( comment_id long primary key not null"
                + ", feed_id long"
                + ",create_time long"
                + ",user_id long"
                + ",user_name text"
                + ",user_role_name text"
                + ",user_head text"
                + ",reply_id long"
                + ",reply_name text"
                + ",reply_role_name text"
                + ",reply_head text"
                + ",comment text"
                + ",send_succ integer"
                + ",upload_num integer"
                + ");");
        // Keyed by comment_id, so one row at most exists for each comment.
        db.execSQL("create table if not exists timeline_comment_del( comment_id long primary key not null"
                + ", feed_id long"
                + ",user_id long"
                + ",send_succ integer"
                + ",upload_num integer"
                + ");");
        // Keyed by feed_id, so one row at most exists for each feed.
        db.execSQL("create table if not exists timeline_feed_del( feed_id long primary key not null"
                + ", user_id long"
                + ",send_succ integer"
                + ",upload_num integer"
                + ");");
        // The composite key gives one session row per chat and type for each logged-in user, so
        // writes keyed on all three address a single row.
        db.execSQL("create table if not exists session(fromid text,chat_id text,loginuserid text,unreadnum integer,stamp long," +
                "content text,type integer,sendstate integer,chattype integer,members text," +
                "chat_data_id text," +
                "primary key(chat_id,type,loginuserid)" +
                ");");
        // chatid is the key, so each collected chat item appears once.
        db.execSQL("create table if not exists chat_collect(chatid text primary key not null," +
                "id long,userId long,fromId long,fromName text,fromHead text,tag text,favorUrl text," +
                "type int,voiceLength int,createdAt long,postflag int,localUrlForVoice text);");

        //add sticker
        db.execSQL("create table if not exists emotion_package(package_id int primary key not null,version int,name text);");
        // id_index is the key that EmotionDao's replace into statements rely on, and the column
        // order must stay id_index, id, package_id, tag, url, orders, static_url because those
        // inserts bind values by position.
        db.execSQL("create table if not exists emotion_info(id_index text primary key not null,id text,package_id int,tag text,url text,orders int,static_url text);");

        //add time query_charge
        db.execSQL("create table if not exists query_charge(id integer primary key autoincrement,user_id text,baby_id text,content text,type integer,query_type integer,stamp long,overtime text);");

        // AUTOINCREMENT id, so every stored message gets a fresh, never-reused id.
        db.execSQL("create table if not exists smsboxinfo(id integer primary key autoincrement,user_id text,baby_id text,content text,stamp long,phone text);");

        // Set only on creation, never during an upgrade, so an upgraded install keeps whatever
        // these flags held before.
        LocalVariable.getInstance().setNewInstall(true);
        LocalVariable.getInstance().setAppIntallTimeStamp(System.currentTimeMillis());
    }

    /**
     * The framework calls this only when the stored version is lower than DB_VERSION, again inside
     * one transaction.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Switching on oldVersion + 1 starts at the first step the file lacks, and since no case
        // breaks, control falls through every later case to the end. Example: a file at version 45
        // enters case 46 and runs 46, 47, 48 and 49; a file below 27 matches no case and goes
        // straight to default, so nothing runs.
        switch (oldVersion + 1) {
            // Adds apply_info in the same shape onCreate uses.
            case 28:
                db.execSQL("create table if not exists apply_info (applybind_id varchar(20)  primary key not null,chat_type varchar(20),content varchar(500),familyid varchar(20)" +
                        ",from_user_id varchar(20)" +
                        ",from_user_name varchar(500)" +
                        ",from_user_photo varchar(500)" +
                        ",notice_type varchar(500)" +
                        ",role_name varchar(500)" +
                        ",stamp long" +
                        ",agree integer" +
                        ",userid varchar(20)" +
                        ")"
                );
            // Early fence shape; caption is added by step 30 and snapshot and tag by step 32.
            case 29:
                db.execSQL("create table if not exists fence (_id,longitude text,latitude text,range text," +
                        "name text,address text" +
                        ");");
            case 30:
                // ADD COLUMN fails if the column already exists, so each ALTER here relies on its
                // step running exactly once per file.
                db.execSQL("alter table fence add column caption text;");
            case 31:
                // Dropping and recreating discards every stored feedback row; the recreated table
                // lacks tuwen_*, link_url, previewed, source and pushContentType, which steps 41,
                // 47 and 49 add.
                db.execSQL("drop table if exists feedback_info");
                db.execSQL("create table if not exists feedback_info (id varchar(200) primary key not null,userid varchar(20) ,familyid varchar(20) ,username varchar(100)," +
                        "usericon varchar(200),insertstamp long,servicestamp long,chat_type varchar(50),length inteter,content_type varchar(10),content varchar(300), " +
                        "send_to_userid varchar(20),large_url varchar(20),small_url varchar(20),audio_url varchar(20),sendflag integer," +
                        "readflag integer," +
                        "iscommsg integer" +
                        ");");

                // Existing position rows read null in recovery until written.
                db.execSQL("alter table position_info add column recovery integer;");
            case 32:
                // Early recent shape; location is added in step 39.
                db.execSQL("create table if not exists recent (_id text,roleName text,phone text,_in text,stamp text,time text,timoId text," +
                        "photo text);");
                // profile_history and step_history are created here and exist only on files that
                // passed through this step.
                db.execSQL("create table if not exists profile_history (height integer,weight integer,stamp long,bmi text,timoId text);");
                db.execSQL("create table if not exists step_history (userid text,target integer,step integer,reached integer,need_upload integer,stamp long," +
                        "primary key (userid,stamp));");

                db.execSQL("alter table chat_info add column ext text;");
                db.execSQL("alter table fence add column snapshot text;");
                db.execSQL("alter table fence add column tag text;");
                // Early contact shape with no _id; if contact already exists this is a no-op, and
                // the ALTERs in steps 33 and 38 still run against it.
                db.execSQL("create table if not exists contact (roleName text,phone text,ring text,idx text,amrUrl text," +
                        "timoId text,synced integer,photo text);");
            case 33:
                // Gives shortnumf and shortnums a text type here, where onCreate leaves them
                // untyped.
                db.execSQL("alter table contact add column shortnumf text;");
                db.execSQL("alter table contact add column shortnums text;");
            case 34:
                // Same download table definitions as onCreate.
                db.execSQL("create table if not exists download_album(_id varchar(200)," +
                        "userid varchar(20),title text,intro text,cover_url_small text,cover_url_middle text," +
                        "cover_url_large text,last_uptrack_at INTEGER,tracks_count INTEGER,tags text," +
                        "primary key(userid,_id)" +
                        ");"
                );
                db.execSQL("create table if not exists download_track(_id varchar(200)," +
                        "userid varchar(20),albumId integer,title text,cover_url_small text,cover_url_middle text," +
                        "cover_url_large text,play_url_32 text,play_size_32 INTEGER,play_url_64 text," +
                        "play_size_64 integer,duration integer,created_at integer,src text,download_path text,download_status integer," +
                        "download_end integer,download_progress REAL,primary key(userid,_id)" +
                        ");");

            case 35:
                // Early shape without feed_type, which step 37 adds.
                db.execSQL("create table if not exists  timeline_comment_list( notice_id text primary key not null"
                        + ",comment_id long "
                        + ",feed_id long "
                        + ",notice_type text"
                        + ",content text"
                        + ",family_id text"
                        + ",stamp long"
                        + ",user_id long"
                        + ",head_url text"
                        + ",name text"
                        + ",role_name text"
                        + ",isread integer"
                        + ",sender_id long"
                        + ",reply_id long"
                        + ",reply_name text"
                        + ",reply_head text"
                        + ",extra text"
                        + ",imgs text"
                        + ");");
            case 36:
                // Creates the timeline tables; timeline_pics_feed lacks the three video columns
                // that step 37 adds.
                db.execSQL("create table if not exists  timeline_feed( feed_id integer primary key not null"
                        + ",type integer"
                        + ",feed_type integer"
                        + ",desc text"
                        + ",create_time long"
                        + ",user_id long"
                        + ",name text"
                        + ",role_name text"
                        + ",head text"
                        + ",send_succ integer"
                        + ",upload_num integer"
                        + ");");
                db.execSQL("create table if not exists  timeline_pics_feed( id integer primary key autoincrement"
                        + ",feed_id integer"
                        + ",tiny_icon text"
                        + ",small_icon text"
                        + ",big_icon text"
                        + ",original_icon text"
                        + ",pic_path text"
                        + ",width double"
                        + ",height double"
                        + ",send_succ integer"
                        + ",upload_num integer"
                        + ",stamp integer"
                        + ");");
                db.execSQL("create table if not exists timeline_like_list( like_id long primary key not null"
                        + ", feed_id long"
                        + ",user_id long"
                        + ",user_head text"
                        + ",send_succ integer"
                        + ",upload_num integer"
                        + ");");
                db.execSQL("create table if not exists timeline_comment_table( comment_id long primary key not null"
                        + ", feed_id long"
                        + ",create_time long"
                        + ",user_id long"
                        + ",user_name text"
                        + ",user_role_name text"
                        + ",user_head text"
                        + ",reply_id long"
                        + ",reply_name text"
                        + ",reply_role_name text"
                        + ",reply_head text"
                        + ",comment text"
                        + ",send_succ integer"
                        + ",upload_num integer"
                        + ");");
                db.execSQL("create table if not exists timeline_comment_del( comment_id long primary key not null"
                        + ", feed_id long"
                        + ",user_id long"
                        + ",send_succ integer"
                        + ",upload_num integer"
                        + ");");
                db.execSQL("create table if not exists timeline_feed_del( feed_id long primary key not null"
                        + ", user_id long"
                        + ",send_succ integer"
                        + ",upload_num integer"
                        + ");");
            case 37:
                // Rows that existed before this step read null in every newly added column.
                db.execSQL("alter table timeline_pics_feed add column video_url text;");
                db.execSQL("alter table timeline_pics_feed add column video_local text;");
                db.execSQL("alter table timeline_pics_feed add column video_length integer;");
                db.execSQL("alter table timeline_comment_list add column feed_type integer;");

            case 38:
                // Adds image, emotion, recipient and style columns to chat_info; chatStyle gets
                // default 0 so existing rows read 0 rather than null.
                db.execSQL("alter table chat_info add column image_id text");
                db.execSQL("alter table chat_info add column small_url text");
                db.execSQL("alter table chat_info add column large_url text");
                db.execSQL("alter table chat_info add column width long");
                db.execSQL("alter table chat_info add column height long");
                db.execSQL("alter table chat_info add column image_size long");
                db.execSQL("alter table chat_info add column emotion_id text");
                db.execSQL("alter table chat_info add column emotion_tag varchar(20)");
                db.execSQL("alter table chat_info add column emotion_url text");
                db.execSQL("alter table chat_info add column to_id text");
                db.execSQL("alter table chat_info add column chatStyle integer default 0");
                // Early session shape without chat_data_id, which step 42 adds.
                db.execSQL("create table if not exists session(fromid text,chat_id text,loginuserid text,unreadnum integer,stamp long," +
                        "content text,type integer,sendstate integer,chattype integer,members text," +
                        "primary key(chat_id,type,loginuserid)" +
                        ");");
                // Added columns can carry no key, so on upgraded files contact has no primary key
                // on _id, unlike a fresh install.
                db.execSQL("alter table contact add column _id long;");
                db.execSQL("alter table contact add column created_at long;");
                db.execSQL("alter table contact add column contact_type integer;");
                db.execSQL("alter table contact add column gender integer;");
                db.execSQL("alter table contact add column name text;");
                db.execSQL("alter table contact add column role_type integer;");
                db.execSQL("alter table contact add column portrait_url text;");
                db.execSQL("alter table contact add column portrait_id text;");

                // Same chat_collect definition as onCreate.
                db.execSQL("create table if not exists chat_collect(chatid text primary key not null," +
                        "id long,userId long,fromId long,fromName text," +
                        "fromHead text,tag text,favorUrl text," +
                        "type int,voiceLength int,createdAt long,postflag int,localUrlForVoice text);");
                //add sticker
                db.execSQL("create table if not exists emotion_package(package_id int primary key not null,version int,name text);");
                // Early emotion_info shape without static_url, which step 43 adds.
                db.execSQL("create table if not exists emotion_info(id_index text primary key not null,id text,package_id int,tag text,url text,orders int);");

            case 39:
                //add location
                db.execSQL("alter table recent add column location text;");
            case 40:
                //add time query_charge
                db.execSQL("create table if not exists query_charge(id integer primary key autoincrement,user_id text,baby_id text,content text,type integer,query_type integer,stamp long,overtime text);");
            case 41:
                // Adds the tuwen, link and preview columns that the step 31 recreate left out.
                db.execSQL("alter table feedback_info add column tuwen_title text;");
                db.execSQL("alter table feedback_info add column tuwen_time long;");
                db.execSQL("alter table feedback_info add column link_url text;");
                db.execSQL("alter table feedback_info add column previewed integer;");
            case 42:
                // Existing session rows read null in chat_data_id.
                db.execSQL("alter table session add column chat_data_id text;");
            case 43:
                //add sticker static_url column
                db.execSQL("alter table emotion_info add column static_url text;");
            case 44:
                // add smsboxinfo table
                db.execSQL("create table if not exists smsboxinfo(id integer primary key autoincrement,user_id text,baby_id text,content text,stamp long,phone text);");
            case 45:
                // add contact auto_answer column
                db.execSQL("alter table contact add column auto_answer int");
            case 46:
                // add video column
                db.execSQL("alter table chat_info add column video_id text");
                db.execSQL("alter table chat_info add column video_url text");
                db.execSQL("alter table chat_info add column video_cover_url text");
                db.execSQL("alter table chat_info add column video_size integer");
                db.execSQL("alter table chat_info add column video_length integer");
            case 47:
                // Rows that already exist read null in source.
                db.execSQL("alter table feedback_info add column source integer;");
            case 48:
                // add message_type column
                db.execSQL("alter table chat_info add column message_type integer;");
            case 49:
                // Reached from stored version 48 or by falling through; this last step matches
                // DB_VERSION 49.
                db.execSQL("alter table feedback_info add column pushContentType text;");
            // Ends the fall-through; also the only branch taken for stored versions below 27,
            // where no step runs.
            default:

        }

    }
}
