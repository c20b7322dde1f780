/*
 * Lets the user capture or pick one photo, rotate it in 90-degree steps, and write it as a JPEG to
 * the path given in the "tempfile" extra. onCreate reads the "type" extra: 1 starts a content
 * picker (request 2), and any other value starts camera capture into the temp file (request 1).
 * onActivityResult decodes the result at half size into mpic and shows it, or finishes if the user
 * backed out. The rotate buttons replace mpic, and OK sets the result, saves mpic and finishes.
 */
package com.pelmedex;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmedex.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;

public class PicEditForOnePic extends ActivityBase implements View.OnClickListener {

	/**
	 * Working bitmap: each right rotation replaces it, savePic compresses it, and onDestroy
	 * recycles it.
	 */
	Bitmap mpic;
	ImageView mpicview;
	/**
	 * Path from the "tempfile" extra; the camera writes here, and savePic overwrites it with the
	 * edited JPEG in both modes.
	 */
	String mtempfile;
	String mlocalfile;
	/**
	 * Content Uri returned by the picker; OK hands it back as result data when mtype is not 0.
	 */
	Uri mdata;
	DisplayMetrics mdism;
	int mtype;
	boolean mischanged;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_edit_for_one_pic);

        mdism = getResources().getDisplayMetrics();
        mpicview = (ImageView) findViewById(R.id.pic);
        
        ImageButton ibtn = (ImageButton) findViewById(R.id.toolbar_cancel);
        ibtn.setOnClickListener(this);
        ImageButton turnLeftBtn = (ImageButton) findViewById(R.id.toolbar_turnleft);
        turnLeftBtn.setOnClickListener(this);
        ImageButton turnRightBtn = (ImageButton) findViewById(R.id.toolbar_turnright);
        turnRightBtn.setOnClickListener(this);
        ImageButton okBtn = (ImageButton) findViewById(R.id.toolbar_ok);
        okBtn.setOnClickListener(this);
        
        Intent it = getIntent();
        mtype = it.getIntExtra("type", -1);
        mtempfile = it.getStringExtra("tempfile");
        // Only type 1 uses the picker, so a missing extra (default -1) takes the camera route.
        if (mtype == 1) {
        	doPickPhotoFromGallery();
        } else {
        	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the image to the file, which is why request 1
            // decodes mtempfile rather than reading the returned Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mtempfile)));
            startActivityForResult(intent, 1);
        }
	}
    
    protected void doPickPhotoFromGallery() {
        try {
            Intent intent = getPhotoPickIntent();
            // Request code 2 marks this as the picker in onActivityResult; if no app can handle
            // the intent, only a toast is shown and the activity stays open.
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未能找到照片", Toast.LENGTH_LONG).show();
        }
    }

    private Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("outputX", 277);
        intent.putExtra("outputY", 373);
        return intent;
    }
    //拍照或从相册选图后   返回的照片
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the camera and 2 is the picker; a result other than RESULT_OK finishes the
		// activity.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// Sample size 2 halves both dimensions, so a 4000x3000 capture decodes to a
				// 2000x1500 bitmap, a quarter of the pixels.
				bitmapOptions.inSampleSize = 2;
				File file = new File(mtempfile);
				if (file.exists()) {
					mpic = BitmapFactory.decodeFile(mtempfile, bitmapOptions);
				}
			} else {
				finish();
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				mdata = data.getData();
				if (mdata != null) {
					mpic = ImageUtil.decodeUriAsBitmap(PicEditForOnePic.this, mdata, 2);
				}
			} else {
				finish();
			}
		}
		// Runs after either request branch, so the view always shows whatever mpic holds at this
		// point.
		BitmapDrawable d = new BitmapDrawable(mpic);
		ImageUtil.initImageView(PicEditForOnePic.this, mpicview, d, getResources().getDisplayMetrics());
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_cancel:
			finish();
			break;
		case R.id.toolbar_turnleft:
			turnleft();
			mischanged = true;
			break;
		case R.id.toolbar_turnright:
			turnRight();
			mischanged = true;
			break;
		case R.id.toolbar_ok:
			// Type 0 returns OK with no data, and every other type returns the picked Uri; either
			// way the caller reads the edited image from mtempfile.
			if (mtype == 0) {
				setResult(RESULT_OK);
			} else {
				Intent it = new Intent();
				it.setData(mdata);
				setResult(RESULT_OK, it);
			}
			File file = new File(mtempfile);
			// The result is set before saving so that a failed write inside savePic can override
			// it with RESULT_CANCELED before finish.
			savePic(file);
			finish();
			break;
		default:
			break;
		}
	}
	
	//保存处理过的图片文件
	void savePic(File file) {
		FileOutputStream f = null;
		try {
			f = new FileOutputStream(file);
			//对mpic图片做JPEG处理 存入f
			mpic.compress(Bitmap.CompressFormat.JPEG, 75, f);
			f.flush();
			f.close();
		} catch (Exception e) {
			e.printStackTrace();
			// onClick has already set RESULT_OK, so a failed write changes the result to
			// cancelled.
			setResult(RESULT_CANCELED);
		} finally {
			// The finally block closes the stream even when compress or flush throws before the
			// close in the try block.
			if (f != null) {
				try {
					f.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//图片左旋
	void turnleft() {
		Matrix mix = new Matrix();
		// A rotation of -90 turns the image counterclockwise; createBitmap with this matrix swaps
		// the dimensions, so 2000x1500 becomes 1500x2000.
		mix.postRotate(-90);
		mpic = Bitmap.createBitmap(mpic, 0, 0, mpic.getWidth(), mpic.getHeight(),
				mix, true);
		BitmapDrawable d = new BitmapDrawable(mpic);
		ImageUtil.initImageView(this, mpicview, d, mdism);
	}

	//图片右旋
	void turnRight() {
		Matrix mix = new Matrix();
		mix.postRotate(90);
		try{
			Bitmap tempmpic=Bitmap.createBitmap(mpic, 0, 0, mpic.getWidth(),
					mpic.getHeight(), mix, true);
			// The old bitmap is recycled only when createBitmap returned a different object;
			// recycling the same instance would free the bitmap that is about to be shown. If
			// createBitmap throws, mpic is left unchanged.
			if(tempmpic!=mpic&&!mpic.isRecycled()){
				mpic.recycle();
				mpic=tempmpic;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		BitmapDrawable d = new BitmapDrawable(mpic);
		ImageUtil.initImageView(this, mpicview, d, mdism);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the working bitmap's pixel memory when the screen goes away, unless it was already
		// recycled.
		if(mpic!=null&&!mpic.isRecycled()){
			mpic.recycle();
		}
	}    
}
