/*
 * Lets the user put together a picture post of up to five images, choose a target album, and then
 * either send the post or keep it as a draft. A grid shows mlistdata, which holds picture items of
 * type "0" followed by one add placeholder of type "1"; the placeholder is dropped once five
 * pictures are present. Pictures arrive through onActivityResult from the camera screen, the
 * bucket picker or PicEdit, and each is decoded at quarter size as a thumbnail. The album is the
 * last folder stored by SharedPrefHelper unless one is picked in AlbumsActivity. getReqParam turns
 * the list and the album into the publish_pic.json request, which sendNews posts on a worker
 * thread and saveToDraft passes to the draft dialog. When the screen is opened from a draft, the
 * saved request is parsed back into items and a snapshot is kept, so that leaving the screen can
 * tell whether anything changed.
 */
package com.pelmedex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.adapter.AlbumsListAdapter;
import com.pelmedex.adapter.PublishPicListAdapter;
import com.pelmedex.bean.AlbumRec;
import com.pelmedex.bean.PicItemRec;
import com.pelmedex.common.CommonDefine;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.SDCardAccessor;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.mediaselect.BucketListActivity;
import com.pelmedex.mediaselect.domain.Images;
import com.pelmedex.util.Commstr;
import com.pelmedex.util.ImageUtil;
import com.pelmedex.util.SharedPrefHelper;
import com.pelmedex.util.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PublishPicActivity extends ActivityBase implements
		OnClickListener, OnItemClickListener, OnNetListener {

	/**
	 * Request codes for startActivityForResult. onActivityResult also handles code 1, which has no
	 * named constant here.
	 */
	private static final int Flag_activity_camera = 0;
	private static final int Flag_activity_adddesc = 3;
	private static final int Flag_activity_createalbum = 2;
	private static final int Flag_activity_album = 4;
	private static final int Flag_activity_MultiMediaSelect = 5;

	private final static String sendtype = "4";

	private GridView mlistview;
	/**
	 * Backing list of the grid adapter. Picture items (type "0") come first and the maddItem
	 * placeholder (type "1") comes last while fewer than five pictures are present, so size 1
	 * means no pictures.
	 */
	private List<PicItemRec> mlistdata;
	private List<PicItemRec> listdataFromDraft;
	private PublishPicListAdapter<PicItemRec> madapter;
	/**
	 * The single add placeholder instance. It is appended and removed by identity, and
	 * onActivityResult checks contains(maddItem) before putting it back.
	 */
	private PicItemRec maddItem;
	/**
	 * Path of the temporary camera image. It is regenerated each time the camera is chosen in
	 * goaddfile, and onActivityResult decodes the image from this same path.
	 */
	private String TEMP_DIR;

	private Intent it;
	private View meditView;
	private CustomDlg mdlgedit;
	private Animation animationin;
	private Animation animationout;
	private EditText meditText;

	private ImageButton mBackBtn;
	private ImageView home;

	private GlobalVar globarl;

	private DisplayMetrics mdisplayMetrics;
	private InputMethodManager imm;

	private boolean mbisSendingBmp;

	private View malbumLayout;

	private List<AlbumRec> mAlbumList;
	private AlbumsListAdapter<AlbumRec> madapterAlbums;

	private ListView mAlbumListView;
	private TextView publishToTV;
	private TextView mtvlastAlbumName;
	private ImageView mivlastAlbumPic;
	private SharedPrefHelper sharedHelper;

	private String userid;
	private String listid;
	private String spaceid;
	private SharedPreferences sharedPrefs;
	private String id;

	/**
	 * 0 edits a file name limited to 30 characters, and 1 edits a description limited to 200;
	 * onClick applies the same limit when OK is pressed.
	 */
	private int mdlgtype;
	private HttpHelperWraper http;
	private ProgressBar mpb;

	private String mfrom;
	private AlbumRec lastAlbum;
	private AlbumRec tempAlbum;
	private List<Images> imageChosed;

	/**
	 * Set only in draft mode. When not null, getReqParam puts it into draftdisplayinfo.
	 */
	private String mdraftid;
	private String albumname;
	private String albumid;
	private String albumurl;

	/**
	 * Set to true once an album is picked in AlbumsActivity, after which getReqParam sends albumid
	 * instead of the stored last folder. Creating a new album sets it back to false.
	 */
	private boolean isFromSelectAlbumActivity = false;

	/**
	 * Album id saved in the draft request. In draft mode it is the lookup key for getLastFolder
	 * and the value compared against when the user leaves.
	 */
	private String folderidfromDraft;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_sendpic);

		mdisplayMetrics = getResources().getDisplayMetrics();
		globarl = (GlobalVar) getApplication();
		TEMP_DIR = SDCardAccessor.getTempImageFileName();
		// The identity id and list id of the current social account key the per-user preferences
		// below.
		userid = getUserAccount().getCurSocial().getIdentity().getId();
		listid = getUserAccount().getCurSocial().getId();
		mlistdata = new ArrayList<PicItemRec>();
		listdataFromDraft = new ArrayList<PicItemRec>();
		imageChosed = new ArrayList<Images>();

		it = getIntent();
		spaceid = it.getStringExtra("spaceid");
		// The helper is keyed by list, user and space. It is rebuilt at the draft step because a
		// draft carries its own spaceid.
		sharedHelper = new SharedPrefHelper(this, listid, userid, spaceid);
		http = new HttpHelperWraper();
		mfrom = it.getStringExtra("from");
		if (mfrom != null && mfrom.equals("draft")) {
			// The draft request is a JSON object whose "desc" value is itself a JSON array string
			// of PicItemRec.
			String reqstr = it.getStringExtra("draftreqparam");
			Map<String, Object> reqparam = (Map<String, Object>) JSON
					.parse(reqstr);
			List<PicItemRec> templist = JSON.parseArray(
					(String) reqparam.get("desc"), PicItemRec.class);
			for (PicItemRec item : templist) {

				// inSampleSize 4 quarters each side, so a 4000x3000 photo decodes to 1000x750, and
				// RGB_565 uses 2 bytes per pixel. These bitmaps are only grid thumbnails.
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
				newOpts.inInputShareable = true;
				newOpts.inPurgeable = true;
				newOpts.inSampleSize = 4;

				// decodeFile yields null for a missing or unreadable file, and the item is then
				// kept with a null src.
				Bitmap temp = BitmapFactory.decodeFile(item.getFilepath(),
						newOpts);
				item.setSrc(temp);

			}
			spaceid = (String) reqparam.get("spaceid");
			sharedHelper = new SharedPrefHelper(this, listid, userid, spaceid);
			folderidfromDraft = (String) reqparam.get("albumid");
			// The restored pictures go in first; initViews appends the add placeholder after them.
			mlistdata.addAll(templist);
			// listdataFromDraft keeps copies of the items so that leaving the screen can tell
			// whether the draft was changed.
			for (PicItemRec item : templist)
				listdataFromDraft.add(item.copy());
			mdraftid = it.getStringExtra("draftid");
		}

		// Must run after the draft is loaded, because initViews decides from mdraftid and the list
		// size whether to append the placeholder.
		initViews();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 初始化titlebar
		initTitle(R.drawable.ico_back, R.drawable.top_02, "传图片", null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In draft mode with the same album, the screen closes if the pictures
						// are unchanged and otherwise saves a draft; outside draft mode it closes
						// when no picture has been added and otherwise saves a draft.
						if (mfrom != null && mfrom.equals("draft")) {
							// A different stored album counts as a change, so a draft is saved
							// even if the pictures match.
							if (!getLastAlbum(null).getId().equals(
									folderidfromDraft)) {
								HttpRequestParam tempParam = getReqParam(false);
								saveToDraft(tempParam);
							} else {
								boolean flag = isSame(listdataFromDraft,
										mlistdata);
								if (flag) {
									finish();
								} else {
									HttpRequestParam tempParam = getReqParam(false);
									saveToDraft(tempParam);
								}
							}
						} else {
							// A list of size 1 holds only the placeholder, so there is nothing to
							// keep.
							if (mlistdata.size() == 1) {
								finish();
							} else {
								saveToDraft(getReqParam(false));
							}
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lastAlbum = getLastAlbum(null);
						// An album id of "0" is treated as no album chosen, and a prompt is shown
						// instead of sending.
						if (lastAlbum.getId().equals("0")) {
							Toast.makeText(getApplicationContext(), "请选择图片册",
									1000).show();

						} else {
							sendNews();
							if (lastAlbum != null) {
								lastAlbum = getLastAlbum(null);
								// Stores the album used for this post as the last folder, so the
								// next visit preselects it.
								sharedHelper.saveLastFolder(lastAlbum,
										Commstr.FOLDER_TYPE_PIC, lastAlbum.getId());
							}
						}

					}
				}, null);

	}

	/**
	 * Two lists count as the same only when every picture in the first finds a partner with the
	 * same file path and the same non-null description.
	 */
	private boolean isSame(List<PicItemRec> list1, List<PicItemRec> list2) {
		boolean flag = false;
		List<Boolean> booleanList = new ArrayList<Boolean>();

		// Copies are passed so that removing the placeholder does not change the live lists.
		List<PicItemRec> c1 = delDefaultItem(new ArrayList<PicItemRec>(list1));
		List<PicItemRec> c2 = delDefaultItem(new ArrayList<PicItemRec>(list2));

		if (c1 != null && c2 != null) {
			// Different picture counts end the comparison at once with false.
			if (c1.size() != c2.size()) {
				return flag;
			}
			for (PicItemRec rec : c1) {
				for (PicItemRec rec2 : c2) {
					if (rec.getFilepath() != null && rec2.getFilepath() != null) {
						if (rec.getFilepath().equals(rec2.getFilepath())) {
							if (rec.getDesc() != null && rec2.getDesc() != null
									&& rec.getDesc().equals(rec2.getDesc())) {
								// One true is added for each matching pair. For example, two
								// pictures with distinct paths and unchanged descriptions give 2
								// entries against c1 size 2, so the lists count as the same.
								booleanList.add(true);
							}
						}
					}
				}
			}
		}
		if (booleanList.size() == c1.size()) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Items of type 1 are removed from the list that is passed in, and that same list is returned;
	 * isSame passes copies.
	 */
	private List<PicItemRec> delDefaultItem(List<PicItemRec> list) {
		Iterator<PicItemRec> iter = list.iterator();
		while (iter.hasNext()) {
			PicItemRec item = iter.next();
			if (item.getType() != null && item.getType().equals("1")) {
				iter.remove();
			}
		}
		return list;
	}

	private void saveToDraft(HttpRequestParam tempParam) {
		// The extra goes on the launching intent, and result code 1 returns it to the caller.
		it.putExtra("notifydatasetchange", true);
		setResult(1, it);
		lastAlbum = getLastAlbum(null);
		sharedHelper.saveLastFolder(lastAlbum, Commstr.FOLDER_TYPE_PIC, lastAlbum.getId());
		// The request is rebuilt here without file attachments, because getReqParam(false) skips
		// attatchfiles.
		CommonDefine.save2caogaodlg(PublishPicActivity.this,
				getReqParam(false));
	}

	// 初始化views
	void initViews() {

		mlistview = (GridView) findViewById(R.id.publish_pic_list);

		malbumLayout = findViewById(R.id.album);
		publishToTV = (TextView) findViewById(R.id.tv_publish_to);

		mpb = (ProgressBar) findViewById(R.id.pb);

		// Tapping the current-album row opens AlbumsActivity, whose result is handled under
		// Flag_activity_album.
		View v = findViewById(R.id.publish_pic_lastalbum);
		v.setOnClickListener(this);
		mtvlastAlbumName = (TextView) findViewById(R.id.album_name);
		mivlastAlbumPic = (ImageView) findViewById(R.id.album_logo);

		Button btn = (Button) findViewById(R.id.album_create);
		btn.setOnClickListener(this);

		mAlbumListView = (ListView) findViewById(R.id.album_list);
		mAlbumListView.setSelector(R.drawable.hide_listview_yellow_selector);
		mAlbumList = new ArrayList<AlbumRec>();
		// The album adapter starts empty; onNetSuccess fills mAlbumList from the album list
		// response.
		madapterAlbums = new AlbumsListAdapter<AlbumRec>(this, mAlbumList, null);
		madapterAlbums.setHeadDisOption(getHeadImageOption());

		mAlbumListView.setAdapter(madapterAlbums);

		maddItem = new PicItemRec();
		maddItem.setType("1");

		// The placeholder is appended unless a draft already holds five pictures. The same
		// instance also goes into the snapshot, so both lists have the same shape, and isSame
		// strips it again in any case.
		if (!(mdraftid != null && mlistdata.size() == 5)) {
			mlistdata.add(maddItem);
			listdataFromDraft.add(maddItem);
		}

		// The adapter shares mlistdata, so every later change to the list needs
		// notifyDataSetChanged.
		madapter = new PublishPicListAdapter<PicItemRec>(this, mlistdata, null);
		mlistview.setAdapter(madapter);
		mlistview.setOnItemClickListener(this);

	}

	// 去添加中的方法
	void goaddfile() {
		final String items[] = { "相机拍摄", "手机相册" };

		new AlertDialog.Builder(this).setTitle("选择来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent();

						// Camera path: PicEdit is started with type 0 and a fresh temp file, and
						// the result is read back from TEMP_DIR.
						if (whichButton == 0) {
							intent.setClass(PublishPicActivity.this,
									PicEdit.class);
							intent.putExtra("type", Flag_activity_camera);
							TEMP_DIR = SDCardAccessor.getTempImageFileName();
							intent.putExtra("tempfile", TEMP_DIR);
							startActivityForResult(intent,
									Flag_activity_camera);
						} else {
							intent.setClass(PublishPicActivity.this,
									BucketListActivity.class);
							Bundle b = new Bundle();
							// Passes the number of pictures already chosen, which is the size
							// minus the placeholder. For example, 3 entries give 2. The
							// placeholder is always present here, because this dialog opens only
							// from a tap on it.
							intent.putExtra("added",
									mlistdata.size() - 1);
							startActivityForResult(intent,
									Flag_activity_MultiMediaSelect);

						}
					}
				}).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		int position = pos;
		PicItemRec item = mlistdata.get(position);

		// Tapping a picture opens PicEdit in type 1. Its result returns under
		// Flag_activity_adddesc and is matched by fileidentity for an edit or by position for a
		// delete.
		if (item.getType().equals("0")) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			intent.setClass(this, PicEdit.class);
			intent.putExtra("type", 1);
			intent.putExtra("path", item.getFilepath());
			intent.putExtra("desc", item.getDesc());
			intent.putExtra("fileidentity", item.getFileidentity());
			startActivityForResult(intent, Flag_activity_adddesc);
		} else if (item.getType().equals("1")) {
			// 当点击到"添加"按钮时
			if (mlistdata.size() > 5) {
				Toast.makeText(this, "最多允许上传5个文件",
						2000).show();
			} else {
				goaddfile();
			}
		}
	}

	void dlg_edit(int type, PicItemRec target) {
		mdlgtype = type;
		mdlgedit = new CustomDlg(this, R.style.popDialog);
		meditView = LayoutInflater.from(this).inflate(
				R.layout.edittext_dialog, null);
		// The target item rides on the view tag and is read back when OK is pressed in onClick.
		meditView.setTag(target);

		meditText = (EditText) meditView.findViewById(R.id.input);
		if (type == 0) {
			checkEditText(this, meditText, 30);
		} else if (type == 1) {
			meditText.setText(target.getDesc());
			checkEditText(this, meditText, 200);
			meditText.setHint("请编辑描述");
		}
		meditText.requestFocus();
		// Forces the soft keyboard open so the field can be typed into at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		imm.showSoftInput(meditText, 0);

		Button btn = (Button) meditView.findViewById(R.id.ok);
		btn.setOnClickListener(this);
		Button btn1 = (Button) meditView.findViewById(R.id.cancel);
		btn1.setOnClickListener(this);
		mdlgedit.setDisplayView(meditView, null);
		mdlgedit.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Outside draft mode folderidfromDraft is null, so equals fails and back always saves
			// a draft. In draft mode, unchanged pictures and album just close the screen.
			if (!getLastAlbum(null).getId().equals(
					folderidfromDraft)) {
				HttpRequestParam tempParam = getReqParam(false);
				saveToDraft(tempParam);
			} else {
				boolean flag = isSame(listdataFromDraft,
						mlistdata);
				if (flag) {
					finish();
				} else {
					HttpRequestParam tempParam = getReqParam(false);
					saveToDraft(tempParam);
				}
			}
			// Returning true consumes the back key, so the default handler does not also finish
			// the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.ok:
			String editstr = meditText.getText().toString();
			// Breaking out here leaves the dialog open so the text can be shortened.
			if (mdlgtype == 0 && editstr.length() > 30) {
				Toast.makeText(PublishPicActivity.this, "文件名称最多允许30个字符",
						2000).show();
				break;
			}
			if (mdlgtype == 1 && editstr.length() > 200) {
				Toast.makeText(PublishPicActivity.this, "文件描述最多允许200个字符",
						2000).show();
				break;
			}
			PicItemRec item = (PicItemRec) meditView.getTag();
			item.setDesc(editstr);
			mdlgedit.cancel();
			madapter.notifyDataSetChanged();
			// Hides the keyboard that dlg_edit forced open.
			if (imm.isActive()) {

				imm.toggleSoftInput(
						InputMethodManager.HIDE_IMPLICIT_ONLY,
						InputMethodManager.HIDE_NOT_ALWAYS);
				imm.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), 0);
			}
			break;
		case R.id.publish_pic_lastalbum:
			intent.setClass(this, AlbumsActivity.class);
			if (spaceid != null && !spaceid.equals("")) {
				intent.putExtra("spaceid", spaceid);
			}
			startActivityForResult(intent, Flag_activity_album);
			break;
		case R.id.album_create:
			Intent intentCreate = new Intent(this, PublishNewAlbumActivity.class);
			if (spaceid != null && !spaceid.equals("")) {
				intentCreate.putExtra("spaceid", spaceid);
			}
			startActivityForResult(intentCreate, Flag_activity_createalbum);

			break;
		case R.id.button_left:
			CommonDefine.save2caogaodlg(PublishPicActivity.this, getReqParam(false));
			break;

		default:
			break;
		}

	}

	private void sendNews() {
		// 发送动态

		if (mlistdata.size() == 1) {
			Toast.makeText(this, "请添加图片",
					2000).show();
			return;
		} else {
			if (getLastAlbum(null) == null) {
				Toast.makeText(this, "请选择图片册",
						0).show();
				return;
			}
			// The request is built and posted on a worker thread with attachments
			// (getReqParam(true)), while the screen reports RESULT_OK and finishes at once without
			// waiting for the upload.
			new Thread(new Runnable() {

				@Override
				public void run() {
					HttpRequestParam param = getReqParam(true);
					// 使用HTTP直接发送
					if (param != null) {
						getFeedsSender().postRequest(param, getLastAlbum(null));
					}
				}
			}).start();

			Toast.makeText(this, "正在发送...",
					2000).show();
			setResult(RESULT_OK);
			finish();
		}
	}

	void makeparam(HttpRequestParam param) {
		if (param != null) {
			// Builds the album list request, with this activity as listener so that onNetSuccess
			// receives the result. identify joins the list id and identity id with an underscore,
			// for example "12_34".
			param.task = "photo_getAlbumeList.json";
			param.ctx = this;
			param.listener = this;
			param.activitybase = this;
			param.cachetype = CacheDataCtrl.CacheType.AlbumList_Cache;
			String listid = getUserAccount().getCurSocial().getId();
			String ids = getUserAccount().getCurSocial().getIdentity().getId();
			param.identify = listid + "_" + ids;
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			requestparams.put("ids", ids);
			requestparams.put("listid", listid);
			requestparams.put("start", "0");
			if (spaceid != null && !spaceid.equals("")) {
				requestparams.put("spaceid", spaceid);
			}
			param.nodesrequest = requestparams;
		}
	}

	HttpRequestParam getReqParam(boolean isshowtoast) {
		// Returns null when only the placeholder is present. sendNews checks for null before
		// posting.
		if (mlistdata.size() == 1) {
			return null;
		} else {
			HttpRequestParam param = http.getParam();
			param.task = "publish_pic.json";
			param.ctx = this;
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			requestparams.put("ids", getUserAccount().getCurSocial()
					.getIdentity().getId());
			requestparams.put("from", "1");
			requestparams.put("listid", getUserAccount().getCurSocial().getId());
			if (spaceid != null && !spaceid.equals("")) {
				requestparams.put("spaceid", spaceid);
			}
			if (isFromSelectAlbumActivity) {
				requestparams.put("albumid", albumid);
			} else {
				// In draft mode the draft's album id is the lookup key; otherwise the stored last
				// folder is used.
				lastAlbum = getLastAlbum("draft".equals(mfrom) ? folderidfromDraft : null);
				if (lastAlbum == null) {
					requestparams.put("albumid", null);
				} else {
					requestparams.put("albumid", lastAlbum.getId());
				}
			}
			// The first entry is always a picture here, because pictures precede the placeholder
			// and size is at least 2.
			requestparams.put("content", mlistdata.get(0).getNewfilename());
			List<PicItemRec> templist = new ArrayList<PicItemRec>();
			for (PicItemRec item : mlistdata) {
				// Only picture items are copied, and their bitmaps are cleared, so the "desc" JSON
				// carries metadata only.
				if (item.getType().equals("0")) {
					PicItemRec temp = new PicItemRec();
					temp = item.copy();
					temp.setSrc(null);
					templist.add(temp);
				}
			}
			requestparams.put("desc", JSON.toJSONString(templist));

			// File attachments map fileidentity to filepath and are added only for a real send,
			// not for a draft.
			if (isshowtoast) {
				HashMap<String, Object> p = new HashMap<String, Object>();
				for (PicItemRec rec : mlistdata) {
					if (!rec.getType().equals("1")) {
						p.put(rec.getFileidentity(), rec.getFilepath());
					}
				}
				param.attatchfiles = p;
			}

			HashMap<String, String> dis = new HashMap<String, String>();
			dis.put("sendtype", "4");
			if (mdraftid != null) {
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

		// rec is filled only by the camera and code-1 branches. The shared tail adds it only when
		// tempbitmap was decoded.
		Bitmap tempbitmap = null;
		PicItemRec rec = new PicItemRec();
		rec.setType("0");
		if (requestCode == Flag_activity_camera) {
			if (resultCode == RESULT_OK) {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inSampleSize = 4;
				bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmapOptions.inInputShareable = true;

				File file = new File(TEMP_DIR);

				if (file.exists()) {
					tempbitmap = BitmapFactory.decodeFile(TEMP_DIR,
							bitmapOptions);
					if (null != tempbitmap && !tempbitmap.isRecycled()) {
						rec.setNewfilename(file.getName());
						rec.setFilepath(TEMP_DIR);
						rec.setFileidentity(TextUtil.getUniqueFileName(TEMP_DIR));
						rec.setSrc(tempbitmap);
					}
				}
				String desc = data.getStringExtra("desc");
				// An empty or missing description becomes the placeholder text "暂无描述".
				rec.setDesc(desc == null || desc.trim().equals("") ? "暂无描述" : desc);
			}
		} else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Uri imageUri = data.getData();
				String desc = data.getStringExtra("desc");
				if (imageUri != null) {
					String path = ImageUtil.getUriPathString(this, imageUri);
					tempbitmap = ImageUtil.decodeUriAsBitmap(this, imageUri, 4);
					if (desc == null || desc.trim().equals("")) {
						rec.setDesc("暂无描述");
					} else {
						rec.setDesc(desc);
					}
					if (tempbitmap != null && !tempbitmap.isRecycled()) {
						File file = new File(path);
						rec.setNewfilename(file.getName());
						rec.setFilepath(path);
						rec.setFileidentity(TextUtil.getUniqueFileName(path));
						rec.setSrc(tempbitmap);
					}
				}
			}
		} else if (requestCode == Flag_activity_MultiMediaSelect) {
			if (resultCode == RESULT_OK) {
				// Each selected image is decoded and inserted before the last entry, which is the
				// placeholder. Images that fail to decode are skipped, so every inserted item has
				// type "0".
				List<Images> imageList = (List<Images>) data
						.getSerializableExtra("imagelist");
				for (Images image : imageList) {
					PicItemRec r = new PicItemRec();
					tempbitmap = null;
					String path = image.get_data();
					// The same "desc" extra is read for every image in the batch.
					String desc = data.getStringExtra("desc");
					if (path != null) {// 当选择的是图库
						tempbitmap = ImageUtil
								.decodeBitmapFromPath(path, 4);
						if (desc == null || desc.trim().equals("")) {
							r.setDesc("暂无描述");
						} else {
							r.setDesc(desc);
						}
						if (tempbitmap != null && !tempbitmap.isRecycled()) {
							File file = new File(path);
							r.setNewfilename(file.getName());
							r.setFilepath(path);
							r.setFileidentity(TextUtil
									.getUniqueFileName(path));
							r.setSrc(tempbitmap);
							r.setType("0");
						}
					}
					if (tempbitmap != null && !tempbitmap.isRecycled()) {
						mlistdata.add(mlistdata.size() - 1, r);
					}
					// At six entries (five pictures plus the placeholder) the placeholder is
					// removed. For example, four pictures plus the placeholder plus one new
					// picture gives 6, leaving five pictures.
					if (mlistdata.size() >= 6) {
						for (Iterator<PicItemRec> iter = mlistdata.iterator(); iter
								.hasNext();) {
							PicItemRec temp = iter.next();
							if (temp.getType().equals("1")) {
								iter.remove();
								break;
							}
						}
					}
				}
				madapter.notifyDataSetChanged();
				// Returns early, so the shared tail with rec does not run for this batch.
				return;
			}

		} else if (requestCode == Flag_activity_adddesc) {
			if (resultCode == RESULT_OK) {
				boolean delete = data.getBooleanExtra("delete", false);
				if (!delete) {
					String desc = data.getStringExtra("desc");
					String path = data.getStringExtra("path");
					String fileidentity = data.getStringExtra("fileidentity");
					for (PicItemRec g : mlistdata) {
						// Edits are matched by fileidentity, and the thumbnail is decoded again
						// from the returned path in case PicEdit changed the image.
						if (g.getFileidentity().equals(fileidentity)) {
							g.setDesc(desc);
							Bitmap src = ImageUtil.decodeBitmapFromPath(path, 4);
							if (src != null && !src.isRecycled()) {
								g.setSrc(src);
							}
							break;
						}
					}
				} else {
					int position = data.getIntExtra("position", 0);

					// Deletion goes by the position sent to PicEdit. The placeholder comes back
					// when four or more entries remain; for example, five pictures minus one gives
					// 4 entries, and the placeholder makes 5.
					mlistdata.remove(position);
					if (mlistdata.size() >= 4) {
						if (!mlistdata.contains(maddItem)) {
							mlistdata.add(mlistdata.size(), maddItem);
						}
					}
				}
				madapter.notifyDataSetChanged();
			}

		} else if (requestCode == Flag_activity_createalbum) {
			if (resultCode == RESULT_OK) {
				AlbumRec created = (AlbumRec) data.getSerializableExtra("newalbum");
				// The new album is stored as the last folder, so getLastAlbum and onResume pick it
				// up.
				sharedHelper.saveLastFolder(created, Commstr.FOLDER_TYPE_PIC, null);
				// The new album is the chosen one, over an album picked before.
				isFromSelectAlbumActivity = false;
			}
		} else if (requestCode == Flag_activity_album) {
			if (resultCode == RESULT_OK) {
				// The picked album is kept in albumid, albumname and albumurl for getReqParam.
				// Setting mfrom to "albumlist" leaves draft mode, so the title back button and
				// getReqParam no longer use folderidfromDraft.
				isFromSelectAlbumActivity = true;
				albumid = data.getStringExtra("albumid");
				albumname = data.getStringExtra("ablumname");
				albumurl = data.getStringExtra("albumurl");
				lastAlbum = new AlbumRec();
				lastAlbum.setId(albumid);
				lastAlbum.setName(albumname);
				lastAlbum.setCoverphotopath(albumurl);
				mfrom = "albumlist";
			}
		}
		// Single-picture results from the camera or code 1 are inserted just before the
		// placeholder.
		if (tempbitmap != null) {
			mlistdata.add(mlistdata.size() - 1, rec);
			madapter.notifyDataSetChanged();
		}
		// Drops the placeholder once five pictures are present, as the multi-select branch does.
		if (mlistdata.size() >= 6) {
			for (Iterator<PicItemRec> iter = mlistdata.iterator(); iter
					.hasNext();) {
				PicItemRec temp = iter.next();
				if (temp.getType().equals("1")) {
					iter.remove();
					break;
				}
			}
		}
		madapter.notifyDataSetChanged();
	}

	/** 释放大图Bitmap内存空间 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePic();
	}

	/**
	 * Recycles every thumbnail held by the list. After this the items can no longer be drawn.
	 */
	void releasePic() {
		Bitmap b;
		for (PicItemRec rec : mlistdata) {
			b = rec.getSrc();
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}

	@Override
	public void onNetSuccess(final HttpRequestParam param) {
		mpb.setVisibility(View.GONE);
		if (param.task.equals("photo_getAlbumeList.json")) {
			// The response's "list" field is parsed into albums, which replace the current list
			// contents before the stored last album is shown.
			List<AlbumRec> templist = JSON.parseArray(
					((JSONObject) JSON.parse(param.jsonstr)).getString("list"),
					AlbumRec.class);
			mAlbumList.clear();
			mAlbumList.addAll(templist);
			madapterAlbums.notifyDataSetChanged();
			displayLastAlbum(getLastAlbum(null));

		}
	}

	@Override
	public void onNetError(HttpRequestParam param) {
		// Shows the server or network message from rstmsg and hides the progress bar.
		Toast.makeText(this, param.rstmsg, 2000)
				.show();
		mpb.setVisibility(View.GONE);
	}

	void displayLastAlbum(AlbumRec item) {
		// A null album leaves the album row unchanged.
		if (item != null) {
			publishToTV.setText("上传到:");
			mtvlastAlbumName.setText(item.getName() + " ");
			imageLoader.displayImage(item.getCoverphotopath(),
					mivlastAlbumPic, getDefaultAlbumImageOption(),
					new ImageLoadingListener_Local(this, mivlastAlbumPic));
		}
	}


	AlbumRec getLastAlbum(String folderid) {
		// folderid is passed straight through. Callers pass null for the stored last folder, or
		// the draft's album id in draft mode.
		return (AlbumRec) sharedHelper
				.getLastFolder(Commstr.FOLDER_TYPE_PIC, folderid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		listid = getUserAccount().getCurSocial().getId();

		// onActivityResult runs before onResume, so lastAlbum is read again from preferences here.
		// An album picked in AlbumsActivity stays available in albumid for getReqParam.
		if (mfrom != null && mfrom.equals("draft")) {
			lastAlbum = (AlbumRec) sharedHelper.getLastFolder(Commstr.FOLDER_TYPE_PIC,
					folderidfromDraft);
		} else {
			lastAlbum = (AlbumRec) sharedHelper.getLastFolder(Commstr.FOLDER_TYPE_PIC, null);
		}

		// After an explicit album pick, this step skips setting the name text from the stored
		// album.
		if (!isFromSelectAlbumActivity) {
			if (lastAlbum != null) {
				String lastAlbumName = lastAlbum.getName();
				if (lastAlbumName != null) {
					publishToTV.setText("上传到:");
					mtvlastAlbumName.setText(lastAlbumName);
				}
			}
		}
		displayLastAlbum(lastAlbum);
	}

}
