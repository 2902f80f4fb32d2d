/*
 * Wraps Android's open helper as a singleton for one database file. It counts open handles so that
 * nested callers share a single connection, which closes only when every getWritableDatabase() has
 * been matched by a close().
 */
package com.valtetro.goodstudent.middle.db;

import android.database.sqlite.SQLiteDatabase;

import com.valtetro.goodstudent.middle.MyApplication;

public class SQLiteOpenHelper extends android.database.sqlite.SQLiteOpenHelper {

    private static SQLiteOpenHelper instance;

    public static SQLiteOpenHelper getInstance() {
        if (instance == null) {
            instance = new SQLiteOpenHelper();
        }
        return instance;
    }

    private int reference = 0;
    private SQLiteDatabase db = null;

    public SQLiteOpenHelper() {
        // Version 1, with empty onCreate and onUpgrade: tables come from each table class's
        // createTable instead.
        super(MyApplication.getInstance(), "grts_middle.db", null, 1);
    }

    public static final String DATABASENAME = "grts_middle.db";

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // The database opens on first use only, and every call adds a reference; for example, two
        // nested opens give 2, and the first close() leaves the connection open.
        if (db == null) {
            db = super.getWritableDatabase();
        }
        reference += 1;
        return db;
    }

    @Override
    public synchronized void close() {
        // A close() at zero is ignored, so the count never goes negative.
        if (reference > 0) {
            reference -= 1;
            if (reference <= 0) {
                reference = 0;
                if (db != null) {
                    db.close();
                    db = null;
                }
            }
        }
    }
}
