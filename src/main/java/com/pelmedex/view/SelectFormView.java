package com.pelmedex.view;

import android.content.Context;

/**
 * A row for a "select" form item. The item holds its name and chosen value, so it shows them
 * the same way as TextFormView.
 */
public class SelectFormView extends TextFormView {

	public SelectFormView(Context context) {
		super(context);
	}
}
