/*
 * Drives a filter panel inside a given view: a top row picks between my focus and all, a bottom
 * row picks a content type, and the chosen button in each row is marked by disabling it. On
 * construction it finds the buttons, registers itself for their clicks, reads the last saved
 * choices from the DialogState preferences and marks them. Clicks change only the in-memory
 * values; saveCurrentStatus and saveApptype must be called to persist them. The getters read the
 * preferences, so unsaved clicks are not returned.
 */
package com.pelmedex.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.pelmedex.R;

public class DialogHelper implements View.OnClickListener{
	private Context context;
	public Button pup_new_myfocus_bt;
	public Button pup_new_all_bt;

	public Button pup_cancel_bt;
	public Button pup_all_bt;

	public Button pup_news_word_bt;

	public Button pup_news_pic_bt;

	public Button pup_news_file_bt;
	private Button pup_news_music_bt;
	private Button pup_news_vedio_bt;
	public Button pup_sure_bt;
	private View titletextview;
	private SharedPreferences spf;
	private SharedPreferences.Editor editor;
	/**
	 * Values as loaded at construction; clicks do not change them.
	 */
	private int currentStatuscache;
	private int apptypecache;
	/**
	 * Current picks, changed by onClick: the top row holds 1 for my focus or 2 for all, and the
	 * bottom row holds 0, 3, 6, 9, 16 or 19.
	 */
	int currentStatus;
	int apptype;
	byte[] mlock = new byte[0];
	public DialogHelper(Context context, View view){
		this.context = context;
		titletextview = view;
		init();
	}
	
	void init(){
		findView();
	}
	
	/**
	 * Looks the button up again and replaces any listener it had; nothing happens when the view is
	 * null.
	 */
	public void setSureBtClick(View.OnClickListener lis){
		if (titletextview != null) {
			pup_sure_bt = (Button)titletextview.findViewById(R.id.pup_sure_bt);
			pup_sure_bt.setOnClickListener(lis);
		}
	}
	
	public void setCancelBtClick(View.OnClickListener lis){
		if (titletextview != null) {
			pup_cancel_bt = (Button)titletextview.findViewById(R.id.pup_cancel_bt);
			pup_cancel_bt.setOnClickListener(lis);
		}
	}
	
	/**
	 * Stores the field, which starts at the stored value and changes on a top-row click.
	 */
	public void saveCurrentStatus(){
		// commit writes synchronously, and its result is not checked.
		editor.putInt("currentStatus", currentStatus);
		editor.commit();
	}
	
	/**
	 * As above, for the bottom row.
	 */
	public void saveApptype(){
		editor.putInt("apptype", apptype);
		editor.commit();
	}
	public int getCurrentStatus() {
		// Defaults to 1 when nothing was saved, so a first open marks my focus.
		int currentStatus = spf.getInt("currentStatus", 1);
		return currentStatus;
	}
	public int getApptype(){
		// Defaults to 0 when nothing was saved, so a first open marks all types.
		int apptype = spf.getInt("apptype", 0);
		return apptype;
	}
	
	void findView(){
		
    
    	pup_new_myfocus_bt = (Button)titletextview.findViewById(R.id.pup_new_myfocus_bt);
    	pup_new_all_bt = (Button)titletextview.findViewById(R.id.pup_new_all_bt);
        
    
    	pup_all_bt = (Button)titletextview.findViewById(R.id.pup_all_bt);
    	
    	pup_news_word_bt = (Button)titletextview.findViewById(R.id.pup_news_word_bt);

    	pup_news_pic_bt = (Button)titletextview.findViewById(R.id.pup_news_pic_bt);

    	pup_news_file_bt = (Button)titletextview.findViewById(R.id.pup_news_file_bt);
    	pup_news_music_bt = (Button)titletextview.findViewById(R.id.pup_news_music_bt);
    	pup_news_vedio_bt = (Button)titletextview.findViewById(R.id.pup_news_vedio_bt);

    	pup_sure_bt = (Button)titletextview.findViewById(R.id.pup_sure_bt);
    	pup_cancel_bt = (Button)titletextview.findViewById(R.id.pup_cancel_bt);
    	
    	setBtOnclickListener();
    	
    	// The preferences and the single editor reused by the save methods must exist before
    	// getCurrentStatus and getApptype run below.
    	spf = context.getSharedPreferences("DialogState", Context.MODE_PRIVATE);
    	editor = spf.edit();
    	currentStatuscache = getCurrentStatus();
    	apptypecache = getApptype();
    	currentStatus = currentStatuscache;
    	apptype = apptypecache;
    	//处理上面选中的背景
		if (currentStatuscache == 0 || currentStatuscache == 2) {
			// Reached for a stored 0 or 2; a stored value other than 0, 1 or 2 marks neither
			// button.
			setTopAllBtBck();
		}else if (currentStatuscache == 1) {
			setMyfocusBtBck();
		}
		//处理下面选中的背景
		if (apptypecache == -1 || apptypecache == 0) {
			// Bottom values map to buttons as -1 or 0 for all, 3 for word, 6 for picture, 9 for
			// file, 16 or 17 for music, and 18 or 19 for video; any other value marks none. Clicks
			// only ever store 0, 3, 6, 9, 16 and 19.
			setBelowAllBtBck();
		}else if (apptypecache == 3) {
			setBelowWordBtBck();
		}else if (apptypecache == 6) {
			setBelowPicBtBck();
		}else if (apptypecache == 9) {
			setBelowFilBtBck();
		}else if (apptypecache == 16 || apptypecache == 17) {
			setBelowMusicBtBck();
		}else if (apptypecache == 18 || apptypecache == 19) {
			setBelowVedioBtBck();
		}
		
    	
	}
	
	
	//设置上面被点击后的背景
	void setMyfocusBtBck(){
		// A disabled button is the selected one, so exactly one top button stays enabled.
		pup_new_myfocus_bt.setEnabled(false);
		pup_new_all_bt.setEnabled(true);
	}
	void setTopAllBtBck(){
		pup_new_myfocus_bt.setEnabled(true);
		pup_new_all_bt.setEnabled(false);
	}
	
	//设置下面被点击后的背景
	void setBelowAllBtBck(){
		// Each bottom setter enables all six buttons except its own, so only one selection shows
		// at a time.
		pup_all_bt.setEnabled(false);
		pup_news_word_bt.setEnabled(true);
		pup_news_pic_bt.setEnabled(true);
		pup_news_file_bt.setEnabled(true);
		pup_news_music_bt.setEnabled(true);
		pup_news_vedio_bt.setEnabled(true);
	}
	void setBelowWordBtBck(){
		pup_all_bt.setEnabled(true);
		pup_news_word_bt.setEnabled(false);
		pup_news_pic_bt.setEnabled(true);
		pup_news_file_bt.setEnabled(true);
		pup_news_music_bt.setEnabled(true);
		pup_news_vedio_bt.setEnabled(true);
	}
	void setBelowPicBtBck(){
		pup_all_bt.setEnabled(true);
		pup_news_word_bt.setEnabled(true);
		pup_news_pic_bt.setEnabled(false);
		pup_news_file_bt.setEnabled(true);
		pup_news_vedio_bt.setEnabled(true);
		pup_news_music_bt.setEnabled(true);
	}
	void setBelowFilBtBck(){
		pup_all_bt.setEnabled(true);
		pup_news_word_bt.setEnabled(true);
		pup_news_pic_bt.setEnabled(true);
		pup_news_file_bt.setEnabled(false);
		pup_news_vedio_bt.setEnabled(true);
		pup_news_music_bt.setEnabled(true);
	}
	void setBelowMusicBtBck(){
		pup_all_bt.setEnabled(true);
		pup_news_word_bt.setEnabled(true);
		pup_news_pic_bt.setEnabled(true);
		pup_news_file_bt.setEnabled(true);
		pup_news_music_bt.setEnabled(false);
		pup_news_vedio_bt.setEnabled(true);
	}
	void setBelowVedioBtBck(){
		pup_all_bt.setEnabled(true);
		pup_news_word_bt.setEnabled(true);
		pup_news_pic_bt.setEnabled(true);
		pup_news_file_bt.setEnabled(true);
		pup_news_vedio_bt.setEnabled(false);
		pup_news_music_bt.setEnabled(true);
	}
	
	
	void setBtOnclickListener(){
		pup_new_myfocus_bt.setOnClickListener(this);
		pup_new_all_bt.setOnClickListener(this);
		
		pup_all_bt.setOnClickListener(this);

		pup_news_word_bt.setOnClickListener(this);

		pup_news_pic_bt.setOnClickListener(this);
	
		pup_news_file_bt.setOnClickListener(this);
		pup_news_vedio_bt.setOnClickListener(this);
		pup_news_music_bt.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The two rows are independent: a top click leaves apptype alone and a bottom click leaves
		// currentStatus alone. Unknown view ids are ignored.
		switch (v.getId()) {
		case R.id.pup_new_myfocus_bt:
			currentStatus = 1; 
			setMyfocusBtBck();
			break;
		case R.id.pup_new_all_bt:
			currentStatus = 2;
			setTopAllBtBck();
			break;
		case R.id.pup_all_bt:
			apptype = 0;
			setBelowAllBtBck();
			break;
		case R.id.pup_news_word_bt:
			apptype = 3;
			setBelowWordBtBck();
			break;
		case R.id.pup_news_pic_bt:
			apptype = 6;
			setBelowPicBtBck();
			break;
		case R.id.pup_news_file_bt:
			apptype = 9;
			setBelowFilBtBck();
			break;
		case R.id.pup_news_music_bt:
			// Music is stored as 16 and video as 19, although restoring also accepts 17 and 18.
			apptype = 16;
			setBelowMusicBtBck();
			break;
		case R.id.pup_news_vedio_bt:
			apptype = 19;
			setBelowVedioBtBck();
			break;
		default:
			break;
		}
	}

}
