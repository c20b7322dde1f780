/*
 * Composes and sends an approval request made of a title, a body, a grid of approvers and a list
 * of up to five attachments. The "from" extra picks the mode: "draft" restores fields from a saved
 * request map, "edit" fills them from an Approval object, and anything else starts empty. Both
 * sending and leaving with content go through getReqParam. Sending posts that request on a
 * background thread, while leaving passes it to saveToDraft. onCreate must fill the lists before
 * initView, which writes the texts and appends the "add" placeholder that every approver check
 * relies on.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmedex.adapter.AttachFileListAdapter;
import com.pelmedex.adapter.MemberSelectedAdapter;
import com.pelmedex.bean.Approval;
import com.pelmedex.bean.ApprovalComment;
import com.pelmedex.bean.FileConfig;
import com.pelmedex.bean.FileItemRec;
import com.pelmedex.common.CommonDefine;
import com.pelmedex.database.DraftRec;
import com.pelmedex.database.Member;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.fileselect.MyFileManager;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.util.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类功能描述：发起审批
 * 
 */
public class PublishApprovalActivity extends ActivityBase implements OnClickListener, OnNetListener,
		OnItemLongClickListener, OnItemClickListener {

	/**
	 * Request codes that onActivityResult uses to tell the file picker's result from the approver
	 * picker's.
	 */
	private final static int Flag_Activity_Select_File = 0;
	private final static int Flag_Activity_Select_Approvar = 1;

	private EditText approvalName;
	private EditText approvalContent;
	private Button addBTN;

	private ListView attachFilesListView;
	private GridView approvarsGV;

	private AttachFileListAdapter attachAdatper;
	private MemberSelectedAdapter approvarAdapter;

	/**
	 * Chosen approvers followed by one placeholder with id "add" and type "1". New picks are
	 * inserted at index 0, so the placeholder stays last.
	 */
	private List<Member> approvars = new ArrayList<Member>();
	private List<String> approvarsIds = new ArrayList<String>();
	/**
	 * The attachment adapter is built over this list and is notified after each change made here.
	 */
	private List<FileItemRec> attachFiles = new ArrayList<FileItemRec>();
	private List<FileItemRec> oldAttachFiles=new ArrayList<FileItemRec>();//编辑之前的附件列表
	/**
	 * Filled in initView after the placeholder is appended, so at open it matches approvars
	 * element for element.
	 */
	private List<Member> oldApprovals=new ArrayList<Member>();//编辑之前的审批人列表

	private Approval approval;

	private HttpHelperWraper http;

	/**
	 * Draft id from the intent in draft mode; getReqParam copies it into the draft display info.
	 */
	String mdraftid;
	private Intent intent;
	private String title;// 编辑之前的审批标题
	private String content;// 编辑之前的审批正文
	/**
	 * Draft record id. In saveToDraft, null saves through the draft dialog and a non-empty value
	 * overwrites that record.
	 */
	private String id;
	/**
	 * Set from the draft map or the edited Approval's id; sent as "approvalid" only when
	 * non-empty.
	 */
	private String approvalid;
	private String mfrom;
	private GlobalVar globarl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_layout);
		intent = getIntent();
		mfrom = intent.getStringExtra("from");
		// The draft map is the nodesrequest that getReqParam built, so "filedesc" and "members"
		// arrive as JSON strings to parse again.
		if (mfrom != null && mfrom.equals("draft")) {
			Map<String, Object> reqparam = (Map<String, Object>) JSON.parse(intent.getStringExtra("draftreqparam"));
			List<FileItemRec> templist = JSON.parseArray((String) reqparam.get("filedesc"), FileItemRec.class);
			List<Member> templistMember = JSON.parseArray((String) reqparam.get("members"), Member.class);
			this.approvars.addAll(0, templistMember);
			this.attachFiles.addAll(templist);
			title = (String) reqparam.get("title");
			content = (String) reqparam.get("content");
			mdraftid = intent.getStringExtra("draftid");
			id = intent.getStringExtra("id");
			approvalid = (String) reqparam.get("approvalid");
		} else if (mfrom != null && mfrom.equals("edit")) {
			// One approver is taken from each comment, in the comments' order.
			approval = (Approval) intent.getSerializableExtra("bundle_edit_data_approval");
			List<ApprovalComment> comments = (List<ApprovalComment>) intent
					.getSerializableExtra("bundle_edit_data_approvers");
			title = approval.getTitle();
			content = approval.getContent();
			for (int i = 0; i < comments.size(); i++) {
				approvars.add(comments.get(i).getApprover());
			}
			approvalid = String.valueOf(approval.getId());
			// A null attachment list counts as empty. These records get a server path but no
			// fileidentity, so checkAttach ignores them and getReqParam leaves them out of the
			// upload map.
			for (FileConfig c : approval.getAttachFiles() == null ? new ArrayList<FileConfig>() : approval.getAttachFiles()) {
				FileItemRec rec = new FileItemRec();
				rec.setFilename(c.getName());
				rec.setPath(c.getPath());
				attachFiles.add(rec);
				oldAttachFiles.add(rec);
			}
		}
		// Must follow the mode branches, since initView reads title and content and appends the
		// placeholder after the restored approvers.
		initView();
		initListener();
	}

	private void initListener() {
		addBTN.setOnClickListener(this);
		attachFilesListView.setOnItemLongClickListener(this);
		approvarsGV.setOnItemLongClickListener(this);
		approvarsGV.setOnItemClickListener(this);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// Title bar back: in edit mode it finishes when nothing changed and otherwise offers a
		// draft. In new or draft mode, any non-blank title or body or any attachment leads to a
		// draft save.
		initTitle(R.drawable.ico_back, R.drawable.top_02, "发起审批", null, new OnClickListener() {

			@Override
			public void onClick(View v) {
				String titleStr = approvalName.getText().toString();
				String contentStr = approvalContent.getText().toString();
				
				if(mfrom!=null&&mfrom.equals("edit")){
					if (titleStr.equals(title)
							&& contentStr.equals(content)
							&& oldApprovals.equals(approvars)
							&& oldAttachFiles.equals(attachFiles)) {
						finish();
					} else {
						HttpRequestParam tempParam = getReqParam(false);
						saveToDraft(tempParam);
					}
					return;
				}
				if ((titleStr != null && !titleStr.trim().equals("")) || (contentStr != null && !contentStr.trim().equals(""))
						|| (attachFiles.size() > 0)) {
					HttpRequestParam tempParam = getReqParam(false);
					saveToDraft(tempParam);
				} else {
					finish();
				}
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendApproval();

			}
		}, null);

		approvalName = (EditText) findViewById(R.id.approval_name_ed);
		approvalName.clearFocus();
		approvalName.setText(title);
		approvalContent = (EditText) findViewById(R.id.approval_content_ed);
		approvalContent.clearFocus();
		approvalContent.setText(content);
		addBTN = (Button) findViewById(R.id.add_btn);
		attachFilesListView = (ListView) findViewById(R.id.attach_files_lv);
		approvarsGV = (GridView) findViewById(R.id.gallery);

		attachAdatper = new AttachFileListAdapter(this, attachFiles);

		attachFilesListView.setAdapter(attachAdatper);

		// Placeholder cell that opens the approver picker; its type "1" marks it as not a real
		// approver.
		Member member = new Member();
		member.setId("add");
		member.setType("1");
		approvars.add(member);
		oldApprovals.addAll(approvars);
		approvarAdapter = new MemberSelectedAdapter(this, approvars, this, "1");
		approvarsGV.setAdapter(approvarAdapter);

		http = new HttpHelperWraper();
	}

	/**
	 * 方法描述：发起审批
	 */
	private void sendApproval() {
		String title = approvalName.getText().toString().trim();
		if (title != null && !title.equals("")) {
			String content = approvalContent.getText().toString().trim();
			if (content != null && !content.equals("")) {
				// Only the placeholder left means no approver was chosen. For example, [add] has
				// size 1 and type "1", so the send is refused.
				if (approvars.size() == 1 && approvars.get(0).getType().equals("1")) {
					Toast.makeText(getApplicationContext(), "审批人不能为空！", 1000).show();
				} else {
					// The request is built and posted off the UI thread, and the screen finishes
					// right away without waiting for the reply.
					new Thread(new Runnable() {

						@Override
						public void run() {
							HttpRequestParam param = PublishApprovalActivity.this.getReqParam(true);
							if (param != null) {
								getFeedsSender().postRequest(param);
							}
						}
					}).start();
					Toast.makeText(this, "正在发送...", 2000).show();
					this.setResult(RESULT_OK);
					finish();
				}
			} else {
				Toast.makeText(getApplicationContext(), "审批内容不能为空！", 1000).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "审批标题不能为空！", 1000).show();
		}

	}

	/**
	 * Builds the request shared by sending and drafts. isshowtoast true attaches the upload map,
	 * false leaves it out. The files task is chosen only when at least one record has a
	 * fileidentity, which only locally picked files get.
	 */
	HttpRequestParam getReqParam(boolean isshowtoast) {
		HttpRequestParam param = http.getParam();
		if (attachFiles.size() > 0 && checkAttach()) {
			param.task = "publish_approval_files.json";
		} else {
			param.task = "publish_approval.json";
		}
		param.ctx = this;

		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		// Identity id and list id come from the current social account.
		requestparams.put("ids", this.getUserAccount().getCurSocial().getIdentity().getId());
		requestparams.put("from", "1");
		requestparams.put("listid", this.getUserAccount().getCurSocial().getId());
		requestparams.put("title", approvalName.getText().toString());
		requestparams.put("content", approvalContent.getText().toString());
		if (approvalid != null && !approvalid.equals("")) {
			requestparams.put("approvalid", approvalid);
		}

		// 审批人id，逗号分隔，跳过"添加"占位项
		StringBuilder idsStr = new StringBuilder();
		for (Member m : approvars) {
			if (!m.getId().equals("add")) {
				idsStr.append("," + m.getId());
			}
		}
		// For ids a and b the builder holds ",a,b" and substring(1) gives "a,b". With no real
		// approvers the key is omitted.
		if (idsStr.length() > 0) {
			String substring = idsStr.substring(1, idsStr.length());
			requestparams.put("approvalusers", substring);
			Log.d("substring", substring);
		}

		// 附件
		if (attachFiles.size() > 0 && isshowtoast) {
			HashMap<String, Object> p = new HashMap<String, Object>();
			for (FileItemRec rec : attachFiles) {
				if (rec.getPath() == null || rec.getPath().equals("")) {
					p.put(rec.getFileidentity(), rec.getFilepath());
				}
			}
			param.attatchfiles = p;
		}
		// Every record, uploaded or not, goes into "filedesc", which the draft branch of onCreate
		// parses back.
		requestparams.put("filedesc", JSON.toJSONString(attachFiles));

		// Drops members of type "1", so the placeholder is not saved and is not restored twice
		// when a draft is reopened.
		List<Member> tempList = new ArrayList<Member>();
		for (Member m : approvars) {
			if (m.getType() == null || !m.getType().equals("1")) {
				tempList.add(m);
			}
		}

		requestparams.put("members", JSON.toJSONString(tempList));

		HashMap<String, String> dis = new HashMap<String, String>();
		// Display info for the draft list: sendtype "8", plus the draft id when one exists.
		dis.put("sendtype", "8");
		if (mdraftid != null) {
			dis.put("draftid", mdraftid);
		}
		param.draftdisplayinfo = dis;
		param.nodesrequest = requestparams;

		return param;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			addFile();
			break;
		default:
			break;
		}
	}

	/**
	 * True as soon as any record carries a fileidentity, that is, a file picked in this session.
	 */
	private boolean checkAttach() {
		boolean res = false;
		if (attachFiles != null && attachFiles.size() == 0) {
			return false;
		}
		for (FileItemRec it : attachFiles) {
			if (it.getFileidentity() != null) {
				return true;
			}
		}
		return res;
	}

	/**
	 * Sets result code 1 with the "notifydatasetchange" flag before any branch, so the caller is
	 * told to refresh whichever path runs.
	 */
	private void saveToDraft(HttpRequestParam tempParam) {
		intent.putExtra("notifydatasetchange", true);
		setResult(1, intent);
		if (tempParam == null) {
			if (mdraftid != null) {
				this.globarl.g_dbctrl.deleteOneDraft(mdraftid);
			}
			finish();
		} else {
			if (id == null) {
				CommonDefine.save2caogaodlg(this, tempParam, id, null, null);
			} else {
				DraftRec data = new DraftRec();
				// An empty id matches no branch, so nothing is saved and the screen stays open.
				if (id.length() > 0) {
					data.setId(id);
					data.setListid(this.getUserAccount().getCurSocial().getId());
					data.requestStringJson = JSON.toJSONString(tempParam.nodesrequest);
					data.requestFileJson = JSON.toJSONString(tempParam.attatchfiles_uri);
					data.displayStringJson = JSON.toJSONString(tempParam.draftdisplayinfo);
					this.getPelmeDexDBCtrl().getDraftDataCtrl().insertDraftData(data);
					finish();
				}
			}

		}
	}

	/**
	 * The toast does not stop the picker. The five-file cap is enforced in onActivityResult.
	 */
	private void addFile() {
		if (attachFiles.size() >= 5) {
			Toast.makeText(getApplicationContext(), "一次最多上传5个附件！", 1000).show();

		}
		Intent intent = new Intent();
		intent.setClass(this, MyFileManager.class);
		intent.putExtra("selecttype", 1);
		this.startActivityForResult(intent, Flag_Activity_Select_File);
	}

	@Override
	public void onNetSuccess(HttpRequestParam param) {
		// Only the plain task shows the success toast.
		if (param.task.equals("publish_approval.json")) {
			Toast.makeText(getApplicationContext(), "成功", 1000).show();
		}
	}

	@Override
	public void onNetError(HttpRequestParam param) {
		Toast.makeText(getApplicationContext(), "请求错误", 1000).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// The picked file is appended with type "0" and a unique fileidentity. Example: with 5
		// files, a sixth makes size 6 and index 5, the new one, is removed, so the list stays at
		// 5.
		case Flag_Activity_Select_File:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String path = bundle.getString("file");
						String name = bundle.getString("name");
						FileItemRec newItem = new FileItemRec();
						newItem.setType("0");
						newItem.setFilename(name);
						newItem.setNewfilename(name);
						newItem.setFilepath(path);
						newItem.setFileidentity(TextUtil.getUniqueFileName(name));
						attachFiles.add(attachFiles.size(), newItem);
						if (attachFiles.size() >= 6) {
							attachFiles.remove(5);
						}
						attachAdatper.notifyDataSetChanged();
					}
				}
			}

			break;

		case Flag_Activity_Select_Approvar:
			if (resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				List<Member> members = (List<Member>) data
						.getSerializableExtra("approvars");
				if (members != null) {
					// Returned approvers go in front of the placeholder so it stays last.
					approvars.addAll(0, members);
					approvarAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Long press on the placeholder does nothing. On another approver or on an attachment it asks
	 * for confirmation before removing that position. Returning true consumes the press either
	 * way.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

		final CustomDlg dlg = new CustomDlg(this, R.style.popDialog);
		switch (parent.getId()) {
		case R.id.gallery:
			String type = approvars.get(position).getType();
			if (type != null && type.equals("1")) {
				break;
			} else {
				dlg.setDisplayView(null, "确定删除该审批人？", "确定", "取消");
				dlg.setLBtnListner(new OnClickListener() {

					@Override
					public void onClick(View v) {
						approvars.remove(position);
						approvarAdapter.notifyDataSetChanged();
						dlg.cancel();
					}
				});
				dlg.setRBtnListner(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});
				dlg.show();
				break;
			}
		case R.id.attach_files_lv:
			dlg.setDisplayView(null, "确定删除该附件？", "确定", "取消");
			dlg.setLBtnListner(new OnClickListener() {

				@Override
				public void onClick(View v) {
					attachFiles.remove(position);
					attachAdatper.notifyDataSetChanged();
					dlg.cancel();
				}
			});
			dlg.setRBtnListner(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
			dlg.show();
			break;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		/**
		 * 
		 * 选择审批人
		 */
		case R.id.gallery:
			String type = approvars.get(position).getType();
			Intent intent = new Intent();
			intent.setClass(PublishApprovalActivity.this, ApprovarsListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selected", (Serializable) approvars);
			intent.putExtras(bundle);
			this.startActivityForResult(intent, Flag_Activity_Select_Approvar);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String title = approvalName.getText().toString();
			String content = approvalContent.getText().toString();
			// In edit mode the back key does what the title bar's back does. Otherwise it applies
			// the same draft rule as for a new approval.
			if (mfrom != null && mfrom.equals("edit")) {
				findViewById(R.id.public_button_left).performClick();
				return true;
			}
			if ((title != null && !title.trim().equals("")) || (content != null && !content.trim().equals(""))
					|| (attachFiles.size() > 0)) {
				HttpRequestParam tempParam = getReqParam(false);
				saveToDraft(tempParam);
			} else {
				finish();
			}
			return true;
		}

		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
