/*
 * Serializable type with no fields or methods of its own.
 */
package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;

public class InfoListBean implements Serializable {

}
