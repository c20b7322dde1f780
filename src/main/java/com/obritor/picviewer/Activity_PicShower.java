/*
 * Hosts the picture viewer fragment in the picframe container and gives it a fresh list of four
 * remote images through setData on every resume, so the list is rebuilt each time the activity
 * returns to the foreground. Touch events that reach the activity unhandled by its views go first
 * to the fragment's onTouchEvent. A true result is only logged, and the event is then passed on to
 * the default handler.
 */
package com.obritor.picviewer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class Activity_PicShower extends FragmentActivity implements View.OnClickListener
{

	PicViewerFragment mpicfragment;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		LinearLayout layout1 = (LinearLayout) findViewById(R.id.picframe);

		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// Looks up a fragment the manager may have restored after recreation; a new one is added
		// only when none is found, so the container never gets a second copy.
		mpicfragment = (PicViewerFragment) fragmentManager.findFragmentById(R.id.picframe);
		if (mpicfragment == null)
		{
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			mpicfragment = new PicViewerFragment();
			fragmentTransaction.add(R.id.picframe, mpicfragment);
			fragmentTransaction.commit();
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		
		initImgs();
	}

	void initImgs()
	{
		ImgDataMng imgs = new ImgDataMng();
		
		ImgData img1 = new ImgData();
		img1.setUrl("http://ww2.sinaimg.cn/bmiddle/67736df9jw1dx31wpzvu3j.jpg");
		imgs.addImg(img1);
		
		ImgData img2 = new ImgData();
		img2.setUrl("http://ww3.sinaimg.cn/bmiddle/7f084184gw1dx3xniikbzj.jpg");
		imgs.addImg(img2);
		
		ImgData img3 = new ImgData();
		img3.setUrl("http://ww4.sinaimg.cn/thumbnail/892225a6jw1dx2w9rcgjqj.jpg");
		imgs.addImg(img3);
		
		ImgData img31 = new ImgData();
		img31.setUrl("http://ww1.sinaimg.cn/thumbnail/7326fb43jw1dw7kgwlo2cg.gif");
		imgs.addImg(img31);
		
		
		mpicfragment.setData(imgs);
	}
	
	@Override
	public void onClick(View view)
	{
		view.getId();
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean bclick = mpicfragment.onTouchEvent(event);
		if(bclick)
		{
			Log.d("debug_picshower","do click");
		}
		
		return super.onTouchEvent(event);
	}
	
}
