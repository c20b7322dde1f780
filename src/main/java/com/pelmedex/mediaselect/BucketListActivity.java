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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.R;
import com.pelmedex.mediaselect.domain.Images;
import com.pelmedex.util.ImageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks pictures from the device's albums (the media store's buckets): first the buckets, then the
 * pictures of one. Extra "added" is how many pictures the caller already holds; at most 5 in all.
 * Returns RESULT_OK with "imagelist", an ArrayList of Images.
 */
public class BucketListActivity extends Activity {
	private static final int MAX = 5;
	private Map<String, List<Images>> buckets = new LinkedHashMap<String, List<Images>>();
	private List<String> names = new ArrayList<String>();
	private List<Images> photos = new ArrayList<Images>();
	private ArrayList<Images> chosen = new ArrayList<Images>();
	private int added;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		added = getIntent().getIntExtra("added", 0);
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				String bucket = c.getString(1);
				if (!buckets.containsKey(bucket))
					buckets.put(bucket, new ArrayList<Images>());
				Images image = new Images();
				image.set_data(c.getString(0));
				buckets.get(bucket).add(image);
			}
			c.close();
		}
		names.addAll(buckets.keySet());
		showBuckets();
	}

	private void showBuckets() {
		setContentView(R.layout.bucket_list);
		findViewById(R.id.back_imb).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		GridView grid = (GridView) findViewById(R.id.bucket_list_gv);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return names.size();
			}

			public Object getItem(int position) {
				return names.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.bucket_list_item, parent, false);
				List<Images> list = buckets.get(names.get(position));
				((TextView) view.findViewById(R.id.bucket_desc_tv)).setText(names.get(position) + "(" + list.size() + ")");
				thumb((ImageView) view.findViewById(R.id.bucket_list_item_thumb_iv), list.get(0));
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPhotos(names.get(position));
			}
		});
	}

	private void showPhotos(String bucket) {
		setContentView(R.layout.photo_list);
		photos = buckets.get(bucket);
		((TextView) findViewById(R.id.bucket_name_tv)).setText(bucket);
		findViewById(R.id.back_imb).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chosen.clear();
				showBuckets();
			}
		});
		findViewById(R.id.done_tv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("imagelist", (Serializable) chosen);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		final GridView grid = (GridView) findViewById(R.id.photo_list_gv);
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return photos.size();
			}

			public Object getItem(int position) {
				return photos.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.image_item, parent, false);
				ImageView photo = (ImageView) view.findViewById(R.id.photo);
				thumb(photo, photos.get(position));
				photo.setBackgroundResource(chosen.contains(photos.get(position))
						? R.drawable.medialibrary_icon_choose_blue : R.drawable.medialibrary_icon_choose_grey);
				return view;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Images image = photos.get(position);
				if (chosen.contains(image)) {
					chosen.remove(image);
				} else if (added + chosen.size() >= MAX) {
					Toast.makeText(BucketListActivity.this, "最多允许上传5个文件", Toast.LENGTH_SHORT).show();
				} else {
					chosen.add(image);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void thumb(ImageView view, Images image) {
		view.setImageBitmap(ImageUtil.decodeBitmapFromPath(image.get_data(), 8));
	}
}
