/*
 * Shows the user's list of form entries and lets the user replace their head image. onCreate reads
 * the user id, form id and a preview bitmap from the Intent, then requests the list through a
 * cached HTTP call. onNetSuccess fills the ListView, and tapping a row opens FormDetailActivity
 * with that row's data. The head image flow passes through onActivityResult in steps: pick from
 * the gallery or take a photo, crop in CropImageActivity, then decode, show and upload the crop.
 * The list request and the upload share onNetSuccess and are told apart by param.task.
 */
package com.pelmedex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmedex.adapter.FormListAdapter;
import com.pelmedex.bean.CompleteformSummary;
import com.pelmedex.bean.FormIdInfo;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.CropImageDialog;
import com.pelmedex.view.PublicTopView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FormListActivity extends ActivityBase implements HttpHelperWraper.OnNetListener, AdapterView.OnItemClickListener, View.OnClickListener{

	private String TAG = FormListActivity.class.getSimpleName();
	private PublicTopView topView;
	
	private String			compformid;		//表单修改获取值时 需要该值
	private String			userid;			//我自己的普通userid
	/**
	 * Rows from the last list response; null until the first success. onItemClick indexes into it
	 * by list position, so it must be the same list the adapter shows.
	 */
	private List<FormIdInfo>  idInfoList;
	//宏定义
	private static final int  FLAG_CHOOSE_IMG = 5;
	/**
	 * These request codes, with the gallery code 5 above, are matched together with the result
	 * code in onActivityResult to tell which step of the image flow returned.
	 */
	private static final int  FLAG_CHOOSE_PHONE = 6;
	private static final int  FLAG_MODIFY_FINISH = 7;
	
	/**拍照临时文件*/
	public final static String IMAGE_PATH = "pelmedex/images";
	
	/**
	 * Name of the file the camera writes to: the current time in milliseconds plus ".png". It is
	 * static so it survives between starting the camera and onActivityResult, where the same name
	 * rebuilds the file path.
	 */
	private static String localTempImageFileName = "";
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	/**
	 * External storage root plus IMAGE_PATH; the camera folder below sits under this directory.
	 */
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * This folder sits under FILE_LOCAL, so the full path repeats pelmedex/images twice before
	 * screenshots.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "pelmedex/images/screenshots");
	
	
	private ImageView 		personalHeadIV;
	private LinearLayout	personalHeadLayout;     
	private ListView        formListLV;

	private FormListAdapter adapter;
	private CompleteformSummary summary;
	private String mecompid;        // 我在备选组织的表id

	private HttpHelperWraper http;
	/**
	 * Path of the cropped image, returned by CropImageActivity under the "path" extra.
	 */
	private String imagepath;
	private String userhead150;
	/**
	 * Decoded crop; saveHeadImage compresses it, so it must be set before that call, which the
	 * crop-result branch of onActivityResult does.
	 */
	private Bitmap headBitmap;
	private Bitmap bitmap;             // 从上一个页面传过来的头像，用于展示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_list_layout);
		
		http = new HttpHelperWraper();
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		compformid = intent.getStringExtra("compformid");
		compformid = "3";
		Bundle bundle = intent.getBundleExtra("bundle");
		// The launching Intent must carry a "bundle" extra holding a "bitmap" parcelable; initView
		// shows it at once as the current head image.
		bitmap = (Bitmap) bundle.getParcelable("bitmap");
		
		// initView must run first, because initListener attaches listeners to the views it looks
		// up.
		initView();
		initListener();
		requestFormInfoListWithCache();
	}
	
	private void initListener()
	{
		formListLV.setOnItemClickListener(this);
		personalHeadLayout.setOnClickListener(this);
	}
	private void initView()
	{
		topView=(PublicTopView) findViewById(R.id.head);
		personalHeadIV=(ImageView)findViewById(R.id.personal_head_iv);
		personalHeadIV.setImageBitmap(bitmap);
		formListLV=(ListView)findViewById(R.id.form_list_lv);
		personalHeadLayout=(LinearLayout)findViewById(R.id.personal_head_layout_ln);
		personalHeadLayout.setOnClickListener(this);
		initTitle(R.drawable.ico_back, 0, "编辑资料", null, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}}, null, null);
	}
	
	/**
	 * Builds the list request through makeparam and sends it with the cache-aware call. The
	 * loading view is removed in onNetSuccess or onNetError.
	 */
	private void requestFormInfoListWithCache(){
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		param.expiretime = 0;
		makeparam(param);
		http.AsyncTaskWithCache(param);
		showLoading();
	}

	 /**
	  * Fills a param for the form-list endpoint with compformid, uid and start "0" as the body.
	  * The cache key joins compformid and userid as strings, so "3" and "42" give "342".
	  */
	 void makeparam(HttpHelperWraper.HttpRequestParam param){
	    	HashMap<String, Object> requestparams= new HashMap<String, Object>();
	    	requestparams.put("compformid", compformid);
	    	requestparams.put("uid", userid);
	    	requestparams.put("start","0");
	    	param.task = "form/mobile/zzlformdatashow";
	    	param.flag = "form";
	    	param.cachetype = CacheDataCtrl.CacheType.FormList_Cache;
	    	param.identify = compformid+userid;
			param.ctx = this;
			param.listener = this;
			param.activitybase = this;
			param.nodesrequest = requestparams;
		}
	 
	// 上传头像
		private void saveHeadImage() {
			// Uploads headBitmap under the binary part "img", with the current identity id sent as
			// "ids". The reply arrives in onNetSuccess under the same task name.
			HttpHelperWraper http = new HttpHelperWraper();
			HttpHelperWraper.HttpRequestParam param = http.getParam();
			param.task = "user_modifyHeadImage.json";
			param.ctx = this; 
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			requestparams.put("ids",getUserAccount().getCurSocial().getIdentity().getId());
			HashMap<String, ByteArrayOutputStream> p = new HashMap<String, ByteArrayOutputStream>();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG quality, and the whole encoded image is held in
			// memory in baos.
			headBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			p.put("img", baos);
			param.binaryfiles = p;
			
			param.nodesrequest = requestparams;
			param.listener = this;
			param.activitybase = this;
			http.AsyncTask(param);
			showLoading();
		}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// Both requests report here, so the branch is chosen by the task string that was set when
		// the request was built.
		if (param.task.equals("form/mobile/zzlformdatashow")) {
			summary  = JSON.parseObject(param.jsonstr,CompleteformSummary.class);
			JSON.parseObject(param.jsonstr);
			// When parsing yields no summary or no cblist, the adapter is not replaced, so rows
			// from an earlier response stay on screen.
			if (summary!= null){
				idInfoList=summary.getCblist();
				mecompid=summary.getMecompid();
			}
			if (idInfoList != null){
				adapter = new FormListAdapter(this, idInfoList);
				formListLV.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			
		}else if (param.task.equals("user_modifyHeadImage.json")) {
			//用于在编辑资料 更改头像后 或头像再次更改
			getUserAccount().getCurSocial().getIdentity().setUserhead(param.nodesresult.optString("userhead"));
			// The full-size and 150 head fields both take the same "userhead" value from the
			// reply.
			getUserAccount().getCurSocial().getIdentity().setUserhead150(param.nodesresult.optString("userhead"));
			Toast.makeText(this, "头像修改成功", 2000).show();
			//头像修改成功，发送消息改变图像
			MsgCenter msgCenter = MsgCenter.getInstance();
			MsgCenter.MsgData d = msgCenter.getMsgInstance();
			d.setType("saveHeadDone");
			// Other screens listening on MsgCenter can refresh their head image when this
			// "saveHeadDone" message arrives.
			msgCenter.postMsg(d);
		}
		// Runs after either branch, and also for any other task, so the loading view is always
		// cleared on success.
		removeLoading();
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		Toast.makeText(this, "请求错误", 2000).show();
		removeLoading();
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// position maps straight onto idInfoList, and the whole row object travels to the detail
		// screen as the Serializable "info".
		FormIdInfo item=idInfoList.get(position);
		Intent intent=new Intent();
		intent.setClass(this, FormDetailActivity.class);  
		intent.putExtra("userid", userid);
		intent.putExtra("mecompid", mecompid);
		Log.d("mecompid",String.valueOf(mecompid));
		intent.putExtra("compformid", compformid);
		Bundle bundle=new Bundle();
		bundle.putSerializable("info", item);     // 该条目的所有信息
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.personal_head_layout_ln:
			CropImageDialog cropImageDialog = new CropImageDialog(this, R.style.dialog) {
				@Override
				public void doGoToImg() {
					dismiss();
					Intent intent = new Intent();
					/* 开启Pictures画面Type设定为image */
					intent.setAction(Intent.ACTION_PICK);
					intent.setType("image/*");
					/* 取得相片后返回本画面 */
					startActivityForResult(intent, FLAG_CHOOSE_IMG);
				}

				@Override
				public void doGoToPhone() {
					dismiss();
					// The camera is offered only when external storage is mounted; otherwise this
					// choice does nothing after the dialog closes.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						try {
							localTempImageFileName = "";
							localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
							File filePath = FILE_PIC_SCREENSHOT;
							// mkdirs creates every missing level of the nested folder path.
							if (!filePath.exists()) {
								filePath.mkdirs();
							}
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							File f = new File(filePath, localTempImageFileName);
							Uri u = Uri.fromFile(f);
							intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
							// EXTRA_OUTPUT tells the camera app where to write the photo. The
							// returned Intent is not read; the FLAG_CHOOSE_PHONE branch rebuilds
							// the same file from localTempImageFileName.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent, FLAG_CHOOSE_PHONE);
						} catch (ActivityNotFoundException e) {
						}
					}
				}
			};
			
			cropImageDialog.show();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent;
		// Steps chain as gallery (5) or camera (6), then crop (7). A successful crop ends in the
		// upload, a cancelled crop restarts the camera, and any other code pair is ignored.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			if(data != null){
    			Uri uri = data.getData();
    			// A URI with an authority is resolved to a file path by querying its DATA column;
    			// one without an authority is used as a file path through getPath.
    			if (!TextUtils.isEmpty(uri.getAuthority())) {
    				//查询选择图片
    				Cursor cursor = getContentResolver().query(uri,new String[] { MediaStore.Images.Media.DATA },null,null,null);
    				//返回 没找到选择图片
    				if (null == cursor) {
    					Toast.makeText(getApplicationContext(), "图片没找到",1000).show();
    					return;
    				}
    				// An empty cursor is closed before returning, so it is not leaked on this
    				// early exit.
    				if (!cursor.moveToFirst()) {
    					cursor.close();
    					Toast.makeText(getApplicationContext(), "图片没找到",1000).show();
    					return;
    				}
    				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
    				cursor.close();
    				Log.i(TAG, "path="+path);
    				intent = new Intent(this, CropImageActivity.class);
    				intent.putExtra("path", path);
    				intent.putExtra("from", "local");
    				startActivityForResult(intent, FLAG_MODIFY_FINISH);
    			} else {
    				Log.i(TAG, "path="+uri.getPath());
    				intent = new Intent(this, CropImageActivity.class);
    				intent.putExtra("path", uri.getPath());
    				startActivityForResult(intent, FLAG_MODIFY_FINISH);
    			}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {
			// Rebuilds the path the camera was told to write to, using the static file name kept
			// from the launch.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			intent.putExtra("from", "photo");
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_CANCELED) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				try {
					localTempImageFileName = "";
					localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
					File filePath = FILE_PIC_SCREENSHOT;
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(filePath, localTempImageFileName);
					Uri u = Uri.fromFile(f);
					intent2.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
					intent2.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent2, FLAG_CHOOSE_PHONE);
				} catch (ActivityNotFoundException e) {
				}
			}
		
		} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
			// When the crop returns no Intent, nothing is shown or uploaded.
			if (data != null) {
				imagepath = data.getStringExtra("path");
				// The cropped file is decoded for display and uploaded. The "saveHeadDone" message
				// is sent once the upload succeeds.
				headBitmap=BitmapFactory.decodeFile(imagepath);
				personalHeadIV.setImageBitmap(headBitmap);
				saveHeadImage();
			}
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
}
