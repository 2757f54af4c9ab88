/*
 * Wraps one process-wide DBHelper shared by every instance and runs SQL through it: execSQL for
 * writes, rawQuery into lists of string maps for reads, and a count helper that returns rows
 * selected or changed. Every operation locks on the class object, so calls from different threads
 * run one at a time.
 */
package com.dorremex.easysourcesdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easysourcesdk.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 数据库操作类; one shared helper (tour.db), every call synchronized
 **/
public class DatabaseManager {
    private static final String TAG = "DatabaseManager";
    /**
     * Set by the first constructor to run and never replaced; a helper passed in later is ignored.
     */
    private static DBHelper sHelper;
    private static DatabaseManager sInstance;

    public DatabaseManager() {
        // Needs BaseApplication.onCreate to have run, or getAppContext() returns null and get()
        // throws.
        this(new DBHelper(BaseApplication.getAppContext().get()));
    }

    private DatabaseManager(DBHelper helper) {
        synchronized (DatabaseManager.class) {
            if (sHelper == null) {
                sHelper = helper;
            }
        }
    }

    public static synchronized DatabaseManager getInstance(DBHelper helper) {
        if (sInstance == null) {
            sInstance = new DatabaseManager(helper);
        }
        return sInstance;
    }

    /**
     * 执行增删改
     */
    public void operator(String sql, Object[] args) {
        synchronized (DatabaseManager.class) {
            SQLiteDatabase db = sHelper.getWritableDatabase();
            if (args == null) {
                db.execSQL(sql);
            } else {
                db.execSQL(sql, args);
            }
        }
    }

    /**
     * @return 每行一个Map, 以columns为键
     */
    public List<Map> query(String sql, String[] args, String[] columns) {
        List<Map> list = new ArrayList<>();
        synchronized (DatabaseManager.class) {
            Cursor cursor = sHelper.getWritableDatabase().rawQuery(sql, args);
            try {
                while (cursor.moveToNext()) {
                    Map<String, String> row = new HashMap<>();
                    for (String column : columns) {
                        // A requested column absent from the result maps to null; every present
                        // value is read with getString.
                        int index = cursor.getColumnIndex(column);
                        row.put(column, index < 0 ? null : cursor.getString(index));
                    }
                    list.add(row);
                }
            } finally {
                // The cursor is closed even when reading throws.
                cursor.close();
            }
        }
        return list;
    }

    /**
     * @return SELECT 的行数; INSERT/UPDATE/DELETE 改变的行数
     */
    public int getCount(String sql, String[] args) {
        synchronized (DatabaseManager.class) {
            SQLiteDatabase db = sHelper.getWritableDatabase();
            // Only the leading keyword picks the branch, e.g. "  select * from t" becomes "SELECT
            // * FROM T" and is counted with a cursor.
            String head = sql.trim().toUpperCase();
            if (head.startsWith("SELECT")) {
                Cursor cursor = db.rawQuery(sql, args);
                try {
                    return cursor.getCount();
                } finally {
                    cursor.close();
                }
            }
            SQLiteStatement statement = db.compileStatement(sql);
            try {
                // Arguments bind as strings at 1-based positions; a null entry binds SQL NULL, and
                // null args binds nothing.
                for (int i = 0; args != null && i < args.length; i++) {
                    if (args[i] == null) {
                        statement.bindNull(i + 1);
                    } else {
                        statement.bindString(i + 1, args[i]);
                    }
                }
                if (head.startsWith("INSERT")) {
                    // executeInsert gives -1 on failure, so an insert reports either 1 row or 0.
                    return statement.executeInsert() == -1 ? 0 : 1;
                }
                return statement.executeUpdateDelete();
            } catch (Exception e) {
                ELog.e(TAG, e);
                // Errors while binding or running the statement are logged and reported as 0 rows.
                return 0;
            } finally {
                statement.close();
            }
        }
    }
}
