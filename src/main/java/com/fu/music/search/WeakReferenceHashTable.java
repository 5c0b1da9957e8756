/*
 * Caches values by key through weak references, so the garbage collector may reclaim a value while
 * its key stays mapped.
 */
package com.fu.music.search;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * 当GC时自动释放对象
 */
public class WeakReferenceHashTable<K, V> {
	Hashtable<K, WeakReference<V>> mTable = new Hashtable<K, WeakReference<V>>();
	
	public V put(K key, V value) {
		WeakReference<V> ref = mTable.put(key, new WeakReference<V>(value));
		
		if (ref == null) return null;
		return ref.get();
	}

	public V get(K key) {
		V ret;
		
		WeakReference<V> ref = mTable.get(key);
		if (ref == null) {
			ret = null;
		} else {
			ret = ref.get();
			// The value was reclaimed, so drop the stale entry and return null.
			if (ret == null) {
				mTable.remove(key);
			}
		}
		
		return ret;
	}
}
