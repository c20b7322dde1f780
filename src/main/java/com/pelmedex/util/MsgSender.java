/*
 * Static shortcuts to the MsgCenter singleton for adding and removing listeners, which are given a
 * list of strings, and for posting messages.
 */
package com.pelmedex.util;

import com.pelmedex.helper.MsgCenter;

import java.util.List;

//消息发送器
public class MsgSender {

	// 消息观察者注册
	public static void setOnMsgListener(MsgCenter.OnMsgListener msgListener, List<String> coms) {
		MsgCenter.getInstance().setOnMsgListener(msgListener, coms);
	}
	   
		
	//消息观察者反注册
	public static void removeOnMsgListener(MsgCenter.OnMsgListener lis){
		MsgCenter.getInstance().removeOnMsgListener(lis);
	}


	public static void postMsg(String type, Object data) {
		// Each post takes its message object from getMsgInstance and fills in type and data before
		// handing it to postMsg.
		MsgCenter.MsgData d = MsgCenter.getInstance().getMsgInstance();
		d.setType(type);
		d.setData(data);
		MsgCenter.getInstance().postMsg(d);
	}

}
