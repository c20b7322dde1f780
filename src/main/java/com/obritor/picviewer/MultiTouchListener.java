package com.obritor.picviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

/**
 * Turns touches on a FlingView into its modes: two fingers zoom the current picture around their
 * middle; one finger pans a zoomed picture, or else starts a swipe to the neighbouring picture
 * (FlingView.Mode.FlingOP, moved on by the gesture detector). A touch that ends where it began is
 * a click. x and y are where the view starts on the screen.
 */
public class MultiTouchListener
{
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	int mx;
	int my;
	int mode = NONE;
	float slop = 10;
	boolean moved;
	PointF start = new PointF();
	PointF mid = new PointF();
	float startDist;
	Matrix savedMatrix = new Matrix();

	public MultiTouchListener(Activity activity, int x, int y)
	{
		mx = x;
		my = y;
	}

	public void initSrc(DisplayMetrics dm)
	{
		slop = 10 * dm.density;
	}

	public void onTouch(FlingView view, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			start.set(event.getX(), event.getY());
			moved = false;
			mode = DRAG;
			savedMatrix.set(view.getCurImgMatrix());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDist = spacing(event);
			if (startDist > slop)
			{
				moved = true;
				mode = ZOOM;
				savedMatrix.set(view.getCurImgMatrix());
				mid.set((event.getX(0) + event.getX(1)) / 2 - mx, (event.getY(0) + event.getY(1)) / 2 - my);
				view.setMode(FlingView.Mode.ImgOP);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM && event.getPointerCount() > 1)
			{
				float scale = spacing(event) / startDist;
				Matrix m = new Matrix(savedMatrix);
				m.postScale(scale, scale, mid.x, mid.y);
				view.handleMatrix(m);
			}
			else if (mode == DRAG)
			{
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				if (!moved && Math.abs(dx) < slop && Math.abs(dy) < slop)
					break;
				moved = true;
				if (isZoomed(view))
				{
					Matrix m = new Matrix(savedMatrix);
					m.postTranslate(dx, dy);
					view.handleMatrix(m);
				}
				else
				{
					view.setMode(FlingView.Mode.FlingOP);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = NONE;
			break;
		}
	}

	public boolean isClick(MotionEvent event)
	{
		return !moved && Math.abs(event.getX() - start.x) < slop && Math.abs(event.getY() - start.y) < slop;
	}

	/** Whether the picture is shown larger than it fits the screen. */
	boolean isZoomed(FlingView view)
	{
		Bitmap bitmap = view.getCurBitmap();
		Matrix fit = new Matrix();
		ImageUtil.initMatrix(fit, bitmap);
		float[] now = new float[9];
		float[] fitted = new float[9];
		savedMatrix.getValues(now);
		fit.getValues(fitted);
		return now[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X] * 1.01f;
	}

	static float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
