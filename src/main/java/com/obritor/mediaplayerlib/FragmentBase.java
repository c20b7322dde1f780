/*
 * Base fragment that gives subclasses string-resource lookup and toast helpers bound to the
 * hosting activity. Its own click handler does nothing, so subclasses register their own
 * listeners.
 */
package com.obritor.mediaplayerlib;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

public class FragmentBase extends Fragment implements View.OnClickListener{

    
    private BroadcastReceiver br;
    byte[] mlock = new byte[0];
    boolean mbIsQuit;
    protected boolean reciver = false;

   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
    }

    public String getstring(int id)
    {
        return getResources().getString(id);
        
    }

    public void show_toast(int id)
    {
        // Looks the text up through getstring, so the fragment has to be attached for getResources
        // and getActivity to work.
        Toast.makeText(getActivity(), getstring(id), 2000).show();
    }
    public void show_toast(String str)
    {
        Toast.makeText(getActivity(), str, 2000).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }


}
