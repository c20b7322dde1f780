/*
 * Switches the user's current social, orders socials by when each was last entered, and keeps a
 * bound service told which user, identity and list are current. gotoSocial ties these steps
 * together: it changes the social, broadcasts two messages through MsgCenter, records the entry
 * time that getSortSocialList later sorts by, and pushes the new ids to the service. The service's
 * user-data handle comes from GlobalVar at construction, or from serviceConnection once the
 * service is bound.
 */
package com.pelmedex.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.pelmedex.ActivityBase;
import com.pelmedex.GlobalVar;
import com.pelmedex.database.Social;
import com.pelmedex.globalinterface.IConnectionPoint;
import com.pelmedex.globalinterface.IUserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialChangeHelper
{
	public IConnectionPoint mConnectionPoint;
	public IUserData mServiceUserData;
	private ActivityBase activity ;
	private SharedPreferences spf;
	public SocialChangeHelper(ActivityBase activity)
	{
		this.activity = activity;
		spf = activity.getSharedPreferences("SocialLastTime", Context.MODE_PRIVATE);
		mServiceUserData = ((GlobalVar)activity.getApplication()).g_mServiceUserData;
	}
	
	public void changeCurSocial(String cid){
		activity.getUserAccount().changeCurSocial(cid);
	}
	
	
	/**
	 * Returns a new list sorted by last-entry time, newest first, using SharedPreferences keys
	 * list_<id> that default to 0; the input list keeps its order. Example with times A=5, B=0,
	 * C=9: the first pass swaps C to the front, giving C,B,A, and the second pass moves A before
	 * B, giving C,A,B. Socials with equal times need not keep their input order.
	 */
	public List<Social> getSortSocialList(List<Social> list){
		
		List<Social> beforlist=new ArrayList<Social>();
		List<Social> sortlist=new ArrayList<Social>();
		Map<String, Long> cache = new HashMap<String,Long>();
		beforlist.toArray();
		if(list.size() !=0 ){
			beforlist = list;
		}else {
			//当列表中没有元素
			return sortlist;
		}
		
		//将原来的列表排序
		Social[] socials = new Social[beforlist.size()];
		//生成新的list存储原来顺序的信息
		for(int m=0; m<beforlist.size(); m++)
		{
			socials[m] =new Social();
			socials[m]=beforlist.get(m);
		}
		for (int i = 0; i < socials.length; i++)
		{
			int k = i;

			for (int j = i + 1; j < socials.length; j++)
			{	
				Long onelasttime;
				Long twolasttime;
				if (!cache.isEmpty()) {
					onelasttime = cache.get("list_"  + socials[k].getId());
					twolasttime = cache.get("list_"  + socials[j].getId());
					
					
				}else {
					onelasttime = spf.getLong("list_" + socials[k].getId(), 0);
					twolasttime = spf.getLong("list_" + socials[j].getId(), 0); 		
					}
				
				if (onelasttime< twolasttime) {
					k = j;	
				}	
				}
			
			Social min = socials[k];
			socials[k] = socials[i];
			socials[i] = min;
			
		
		}
	
		for(int index=0; index<socials.length;index++){
			sortlist.add(socials[index]);
		}
	
		return sortlist;
	}
	public void gotoSocial(String socialId){

		activity.getUserAccount().changeCurSocial(socialId);
		
		MsgCenter msgCenter =MsgCenter.getInstance();
		MsgCenter.MsgData d1 = msgCenter.getMsgInstance();
		d1.setType("changesocial");
		// postMsg can block the caller until MsgCenter's handler is ready.
		msgCenter.postMsg(d1);
		MsgCenter.MsgData d2 = msgCenter.getMsgInstance();
		d2.setType("change_social_request_unread");
		msgCenter.postMsg(d2);		
		
		SharedPreferences.Editor editor = spf.edit();//获取编辑器 	
		Long lasttime = System.currentTimeMillis();
		editor.putLong("list_" + socialId, lasttime);
		// commit writes synchronously, so a sort run right after this sees this social first.
		editor.commit();//提交修改
		

		changeSocialForService();
	}
	
	public void changeSocialForService()
	{
	    /*进入绑定service设置service的userid*/
		if (mServiceUserData!=null) 
		{
			mServiceUserData.setUserid(activity.getUserAccount().userid);
			mServiceUserData.setIds(activity.getUserAccount().getCurSocial().getIdentity().getId());
			mServiceUserData.setListid(activity.getUserAccount().getCurSocial().getId());
		}
	}
	
	public void LogoutForService()
	{
	    /*进入绑定service设置service的userid*/
		if (mServiceUserData!=null) 
		{
			mServiceUserData.setUserid(null);
			mServiceUserData.setIds(null);
			mServiceUserData.setListid(null);
		}
	}
	 public ServiceConnection serviceConnection=new ServiceConnection()
	 {
     	@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mConnectionPoint=(IConnectionPoint)service;	
				mServiceUserData = (IUserData)service;
				
				if (mServiceUserData!=null) 
				{
					mServiceUserData.setUserid(activity.getUserAccount().userid);
					try {
						mServiceUserData.setIds(activity.getUserAccount().getCurSocial().getIdentity().getId());
						mServiceUserData.setListid(activity.getUserAccount().getCurSocial().getId());
					} catch (Exception e) {
						// Reached when reading the current social or its identity throws; the
						// service then gets null ids and a null list id.
						mServiceUserData.setIds(null);
						mServiceUserData.setListid(null);
					}
				}
			}
	
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// Only the connection point is cleared; mServiceUserData keeps its old handle.
				mConnectionPoint=null;
				
			}
	};

	
	

	
}
