/*
 * Names the source an image came from: network, disc or memory cache.
 */
package com.pelmedex.imageloader.core.assist;

public enum LoadedFrom {

	NETWORK, DISC_CACHE, MEMORY_CACHE;

}
