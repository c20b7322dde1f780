/*
 * Shows one private-message conversation between the current social identity and one other user,
 * who is identified by intent extras. On creation it shows the cached reply read by readCache and
 * then asks the server for the newest messages. Both replies go through processData, which merges
 * rows by privateletterid, sorts them by creation time and writes them to the local database.
 * Sending adds a row at once, tagged with the next localid, then posts the request from a
 * background thread. onNetSuccess picks its branch by param.task to update that row, the database
 * and the caches. Pictures come back through PicEditForOnePic into imgDir and show as an ImageSpan
 * at the start of the text box; files from MyFileManager wait in mdRec until requestSendMsg
 * attaches and clears them.
 */
package com.pelmedex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.adapter.TalkDetailListAdapter;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.Member;
import com.pelmedex.database.MsgDetailListRst;
import com.pelmedex.database.MsgDetailRec;
import com.pelmedex.database.MsgPairRec;
import com.pelmedex.database.SDCardAccessor;
import com.pelmedex.database.UserAccount;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.fileselect.MyFileManager;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.DensityUtil;
import com.pelmedex.util.Face;
import com.pelmedex.util.ImageUtil;
import com.pelmedex.util.MsgSender;
import com.pelmedex.util.TextUtil;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TalkDetail_Activity extends ActivityBase implements View.OnClickListener,HttpHelperWraper.OnNetListener,MsgCenter.OnMsgListener
{
	/**
	 * Shared by every instance of this screen. Each outgoing message takes the next value, and the
	 * send reply sends it back so the matching row can be updated. Loaded rows keep 0.
	 */
	static int localid = 1;
	/**
	 * Message type posted through MsgCenter when the screen is opened with from "member_activity",
	 * after saveContact may have stored this user as a contact.
	 */
	private final String TYPE_RECENTLY_CONTACT_CHANGED = "msg_latest_contact_change";
	PullRefreshHitMoreListView mlistview;
	EditText metSendmsg;
	private PublicTopView pTopView;
	TalkDetailListAdapter<MsgDetailRec> madapter;
	/**
	 * Paging arguments for requestDetailList; count defaults to 20 messages per request.
	 */
	int start,count = 20;
	/**
	 * Set once setBitmap has put a first picture thumbnail into the text box.
	 */
	boolean mbhaveimagespan;
	boolean misSaveInit;
	int mcurlist;
	/**
	 * Its list is the one the adapter shows: processData merges into it, sendClick appends to it,
	 * and the delete replies remove from it.
	 */
	public MsgDetailListRst mlist = new MsgDetailListRst();
	/**
	 * Temporary picture path chosen before PicEditForOnePic starts; onActivityResult reads the
	 * picture back from it, and sendClick sends it as the row's file path.
	 */
	private String imgDir;
	/**
	 * Last reduced picture from the camera or gallery; sendClick attaches it when the text starts
	 * with an ImageSpan, and onDestroy recycles it.
	 */
	private Bitmap bitmap;
	DisplayMetrics mdisplayMetrics;
	String name;
	String userhead;
	String userhead150;
	String userid;
	/**
	 * The other party, taken from the "member" extra or built from the name, userhead and userid
	 * extras; the adapter and sent pair records use it.
	 */
	Member mtargetUser;
	Timer mtimer;
	/**
	 * Pending file attachment: request code 3 fills it, and requestSendMsg reads it and then
	 * clears its fields.
	 */
	private MsgDetailRec mdRec;
	int mtask;// 0 表示只查看，1表示发送
	/**
	 * Cached JSON of the last list reply, loaded by readCache and shown before the network reply
	 * arrives.
	 */
	private String cacheJsonString;
	/**
	 * Time stamp of that cached data, sent to the server as "oldtime".
	 */
	private long oldTime;
	private LinearLayout bottomView;
	private View addContentLayout;
	private PopupWindow popwindow;
	private int[] imageIds = new int[87];
	/**
	 * True from onCreate until onDestroy; onMsg uses it to skip refreshes once the screen is gone.
	 */
	private boolean isCurrentPageShowing = false;

	public boolean isCurrentPageShowing() {
		return isCurrentPageShowing;
	}

	public void setCurrentPageShowing(boolean isCurrentPageShowing) {
		this.isCurrentPageShowing = isCurrentPageShowing;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {// 相机拍摄照片
			if (resultCode == RESULT_OK) {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// 取得指定的图片路径
				File file = new File(imgDir);
				if (file.exists()) {
					// A factor of 2 halves each side, so a 4000x3000 photo decodes to 2000x1500, a
					// quarter of the pixels.
					bitmapOptions.inSampleSize = 2; // 图片的缩放倍数
					// 将图片缓冲到内存，decodeFile是生成一个通过SD卡上图片路径名保存图片的Bitmap对象
					bitmap = BitmapFactory.decodeFile(imgDir, bitmapOptions);
					FileOutputStream f = null;
					try {
						// The reduced copy overwrites imgDir, so the later upload reads the
						// smaller file; PNG is lossless, so the quality value 70 has no effect.
						f = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 70, f);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						closeStream(f);
					}
					// The thumbnail is only placed after the stream is closed, so the file on disk
					// is complete before a send can start.
					setBitmap(bitmap);
				}
			}
		} else if (requestCode == 1) {// 本地图片库取得照片
			if (resultCode == RESULT_OK) {
				// The returned Uri is only checked for null; the picture itself is read from
				// imgDir.
				Uri imageUri = data.getData();
				if (imageUri != null) {
					// PicEditForOnePic wrote the rotated picture to imgDir; its reduced copy
					// overwrites that file, which is the path sendClick later attaches.
					bitmap = ImageUtil.decodeUriAsBitmap(this, Uri.fromFile(new File(imgDir)), 2);
					FileOutputStream f = null;
					try {
						long time = System.currentTimeMillis();
						f = new FileOutputStream(new File(
								imgDir));
						// JPEG at quality 60 replaces the file written by the editor.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 60, f);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						closeStream(f);
					}
				}
				setBitmap(bitmap); 
			}
		} 
		// The file path and display name come back in the "file" and "name" extras.
		if (requestCode == 3) {// 选择文件
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String path = bundle.getString("file");
						// File.length() returns 0 for a path that does not exist, so such a path
						// passes the size check below.
						File file = new File(path);
						// Sizes above 10 MiB are refused.
						if (file.length() > 10L * 1024 * 1024) {
							Toast.makeText(this, "单个文件大小不能超过10M,请重新选择", 2000)
									.show();
						} else {
							String name = bundle.getString("name");
							String icon = bundle.getString("");
							// A fresh record holds the file; its unique fileidentity becomes the
							// key under which requestSendMsg attaches the path.
							mdRec = new MsgDetailRec();
							mdRec.setFilename(name);
							mdRec.setFilepath(path);
							mdRec.setFileidentity(TextUtil
									.getUniqueFileName(name));
							// The placeholder text makes sendClick accept the send, because it
							// refuses empty text; requestSendMsg then sends empty content, since
							// mdRec has a filename.
							metSendmsg.setText("1." + name);
							sendClick();
						}
					}
				}
			}
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleared first, so onMsg ignores any broadcast that arrives while the screen is being
		// torn down.
		setCurrentPageShowing(false);

		String tempImgDir = SDCardAccessor.getImageCachePath();
		if (tempImgDir != null) {
			del(tempImgDir);
		}
		if (mtimer != null) {
			mtimer.cancel();
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	/**
	 * Close errors are printed and swallowed so that the caller's flow goes on.
	 */
	private void closeStream(FileOutputStream f) {
		if (f != null) {
			try {
				f.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Recursive delete: each child of a non-empty directory is deleted, and subdirectories are
	 * emptied first by recursion. The directory itself is removed only when it was already empty
	 * on entry. Regular files and missing paths are left alone.
	 */
	private void del(String filepath) {
		File f = new File(filepath);// 定义文件路径
		if (f.exists() && f.isDirectory()) {// 判断是文件还是目录
			if (f.listFiles().length == 0) {// 若目录下没有文件则直接删除
				f.delete();
			} else {// 若有则把文件放进数组，并判断是否有下一级目录
				File delFile[] = f.listFiles();
				int i = f.listFiles().length;
				for (int j = 0; j < i; j++) {
					if (delFile[j].isDirectory()) {
						del(delFile[j].getAbsolutePath());// 递归调用del方法并取得子目录路径
					}
					delFile[j].delete();// 删除文件
				}
			}
		}
	}
	/**
	 * Stores the other party as a contact in the local database, using the "member" extra or a
	 * Member built from the name, userhead and userid extras with the current social list id.
	 */
	void saveContact()
	{
		GlobalVar globalVar = (GlobalVar)getApplication();
		Member m = null;
		Intent it = getIntent();
		if (it != null) {
			m = (Member)(it.getSerializableExtra("member"));
		}
		if (m == null) {
			m = new Member();
			m.setName(name);
			m.setUserhead(userhead);
			m.setUserhead150(userhead150);
			m.setListid(globalVar.useraccount.getCurSocial().getId());
			m.setId(userid);
		}
		String ids =  getUserAccount().getCurSocial().getIds();
		// Insertion is skipped when getIds() is null or equals the member's id.
		if (ids != null && !ids.equals(m.getId())) {
			globalVar.g_dbctrl.insertContact(m);
		}
	
	}
	private String getTempDir() {
	 return SDCardAccessor.getTempImageFileName();	
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talkdetail);
		setCurrentPageShowing(true);
		List<String> types = new ArrayList<String>();
		types.add("update_unread_count");
		// Only "update_unread_count" broadcasts reach onMsg.
		MsgSender.setOnMsgListener(this, types);

		initTitle(R.drawable.ico_back, R.drawable.delete, null, null, this,
				this, null);
		pTopView = (PublicTopView) findViewById(R.id.head);
		Intent it = getIntent();
		String from = it.getStringExtra("from");
		this.name = it.getStringExtra("name");
		this.userhead = it.getStringExtra("userhead");
		this.userhead150 = it.getStringExtra("userhead150");
		this.userid = it.getStringExtra("userid");
		mdisplayMetrics = this.getResources().getDisplayMetrics();
		// Runs after name, userhead, userhead150 and userid are read, because it builds a Member
		// from them when no "member" extra exists.
		saveContact();
		TextView title = pTopView.getTitleText();
		title.setOnClickListener(this);
		title.setText(it.getStringExtra("name"));
		mlistview = (PullRefreshHitMoreListView) findViewById(R.id.talkdetail_list);
		// Row long-presses open the delete/copy menu built in onCreateContextMenu.
		registerForContextMenu(mlistview);
		Button btn = (Button) findViewById(R.id.talkdetail_send);
		btn.setOnClickListener(this);
		Button btn1 = (Button) findViewById(R.id.talkdetail_face);
		btn1.setOnClickListener(this);
		Button btn2 = (Button) findViewById(R.id.talkdetail_add);
		btn2.setOnClickListener(this);
		bottomView = (LinearLayout) findViewById(R.id.talkdetail_bottom_ll);
		mdRec = new MsgDetailRec();
		String myids = this.getUserAccount().getCurSocial().getIdentity().getId();
		metSendmsg = (EditText) findViewById(R.id.talkdetail_msg);
		// The adapter gets the same list object as mlist, so later changes to mlist show after
		// notifyDataSetChanged.
		madapter = new TalkDetailListAdapter<MsgDetailRec>(this,mlist.getList(), null, this.getUserAccount());
		madapter.setHeadDisOption(this.getHeadImageOption());
		madapter.setPicDisOption(this.getPicImageOption());
		if (it != null) {
			mtargetUser = (Member)(it.getSerializableExtra("member"));
		}
		if (mtargetUser == null) {		
			mtargetUser = new Member();
			mtargetUser.setId(this.userid);
			mtargetUser.setName(this.name);
			mtargetUser.setUserhead(this.userhead);
			mtargetUser.setUserhead150(this.userhead150);
		}
		
		madapter.setTargetuser(mtargetUser);
		mlistview.setAdapter(madapter);
		mlistview.onFooterHide();
		mlistview.setSelection(mlist.getList().size() - 1);
		String task = it.getStringExtra("task");
		// "send" sets mtask to 1 and "view" sets it to 0; any other value leaves mtask unchanged.
		if (task != null) {
			if (task.equals("send")) {
				mtask = 1;
			} else if (task.equals("view")) {
				mtask = 0;
			}
		}
		readCache();
		this.processData(cacheJsonString);
		// The server is asked even when cached data was shown; processData matches rows by
		// privateletterid, so the reply replaces the cached rows rather than duplicating them.
		this.requestDetailList(start, count, true);
		if (from != null && from.equals("member_activity")) {
			MsgCenter msgCenter = MsgCenter.getInstance();
			MsgCenter.MsgData data = msgCenter.getMsgInstance();
			data.setType(TYPE_RECENTLY_CONTACT_CHANGED);
			msgCenter.postMsg(data);
		}
	}
	private void readCache() {
		// The cache key is listid_ids_userid; with listid "7", ids "12" and userid "34" it is
		// "7_12_34". makeparam and the clearCache calls in onNetSuccess build the same key.
		UserAccount user = this.getUserAccount();
		String ids = user.getCurSocial().getIdentity().getId();
		String listid = user.getCurSocial().getId();
		String identify = listid + "_" + ids + "_" + userid;
		CacheDataCtrl cacheDataCtrl = this.getPelmeDexDBCtrl()
				.getCacheDataCtrl();
		oldTime = cacheDataCtrl
				.getCacheTime(CacheDataCtrl.CacheType.MsgTalkDetail_Cache, identify);
		this.cacheJsonString = cacheDataCtrl.getCacheData(CacheDataCtrl.CacheType.MsgTalkDetail_Cache, identify);

	}
	private void requestDetailList(int pstart, int pcount, boolean isshowprocessing) {
		// The request runs asynchronously; its reply arrives in onNetSuccess under task
		// pl_getNewestMsgTalkList.json, or in onNetError.
		HttpHelperWraper http = new HttpHelperWraper();
		 HttpHelperWraper.HttpRequestParam param = http.getParam();
		 makeparam(param, pstart, pcount);
		 http.AsyncTask(param);
		 if (isshowprocessing) {
			 showLoading();
		 }
	}
	
	void makeparam(HttpHelperWraper.HttpRequestParam param, int pstart, int pcount) {
		// identify and cachetype let HttpHelperWraper store the reply under the same key readCache
		// reads. The numeric arguments are sent as strings.
		param.task = "pl_getNewestMsgTalkList.json";
		 param.ctx = this;
		 param.listener = this;
		 param.activitybase = this;
		 UserAccount user = this.getUserAccount();
		 String ids = user.getCurSocial().getIdentity().getId();
		 String listid = user.getCurSocial().getId();
		 param.identify = listid + "_" + ids + "_" + this.userid;
		 param.cachetype = CacheDataCtrl.CacheType.MsgTalkDetail_Cache;
		 param.expiretime = 0;
		 HashMap<String, Object> requestparams = new HashMap<String, Object>();
		 requestparams.put("ids", ids);
		 requestparams.put("tids", this.userid);
		 requestparams.put("start", String.valueOf(pstart));
		 requestparams.put("count", String.valueOf(pcount));
		 requestparams.put("oldtime", String.valueOf(oldTime));
		 param.nodesrequest = requestparams;
	}
	@Override
	public void onClick(View v)
	{
		Intent it = null;
		it = new Intent(this, PicEditForOnePic.class);
		switch (v.getId()) {
			case R.id.camera: {
				// imgDir must be set before launch, because onActivityResult reads the edited
				// picture back from this path; type 0 asks for the camera and type 1 for the
				// gallery.
				imgDir = new String(getTempDir());
				it.putExtra("type", 0);
				it.putExtra("tempfile", imgDir);
				startActivityForResult(it, 0);
				if (popwindow != null && popwindow.isShowing()) {
					popwindow.dismiss();
				}
				;
			}
			break;
			case R.id.pic: {
				imgDir = new String(getTempDir());
				it.putExtra("type", 1);
				it.putExtra("tempfile", imgDir);
				startActivityForResult(it, 1);
				if (popwindow != null && popwindow.isShowing()) {
					popwindow.dismiss();
				}
				;
	
			}
			break;
			case R.id.file: {
				goaddfile();
				if (popwindow != null && popwindow.isShowing()) {
					popwindow.dismiss();
				}
				;
			}
			break;	
			case R.id.public_button_left: {
				 // Hides the keyboard, returns RESULT_OK to the caller and closes the screen.
				 InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				 inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						       InputMethodManager.HIDE_NOT_ALWAYS);
				setResult(RESULT_OK);
				finish();
	
			}
			break;
			case R.id.public_button_right: {
				deleteAllMsg();
			}
			break;
			case R.id.talkdetail_send: {
				sendClick();
			}
			break;
			case R.id.talkdetail_face: {
				showBiaoqing();
			}
			break;	
			case R.id.talkdetail_add: {
				// The add button toggles the popup with the camera, picture and file choices.
				if (popwindow != null && popwindow.isShowing()) {
					popwindow.dismiss();
				}
				else {
					showPopupwindow();
				}
				;			
			}
			break;		
		}
	}
	/**
	 * 从相册选取图片
	 */
	protected void doPickPhotoFromGallery() {
		 // Opens an image picker through ACTION_GET_CONTENT with request code 2; if no app can
		 // handle it, a toast is shown instead of a crash.
		 try {
			  // Launch picker to choose photo
			  final Intent intent = getPhotoPickIntent();
			  startActivityForResult(intent, 2);
		 } catch (ActivityNotFoundException e) {
			  Toast.makeText(this, "未能找到照片", Toast.LENGTH_LONG).show();
		 }
	}
	
	private Intent getPhotoPickIntent() {
		 Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		 intent.setType("image/*");
		 intent.putExtra("outputX", 277);
		 intent.putExtra("outputY", 373);
		 return intent;
	}
	@Override
	public boolean  dispatchTouchEvent (MotionEvent event) {
		// Any touch on the screen closes the popup; the event still goes on to normal dispatch.
		if (popwindow != null && popwindow.isShowing()) {
			popwindow.dismiss();
		};
		return super.dispatchTouchEvent(event);
	}
	
	void goaddfile() {
		// selecttype 1 is passed to the file manager; its result comes back under request code 3.
		Intent it = new Intent(this, MyFileManager.class);
		it.putExtra("selecttype", 1);
		startActivityForResult(it, 3);
	}

	void deleteAllMsg() {
		// Asks for confirmation; only the left button sends the delete-conversation request.
		final CustomDlg dlg = new CustomDlg(this, R.style.popDialog);
		dlg.setDisplayView(null, "删除该条私信所有内容", "确定", "取消");
		dlg.setLBtnListner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestDeletePairList();
				dlg.cancel();
			}
		});

		dlg.setRBtnListner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		dlg.show();
	}
	private void requestDeletePairList() {
		// Its reply is handled in the pl_deleteMsgUser.json branch, which clears the list, the
		// local letters and both caches.
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		param.task = "pl_deleteMsgUser.json";
		param.ctx = this;
		param.listener = this;
		UserAccount user = this.getUserAccount();
		HashMap<String, Object> requestparams =  new HashMap<String, Object>();
		requestparams.put("ids",user.getCurSocial().getIdentity().getId());
		requestparams.put("rids", userid);
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		showLoading();

	}
	/**
	 * 发送按钮被单击 
	 */
	void sendClick() {
		// Empty text is refused. Otherwise a row with sendstatus 1 and the next localid is shown
		// at once, and the request runs on a new thread; the reply finds the row again by that
		// localid.
		String msg = metSendmsg.getText().toString();
		if (msg.length() == 0) {
			Toast.makeText(this, "请输入内容", 2000).show();
		} else { //发送消息
			final MsgDetailRec mrc = new MsgDetailRec();
			mrc.setContent(metSendmsg.getText().toString());
			mrc.setCreateTime(System.currentTimeMillis());
			mrc.setIshaveattatchfile(0);
			mrc.setFromids(this.getUserAccount().getCurSocial().getIdentity().getId());
			mrc.setToids(this.userid);
			final int id = localid++;
			mrc.setLocalid(id);
			mrc.setSendstatus(1);	
			 Bitmap bitmap = null;
			 // An ImageSpan at the first character means setBitmap put a thumbnail there. The
			 // picture is then attached and the three-space placeholder is cut off, so "   hi" is
			 // sent as "hi".
			 ImageSpan[] imgspans = metSendmsg.getText().getSpans(0, 1, ImageSpan.class);
			 if (imgspans != null && imgspans.length > 0) {
				 bitmap = this.bitmap;
				 mrc.setFilepath(imgDir);
				 // The list row shows the reduced copy from getSmallBitmap, while the full held
				 // picture goes to the upload.
				 mrc.setBitmap(getSmallBitmap(bitmap));
				 msg = msg.substring(3);
			 }
			 mlist.getList().add(mrc);
			 madapter.updateList(mlist.getList());
			 madapter.notifyDataSetChanged();
			 // The 200 ms delay lets the list lay out the new row before scrolling to it.
			 mlistview.postDelayed(new Runnable() {				
							@Override
							public void run() {
								mlistview.setSelection(mlist.getList().size() - 1);
						}
			 }, 200);
			 // 清空edittext 内容
			 metSendmsg.setText("");
			 final Bitmap tempbitmap = bitmap;
			 final String tmsg = msg;
			 // requestSendMsg runs off the UI thread, and it reads and clears mdRec there.
			 new Thread(new Runnable() {			
				@Override
				public void run() {
					requestSendMsg(id, tmsg, tempbitmap);
				}
			}).start();
		 showLoading();
		}
	}
	protected void showBiaoqing() {
		// The listener sits in a static field of Face. It inserts the chosen face name at the
		// cursor and moves the cursor past it: cursor 2 with a four-character name ends at 6.
		Face.lis = new Face.OnFaceSelectListener() {
	
			@Override
			public void onSelected(String facename) {
				int index = metSendmsg.getSelectionStart();
				metSendmsg.getText().insert(index, facename);
				metSendmsg.setSelection(facename.length() + index);
			}
		};
		Face.showDialog(this);
	}
	
	/**
	 * A single helper instance is shared by every send, while the other requests create a new one
	 * per call.
	 */
	private HttpHelperWraper http = new HttpHelperWraper();
	void requestSendMsg(int localid, String msg, Bitmap bitmap) {
		// Builds the pl_sendMsg.json request. The localid goes out as a string and comes back in
		// onNetSuccess through param.nodesrequest.
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		param.task = "pl_sendMsg.json";// 发送私信
		 param.ctx = this;
		 param.listener = this;
		 UserAccount user = this.getUserAccount();
		 
		 HashMap<String, Object> requestparams = new HashMap<String, Object>();
		 requestparams.put("fromids", user.getCurSocial().getIdentity().getId());
		 requestparams.put("toids", this.userid);
		 requestparams.put("listid", user.getCurSocial().getId());
		 // With a pending file the text content is sent empty, because the text is then only the
		 // "1." + name placeholder.
		 if (mdRec.getFilename() != null) {
			 requestparams.put("content", "");
		 } else {
			 requestparams.put("content", msg);
		 }
		 requestparams.put("localid", String.valueOf(localid));
		 requestparams.put("from", "1");
		 param.attatchfiles = new HashMap<String, Object>();;
		//文件参数处理
		 if (bitmap != null) {
			 ByteArrayOutputStream bos = new ByteArrayOutputStream();		
			 bos = ImageUtil.comp(bitmap, mdisplayMetrics.widthPixels, mdisplayMetrics.heightPixels);
			 param.attatchfiles.put("myfiles",bos );	 
		 }
		 if (mdRec.getFilepath() != null) {
			 
			 // desc carries only the file's identity and name as JSON, and the file path itself is
			 // attached under that identity.
			 MsgDetailRec mdlRec = new MsgDetailRec();
			 mdlRec.setFileidentity(mdRec.getFileidentity());
			 mdlRec.setFilename(mdRec.getFilename());
			 requestparams.put("desc", JSON.toJSONString(mdlRec));
			
			 param.attatchfiles.put(mdRec.getFileidentity(),  mdRec.getFilepath());
			 // 清空已发送的文件信息，后续的文字消息不再带附件
			 mdRec.setFileidentity(null);
			 mdRec.setFilename(null);
			 mdRec.setFilepath(null);
		 }
		 param.nodesrequest = requestparams;
		 http.AsyncTask(param);
	 
	}
	
	private void processData(String cacheJsonString) {
		// The pull-refresh indicator always stops, but the loading view is only removed when there
		// is data to show.
		mlistview.onPullRefreshEnd();
		if (cacheJsonString != null) {
			MsgDetailListRst templist = JSON
					.parseObject(cacheJsonString, MsgDetailListRst.class);
			// Merges first and sorts afterwards, because appended rows are added at the end in
			// reply order.
			addlistRst(templist);
			// 排序 升序
			Collections.sort(mlist.getList(), new Sort_Msg());
			madapter.updateList(mlist.getList());
			madapter.notifyDataSetChanged();
			// toids are filled before the rows are saved, so the stored rows carry both ends of
			// each message.
			addtoids(templist.getList());
			getPelmeDexDBCtrl().insertTalkMsgDetailsData(templist.getList());
			// Opening the conversation marks this user's messages as read in the local database.
			getPelmeDexDBCtrl().clearUnReadTalkMsgDetailsData(this.userid);
			// A one-shot timer: after 400 ms it refreshes and scrolls to the last row on the UI
			// thread, then cancels itself so its thread ends.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							madapter.notifyDataSetChanged();
						 	mlistview.setSelection(mlist.getList().size() - 1);
						}
					});
					timer.cancel();
				}
			}, 400);
			removeLoading();
		}
	}
	
	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param)
	{
		HttpHelperWraper http = new HttpHelperWraper();
		 UserAccount user = this.getUserAccount();
		 String ids = user.getCurSocial().getIdentity().getId();
		 String listid = user.getCurSocial().getId();
		 
		 if (param.task.equals("pl_sendMsg.json")) {
			 Toast.makeText(this, "发送成功", 2000).show();
			 // The server's letterid is stored on the row whose localid matches; dr is null when
			 // no row has that localid, and then nothing is saved.
			 JSONObject jsobj = JSON.parseObject(param.jsonstr);
			 String letterid = jsobj.getString("letterid");
			 int lid = Integer.valueOf((String)param.nodesrequest.get("localid"));
			 madapter.setStatus(lid, letterid); 
			 MsgDetailRec dr = madapter.getMsgDetailRec(lid);
			 if (dr != null) {
				 getPelmeDexDBCtrl().insertTalkMsgDetailData(dr);
				 // The pair record makes the message just sent the conversation's latest message
				 // in the local pair table.
				 MsgPairRec pair = new MsgPairRec();
				 pair.setIdentity(mtargetUser);
				 pair.setLastmsg(dr);
				 List<MsgPairRec> listpair = new ArrayList<MsgPairRec>();
				 listpair.add(pair);
				 getPelmeDexDBCtrl().insertTalkPairsData(listpair);
			 }
			 // The cached list for this conversation lacks the new message, so it is dropped.
			 http.clearCache(this, CacheDataCtrl.CacheType.MsgTalkDetail_Cache, listid + "_" + ids + "_" + this.userid);	 
		 } else if (param.task.equals("pl_getNewestMsgTalkList.json")) {
			 processData(param.jsonstr);
		 } else if (param.task.equals("pl_deleteMsg.json")) {
			 // The row is matched by its privateletterid, as rows may have moved since the request.
			 Object delid = param.nodesrequest.get("privateletterid");
			 for (int i = 0; i < mlist.getList().size(); i++) {
				 if (delid != null && delid.equals(mlist.getList().get(i).getPrivateletterid())) {
					 mlist.getList().remove(i);
					 break;
				 }
			 }
			 madapter.updateList(mlist.getList());
			 mlistview.setSelection(mlist.getList().size() - 1);
			 madapter.notifyDataSetChanged();
			 Toast.makeText(this, "删除成功", 2000).show();
			 http.clearCache(this, CacheDataCtrl.CacheType.MsgTalkDetail_Cache, listid + "_" + ids + "_" + this.userid);
		 } else if (param.task.equals("pl_deleteMsgUser.json")) {
			    // Deleting the whole conversation clears the rows, the stored letters, the pair
			    // list cache (listid_ids) and this conversation's cache.
			    mlist.getList().clear();
				madapter.updateList(mlist.getList());
				madapter.notifyDataSetChanged();
				Toast.makeText(this, "删除成功", 2000).show();
				//清除数据库缓存
				getPelmeDexDBCtrl().deletePairLetters(this.getUserAccount().getCurSocial().getIdentity().getId(), this.userid);
				http.clearCache(this, CacheDataCtrl.CacheType.MsgTalkPair_Cache, listid + "_" + ids );
				http.clearCache(this, CacheDataCtrl.CacheType.MsgTalkDetail_Cache, listid + "_" + ids + "_" + this.userid);
		 }
		 removeLoading();
	}
	
	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param)
	{
		removeLoading();
		mlistview.onPullRefreshEnd();

	}
	/**
	 * Sets toids to the other end of each message: the other user for the current identity's own
	 * messages, and the current identity for received ones.
	 */
	void addtoids(List<MsgDetailRec> details) {
		String myids = this.getUserAccount().getCurSocial().getIdentity().getId();
		for (MsgDetailRec rec: details) {
			if (rec.getFromids().equals(myids)) {
				rec.setToids(this.userid);
			} else {
				rec.setToids(myids);
			}
		}
	}
	
	/**
	 * Merge by privateletterid: a matching existing row copies the new values, and an unmatched
	 * row is appended. With existing [a, b] and incoming [b, c], b is updated and c appended,
	 * giving [a, b, c]. count is read once, so rows appended here are not compared with later rows
	 * of the same batch.
	 */
	void addlistRst(MsgDetailListRst templist) {
		int count = mlist.getList().size();
		for (MsgDetailRec recrst : templist.getList()) {
			boolean bisfound = false;
			for (int i = 0; i < count; i++) {
				List<MsgDetailRec> list = mlist.getList();
				if (list == null || list.size() == 0) {
					// Existing rows without privateletterid are skipped when matching.
					return;
				}
				String	msgDetailRec= list.get(i)
						.getPrivateletterid();
				if (msgDetailRec==null) {
					continue;
				}
				boolean b = mlist.getList().get(i)
						.getPrivateletterid()
						.equals(recrst.getPrivateletterid());
				if (b) { // 找到匹配记录就进行替换
					mlist.getList().get(i).copy(recrst);
					bisfound = true;
					break;
				}
			}
			if (bisfound == false) {
				mlist.getList().add(recrst);
			}
		}
	}
	
	private void setBitmap(Bitmap cameraBitmap) {
		// Scales the picture to cover a box 100 dp wide and as tall as the text box, using the
		// larger factor. At density 2 and a text box 100 px high, a 2000x1500 picture gives
		// factors 0.1 and about 0.067; 0.1 wins, making it 200x150.
		if (cameraBitmap != null) {
			int bitmapwidth = cameraBitmap.getWidth();
			int bitmapheight = cameraBitmap.getHeight();
			int width = (int) (100 * getResources().getDisplayMetrics().density);
			int height = metSendmsg.getHeight();
			float scalewidth = ((float) width) / bitmapwidth;
			float scaleheight = ((float) height) / bitmapheight;
			float scale = scalewidth > scaleheight ? scalewidth : scaleheight;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			Bitmap newbm1 = Bitmap.createBitmap(cameraBitmap, 0, 0, bitmapwidth,
					bitmapheight, matrix, true);
			Bitmap newbm = Bitmap.createBitmap(newbm1.getWidth(),
					newbm1.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newbm);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, newbm.getWidth(), newbm.getHeight());
			RectF rectF = new RectF(rect);
			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
			// A red rounded rectangle with a radius of 20 is drawn first; SRC_IN then keeps the
			// picture only where that shape has pixels, which rounds its corners.
			canvas.drawRoundRect(rectF, 20, 20, paint);
			canvas.drawBitmap(newbm, 0, 0, paint);
			paint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(newbm1, rect, rect, paint);
			Bitmap bitmap = newbm;
			// The thumbnail covers three spaces, which is why sendClick removes three characters
			// from the text.
			SpannableString spstr = new SpannableString("   ");
			ImageSpan imgspan = new ImageSpan(bitmap);
			ImageSpan[] imgspans = metSendmsg.getText().getSpans(0, 1,
					ImageSpan.class);
			spstr.setSpan(imgspan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The first picture is inserted at the start, and an existing thumbnail has its three
			// characters replaced. When the flag is set but the span is gone, as after a send
			// clears the text, the picture is inserted again.
			if (!mbhaveimagespan
					&& (imgspans == null || imgspans.length == 0)) {
				metSendmsg.getText().insert(0, spstr);
				mbhaveimagespan = true;
			} else if (imgspans != null && imgspans.length > 0) {
				metSendmsg.getText().replace(0, 3, spstr);
			} else {
				metSendmsg.getText().insert(0, spstr);
			}
		
		}
	}
	/**
	 * Scales so both sides are at least 150 px, using the larger factor: 2000x1500 gives
	 * max(0.075, 0.1) = 0.1 and so 200x150. A null picture returns null.
	 */
	private Bitmap getSmallBitmap(Bitmap cameraBitmap) {
		Bitmap newbm = null;
		if (cameraBitmap != null) {
			int bitmapwidth = cameraBitmap.getWidth();
			int bitmapheight = cameraBitmap.getHeight();
			int width = 150;
			int height = 150;
			float scalewidth = ((float) width) / bitmapwidth;
			float scaleheight = ((float) height) / bitmapheight;
			float scale = scalewidth > scaleheight ? scalewidth : scaleheight;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
		    newbm = Bitmap.createBitmap(cameraBitmap, 0, 0, bitmapwidth,
					bitmapheight, matrix, true);
		}
		return newbm;
	}
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Reads the image through the ContentResolver; any failure is printed and null is
		// returned.
		Bitmap temp = null;
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = 2;
			temp = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	  @Override
      public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
          super.onCreateContextMenu(menu, v, menuInfo);
          AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo; 
          // Item 1 deletes and item 2 copies; onContextItemSelected handles both.
          menu.setHeaderTitle("私信功能");
          menu.add(0, 1, 0, "删除");
          menu.add(0, 2, 0, "复制");
      }

      @Override
      public boolean onContextItemSelected(MenuItem item) {
          boolean ret = true;
          if (popwindow != null && popwindow.isShowing()) {
  			popwindow.dismiss();
  		 };
          AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
          // The list position is one more than the mlist index, so position 3 refers to mlist
          // index 2.
          final int pos = info.position - 1;
             
          switch (item.getItemId()) {  
              case 1: {
            	  
            	  final CustomDlg dlg = new CustomDlg(this, R.style.popDialog);
            		dlg.setDisplayView(null, "删除该条私信?", "确定", "取消");
            		dlg.setLBtnListner(new View.OnClickListener() {

            			@Override
            			public void onClick(View v) {
            				requestDeleteMsg(pos);
            				dlg.cancel();
            			}
            		});

            		dlg.setRBtnListner(new View.OnClickListener() {

            			@Override
            			public void onClick(View v) {
            				dlg.cancel();
            			}
            		});
            		dlg.show();
              }
                  break;
              case 2: {
            	  fuzhi(pos);	  
              }
            	  break;
              default:
                  ret = super.onContextItemSelected(item);  
                  break;  
          }  
          return ret;  
      }
      
      private void requestDeleteMsg(int pos) {
    	  // Sends both privateletterid and pos; the reply branch finds the row by privateletterid.
    	  HttpHelperWraper http = new HttpHelperWraper();
  		 HttpHelperWraper.HttpRequestParam param = http.getParam();
  		 param.task = "pl_deleteMsg.json";
  		 param.ctx = this;
  		 param.listener = this;
  		 UserAccount user = this.getUserAccount();
  		 
  		 HashMap<String, Object> requestparams = new HashMap<String, Object>();
  		 requestparams.put("ids", user.getCurSocial().getIdentity().getId());
  		 requestparams.put("privateletterid",  mlist.getList().get(pos).getPrivateletterid());
  		 requestparams.put("pos", String.valueOf(pos));
  		 param.nodesrequest = requestparams;
  		 http.AsyncTask(param);
  	     showLoading();
      }
  
      void fuzhi(int pos) {
  		// Copies the row's text content to the clipboard and confirms with a toast.
  		ClipboardManager clipboard = 
  		     (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
  		clipboard.setText(mlist.getList().get(pos).getContent());
			Toast.makeText(this, "已复制到剪贴板", 2000).show();
  	
  	}
      
      /**
       * Ascending by createTime; comparing rather than subtracting avoids overflow when a long
       * difference is cast to int.
       */
      class Sort_Msg implements Comparator<MsgDetailRec> {
  		@Override
  		public int compare(MsgDetailRec item1, MsgDetailRec item2) {
  			long object1 = item1.getCreateTime();
  			long object2 = item2.getCreateTime();
  			return object1 < object2 ? -1 : (object1 == object2 ? 0 : 1);
  		}
  	}
      
      @Override
  	public void onConfigurationChanged(Configuration newConfig) {

  		super.onConfigurationChanged(newConfig);
  		int i = newConfig.keyboard;
  	}
      
      
	private void showPopupwindow() {
		
		// The popup is inflated once and reused; its position is 20 converted by px2dip on x, and
		// 25 dp above the top of the bottom bar on y.
		if (popwindow == null) {
			inflatePopWindow();
		}

		popwindow.showAtLocation(addContentLayout, Gravity.LEFT
				| Gravity.TOP, DensityUtil.px2dip(this, 20), bottomView
				.getTop() - DensityUtil.dip2px(this, 25));
		Button addCamera = (Button) addContentLayout
				.findViewById(R.id.camera);
		Button addPic = (Button) addContentLayout.findViewById(R.id.pic);
		Button addFile = (Button) addContentLayout.findViewById(R.id.file);
		// Clicks on the popup buttons go to onClick under the camera, pic and file ids.
		addCamera.setOnClickListener(this);
		addPic.setOnClickListener(this);
		addFile.setOnClickListener(this);

	}
	private void inflatePopWindow() {
		// The layout built here is both the popup's content and the anchor view passed to
		// showAtLocation.
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		addContentLayout = inflater.inflate(R.layout.add_content_layout,
				null);
		popwindow = new PopupWindow(addContentLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	@Override
	public void onMsg(MsgCenter.MsgData msg) {
		String type = msg.getType();
		// Refreshes only for unread-count updates while the screen is showing; the work is posted
		// to the UI thread because requestDetailList shows the loading view.
		if (type != null && type.equals("update_unread_count") && isCurrentPageShowing()) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					requestDetailList(start, count, true);
				}
			});
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returns false, so the touch is not consumed after closing the popup.
		if (popwindow != null && popwindow.isShowing()) {
			popwindow.dismiss();
		}
		;
		return false;
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)  {
	  // Unlike the title back button, this path sets no RESULT_OK before finishing.
	  if (keyCode == KeyEvent.KEYCODE_BACK)
	  {
		  Log.i("testuser", "key down");
		   InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			       inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
			       InputMethodManager.HIDE_NOT_ALWAYS);
			      if (popwindow != null) {
			  		popwindow.dismiss();
				}
		      finish(); 
	  }
		   // Back is consumed here: it hides the keyboard, closes the popup and finishes. Other
		   // keys go to the default handling.
		   return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
