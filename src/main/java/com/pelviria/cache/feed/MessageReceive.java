/*
 * Receives feed Message objects and unwraps their CacheMessageDTO payloads. Each payload goes to
 * MessageHandle on a pool thread. Messages that originated on this host are skipped.
 */
package com.pelviria.cache.feed;

import com.pelviria.cache.util.CachingUtil;
import com.ftness.feed.jms.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class MessageReceive {
	protected final transient Logger log = Logger
			.getLogger(MessageReceive.class);
	private MessageHandle messageHandle;
	/**
	 * This is a fixed pool of 20 threads. Handling leaves the receiving thread, so messages that
	 * arrive close together may be applied in any order.
	 */
	ExecutorService exec  = Executors.newFixedThreadPool(20);
	public void receive(Message message){
		log.info("receive message start " + Thread.currentThread().getName());
		// Null messages and payloads of any other type are dropped after the start log line.
		if(message!=null&&message.getObject()!=null&&message.getObject() instanceof CacheMessageDTO){
		 final CacheMessageDTO cacheMessageDTO=(CacheMessageDTO)message.getObject();
		 log.info("receive message id:"+message.getId()+" name:"+message.getName()+" Version:"+message.getVersion()
				 +" hostname:"+cacheMessageDTO.getHostName());
		 // Messages stamped with this host's own name are dropped, since the sender already
		 // changed its local cache before publishing.
		 if(cacheMessageDTO!=null&&!CachingUtil.getHostName().equals(cacheMessageDTO.getHostName())){
			 exec.submit(new Runnable() {
					public void run() {
						log.info("Thread:" + Thread.currentThread().getName() + " hostname:"+ cacheMessageDTO.getHostName()+" State:" + cacheMessageDTO.getState());
						try {
							messageHandle.handle(cacheMessageDTO);
						} catch (RuntimeException e) {
							log.error("[receive]", e);
						}
					}
				});
		 }
		}
	}
	/** Stops the pool's threads once the messages already taken are handled. */
	public void destroy() {
		exec.shutdown();
	}
	public MessageHandle getMessageHandle() {
		return messageHandle;
	}
	public void setMessageHandle(MessageHandle messageHandle) {
		this.messageHandle = messageHandle;
	}
	
}
