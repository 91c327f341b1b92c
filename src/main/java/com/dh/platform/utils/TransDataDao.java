/*
 * Wraps the SQLite database dh_trans.db (version 1), which has two tables of the same shape,
 * orders and trans. Each row holds an autoincrement id and a DHTransData serialized to JSON by
 * DHJsonUtils. One instance per process is built lazily on the application context. Inserts return
 * the new row id, and deleteTrans removes a trans row by that id.
 */
package com.dh.platform.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.entities.DHTransData;

/**
 * Keeps orders on the device until the server confirms them.
 */
public final class TransDataDao extends SQLiteOpenHelper {
    private static TransDataDao instance;

    private TransDataDao(Context context) {
        super(context, "dh_trans.db", null, 1);
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot create two helpers over
     * the same file.
     */
    public static synchronized TransDataDao getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the process-wide singleton from holding on to
            // whichever activity first asked for it.
            instance = new TransDataDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE orders (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
        db.execSQL("CREATE TABLE trans (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The row id of the requested order, or -1. */
    public long insertOrder(DHTransData data) {
        return insert("orders", data);
    }

    /** The row id of the transaction to confirm, or -1. */
    public long insertTrans(DHTransData data) {
        return insert("trans", data);
    }

    public void deleteTrans(long id) {
        // An id that matches no row deletes nothing and raises no error.
        getWritableDatabase().delete("trans", "id = ?", new String[]{String.valueOf(id)});
    }

    private long insert(String table, DHTransData data) {
        ContentValues values = new ContentValues();
        values.put("data", DHJsonUtils.toJson(data));
        // SQLiteDatabase.insert returns -1 when the row cannot be written, which is where the -1
        // in the insert methods comes from.
        return getWritableDatabase().insert(table, null, values);
    }
}
