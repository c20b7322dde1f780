/*
 * Lets the user pick members from a list loaded over the network, in one of two modes chosen by
 * the "from" extra. With no "from", it is a multi-select approver picker: members already chosen
 * elsewhere arrive under "selected", taps add to a grid of picks, and "done" returns them. With
 * any "from", a single tap returns that member at once. requestMembers sends the query,
 * onNetSuccess replaces and sorts persons, and the adapter rebuilds its letter index. The search
 * screen's picks come back through onActivityResult and join the same two selection lists.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.adapter.ApprovarsAdapter;
import com.pelmedex.adapter.MemberSelectedAdapter;
import com.pelmedex.database.Member;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.parser.MembersParser;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.PullRefreshHitMoreListView;
import com.pelmedex.view.PullRefreshHitMoreListView.OnRefreshRequestListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ApprovarsListActivity extends ActivityBase  implements OnNetListener,OnRefreshRequestListener,OnClickListener,OnItemClickListener{

	private PublicTopView topView;
	private PullRefreshHitMoreListView personListView;
	/**
	 * Same list object the adapter holds as both list and listAll, so changing it and then calling
	 * updateIndex and notifyDataSetChanged redraws the rows.
	 */
	private List<Member> persons=new ArrayList<Member>();
	/**
	 * Members picked on this screen only; it backs the grid adapter and is what "done" returns.
	 */
	private List<Member> selectedPersons=new ArrayList<Member>();
	/**
	 * Everything in selectedPersons plus the members passed in under "selected"; it is used to
	 * reject duplicates and is handed to the search screen.
	 */
	private List<Member> allSelectedPersons=new ArrayList<Member>();
	private RelativeLayout bottomView;
	private TextView doneTV;
	/**
	 * Offset of the first record to request; it stays 0 here because onRefresh resets it and
	 * nothing else changes it.
	 */
	int start;
	private ListAdapter personAdapter;
	private String title;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Sized to the list, with an entry only at positions where a new letter begins; every other
	 * slot is null.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	/**
	 * Page length sent as "length", so a single request asks for up to 3000 members.
	 */
	int count=3000;
	
	private GridView selectedGD;
	private MemberSelectedAdapter selectedAdapter;
	private ApprovarsAdapter approvarsAdapter;
	private String from;
	
	/**
	 * Request code that onActivityResult matches to accept the search screen's result.
	 */
	private static final int Flag_Activity_Member_Search= 0;//查找员工
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approvar_list_layout);
		Intent intent=this.getIntent();
		from=intent.getStringExtra("from");
		if(from!=null){
			title="成员";
		}else{
			title="审批人";
			// Approver mode needs a non-null list under "selected", because addAll on null throws
			// a NullPointerException.
			List<Member> list=(List<Member>) intent.getSerializableExtra("selected");
			allSelectedPersons.addAll(list);
		}
		initView();
		// Asks for the first page (start is still 0) with an empty key, so no "name" filter is
		// sent.
		requestMembers(String.valueOf(start), String.valueOf(count), "");
		
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		topView=(PublicTopView) findViewById(R.id.head);
		initTitle(R.drawable.ico_back, R.drawable.icon_serch_1, title, null,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				},
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						//查找人员
						Intent intent=new Intent();
						intent.setClass(ApprovarsListActivity.this, MembersSearchAvtivity.class);
						Bundle bundle=new Bundle();
						// Hands the search screen the full set of chosen members, including the
						// preselected ones, under "list".
						bundle.putSerializable("list", (Serializable) allSelectedPersons);
						intent.putExtras(bundle);
						startActivityForResult(intent, Flag_Activity_Member_Search);
					}
				}, null);
		personListView=(PullRefreshHitMoreListView) findViewById(R.id.list_view);
		personListView.setonRefreshListener(this);
		personListView.setOnItemClickListener(this);
		bottomView=(RelativeLayout) findViewById(R.id.bottom_layout);
		if(from!=null){
			// In single-pick mode a tap returns at once, so the confirm bar with the selection
			// grid is not shown.
			bottomView.setVisibility(View.GONE);
		}
		doneTV=(TextView) findViewById(R.id.done_tv);
		doneTV.setOnClickListener(this);
		selectedGD=(GridView) findViewById(R.id.gallery);
		selectedGD.setOnItemClickListener(this);
		selectedAdapter=new MemberSelectedAdapter(this, selectedPersons, this, "0");
		selectedGD.setAdapter(selectedAdapter);
		personAdapter = new ListAdapter(ApprovarsListActivity.this,persons);
		personListView.setAdapter(personAdapter);
		
		personListView.onFooterRefreshEnd(true);
		personListView.onFooterHide();
	}
	
	/**
	 * Builds the query and starts it asynchronously; the HTTP helper's outcome arrives in
	 * onNetSuccess or onNetError, which end the refresh state and remove the loading view set up
	 * here.
	 */
	private void requestMembers(String begin,String count,String key){
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		param.task = "identity_queryUsersInNetWithFocusFlag.json";
		// A null or empty key leaves out the "name" parameter entirely.
		if(key!=null&&key.length()>0){
			requestparams.put("name", key);
		}
		param.ctx = this;
		param.listener = this;
		requestparams.put("start", begin);
		requestparams.put("length", count);
		String listid;
		// Two known "from" values select fixed list ids; any other value, or no "from", uses the
		// current social's id.
		if(from!=null&&from.equals("create_person")){
			listid="113";
		}else if(from!=null&&from.equals("target_person")){
			listid="63";
		}else{
			listid=getUserAccount().getCurSocial().getId();
		}
		requestparams.put("listid", listid);
		requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		personListView.onFooterReset();
		personListView.onFooterRefreshBegin();
		personListView.changeToOnRefresh();
		showLoading();
	}

	@Override
	public void onNetSuccess(HttpRequestParam param) {
		// The parsed page replaces persons instead of being appended, which fits the single large
		// page requested.
		List<Member> templist=MembersParser.parser(param.nodesresult);
		if (templist.size() > 0) {
			personListView.onFooterRefreshEnd(false);
		}
		else {
			personListView.onFooterRefreshEnd(true);
		}
		personListView.onPullRefreshEnd();
		
		persons.clear();
		persons.addAll(templist);
		// Sorting must come before updateIndex, because the index treats each run of adjacent rows
		// with the same letter as one section. For example, keys "zhang", "li", "an" sort to an,
		// li, zhang and index as A→0, L→1, Z→2.
		Collections.sort(persons, new Sort_Members());
		personAdapter.updateIndex();
		personAdapter.notifyDataSetChanged();
		removeLoading();
	}

	
	@Override
	public void onNetError(HttpRequestParam param) {
		personListView.onFooterRefreshEnd(true);
		personListView.onPullRefreshEnd();
		removeLoading();
	}

	
	
	/**
	 * Example: " wang" trims to "wang" and yields "W"; a key starting with a digit or a Chinese
	 * character yields "#".
	 */
	private String getAlpha(String sortKey) {//取得每一行拼音的第一个字母
		String str = "#";//默认为特殊字符为"#"
		if (sortKey == null) {//第一个位置为空，则直接返回"#"
			return str;
		} else if (sortKey.trim().length() == 0) {//sortKey中都是空格，则返回"#"
			return str;
		} else {//如果第一个位置不是字母,则直接返回"#"
			char c = sortKey.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches())
				str = (c + "").toUpperCase();
			else
				str = "#";
		}
		return str;
	}
	
	/**
	 * At construction list and listAll both point at persons. filterData swaps list to a new
	 * filtered list while listAll stays on the full one.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Member> list;
		private List<Member> listAll;

		public ListAdapter(Context context,
				List<Member> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			this.listAll = list;
			updateIndex();
		}

		/**
		 * Writes the activity's alphaIndexer and sections fields. For letters A, A, B the result
		 * is alphaIndexer {A:0, B:2} and sections [A, null, B].
		 */
		public void updateIndex() {// 更新字母表和索引
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];
			for (int index = 0; index < list.size(); index++) {
				String currentStr = getAlpha(list.get(index).getSortkey());
				// getAlpha never returns " ", so row 0 always starts a section.
				String previewStr = (index - 1) >= 0 ? getAlpha(list.get(index - 1).getSortkey()) : " ";
				
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(index).getSortkey());
					alphaIndexer.put(name, index);
					sections[index] = name;
				}
			}
		}

		public void updateList(List<Member> list, int type) {
			this.list = list;
			updateIndex();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		private List<Member> listKey;

		/**
		 * An empty key restores the full list. Otherwise it keeps members whose getSearchSummary
		 * contains the key, a case-sensitive substring match. Either way the index is rebuilt; the
		 * caller must still call notifyDataSetChanged.
		 */
		public void filterData(String key) {
			listKey = new ArrayList<Member>();
			if (listAll != null) {
				if (key.length() == 0) {
					this.list = listAll;
					updateIndex();
				} else {
					for (Member mem : listAll) {
						if(mem.getSearchSummary().contains(key)){
							listKey.add(mem);
						}
					}
					this.list = listKey;
					updateIndex();
				}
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
		public View getView(int position,View convertView,ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.approvars_list_item ,null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.relation=(ImageView) convertView.findViewById(R.id.relation);
				holder.department=(TextView)convertView.findViewById(R.id.department);
				holder.img=(ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Member cv = list.get(position);
				holder.name.setText(cv.getName());
				holder.department.setText(cv.getResponsibility()+"/"+cv.getDepartment());
			// Uses the same rule as updateIndex: a letter header is shown only on the first row of
			// each letter run.
			String currentStr = getAlpha(cv.getSortkey());
			String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getSortkey()) : " ";
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			// All three positive branches lead to the same result, so the icon shows when either
			// isfocus or isfocused is "1".
			if(cv.isfocus != null && cv.isfocus.equals("1") && cv.isfocused != null && cv.isfocused.equals("1")){
				holder.relation.setVisibility(View.VISIBLE);
			}else if(cv.isfocus != null && cv.isfocus.equals("1")){
				holder.relation.setVisibility(View.VISIBLE);
			}else if(cv.isfocused != null && cv.isfocused.equals("1")){
				holder.relation.setVisibility(View.VISIBLE);
			}else{
				holder.relation.setVisibility(View.GONE);
			}
			// The rest of the call comes from ActivityBase and loads the avatar into the recycled
			// ImageView.
			imageLoader.displayImage(cv.getUserhead(), holder.img, getHeadImageOption(), new ImageLoadingListener_Local(ApprovarsListActivity.this, holder.img));
			return convertView;
		}
		private class ViewHolder {
			TextView name;
			TextView alpha;
			TextView department;
			Button sendmsg;
			ImageView relation;
			ImageView img;
		}
	}
	
	
	/**
	 * 比较类
	 */
	class Sort_Members implements Comparator<Member> {

		/**
		 * Compares lowercased sort keys, so ordering ignores case; every member needs a non-null
		 * sort key or toLowerCase throws.
		 */
		@Override
		public int compare(Member item1, Member item2) {
			String object1 = item1.getSortkey().toLowerCase();
			String object2 = item2.getSortkey().toLowerCase();
			return object1.compareTo(object2);
		}

	}

	@Override
	public void onRefresh() {
		// Empties the list and its index before reloading, so stale rows are not shown while the
		// new request is in flight.
		start=0;
		persons.clear();
		personAdapter.updateIndex();
		personAdapter.notifyDataSetChanged();
		requestMembers(String.valueOf(start), String.valueOf(count), "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the search request code is used; a non-null "approvar" is added to
		// both selection lists and the count in the confirm label is updated.
		if(requestCode==Flag_Activity_Member_Search && resultCode==RESULT_OK){
			Member member=(Member) data.getSerializableExtra("approvar");
			if(member!=null){
				allSelectedPersons.add(member);
				selectedPersons.add(member);
				selectedAdapter.notifyDataSetChanged();
				doneTV.setText("确定("+selectedPersons.size()+")");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns only selectedPersons, so members passed in under "selected" are not sent back.
		case R.id.done_tv:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("approvars", (Serializable) selectedPersons);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.list_view:
			// Approver mode: a tap is rejected if its id matches any member in allSelectedPersons
			// or the current user's identity id; otherwise the member joins both lists and the
			// count label is updated.
			if(from==null){
				Member member=(Member) parent.getItemAtPosition(position);
				//判断此人是否已经添加
				for(Member m:allSelectedPersons){
					if(m.getId().equals(member.getId())){
						Toast.makeText(getApplicationContext(), "此人已添加", 1000).show();
						return;
					}
				}
				if(member.getId()!=null&&member.getId().equals(getUserAccount().getCurSocial().getIdentity().getId())){
					Toast.makeText(getApplicationContext(), "不能添加自己", 1000).show();
					return;
				}
				allSelectedPersons.add(member);
				selectedPersons.add(member);
				selectedAdapter.notifyDataSetChanged();
				selectedGD.setSelection(selectedPersons.size());
				doneTV.setText("确定("+selectedPersons.size()+")");
			}else{
				// Single-pick mode returns the tapped member under "member" and closes.
				Member member=(Member) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("member", member);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			break;
		case R.id.gallery:
			// Removes by grid position, then removes the same member from allSelectedPersons via
			// equals. Every add puts the same instance into both lists, so that lookup finds it.
			Member member=selectedPersons.remove(position);
			selectedAdapter.notifyDataSetChanged();
			//删除allSelectedPersons中的值
			allSelectedPersons.remove(member);
			doneTV.setText("确定("+selectedPersons.size()+")");
			break;
		default:
			break;
		}
	}
}
