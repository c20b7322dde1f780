/*
 * Generic list adapter that holds the data list, a LayoutInflater and the image display options,
 * and runs the shared getView loop. Subclasses override initView to inflate a row and setContent
 * to bind one item to it. getView calls initView only when no recycled row is passed, then calls
 * setContent for every position. A null list is replaced with an empty one in the constructor, but
 * updateList stores its argument as given.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmedex.ActivityBase;
import com.pelmedex.GlobalVar;
import com.pelmedex.common.CommonDefine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListAdapter_base<T> extends BaseAdapter{
	protected Context mContext;
    protected List <T>m_vec = null;
	public LayoutInflater mfactory;
	protected DisplayImageOptions options_head;//头像
	protected DisplayImageOptions options_pic;//图片
	protected ImageLoader imageLoader;
	protected ActivityBase mSourceActivity;
	public ListAdapter_base(Context c, List<T> list) {
		mContext = c;
        // If the context is not an ActivityBase, or its application is not a GlobalVar, the
        // ClassCastException is caught and imageLoader stays null.
        try{
        	mSourceActivity = (ActivityBase)c;
        	if(imageLoader != null)
            	imageLoader.destroy();
        	imageLoader = ((GlobalVar) mSourceActivity.getApplication()).getImageLoader();
        }catch(ClassCastException e){
        	
        }
		m_vec = list;
		if(m_vec == null){
			m_vec = new ArrayList<T>();				
		}
		// The inflater is built from the context whether or not the casts above succeeded.
		mfactory = LayoutInflater.from(mContext);
		mr = CommonDefine.getResources(mContext);
	}
	/**
	 * Stores the list as given, with no null replacement and no notifyDataSetChanged call.
	 */
	public void updateList(List <T> list){
		m_vec = list;
		
	}
	
	public void setHeadDisOption(DisplayImageOptions options){
		options_head = options;
	}
	public void setPicDisOption(DisplayImageOptions options){
		options_pic = options;
	}
	public View getHeader(HashMap<String,Object> header, ViewGroup parent){
		return null;
	}
	/**
	 * Returns 0 when vipend is not after now, 10 when more than five whole years remain, else 1.
	 * For example, 2000 days left gives 2000/365.0 ≈ 5.48, which the cast truncates to 5; that is
	 * not over 5, so the result is 1.
	 */
	protected int isVip(long vipbeg,long vipend){
		int ret = 0;
		long cur = System.currentTimeMillis();
		
		if(vipend > cur){
			if((long) ((vipend - cur)/(1000 * 60 * 60 * 24) / 365.0) > 5)
				ret = 10;
			else
				ret = 1;
		}
		
		return ret;
	}
	
	Resources mr;
	@Override
	public int getCount() {		
		return m_vec.size();
	}

	@Override
	public T getItem(int position) {
		return m_vec.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	protected View initView(ViewGroup parent){
		return null;
	}
	protected void setContent(View retV, Object content,int pos){
		
	}
	/**
	 * Subclass hooks run inside the try, so a NullPointerException from initView or setContent is
	 * logged and the row is returned as far as it was bound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		View retV = convertView;
		try{
			if (retV == null) 
				retV = initView(parent);
			setContent(retV,m_vec.get(position),position);
			
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
		return retV;
	}
}
