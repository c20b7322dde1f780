/*
 * Shows one or more photos in a PicViewerFragment hosted in the picframe container, with a
 * description line and a title bar that holds comment and download buttons. onCreate reads the
 * extras, and a JSON "pics" array is parsed into PhotoRec records. onStart builds an ImgDataMng,
 * either from that list or from the single url, path and picid fields, hands it to the fragment
 * and selects the starting position. ImgDataMng calls changeImg whenever the current image
 * changes, which swaps the description. Taps reported by the fragment toggle the title bar, and a
 * Timer hides it again after 8 seconds.
 */
package com.pelmedex;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obritor.picviewer.ImgData;
import com.obritor.picviewer.ImgDataMng;
import com.obritor.picviewer.PicViewerFragment;
import com.pelmedex.database.PhotoRec;
import com.pelmedex.util.AsyncImageSaver;
import com.pelmedex.util.TextUtil;
import com.pelmedex.view.PublicTopView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 查看图片activity
 * 
 * 具体功能，由传入的参数决定
 * 
 */

public class PicShower extends FragmentBase implements View.OnClickListener,ImgDataMng.OnImgChangeListener{
    String murl;     //图片url
    String mpicid;
    String mpicDesc;
    String mpicPath;
    /**
     * Reused from the FragmentManager when it already holds a fragment in picframe, otherwise
     * created once in onCreate.
     */
    PicViewerFragment mpicfragment;
    /**
     * Rebuilt on every onStart, so the download button always reads the manager made by the latest
     * initImgs.
     */
    ImgDataMng mimgs;
    /**
     * Null when "pics" gives no list, which makes initImgs fall back to single-image mode.
     */
    List<PhotoRec> mlist;
    int position;
    TextView mtvDesc;
    BitmapDrawable md;
    PhotoRec mphotoinfo;
    private String mFrom;
    PublicTopView mhead;
    private Timer mhideTimer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_show_new);
        Bundle bundle = this.getIntent().getExtras();
        murl = bundle.getString("url");		//图片url
        mpicid = bundle.getString("picid");     //图片picid
        mpicDesc = bundle.getString("picdesc");     //图片描述
        mpicPath = bundle.getString("path");	//图片本地路径path
        mFrom=bundle.getString("from");         //来源页面
        mphotoinfo = (PhotoRec) getIntent().getSerializableExtra("picinfo");		//PhotoRec转化来的图片信息
        
        String tempdesc = null;
        // A "picinfo" record overrides the picid and description that came as separate extras.
        if(mphotoinfo != null) {
        	tempdesc = mphotoinfo.getDescription();
        	mpicid = mphotoinfo.getPicid();
        	mpicDesc = mphotoinfo.getDescription();
        } else if(mpicDesc != null) {
        	tempdesc = mpicDesc;
        }
        mtvDesc = (TextView) findViewById(R.id.desc);
        // The description view is shown only for non-empty text; otherwise it keeps the layout's
        // visibility.
        if(tempdesc != null && tempdesc.length() > 0) {
        	mtvDesc.setText(tempdesc);
        	mtvDesc.setVisibility(View.VISIBLE);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.picframe);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the FragmentManager may already hold the fragment, and looking it up
        // first avoids adding a second one.
        mpicfragment = (PicViewerFragment) fragmentManager.findFragmentById(R.id.picframe);
        if (mpicfragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mpicfragment =new PicViewerFragment();
            fragmentTransaction.add(R.id.picframe, mpicfragment);
            fragmentTransaction.commit();
        }
        
        position = getIntent().getIntExtra("position", 0);
        mlist = JSON.parseArray(bundle.getString("pics"), PhotoRec.class);
        
        mhead=(PublicTopView) findViewById(R.id.head);
		initTitle(R.drawable.ico_back, 0, null, null,
		        new View.OnClickListener() {
		            public void onClick(View v) {
		                finish();
		            }
		        }, null, null);
		// The comment button appears only when a picid exists, is not the literal string "null",
		// and the source is absent or "talk".
		if ((mpicid != null) && !mpicid.equals("null")) {
           if(mFrom==null||mFrom.equals("talk")){
                mhead.addRightImgButton(R.drawable.pl, new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent it = new Intent(PicShower.this, CommentList_Activity.class);
                        it.putExtra("from", "pic");
                        it.putExtra("targetsourceid", mpicid);
                        startActivity(it);
                    }
                });
            }
        }
		mhead.addRightImgButton(R.drawable.ico_download, new View.OnClickListener() {
            public void onClick(View v) {
                // Saves the bitmap that the manager currently shows, so the saved file follows the
                // user's paging rather than the starting image.
                if(mimgs.getCurImg()!=null){
                    // The saved file name is the picture's own in path mode, else the url's
                    // "filename" parameter plus the url's picture suffix.
                    String filename = mpicPath != null ? new File(mpicPath).getName() : TextUtil.getUrlParam(murl, "filename")+TextUtil.getLastPicFix(murl);
                    // Used only for the toast text; the saver itself gets the bare filename and
                    // folder.
                    String filesave="zhiliren/userpic/"+filename;
                    AsyncImageSaver.getInstance().saveImage(new BitmapDrawable(mimgs.getCurImg().getBitmap()), filename,
                            "zhiliren/userpic");
                    Toast.makeText(PicShower.this,"已保存到"+filesave,2000).show();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because this runs on each start, returning from the comment list rebuilds the images and
        // resets the selection to the intent's "position".
        initImgs();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    void initImgs(){
        mimgs = new ImgDataMng();
        mimgs.setImgChangeListener(this);
        if(mlist!=null){
            // List mode turns each PhotoRec into an ImgData that loads from the record's
            // url_source.
            for(PhotoRec rec : mlist){
                ImgData img = new ImgData();
                img.setOtherInfo(rec);
                img.setUrl(rec.getUrl_source());
                mimgs.addImg(img);
            }
        }else{
            // Single-image mode wraps the separate extras in a PhotoRec, so changeImg can cast
            // getOtherInfo to PhotoRec in both modes, and it also sets the local path.
            PhotoRec rec=new PhotoRec();
            rec.setDescription(mpicDesc);
            rec.setId(mpicid);
            rec.setPicid(mpicid);
            rec.setUrl_source(murl);
            ImgData img = new ImgData();
            img.setOtherInfo(rec);
            img.setUrl(rec.getUrl_source());
            img.setPath(mpicPath);
            mimgs.addImg(img);
        }
        mpicfragment.setData(mimgs);
        mimgs.setCurPos(position);
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        // The fragment returns true when it reads the event as a click; the title toggles, and the
        // event still goes to the superclass.
        boolean bclick = mpicfragment.onTouchEvent(event);
        if(bclick) {
        	Log.d("debug_picshower", "do click");
    		showTitle();
    	}
        return super.onTouchEvent(event);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.pic:
			showTitle();
			break;
		case R.id.button_right:
		    if(md!=null){
		        AsyncImageSaver.getInstance().saveImage(md, mpicPath != null ? new File(mpicPath).getName() : TextUtil.getUrlParam(murl, "filename"),
		                "zhiliren/userpic");
		    }
			break;
		case R.id.button_left:
			finish();
			break;
		}
	}
	
	void showTitle() {
		// Cancelling the pending hide first stops an earlier timer from hiding a title that was
		// just shown again.
		if(mhideTimer != null) {
			mhideTimer.cancel();
			mhideTimer = null;
		}
		if(mhead.getVisibility() == View.GONE) {
			mhead.setVisibility(View.VISIBLE);
			// The title hides again after 8 seconds. TimerTask runs off the UI thread, so the hide
			// is posted with runOnUiThread. Each show replaces the previous Timer.
			mhideTimer = new Timer();
			mhideTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mhead.setVisibility(View.GONE);
						}
					});
				}
			}, 8000);
		} else {
			// A visible title is hidden at once, so a tap toggles it.
			mhead.setVisibility(View.GONE);
		}
	}

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the timer from posting a hide to a destroyed activity.
        if(mhideTimer != null) {
            mhideTimer.cancel();
            mhideTimer = null;
        }
        super.onDestroy();
    }

    private void resetZoomState() {
    }

    @Override
    public void changeImg(ImgData img) {
    	// The cast holds because initImgs stores a PhotoRec as other info on every image.
    	String tempdesc = ((PhotoRec) img.getOtherInfo()).getDescription();
        if(tempdesc != null && tempdesc.length() > 0) {	//有文字介绍
        	mtvDesc = (TextView) findViewById(R.id.desc);
        	mtvDesc.setText(tempdesc);
        	mtvDesc.setVisibility(View.VISIBLE);
        } else {	//没文字介绍
        	// An image with no text hides the view, so the previous image's description does not
        	// linger.
        	mtvDesc.setVisibility(View.GONE);
        }
    }
}
