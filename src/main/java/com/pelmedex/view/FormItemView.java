package com.pelmedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.bean.FormDetailItem;

/**
 * One form field: its name and its value in an EditText that may be made read-only.
 */
public class FormItemView extends LinearLayout {

	private TextView selfNameTV;
	private EditText contentET;

	public FormItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The layout's root must be a FormItemView, or the cast throws ClassCastException.
	 */
	public static FormItemView inflate(Context context, int skinid) {
		return (FormItemView) inflate(context, skinid, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		selfNameTV = (TextView) findViewById(R.id.selfName_tv);
		contentET = (EditText) findViewById(R.id.content_et);
	}

	/**
	 * A read-only value takes no focus, shows no cursor and cannot be typed into.
	 */
	public void setEditAble(boolean editable) {
		contentET.setFocusable(editable);
		contentET.setFocusableInTouchMode(editable);
		contentET.setCursorVisible(editable);
	}

	public void showView(FormDetailItem item) {
		selfNameTV.setText(item.getName());
		contentET.setText(item.getValue());
	}

	public EditText getChild() {
		return contentET;
	}
}
