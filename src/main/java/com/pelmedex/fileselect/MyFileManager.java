/*
 * Lists one folder at a time, starting at the external storage root. Each folder gets a ".." entry
 * for its parent, except at that root. Tapping a folder lists it, and tapping a file returns it.
 * show rebuilds the shared entries list and sets current, and the adapter reads both, so current
 * must be set before notifyDataSetChanged. Cancel finishes with no result set.
 */
package com.pelmedex.fileselect;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the device's files from the external storage's root and picks one. Returns RESULT_OK
 * with "file" (its absolute path) and "name".
 */
public class MyFileManager extends ListActivity {
	private File current;
	private List<File> entries = new ArrayList<File>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileselect);
		findViewById(R.id.buttonCancle).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new BaseAdapter() {
			public int getCount() {
				return entries.size();
			}

			public Object getItem(int position) {
				return entries.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				// Reuses the recycled row when there is one and inflates a new one otherwise.
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.file_row, parent, false);
				File file = entries.get(position);
				// The parent is the only entry equal to current's parent, so it alone shows as
				// ".."; being a folder, it still gets the folder icon.
				boolean up = file.equals(current.getParentFile());
				((TextView) view.findViewById(R.id.text)).setText(up ? ".." : file.getName());
				((ImageView) view.findViewById(R.id.icon)).setImageResource(file.isDirectory() ? R.drawable.folder : R.drawable.doc);
				return view;
			}
		};
		setListAdapter(adapter);
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File dir) {
		current = dir;
		((TextView) findViewById(R.id.mPath)).setText(dir.getAbsolutePath());
		entries.clear();
		// No ".." at the storage root, so the user can't climb above it; a folder with no parent
		// gets none either.
		if (dir.getParentFile() != null && !dir.equals(Environment.getExternalStorageDirectory()))
			entries.add(dir.getParentFile());
		// listFiles returns null for a folder that can't be read, leaving at most the ".." entry.
		File[] files = dir.listFiles();
		if (files != null) {
			// File's natural order compares paths, so entries sort by name, with folders and files
			// mixed.
			Arrays.sort(files);
			entries.addAll(Arrays.asList(files));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = entries.get(position);
		// Checked at tap time, so the ".." entry is opened the same way as any folder.
		if (file.isDirectory()) {
			show(file);
		} else {
			Intent data = new Intent();
			data.putExtra("file", file.getAbsolutePath());
			data.putExtra("name", file.getName());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
