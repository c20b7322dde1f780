/*
 * Lists the drafts saved for the current social and reopens each one in the editor that matches
 * its send type. Drafts come from the app-wide database controller held by GlobalVar. The activity
 * registers as that controller's data-changed listener in onCreate and unregisters in onDestroy,
 * reloading mList whenever it is told of a change. MenuAdapter reads mList directly, so each
 * reload replaces the list and is followed by notifyDataSetChanged. A long-press menu deletes one
 * draft or, after confirmation, all of them, and each deletion also removes that draft's
 * shared-preferences XML file.
 */
package com.pelmedex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.database.DraftDataCtrl;
import com.pelmedex.database.DraftRec;
import com.pelmedex.database.OnDataChanged;

import java.io.File;
import java.util.List;

public class DraftActivity extends ActivityBase implements OnDataChanged {
	private GlobalVar globarl; // 程序全局变量
	private static final String TAG = "DraftActivity";
	private ListView mListView; // 草稿列表 list
	private List<DraftRec> mList; // 草稿记录

	/**
	 * Same controller the activity registers with, kept so onDestroy can unregister from it.
	 */
	DraftDataCtrl mdraftDataCtrl;
	private ImageButton mBackBtn;
	private MenuAdapter adapter;
	private String listid;
	private ImageView home;

	// 返回键监听
	View.OnClickListener leftlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Editors are started with request code 0. Result code 1 is distinct from RESULT_OK (-1),
		// so only an editor that returns 1 with notifydatasetchange true causes a reload.
		if(requestCode == 0 && resultCode == 1) {
			boolean b = data.getBooleanExtra("notifydatasetchange", false);
			if(b) {
				initData();
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onDataChanged() {
		initData();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.draft);
		// The cast requires the application class to be GlobalVar.
		globarl = (GlobalVar) this.getApplication();
		mdraftDataCtrl = globarl.g_dbctrl.getDraftDataCtrl();
		// Registered before the first load and paired with removeDataChangedListener in onDestroy,
		// so the controller does not keep a finished activity.
		mdraftDataCtrl.setDataChangedListener(this);
		initData();
		initViews();

	}

	protected void dialog(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("删除该草稿？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Deletes by the id of the row at pos, both in the database and in the preferences file. mList
	 * is not changed here.
	 */
	void deletedraft(int pos) {
		String id = mList.get(pos).getId();
		globarl.g_dbctrl.deleteOneDraft(id);
		clearSharedPrefs(id);
	}

	void cleardraft() {

	}

	protected void dialogClear() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否清空所有草稿？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Preference files are removed first, because their ids are read from
						// mList before it is cleared.
						for(DraftRec d : mList) {
							String id = d.getId();
							clearSharedPrefs(id);
						}
						mList.clear();
						// mList was already cleared above, so the adapter shows an empty list
						// right away.
						globarl.g_dbctrl.deleteAllDraft();
						adapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void initData() {
		Log.d(TAG, "userId : " + getUserAccount().getCurSocial().getId());
		listid = getUserAccount().getCurSocial().getId();
		// Only drafts for the current social id are loaded, and the same id is kept in listid for
		// building preference file names.
		mList = globarl.g_dbctrl.getAllDraft(getUserAccount().getCurSocial()
				.getId());
		Log.d(TAG, "list size " + mList.size());
	}

	private void initViews() {

		initTitle(R.drawable.ico_back, 0, "草稿箱", null, leftlis, null, null);

		mListView = (ListView) findViewById(R.id.location_list2);
		adapter = new MenuAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Opens the editor by send type "0" to "8"; any other value does nothing. Type 0
			// passes content and an optional image uri instead of the JSON request. Types 1 and 2
			// both open CommentEditActivity, marked by from "2" and "1", and only type 1 passes
			// task. Every editor uses request code 0, so its result reaches onActivityResult.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DraftRec rec = mList.get(position);
				if (rec.getSendtype().equals("0")) {
					Intent intent = new Intent(DraftActivity.this,
							NewsEditActivity.class);
					intent.putExtra("from", 1);
					intent.putExtra("draftid", rec.getId());
					// attatchfiles_uri can be null for drafts with no attachment, so bitmapuri is
					// added only when it exists.
					if(rec.getHttpparam().attatchfiles_uri != null)
						intent.putExtra(
							"bitmapuri",
							rec.getHttpparam().attatchfiles_uri
									.get("myfiles"));
					intent.putExtra("content",
							(String) rec.getHttpparam().nodesrequest
									.get("content"));
					startActivityForResult(intent,0);
				} else if (rec.getSendtype().equals("1")) {
					Intent intent = new Intent(DraftActivity.this,
							CommentEditActivity.class);
					intent.putExtra("from", "2");
					intent.putExtra("draftid", rec.getId());
					intent.putExtra("draftreqparam",
							rec.getRequestStringJson());
					intent.putExtra("task",
							rec.getHttpparam().draftdisplayinfo.get("task"));
					intent.putExtra("targetname",
							rec.getHttpparam().draftdisplayinfo.get("name"));
					intent.putExtra("sourcetext",
							(String) rec.getHttpparam().nodesrequest
									.get("content"));
					startActivityForResult(intent,0);
				} else if (rec.getSendtype().equals("2")) {
					Intent intent = new Intent(DraftActivity.this,
							CommentEditActivity.class);
					intent.putExtra("from", "1");
					intent.putExtra("draftid", rec.getId());
					intent.putExtra("draftreqparam",
							rec.getRequestStringJson());
					intent.putExtra("targetname",
							rec.getHttpparam().draftdisplayinfo.get("name"));
					intent.putExtra("sourcetext",
							(String) rec.getHttpparam().nodesrequest
									.get("content"));
					startActivityForResult(intent,0);
				} else if (rec.getSendtype().equals("3")) {
					Intent intent = new Intent(DraftActivity.this,
							PublishFileActivity.class);
					intent.putExtra("id", rec.getId());
					intent.putExtra("from", "draft");
					intent.putExtra("draftid", rec.getId());
					intent.putExtra("draftreqparam",
							rec.getRequestStringJson());
					startActivityForResult(intent,0);
				} else if (rec.getSendtype().equals("4")) {
					Intent intent = new Intent(DraftActivity.this,
							PublishPicActivity.class);
					intent.putExtra("id", rec.getId());
					intent.putExtra("from", "draft");
					intent.putExtra("draftid", rec.getId());
					intent.putExtra("draftreqparam",
							rec.getRequestStringJson());
					startActivityForResult(intent,0);
				} else if (rec.getSendtype().equals("5")) {
					Intent intent = new Intent(DraftActivity.this,
							PublishWriteActivity.class);
					intent.putExtra("from", "draft");
					intent.putExtra("draftid", rec.getId());
					intent.putExtra("draftreqparam",
							rec.getRequestStringJson());
					startActivityForResult(intent,0);
				} else if (rec.getSendtype().equals("6")) {
					Intent intent = new Intent(DraftActivity.this,
							PublishMusicActivity.class);
					intent.putExtra("id", rec.getId());
					intent.putExtra("from", "draft");
					intent.putExtra("draftid", rec.getId());
					intent.putExtra("draftreqparam",
							rec.getRequestStringJson());
					startActivityForResult(intent,0);
				}else if (rec.getSendtype().equals("7")) {
					Intent intent = new Intent(DraftActivity.this,
							PublishVedioActivityOp.class);
					intent.putExtra("id", rec.getId());
					intent.putExtra("from", "draft");
					intent.putExtra("draftid", rec.getId());
					intent.putExtra("draftreqparam",
							rec.getRequestStringJson());
					startActivityForResult(intent,0);
				}else if (rec.getSendtype().equals("8")) {
					Intent intent = new Intent(DraftActivity.this,
							PublishApprovalActivity.class);
					intent.putExtra("id", rec.getId());
					intent.putExtra("from", "draft");
					intent.putExtra("draftid", rec.getId());
					intent.putExtra("draftreqparam",
							rec.getRequestStringJson());
					startActivityForResult(intent,0);
				}
			}
		});

		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(mListView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle("草稿箱功能");
		// Item ids 1 and 2 are the values matched in onContextItemSelected.
		menu.add(0, 1, 0, "删除草稿");
		menu.add(0, 2, 0, "清空草稿箱");
	}

	/**
	 * pos is the long-pressed row. A single delete runs at once, while clearing everything first
	 * asks through dialogClear.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int pos = info.position;
		switch (item.getItemId()) {
		case 1:
			deletedraft(pos);
			return true;
		case 2:
			dialogClear();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Row subviews are cached in the row's tag, so recycled rows skip findViewById.
	 */
	static class MHolder {
		TextView title;
		TextView content;
		TextView time;
		ImageView picflag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mdraftDataCtrl.removeDataChangedListener(this);
	}

	
	private void clearSharedPrefs(String id) {
		// The path is the parent of the files dir plus shared_prefs/<listid>_<id>.xml. For
		// example, listid "12" and id "5" give shared_prefs/12_5.xml. A missing file is skipped,
		// and the result of delete is not checked.
		File file = new File(getFilesDir().getParent() + "/shared_prefs/" + listid + "_" + id + ".xml");
		if(file.exists()) {
			file.delete();
		}
	}
	class MenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		MenuAdapter() {
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids are not stable when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the cached
			// holder is reused.
			if (convertView == null) {
				holder = new MHolder();
				convertView = mInflater.inflate(R.layout.draf_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.picflag = (ImageView) convertView
						.findViewById(R.id.picflag);
				convertView.setTag(holder);
			} else {
				holder = (MHolder) convertView.getTag();
			}

			DraftRec rec = mList.get(position);

			// Title by send type. Comment (1) and forward (2) append " @" and the target name.
			if (rec.sendtype.equals("0")) {
				holder.title.setText("动态");
			} else if (rec.sendtype.equals("1")) {
				holder.title.setText("评论" + " @" + rec.targetname);
			} else if (rec.sendtype.equals("2")) {
				holder.title.setText("转发" + " @" + rec.targetname);
			} else if (rec.sendtype.equals("3")) {
				holder.title.setText("发布文件");
			} else if (rec.sendtype.equals("4")) {
				holder.title.setText("发布图片");
			} else if (rec.sendtype.equals("5")) {
				holder.title.setText("发布文字");
			} else if (rec.sendtype.equals("6")) {
				holder.title.setText("发布音频");
			} else if (rec.sendtype.equals("7")) {
				holder.title.setText("发布视频");
			} else if (rec.sendtype.equals("8")) {
				holder.title.setText("发布审批");
			}

			holder.content.setText((String) rec.httpparam.nodesrequest
					.get("content"));
			holder.time.setText(rec.timeStr);
			
			String fileflag = rec.getRequestFileJson();
			// The attachment icon shows only when the file JSON is non-null, non-empty and not the
			// literal text "null".
			if(fileflag != null && fileflag.equals("") == false  && fileflag.equals("null") ==false) {
				holder.picflag.setVisibility(View.VISIBLE);
			} else {
				holder.picflag.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
