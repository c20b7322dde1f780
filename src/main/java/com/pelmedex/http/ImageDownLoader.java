/*
 * Loads images by URL through three levels: a soft-reference map in memory, a file in the image
 * cache folder on external storage, and the network. A memory hit returns at once. Otherwise a
 * background thread tries the file, then the URL, saves a downloaded bitmap back to the file, and
 * delivers the result to the callback through a handler.
 */
package com.pelmedex.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmedex.database.SDCardAccessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ImageDownLoader {

	/**
	 * Keyed by image URL; the garbage collector may clear values, and then loadImage loads the
	 * image again.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private String  folder = "ImageCache";

	/**
	 * Returns the cached drawable, or null; on null the result arrives later through
	 * imageCallback, and it is null if the download throws.
	 */
	public Drawable loadImage(final String filename,final String imageUrl, final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// Built here so the callback runs on the calling thread, which therefore needs a looper,
		// such as the main thread.
		final Handler handler = new Handler() {

			public void handleMessage(Message message) {
				
				if (imageCallback != null) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			}
		};

		new Thread() {
			public void run() {
			    Drawable drawable = loadImageFromSd(filename);
			    
                Log.d("debug","get img");
			    
			    if(drawable==null)
			    {
			    	Log.d("debug","req img from server");
			    	
			    	drawable = loadImageFromUrl(imageUrl,filename);			    	
			    }
				// A null drawable is stored too, so the next call for this URL finds nothing
				// usable and loads again.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	
	
	private Drawable loadImageFromSd(String filename) {
			
		Environment.getExternalStorageDirectory().getAbsolutePath();
		
	    File file = new File(SDCardAccessor.getImageCachePath()+"/" + filename);
		if(file.exists()){
		    Bitmap bmpDefaultPic= BitmapFactory.decodeFile(SDCardAccessor.getImageCachePath()+"/" + filename);
		    Drawable drawable = new BitmapDrawable(bmpDefaultPic);
		    return drawable;
		 }else
			return null;
	}
	
    private Drawable loadImageFromUrl(String url,String filename) {
		URL m;
		InputStream i = null;
		Drawable d = null;
		try {
			m = new URL(url);
			// Any IOException is printed and leaves d null instead of propagating.
			HttpURLConnection con = (HttpURLConnection)m.openConnection();
			con.setDoInput(true);
			con.connect();
			
			i = con.getInputStream();
			Bitmap  b =BitmapFactory.decodeStream(i);
			d = new BitmapDrawable(b);
			saveImageToSdCard(b, filename);
			
			con.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}

	
	/**
	 * Writes the bitmap as JPEG at quality 100 into the same file name that loadImageFromSd reads,
	 * and only while storage is mounted.
	 */
	private void saveImageToSdCard(Bitmap bm,String filename)
	{
		if(bm == null) return;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Environment.getExternalStorageDirectory().getAbsolutePath();
			
			createDir(SDCardAccessor.getImageCachePath());

		    File file = new File(SDCardAccessor.getImageCachePath()+"/" + filename);
		    
		    try {
		    	file.createNewFile();
                OutputStream outStream = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
	        } catch (FileNotFoundException e) {
                Log.e("zhaodsh","FileNotFoundException");
            } catch (IOException e) {
                Log.e("zhaodsh","IOException");
            }
		 }
	}
	public static void createDir(String path){
		File file = new File(path);
		if(!file.exists()){
			// mkdir creates only the last path element, so the parent directory must already
			// exist.
			file.mkdir();
		}
	}
	
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
