/*
 * Draws a vertical picker of WheelAdapter strings and lets a vertical drag change the selected
 * index. setAdapter and setCyclic decide what is shown, onMeasure sizes the view from TEXT_SIZE
 * and the adapter's longest item, and onDraw paints a background, a highlighted middle band and
 * the rows around currentItem shifted by the drag. onTouchEvent adds the drag distance to
 * scrollingOffset and turns every whole item height into a call to setCurrentItem, which wraps or
 * ignores out-of-range indexes and notifies the changing listeners.
 */
package com.pelmedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelmedex.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing five items of a WheelAdapter, the current one in the middle band.
 * Dragging moves the current item one step per item height; a cyclic wheel wraps around.
 */
public class WheelView extends View {

	/**
	 * Rows that fit in the measured height; onDraw paints one extra row above and below these so
	 * rows sliding in during a drag already have text.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** Text size in pixels; set it before the wheel is first drawn. */
	public int TEXT_SIZE = 24;

	/**
	 * Null until setAdapter; every method treats a null or empty adapter as nothing to draw or
	 * move.
	 */
	private WheelAdapter adapter;
	/**
	 * Index of the middle row; setCurrentItem keeps it within 0..count-1, and setAdapter pulls it
	 * back when a shorter adapter arrives.
	 */
	private int currentItem;
	private boolean isCyclic;
	/**
	 * Called in the order added, synchronously inside setCurrentItem, and only when the index
	 * really changes.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Y of the previous touch event, so each ACTION_MOVE adds only the distance moved since the
	 * last one.
	 */
	private float lastTouchY;
	/**
	 * Pixels of drag not yet turned into whole steps; onDraw shifts every row by it so the text
	 * follows the finger between steps. Down, up and cancel set it back to 0.
	 */
	private float scrollingOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clamps to the last item of a shorter adapter; an empty adapter gives max(0, -1) = 0.
		// Listeners are not told of this change.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		// A new layout is needed because the measured width depends on the adapter's maximum
		// length.
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. A change is reported
	 * to the changing listeners.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// The double modulo also maps negatives: with count 10, -1 gives ((-1 % 10) + 10) % 10
			// = 9 and 12 gives 2.
			index = ((index % count) + count) % count;
		}
		// The same index causes neither a listener call nor a redraw.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// Each row is twice the text size: 24 px text gives 48 px rows, so five rows need 240 px
		// plus padding.
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		// At least two characters; the width is that count plus two in widths of "0", so a maximum
		// length of 3 gives five "0" widths plus padding.
		int maxLength = adapter != null ? Math.max(adapter.getMaximumLength(), 2) : 2;
		int width = (int) (paint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int width = getWidth();
		int center = getHeight() / 2;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFF2F2F2);
		canvas.drawRect(0, 0, width, getHeight(), paint);
		paint.setColor(0xFFCFE3F7);
		// The band is one item height centred on half the view height; the row with i == 0 is
		// drawn inside it in the darker colour.
		canvas.drawRect(0, center - itemHeight / 2, width, center + itemHeight / 2, paint);

		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		paint.setTextSize(TEXT_SIZE);
		// With five visible items, i runs from -3 to 3: seven rows, the outer two only coming into
		// view while dragging.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
			// Row i sits i item heights from the centre plus the drag offset; a third of the text
			// size lowers the baseline into the row.
			float y = center + i * itemHeight + scrollingOffset + TEXT_SIZE / 3f;
			canvas.drawText(text, (width - paint.measureText(text)) / 2, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			// Still consumes the gesture, even with nothing to scroll.
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops parents such as scrolling containers from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			lastTouchY = event.getY();
			scrollingOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			int itemHeight = getItemHeight();
			// The cast truncates toward zero, so a step happens only after a full item height in
			// either direction: with 48 px rows an offset of 100 gives 2 steps, -47 gives 0.
			int steps = (int) (scrollingOffset / itemHeight);
			if (steps != 0) {
				// dragging down brings earlier items into the middle
				int target = currentItem - steps;
				// Past an end of a non-cyclic wheel the target is clamped and the rest of the
				// offset dropped: currentItem 1 with 3 steps gives -2, clamped to 0.
				if (!isCyclic && (target < 0 || target >= adapter.getItemsCount())) {
					target = Math.max(0, Math.min(adapter.getItemsCount() - 1, target));
					scrollingOffset = 0;
				} else {
					// Keeps only the remainder: an offset of 100 with 48 px rows leaves 4 px.
					scrollingOffset -= steps * itemHeight;
				}
				setCurrentItem(target);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The part of a step not yet taken is dropped on release, so the wheel returns
			// straight to the current row without animation.
			scrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
