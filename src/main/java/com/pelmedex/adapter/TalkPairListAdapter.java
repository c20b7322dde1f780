package com.pelmedex.adapter;

import android.content.Intent;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.ImageLoadingListener_Local;
import com.pelmedex.R;
import com.pelmedex.UserInfo;
import com.pelmedex.database.Config_file;
import com.pelmedex.database.Member;
import com.pelmedex.database.MsgPairRec;
import com.pelmedex.http.ImageDownLoader;
import com.pelmedex.util.TextUtil;
import com.pelmedex.util.TimeUtils;

import java.util.List;

public class TalkPairListAdapter<T> extends ListAdapter_base {

	private ListView mList = null;
	private ImageDownLoader asyncImageLoader;

	private int mlisttype;
	
	
	public TalkPairListAdapter(ActivityBase c, List<T> list,ListView lv) {
		super(c,list);
		mList = lv;
	}

	
	public void setListType(int listtype)
	{
		mlisttype = listtype;
	}


	@Override
	protected View initView(ViewGroup parent) {
		View retV = null;
		try {
			retV = mfactory.inflate(R.layout.talkpair_listitem,
					parent, false);
			ViewHolder temp = new ViewHolder();
			
			temp.name = (TextView) retV.findViewById(R.id.talkpairitem_name);
			temp.content = (TextView) retV.findViewById(R.id.talkpairitem_msg);
			temp.time = (TextView) retV.findViewById(R.id.talkpairitem_time);
			temp.head = (ImageView) retV.findViewById(R.id.talkpairitem_head);
			
			temp.iconflag = (ImageView) retV.findViewById(R.id.talkpairitem_iconflag);
			
			temp.head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Member m = (Member) v.getTag();
					
					Intent it = new Intent(mSourceActivity, UserInfo.class);
					it.putExtra("userid", m.getId());
					
					it.putExtra("name", m.getName());
					it.putExtra("userhead150", m.getUserhead150());
					it.putExtra("userhead", m.getUserhead());
					
					mSourceActivity.startActivity(it);
				}
			});
			
			temp.toast = (Button) retV.findViewById(R.id.talkpairitem_toast_num);
			
			retV.setTag(temp);
		} catch (InflateException e) {
			
		}
		return retV;
	}


	@Override
	protected void setContent(View retV, Object content,int pos) {
		ViewHolder temp = (ViewHolder) retV.getTag();
		MsgPairRec item = (MsgPairRec) content;
		
		temp.name.setText(item.getIdentity().getName());
		temp.time.setText(TimeUtils.getTimeMinute(item.getLastmsg().getCreateTime()));
		
		if(item.getLastmsg().getIshaveattatchfile() != 0)
		{
			temp.iconflag.setImageResource(R.drawable.ico_fujian);
			temp.iconflag.setVisibility(View.VISIBLE);
			
			if(item.getLastmsg().getConfiglist().size() > 0)
			{
				temp.content.setText(item.getLastmsg().getConfiglist().get(0).getName());
			}else
			{
				temp.content.setText("");
			}
		}else
		{
			
			List<Config_file> configlist = item.getLastmsg().getConfiglist();
			if(configlist != null && configlist.size() > 0 && configlist.get(0).getType().equals("6"))
			{
				temp.iconflag.setImageResource(R.drawable.icon_picflag_letter);
	        	temp.iconflag.setVisibility(View.VISIBLE);
			}else
			{
				temp.iconflag.setVisibility(View.GONE);
			}

			temp.content.setText(TextUtil.formatImage(item.getLastmsg().getContent(), mSourceActivity));
		}
		
		temp.head.setTag(item.getIdentity());
		imageLoader.displayImage(item.getIdentity().getUserhead(), temp.head, options_head, new ImageLoadingListener_Local(mSourceActivity, temp.head));
		if(item.getUnread() != null && !item.getUnread().equals("0"))
		{
			temp.toast.setVisibility(View.VISIBLE);
			temp.toast.setText(item.getUnread());
		}else
		{
			temp.toast.setVisibility(View.GONE);
		}
		
	}

	class ViewHolder {
		TextView name;
		TextView content;
		TextView time;
		ImageView iconflag;
		ImageView head;
		
		Button toast;
	}


}
