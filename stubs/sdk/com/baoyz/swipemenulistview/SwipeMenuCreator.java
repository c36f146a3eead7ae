/** Stand-in for the SwipeMenuListView library's SwipeMenuCreator (not served): builds each row's menu. */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
