/*
 * Adapts PullView for the message list. It lets a SwipeMenuListView be the content whose bottom is
 * checked, and after PullView's own footer handling it notifies an optional listener.
 */
package cn.fenvaza.dudu.tools;

import android.content.Context;
import android.util.AttributeSet;

import cn.fenvaza.dudu.common.views.PullView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 消息列表用的上拉加载：拖动逻辑见 PullView，这里只换成以本类回调的监听器。
 */
public class PullToRefreshView extends PullView {
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	OnFooterRefreshListener mListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mListener = listener;
	}

	/** 指定要看是否到底的侧滑列表 */
	public void compatSwipeMenuListView(SwipeMenuListView listView) {
		mContent = listView;
	}

	@Override
	protected void footerRefresh() {
		// super runs first so PullView's own footer handling happens before the listener is told;
		// with no listener set, only that handling runs.
		super.footerRefresh();
		if (mListener != null) mListener.onFooterRefresh(this);
	}
}
