package com.pelmedex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Cover pictures of local videos.
 */
public class ThumbnailUtil {

	/**
	 * The media store's thumbnail of the video at path; for a video the media store does not know,
	 * a frame taken from the file. Null when neither can be had.
	 */
	public static Bitmap getVideoThumbnail(Context context, ContentResolver cr, String path) {
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + "=?",
				new String[] { path }, null);
		Bitmap bitmap = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, cursor.getLong(0),
						MediaStore.Video.Thumbnails.MINI_KIND, null);
			}
			cursor.close();
		}
		if (bitmap == null) {
			bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
		}
		return bitmap;
	}
}
