/*
 * Stand-in for the feed library's queue producer, which can't be had: its JmsTemplate sends to
 * a queue.
 */
package com.ftness.feed.jms;

public class QueueMessageProducer extends JmsMessageProducer {
}
