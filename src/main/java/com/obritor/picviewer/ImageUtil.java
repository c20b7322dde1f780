package com.obritor.picviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Screen size and bitmap helpers of the picture viewer. PicViewerFragment sets the screen size
 * before any image is placed.
 */
public class ImageUtil
{
	public static int ScreenWidth;
	public static int ScreenHeight;

	/**
	 * Decodes the file at path at 1/sample of its width and height. Null when the file cannot be
	 * decoded. The context is not needed and may be null.
	 */
	public static Bitmap decodePathAsBitmap(Context context, String path, int sample)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Sets matrix to show the whole bitmap as large as the screen allows, centred on the screen.
	 */
	public static void initMatrix(Matrix matrix, Bitmap bitmap)
	{
		matrix.reset();
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
		{
			return;
		}
		float scale = Math.min((float) ScreenWidth / bitmap.getWidth(),
				(float) ScreenHeight / bitmap.getHeight());
		matrix.postScale(scale, scale);
		matrix.postTranslate((ScreenWidth - bitmap.getWidth() * scale) / 2,
				(ScreenHeight - bitmap.getHeight() * scale) / 2);
	}
}
