/*
 * Makes a stretch of text clickable so that a tap opens the user info screen for the id and name
 * set on the span, then calls an optional listener. The span also draws its text without an
 * underline, in the weibo_title color.
 */
package com.pelmedex.UICommon;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.UserInfo;

public class UserClickableSpan extends ClickableSpan{
    String ids = null;
    ActivityBase msrc;
    OnSapnClickListener mlis;
    String name = null;
    public UserClickableSpan(ActivityBase src,OnSapnClickListener lis){
    	this.msrc = src;
    	this.mlis = lis;
    }
    public void setIds(String ids){
    	this.ids = ids;
    }
    /**
     * The new span shares the source activity and listener, but its ids and name start unset.
     */
    public UserClickableSpan getSelf(){
    	return new UserClickableSpan(msrc,this.mlis);
    }
    public void setName(String t){
    	this.name = t;
    }
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false); 
        ds.setColor(msrc.getResources().getColor(R.color.weibo_title));   
    } 
    @Override
    public void onClick(View widget) {
    	Intent it = new Intent(msrc,UserInfo.class);
    	it.putExtra("userid", ids);
    	it.putExtra("name", name);
    	msrc.startActivity(it);
    	if(mlis!=null)
    		mlis.onSpanClick();
    }
}
