/*
 * Runs a four-state pull-to-refresh header above the list rows. The header is hidden by a negative
 * top padding equal to its measured height. onTouchEvent tracks a drag made with the first row
 * visible, moves the header down by a third of the drag, and sets PULL_TO_REFRESH or
 * RELEASE_TO_REFRESH. On release it either calls the listener or hides the header.
 * changeHeaderViewByState sets the arrow, spinner and tips for the state, and the REFRESHING and
 * DONE states also set the padding. While the state is REFRESHING, drags are ignored until
 * onRefreshComplete returns it to DONE.
 */
package com.pelmedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.util.TimeUtils;

/**
 * ListView with a pull-to-refresh header (layout head) as its row 0. Pulling the header down
 * past its own height and releasing calls the refresh listener; onRefreshComplete hides it again.
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// the header moves a third of the finger's distance
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headContentHeight;

	private int state = DONE;
	/**
	 * True while the current gesture is being measured as a pull; startY is the finger's y when
	 * measuring began.
	 */
	private boolean isRecored;
	private int startY;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		headView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Measured before any layout pass to learn its natural height, which becomes both the
		// hiding padding and the pull needed to release.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// a header that is not selectable: clicks on row 0 reach no item listener
		addHeaderView(headView, null, false);
		changeHeaderViewByState();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setHeadViewBackgroudRes(int resid) {
		headView.setBackgroundResource(resid);
	}

	/**
	 * Shows the header in its refreshing state without a pull. The caller starts the request.
	 */
	public void changeToOnRefresh() {
		state = REFRESHING;
		changeHeaderViewByState();
	}

	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新:" + TimeUtils.getTimeMinute(System.currentTimeMillis()));
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			// A drag that began with the list scrolled down starts measuring once the top row
			// comes into view, from the finger's position at that moment.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			if (isRecored && state != REFRESHING) {
				// With a 60 px header, a 240 px drag gives 80, RELEASE_TO_REFRESH and padding 20;
				// a 90 px drag gives 30, PULL_TO_REFRESH and padding -30.
				int distance = (y - startY) / RATIO;
				if (distance > 0) {
					state = distance >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					changeHeaderViewByState();
					headView.setPadding(0, distance - headContentHeight, 0, 0);
				} else if (state != DONE) {
					state = DONE;
					changeHeaderViewByState();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a pull past the header's height refreshes; a shorter one springs back.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			}
			isRecored = false;
			break;
		}
		// The list still scrolls normally under every gesture.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// Padding 0 shows the whole header while the request runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}
}
