/*
 * Draws a swipeable row of pictures from an ImgDataMng. In ImgOP mode only the current image is
 * drawn, with its zoom matrix. In FlingOP mode handleScroll adds drag distance to offsetX (the
 * total) and curX (not yet drawn), and draw shifts the fling matrices of the current image and one
 * neighbour by curX. onFling then runs MyAnimation, which slides a full screen width or back to
 * zero, and onAnimationEnd moves the cursor after a fling and returns to ImgOP. setMimgs must be
 * called before the first draw.
 */
package com.obritor.picviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class FlingView extends View implements AsyncImageLoader.loadstatusListener
{
	ImgDataMng mimgs;
	public int offsetX = 0;
	public int offsetY = 0;
	public int postion = 0;
	public int curX = 0;

	public class Mode
	{
		public static final int  ImgOP= 0;
		public static final int  FlingOP= 1;
	};
	int mode = Mode.ImgOP;
	
	public FlingView(Context context)
	{
		super(context);
		mimgs = mimgs;
	}

	public FlingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public void setMimgs(ImgDataMng mimgs)
	{
		this.mimgs = mimgs;
	}

	@Override
	public void draw(Canvas canvas)
	{
		Paint paint = new Paint();
		Rect dst = new Rect();
		canvas.drawColor(Color.BLACK);
		
		if (mode == Mode.FlingOP)
		{
			if (mimgs.getCurImg() != null)
			{
				// curX is the movement not yet drawn, not a total. postTranslateForFling adds it to the
				// fling matrix, so each frame adds only the movement since the last one.
				mimgs.getCurImg().postTranslateForFling(curX, 0);
				mimgs.getCurImg().draw(canvas);
			}

			// A negative offset means the row is dragged left, so the next image comes in from the
			// right; a positive one shows the previous image from the left, and only that
			// neighbour is translated this frame.
			if (offsetX < 0)
			{
				if (mimgs.getNextImg() != null)
				{
					mimgs.getNextImg().postTranslateForFling(curX, 0);
					mimgs.getNextImg().draw(canvas);
				}
			}
			else if (offsetX > 0)
			{
				if (mimgs.getBeforeImg() != null)
				{
					mimgs.getBeforeImg().postTranslateForFling(curX, 0);
					mimgs.getBeforeImg().draw(canvas);
				}
			}
			curX = 0;
		}
		else
		{
			mimgs.getCurImg().drawCur(canvas);
		}
	};

	public void handleMatrix(Matrix mx)
	{
		mimgs.getCurImg().setMatrix(mx);
		mode = Mode.ImgOP;
		invalidate();
	}
	
	
	public Matrix getCurImgMatrix()
	{
		return mimgs.getCurImg().getMatrix() ;
	}
	
	public void handleScroll(int deltaX)
	{
		if (mode != Mode.ImgOP)
		{
			Log.d("debug_pic", "gesture scroll");
			curX += deltaX;
			if (deltaX > 0)
			{
				// Both branches add deltaX to offsetX, so offsetX is the sum of all deltas since
				// the last reset.
				offsetX -= -deltaX;
			}
			else
			{
				offsetX += deltaX;
			}
			invalidate();
		}
	}
	//gesture
	public int getMode()
	{
		return mode;
	}
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	
	//----------------------------------------------
	class MyAnimation extends Animation
	{
		private int tmpOffsetX;
		private int lastOffsetX;
		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight)
		{
			super.initialize(width, height, parentWidth, parentHeight);
			tmpOffsetX = offsetX;
			lastOffsetX = offsetX;

			setDuration(500);
			setFillAfter(true);
			setInterpolator(new LinearInterpolator());
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			if (isFling)
			{ // slide out towards the screen edge
				if (tmpOffsetX > 0)
				{
					// A fling moves offsetX linearly from its start to plus or minus the screen
					// width over 500 ms. With width 480 and start 200, at t = 0.5 offsetX = (480 -
					// 200) * 0.5 + 200 = 340, and curX grows by 140 relative to a frame at 200.
					offsetX = (int) ((PicViewerFragment.deviceScreenWidth - tmpOffsetX)
							* interpolatedTime + tmpOffsetX);
				}
				else
				{
					offsetX = (int) ((-PicViewerFragment.deviceScreenWidth - tmpOffsetX)
							* interpolatedTime + tmpOffsetX);
				}
			}
			else
			{ // back for move
				offsetX = (int) (tmpOffsetX * (1.0f - interpolatedTime));
			}
			curX += offsetX - lastOffsetX;

			lastOffsetX = offsetX;
			invalidate();
		}
	}

	boolean isFling = false;
	boolean isFlingRight = false;
	boolean isFlingLeft = false;

	@Override
	protected void onAnimationEnd()
	{
		
		if (isFlingRight)
		{
			mimgs.moveBefore();
			log(mimgs.getNextImg().getId()+" right fling");
			mimgs.getNextImg().initFlingMatrix(1);
		}
		else if(isFlingLeft) {
			mimgs.moveNext();
			log(mimgs.getBeforeImg().getId()+" left fling");
			mimgs.getBeforeImg().initFlingMatrix(-1);
		}
		mimgs.getCurImg().initFlingMatrix(0);
		mode = Mode.ImgOP;
		isFlingRight = false;
		isFlingLeft = false;
		isFling = false;
		offsetX = 0;
		offsetY=0;
		curX = 0;
		clearAnimation();
		invalidate();
	}

	public Bitmap getCurBitmap()
	{
		return  mimgs.getCurImg().getBitmap();
	}
	
	public void onFling(int velterminateX)
	{
		if (mode != Mode.ImgOP)
		{
			Log.d("debug_pic", "gesture fling");
			// The swipe counts as a fling only past a fifth of the screen width (96 px on a 480 px
			// screen) and only if a neighbour exists on that side; otherwise the animation returns
			// offsetX to zero.
			if (offsetX > PicViewerFragment.deviceScreenWidth / 5)
			{
				if (mimgs.getBeforeImg() != null)
				{
					isFling = true;
					isFlingRight = true;
				}
			}
			else if (offsetX < -PicViewerFragment.deviceScreenWidth / 5)
			{
				if (mimgs.getNextImg() != null)
				{
					isFling = true;
					isFlingLeft = true;
				}
			}
			
			MyAnimation anim = new MyAnimation();
			startAnimation(anim);
		}
	}

	//progressbar
	@Override
	public void loadProgress(float rate,Object ob)
	{
		ImgData img = (ImgData)ob;
		// Only loads of the image on screen trigger a repaint; postInvalidate is used because View
		// allows it from any thread.
		if(img.getId() == mimgs.getCurImg().getId()) {
			log(img.getId()+" invalidate");
			this.postInvalidate();
		}
	}

	@Override
	public void loadComplete(BitmapDrawable d,Object ob)
	{
		ImgData img = (ImgData)ob;
		if(img.getId() == mimgs.getCurImg().getId()) {
			log(img.getId()+" invalidate");
			postInvalidate();
			
		}
	}
	
	void log(String msg) {Log.d("debug_imgdata", msg);}
}
