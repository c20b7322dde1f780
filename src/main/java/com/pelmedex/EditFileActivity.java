/*
 * Edits the name and description of one file, audio or video item and returns them through the
 * Intent that started the screen. The caller's extras supply oldfilename, desc, type and position,
 * and type picks the title and icon. The right title button validates the input and returns
 * newfilename, desc and isrightbutton with RESULT_OK. The delete icon opens a CustomDlg, and its
 * confirm button returns RESULT_OK with only position left in the extras.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.view.PublicTopView;

public class EditFileActivity extends ActivityBase implements View.OnClickListener {

	private EditText etName;
	private EditText etDesc;
	/**
	 * The launching intent, reused as the result so the caller's own extras come back.
	 */
	private Intent data;
	private ImageView ivDeleteFile;
	private String type;
	private ImageView iconTypeIV;
	private PublicTopView topView;
	CustomDlg dlg;
	private String titleStr;

	View.OnClickListener leftlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            
			finish();
		}
	};
	View.OnClickListener rightlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			String newfilename = etName.getText().toString().trim();
			String desc = etDesc.getText().toString().trim();
			// After trim the name must be 1 to 30 characters and the description at most 200. For
			// example, a 31-character name or a whitespace-only name is rejected with a toast and
			// the screen stays open.
			if(newfilename != null && newfilename.length() > 30) {
				Toast.makeText(EditFileActivity.this, "文件名太长了，不要超出30字哦！", 2000).show();
				return;
			}
			if(newfilename != null && newfilename.length() <= 0) {
				Toast.makeText(EditFileActivity.this, "文件名不能为空哦！", 2000).show();
				return;
			}
			if(desc != null && desc.length() > 200) {
				Toast.makeText(EditFileActivity.this, "描述太长了，不要超出200字哦！", 2000).show();
				return;
			}
			data.putExtra("newfilename", newfilename);
			data.putExtra("desc", desc);
            data.putExtra("isrightbutton", true);
            // The intent the screen was started with is returned, so the caller
            // gets back its own extras plus the new ones.
            EditFileActivity.this.setResult(RESULT_OK,EditFileActivity.this.data);
            EditFileActivity.this.finish();
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_edit_activity);
		// Set before initData, which reads the extras from it.
		data = getIntent();
		// initViews runs first because initData sets the icon and title on the views it finds.
		initViews();
		initData();
	}

	private void initData() {
		Bundle b = data.getExtras();
		String oldfilename = b.getString("oldfilename");
		String desc = b.getString("desc");
		type = b.getString("type");
		
		// type is dereferenced, so the caller must supply it. A value other than file, music or
		// vedio leaves titleStr null and the layout's default icon.
		if(type.equals("file")) {
			titleStr = "文件编辑";
			iconTypeIV.setImageResource(R.drawable.icon_file_small);
		} else if(type.equals("music")) {
			titleStr = "音频编辑";
			iconTypeIV.setImageResource(R.drawable.music_default);
		} else if(type.equals("vedio")) {
			titleStr = "视频编辑";
			iconTypeIV.setImageResource(R.drawable.publish_vedio_normal);
		}
		topView.setTitleText(titleStr);
		
		etName.setText(oldfilename);
		etDesc.setText(desc);
	}

	private void initViews() {
		etName = (EditText) findViewById(R.id.et_name);
		etDesc = (EditText) findViewById(R.id.et_desc);
		ivDeleteFile = (ImageView) findViewById(R.id.iv_delete_file);
		iconTypeIV = (ImageView) findViewById(R.id.icon_file_type_iv);
		topView = (PublicTopView) findViewById(R.id.head);
		ivDeleteFile.setOnClickListener(this);
		initTitle(R.drawable.ico_back, R.drawable.top_03, titleStr, null, leftlis, rightlis, null);
	}

	/**
	 * One handler serves the delete icon and both dialog buttons. The button cases use dlg, which
	 * is created only when the delete icon is tapped.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
			dlg.dismiss();
			Bundle b = data.getExtras();
			int position = b.getInt("position");
			b.clear();
			b.putInt("position", position);
			// replaceExtras swaps all extras for b, so position is the only key the caller
			// receives after a delete.
			data.replaceExtras(b);
			this.setResult(RESULT_OK, data);
			this.finish();
			break;
		case R.id.button_right:
			dlg.dismiss();
			break;

		case R.id.iv_delete_file:
			dlg = new CustomDlg(this, R.style.popDialog);
			dlg.setDisplayView(null,"确定删除这个文件？", "确定", "取消");
			dlg.setLBtnListner(this);
			dlg.setRBtnListner(this);
			dlg.show();
			break;
		}
	}
}
