package com.pelmedex.adapter;

import android.view.View;
import android.widget.ListView;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.bean.VedioItemRec;

import java.util.List;

/**
 * Publish video list, in the rows of PublishFileListAdapter. Rows whose type is "0" are chosen
 * videos, shown by their cover; any other type shows the plus "add" cell.
 */
public class PublishVedioListAdapter<T> extends PublishFileListAdapter<T> {
	public PublishVedioListAdapter(ActivityBase c, List<T> list, ListView lv) {
		super(c, list, lv);
	}

	@Override
	protected void setContent(View retV, Object content, int pos){
		ViewHolder temp=(ViewHolder) retV.getTag();
		VedioItemRec item=(VedioItemRec)content;
		if(item.getType().equals("0")){
			temp.name.setText(item.getNewfilename());
			temp.name.setVisibility(View.VISIBLE);
			if(item.getSrc()!=null){
				temp.img.setImageBitmap(item.getSrc());
			}else{
				temp.img.setImageResource(R.drawable.video_default_icon);
			}
			temp.bac.setBackgroundResource(0);
		}else{
			temp.name.setVisibility(View.GONE);
			temp.name.setText("");
			temp.img.setImageResource(R.drawable.plus_only);
			temp.bac.setBackgroundResource(R.drawable.listitem_publish_pic);
		}
	}
}
