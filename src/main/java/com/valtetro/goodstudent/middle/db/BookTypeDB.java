/*
 * Creates the BOOKTYPE table, with an autoincrement id plus bookType and code text columns,
 * through the shared reference-counted helper; IF NOT EXISTS makes repeated calls harmless.
 */
package com.valtetro.goodstudent.middle.db;

import android.database.sqlite.SQLiteDatabase;

public class BookTypeDB {
    public static final String CREATE_TABLE_SQL_STRING = String.format("CREATE TABLE IF NOT EXISTS BOOKTYPE(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "bookType Varchar(40)," +
            "code Varchar(40));");

    public static void createTable() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            db.execSQL(CREATE_TABLE_SQL_STRING);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release only when a handle was obtained, so the helper's reference count stays
            // balanced.
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }

    }

}
