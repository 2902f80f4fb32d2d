/*
 * Registers itself with ModuleManager under NAME when constructed, and on database initialisation
 * creates the six tables one after another; onInit does nothing.
 */
package com.valtetro.goodstudent.middle.db;

public class DBHelpModule extends Module {

    public final static String NAME = "GRTS";

    public DBHelpModule() {
        super(NAME);
    }

    @Override
    protected void onInitDataBase() {
        StageDB.createTable();
        GradeDB.createTable();
        SubjectDB.createTable();
        BookTypeDB.createTable();
        UserSelectedDB.createTable();
        KnowledgeDB.createTable();
    }

    @Override
    protected void onInit() {

    }
}
