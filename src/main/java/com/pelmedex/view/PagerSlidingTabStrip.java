/*
 * Keeps a scrollable row of tabs in step with a ViewPager. setViewPager needs the pager's adapter
 * already set; it builds one TextView per page in tabsContainer and installs PageListener on the
 * pager. That listener updates currentPosition and currentPositionOffset, scrolls the strip,
 * redraws, and passes every event on to the listener given to setOnPageChangeListener. onDraw
 * paints the sliding indicator, the full-width underline and the dividers from the same fields.
 * Subclasses change the protected style fields, then call updateTabStyles or invalidate.
 */
package com.pelmedex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle. An indicator
 * under the current tab follows the pager; a tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	protected LinearLayout tabsContainer;
	protected ViewPager pager;
	private OnPageChangeListener delegatePageListener;

	/**
	 * Page count at the last setViewPager; later adapter changes add no tabs.
	 */
	protected int tabCount;
	private int currentPosition;
	/**
	 * Fraction from 0 to 1 of the way from currentPosition's page to the next.
	 */
	private float currentPositionOffset;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor = 0xFF2F80C8;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	/**
	 * Read only in addTab, so it must be set before setViewPager to take effect.
	 */
	protected boolean shouldExpand;
	private int scrollOffset;
	protected int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int dividerWidth;
	protected int tabTextSize;
	protected ColorStateList tabTextColor = ColorStateList.valueOf(0xFF666666);

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the tab row stretch to the strip's width when the tabs are narrower, which weighted
		// tabs rely on.
		setFillViewport(true);
		// Without this the view group would skip onDraw, and no indicator would be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// Sizes are given in dp or sp and turned into pixels: at density 2 the indicator is 6 px
		// and scrollOffset is 104 px.
		float density = getResources().getDisplayMetrics().density;
		scrollOffset = (int) (52 * density);
		indicatorHeight = (int) (3 * density);
		underlineHeight = (int) (2 * density);
		dividerPadding = (int) (12 * density);
		tabPadding = (int) (24 * density);
		dividerWidth = (int) (1 * density);
		tabTextSize = (int) (14 * getResources().getDisplayMetrics().scaledDensity);

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any listener set on the pager the same way, so other code should listen through
		// setOnPageChangeListener.
		pager.setOnPageChangeListener(new PageListener());
		currentPosition = pager.getCurrentItem();
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			addTab(i, pager.getAdapter().getPageTitle(i));
		}
		updateTabStyles();
		// Posted so that the scroll runs after layout has given the tabs their positions.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		// Expanded tabs get width 0 and weight 1, so they share the width equally.
		tabsContainer.addView(tab, position, shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Applies text size and colours to every tab; the current tab is selected.
	 */
	protected void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setTextColor(tabTextColor);
			tab.setSelected(i == currentPosition);
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Scrolls so the target sits scrollOffset from the left edge; tab 3 at left 400 with
		// offset 0 scrolls to 400 minus scrollOffset. Only the first tab at rest stays at 0.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// the indicator under the current tab, slid towards the next one while the pager scrolls
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend of the two tabs' edges: offset 0.25 between a tab spanning 0 to 100 and
			// one spanning 100 to 220 gives 25 to 130.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		rectPaint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		dividerPaint.setColor(dividerColor);
		// A divider at the right edge of each tab but the last, inset by dividerPadding at top and
		// bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The strip scrolls by the same fraction of the current tab's width.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// At rest, the strip snaps to the current tab with no offset.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentPositionOffset = 0f;
			// Moves the selected state to the new tab; the cleared offset puts the indicator right
			// on it.
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		// These values are read only in onDraw, so a redraw is enough.
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		this.dividerColor = getResources().getColor(resId);
		invalidate();
	}

	public void setDividerPadding(int dividerPaddingPx) {
		this.dividerPadding = dividerPaddingPx;
		invalidate();
	}
}
