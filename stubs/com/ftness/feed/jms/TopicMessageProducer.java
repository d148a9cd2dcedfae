/*
 * Stand-in for the feed library's topic producer, which can't be had: its JmsTemplate sends to
 * a topic.
 */
package com.ftness.feed.jms;

public class TopicMessageProducer extends JmsMessageProducer {
}
