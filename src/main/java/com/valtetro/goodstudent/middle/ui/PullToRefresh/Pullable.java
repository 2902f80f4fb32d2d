/*
 * Two yes/no checks a view answers: whether it can be pulled down right now, and whether it can be
 * pulled up.
 */
package com.valtetro.goodstudent.middle.ui.PullToRefresh;

public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
