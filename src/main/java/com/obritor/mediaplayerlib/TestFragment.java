/*
 * Hosts an audio player fragment and a video player fragment declared in the testfragment layout.
 * It gives each fragment its media address, and gives the video fragment a cover image as well.
 */
package com.obritor.mediaplayerlib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class TestFragment extends FragmentActivity{
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testfragment);      
        // Fragments declared in the layout already exist once setContentView returns, so they can
        // be looked up by id here. The video fragment only reads these values later, building its
        // player in onActivityCreated.
        AudioPlayerFragment audiof = (AudioPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.audiofragment);
        audiof.setPlaySource("http://video.example/534f7707-866a-4a95-a58d-bca510d8f491.mp3");
        VideoPlayerFragment videof = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.videofragment);
        videof.setPlaySource("http://iovip.qbox.me/file/Rx0IMRaY4nr-oMaci3MIue3IekARNAB_CQkJJ394vHVJC4p3Fni8dfNzvWblCwETJi4lJRZ4vHUWeLx1Fni8dX1_gICAgH99f2kOeIX-lgtt86I1LK3uNWBawuz8Z6my-P6e0aKYBsdjJCcIz3l4TffPBIgXm-nD2ZESGu89xbC3xSLdjmkmblhJYEtH9lYvQt_GtAPXet6sUcQ0mpo1QWSqwk1Vr2x4wsqHxkLhqlMQ8m5rBqxumPJLjWnJNgLWFXMpD9cprIh2MjnDjTM64kjIa6F0-M1KuH_7_oBXMnZYH6F18nkO8VQCB5xXN7YZvS1a1RgjnI3-guoa7e0JFhsaEFASD0sJFhsaEFESD0ttB8MK");
        videof.setCoverImg("http://ww1.sinaimg.cn/bmiddle/492c3e9ejw1e40lw6a0qwj20gf0cpwfd.jpg");
    }
}
