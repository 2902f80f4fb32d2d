package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;

/**
 * 
 * @ClassName: WeakItemBean
 * @Description: 我的薄弱考点
 * 
 */
public class WeakItemBean implements Serializable {

}
