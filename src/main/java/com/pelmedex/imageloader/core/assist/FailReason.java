package com.pelmedex.imageloader.core.assist;

/**
 * Why an image failed to load, handed on from the image loader library.
 */
public class FailReason {

	private final com.nostra13.universalimageloader.core.assist.FailReason reason;

	public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
		this.reason = reason;
	}

	public Throwable getCause() {
		return reason.getCause();
	}
}
