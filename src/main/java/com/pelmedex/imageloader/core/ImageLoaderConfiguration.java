package com.pelmedex.imageloader.core;

import android.content.Context;

import com.pelmedex.imageloader.cache.disc.naming.FileNameGenerator;

/**
 * Settings of the image loader: the image loader library's configuration, built through the calls
 * the app uses.
 */
public final class ImageLoaderConfiguration {

	final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;

	private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

		public Builder(Context context) {
			builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
		}

		public Builder threadPoolSize(int threadPoolSize) {
			builder.threadPoolSize(threadPoolSize);
			return this;
		}

		public Builder threadPriority(int threadPriority) {
			builder.threadPriority(threadPriority);
			return this;
		}

		/** In bytes. */
		public Builder memoryCacheSize(int memoryCacheSize) {
			builder.memoryCacheSize(memoryCacheSize);
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		public Builder discCacheFileNameGenerator(final FileNameGenerator fileNameGenerator) {
			builder.discCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator() {
				@Override
				public String generate(String imageUri) {
					return fileNameGenerator.generate(imageUri);
				}
			});
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(builder.build());
		}
	}
}
