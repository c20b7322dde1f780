/*
 * Full-screen landscape video screen that gets a source address, an optional start position and a
 * title from its Intent extras. A Player built in onCreate drives the surface, seek bar and time
 * labels. A cover overlay switches between a waiting spinner, a paused play button and hidden as
 * playback changes. The operate button's string tag records what the next tap does. Leaving
 * returns the current position in milliseconds under 'curpos': RESULT_OK comes from the
 * full-screen button and RESULT_CANCELED from back, so the caller can resume or pause at that
 * point.
 */
package com.obritor.mediaplayerlib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class VideoFullScreenPlayer extends Activity implements
		MediaPlayer.OnPreparedListener {

	private SurfaceView surfaceView;
	private SeekBar skbProgress;
	private Player player;
	private ImageButton mbtnOprate, mbtnFullS;
	String mplaySource;
	ViewGroup mcoverLayout, mtoolbarLayout, mtitlebarLayout;
	ImageButton mcoverPlay;
	ProgressBar mpb;
	/**
	 * Start position in milliseconds from the 'initpos' extra; -1 means none, and then playback is
	 * not started automatically.
	 */
	int minitpos = -1; // 初始化播放位置，启动视频播放前，播放该位置/1000s
	TextView mtvprogressTime, mtvtotalTime;
	/**
	 * True while the user drags the seek bar; while it is set, the toolbar auto-hide timer re-arms
	 * instead of hiding the bars.
	 */
	boolean misTouchingbar;
	ClickEvent mclicklis = new ClickEvent();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and the no-title feature are applied before setContentView, because Android
		// only accepts window features requested before content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoplayer_fullscreen);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);
		mbtnOprate = (ImageButton) this.findViewById(R.id.btnOp);

		mbtnOprate.setOnClickListener(mclicklis);
		mbtnFullS = (ImageButton) this.findViewById(R.id.btnFullScreen);
		mbtnFullS.setOnClickListener(mclicklis);
		final ImageButton btnim = (ImageButton) this.findViewById(R.id.back);
		btnim.setOnClickListener(mclicklis);
		final ImageButton btnim1 = (ImageButton) this
				.findViewById(R.id.download);
		btnim1.setOnClickListener(mclicklis);
		mcoverPlay = (ImageButton) this.findViewById(R.id.videoCover_play);
		mcoverPlay.setOnClickListener(mclicklis);
		mcoverLayout = (ViewGroup) this.findViewById(R.id.videoCover);
		mpb = (ProgressBar) this.findViewById(R.id.pb);
		mtoolbarLayout = (ViewGroup) findViewById(R.id.toolbar);
		mtitlebarLayout = (ViewGroup) findViewById(R.id.titlebar);
		skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		mtvprogressTime = (TextView) this.findViewById(R.id.progress_time_tv);
		mtvtotalTime = (TextView) this.findViewById(R.id.tvTotalTime);
		mplaySource = getIntent().getStringExtra("playsource");
		// The player is built without the start position; that position is pushed into
		// player.mlastpos afterwards by the delayed task below.
		player = new Player(mplaySource, surfaceView, skbProgress,
				mtvprogressTime, mtvtotalTime);
		player.setPreparedLis(this);
		
		
		minitpos = getIntent().getIntExtra("initpos", -1);
		String title = getIntent().getStringExtra("name");
		if(title!=null){
			TextView tv = (TextView)findViewById(R.id.title);
			tv.setText(title);
		}

		surfaceView.setOnClickListener(mclicklis);
		// After 200 ms on the UI thread, a supplied start position such as 42000 is copied into
		// player.mlastpos and playback begins; with -1 the screen waits for a tap.
		surfaceView.postDelayed(new Runnable() {
			public void run() {
				if (minitpos != -1) {
					player.mlastpos = minitpos;
					beginPlay();
				}
			}
		}, 200);

		// Flips the bars from whatever visibility the layout gives them; if they become visible,
		// the 5 s auto-hide timer starts too.
		showToolbar();
	}

	/**
	 * Marks the operate button as playing and shows the stop icon, then picks the overlay from the
	 * player status. Any status at or past Prepared hides the cover, and an earlier status shows
	 * the spinner until onPrepared hides it.
	 */
	void beginPlay() {//开始播放视频
		mbtnOprate.setTag("playing");
		mbtnOprate.setBackgroundResource(R.drawable.toolbar_icon_stop);
		if (player.mplayingStatus >= Player.PlayingStatus.Prepared) {
			changeCover2Gone();
		} else {
			changeCover2Waiting();
		}
		player.play();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Player resources are freed here, so the player must not be used after the activity is
		// destroyed.
		player.releaseSrc();
	}

	/**
	 * Paused look: the cover is shown with the play icon and no spinner.
	 */
	void changeCover2Pause() {
		mcoverLayout.setVisibility(View.VISIBLE);
		mpb.setVisibility(View.GONE);
		mcoverPlay.setBackgroundResource(R.drawable.play);
		mcoverPlay.setVisibility(View.VISIBLE);
	}

	void changeCover2Waiting() {
		mcoverLayout.setVisibility(View.VISIBLE);
		mpb.setVisibility(View.VISIBLE);
		mcoverPlay.setVisibility(View.GONE);
	}

	void changeCover2Gone() {
		mcoverLayout.setVisibility(View.GONE);
	}

	/**
	 * Reports the current position under 'curpos' with RESULT_CANCELED before finishing; the
	 * embedding fragment treats this result as pausing at that position.
	 */
	void backActivity() {
		Intent data = new Intent();
		data.putExtra("curpos", player.mediaPlayer.getCurrentPosition());
		setResult(RESULT_CANCELED, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		backActivity();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		String tag = (String)mcoverPlay.getTag();
		changeCover2Gone();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the orientation, since onCreate locks this screen to landscape.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println("ORIENTATION_LANDSCAPE=2");

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			System.out.println("ORIENTATION_PORTRAIT=1");

		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Toggles the title bar and toolbar together; only the hidden-to-shown direction starts the
	 * auto-hide timer.
	 */
	void showToolbar() {
		if (mtoolbarLayout.getVisibility() == View.GONE) {
			mtoolbarLayout.setVisibility(View.VISIBLE);
			mtitlebarLayout.setVisibility(View.VISIBLE);
			createtimer();
		} else {
			mtoolbarLayout.setVisibility(View.GONE);
			mtitlebarLayout.setVisibility(View.GONE);
		}
	}
	void createtimer(){
		// One-shot Timer: the task cancels its own timer so the background thread ends, then posts
		// the view changes to the UI thread, because views must be touched there. After 5 s the
		// bars hide, unless the seek bar is held, in which case a fresh 5 s timer is started.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run(){
				timer.cancel();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!misTouchingbar) {
							mtitlebarLayout.setVisibility(View.GONE);
							mtoolbarLayout.setVisibility(View.GONE);
						}
						else createtimer();
					}
				});	
			}
			}, 5000);
	}
	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The tag picks the action: 'idle' and 'paused' both start playback with the stop
			// icon, while 'playing' pauses and shows the paused cover.
			if (view == mbtnOprate) {
				String tag = (String)mbtnOprate.getTag();
				if (tag.equals("idle")) {
					mbtnOprate.setTag("playing");
					mbtnOprate.setBackgroundResource(R.drawable.toolbar_icon_stop);
					if (player.misPrepared)
						changeCover2Gone();
					else
						changeCover2Waiting();
					player.play();
				} else if (tag.equals("paused")) {
					mbtnOprate.setTag("playing");
					mbtnOprate.setBackgroundResource(R.drawable.toolbar_icon_stop);
					if (player.misPrepared)
						changeCover2Gone();
					else
						changeCover2Waiting();
					player.play();
				} else if (tag.equals("playing")) {
					mbtnOprate.setTag("paused");
					mbtnOprate.setBackgroundResource(R.drawable.toolbar_icon_play);
					changeCover2Pause();
					player.pause();
				}
			} else if (view == mbtnFullS) {
				// Here the full-screen button leaves full screen with RESULT_OK and the position,
				// which the fragment takes back without pausing.
				Intent data = new Intent();
				data.putExtra("curpos", player.mediaPlayer.getCurrentPosition());
				setResult(RESULT_OK, data);
				finish();
			}
			// A separate chain keyed by view id, checked after the first one. The cover play
			// button starts playback the same way as the operate button and tags itself 'hited'.
			if (view.getId() == R.id.videoCover_play) {
				mbtnOprate.setTag("playing");
				mbtnOprate.setBackgroundResource(R.drawable.toolbar_icon_stop);
				
				mcoverPlay.setTag("hited");
				
				if (player.misPrepared)
					changeCover2Gone();
				else
					changeCover2Waiting();
				player.play();
			} else if (view.getId() == R.id.surfaceView1) {
				showToolbar();
			}
			else if(view.getId() == R.id.back){
				backActivity();
			}
			else if(view.getId() == R.id.download){
				// Hands the source address to any app that can view it; if none exists,
				// ActivityNotFoundException is caught and a toast is shown.
				try{
					Intent it = new Intent(Intent.ACTION_VIEW,
							Uri.parse(mplaySource));
					startActivity(it);
					}catch(ActivityNotFoundException e){
						Toast.makeText(VideoFullScreenPlayer.this, "您的系统不支持该预览", 2000).show();
					}
			}
		}
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(player==null||player.mediaPlayer==null)return ;
			// With no player yet, the change is skipped; otherwise the bar position becomes a time
			// in milliseconds. For example, duration 120000, progress 25 and max 100 give 30000,
			// which is only stored until the touch ends.
			this.progress = player.mediaPlayer.getDuration() * progress
					/ seekBar.getMax();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			misTouchingbar = true;
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			misTouchingbar = false;
			try {
				// The seek is applied once, on release; a null media player raises
				// NullPointerException, which is ignored.
				player.mediaPlayer.seekTo(progress);
			} catch (NullPointerException e) {
			}
		}
	}
}
