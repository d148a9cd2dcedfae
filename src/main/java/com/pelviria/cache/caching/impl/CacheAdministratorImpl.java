/*
 * Wraps a CachingClient and keeps an EntryGroup beside it: each put records the key under its
 * group, and removing a group deletes every recorded member from the cache. The EntryGroup is
 * itself stored in the cache under a per-host key. init loads it, dealEntryGroupToCache writes it
 * at most once a minute after the first write, and destroy writes it unconditionally. Each method
 * that calls into entryGroup needs init or setEntryGroup to run first, or it throws
 * NullPointerException.
 */
package com.pelviria.cache.caching.impl;

import com.pelviria.cache.base.CacheEntry;
import com.pelviria.cache.base.EntryGroup;
import com.pelviria.cache.caching.CacheAdministrator;
import com.pelviria.cache.caching.CachingClient;
import com.pelviria.cache.util.CachingUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class CacheAdministratorImpl implements  CacheAdministrator{
	 
	protected final transient  Logger log = Logger.getLogger(CacheAdministratorImpl.class);


	public Object get(String key) {
		return this.cachingClient.get(key);
	}

	public Object remove(String key) {
        Object o= this.cachingClient.remove(key); 
    	// A CacheEntry knows its group, so the key is dropped from that group's table in place.
    	// This change reaches the cache only at a later dealEntryGroupToCache or destroy. Any
    	// other value falls through, and the key is treated as a group key.
    	if(o!=null&&o instanceof CacheEntry){
    		CacheEntry cacheEntry=(CacheEntry)o;
    		Hashtable group=entryGroup.getEntryGroup(cacheEntry.getGroups());
    		if(group!=null){
    			group.remove(key);
    		}
    		return cacheEntry.getContent();
    	}else{
    		entryGroup.remove(key);
    		dealEntryGroupToCache();
    		return o;
    	}
        	
	}

	public Object put(String key, Object value, int expiry) {
		// A null group key files the entry under the null key of the groups map.
		return put(key,null,value,expiry);
	}
	public Object put(String key,String groupkey, Object value, int expiry) {
	    entryGroup.setEntryGroup(key, groupkey);
	    dealEntryGroupToCache();
		return this.cachingClient.put(key, value, expiry);
	}
	public synchronized boolean removeCacheGroup(String groupkey){
		Object o= this.cachingClient.remove(groupkey); 
    	if(o!=null&&o instanceof CacheEntry){
    		CacheEntry cacheEntry=(CacheEntry)o;
    		// When the group key names a stored CacheEntry, the group that entry carries replaces
    		// groupkey before the members are looked up.
    		groupkey=cacheEntry.getGroups();
    		
    	}
    	Hashtable groupMap=entryGroup.getEntryGroup(groupkey);
        if (groupMap != null) {
        // Iterates over a copy of the member keys, so the table can change during the loop without
        // breaking the iteration.
        Iterator iter = new ArrayList(groupMap.keySet()).iterator();
        while (iter.hasNext()) {
          String rekey = (String) iter.next();
          log.debug("[removeCacheGroup] rekey="+rekey);
          this.cachingClient.remove(rekey);
		}
        }
        entryGroup.remove(groupkey);
        dealEntryGroupToCache();
		return true;
	}
	public EntryGroup getEntryGroup() {
		return entryGroup;
	}

	public void setEntryGroup(EntryGroup entryGroup) {
		this.entryGroup = entryGroup;
	}

	public CacheEntry getCache(String key) {
		Object o= this.cachingClient.get(key); 
    	if(o!=null&&o instanceof CacheEntry){
    		return (CacheEntry)o;
    	}
    	return null;
	}

	public CacheEntry putCache(String key, String groupkey, Object value,
			int expiry) {
		CacheEntry cacheEntry=new CacheEntry(key,groupkey,value,expiry);
		this.cachingClient.put(key,cacheEntry,expiry);
        entryGroup.setEntryGroup(key,groupkey);
        dealEntryGroupToCache();
		return cacheEntry;
	}
	private long entryGroupUpdate=-1;
	public void init(){
		Object o= this.cachingClient.get("CacheAdministrator-EntryGroup-"+CachingUtil.getHostName());
  	if(o!=null){
  		entryGroup=(EntryGroup)o;
  		log.info("CacheAdministrator get EntryGroup Cached");
  	}
  	if(entryGroup==null){
            entryGroup = new EntryGroup();
        }
    	
    	
	}
	
	public void destroy(){
		putEntryGroupToCache();
    	
	}

	public void dealEntryGroupToCache() {
		// -1 means the group record was never written. For example, after a write at t=1000 ms, a
		// call at t=30000 skips and a call at t=61000 writes.
		if (entryGroupUpdate == -1) {
			putEntryGroupToCache();

		} else if (entryGroupUpdate >= 0
				&& System.currentTimeMillis() >= entryGroupUpdate + 60000) {
			putEntryGroupToCache();
		}
	}
    private void putEntryGroupToCache(){
    	// The two-argument put passes expiry 0 to the client.
    	this.cachingClient.put("CacheAdministrator-EntryGroup-"+CachingUtil.getHostName(), entryGroup);
    	log.info("CacheAdministrator EntryGroup Cached");
		entryGroupUpdate = System.currentTimeMillis();
    }
		 public   CachingClient  cachingClient;
		 public   EntryGroup  entryGroup;
		 public CachingClient getCachingClient() {
			return cachingClient;
		 }

		 public void setCachingClient(CachingClient cachingClient) {
			this.cachingClient = cachingClient;
		 }

		public EntryGroup updateEntryGroup(String contentKey, String groupKey,
				boolean wasFlushed) {
			entryGroup.updateEntryGroup( contentKey,  groupKey, wasFlushed);
			dealEntryGroupToCache();
			return entryGroup;
		}

		@Override
		public EntryGroup removeRefurbishGroupsByKey(String contentKey, String groupKey) {
			
			entryGroup.removeRefurbishGroupsByKey( contentKey,  groupKey);
			dealEntryGroupToCache();
			return entryGroup;
		}

		@Override
		public CacheEntry putCache(CacheEntry cacheEntry) {
			this.cachingClient.put(cacheEntry.getKey(),cacheEntry,cacheEntry.getExpiry());
	        entryGroup.setEntryGroup(cacheEntry.getKey(),cacheEntry.getGroups());
	        dealEntryGroupToCache();
	        return cacheEntry;
		}
		@Override
		public CacheEntry putRefurbishGroupsByKey(CacheEntry cacheEntry) {
			entryGroup.putRefurbishGroupsByKey(cacheEntry.getKey(),cacheEntry.getGroups());
			dealEntryGroupToCache();
			return cacheEntry;
		}
}
