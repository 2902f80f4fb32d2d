/*
 * Declares two list getters whose element type each implementer chooses.
 */
package com.valtetro.goodstudent.middle.bean;

import java.util.List;

//所有节点
public interface DataProvider {
     public List<?> getDataSource();  //章节展示
     public List<?> getDataSource_dialog();  //alertDialog展示
}
