/*
 * Eagerly created singleton that keeps registered modules in a HashMap keyed by name and calls
 * each init hook on every one of them.
 */
package com.valtetro.goodstudent.middle.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ModuleManager {

    private static ModuleManager instance = new ModuleManager();

    public static ModuleManager getInstance() {
        return instance;
    }

    private final Map<String, Module> modules = new HashMap<String, Module>();

    private ModuleManager() {
    }

    public void regisModule(Module module) {
        // A later module with the same name replaces the earlier one, so only one module per name
        // receives hooks.
        modules.put(module.getName(), module);
    }

    public void initAllModule() {
        // HashMap iteration order is unspecified, so a module must not depend on running before or
        // after another.
        Iterator<Module> iterator = modules.values().iterator();
        while (iterator.hasNext()) {
            Module module = iterator.next();
            module.onInit();
        }
    }

    public void initDataBase(){
        System.out.println("初始化数据库");
        Iterator<Module> iterator = modules.values().iterator();
        while (iterator.hasNext()) {
            Module module = iterator.next();
            module.onInitDataBase();
        }
    }

}
