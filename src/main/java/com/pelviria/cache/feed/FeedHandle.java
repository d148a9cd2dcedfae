/*
 * Turns a local cache event into a CacheMessageDTO and publishes it through the injected
 * MessageSend, stamping it with the send time and this host's name.
 */
package com.pelviria.cache.feed;

import com.pelviria.cache.base.CacheEntry;
import com.pelviria.cache.util.CachingUtil;

import org.apache.log4j.Logger;

/**
 * <br> 缓存信息处理<br>只处理状态:发送汇流排<br>
 */
public class FeedHandle {
	protected final transient Logger log = Logger
			.getLogger(FeedHandle.class);
	private MessageSend messageSend;
	public MessageSend getMessageSend() {
		return messageSend;
	}

	public void setMessageSend(MessageSend messageSend) {
		this.messageSend = messageSend;
	}
	public void handle(String infoState,CacheEntry cacheEntry,String dealInfo){
		// A null or empty infoState means the method was not set up to publish, so nothing is
		// logged or sent.
		if(infoState!=null&&!"".equals(infoState)){
			if (cacheEntry != null) {
				log.info("cacheEntry  info start infoState:" + infoState
						+ " cacheEntry key:" + cacheEntry.getKey() + " Groupskey:"
						+ cacheEntry.getGroups()+" dealInfo:"+dealInfo);
			} else {
				log.info("cacheEntry is null info start infoState:" + infoState
						+ " dealInfo:"+dealInfo);
			}
			try {
				boolean deal=false;
				CacheMessageDTO cacheMessageDTO = new CacheMessageDTO();
				// INFOAUTOMATED defers to dealInfo: for example infoState INFOAUTOMATED with
				// dealInfo INFOEXPIRY takes the INFOEXPIRY branch, while any other infoState
				// ignores dealInfo.
				if("INFOAUTOMATED".equals(infoState)&&dealInfo!=null&&!"".equals(dealInfo)){
					infoState=dealInfo;
				}
				if ("INFOUPDATE".equals(infoState)) {
					cacheMessageDTO.setObject(cacheEntry);
					cacheMessageDTO.setState("INFOUPDATE");
					deal=true;
				} else if ("INFOEXPIRY".equals(infoState)) {
					cacheMessageDTO.setState("INFOEXPIRY");
					if (cacheEntry != null) {
						// This clears the content on the entry object that was passed in, so the
						// caller's reference loses its content too.
						cacheEntry.setContent(null);
					}
					cacheMessageDTO.setObject(cacheEntry);
					deal=true;
				} else if ("INFOANNOUNCE".equals(infoState)) {
					cacheMessageDTO.setState("INFOANNOUNCE");
					cacheMessageDTO.setObject(cacheEntry);
					deal=true;
				} 
				// An unrecognised state builds a DTO but sends nothing.
				if(deal){
					cacheMessageDTO.setCreated(System.currentTimeMillis());
					cacheMessageDTO.setHostName(CachingUtil.getHostName());
					messageSend.sendMessage(cacheMessageDTO);
					log.info("cacheEntry  info success infoState:" + infoState);
				}
			} catch (Exception e) {
				// Any failure while sending is only logged here, so the cache caller is never
				// interrupted by publishing.
				log.error("[info handle ]", e);
			}
		}
	}
}
