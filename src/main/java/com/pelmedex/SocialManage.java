/*
 * Lists the communities the user has joined, ordered by when each was last opened, and lets the
 * user open one, search by name or create a new one. onCreate builds the adapter from
 * getSortSocialList, which reads last-open times from the in-memory cache or, while that cache is
 * empty, from the SocialLastTime preferences. onItemClick writes the current time into both stores
 * before switching community, so the next sort puts that community first. Search and create
 * requests go out through HttpHelperWraper with this activity as listener, and onNetSuccess tells
 * them apart by task name. Search results land in the static msearchlist, which
 * SocialManage_request later reads.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pelmedex.adapter.SocialListAdapter;
import com.pelmedex.database.Social;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.helper.SocialChangeHelper;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.parser.CommonJsonParser;
import com.pelmedex.parser.SocialListInfoParser;
import com.pelmedex.view.ToastFuncList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialManage extends ActivityBase implements OnClickListener, OnNetListener, OnItemClickListener
{
	ListView mlistview;
	ToastFuncList mtoastlist;
	/**
	 * Replaced by each search response and read by SocialManage_request to find a community by id;
	 * being static, it outlives this activity instance.
	 */
	public static List<Social> msearchlist;
	SocialListAdapter<Social> madapter;
	EditText metSearchKey;
	boolean misDataFromDB;// 判断社区列表数据是否从数据库获取
	/**
	 * 1 means the joined-community list and 0 the search list; the value decides whether search is
	 * allowed and what a row tap does. onCreate always sets 1.
	 */
	int mcurlist;
	
	SharedPreferences spf;
	/**
	 * Working array that getSortSocialList fills and sorts in place; it is public static, so the
	 * last sorted order can be read outside this activity.
	 */
	public static Social[] social;
	/**
	 * Last-open times keyed "list_" plus community id, mirroring what onItemClick commits to spf.
	 * Once it holds any entry, getSortSocialList reads times only from here.
	 */
	Map<String,Long> cache = null;
	Long lastTime;
	Long year;
	Long month;
	Long day;
	Long hour;
	Long minute;
	Long seconds;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socialmanage);
		initTitle(R.drawable.ico_back, R.drawable.icon_serch_1,"社区管理", null, this, this, null);
		spf = getSharedPreferences("SocialLastTime",Context.MODE_PRIVATE);
		cache = new HashMap<String,Long>();
		getIntent(); 

		mcurlist = 1;
		
		mlistview = (ListView) findViewById(R.id.socialmanage_list);
		mlistview.setOnItemClickListener(this);
		// With mcurlist just set to 1, this branch is the one taken; misDataFromDB picks the local
		// database list when true and the account's socials when false.
		if (mcurlist == 1) {
			if (misDataFromDB) {
				madapter = new SocialListAdapter<Social>(this, getSortSocialList(getPelmeDexDBCtrl().getSocialList()), null);
			} else {
				madapter = new SocialListAdapter<Social>(this, getSortSocialList(getUserAccount().getSocials()), null);
			}
		} else {
			madapter = new SocialListAdapter<Social>(this, new ArrayList<Social>(), null);
		}
		
		
		madapter.setListType(mcurlist);
		mlistview.setAdapter(madapter);
	}
	
	/**
	 * @param list
	 * @return 最后社区动态查看时间排序的社区列表
	 */
	List<Social> getSortSocialList(List<Social> list){
		List<Social> beforlist = new ArrayList<Social>();
		List<Social> sortlist = new ArrayList<Social>();
		beforlist.toArray();
		// An empty input returns an empty list and leaves the static social array as it was.
		if(list.size()!=0){
			beforlist = list;	
			social = new Social[beforlist.size()];
			for(int i=0;i<beforlist.size();i++){
				social[i] = new Social();
				social[i] = beforlist.get(i);
			}
			Long t1,t2;
			Social s;
			// Selection sort, newest first: for each slot i, k tracks the entry with the largest
			// time in i..end, which is then swapped into slot i. Example: times A=5, B=9, C=0 give
			// B,A,C after slot 0, and the order stays so at slot 1. The strict < keeps the earlier
			// candidate on ties.
			for(int i=0;i<social.length;i++){
				int k = i;
				for(int j=i+1;j<social.length;j++){
					// Both times come from the same store: the cache as soon as it has any entry,
					// otherwise the preferences, where a community never opened counts as 0 and
					// sorts last.
					if(!cache.isEmpty()){
						t1 = cache.get("list_"+social[k].getId());
						t2 = cache.get("list_"+social[j].getId());
					}else{
						t1 = spf.getLong("list_"+social[k].getId(),0);
						t2 = spf.getLong("list_"+social[j].getId(),0);
					}
					if(t1 < t2){
						k = j;
					}
				
				}
				s = social[k];
				social[k] = social[i];
				social[i] = s;
			}
			for(int i=0;i<social.length;i++){
				sortlist.add(social[i]);
			}
		}
		return sortlist;
	}
	
	private void requestSocialList()
	{
		/*
		 * mcurlist用来区分界面是已加入社区列表还是搜索列表，按名字搜索只在搜索列表（mcurlist为0）时进行
		 */
		if(mcurlist!=0)
		{
			Toast.makeText(this, getstring(R.string.social_search_err_nolist), 2000).show();
			return;
		}
		
		String searchkey = metSearchKey.getText().toString();
		if (searchkey==null || searchkey.length()==0)
		{
			Toast.makeText(this, getstring(R.string.toast_no_input), 2000).show();

			return;
		}
		
		// Sends the key with fixed paging values start 0 and length 20; the reply reaches
		// onNetSuccess under the same task name, and that handler also clears the loading
		// indicator.
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		param.task = "list_searchLists.json";
		param.ctx = this;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("name", searchkey);
		requestparams.put("start", "0");
		requestparams.put("length", "20");
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		showLoading();		
	}
	
	private void requestCreateSocial(String socialname,String socialsummary,String phonenum)
	{
		// Fields are checked in the order name, summary, phone; the first empty one shows its
		// message and no request is sent.
		if (socialname==null || socialname.length()==0)
		{
			Toast.makeText(this, getstring(R.string.social_request_err_name), 2000).show();
			return;
		}
		
		if (socialsummary==null || socialsummary.length()==0)
		{
			Toast.makeText(this, getstring(R.string.social_request_err_summary), 2000).show();
			return;
		}
		
		if (phonenum==null || phonenum.length()==0)
		{
			Toast.makeText(this, getstring(R.string.social_request_err_phonenum), 2000).show();
			return;
		}		
		
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		param.task = "user_createlist.json";
		param.ctx = this;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("listname", socialname);
		requestparams.put("listdesc", socialsummary);
		requestparams.put("username", phonenum);
		requestparams.put("userid", getUserAccount().userid);
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		showLoading();		
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.public_button_left:
		{
			finish();
		}
			break;
		case R.id.public_button_right:
		{
			Intent it = new Intent(this,SocialSearch.class);
			startActivity(it);
		}
			break;			
		case R.id.socialmanage_search:
			requestSocialList();
			break;
		case R.id.text:
			mtoastlist.showanimation();
			break;
		default:
			break;			
		}
	}
	
	private void createSocial()
	{
	    LayoutInflater inflaterDl = LayoutInflater.from(this);
	    View v = inflaterDl.inflate(R.layout.socialmanage_create, null);
	    final EditText snameet = (EditText)v.findViewById(R.id.createsocial_name);
	    final EditText ssummaryet = (EditText)v.findViewById(R.id.createsocial_summary);
	    final EditText sphonenumet = (EditText)v.findViewById(R.id.createsocial_phonenum);
	    final CustomDlg dialog = new CustomDlg(this, R.style.popDialog);
	    dialog.setDisplayView(v, null);
	    
	    Button btn = (Button)v.findViewById(R.id.createsocial_cancel);
	    btn.setOnClickListener(new OnClickListener ()
	    {
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}		    	
	    });
	    
	    Button btn1 = (Button)v.findViewById(R.id.createsocial_confirm);
	    btn1.setOnClickListener(new OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				String socialname = snameet.getText().toString();
				String summary = ssummaryet.getText().toString();
				String phonenum = sphonenumet.getText().toString();
				// 网络请求---------------------------------------
				requestCreateSocial(socialname,summary,phonenum);
			    // Runs right after the request call, so the dialog closes even when validation
			    // stopped the request.
			    dialog.cancel();				
			}	   	
	    });
	    dialog.show();			
	}

	@Override
	public void onNetSuccess(HttpRequestParam param)
	{
		if (param.task.equals("list_searchLists.json"))
		{
			try
			{
				// A missing or malformed "list" array falls into the catch and becomes an empty
				// list, so the adapter shows no rows rather than the previous results.
				msearchlist = SocialListInfoParser.parse(param.nodesresult.getJSONArray("list"));				
			} catch (JSONException e)
			{
				msearchlist = new ArrayList<Social>();
			}			
			madapter.updateList(msearchlist);
			madapter.notifyDataSetChanged();				
		}
		else if (param.task.equals("user_createlist.json"))
		{
			Toast.makeText(this, getstring(R.string.social_request_ok), 2000).show();

		}		
		// Reached for both tasks, matching the showLoading of either request.
		removeLoading();		
	}

	@Override
	public void onNetError(HttpRequestParam param)
	{
		removeLoading();
		Toast.makeText(this, param.rstmsg, 2000).show();		
	}	
	
	private HashMap<String,Object> parseFromJson(JSONObject nodesresult)
	{
		HashMap<String,Object> retlist = null;
		CommonJsonParser parser = new CommonJsonParser();
		try
		{
			retlist =  parser.parse(nodesresult);
		} catch (JSONException e)
		{
		}
		// Null when the parser throws, so a caller must handle a null map.
		return retlist;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		Social rec = (Social)parent.getItemAtPosition(pos);
		
		// Search rows open the community's profile with its creator, name, description and id as
		// extras; joined rows switch to that community.
		if (mcurlist == 0)
		{
			Intent it = new Intent(SocialManage.this, SocialManage_summary.class);
			it.putExtra("creatername", rec.getNickname());
			it.putExtra("socialname", rec.getListname());
			it.putExtra("socialsumary", rec.getListdesc());
			it.putExtra("socialid", rec.getId());
			startActivity(it);
		}
		else if (mcurlist == 1)
		{
			new SocialChangeHelper(this).gotoSocial(rec.getId());
			// The intent gets CLEAR_TOP, so an existing HomeTabActivity is reused and the
			// activities above it are closed; the "changesocial" action travels as an extra.
			Intent it = new Intent(SocialManage.this,HomeTabActivity.class);
			
			// cache last time record
			
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("action", "changesocial");
			Editor editor = spf.edit();
			// Milliseconds, as SocialChangeHelper.gotoSocial writes them, since both sorts compare
			// these values.
			lastTime = System.currentTimeMillis();
			// The key format "list_" plus id must match what getSortSocialList looks up.
			editor.putLong("list_"+rec.getId(), lastTime);
			editor.commit();
			// The cache gets the same value that was committed, so a later sort in this instance
			// sees the new time even though it reads the cache first.
			cache.put("list_"+rec.getId(), lastTime);	
			startActivity(it);
		}
	}	
	
}
