/*
 * Shows the current user's system notifications in a list and opens a related screen when one is
 * tapped. onCreate wires the views, attaches an adapter over an empty list, and sends an
 * asynchronous request built from the current social account. onNetSuccess parses the returned
 * "list" array into mlist and passes it to the adapter, while onNetError shows the server's
 * message. A loading dialog is shown when the request is sent and removed in both callbacks.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.adapter.SystemNotifyListAdapter;
import com.pelmedex.database.SystemNotify;
import com.pelmedex.database.UserAccount;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.parser.SystemNotifyListInfoParser;
import com.pelmedex.view.ToastFuncList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SystemNotify_Activity extends ActivityBase implements View.OnClickListener,HttpHelperWraper.OnNetListener,AdapterView.OnItemClickListener{
	ToastFuncList mtoastlist;
	ListView mlistview;
	SystemNotifyListAdapter<SystemNotify> madapter;
	int mcurlist;
	public List<SystemNotify> mlist;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemnotify);
		
		TextView title = (TextView) findViewById(R.id.text);
		title.setOnClickListener(this);
		
		mlistview = (ListView) findViewById(R.id.systemnotify_list);
		mlistview.setOnItemClickListener(this);

		ImageButton btnright = (ImageButton) findViewById(R.id.button_right);
		btnright.setOnClickListener(this);

		ImageButton btnleft = (ImageButton) findViewById(R.id.button_left);
		btnleft.setOnClickListener(this);

		Button btntoolbar = (Button) findViewById(R.id.toolbar_selectall);
		btntoolbar.setOnClickListener(this);
		// The select-all button starts with tag "0"; its clicks reach onClick, which only acts on
		// the left button.
		btntoolbar.setTag("0");

		btntoolbar = (Button) findViewById(R.id.toolbar_delete);
		btntoolbar.setOnClickListener(this);
		
		// The adapter starts empty so the list can be attached before the response arrives; the
		// parsed rows are handed to it later through updateList.
		madapter=new SystemNotifyListAdapter<SystemNotify>(SystemNotify_Activity.this, new ArrayList<SystemNotify>(),null);
		mlistview.setAdapter(this.madapter);
		
		requestCommentmeList();
	}
	
	
	private void requestCommentmeList() {
		HttpHelperWraper http=new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param=http.getParam();
		param.task="message_getMessageByIds.json";
		param.ctx=SystemNotify_Activity.this;
		param.listener=this;
		
		UserAccount u = this.getUserAccount();
		HashMap<String,Object> requestparams=new HashMap<String,Object>();
		// Both request values are read through the current social account of the shared
		// UserAccount, so that account has to be set before this screen opens.
		requestparams.put("ids", u.getCurSocial().getIdentity().getId());
		requestparams.put("listid", u.getCurSocial().getId());
		
		param.nodesrequest=requestparams;
		http.AsyncTask(param);
		
		// The dialog is shown after the request is handed off; each network callback removes it.
		this.showLoading();
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
			finish();
			break;

		}
	}

	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		try {
			mlist=SystemNotifyListInfoParser.parse(param.nodesresult.getJSONArray("list"));
		} catch (JSONException e) {
			
		}
		// The adapter gets the parsed list, and notifyDataSetChanged redraws the rows.
		madapter.updateList(mlist);
		madapter.notifyDataSetChanged();
		this.removeLoading();
	}

	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		this.removeLoading();
		Toast.makeText(SystemNotify_Activity.this, param.rstmsg, 2000).show();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = null;
		// The target screen depends on noticetype: 1 opens received comments, 3 the member page,
		// and 4 and 5 the same mention screen with type "comment" or "abs".
		SystemNotify rec=(SystemNotify) parent.getItemAtPosition(position);
		if(rec.noticetype == 1){
			it = new Intent(SystemNotify_Activity.this, CommentMeActivity.class);
			it.putExtra("type", "receive");
		}else if(rec.noticetype == 3){
			it = new Intent(SystemNotify_Activity.this, MemberActivity.class);
		}else if(rec.noticetype == 4){
			it = new Intent(SystemNotify_Activity.this, AtMeActivity.class);
			it.putExtra("type", "comment");
		}else if(rec.noticetype == 5){
			it = new Intent(SystemNotify_Activity.this, AtMeActivity.class);
			it.putExtra("type", "abs");
		}
		// other notice types have no target page
		if(it != null)
			startActivity(it);
	}
}
