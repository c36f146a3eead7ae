/*
 * Holds only the callback that content uses to tell an enclosing layout whether a touch event may
 * be given up.
 */
package cn.fenvaza.dudu.common.views.pinnedheaderexpandablelistview;

import android.view.MotionEvent;

/**
 * 粘性布局的接口：里面的内容（如列表）据此告诉外层它是否已滚到顶、可以让出触摸事件。
 * 本程序只用到这个接口。
 */
public class StickyLayout {
	public interface OnGiveUpTouchEventListener {
		boolean giveUpTouchEvent(MotionEvent event);
	}
}
