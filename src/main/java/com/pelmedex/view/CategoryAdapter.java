/*
 * Flattens several titled sub-adapters into one list in which each section is a title row followed
 * by that adapter's rows. Every position-based method walks the sections in the order they were
 * added. Each section's size is its count plus one for the title, and the method subtracts it
 * until the position falls inside a section. Offset 0 inside a section is its title. Subclasses
 * build the title rows through getTitleView.
 */
package com.pelmedex.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组配置器
 * 
 */
public abstract class CategoryAdapter extends BaseAdapter {

	/**
	 * The order in which sections are added is the order in which they appear in the list.
	 */
	private List<Category> categories = new ArrayList<Category>();

	private boolean isFirst = true;

	public CategoryAdapter() {
	}

	public void addCategory(String title, Adapter adapter) {
		categories.add(new Category(title, adapter));
	}

	public int getCount() {
		int total = 0;
		for (Category category : categories) {
			// Each section adds one title row even when its adapter is empty.
			total += category.getAdapter().getCount() + 1;
		}

		return total;
	}

	public Object getItem(int position) {
		for (Category category : categories) {
			if (position == 0) {
				return category.getTitle();
			}
			int size = category.getAdapter().getCount() + 1;
			if (position < size) {
				// Take sections of 2 and 3 items and position 4. The first section's size is 3, so
				// the position becomes 1 in the second section, which is that adapter's item 0.
				return category.getAdapter().getItem(position - 1);
			}

			position -= size;
		}

		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		// Type 0 is reserved for titles. Each sub-adapter's types are shifted past the title type
		// and all earlier sections' types, so no two sections share a type number.
		int total = 1;
		for (Category category : categories) {
			total += category.getAdapter().getViewTypeCount();
		}
		return total;
	}

	public int getItemViewType(int position) {
		int typeOffset = 1;
		for (Category category : categories) {
			if (position == 0) {
				return 0;
			}

			int size = category.getAdapter().getCount() + 1;
			if (position < size) {
				// If the first adapter has 2 types, the second adapter's type 0 is reported as 1 +
				// 2 + 0 = 3.
				return typeOffset + category.getAdapter().getItemViewType(position - 1);
			}

			position -= size;
			typeOffset += category.getAdapter().getViewTypeCount();
		}

		// A position beyond the last section gets -1.
		return -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int categoryIndex = 0;
		for (Category category : categories) {
			if (position == 0) {
				// categoryIndex is the zero-based number of the section whose title is being
				// built.
				return getTitleView(category.getTitle(), categoryIndex, convertView, parent);
			}

			int size = category.getAdapter().getCount() + 1;
			if (position < size) {
				return category.getAdapter().getView(position - 1, convertView, parent);
			}

			position -= size;
			categoryIndex++;
		}
		return null;
	}

	protected abstract View getTitleView(String title, int index, View convertView, ViewGroup parent);
}
