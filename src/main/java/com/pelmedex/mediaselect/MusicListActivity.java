package com.pelmedex.mediaselect;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.R;
import com.pelmedex.mediaselect.domain.Music;
import com.pelmedex.util.FileSizeCaculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks music files from the media store. Extra "added" is how many the caller already holds; at
 * most 5 in all. Returns RESULT_OK with the ParcelableArrayList "musicChosed" of Music.
 */
public class MusicListActivity extends Activity {
	private static final int MAX = 5;
	private List<Music> musics = new ArrayList<Music>();
	private List<Long> sizes = new ArrayList<Long>();
	private ArrayList<Music> chosen = new ArrayList<Music>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list_layout);
		final int added = getIntent().getIntExtra("added", 0);
		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE },
				null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				Music music = new Music();
				music.setPath(c.getString(0));
				music.setName(c.getString(1));
				musics.add(music);
				sizes.add(c.getLong(2));
			}
			c.close();
		}
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.done_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putParcelableArrayListExtra("musicChosed", chosen);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.music_list);
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return musics.size();
			}

			public Object getItem(int position) {
				return musics.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.local_music_list_item, parent, false);
				((TextView) view.findViewById(R.id.music_name_tv)).setText(musics.get(position).getName());
				((TextView) view.findViewById(R.id.size_tv)).setText(FileSizeCaculator.getFileSize(sizes.get(position)));
				((CheckBox) view.findViewById(R.id.select_cbx)).setChecked(chosen.contains(musics.get(position)));
				return view;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Music music = musics.get(position);
				if (chosen.contains(music)) {
					chosen.remove(music);
				} else if (added + chosen.size() >= MAX) {
					Toast.makeText(MusicListActivity.this, "最多允许上传5个文件", Toast.LENGTH_SHORT).show();
				} else {
					chosen.add(music);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
}
