/*
 * Creates and migrates the SQLite file tour.db, now at schema version 3. On a fresh install
 * onCreate builds all eight tables in one pass; on an existing install onUpgrade replays only the
 * steps missing since the stored version by letting switch cases fall through. A private helper
 * runs SQL scripts from the assets schema folder, one statement per semicolon-terminated line.
 * BadgeCountDB reaches these tables through a DatabaseManager built on this helper.
 */
package com.dorremex.easysourcesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorremex.easylinkingutils.utils.ELog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * @desc 数据库助手类
 **/
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes the next open call onUpgrade with the stored version; changes for
     * version 4 belong in case 3, which does nothing now.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Read only by executeAssetsSQL to open asset files.
     */
    private Context mContext;

    public DBHelper(Context context) {
        // SQLiteOpenHelper does not open the file here; onCreate or onUpgrade runs on the first
        // getWritableDatabase or getReadableDatabase call.
        super(context, "tour.db", null, DATABASE_VERSION);
        mContext = context;
    }

    // 初始化时执行
    @Override
    public void onCreate(SQLiteDatabase db) {
        ELog.e("Bsn", "DataBase onCreate ...");

        // All eight statements share one try, so the first failing statement is logged and the
        // ones after it are skipped.
        try {
            /*  用户信息  */
            db.execSQL(" CREATE TABLE IF NOT EXISTS  userinfo ( phone  TEXT  PRIMARY KEY , " +
                    "channel  TEXT , appId  TEXT , successed  TEXT , headImage  TEXT , " +
                    "nickName  TEXT , chatSign  TEXT , company  TEXT , name  TEXT , userId  TEXT )");

            /*  定位缓存    */
            db.execSQL(" CREATE TABLE IF NOT EXISTS  locationCache ( _c_id  INTEGER  PRIMARY KEY  " +
                    "AUTOINCREMENT ,longitude TEXT ,latitude TEXT ,userId TEXT ,updatetime TEXT )");

            /*  上传图片缓存    */
            db.execSQL(" CREATE TABLE IF NOT EXISTS imgUploadCache(_c_id INTEGER  PRIMARY KEY  " +
                    "AUTOINCREMENT ,originalPath TEXT ,originalFileName TEXT ,originalFileSize TEXT ," +
                    "suffix TEXT ,thumbnail TEXT ,imgUrl TEXT )");

            /*  聊天信息表  */
            db.execSQL(" CREATE TABLE IF NOT EXISTS  chatMsg ( _M_id  INTEGER  PRIMARY KEY  " +
                    "AUTOINCREMENT ,chatId TEXT ,userToId TEXT ,message TEXT ,userId TEXT ," +
                    "chatType TEXT ,status TEXT ,msgType TEXT ,msgSize TEXT ,msgDate TEXT ," +
                    "msgTitle TEXT ,RefBusinessId TEXT ,VedioStaus TEXT ,uid TEXT ,msgId INTEGER )");

            /*  聊天列表  */
            db.execSQL(" CREATE TABLE IF NOT EXISTS  chatList ( _B_id  INTEGER  PRIMARY KEY  AUTOINCREMENT " +
                    ",img TEXT ,chatId TEXT ,chatName TEXT ,assisToId TEXT ," +
                    "chatType TEXT ,createTime TEXT ,UserId TEXT ,lastContent TEXT ," +
                    "unreadCount INTEGER ,prefix TEXT ,isKick TEXT ,disturb TEXT ,save TEXT ,isManager INTEGER )");

            /*  陌生人列表  */
            db.execSQL(" CREATE TABLE IF NOT EXISTS  strangerList ( _f_id  INTEGER  PRIMARY KEY  " +
                    "AUTOINCREMENT ,userId TEXT ,imgUrl TEXT ,name TEXT ,isDual TEXT ,updateDate TEXT )");

            /*  下载管理表  */
            db.execSQL("CREATE TABLE IF NOT EXISTS downloadList( _D_id INTEGER PRIMARY KEY " +
                    "AUTOINCREMENT , originalName TEXT , locationName TEXT , tempName TEXT  , " +
                    "suffix TEXT , _M_id INTEGER , chatId TEXT , _status INTEGER DEFAULT '5', " +
                    "size INTEGER , url TEXT , tag TEXT , time INTEGER DEFAULT '0', userId TEXT)");

            /*  徽标管理表  */
            db.execSQL("CREATE TABLE IF NOT EXISTS tblBadgeCount(_c_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "key text,value text,userid text,extra text,updateTime text)");
        } catch (Exception ex) {
            ELog.e("onCreate->" + ex.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ELog.e("Bsn", "DataBase onUpgrade ...version" + newVersion);
        // No break until case 2, so a version 1 database runs case 1 and then case 2: 1 to 3 adds
        // the userinfo columns, the chat, stranger and download tables, then tblBadgeCount, while
        // version 2 gets only tblBadgeCount.
        switch (oldVersion) {
            case 1:
                // 用户信息
                db.execSQL("ALTER TABLE  userinfo  ADD COLUMN  headImage  TEXT ;");
                // ALTER ADD COLUMN has no IF NOT EXISTS form, so these steps require a version 1
                // userinfo table lacking these columns; an existing column makes execSQL throw and
                // ends the upgrade.
                db.execSQL("ALTER TABLE  userinfo  ADD COLUMN  name  TEXT ;");
                db.execSQL("ALTER TABLE  userinfo  ADD COLUMN  nickName  TEXT ;");
                db.execSQL("ALTER TABLE  userinfo  ADD COLUMN  chatSign  TEXT ;");
                db.execSQL("ALTER TABLE  userinfo  ADD COLUMN  company  TEXT ;");

                // 聊天
                db.execSQL(" CREATE TABLE IF NOT EXISTS  chatMsg ( _M_id  INTEGER  PRIMARY KEY  " +
                        "AUTOINCREMENT ,chatId TEXT ,userToId TEXT ,message TEXT ,userId TEXT ," +
                        "chatType TEXT ,status TEXT ,msgType TEXT ,msgSize TEXT ,msgDate TEXT ," +
                        "msgTitle TEXT ,RefBusinessId TEXT ,VedioStaus TEXT ,uid TEXT ,msgId INTEGER )");
                // 列表
                db.execSQL(" CREATE TABLE IF NOT EXISTS  chatList ( _B_id  INTEGER  PRIMARY KEY  AUTOINCREMENT " +
                        ",img TEXT ,chatId TEXT ,chatName TEXT ,assisToId TEXT ," +
                        "chatType TEXT ,createTime TEXT ,UserId TEXT ,lastContent TEXT ," +
                        "unreadCount INTEGER ,prefix TEXT ,isKick TEXT ,disturb TEXT ," +
                        "save TEXT ,isManager INTEGER )");

                // 陌生人
                db.execSQL(" CREATE TABLE IF NOT EXISTS  strangerList ( _f_id  INTEGER  PRIMARY KEY  " +
                        "AUTOINCREMENT ,userId TEXT ,imgUrl TEXT ,name TEXT ,isDual TEXT ," +
                        "updateDate TEXT )");

                // 下载管理表
                db.execSQL("CREATE TABLE IF NOT EXISTS downloadList( _D_id INTEGER PRIMARY KEY " +
                        "AUTOINCREMENT , originalName TEXT , locationName TEXT , tempName TEXT  , " +
                        "suffix TEXT , _M_id INTEGER , chatId TEXT , _status INTEGER DEFAULT '5', " +
                        "size INTEGER , url TEXT , tag TEXT , time INTEGER DEFAULT '0', userId TEXT)");
            // Reached by fall-through from case 1 as well as directly from version 2.
            case 2:
                // 徽标管理表
                db.execSQL("CREATE TABLE IF NOT EXISTS tblBadgeCount(_c_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "key text,value text,userid text,extra text,updateTime text)");
                break;
            // Not reached while DATABASE_VERSION is 3, since onUpgrade only runs when the stored
            // version is lower.
            case 3:

                break;
        }
    }

    /**
     * 执行assets/schema下的SQL脚本，以分号结尾的行为一条语句
     */
    @SuppressWarnings("unused")
    private void executeAssetsSQL(SQLiteDatabase db, String schemaName) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(mContext.getAssets().open("schema/" + schemaName)));
            ELog.e("路径:schema/" + schemaName);
            String line;
            String buffer = "";
            // Lines are joined without separators until one ends with a semicolon, then the buffer
            // runs as one statement, e.g. "CREATE TABLE t(" and "a TEXT);" become "CREATE TABLE
            // t(a TEXT)"; text after the last such line is never run.
            while ((line = in.readLine()) != null) {
                buffer += line;
                if (line.trim().endsWith(";")) {
                    // Every semicolon in the buffer is removed before execSQL, which takes a
                    // single statement per call.
                    db.execSQL(buffer.replace(";", ""));
                    buffer = "";
                }
            }
        } catch (IOException e) {
            // Only IOException, such as a missing asset, is caught; SQL errors from execSQL are
            // runtime exceptions and reach the caller.
            ELog.e("db-error", e.toString());
        } finally {
            // in stays null if opening the asset failed, so close is attempted only on a reader
            // that was created.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    ELog.e("db-error", e.toString());
                }
            }

        }

    }
}
