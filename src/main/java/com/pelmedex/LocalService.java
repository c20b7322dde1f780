package com.pelmedex;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pelmedex.globalinterface.IConnectionPoint;
import com.pelmedex.globalinterface.IRequestUnreadMsgCount;
import com.pelmedex.globalinterface.IUserData;
import com.pelmedex.util.MsgSender;

/**
 * The service behind the action "com.pelmedex.LocalService". Its binder keeps the user, identity
 * and social the app works for, and asks the screens to fetch the unread counts of that social
 * again, through the "update_unread_count" message.
 */
public class LocalService extends Service {
	private final LocalBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class LocalBinder extends Binder implements IUserData, IRequestUnreadMsgCount, IConnectionPoint {
		String userid;
		String ids;
		String listid;

		@Override
		public void setUserid(String userid) {
			this.userid = userid;
		}

		@Override
		public void setIds(String ids) {
			this.ids = ids;
		}

		@Override
		public void setListid(String listid) {
			this.listid = listid;
		}

		@Override
		public void onRequestUnreadMsgCount() {
			MsgSender.postMsg("update_unread_count", listid);
		}
	}
}
