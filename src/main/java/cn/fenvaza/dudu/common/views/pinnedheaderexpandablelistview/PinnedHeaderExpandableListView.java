/*
 * The header view is requested from the listener once, when the listener is set. Because it is
 * never added as a child, this class fills, measures and lays it out by hand. updateHeader runs
 * after each layout and each scroll, and dispatchDraw paints the header over the list. Touches
 * within the header's height are consumed here instead of reaching the list, and can toggle the
 * first visible group.
 */
package cn.fenvaza.dudu.common.views.pinnedheaderexpandablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 可展开列表：把第一个可见分组的组头固定画在列表顶部。组头视图由 OnHeaderUpdateListener 提供，
 * 每次布局和滚动后按第一个可见分组刷新。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
	public interface OnHeaderUpdateListener {
		View getPinnedHeader();

		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	OnHeaderUpdateListener mHeaderListener;
	View mHeaderView;
	OnGroupClickListener mGroupListener;
	boolean mHeaderClickable;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderListener = listener;
		// The view is requested once and reused for every update. requestLayout triggers onLayout
		// so the header is sized right away.
		mHeaderView = listener.getPinnedHeader();
		requestLayout();
	}

	/** headerClickable：点固定组头是否算点了它的分组（否则点击被组头挡下） */
	public void setOnGroupClickListener(OnGroupClickListener listener, boolean headerClickable) {
		super.setOnGroupClickListener(listener);
		mGroupListener = listener;
		mHeaderClickable = headerClickable;
	}

	int firstVisibleGroup() {
		// Converts the first visible flat position to a packed position and takes its group, so a
		// visible child row still yields its parent group.
		return getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
	}

	void updateHeader() {
		// Skips when no header is set or the adapter has no groups, so the listener is never asked
		// to show a group of an empty list.
		if (mHeaderView == null || getExpandableListAdapter().getGroupCount() == 0) return;
		mHeaderListener.updatePinnedHeader(mHeaderView, firstVisibleGroup());
		// The width matches the list exactly and the height is unconstrained, so the header takes
		// its natural height and sits at the top edge.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderView.layout(0, 0, getWidth(), mHeaderView.getMeasuredHeight());
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateHeader();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateHeader();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so it covers whatever row is under the top edge.
		if (mHeaderView != null) drawChild(canvas, mHeaderView, getDrawingTime());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only touches within the header's height are handled here; all others go to the list as
		// usual.
		if (mHeaderView == null || ev.getY() > mHeaderView.getHeight()) return super.dispatchTouchEvent(ev);
		int group = firstVisibleGroup();
		// mGroupListener is consulted only when mHeaderClickable is set, since the two are set
		// together. If the listener returns false, the group is toggled as if its own row had been
		// tapped.
		if (mHeaderClickable && ev.getAction() == MotionEvent.ACTION_UP
				&& !mGroupListener.onGroupClick(this, mHeaderView, group, group)) {
			if (isGroupExpanded(group)) {
				collapseGroup(group);
			} else {
				expandGroup(group);
			}
		}
		// Every touch in the header area is consumed, so rows lying under the header cannot be
		// tapped.
		return true;
	}
}
