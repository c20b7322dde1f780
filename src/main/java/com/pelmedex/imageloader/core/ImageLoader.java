package com.pelmedex.imageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelmedex.imageloader.core.assist.FailReason;
import com.pelmedex.imageloader.core.assist.ImageLoadingListener;

/**
 * The app's image loader: the image loader library's singleton, taking the app's options and
 * listeners. init must come before any display or stop; a second init is ignored.
 */
public class ImageLoader {

	private static final ImageLoader instance = new ImageLoader();

	private final com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	public static ImageLoader getInstance() {
		return instance;
	}

	private ImageLoader() {
	}

	public void init(ImageLoaderConfiguration configuration) {
		loader.init(configuration.configuration);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options, null);
	}

	/**
	 * Loads http(s), file:// and other URIs the library knows. A null or empty URI shows the
	 * options' empty-URI image; an unloadable one keeps the stub image.
	 */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, final ImageLoadingListener listener) {
		com.nostra13.universalimageloader.core.assist.ImageLoadingListener handOn = null;
		if (listener != null) {
			handOn = new com.nostra13.universalimageloader.core.assist.ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					listener.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
					listener.onLoadingFailed(imageUri, view, new FailReason());
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					listener.onLoadingComplete(imageUri, view, loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					listener.onLoadingCancelled(imageUri, view);
				}
			};
		}
		loader.displayImage(uri, imageView, options == null ? null : options.options, handOn);
	}

	public void stop() {
		loader.stop();
	}

	public void destroy() {
		loader.destroy();
	}
}
