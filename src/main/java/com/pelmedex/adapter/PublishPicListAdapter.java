/*
 * Rows for pictures to publish: an item of type "0" shows its bitmap and description, and any
 * other type shows a plus icon as an add slot. Unlike the file and music lists, no background is
 * changed, and the picture is drawn from a Bitmap held by the item instead of an icon.
 */
package com.pelmedex.adapter;

import android.graphics.Bitmap;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.bean.PicItemRec;

import java.util.List;

public class PublishPicListAdapter<T> extends ListAdapter_base {
	public PublishPicListAdapter(ActivityBase c, List<T> list, ListView lv) {
		super(c, list);
	}

	@Override
	protected View initView(ViewGroup parent) {
		View retV=null;
		try{
			// On an InflateException the error is swallowed and null is returned.
			retV=mfactory.inflate(R.layout.publish_sendpic_item, parent, false);
			ViewHolder temp=new ViewHolder();
			temp.img=(ImageView)retV.findViewById(R.id.img);
			temp.name=(TextView)retV.findViewById(R.id.desc);
			retV.setTag(temp);
		}catch(InflateException e){
		}
		return retV;
	}
	
	@Override
	protected void setContent(View retV, Object content, int pos){		
		ViewHolder temp=(ViewHolder) retV.getTag();
		PicItemRec item=(PicItemRec)content;
		// getType must not be null, because equals is called on it.
		if(item.getType().equals("0")){
			temp.name.setText(item.getDesc());
			temp.name.setVisibility(View.VISIBLE);
			Bitmap src=item.getSrc();
			// A recycled Bitmap cannot be drawn, so it is replaced by an empty image, as is a
			// missing one.
			if(src!=null && !src.isRecycled()){
				temp.img.setImageBitmap(item.getSrc());
			}else{
				temp.img.setImageDrawable(null);
			}
		}else{
			temp.name.setVisibility(View.GONE);
			// The description is cleared and hidden, so a reused row shows none.
			temp.name.setText("");
			temp.img.setImageResource(R.drawable.plus_only);
		}
	}
	
	class ViewHolder{
		ImageView img; 
		TextView name;
	}
}
