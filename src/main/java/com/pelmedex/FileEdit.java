/*
 * Gets one photo, either from camera capture into a temp file or from a gallery pick, decodes it
 * at half resolution, shows it and lets the user rotate it by 90 degrees. onCreate reads the
 * "type" and "tempfile" extras. Type 1 starts the picker with request code 2, and any other value
 * starts capture with request code 1. onActivityResult decodes the result into mpic and displays
 * it through ImageUtil. The rotate buttons replace mpic and redisplay it, and onDestroy recycles
 * it.
 */
package com.pelmedex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmedex.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;

public class FileEdit extends ActivityBase implements View.OnClickListener {
	/**
	 * Value of the "type" extra; it is -1 when absent, which takes the camera branch.
	 */
	int mtype;
	/**
	 * File path that the camera is told to write into and that the request 1 result decodes.
	 */
	String mtempfile;
	String mlocalfile;
	Uri mdata;
	ImageView mpicview;
	Bitmap mpic;
	/**
	 * Becomes true after any rotate button press.
	 */
	boolean mischanged;
	/**
	 * Display metrics reused by both rotate methods when they redisplay the image.
	 */
	DisplayMetrics mdism;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pic_edit);
		mdism = getResources().getDisplayMetrics();
		mpicview = (ImageView) findViewById(R.id.pic);
		ImageButton ibtn = (ImageButton) findViewById(R.id.toolbar_cancel);
		ibtn.setOnClickListener(this);

		ImageButton ibtn1 = (ImageButton) findViewById(R.id.toolbar_turnleft);
		ibtn1.setOnClickListener(this);

		ImageButton ibtn2 = (ImageButton) findViewById(R.id.toolbar_turnright);
		ibtn2.setOnClickListener(this);
		
		ibtn2.setOnClickListener(this);
		Intent it = getIntent();
		mtype = it.getIntExtra("type", -1);
		mtempfile = it.getStringExtra("tempfile");

		if (mtype == 1) {
			doPickPhotoFromGallery();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					mtempfile)));
			startActivityForResult(intent, 1);
		}
	}

	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, 2);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(this, "未能找到照片", Toast.LENGTH_LONG).show();
		}
	}

	private Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("outputX", 277);
		intent.putExtra("outputY", 373);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// A sample size of 2 halves each dimension, so a 4000x3000 capture decodes to
				// 2000x1500, a quarter of the pixels.
				bitmapOptions.inSampleSize = 2;
				File file = new File(mtempfile);
				// If the capture app wrote no file, mpic keeps its previous value.
				if (file.exists()) {
					mpic = BitmapFactory.decodeFile(mtempfile, bitmapOptions);
				}

			} else {
				finish();
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				mdata = data.getData();
				// Only a non-null content Uri is decoded.
				if (mdata != null)
					mpic = ImageUtil.decodeUriAsBitmap(this, mdata, 2);
			} else {
				finish();
			}
		}
		// Runs after both request codes and shows whatever mpic holds at this point.
		BitmapDrawable d = new BitmapDrawable(mpic);
		ImageUtil.initImageView(this, mpicview, d, getResources()
				.getDisplayMetrics());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_cancel:
			finish();
			break;
		case R.id.toolbar_turnleft:
			turnleft();
			mischanged = true;
			break;
		case R.id.toolbar_turnright:
			turnRight();
			mischanged = true;
			break;
		}
	}

	void savePic(File file) {

		try {
			FileOutputStream f = new FileOutputStream(file);
			// Writes JPEG at quality 75; any exception, including failing to open the file, is
			// only printed.
			mpic.compress(Bitmap.CompressFormat.JPEG, 75, f);
			f.flush();
			f.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void turnleft() {
		Matrix mix = new Matrix();
		// Negative degrees turn the image counterclockwise, and width and height swap, so
		// 2000x1500 becomes 1500x2000.
		mix.postRotate(-90);
		mpic = Bitmap.createBitmap(mpic, 0, 0, mpic.getWidth(),
				mpic.getHeight(), mix, true);
		BitmapDrawable d = new BitmapDrawable(mpic);
		ImageUtil.initImageView(this, mpicview, d, mdism);
	}

	void turnRight() {
		Matrix mix = new Matrix();
		mix.postRotate(90);
		try {
			Bitmap tempmpic = Bitmap.createBitmap(mpic, 0, 0, mpic.getWidth(),
					mpic.getHeight(), mix, true);
			// createBitmap can return the same instance; mpic is replaced only by a distinct
			// bitmap, and the old one is recycled first to free its pixels.
			if (tempmpic != mpic && !mpic.isRecycled()) {
				mpic.recycle();
				mpic = tempmpic;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		BitmapDrawable d = new BitmapDrawable(mpic);
		ImageUtil.initImageView(this, mpicview, d, mdism);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips a bitmap that is null or already recycled.
		if (mpic != null && !mpic.isRecycled()) {
			mpic.recycle();
		}
	}

}
