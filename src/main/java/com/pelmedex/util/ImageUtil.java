package com.pelmedex.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Decodes, fits and compresses the pictures the user picks or takes. Decoding a file goes through
 * the picture viewer's ImageUtil, which holds that logic.
 */
public class ImageUtil {

	/**
	 * The file path behind a content or file uri, or null when the media store has none.
	 */
	public static String getUriPathString(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Decodes the picture at uri at 1/sample of its width and height; null when it cannot be read.
	 */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri, int sample) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap decodeBitmapFromPath(String path, int sample) {
		return com.obritor.picviewer.ImageUtil.decodePathAsBitmap(null, path, sample);
	}

	/**
	 * Decodes the file at path reduced by the smallest whole factor that fits it in width x
	 * height.
	 */
	public static Bitmap decodeBitmapFromPath(String path, int width, int height) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int sample = 1;
		while (bounds.outWidth / sample > width || bounds.outHeight / sample > height) {
			sample++;
		}
		return decodeBitmapFromPath(path, sample);
	}

	/**
	 * Shows the drawable in view, sized to the largest that fits the screen with the picture's
	 * proportions. A drawable without a bitmap is shown as it is.
	 */
	public static void initImageView(Activity activity, ImageView view, BitmapDrawable drawable,
			DisplayMetrics dm) {
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setImageDrawable(drawable);
		Bitmap bitmap = drawable.getBitmap();
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (bitmap == null || params == null) {
			return;
		}
		float scale = Math.min((float) dm.widthPixels / bitmap.getWidth(),
				(float) dm.heightPixels / bitmap.getHeight());
		params.width = (int) (bitmap.getWidth() * scale);
		params.height = (int) (bitmap.getHeight() * scale);
		view.setLayoutParams(params);
	}

	/**
	 * The bitmap as JPEG (quality 80), first reduced to fit width x height when it is larger.
	 */
	public static ByteArrayOutputStream comp(Bitmap bitmap, int width, int height) {
		float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight()));
		Bitmap fitted = bitmap;
		if (scale < 1f) {
			fitted = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
					(int) (bitmap.getHeight() * scale), true);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		fitted.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		return bos;
	}
}
