/*
 * Sends cache notices through the example's broker and applies them in the example's cache. A test
 * connection subscribes to the wired topic to read what FeedHandle publishes, and
 * skipEarlierNotices drains that topic before each test so nextNotice sees only the current test's
 * notices. Notices from other hosts are simulated by giving MessageReceive an envelope with a
 * foreign host name directly, without the broker. The proxy tests then show how those notices
 * change what the cached ItemService returns.
 */
package com.pelviria.cache.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ftness.feed.jms.Message;
import com.ftness.feed.jms.QueueMessageProducer;
import com.pelviria.cache.base.CacheEntry;
import com.pelviria.cache.caching.CacheAdministrator;
import com.pelviria.cache.example.ItemService;
import com.pelviria.cache.util.CachingUtil;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jms.core.JmsTemplate;

/**
 * Cache notices through the example's broker: FeedHandle publishes them, MessageReceive applies
 * those of other hosts.
 */
public class FeedTest {
	private static ClassPathXmlApplicationContext context;
	private static Connection connection;
	private static MessageConsumer topicConsumer;
	private static ItemService items;
	private static ItemService target;
	private static CacheAdministrator administrator;
	private static MessageReceive messageReceive;

	@BeforeClass
	public static void start() throws Exception {
		context = new ClassPathXmlApplicationContext("cache-example.xml");
		// A connection of the test's own, made from the wired factory; start is needed before its
		// consumer can deliver messages.
		connection = context.getBean(ConnectionFactory.class).createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		topicConsumer = session.createConsumer(context.getBean(Topic.class));
		items = context.getBean("itemService", ItemService.class);
		target = context.getBean("itemServiceTarget", ItemService.class);
		administrator = context.getBean(CacheAdministrator.class);
		messageReceive = context.getBean(MessageReceive.class);
	}

	@Before
	public void skipEarlierNotices() throws Exception {
		// Each receive waits up to 200 ms, so the loop ends at the first quiet wait.
		while (topicConsumer.receive(200) != null) {
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		connection.close();
		context.close();
	}

	private static CacheMessageDTO received(javax.jms.Message message) throws Exception {
		// Unwraps three layers: the JMS object message, the feed envelope and the notice inside
		// it.
		return (CacheMessageDTO) ((Message) ((ObjectMessage) message).getObject()).getObject();
	}

	private static CacheMessageDTO nextNotice() throws Exception {
		// Waits up to 5 s; on a timeout the message is null and the unwrapping fails the test with
		// an exception.
		return received(topicConsumer.receive(5000));
	}

	private static void receiveFromOtherHost(CacheMessageDTO notice) {
		// MessageReceive ignores notices carrying this host's name, so a foreign name is set
		// before delivery.
		notice.setHostName("other-host");
		receive(notice);
	}

	private static void receive(Object object) {
		Message message = new Message();
		message.setObject(object);
		// Calls the receiver directly, without the broker.
		messageReceive.receive(message);
	}

	private static CacheMessageDTO notice(String state, CacheEntry entry) {
		CacheMessageDTO notice = new CacheMessageDTO();
		notice.setState(state);
		notice.setObject(entry);
		return notice;
	}

	private static void awaitFind(int id, String expected) throws InterruptedException {
		// Polls up to 50 times at 100 ms, about 5 s, because the notice's effect may not show at
		// once; the assertion that follows reports the last value read.
		for (int i = 0; i < 50 && !expected.equals(items.find(id)); i++) {
			Thread.sleep(100);
		}
		assertEquals(expected, items.find(id));
	}

	private static void assertPublished(FeedHandle feedHandle, Receiver receiver) throws Exception {
		long before = System.currentTimeMillis();
		feedHandle.handle("INFOUPDATE", new CacheEntry("Feed-1", "Feed", "one", 0), null);
		CacheMessageDTO update = receiver.next();
		assertEquals("INFOUPDATE", update.getState());
		assertEquals("one", ((CacheEntry) update.getObject()).getContent());
		assertEquals(CachingUtil.getHostName(), update.getHostName());
		// The send time must lie between the moment before handle and now.
		assertTrue(update.getCreated() >= before && update.getCreated() <= System.currentTimeMillis());

		feedHandle.handle("INFOEXPIRY", new CacheEntry("Feed-2", "Feed", "two", 0), null);
		CacheMessageDTO expiry = receiver.next();
		assertEquals("INFOEXPIRY", expiry.getState());
		assertEquals("Feed-2", ((CacheEntry) expiry.getObject()).getKey());
		// An expiry notice carries the key but not the content.
		assertNull(((CacheEntry) expiry.getObject()).getContent());

		// With a third argument, the published state is that argument and not the first.
		feedHandle.handle("INFOAUTOMATED", new CacheEntry("Feed-3", "Feed", "three", 0), "INFOANNOUNCE");
		assertEquals("INFOANNOUNCE", receiver.next().getState());
	}

	/**
	 * Lets assertPublished read from the topic or from the queue.
	 */
	private interface Receiver {
		CacheMessageDTO next() throws Exception;
	}

	@Test
	public void feedHandlePublishesThroughTopicSend() throws Exception {
		assertPublished(context.getBean(FeedHandle.class), FeedTest::nextNotice);
	}

	@Test
	public void feedHandlePublishesThroughQueueSend() throws Exception {
		// Builds the queue path by hand; the receive timeout makes jmsTemplate.receive return null
		// after 5 s instead of blocking.
		JmsTemplate jmsTemplate = new JmsTemplate(context.getBean(ConnectionFactory.class));
		jmsTemplate.setDefaultDestinationName("cache.feed.queue");
		jmsTemplate.setReceiveTimeout(5000);
		QueueMessageProducer producer = new QueueMessageProducer();
		producer.setJmsTemplate(jmsTemplate);
		QueueSend queueSend = new QueueSend();
		queueSend.setQueueMessageProducer(producer);
		FeedHandle feedHandle = new FeedHandle();
		feedHandle.setMessageSend(queueSend);
		assertPublished(feedHandle, () -> received(jmsTemplate.receive()));
	}

	@Test
	public void proxyAnnouncesUpdatesStaleReadsAndNoCacheCalls() throws Exception {
		// Caches item 1 first, and the drain removes that call's notices.
		items.find(1);
		skipEarlierNotices();
		items.update(30, "u");
		CacheMessageDTO update = nextNotice();
		// An update through the proxy is announced with its new content.
		assertEquals("INFOANNOUNCE", update.getState());
		assertEquals("u", ((CacheEntry) update.getObject()).getContent());
		items.find(1);
		// After the update refreshed the group, the next read of item 1 is published as
		// INFOUPDATE.
		assertEquals("INFOUPDATE", nextNotice().getState());
		items.count();
		CacheMessageDTO count = nextNotice();
		assertEquals("INFOANNOUNCE", count.getState());
		// A NOCACHE call is announced without content.
		assertNull(((CacheEntry) count.getObject()).getContent());
	}

	@Test
	public void expiryFromAnotherHostMarksTheKeyStale() throws Exception {
		// Changing the target directly bypasses the proxy, so no notice is sent for it.
		target.update(20, "a");
		assertEquals("a", items.find(20));
		CacheMessageDTO expiry = nextNotice();
		assertEquals("INFOEXPIRY", expiry.getState());
		// The cached "a" hides the target's new value until the expiry notice arrives.
		target.update(20, "b");
		assertEquals("a", items.find(20));
		receiveFromOtherHost(expiry);
		awaitFind(20, "b");
	}

	@Test
	public void updateAndAnnounceFromAnotherHostAreStored() throws Exception {
		receiveFromOtherHost(notice("INFOUPDATE", new CacheEntry("Remote-1", "Remote", "updated", 0)));
		target.update(21, "a");
		assertEquals("a", items.find(21));
		target.update(21, "b");
		// An announce in the ItemService group from another host refreshes that group, so item 21
		// is read anew.
		receiveFromOtherHost(notice("INFOANNOUNCE", new CacheEntry("ItemService-remote", "ItemService", "announced", 0)));
		awaitFind(21, "b");
		assertEquals("updated", administrator.getCache("Remote-1").getContent());
		assertEquals("announced", administrator.getCache("ItemService-remote").getContent());
	}

	@Test
	public void ownNoticesAndOtherMessagesChangeNothing() throws Exception {
		CacheMessageDTO own = notice("INFOUPDATE", new CacheEntry("Own-1", "Own", "mine", 0));
		own.setHostName(CachingUtil.getHostName());
		receive(own);
		// A payload that is not a notice, and a null message, must be ignored without throwing.
		receive("not a notice");
		messageReceive.receive(null);
		// Gives any asynchronous store time to happen before the check.
		Thread.sleep(500);
		assertNull(administrator.getCache("Own-1"));
	}
}
