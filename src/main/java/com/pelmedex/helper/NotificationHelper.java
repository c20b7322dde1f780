/*
 * Removes every stored notification record for one notification type and list id, and cancels the
 * shown notification with the same id, so the database rows and the status bar stay in step.
 */
package com.pelmedex.helper;

import android.app.NotificationManager;

import com.pelmedex.GlobalVar;
import com.pelmedex.database.NotifyDataCtrl;

import java.util.List;

public class NotificationHelper
{
	public static void clearAllNotification(GlobalVar globalVar, NotificationManager notificationManager, String listid, String ntype)
	{
		NotifyDataCtrl notifyDataCtrl = globalVar.g_dbctrl.getNotifyDataCtrl();
		List<Integer> nids = notifyDataCtrl.getNid2(ntype, listid);
		int ncount = nids.size();
		if (ncount > 0)
		{
			for (int i = 0; i < ncount; i++)
			{
				notifyDataCtrl.delete(nids.get(i).intValue());
				notificationManager.cancel(nids.get(i).intValue());
			}
		}
	}
}
