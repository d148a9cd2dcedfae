/*
 * Stand-in for the feed library's producers, which can't be had: send(Message) stamps the
 * message with an id when it has none, then hands it to a Spring JmsTemplate, which
 * sends it as a JMS object message to the template's default destination.
 */
package com.ftness.feed.jms;

import java.util.UUID;

import org.springframework.jms.core.JmsTemplate;

public abstract class JmsMessageProducer {
	private JmsTemplate jmsTemplate;

	public void send(Message message) {
		if (message.getId() == null) {
			message.setId(UUID.randomUUID().toString());
		}
		jmsTemplate.convertAndSend(message);
	}

	public JmsTemplate getJmsTemplate() {
		return jmsTemplate;
	}

	public void setJmsTemplate(JmsTemplate jmsTemplate) {
		this.jmsTemplate = jmsTemplate;
	}
}
