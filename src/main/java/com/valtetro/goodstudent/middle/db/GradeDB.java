/*
 * Creates the GRADE table, with an autoincrement id and gradeName, code and stageCode text
 * columns, through the shared helper; IF NOT EXISTS makes repeat calls a no-op.
 */
package com.valtetro.goodstudent.middle.db;

import android.database.sqlite.SQLiteDatabase;

public class GradeDB {
    public static final String CREATE_TABLE_SQL_STRING = String.format("CREATE TABLE IF NOT EXISTS GRADE(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "gradeName Varchar(40)," +
            "code Varchar(40)," +
            "stageCode Varchar(40));");

    public static void createTable() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            db.execSQL(CREATE_TABLE_SQL_STRING);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // close() is paired only with a successful open, so a failed open cannot drop another
            // caller's reference.
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }

    }

}
