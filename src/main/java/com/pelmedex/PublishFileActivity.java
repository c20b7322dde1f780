/*
 * Lets the user pick up to five local files, rename or describe each one, choose a target folder,
 * and then publish them as a file post or keep them as a draft. mlistdata backs the grid: chosen
 * files (type "0") come first, then one add tile (type "1") while there is room. onItemClick and
 * onActivityResult change that list as the picker, editor and folder screens return. getReqParam
 * turns the list and the folder into one publish_file.json request, which sendNews posts on a
 * worker thread and saveToDraft hands to the draft dialog. In draft mode the screen starts from a
 * saved request and keeps an untouched copy, so leaving can tell whether anything changed.
 */
package com.pelmedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.pelmedex.adapter.PublishFileListAdapter;
import com.pelmedex.bean.FileItemRec;
import com.pelmedex.bean.FolderRec;
import com.pelmedex.common.CommonDefine;
import com.pelmedex.fileselect.MyFileManager;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.Commstr;
import com.pelmedex.util.SharedPrefHelper;
import com.pelmedex.util.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PublishFileActivity extends ActivityBase implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; Flag_activity_adddesc
	 * is also the result code that saveToDraft returns to the caller.
	 */
	private static final int Flag_activity_fileselect = 0;
	private static final int Flag_activity_adddesc = 1;
	private static final int Flag_activity_select_folder = 3;
	private static final int Flag_activity_edit_file = 4;
	/**
	 * Grid contents in display order: file items of type "0", then at most one add tile of type
	 * "1". While the add tile is present, a size of 1 means no file has been chosen, which
	 * sendNews and getReqParam test for.
	 */
	public List<FileItemRec> mlistdata;
	private InputMethodManager imm;
	private EditText meditText;
	private String mfrom;
	private GlobalVar globarl;
	private String listid;
	private String userid;
	private String spaceid;
	private RelativeLayout rlRight;
	private TextView tvLatestFolder;
	/**
	 * Folder picked in SelectFolderActivity; getReqParam uses it instead of the remembered folder
	 * once isFromSelectFolderActivity is set.
	 */
	private String folderid;
	/**
	 * Folder id stored in the draft. It is passed when reading the remembered folder in draft
	 * mode, and it is compared on back to see whether the folder changed.
	 */
	private String folderidfromDraft;
	private String foldername;
	/**
	 * Set once a folder is picked, so onResume keeps the picked name on screen and getReqParam
	 * sends folderid.
	 */
	private boolean isFromSelectFolderActivity = false;
	private FolderRec lastFolder;
	private String sharedName;
	//缓存文件夹名称
	private String lastFolderName = null;
	private SharedPreferences sharedPrefs;
	private SharedPrefHelper sharedHelper;
	/**
	 * The add tile; initViews puts the same instance into both lists, and delDefaultItem strips it
	 * by type before they are compared.
	 */
	private FileItemRec maddItem;
	private View meditView;
	private GridView mlistview;
	private HttpHelperWraper http;
	/**
	 * Draft id from the launching intent, non-null only in draft mode; it goes into
	 * draftdisplayinfo and suppresses the add tile when the draft already holds five files.
	 */
	private String mdraftid;
	private int mdlgtype;
	/**
	 * Sent as sendtype in the draft display info of every request this screen builds.
	 */
	private static final String sendtype = "3";
	private PublishFileListAdapter<FileItemRec>madapter;
	private Intent it;
	private String id;
	/**
	 * A second, separately parsed copy of the draft's files plus the add tile. Edits change only
	 * mlistdata's objects, so isSame can tell whether anything changed.
	 */
	private List<FileItemRec>listdataFromDraft;
	@Override
	protected void onResume() {
		super.onResume();
		if(mfrom != null && mfrom.equals("draft")){
			lastFolder = (FolderRec)sharedHelper.getLastFolder(Commstr.FOLDER_TYPE_FILE,folderidfromDraft);
		}else{
			lastFolder = (FolderRec)sharedHelper.getLastFolder(Commstr.FOLDER_TYPE_FILE,null);
		}
		if(! isFromSelectFolderActivity){
			if(lastFolder != null){
				lastFolderName = lastFolder.getFoldername();
				if(lastFolderName != null){
					if(mfrom != null && mfrom.equals("filelibrary")){
						tvLatestFolder.setText("上传到："+lastFolderName);
					}else{
						tvLatestFolder.setText(lastFolderName);
					}
				}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Chooses the layout from the from extra, then in draft mode restores files, space and
		// folder from the saved request. initViews must run after the draft's files are in
		// mlistdata, so that the add tile lands last.
		super.onCreate(savedInstanceState);
		it = getIntent();
		mfrom = it.getStringExtra("from");
		if(mfrom != null && mfrom.equals("filelibrary")){
			setContentView(R.layout.publish_sendfile2);
		}else{
			setContentView(R.layout.publish_sendfile);
		}
		globarl = (GlobalVar) getApplication();
		http = new HttpHelperWraper();
		userid = this.getUserAccount().getCurSocial().getIdentity().getId();
		listid = this.getUserAccount().getCurSocial().getId();
		mlistdata = new ArrayList<FileItemRec>();
		listdataFromDraft = new ArrayList<FileItemRec>();
		spaceid = it.getStringExtra("spaceid");
		// The helper is built from listid, userid and spaceid, so it is rebuilt once the draft
		// supplies its own spaceid.
		sharedHelper = new SharedPrefHelper(this,listid, userid,spaceid);
		if ((mfrom != null)&&(mfrom.equals("draft"))) {
			Map<String, Object> reqparam = (Map<String, Object>) JSON.parse(it.getStringExtra("draftreqparam"));
			// The draft's desc entry is a JSON array of FileItemRec; it is parsed twice so that
			// the baseline list holds distinct objects.
			List<FileItemRec>templist = JSON.parseArray((String)reqparam.get("desc"),FileItemRec.class);
				mlistdata.addAll(templist);
				listdataFromDraft.addAll(JSON.parseArray((String)reqparam.get("desc"),FileItemRec.class));
				spaceid = (String)reqparam.get("spaceid");
				sharedHelper = new SharedPrefHelper(this, listid, userid,spaceid);
				folderidfromDraft = (String)reqparam.get("folderid");
				mdraftid=it.getStringExtra("draftid");
		}
		
		initTitle(R.drawable.ico_back, R.drawable.top_02, "传文件", null, 
				new View.OnClickListener(){

					@Override
					public void onClick(View v){
						// A different remembered folder, or a file list that isSame finds changed,
						// leads to a new draft; an unchanged draft simply closes.
						if(mfrom != null && mfrom.equals("draft")){
							if(!getLastFolder(null).getId().equals(folderidfromDraft)){
								HttpHelperWraper.HttpRequestParam tempParam=getReqParam(false);
								saveToDraft(tempParam);
							}else{
								boolean flag = isSame(listdataFromDraft,mlistdata);
								if(flag){
									PublishFileActivity.this.finish();
								}else{
									HttpHelperWraper.HttpRequestParam tempParam=getReqParam(false);
									saveToDraft(tempParam);
								}
							}
							
						}else{
							// Outside draft mode, the back button closes the screen when no file
							// has been chosen, and otherwise saves a draft.
							if(mlistdata.size()==1){
								PublishFileActivity.this.finish();
							}else{
								saveToDraft(getReqParam(false));
							}
						}
					}
					}, new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							lastFolder = getLastFolder(null);
							// A folder with id "0" counts as chosen only when it is the root
							// folder by name; otherwise the user is asked to pick one.
							if(lastFolder.getId().equals("0") && !lastFolder.getFoldername().equals("根目录") ){
				        		Toast.makeText(getApplicationContext(), "请选择文件夹", 1000).show();
				        		return;
				        	}else{
				        		// sendNews finishes the screen on success; the folder used is then
				        		// saved as the remembered folder for the next file post.
				        		sendNews();
				        		if(lastFolder != null){
				        			sharedHelper = new SharedPrefHelper(PublishFileActivity.this, listid, userid,spaceid);
				        			sharedHelper.saveLastFolder(
				        					lastFolder ,Commstr.FOLDER_TYPE_FILE, lastFolder.getId());
				        		}
				        	}
						}
				}, null);
		initViews();
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	/**
	 * Marks the launching intent with notifydatasetchange and returns it under result code
	 * Flag_activity_adddesc. It then remembers the current folder and passes a request from
	 * getReqParam(false), which has no attachments, to CommonDefine.save2caogaodlg.
	 */
	private void saveToDraft(HttpHelperWraper.HttpRequestParam tempParam) {
		it.putExtra("notifydatasetchange", true);
			setResult(Flag_activity_adddesc, it);
			lastFolder = getLastFolder(null);
			sharedHelper.saveLastFolder(
					lastFolder ,Commstr.FOLDER_TYPE_FILE, lastFolder.getId());
			CommonDefine.save2caogaodlg(this, getReqParam(false));
	}
	void initViews(){
		mlistview=(GridView) findViewById(R.id.publish_file_list);
		if(mfrom != null && mfrom.equals("filelibrary")){
			tvLatestFolder = (TextView) findViewById(R.id.tv_current_folder);
		}else{
			tvLatestFolder = (TextView) findViewById(R.id.tv_latest_folder);
			rlRight = (RelativeLayout) findViewById(R.id.rl_select_folder);
			rlRight.setOnClickListener(this);
		}
		maddItem = new FileItemRec();
		maddItem.setType("1");
		// The add tile is appended unless a draft already fills all five slots: a draft with 3
		// files becomes [f1, f2, f3, add], while one with 5 files gets no tile.
		if(mdraftid==null||mlistdata.size()!=5){
			mlistdata.add(maddItem);
			listdataFromDraft.add(maddItem);
		}
        madapter=new PublishFileListAdapter<FileItemRec>(PublishFileActivity.this, mlistdata, null);
        mlistview.setAdapter(madapter);
        mlistview.setOnItemClickListener(this);
	}

	/**
	 * Opens the file picker with selecttype 1; the result arrives under Flag_activity_fileselect.
	 */
	void goaddfile(){
		Intent it=new Intent(this,MyFileManager.class);
    	it.putExtra("selecttype", 1);
    	startActivityForResult(it, Flag_activity_fileselect);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		int position = pos;
		 FileItemRec item = mlistdata.get( position);
		 if(item.getType().equals("0")){
			 Intent data=new Intent(this, EditFileActivity.class);
			 Bundle extras = new Bundle();
			 extras.putInt("position", position);
			 extras.putString("oldfilename", item.getNewfilename());
			 extras.putString("type", "file");
			 if(item.getDesc() != null){
				 extras.putString("desc", item.getDesc());
			 }else{
				 extras.putString("desc", "");
			 }
			 data.putExtras(extras);
			 startActivityForResult(data,Flag_activity_edit_file);

		 } else if(item.getType().equals("1")){
			 goaddfile();
		 }
	}
	@Override
	public void onClick(View v) {
		// Only the folder row is handled here; the space id is passed on when it is non-empty, so
		// the folder list belongs to that space.
		switch(v.getId()){
		case R.id.rl_select_folder:
			Intent it = new Intent(this,SelectFolderActivity.class);
			it.putExtra("foldertype", "file");
			if(spaceid != null && !spaceid.equals("")){
				it.putExtra("spaceid", spaceid);
			}
			startActivityForResult(it,Flag_activity_select_folder);
			break;
		}
	}
	
	/**
	 * Refuses when only the add tile is present or no folder is known. Otherwise it posts the
	 * request on a new thread, reports RESULT_OK so a launcher such as PublishMainActivity closes
	 * too, and finishes without waiting for the post.
	 */
	private void sendNews() {
		if(mlistdata.size() == 1){
			Toast.makeText(this, "请选择文件",2000).show();
		}else{
			lastFolder = getLastFolder(null);
			if(lastFolder == null && folderid == null){
				Toast.makeText(this, "请选择文件夹",2000).show();
			}else{
				new Thread(new Runnable(){

					@Override
					public void run() {
						// getReqParam(true) runs on this worker thread and fills attatchfiles with
						// the paths of the files to upload.
						HttpHelperWraper.HttpRequestParam param= getReqParam(true);
						if (param != null){
							getFeedsSender().postRequest(param,getLastFolder(null));
						}
					}
				}).start();
				Toast.makeText(this, "正在发送...",2000).show();
				setResult(this.RESULT_OK);
				PublishFileActivity.this.finish();
			}
			
		}
	}
	FolderRec getLastFolder(String folderid){
		return (FolderRec)sharedHelper.getLastFolder(Commstr.FOLDER_TYPE_FILE, folderid);
	}
	/**
	 * Compares copies of both lists with the add tiles removed. Sizes must match, and each pair
	 * with equal non-null path and equal non-null description counts once; the lists are the same
	 * when that count equals the first list's size. For example, file /a with description x on
	 * both sides gives 1 of 1, so true. A file without a description never matches, and two empty
	 * lists give 0 of 0, so true.
	 */
	private boolean isSame(List<FileItemRec>list1,List<FileItemRec>list2){
		boolean z=false;
		List<Boolean> booleanList = new ArrayList<Boolean>();
		List<FileItemRec>fl1=delDefaultItem(new ArrayList<FileItemRec>(list1));
		List<FileItemRec>fl2=delDefaultItem(new ArrayList<FileItemRec>(list2));
		if(fl1 != null && fl2 != null){
			if(fl1.size() != fl2.size()){
				return z;
			}
			for(FileItemRec rec : fl1 ){
				for(FileItemRec rec2 : fl2 ){
					if(rec.getFilepath() != null && rec2.getFilepath() != null
							&&rec.getFilepath().equals(rec2.getFilepath())){
						if(rec.getDesc() != null && rec2.getDesc() != null 
								&& rec.getDesc().equals(rec2.getDesc())){
							booleanList.add(true);
						}
					}
				}
			}
		}
		if(booleanList.size() == fl1.size()){
			z=true;
		}
		return z;
	}
	/**
	 * Removes add tiles from the given list in place; isSame passes copies.
	 */
	private List<FileItemRec> delDefaultItem(List<FileItemRec>list){
		Iterator<FileItemRec>iter=list.iterator();
		while(iter.hasNext()){
			FileItemRec item = iter.next();
			if(item.getType()!=null&&item.getType().equals("1")){
				iter.remove();
			}
		}
		
		return list;
	}
	/**
	 * Returns null while only the add tile is present. Otherwise the folder is the one picked in
	 * this session, or else the remembered one. desc is the JSON of all file items, and
	 * draftdisplayinfo carries sendtype plus any draft id. Files are attached only when
	 * isshowtoast is true, keyed by their unique identity.
	 */
	HttpHelperWraper.HttpRequestParam getReqParam(boolean isshowtoast){
		if(mlistdata.size() != 1){
			HttpHelperWraper.HttpRequestParam param = http.getParam();
			param.task = "publish_file.json";
			param.ctx = this;
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
			requestparams.put("from", "1");
			requestparams.put("listid", getUserAccount().getCurSocial().getId());
			if(spaceid != null){
				requestparams.put("spaceid", spaceid);
			}
			if(isFromSelectFolderActivity){
				requestparams.put("folderid", folderid);
			}else{
				lastFolder = getLastFolder("draft".equals(mfrom) ? folderidfromDraft : null);
				if(lastFolder == null){
					requestparams.put("folderid", null);
				}else{
					requestparams.put("folderid", lastFolder.getId());
				}
			}
			// Index 0 is a file here, since files precede the add tile and more than one entry is
			// present.
			requestparams.put("content", mlistdata.get(0).getNewfilename());
			List<FileItemRec> templist=new ArrayList<FileItemRec>();
			for(FileItemRec  item : mlistdata){
				if(item.getType().equals("0")){
					templist.add(item);
				}
			}
			requestparams.put("desc", JSON.toJSONString(templist));
			if(isshowtoast){
				HashMap<String, Object> p = new HashMap<String, Object>();
				for(FileItemRec rec : templist){
					p.put(rec.getFileidentity() ,rec.getFilepath());
				}
				param.attatchfiles = p;
			}
			HashMap<String, String> dis=new HashMap<String, String>();
			dis.put("sendtype", sendtype);
			if(mdraftid!=null)
				dis.put("draftid", mdraftid);
			param.draftdisplayinfo = dis;
			param.nodesrequest = requestparams;
			return param;
		}
		return null;
	}
	
	
		
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Flag_activity_fileselect){
            if (resultCode == Activity.RESULT_OK && data != null){
            	Bundle bundle=data.getExtras();
            	 if(bundle !=null) {
                     String path = bundle.getString("file");
                     File file = new File(path);
                     // Files larger than 10×1024×1024 bytes are refused.
                     if(file.length() > 10L*1024*1024){
                    	 Toast.makeText(this, "单个文件大小不能超过10M,请重新选择", 2000).show();
                    	 return;
                     }
            		// The new file is inserted before the last entry, the add tile; when that
            		// makes six entries, index 5 (the add tile) is dropped. For example, [f1, f2,
            		// f3, f4, add] plus f5 gives [f1 … f5, add] and then [f1 … f5].
            		FileItemRec newItem = new FileItemRec();
                     String name=bundle.getString("name");
            		newItem.setType("0");
            		newItem.setFilename(name);
            		newItem.setNewfilename(name);
            		newItem.setFilepath(path);
            		// This unique identity later keys the attachment map and the description
            		// lookup below.
            		newItem.setFileidentity(TextUtil.getUniqueFileName(name));
            		mlistdata.add(mlistdata.size() - 1 , newItem);
            		if(mlistdata.size() > 5){
            			mlistdata.remove(5);
            		}
            		madapter.notifyDataSetChanged();
                 }
            }
        }else if(requestCode == Flag_activity_adddesc){
        	if(resultCode == RESULT_OK){
        		String desc = data.getStringExtra("desc");
 	            String fileidentity  = data.getStringExtra("fileidentity");
 	            // Matches by fileidentity and updates only the first hit.
 	            for (FileItemRec picrec : mlistdata){
 	                if(picrec.getFileidentity().equals(fileidentity)){
 	                    picrec.setDesc(desc);
 	                    break;
 	                }
 	            }
         		madapter.notifyDataSetChanged();
         		return;
        		
        	}
        }else if(requestCode == Flag_activity_select_folder){
        	if(resultCode == Activity.RESULT_OK ){
        		isFromSelectFolderActivity = true;
        		folderid = data.getStringExtra("folderid");
				foldername = data.getStringExtra("foldername");
				tvLatestFolder.setText(foldername);
				}
			}else if (requestCode == Flag_activity_edit_file){
            if (resultCode == Activity.RESULT_OK){
            	boolean isrightbutton = data.getBooleanExtra("isrightbutton",false);
            	int position = data.getIntExtra("position", 0);
				// The right button keeps a rename or description, each applied only when it is
				// non-empty; any other return deletes the item at position.
				if(isrightbutton){
					String newfilename = data.getStringExtra("newfilename");
					String desc = data.getStringExtra("desc");
					FileItemRec item = mlistdata.get(position);
					if(newfilename != null && !TextUtils.isEmpty(newfilename)){
						item.setNewfilename(newfilename);
					}
					if(desc != null && ! TextUtils.isEmpty(desc)){
						item.setDesc(desc);
					}
					madapter.notifyDataSetChanged();
				}else{					
					// When five files fill the list and there is no add tile, one is appended
					// before the removal, so four files plus the add tile remain.
					if(mlistdata.get(mlistdata.size() -1).getType().equals("0")){
						maddItem = new FileItemRec();
					    maddItem.setType("1");
						mlistdata.add(maddItem);
					}
					mlistdata.remove(position);
					madapter.notifyDataSetChanged();
				}
			}	
		}
    }
	
	 @Override
	 public boolean onKeyDown(int keyCode,KeyEvent event){
	 	if(keyCode == KeyEvent.KEYCODE_BACK){
	 		if(!getLastFolder(null).getId().equals(folderidfromDraft)){
	 			HttpHelperWraper.HttpRequestParam tempParam=getReqParam(false);
	 			saveToDraft(tempParam);
	 		}else{
	 			boolean flag = isSame(listdataFromDraft,mlistdata);
	 			if(flag){
	 				PublishFileActivity.this.finish();
	 			}else{
	 				HttpHelperWraper.HttpRequestParam tempParam=getReqParam(false);
	 				saveToDraft(tempParam);
	 			}
	 		}
	 		// Returning true consumes the key, so the default back handling does not also close
	 		// the screen.
	 		return true;
	 	}
	 	
	 	return super.onKeyDown(keyCode, event);
	 }
}
