package com.pelmedex.pictureshower;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelmedex.GlobalVar;
import com.pelmedex.PicShowerActivity;
import com.pelmedex.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * One page of PicShowerActivity: the picture at url, with a progress bar until it has loaded. The
 * url and description are kept in the arguments, so a page rebuilt by the system shows the same
 * picture.
 */
public class PicShowerFragment extends Fragment {

	public PicShowerFragment() {
	}

	public PicShowerFragment(String url, String desc, PicShowerActivity host) {
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("desc", desc);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String url = getArguments().getString("url");
		String desc = getArguments().getString("desc");
		View v = inflater.inflate(R.layout.pic_shower, container, false);
		ImageView image = (ImageView) v.findViewById(R.id.image_pv);
		final ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
		image.setContentDescription(desc);
		ImageLoader.getInstance().displayImage(url, image,
				((GlobalVar) getActivity().getApplication()).options_pic, new ImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
					}

					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progress.setVisibility(View.GONE);
					}

					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progress.setVisibility(View.GONE);
					}

					public void onLoadingCancelled(String imageUri, View view) {
						progress.setVisibility(View.GONE);
					}
				});
		return v;
	}
}
