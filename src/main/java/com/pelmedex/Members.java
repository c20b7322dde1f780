/*
 * Shows a list of people in the current social network, filled either from local contacts and
 * followed members or from paged server queries, depending on the "from" extra of the starting
 * Intent. onCreate picks the mode, fills mCurrent, and hands it to ListAdapter, which draws that
 * same list object until filterData swaps in a filtered copy. The network callbacks append each
 * page to mlist and copy it into mCurrent. updateIndex must run after each change to the drawn
 * list so that alphaIndexer and sections match row positions for the letter bar. A letter touch
 * scrolls the list and shows a window overlay that OverlayThread hides after 500 ms; onDestroy
 * removes that overlay.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.common.CommonDefine;
import com.pelmedex.database.Member;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.parser.MembersParser;
import com.pelmedex.util.String2Alpha;
import com.pelmedex.view.MyLetterListView;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.PullRefreshHitMoreListView;
import com.pelmedex.view.ToastFuncList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class Members extends ActivityBase implements View.OnClickListener,HttpHelperWraper.OnNetListener,AdapterView.OnItemClickListener,PullRefreshHitMoreListView.OnRefreshRequestListener{
    /**
     * Each screen's own, so a member list opened over another leaves it alone. onCreate clears
     * it, and each server page is appended to it. Search mode (menu item 2) shows its contents.
     */
    public List<Member> mlist = new ArrayList<Member>();
	/**
	 * Followed members of the current social network, loaded from the local database in onCreate
	 * and kept sorted by sort key; onActivityResult adds or removes entries by id.
	 */
	private List<Member> mMyFoucus=new ArrayList<Member>();
    /**
     * Recent contacts from the local database, left in database order; onActivityResult adds a
     * newly followed member when its id is absent.
     */
    private List<Member> mContact=new ArrayList<Member>();
	/**
	 * The list the adapter was built on. Every mode refills this same object with clear/addAll
	 * instead of replacing it, because ListAdapter keeps the reference as listAll.
	 */
	private List<Member> mCurrent=new ArrayList<Member>();
    private PullRefreshHitMoreListView personList;
    private ListAdapter adapter;
    private String userid;
    private String from;
    private String spaceid;
    private PublicTopView pTopView;
    
    private MyLetterListView letterListView;
    
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private String[] sections;// 存放存在的汉语拼音首字母
    private Handler handler;
    private OverlayThread overlayThread;// 隐藏首字母提示
    WindowManager windowManager;
    private TextView overlay;// 对话框首字母textview
      
    /**
     * Paging offset and page size, sent as "start" and "length". Each load-more tap adds count to
     * start (0, 50, 100, ...), and search and refresh reset it to 0.
     */
    int start=0;
    int count=50;
    private TextView titleTx;
    ToastFuncList mright,mmiddle;
    
    View msearchbar;
    EditText metSearchKey;
    Button mbtSearch;
    /**
     * While this is 2, the search box holds a server query, so the text watcher does no local
     * filtering.
     */
    int mlisttype;
    /**
     * When 1, a tap returns the chosen member to the caller instead of opening a profile; see
     * onItemClick.
     */
    int mfrom;
    
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.members_old_layout);
		mlist.clear();
		personList=(PullRefreshHitMoreListView)findViewById(R.id.list_view);
    	personList.setOnItemClickListener(this);
		GlobalVar globalvar=(GlobalVar)getApplication();
		// Both local lists are keyed by the current social network's id. Only the followed list is
		// sorted here, because it is the only list that shows the letter bar.
		mContact = globalvar.g_dbctrl.getMemberListContact(getUserAccount().getCurSocial().getId());
    	mMyFoucus = globalvar.g_dbctrl.getMemberListMyFocus(getUserAccount().getCurSocial().getId());
    	Collections.sort(mMyFoucus, new Sort_Members());
		pTopView=(PublicTopView)findViewById(R.id.head);
    	letterListView=(MyLetterListView)findViewById(R.id.MyLetterListView);
    	letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		titleTx=pTopView.getTitleText();
        initTitle(R.drawable.ico_back,0, "全部成员", null,this,null,null);
		msearchbar=findViewById(R.id.searchinput_panel);
		metSearchKey=(EditText)findViewById(R.id.searchinput);
		metSearchKey.addTextChangedListener(mwatcher);
		mbtSearch=(Button)findViewById(R.id.search);
		mbtSearch.setOnClickListener(this);
		mmiddle=(ToastFuncList)findViewById(R.id.toast_func);
		Intent it=getIntent();
		from=it.getStringExtra("from");
		// The extras name and userid pick whose relations are loaded, and the boolean "fensi"
		// picks fans (true) or followed people (false, the default).
		if(from!=null && from.equals("userinfo")){
			String name=it.getStringExtra("name");
			userid=it.getStringExtra("userid");
			boolean fensi=it.getBooleanExtra("fensi", false);
			mmiddle.setVisibility(View.GONE);
			// Fans and followed people come in one answer, with nothing to page.
			personList.onFooterHide();
			if(fensi){
				titleTx.setText(name+"的粉丝");
				requestFensi(userid);
			}else{
				titleTx.setText(name+"关注的人");
				requestFriend(userid);
			}
			titleTx.setClickable(false);
		}else if(from!=null && from.equals("space")){
			spaceid=it.getStringExtra("spaceid");
			mmiddle.setVisibility(View.GONE);
			personList.setonRefreshListener(this);
			String type=it.getStringExtra("type");
			if(type!=null && type.equals("project")){
				titleTx.setText("项目成员");
			}else{
				titleTx.setText("空间成员");
			}
			titleTx.setClickable(false);
			mmiddle.setClickable(false);
			// The first page starts at start=0 with count=50. The search box is still empty here,
			// so no name filter is sent.
			requestMembers(String.valueOf(start),String.valueOf(count),metSearchKey.getText().toString());
		}else if(from!=null && from.equals("todo")){
			mmiddle.setVisibility(View.GONE);
			personList.setonRefreshListener(this);
			titleTx.setText("成员");
			titleTx.setClickable(false);
			mmiddle.setClickable(false);
			// With mmiddle set to null, dispatchTouchEvent takes its plain branch and no menu hit
			// test runs in this mode.
			mmiddle=null;
			requestMembers(String.valueOf(start),String.valueOf(count),metSearchKey.getText().toString());
		}else if(from==null || from.equals("")){
			titleTx.setOnClickListener(this);
			titleTx.setTag("hide");
			titleTx.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pull, 0);
			mmiddle.setVisibility(View.GONE);
			mCurrent.addAll(mContact);
	    	mmiddle.setTitleView(titleTx);
	    	titleTx.setText("最近联系人");
	    	// Positions follow the order of the labels passed to setListData: 0 recent contacts, 1
	    	// followed members, 2 member search. mlisttype keeps the same numbering. Only the
	    	// followed list is sorted, so the letter bar is shown only for it. The type is set before
	    	// the box is cleared, so leaving the search lets the text watcher drop its filter.
	    	mmiddle.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> l, View v, int position,
						long id) {
					if(position==2){
						letterListView.setVisibility(View.GONE);
						metSearchKey.setText("");
						mbtSearch.setClickable(true);
			    		mlisttype=2;
			    		mCurrent.clear();
			    		if(mlist.size()>0){
			    			mCurrent.addAll(mlist);
			    		}
						titleTx.setText("成员搜索");
			    		// The footer becomes visible so that a tap on the last row can load the
			    		// next server page.
			    		personList.onFooterVisible();
			    	}else if(position==0){
			    		
			    		letterListView.setVisibility(View.GONE);
			    		mlisttype=0;
			    		metSearchKey.setText("");
			    		mbtSearch.setClickable(false);
			    		mCurrent.clear();
						mCurrent.addAll(mContact);
						titleTx.setText("");
						titleTx.setText("最近联系人");
			    		personList.onFooterHide();
			    	}else if(position==1){
			    		letterListView.setVisibility(View.VISIBLE);
			    		mlisttype=1;
			    		metSearchKey.setText("");
			    		mbtSearch.setClickable(false);
			    		mCurrent.clear();
			    		mCurrent.addAll(mMyFoucus);
						titleTx.setText("我关注的");
			    		personList.onFooterHide();
			    	}
	    			// This runs for every position, so the letter index is rebuilt for the new
	    			// contents even when the letter bar is hidden.
	    			adapter.updateIndex();
	    			adapter.notifyDataSetChanged();
				}
	    	});
	    	mmiddle.setListData(new String[]{"最近联系人","我关注的","成员搜索"}, 0);
	    	mright=(ToastFuncList)findViewById(R.id.toast_func_right);
	    	mright.setTitleView(titleTx);
	    	mright.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> l, View v, int position,
						long id) {
				}
	    	});
	    	mright.setListData(new String[]{"sync member","back top","refresh"}, 0);
		}
		handler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();
        String2Alpha string2Alpha=new String2Alpha();
        string2Alpha.chinese2PinYin("往鹭");
        // The adapter holds mCurrent itself, so later clear/addAll calls on mCurrent show up once
        // notifyDataSetChanged runs.
        adapter = new ListAdapter(this,mCurrent);
        personList.setAdapter(adapter);
        
        personList.onFooterRefreshEnd(true);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode==CommonDefine.Flag_Activity.Flag_Activity_Userinfo && resultCode==RESULT_OK){
    		String userid=data.getStringExtra("userid");
    		String focus=data.getStringExtra("focus");
    		// add focus or remove focus
    		if(mCurrent!=null){
    			for(Member user : mCurrent){
        			if(user.getId().equals(userid)){
        				user.isfocus=focus;
        				if(focus.equals("1")){
        					// add to mMyFoucus,mContact
        					addUniqueUser(mMyFoucus, user);
        					// Adding to mContact too makes a newly followed member appear among
        					// recent contacts. addUniqueUser keeps a second entry with the same id
        					// out of either list.
        					addUniqueUser(mContact, user);
        					
            			}else{
            				// remove from mMyFoucus;
            				for(Member focusM : mMyFoucus){
            					if(focusM.getId().equals(userid)){
            						// The break right after the removal stops the for-each from
            						// advancing its iterator over the changed list, which would
            						// otherwise throw ConcurrentModificationException.
            						mMyFoucus.remove(focusM);
            						break;
            					}
            				}
            			}
        				// A followed member is appended at the end, so re-sorting restores the
        				// order the letter bar relies on.
        				Collections.sort(mMyFoucus, new Sort_Members());
        				// Only the default mode with list 0 or 1 recopies mCurrent from the
        				// changed list. In other cases the member's isfocus was already changed in
        				// place, so the relation icon changes when the row is redrawn.
        				if((from==null || from.equals("")) && mlisttype==0){
        					mCurrent.clear();
        					mCurrent.addAll(mContact);
        				}else if((from==null || from.equals("")) && mlisttype==1){
        					mCurrent.clear();
        					mCurrent.addAll(mMyFoucus);
        				}
        				adapter.updateIndex();
        				adapter.notifyDataSetChanged();
        				return;
        			}
            	}
    		}
    	}
    }
    /**
     * Matches by id, not by object identity, so a different Member object with an id already in
     * the list is not added.
     */
    void addUniqueUser(List<Member> list,Member user){
    	for(Member m : list){
    		if(m.getId().equals(user.getId())){
    			return;
    		}
    	}
    	list.add(user);
    }
    void updateList(){
    }
	TextWatcher mwatcher=new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			// In lists 0 and 1, local filtering runs on every edit. In list 2, the text is sent to
			// the server only when the search button is pressed.
			if(mlisttype!=2){
    			String strKeyword = metSearchKey.getText().toString();
    			adapter.filterData(strKeyword);
    			adapter.notifyDataSetChanged();
    		}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	};
    protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search:
			// A new query restarts paging and empties mlist so results from an earlier query are
			// not kept; "0" is passed directly because start was just reset.
			start=0;
			mlist.clear();
			requestMembers("0",String.valueOf(count),metSearchKey.getText().toString());
			break;
		case R.id.public_button_left:
			finish();
			break;
        case R.id.public_text:
        	
        	// The tag flips on each tap, so title taps alternate between opening and closing the
        	// menu.
        	if(((String)v.getTag()).equals("hide")){
        		titleTx.setTag("show");
        		mmiddle.showanimation();
        	}else{
        		titleTx.setTag("hide");
        		mmiddle.hideanimation();
        	}
            break;
        case R.id.public_button_right:
            mright.showanimation();
            break;
		}
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts paging from 0 and empties both mlist and the shown list before
		// reloading.
		start=0;
		mlist.clear();
		mCurrent.clear();
		// The index is rebuilt for the now empty list before the request, so the letter bar cannot
		// scroll to positions that no longer exist.
		adapter.updateIndex();
		adapter.notifyDataSetChanged();
		requestMembers(String.valueOf(start),String.valueOf(count),metSearchKey.getText().toString());
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean rst=false;
		if((from!=null && from.equals("space")) || (from!=null && from.equals("userinfo"))){
			rst= super.dispatchTouchEvent(ev);
	    }else if(mmiddle!=null){
			rst=mmiddle.processHit(ev);
			if(!rst){
				rst= super.dispatchTouchEvent(ev);
			}
		}else{
			rst= super.dispatchTouchEvent(ev);
		}
		return rst;
	}
	@Override
	public void onItemClick(AdapterView<?> l, View v, int pos, long arg3) {
		
		// Picker use: returns the tapped Member under "member" with RESULT_OK, but refuses the
		// user's own identity id with a toast.
		if(mfrom==1){
			Member rec=(Member)l.getItemAtPosition(pos);
			if(rec.getId().equals(getUserAccount().getCurSocial().getIdentity().getId())){
				show_toast("不能选择您自己");
				return;
			}
			Intent it=new Intent();
			it.putExtra("member", rec);
			setResult(RESULT_OK, it);
			finish();
		}else if(from!=null && from.equals("todo")){
			Member rec=(Member)l.getItemAtPosition(pos);
			
			Intent it=new Intent();
			Bundle bundle = new Bundle(); 
	        bundle.putSerializable("member", rec); 
	        it.putExtras(bundle);
			setResult(RESULT_OK, it);
			finish();
		}else{
			// Here the last position is treated as the load-more row. If the footer accepts the
			// refresh, start moves forward one page (for example from 50 to 100) before the
			// request. The check comes before the cast, so that row is never read as a Member.
			if(pos==l.getCount()-1){
				if(personList.onFooterRefreshBegin()){
					start+=count;
					requestMembers(String.valueOf(start),String.valueOf(count),metSearchKey.getText().toString());
				}
				return;
			}
			Member rec=(Member)l.getItemAtPosition(pos);
			Intent it=new Intent(this,UserInfo.class);
			it.putExtra("userid", rec.getId());
			it.putExtra("name", rec.getName());
			it.putExtra("sex", rec.getSex());
			it.putExtra("responsibility", rec.getResponsibility());
			it.putExtra("department", rec.getDepartment());
			it.putExtra("summary", rec.getSummary());
			it.putExtra("mail", rec.getMail());
			it.putExtra("ismylover",rec.isfocus);
			it.putExtra("userhead",rec.userhead);
			it.putExtra("userhead150",rec.userhead150);
			// The profile screen reports any follow change back to onActivityResult under this
			// same request flag.
			startActivityForResult(it, CommonDefine.Flag_Activity.Flag_Activity_Userinfo);
		}
	}
	
    /**
     * Starts one asynchronous query and shows the loading state; the reply arrives in onNetSuccess
     * or onNetError. In space mode the task lists one space's members and the key is not sent.
     * Otherwise a non-empty key is sent as "name". Every request also sends the network id as
     * "listid", the user's identity as "ids", and the paging pair.
     */
    private void requestMembers(String begin, String count,String key){
    	HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param=http.getParam();
	    HashMap<String, Object> requestparams = new HashMap<String, Object>();
    	if(from!=null && from.equals("space")){
    		param.task="space_getMembers.json";
    		requestparams.put("spaceid", spaceid);
    	}else{
    		param.task="identity_queryUsersInNetWithFocusFlag.json";
    		if(key!=null && key.length()>0){
        		requestparams.put("name",key);
        	}
    	}
		param.ctx=this;
		param.listener=this;
		requestparams.put("listid", getUserAccount().getCurSocial().getId());
		requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
		requestparams.put("start", begin);
		requestparams.put("length", count);
		param.nodesrequest=requestparams;
		http.AsyncTask(param);
		// The footer is reset and set to refreshing, and the pull header is switched to
		// refreshing, so both show progress until a callback ends them.
		personList.onFooterReset();
		personList.onFooterRefreshBegin();
		personList.changeToOnRefresh();
		showLoading();
    }
    /**
     * Loads the people a given user follows. Only "ids" is sent and there is no paging; the reply
     * goes to the same onNetSuccess as member pages.
     */
    private void requestFriend(String userid){
    	HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param=http.getParam();
	    param.task="identity_getMyLovers.json";
		param.ctx=this;
		param.listener=this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("ids", userid);
		param.nodesrequest=requestparams;
		http.AsyncTask(param);
		showLoading();
    }
    /**
     * Same shape as requestFriend, but asks for the users who follow the given user.
     */
    private void requestFensi(String userid){
    	HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param=http.getParam();
	    param.task="identity_getLoveMeUser.json";
		param.ctx=this;
		param.listener=this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("ids", userid);
		param.nodesrequest=requestparams;
		http.AsyncTask(param);
		showLoading();
    }
	/**
	 * ACTION_DIAL opens the dialer with the number filled in and places no call by itself. getView
	 * hides the call button when the phone is null, empty or the text "null".
	 */
	private void dial(String number){
		Uri uri =Uri.parse("tel:" + number);
		Intent it=new Intent(Intent.ACTION_DIAL,uri);
		startActivity(it);
	}
    /**
     * list is what gets drawn, listAll is the unfiltered source (the list passed in, mCurrent),
     * and listKey holds the last filter result. Section data goes into the activity fields
     * alphaIndexer and sections, which the letter listener reads.
     */
    private class ListAdapter extends BaseAdapter {
    	private LayoutInflater inflater;
        
        private List<Member> list;
        private List<Member> listKey;
        private List<Member> listAll;
        public ListAdapter(Context ctx,List<Member> list) {
            this.inflater = LayoutInflater.from(ctx);
            this.list=list;
            this.listAll= list;
            updateIndex();
        }
        /**
         * Walks the drawn list and records where each run of equal getAlpha letters starts.
         * sections is sized to the list and holds a letter only at run starts, null elsewhere. For
         * example, sort keys "an", "bo", "bu" give A->0, B->1 and sections {A, B, null}. A letter
         * that starts a second run maps to its last start.
         */
        public void updateIndex(){
        	alphaIndexer = new HashMap<String, Integer>();
            sections = new String[list.size()];
        	for (int i = 0; i < list.size(); i++) {
	       		String currentStr = getAlpha(list.get(i).getSortkey());
	       		String previewStr = "";
	       		if ((i - 1) >= 0) {
	       			previewStr = getAlpha(list.get(i -1).getSortkey());
	       		} else {
	       			previewStr = " ";
	       		}
	       		if (!previewStr.equals(currentStr)) {
	       			String name = getAlpha(list.get(i).getSortkey());
	       			alphaIndexer.put(name, i);
	       			sections[i] = name;
	       		}
	       	}
        }
        /**
         * Points drawing at another list and rebuilds the index, leaving listAll, the filter
         * source, unchanged.
         */
        public void updateList(List<Member> list,int type){
        	this.list=list;
        	updateIndex();
        }
        public int getCount() {
            return list.size();
        }
        /**
         * An empty key restores listAll. Otherwise it keeps, in listAll order, the members whose
         * getSearchSummary contains the key, which String.contains matches case-sensitively: "li"
         * keeps a summary containing "li" but not one with only "Li". Each call filters listAll
         * afresh, so both narrowing and widening the text work. If listAll is null, nothing
         * changes.
         */
        public void filterData(String key){
        	listKey=new ArrayList<Member>();
        	if(listAll!=null){
        		if(key.length()==0){
        			list=listAll;
        			updateIndex();
        			return;
        		}
	        	for(Member mem : listAll){
	        			if(mem.getSearchSummary().contains(key)){
	        				listKey.add(mem);
	        		}
	        	}
        		list = listKey;
        		updateIndex();
        	}
        }
        public Object getItem(int i) {
            return list.get(i);
        }
        public long getItemId(int i) {
            return i;
        }
        /**
         * The send-message listener is attached once per inflated row and reads its member from
         * the button tag, which is reset on every bind, so a recycled row messages the member it
         * now shows. The call listener is replaced on each bind for the same reason.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final Member cv = list.get(position);
            ViewHolder holder;
            if(convertView==null)
            {
            	holder=new ViewHolder();
	 	    	convertView=inflater.inflate(R.layout.member_listitem, null);
            	holder.alpha=(TextView)convertView.findViewById(R.id.alpha);
            	holder.name=(TextView)convertView.findViewById(R.id.name);
            	holder.relation=(ImageView)convertView.findViewById(R.id.relation);
	 	    	holder.department=(TextView)convertView.findViewById(R.id.department);
	 	    	holder.img=(ImageView)convertView.findViewById(R.id.img);
	 	    	holder.call=(Button)convertView.findViewById(R.id.call);
	 	    	holder.sendmsg=(Button)convertView.findViewById(R.id.sendmsg);
	 	    	holder.sendmsg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Member m=(Member)v.getTag();
						Intent it=new Intent(Members.this,TalkDetail_Activity.class);
						it.putExtra("name", m.getName());
						it.putExtra("userid", m.getId());
						it.putExtra("userhead", m.getUserhead());
						it.putExtra("userhead150", m.getUserhead150());
						it.putExtra("task", "send");
						it.putExtra("member", m);
						startActivity(it);
					}
				});
	 	    	convertView.setTag(holder);
            }else{
            	holder=(ViewHolder)convertView.getTag();
            }
            holder.name.setText(cv.getName());
            holder.sendmsg.setTag(cv);
            holder.department.setText(cv.getResponsibility()+"/"+cv.getDepartment());
            // Uses the same rule as updateIndex: the header letter shows only when it differs from
            // the previous row's letter, so headers appear at the start of each run.
            String currentStr = getAlpha(cv.getSortkey());
   	       	String previewStr = "";
   	       	if (position -1 >= 0) {	
   	       		previewStr = getAlpha(list.get(position -1).getSortkey());
   	       	} else {
   	       		previewStr = " ";
   	       	}
   	       	if (!previewStr.equals(currentStr)) {
   	       		holder.alpha.setVisibility(View.VISIBLE);
   	       		holder.alpha.setText(currentStr);
   	       	} else {
   	       		holder.alpha.setVisibility(View.GONE);
   	       	}
            
            
            // The relation icon shows when isfocus or isfocused equals "1", and is hidden
            // otherwise, including when both are null.
            if(cv.isfocus!=null && cv.isfocus.equals("1") && cv.isfocused!=null && cv.isfocused.equals("1")){
            	holder.relation.setVisibility(View.VISIBLE);
            }else if(cv.isfocus!=null && cv.isfocus.equals("1")){
            	holder.relation.setVisibility(View.VISIBLE);
            }else if(cv.isfocused!=null && cv.isfocused.equals("1")){
            	holder.relation.setVisibility(View.VISIBLE);
            }else{
            	holder.relation.setVisibility(View.GONE);
            }
            holder.call.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dial(cv.getPhone());
				}
	     	});
            if(cv.getPhone()==null ||cv.getPhone().equals("") ||cv.getPhone().equals("null")){
            	holder.call.setVisibility(View.GONE);
            }else{
            	holder.call.setVisibility(View.VISIBLE);
            }
            // The avatar is requested on every bind, so a recycled ImageView gets the picture of
            // its new member.
            imageLoader.displayImage(cv.getUserhead(), holder.img, getHeadImageOption(),new ImageLoadingListener_Local(Members.this, holder.img));
            return convertView;
        }
        private class ViewHolder{
			TextView name;
			TextView alpha;
			TextView department;
			ImageView img;
			ImageView relation;
			Button sendmsg;
			Button call;
		}

	    
    }
    @Override
    public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
    	List<Member> templist=null;
    	if(from!=null && from.equals("space")){
    		templist=MembersParser.parser(param.nodesresult);
    	}else{
    		templist=MembersParser.parser(param.nodesresult);
    	}
		// An empty page passes true to the footer, the same as onNetError, while a non-empty page
		// passes false. New results are appended to mlist and re-sorted; mCurrent shows mlist,
		// filtered by the text in the box as typing does.
		if(templist.size()>0){
			personList.onFooterRefreshEnd(false);
		}else{
			personList.onFooterRefreshEnd(true);
		}
		personList.onPullRefreshEnd();
		mlist.addAll(templist);
		Collections.sort(mlist, new Sort_Members());
		mCurrent.clear();
		mCurrent.addAll(mlist);
		Collections.sort(mCurrent, new Sort_Members());
		// Applying the box text after the copy keeps an active filter on the new page; with empty
		// text, the adapter draws mCurrent again.
		adapter.filterData(metSearchKey.getText().toString());
		adapter.notifyDataSetChanged();
		removeLoading();
	}
    /**
     * Removes the first member of mlist whose id equals the user's own identity id, stopping right
     * after the removal.
     */
    private void deleteSelf(){
    	String selfid=getUserAccount().getCurSocial().getIdentity().getId();
    	for(Member rec : mlist){
    		if(rec.getId().equals(selfid)){
    			mlist.remove(rec);
    			break;
    		}
    	}
    }
	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
		personList.onPullRefreshEnd();
		personList.onFooterRefreshEnd(true);
		Toast.makeText(Members.this,param.rstmsg, 2000).show();
	}
	
	/**
	 * Compares lowercased sort keys with String.compareTo, so "Bob" and "bob" are equal and other
	 * characters order by char value. Collections.sort is stable, so equal keys keep their input
	 * order.
	 */
	class Sort_Members implements Comparator<Member>{

		@Override
		public int compare(Member item1, Member item2) {
			
			String object1 = item1.getSortkey().toLowerCase();
			String object2 = item2.getSortkey().toLowerCase();
			int ret = object1.compareTo(object2);

			return ret;
		}
	}
 
	/**
	 * Adds the letter bubble as a separate window that is neither focusable nor touchable, so
	 * touches pass through to the list. It starts invisible and stays attached until onDestroy
	 * removes it.
	 */
	private void initOverlay() {
		LayoutInflater inflate = LayoutInflater.from(this);
		overlay = (TextView) inflate.inflate(R.layout.member_lettertoast, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams param=new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, param);
	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no run in the drawn list are ignored. setSelection counts header views,
			// so the position is shifted by the header count.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				personList.setSelection(position + personList.getHeaderViewsCount());
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Dropping any pending hide before posting a new one makes the bubble vanish 500
				// ms after the last letter change, not the first.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 500);
			}
		}

	}

	/**
	 * A Runnable posted to handler on the main thread, not a separate thread.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}
	

	/**
	 * 获得汉语拼音首字母
	 */
	private String getAlpha(String str) {
		// Maps a sort key to its header letter: the first non-blank character, uppercased, when it
		// is an ASCII letter, and "#" otherwise. For example, " li" gives "L", while "3d", blank
		// or null give "#".
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// windowManager is set only in initOverlay, so this check covers an onCreate that ended
    	// before that call.
    	if(windowManager!=null)
    	{
    		windowManager.removeView(overlay);
    	}
    }
}
