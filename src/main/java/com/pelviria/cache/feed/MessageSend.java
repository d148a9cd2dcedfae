/*
 * Publishes a CacheMessageDTO to other hosts; FeedHandle calls this.
 */
package com.pelviria.cache.feed;

/**
 * <br>该接口发送缓存信息<br>
 */
public interface MessageSend {
	public void sendMessage(CacheMessageDTO cacheMessage);
}
