/*
 * Lets the user rename, describe and publish a single video, or save it as a draft, after choosing
 * a target folder. The item comes either from the video picker's extras ("vediolist") or from a
 * draft's stored request JSON ("draft"); the draft path also keeps a snapshot of the items for
 * later comparison. getReqParam turns the first item and the two edit fields into a publish
 * request. sendNews posts that request on a background thread and finishes, while saveToDraft
 * hands a request to the draft dialog helper. The folder is either the one picked in
 * SelectFolderActivity (isFromSelectFolderActivity with folderid) or the last folder stored
 * through SharedPrefHelper.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmedex.bean.MediaFolderRec;
import com.pelmedex.bean.VedioItemRec;
import com.pelmedex.common.CommonDefine;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.mediaselect.VedioListActivity;
import com.pelmedex.util.Commstr;
import com.pelmedex.util.SharedPrefHelper;
import com.pelmedex.util.TextUtil;
import com.pelmedex.util.ThumbnailUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as click listener for its own views and for both buttons of the delete dialog, and
 * onClick tells them apart by view id.
 */
public class PublishVedioActivityOp extends ActivityBase implements OnClickListener{
	private static final int Flag_activity_fileselect = 0;
	private static final int Flag_activity_adddesc = 1;
	private static final int Flag_activity_edit_file = 4;
	private static final int Flag_activity_select_folder = 3;
	private static final int Flag_activity_vedioselect = 5;
	private TextView tvLatestFolder;
	private RelativeLayout rlRight;
	private CustomDlg dlg;//删除对话框
	private EditText etName,etDesc;
	private ImageView ivDeleteFile;
	private ImageView iconTypeIV;
	private GlobalVar globarl;
	private HttpHelperWraper http;
	/**
	 * Only index 0 is read or edited for name, description and cover, and initViews reads it
	 * without a size check, so onCreate must leave at least one item here.
	 */
	public List<VedioItemRec> mlistdata;
	private String folderid;
	private String foldername;
	private String userid;
	private int mdlgtype;
	private VedioItemRec rec;
	private SharedPreferences sharedPrefs;
	private SharedPrefHelper sharedHelper;
	private InputMethodManager imm;
	private String listid;
	/**
	 * Set after a folder is picked; from then on getReqParam sends folderid, and onResume stops
	 * overwriting the folder label with the stored folder's name.
	 */
	private boolean isFromSelectFolderActivity = false;
	private Intent intent;
	private String type;
	private String id;
	private String mfrom;
	private String spaceid;
	private MediaFolderRec lastFolder;
	private String folderidfromDraft;
	/**
	 * Placed under "sendtype" in the draft display info of every request that getReqParam builds.
	 */
	private static final String sendtype = "7";
	private String mdraftid;
	public List<VedioItemRec> listdataFromDraft;//从草稿箱获得的数据
	private String titleStr;
	private Intent data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vedio_edit_activity);
		userid = getUserAccount().getCurSocial().getIdentity().getId();
		listid = getUserAccount().getCurSocial().getId();
		/*获取全局变量*/
		globarl = (GlobalVar) getApplication();
		http = new HttpHelperWraper();
		mlistdata = new ArrayList<VedioItemRec>();
		listdataFromDraft = new ArrayList<VedioItemRec>();
		intent = getIntent();
		mfrom = intent.getStringExtra("from");
		spaceid = intent.getStringExtra("spaceid");
		// The identity id, social id and spaceid together scope the stored last-folder data.
		sharedHelper = new SharedPrefHelper(this, listid, userid,spaceid);
		Bundle bundle = intent.getExtras();
		// Item type "0" marks a real file: getReqParam serialises only type "0" items, and
		// delDefaultItem drops type "1" items. The file identity derived from the path later keys
		// the upload map.
		if (mfrom != null && mfrom.equals("vediolist") && bundle != null) {
			rec = new VedioItemRec();
			String path = bundle.getString("path");
			String name = bundle.getString("name");
			String size = bundle.getString("size");
			Bitmap cover = bundle.getParcelable("cover");
			rec.setSrc(cover);
			rec.setNewfilename(name);
			rec.setFilepath(path);
			rec.setSize(size);
			rec.setDesc("暂无描述");
			rec.setType("0");
			rec.setFileidentity(TextUtil.getUniqueFileName(path));
			mlistdata.add(rec);
		}
		if (mfrom != null && mfrom.equals("draft")) {
			//转换成支持泛型的json解析器
		    Map<String, Object> reqparam =(Map<String, Object>) JSON.parse(intent.getStringExtra("draftreqparam"));
		    List<VedioItemRec> templist = JSON.parseArray((String) reqparam.get("desc"), VedioItemRec.class);
		    mlistdata.addAll(templist);
		    // The snapshot holds copies of the items; isSame later compares it with the current
		    // list.
		    for (VedioItemRec item : templist)
		        listdataFromDraft.add(item.copy());
		    spaceid = (String) reqparam.get("spaceid");
		    // Rebuilt because the draft's spaceid can differ from the one passed in the intent,
		    // and the stored folder data is scoped by it.
		    sharedHelper = new SharedPrefHelper(this, listid, userid,spaceid);
		    folderidfromDraft = (String) reqparam.get("folderid");
		    // Kept so that getReqParam adds it as "draftid" in the draft display info.
		    mdraftid = intent.getStringExtra("draftid");
		}
		initTitle(R.drawable.ico_back, R.drawable.top_02, "传视频", null,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// In the draft flow this leaves when the folder matches and the items are
						// unchanged, and otherwise saves a draft. Outside it, it leaves only when
						// there is exactly one item.
						if (mfrom!=null && mfrom.equals("draft")) {
							//如果保存草稿时所在的文件夹不同，那么执行保存草稿操作
							if (!getLastFolder(null).getId().equals(folderidfromDraft)) {
								//把对象加入到草稿箱中
								HttpHelperWraper.HttpRequestParam tempParam =getReqParam(false);
								saveToDraft(tempParam);
							}else {
								boolean flag = isSame(listdataFromDraft, mlistdata);
								if (flag) {
									finish();
								}else {
									HttpHelperWraper.HttpRequestParam tempParam =getReqParam(false);
									saveToDraft(tempParam);
								}
							}
						}else {
							if (mlistdata.size() == 1) {
								finish();
							}
						}
					}
				},
				new OnClickListener() {
					@Override
					public void onClick(View v) {		
						String name = etName.getText().toString().trim();
						if ( name.length() == 0  || name.equals("") ) {
							Toast.makeText(getApplicationContext(),
									"请输入视频名称", Toast.LENGTH_SHORT).show();
						}else {
							//点击“发送”时如果文件夹没有选择则先保存一次所在文件夹
							lastFolder = getLastFolder(null);
							// The check reads the stored last folder, not a folderid picked on
							// this screen, and a stored id of "0" stops the send with a prompt.
							if (lastFolder.getId().equals("0")) {
								Toast.makeText(getApplicationContext(), "请选择文件夹", 1000).show();
							}else {
								sendNews();
								if (lastFolder != null) {
									//保存所在文件夹
									lastFolder = getLastFolder(null);
									// Runs after sendNews has called finish(), which does not stop
									// this method, so the folder is still stored under its own id.
									sharedHelper.saveLastFolder(lastFolder, Commstr.FOLDER_TYPE_VEDIO,lastFolder.getId());	
								}
							}
						}
					}
				}, null);

		initViews();
		imm = (InputMethodManager)getSystemService( 
				Context.INPUT_METHOD_SERVICE); 			
		

	}
	void initViews() {
		tvLatestFolder = (TextView) findViewById(R.id.tv_latest_folder);
		rlRight = (RelativeLayout) findViewById(R.id.rl_select_folder);
		rlRight.setOnClickListener(this);

		etName = (EditText) findViewById(R.id.et_name);
		etDesc = (EditText) findViewById(R.id.et_desc);
		ivDeleteFile = (ImageView) findViewById(R.id.iv_delete_file);
		iconTypeIV = (ImageView) findViewById(R.id.icon_file_type_iv);
		
		// Name and description start from the first item, so a draft reopens with its saved text.
		if (mlistdata.get(0) != null) {
			etName.setText(mlistdata.get(0).getNewfilename());
			etDesc.setText(mlistdata.get(0).getDesc());
		}
		
		if (mlistdata.get(0).getSrc() != null) {
			iconTypeIV.setImageBitmap(rec.getSrc());
		}
		// Draft items were serialised with their bitmap set to null, so the cover is rebuilt from
		// the file path, and the default icon is used when no thumbnail can be made.
		if (mfrom!=null && mfrom.equals("draft")) {
			Bitmap cover = ThumbnailUtil.getVideoThumbnail(this, getContentResolver(), mlistdata.get(0).getFilepath());
			if (cover == null) {
				cover = BitmapFactory.decodeResource(getResources(), R.drawable.video_default_icon);
			}
			iconTypeIV.setImageBitmap(cover);
		}

		iconTypeIV.setOnClickListener(this);
		ivDeleteFile.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		listid = getUserAccount().getCurSocial().getId();
		//设置默认的显示
		if (mfrom != null && mfrom.equals("draft")) {
			// In the draft flow the stored folder is looked up under the draft's folder id rather
			// than the default key.
			lastFolder = (MediaFolderRec) sharedHelper.getLastFolder(Commstr.FOLDER_TYPE_VEDIO,folderidfromDraft);
		}else {
			lastFolder = (MediaFolderRec) sharedHelper.getLastFolder(Commstr.FOLDER_TYPE_VEDIO,null);
		}
			//最新的视频文件夹存在的话就显示
			if(!isFromSelectFolderActivity && lastFolder != null){
				String lastvedioFolderName = lastFolder.getName();
				if (lastvedioFolderName != null) {
					tvLatestFolder.setText(lastvedioFolderName);
				}
			}
	}
	/**
	 * Reads the stored video folder through SharedPrefHelper, keyed by the given folder id; most
	 * callers pass null.
	 */
	MediaFolderRec getLastFolder(String folderid) {
		return (MediaFolderRec) sharedHelper.getLastFolder(Commstr.FOLDER_TYPE_VEDIO,folderid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/*自定义dialog 按取消*/
		case R.id.button_right:
			dlg.dismiss();
			break;
		/*自定义dialog 按确定*/
		case R.id.button_left:
			// Confirming delete only leaves the screen: mlistdata is left unchanged and no draft
			// is saved.
			dlg.dismiss();
			finish();
			break;
		case R.id.icon_file_type_iv:
			// This local intent hides the field of the same name, which stays the launch intent
			// that saveToDraft returns as its result.
			Intent intent = new Intent();
			intent.setClass(this, VedioListActivity.class);
			startActivityForResult(intent, Flag_activity_vedioselect);
			break;
		//删除当前文件
		case R.id.iv_delete_file:
			// A new dialog is built on each tap, and its two buttons come back to onClick as
			// button_left and button_right.
			dlg = new CustomDlg(this,R.style.popDialog);
			dlg.setDisplayView(null, "确定删除这个文件？", "确定", "取消");
			dlg.setLBtnListner(PublishVedioActivityOp.this);
			dlg.setRBtnListner(PublishVedioActivityOp.this);
			dlg.show();
			break;
		case R.id.rl_select_folder://选择文件夹		
					Intent it = new Intent(PublishVedioActivityOp.this, SelectFolderActivity.class);
					it.putExtra("foldertype", "vedio");
					// spaceid is forwarded only when it is non-empty, the same rule getReqParam
					// uses.
					if (spaceid != null && !spaceid.equals("")) {
						it.putExtra("spaceid", spaceid);
					}
					startActivityForResult(it, Flag_activity_select_folder);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Flag_activity_select_folder) {
			if (resultCode==RESULT_OK) {
				// The picked id and name are kept in fields, because getReqParam reads folderid
				// once this flag is set.
				isFromSelectFolderActivity=true;
				//取到它选择的那个folder的id
				folderid = data.getStringExtra("folderid");
				foldername = data.getStringExtra("foldername");
				//显示最后一次选中操作的folder的名称
				tvLatestFolder.setText(foldername);
			}
		}else if (requestCode == Flag_activity_vedioselect) {	
			if (resultCode == RESULT_OK) {
				// The list is cleared before the extras are checked, so a result with no extras
				// leaves it empty, and sendNews then shows the choose-file prompt.
				mlistdata.clear();
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					VedioItemRec rec = new VedioItemRec();
					String path = bundle.getString("path");
					String name = bundle.getString("name");
					String size = bundle.getString("size");
					Bitmap cover = bundle.getParcelable("cover");
					rec.setSrc(cover);
					rec.setNewfilename(name);
					rec.setFilepath(path);
					rec.setSize(size);
					rec.setType("0");
					rec.setDesc("暂无描述");
					rec.setFileidentity(TextUtil.getUniqueFileName(path));
					mlistdata.add(rec);
					etName.setText(rec.getNewfilename());
				    iconTypeIV.setImageBitmap(rec.getSrc());
				}
			}
		}
	}
	private void sendNews() {
		// Reached when the picker result carried no extras.
		if (mlistdata.size() == 0) {
			Toast.makeText(getApplicationContext(), "请选择文件", 2000)
					.show();
		} else {
			//取得所在文件夹
			lastFolder = getLastFolder(null);
			// Goes ahead when either a stored folder or a folder picked on this screen exists.
			if (lastFolder == null && folderid == null) {
				//如果默认存储位置为空，用户又没选择folder的话，抛出如下提示
				Toast.makeText(this, "请选择文件夹", 2000).show();
			}else {
				// The request is built and posted on a background thread while the activity
				// finishes at once. A null result from getReqParam posts nothing.
				new Thread(new Runnable() {				
					@Override
					public void run() {
						HttpHelperWraper.HttpRequestParam param =getReqParam(true);
						if (param != null)
							getFeedsSender().postRequest(param,getLastFolder(null));
					}
				}).start();	
				Toast.makeText(this, "正在发送...", 2000).show();
				// Tells the caller the send was started, even though the post runs after this
				// returns.
				setResult(RESULT_OK);
				finish();
			} 
		}
	}
	
	
	/**
	 * Builds a folder record of type "vedio" from a given id and name.
	 */
	MediaFolderRec getNewFolder(String folderid,String foldername){
		MediaFolderRec ret = new MediaFolderRec();
		ret.setName(foldername);
		ret.setId(folderid);
		ret.setFoldertype("vedio");
		return ret;
	}

	HttpHelperWraper.HttpRequestParam getReqParam(boolean isshowtoast) {
		// Returns null when the only item is a type "1" entry, so there is no file to publish;
		// sendNews checks for this null.
		if (mlistdata.size()==1 && mlistdata.get(0).getType().equals("1")) {
			return null;
		}else {
			// Copies the edit fields into the first item before it is serialised, so the trimmed
			// name is also sent as "content".
			mlistdata.get(0).setNewfilename(etName.getText().toString().trim());
			mlistdata.get(0).setDesc(etDesc.getText().toString());
			HttpHelperWraper.HttpRequestParam param = http.getParam();
			param.task = "publish_video.json";
			param.ctx = this;
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			requestparams.put("ids",
					getUserAccount().getCurSocial().getIdentity().getId());
			requestparams.put("from", "1");
			requestparams.put("listid", getUserAccount()
					.getCurSocial().getId());
			if (spaceid != null && !spaceid.equals("")) {
				requestparams.put("spaceid", spaceid);
			}
			// The folder chosen on this screen wins. Otherwise the stored folder is used, looked
			// up by the draft's folder id in the draft flow, and a missing record sends a null
			// folderid.
			if (isFromSelectFolderActivity) {
				requestparams.put("folderid", folderid);
			} else {
				lastFolder = getLastFolder("draft".equals(mfrom) ? folderidfromDraft : null);
				if (lastFolder == null) {
					requestparams.put("folderid", null);
				}else{
					requestparams.put("folderid", lastFolder.getId());
				}
			}                  
			requestparams.put("content", mlistdata.get(0).getNewfilename());
			List<VedioItemRec> templist = new ArrayList<VedioItemRec>();
			// Only type "0" items are copied, and each copy has its bitmap cleared so the JSON in
			// "desc" holds no image data.
			for (VedioItemRec item : mlistdata) {
				if (item.getType().equals("0")) {
					VedioItemRec temp = new VedioItemRec();
					temp = item.copy();
					temp.setSrc(null);
					templist.add(temp);
				}
			}
			requestparams.put("desc", JSON.toJSONString(templist));   
			// Only sendNews passes true, so files are attached for the real send only, and drafts
			// carry just the JSON. For example, one item gives one entry that maps its file
			// identity to its path.
			if (isshowtoast) {
				HashMap<String, Object> p = new HashMap<String, Object>();
				for (VedioItemRec rec : templist) {
					p.put(rec.getFileidentity(), rec.getFilepath());
				}
				param.attatchfiles = p;
			}
			HashMap<String, String> dis = new HashMap<String, String>();
			dis.put("sendtype", sendtype);
			// Present only when editing an existing draft, which ties the saved request to that
			// draft's id.
			if (mdraftid != null) {
				dis.put("draftid", mdraftid);
			}
			param.draftdisplayinfo = dis;
			param.nodesrequest = requestparams;
		return param;
		}	
	}
	/**
	 * Marks the launch intent with notifydatasetchange and returns it with result code 1. It then
	 * stores the current last folder and builds a fresh request with getReqParam(false) for the
	 * draft dialog.
	 */
	private void saveToDraft(final HttpHelperWraper.HttpRequestParam tempParam) {
		intent.putExtra("notifydatasetchange", true);
		setResult(1,intent);
		lastFolder = getLastFolder(null);
		sharedHelper.saveLastFolder(lastFolder, Commstr.FOLDER_TYPE_VEDIO,lastFolder.getId());
		//存入草稿箱
		CommonDefine.save2caogaodlg(this, getReqParam(false));
	}
	
	/**
	 * True when the number of matching (filepath, desc, newfilename) pairs equals the size of the
	 * filtered first list; different sizes return false at once. Example: two items on each side
	 * with one match each gives 2 pairs, so true. The first item of list2 takes the name and
	 * description fields first, as getReqParam does.
	 */
	private boolean isSame(List<VedioItemRec> list1,List<VedioItemRec> list2) {
		list2.get(0).setNewfilename(etName.getText().toString().trim());
		list2.get(0).setDesc(etDesc.getText().toString());
		List<Boolean> booleanList = new ArrayList<Boolean>();
		boolean flag = false;
		//把默认的删除掉
		List<VedioItemRec> c1 = delDefaultItem(new ArrayList<VedioItemRec>(list1));
		List<VedioItemRec> c2 = delDefaultItem(new ArrayList<VedioItemRec>(list2));
		// delDefaultItem returns the list it was given, so both are non-null whenever this method
		// is reached.
		if (c1 != null && c2 != null) {
			if (c1.size() != c2.size()) {
				return flag;
			}
			for (VedioItemRec rec : c1) {
				for (VedioItemRec rec2 : c2) {
                    if ( (rec.getFilepath() != null && rec.getFilepath() != null) && rec.getFilepath().equals(rec2.getFilepath()) 
                    		   && (rec.getDesc() != null && rec2.getDesc() != null) && rec.getDesc().equals(rec2.getDesc())
                    		   && (rec.getNewfilename() != null && rec2.getNewfilename() != null ) && rec.getNewfilename().equals(rec2.getNewfilename())) {
                    	booleanList.add(true);
					}
				}
			}
		}
		if (booleanList.size() == c1.size()) {
			flag = true;
		}else {
			flag = false;
		}
		return flag;
	}
	//过滤掉默认的item
	private List<VedioItemRec> delDefaultItem(List<VedioItemRec> list) {
		// Removal goes through the iterator, which is the supported way to delete while iterating.
		// Items with a null type are kept.
		Iterator<VedioItemRec> iter = list.iterator();
		while (iter.hasNext()) {
		VedioItemRec item = iter.next();
			if (item.getType() != null && item.getType().equals("1")) {
				iter.remove();
			}
		}
		return list;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same save-or-leave decision as the title's back button, but
		// without the draft-flow guard.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Outside the draft flow folderidfromDraft is null, so equals is false and the back
			// key always goes through saveToDraft.
			if (!getLastFolder(null).getId().equals(folderidfromDraft)) {
				//存入草稿箱
				HttpHelperWraper.HttpRequestParam tempParam =getReqParam(false);
				saveToDraft(tempParam);
			}else {
				boolean flag = isSame(listdataFromDraft, mlistdata);
				if (flag) {
					finish();
				}else {
					//存入草稿箱
					HttpHelperWraper.HttpRequestParam tempParam =getReqParam(false);
					saveToDraft(tempParam);
				}
			}
			// Returning true consumes the back key, so the default back handling never runs here.
			return true;
		}
		// Every other key falls through to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
}
