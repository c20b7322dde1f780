/*
 * Holds constants shared across the app, process-wide static settings and several small helpers
 * for logging, resources, device details, date parsing and dialogs. The most involved part is the
 * pair of save2caogaodlg methods. Each shows a save-or-discard dialog for a pending HTTP request.
 * On save, the request is serialized with fastjson into a DraftRec, which is passed to the draft
 * database controller. Whichever button is pressed, the calling activity is finished. The
 * five-argument version also records the last-used folder through saveLastFolder, which picks a
 * folder-type constant from the record's runtime class.
 */
package com.pelmedex.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.bean.AlbumRec;
import com.pelmedex.bean.FolderRec;
import com.pelmedex.bean.MediaFolderRec;
import com.pelmedex.database.DraftRec;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.Commstr;
import com.pelmedex.util.SharedPrefHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonDefine {
	public static final long BLOCK_DEFAULT = 0;
	

    public static final long PARENTMSGID_ROOT = 0; //父节点和开始节点默认为0
    public static final long STARTNO_INITIAL = 0; 
    public static final long REQUESTCOUNT_LIMIT = 20; //每次获取的最大数目

    /** Enable debug output? */
    static final boolean Debug = true;
    
    /**
     * Mutable public statics shared by the whole process. They keep the defaults shown until some
     * code assigns them, and every reader sees the latest assignment.
     */
    public static String gPackageVer = ""; //包版本
    public static String gSoftType = "10"; //软件类型
    public static String gSoftChannel = "0"; //软件渠道
    /**
     * Stays null until something assigns it; nothing in this class sets it.
     */
    public static Context gappctx;
    
    /**
     * These tokens are non-final statics, so reassigning one changes it for every user in the
     * process.
     */
    public static class SpecialSymbol{
    	public static String fenhao = "&fenhao";
    	public static String douhao = "&douhao";
    	public static String jinghao = "&jinghao";
    	public static String maohao = "&maohao";
    	public static String tanhao = "&tanhao";
    	
    }

    /**
     * Writes a verbose log line under one fixed tag, and only while the Debug flag is true.
     */
    public static void LogV_App(String content){
        if(CommonDefine.Debug){
            Log.v("Debug_lidan:",content);
        }
    }


    
    /**
     * Non-static inner classes may declare these statics only because they are compile-time
     * constants. They are read as CommonDefine.RowAttrTypeEnum.X without any instance.
     */
    public class RowAttrTypeEnum{
    	public static final long RowAttrType_SingleLine = 1;
    	public static final long RowAttrType_EclipseEnd = 2;
    }
    public class ProcessEnum{
    	public static final int Process_1 = 1;
    	public static final int Process_3 = 3;
    	public static final int Process_5 = 5;
    	public static final int Process_7 = 7;
    	public static final int Process_9 = 9;
    }
    
    /**
     * Cached by the first call that passes a non-null context, then returned for every later call
     * whatever context is passed. Before that first caching call, a null context gets null back.
     */
    private static Resources gResources;
    public static Resources getResources(Context ctx){
    	if(gResources == null && ctx != null){
    		gResources = ctx.getResources();
    	    return gResources;
    	}
    	return gResources;
    }

	/**
	 * Relies on the cache above. A null ctx works only after an earlier call has cached Resources;
	 * otherwise getString runs on null and throws NullPointerException.
	 */
	public static String getStringContent(Context ctx,int iconttext){
		return getResources(ctx).getString(iconttext);
	}

	/**
	 * Public mutable statics that start at zero, so any code dividing by them needs them assigned
	 * first.
	 */
	public static class Screen{
		public static int screen_w = 0;
		public static int screen_h = 0;
		public static float density = 0.0f;
	}
	
	/**
	 * Consecutive codes from 0x100, so each activity flag stays distinct.
	 */
	public static class Flag_Activity{
		public static int Flag_Activity_Members = 0x100;
		public static int Flag_Activity_Userinfo = 0x101;
		public static int Flag_Activity_TalkPair = 0x102;
		public static int Flag_Activity_TalkPair_OnItem = 0x103;
	}
	
	/**
	 * ARGB color ints. The negative literals are ordinary 32-bit color values written in signed
	 * form.
	 */
	public static class ColorDefine{
		public static int table_header_text = Color.WHITE;
		public static int table_header_bkg = 0xFFFF6600;
		public static int table_cell_text = -0xCFCFD0;
		public static int table_row_bkg = 0x00;
		public static int table_boder = -18161;
	}
	
	/**
     * 提示框dialog按钮重新定义回调函数，主要为系统dialog按钮回调，点击后在不等dismiss前判断是否内容为空或不合法需引入。
     * **/
    public static class DialogRuntimeProcessor{
    	/**
    	 * Uses reflection to swap the AlertDialog's internal button handler for ButtonHandler, so
    	 * a button click only calls its listener. The listener can then validate input before
    	 * deciding whether to close the dialog.
    	 */
    	public static void replaceDialogButtonHandler(Dialog dlg){
    		try {
    			//get reference to AlertController member within the AlertDialog
    			Field field = dlg.getClass().getDeclaredField("mAlert");
    			field.setAccessible(true);
    			Object alertController = field.get(dlg);
    			 //get reference to AlertController.ButtonHandler member within the AlertController
    			field = alertController.getClass().getDeclaredField("mHandler");
    			field.setAccessible(true);
    			// From here on, button messages reach ButtonHandler, which handles only the three
    			// button codes and ignores every other message code.
    			field.set(alertController, new ButtonHandler(dlg));
    			} 
    		catch (Exception ignored) { } 
    	}
    }
    /**
     * Replacement handler installed by replaceDialogButtonHandler. It turns button messages into
     * listener calls.
     */
    static class ButtonHandler extends Handler{

    	// hold weak reference to AlertDialog
    	private WeakReference<DialogInterface> mDialog;

    	public ButtonHandler(DialogInterface dialog) {
    		mDialog = new WeakReference<DialogInterface>(dialog);
    	}

    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case Dialog.BUTTON_POSITIVE:
    		case Dialog.BUTTON_NEGATIVE:
    		case Dialog.BUTTON_NEUTRAL:
    			((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
    			break;
    		}

    	}

    }
    
    public class UmengStatiscs{
    	public static final String Event_signon = "signon";
    	public static final String Event_buyticket = "buyticket";
    	public static final String Event_buyticket1 = "buyticket1";
    	public static final String Event_buyticket2 = "buyticket2";
    	public static final String Event_buyticket3 = "buyticket3";
    	public static final String Event_buyticket4 = "buyticket4";
    	public static final String Event_buyticket6 = "buyticket6";
    	public static final String Event_invited = "invited";
    	public static final String Event_bingo = "bingo";
    	public static final String Event_paychance = "paychance";
    }
    public class OnlineParam{
    	public static final String Param_Profit_Wall_one ="wall_one";
    	public static final String Param_Profit_Wall_two ="wall_two";
    	public static final String Param_Profit_Wall_three ="wall_three";
    	public static final String Param_Profit_Wall_four ="wall_four";
    	public static final String Param_official_toast = "official_toast";
    	public static final String Param_sms_content = "sms_content";
    	public static final String Param_weibo_content = "weibo_content";
    	public static final String Param_encrypt_key = "encrypt_key";
    	public static final String Param_vip_oneyear = "vip_oneyear";
    	public static final String Param_kaixindoutormb = "kaixindoutormb";
    	public static final String Param_vip_tuiguang_rate_man = "vip_tuiguang_rate_man";
    	public static final String Param_viplimit_normalmember_msg = "viplimit_normalmember_msg";
    	public static final String Param_sina_limit_flag = "sina_limit_flag";
    	public static final String Param_weibo_down_url = "weibo_down_url";
    	public static final String Param_weibo_nickname = "weibo_nickname";
    	public static final String Param_weibo_pic_url = "weibo_pic_url";
    	public static final String Param_weibo_shaitu_content = "weibo_shaitu_content";
    	public static final String Param_tuoqq = "tuoqq";
    	public static final String Param_hosturl = "hosturl";
    	public static final String Param_isCheckUpdate = "isCheckUpdate";
    }

    /**
     * Turns a dialog cancel into a back-key press on the held activity with a null KeyEvent, so
     * any onKeyDown it reaches must not read the event.
     */
    public static class AlixOnCancelListener implements android.content.DialogInterface.OnCancelListener {
		Activity mcontext;
		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/**
	 * Reads one byte at a time until read() returns -1, then decodes all bytes with the platform
	 * default charset. The stream is left open for the caller to close, and an IOException from
	 * read() propagates.
	 */
	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = -1; (i = is.read()) != -1;) {
			baos.write(i);
		}
		return baos.toString();
	}


	/**
	 * Starts from the current time, so null, empty or unparsable input yields "now", and a
	 * ParseException is swallowed. A new SimpleDateFormat per call keeps concurrent callers from
	 * sharing one, since that class is not thread-safe.
	 */
	public static Date format2Date(String sinacreatedate) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date();
		if (sinacreatedate != null && !sinacreatedate.equals("")) {
			try {
				d = f.parse(sinacreatedate);
			} catch (ParseException e) {
			}
		}
		return d;
	}

	//检测apk是否安装
	public static boolean appIsInstalled(Context context,String pageName){
		// getPackageInfo throws NameNotFoundException when no package with that name is installed,
		// which is the only path to false. Any other exception propagates.
		boolean installed =false;
		try{
			context.getPackageManager().getPackageInfo(pageName, 0);
			installed = true;
		}catch(PackageManager.NameNotFoundException e){
			installed = false;
		}
		return installed;
	}

	//获取wifi的mac地址
	public static String getwifi(Context ctx){
		// Normalizes missing connection info and a null or empty MAC string to "", so a returned
		// value is never null.
		String code = "";
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo winfo = wm.getConnectionInfo();
		if(winfo !=null){
			code = winfo.getMacAddress();
			if(code == null || code.length() == 0)
				code = "";
		}

		return code;
	}

	//获取手机的设备id
	public static String getmcode(Context ctx){
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId may return null; both null and empty become "".
		String mcode = tm.getDeviceId();

		if(mcode == null || mcode.length() == 0)
			mcode = "";

		return mcode;
	}

	//获取手机的分辨率
	public static String getresolution(Activity ctx){
		DisplayMetrics metric = new DisplayMetrics();  
		// Fills the metrics from the default display and formats them as width*height in pixels,
		// so 720 by 1280 gives "720*1280".
		ctx.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return String.format("%d*%d",metric.widthPixels,metric.heightPixels);
	}

	/**
	 * A null param skips the dialog and finishes src at once. Otherwise the left button saves a
	 * draft and the right button discards it, and both cancel the dialog and finish src.
	 */
	public static void save2caogaodlg(final ActivityBase src,final HttpHelperWraper.HttpRequestParam param){
		if(param == null){
			src.finish();
			return;
		}
		// The draft id is read from draftdisplayinfo under the key draftid. When it is non-empty,
		// it is set on the record so the stored draft carries that same id.
		String id = param.draftdisplayinfo.get("draftid");

		final String followdraftid = id;
		final CustomDlg dlg = new CustomDlg(src,R.style.popDialog);

		dlg.setDisplayView(null, "是否保存到草稿箱", "保存", "取消");
		dlg.setLBtnListner(new View.OnClickListener() {

			public void onClick(View v) {
				DraftRec data = new DraftRec();
				if(followdraftid != null && followdraftid.length() > 0)
					data.setId(followdraftid);

				data.setListid(src.getUserAccount().getCurSocial().getId());
				// The request fields, attachment URIs and display info are each serialized to JSON
				// text, so the whole request can be stored in one draft record.
				data.requestStringJson = JSON.toJSONString(param.nodesrequest);
				data.requestFileJson = JSON.toJSONString(param.attatchfiles_uri);
				data.displayStringJson = JSON.toJSONString(param.draftdisplayinfo);
				//插入草稿数据
				src.getPelmeDexDBCtrl().getDraftDataCtrl().insertDraftData(data);
				// The dialog is cancelled before finishing so it is not left attached to a
				// finishing window.
				dlg.cancel();
				Toast.makeText(src, "保存成功", Toast.LENGTH_SHORT).show();
				src.finish();
			}

		});

		dlg.setRBtnListner(new View.OnClickListener() {

			public void onClick(View v) {
				dlg.cancel();
				src.finish();
			}
		});
		dlg.show();	
	}

	/**
	 * Same dialog as above, plus last-folder bookkeeping through a SharedPrefHelper keyed by
	 * listid, user id and spaceid. Unlike the two-argument version, it shows no toast after
	 * saving. The draft id comes from followdraftid instead of draftdisplayinfo.
	 */
	public static void save2caogaodlg(final ActivityBase src,final HttpHelperWraper.HttpRequestParam param,final String followdraftid,final Object oldObj,final Object newObj){
		if(param == null){
			src.finish();
			return;
		}
		// These casts require the request values to be Strings; a value of another type throws
		// ClassCastException.
		final String listid = (String) param.nodesrequest.get("listid");
		final String userid = (String) param.nodesrequest.get("ids");
		String spaceid = (String) param.nodesrequest.get("spaceid");
		String tempfolderid = (String) param.nodesrequest.get("folderid"); 
		String albumid = (String) param.nodesrequest.get("albumid"); 
		// An album id takes precedence over a folder id. For example, folderid 5 with albumid 9
		// gives 9.
		if(albumid != null)
			tempfolderid = albumid;

		final String folderid = tempfolderid; 
		param.nodesrequest.get("draftdisplayinfo");
		
		// A missing spaceid becomes "0", so the helper is never built with a null space key.
		if(spaceid == null)
			spaceid ="0";
		final SharedPrefHelper helper = new SharedPrefHelper(src,listid,userid,spaceid);
		final CustomDlg dlg = new CustomDlg(src,R.style.popDialog);
	
		dlg.setDisplayView(null, "是否保存到草稿箱", "保存", "取消");
		dlg.setLBtnListner(new View.OnClickListener() {

			public void onClick(View v) {
				DraftRec data = new DraftRec();
				if(followdraftid != null && followdraftid.length() > 0)
					data.setId(followdraftid);

				data.setListid(src.getUserAccount().getCurSocial().getId());
				data.requestStringJson = JSON.toJSONString(param.nodesrequest);
				data.requestFileJson = JSON.toJSONString(param.attatchfiles_uri);
				data.displayStringJson = JSON.toJSONString(param.draftdisplayinfo);
				//插入草稿数据
				src.getPelmeDexDBCtrl().getDraftDataCtrl().insertDraftData(data);
				// newfolderid only decides which object to record. If newObj is a FolderRec,
				// AlbumRec or MediaFolderRec with a non-null id, newObj becomes the last folder.
				// Otherwise oldObj is kept; for example, a null newObj falls back to oldObj.
				String newfolderid = null;
				if(newObj instanceof FolderRec){
					newfolderid = ((FolderRec)newObj).getId();
				}else if(newObj instanceof AlbumRec){
					newfolderid = ((AlbumRec)newObj).getId();
				}else if(newObj instanceof MediaFolderRec){
					newfolderid = ((MediaFolderRec)newObj).getId();
				}
				if(newfolderid == null)
					saveLastFolder(oldObj, helper,folderid);
				else
					saveLastFolder(newObj, helper,folderid);

				dlg.cancel();
				src.finish();
			}

		});

		dlg.setRBtnListner(new View.OnClickListener() {

			public void onClick(View v) {
				// Discarding writes no draft but still records oldObj as the last folder.
				saveLastFolder(oldObj, helper,folderid);
			
				dlg.cancel();
				src.finish();
			}
		});
		dlg.show();	
	}
	
	/**
	 * Writes name and id keys for the record type of obj; album records also store the cover path.
	 * A MediaFolderRec matches only with type "music" or "vedio", and its folder type must be
	 * non-null because equals is called on it. commit() writes synchronously.
	 */
	public static void saveLast(Object obj, SharedPreferences spf, String listid) {
		SharedPreferences.Editor editor = spf.edit();
		if (obj != null && obj instanceof FolderRec) {
			FolderRec item = (FolderRec) obj;
			editor.putString("lastfoldername", item.getFoldername());
			editor.putString("lastfolderid", item.getId());
		} else if (obj != null && obj instanceof AlbumRec) {
			AlbumRec item = (AlbumRec) obj;
			editor.putString("lastalbumname", item.getName());
			editor.putString("lastalbumid", item.getId());
			editor.putString("lastalbumurl", item.getCoverphotopath());
		}
		else if (obj != null && obj instanceof MediaFolderRec
				&& ((MediaFolderRec) obj).getFoldertype().equals("music")) {
			MediaFolderRec item = (MediaFolderRec) obj;
			editor.putString("lastmusicfoldername", item.getName());
			editor.putString("lastmusicfolderid", item.getId());
		} else if (obj != null && obj instanceof MediaFolderRec
				&& ((MediaFolderRec) obj).getFoldertype().equals("vedio")) {
			MediaFolderRec item = (MediaFolderRec) obj;
			editor.putString("lastvediofoldername", item.getName());
			editor.putString("lastvediofolderid", item.getId());
		}

		// Written even when obj is null or matches no branch, in which case listid is the only key
		// changed.
		editor.putString("listid", listid);
		editor.commit();
	}

	// 文件夹类型：1 音乐，2 视频，3 文件，4 相册
	public static void saveLastFolder(Object obj,SharedPrefHelper spHelper,String folderid){
		if (obj != null && obj instanceof FolderRec) {
			spHelper.saveLastFolder(obj, Commstr.FOLDER_TYPE_FILE, folderid);
		}else if(obj != null && obj instanceof AlbumRec){
			spHelper.saveLastFolder(obj, Commstr.FOLDER_TYPE_PIC, folderid);
		}else if(obj != null && obj instanceof MediaFolderRec && ((MediaFolderRec)obj).getFoldertype().equals("music")){
			spHelper.saveLastFolder(obj, Commstr.FOLDER_TYPE_MUSIC, folderid);
		}
		else if(obj != null && obj instanceof MediaFolderRec && ((MediaFolderRec)obj).getFoldertype().equals("vedio")){
			spHelper.saveLastFolder(obj, Commstr.FOLDER_TYPE_VEDIO, folderid);
		}
	}
	
}
