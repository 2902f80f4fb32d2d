/*
 * Reads and writes the app's SQLite reference tables for stages, grades, subjects and book types,
 * and the USERSELECTED table that records which book type was chosen for each grade and subject.
 * Every database method gets the database from the package's SQLiteOpenHelper singleton, runs one
 * statement, then closes the cursor and the helper in finally. Exceptions are printed and
 * swallowed, so callers get an empty list, an empty string, null or false instead of an error.
 * USERSELECTED rows carry a saveFlag: getAllConfigs returns rows flagged 1, while deleteConfig_Tem
 * deletes and upDateUserConfig_SaveFlag promotes rows flagged 0. Composite methods such as
 * getGradeWithStage and mergeConfig chain the single-statement methods, and each link opens and
 * closes the database on its own; name lookups by code are memoized in one shared map.
 */
package com.valtetro.goodstudent.middle.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtetro.goodstudent.middle.bean.BookTypeEntity;
import com.valtetro.goodstudent.middle.bean.ConfigBean;
import com.valtetro.goodstudent.middle.bean.GradeEntity;
import com.valtetro.goodstudent.middle.bean.StageEntity;
import com.valtetro.goodstudent.middle.bean.StageGradeBean;
import com.valtetro.goodstudent.middle.bean.StageGradeEntity;
import com.valtetro.goodstudent.middle.bean.SubjeEntity;
import com.valtetro.goodstudent.middle.util.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stage_Grade_Service {
    /**
     * Created lazily by getInstance; the private constructor keeps other classes from making their
     * own instance.
     */
    private static Stage_Grade_Service instance;


    /**
     * Every ? below is bound by position through execSQL or rawQuery, so each argument array must
     * list its values in the same order as the placeholders.
     */
    private final static String SQL_INSERT_STAGE = String.format("insert into STAGE (stageName, code) values(?, ?)");
    private final static String SQL_INSERT_BOOKTYPE = String.format("insert into BOOKTYPE (bookType, code) values(?, ?)");
    private final static String SQL_INSERT_GRADE = String.format("insert into GRADE (gradeName, code,stageCode) values(?,?,?)");
    private final static String SQL_SELECT_ALLSTAGE = String.format("select * from STAGE");
    private final static String SQL_SELECT_ALLBOOKTYPE = String.format("select * from BOOKTYPE");
    private final static String SQL_SELECT_BOOKTYOE_BY_CODE = String.format("select bookType from BOOKTYPE where code = ?");
    private final static String SQL_SELECT_GRADE_BY_STAGE = String.format("select * from GRADE where stageCode = ? ");
    private final static String SQL_SELECT_STAGE_BY_STAGECODE = String.format("select * from STAGE where code = ?");
    private final static String SQL_SELECT_GRADE_BY_GRADECODE = String.format("select * from GRADE where code = ?");
    private final static String SQL_INSERT_SUBJECT_GRADE = String.format("insert into SUBJECT_GRADE (subjectName, code,gradeCode) values(?,?,?)");
    private final static String SQL_SELECT_SUBJECT_BY_SUBJECTCODE = String.format("select * from SUBJECT_GRADE where code = ?");
    /**
     * The methods below read USERSELECTED by column position: 1 grade, 2 subject, 3 bookType, 4
     * bookTypeName.
     */
    private final static String SQL_INSERT_USERSELECTED = String.format("insert into USERSELECTED (grade, subject,bookType,bookTypeName,saveFlag) values(?, ?,?,?,?)");
    private final static String SQL_BOOKTYPE_HASSELECTED = String.format("select count(*) from USERSELECTED where grade = ? and saveFlag =?");
    private final static String SQL_USERSELECTED_SUBJECT_BY_GRADE = String.format("select * from USERSELECTED where grade = ? ");
    private final static String SQL_USERSELECTED_BOOKTPYE = String.format("select * from USERSELECTED where grade = ? and subject = ? ");
    private final static String SQL_UPDATE_USERSELECTED = String.format("update USERSELECTED set bookType = ?,bookTypeName =? WHERE  grade = ? and subject = ?");
    private final static String SQL_UPDATE_SAVEFLAG_USERSELECTED = String.format("update USERSELECTED set saveFlag = ? WHERE  grade = ? and saveFlag = ?");
    private final static String SQL_SELECT_USERSELECTED = String.format("select * from  USERSELECTED where grade = ? and saveFlag = ?");
    private final static String SQL_DELETE_TEM_CONFIG = String.format("delete  from USERSELECTED where  grade = ? and saveFlag = ?");
    private final static String SQL_DELETE_ALL_USERCONFIG = String.format("delete  from USERSELECTED");
    private final static String SQL_BOOKTYPENAME_CODE = String.format("select bookTypeName from USERSELECTED where bookType = ? ");
    private final static String SQL_SELECT_ALL_CONFIG = String.format("select * from USERSELECTED where saveFlag = ? ");
    /**
     * bookType is compared with the text 'null'. Under SQL comparison rules a real NULL makes the
     * condition NULL as well, so rows with either form are left out of the count.
     */
    private final static String SQL_SELECT_CONFIG_WITH_GRADE = String.format("select count(*) from USERSELECTED  where grade = ? and bookType != 'null'");


    /**
     * Holds code-to-name results for getStageName, getGradeName and getSubjectName in a single map
     * keyed only by the code string, so a value cached by one of them is what the others return
     * for the same string. Entries are never removed.
     */
    private Map<String, String> cache = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static Stage_Grade_Service getInstance() {
        if (instance == null) {
            instance = new Stage_Grade_Service();
        }
        return instance;
    }

    private Stage_Grade_Service() {

    }

    /**
     * 插入学生年级信息
     *
     * @param stageName
     * @param stageCode
     */
    public void insertStage(String stageName, String stageCode) {

        SQLiteDatabase db = null;
        try {
            // A writable handle is requested even for reads throughout this class; the helper is
            // closed again in finally after each statement.
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            db.execSQL(SQL_INSERT_STAGE, new String[]{stageName, stageCode});
        } catch (Exception e) {
            // Any failure, including a constraint violation, is printed and dropped, so the caller
            // cannot tell whether the row was written.
            e.printStackTrace();
        } finally {
            // db stays null when getWritableDatabase itself threw, and in that case close is
            // skipped.
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
    }

    public void insertUserConfig(String grade, String subject, String bookType, String bookTypeName, int saveFlag) {

        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // saveFlag is turned into text so all five values bind as strings; later queries also
            // bind the flag as the strings "1" or "0".
            db.execSQL(SQL_INSERT_USERSELECTED, new String[]{grade, subject, bookType, bookTypeName, saveFlag + ""});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
    }

    /**
     * 插入教材型号信息
     */

    public void insertBookType(String bookType, String code) {
        // The insert runs only when the code lookup returns the empty string, so repeated calls
        // with the same code store it once. A matching row whose name is NULL makes the lookup
        // return null, and that also skips the insert.
        String bookTypeName = getBookTypeByCode(code);
        if ("".equals(bookTypeName)) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteOpenHelper.getInstance().getWritableDatabase();
                db.execSQL(SQL_INSERT_BOOKTYPE, new String[]{bookType, code});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    SQLiteOpenHelper.getInstance().close();
                }
            }
        }
    }

    /**
     * 插入年级信息
     */

    public void insertGrade(String gradeName, String gradeCode, String stageCode) {

        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            db.execSQL(SQL_INSERT_GRADE, new String[]{gradeName, gradeCode, stageCode});

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
    }

    /**
     * 插入科目信息
     *
     * @param subjectName
     * @param subjectCode
     */

    public void insertSubject(String subjectName, String subjectCode, String gradeCode) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            db.execSQL(SQL_INSERT_SUBJECT_GRADE, new String[]{subjectName, subjectCode, gradeCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
    }

    public List<StageEntity> getAllStage() {

        List<StageEntity> list = new ArrayList<StageEntity>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            cursor = db.rawQuery(SQL_SELECT_ALLSTAGE, null);

            // Columns are read by position from select *, so index 1 must stay the stage name and
            // index 2 the code; reordering the table's columns would silently swap these fields.
            while (cursor.moveToNext()) {

                StageEntity entity = new StageEntity();
                entity.setStageName(cursor.getString(1));
                entity.setCode(cursor.getString(2));
                list.add(entity);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
        return list;
    }


    public List<BookTypeEntity> getAllBookType() {
        List<BookTypeEntity> list = new ArrayList<BookTypeEntity>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            cursor = db.rawQuery(SQL_SELECT_ALLBOOKTYPE, null);

            // Same positional reading as getAllStage: index 1 is the book type name and index 2
            // its code.
            while (cursor.moveToNext()) {

                BookTypeEntity entity = new BookTypeEntity();
                entity.setBookType(cursor.getString(1));
                entity.setCode(cursor.getString(2));
                list.add(entity);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
        return list;
    }


    public String getBookTypeByCode(String code) {
        String bookType = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            cursor = db.rawQuery(SQL_SELECT_BOOKTYOE_BY_CODE, new String[]{code});

            // When several rows share the code, the loop keeps the last one. When there are none,
            // or the query fails, the result stays the empty string that insertBookType treats as
            // absent.
            while (cursor.moveToNext()) {
                bookType = cursor.getString(0);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
        return bookType;
    }

    public List<GradeEntity> getGradeByStage(String stageCode) {

        List<GradeEntity> list = new ArrayList<GradeEntity>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            cursor = db.rawQuery(SQL_SELECT_GRADE_BY_STAGE, new String[]{stageCode});
            // Index 3 holds the owning stage code, so each entity records which stage it was
            // fetched for.
            while (cursor.moveToNext()) {
                GradeEntity entity = new GradeEntity();
                entity.setGradeName(cursor.getString(1));
                entity.setCode(cursor.getString(2));
                entity.setStageCode(cursor.getString(3));
                list.add(entity);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }

        return list;
    }


    public String getStageName(String stageCode) {
        // A cache hit skips the query entirely. A miss that finds no row returns null and caches
        // nothing, so an unknown code hits the database on every call.
        String stageName = cache.get(stageCode);
        if (stageName == null) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = SQLiteOpenHelper.getInstance().getWritableDatabase();
                cursor = db.rawQuery(SQL_SELECT_STAGE_BY_STAGECODE, new String[]{stageCode});

                while (cursor.moveToNext()) {
                    stageName = cursor.getString(1);
                    cache.put(stageCode, stageName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    SQLiteOpenHelper.getInstance().close();
                }
            }
        }

        return stageName;
    }

    /**
     * Flattens stages and their grades into one list: each stage entry (grade false) is followed
     * by that stage's grades (grade true). Example: stage A with 3 grades and stage B with 2 gives
     * A,g,g,g,B,g,g, 7 entries in all.
     */
    public List<StageGradeBean> getGradeWithStage() {
        List<StageGradeBean> list = new ArrayList<>();
        List<StageEntity> stageListe = getAllStage();
        for (int i = 0; i < stageListe.size(); i++) {
            StageGradeBean entity1 = new StageGradeBean();
            entity1.setGrade(false);
            entity1.setStageCode(stageListe.get(i).getCode());
            entity1.setStageName(stageListe.get(i).getStageName());
            list.add(entity1);

            // One query per stage, each opening and closing the database, on top of the query that
            // loaded the stages.
            List<GradeEntity> gradeList = getGradeByStage(stageListe.get(i).getCode());

            for (int j = 0; j < gradeList.size(); j++) {
                StageGradeBean entity = new StageGradeBean();
                entity.setGrade(true);
                entity.setGradeCode(gradeList.get(j).getCode());
                entity.setGradeName(gradeList.get(j).getGradeName());
                entity.setStageCode(gradeList.get(j).getStageCode());
                list.add(entity);
            }

        }
        return list;
    }

    /**
     * stageType is a position in getAllStage's result, not a stage code. An index outside 0 to
     * size-1, including any index when STAGE is empty, throws IndexOutOfBoundsException to the
     * caller, because nothing here catches it.
     */
    public List<StageGradeBean> getGradeWithStage(int stageType) {
        List<StageGradeBean> list = new ArrayList<>();
        List<StageEntity> stageListe = getAllStage();

        StageGradeBean entity1 = new StageGradeBean();
        entity1.setGrade(false);
        entity1.setStageCode(stageListe.get(stageType).getCode());
        entity1.setStageName(stageListe.get(stageType).getStageName());
        list.add(entity1);

        List<GradeEntity> gradeList = getGradeByStage(stageListe.get(stageType).getCode());

        for (int j = 0; j < gradeList.size(); j++) {
            StageGradeBean entity = new StageGradeBean();
            entity.setGrade(true);
            entity.setGradeCode(gradeList.get(j).getCode());
            entity.setGradeName(gradeList.get(j).getGradeName());
            entity.setStageCode(gradeList.get(j).getStageCode());
            list.add(entity);
        }


        return list;
    }

    /*
   * 配置过书籍型号的科目
   * */
    public List<String> getSubjectWithConfig(String gradecode) {
        List<String> subjectsList = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            cursor = db.rawQuery(SQL_USERSELECTED_SUBJECT_BY_GRADE, new String[]{gradecode});
            while (cursor.moveToNext()) {

                subjectsList.add(cursor.getString(2));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }

        return subjectsList;
    }

    /**
     * 获取用户配置信息
     */
    public List<ConfigBean> getAllConfigs() {

        List<ConfigBean> list = new ArrayList<ConfigBean>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // Only rows with saveFlag 1 are read.
            cursor = db.rawQuery(SQL_SELECT_ALL_CONFIG, new String[]{String.valueOf(1)});

            while (cursor.moveToNext()) {

                ConfigBean bean = new ConfigBean();

                bean.setGrade(cursor.getString(1));
                bean.setSubject(cursor.getString(2));
                bean.setBookType(cursor.getString(3)); //； "null"不意味着null
                bean.setBookTypeName(cursor.getString(4));
                // User info is read from Constant.userLogin once per row. If that read throws, the
                // catch ends the loop and the rows collected so far are returned.
                bean.setMobile(Constant.userLogin.getUserInfo().getMobile());
                bean.setUsername(Constant.userLogin.getUserInfo().getUserName());

                list.add(bean);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
        return list;

    }

    /*获取某个阶段下各年级配置的列表*/
    public List<ConfigBean> getConfigsByStage(String stageCode) {
        List<String> gradeList1 = new ArrayList<>();
        // The stage's grade codes are collected first, and the saved rows are then filtered in
        // Java. A stage with no grades still scans all saved rows and returns an empty list.
        List<GradeEntity> gradeList2 = getGradeByStage(stageCode);
        for (int i = 0; i < gradeList2.size(); i++) {
            gradeList1.add(gradeList2.get(i).getCode());
        }

        List<ConfigBean> list = new ArrayList<ConfigBean>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            cursor = db.rawQuery(SQL_SELECT_ALL_CONFIG, new String[]{String.valueOf(1)});

            while (cursor.moveToNext()) {
                // contains uses exact string equality, so only grade codes identical to ones
                // returned for the stage pass.
                if (gradeList1.contains(cursor.getString(1))) {
                    ConfigBean bean = new ConfigBean();

                    bean.setGrade(cursor.getString(1));
                    bean.setSubject(cursor.getString(2));
                    bean.setBookType(cursor.getString(3));
                    bean.setBookTypeName(cursor.getString(4));
                    bean.setMobile(Constant.userLogin.getUserInfo().getMobile());
                    bean.setUsername(Constant.userLogin.getUserInfo().getUserName());

                    list.add(bean);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
        return list;
    }

    /*
  * 是否配置过这个年级科目的教材型号
  * */
    public boolean bookTypeHasSelected(String gradecode, String subjectcode) {
        String temp = "";

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            cursor = db.rawQuery(SQL_USERSELECTED_BOOKTPYE, new String[]{gradecode, subjectcode});
            // Only the first row matching grade and subject is read, whatever its saveFlag.
            if (cursor.moveToNext()) {

                if (cursor.getString(3) == null) {
                    temp = "";
                } else {
                    temp = cursor.getString(3);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }

        // True for any non-empty value, including the text "null" that hasConfigWithGrade leaves
        // out. False when no row matches, when the value is SQL NULL or empty, or when the query
        // failed.
        if (temp.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /*
* 获取这个年级科目已配置的教材型号
* */
    public String getBookTypeHasSelected(String gradecode, String subjectcode) {
        // This returns column 3, the bookType code. It returns "" when
        // no row matches or the value is NULL.
        String bookTypeCode = "";

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            cursor = db.rawQuery(SQL_USERSELECTED_BOOKTPYE, new String[]{gradecode, subjectcode});
            // Only the first row matching grade and subject is read, whatever its saveFlag.
            if (cursor.moveToNext()) {

                if (cursor.getString(3) == null) {
                    bookTypeCode = "";
                } else {
                    bookTypeCode = cursor.getString(3);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }

        return bookTypeCode;
    }


    /*
      * 根据年级科目获取书籍型号
      * */
    public String getBookTypeWithConfig(String gradecode, String subjectCode) {
        String booktypeCode = "";

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            cursor = db.rawQuery(SQL_USERSELECTED_BOOKTPYE, new String[]{gradecode, subjectCode});
            if (cursor.moveToNext()) {

                // Uses the same query as getBookTypeHasSelected but returns the raw value, so a
                // NULL column gives null here rather than the empty string.
                booktypeCode = cursor.getString(3);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }

        return booktypeCode;
    }


    /*
       * 根据型号的编码查询名称
       * */
    public String getBookTypeNameByCode(String typeCode) {
        String bookTypeName = "";

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // The name is taken from USERSELECTED, not BOOKTYPE, so it is found only for a code
            // that some grade and subject has been configured with. The first matching row wins,
            // and no match leaves the empty string.
            cursor = db.rawQuery(SQL_BOOKTYPENAME_CODE, new String[]{typeCode});
            if (cursor.moveToNext()) {

                bookTypeName = cursor.getString(0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }

        return bookTypeName;
    }

    public String getGradeName(String gradeCode) {
        // Same cache-then-query path as getStageName, reading GRADE column 1; an unknown code
        // returns null and stays uncached.
        String gradeName = cache.get(gradeCode);
        if (gradeName == null) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = SQLiteOpenHelper.getInstance().getWritableDatabase();
                cursor = db.rawQuery(SQL_SELECT_GRADE_BY_GRADECODE, new String[]{gradeCode});

                while (cursor.moveToNext()) {
                    gradeName = cursor.getString(1);
                    cache.put(gradeCode, gradeName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    SQLiteOpenHelper.getInstance().close();
                }
            }
        }

        return gradeName;
    }


    /**
     * Nested counterpart of getGradeWithStage: one entity per stage holding its own grade list. It
     * costs one query for the stages plus one query per stage.
     */
    public List<StageGradeEntity> getStageGradeList() {

        List<StageGradeEntity> list = new ArrayList<>();

        List<StageEntity> stageList = getAllStage();

        for (int i = 0; i < stageList.size(); i++) {
            StageGradeEntity entity = new StageGradeEntity();
            entity.setStageCode(stageList.get(i).getCode());
            entity.setStageName(stageList.get(i).getStageName());
            entity.setGradeList(getGradeByStage(stageList.get(i).getCode()));
            list.add(entity);
        }

        return list;
    }
    public String getSubjectName(String subjectCode) {
        // Same cache-then-query path as getStageName, reading SUBJECT_GRADE column 1; an unknown
        // code returns null.
        String subjectName = cache.get(subjectCode);
        if (subjectName == null) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = SQLiteOpenHelper.getInstance().getWritableDatabase();
                cursor = db.rawQuery(SQL_SELECT_SUBJECT_BY_SUBJECTCODE, new String[]{subjectCode});

                while (cursor.moveToNext()) {
                    subjectName = cursor.getString(1);
                    cache.put(subjectCode, subjectName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    SQLiteOpenHelper.getInstance().close();
                }
            }
        }

        return subjectName;
    }

    public List<SubjeEntity> getAllSubject(String gradecode) {
        String SQL_SELECT_ALL_SUBJECT = "select * from SUBJECT_GRADE where gradeCode like ?";


        List<SubjeEntity> list = new ArrayList<SubjeEntity>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // The grade code is wrapped in % and matched with LIKE, so any gradeCode containing it
            // matches: "1" matches "1", "10" and "21". A % or _ inside gradecode also acts as a
            // wildcard, SQLite's LIKE ignores ASCII case by default, and a null argument becomes
            // the pattern %null% through string concatenation.
            cursor = db.rawQuery(SQL_SELECT_ALL_SUBJECT, new String[]{"%" + gradecode + "%"});

            while (cursor.moveToNext()) {

                SubjeEntity entity = new SubjeEntity();
                entity.setSubjectName(cursor.getString(1));
                entity.setCode(cursor.getString(2));
                entity.setGradeCode(cursor.getString(3));
                list.add(entity);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
        return list;
    }

    /*
   * 获取某年级是否配置了教材型号没
   * */
    public boolean SelectedBookType_Grade(String grade) {
        int temp = 0;

        SQLiteDatabase db = null;
        Cursor cs = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // Counts the grade's rows with saveFlag 1. Any such row counts, even one with a null
            // book type.
            cs = db.rawQuery(SQL_BOOKTYPE_HASSELECTED, new String[]{grade, String.valueOf(1)});
            if (cs.moveToNext()) {

                temp = cs.getInt(0);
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
        // A failed query leaves temp at 0, which reads as "not configured".
        if (temp > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasConfigWithGrade(String grade) {
        int temp = 0;

        SQLiteDatabase db = null;
        Cursor cs = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // Unlike SelectedBookType_Grade, this ignores saveFlag, so rows flagged 0 count too as
            // long as bookType is set.
            cs = db.rawQuery(SQL_SELECT_CONFIG_WITH_GRADE, new String[]{grade});
            if (cs.moveToNext()) {

                temp = cs.getInt(0);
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
        if (temp > 0) {
            return true;
        } else {
            return false;
        }
    }

    /*
   * 根据年级科目更新教材型号
   * */

    public boolean upDateUserConfig_BookType(String grade, String subject, String booktype, String bookTypeName) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // The new values come first, then the grade and subject of the WHERE clause. Every row
            // matching grade and subject is changed, whatever its saveFlag.
            db.execSQL(SQL_UPDATE_USERSELECTED, new Object[]{booktype, bookTypeName, grade, subject});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();

            }
        }
        // execSQL reports no row count, so true only means no exception was thrown; the result is
        // also true when no row matched.
        return true;
    }

    public boolean upDateUserConfig_SaveFlag(String saveFlag, String grade) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // Only the grade's rows still flagged 0 are changed. Calling it with "1" turns them
            // into rows that getAllConfigs returns, and rows already carrying another flag are
            // left untouched.
            db.execSQL(SQL_UPDATE_SAVEFLAG_USERSELECTED, new Object[]{saveFlag, grade, String.valueOf(0)});

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();

            }
        }
        return true;
    }

    /**
     * 删除数据库中的临时信息
     */

    public void deleteConfig_Tem(String grade) {

        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // Deletes only the grade's rows flagged 0; rows with saveFlag 1 stay.
            db.execSQL(SQL_DELETE_TEM_CONFIG, new String[]{grade, String.valueOf(0)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();

            }
        }
    }

    /**
     * 清空用户中的所有设置
     */
    public void clearUserConfig_booktype() {

        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // Deletes every USERSELECTED row for all grades and flags. The name cache is left as
            // is, because it holds only stage, grade and subject names.
            db.execSQL(SQL_DELETE_ALL_USERCONFIG);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                SQLiteOpenHelper.getInstance().close();

            }
        }
    }

    /**
     * 合并配置
     */
    public List<ConfigBean> mergeConfig(List<ConfigBean> sConfigBeans) {

        // A null list means there is nothing to merge, so the saved rows are returned as stored.
        if (sConfigBeans == null) {
            return getAllConfigs();

        } else {

            // Existing rows take precedence. For a grade that already has saved rows, an incoming
            // subject is inserted only when bookTypeHasSelected finds no non-empty book type for
            // it; a grade with no saved rows takes the entry directly. Example: stored G/S has
            // book type X, so incoming G/S/Y is skipped and G/T/Z is inserted. A row with a NULL
            // or empty book type gets a second row added beside it rather than being updated.
            for (int i = 0; i < sConfigBeans.size(); i++) {
                if (SelectedBookType_Grade(sConfigBeans.get(i).getGrade())) {   //年级是否有配置

                    if (!bookTypeHasSelected(sConfigBeans.get(i).getGrade(), sConfigBeans.get(i).getSubject())) { //判断年级下面的科目是否有配置。如果没有配置就插入

                        insertUserConfig(sConfigBeans.get(i).getGrade(), sConfigBeans.get(i).getSubject()
                                , sConfigBeans.get(i).getBookType(), sConfigBeans.get(i).getBookTypeName(), 1);
                    }
                } else {  // 没配置就直接写入
                    // Each insert is visible to the checks for later entries. A second entry for
                    // the same grade and subject with a non-empty book type is therefore skipped,
                    // even if the grade had no saved rows before the merge.
                    insertUserConfig(sConfigBeans.get(i).getGrade(), sConfigBeans.get(i).getSubject()
                            , sConfigBeans.get(i).getBookType(), sConfigBeans.get(i).getBookTypeName(), 1);
                }
            }
            // Every insert used saveFlag 1, so the returned list holds the newly merged rows
            // together with those saved earlier.
            return getAllConfigs();
        }
    }
}
