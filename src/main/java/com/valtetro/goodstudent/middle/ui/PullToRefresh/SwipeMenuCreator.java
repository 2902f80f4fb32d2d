/*
 * Declares one callback, create, which is handed the SwipeMenu to build.
 */
package com.valtetro.goodstudent.middle.ui.PullToRefresh;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
