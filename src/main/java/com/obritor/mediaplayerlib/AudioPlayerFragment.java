/*
 * Shows an audio player screen: it inflates the layout, wires the play/pause button, a download
 * button and a seek bar, and creates a Player in audio mode (no surface) in onActivityCreated.
 * setPlaySource and setName have to be called before the view and player are built, since the
 * source and name are read only then. The play button's tag string ("idle", "playing", "paused")
 * holds the fragment's own play state and picks what a click does. onPause forces the paused state
 * and onDestroyView releases the player.
 */
package com.obritor.mediaplayerlib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class AudioPlayerFragment extends FragmentBase {

    String mplaySource;
    
    TextView mtvprogressTime;
    TextView mtvtotalTime;
    private SeekBar skbProgress;
  
    private Player player;
    ImageButton mbtnOprate;
    private TextView tvAudioName;
    String audioName;

      /**
       * One listener instance serves both buttons; onClick tells them apart by reference and by
       * view id.
       */
      ClickEvent clickLis=new ClickEvent();
      
    /**
     * Marks the button paused and shows the play icon before pausing the player, so the next click
     * resumes through the "paused" branch.
     */
    void pauseOp()
    {
        mbtnOprate.setTag("paused");
        mbtnOprate.setBackgroundResource(R.drawable.plug_toolbar_icon_play);
        player.pause();
    }
    
    @Override
    public void onAttach( Activity activity )
    {       
        super.onAttach( activity); 
    }    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.audioplayer_fragment, container, false);
        
        
        mbtnOprate=(ImageButton) view.findViewById(R.id.btnOp);
        mbtnOprate.setOnClickListener(clickLis);
        mbtnOprate.setTag("idle");
        
        ImageButton btn=(ImageButton) view.findViewById(R.id.btnDown);
        btn.setOnClickListener(clickLis);
        
        skbProgress = (SeekBar) view.findViewById(R.id.skbProgress);         
        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());           

        mtvprogressTime=(TextView) view.findViewById(R.id.progress_time_tv);
        mtvtotalTime=(TextView) view.findViewById(R.id.tvTotalTime);
        
        tvAudioName=(TextView) view.findViewById(R.id.tv_audio_name);
        tvAudioName.setText(audioName);
        return view;
    }


    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing null as the surface makes Player build its MediaPlayer right away; from then on
        // Player's timer updates the seek bar and both time labels.
        player=new Player(mplaySource, null, skbProgress,mtvprogressTime,mtvtotalTime);           
         
    }
    public void setPlaySource(String src)
    {
        mplaySource=src;
    }
    @Override
    public void onStart() {
        super.onStart();

    }
    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always pauses, which also sets the button tag so the UI matches the
        // player after resuming.
        pauseOp();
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
        // Releases the MediaPlayer and stops the progress timer when the view goes away.
        player.releaseSrc();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    

    //音乐进度条拖动事件
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Converts the bar position to milliseconds: with a 200000 ms track, bar max 100 and
            // progress 50, it stores 100000. This also runs when Player's timer moves the bar, but
            // then only the stored value changes.
            this.progress = player.mediaPlayer.getDuration() * progress / seekBar.getMax();
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks once, when the finger lifts, to the last stored position, rather than on every
            // drag step.
            player.mediaPlayer.seekTo(progress);
        }
    }
    
    public void setName(String audioName) {
        this.audioName = audioName;
    }    

    class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if(v==mbtnOprate)
            {
                String tag=(String) mbtnOprate.getTag();
                // "idle" and "paused" both start playing; Player.play prepares on the first call
                // and only resumes after that.
                if(tag.equals("idle"))
                {
                    mbtnOprate.setTag("playing");
                    mbtnOprate.setBackgroundResource(R.drawable.plug_toolbar_icon_stop);
                    player.play();
                }
                else if(tag.equals("paused"))
                {
                    mbtnOprate.setTag("playing");
                    mbtnOprate.setBackgroundResource(R.drawable.plug_toolbar_icon_stop);
                    player.play();                    
                }
                else if( tag.equals("playing"))
                {
                    pauseOp();
                }
            }
            if(v.getId()==R.id.btnDown)//download
            {
                try
                {
                    // Hands the source URI to any app that can view it; if none is installed, the
                    // exception leads to a toast.
                    Intent it=new Intent(Intent.ACTION_VIEW,Uri.parse(mplaySource));
                    getActivity().startActivity(it);
                }
                catch(ActivityNotFoundException e)
                {
                    show_toast("\ufffd\u3127\ufffd\u7eef\u8364\ufffd\u6d93\ufffd\ufffd\ufffd\ufffd\ufffd\u68f0\ufffd\ufffd");
                }
            }

        }
    }
}
