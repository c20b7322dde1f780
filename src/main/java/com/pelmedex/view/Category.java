package com.pelmedex.view;

import android.widget.Adapter;

/**
 * One titled section of a CategoryAdapter: its title row and the adapter of its rows.
 */
public class Category {
	private String mTitle;
	private Adapter mAdapter;

	public Category(String title, Adapter adapter) {
		mTitle = title;
		mAdapter = adapter;
	}

	public String getTitle() {
		return mTitle;
	}

	public Adapter getAdapter() {
		return mAdapter;
	}
}
