package com.valtetro.goodstudent.middle.ui.PullToRefresh;

/**
 * The menu a SwipeMenuCreator fills. No list of this app shows a swipe menu, so it holds no items.
 */
public class SwipeMenu {

}
