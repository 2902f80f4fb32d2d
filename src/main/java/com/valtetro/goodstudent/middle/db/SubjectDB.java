/*
 * Creates the SUBJECT_GRADE table, where each row pairs a subject's name and code with a
 * gradeCode. It runs through the shared reference-counted helper, and IF NOT EXISTS makes repeated
 * calls harmless.
 */
package com.valtetro.goodstudent.middle.db;

import android.database.sqlite.SQLiteDatabase;

public class SubjectDB {
    public static final String CREATE_TABLE_SQL_STRING = String.format("CREATE TABLE IF NOT EXISTS SUBJECT_GRADE(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "subjectName Varchar(40)," +
            "code Varchar(40)," +
            "gradeCode Varchar(40));");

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
