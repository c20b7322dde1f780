package com.pelmedex.mediaselect;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.util.FileSizeCaculator;
import com.pelmedex.util.ThumbnailUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one video from the media store. Returns RESULT_OK with the Strings "path", "name" and
 * "size" and the Bitmap "cover" (null when no thumbnail can be had).
 */
public class VedioListActivity extends Activity {
	private List<String[]> videos = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vedio_list_layout);
		Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
						MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION },
				null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				long seconds = c.getLong(3) / 1000;
				videos.add(new String[] { c.getString(0), c.getString(1), FileSizeCaculator.getFileSize(c.getLong(2)),
						String.format("%d:%02d", seconds / 60, seconds % 60) });
			}
			c.close();
		}
		ListView list = (ListView) findViewById(R.id.vedio_list_lv);
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return videos.size();
			}

			public Object getItem(int position) {
				return videos.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.local_vedio_list_item, parent, false);
				String[] video = videos.get(position);
				((TextView) view.findViewById(R.id.vedio_name_tv)).setText(video[1]);
				((TextView) view.findViewById(R.id.vedio_size_tv)).setText(video[2]);
				((TextView) view.findViewById(R.id.vedio_duration_tv)).setText(video[3]);
				return view;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] video = videos.get(position);
				Bitmap cover = ThumbnailUtil.getVideoThumbnail(VedioListActivity.this, getContentResolver(), video[0]);
				Intent data = new Intent();
				data.putExtra("path", video[0]);
				data.putExtra("name", video[1]);
				data.putExtra("size", video[2]);
				data.putExtra("cover", cover);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
