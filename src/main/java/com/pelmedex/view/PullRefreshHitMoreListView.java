package com.pelmedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelmedex.R;

/**
 * A MyListView (pull header at row 0) with a "load more" footer (layout list_footer) that is
 * always its last row. Hiding the footer only hides its content, so the row stays last.
 */
public class PullRefreshHitMoreListView extends MyListView implements OnRefreshStatusListener {

	public interface OnRefreshRequestListener extends MyListView.OnRefreshListener {
	}

	private static final String TEXT_MORE = "点击加载更多...";
	private static final String TEXT_END = "数据已全部加载";

	private View footerView;
	private TextView footerMore;
	private View footerLoading;
	private boolean footerShown = true;
	private boolean footerLoadingNow;
	private boolean footerReachEnd;

	public PullRefreshHitMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		footerView = LayoutInflater.from(context).inflate(R.layout.list_footer, null);
		footerMore = (TextView) footerView.findViewById(R.id.footer_more);
		footerLoading = footerView.findViewById(R.id.footer_loading);
		addFooterView(footerView);
		onFooterReset();
	}

	@Override
	public void onPullRefreshEnd() {
		onRefreshComplete();
	}

	/**
	 * Starts the footer's loading indicator. Returns false, changing nothing, while the footer is
	 * hidden, already loading or shows that all data is loaded.
	 */
	@Override
	public boolean onFooterRefreshBegin() {
		if (!footerShown || footerLoadingNow || footerReachEnd) {
			return false;
		}
		footerLoadingNow = true;
		updateFooter();
		return true;
	}

	/**
	 * Ends loading; isReachEnd true shows that all data is loaded and refuses further loads.
	 */
	@Override
	public void onFooterRefreshEnd(boolean isReachEnd) {
		footerLoadingNow = false;
		footerReachEnd = isReachEnd;
		footerMore.setText(isReachEnd ? TEXT_END : TEXT_MORE);
		updateFooter();
	}

	@Override
	public void onFooterReset() {
		onFooterRefreshEnd(false);
	}

	/**
	 * Shows text in the footer and makes it ready to load again.
	 */
	public void resetFooterText(String text) {
		footerLoadingNow = false;
		footerReachEnd = false;
		footerMore.setText(text);
		updateFooter();
	}

	public void onFooterHide() {
		footerShown = false;
		updateFooter();
	}

	public void onFooterVisible() {
		footerShown = true;
		updateFooter();
	}

	public int getFooterVisibility() {
		return footerShown ? View.VISIBLE : View.GONE;
	}

	public void setFooterBackgroundResource(int resid) {
		footerView.setBackgroundResource(resid);
	}

	private void updateFooter() {
		footerMore.setVisibility(footerShown && !footerLoadingNow ? View.VISIBLE : View.GONE);
		footerLoading.setVisibility(footerShown && footerLoadingNow ? View.VISIBLE : View.GONE);
	}
}
