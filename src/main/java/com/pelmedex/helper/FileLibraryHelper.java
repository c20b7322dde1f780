/*
 * Builds and sends file library requests for the current account: listing files and folders,
 * creating a folder, and operating on a file or folder. Each public request method creates a fresh
 * HttpHelperWraper, fills its param through a matching private builder and starts it
 * asynchronously. Every builder reads listid and ids from the activity's current social account,
 * copies values from the Bundle into the request map, and sets the fragment as listener. That cast
 * requires the fragment to be a FileLibraryFragment. The list and create calls also put up the
 * loading dialog, but the operate calls do not.
 */
package com.pelmedex.helper;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelmedex.ActivityBase;
import com.pelmedex.fragment.FileLibraryFragment;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.LoadingDialog;

import java.util.HashMap;

public class FileLibraryHelper {
	/**
	 * Holds at most one dialog at a time; showLoading replaces it, and removeLoading only
	 * dismisses it.
	 */
	private Dialog mLoadingDialog;
	ActivityBase activity;
	Fragment fragment; 

	public FileLibraryHelper(ActivityBase activity, Fragment fragment) {
		super();
		this.activity = activity;
		this.fragment = fragment;
	}
	
	/**
	 * 打开读取dialog
	 */
	public void showLoading() {
		// A dialog that is still showing is dismissed first, so repeated calls don't stack
		// dialogs; any exception from dismiss is printed and ignored.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A new dialog is obtained on every call rather than reusing the old one.
		mLoadingDialog = LoadingDialog.getLoadingDialog(activity);
		mLoadingDialog.show();
	}
	
	/**
	 * 关闭读取对话框
	 */
	public void removeLoading() {
		// Does nothing when no dialog exists or it is already hidden.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
	
	public void requestFilesAndFolders(Bundle extras) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		buildFilesAndFoldersListParam(param, extras, false);
		// The request is started before the dialog is shown.
		http.AsyncTask(param);
		showLoading();
	}
	
	/**
	 * Same request as requestFilesAndFolders, but the builder adds cache fields and the helper's
	 * cached send path is used.
	 */
	public void requestFilesAndFoldersWithCache(Bundle extras) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		buildFilesAndFoldersListParam(param, extras, true);
		http.AsyncTaskWithCache(param);
		showLoading();
	}
	
	/**
	 * 进行文件操作
	 * @param extras type, foderlinkid, targetfolderid, newname, spaceid
	 */
	public void requestOperateOnFile(Bundle extras) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		buildOperateOnFileParam(param, extras);
		http.AsyncTask(param);
	}
	
	/**
	 * 进行文件夹操作
	 * @param extras
	 */
	public void requestOperateOnFolder(Bundle extras) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		buildOperateOnFolderParam(param, extras);
		http.AsyncTask(param);
	}
	
	/**
	 * 请求创建文件夹
	 * @param extras
	 */
	public void requestCreateFolder(Bundle extras) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		buildCreateFolderParam(param, extras);
		http.AsyncTask(param);
		showLoading();
	}

	
	private String getListId() {
		// The current social entry's id, sent as listid in every request built here.
		return activity.getUserAccount().getCurSocial().getId();
	}
	
	private String getIds() {
		// The id of the current social entry's identity, sent as ids in every request built here.
		return activity.getUserAccount().getCurSocial().getIdentity().getId();
	}
	
	
	/**
	 * 构建文件夹/文件列表请求.
	 * @param param
	 * @param extras 
	 * @param isCache 是否缓存
	 */
	private void buildFilesAndFoldersListParam(HttpHelperWraper.HttpRequestParam param,
			Bundle extras, boolean isCache) {
		// Missing Bundle keys come back as null and are put into the map as null values; when
		// param is null nothing is filled in.
		String listid = getListId();
		String ids = getIds();

		String spaceid = extras.getString("spaceid");
		String type = extras.getString("type");
		String tids = extras.getString("tids");
		String folderid = extras.getString("folderid");
		String refoldertype = extras.getString("refoldertype");
		String systemtype = extras.getString("systemtype");
		
		if(param != null) {
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			param.type = "file_library_files_and_folders_list";
			param.task = "folder_getFolderList_ziliaoku.json";
			param.listener = (FileLibraryFragment) fragment;
			
			if(isCache) { // 需要缓存
				param.cachetype = 38;
				param.expiretime = 0;
				// The cache key joins ids with an extra empty segment. For listid "5", ids "9",
				// spaceid "2" and folderid "7" it becomes "5_9__2_7".
				param.identify = listid+"_"+ids+"_"+"_"+spaceid+"_"+folderid;
				// "start" is sent only on the cached path; the plain list request omits it.
				requestparams.put("start", "0");
			}
			
			// These keys are sent on both paths, whether or not the cache branch ran.
			requestparams.put("listid" , listid);
			requestparams.put("ids" , ids);
			requestparams.put("spaceid" , spaceid);
			requestparams.put("type" , type);
			requestparams.put("tids" , tids);
			requestparams.put("folderid" , folderid);
			requestparams.put("refoldertype" , refoldertype);
			requestparams.put("systemtype", systemtype);
			
			param.ctx = activity;
			param.activitybase = activity;
			param.nodesrequest = requestparams;
		}
	}
	
	
	/**
	 * 构建创建文件夹请求.
	 * @param param
	 * @param extras
	 */
	private void buildCreateFolderParam(HttpHelperWraper.HttpRequestParam param, Bundle extras) {
		String listid = getListId();
		String ids = getIds();

		String name = extras.getString("name");
		String spaceid = extras.getString("spaceid");
		String ispublic = extras.getString("ispublic");
		String parentfolderid = extras.getString("parentfolderid");
		String type = extras.getString("type");
		
		if(param != null) {
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			param.type = "file_library_create_folder";
			param.task = "folder_createFolder_ziliaoku.json";
			param.listener = (FileLibraryFragment) fragment;
			requestparams.put("listid" , listid);
			requestparams.put("ids" , ids);
			requestparams.put("name" , name);
			// desc is always empty and from is always "1", so the Bundle cannot change them.
			requestparams.put("desc" , "");
			requestparams.put("from" , "1");
			requestparams.put("spaceid" , spaceid);
			requestparams.put("ispublic" , ispublic);
			requestparams.put("type" , type);
			requestparams.put("parentfolderid" , parentfolderid);
			
			param.ctx = activity;
			param.activitybase = activity;
			param.nodesrequest = requestparams;
		}
	}
	
	/**
	 * The "type" extra must be present, because equals is called on it. An unrecognised type
	 * matches no branch, so param.type keeps whatever getParam gave it, yet the request is still
	 * sent to folder_operateOnFolder.json.
	 */
	private void buildOperateOnFolderParam(HttpHelperWraper.HttpRequestParam param, Bundle extras) {
		String listid = getListId();
		String ids = getIds();
		
		String type = extras.getString("type");
		String folderid = extras.getString("folderid");
		String targetfolderid = extras.getString("targetfolderid");
		String newname = extras.getString("newname");
		String authvalue = extras.getString("authvalue");
		String tospaceid = extras.getString("tospaceid");
	
		
		// Absent values default to "" for targetfolderid, newname and authvalue, and to "0" for
		// tospaceid.
		if(targetfolderid == null) targetfolderid = "";
		if(newname == null) newname = "";
		if(authvalue == null) authvalue = "";
		if(tospaceid == null) tospaceid = "0";
		
		if(param != null) {
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			
			// Only rename, copy, auth and collect add an extra key; move and delete send only the
			// common keys below.
			if(type.equals("rename")) {
				param.type = "file_library_rename_folder";
				requestparams.put("newname", newname);
			} else if(type.equals("move")) {
				param.type = "file_library_move_folder";
			} else if(type.equals("copy")) {
				param.type = "file_library_copy_folder";
				requestparams.put("tospaceid", tospaceid);
			} else if(type.equals("delete")) {
				param.type = "file_library_delete_folder";
			} else if(type.equals("auth")) {
				param.type = "file_library_auth_folder";
				requestparams.put("authvalue", authvalue);
			} else if(type.equals("collect")) {
				param.type = "file_library_collect_folder";
				requestparams.put("tospaceid", tospaceid);
			}
			
			param.task = "folder_operateOnFolder.json";
			param.listener = (FileLibraryFragment) fragment;
			
			requestparams.put("listid", listid);
			requestparams.put("ids", ids);
			requestparams.put("type", type);
			requestparams.put("folderid", folderid);
			// targetfolderid is sent for every operation, not only for move and copy.
			requestparams.put("targetfolderid", targetfolderid);
			
			param.ctx = activity;
			param.activitybase = activity;
			param.nodesrequest = requestparams;
		}
	}
	
	/**
	 * As with folders, the "type" extra must be non-null. Here a missing targetfolderid defaults
	 * to "0" instead of "", and there is no auth branch.
	 */
	private void buildOperateOnFileParam(HttpHelperWraper.HttpRequestParam param, Bundle extras) {
		String listid = getListId();
		String ids = getIds();

		String type = extras.getString("type");
		String foderlinkid = extras.getString("foderlinkid");
		String targetfolderid = extras.getString("targetfolderid");
		String newname = extras.getString("newname");
		// The target space comes from the tospaceid extra and is sent for copy and collect.
		String tospaceid = extras.getString("tospaceid");
		

		if(param != null) {
			// The defaults are applied only when param is non-null, so a null param leaves them
			// unchanged with no effect.
			if(targetfolderid == null) targetfolderid = "0";
			if(newname == null) newname = "";
			if(tospaceid == null) tospaceid = "0";
			
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			
			// rename adds newname, and copy and collect add tospaceid; move and delete carry only
			// the common keys.
			if(type.equals("rename")) {
				param.type = "file_library_rename_file";
				requestparams.put("newname", newname);
			} else if(type.equals("move")) {
				param.type = "file_library_move_file";
			} else if(type.equals("copy")) {
				param.type = "file_library_copy_file";
				requestparams.put("tospaceid", tospaceid);
			} else if(type.equals("collect")) {
				param.type = "file_library_collect_file";
				requestparams.put("tospaceid", tospaceid);
			} else if(type.equals("delete")) {
				param.type = "file_library_delete_file";
			}
			
			param.task = "folder_operateOnFile.json";
			param.listener = (FileLibraryFragment) fragment;
			requestparams.put("listid", listid);
			requestparams.put("ids", ids);
			requestparams.put("type", type);
			// The extra key and the request key are both spelled "foderlinkid", so a caller must
			// use that exact name.
			requestparams.put("foderlinkid", foderlinkid);
			requestparams.put("targetfolderid", targetfolderid);
			
			param.ctx = activity;
			param.activitybase = activity;
			param.nodesrequest = requestparams;
		}
	}
}
