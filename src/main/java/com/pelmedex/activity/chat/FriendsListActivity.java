/*
 * When it is created, asks the shared socket for the friends of the current social identity and
 * prints every field of the reply to standard output. The activity passes itself as the reply
 * callback, so recvSocketCommand receives the response array.
 */
package com.pelmedex.activity.chat;

import android.os.Bundle;

import com.pelmedex.ActivityBase;
import com.pelmedex.GlobalVar;
import com.pelmedex.socket.ISocketCommand;
import com.pelmedex.socket.MainSocket;

public class FriendsListActivity extends ActivityBase implements ISocketCommand{

	private GlobalVar application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		application = (GlobalVar)getApplication();
		MainSocket socket = application.getSocket();
		
		
		socket.sendCommand(new String[] {"getMyFriends", getUserAccount().getCurSocial().getIdentity().getId()}, false, "\n>>> 正在下载数据，请稍候...", false, this, null);

		
	}

	@Override
	public void recvSocketCommand(String[] value, Object adddata)  throws Exception{
		
		// value[0] is printed once on its own, then again by the loop along with every other
		// element.
		System.out.println("---recvSocketCommand="+value[0]);
		
		for(int i = 0; i < value.length; i ++){
			System.out.println("------------>T-------------cmd["+i+"]:-----------"+value[i]);
		}
		
	}

	
}
