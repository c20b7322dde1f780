/*
 * Contract for a file store keyed by image URI, with clearing.
 */
package com.pelmedex.imageloader.cache.disc;

import java.io.File;

public interface DiscCacheAware {

	public File get(String imageUri);

	public void put(String imageUri, File imageFile);

	public void clear();
 
}
