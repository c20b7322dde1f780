/*
 * Requests the current user's list of socials from the server, either directly or through the
 * cache layer, and sends the replies to the MenuActivity2 passed in as listener.
 */
package com.pelmedex.helper;

import com.pelmedex.MenuActivity2;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;

import java.util.HashMap;

public class RequestMySocialsHelper
{
	private MenuActivity2 activity;

	public RequestMySocialsHelper(MenuActivity2 activity)
	{
		this.activity = activity;
	}
	
	private HttpRequestParam getParams(boolean isCache)
	{
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		param.task = "list_getMySocial.json";
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		param.ctx = activity;
		param.listener = activity;
		// Only the cached request carries the cache type, the activity and a start offset of 0;
		// both kinds send the user id and an expire time of 0.
		if(isCache){
			param.cachetype = CacheDataCtrl.CacheType.My_Social_List;
			param.activitybase = activity;
			requestparams.put("start", "0");
		}
		param.expiretime = 0;
		requestparams.put("userid", activity.getUserAccount().getUserid());
		param.nodesrequest = requestparams;
		
		
		return param;
	}
	
	public void requestGetMySocialList()
	{
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = getParams(false);
		http.AsyncTask(param);
	}
	
	public void requestGetMySocialListWithCache()
	{
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = getParams(true);
		http.AsyncTaskWithCache(param);
	}

	
}
