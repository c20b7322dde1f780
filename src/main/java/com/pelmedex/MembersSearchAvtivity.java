/*
 * Lists members fetched from the server so the user can pick an approver, sorts them by sort key
 * and filters them locally as the user types. onCreate reads the members already chosen from the
 * intent, builds the list and sends a first request, and the search button sends a new one from
 * position 0 with the box text as a name filter. onNetSuccess replaces the shared members list,
 * sorts it and applies the text filter again, and the adapter derives letter section headers from
 * neighbouring rows. Tapping a row returns that member as the result unless its id is already
 * among the chosen ones.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.database.Member;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.parser.MembersParser;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class MembersSearchAvtivity extends ActivityBase implements HttpHelperWraper.OnNetListener,View.OnClickListener,AdapterView.OnItemClickListener{
	private PublicTopView tv;
	private PullRefreshHitMoreListView lv;
	/**
	 * The same list object is handed to the adapter as its full list, so clearing and refilling it
	 * here changes what the adapter filters.
	 */
	private List<Member> members = new ArrayList<Member>();
	private Button search;
	private EditText searchtext;
	
private ListAdapter adapter;
	
	private HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Sized to the row count, with an entry set only at each row that starts a section; the other
	 * slots stay null.
	 */
	private String[] sections;//存放存在的汉语拼音首字母
	/**
	 * Members the caller has already chosen, passed as the "list" extra; onItemClick rejects any
	 * row whose id matches one of these.
	 */
	private List<Member> selectedMembers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_search_layout);
		Intent it = getIntent();
		selectedMembers = (List<Member>) it.getSerializableExtra("list");
		
		initView();
		
		// start is still 0 here, so the first request asks for 50 rows from position 0.
		requestMembers(String.valueOf(start),String.valueOf(count),searchtext.getText().toString());
	}
	int start;
	int count=50;
	private void initView(){
		
		initTitle(R.drawable.ico_back, 0, "搜索审批人", null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, null);
		
		tv = (PublicTopView)findViewById(R.id.head);
		searchtext = (EditText)findViewById(R.id.searchinput);
		searchtext.addTextChangedListener(mwatcher);
		search = (Button)findViewById(R.id.search);
		lv = (PullRefreshHitMoreListView)findViewById(R.id.list_view);
		lv.setOnItemClickListener(this);
		search.setOnClickListener(this);
		adapter = new ListAdapter(this,members);
		lv.setAdapter(adapter);
		// onNetSuccess calls this again, with false when a reply holds rows and with true when it
		// is empty.
		lv.onFooterRefreshEnd(true);
		
		//隐藏页脚
		lv.onFooterHide();
	}
	
	/**
	 * Builds the query for the current community: listid and ids come from the current social and
	 * its identity, start and length page the result, and name is added only for a non-empty key.
	 * The request runs asynchronously with this activity as listener, so the loading indicator
	 * shown afterwards is removed in onNetSuccess or onNetError.
	 */
	private void requestMembers(String begin,String count,String key){
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		HashMap<String,Object> requestparams = new HashMap<String,Object>();
		param.task = "identity_queryUsersInNetWithFocusFlag.json";
		
		if(key!=null && key.length()>0){
			requestparams.put("name", key);
		}
		param.ctx = this;
		param.listener = this;
		requestparams.put("listid", this.getUserAccount().getCurSocial().getId());
		requestparams.put("ids", this.getUserAccount().getCurSocial().getIdentity().getId());
		requestparams.put("start", begin);
		requestparams.put("length", count);
		param.nodesrequest = requestparams ;
		http.AsyncTask(param);
		
		this.showLoading();
	}
	
	
	TextWatcher mwatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		
		// Filters only the rows already loaded and sends no request; each keystroke rebuilds the
		// shown list and its section index.
		@Override
		public void afterTextChanged(Editable s) {
			String strKeyword = searchtext.getText().toString();
			adapter.filterData(strKeyword);
			adapter.notifyDataSetChanged();

		}
	};
	
	/** 取sort_key的首字母 */
	private String getAlpha(String str) {
		// Only an ASCII letter as the first non-blank character gives its own heading; null, blank
		// and anything else fall into "#", e.g. "zhang" gives "Z" and "3a" gives "#".
		String	sortStr = "#";
		if(str==null){
			return sortStr;
		}
		
		if (str.trim().length() == 0)
			return sortStr;
		
		char first = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(first + "").matches())
			sortStr = (first + "").toUpperCase();
		return sortStr;
	}
	
	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// The footer state follows whether this reply had rows, and the new rows replace all
		// earlier ones instead of being appended.
		List<Member> templist = MembersParser.parser(param.nodesresult);
		if(templist.size()>0){
			lv.onFooterRefreshEnd(false);
		}else{
			lv.onFooterRefreshEnd(true);
		}
		lv.onPullRefreshEnd();
		
		members.clear();
		members.addAll(templist);
		
		// Sorting must come before updateIndex and getView, since both mark a section start
		// wherever the letter differs from the previous row. The rows shown are the answer's,
		// filtered by the text in the box as typing does.
		Collections.sort(members, new Sort_Members());
		adapter.filterData(searchtext.getText().toString());
		adapter.notifyDataSetChanged();
		
		this.removeLoading();
		
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		this.removeLoading();
		Toast.makeText(getApplicationContext(), "请求错误", 1000).show();
		
	}

	@Override
	public void onClick(View v) {
		// Always restarts at position 0 and asks for count rows, sending the box text as the
		// server-side name filter.
		requestMembers("0",String.valueOf(count),searchtext.getText().toString());
	}
	
	/**
	 * Orders members by sort key ignoring case, e.g. "Li" before "wang"; it expects every member
	 * to have a sort key.
	 */
	class Sort_Members implements Comparator<Member>{
		@Override
		public int compare(Member item1, Member item2) {
			String object1 = item1.getSortkey().toLowerCase();
			String object2 = item2.getSortkey().toLowerCase();

			return object1.compareTo(object2);
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is read back from the list view instead of from members, so with a filter active
		// it is the member actually tapped.
		Member member = (Member)parent.getItemAtPosition(position);
		
		// Matches by id, so a member chosen earlier counts as already added even when it is a
		// different object; a match shows a toast and keeps the screen open.
		for(Member m:selectedMembers){
			if(m.getId().equals(member.getId())){
				Toast.makeText(getApplicationContext(), "此人已添加", 1000).show();
				return;
			}
		}
		
		// The chosen member goes back under "approvar" with RESULT_OK, and the activity closes.
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putSerializable("approvar", member);
		intent.putExtras(data);
		setResult(RESULT_OK,intent);
		finish();
		
	}
	
	/**
	 * listAll keeps the full list and list holds the rows shown, either the full list or a
	 * filtered copy; the letter index is rebuilt whenever list changes.
	 */
	private class ListAdapter extends BaseAdapter{

		private List<Member> list;
		private List<Member> listAll;
		private List<Member> listKey;
		private LayoutInflater inflater;
		
		public ListAdapter(Context context,List<Member> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			listAll = list;
			updateIndex();
		}
		
		/**
		 * Records a section at each row whose letter differs from the row before; the first row
		 * always starts one because it is compared with " ". For letters A, A, B the map gets A→0
		 * and B→2, and sections holds A at 0, null at 1 and B at 2.
		 */
		public void updateIndex(){
			//当内容信息发生更新的时候调用
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];
			for(int i=0;i<list.size();i++){
				String currentStr = getAlpha(list.get(i).getSortkey());
				String previewStr = (i-1)>=0 ? getAlpha(list.get(i-1).getSortkey()) : " ";
				if(!previewStr.equals(currentStr)){
					String name = getAlpha(list.get(i).getSortkey());
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
			
		}
		
		/**
		 * Replaces the shown list and rebuilds its index without touching listAll.
		 */
		public void updateList(List<Member> list,int origanzationId){
			this.list = list;
			updateIndex();
		}
		
		@Override
		public int getCount() {
			
			return list.size();
		}
		
		/**
		 * Keeps members whose search summary contains the key, case-sensitively; an empty key
		 * restores the full list. Filtering always starts from listAll, so the key can both narrow
		 * and widen the result, e.g. "an" keeps every summary containing "an".
		 */
		public void filterData(String key){
			
			listKey = new ArrayList<Member>();
			
			if(listAll == null){
				return;
			}
			
			if(key.length()==0){
				list = listAll;
				updateIndex();
			}else{
			
				for(Member mem : listAll){
					if(mem.getSearchSummary().contains(key)){
						listKey.add(mem);
					}
				}
				
				list = listKey;
				updateIndex();
			}
			
			
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.member_listitem, null);
				holder = new ViewHolder();
				holder.alpha = (TextView)convertView.findViewById(R.id.alpha);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.relation = (ImageView)convertView.findViewById(R.id.relation);
				holder.department = (TextView)convertView.findViewById(R.id.department);
				holder.img = (ImageView)convertView.findViewById(R.id.img);
				holder.sendmsg = (Button)convertView.findViewById(R.id.sendmsg);
				// The listener is set once per inflated row and reads the member from the button's
				// tag, which each bind overwrites, so a recycled row opens the chat with its
				// current member.
				holder.sendmsg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Member m = (Member)v.getTag();
						Intent it = new Intent(MembersSearchAvtivity.this,TalkDetail_Activity.class);
						it.putExtra("name", m.getName());
						it.putExtra("userid", m.getId());
						it.putExtra("userhead", m.getUserhead());
						it.putExtra("userhead150", m.getUserhead150());
						it.putExtra("task", "send");
						it.putExtra("member", m);
						MembersSearchAvtivity.this.startActivity(it);
					}
				});
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			Member cv = list.get(position);
			holder.name.setText(cv.getName());
			holder.sendmsg.setTag(cv);
			holder.department.setText(cv.getResponsibility()+"/"+cv.getDepartment());
			
			// Uses the same letter rule as updateIndex: a header shows only on the first row of
			// each letter in the shown list, so the rows must already be sorted.
			String currentStr = getAlpha(cv.getSortkey());
			String previewStr = (position-1)>=0 ? getAlpha(list.get(position-1).getSortkey()) : " ";
			if(!previewStr.equals(currentStr)){
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			}else{
				holder.alpha.setVisibility(View.GONE);
			}
			
			// The relation icon shows when isfocus or isfocused is "1" and hides otherwise; null
			// flags count as not set.
			if(cv.isfocus!=null && cv.isfocus.equals("1") && cv.isfocused!=null && cv.isfocused.equals("1")){
				holder.relation.setVisibility(View.VISIBLE);
			}else if(cv.isfocus!=null && cv.isfocus.equals("1")){
				holder.relation.setVisibility(View.VISIBLE);
			}else if(cv.isfocused!=null && cv.isfocused.equals("1")){
				holder.relation.setVisibility(View.VISIBLE);
			}else{
				holder.relation.setVisibility(View.GONE);
			}
			
			// Loads the head image again on each bind, since the image view may be recycled from
			// another row.
			imageLoader.displayImage(cv.getUserhead(), holder.img , getHeadImageOption() ,
					new ImageLoadingListener_Local(MembersSearchAvtivity.this,holder.img));
			return convertView;
		}

		private class ViewHolder{
			TextView alpha;
			TextView name;
			ImageView relation;
			TextView department;
			Button sendmsg;
			ImageView img;
		}
	}
	
}
