package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;

/**
 * 
 * @ClassName: WeakKnowBean
 * @Description: 我的薄弱知识点
 * 
 */
public class WeakKnowBean implements Serializable {

}
