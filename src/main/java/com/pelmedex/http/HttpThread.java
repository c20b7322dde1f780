/*
 * Runs HTTP tasks one at a time on its own looper thread. postRequest records each request in a
 * pending list and sends it to the handler created in run. The handler retries the task until it
 * succeeds, then drops it from the list. The list is guarded by mlock and lets a new match list
 * request be skipped while the same task is still pending.
 */
package com.pelmedex.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

class HttpThread extends Thread {
	
	private int timeoutConnection = 60000;
	private int timeoutSocket = 60000;
	List<HttpHelperWraper.HttpRequestParam> mreqparams = new ArrayList<HttpHelperWraper.HttpRequestParam>();
	byte[] mlock = new byte[0];
	public volatile Handler mHandler = null;
	private BasicHttpParams httpParameters = new BasicHttpParams();
	
	HttpHelperWraper http;
    public HttpThread()
	{
		httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_0);
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		http = new HttpHelperWraper();
		// The thread starts in the constructor, so mHandler becomes non-null only after run has
		// prepared its looper.
		start();
	}
    public void postRequest(final HttpHelperWraper.HttpRequestParam param)
    {
    	  synchronized(mlock)
  		  {
  			 // match list requests are not queued twice
  			 if(param.task.equals("getMatchList") || param.task.equals("getMatchListDif"))
  			 {
  				 for(HttpHelperWraper.HttpRequestParam item: mreqparams)
  					 if(item.task.equals(param.task))
  						 return;
  			 }
  			 mreqparams.add(param);
  		  }
    	  
		  Message msg = new Message();
		  msg.obj = param;
		  
		  // Callers block here, polling every 300 ms, until run has created the handler.
		  while(mHandler == null)
		  {
			  try {
				sleep(300);
			} catch (InterruptedException e) {
			}
		  }
		  
		  mHandler.sendMessage(msg);
    }
	@Override
	public void run() {
		   
	       Looper.prepare();
	       mHandler = new Handler(){
	        	@Override
	        	public void handleMessage(Message msg) {
	        		
	        		
	        		// Each task gets a fresh client, built from the shared HTTP/1.0 and 60 s
	        		// timeout settings, and shut down once the task is done.
	        		HttpClient clienttemp = new DefaultHttpClient(httpParameters);
	        		HttpHelperWraper.HttpRequestParam param = (HttpHelperWraper.HttpRequestParam)msg.obj;
	        		
	                // retry until the task succeeds
	                while(!http.executeTask(param, clienttemp))
	                {	
	                	 try {
							sleep(3000);
						 } catch (Exception e) {
						 }
	                	 
	                }
	                
	                clienttemp.getConnectionManager().shutdown();
	                
	                synchronized(mlock)
	                {
	                	 // Removing the request only after success keeps a duplicate match list
	                	 // request blocked for the whole retry loop.
	                	 mreqparams.remove(param);
	                }
	                
	                super.handleMessage(msg);
	        	}
	       };
	       Looper.loop();
	 }

}
