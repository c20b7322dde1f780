/*
 * A ClickableSpan that draws its text without an underline, in the weibo_title color taken from
 * the attached activity. Clicking it does nothing, and content and apptypeid are only stored.
 */
package com.pelmedex.common;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;

public class DetailViewerClickableSpan extends ClickableSpan {
	ActivityBase srcactivity;
	String content = null;
	String apptypeid = null;
	public void setContent(String _content){
		content =_content;
	}
	public void setApptypeid(String _apptypeid){
		apptypeid = _apptypeid;
	}
	public DetailViewerClickableSpan(){
		
	}
	/**
	 * Returns a new blank instance rather than this one, with no activity set, so setSrcactivity
	 * must be called on it before it is drawn.
	 */
	public DetailViewerClickableSpan getSelf(){
		return new DetailViewerClickableSpan();
	}
	@Override
	public void onClick(View tv) {
		
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
		// srcactivity must be set before the span is drawn; otherwise this line throws
		// NullPointerException.
		ds.setColor(srcactivity.getResources().getColor(R.color.weibo_title));
	}
	public ActivityBase getSrcactivity() {
		return srcactivity;
	}
	public void setSrcactivity(ActivityBase srcactivity) {
		this.srcactivity = srcactivity;
	}
	
}
