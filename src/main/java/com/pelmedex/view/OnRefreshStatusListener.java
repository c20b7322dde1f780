package com.pelmedex.view;

/**
 * Callbacks for the end of a pull refresh and for footer loading start, end and reset.
 */
public interface OnRefreshStatusListener {
	
	public void onPullRefreshEnd();
	
	public boolean onFooterRefreshBegin();
	
	public void onFooterRefreshEnd(boolean isReachEnd);
	
	public void onFooterReset();
	
}
