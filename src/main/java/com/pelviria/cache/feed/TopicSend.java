/*
 * Sends each CacheMessageDTO through the injected TopicMessageProducer, wrapped in a Message whose
 * version is the current time.
 */
package com.pelviria.cache.feed;

import com.ftness.feed.jms.Message;
import com.ftness.feed.jms.TopicMessageProducer;

public class TopicSend implements MessageSend {
	private TopicMessageProducer topicMessageProducer;
	public TopicMessageProducer getTopicMessageProducer() {
		return topicMessageProducer;
	}
	public void setTopicMessageProducer(TopicMessageProducer topicMessageProducer) {
		this.topicMessageProducer = topicMessageProducer;
	}
	@Override
	public void sendMessage(CacheMessageDTO cacheMessage) {
		Message message = new Message();
		message.setObject(cacheMessage);
		// The version is the send time in milliseconds written as a decimal string.
		long version=System.currentTimeMillis();
		message.setVersion(String.valueOf(version));
		topicMessageProducer.send(message);
	}
	
}
