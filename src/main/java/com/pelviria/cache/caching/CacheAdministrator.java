/*
 * Declares cache operations that also keep an EntryGroup record of which content keys belong to
 * which group, so a whole group can be removed at once or copied into its refurbish set after a
 * flush.
 */
package com.pelviria.cache.caching;

import com.pelviria.cache.base.CacheEntry;
import com.pelviria.cache.base.EntryGroup;

public interface CacheAdministrator {
	public Object get(String key);
	public Object remove(String key);
	public Object put(String key,Object content, int expiry);
	public Object put(String key,String groupkey,Object content, int expiry);
	public boolean removeCacheGroup(String groupkey);
	public CacheEntry getCache(String key);
    public CacheEntry putCache(String key,String groupkey,Object content, int expiry);
    public CacheEntry putCache(CacheEntry entry);
	public EntryGroup getEntryGroup();
	
	public EntryGroup updateEntryGroup(String contentKey, String groupKey, boolean wasFlushed);
	public EntryGroup removeRefurbishGroupsByKey(String contentKey, String groupKey);
	public CacheEntry putRefurbishGroupsByKey(CacheEntry cacheEntry);
    
}
