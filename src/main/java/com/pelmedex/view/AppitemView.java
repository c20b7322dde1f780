/*
 * Renders one form entry as a row. Depending on the item's type string, the row shows either a
 * plain title and value pair or a chip-style tag list. The child views are looked up once in
 * onFinishInflate, so an instance must come from inflating a layout that holds those ids, for
 * example through the static inflate, before showView is called. showView then switches which of
 * the two sub-layouts is visible and fills its texts.
 */
package com.pelmedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.bean.AppFormItem;

public class AppitemView extends LinearLayout {
	private Context context;

	private LinearLayout normalLayout;
	private TextView normalTitleTXT;
	private TextView normalcontentTXT;

	private LinearLayout tagLayout;
	private TextView tagTitleTXT;
	private TagTextview tagContentTXT;

	public AppitemView(Context context) {
		super(context);
		this.context = context;
	}

	public AppitemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public static AppitemView inflate(Context context, int skinid) {
		// This resolves to View.inflate with no parent, so the cast only succeeds when the
		// layout's root element is an AppitemView.
		return (AppitemView) inflate(context, skinid, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		normalLayout = (LinearLayout) findViewById(R.id.normal_layout);
		tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
		normalTitleTXT = (TextView) findViewById(R.id.title_tv);
		normalcontentTXT = (TextView) findViewById(R.id.content_tv);
		tagTitleTXT = (TextView) findViewById(R.id.tag_title_tv);
		tagContentTXT = (TagTextview) findViewById(R.id.tag_content_tv);

	}

	public void showView(AppFormItem item) {
		// "text" and "textarea" both show the raw value in the plain row. A null type or any type
		// other than the three handled matches no branch and leaves visibility and texts as they
		// were.
		if (item.getType()!=null&&(item.getType().equals("text")|| item.getType().equals("textarea"))) {
			tagLayout.setVisibility(View.GONE);
			normalLayout.setVisibility(View.VISIBLE);
			normalTitleTXT.setText(item.getName());
			normalcontentTXT.setText(item.getValue());
		} else if (item.getType()!=null&&item.getType().equals("tag")) {
			normalLayout.setVisibility(View.GONE);
			tagLayout.setVisibility(View.VISIBLE);
			tagTitleTXT.setText(item.getName());
			String result = "";
			// A value without commas gets one trailing space. A comma-separated value has every
			// comma turned into a space, so "a,b,c" becomes "a b c".
			if (!item.getValue().contains(",")) {
				result = item.getValue() + " ";
			} else {
				result = item.getValue().replaceAll(",", " ");
			}
			tagContentTXT.setText(result);
			tagContentTXT.setChips();

		}else if(item.getType()!=null &&item.getType().equals("category")){
			tagLayout.setVisibility(View.GONE);
			normalLayout.setVisibility(View.VISIBLE);
			normalTitleTXT.setText(item.getName());
			// The "category" type reuses the plain row but shows getCvalue instead of getValue.
			normalcontentTXT.setText(item.getCvalue()); 
		}

	}

}
