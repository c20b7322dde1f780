/*
 * Edits the description of an attachment. It prefills from the "defaultdesc" extra, and on confirm
 * returns the text with the unchanged "fileidentity" as RESULT_OK. The back button closes without
 * setting a result.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class AttatchFileDesc extends ActivityBase{
	private EditText mdesc;
	String mfileidentity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attatchfile_desc);
		findviewByid();
		init();
		
	}
	
	public void findviewByid(){
		mdesc=(EditText) findViewById(R.id.desc);
		// Registers the field with the base class's check using the same 200-character limit that
		// the confirm button enforces.
		checkEditText(this, mdesc, 200);
	}
	public void init(){
		initTitle(R.drawable.ico_back,
				R.drawable.top_03, "添加描述", null, leftlis,
				rightlis, null);
		Intent it=getIntent();
		mfileidentity=it.getStringExtra("fileidentity");
		String desc=it.getStringExtra("defaultdesc");
		mdesc.setText(desc);
	}
	
	
	View.OnClickListener leftlis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	View.OnClickListener rightlis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Text longer than 200 characters shows a toast and keeps the screen open without
			// returning anything.
			if(mdesc.getText().toString().length()>200){
				Toast.makeText(AttatchFileDesc.this, "最多允许输入200个字符", 2000).show();
				return ;
			}
			Intent it=new Intent();
			it.putExtra("desc", mdesc.getText().toString());
			// The identity is echoed back so the caller can tell which attachment the description
			// belongs to.
			it.putExtra("fileidentity", mfileidentity);
			setResult(RESULT_OK, it);
			finish();
		}
	};
}
