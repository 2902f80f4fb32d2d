/*
 * Reads and writes knowledge-point rows in the KNOWLEDGE table through a lazily created singleton.
 * Every method opens the database through the reference-counted SQLiteOpenHelper and, in finally,
 * calls close() only if the open succeeded, so the shared connection is released once its last
 * user finishes. Errors are printed and swallowed: reads then return what was collected so far,
 * which may be an empty list or false. insert also writes a preference flag keyed by grade,
 * subject and book type, marking that set as stored.
 */
package com.valtetro.goodstudent.middle.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.bean.KnowledgeBean;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeDB_Service {
    private static KnowledgeDB_Service instance;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static KnowledgeDB_Service getInstance(){
        if(instance==null){
            instance = new KnowledgeDB_Service();
        }
        return instance;
    }
    private KnowledgeDB_Service(){

    }



    private static final String SQL_KNOWLEDGES_CLEAR = String.format("delete  from KNOWLEDGE");
    private static final String SQL_KNOWLEDGE_INSERT = String.format("insert into KNOWLEDGE (name, code, isleaf,parentCode,chk, gradeCode, subjectCode,booktype) values(?, ?, ?,?,?,?,?,?)");
    /**
     * Selects the rows under one parent for a given subject, grade and book type; parameters are
     * bound in the order parentCode, subjectCode, gradeCode, booktype.
     */
    private static final String SQL_KNOWLEDGE_GETBODY = String.format("select * from KNOWLEDGE where parentCode = ? and subjectCode = ?  and gradeCode =? and booktype =?");
    /**
     * Counts the rows under a parent for a subject and grade, with no book-type filter.
     */
    private static final String SQL_KNOWLEDGE_HASBODY = String.format("select count(*) from KNOWLEDGE where parentCode = ? and subjectCode = ?  and gradeCode =? ");

    /**
     * Uses the same filter as SQL_KNOWLEDGE_GETBODY but drops rows whose chk is the text 'true'.
     * Rows with a NULL chk are dropped as well, because in SQL NULL != 'true' does not evaluate to
     * true.
     */
    private static final String SQL_KNOWLEDGE_GETBODY_WITHOUTEND = String.format("select * from KNOWLEDGE where parentCode = ? and subjectCode = ?  and gradeCode =? and booktype =? and chk !='true'");



    /**
     * 存入数据库
     */
    public void insert(String name, String code, String isleaf, String parentCode, String chk, String gradeCode, String subjectCode,String booktype) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // The flag below is written only if this insert does not throw, and it is written
            // again on every insert. Its key is the bare concatenation, so gradeCode "g1",
            // subjectCode "s2" and booktype "b3" give "g1s2b3".
            db.execSQL(SQL_KNOWLEDGE_INSERT, new Object[]{name, code, isleaf,parentCode,chk, gradeCode, subjectCode,booktype});
            // 存入一个标识，表示该年级、科目、教材的知识点已存入
            PreferenceUtils.setPrefBoolean(MyApplication.getInstance(), gradeCode+subjectCode+booktype, true);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }

    }
    /**
     * 获取父节点下的知识点
     */
    public List<KnowledgeBean> getKnowledegByParentCode(String parentCode,String subjectCode,String gradeCode,String bookType) {
        // The list is returned even on failure, so callers get an empty list rather than null.
        List<KnowledgeBean> knowledgeBeans =  new ArrayList<KnowledgeBean>();
        SQLiteDatabase db = null;
        Cursor cs = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // The column indexes below follow the table's declared order: 0 is id, and 1 to 8 are
            // name, code, isleaf, parentCode, chk, gradeCode, subjectCode and booktype. Because of
            // select *, the mapping depends on the CREATE TABLE in KnowledgeDB.
            cs = db.rawQuery(SQL_KNOWLEDGE_GETBODY, new String[]{parentCode,subjectCode,gradeCode,bookType});
            while (cs.moveToNext()) {
                KnowledgeBean knowledgeBean = new KnowledgeBean();
                knowledgeBean.setName(cs.getString(1));
                knowledgeBean.setCode(cs.getString(2));
                knowledgeBean.setIsleaf(cs.getString(3));
                knowledgeBean.setParentCode(cs.getString(4));
                knowledgeBean.setChk(cs.getString(5));
                knowledgeBean.setGradeCode(cs.getString(6));
                knowledgeBean.setSubjectCode(cs.getString(7));
                knowledgeBean.setBooktype(cs.getString(8));
                knowledgeBeans.add(knowledgeBean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the helper reference is released, because it reads
            // through that connection.
            if (cs != null) {
                cs.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
        return knowledgeBeans;

    }

    /**
     * 获取父节点下chk不为true的知识点
     */
    public List<KnowledgeBean> getKnowledegByParentCode_WithoutEnd(String parentCode,String subjectCode,String gradeCode,String bookType) {
        List<KnowledgeBean> knowledgeBeans =  new ArrayList<KnowledgeBean>();
        SQLiteDatabase db = null;
        Cursor cs = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // The row mapping matches getKnowledegByParentCode; only the query differs.
            cs = db.rawQuery(SQL_KNOWLEDGE_GETBODY_WITHOUTEND, new String[]{parentCode,subjectCode,gradeCode,bookType});
            while (cs.moveToNext()) {
                KnowledgeBean knowledgeBean = new KnowledgeBean();
                knowledgeBean.setName(cs.getString(1));
                knowledgeBean.setCode(cs.getString(2));
                knowledgeBean.setIsleaf(cs.getString(3));
                knowledgeBean.setParentCode(cs.getString(4));
                knowledgeBean.setChk(cs.getString(5));
                knowledgeBean.setGradeCode(cs.getString(6));
                knowledgeBean.setSubjectCode(cs.getString(7));
                knowledgeBean.setBooktype(cs.getString(8));
                knowledgeBeans.add(knowledgeBean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
        return knowledgeBeans;

    }



    /**
     * 是否拥有该父节点下的知识点。
     * true -表示有。
     * false-表示木有
     */
    public boolean hasBody(String parentCode,String subjectCode,String gradeCode) {
        boolean flag = false;
        SQLiteDatabase db = null;
        Cursor cs = null;
        int countLine = 0;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // count(*) returns exactly one row, so the loop reads a single value. Rows of every
            // book type are counted.
            cs = db.rawQuery(SQL_KNOWLEDGE_HASBODY, new String[]{parentCode,subjectCode,gradeCode});
            while (cs.moveToNext()) {
                countLine = cs.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
        // 有计算结果
        if(countLine>0){
            flag = true;
        }
        // A failed query leaves countLine at 0, so an error reads as false.
        return flag;

    }

    /**
     * 删除全部
     */
    public void deleteAll() {

        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // Removes every row but not the preference flags written by insert, so those stay true
            // after the table is emptied.
            db.execSQL(SQL_KNOWLEDGES_CLEAR);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }

    }



}
