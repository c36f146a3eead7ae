/*
 * Vertical letter bar of 27 slots (# then A to Z) that split the view height evenly. A touch
 * position maps to a slot. The listener hears each newly entered slot once while the finger is
 * down or moving, and hears onTouchAssortUP on release or cancel, which also clears the highlight.
 * A listener must be set before the first touch.
 */
package cn.fenvaza.dudu.common.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：手指按下或滑过某个字母时通知监听者，抬起时通知 UP
 */
public class AssortView extends View {
	public interface OnTouchAssortListener {
		void onTouchAssortListener(String str);

		void onTouchAssortUP();
	}

	static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchAssortListener onTouch;
	/**
	 * -1 means no highlight; onDraw gives the slot at this index a different color.
	 */
	private int selected = -1;

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
		this.onTouch = onTouch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) LETTERS.length();
		paint.setTextSize(h * 0.8f);
		for (int i = 0; i < LETTERS.length(); i++) {
			paint.setColor(i == selected ? 0xFF2D7BD8 : 0xFF666666);
			// Text sized at 0.8 of a slot, with its baseline at 0.8 of the slot's height, stays
			// inside that slot.
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, h * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: height 540 and y 100 give 100 * 27 / 540 = 5, the letter E; clamping maps
		// touches above or below the bar to # or Z.
		int index = (int) (event.getY() * LETTERS.length() / getHeight());
		index = Math.max(0, Math.min(LETTERS.length() - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Only a change of slot fires the callback, so moving within one letter does not
			// repeat it.
			if (index != selected) {
				selected = index;
				onTouch.onTouchAssortListener(LETTERS.substring(index, index + 1));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selected = -1;
			onTouch.onTouchAssortUP();
			break;
		}
		// Redrawing on every event keeps the highlight in step with the finger.
		invalidate();
		return true;
	}
}
