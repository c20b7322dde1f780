/*
 * Rows for picking music to publish: an item of type "0" shows a music icon and its new file name,
 * and any other type shows a plus icon on a highlighted background. It uses the same file_itemview
 * layout and holder as the file list.
 */
package com.pelmedex.adapter;

import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.bean.MusicItemRec;

import java.util.List;

public class PublishMusicListAdapter<T> extends ListAdapter_base {
	public PublishMusicListAdapter(ActivityBase c, List<T> list, ListView lv) {
		super(c, list);
	}

	@Override
	protected View initView(ViewGroup parent) {
		View retV=null;
		try{
			// On an InflateException the error is swallowed and null is returned.
			retV=mfactory.inflate(R.layout.file_itemview, parent, false);
			ViewHolder temp=new ViewHolder();
			temp.img=(ImageView)retV.findViewById(R.id.img);
			temp.name=(TextView)retV.findViewById(R.id.name);
			temp.bac=retV;
			retV.setTag(temp);
		}catch(InflateException e){
		}
		return retV;
	}
	
	@Override
	protected void setContent(View retV, Object content, int pos){
		ViewHolder temp=(ViewHolder) retV.getTag();
		MusicItemRec item=(MusicItemRec)content;
		// getType must not be null, because equals is called on it.
		if(item.getType().equals("0")){
			temp.name.setText(item.getNewfilename());
			temp.name.setVisibility(View.VISIBLE);
			temp.img.setImageResource(R.drawable.music_default);
			// Resource 0 removes the highlight background that a reused add-slot row may still
			// have.
			temp.bac.setBackgroundResource(0);
		}else{
			temp.name.setVisibility(View.GONE);
			// The text is cleared as well as hidden, so a reused row keeps no old name.
			temp.name.setText("");
			temp.img.setImageResource(R.drawable.plus_only);
			temp.bac.setBackgroundResource(R.drawable.listitem_publish_pic);
		}
	}
	
	class ViewHolder{
		ImageView img; 
		TextView name;
		View bac;
	}
}
