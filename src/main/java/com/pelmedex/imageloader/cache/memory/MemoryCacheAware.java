/*
 * Contract for a generic key-value memory cache; put returns a boolean.
 */
package com.pelmedex.imageloader.cache.memory;

import java.util.Collection;

public interface MemoryCacheAware<K, V> {

	boolean put(K key, V value);

	V get(K key);

	void remove(K key);

	Collection<K> keys();

	void clear();
 
}
