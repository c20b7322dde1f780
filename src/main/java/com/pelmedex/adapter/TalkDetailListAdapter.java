package com.pelmedex.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.ImageLoadingListener_Local;
import com.pelmedex.PicShower;
import com.pelmedex.PicShowerActivity;
import com.pelmedex.R;
import com.pelmedex.UserInfo;
import com.pelmedex.database.Config_file;
import com.pelmedex.database.Member;
import com.pelmedex.database.MsgDetailRec;
import com.pelmedex.database.UserAccount;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.http.ImageDownLoader;
import com.pelmedex.util.DensityUtil;
import com.pelmedex.util.TextUtil;
import com.pelmedex.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkDetailListAdapter<T> extends ListAdapter_base {

	private ListView mList = null;
	private ImageDownLoader asyncImageLoader;

	private int mlisttype;
	Member mtargetuser;
	UserAccount muser;
	Map<Integer,View> mprogressbarHash = new HashMap<Integer,View>();
	Map<Long,TimePkg> mtimeinfo = new HashMap<Long,TimePkg>();
	
	public TalkDetailListAdapter(ActivityBase c, List<T> list,ListView lv, UserAccount user) {
		super(c,list);
		mList = lv;
		muser = user;
	}

	public void setTargetuser(Member userhead)
	{
		mtargetuser = userhead;
	}
	
	
	public void setListType(int listtype)
	{
		mlisttype = listtype;
	}
	
	public void setStatus(int localid, String letterid)
	{
		View v = mprogressbarHash.get(localid);
		if(v != null)
		{
			v.setVisibility(View.GONE);
			mprogressbarHash.remove(v);
		}else
		{
			mprogressbarHash.put(localid, new View(mSourceActivity));
		}
		
		
		for (Object ob : m_vec) {
			MsgDetailRec rec = (MsgDetailRec) ob;
			if(rec.getLocalid()  == localid)
			{
				rec.setPrivateletterid(letterid);
			}
		}
	}
	
	public MsgDetailRec getMsgDetailRec(int localid)
	{
		MsgDetailRec rst = null;
		for (Object ob : m_vec) {
			MsgDetailRec rec = (MsgDetailRec) ob;
			if(rec.getLocalid()  == localid)
			{
				rst = rec;
			}
		}
		
		return rst;
	}


	@Override
	protected View initView(ViewGroup parent) {
		View retV = null;
		try {
			retV = mfactory.inflate(R.layout.talkdetail_listitem,
					parent, false);
			ViewHolder temp = new ViewHolder();
			
			temp.time = (TextView) retV.findViewById(R.id.item_msglist_time);
			
			temp.layout_l = retV.findViewById(R.id.item_msglist_left);
			temp.headimg_l = (ImageView) retV.findViewById(R.id.item_msglist_name_l);
			temp.headimg_l.setOnClickListener(HeadClick);
			temp.content_l = (TextView) retV
					.findViewById(R.id.item_msglist_text_l);
			temp.img_l = (ImageView) retV.findViewById(R.id.item_msglist_img_l);
			temp.img_l.setOnClickListener(Click);
			
			temp.filelayout_l = retV.findViewById(R.id.item_msglist_file_l);
			temp.file1_l = (TextView) retV.findViewById(R.id.item_msglist_file_l_1);
			temp.file2_l = (TextView) retV.findViewById(R.id.item_msglist_file_l_2);
			temp.file3_l = (TextView) retV.findViewById(R.id.item_msglist_file_l_3);
			temp.file4_l = (TextView) retV.findViewById(R.id.item_msglist_file_l_4);
			temp.file5_l = (TextView) retV.findViewById(R.id.item_msglist_file_l_5);
			
			temp.file1_l.setOnClickListener(Click);
			temp.file2_l.setOnClickListener(Click);
			temp.file3_l.setOnClickListener(Click);
			temp.file4_l.setOnClickListener(Click);
			temp.file5_l.setOnClickListener(Click);
			
			temp.layout_r = retV.findViewById(R.id.item_msglist_right);
			temp.headimg_r = (ImageView) retV.findViewById(R.id.item_msglist_name_r);
			temp.headimg_r.setOnClickListener(HeadClick);
			temp.content_r = (TextView) retV
					.findViewById(R.id.item_msglist_text_r);
			temp.img_r = (ImageView) retV.findViewById(R.id.item_msglist_img_r);
			temp.img_r.setOnClickListener(Click);
			
			temp.filelayout_r = retV.findViewById(R.id.item_msglist_file_r);
			temp.file1_r = (TextView) retV.findViewById(R.id.item_msglist_file_r_1);
			temp.file2_r = (TextView) retV.findViewById(R.id.item_msglist_file_r_2);
			temp.file3_r = (TextView) retV.findViewById(R.id.item_msglist_file_r_3);
			temp.file4_r = (TextView) retV.findViewById(R.id.item_msglist_file_r_4);
			temp.file5_r = (TextView) retV.findViewById(R.id.item_msglist_file_r_5);
			
			temp.file1_r.setOnClickListener(Click);
			temp.file2_r.setOnClickListener(Click);
			temp.file3_r.setOnClickListener(Click);
			temp.file4_r.setOnClickListener(Click);
			temp.file5_r.setOnClickListener(Click);
			
			temp.pb_r = (ProgressBar)retV.findViewById(R.id.item_pb);
			
			retV.setTag(temp);
		} catch (InflateException e) {
			
		}
		return retV;
	}
	
	
	class TimePkg
	{
		TextView tvtime;
		int pos;
	}

	@Override
	protected void setContent(View retV, Object content,int pos) {
		ViewHolder temp = (ViewHolder) retV.getTag();
		MsgDetailRec item = (MsgDetailRec) content;
		
		Date d = new Date(item.getCreateTime());
		Date tempd = new Date(0);
		tempd.setYear(d.getYear());
		tempd.setMonth(d.getMonth());
		tempd.setDate(d.getDate());
		
		long currecdate = tempd.getTime();
		
		
		TimePkg timepkg = mtimeinfo.get(currecdate);
		if(timepkg == null)
		{
			temp.time.setVisibility(View.VISIBLE);
			TimePkg temppkg = new TimePkg();
			temppkg.tvtime = temp.time;
			temppkg.pos = pos;
			
			mtimeinfo.put(currecdate, temppkg);
			temp.time.setText(TimeUtils.getTimeMinute(item.getCreateTime()));
		}else 
		{
			if(timepkg.pos >= pos)
			{
				timepkg.tvtime.setVisibility(View.GONE);
				temp.time.setVisibility(View.VISIBLE);
				TimePkg temppkg = new TimePkg();
				temppkg.tvtime = temp.time;
				temppkg.pos = pos;
				
				mtimeinfo.put(currecdate, temppkg);
				
				temp.time.setText(TimeUtils.getTimeMinute(item.getCreateTime()));
			}else
			{
				temp.time.setVisibility(View.GONE);
			}
		}
		
		if(item.getSendstatus() == 1)
		{
			if(mprogressbarHash.get(item.getLocalid()) != null)
				temp.pb_r.setVisibility(View.GONE);
			else
			{
				mprogressbarHash.put(item.getLocalid(), temp.pb_r);
				temp.pb_r.setVisibility(View.VISIBLE);
			}
		}else
		{
			temp.pb_r.setVisibility(View.GONE);
		}
		
		String contentStr = item.getContent();
		if(item.getFromids().equals(muser.getCurSocial().getIdentity().getId()))
		{
			temp.layout_l.setVisibility(View.GONE);
			temp.layout_r.setVisibility(View.VISIBLE);
			if(contentStr == null || contentStr.length() == 0)
			{
				temp.content_r.setVisibility(View.GONE);
			}else
			{
				temp.content_r.setVisibility(View.VISIBLE);
				temp.content_r.setText(TextUtil.formatImage(contentStr, mSourceActivity));
			}
			
			temp.headimg_r.setTag(muser.getCurSocial().getIdentity());
			
			
			List<TextView> filesView = new ArrayList<TextView>();
			filesView.add(temp.file1_r);
			filesView.add(temp.file2_r);
			filesView.add(temp.file3_r);
			filesView.add(temp.file4_r);
			filesView.add(temp.file5_r);
			
			String tempurl = muser.getCurSocial().getIdentity().getUserhead();
			if(tempurl != null && !tempurl.equals("null") && tempurl.length() > 0)
			{
			}
			
			imageLoader.displayImage(tempurl,temp.headimg_r, options_head, new ImageLoadingListener_Local(mSourceActivity, temp.headimg_r));
			prcessConfig(temp.img_r, filesView, item.getConfiglist(), temp.filelayout_r, temp, item);

			if(item.getBitmap() != null)
			{
				
				Bitmap resource =  item.getBitmap();
				
				int height = 0;
				int width = 0;
				if (resource.getHeight() >= resource.getWidth()) {
					if (resource.getWidth() > 200) {
						height = width =  DensityUtil.dip2px(mContext, 100);
					} else {
						height = width = resource.getWidth();
					}
				} else if (resource.getWidth() >= resource.getHeight()) {
					if (resource.getHeight() > 200) {
						height = width =  DensityUtil.dip2px(mContext, 100);
					} else {
						height = width = resource.getHeight();
					}
				}
				
				Bitmap bitmap = Bitmap.createBitmap(item.getBitmap(),0,0,width,height);
				temp.img_r.setImageBitmap(bitmap);
				temp.img_r.setVisibility(View.VISIBLE);
				temp.img_r.setTag(item.getFilepath());
			}
			
			
		}else
		{
			temp.layout_r.setVisibility(View.GONE);
			temp.layout_l.setVisibility(View.VISIBLE);
			if(contentStr == null || contentStr.length() == 0)
			{
				temp.content_l.setVisibility(View.GONE);
			}else
			{
				temp.content_l.setVisibility(View.VISIBLE);
				temp.content_l.setText(TextUtil.formatImage(contentStr, mSourceActivity));
			}
			
			temp.headimg_l.setTag(mtargetuser);
			
			List<TextView> filesView = new ArrayList<TextView>();
			filesView.add(temp.file1_l);
			filesView.add(temp.file2_l);
			filesView.add(temp.file3_l);
			filesView.add(temp.file4_l);
			filesView.add(temp.file5_l);
			
			
			imageLoader.displayImage(mtargetuser.getUserhead(),temp.headimg_l, options_head, new ImageLoadingListener_Local(mSourceActivity, temp.headimg_l));
			prcessConfig(temp.img_l, filesView, item.getConfiglist(), temp.filelayout_l, temp, item);
		}
	}
	
	
	void prcessConfig(ImageView img, List<TextView> filesView, List<Config_file> filesData, View filelayout,ViewHolder temp,MsgDetailRec item)
	{
		boolean bhavepic = false;
		int visiblefile = 0;
		if(filesData != null)
		{
			for (Config_file file : filesData) {
				if (file.getType().equals("6")) {
					bhavepic = true;
					imageLoader.displayImage(file.getPath(), img, options_pic, new ImageLoadingListener_Local(mSourceActivity, img));
					img.setVisibility(View.VISIBLE);
					img.setTag(file);
				}else if(file.getType().equals("9")){
					TextView tvfile = filesView.get(visiblefile);
					tvfile.setVisibility(View.VISIBLE);
					visiblefile++;
					tvfile.setTag(file);
					tvfile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_fujian, 0, 0, 0);
					tvfile.setText(visiblefile + ". "+file.getName());
				}
			}
		}
		if(bhavepic == false)
		{
			img.setVisibility(View.GONE);
		}
		
		filelayout.setVisibility(View.VISIBLE);
		if(visiblefile < 5)
		{
			if(visiblefile == 0)
			{
				filelayout.setVisibility(View.GONE);
			}else
			{
				filelayout.setVisibility(View.VISIBLE);
				for(int i = visiblefile;i < 5;i++)
				{
					filesView.get(i).setVisibility(View.GONE);
				}
			}
		}
	}
	
	View.OnClickListener mimglistener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Config_file url = (Config_file)v.getTag();
			Intent i = new Intent(mSourceActivity, PicShower.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url.getSourcepath());
			bundle.putString("picid", url.getTypeid());
			i.putExtras(bundle);
			mSourceActivity.startActivity(i);
		}
	};
	
	private View.OnClickListener HeadClick = new View.OnClickListener() {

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
	};
	
	private View.OnClickListener Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.item_msglist_img_l:
			case R.id.item_msglist_img_r:
				Object ob = v.getTag();
				if(ob instanceof Config_file)
				{
					Config_file url = (Config_file)ob;
					Intent i = new Intent(mSourceActivity, PicShowerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", url.getSourcepath());
					bundle.putString("picid", url.getId());
					bundle.putString("from", "talk");
					i.putExtras(bundle);
					mSourceActivity.startActivity(i);
				}else if(ob instanceof String)
				{
					Intent i = new Intent(mSourceActivity, PicShower.class);
					Bundle bundle = new Bundle();
					bundle.putString("path", (String)ob);
					i.putExtras(bundle);
					mSourceActivity.startActivity(i);
				}
				
				
				break;
			case R.id.item_msglist_file_l_1:
			case R.id.item_msglist_file_l_2:
			case R.id.item_msglist_file_l_3:
			case R.id.item_msglist_file_l_4:
			case R.id.item_msglist_file_l_5:
			case R.id.item_msglist_file_r_1:
			case R.id.item_msglist_file_r_2:
			case R.id.item_msglist_file_r_3:
			case R.id.item_msglist_file_r_4:
			case R.id.item_msglist_file_r_5:
				final Config_file path = (Config_file)v.getTag();
				final CustomDlg dlg = new CustomDlg(mSourceActivity, R.style.popDialog);
				dlg.setDisplayView(null, "确定下载该附件", "确定", "取消");
				dlg.setLBtnListner(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(path.getPath()));
						mSourceActivity.startActivity(it);
						dlg.cancel();
					}
				});
				dlg.setRBtnListner(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}});
				dlg.show();
				break;
			default:
				break;
			}
		}

	};


	class ViewHolder {
		TextView time;
		
		View layout_l;// 对方发的信
		ImageView headimg_l;
		TextView content_l;
		ImageView img_l;
		
		View filelayout_l;
		TextView file1_l;
		TextView file2_l;
		TextView file3_l;
		TextView file4_l;
		TextView file5_l;
		
		View layout_r;// 是我发的信
		ImageView headimg_r;
		TextView content_r;
		ImageView img_r;
		
		View filelayout_r;
		TextView file1_r;
		TextView file2_r;
		TextView file3_r;
		TextView file4_r;
		TextView file5_r;
		
		ProgressBar pb_r;
	}

}
