/*
 * Creates a photo album from a name and description the user types, optionally limited to space
 * members, and returns the new album to the caller. The right title button checks the lengths and
 * that the name is not empty, then posts photo_createAlbum.json asynchronously with this activity
 * as the listener. On success, the album list cache is cleared and the album from the response is
 * put in the result intent and stored as the last album in preferences. On failure, the server
 * message is shown. When the screen is opened from a draft, the fields are prefilled and the draft
 * id is sent along.
 */
package com.pelmedex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.bean.AlbumRec;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;

import java.util.HashMap;

/**
 *  创建相册
 */
public class PublishNewAlbumActivity extends ActivityBase implements HttpHelperWraper.OnNetListener{
    private EditText publish_phalbum_name;
    private EditText publish_phalbum_descritext;

    private Intent it;

    private String wfrom;
    
    private SharedPreferences sharedPrefs;
    
    private CheckBox onlyForMemberCBX;
    
    private String spaceid;
    
    private String authority;	//相册权限
    
    private String mdraftid;

    View.OnClickListener leftlis = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
    
    
    View.OnClickListener rightlis = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String nameString = publish_phalbum_name.getText().toString().trim();
		    // Lengths are checked on the trimmed text, up to 20 characters for the name and 200
		    // for the description, the same limits passed to checkEditText in findviewByid.
		    if (nameString.length() > 20)
		    {
		        Toast.makeText(PublishNewAlbumActivity.this, "相册名称最多允许输入20个字符", 2000).show();
		       
		    }
		    else
		    {
		    	String descString = publish_phalbum_descritext.getText().toString().trim();
		    	if(descString.length()>200){
		    		
		    		Toast.makeText(PublishNewAlbumActivity.this, "相册描述最多允许输入200个字符", 2000).show();
		    	}else{
		    		HttpHelperWraper http = new HttpHelperWraper();
			        HttpHelperWraper.HttpRequestParam param = getParams_2();
			        // An empty name is rejected here, after the request has been built, and
			        // nothing is sent.
			        if (nameString != null && !nameString.equals(""))
			        {
			            http.AsyncTask(param);
			        }
			        else
			        {
			            Toast.makeText(PublishNewAlbumActivity.this, "请输入名称", 2000).show();
			            
			        }
		    	}
		        
		    }
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_phalbum_describle);
        spaceid = getIntent().getStringExtra("spaceid");
        findviewByid();
        init();
    }

    public void init() {
        initTitle(R.drawable.ico_back, R.drawable.top_03, "新建图片册", null, this.leftlis,this.rightlis , null);
        sharedPrefs = getSharedPreferences("auto", MODE_PRIVATE);
        it = getIntent();
        wfrom = it.getStringExtra("from");
        
        // Draft flow: the intent carries the saved name, description, draft id, space id and
        // authority.
        if(wfrom!=null&&wfrom.equals("draft")){
        	publish_phalbum_name.setText(it.getStringExtra("name"));
        	publish_phalbum_descritext.setText(it.getStringExtra("desc"));
        	mdraftid = it.getStringExtra("draftid");
        	spaceid = it.getStringExtra("spaceid");
        	authority = it.getStringExtra("authority");
        }
        
        // Without a space the member-only option does not apply, so the row is hidden and
        // getParams_2 sends no authority.
        if(spaceid==null||spaceid.equals("")){
        	findViewById(R.id.onlyformember).setVisibility(View.INVISIBLE);
        }
    }

    public void findviewByid() {
        publish_phalbum_name = (EditText) findViewById(R.id.publish_phalbum_name);
        publish_phalbum_descritext = (EditText) findViewById(R.id.publish_phalbum_descritext);
        
        checkEditText(this, this.publish_phalbum_name, 20);
        
        checkEditText(this, this.publish_phalbum_descritext, 200);
        
        onlyForMemberCBX = (CheckBox) findViewById(R.id.only_for_mem_cbx);
    }
    
    static class TaskType{
    	public static int send = 0;
    	public static int cancel_notify = 1;
    }

    /**
     * Builds the create-album request from the untrimmed field text. authority is "1" when the
     * member-only box is checked and "0" otherwise, and is sent only together with a space id.
     * sendtype "6" and any draft id go into the draft display info.
     */
    private HttpRequestParam getParams_2() {
        HttpHelperWraper http = new HttpHelperWraper();
        
        HttpRequestParam param = http.getParam();
        param.task = "photo_createAlbum.json";
        param.ctx = this;
        param.listener = this;
        HashMap<String, Object> requestparams = new HashMap<String, Object>();
        requestparams.put("ids", "" + getUserAccount().getCurSocial().getIdentity().id);
        requestparams.put("listid", "" + getUserAccount().getCurSocial().getId());
        requestparams.put("name", publish_phalbum_name.getText().toString());
        requestparams.put("desc", publish_phalbum_descritext.getText().toString());
        requestparams.put("from", "1");
        if(spaceid!=null&&!spaceid.equals("")){
        	requestparams.put("spaceid", spaceid);
	        if(onlyForMemberCBX.isChecked()){
	        	requestparams.put("authority", "1");
	        }else{
	        	requestparams.put("authority", "0");
	        }
        }
        param.nodesrequest = requestparams;
        HashMap<String, String> dis = new HashMap<String, String>();
		dis.put("sendtype", "6");
		
		if(mdraftid!=null){
			dis.put("draftid", mdraftid);
		}
		param.draftdisplayinfo = dis;
        return param;
    }

    

    @Override
    public void onNetSuccess(final HttpRequestParam param) {
        
        Toast.makeText(PublishNewAlbumActivity.this, "创建成功", 2000).show();
        
        HttpHelperWraper http = new HttpHelperWraper();
        String listid = getUserAccount().getCurSocial().getId();
        String ids = getUserAccount().getCurSocial().getIdentity().id;
        // The cached album list for this list and identity, keyed as listid_ids, is cleared so
        // that the next load includes the new album.
        http.clearCache(PublishNewAlbumActivity.this, CacheDataCtrl.CacheType.AlbumList_Cache, listid +"_" +ids);

        // The response body must be a JSON object whose album field holds the created album.
        JSONObject json = (JSONObject) JSON.parse(param.jsonstr);
        AlbumRec newrec = JSON.parseObject(json.getString("album"), AlbumRec.class);
        Intent it = new Intent();
        it.putExtra("newalbum", newrec);
        setResult(RESULT_OK, it);
        
        saveLastAlbum(newrec);
        
        finish();
    }

    @Override
    public void onNetError(final HttpRequestParam param) {
        Toast.makeText(PublishNewAlbumActivity.this, param.rstmsg, 2000).show();
    }
    
    /**
     * Stores the new album's name, id and cover path, together with the current list id, in the
     * auto preferences; commit writes them before returning.
     */
    void saveLastAlbum(AlbumRec item){
    	SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("lastalbumname", item.getName());
        editor.putString("lastalbumid", item.getId());
        editor.putString("lastalbumurl", item.getCoverphotopath());
        editor.putString("listid", getUserAccount().getCurSocial().getId());
        editor.commit();
    }
    
}
