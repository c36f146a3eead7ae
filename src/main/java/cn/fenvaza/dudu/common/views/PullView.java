/*
 * Touch handling is split between two methods. onInterceptTouchEvent fixes the pull direction once
 * per gesture, and onTouchEvent updates the bar text and fires the refresh when the finger is
 * released far enough. The two share mPull and mRefreshing, and done resets both. The owner must
 * call onHeaderRefreshComplete or onFooterRefreshComplete when loading ends; until then, new pulls
 * are ignored.
 */
package cn.fenvaza.dudu.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上拉加载、下拉刷新：包住一个列表（布局里的第一个子视图）。列表已到底时上拉，显示底部并回调
 * OnFooterRefreshListener；列表在顶部时下拉（setHeaderFresh 未关闭且设了监听时），显示头部并回调 OnHeaderRefreshListener。
 * 只接管竖向多于横向的拖动，横向拖动留给列表（如侧滑菜单）。PullToRefreshView 共用这段逻辑。
 */
public class PullView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullView view);
	}

	TextView mHeaderView;
	public TextView mFooterView;
	protected AbsListView mContent;
	OnHeaderRefreshListener mHeaderListener;
	OnFooterRefreshListener mFooterListener;
	boolean mHeaderFresh = true;
	/**
	 * Set when a refresh fires. While it is true, no new pull starts and touches are not
	 * intercepted.
	 */
	boolean mRefreshing;
	/** 1 上拉，-1 下拉，0 未拖动 */
	int mPull;
	float mDownX, mDownY;
	/**
	 * mSlop is the system touch slop. mDistance is 60 dp converted to pixels, e.g. 180 px at
	 * density 3; the drag must reach that length for a release to trigger a refresh.
	 */
	final int mSlop, mDistance;

	public PullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderView = bar();
		mFooterView = bar();
	}

	TextView bar() {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		// Padding of one slop above and below gives the bar its height. Bars start hidden until a
		// pull shows them.
		tv.setPadding(0, mSlop, 0, mSlop);
		tv.setVisibility(GONE);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first inflated child must be an AbsListView. It is read before the bars are added
		// because adding the header at index 0 shifts it.
		mContent = (AbsListView) getChildAt(0);
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHeaderFresh(boolean headerFresh) {
		mHeaderFresh = headerFresh;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = e.getX();
			mDownY = e.getY();
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && mPull == 0 && !mRefreshing) {
			float dy = e.getY() - mDownY;
			if (Math.abs(dy) > mSlop && Math.abs(dy) > Math.abs(e.getX() - mDownX)) {
				// The direction is decided once per gesture. Dragging up (dy < 0) while the list
				// cannot scroll further down gives 1. Dragging down gives -1 only if header
				// refresh is on, a listener is set and the list is at its top. Otherwise the
				// result is 0. Example: dy = -40 with slop 24 and dx 10, at the end of the list,
				// gives 1.
				mPull = dy < 0 && !mContent.canScrollList(1) ? 1 : dy > 0 && mHeaderFresh && mHeaderListener != null && !mContent.canScrollList(-1) ? -1 : 0;
			}
		}
		// Once a direction is set, the rest of the gesture is taken from the list and delivered to
		// onTouchEvent.
		return mPull != 0 && !mRefreshing;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getActionMasked();
		// Called again so the down point and direction are also tracked when touches reach this
		// view directly, not only through interception.
		onInterceptTouchEvent(e);
		// Returning true for ACTION_DOWN keeps the gesture coming to this view, so a later move
		// can still start a pull.
		if (mPull == 0 || mRefreshing) return action == MotionEvent.ACTION_DOWN;
		TextView bar = mPull > 0 ? mFooterView : mHeaderView;
		boolean far = Math.abs(e.getY() - mDownY) >= mDistance;
		// Any action other than a move, except an up that went at least mDistance, hides the bar
		// and resets state without refreshing.
		if (action != MotionEvent.ACTION_MOVE && (action != MotionEvent.ACTION_UP || !far)) {
			done(bar);
			return true;
		}
		bar.setVisibility(VISIBLE);
		if (action == MotionEvent.ACTION_MOVE) {
			bar.setText(far ? (mPull > 0 ? "松开加载" : "松开刷新") : mPull > 0 ? "上拉加载更多" : "下拉刷新");
		} else {
			// Set before the callback. It stays true until one of the complete methods calls done.
			mRefreshing = true;
			bar.setText(mPull > 0 ? "加载中..." : "刷新中...");
			if (mPull > 0) {
				footerRefresh();
			} else {
				// The header direction is only chosen when mHeaderListener is non-null, so the
				// listener is present here.
				mHeaderListener.onHeaderRefresh(this);
			}
		}
		return true;
	}

	/**
	 * Protected so a subclass can change what a footer load does. With no listener set, nothing is
	 * called and the footer stays in its loading state until onFooterRefreshComplete.
	 */
	protected void footerRefresh() {
		if (mFooterListener != null) mFooterListener.onFooterRefresh(this);
	}

	public void onHeaderRefreshComplete() {
		done(mHeaderView);
	}

	public void onFooterRefreshComplete() {
		done(mFooterView);
	}

	void done(TextView bar) {
		mRefreshing = false;
		mPull = 0;
		bar.setVisibility(GONE);
	}
}
