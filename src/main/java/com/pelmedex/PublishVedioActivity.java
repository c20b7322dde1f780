/*
 * Lets the user pick one video, optionally rename it or add a description, and choose a target
 * folder. It then either posts the upload on a background thread or offers to save the state as a
 * draft. `mlistdata` backs the grid: items of type "0" are chosen videos, and a type "1" item is
 * the add tile. The last used folder is stored in SharedPreferences, either in a per-user file or
 * in a per-draft file, and `onResume` picks which file before `getLastFolder` reads it. When a
 * draft is reopened, its saved item list fills both `mlistdata` and a detached copy,
 * `oldlistdata`, which `saveToDraft` compares against to decide whether anything changed.
 */
package com.pelmedex;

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
import com.pelmedex.adapter.PublishVedioListAdapter;
import com.pelmedex.bean.MediaFolderRec;
import com.pelmedex.bean.VedioItemRec;
import com.pelmedex.common.CommonDefine;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.mediaselect.VedioListActivity;
import com.pelmedex.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishVedioActivity extends ActivityBase implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Stored in `draftdisplayinfo` as the send type, and used in `onResume` to look up the latest
	 * draft of this kind.
	 */
	static final String sendtype = "7";
	static final int Flag_activity_fileselect = 0;
	/**
	 * Used both as a request code in `onActivityResult` and as the result code that `saveToDraft`
	 * sets.
	 */
	static final int Flag_activity_adddesc = 1;
	static final int Flag_activity_select_folder = 3;
	static final int Flag_activity_edit_file = 4;
	static final int Flag_activity_vedioselect = 5;
	InputMethodManager imm;
	GridView mlistview;
	View meditView;
	EditText meditText;
	int mdlgtype;
	String mfrom;
	VedioItemRec maddItem;
	private Intent it;
	private PublishVedioListAdapter<VedioItemRec> madapter;
	/**
	 * Type "0" entries are chosen videos and a type "1" entry is the add tile. `getReqParam`
	 * treats a list holding only the tile as empty.
	 */
	public List<VedioItemRec> mlistdata;
	/**
	 * Detached copies holding only the filename, path and description of the reopened draft's
	 * items, so later edits to `mlistdata` items do not change this baseline.
	 */
	public List<VedioItemRec> oldlistdata;
	MediaFolderRec lastFolder;
	HttpHelperWraper http;
	/**
	 * Set once a folder is picked; after that, `folderid` and `foldername` take precedence over
	 * the stored folder in `onResume` and `getReqParam`.
	 */
	private boolean isFromSelectFolderActivity = false;
	
	private TextView tvLatestFolder;
	private RelativeLayout rlRight;
	
	SharedPreferences sharedPrefs;
	String id;
	private String foldername;
	private String folderid;
	private GlobalVar globarl;
	String mdraftid;
	String listid;

	/**
	 * Chooses the preferences file in this order: after a folder pick, the per-user file
	 * "listid.userid"; when reopening a draft, "listid_" plus the intent's `id` extra; if a latest
	 * draft of `sendtype` exists, that draft's file; otherwise the per-user file. `getLastFolder`
	 * depends on `sharedPrefs` having been set here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		listid = getUserAccount().getCurSocial().getId();
		if (isFromSelectFolderActivity) {
			String userid = getUserAccount().getUserid();
			sharedPrefs = getSharedPreferences(listid+"."+userid,MODE_PRIVATE);
			lastFolder = getLastFolder();
		}else if (mfrom!=null && mfrom.equals("draft")) {
			id = it.getStringExtra("id");
			sharedPrefs = getSharedPreferences(listid+"_"+id,MODE_PRIVATE);
			lastFolder = getLastFolder();
		}else if(getPelmeDexDBCtrl().getDraftDataCtrl().getCurLastestDraftIdOfType(listid, sendtype)!=null){
			String id = getPelmeDexDBCtrl().getDraftDataCtrl().getCurLastestDraftIdOfType(listid, sendtype);
			sharedPrefs = getSharedPreferences(listid+"_"+id,MODE_PRIVATE);
			lastFolder = getLastFolder();
		}else {
			String userid = getUserAccount().getUserid();
			sharedPrefs = getSharedPreferences(listid+"."+userid,MODE_PRIVATE);
			lastFolder = getLastFolder();
		}
		// The label is skipped after a folder pick, because `onActivityResult` already shows the
		// picked name there.
		if (!isFromSelectFolderActivity && lastFolder != null) {
			String lastvediofoldername = lastFolder.getName();
			if(lastvediofoldername != null){
				tvLatestFolder.setText(lastvediofoldername);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_sendfile);
		globarl = (GlobalVar) getApplication();
		http = new HttpHelperWraper();
		mlistdata = new ArrayList<VedioItemRec>();
		oldlistdata = new ArrayList<VedioItemRec>();
		it = getIntent();
		mfrom = it.getStringExtra("from");
		
		// For a draft, `draftreqparam` is a JSON object whose `desc` value is itself a JSON array
		// of video items. The items go into `mlistdata`, and new objects copying three fields go
		// into `oldlistdata`.
		if (mfrom!=null && mfrom.equals("draft")) {
			String desc = (String)((Map)(JSON.parse(it.getStringExtra("draftreqparam")))).get("desc");
			List<VedioItemRec>  templist = JSON.parseArray(desc, VedioItemRec.class);
			mlistdata.addAll(templist);
			for (int i = 0; i < templist.size(); i++) {
				VedioItemRec tempItem = new VedioItemRec();
				tempItem.setNewfilename(templist.get(i).getNewfilename());
				tempItem.setFilepath(templist.get(i).getFilepath());
				tempItem.setDesc(templist.get(i).getDesc());
				oldlistdata.add(tempItem);
			}
			mdraftid = it.getStringExtra("draftid");
			
		}
		
		initTitle(R.drawable.ico_back, R.drawable.top_02, "传视频", null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//保存到草稿箱
						if (getLastFolder() == null) {
							Toast.makeText(PublishVedioActivity.this, "请选择文件夹", Toast.LENGTH_SHORT).show();
						}else {
							HttpHelperWraper.HttpRequestParam tempParam = getReqParam(false);
							saveToDraft(tempParam);
						}
						
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Writes the current selection into the per-user file and points
						// `sharedPrefs` at it, so that `sendNews` reads this file through
						// `getLastFolder`.
						String userid = getUserAccount().getUserid();
						sharedPrefs = getSharedPreferences(listid+"."+userid,MODE_PRIVATE);
						SharedPreferences.Editor edit = sharedPrefs.edit();
						edit.putString("lastvediofoldername", foldername);
						edit.putString("lastvediofolderid", folderid);
						edit.putString("listid", listid);
						edit.commit();
						sendNews();
					}}, null);
		
		
		initViews();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

	}
	
	/**
	 * Derives the id of the next draft as the latest draft id plus one, or "1" when there is none.
	 * For example, "12" becomes "13" and the file "listid_13". The latest id must parse as an
	 * integer.
	 */
	private void setFolder() {
		id = getPelmeDexDBCtrl().getDraftDataCtrl().getLastestDraftId();
		if (id == null) {
			id = "1";
			sharedPrefs = getSharedPreferences(listid+"_"+id,MODE_PRIVATE);
		} else {
			id = Integer.parseInt(id)+1+"";
			sharedPrefs = getSharedPreferences(listid+"_"+id,MODE_PRIVATE);
		}
	}
	
	/**
	 * A null parameter means only the add tile is left: a reopened draft is deleted and the screen
	 * closes. Otherwise the save dialog is shown at once when no folder is remembered, when a
	 * newly picked folder differs or the item count differs, or when the count differs without a
	 * new pick. In the remaining cases the items are compared one by one. The result intent is set
	 * first, so it applies on every exit.
	 */
	private void saveToDraft(HttpHelperWraper.HttpRequestParam tempParam) {
		it.putExtra("notifydatasetchange", true);
		setResult(Flag_activity_adddesc,it);
		if (tempParam == null) {
			
			if(mdraftid!=null){
				
				globarl.g_dbctrl.deleteOneDraft(mdraftid);
			} 
			finish();
		} else {// tempParam != null
			//判断当前参数和之前的参数是否一样，如果一样就不存草稿箱
			List<VedioItemRec> templist = JSON.parseArray((String)tempParam.nodesrequest.get("desc"), VedioItemRec.class);
			//保存到草稿箱			
			String lastvediofolderid = null;
			if (lastFolder != null) {
				lastvediofolderid = lastFolder.getId();
			}
			// The picked folder is captured before `folderid` and `foldername` are cleared, so the
			// dialog still receives it as `newFolder`.
			MediaFolderRec newFolder = getNewFolder(folderid, foldername);
			String tempFolderId = folderid;
			folderid = null;
			foldername = null;
			if (lastvediofolderid == null) {
				setFolder();
				CommonDefine.save2caogaodlg(this, tempParam,id,lastFolder,newFolder);
			}else {
				if (tempFolderId != null) {
					if (templist.size() == oldlistdata.size() && lastvediofolderid.equals(tempFolderId)) {
						
					}else {
						setFolder();
						CommonDefine.save2caogaodlg(this, tempParam,id,lastFolder,newFolder);
						return;
					}
				}else {
					if (templist.size() != oldlistdata.size()) {
						setFolder();
						CommonDefine.save2caogaodlg(this, tempParam,id,lastFolder,newFolder);
						return;
					}
				}
				
				// Each old item removes a matching new item. When both descriptions are null, only
				// the first such new item is compared and then the inner scan stops. When only one
				// side has a description, the pair never matches. Example: an old item and the new
				// list holding the same path and name, both without a description, empty the list,
				// so the screen closes without a dialog.
				for (int i = 0; i < oldlistdata.size(); i++) {
					VedioItemRec oldItem = oldlistdata.get(i);
					String oldFilename = oldItem.getNewfilename();
					String oldFilepath = oldItem.getFilepath();
					String oldDesc = oldItem.getDesc();
					for (int j = 0; j < templist.size(); j++) {
						VedioItemRec newItem = templist.get(j);
						String newFilename = newItem.getNewfilename();
						String newDesc = newItem.getDesc();
						String newFilepath = newItem.getFilepath();
						if (oldDesc == null && newDesc == null) {
							if (oldFilepath.equals(newFilepath) && oldFilename.equals(newFilename)) {
								templist.remove(j);
								if (templist.size() == 0) {
									finish();
									return;
								}
							}
							break;
						}else if (oldDesc != null && newDesc != null) {
							if (oldFilepath.equals(newFilepath) && oldDesc.equals(newDesc) && oldFilename.equals(newFilename)) {
								templist.remove(j);
								if (templist.size() == 0) {
									finish();
									return;
								}
								break;
							}
						}
					}
				}
				
				setFolder();
				CommonDefine.save2caogaodlg(PublishVedioActivity.this, tempParam,id,lastFolder,newFolder);
			}
		}
	}
	
	void initViews() {
		mlistview = (GridView) findViewById(R.id.publish_file_list);
		tvLatestFolder = (TextView) findViewById(R.id.tv_latest_folder);
		rlRight = (RelativeLayout) findViewById(R.id.rl_select_folder);
		rlRight.setOnClickListener(this);
		maddItem = new VedioItemRec();
		maddItem.setType("1");
		// The add tile is appended unless a reopened draft holds exactly one item, so a draft's
		// single video shows with no tile.
		if (mdraftid == null || mlistdata.size()!=1) {
			mlistdata.add(maddItem);
		}
		madapter = new PublishVedioListAdapter<VedioItemRec>(this, mlistdata,null);
		mlistview.setAdapter(madapter);
		mlistview.setOnItemClickListener(this);
	}
	void goaddfile() {
		Intent it = new Intent(this, VedioListActivity.class);
		it.putExtra("selecttype", 1);
		startActivityForResult(it, Flag_activity_vedioselect);
	}
	
	 @Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		int position = pos;
		// Position indexes `mlistdata` directly, so the grid's order must match the list.
		VedioItemRec item = mlistdata.get(position);
		if(item.getType().equals("0")){
			
			Intent data = new Intent(this,EditFileActivity.class);
			Bundle extras = new Bundle();
			extras.putInt("position", position);
			extras.putString("oldfilename", item.getNewfilename());
			extras.putString("type", "vedio");
			// The edit screen always receives a `desc` string, using "" when the item has none.
			if(item.getDesc()!=null){
			extras.putString("desc", item.getDesc());
			}else{
				extras.putString("desc", "");
			}
			data.putExtras(extras);
			startActivityForResult(data, Flag_activity_edit_file);
		}else if(item.getType().equals("1")){
			goaddfile();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_select_folder:
			Intent it = new Intent(this, SelectFolderActivity.class);
			it.putExtra("foldertype", "vedio");
			startActivityForResult(it, Flag_activity_select_folder);
			break;

		default:
			break;
		}
	}
	 private void sendNews() {
			// The first check rejects a list holding only the add tile. The second accepts either
			// a remembered folder or one picked this session.
			if (mlistdata.size() == 1 && mlistdata.get(0).getType().equals("1") ) {
				Toast.makeText(getApplicationContext(), "请选择文件", 2000).show();
			}else {
				lastFolder = getLastFolder();
				if (lastFolder == null && folderid == null) {
					Toast.makeText(this, "请选择文件夹", 2000).show();
				}else {
					// The request is built and posted off the UI thread, and the activity finishes
					// at once with `RESULT_OK` without waiting for the upload.
					new Thread(new Runnable() {
						@Override
						public void run() {
							HttpHelperWraper.HttpRequestParam param = getReqParam(true);
							if(param!=null){
								getFeedsSender().postRequest(param);
								}
							}
						}).start();
						
						Toast.makeText(this, "正在发送...", 2000).show();
						setResult(RESULT_OK);
						finish();
				}
			}
		}
	 
	 /**
	  * Returns a folder only when a name is stored and the stored list id equals the current
	  * social id. The folder id may still be null.
	  */
	 MediaFolderRec getLastFolder() {
		 MediaFolderRec ret = null;
	        String foldername = sharedPrefs.getString("lastvediofoldername",null);
	        String folderid = sharedPrefs.getString("lastvediofolderid",null);
	        String listid = sharedPrefs.getString("listid", null);
	        if(foldername!=null &&listid!=null && listid.equals(getUserAccount().getCurSocial().getId())){
	        	MediaFolderRec item = new MediaFolderRec();
	        	item.setName(foldername);
	        	item.setId(folderid);
	        	item.setFoldertype("vedio");
	        	ret = item;
	        	}
	        return ret;
	 }
	 
	 MediaFolderRec getNewFolder(String folderid, String foldername) {
		 MediaFolderRec ret = new MediaFolderRec();
		 ret.setName(foldername);
		 ret.setId(folderid);
		 ret.setFoldertype("vedio");
		 return ret;
	 }
	 /**
	  * Returns null when only the add tile is present. `content` takes the first item's filename,
	  * which is the single chosen video. `desc` holds copies of the type "0" items with `src`
	  * cleared, so the cover bitmap is not serialized. Attachments, keyed by file identity and
	  * mapped to the path, are added only when `isshowtoast` is true, which is the send path.
	  */
	 HttpHelperWraper.HttpRequestParam getReqParam(boolean isshowtoast){
			if (!(mlistdata.size() == 1 && mlistdata.get(0).getType().equals("1"))) {
				HttpHelperWraper.HttpRequestParam param = http.getParam();
				param.task = "publish_video.json";
				param.ctx = this;
				HashMap<String, Object> requestparams = new HashMap<String, Object>();
				requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
				requestparams.put("from", "1");
				requestparams.put("listid",getUserAccount().getCurSocial().getId());
				if (isFromSelectFolderActivity) {
					requestparams.put("folderid",folderid);
				}else {
					lastFolder = getLastFolder();
					requestparams.put("folderid", lastFolder != null ? lastFolder.getId() : null);
				}
				requestparams.put("content",mlistdata.get(0).getNewfilename() );
				List<VedioItemRec> templist = new ArrayList<VedioItemRec>();
				for (VedioItemRec item : mlistdata) {
					if (item.getType().equals("0")) {
						VedioItemRec temp = new VedioItemRec();
						temp = item.copy();
						temp.setSrc(null);
						templist.add(temp);
					}
				}
				requestparams.put("desc", JSON.toJSONString(templist));
				
				if(isshowtoast){
				HashMap<String,Object> p = new HashMap<String,Object>();
				for (VedioItemRec rec:templist) {
					p.put(rec.getFileidentity(), rec.getFilepath());
				}
				param.attatchfiles = p;
				}
				HashMap<String,String> dis = new HashMap<String,String>();
				//统计发送类型
				dis.put("sendtype", sendtype);
				// `draftid` is present only for a reopened draft.
				if(mdraftid!=null){
					dis.put("draftid", mdraftid);
				}
				param.draftdisplayinfo = dis;
				param.nodesrequest = requestparams;
				
				return param;
			}else {
				return null;
			}
			
	 }
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("result:++++", " enter into resrult");
		if(requestCode == Flag_activity_vedioselect)
		{
			if(resultCode == RESULT_OK)
			{
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					VedioItemRec rec = new VedioItemRec();
					String path = bundle.getString("path");
					String name = bundle.getString("name");
					String size = bundle.getString("size");
					
					Bitmap cover = (Bitmap)bundle.getParcelable("cover");
					rec.setSrc(cover);
					rec.setNewfilename(name);
					rec.setFilepath(path);
					rec.setSize(size);
					rec.setType("0");
					rec.setFileidentity(TextUtil.getUniqueFileName(path));
					// The video is inserted just before the last element. For [add], inserting
					// gives [v, add], and removing index 1 leaves [v]. For [v1], inserting at 0
					// gives [v2, v1], and removing index 1 leaves [v2].
					mlistdata.add(mlistdata.size()-1, rec);
					// only one video is kept: drop the entry after the first
					if(mlistdata.size()>1)
					{
						mlistdata.remove(1);
					}
					madapter.notifyDataSetChanged();
				}
			}
		}else if (requestCode == Flag_activity_adddesc) {
			if(resultCode == RESULT_OK)
			{
				String desc = data.getStringExtra("desc");
				String fileidentity = data.getStringExtra("fileidentity");
				// Matches by file identity and updates only the first item found.
				for (VedioItemRec picrec : mlistdata)
					if(picrec.getFileidentity().equals(fileidentity))
					{
						picrec.setDesc(desc);
						break;
					}
				madapter.notifyDataSetChanged();
			}
		}else if (requestCode == Flag_activity_select_folder) {
			if (resultCode == RESULT_OK) {
				isFromSelectFolderActivity = true;
				folderid = data.getStringExtra("folderid");
				foldername = data.getStringExtra("foldername");
				tvLatestFolder.setText(foldername);
				
			}
		}else if (requestCode == Flag_activity_edit_file) {
			if(resultCode == RESULT_OK)
			{
				boolean isrightbutton = data.getBooleanExtra("isrightbutton", false);
				int position = data.getIntExtra("position", 0);
				if (isrightbutton) {
					String newfilename = data.getStringExtra("newfilename");
					String desc = data.getStringExtra("desc");
					VedioItemRec item = mlistdata.get(position);
					// An empty new name or description leaves the existing value unchanged.
					if (newfilename != null && !TextUtils.isEmpty(newfilename)) {
						
						item.setNewfilename(newfilename);
					}
					if (desc != null && !TextUtils.isEmpty(desc)) {
						item.setDesc(desc);
					}
					madapter.notifyDataSetChanged();
				}else {//删除
					// When the last element is a video, meaning there is no add tile, a tile is
					// appended before removal. For example, [v] becomes [v, add] and then [add],
					// so the grid can still add a video.
					if(mlistdata.get(mlistdata.size()-1).getType().equals("0")){
						maddItem = new VedioItemRec();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves or drops the draft; other keys go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// `false` builds the parameter without attachments. Because the method returns true,
			// the default back handling never runs, and the screen closes only if `saveToDraft`
			// finishes it.
			HttpHelperWraper.HttpRequestParam tempParam = getReqParam(false);
			saveToDraft(tempParam);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
