/*
 * Keeps an ordered list of images with a cursor, curpos, and limits memory by keeping only the
 * current image and its two neighbours loaded. init, setCurPos, moveNext and moveBefore call
 * processBitmap. At either end of the list the moves change nothing and return false; otherwise
 * they report the new current image to the change listener before loading. init needs at least one
 * image.
 */
package com.obritor.picviewer;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ImgDataMng
{
	List<ImgData> imgs = new ArrayList<ImgData>();
	int curpos = 0;
	OnImgChangeListener mlis;
	public void init(AsyncImageLoader.loadstatusListener listener)
	{
		processBitmap(0);
		imgs.get(0).setProgressListener(listener);
		for (int i = 1; i < imgs.size(); i++)
		{
			// Every image after the first starts with its fling matrix pushed past the right
			// screen edge.
			imgs.get(i).initFlingMatrix(1);
			imgs.get(i).setProgressListener(listener);
		}
	}
	
	public interface OnImgChangeListener{
		void changeImg(ImgData img);
	}
	public void setImgChangeListener(OnImgChangeListener lis)
	{
		mlis = lis;
	}
	public List<ImgData> getImgs()
	{
		return imgs;
	}

	public void setImgs(List<ImgData> imgs)
	{
		this.imgs = imgs;
	}

	public void addImg(ImgData rec)
	{
		imgs.add(rec);
	}

	public ImgData getCurImg()
	{
		return imgs.get(curpos);
	}

	public void setCurPos(int pos)
	{
		curpos = pos;

		processBitmap(pos);
	}

	
	public ImgData getNextImg()
	{
		int np = curpos + 1;
		if (np >= imgs.size())
		{
			return null;
		}
		else
		{
			return imgs.get(np);
		}
	}
	public ImgData getBeforeImg()
	{
		int bp = curpos - 1;
		if (bp < 0)
		{
			return null;
		}
		else
		{
			return imgs.get(bp);
		}
	}
	public boolean moveNext()
	{
		boolean b = false;
		int np = curpos + 1;
		if (np < imgs.size())
		{
			b = true;
			curpos++;
			if(mlis != null)mlis.changeImg(getCurImg());
			processBitmap(curpos);
		}
		return b;
	}

	
	
	
	
	public boolean moveBefore()
	{
		boolean b = false;
		int bp = curpos - 1;
		if (bp >= 0)
		{
			b = true;
			curpos--;
			if(mlis != null)mlis.changeImg(getCurImg());
			processBitmap(curpos);
		}
		return b;
	}

	void processBitmap(int pos)
	{
		imgs.get(pos).load();

		int np = pos + 1;
		if (np >= imgs.size())
			np = -1;
		int bp = pos - 1;
		if (bp < 0)
			bp = -1;

		if (bp != -1)
		{
			imgs.get(bp).load();
			
		}
		if (np != -1)
		{
			imgs.get(np).load();
		}

		// clear other image
		for (int i = 0; i < imgs.size(); i++)
		{
			// With five images and pos 2, images 1 to 3 are loaded and images 0 and 4 are cleared;
			// at pos 0, bp is -1 and images 2 to 4 are cleared.
			if (i != pos && i != bp && i != np) 
			{
				imgs.get(i).clear();
			}
		}
		
	}
	void log(String msg)
	{
		Log.d("debug_imgdatamng", msg);
	}
}
