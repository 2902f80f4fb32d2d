/*
 * Base for pluggable modules: constructing one registers it with ModuleManager under its name.
 * Subclasses override the empty hooks, and ModuleManager calls onInit and onInitDataBase on them.
 */
package com.valtetro.goodstudent.middle.db;

public class Module {

    private final String name;

    public Module(String name) {
        this.name = name;
        ModuleManager.getInstance().regisModule(this);
    }

    public String getName() {
        return name;
    }

    protected void onInit(){

    }

    protected void onInitDataBase(){

    }

    protected void onPrepared(){

    }

}
