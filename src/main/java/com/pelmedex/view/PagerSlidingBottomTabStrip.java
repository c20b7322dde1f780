package com.pelmedex.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The tab strip for the bottom of a screen: the tabs share the width, the text colour may be a
 * state list (the current tab is selected), and a tab can carry a red dot for new items.
 */
public class PagerSlidingBottomTabStrip extends PagerSlidingTabStrip {

	public PagerSlidingBottomTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		shouldExpand = true;
	}

	public void setTextColorResource(int resId) {
		tabTextColor = getResources().getColorStateList(resId);
		updateTabStyles();
	}

	public void setTextSize(int textSizePx) {
		tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	/**
	 * Shows (hasNew true) or removes the red dot on the tab at index.
	 */
	public void updateTabView(int index, boolean hasNew) {
		TextView tab = (TextView) tabsContainer.getChildAt(index);
		ShapeDrawable dot = null;
		if (hasNew) {
			int size = (int) (8 * getResources().getDisplayMetrics().density);
			dot = new ShapeDrawable(new OvalShape());
			dot.getPaint().setColor(0xFFE53935);
			dot.setIntrinsicWidth(size);
			dot.setIntrinsicHeight(size);
		}
		tab.setCompoundDrawablesWithIntrinsicBounds(null, null, dot, null);
	}
}
