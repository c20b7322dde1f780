/*
 * A container that holds a form title above a vertical run of FormItemView rows. The child views
 * are looked up in onFinishInflate, so an instance must be inflated from a layout with those ids,
 * for example through inflate. Rows are appended in order and read back by index.
 */
package com.pelmedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmedex.R;

/**
 * 自定义 BaseForm 组合控件
 *
 */

public class FormView extends LinearLayout {

	private Context context;
	
	private TextView formTitleTV;
	private LinearLayout baseFormContainerLN;
	
	public FormView(Context context) {
		super(context);
		this.context = context;
	}
	
	public FormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public static FormView inflate(Context context, int skinid) {
		return (FormView) inflate(context, skinid, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		formTitleTV = (TextView) findViewById(R.id.form_title_tv);
		baseFormContainerLN = (LinearLayout) findViewById(R.id.base_form_container_ll);
	}
	
	public void setTitle(String title) {
		formTitleTV.setText(title);
	}
	
	public void addItemView(FormItemView formItemView) {
		// Passing the current child count as the index appends the row at the end.
		baseFormContainerLN.addView(formItemView, baseFormContainerLN.getChildCount());
	}
	
	public FormItemView getChildView(int index) {
		// The cast assumes that only FormItemViews were added to the container.
		return (FormItemView)baseFormContainerLN.getChildAt(index);
	}
	
	public int getCount() {
		return baseFormContainerLN.getChildCount();
	}
}
