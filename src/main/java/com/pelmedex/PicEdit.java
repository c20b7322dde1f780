/*
 * Lets the user rotate an image and enter a description before handing it back to the calling
 * screen. With type 0 it first opens the camera, writing to a temp file, and decodes the result
 * downsampled. Otherwise it shows the image at path, scaled to the screen. Rotations replace the
 * bitmap in mpic and set mischanged. The title's confirm button returns the description, plus path
 * and fileidentity for existing images, writes mpic back as JPEG when needed, and finishes. The
 * cancel button asks to delete and returns a delete flag with the position.
 */
package com.pelmedex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.mediaselect.BucketListActivity;
import com.pelmedex.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;

public class PicEdit extends ActivityBase implements View.OnClickListener,Animation.AnimationListener{
	
	private ImageButton cancelIMBTN,turnLeftIMBTN,turnRightIMBTN;
	private ImageView mpicview;
	private EditText descEDT;
	private Intent it;
	private String desc;
	/**
	 * Current bitmap. Rotations replace it, savePic writes it, and onDestroy recycles it.
	 */
	private Bitmap mpic;
	private Uri mdata;
	private LinearLayout toolBarTopLN;
	private Animation toolbarExitAN;
	private Animation toolbarEnterAN;
	private DisplayMetrics mdism;
	public int screenWidth = 0;
	public int screenHeight = 0;
	private boolean toolbarIsShowing = true;
	/**
	 * 0 means a new camera photo; any other value, -1 by default, edits the image at path.
	 */
	private int mtype;
	/**
	 * Set by either rotation; decides whether an existing image is rewritten.
	 */
	private boolean mischanged;
	/**
	 * Camera output file, which is also the save target for new photos.
	 */
	private String mtempfile;
	private String path;
	private CustomDlg dialog;
	private String mfileidentity;
	private InputMethodManager im;
	private String mlocalfile;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_edit);
		initData();
		initView();
		initListener();
	}

	private void initData() {
		im=(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		mdism = getResources().getDisplayMetrics();
		it = getIntent();
		mtype = it.getIntExtra("type", -1);
		mtempfile = it.getStringExtra("tempfile");
		path = it.getStringExtra("path");
		mfileidentity= it.getStringExtra("fileidentity");
		desc = it.getStringExtra("desc");
		//去拍照
		if(mtype==0){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(mtempfile)));
			startActivityForResult(intent, 1);
		}
	}

	private void initListener() {
		cancelIMBTN.setOnClickListener(this);
		turnLeftIMBTN.setOnClickListener(this);
		turnRightIMBTN.setOnClickListener(this);
		descEDT.setOnClickListener(this);
		mpicview.setOnClickListener(this);
	}
	private void getWindowWH() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	private void initView() {
		getWindowWH();
		mpicview=(ImageView) findViewById(R.id.pic);
		toolBarTopLN=(LinearLayout) findViewById(R.id.toolbar_top_layout);
		cancelIMBTN=(ImageButton) findViewById(R.id.toolbar_cancel);
		turnLeftIMBTN=(ImageButton) findViewById(R.id.toolbar_turnleft);
		turnRightIMBTN=(ImageButton) findViewById(R.id.toolbar_turnright);
		descEDT = (EditText) findViewById(R.id.pic_desc);
		// Decoding needs screenWidth and screenHeight, so getWindowWH runs first in initView.
		if(path!=null&&!path.equals("")){
			//根据手机屏幕大小缩小原始图，以免使用系统内存太多
			mpic = ImageUtil.decodeBitmapFromPath(path, screenWidth, screenHeight);
			mpicview.setImageBitmap(mpic);
		}
		// The placeholder "暂无描述" counts as no description, so the box stays empty and desc becomes
		// "".
		if(desc!=null&&!desc.equals("")&&!desc.equals("暂无描述")){
    		descEDT.setText(desc);
    	}else{
    		desc = "";
    	}
		initTitle(R.drawable.ico_back, R.drawable.top_03, "编辑图片", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a new photo the result carries just the description; the caller reads the temp file.
				if(mtype==0){
					setResult(Activity.RESULT_OK, new Intent().putExtra("desc", getPicDesc()));
				}else{
					String desc = getPicDesc();
					Intent it1=  new Intent();
	    			it1.putExtra("path", path);
	    			it1.putExtra("desc", desc);
	    			it1.putExtra("fileidentity", mfileidentity);
	    			setResult(Activity.RESULT_OK,it1);
				}
				// Existing images are rewritten only after a rotation. New photos are always
				// rewritten, so the temp file ends up holding the decoded bitmap.
				if(mischanged){
					File file;
					if(mtype==0){
						file=new File(mtempfile);
					}else{
						file=new File(path);
					}
					savePic(file);
				}else{
					if(mtype==0){
						File file1 = new File(mtempfile);
						savePic(file1);
					}
				}
				finish();
			}
		}, null);
		
	}
	protected String getPicDesc() {
		String contentDesc;
		// More than 200 characters shows a toast and returns "". A 201-character text is dropped,
		// not cut.
		if (descEDT.getText().toString().length() > 200) {
			Toast.makeText(PicEdit.this, "最多允许输入200个字符", 2000).show();
			contentDesc = "";
		} else {
			contentDesc = descEDT.getText().toString();
		}
		return contentDesc;
	}
	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			// Request code 2 routes the picked image to the second branch of onActivityResult.
			this.startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未能找到照片", Toast.LENGTH_LONG).show();
		}
	}
	private Intent getPhotoPickIntent() {
		Intent intent = new Intent();
		intent.setClass(PicEdit.this, BucketListActivity.class);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// 压缩读取照相机图片
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// Downsampling on read keeps the camera bitmap small in memory.
				bitmapOptions.inSampleSize = 3;
				File file = new File(mtempfile);
				if (file.exists()) {
					mpic = BitmapFactory.decodeFile(mtempfile,
							bitmapOptions);
				}
			}else {
				// Cancelling the camera or the picker leaves this screen.
				finish();
			}

		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				mdata = data.getData();
				System.out.println(mdata);
				if (mdata != null) {
					mpic=ImageUtil.decodeUriAsBitmap(this,mdata,2);
				}
			}else {
				finish();
			}
		}
		// Runs for both request codes. If nothing was decoded, it shows whatever mpic already
		// held.
		BitmapDrawable d= new BitmapDrawable(mpic);
		ImageUtil.initImageView(this, mpicview, d, getResources().getDisplayMetrics());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic:
			// Tapping the image hides the keyboard while it is active.
			if (im.isActive()) {
				im.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,
						InputMethodManager.HIDE_NOT_ALWAYS);
				im.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						0);
			}
			break;

		case R.id.toolbar_cancel:
			showDialog();
			break;

		case R.id.toolbar_turnleft:
			turnleft();
			mischanged=true;
			break;

		case R.id.toolbar_turnright:
			turnRight();
			mischanged=true;
			break;
		case R.id.pic_desc:
			// Moves the cursor to the end of the current text and clears the hint.
			desc = descEDT.getText().toString();
			descEDT.setText(desc);
			descEDT.setSelection(desc.length());
			descEDT.setHint("");
			break;
		default:
			break;
		}
	}
	private void showDialog() {
		dialog = new CustomDlg(this,
				R.style.popDialog);
		dialog.setDisplayView(null, "删除该图片？", "确定",
				"取消");
		dialog.setLBtnListner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Reads position from the incoming intent field, defaulting to 0, before the local
				// it hides that field.
				int position = it.getIntExtra("position", 0);
				Intent it = new Intent();
				it.putExtra("delete", true);
				it.putExtra("position", position);
				setResult(RESULT_OK, it);
				finish();
			}
		});
		dialog.setRBtnListner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}
	/**
	 * Overwrites the file as JPEG at quality 100. Exceptions are printed and not rethrown, so the
	 * caller still finishes.
	 */
	void savePic(File file) {
		FileOutputStream f = null;
		try {
			f = new FileOutputStream(file);
				mpic.compress(Bitmap.CompressFormat.JPEG, 100, f);
				f.flush();
				f.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	void turnleft() {
		Matrix mix = new Matrix();
		mix.postRotate(-90);
		
		// 旋转图片
		mpic = Bitmap.createBitmap(mpic, 0, 0, mpic.getWidth(),
				mpic.getHeight(), mix, true);
		BitmapDrawable d= new BitmapDrawable(mpic);
		ImageUtil.initImageView(this, mpicview, d, mdism);
	}
	void turnRight(){
		Matrix mix = new Matrix();
		mix.postRotate(90);
		try {
			Bitmap tempmpic = Bitmap.createBitmap(mpic, 0, 0, mpic.getWidth(),
						mpic.getHeight(), mix, true);
			// The old bitmap is recycled only when a new one was created and the old one is still
			// live. On an exception mpic stays unchanged and is redrawn as is.
			if (tempmpic != mpic&&!mpic.isRecycled()) {
				mpic.recycle();
				mpic = tempmpic;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		BitmapDrawable d= new BitmapDrawable(mpic);
		ImageUtil.initImageView(this, mpicview, d, mdism);
	}

	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmap's pixel memory unless a rotation already recycled this instance.
		if(mpic!=null&&!mpic.isRecycled()){
			mpic.recycle();
		}
	}

}
