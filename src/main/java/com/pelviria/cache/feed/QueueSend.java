/*
 * Sends each CacheMessageDTO through the injected QueueMessageProducer, wrapped in a Message whose
 * version is the current time.
 */
package com.pelviria.cache.feed;

import com.ftness.feed.jms.Message;
import com.ftness.feed.jms.QueueMessageProducer;

public class QueueSend implements MessageSend {
	private QueueMessageProducer queueMessageProducer;
	@Override
	public void sendMessage(CacheMessageDTO cacheMessage) {
		Message message = new Message();
		message.setObject(cacheMessage);
		// The version is the send time in milliseconds written as a decimal string.
		long version=System.currentTimeMillis();
		message.setVersion(String.valueOf(version));
		queueMessageProducer.send(message);
	}
	public QueueMessageProducer getQueueMessageProducer() {
		return queueMessageProducer;
	}

	public void setQueueMessageProducer(QueueMessageProducer queueMessageProducer) {
		this.queueMessageProducer = queueMessageProducer;
	}
}
