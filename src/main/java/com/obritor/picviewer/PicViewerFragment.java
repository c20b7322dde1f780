/*
 * Shows images in a FlingView that turns touch input into horizontal paging. onCreateView records
 * the screen size in static fields here and in ImageUtil, loads the shared default bitmap, and
 * builds the view and a multi-touch listener. onActivityCreated then builds the gesture detector,
 * and setData hands an ImgDataMng to the view. Touch events passed to onTouchEvent go to both the
 * multi-touch listener and the gesture detector, and the detector's fling and scroll callbacks
 * drive the view.
 */
package com.obritor.picviewer;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class PicViewerFragment extends Fragment implements
		GestureDetector.OnGestureListener {

	private FlingView flingView;
	public static int deviceScreenWidth;
	public static int deviceScreenHeight;
	MultiTouchListener mimglis;
	private GestureDetector myGesture;// 手勢
	ImgDataMng mmng;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container no view is built, and flingView and mimglis stay null.
		if (container == null) {
			return null;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		deviceScreenWidth = dm.widthPixels;
		deviceScreenHeight = dm.heightPixels;
		ImageUtil.ScreenHeight = dm.heightPixels;
		ImageUtil.ScreenWidth = dm.widthPixels;
		ImgData.defaultpic = ((BitmapDrawable) (getResources()
				.getDrawable(R.drawable.photo_default))).getBitmap();
		flingView = new FlingView(getActivity());
		mimglis = new MultiTouchListener(getActivity(), 0, 0);
		mimglis.initSrc(getResources().getDisplayMetrics());
		return flingView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The detector is created here rather than in onCreateView, so onTouchEvent must not run
		// before this point.
		myGesture = new GestureDetector(this);
	}

	public void setData(ImgDataMng mng) {
		flingView.setMimgs(mng);
		mmng=mng;
		mng.init(flingView);
	}

	public ImgData getCurImg(){
		return mmng.getCurImg();
	}
	/**
	 * Callers forward raw events here. When the finger lifts, the view settles with zero speed,
	 * and the result says whether the gesture counted as a click.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		mimglis.onTouch(flingView, event);
		myGesture.onTouchEvent(event); // 将触摸事件交给手勢检测器
		boolean result = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			flingView.onFling(0);
			result=mimglis.isClick(event);
			break;
		}
		return result;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i("mActivity", "velocityX = " + velocityX + "; velocityY = "
				+ velocityY);// 显示手勢滑动幅度值
		flingView.onFling((int) -velocityX);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.i("mActivity", "distanceX = " + distanceX + "; distanceY = "
				+ distanceY);// 显示手勢滑动幅度值
		// The cast applies before the negation: a distanceX of 12.7 becomes 12, then -12.
		flingView.handleScroll((int) distanceX * -1);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
