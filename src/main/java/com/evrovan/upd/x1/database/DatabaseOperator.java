/*
 * Keeps one shared gateway to the app's SQLite database. A lazily created singleton holds a
 * DBHelper obtained from the application context, and four generic helpers (insertData,
 * deleteData, updateData and fetchDataByCondition) wrap the SQLiteDatabase calls. The class also
 * carries the schema as SQL string constants, plus column-name constants that the table-specific
 * methods use to build ContentValues and selection strings. Those methods cover chat messages,
 * member positions, collected chats and apply requests. Each one maps a bean to ContentValues, or
 * walks a cursor back into beans by column index, so a columns array and the indexes read from it
 * must always change together.
 */
package com.evrovan.upd.x1.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.bean.RemoveOrApplyRequestBean;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;

/**
 * 数据库操作类
 */
public class DatabaseOperator {
    /**
     * Tag passed to LogUtil by every log call in this class except the error log in
     * fetchDataByCondition, which uses its own tag text.
     */
    public static final String MY_TAG = "DatabaseOperator";

    /**
     * Declared volatile so that the double-checked locking in getInstance cannot hand another
     * thread a reference to an operator whose constructor has not finished.
     */
    private static volatile DatabaseOperator instance = null;
    /**
     * Set by openDatabase and then reused by every insert, delete, update and query. It stays null
     * if the first open threw, and a later openDatabase call retries while it is still null.
     */
    private DBHelper myDatabaseHelper = null;

    public static Cursor cursor;

    // User Table

    public static final String SQL_CREATE_USER_TABLE = "create table if not exists user_info (_id integer primary key autoincrement not null, userid " +
            " varchar(50) not null,username  varchar(50) ,role  varchar(10) ,birth  varchar(20) ,familyid varchar(20));";
    public static final String TABLE_USER = "user_info";
    public static final String SQL_DEL_USER_TABLE = "drop table if exists user_info";

    // Chat collection Table

    public static final String SQL_CREATE_CHATCOLLECTION_TABLE = "create table if not exists chat_collection_info (chatid  varchar(50) primary key not null,userid varchar(20),length integer,chattype varchar(20),insertstamp long,servicestamp long,loginuserid varchar(20),chaturl varchar(200),chaticon varchar(100),chatname varchar(200),familyid varchar(20),collectionflag inteter,tag varchar(50),content varchar(200));";
    /**
     * The collectionflag column is declared with the type name inteter. SQLite accepts any type
     * name, and because this one contains INT the column gets integer affinity.
     */
    public static final String TABLE_CHAT_COLLECTION = "chat_collection_info";
    public static final String SQL_DEL_CHATCOLLECTION_TABLE = "drop table if exists chat_collection_info";

    // Chat Table

    public static final String SQL_CREATE_CHAT_TABLE = "create table if not exists chat_info (chatid  varchar(50) primary key not null,userid varchar(20),length integer," +
            "chattype varchar(20),insertstamp long,servicestamp long,loginuserid varchar(20),chatsendflag integer,chaturl varchar(200),chaticon " +
            "varchar(100),chatname varchar(200),chatdate varchar(20),chattime varchar(30),chat_type varchar(20),content_type varchar(20),notice_type " +
            "varchar(20),readflag integer,iscommsg integer,familyid varchar(20),content varchar(200), ext text,image_id text,small_url text,large_url text," +
            "width long,height long,image_size long,emotion_id text,emotion_tag varchar(20),emotion_url text,to_id text,chatStyle integer,video_id text,video_url text,video_cover_url text,"
            + "video_size integer,video_length integer,message_type integer);";
    /**
     * Each ALTER statement in this group adds one column that SQL_CREATE_CHAT_TABLE already
     * declares. SQLite rejects ADD COLUMN for a column that already exists, so these statements
     * only succeed on a chat_info table built without that column. A table made by the full create
     * statement already has all of them.
     */
    public static final String SQL_ALTER_CHAT_TABLE_ADD_CHATTYPE = "alter table chat_info add column chatStyle integer default 0";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_EMOTION_TAG = "alter table chat_info add column emotion_tag varchar(20)";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_TO_ID = "alter table chat_info add column to_id text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_IMAGEID = "alter table chat_info add column image_id text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_SMALL_URL = "alter table chat_info add column small_url text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_LARGE_URL = "alter table chat_info add column large_url text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_WIDTH = "alter table chat_info add column width long";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_HEIGHT = "alter table chat_info add column height long";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_IMAGE_SIZE = "alter table chat_info add column image_size long";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_EMOTION_ID = "alter table chat_info add column emotion_id text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_EMOTION_URL = "alter table chat_info add column emotion_url text";

    public static final String SQL_ALTER_CHAT_TABLE_ADD_VIDEO_ID = "alter table chat_info add column video_id text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_VIDEO_URL = "alter table chat_info add column video_url text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_VIDEO_COVER_URL = "alter table chat_info add column video_cover_url text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_VIDEO_SIZE = "alter table chat_info add column video_size integer";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_VIDEO_LENGTH = "alter table chat_info add column video_length integer";
    public static final String SQL_ALTER_CHAT_TABLE = "alter table chat_info add column ext text;";
    public static final String SQL_ALTER_TABLE_CHAT_48_1 = "alter table chat_info add column message_type integer;";

    /**
     * Table written by insertChat and updateChat, read by queryChatVoice and cleared by
     * deleteAllChat and delOtherChat. Its primary key is chatid, so two messages can never share
     * an id.
     */
    public static final String TABLE_CHAT = "chat_info";
    public static final String SQL_DEL_CHAT_TABLE = "drop table if exists chat_info";

    // Apply Table

    public static final String SQL_CREATE_APPLY_TABLE = "create table if not exists apply_info (applybind_id varchar(20)  primary key not null,chat_type varchar(20),content " +
            "varchar(500),familyid varchar(20),from_user_id varchar(20),from_user_name varchar(500),from_user_photo varchar(500),notice_type varchar(500),role_name " +
            "varchar(500),stamp long,agree integer,userid varchar(20))";
    /**
     * Keyed by applybind_id. insertApply deletes any row with the same key before inserting,
     * because a second plain insert with that key would break the primary key constraint and add
     * nothing.
     */
    public static final String TABLE_APPLY = "apply_info";

    public static final String SQL_DEL_APPLY_TABLE = "drop table if exists apply_info";

    // Position Table

    public static final String SQL_CREATE_POSITION_TABLE = "create table if not exists position_info (userid varchar(20)  primary key not null,familyid varchar(20),loginuserid varchar(20),chaticon varchar(100)," +
            "chatname varchar(200),insertstamp long,servicestamp long,range integer,distance integer,longitude varchar(20),latitude varchar(20),updatedate varchar(20),isonline varchar(2),recovery integer);";
    /**
     * The recovery column is already in SQL_CREATE_POSITION_TABLE. insertPosition and updatePoi
     * write it, and queryPoiCol reads it back at cursor index 12.
     */
    public static final String SQL_ALTER_POSITION_TABLE = "alter table position_info add column recovery integer;";

    /**
     * position_info is keyed by userid alone, so it holds one row per member whatever the family
     * or login user. queryPoiCol still filters by loginuserid and familyid, but ifhavePoiInfo
     * matches on userid only.
     */
    public static final String TABLE_POSITION = "position_info";
    public static final String SQL_DEL_POSITION_TABLE = "drop table if exists position_info";

    // Fence Table

    public static final String SQL_CREATE_FENCE_TABLE = "create table if not exists fence (_id,longitude text,latitude text,range text,name text,address text,caption text,snapshot text,tag text);";
    /**
     * This fence variant lacks caption, snapshot and tag, which the three fence ALTER statements
     * below add one at a time. The _id column has no declared type, which SQLite allows; such a
     * column stores values as given, without conversion.
     */
    public static final String SQL_CREATE_FENCE_TABLE_NO_CAPTION = "create table if not exists fence (_id,longitude text,latitude text,range text,name text,address text);";
    public static final String SQL_ALTER_FENCE_TABLE = "alter table fence add column caption text;";
    public static final String SQL_ALTER_FENCE_TABLE_32_1 = "alter table fence add column snapshot text;";
    public static final String SQL_ALTER_FENCE_TABLE_32_2 = "alter table fence add column tag text;";

    // 意见反馈

    public static final String SQL_CREATE_FEEDBACK_TABLE = "create table if not exists feedback_info (id" +
            " varchar(200) primary key not null,userid varchar(20) ,familyid varchar(20) ,username varchar(100)," +
            "usericon varchar(200),insertstamp long,servicestamp long,chat_type varchar(50),length " +
            "inteter,content_type varchar(10),content varchar(300), send_to_userid " +
            "varchar(20),large_url varchar(20),small_url varchar(20)," +
            "audio_url varchar(20),sendflag integer,readflag integer," +
            "tuwen_title text,tuwen_time long,link_url text,previewed integer,source integer,iscommsg integer,pushContentType text);";

    /**
     * This feedback variant lacks tuwen_title, tuwen_time, link_url, previewed, source and
     * pushContentType. The six feedback ALTER statements below add exactly those columns. Like the
     * full statement, it declares length as inteter, which gets integer affinity.
     */
    public static final String SQL_CREATE_FEEDBACK_TABLE_NOTUWEN = "create table if not exists feedback_info (id" +
            " varchar(200) primary key not null,userid varchar(20) ,familyid varchar(20) ,username varchar(100)," +
            "usericon varchar(200),insertstamp long,servicestamp long,chat_type varchar(50),length " +
            "inteter,content_type varchar(10),content varchar(300), send_to_userid " +
            "varchar(20),large_url varchar(20),small_url varchar(20)," +
            "audio_url varchar(20),sendflag integer,readflag integer,iscommsg integer);";

    public static final String SQL_ALTER_TABLE_FEEDBACK_41_1 = "alter table feedback_info add column tuwen_title text;";
    public static final String SQL_ALTER_TABLE_FEEDBACK_41_2 = "alter table feedback_info add column tuwen_time long;";
    public static final String SQL_ALTER_TABLE_FEEDBACK_41_3 = "alter table feedback_info add column link_url text;";
    public static final String SQL_ALTER_TABLE_FEEDBACK_41_4 = "alter table feedback_info add column previewed integer;";
    public static final String SQL_ALTER_TABLE_FEEDBACK_47_1 = "alter table feedback_info add column source integer;";
    public static final String SQL_ALTER_TABLE_FEEDBACK_49_1 = "alter table feedback_info add column pushContentType text;";
    public static final String TABLE_FEEDBACK = "feedback_info";
    public static final String SQL_DEL_FEEDBACK_TABLE = "drop table if exists feedback_info";

    //聊天收藏表
    public static final String SQL_CREATE_CHAT_COLLECT_INFO = "create table if not exists chat_collect(chatid text primary key not null,id long,userId long," +
            "fromId long,fromName text,fromHead text,tag text,favorUrl text,type int,voiceLength int,createdAt long,postflag int,localUrlForVoice text);";

    /**
     * Same statement text as SQL_CREATE_CHAT_COLLECT_INFO. Because of if not exists, running
     * either one on an existing chat_collect table leaves it unchanged.
     */
    public static final String SQL_CREATE_CHAT_COLLECT_INFO_35 = "create table if not exists chat_collect(chatid text primary key not null,id long,userId long," +
            "fromId long,fromName text,fromHead text,tag text,favorUrl text,type int,voiceLength int,createdAt long,postflag int,localUrlForVoice text);";

    //圈子表数据
    public static final String SQL_CREATE_FEED_TABLE = "create table if not exists  timeline_feed( feed_id integer primary key not null,type integer,feed_type integer," +
            "desc text,create_time long,user_id long,name text,role_name text,head text,send_succ integer,upload_num integer);";

    //圈子图片数据
    public static final String SQL_CREATE_FEED_PICS_TABLE = "create table if not exists  timeline_pics_feed( id integer primary key autoincrement,feed_id integer," +
            "tiny_icon text,small_icon text,big_icon text,original_icon text,pic_path text,width double,height double,send_succ integer,upload_num integer,stamp integer,video_url text,video_local text,video_length integer);";
    /**
     * This variant lacks video_url, video_local and video_length, which the three
     * SQL_ALTER_FEED_PICS_TABLE_37 statements add. Rows get an autoincrement id, so ids are not
     * reused after deletes.
     */
    public static final String SQL_CREATE_FEED_PICS_TABLE_NO_VIDEO = "create table if not exists  timeline_pics_feed( id integer primary key autoincrement,feed_id integer," +
            "tiny_icon text,small_icon text,big_icon text,original_icon text,pic_path text,width double,height double,send_succ integer,upload_num integer,stamp integer);";
    public static final String SQL_ALTER_FEED_PICS_TABLE_37_1 = "alter table timeline_pics_feed add column video_url text;";
    public static final String SQL_ALTER_FEED_PICS_TABLE_37_2 = "alter table timeline_pics_feed add column video_local text;";
    public static final String SQL_ALTER_FEED_PICS_TABLE_37_3 = "alter table timeline_pics_feed add column video_length integer;";
    //圈子表数据
    public static final String SQL_CREATE_FEED_COMMENT_TABLE = "create table if not exists timeline_comment_table( comment_id long primary key not null, feed_id long," +
            "create_time long,user_id long,user_name text,user_role_name text,user_head text,reply_id long,reply_name text,reply_role_name text,reply_head text,comment text,send_succ integer,upload_num integer);";

    //圈子表数据
    public static final String SQL_CREATE_FEED_LIKE_LIST_TABLE = "create table if not exists timeline_like_list( like_id long primary key not null, feed_id long,user_id long," +
            "user_head text,send_succ integer,upload_num integer);";

    //圈子表数据
    public static final String SQL_CREATE_FEED_DEL_TABLE = "create table if not exists timeline_feed_del( feed_id long primary key not null, user_id long,send_succ integer,upload_num integer);";

    //圈子表数据
    public static final String SQL_CREATE_FEED_COMMENT_DEL_TABLE = "create table if not exists timeline_comment_del( comment_id long primary key not null, feed_id long,user_id long,send_succ integer,upload_num integer);";

    public static final String SQL_CREATE_FEED_COMMENT_LIST_TABLE = "create table if not exists  timeline_comment_list( notice_id text primary key not null,comment_id long ," +
            "feed_id long ,notice_type text,content text,family_id text,stamp long,user_id long,head_url text,name text,role_name text,isread integer,sender_id long,reply_id long," +
            "reply_name text,reply_head text,extra text,imgs text,feed_type integer);";

    /**
     * This variant lacks feed_type, which SQL_CREATE_FEED_COMMENT_LIST_TABLE_37_1 adds to an
     * existing timeline_comment_list table.
     */
    public static final String SQL_CREATE_FEED_COMMENT_LIST_TABLE_NO_VIDEO = "create table if not exists  timeline_comment_list( notice_id text primary key not null,comment_id long ," +
            "feed_id long ,notice_type text,content text,family_id text,stamp long,user_id long,head_url text,name text,role_name text,isread integer,sender_id long,reply_id long," +
            "reply_name text,reply_head text,extra text,imgs text);";
    public static final String SQL_CREATE_FEED_COMMENT_LIST_TABLE_37_1 = "alter table timeline_comment_list add column feed_type integer;";
    /**
     * Each table name here equals the name used in its matching timeline create statement above,
     * so the two must be renamed together.
     */
    public static final String TABLE_FEED_SEND = "timeline_feed";
    public static final String TABLE_FEED_PICS_SEND = "timeline_pics_feed";
    public static final String TABLE_FEED_COMMENT_TABLE = "timeline_comment_table";
    public static final String TABLE_FEED_LIKE_LIST = "timeline_like_list";
    public static final String TABLE_FEED_DEL = "timeline_feed_del";
    public static final String TABLE_FEED_COMMENT_DEL = "timeline_comment_del";
    public static final String TABLE_FEED_COMMENT_LIST = "timeline_comment_list";

    // 智能护理

    public static final String SQL_CREATE_STEP_HISTORY_TABLE = "create table if not exists step_history (userid text,target integer,step integer," +
            "reached integer,need_upload integer,stamp long,primary key (userid,stamp));";

    // 生长发育

    public static final String SQL_CREATE_PROFILE_HISTORY_TABLE = "create table if not exists profile_history (height integer,weight integer,stamp long," +
            "bmi text,timoId text);";

    // 故事FM

    public static final String SQL_CREATE_STORY_DOWNLOAD_ALBUM = "create table if not exists download_album(_id varchar(200),userid varchar(20),title text," +
            "intro text,cover_url_small text,cover_url_middle text,cover_url_large text,last_uptrack_at INTEGER,tracks_count INTEGER,tags text,primary key(userid,_id));";

    public static final String SQL_CREATE_STORY_DOWNLOAD_TRACK = "create table if not exists download_track(_id varchar(200),userid varchar(20),albumId integer,title text," +
            "cover_url_small text,cover_url_middle text,cover_url_large text,play_url_32 text,play_size_32 INTEGER,play_url_64 text,play_size_64 integer,duration integer,created_at integer," +
            "src text,download_path text,download_status integer,download_end integer,download_progress REAL,primary key(userid,_id));";

    //新的ContactTable
    public static final String SQL_CREATE_CONTACT_TABLE = "create table if not exists contact (_id long,roleName text,phone text,ring text,idx text,amrUrl text,timoId text," +
            "synced integer,photo text,shortnumf,shortnums,gender integer,contact_type integer,created_at long,name text,role_type int,portrait_url text,portrait_id text,auto_answer int,primary key (_id));";

    /**
     * Contact ALTER statements. The full create statement declares shortnumf and shortnums with no
     * type, while these statements add them as text. SQL_ALTER_CONTACT_TABLE_35_1 adds _id without
     * a primary key, because SQLite forbids PRIMARY KEY on ADD COLUMN. Only tables built by the
     * full create statement therefore enforce a unique _id.
     */
    public static final String SQL_ALTER_CONTACT_TABLE_33_1 = "alter table contact add column shortnumf text;";
    public static final String SQL_ALTER_CONTACT_TABLE_33_2 = "alter table contact add column shortnums text;";
    public static final String SQL_ALTER_CONTACT_TABLE_45_1 = "alter table contact add column auto_answer int";
    public static final String SQL_ALTER_CONTACT_TABLE_35_1 = "alter table contact add column _id long;";
    public static final String SQL_ALTER_CONTACT_TABLE_38_1 = "alter table contact add column created_at long;";
    public static final String SQL_ALTER_CONTACT_TABLE_38_2 = "alter table contact add column contact_type integer;";
    public static final String SQL_ALTER_CONTACT_TABLE_38_3 = "alter table contact add column gender integer;";
    public static final String SQL_ALTER_CONTACT_TABLE_38_4 = "alter table contact add column name text;";
    public static final String SQL_ALTER_CONTACT_TABLE_38_5 = "alter table contact add column role_type integer;";
    public static final String SQL_ALTER_CONTACT_TABLE_38_6 = "alter table contact add column portrait_url text;";
    public static final String SQL_ALTER_CONTACT_TABLE_38_7 = "alter table contact add column portrait_id text;";

    //旧的ContactTable
    public static final String SQL_CREATE_CONTACT_TABLE_NO_SHORTNUM = "create table if not exists contact (roleName text,phone text," +
            "ring text,idx text,amrUrl text,timoId text,synced integer,photo text);";

    public static final String TABLE_SMSBOX_INFO = "smsboxinfo";

    /**
     * The autoincrement id gives every SMS record a new row, so repeated content with the same
     * stamp is stored twice rather than replaced.
     */
    public static final String SQL_CREATE_SMSBOX_INFO = "create table if not exists smsboxinfo(id integer primary key autoincrement," +
            "user_id text,baby_id text,content text,stamp long,phone text);";

    /**
     * Like smsboxinfo, this table has no natural key; every insert adds a row under a fresh
     * autoincrement id.
     */
    public static final String SQL_CREATE_QUERY_CHARGE =
            "create table if not exists query_charge(id integer primary key autoincrement,user_id text,baby_id text,content text,type integer," +
                    "query_type integer,stamp long,overtime text);";

    public static final String TABLE_QUERY_CHARGE = "query_charge";

    //Session
    public static final String SQL_CREATE_TABLE_SESSION = "create table if not exists session(fromid text," +
            "chat_id text,loginuserid text,unreadnum integer,stamp long,content text,type integer,sendstate " +
            "integer,chattype integer,members text,chat_data_id text,primary key(chat_id,type,loginuserid));";

    /**
     * This variant lacks chat_data_id, which SQL_ALTER_TABLE_SESSION_42 adds. Both statements key
     * session on (chat_id, type, loginuserid), so a chat id appears at most once per type for each
     * login user.
     */
    public static final String SQL_CREATE_TABLE_SESSION_38 = "create table if not exists session(fromid text," +
            "chat_id text,loginuserid text,unreadnum integer,stamp long,content text,type integer,sendstate " +
            "integer,chattype integer,members text,primary key(chat_id,type,loginuserid));";

    public static final String SQL_ALTER_TABLE_SESSION_42 = "alter table session add column chat_data_id text;";

    //最近联系人表
    public static final String SQL_CREATE_RECENT_TABLE = "create table if not exists recent (_id text,roleName text,phone text,_in text,stamp text,time text,timoId text,photo text,location text);";

    /**
     * The location column is already in SQL_CREATE_RECENT_TABLE, so this only succeeds on a recent
     * table created without it.
     */
    public static final String SQL_ALTER_RECENT_TABLE_ADD_LOCATION = "alter table recent add column location text;";

    /**
     * Same text as SQL_CREATE_EMOTION_PACKAGE. Likewise SQL_CREATE_EMOTION_INFO_35 matches
     * SQL_CREATE_EMOTION_INFO, and both already include static_url, which
     * SQL_ALTER_EMOTION_INFO_43 also adds.
     */
    public static final String SQL_CREATE_EMOTION_PACKAGE_35 = "create table if not exists emotion_package(package_id int primary key not null,version int,name text);";
    //emotion box
    public static final String SQL_CREATE_EMOTION_PACKAGE = "create table if not exists emotion_package(package_id int primary key not null,version int,name text);";
    public static final String SQL_CREATE_EMOTION_INFO_35 = "create table if not exists emotion_info(id_index text primary key not null,id text," +
            "package_id int,tag text,url text,orders int,static_url text);";
    public static final String SQL_CREATE_EMOTION_INFO = "create table if not exists emotion_info(id_index text primary key not null,id text," +
            "package_id int,tag text,url text,orders int,static_url text);";

    public static final String SQL_ALTER_EMOTION_INFO_43 = "alter table emotion_info add column static_url text;";


    /**
     * These column-name constants are shared keys for ContentValues and for selection strings.
     * Some pairs hold the same text, such as NOTICETYPE and NOTICE_TYPE, or USERID and GAMEUSERID.
     * Others look alike but name different columns: CHATTYPE (chattype) and CHAT_TYPE (chat_type)
     * are separate chat_info columns.
     */
    public static final String APPLYBINDID = "applybind_id";
    public static final String CHATTYPE = "chattype";
    public static final String USERID = "userid";
    public static final String URL = "chaturl";
    public static final String ICON = "chaticon";
    public static final String NAME = "chatname";
    public static final String CHATLENGTH = "length";
    public static final String VALIDDAYS = "valid_day";
    public static final String INSERTSTAMP = "insertstamp";
    public static final String SERVICESTAMP = "servicestamp";
    /**
     * The apply_info and timeline tables use this plain stamp column. STAMP below is status_stamp,
     * a different column.
     */
    public static final String APPLYSTAMP = "stamp";
    public static final String LOGINUSERID = "loginuserid";
    public static final String DISTANCE = "distance";
    public static final String PROVIDER = "provider";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String UPDATE = "updatedate";
    public static final String ADDRESS = "address";
    public static final String NOTICETYPE = "notice_type";
    public static final String CONTENT = "content";
    public static final String CONTENT_TYPE = "content_type";
    public static final String CHAT_TYPE = "chat_type";
    public static final String CHATTIME = "chattime";
    public static final String CHATDATE = "chatdate";
    public static final String FAMILYID = "familyid";
    public static final String CHATID = "chatid";
    public static final String COLLECTIONFLAG = "collectionflag";
    public static final String USERROLE = "role";
    public static final String USERNAME = "username";
    public static final String BIRTH = "birth";
    public static final String DEVICEID = "udid";
    public static final String GEO = "geo";
    public static final String RANGE = "range";
    public static final String ISCOMMSG = "iscommsg";
    public static final String AGREE = "agree";
    public static final String EXT = "ext";
    public static final String HALTED = "halted";
    public static final String EXPIRED = "expired";
    public static final String NAME_ADDR = "addr_name";
    public static final String ROLENAME = "role_name";
    public static final String ONLINE = "isonline";
    public static final String CHATSENDFLAG = "chatsendflag";
    public static final String READFLAG = "readflag";
    public static final String TAG = "tag";
    public static final String FROMUSERID = "from_user_id";
    public static final String FROMUSERPHOTO = "from_user_photo";
    public static final String FROMUSERNAME = "from_user_name";
    public static final String NOTICE_TYPE = "notice_type";
    public static final String VERSION = "version";
    public static final String POWER = "status_power";
    public static final String VOLUME = "status_volume";
    public static final String SIBNAL = "status_signal";
    public static final String HAND = "status_hand";
    public static final String STAMP = "status_stamp";
    public static final String BRIGHT = "status_bright";
    //gameinfo
    public static final String GAMEID = "gameid";
    public static final String GAMENAME = "gamename";
    public static final String GAMEUSERID = "userid";
    public static final String GAMEUSERNAME = "username";
    public static final String GAMEUSERICON = "usericon";
    public static final String GAMEONLINE = "online";
    public static final String GAMEEDATE = "game_enddate";
    public static final String GAMESTAMP = "game_stamp";
    public static final String BINDDAY = "bind_day";
    public static final String BINDDATE = "bind_date";
    public static final String VALIDDATE = "valid_date";
    //location
    public static final String ALTITUDE = "altitude";
    public static final String SPEED = "speed";
    public static final String DIRECTION = "direction";
    public static final String COORDINATETYPE = "coordinateType";
    public static final String INDOORBUILDINGID = "indoorBuildingId";
    public static final String INDOORBUILDINGFLOOR = "indoorBuildingFloor";
    public static final String INDOORLOCATIONTYPE = "indoorLocationType";

    public static final String VIDEO_ID = "video_id";
    public static final String VIDEO_URL = "video_url";
    public static final String VIDEO_COVER_URL = "video_cover_url";
    public static final String VIDEO_SIZE = "video_size";
    public static final String VIDEO_LENGTH = "video_length";

    /**
     * 打开数据库对象
     */
    public void openDatabase() {
        // Only the first successful call creates the helper. A failure is logged and swallowed,
        // leaving myDatabaseHelper null, so later operations have no database to reach until an
        // open succeeds.
        try {
            if (myDatabaseHelper == null) {
                myDatabaseHelper = DBHelper.getDbHelper(AppContext.getContext());
                LogUtil.e(MY_TAG, "open Database success");
            }
        } catch (Exception e) {
            LogUtil.e(MY_TAG, "open Database fail", e);
        }
    }

    /**
     * The constructor is private so that getInstance is the only way in, and it opens the database
     * at once.
     */
    private DatabaseOperator() {
        openDatabase();
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check, done while
     * holding the class lock, stops two threads that both saw null from each building an operator.
     */
    public static DatabaseOperator getInstance() {
        if (instance == null) {
            synchronized (DatabaseOperator.class) {
                if (instance == null) {
                    instance = new DatabaseOperator();
                }
            }
        }
        return instance;
    }

    /**
     * 插入数据
     *
     * @param tableName 表名
     * @param values    要插入的数据
     * @return 返回插入所在的行号，可根据该行号查询插入是否成功
     */
    public long insertData(String tableName, ContentValues values) {
        // Stays 0 when the database is not open. SQLiteDatabase.insert itself returns -1 on
        // failure, for example on a duplicate primary key, so callers should treat any value below
        // 1 as not inserted.
        long rowValue = 0;
        // Unlike the other helpers, this method has no try/catch, so an exception from
        // getWritableDatabase reaches the caller.
        SQLiteDatabase myDatabase = myDatabaseHelper.getWritableDatabase();
        if (null != myDatabase && myDatabase.isOpen()) {
            rowValue = myDatabase.insert(tableName, null, values);
            if (rowValue > 0) {
                LogUtil.i(MY_TAG, "insert data in " + tableName + " success");
            } else {
                LogUtil.e(MY_TAG, "insert data failed");
            }
        }
        return rowValue;
    }

    /**
     * Returns true only when at least one row was removed. Deleting by a key that matches nothing
     * returns false and logs an error but changes nothing, which is what insertApply relies on
     * when it clears a key before inserting.
     */
    public boolean deleteData(String tableName, String whereClause, String[] whereArgs) {
        boolean flag = false;
        try {
            SQLiteDatabase myDatabase = myDatabaseHelper.getWritableDatabase();
            if (null != myDatabase && myDatabase.isOpen()) {
                // delete returns the number of rows removed. A null whereClause removes every row
                // in the table.
                int cut = myDatabase.delete(tableName, whereClause, whereArgs);
                if (cut > 0) {
                    flag = true;
                    LogUtil.i(MY_TAG, "delete data success");
                } else {
                    LogUtil.e(MY_TAG, "delete data failed");
                }
            }
        } catch (Exception e) {
            LogUtil.e(MY_TAG, "Database Operator deleteData" + e.getMessage(), e);
        }

        return flag;
    }

    /**
     * 更新数据
     *
     * @param tableName   表名
     * @param values      要更新的数据
     * @param whereClause 更新何条数据
     * @param whereArgs   更新数据的列值
     */
    public boolean updateData(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns true only when the update changed at least one row. An exception from the
        // update, such as a key conflict or an empty ContentValues, is logged and yields false.
        boolean flag = false;
        try {
            SQLiteDatabase myDatabase = myDatabaseHelper.getWritableDatabase();

            if (null != myDatabase && myDatabase.isOpen()) {
                int rc = myDatabase.update(tableName, values, whereClause, whereArgs);
                if (rc > 0) {
                    flag = true;
                }
            }
            // This log line runs whenever no exception occurred, including when no row matched.
            // Check the return value, not the log, to know whether a row changed.
            LogUtil.i(MY_TAG, "updateData success");
        } catch (Exception e) {
            LogUtil.e(MY_TAG, "updateData" + e.getMessage(), e);
        }
        return flag;
    }

    /**
     * 按照条件进行查询
     *
     * @param tableName   表名
     * @param columns     要查找的列
     * @param selection   满足的条件
     * @param orderBy       对查询结果进行排序
     * @param limit       限定条数
     */
    public Cursor fetchDataByCondition(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
            String limit) {
        // Returns an open cursor that the caller must close. It returns null when the database is
        // not open or the query throws, and every caller in this class checks for null before
        // reading.
        try {
            SQLiteDatabase myDatabase = myDatabaseHelper.getWritableDatabase();
            if (null != myDatabase && myDatabase.isOpen()) {
                return myDatabase
                        .query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy,
                                limit);
            }
            return null;
        } catch (Exception e) {
            LogUtil.e("Database Operator queryData", e.getMessage(), e);
            return null;
        }
    }

    //////////////////////////Chat
    public void insertChat(ChatMsgBean bean) {
        // Maps every ChatMsgBean field to its chat_info column. The insertData result is
        // discarded, so a message whose chatid already exists adds no row, and only the log
        // records the failure.
        ContentValues contentValues = new ContentValues();
        contentValues.put(CHATID, bean.getId());
        contentValues.put(USERID, bean.getUserid());
        contentValues.put(CHATLENGTH, bean.getLength());
        // The chattype is stored as a string: chattype 2 becomes "2" in a varchar column.
        // queryChatVoice matches it with a string argument and reads it back with getInt, which
        // returns 2.
        contentValues.put(CHATTYPE, bean.getChattype() + "");
        contentValues.put(INSERTSTAMP, bean.getInsertstamp());
        contentValues.put(SERVICESTAMP, bean.getServicestamp());
        contentValues.put(LOGINUSERID, bean.getLoginuserid());
        contentValues.put(CHATSENDFLAG, bean.getChatsendflag());
        contentValues.put(URL, bean.getUrl());
        contentValues.put(ICON, bean.getIcon());
        contentValues.put(NAME, bean.getName());
        contentValues.put(CHATDATE, bean.getDate());
        contentValues.put(CHATTIME, bean.getTime());
        contentValues.put(CHAT_TYPE, bean.getChat_type());
        contentValues.put(CONTENT_TYPE, bean.getContent_type());
        contentValues.put(NOTICETYPE, bean.getNotice_type());
        // SQLite has no boolean type, so both flags are stored as 1 or 0. queryChatVoice restores
        // them by comparing with 1.
        if (bean.isReadflag()) {
            contentValues.put(READFLAG, 1);
        } else {
            contentValues.put(READFLAG, 0);
        }
        if (bean.isComMeg()) {
            contentValues.put(ISCOMMSG, 1);
        } else {
            contentValues.put(ISCOMMSG, 0);
        }
        contentValues.put(FAMILYID, bean.getFamilyid());
        contentValues.put(CONTENT, bean.getContent());

        contentValues.put(EXT, bean.getExt());

        //image
        contentValues.put("image_id", bean.getImage_id());
        contentValues.put("small_url", bean.getSmall_url());
        contentValues.put("large_url", bean.getLarge_url());
        contentValues.put("width", bean.getWidth());
        contentValues.put("height", bean.getHeight());
        contentValues.put("image_size", bean.getImage_size());

        //emotion
        contentValues.put("emotion_id", bean.getEmotion_id());
        contentValues.put("emotion_tag", bean.getEmotion_tag());
        contentValues.put("emotion_url", bean.getEmotion_url());

        contentValues.put("to_id", bean.getToId());
        contentValues.put("chatStyle", bean.getChatStyle());

        contentValues.put(VIDEO_ID, bean.getVideoId());
        contentValues.put(VIDEO_URL, bean.getVideoUrl());
        contentValues.put(VIDEO_COVER_URL, bean.getVideoCoverUrl());
        contentValues.put(VIDEO_SIZE, bean.getVideoSize());
        contentValues.put(VIDEO_LENGTH, bean.getVideoLength());

        contentValues.put("message_type", bean.getMessage_type());

        insertData(TABLE_CHAT, contentValues);
    }

    /**
     * loginuserid comes from LocalVariable, not from the bean. Since userid is the primary key, a
     * second insert for the same member fails and returns -1. ifhavePoiInfo tells whether this
     * method or updatePoi applies.
     */
    public long insertPosition(PositionBean positionInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(USERID, positionInfo.getUser_id());
        contentValues.put(FAMILYID, positionInfo.getFamily_id());
        contentValues.put(LOGINUSERID, LocalVariable.getInstance().getLocalUserId());
        contentValues.put(ICON, positionInfo.getUsericon());
        contentValues.put(NAME, positionInfo.getUsername());
        contentValues.put(SERVICESTAMP, positionInfo.getStamp());
        contentValues.put(RANGE, positionInfo.getRange());
        contentValues.put(LONGITUDE, positionInfo.getLongitude());
        contentValues.put(LATITUDE, positionInfo.getLatitude());
        contentValues.put(UPDATE, positionInfo.getUpdate());
        // The online flag is written as 1 or 0 into isonline, which is declared varchar(2), so it
        // is stored as text.
        if (positionInfo.isOnline()) {
            contentValues.put(ONLINE, 1);
        } else {
            contentValues.put(ONLINE, 0);
        }
        contentValues.put("recovery", positionInfo.getRecovery());

        return insertData(TABLE_POSITION, contentValues);
    }

    /**
     * Writes the same fields as insertPosition, but matches the row by the userId argument. USERID
     * is also rewritten from the bean, so if the bean's user id differs from userId, the matched
     * row's key changes to the bean's id.
     */
    public boolean updatePoi(String userId, PositionBean positionInfo) {
        boolean flag;
        ContentValues contentValues = new ContentValues();
        contentValues.put(USERID, positionInfo.getUser_id());
        contentValues.put(FAMILYID, positionInfo.getFamily_id());
        contentValues.put(LOGINUSERID, LocalVariable.getInstance().getLocalUserId());
        // The icon is only overwritten when the bean carries a non-empty one. An update without a
        // photo therefore keeps the stored icon, for example one set by updatePhotoByUserId.
        if( positionInfo.getUsericon() != null && !"".equals(positionInfo.getUsericon())) {
            contentValues.put(ICON, positionInfo.getUsericon());
        }
        contentValues.put(NAME, positionInfo.getUsername());
        contentValues.put(SERVICESTAMP, positionInfo.getStamp());
        contentValues.put(RANGE, positionInfo.getRange());
        contentValues.put(LONGITUDE, positionInfo.getLongitude());
        contentValues.put(LATITUDE, positionInfo.getLatitude());
        contentValues.put(UPDATE, positionInfo.getUpdate());
        if (positionInfo.isOnline()) {
            contentValues.put(ONLINE, 1);
        } else {
            contentValues.put(ONLINE, 0);
        }
        contentValues.put("recovery", positionInfo.getRecovery());

        flag = updateData(TABLE_POSITION, contentValues, USERID + "=?",
                new String[]{userId});
        return flag;
    }

    /**
     * Changes only stamp, range and coordinates for the member. servicestamp is declared long,
     * which gives NUMERIC affinity, so a whole-number stamp such as 1.7E9 is stored as an integer
     * and reads back unchanged through getLong. A range of 50.5 in the integer-affinity range
     * column stays a real, and getInt in queryPoiCol returns 50.
     */
    public boolean updatePosition(String userId, double longitude, double latitude, double range, double stamp) {
        boolean flag;
        ContentValues contentValues = new ContentValues();
        contentValues.put(SERVICESTAMP, stamp);
        contentValues.put(RANGE, range);
        contentValues.put(LONGITUDE, longitude);
        contentValues.put(LATITUDE, latitude);
        flag = updateData(TABLE_POSITION, contentValues, USERID + "=?",
                new String[]{userId});
        return flag;
    }

    /**
     * Sets the stored photo (icon) of one member in one family. Returns false when no row
     * matches.
     */
    public boolean updatePhotoByUserId(String photo, String userId, String familyId) {
        // Both the user id and the family id must match, so the same member in another family
        // keeps its own icon.
        ContentValues contentValues = new ContentValues();
        contentValues.put(ICON, photo);
        return updateData(TABLE_POSITION, contentValues, USERID + "=? and " + FAMILYID + "=?",
                new String[]{userId, familyId});
    }

    /**
     * Returns the positions stored for one login user and family, ordered by servicestamp
     * ascending (oldest first). The result is an empty list when the query cannot run.
     */
    public ArrayList<PositionBean> queryPoiCol(String loginId, String familyId) {

        String[] columns = {USERID, FAMILYID, LOGINUSERID, ICON, NAME, SERVICESTAMP, RANGE, LONGITUDE, LATITUDE,
                UPDATE, DISTANCE, ONLINE, "recovery"};

        // Each condition is bound by its own ? placeholder, so the ids are passed as values and
        // never spliced into the SQL text.
        Cursor c = fetchDataByCondition(TABLE_POSITION, columns, LOGINUSERID + "=? and " +
                FAMILYID + "=?", new String[]{loginId, familyId}, null, null, SERVICESTAMP, null);

        PositionBean positionInfo;

        ArrayList<PositionBean> list = new ArrayList<>();

        if (c == null) {
            return list;
        }
        while (c.moveToNext()) {
            positionInfo = new PositionBean();
            // The cursor indexes follow the columns array above. Index 11 (isonline) is selected
            // but not read, because the online state comes from FamilyUtils instead.
            positionInfo.setUser_id(c.getString(0));
            positionInfo.setFamily_id(c.getString(1));
            positionInfo.setLoginuserid(c.getString(2));
            positionInfo.setUsericon(c.getString(3));
            positionInfo.setUsername(c.getString(4));
            positionInfo.setStamp(c.getLong(5));
            positionInfo.setRange(c.getInt(6));
            positionInfo.setLongitude(c.getString(7));
            positionInfo.setLatitude(c.getString(8));
            positionInfo.setUpdate(c.getString(9));
            positionInfo.setDistance(c.getInt(10));
            positionInfo.setRecovery(c.getInt(12));
            positionInfo.setOnline(FamilyUtils.getIfOnline(positionInfo.getUser_id()) == 1);
            // The display text is a string resource followed by the stamp formatted by
            // Utils.viewChatDate.
            positionInfo.setAddressInfo(StringUtils.getString(R.string.tv_update_at) + Utils.viewChatDate(positionInfo.getStamp()));
            // Copies the stored coordinates into latitudeOriginal and longitudeOriginal, so both
            // coordinate pairs start out equal.
            positionInfo.latitudeOriginal = positionInfo.latitude;
            positionInfo.longitudeOriginal = positionInfo.longitude;
            list.add(positionInfo);
        }
        c.close();
        return list;
    }

    /**
     * True when any position row exists for this userid, in any family. The cursor is closed
     * whenever it is non-null, whether or not a row was found.
     */
    public boolean ifhavePoiInfo(String userId) {
        boolean flag = false;
        String[] columns = {USERID};

        Cursor c = fetchDataByCondition(TABLE_POSITION, columns, USERID + "=?", new String[]{userId}, null, null, null,
                null);
        if (c != null && c.getCount() > 0) {
            if (c.moveToNext()) {
                flag = true;
            }
        }
        if (c != null) {
            c.close();
        }
        return flag;
    }

    /**
     * Removes every message stored for this login user in this family. It returns false when there
     * was nothing to delete.
     */
    public boolean deleteAllChat(String loginuserid, String familyid) {
        return deleteData(TABLE_CHAT, LOGINUSERID + "=? and " +
                FAMILYID + "=?", new String[]{loginuserid, familyid});
    }

    /**
     * Matches on the sender's userid rather than on the login user, so it removes only that
     * member's messages in the family.
     */
    public boolean delOtherChat(String userid, String familyid) {
        return deleteData(TABLE_CHAT, USERID + "=? and " +
                FAMILYID + "=?", new String[]{userid, familyid});
    }

    /**
     * A negative chatSendFlag leaves the send flag and URL untouched, and a false isReadFlag
     * leaves readflag as it is rather than clearing it. For example, updateChat(bean, -1, true)
     * only sets readflag to 1. With chatSendFlag -1 and isReadFlag false, the values are empty,
     * SQLiteDatabase.update throws IllegalArgumentException, and updateData logs it and changes
     * nothing.
     */
    public void updateChat(ChatMsgBean bean, int chatSendFlag, boolean isReadFlag) {
        ContentValues contentValues = new ContentValues();
        if (isReadFlag) {
            contentValues.put(READFLAG, isReadFlag == true ? 1 : 0);
        }
        if (chatSendFlag >= 0) {
            contentValues.put(CHATSENDFLAG, chatSendFlag);
            // The URL is written only when Utils.isEmpty reports it non-empty, so a send-state
            // change without a URL keeps the stored one.
            if (!Utils.isEmpty(bean.getUrl())) {
                contentValues.put(URL, bean.getUrl());
            }
        }
        updateData(TABLE_CHAT, contentValues, CHATID + "=?",
                new String[]{bean.getId()});
    }

    /**
     * Sets the collection flag and also rewrites the chatid primary key to newChatId. If newChatId
     * already belongs to another row, the key constraint makes the update throw, and updateData
     * returns false. Passing the same id as chatid changes only the flag.
     */
    public boolean updateChatCol(String chatid, int flag, String newChatId) {
        boolean msg = false;
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLLECTIONFLAG, flag);
        contentValues.put(CHATID, newChatId);
        msg = updateData(TABLE_CHAT_COLLECTION, contentValues, CHATID + "=?",
                new String[]{chatid});
        return msg;
    }

    /**
     * Stores the local voice path in the content column of the collection row with this chatid. It
     * returns false when no such row exists.
     */
    public boolean updateChatColVoice(String chatid, String localUrlForVoice) {
        boolean msg = false;
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTENT, localUrlForVoice);
        msg = updateData(TABLE_CHAT_COLLECTION, contentValues, CHATID + "=?",
                new String[]{chatid});
        return msg;
    }

    /**
     * Selects chat_info rows by login user, family and chattype, ordered by servicestamp
     * ascending. chatTypeTimo is compared as text, matching the string that insertChat stores. The
     * ext, video and message_type columns are not selected, so those bean fields stay at their
     * defaults.
     */
    public ArrayList<ChatMsgBean> queryChatVoice(String loginUserId, String Family_id, String chatTypeTimo) {
        ChatMsgBean chatMsg;
        ArrayList<ChatMsgBean> msgcol = new ArrayList<>();
        String[] columns = {CHATID, CHATLENGTH, CHATTYPE, INSERTSTAMP, SERVICESTAMP, LOGINUSERID, CHATSENDFLAG,
                URL, ICON, NAME, CHATDATE, CHATTIME, CHAT_TYPE, CONTENT_TYPE, NOTICETYPE,
                READFLAG, ISCOMMSG, CONTENT, USERID, FAMILYID, CONTENT, "image_id", "small_url", "large_url",
                "width","height","image_size","emotion_id","emotion_tag","emotion_url","to_id","chatStyle"};
        Cursor c = fetchDataByCondition(TABLE_CHAT, columns, LOGINUSERID + "=? and " +
                FAMILYID + "=? and " + CHATTYPE + "=?", new String[]{loginUserId, Family_id, chatTypeTimo}, null, null,
                SERVICESTAMP, null);
        // A null cursor means the database was not open or the query failed. Either case yields an
        // empty list.
        if (c == null) {
            return msgcol;
        }
        while (c.moveToNext()) {
            chatMsg = new ChatMsgBean();
            chatMsg.setId(c.getString(0));
            chatMsg.setLength(c.getInt(1));
            chatMsg.setChattype(c.getInt(2));
            chatMsg.setInsertstamp(c.getLong(3));
            chatMsg.setServicestamp(c.getLong(4));
            chatMsg.setLoginuserid(c.getString(5));
            chatMsg.setChatsendflag(c.getInt(6));
            chatMsg.setUrl(c.getString(7));
            chatMsg.setIcon(c.getString(8));
            chatMsg.setName(c.getString(9));
            chatMsg.setDate(c.getString(10));
            chatMsg.setTime(c.getString(11));
            chatMsg.setChat_type(c.getString(12));
            chatMsg.setContent_type(c.getString(13));
            chatMsg.setNotice_type(c.getString(14));
            // Only a stored 1 becomes true. A stored 0, or a null that getInt turns into 0,
            // becomes false.
            chatMsg.setReadflag(c.getInt(15) == 1);
            chatMsg.setComMeg(c.getInt(16) == 1);
            chatMsg.setContent(c.getString(17));
            chatMsg.setUserid(c.getString(18));
            chatMsg.setFamilyid(c.getString(19));
            // CONTENT appears twice in the columns array, at index 17 and index 20. Both name the
            // same column, so this second setContent stores the same text again.
            chatMsg.setContent(c.getString(20));
            //image
            chatMsg.setImage_id(c.getString(21));
            chatMsg.setSmall_url(c.getString(22));
            chatMsg.setLarge_url(c.getString(23));
            chatMsg.setWidth(c.getLong(24));
            chatMsg.setHeight(c.getLong(25));
            chatMsg.setImage_size(c.getLong(26));
            //emotion
            chatMsg.setEmotion_id(c.getString(27));
            chatMsg.setEmotion_tag(c.getString(28));
            chatMsg.setEmotion_url(c.getString(29));
            //other
            chatMsg.setToId(c.getString(30));
            chatMsg.setChatStyle(c.getInt(31));

            msgcol.add(chatMsg);
        }
        c.close();
        return msgcol;
    }


    ////////////////////////////RemoveOrApplyRequestBean  Apply List表
    public void insertApply(RemoveOrApplyRequestBean bean) {
        // Deleting first turns the insert into an insert-or-replace keyed by applybind_id. The
        // missing-row case only logs a failed delete.
        delApply(bean.getApplybind_id());
        ContentValues contentValues = new ContentValues();
        contentValues.put(APPLYBINDID, bean.getApplybind_id());
        contentValues.put(CHAT_TYPE, bean.getChat_type());
        contentValues.put(CONTENT, bean.getContent());
        contentValues.put(FAMILYID, bean.getFamily_id());
        contentValues.put(FROMUSERID, bean.getFrom_user_id());
        contentValues.put(FROMUSERNAME, bean.getFrom_user_name());
        contentValues.put(FROMUSERPHOTO, bean.getFrom_user_photo());
        contentValues.put(NOTICETYPE, bean.getNotice_type());
        contentValues.put(ROLENAME, bean.getRole_name());
        contentValues.put(APPLYSTAMP, bean.getStamp());
        contentValues.put(AGREE, bean.getAgree());
        contentValues.put(USERID, bean.getUser_id());
        insertData(TABLE_APPLY, contentValues);
    }

    /**
     * Returns the apply requests for one user and family, ordered by stamp ascending. The result
     * is an empty list when the query cannot run.
     */
    public ArrayList<RemoveOrApplyRequestBean> queryApplys(String userid, String familyid) {
        RemoveOrApplyRequestBean bean;
        ArrayList<RemoveOrApplyRequestBean> beanList = new ArrayList<RemoveOrApplyRequestBean>();
        String[] columns = {APPLYBINDID, CHAT_TYPE, CONTENT, FAMILYID, FROMUSERID, FROMUSERNAME,
                FROMUSERPHOTO, NOTICETYPE, ROLENAME, APPLYSTAMP, AGREE, USERID};

        Cursor c = fetchDataByCondition(TABLE_APPLY, columns, USERID + "=? and " +
                FAMILYID + "=?", new String[]{userid, familyid}, null, null, APPLYSTAMP, null);

        if (c == null) {
            return beanList;
        }
        while (c.moveToNext()) {
            bean = new RemoveOrApplyRequestBean();
            bean.setApplybind_id(c.getString(0));
            bean.setChat_type(c.getString(1));
            bean.setContent(c.getString(2));
            bean.setFamily_id(c.getString(3));
            bean.setFrom_user_id(c.getString(4));
            bean.setFrom_user_name(c.getString(5));
            bean.setFrom_user_photo(c.getString(6));
            bean.setNotice_type(c.getString(7));
            bean.setRole_name(c.getString(8));
            bean.setStamp(c.getLong(9));
            bean.setAgree(c.getInt(10));
            bean.setUser_id(c.getString(11));
            beanList.add(bean);
        }
        c.close();
        return beanList;
    }

    /**
     * Records the agree value and new content for one request. It returns false when no row has
     * that applybind_id.
     */
    public boolean updateApply(String applyid, int agree, String content) {
        boolean msg = false;
        ContentValues contentValues = new ContentValues();
        contentValues.put(AGREE, agree);
        contentValues.put(CONTENT, content);
        msg = updateData(TABLE_APPLY, contentValues, APPLYBINDID + "=?",
                new String[]{applyid});
        return msg;
    }

    /**
     * Returns the stored stamp of one request, or 0 when it is not found. Since applybind_id is
     * the primary key, at most one row matches, so the ordering does not affect the result.
     */
    public long getTime(String applybind_id) {
        long msg = 0;
        String[] columns = {"stamp"};
        Cursor cur = fetchDataByCondition(TABLE_APPLY, columns,
                APPLYBINDID + "=?", new String[]{applybind_id},
                null, null, APPLYSTAMP, null);
        if (cur != null && cur.getCount() > 0) {
            if (cur.moveToNext()) {
                msg = cur.getLong(0);
            }
        }
        if (cur != null) {
            cur.close();
        }
        return msg;
    }

    /**
     * Returns false both when nothing matched and when the delete threw, so callers cannot tell a
     * missing row from a failure.
     */
    public boolean delApply(String applybind_id) {
        boolean msg = false;
        msg = deleteData(TABLE_APPLY, APPLYBINDID
                + "=? ", new String[]{applybind_id});
        return msg;
    }

    /**
     * Matches the login user's id against the userid column, which insertApply fills from the
     * bean's user id.
     */
    public boolean deleteAllApply(String loginuserid, String familyid) {
        boolean msg = false;
        msg = deleteData(TABLE_APPLY, USERID + "=?" + " and " +
                FAMILYID + "=?", new String[]{loginuserid, familyid});
        return msg;
    }
}
