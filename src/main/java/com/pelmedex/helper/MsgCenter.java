/*
 * Runs a dedicated looper thread that delivers posted messages to listeners chosen by message
 * type. Callers register a listener with a list of type strings, build a MsgData through
 * getMsgInstance and hand it to postMsg, which waits until the thread's handler exists and then
 * queues it. handleMessage then calls onMsg, on the looper thread, for every registration naming
 * that type. The listener list is shared between the registering threads and the delivering
 * thread.
 */
package com.pelmedex.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelmedex.common.CommonDefine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MsgCenter extends Thread
{
	static MsgCenter ginstance = null;
	/**
	 * volatile so that the handler assigned in run is seen by threads waiting in postMsg.
	 */
	volatile Handler mHandler = null;
	Context mctx;
	// registered on the UI thread while this thread delivers
	List<LisData> mlis = new CopyOnWriteArrayList<LisData>();
	
	MsgCenter(Context mctx)
	{
		this.mctx = mctx;
		start();  
	}
	
	public static MsgCenter getInstance()
	{
		if(ginstance== null)
			ginstance = new MsgCenter(null);
		return ginstance;
	}
	
	public MsgData getMsgInstance()
	{
		return new MsgData();
	}
	
	public void postMsg(MsgData param)
	{
		CommonDefine.LogV_App("postmsg:"+param.type);
		Message msg = new Message();
		msg.obj = param;
		// wait until the looper thread has created its handler
		while(mHandler == null)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{

			}
		}
		mHandler.sendMessage(msg);
	}
	
	public void setOnMsgListener(OnMsgListener lis, List<String> types)
	{
		LisData data = new LisData();
		data.setLis(lis);
		data.setTypes(types);
		mlis.add(data);
	}
	
	/**
	 * Only the first registration equal to lis is removed, so a listener added twice stays
	 * registered once.
	 */
	public void removeOnMsgListener(OnMsgListener lis)
	{
		for(LisData d : mlis)
		{
			if(d.getLis().equals(lis))
			{
				mlis.remove(d);
				break;
			}
		}
	}
	
	@Override
	public void run()
	{
		Looper.prepare();
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				MsgData msgdata = (MsgData) msg.obj;
				CommonDefine.LogV_App("handlemsg:"+msgdata.type);
				for(LisData d : mlis)
				{
					for(String type : d.getTypes())
					{
						if(type.equals(msgdata.type))
						{
							d.getLis().onMsg(msgdata);
							Log.i("helper_debug", "type: "+type +" ---msgdata.type:"+msgdata.type);
							// The break stops after one match, so a type listed twice in one
							// registration still triggers a single onMsg call.
							break;
						}
					}
				}
			}
		};
		Looper.loop();
	}
	
	public interface OnMsgListener
	{
		void onMsg(MsgData msgdata);
	}
	
	/**
	 * This is a non-static inner class, so an instance needs an enclosing MsgCenter, which
	 * getMsgInstance supplies.
	 */
	public class MsgData 
	{
		String type;
		int status;
		Object data;
		public String getType()
		{
			return type;
		}
		public void setType(String mtype)
		{
			this.type = mtype;
		}
		public int getStatus()
		{
			return status;
		}
		public void setStatus(int mstatus)
		{
			this.status = mstatus;
		}
		public Object getData()
		{
			return data;
		}
		public void setData(Object data)
		{
			this.data = data;
		}		
		
	}
	
	class LisData
	{
		OnMsgListener lis;
		List<String> types;
		public OnMsgListener getLis() {
			return lis;
		}
		public void setLis(OnMsgListener lis) {
			this.lis = lis;
		}
		public List<String> getTypes() {
			return types;
		}
		public void setTypes(List<String> types) {
			this.types = types;
		}
		
		
	}

}
