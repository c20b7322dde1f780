package com.pelmedex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelmedex.R;

/**
 * The face picker. A face stands in text as its name from R.array.list_bq, e.g. "[表情1]", and
 * TextUtil draws each name back as its picture. The names pair, in order, with the drawables
 * face1 to face87 (there is no face34).
 */
public class Face {

	public interface OnFaceSelectListener {
		void onSelected(String facename);
	}

	/**
	 * Told the name of the face picked; the screen that opens the picker sets it first.
	 */
	public static OnFaceSelectListener lis;

	private static final int FACE_SLOTS = 87;
	private static String[] names;
	private static int[] drawables;

	private static synchronized void load(Context context) {
		if (names != null) {
			return;
		}
		Resources res = context.getResources();
		String[] list = res.getStringArray(R.array.list_bq);
		int[] ids = new int[list.length];
		int count = 0;
		for (int n = 1; n <= FACE_SLOTS && count < list.length; n++) {
			int id = res.getIdentifier("face" + n, "drawable", context.getPackageName());
			if (id != 0) {
				ids[count++] = id;
			}
		}
		drawables = ids;
		names = list;
	}

	/**
	 * The drawable of the face named name, or 0 when no face has that name.
	 */
	static int getDrawableId(Context context, String name) {
		load(context);
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return drawables[i];
			}
		}
		return 0;
	}

	/**
	 * Shows every face in a grid; a tap hands its name to lis and closes the picker.
	 */
	public static void showDialog(final Activity activity) {
		load(activity);
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		GridView grid = new GridView(activity);
		grid.setNumColumns(7);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return names.length;
			}

			@Override
			public Object getItem(int position) {
				return names[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = activity.getLayoutInflater().inflate(
							R.layout.team_layout_single_expression_cell, parent, false);
				}
				((ImageView) convertView.findViewById(R.id.image)).setImageResource(drawables[position]);
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (lis != null) {
					lis.onSelected(names[position]);
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(grid);
		dialog.show();
	}
}
