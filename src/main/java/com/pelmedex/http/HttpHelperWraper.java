/*
 * Sends form or multipart POST requests to a URL built from a host, a path segment and a task
 * name, parses the JSON reply and reports success or failure to the listener held in each request.
 * A request can run on the calling thread, on a new thread per request, or through a static
 * HttpThread shared by all instances. Background results go through an Android Handler, so
 * listeners run on that handler's thread. The cache path first delivers stored JSON for first-page
 * requests and goes to the network only when that data is older than the request's expiry;
 * successful network replies are then written back through the request's activity or fragment. A
 * separate path streams a URL into a file under a fixed folder, reporting begin, progress and end
 * to a download listener.
 */
package com.pelmedex.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmedex.ActivityBase;
import com.pelmedex.FragmentBase;
import com.pelmedex.R;
import com.pelmedex.common.CommonDefine;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.SDCardAccessor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelperWraper {
	public InputStream is = null;
	public static String HostUrl = "";
    public String url = "mobile/index.php";
    public String ret_from_net = null;
	/**
	 * These frame the hand-built multipart bodies in normalParamsUpload and binaryParamsUpload:
	 * MP_BOUNDARY opens each part and END_MP_BOUNDARY closes the body.
	 */
	public static final String BOUNDARY = "7cd4a6d158c";
	public static final String MP_BOUNDARY = "--" + BOUNDARY;
	public static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";
	public static final String MULTIPART_FORM_DATA = "multipart/form-data";
	/**
	 * Message codes for mHandler; NET_COMPLETE and NET_ERROR carry the HttpRequestParam in obj.
	 */
	private static final int NET_CONNECT = 1;
	private static final int NET_COMPLETE = 2;
	private static final int NET_ERROR = 3;
	private static final int NET_UPDATE = 4;
	
	/**
	 * The patterns use DOTALL, so the (.+) group captures everything after the fixed prefix, line
	 * breaks included.
	 */
	static final String Pattern_Normal_Result = "errmsg#jinghao(.+)";
	static final String Pattern_Xml_Result = "json#jinghao(.+)";
	public static Pattern mpattern_xml = Pattern.compile(Pattern_Xml_Result, Pattern.DOTALL);
	public static Pattern mpattern_err = Pattern.compile(Pattern_Normal_Result, Pattern.DOTALL);
	
	  //文件下载开始
	private static final int DOWN_BEGIN = 11;
	//更新下载进度
	private static final int DOWN_UPDATE_PROGRESS = 12;
	//文件下载结束
	private static final int DOWN_END = 13;
	
    /**
     * There is one listener per instance, set by downloadFile and read on the handler thread, so a
     * second download replaces the listener of the first.
     */
    private DownloadListener mDownloadListener;
    /**文件下载 监听*/
	public interface DownloadListener {
		public void onDownloadBegin(int fileTotalSize);
		/**
		 * The value passed is the running total of bytes written so far, not the size of a single
		 * read.
		 */
		public void onDownloadUpdateProgress(int lenPerRead);
		public void onDownloadEnd(String localFilePathName);
	}


    /**
     * Static, so every instance's LinearAsyncTask feeds the same thread object.
     */
    private static HttpThread mThread = new HttpThread();
	/**
	 * Both parameter sets stay null until init runs, and every task builds its client from one of
	 * them.
	 */
	static BasicHttpParams httpParameters = null;//超时设置
	static BasicHttpParams httpLongTimeParameters = null;//上传文件的长超时设置
	
	/**
	 * Creates each HTTP/1.0 parameter set only once but reapplies the timeouts on every call. Both
	 * use a 60 s connect timeout; the read timeout is 60 s for normal requests and 61 s for the
	 * upload tasks.
	 */
	public static void init(Context ctx)
	{
		int i_time = 60000;
		int i_soTime = 60000;
		int i_longUploadTime = 61000;
		
		if(httpParameters == null)
		{
		    httpParameters = new BasicHttpParams();
	        httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_0);
		}
		if(httpLongTimeParameters == null)
		{
			httpLongTimeParameters = new BasicHttpParams();
			httpLongTimeParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_0);
		}
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, i_time);
        HttpConnectionParams.setSoTimeout(httpParameters, i_soTime); 
        
		HttpConnectionParams.setConnectionTimeout(httpLongTimeParameters, i_time);
        HttpConnectionParams.setSoTimeout(httpLongTimeParameters, i_longUploadTime);
	}
	
    public String getRequestTask() {
		return mRequestTask;
	}

	private String mRequestTask;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this helper, so
	 * that thread needs a Looper and all listener callbacks run on it.
	 */
	EventHandler mHandler = new EventHandler();
    
    private class EventHandler extends Handler
    {
    	private HttpHelperWraper mManager;

        public EventHandler() {
            super();
        }

        @Override 
        public void handleMessage(Message msg)
        { 
            // download messages carry no request param
            HttpRequestParam temp = null;
            // Download messages carry an Integer or a String in obj, so only request messages are
            // checked for a listener, and a request whose listener is null is dropped.
            if(msg.obj instanceof HttpRequestParam)
            	temp = (HttpRequestParam)msg.obj;
            if(temp != null && temp.listener == null)
            {
            	Log.v("handlerlog","temp.listener == null");
            	return;
            }
            else if(temp != null)
            {
            	String listenerName = temp.listener.getClass().getName();
            	Log.i("handlerlog","listenerName: " + listenerName);
            }
           
            	// For the two network codes temp is the request that was sent; the download codes
            	// ignore it and use the instance's download listener.
            	switch(msg.what) 
	            {
	            	case NET_COMPLETE:
	            		temp.listener.onNetSuccess(temp);
	            		break;
	            	case NET_ERROR:
	            		temp.listener.onNetError(temp);
	            		break;
	            	case DOWN_BEGIN:
	            		if(mDownloadListener != null)
	                        mDownloadListener.onDownloadBegin(msg.arg1);
	                    break;
	            	case DOWN_UPDATE_PROGRESS:
	            		if(mDownloadListener != null)
	                        mDownloadListener.onDownloadUpdateProgress(msg.arg1);
	                    break;	
	            	case DOWN_END:
	            		if(mDownloadListener != null)
	                        mDownloadListener.onDownloadEnd((String) msg.obj);
	                    break;
	            }
          
        }
    }

    public static class NetworkControl {  
    	  
        public static class NetType {  
            private String apn = "";  
            private String proxy = "";  
            private String typeName = "";  
            private int port = 0;  
            private boolean isWap = false;  
  
            public String getApn() {  
                return apn;  
            }  
  
            public void setApn(String apn) {  
                this.apn = apn;  
            }  
  
            public int getPort() {  
                return port;  
            }  
  
            public void setPort(int port) {  
                this.port = port;  
            }  
  
            public String getProxy() {  
                return proxy;  
            }  
  
            public void setProxy(String proxy) {  
                this.proxy = proxy;  
            }  
  
            public boolean isWap() {  
                return isWap;  
            }  
  
            public void setWap(boolean isWap) {  
                this.isWap = isWap;  
            }  
  
            public String getTypeName() {  
                return typeName;  
            }  
  
            public void setTypeName(String typeName) {  
                this.typeName = typeName;  
            }  
        }  
  
        /**
         * Returns true whenever there is an active network, without checking whether it is
         * connected or available.
         */
        public boolean getNetworkState(Context context) {  
            ConnectivityManager connectivityManager = (ConnectivityManager) context  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();  
            return (info != null);  
        }  
  
        /**
         * Returns a NetType only for a mobile connection with a non-empty default proxy host. For
         * example, mobile with a proxy on port 80 gives that proxy, port 80 and isWap true. Wi-Fi,
         * other types, a missing proxy or no active network give null.
         */
        public static NetType getNetType(Context context) {  
            NetType netType = null;  
            ConnectivityManager connectivityManager = (ConnectivityManager) context  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
            if (connectivityManager != null) {  
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();  
                if (info != null) {  
                    String type = info.getTypeName();  
                    if (!type.equalsIgnoreCase("WIFI")) {
                        if (type.equalsIgnoreCase("MOBILE")) {
                            String proxyHost = Proxy.getDefaultHost();  
                            if (proxyHost != null && !proxyHost.equals("")) {  
                                netType = new NetType();  
                                netType.setProxy(proxyHost);  
                                netType.setPort(Proxy.getDefaultPort());  
                                netType.setWap(true);  
                            }  
                        }
                    }
                }  
            }  
            return netType;  
        }

	}  

	public static interface OnNetListener
	{
		public void onNetSuccess(HttpRequestParam param);
		public void onNetError(HttpRequestParam param);	
	}
	
	/**
	 * Inner (non-static) class, so instances come from getParam on a helper. The same object
	 * carries the request, the parsed result and the cache flags back to the listener.
	 */
	public class HttpRequestParam
	{		
		public OnNetListener listener;
		public Context ctx;
		/**
		 * Must be non-null, and its values are cast to String when the request is built, so each
		 * value must be a String or null.
		 */
		public Map<String, Object> nodesrequest;
		/**
		 * Values are either a file path String or a ByteArrayOutputStream; uploadAttatchFileParam
		 * skips any other type.
		 */
		public Map<String, Object> attatchfiles;
		public Map<String, ByteArrayOutputStream> binaryfiles;
		public Map<String, String> attatchfiles_uri;
		public Map<String,String>  draftdisplayinfo;
        public JSONObject nodesresult;
        public String jsonstr;
        public String task;
        public String url;
        public String username;
        public Object activitybase;
        /**
         * "form" selects the form host and the "msg" status key, "app" selects the form host plus
         * app/mobile/, and anything else selects the normal host plus mobile/.
         */
        public String flag;
        
        //缓存相关
        public String identify;
        public int cachetype = -1;
        public String rstmsg;
        public String type;
        /**
         * bendreq marks that no further delivery is expected for this request; bcachedata and
         * bnetdata record which sources have delivered.
         */
        public boolean bendreq = false;
        public boolean bcachedata = false;
        public boolean bnetdata = false;
        public boolean isFromCache;
        /**
         * Milliseconds; the default of 300000 is 5 minutes. cacheTask treats data as fresh when
         * its age is at most this.
         */
        public int expiretime = 300000;  
        public long latestTime; // last news time
        public long ltimestamp = 0l;
	}
	
	public HttpRequestParam getParam()
	{
		return new HttpRequestParam();
	}

	/**
	 * Closes each ByteArrayOutputStream in attatchfiles. Path-String entries throw
	 * ClassCastException on the cast, which is swallowed, so mixed maps are handled; binaryfiles
	 * is left alone.
	 */
	public static void releaseParamMemory(HttpRequestParam param)
	{
		if(param.attatchfiles != null)
		{
			Iterator< Entry<String, Object>> it = param.attatchfiles.entrySet().iterator();
			while(it.hasNext())
			{
				Entry< String, Object> entry = it.next();
				try{
					ByteArrayOutputStream bos = (ByteArrayOutputStream)entry.getValue();
					try {
						bos.close();
					} catch (IOException e) {
					}
				}
				catch(ClassCastException e){}
			}
		}
	}
	
	public static String getHostUrl(Context ctx)
	{
		// Callers append path segments directly, so the host value is expected to end with a
		// slash.
		return System.getProperty("pelmedex.host", "http://www.portal.example/");
	}
	
	public void setUrl(String url_str)
	{
		this.url = url_str;
	}
	public boolean checknetworkstatus()
	{ 
		return true;
	}

	/**
	 * Runs on the calling thread and returns the outcome at once, but the listener is still
	 * reached through the handler, so its callback runs later on the handler thread.
	 */
	public boolean SyncTask(HttpRequestParam param)
	{	
		DefaultHttpClient clienttemp = new DefaultHttpClient(httpParameters);
		return executeTask(param, clienttemp);
	}
	/**
	 * Calls the listener directly on the calling thread before returning; this path sets no
	 * delivery flags and writes nothing to the cache.
	 */
	public boolean SyncTaskSyncRst(HttpRequestParam param)
	{	
		DefaultHttpClient clienttemp = new DefaultHttpClient(httpParameters);
		return executeTaskSyncRst(param, clienttemp);
	}
	/**
	 * Starts one new thread per call, and the boolean result is discarded, so the outcome arrives
	 * only through the handler.
	 */
	public void AsyncTask(final HttpRequestParam param)
	{
		final HttpRequestParam paramt= param;
		Thread t = new Thread(
				new Runnable(){

					public void run() {
						BasicHttpParams tempparams = httpParameters;
						// task must be non-null here; only these two upload tasks get the longer
						// read timeout.
						if(paramt.task.equals("publish_file.json") || paramt.task.equals("publish_pic.json"))
							tempparams = httpLongTimeParameters;
					    DefaultHttpClient clienttemp = new DefaultHttpClient(tempparams);
					    executeTask(paramt, clienttemp);
					}
					
				}
		);
		t.start();
	}
	
	/**
	 * When cacheTask finds fresh data, the network is skipped. Otherwise any stale cached copy has
	 * already been queued, and waitForHandler makes sure it reaches the listener before the
	 * network request begins. Example: data 10 minutes old with the 5-minute default is delivered
	 * with isFromCache true, then replaced by network data.
	 */
	public void AsyncTaskWithCache(final HttpRequestParam param)
	{
		final HttpRequestParam paramt= param;
		Thread t = new Thread(
				new Runnable(){

					public void run() {
						BasicHttpParams tempparams = httpParameters;
						if(paramt.task.equals("publish_file.json") || paramt.task.equals("publish_pic.json"))
							tempparams = httpLongTimeParameters;
					    DefaultHttpClient clienttemp = new DefaultHttpClient(tempparams);
					    boolean b = cacheTask(paramt);
					    if(!b)
					    {
					    	waitForHandler();
					    	executeTask(paramt, clienttemp);
					    }
					}
					
				}
		);
		t.start();
	}
	
	public void AsyncTaskWithCache(final HttpRequestParam param, final long delay)
	{
		final HttpRequestParam paramt= param;
		Thread t = new Thread(
				new Runnable(){

					public void run() {
						try {
                            // An interrupt only cuts the delay short; the request still runs.
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                        }
						BasicHttpParams tempparams = httpParameters;
						if(paramt.task.equals("publish_file.json") || paramt.task.equals("publish_pic.json"))
							tempparams = httpLongTimeParameters;
					    DefaultHttpClient clienttemp = new DefaultHttpClient(tempparams);
					    boolean b = cacheTask(paramt);
					    if(!b)
					    {
					    	waitForHandler();
					    	executeTask(paramt, clienttemp);
					    }
					}
					
				}
		);
		t.start();
	}
	
	/*
	 * 网络线程
	 */
	public void LinearAsyncTask(HttpRequestParam param)
	{	
		// Queues the request on the static HttpThread shared by every instance instead of starting
		// a new thread.
		mThread.postRequest(param);
	}
	
	public boolean executeTaskSyncRst(HttpRequestParam param, HttpClient client)
	{
		return executeTaskInternal(param, client, true);
	}

	public boolean executeTask(HttpRequestParam param, HttpClient client)
	{
		return executeTaskInternal(param, client, false);
	}
	
	/**
	 * With bissyncrst true, the listener is called directly on this thread. Otherwise the result
	 * is posted as NET_COMPLETE or NET_ERROR, and a success also sets the delivery flags and
	 * writes the cache. Returns true only for status 200 with a JSON status value of ok, success
	 * or OK.
	 */
	public boolean executeTaskInternal(HttpRequestParam param, HttpClient client, boolean bissyncrst)
	{
		Map<String, Object> nodesrequest = param.nodesrequest;
		
		boolean bRet = false;
		
		String temp_task = param.task;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Null values become empty strings; a non-String value throws ClassCastException, which is
		// not caught here.
		addParamsPost(params,param.nodesrequest );

		String HostUrl=getHostUrl(param.ctx);
		// Example: with host H ending in a slash, flag null and task t.json, the request posts to
		// H + "mobile/t.json".
		if (param.flag!=null && param.flag.equals("form"))
		{
			HostUrl = System.getProperty("pelmedex.host", "http://form.portal.example/");
		}else if(param.flag != null && param.flag.equals("app")){
			HostUrl = System.getProperty("pelmedex.host", "http://form.portal.example/") + "app/mobile/";
		}
		else
		{
			HostUrl += "mobile/";
		}
		HttpPost httpRequest =new HttpPost(
					HostUrl + temp_task);
		
		// Builds a query-style string used only for the log line below.
		Iterator< Entry<String, Object>> it = param.nodesrequest.entrySet().iterator();
		
		StringBuffer sb = new StringBuffer();
		while(it.hasNext())
		{
			
			Entry< String, Object> entry = it.next();
			String key = entry.getKey();
			String val = (String)entry.getValue();
			
			sb.append(key+"="+val+"&");
		}
		// Logs only when at least one parameter exists, dropping the trailing "&".
		int index = sb.lastIndexOf("&");
		if(index != -1)
			Log.e("netlog", "url:"+HostUrl+temp_task+"?"+sb.substring(0,sb.lastIndexOf("&")).toString() );
		
		try {
			
			// The multipart entity always receives the text parameters but is attached only when
			// files exist. attatchfiles takes precedence, so binaryfiles is ignored when both are
			// present; with neither, a URL-encoded UTF-8 form is sent instead.
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			uploadTextParam(params,entity);
			
			if(param.attatchfiles != null && param.attatchfiles.size() > 0)
			{
				uploadAttatchFileParam(param.attatchfiles,entity);
				httpRequest.setEntity(entity);
			}
			else if(param.binaryfiles != null && param.binaryfiles.size() > 0)
			{
				uploadBinaryFileParam(param.binaryfiles,entity);
				httpRequest.setEntity(entity);
			}
			else
			{
				HttpEntity httpentity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
				httpRequest.setEntity(httpentity);
			}
			
			httpRequest.setHeader("Connection", "close");

			//加入wap
			NetworkControl.NetType netType = NetworkControl.getNetType(param.ctx);
			if(netType!=null && netType.isWap())
			{
				 HttpHost proxy = new HttpHost(netType.getProxy(), netType.getPort());
				 client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}


			/* Execute a HttpPost object with DefaultHttpClient Object 
			 * and get response. */
			HttpResponse httpResponse = client.execute(httpRequest);

			/* Response status code. */
			int code = httpResponse.getStatusLine().getStatusCode();
			Log.d("debug", "net status code:" + code);
			/* If response status code equal 200, means can get response data. */
			if (code == 200) {
				/* Get entity object. */
				String retBuf = EntityUtils.toString(httpResponse
						.getEntity(), HTTP.UTF_8);
				/* Create a json object instance with response string. */
				JSONObject ob;
				try {
					ob = new JSONObject(retBuf);
					String y;
					// getString throws JSONException when the key is missing, and that is reported
					// as a malformed reply.
					if (param.flag != null && param.flag.equals("form"))
						y = ob.getString("msg");
					else
						y = ob.getString("errmsg");
					// 返回的错误信息是 ok证明后台操作成功
					if (y.equals("ok") || y.equals("success")
							|| y.equals("OK")) {
						bRet = true;
						param.nodesresult = ob;
						param.jsonstr = retBuf;
						if(bissyncrst)		
						{
							param.isFromCache = false;
							param.listener.onNetSuccess(param);
						}
						else
							{
							param.bendreq = true;
							param.bnetdata = true;
							// The latest time is read before insertRec below, so it reflects what
							// was stored before this reply.
							if (param.task.equals("abs_queryabsbyids.json")) {
								long time = getLatestNewsTime(param);
								param.latestTime=time;
							}
							param.isFromCache = false;
							// The message is posted before the cache write, so the listener may
							// run on the handler thread while this worker is still inserting.
							sendMessage(NET_COMPLETE, param);
							// Caching happens only when activitybase is an ActivityBase or a
							// FragmentBase; other values skip it.
							if (param.activitybase != null) {
								if (param.activitybase instanceof ActivityBase) {
									ActivityBase act = (ActivityBase) param.activitybase;
									CacheDataCtrl cdc = act.getPelmeDexDBCtrl().getCacheDataCtrl();
									if (cdc != null) {
										cdc.insertRec(param);
										cdc.checkCache(param.cachetype);
									}
									
								}
								else if (param.activitybase instanceof FragmentBase) {
									FragmentBase act = (FragmentBase) param.activitybase;
									CacheDataCtrl cdc = act.getPelmeDexDBCtrl().getCacheDataCtrl();
									if (cdc != null) {
										cdc.insertRec(param);
										cdc.checkCache(param.cachetype);
									}
									
								}
							}

						}
					} else {
						Log.d("debug", "net server err:" + y);
						
						// rstmsg carries the server's own status text to the listener.
						param.rstmsg = y;
						if(bissyncrst)
							param.listener.onNetError(param);
						else
							sendMessage(NET_ERROR, param);
					}

				} catch (JSONException e) {
					Log.d("debug", "net server exp:" + e.getMessage());
					// On unparseable JSON, the raw body is passed on as rstmsg.
					param.rstmsg = retBuf;
					if(bissyncrst)
						param.listener.onNetError(param);
					else
						sendMessage(NET_ERROR, param);
				}
			} else {
				
				try {
					// Consuming the body releases the connection before the error is reported.
					if (httpResponse.getEntity() != null)
						httpResponse.getEntity().consumeContent();
				} catch (IOException e) {
				}
				param.rstmsg = CommonDefine.getResources(param.ctx).getString(R.string.neterr_message);
				if(bissyncrst)
					param.listener.onNetError(param);
				else
					sendMessage(NET_ERROR, param);
			}
		} catch (ClientProtocolException e) {
			// Protocol and I/O failures both report the same generic message from resources; other
			// runtime exceptions, including ones thrown by a direct listener call, propagate to
			// the caller.
			Log.d("debug", "net exp:" + e.getMessage());
			e.printStackTrace();
			param.rstmsg = CommonDefine.getResources(param.ctx).getString(R.string.neterr_message);
			if(bissyncrst)
				param.listener.onNetError(param);
			else
				sendMessage(NET_ERROR, param);
		} catch (IOException e) {
			Log.d("debug", "net exp:" + e.getMessage());
			e.printStackTrace();
			param.rstmsg = CommonDefine.getResources(param.ctx).getString(R.string.neterr_message);
			if(bissyncrst)
				param.listener.onNetError(param);
			else
				sendMessage(NET_ERROR, param);
		}
		return bRet;
	}
	
	/**
	 * Returns 0 when activitybase is null or is neither an ActivityBase nor a FragmentBase.
	 */
	private long getLatestNewsTime(HttpRequestParam param) {
		int cachetype = param.cachetype;
		String identify = param.identify;
		long time = 0;
		if (param.activitybase != null) {
			if (param.activitybase instanceof ActivityBase) {
				ActivityBase act = (ActivityBase) param.activitybase;
				time = act.getPelmeDexDBCtrl().getLatestNewsTime(cachetype,identify);
			}
			else if (param.activitybase instanceof FragmentBase) {
				FragmentBase act = (FragmentBase) param.activitybase;
				time = act.getPelmeDexDBCtrl().getLatestNewsTime(cachetype,identify);
			}
		}
		return time;
	}

	/**
	 * Applies only when nodesrequest has start equal to "0". activitybase must then be an
	 * ActivityBase or a FragmentBase, since db is used unconditionally. Cached JSON is delivered
	 * whenever present; the return is true only when it is fresh. Example: stored at T with
	 * expiretime 300000, a call at T+200000 returns true, while one at T+400000 returns false
	 * after sending the stale copy.
	 */
	boolean cacheTask(HttpRequestParam param)
	{
		boolean b = false;
		String start = (String)param.nodesrequest.get("start");
		if(start!=null && start.equals("0"))
		{
			long time = 0;
			CacheDataCtrl db = null;
			if(param.activitybase instanceof ActivityBase)
			{
				ActivityBase act = (ActivityBase)param.activitybase; 
				 db = act.getPelmeDexDBCtrl().getCacheDataCtrl();
			}
			else if(param.activitybase instanceof FragmentBase)
			{
				FragmentBase act = (FragmentBase)param.activitybase; 
				 db = act.getPelmeDexDBCtrl().getCacheDataCtrl();
			}
			time = db.getCacheTime(param.cachetype, param.identify);
			String jsonstr = db.getCacheData(param.cachetype, param.identify);
			param.jsonstr = jsonstr;
			if(System.currentTimeMillis() -time <= param.expiretime)
			{
				
				b = true;
				param.bendreq = true;
			}
			if(param.jsonstr!=null)
			{
				param.isFromCache = true;
				param.bcachedata = true;
				sendMessage(NET_COMPLETE, param);
			}
		}
		return b;
	}
	
	/**
	 * Posts an empty runnable and blocks until the handler runs it, so every message queued
	 * earlier has been handled first. If the post is refused, it returns at once. Calling this on
	 * the handler's own thread would block forever.
	 */
	private void waitForHandler()
	{
		final CountDownLatch latch = new CountDownLatch(1);
		if(!mHandler.post(new Runnable(){
			public void run() {
				latch.countDown();
			}
		}))
			return;
		try {
			latch.await();
		} catch (InterruptedException e) {
		}
	}
	
	public void clearCache(ActivityBase src,int type,String identity)
	{
		CacheDataCtrl db = src.getPelmeDexDBCtrl().getCacheDataCtrl();
		db.clearCache(type, identity);
	}
	
	
	/**
	 * Adds each pair as a UTF-8 text part; an encoding exception ends the loop silently, dropping
	 * the remaining parameters.
	 */
	void uploadTextParam(List<NameValuePair> params,MultipartEntity entity)
	{
		try {
			
			for(int loc=0; loc< params.size(); loc++){
				String key =  params.get(loc).getName();	
				StringBody stringBody = new StringBody("");
				entity.addPart(key, new StringBody(params.get(loc).getValue(), Charset.forName(HTTP.UTF_8)));
				
			}
			
		} catch (UnsupportedEncodingException e1) {
		}
	}
	
	/**
	 * Each stream is sent as a byte part with the fixed file name temp.jpg; the streams are not
	 * closed here.
	 */
	void uploadBinaryFileParam(Map<String, ByteArrayOutputStream> binaryfiles,MultipartEntity entity)
	{
		Iterator< Entry<String, ByteArrayOutputStream>> it = binaryfiles.entrySet().iterator();
		while(it.hasNext())
		{
			Entry< String, ByteArrayOutputStream> entry = it.next();
			String key = entry.getKey();
			ByteArrayOutputStream bin = entry.getValue();
			entity.addPart(key, new ByteArrayBody(bin.toByteArray(),"temp.jpg"));
		}
		
	}
	
	/**
	 * A String value is read as a file path; the file's bytes are read when the entity is written,
	 * not here.
	 */
	void uploadAttatchFileParam(Map<String, Object> attatchfiles,MultipartEntity entity)
	{
		Iterator< Entry<String, Object>> it = attatchfiles.entrySet().iterator();
		while(it.hasNext())
		{
			Entry< String, Object> entry = it.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			if(value instanceof String)
			{
				File file = new File((String) value);
				entity.addPart(key, new FileBody(file));
			}
			else if(value instanceof ByteArrayOutputStream)
			{
				byte[] bytes = ((ByteArrayOutputStream) value).toByteArray();
				entity.addPart(key, new ByteArrayBody(bytes, "temp.jpg"));
			}
		}
		
	}
	
	
	
	private void addParamsPost(List<NameValuePair> params,
			Map<String, Object> nodesrequest) {
		Iterator< Entry<String, Object>> it = nodesrequest.entrySet().iterator();
		while(it.hasNext())
		{
			Entry< String, Object> entry = it.next();
			String value = (String)entry.getValue();
			if(value == null)
				value  = "";
			params.add(new BasicNameValuePair(entry.getKey(),value));
		}
	}

	/**
	 * Writes each parameter as a part: boundary, CRLF, disposition line with the name, blank line,
	 * value, CRLF, encoded with the platform default charset.
	 */
	private void normalParamsUpload(ByteArrayOutputStream bos,
			List<NameValuePair> params) {
		for (int loc = 0; loc < params.size(); loc++) {
			StringBuilder temp = new StringBuilder(10);
			String key = params.get(loc).getName();
			temp.setLength(0);
			temp.append(MP_BOUNDARY).append("\r\n");
			temp
					.append("content-disposition: form-data; name=\"")
					.append(key).append("\"\r\n\r\n");
			temp.append(params.get(loc).getValue()).append("\r\n");
			byte[] res = temp.toString().getBytes();
			try {
				bos.write(res);
			} catch (IOException e) {
			}

		}
	}

	/**
	 * Each part gets an octet-stream header, the bytes and a CRLF, and its source stream is
	 * closed. The closing boundary is written only if at least one entry exists, so an empty map
	 * writes nothing.
	 */
	private void binaryParamsUpload(ByteArrayOutputStream bos,
			Map<String, ByteArrayOutputStream> attatchfiles) {
		Iterator<Entry<String, ByteArrayOutputStream>> it = attatchfiles
				.entrySet().iterator();
		boolean bhavedata = false;
		while (it.hasNext()) {
			bhavedata = true;
			Entry<String, ByteArrayOutputStream> entry = it.next();
			String key = entry.getKey();
			ByteArrayOutputStream bin = entry.getValue();

			StringBuilder temp = new StringBuilder();
			temp.append(MP_BOUNDARY).append("\r\n");
			temp.append("Content-Disposition: form-data; name=\"" + key + "\";")
					.append("\r\n");
			String filetype = "application/octet-stream";
			temp.append("Content-Type: ").append(filetype).append("\r\n\r\n");
			byte[] res = temp.toString().getBytes();
			try {
				bos.write(res);
				bos.write(bin.toByteArray());
				bos.write("\r\n".getBytes());
				bin.close();
			} catch (IOException e1) {
			}

		}
		if (bhavedata) {
			try {
				bos.write(("\r\n" + END_MP_BOUNDARY).getBytes());
			} catch (IOException e) {
			}
		}
	}

	/**
	 * True only when an active network exists and reports itself available.
	 */
	public static boolean CheckNetwork(Context ctx) {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		return flag;
	}
	
	@SuppressWarnings("unused")
	private String getTestJson(String task)
	{
		String ret = "";
		if(SDCardAccessor.isSDCardAvailable())
		{
			String jsonpath = SDCardAccessor.getTestJsonFullPath(task);
			File fp = new File(jsonpath);
			FileReader fr;
			try {
				fr = new FileReader(fp);
	            BufferedReader textReader = new BufferedReader(fr);				
	            ret = textReader.readLine();
			} catch (Exception e) {
			}	
		}
		return ret;
	}

	/**
	 * 	 下载文件
	 *   /sdcard/downloads/对应文件夹下面
	 *   
	 */
	public void downloadFile(String url,DownloadListener downloadListener,final String filename)
	{
		// Replaces this instance's download listener and writes into a fixed folder on a new
		// thread. I/O errors are only printed, so the listener gets no end event on failure.
		this.mDownloadListener = downloadListener;
		final String urltemp = url ;
		final String filenametemp = filename;
		Thread downloadThread = new Thread(new Runnable(){
            	
            public void run() {
                try {
                	String filepath = "/sdcard/downloads/lucky/";
                    down_file(urltemp, filepath,filenametemp);
                }catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }                   
            }
        });
        downloadThread.start(); 
	}
	
	private void sendMessage(int what, Object obj){
        Message msg = mHandler.obtainMessage(what, obj);  
        mHandler.sendMessage(msg);
    }
    
    private void sendMessage(int what){
        Message msg = mHandler.obtainMessage(what);  
        mHandler.sendMessage(msg);
    }
    
    private void sendMessage(int what, int arg1, int arg2){
        Message msg = mHandler.obtainMessage(what, arg1, arg2);  
        mHandler.sendMessage(msg);
    }
    /**
     * Builds a fresh Message with only what and arg1. The download path reaches this overload
     * because an int argument matches it exactly, without boxing to Object.
     */
    private void sendMessage(int what, int arg1){
        Message msg = new Message();
        msg.arg1 = arg1;
        msg.what = what;        
        mHandler.sendMessage(msg);
    }
	
	
	//下载文件
	public void down_file(String url, String path, String filenameOuter) throws IOException {
		//new出文件对象用户创建文件夹
		File f=new File(path);  
		// The mkdirs result is ignored, so a folder that already exists is fine.
		f.mkdirs();
		String filename = filenameOuter;
		//下载函数   
		if (filenameOuter == null) {
			 // Takes the text after the last "="; a URL ending in ?file=a.pdf gives a.pdf. With no
			 // "=", the index is -1 + 1 = 0 and the whole URL is used.
			 filename = url.substring(url.lastIndexOf("=")+1);//获取文件名
			 		}
		// A name such as ../x resolves outside the folder, so it is rejected before any connection
		// is made.
		if (!isInsideFolder(f, new File(path + filename))) {
			throw new IOException("invalid file name: " + filename);
		}
		
		    //创建URL
		    URL myURL = new URL(url);
		    //创建连接
		    HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
		    InputStream is = null;
		    FileOutputStream fos = null;
		    try {
		    //使用GET方法取得响应内容
		    is = conn.getInputStream();         
		    int fileSize = conn.getContentLength();//根据响应获取文件大小      
		    // An unknown (-1) or zero content length is rejected before the file is created.
		    if (fileSize <= 0) throw new IOException("file size excepting");      
		    if (is == null) throw new RuntimeException("stream is null");      
		    //把数据存入路径+文件名          
		    final String SDFilePath = path + filename;
		    fos = new FileOutputStream(new File(SDFilePath));                   
		    //把数据读入
		    byte[] buf = new byte[128];      
		    int numread = 0;    
		    int downLoadFileSize = 0;    
		    sendMessage(DOWN_BEGIN, fileSize);
		    while ((numread = is.read(buf)) != -1) {
		        fos.write(buf, 0, numread);
		       downLoadFileSize += numread;  
		      
		       sendMessage(DOWN_UPDATE_PROGRESS,  downLoadFileSize);
		   }
		   // DOWN_END is sent only if both closes succeed; the finally block closes again, which
		   // is harmless, and then disconnects.
		   try {
		        //关闭InputStream   
		        is.close();
		        fos.close();
		        sendMessage(DOWN_END, SDFilePath);
		    } catch (Exception ex) {
		        Log.e("tag", "error: " + ex.getMessage(), ex);
		    }
		    } finally {
		        if (fos != null) try { fos.close(); } catch (IOException e) { }
		        if (is != null) try { is.close(); } catch (IOException e) { }
		        conn.disconnect();
		    }
	 

	}

	/**
	 * The separator is appended so that folder /a/b does not match a sibling such as /a/bc/x, and
	 * canonical paths resolve ".." and symbolic links first.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
}
