/*
 * Holds one picture of the viewer: an id from a static counter, a bitmap loaded lazily from a url
 * through the shared AsyncImageLoader or decoded from a path, and two matrices. matrix keeps the
 * zoom/pan state used by drawCur, while matrixfilling is the copy that swipes translate and that
 * draw uses. While status is 1, both draw methods paint defaultpic with a progress overlay instead
 * of the bitmap, so defaultpic must be set before load or any drawing.
 */
package com.obritor.picviewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

public class ImgData
{
	public static Bitmap defaultpic = null;
	public static Bitmap defaultLoadingPic = null;
	public static AsyncImageLoader imgloading = new AsyncImageLoader();
	static int gmaxid = 0;

	int id = gmaxid++;
	Bitmap bitmap;
	String path;
	String url;
	Matrix matrix = new Matrix();
	Matrix matrixfilling = new Matrix();
	boolean bisBitmapCenter;
	float progress;
	/*
	 * status is: 0 wait for load; 1 loading; 2 complete;
	 */
	int status;
	AsyncImageLoader.loadstatusListener mlistenerView;

	public void setProgressListener(AsyncImageLoader.loadstatusListener listener)
	{
		mlistenerView = listener;
	}

	Object otherInfo;

	public Object getOtherInfo()
	{
		return otherInfo;
	}

	public void setOtherInfo(Object otherInfo)
	{
		this.otherInfo = otherInfo;
	}

	AsyncImageLoader.loadstatusListener mlistener = new AsyncImageLoader.loadstatusListener()
	{
		float lastrate = 0;

		@Override
		public void loadProgress(float rate, Object ob)
		{
			progress = rate;
			if (mlistenerView != null)
			{
				// Progress is passed to the view only when it has grown by more than 0.1 since the
				// last rate passed on: rates 0.05, 0.12, 0.2, 0.25 pass on only 0.12 and 0.25.
				if (rate - lastrate > 0.1)
				{
					mlistenerView.loadProgress(rate, ImgData.this);
					lastrate = rate;
				}
			}
		}

		@Override
		public void loadComplete(BitmapDrawable d, Object ob)
		{
			lastrate = 0;
			// status becomes 2 before setBitmap so that setBitmap centers the matrices on the real
			// bitmap.
			status = 2;
			progress = 1;

			setBitmap(d.getBitmap());
			if (mlistenerView != null)
				mlistenerView.loadComplete(d, ImgData.this);
		}
	};

	public void load()
	{
		// Runs only while nothing is loaded; clear resets bitmap, progress and status, which
		// allows a later reload.
		if (bitmap == null && progress == 0)
		{
			if (url != null)
			{
				// The screen-sized placeholder is set while status is not 2, so it never triggers
				// centering, and the download starts only from status 0.
				Bitmap bitmaptemp = makeProgress(0.0f);
				setBitmap(bitmaptemp);
				this.progress = 0;
				if (status == 0)
				{

					status = 1;
					imgloading.loadPic(url, mlistener);
				}
			}
			else if (path != null)
			{
				status = 2;
				Bitmap tbitmap = ImageUtil.decodePathAsBitmap(null, path, 2);
				setBitmap(tbitmap);
			}
		}
	}

	// get matrix for fling
	public void initFlingMatrix(int direction)
	{
		float[] pts = new float[]
		{ 0, 0 };
		// Left: maps the bitmap's right edge through the fling matrix and, if it is still on
		// screen, shifts the image left by that much; a right edge at 350 gives
		// postTranslate(-350), leaving it at x = 0.
		if (direction == -1)
		{
			pts[0] = getBitmap().getWidth();
			matrixfilling.mapPoints(pts);

			if (pts[0] > 0)
			{
				log(getId() + " dir left out screen " + -pts[0]);
				matrixfilling.postTranslate(-pts[0], 0);
			}
		}
		else if (direction == 1)
		{
			// Right: maps the left edge and shifts it to the screen width; with width 480 and a
			// left edge at 90, the shift is 390.
			matrixfilling.mapPoints(pts);
			if (pts[0] < ImageUtil.ScreenWidth)
			{
				log(getId() + " dir right out screen " + (ImageUtil.ScreenWidth - pts[0]));
				matrixfilling.postTranslate((ImageUtil.ScreenWidth - pts[0]), 0);
			}
		}
		else if (direction == 0)
		{
			matrixfilling.set(matrix);
		}
	}
	
	
	public void clear()
	{
		if (bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;
			progress = 0;
			log(getId()+" clearbitmap ");
		}
		if (bitmapProgress != null && !bitmapProgress.isRecycled())
		{
			bitmapProgress.recycle();
			bitmapProgress = null;
		}
		status = 0;
	}

	void clearBitmap(Bitmap bit)
	{
		if (bit != null && !bit.isRecycled())
		{
			bit.recycle();
		}
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public Matrix getMatrix()
	{
		return matrix;
	}
	public Matrix getMatrixFiling()
	{
		return matrixfilling;
	}
	public Bitmap getBitmap()
	{
		if (bitmap == null)
		{
			load();
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap)
	{
		// Recycles the previous bitmap, such as the placeholder, before replacing it. Centering
		// happens once per object because clear does not reset bisBitmapCenter.
		clearBitmap(this.bitmap);
		this.bitmap = bitmap;
		if (!bisBitmapCenter && status == 2)
		{
			bisBitmapCenter = true;
			log(getId() +" ImageUtil.initMatrix");
			ImageUtil.initMatrix(matrix, bitmap);
			ImageUtil.initMatrix(matrixfilling, bitmap);
		}
	}

	public void setMatrix(Matrix matrix)
	{
		this.matrix.set(matrix);
		matrixfilling.set(matrix);
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public float getProgress()
	{
		return progress;
	}

	public void setProgress(float progress)
	{
		this.progress = progress;
	}

	public void postTranslateForFling(int x, int y)
	{
		matrixfilling.postTranslate(x, y);
	}

	// draw
	void draw(Canvas canvas)
	{
		Paint paint = new Paint();
		if (status == 1)
		{
			makeProgress(progress, canvas);
		}
		else
		{
			canvas.drawBitmap(bitmap, matrixfilling, paint);
		}
	}

	void drawCur(Canvas canvas)
	{
		Paint paint = new Paint();
		if (status == 1)
		{
			makeProgress(progress, canvas);
		}
		else
		{
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	
	}

	// ==================progressbar=======================
	// bitmaps
	Bitmap bitmapProgress;

	Bitmap makeProgress(float rate, Canvas canvas)
	{
		int left = (ImageUtil.ScreenWidth - defaultpic.getWidth()) / 2;
		int top = (ImageUtil.ScreenHeight - defaultpic.getHeight()) / 2;
		float[] sp = new float[2];
		sp[0] = left;
		// Only x is mapped, so the placeholder follows the fling matrix horizontally while top
		// stays centered.
		matrixfilling.mapPoints(sp);
		left = (int) sp[0];
		canvas.drawBitmap(defaultpic, left, top, new Paint());

		Rect rect = new Rect();
		rect.left = left;
		// The overlay covers the bottom rate share of defaultpic: height 100 and rate 0.3 give a
		// band from top + 70 to top + 100.
		rect.top = (int) (defaultpic.getHeight() * (1 - rate)) + top;
		rect.right = defaultpic.getWidth() + left;
		rect.bottom = defaultpic.getHeight() + top;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(80, 39, 39, 39));
		paint.setStrokeWidth(1);
		canvas.drawRect(rect, paint);
		return null;
	}

	Bitmap makeProgress(float rate)
	{
		Bitmap bitmaptemp = Bitmap.createBitmap(ImageUtil.ScreenWidth, ImageUtil.ScreenHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmaptemp);

		int left = (ImageUtil.ScreenWidth - defaultpic.getWidth()) / 2;
		int top = (ImageUtil.ScreenHeight - defaultpic.getHeight()) / 2;
		canvas.drawBitmap(defaultpic, left, top, new Paint());

		Rect rect = new Rect();
		rect.left = left;
		rect.top = (int) (defaultpic.getHeight() * (1 - rate)) + top;
		rect.right = defaultpic.getWidth() + left;
		rect.bottom = defaultpic.getHeight() + top;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(80, 39, 39, 39));
		paint.setStrokeWidth(1);
		canvas.drawRect(rect, paint);
		return bitmaptemp;
	}
	
	void log(String msg)
	{
		Log.d("debug_imgdata", msg);
	}
}
