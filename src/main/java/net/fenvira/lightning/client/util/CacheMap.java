/*
 * Caps a LinkedHashMap at entryLimit entries by evicting the eldest; with accessOrder true, eldest
 * means least recently accessed, giving LRU eviction.
 */
package net.fenvira.lightning.client.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class CacheMap<K, V> extends LinkedHashMap<K, V>
{
	private final int entryLimit;
	private static final float DEFAULT_LOAD_FACTOR = 0.75F;

	public CacheMap(int entryLimit)
	{
		this(entryLimit, false);
	}

	public CacheMap(int entryLimit, boolean accessOrder)
	{
		super(entryLimit, DEFAULT_LOAD_FACTOR, accessOrder);
		this.entryLimit = entryLimit;
	}

	protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
	{
		// Checked after each insert: with limit 2, a third put makes size 3, so the eldest goes.
		if(this.size() > this.entryLimit)
			return true;
		return false;
	}
}
