/*
 * Creates the STAGE table, with an autoincrement id plus stageName and code text columns, through
 * the shared reference-counted helper; IF NOT EXISTS makes repeated calls harmless.
 */
package com.valtetro.goodstudent.middle.db;

import android.database.sqlite.SQLiteDatabase;

public class StageDB {
    public static final String CREATE_TABLE_SQL_STRING = String.format("CREATE TABLE IF NOT EXISTS STAGE(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "stageName Varchar(40)," +
            "code Varchar(40));");

    public static void createTable() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            db.execSQL(CREATE_TABLE_SQL_STRING);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release only after a successful open, so the helper's count stays matched.
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }

    }

}
