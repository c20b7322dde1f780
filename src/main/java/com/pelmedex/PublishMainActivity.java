/*
 * Shows the publish menu and opens the chosen publishing screen for a result, passing the space id
 * when one is set. A RESULT_OK from a publisher closes this menu too. Video takes two steps: the
 * list screen's result intent is retargeted to PublishVedioActivityOp and launched again, and only
 * that second screen's success closes the menu.
 */
package com.pelmedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelmedex.mediaselect.VedioListActivity;

public class PublishMainActivity extends ActivityBase implements View.OnClickListener {
	

	private Context context = this;
	boolean mbfirst = true;

	private String spaceid;
	/**
	 * Request codes that onActivityResult matches to decide how to handle each returning screen.
	 */
	static final int Flag_activity_word = 0;
	static final int Flag_activity_pic = 1;
	static final int Flag_activity_file = 2;
	static final int Flag_activity_music = 3;
	static final int Flag_activity_vediolist = 4;
	static final int Flag_activity_vediosend = 5;
	static final int Flag_activity_approval = 6;

	private TextView publishWriteTV;
	private TextView publishPicTV;
	private TextView publishFileTV;
	private TextView publishMusicTV;
	private TextView publishVedioTV;
	private TextView publishApprovalTV;

	/**
	 * Handler for the title's back button; it only closes the menu.
	 */
	View.OnClickListener leftlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PublishMainActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_main);
		// A non-empty spaceid means posting into a space; it is forwarded to every publisher
		// except the approval one.
		spaceid = getIntent().getStringExtra("spaceid");
		Findview();
		Init();
	}

	public void Findview() {
		publishWriteTV = (TextView) findViewById(R.id.publish_write_tv);
		publishPicTV = (TextView) findViewById(R.id.publish_pic_tv);
		publishFileTV = (TextView) findViewById(R.id.publish_file_tv);
		publishMusicTV = (TextView) findViewById(R.id.publish_music_tv);
		publishVedioTV = (TextView) findViewById(R.id.publish_vedio_tv);
		publishApprovalTV = (TextView) findViewById(R.id.publish_approval_tv);
	
	    // Inside a space the approval entry is hidden, and View.INVISIBLE keeps its place in the
	    // layout.
	    if(spaceid!=null&&!spaceid.equals("")){
	    	publishApprovalTV.setVisibility(View.INVISIBLE);
	    }
	    	
	}

	public void Init() {
	    // Sets the back icon and title, with leftlis as the left handler; the remaining arguments
	    // are left empty.
	    initTitle(R.drawable.ico_back, 0, "发布",
				null, leftlis,null,null); 
	    setListener();
	}
	
	private void setListener(){
		publishWriteTV.setOnClickListener(this);
		publishPicTV.setOnClickListener(this);
		publishFileTV.setOnClickListener(this);
		publishMusicTV.setOnClickListener(this);
		publishVedioTV.setOnClickListener(this);
		publishApprovalTV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// Each entry starts its screen with its own request code, so onActivityResult can tell
		// which one returned.
		switch (v.getId()) {
		case R.id.publish_write_tv:
			Intent intent = new Intent(context, PublishWriteActivity.class); 
			if(spaceid!=null&&!spaceid.equals(""))//如果是圈空间发布
				intent.putExtra("spaceid", spaceid);
			startActivityForResult(intent, Flag_activity_word);
			
			break;
		case R.id.publish_pic_tv:
			Intent intent1 = new Intent(context, PublishPicActivity.class); 
			if(spaceid!=null&&!spaceid.equals(""))//如果是圈空间发布
				intent1.putExtra("spaceid", spaceid);
			startActivityForResult(intent1, Flag_activity_pic);
			break;
		case R.id.publish_file_tv:
			Intent intent2 = new Intent(context, PublishFileActivity.class); 
			if(spaceid!=null&&!spaceid.equals(""))//如果是圈空间发布
				intent2.putExtra("spaceid", spaceid);
			startActivityForResult(intent2, Flag_activity_file);
			break;
		case R.id.publish_music_tv:
			Intent intent3 = new Intent(context, PublishMusicActivity.class); 
			if(spaceid!=null && !spaceid.equals("")){//如果是圈空间发布
				intent3.putExtra("spaceid", spaceid);
			}
			startActivityForResult(intent3, Flag_activity_music);
			break;
		case R.id.publish_vedio_tv:
			Intent intent4 = new Intent(context, VedioListActivity.class); 
			if(spaceid!=null&&!spaceid.equals(""))//如果是圈空间发布
				intent4.putExtra("spaceid", spaceid);
			startActivityForResult(intent4, Flag_activity_vediolist);
			break;
		case R.id.publish_approval_tv:
			// Approval is started without the space id, matching its entry being hidden inside a
			// space.
			Intent intent5 = new Intent(context, PublishApprovalActivity.class); 
			startActivityForResult(intent5, Flag_activity_approval);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}



	@Override
	protected void onResume(){
		super.onResume();
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		 if (requestCode == Flag_activity_word) {// 点了发布
				if (resultCode == Activity.RESULT_OK) {
					finish();
				}
			}else if(requestCode == Flag_activity_pic){
				if (resultCode == Activity.RESULT_OK) {
					finish();
				}
			}else if(requestCode == Flag_activity_file){
				if (resultCode == Activity.RESULT_OK) {
					finish();
				}
			}else if(requestCode == Flag_activity_vediolist){
				if (resultCode == Activity.RESULT_OK) {
					// The list's result intent is reused with its extras kept. Its target becomes
					// the video sending screen, marked as coming from vediolist and given the
					// space id even when that is null.
					data.setClass(this, PublishVedioActivityOp.class);
					data.putExtra("from", "vediolist");
					data.putExtra("spaceid", spaceid);
					startActivityForResult(data, Flag_activity_vediosend);
				}
			}else if(requestCode == Flag_activity_vediosend){
				// Only a successful send from that second screen closes the menu.
				if(resultCode == Activity.RESULT_OK){
						finish();
				}
			}else if(requestCode == Flag_activity_music){
				if(resultCode == Activity.RESULT_OK){
					finish();
			  }
			}else if(requestCode == Flag_activity_approval){
				if(resultCode == Activity.RESULT_OK){
					finish();
			  }
			}
	}

	

		
}
