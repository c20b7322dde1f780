/*
 * Shows a bitmap in a given ImageView when a header-image broadcast arrives.
 */
package com.pelmedex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

public class HeaderReceiver extends BroadcastReceiver {

	public static final String ACTION_HEADER_IMAGE_OK = "com.pelmedex.header";
	private ImageView headIV;
	public HeaderReceiver(ImageView headIV) {
		this.headIV = headIV;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The bitmap has to sit in a Bundle stored under the extra "bundle", with the key
		// "bitmap". Any other action is ignored.
		if (intent.getAction().equals(HeaderReceiver.ACTION_HEADER_IMAGE_OK)) {
			Bundle bundle = intent.getBundleExtra("bundle");
			Bitmap bitmap = bundle.getParcelable("bitmap");
			headIV.setImageBitmap(bitmap);
		}		
	}

}
