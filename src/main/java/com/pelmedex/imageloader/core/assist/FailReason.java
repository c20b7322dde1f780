package com.pelmedex.imageloader.core.assist;

/**
 * Why an image failed to load; the app's listeners take it and read nothing from it.
 */
public class FailReason {
}
