/*
 * Saves bitmaps as PNG files under the external storage root and reads them back as
 * BitmapDrawables. Every method acts only when the storage state is anything other than unmounted.
 * Each builds its file as root + "/" + path + "/" + name, so a read finds a saved picture only if
 * it gets the same path and name. Saves never overwrite: an existing file is left as it is.
 * getFileSizes lets the Context-taking read turn away empty files.
 */
package com.pelmedex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalMemory {
	public static final String UserSave="zhiliren/userpic";
	public static final String PORTRAIT = "zhiliren/portrait";
	public static final String MusicDraftSave="zhiliren/musicdraft";
	public static final String VedioDraftSave="zhiliren/vediodraft";
	public static final String PRE="zhiliren/pre";

	
	public void saveDrawable(BitmapDrawable d,String name,String path){

		
		String sdCardDir="";
		
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)){//判断sdcard是否存在 
				
			sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();//获取根目录
			
			// The folder chain is made first because createNewFile below throws an IOException
			// when the parent folder is missing.
			File utx=new File(sdCardDir+"/"+path);		
			if(!utx.exists()){
				utx.mkdirs();
			}
			
			
			File file=new File(sdCardDir+"/"+path+"/"+name);		
			// An existing file is kept unchanged, even if it holds a different picture, so saving
			// again under the same name has no effect.
			if(!file.exists()){
				try {		
					file.createNewFile();
					Bitmap bitmap=d.getBitmap();
					FileOutputStream fos;
					fos = new FileOutputStream(file);
					// PNG is lossless, so the quality value of 100 is ignored by the compressor.
					if(bitmap.compress(Bitmap.CompressFormat.PNG,100,fos)){
						fos.flush();
					}
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					log(e.toString());
				}
			}

		}
	}
	
	public BitmapDrawable getDrawable(Context c,String name,String path){
		
		BitmapDrawable b=null;
		
		String sdCardDir="";
		
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)){//判断sdcard是否存在 
				
			sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();//获取根目录
			
			File utx=new File(sdCardDir+"/"+path+"/"+name);	
			// A zero-length file counts as not ready: the user sees a toast and null is returned.
			// getFileSizes is reached only when the file exists, so it never creates a file here.
			if(utx.exists() && getFileSizes(utx)!=0){
					
				FileInputStream bis;
				try {
					bis = new FileInputStream(utx);	
					b=new BitmapDrawable(bis);
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(c,"还未加载成功请稍候", 2000).show();
			}
		}
		
		return b;
	}
	/**
	 * Copies an image already in the image loader's disc cache into path, using a name taken from
	 * the url.
	 */
	public void saveDrawable(Context c,String url,String path){
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)){//判断sdcard是否存在 
			
			String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();//获取根目录
			
			File utx=new File(sdCardDir+"/"+path);		
			if(!utx.exists()){
				utx.mkdirs();
			}
			
			String n=TextUtil.getUrlParam(url, "filename");
			// The file name is the url's filename parameter followed by the ending getLastPicFix
			// returns. Two urls that give the same values map to one file, and the second save is
			// skipped.
			n=n+TextUtil.getLastPicFix(url);
			File file=new File(sdCardDir+"/"+path+"/"+n);		
			if(!file.exists()){
				try {		
					file.createNewFile();
					// The picture is the copy the image loader keeps in its disc cache.
					BitmapDrawable d=new BitmapDrawable(c.getResources(), com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiscCache().get(url).getAbsolutePath());
					Bitmap bitmap=d.getBitmap();
					// If the cached file cannot be decoded, the empty file created above is
					// removed. Otherwise the exists check would skip this name on every later
					// call.
					if(bitmap==null){
						file.delete();
						return;
					}
					FileOutputStream fos;
					fos = new FileOutputStream(file);
					if(bitmap.compress(Bitmap.CompressFormat.PNG,100,fos)){
						fos.flush();
					}
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					log(e.toString());
				}
			}

		}
	}
	
	public BitmapDrawable getDrawable(String url,String path){
			BitmapDrawable b=null;
			String sdCardDir="";
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)){//判断sdcard是否存在 				
				sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();//获取根目录					
				// Unlike the Context-taking read, the second argument is used as the file name as
				// given, no toast is shown and empty files are not screened out. Null comes back
				// when the file is missing or reading fails.
				File utx=new File(sdCardDir+"/"+path+"/"+url);	
				if(utx.exists()){
					FileInputStream bis;
					try {
						bis = new FileInputStream(utx);						
						b=new BitmapDrawable(bis);
						
						bis.close();
						return b;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}		
			return b;
	}
	
	/**
	 * The stream's available() count is taken as the size. A missing file is created empty and 0
	 * is returned. Any exception is printed and the size keeps its value at that point.
	 */
	public long getFileSizes(File f) {

        long size = 0;

        try {
            if(f.exists()){
            	FileInputStream fis = null;
                fis = new FileInputStream(f);
                size = fis.available();
                fis.close();
            }else{
            	f.createNewFile();
            }      
        } catch (Exception e) {

            e.printStackTrace();
        }

        return size;
    }
	void log(String msg){
		Log.i("weibo", "LocalMemory--"+msg);
	}
}
