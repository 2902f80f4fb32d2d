/*
 * Creates the USERSELECTED table, with text columns grade, subject, bookType, bookTypeName and
 * saveFlag plus an autoincrement id. It runs through the shared reference-counted helper, and IF
 * NOT EXISTS makes repeated calls harmless.
 */
package com.valtetro.goodstudent.middle.db;

import android.database.sqlite.SQLiteDatabase;

public class UserSelectedDB {
    public static final String CREATE_TABLE_SQL_STRING = String.format("CREATE TABLE IF NOT EXISTS USERSELECTED(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "grade Varchar(40)," +
            "subject Varchar(40)," +
            "bookType Varchar(40)," +
            "bookTypeName Varchar(40)," +
            "saveFlag Varchar(40));");

    public static void createTable() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            db.execSQL(CREATE_TABLE_SQL_STRING);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release only after a successful open, so a failed open cannot close a connection
            // held by another caller.
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
    }
}
