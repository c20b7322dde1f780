/*
 * Lists the file, music or video folders of the current social account, optionally within a space,
 * and either opens the tapped folder or returns it as the caller's choice. onCreate reads the
 * intent extras, initViews sets the title, requestFoldersWithCache starts the cached asynchronous
 * request built by makeparam, and initData creates the list and adapter. onNetSuccess fills the
 * list that initData created, so the response must arrive after initData runs. A non-empty name
 * extra switches to browsing mode, which opens the folder; otherwise the tap is saved through
 * SharedPrefHelper and sent back with setResult.
 */
package com.pelmedex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.adapter.FolderListAdapter;
import com.pelmedex.adapter.MediaFolderListAdapter;
import com.pelmedex.bean.FolderRec;
import com.pelmedex.bean.MediaFolderRec;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.Commstr;
import com.pelmedex.util.SharedPrefHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectFolderActivity extends ActivityBase implements
		HttpHelperWraper.OnNetListener, AdapterView.OnItemClickListener {

	private ListView lvFolderList;
	/**
	 * Set from the result of PublishNewFolderActivity; true makes onActivityResult reload the list
	 * without the cache.
	 */
	private boolean isDatasetChange = false;
	private FolderListAdapter<FolderRec> flAdapter;
	private MediaFolderListAdapter<MediaFolderRec> mediaFlAdapter;
	private List<FolderRec> mFolderList;
	private List<MediaFolderRec> mediaFolderList;
	private String foldertype;// 判别是获取音频，视频或文件目录列表
	private String spaceid;
	private String userid;
	/**
	 * Read like foldertype: makeparam and initData test either field, and initViews builds the
	 * title from this one alone.
	 */
	private String type;
	/**
	 * Non-empty means browsing mode: the title names this person and a tap opens the folder
	 * instead of returning it.
	 */
	private String name;
	/**
	 * The launching intent, reused as the result intent that receives folderid and foldername.
	 */
	private Intent data;
	private SharedPreferences sharedPrefs;
	private SharedPrefHelper sharedHelper;

	private final int REQUEST_NEW_FOLDER = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_select_activity);
		Intent intent = getIntent();
		foldertype = intent.getStringExtra("foldertype");
		userid = intent.getStringExtra("userid");
		name = intent.getStringExtra("name");
		type = intent.getStringExtra("type");
		spaceid = intent.getStringExtra("spaceid");

		initViews();
		requestFoldersWithCache();

		initData();
	}

	private void initData() {
		data = getIntent();
		// This local userid is the signed-in identity and hides the field, so the last-folder
		// store is keyed by the own account even when another user's folders are shown.
		String userid = getUserAccount().getCurSocial().getIdentity().getId();
		String listid = getUserAccount().getCurSocial().getId();

		sharedHelper = new SharedPrefHelper(this, listid, userid, spaceid);

		// Only one of mFolderList and mediaFolderList is created, and onItemClick tells the modes
		// apart by which one is non-null.
		if ((this.foldertype != null && this.foldertype.equals("file"))|| (this.type != null && this.type.equals("file"))) {
			mFolderList = new ArrayList<FolderRec>();
			flAdapter = new FolderListAdapter<FolderRec>(this, mFolderList,
					lvFolderList);
			lvFolderList.setAdapter(flAdapter);
		} else {
			mediaFolderList = new ArrayList<MediaFolderRec>();
			mediaFlAdapter = new MediaFolderListAdapter<MediaFolderRec>(this,
					mediaFolderList, lvFolderList);
			lvFolderList.setAdapter(mediaFlAdapter);
		}
	}

	private void initViews() {
		lvFolderList = (ListView) findViewById(R.id.lv_folderlist);
		lvFolderList.setOnItemClickListener(this);
		// If type is none of the three values, title stays null.
		if (this.name != null && !this.name.equals("")) {
			String title = null;
			if (this.type != null && this.type.equals("music")) {
				title = this.name + "的音频目录";
			} else if (this.type != null && this.type.equals("vedio")) {
				title = this.name + "的视频目录";
			} else if (this.type != null && this.type.equals("file")) {
				title = this.name + "的目录";
			}
			initTitle(R.drawable.ico_back, 0, title, null, leftlis, null, null);
		} else {
			// In selection mode the write icon is shown, and rightlis opens
			// PublishNewFolderActivity to create a folder.
			initTitle(R.drawable.ico_back, R.drawable.ico_write, "选择目录", null,
					leftlis, rightlis, null);
		}
	}

	// 从网络上请求文件目录
	void requestFolders() {
		// Unlike requestFoldersWithCache, this goes straight to the network, so a newly created
		// folder appears at once.
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		makeparam(param);
		http.AsyncTask(param);
		this.showLoading();
	}

	// 尝试先读取本地缓存数据，如果过期在从网络上请求
	void requestFoldersWithCache() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		makeparam(param);
		http.AsyncTaskWithCache(param);
		this.showLoading();
	}

	View.OnClickListener leftlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener rightlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(SelectFolderActivity.this,
					PublishNewFolderActivity.class);
			it.putExtra("foldertype", foldertype);
			// The space id is only forwarded when non-empty, so the new folder is created in the
			// same scope as this list.
			if (SelectFolderActivity.this.spaceid != null && !SelectFolderActivity.this.spaceid.equals("")) {
				it.putExtra("spaceid", SelectFolderActivity.this.spaceid);
			}
			startActivityForResult(it, REQUEST_NEW_FOLDER);
		}
	};

	// 生成网络访问参数
	void makeparam(HttpHelperWraper.HttpRequestParam param) {
		if (param != null) {
			// Music is tested first, then vedio, then file, each against foldertype or type; for
			// example foldertype null and type "file" gives folder_getFolderList.json. If none
			// matches, task and cachetype stay unset.
			if ((this.foldertype != null && this.foldertype.equals("music"))|| (this.type != null && this.type.equals("music"))) {
				param.task = "music_getMusicFolders.json";
				if (this.spaceid != null && !this.spaceid.equals("")) {
					param.cachetype = CacheDataCtrl.CacheType.MusicFolderList_Space_Cache;
				} else {
					param.cachetype = CacheDataCtrl.CacheType.MusicFolderList_Cache;
				}
			} else if ((this.foldertype != null && this.foldertype.equals("vedio")) || (this.type != null && this.type.equals("vedio"))) {
				param.task = "music_getVideoFolders.json";
				if (this.spaceid != null && !this.spaceid.equals("")) {
					param.cachetype = CacheDataCtrl.CacheType.VideoFolderList_Space_Cache;
				} else {
					param.cachetype = CacheDataCtrl.CacheType.VideoFolderList_Cache;
				}
			} else if ((this.foldertype != null && this.foldertype.equals("file"))|| (this.type != null && this.type.equals("file"))) {
				param.task = "folder_getFolderList.json";
				if (this.spaceid != null && !this.spaceid.equals("")) {
					param.cachetype = CacheDataCtrl.CacheType.FolderList_Space_Cache;
				} else {
					param.cachetype = CacheDataCtrl.CacheType.FolderList_Cache;
				}
			}
			param.ctx = this;
			param.listener = this;
			param.activitybase = this;
			String listid = getUserAccount().getCurSocial().getId();
			String ids = null;

			// With no userid extra, the request is for the signed-in identity.
			if (this.userid == null || this.userid.equals("")) {
				ids = getUserAccount().getCurSocial().getIdentity().getId();
			} else {
				ids = this.userid;
			}

			if (this.spaceid != null && !this.spaceid.equals("")) {
				// Cache key per social, user and space: listid "L", ids "U" and spaceid "S" give
				// "L_U_S", or "L_U" without a space.
				param.identify = listid + "_" + ids + "_" + this.spaceid;
			} else {
				param.identify = listid + "_" + ids;
			}
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			requestparams.put("ids", ids);
			requestparams.put("listid", listid);
			// Only the first page is requested, from offset 0.
			requestparams.put("start", "0");
			if (this.spaceid != null && !this.spaceid.equals("")) {
				requestparams.put("spaceid", this.spaceid);
			}
			param.expiretime = 0;// 这个表示立刻过期
			param.nodesrequest = requestparams;
		}

	}



	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// The response is routed by the task name that makeparam chose.
		if (param.task.equals("folder_getFolderList.json")) {
			JSONObject jsobj = JSON.parseObject(param.jsonstr);
			List<FolderRec> templist = JSON.parseArray(jsobj.getString("list"),
					FolderRec.class);
			mFolderList.clear();
			for (FolderRec folderRec : templist) {
				// Inserting at index 0 reverses the server order: [A, B, C] is shown as [C, B, A].
				// The media branch keeps the server order.
				mFolderList.add(0, folderRec);
			}
			flAdapter.notifyDataSetChanged();

			// Runs after each refresh of the file list, so a stored last folder that was deleted
			// on the server is forgotten.
			checkAndRemoveUnexistFolderInfo(mFolderList);
		} else if (param.task.equals("music_getVideoFolders.json")|| param.task.equals("music_getMusicFolders.json")) {
			JSONObject jsobj = JSON.parseObject(param.jsonstr);
			List<MediaFolderRec> templist = JSON.parseArray(
					jsobj.getString("list"), MediaFolderRec.class);
			mediaFolderList.clear();
			for (MediaFolderRec folderRec : templist) {
				mediaFolderList.add(folderRec);
			}
			mediaFlAdapter.notifyDataSetChanged();
		}
		this.removeLoading();
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		this.removeLoading();
		Toast.makeText(this, param.rstmsg, 2000).show();
	}

	/**
	 * Reads the stored last file folder and, if its id is not in the freshly loaded list, resets
	 * it to id "0" with an empty name. For example, ids [5, 7] against a saved id 9 leave i at 2,
	 * equal to the size, so it is reset.
	 */
	private void checkAndRemoveUnexistFolderInfo(List<FolderRec> list) {
		FolderRec lastFolder = (FolderRec) sharedHelper.getLastFolder(
				Commstr.FOLDER_TYPE_FILE, null);
		int i = 0;

		// i counts folders before the match. It reaches list.size() only when nothing matched,
		// an empty list included.
		for (FolderRec folderRec : list) {
			if (lastFolder == null) {
				break;
			} else {
				if (folderRec.getId().equals(lastFolder.getId())) {
					break;
				} else {
					i++;
				}
			}
		}

		if (lastFolder != null && i == list.size()) {
			lastFolder.setFoldername("");
			lastFolder.setId("0");
			sharedHelper.saveLastFolder(lastFolder, Commstr.FOLDER_TYPE_FILE, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		String folderid = null;
		String foldername = null;
		// 前往用户空间目录页面
		if (this.name != null && !this.name.equals("")) {
			Intent intent = new Intent();
			// Browsing mode picks the list by foldertype only; arg2 indexes the list directly.
			if (this.foldertype.equals("file")) {
				FolderRec folderRec = mFolderList.get(arg2);
				folderid = folderRec.getId();
				foldername = folderRec.getFoldername();
				intent.setClass(this, SpaceFileListActivity.class);
				intent.putExtra("foldername", foldername);
			} else {
				intent.setClass(this, MediaListActivity.class);
				MediaFolderRec mediafolderRec = mediaFolderList.get(arg2);
				folderid = mediafolderRec.getId();
				foldername = mediafolderRec.getName();
				intent.putExtra("type", this.foldertype);
			}
			intent.putExtra("userid", this.userid);
			intent.putExtra("folderid", folderid);
			intent.putExtra("foldername", foldername);
			// Tells the opened screen that it was reached from a user's folders.
			intent.putExtra("from", "userinfo");
			this.startActivity(intent);
		}

		// 记住所选目录并把它返回给调用方
		else {
			Object item = null;
			// A non-null mFolderList means file mode. Media items get foldertype stamped here so
			// saveLastFolder can choose the music or vedio key.
			if (mFolderList != null) {
				item = mFolderList.get(arg2);
			} else if (mediaFolderList != null) {
				item = mediaFolderList.get(arg2);
				((MediaFolderRec) item).setFoldertype(foldertype);
			}
			saveLastFolder(item);

			if (this.foldertype.equals("file")) {
				FolderRec folderRec = mFolderList.get(arg2);
				folderid = folderRec.getId();
				foldername = folderRec.getFoldername();
			} else {
				MediaFolderRec mediafolderRec = mediaFolderList.get(arg2);
				folderid = mediafolderRec.getId();
				foldername = mediafolderRec.getName();
			}
			// Both modes read the same fields: getFoldername for files, getName for media.
			data.putExtra("folderid", folderid);
			data.putExtra("foldername", foldername);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The parameter data hides the field; only a successful REQUEST_NEW_FOLDER result is
		// handled.
		if (requestCode == REQUEST_NEW_FOLDER && resultCode == RESULT_OK) {
			isDatasetChange = data.getBooleanExtra("datasetchange", false);
			if (isDatasetChange) {
				requestFolders();
			}
		}
	}

	private void saveLastFolder(Object item) {
		// Media items whose foldertype is neither music nor vedio are not saved.
		if (item != null && item instanceof FolderRec) {
			sharedHelper.saveLastFolder(item, Commstr.FOLDER_TYPE_FILE,
					null);
		} else if (item != null && item instanceof MediaFolderRec) {
			if(((MediaFolderRec) item).getFoldertype().equals("music")){
				sharedHelper.saveLastFolder(item, Commstr.FOLDER_TYPE_MUSIC, null);
			}else if(((MediaFolderRec) item).getFoldertype().equals("vedio")){
				sharedHelper.saveLastFolder(item, Commstr.FOLDER_TYPE_VEDIO, null);
			}
		}
	}
}
