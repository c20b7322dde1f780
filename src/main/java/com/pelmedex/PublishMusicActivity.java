/*
 * Lets the user pick up to five music files, give each a name and description, choose a target
 * folder, and then either publish the files or keep them as a draft. The grid is backed by
 * mlistdata, where entries of type "0" are chosen tracks and a trailing entry of type "1" is the
 * add tile that opens the music picker. The tile is dropped once five tracks are present. Child
 * screens for picking music, editing an entry and choosing a folder report back through
 * onActivityResult, which updates the list or the folder fields. getReqParam turns the list and
 * folder into a publish request, which is used both for sending on a worker thread and for saving
 * a draft.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmedex.adapter.PublishMusicListAdapter;
import com.pelmedex.bean.MediaFolderRec;
import com.pelmedex.bean.MusicItemRec;
import com.pelmedex.common.CommonDefine;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.mediaselect.MusicListActivity;
import com.pelmedex.mediaselect.domain.Music;
import com.pelmedex.util.Commstr;
import com.pelmedex.util.SharedPrefHelper;
import com.pelmedex.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PublishMusicActivity  extends ActivityBase implements View.OnClickListener,AdapterView.OnItemClickListener {
	private static final int Flag_activity_fileselect = 0;
	private static final int Flag_activity_adddesc = 1;
	private static final int Flag_activity_select_folder = 3;
	private static final int Flag_activity_edit_file = 4;
	private static final int Flag_activity_musicselect = 5;
	/**
	 * Set once a folder is picked in SelectFolderActivity. From then on getReqParam sends folderid
	 * instead of the stored last folder, and onResume stops overwriting the folder label.
	 */
	private boolean isFromSelectFolderActivity = false;
	private String folderid;
	private String foldername;
	private HttpHelperWraper http;
	private PublishMusicListAdapter<MusicItemRec> madapter;
	/**
	 * Chosen tracks in display order, followed by the add tile while fewer than five tracks are
	 * held; the size()==1 checks rely on the tile being the only entry when nothing is chosen.
	 */
	public List<MusicItemRec> mlistdata;
    private GridView mlistview;
    private TextView tvLatestFolder;
	
	private MusicItemRec maddItem;
	
	private Intent it;
	
	private RelativeLayout rlRight;
	
	private SharedPrefHelper sharedHelper;
	
	private SharedPreferences sharedPrefs;
	private String spaceid;
	private GlobalVar globarl;
	
	private MediaFolderRec lastFolder;
	
	private int mdlgtype;
	
	private String listid;
	private String userid;
	
	private String mfrom;
	/**
	 * Folder id read from the draft request; it keys the stored last-folder lookup and is compared
	 * with it to decide whether leaving counts as a change.
	 */
	private String folderidfromDraft;
	private EditText meditText;
	private View meditView;
	/**
	 * Copies of the entries loaded from a draft, plus the add tile, kept to compare against
	 * mlistdata when leaving so that an unchanged draft just closes.
	 */
	private List<MusicItemRec> listdataFromDraft;
	private String mdraftid;
	/**
	 * Sent as sendtype in the draft display info of every request this screen builds.
	 */
	private static final String sendtype = "6";
	
	private InputMethodManager imm;
	@Override
	protected void onResume(){
		super.onResume();
		// A draft reopens with its own folder, so the lookup is keyed by the draft's folder id;
		// otherwise the stored last music folder is used.
		if(mfrom!=null&&mfrom.equals("draft")){
			lastFolder = (MediaFolderRec) sharedHelper.getLastFolder(Commstr.FOLDER_TYPE_MUSIC,folderidfromDraft);
		}else{
			lastFolder = (MediaFolderRec) sharedHelper.getLastFolder(Commstr.FOLDER_TYPE_MUSIC,null);
		}
		// A folder picked this session takes precedence, so the label is left alone after
		// returning from SelectFolderActivity.
		if(!isFromSelectFolderActivity&&lastFolder!=null){
			String lastmusicfoldername = lastFolder.getName();
			if(lastmusicfoldername!=null){
				tvLatestFolder.setText(lastmusicfoldername);
			}
		}
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_sendfile);

		globarl = (GlobalVar)getApplication();
		http = new HttpHelperWraper();
		
		// userid and listid come from the current social account and, together with spaceid, key
		// the SharedPrefHelper that stores the last folder.
		userid = getUserAccount().getCurSocial().getIdentity().getId();
		listid = getUserAccount().getCurSocial().getId();
		
		mlistdata = new ArrayList<MusicItemRec>();
		listdataFromDraft = new ArrayList<MusicItemRec>();
		it = getIntent();
		
		mfrom = it.getStringExtra("from");
		
		spaceid = it.getStringExtra("spaceid");

		sharedHelper = new SharedPrefHelper(this,listid,userid,spaceid);
		
		
		// Draft flow: draftreqparam is the JSON of an earlier request map whose desc field is
		// itself a JSON array of MusicItemRec; the entries are shown and copies are kept for the
		// unchanged-draft check.
		if(mfrom!=null&&mfrom.equals("draft")){
			
			String reqstr = it.getStringExtra("draftreqparam");
			@SuppressWarnings("unchecked")
			Map<String,Object> reqparam = (Map<String, Object>) JSON.parse(reqstr);
			List<MusicItemRec> templist = JSON.parseArray((String)reqparam.get("desc"),MusicItemRec.class);
			mlistdata.addAll(templist);
			for(MusicItemRec rec:templist){
				listdataFromDraft.add(rec.copy());
			}
			// The draft's spaceid replaces the one from the intent, so the helper is rebuilt to
			// key its folder lookups by that space.
			spaceid = (String)reqparam.get("spaceid");
			
			sharedHelper = new SharedPrefHelper(this,listid,userid,spaceid);
			
			folderidfromDraft = (String)reqparam.get("folderid");
			mdraftid = it.getStringExtra("draftid");
		}
		initTitle(R.drawable.ico_back, R.drawable.top_02, "传音频", null,
				new View.OnClickListener() {
					public void onClick(View v) {
						// Left button in the draft flow: a draft is saved when the stored last
						// folder differs from the draft's folder or the tracks differ from what
						// was loaded, and an unchanged draft just closes.
						if(mfrom!=null&&mfrom.equals("draft")){
							if(!getLastFolder(null).getId().equals(folderidfromDraft)){
								HttpHelperWraper.HttpRequestParam tempParam = getReqParam(false);
				    			//将数据存入草稿箱
				    			saveToDraft(tempParam);
							}else{
								boolean flag =  isSame(listdataFromDraft, mlistdata);
								if(flag){
									finish();
								}else{
									HttpHelperWraper.HttpRequestParam tempParam = getReqParam(false);
									saveToDraft(tempParam);
								}
							}
		    			}else{
		    				// Outside the draft flow the screen closes when the list holds just
		    				// the add tile, that is, nothing was chosen, and otherwise saves a draft.
		    				if(mlistdata.size()==1){
			    				finish();
			    			}else{
			    				saveToDraft(getReqParam(false));
			    			}
		    			}
		    			
					}
				},
				new View.OnClickListener() {
					public void onClick(View v) {
						// Right button sends; a stored folder id of "0" counts as no folder chosen
						// and blocks sending.
						lastFolder = getLastFolder(null);
						if(lastFolder.getId().equals("0")){
							Toast.makeText(getApplicationContext(), "请选择文件夹",1000).show();
			    		}else{
			    			sendNews();
				    		// After the send is queued, the folder used is stored again as the
				    		// last music folder under its own id.
				    		if(lastFolder!=null){
				    			lastFolder = getLastFolder(null);
				    			sharedHelper.saveLastFolder(lastFolder,Commstr.FOLDER_TYPE_MUSIC,lastFolder.getId());
				    		}
			    		}
					}
				},null);
		// initViews must run after the draft branch so that the add tile is appended behind any
		// tracks loaded from the draft.
		initViews();
		
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	/**
	 * Marks the intent with notifydatasetchange and result code 1 and stores the current last
	 * folder. It then hands a fresh request from getReqParam(false) to the draft dialog, so the
	 * request lacks the file attachments that are added only when sending.
	 */
	private void saveToDraft(HttpHelperWraper.HttpRequestParam tempParam) {
		it.putExtra("notifydatasetchange", true);
		setResult(1,it);
		lastFolder = getLastFolder(null);
		sharedHelper.saveLastFolder(lastFolder,Commstr.FOLDER_TYPE_MUSIC,lastFolder.getId());
		CommonDefine.save2caogaodlg(this,getReqParam(false));
	}
	private void initViews() {
		mlistview = (GridView)findViewById(R.id.publish_file_list);
		tvLatestFolder = (TextView) findViewById(R.id.tv_latest_folder);
		rlRight = (RelativeLayout) findViewById(R.id.rl_select_folder);
		rlRight.setOnClickListener(this);
		
		maddItem = new MusicItemRec();
		maddItem.setType("1");
		// A draft holding five tracks is already full, so it gets no add tile; the same tile
		// object also goes into listdataFromDraft so both lists start with the same shape.
		if(mdraftid==null||mlistdata.size()!=5){
			mlistdata.add(maddItem);
			listdataFromDraft.add(maddItem);
		}
		
		madapter = new PublishMusicListAdapter<MusicItemRec>(this, mlistdata,null);
		
		mlistview.setAdapter(madapter);
		mlistview.setOnItemClickListener(this);
	}
	
	void goaddfile(){
		Intent it = new Intent(PublishMusicActivity.this, MusicListActivity.class);
    	// With the add tile present, size()-1 is the number of tracks already chosen; for example,
    	// three tracks plus the tile passes 3 to the picker.
    	it.putExtra("added", mlistdata.size()-1);
        it.putExtra("selecttype",1);
  		startActivityForResult(it,Flag_activity_musicselect);
	}
	
	
	/**
	 * Compares two lists while ignoring add tiles. The sizes must match, and each entry of the
	 * first must find an entry in the second with an equal file path and an equal non-null
	 * description. A list holding an entry with a null description is therefore reported as
	 * different.
	 */
	private boolean isSame(List<MusicItemRec> list1,List<MusicItemRec> list2){
		boolean result = false;
		
		List<Boolean> booleanList = new ArrayList<Boolean>();
		
		List<MusicItemRec> filtered1; 
		List<MusicItemRec> filtered2; 		
		// Copies are filtered because delDefaultItem removes entries in place, and the callers'
		// lists must keep their add tile.
		filtered1 = delDefaultItem(new ArrayList<MusicItemRec>(list1)); 
		filtered2 = delDefaultItem(new ArrayList<MusicItemRec>(list2));

		if(filtered1 == null || filtered2 == null){
			return result;
		}
		
		if(filtered1.size() != filtered2.size()){
			return result;
		}
		
		for(MusicItemRec rec:filtered1){
			for(MusicItemRec rec2:filtered2){
				if(rec.getFilepath() != null && rec.getFilepath() != null && rec.getFilepath().equals(rec2.getFilepath())){
					if(rec.getDesc() != null && rec2.getDesc() != null && rec.getDesc().equals(rec2.getDesc())){
						booleanList.add(true);
					}
				}
			}
		}
		
		// Each match adds one entry, so the lists count as the same when the number of matches
		// equals the number of tracks in the first list.
		if(booleanList.size() == filtered1.size()){
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Removes the add tiles from the list passed in, in place, and returns that same list; isSame
	 * passes copies.
	 */
	private List<MusicItemRec> delDefaultItem(List<MusicItemRec> list){
		Iterator<MusicItemRec> iter = list.iterator();
		while(iter.hasNext()){
			MusicItemRec item = iter.next();
			if(item.getType() !=null && item.getType().equals("1")){
				iter.remove();
			} 
		}
		return list;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int index,
			long id) {
		final int position = index; 
		final MusicItemRec item = mlistdata.get(position);
		
		
		// Tapping a track opens EditFileActivity with its position, current name and description,
		// sending an empty string when the description is unset; the result comes back under
		// Flag_activity_edit_file with the same position.
		if(item.getType().equals("0")){
			Intent data = new Intent(PublishMusicActivity.this,EditFileActivity.class);
			Bundle extras = new Bundle();//建立存放数据的bundle对象
			extras.putInt("position", position);
			extras.putString("oldfilename", item.getNewfilename());//写数据
			
			extras.putString("type","music");
			if(item.getDesc()!=null){
				extras.putString("desc", item.getDesc());//写数据
			}else{
				extras.putString("desc","");//写数据
			}
			data.putExtras(extras);//将数据添加到intent对象
			startActivityForResult(data,Flag_activity_edit_file);
		}else if(item.getType().equals("1")){
			goaddfile();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.rl_select_folder:   //选择文件夹
			// The folder picker is limited to music folders, and to the current space when one is
			// set; its answer arrives under Flag_activity_select_folder.
			Intent it = new Intent(this,SelectFolderActivity.class);
			it.putExtra("foldertype","music");
			if(spaceid!=null&&!spaceid.equals("")){
				it.putExtra("spaceid", spaceid);
			}
	        startActivityForResult(it, Flag_activity_select_folder);
			break;
		}
		
	}
	
	private void sendNews(){
		if(mlistdata.size()==1){
			Toast.makeText(this, "请选择文件", 2000).show();
		}else{
			lastFolder = getLastFolder(null);
			if(lastFolder!=null||folderid!=null){
				// The request, including file attachments, is built and posted on a new thread,
				// while the screen sets RESULT_OK and closes at once without waiting for the post.
				new Thread(new Runnable(){

					@Override
					public void run() {
						HttpRequestParam param = getReqParam(true);
						if (param != null) {
							getFeedsSender().postRequest(param,getLastFolder(null));
						}
					}
					
				}).start();
				
				Toast.makeText(this, "正在发送...", 2000).show();
				setResult(RESULT_OK);
				finish();
			}else{
				Toast.makeText(this, "请选择文件夹", 2000).show();
			}
		}
		
	}
	
	/**
	 * Wraps the helper's last-folder lookup for the music folder type; callers pass either null or
	 * the draft's folder id.
	 */
	MediaFolderRec getLastFolder(String folderid){
    	return (MediaFolderRec) sharedHelper.getLastFolder(Commstr.FOLDER_TYPE_MUSIC,folderid);
    }
    
    MediaFolderRec getNewFolder(String folderid,String foldername){
    	MediaFolderRec ret = new MediaFolderRec();
    	ret.setName(foldername);
    	ret.setId(folderid);
    	ret.setFoldertype("music");
    	return ret;
    }
	
	/**
	 * Builds the publish_music.json request, or returns null when only the add tile is present.
	 * The folder is the one picked this session if there is one, and otherwise the stored last
	 * folder, looked up by the draft's folder id in the draft flow. content is the first track's
	 * name, and desc is a JSON array of the tracks with their covers cleared. Each file path is
	 * attached under its file identity only when isshowtoast is true, which only sendNews passes.
	 */
	HttpRequestParam getReqParam(boolean isshowtoast) {
		if(mlistdata.size()==1){
			return null;
		}else{
			HttpRequestParam param = http.getParam();
			param.task = "publish_music.json";
	        param.ctx = this;
	        HashMap<String, Object> requestparams = new HashMap<String, Object>();
			requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
			requestparams.put("from","1");
			requestparams.put("listid", getUserAccount().getCurSocial().getId());
			if(spaceid!=null&&!spaceid.equals("")){
				requestparams.put("spaceid", spaceid);
			}
			if(isFromSelectFolderActivity){
				requestparams.put("folderid", folderid);
			}else{
				lastFolder = getLastFolder("draft".equals(mfrom) ? folderidfromDraft : null);
				requestparams.put("folderid", lastFolder.getId());
			}
			
			requestparams.put("content",mlistdata.get(0).getNewfilename());
			List<MusicItemRec> templist = new ArrayList<MusicItemRec>();
			for(MusicItemRec item:mlistdata){
				// Only type "0" entries are sent, so the add tile never reaches the request.
				if(item.getType().equals("0")){
					MusicItemRec temp = new MusicItemRec();
					temp = item.copy();
					temp.setSrc(null);
					templist.add(temp);
				}
			}
			System.out.println("desc:        "+JSON.toJSONString(templist));
			requestparams.put("desc", JSON.toJSONString(templist));
			if(isshowtoast){
				HashMap<String, Object> files = new HashMap<String, Object>();
				for(MusicItemRec rec:templist){
					files.put(rec.getFileidentity(), rec.getFilepath());
				}
				param.attatchfiles = files;
			}
			
			// The draft display info carries the sendtype and, when a draft was reopened, its
			// draft id.
			HashMap<String, String> dis = new HashMap<String, String>();
			dis.put("sendtype",sendtype);
			if(mdraftid!=null){
				dis.put("draftid", mdraftid);
			}
			param.draftdisplayinfo = dis;
			
			param.nodesrequest = requestparams;
			return param;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("result:++++", " enter into resrult");
		// Picked tracks are inserted before the last entry, which is normally the add tile, and
		// once the list passes five entries the sixth is removed. For example, four tracks plus
		// the tile becomes six entries after one more pick, and removing index 5 drops the tile,
		// leaving five tracks.
		if (requestCode == Flag_activity_musicselect) {
			if (resultCode == RESULT_OK) {
				if( data != null && data.getExtras() != null){
					ArrayList<Music> musicList = data.getParcelableArrayListExtra("musicChosed");
					Log.d("musiclistsize:++++ ", musicList.size()+"");
					for(Music music:musicList){
			        	MusicItemRec rec = new MusicItemRec();
			        	Bitmap cover = music.getCover();
			        	// The cover is kept only while its bitmap is not recycled.
			        	if(cover != null && cover.isRecycled() == false){
			        		rec.setSrc(music.getCover());
						}
			        	rec.setFilepath(music.getPath());
			        	rec.setType("0");
			        	rec.setNewfilename(music.getName());
			        	Log.d("---------", music.getPath());
			        	// The file identity derived from the path keys the file attachment in
			        	// getReqParam and the description lookup below.
			        	rec.setFileidentity(TextUtil.getUniqueFileName(music.getPath()));
			        	Log.d("indentify +:   ", rec.getFileidentity());
			        	mlistdata.add(mlistdata.size()-1,rec);
			        	if(mlistdata.size()>5){
			                mlistdata.remove(5);
			    		}
					}
					madapter.notifyDataSetChanged();
					return ;
				}
			}
		}else if(requestCode == Flag_activity_adddesc){
			if (resultCode == RESULT_OK) {
				String desc = data.getStringExtra("desc");
	        	String fileidentity = data.getStringExtra("fileidentity");
	        	for(MusicItemRec picrec:mlistdata){
	            	if(picrec.getFileidentity().equals(fileidentity)){
	            		picrec.setDesc(desc);
	            		break;
	            	}
	            }
	        	madapter.notifyDataSetChanged();
				return ;
			}
		}else if(requestCode == Flag_activity_select_folder){
			if (resultCode == RESULT_OK) {
				// From here on getReqParam sends this folder id, and onResume leaves the label
				// showing this name.
				isFromSelectFolderActivity = true;
				folderid = data.getStringExtra("folderid");
				foldername = data.getStringExtra("foldername");
				tvLatestFolder.setText(foldername);
			}
		}else if(requestCode == Flag_activity_edit_file){
			if (resultCode == RESULT_OK) {
				//uodate list
				boolean isrightbutton = data.getBooleanExtra("isrightbutton", false);
				int position = data.getIntExtra("position", 0);
				// The confirm button applies a new name and a new description, each only when
				// non-empty; any other return removes the entry at position.
				if(isrightbutton){
					String newfilename = data.getStringExtra("newfilename");
					String desc = data.getStringExtra("desc");
					MusicItemRec item = mlistdata.get(position);
					if(newfilename!=null&&!TextUtils.isEmpty(newfilename)){
						item.setNewfilename(newfilename);
					}
					if(desc!=null&&!TextUtils.isEmpty(desc)){
						item.setDesc(desc);
					}
					madapter.notifyDataSetChanged();
				}else{
					// When the list is full the last entry is a track, so an add tile is appended
					// first; removing one of five tracks then leaves four tracks plus the tile.
					if(mlistdata.get(mlistdata.size()-1).getType().equals("0")){
						maddItem = new MusicItemRec();
						maddItem.setType("1");
						mlistdata.add(maddItem);
					}
					mlistdata.remove(position);
					madapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Back applies the same save-or-close decision as the draft branch of the left button, whether
	 * or not the screen came from a draft, and consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!getLastFolder(null).getId().equals(folderidfromDraft)){
				HttpHelperWraper.HttpRequestParam tempParam = getReqParam(false);
    			//将数据存入草稿箱
    			saveToDraft(tempParam);
			}else{
				boolean flag =  isSame(listdataFromDraft, mlistdata);
				if(flag){
					finish();
				}else{
					HttpHelperWraper.HttpRequestParam tempParam = getReqParam(false);
	    			//将数据存入草稿箱
	    			saveToDraft(tempParam);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
