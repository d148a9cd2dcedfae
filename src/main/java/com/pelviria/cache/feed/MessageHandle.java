/*
 * Applies a CacheMessageDTO received from another host to the local cache through the
 * CacheAdministrator. It picks the action from the three states that FeedHandle sends. Nothing
 * here throws for bad input: an unknown state or a missing or non-CacheEntry payload leaves deal
 * false and is only logged.
 */
package com.pelviria.cache.feed;

import com.pelviria.cache.base.CacheEntry;
import com.pelviria.cache.caching.CacheAdministrator;

import org.apache.log4j.Logger;

public class MessageHandle {
	protected final transient Logger log = Logger
			.getLogger(MessageHandle.class);
	private CacheAdministrator cacheAdministrator;

	public CacheAdministrator getCacheAdministrator() {
		return cacheAdministrator;
	}

	public void setCacheAdministrator(CacheAdministrator cacheAdministrator) {
		this.cacheAdministrator = cacheAdministrator;
	}
	public void handle(CacheMessageDTO cacheMessageDTO){
		// A null message is ignored without logging.
		if(cacheMessageDTO==null){
			return;
		}
		log.info("Thread:" + Thread.currentThread().getName() + " hostname:"+ cacheMessageDTO.getHostName()+" State:" + cacheMessageDTO.getState());
		boolean deal=false;
		if ("INFOUPDATE".equals(cacheMessageDTO.getState())) {
			if(cacheMessageDTO.getObject()!=null
					&&cacheMessageDTO.getObject() instanceof CacheEntry){
				// An update whose content is null or an empty string is treated like an expiry:
				// the entry is given to putRefurbishGroupsByKey instead of being stored.
				if(((CacheEntry)cacheMessageDTO.getObject()).getContent()==null
					||"".equals(((CacheEntry)cacheMessageDTO.getObject()).getContent())){
					log.info("Thread:" + Thread.currentThread().getName() +" INFOUPDATE CacheEntry.getContent() is null to INFOEXPIRY");
					cacheAdministrator.putRefurbishGroupsByKey(((CacheEntry)cacheMessageDTO.getObject()));
				}else{
					// Non-empty content replaces the local entry under its own key and groups.
					cacheAdministrator.putCache(((CacheEntry)cacheMessageDTO.getObject()));
				}
				deal=true;
			}else{
				log.info("Thread:" + Thread.currentThread().getName() +" INFOUPDATE CacheEntry is null");
			}
		} else if ("INFOEXPIRY".equals(cacheMessageDTO.getState())) {
			if(cacheMessageDTO.getObject()!=null
					&&cacheMessageDTO.getObject() instanceof CacheEntry){
					// Expiry messages arrive without content, because FeedHandle clears it before
					// sending, so only the key and groups are passed on.
					cacheAdministrator.putRefurbishGroupsByKey(((CacheEntry)cacheMessageDTO.getObject()));
				deal=true;
			}else{
				log.info("Thread:" + Thread.currentThread().getName() +" INFOEXPIRY CacheEntry is null");
			}
		} else if ("INFOANNOUNCE".equals(cacheMessageDTO.getState())) {
			if(cacheMessageDTO.getObject()!=null
					&&cacheMessageDTO.getObject() instanceof CacheEntry){
				CacheEntry cacheEntry=((CacheEntry)cacheMessageDTO.getObject());
				// Content is stored only when present, but the group update below runs for every
				// announce entry, including the content-less ones built for NOCACHE methods.
				if(cacheEntry.getContent()!=null&&!"".equals(cacheEntry.getContent())){
					cacheAdministrator.putCache(cacheEntry);
				}			
				cacheAdministrator.updateEntryGroup(cacheEntry.getKey(),cacheEntry.getGroups(), true);
				deal=true;
			}else{
				log.info("Thread:" + Thread.currentThread().getName() +" INFOANNOUNCE  CacheEntry is null");
			}
		}
		log.info("Thread:" + Thread.currentThread().getName() + " hostname:"+ cacheMessageDTO.getHostName()+" State:" + cacheMessageDTO.getState()+" deal:"+deal);
	}
}
