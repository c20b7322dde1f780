/*
 * Shows one file from the "ifilelibrary" intent extra, titled with its name minus the last
 * extension. The title bar offers back, an info toggle and download. The info toggle adds or
 * removes a FileInfoFragment over rl_container and tracks this in isFileInfoShow, so BACK closes
 * the overlay before it leaves. Download hands the file's URL to whatever app handles ACTION_VIEW.
 */
package com.pelmedex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.pelmedex.bean.IFileLibrary;
import com.pelmedex.fragment.base.FileInfoFragment;

public class FilePreviewActivity extends ActivityBase {
	
	private FileInfoFragment infoFragment;
	
	/**
	 * True while the info overlay is added; both the info button and BACK flip it.
	 */
	private boolean isFileInfoShow;
	
	private Intent arg;
	private IFileLibrary file;
	private String title;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_library_preview_layout );
		initialize();
	}
	
	private void initialize() {
		initData();
		initView();
	}

	private void initData() {
		arg = getIntent();
		file = (IFileLibrary) arg.getSerializableExtra("ifilelibrary");
		String filename = file.getName();
		// Strips only the last extension: "report.v2.pdf" gives "report.v2", a name without a dot
		// is kept whole, and ".bashrc" gives an empty title.
		if(filename.lastIndexOf(".") == -1) {
			title = filename;
		} else {
			title = filename.substring(0, filename.lastIndexOf("."));
		}
	}
	
	private void initView() {
		initTitle(R.drawable.ico_back, R.drawable.ico_file_info, R.drawable.ico_download, title, null,
				new LeftButtonOnClickListener(),
				new GetInfoButtonOnClickListener(),
				new DownloadFileButtonOnClickListener(),
				null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			// While the info overlay is shown, BACK closes it instead of leaving. Returning true
			// consumes BACK; other keys go to the default handling.
			if(isFileInfoShow) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				FragmentManager manager = getSupportFragmentManager();
				
				int enter = android.R.anim.fade_in;
				int exit = android.R.anim.fade_out;
				
				transaction.setCustomAnimations(enter, exit);
				// Removes the overlay and also pops the back stack entry that was recorded when it
				// was added.
				transaction.remove(infoFragment).commit();
				manager.popBackStack();
				
				isFileInfoShow = !isFileInfoShow;
				return true;
			} else {
				finish();
				// The slide animation replaces the default transition when leaving through BACK.
				int enter = R.anim.push_left_in;
				int exit = R.anim.push_left_out;
				this.overridePendingTransition(enter, exit);
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public class LeftButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Finishes without the slide animation that BACK uses, even while the info overlay is
			// open.
			finish();
		}
		
	}
	
	public class GetInfoButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Flipped first, so the branch below acts on the new state.
			isFileInfoShow = !isFileInfoShow;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			FragmentManager manager = getSupportFragmentManager();
			
			if(isFileInfoShow) {
				// A new fragment is built on each open, always holding the same file.
				infoFragment = new FileInfoFragment();
				Bundle arg = new Bundle();
				arg.putSerializable("ifilelibrary", file);
				infoFragment.setArguments(arg);
				
				transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				transaction.addToBackStack(null);
				transaction.add(R.id.rl_container, infoFragment).commit();
			} else {
				transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				transaction.remove(infoFragment).commit();
				manager.popBackStack();
			}
		}
	}
	
	public class DownloadFileButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// startActivity throws ActivityNotFoundException if no app can view this URI.
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(file.getUrl()));
			startActivity(it);
		}
		
	}
}
