/**
 * Stand-in for the SwipeMenuListView library (not served): a ListView whose row, swiped left, shows the
 * menu that the creator builds for it (swiped right, hides it); a tap on a menu item calls the listener,
 * and the menu closes unless the listener returns true.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	SwipeMenuCreator mCreator;
	OnMenuItemClickListener mListener;
	final int mSlop;
	float mDownX, mDownY;
	int mDownPos;
	boolean mSwiping;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new MenuAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPos = pointToPosition((int) mDownX, (int) mDownY);
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mSwiping && mDownPos != INVALID_POSITION && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				// The menu shows or hides at once when the swipe passes the touch slop. The
				// library instead slides the row with the finger and animates the menu open or
				// shut.
				mSwiping = true;
				((Row) getChildAt(mDownPos - getFirstVisiblePosition())).menu.setVisibility(dx < 0 ? VISIBLE : GONE);
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		}
		return mSwiping || super.onTouchEvent(ev);
	}

	/** A row: the adapter's view with the menu beside it, hidden until swiped. */
	class Row extends LinearLayout {
		final SwipeMenu swipeMenu = new SwipeMenu();
		final LinearLayout menu;
		View content;
		int position;

		Row(Context context) {
			super(context);
			menu = new LinearLayout(context);
			mCreator.create(swipeMenu);
			for (int i = 0; i < swipeMenu.items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = swipeMenu.items.get(i);
				TextView tv = new TextView(context);
				tv.setText(item.title);
				tv.setTextColor(item.titleColor);
				tv.setTextSize(item.titleSize);
				tv.setBackground(item.background);
				tv.setGravity(Gravity.CENTER);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!mListener.onMenuItemClick(position, swipeMenu, index)) menu.setVisibility(GONE);
					}
				});
				menu.addView(tv, item.width, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addView(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	class MenuAdapter extends BaseAdapter {
		final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView == null ? new Row(getContext()) : (Row) convertView;
			View content = inner.getView(position, row.content, row);
			if (content != row.content) {
				if (row.content != null) row.removeView(row.content);
				row.addView(content, 0, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				row.content = content;
			}
			row.position = position;
			row.menu.setVisibility(GONE);
			return row;
		}
	}
}
