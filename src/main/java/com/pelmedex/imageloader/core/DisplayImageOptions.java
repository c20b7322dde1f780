package com.pelmedex.imageloader.core;

/**
 * How an image is shown: the image loader library's options, built through the calls the app
 * uses.
 */
public final class DisplayImageOptions {

	final com.nostra13.universalimageloader.core.DisplayImageOptions options;

	private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		this.options = options;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		/** Shown while the image loads, and kept when loading fails. */
		public Builder showStubImage(int stubImageRes) {
			builder.showStubImage(stubImageRes);
			return this;
		}

		/** Shown for a null or empty URI. */
		public Builder showImageForEmptyUri(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			return this;
		}

		public Builder cacheInMemory() {
			builder.cacheInMemory();
			return this;
		}

		public Builder cacheOnDisc() {
			builder.cacheOnDisc();
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(builder.build());
		}
	}
}
