/*
 * Context-menu handler for one comment in a list. It builds the menu, then for the chosen item it
 * opens the reply editor, copies the comment text to the clipboard, or confirms and sends a delete
 * request. Callers set the pressed comment, the list, its adapter and position, the source id and
 * the target type before the menu is used, because the actions read those fields. A delete goes
 * out asynchronously with this object as the listener. On success the feed-comment cache is
 * cleared, a message is posted, and the matching row is removed from the shared list before the
 * adapter is refreshed.
 */
package com.pelmedex.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pelmedex.ActivityBase;
import com.pelmedex.CommentEditActivity;
import com.pelmedex.adapter.PLAdapter;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.Comment;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.TextUtil;

import java.util.HashMap;
import java.util.List;

public class CommentListOptionHelper implements HttpHelperWraper.OnNetListener{
	ActivityBase mctx;
	List<Comment> mlist;
	PLAdapter madapter;
	int mcurpresspos;
	String mtargettype;
	String msourceid;
	Comment mComment;
	String mdeleteid;
	
	public CommentListOptionHelper(ActivityBase ctx){
		mctx = ctx;
	}
	
	public void setTargetSourceid(String id){
		msourceid = id;
	}
	
	public void setComment(Comment comment){
		mComment = comment;
	}
	
	public void setUISource(PLAdapter adapter,List<Comment> list,int pos){
		mlist = list;
		madapter = adapter;
		mcurpresspos = pos;
	}
	
	/**
	 * Only position 0 adds the third item, delete, with id 3. Ids 1 to 3 match the cases in
	 * processOptionSelect, so changing an id here needs the same change there.
	 */
	public void showMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo,int pos){
        AdapterView.AdapterContextMenuInfo  adapterMenuinfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        if (pos==0) {
        	menu.setHeaderTitle("评论功能");
        	menu.add(0, 1, 0, "回复");
        	menu.add(0, 2, 0, "复制");
        	menu.add(0, 3, 0, "删除");
        } else {
        	menu.setHeaderTitle("评论功能");
        	menu.add(0, 1, 0, "回复");
        	menu.add(0, 2, 0, "复制");
        }
	}
	
	/**
	 * Returns true for reply and copy; delete only opens the confirm dialog and leaves the result
	 * false.
	 */
	public boolean processOptionSelect(MenuItem item){
		boolean ret = false;
		AdapterView.AdapterContextMenuInfo  adapterMenuinfo = (AdapterView.AdapterContextMenuInfo )item.getMenuInfo();
		switch(item.getItemId()){
		case 1://回复
			pinglun();
			ret = true;
			break;
		case 2://复制
			fuzhi();
			ret = true;
			break;
		case 3://删除
			dialog(mcurpresspos);
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * Reply data comes from mComment, so setComment must have run first; the target type and
	 * source id go into the intent as they were set, or null if they never were.
	 */
	void pinglun(){
		Intent yemian = new Intent(mctx,CommentEditActivity.class);
		Comment pl = mComment;
		yemian.putExtra("from","2");
		yemian.putExtra("targettype",mtargettype);
		yemian.putExtra("absid",msourceid);
		yemian.putExtra("tocommentid", pl.getId());
		yemian.putExtra("uid", pl.getIds());
		yemian.putExtra("uname", pl.getName());
		yemian.putExtra("targetname", pl.getName());
		yemian.putExtra("sourcetext", TextUtil.composeCommentPersonStr(pl.getName(), pl.getIds()));
		mctx.startActivity(yemian);
	}
	
	void fuzhi(){
		ClipboardManager cm = (ClipboardManager)mctx.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		//将文本内容放到系统剪贴板里。
		cm.setText(mComment.getContent());
		Toast.makeText(mctx, "已复制到剪贴板", 2 * 1000).show();
	}
	
	/**
	 * The list entry to delete is looked up from mcurpresspos when confirm is pressed, not from
	 * index, so it follows the latest setUISource call.
	 */
	void dialog(int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
		builder.setMessage("删除该条评论");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deletePl(mlist.get(mcurpresspos).getId());
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void deletePl(String id){
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		param.task = "comment_deleteCommentById.json";
		param.ctx = mctx;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("commentid", id);
		// Kept so that onNetSuccess can find the row by id after the reply, whatever position the
		// row then has.
		mdeleteid = id;
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		Toast.makeText(mctx, "删除中...", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		if (param.task.equals("comment_deleteCommentById.json")) {
			HttpHelperWraper http = new HttpHelperWraper();
			// The cache key is the comment's getCurnetid value and the source id joined by an
			// underscore, for example 12 and 34 give 12_34.
			http.clearCache(mctx,CacheDataCtrl.CacheType.FeedComment_Cache,mComment.getCurnetid()+"_"+msourceid);
			MsgCenter msgCenter = MsgCenter.getInstance();
	    	MsgCenter.MsgData msgData = msgCenter.getMsgInstance();
	    	msgData.setType(param.task);
	    	msgCenter.postMsg(msgData);
	    	Toast.makeText(mctx, "删除成功", Toast.LENGTH_SHORT).show();
	    	// Removes only the first entry whose id equals mdeleteid and then stops; if none
	    	// matches, the list is left as it is, and the adapter is refreshed either way.
	    	for (int i = 0; i < mlist.size(); i++) {
	    		if (mdeleteid != null && mdeleteid.equals(mlist.get(i).getId())) {
	    			mlist.remove(i);
	    			break;
	    		}
	    	}
	    	madapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// Any failure shows the result message carried back on the request.
		Toast.makeText(mctx, param.rstmsg, Toast.LENGTH_SHORT).show();
	}

	public void setMtargettype(String mtargettype) {
		this.mtargettype = mtargettype;
	}

}
