/*
 * Creates the KNOWLEDGE table read and written by KnowledgeDB_Service: one row per knowledge
 * point, linked to its parent by parentCode and tagged with grade, subject and book type. Every
 * column is text, so isleaf and chk hold strings that queries compare against values such as
 * 'true'.
 */
package com.valtetro.goodstudent.middle.db;

import android.database.sqlite.SQLiteDatabase;

public class KnowledgeDB {
    public static final String CREATE_TABLE_SQL_STRING = String.format("CREATE TABLE IF NOT EXISTS KNOWLEDGE(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name Varchar(40)," +
            "code Varchar(40)," +
            "isleaf Varchar(40)," +
            "parentCode Varchar(40)," +
            "chk Varchar(40)," +
            "gradeCode Varchar(40)," +
            "subjectCode Varchar(40)," +
            "booktype Varchar(40));");

    public static void createTable() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            db.execSQL(CREATE_TABLE_SQL_STRING);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only a successful open is matched by this release.
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }

    }
}
