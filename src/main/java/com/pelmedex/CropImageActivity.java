/*
 * Decodes the picture named by the path extra and, when it decodes, keeps only its centred square,
 * scaled down, on screen; confirming writes that square into the cache directory and returns the
 * file's path with RESULT_OK, while both back and re-shoot simply finish.
 */
package com.pelmedex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：把extra "path"的图片取中间的正方形，缩为150×150存成文件，结果的"path"是该文件。
 * 重拍或返回时结果为RESULT_CANCELED。
 */
public class CropImageActivity extends ActivityBase {
	private static final int HEAD_SIZE = 150;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_layout);
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		if (bitmap == null) {
			Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The square's side is the shorter edge, offset by half of the longer edge's surplus: a
		// 400×300 picture gives a 300 square starting at x 50, y 0, which is then scaled with
		// filtering to 150×150.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		bitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size), HEAD_SIZE, HEAD_SIZE, true);
		((ImageView) findViewById(R.id.crop_image_iv)).setImageBitmap(bitmap);
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		initTitle(R.drawable.ico_back, 0, "裁剪头像", "确定", back, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.rephoto_btn).setOnClickListener(back);
	}

	private void save() {
		// The current time in the name gives each save its own file.
		File file = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			// On a failed write the screen stays open, so confirming can be tried again.
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
