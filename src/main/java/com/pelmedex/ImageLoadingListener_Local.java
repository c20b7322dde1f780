/*
 * Image-loader listener that, when an image finishes loading, posts an invalidate of a stored view
 * onto a stored activity's UI thread so that view redraws. The other callbacks do nothing. The
 * setters let one instance point at another activity or view.
 */
package com.pelmedex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ImageLoadingListener_Local implements ImageLoadingListener {
    Activity msrc;
    View mv;

    public ImageLoadingListener_Local(Activity src, View v) {

        msrc = src;
        mv = v;
    }

    public void setSrc(Activity src) {
        msrc = src;
    }

    public void setView(View v) {
        mv = v;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Redraws the view stored in this listener, not the view the loader passes in.
        msrc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mv.invalidate();
            }
        });
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

}
