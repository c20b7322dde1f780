/*
 * Embeddable video player fragment: the host sets a source, name and cover image, then the user
 * starts playback from a cover overlay or the toolbar. Views are inflated in onCreateView, and the
 * cover image is loaded in onActivityCreated. A Player bound to the surface, seek bar and time
 * labels is also built there, and it is released in onDestroyView. The full-screen button sends
 * the source, name and current position to VideoFullScreenPlayer with request code 1.
 * onActivityResult feeds the returned 'curpos' back into the player, pausing when that screen was
 * left with back.
 */
package com.obritor.mediaplayerlib;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmedex.ImageLoadingListener_Local;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerFragment extends FragmentBase implements
		MediaPlayer.OnPreparedListener {
	private SurfaceView surfaceView;
	private SeekBar skbProgress;
	private Player player;
	ImageButton mbtnOprate, mbtnFullS;
	String mplaySource;
	ViewGroup mcoverLayout, mtoolbarLayout;
	ImageButton mcoverPlay;
	LinearLayout mpb;
	private FrameLayout videoCoverFL;
	ImageView mcoverImg;
	TextView mcoverTotalTime;
	String mname;
	String mcoverImgPicPath;
	DisplayImageOptions options_pic = new DisplayImageOptions.Builder()
			.showStubImage(R.color.black_mask)
			.showImageForEmptyUri(R.color.black_mask).cacheInMemory()
			.cacheOnDisc().build();
	boolean misTouchingbar;
	/**
	 * Position in milliseconds returned from full screen; it is mirrored into player.mlastpos.
	 */
	int mwishPos = -1;// 想要播放的位置
	TextView mtvprogressTime, mtvtotalTime;
	TextView vedioName;
	ClickEvent clickLis = new ClickEvent();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used to launch VideoFullScreenPlayer. Both results clear the
		// full-screen flag and copy 'curpos' (default -1) into player.mlastpos. Only
		// RESULT_CANCELED, sent by back, also pauses the player and shows the paused cover with
		// the play icon.
		if (requestCode == 1) {
			// 全屏播放请求
			if (resultCode == Activity.RESULT_OK) {
				// 全屏
				player.misGoFullScreen = false;
				mwishPos = data.getIntExtra("curpos", -1);
				player.mlastpos = mwishPos;
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// 全屏界面退出
				player.misGoFullScreen = false;
				mwishPos = data.getIntExtra("curpos", -1);
				player.mlastpos = mwishPos;
				mbtnOprate.setTag("paused");
				mbtnOprate.setBackgroundResource(R.drawable.protrait_play);
				changeCover2Pause();
				player.pause();
			}

		}
	}

	/**
	 * Paused look: cover with play button, no spinner, and the cover image and its frame hidden.
	 */
	void changeCover2Pause() {
		mcoverLayout.setVisibility(View.VISIBLE);
		mpb.setVisibility(View.GONE);
		mcoverPlay.setVisibility(View.VISIBLE);
		mcoverImg.setVisibility(View.GONE);
		videoCoverFL.setVisibility(View.GONE);
	}

	/**
	 * Waiting look: the cover shows a spinner until the player is prepared, and invalidate asks
	 * the surface view to redraw.
	 */
	void changeCover2Waiting() {
		mcoverLayout.setVisibility(View.VISIBLE);
		mpb.setVisibility(View.VISIBLE);
		mcoverPlay.setVisibility(View.GONE);
		videoCoverFL.setVisibility(View.GONE);
		mcoverImg.setVisibility(View.GONE);
		surfaceView.invalidate();
	}

	void changeCover2Gone() {
		mcoverLayout.setVisibility(View.GONE);
		mcoverImg.setVisibility(View.GONE);
		videoCoverFL.setVisibility(View.GONE);
	}

	/**
	 * Seeks the media player to pos milliseconds; if the media player is null, the
	 * NullPointerException is swallowed and nothing happens.
	 */
	void seekTo(int pos) {
		try {
			player.mediaPlayer.seekTo(pos);
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Configures the shared ImageLoader singleton with three loading threads at priority 3, a
		// 3,000,000-byte memory cache keeping one size per image, and MD5-based disk cache file
		// names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).threadPoolSize(3).threadPriority(3)
				.memoryCacheSize(3000000).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).build();
		ImageLoader.getInstance().init(config);
		View view = inflater.inflate(R.layout.videoplayer_fragment, container,
				false);
		mbtnOprate = (ImageButton) view.findViewById(R.id.btnOp);
		mbtnOprate.setOnClickListener(clickLis);
		// 'idle' is the starting tag that ClickEvent expects on the first tap of the operate
		// button.
		mbtnOprate.setTag("idle");
		mcoverLayout = (ViewGroup) view.findViewById(R.id.videoCover);
		mtoolbarLayout = (ViewGroup) view.findViewById(R.id.toolbar);
		mcoverImg = (ImageView) view.findViewById(R.id.videoCoverImg);
		mcoverPlay = (ImageButton) view.findViewById(R.id.videoCover_play);
		mcoverPlay.setOnClickListener(clickLis);
		mtvprogressTime = (TextView) view.findViewById(R.id.progress_time_tv);
		mtvtotalTime = (TextView) view.findViewById(R.id.tvTotalTime);
		mpb = (LinearLayout) view.findViewById(R.id.pb);
		videoCoverFL = (FrameLayout) view.findViewById(R.id.videoCoverFL);
		mbtnFullS = (ImageButton) view.findViewById(R.id.btnFullScreen);
		mbtnFullS.setOnClickListener(clickLis);
		surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView1);
		surfaceView.setOnClickListener(clickLis);
		skbProgress = (SeekBar) view.findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		vedioName = (TextView) view.findViewById(R.id.tv_video_name);
		// mname is read here, so setName must be called before the view is created for the name to
		// appear.
		vedioName.setText(mname);
		showToolbar();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageLoader.getInstance().displayImage(mcoverImgPicPath, mcoverImg,
				options_pic,
				new ImageLoadingListener_Local(getActivity(), mcoverImg));
		// The Player is built from mplaySource at this point, so setPlaySource must be called
		// before onActivityCreated; a later change never reaches this player.
		player = new Player(mplaySource, surfaceView, skbProgress,
				mtvprogressTime, mtvtotalTime);
		player.setPreparedLis(this);
	}

	public void setPlaySource(String src) {
		mplaySource = src;
	}

	public void setName(String src) {
		mname = src;
	}

	public void setCoverImg(String src) {
		mcoverImgPicPath = src;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The player is released together with the view, since it was built around this view's
		// surface and widgets.
		player.releaseSrc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The cover is hidden on prepare only when the player status is Playing; in any other
		// status it stays until the user taps play.
		if (player.mplayingStatus == Player.PlayingStatus.Playing) {
			videoCoverFL.findViewById(R.id.videoCoverImg)
					.setVisibility(View.GONE);
			changeCover2Gone();
		}
	}

	void showToolbar() {
		// Toggles the toolbar; only making it visible starts the 10 s auto-hide timer.
		if (mtoolbarLayout.getVisibility() == View.GONE) {
			mtoolbarLayout.setVisibility(View.VISIBLE);
			createtimer();
		} else {
			mtoolbarLayout.setVisibility(View.GONE);
		}
	}

	void createtimer() {
		// One-shot timer that cancels itself to end its thread, then posts to the UI thread.
		// getActivity is checked because the fragment may be detached when the timer fires. While
		// the seek bar is held, the timer is re-armed for another 10 s instead of hiding the
		// toolbar.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				if(getActivity()!=null)
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (!misTouchingbar) {
							mtoolbarLayout.setVisibility(View.GONE);
						} else
							createtimer();
					}
				});
			}
		}, 1000 * 10);

	}

	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The tag picks the action: 'idle' and 'paused' start playback with the stop icon,
			// while 'playing' pauses and shows the paused cover.
			if (view == mbtnOprate) {
				String tag = (String) mbtnOprate.getTag();
				if (tag.equals("idle")) {
					mbtnOprate.setTag("playing");
					mbtnOprate
							.setBackgroundResource(R.drawable.protrait_stop);
					if (player.misPrepared)
						changeCover2Gone();
					else
						changeCover2Waiting();
					player.play();
				} else if (tag.equals("paused")) {
					mbtnOprate.setTag("playing");
					mbtnOprate
							.setBackgroundResource(R.drawable.protrait_stop);
					if (player.misPrepared)
						changeCover2Gone();
					else
						changeCover2Waiting();
					player.play();
				} else if (tag.equals("playing")) {
					mbtnOprate.setTag("paused");
					mbtnOprate
							.setBackgroundResource(R.drawable.protrait_play);
					changeCover2Pause();
					player.pause();
				}
			} else if (view == mbtnFullS) {
				// 全屏
				player.misGoFullScreen = true;
				Intent it = new Intent(getActivity(),
						VideoFullScreenPlayer.class);
				it.putExtra("playsource", mplaySource);
				it.putExtra("name", mname);
				it.putExtra("initpos", player.mediaPlayer.getCurrentPosition());
				startActivityForResult(it, 1);
			}
			// A separate id-based chain: the cover play button starts playback, and the source's
			// extension decides whether an external viewer is opened as well.
			if (view.getId() == R.id.videoCover_play) {
				mbtnOprate.setTag("playing");
				mbtnOprate.setBackgroundResource(R.drawable.protrait_stop);
				mcoverPlay.setTag("hited");

				if (player.misPrepared)
					changeCover2Gone();
				else
					changeCover2Waiting();
				// The extension is the text from the last '.' to the end, so 'clips/intro.swf'
				// gives '.swf' and 'clips/intro.mp4' gives '.mp4'.
				String sourceUrlPostfix = mplaySource
						.substring(mplaySource.lastIndexOf("."),
								mplaySource.length());

				// An .swf source is also handed to another app through ACTION_VIEW, while
				// player.play runs for every source.
				if (sourceUrlPostfix != null && sourceUrlPostfix.equals(".swf")) {
					Uri uri = Uri.parse(mplaySource);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
				player.play();
			} else if (view.getId() == R.id.surfaceView1) {
				showToolbar();
			}
		}
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Stores the target time in milliseconds as duration × progress ÷ max, so 90000 × 50 ÷
			// 100 gives 45000; it is applied only when the drag ends.
			this.progress = player.mediaPlayer.getDuration() * progress
					/ seekBar.getMax();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Holding the bar keeps the toolbar from auto-hiding.
			misTouchingbar = true;
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			misTouchingbar = false;
			seekTo(progress);
		}
	}
}
