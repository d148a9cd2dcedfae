/*
 * Exercises the memcached client and the cache administrator built from cache-example.xml against
 * a running memcached server. One context is loaded before all tests and closed after them, so
 * every test shares the same client, administrator and server, and each test uses keys of its own.
 * The client tests cover key case, long keys, Date expiry and flushing on init. The administrator
 * tests cover the group index: removal by group, concurrent writes, and saving the index to
 * memcached and reading it back.
 */
package com.pelviria.cache.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelviria.cache.base.EntryGroup;
import com.pelviria.cache.caching.impl.CacheAdministratorImpl;
import com.pelviria.cache.caching.impl.CachingXMemcachedClient;
import com.pelviria.cache.util.CachingUtil;
import com.pelviria.cache.util.MD5;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The memcached client and the cache administrator of the example's wiring.
 */
public class CachingTest {
	private static ClassPathXmlApplicationContext context;
	private static CachingXMemcachedClient client;
	private static CacheAdministrator administrator;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("cache-example.xml");
		client = context.getBean(CachingXMemcachedClient.class);
		administrator = context.getBean(CacheAdministrator.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void clientKeysAreLowerCasedAndRemoveReturnsTheOldValue() {
		// Stored with mixed case, found in lower case and removed in upper case, so all three
		// calls must map to one lower-cased key.
		client.put("Client-Key", "v1");
		assertTrue(client.containsKey("client-key"));
		assertEquals("v1", client.remove("CLIENT-KEY"));
		assertFalse(client.containsKey("Client-Key"));
		// A second remove finds nothing, so it returns null rather than the old value.
		assertNull(client.remove("Client-Key"));
	}

	@Test
	public void dateExpiryAndKeysOver200BytesAreStored() throws Exception {
		StringBuilder longKey = new StringBuilder("Long-");
		// "Long-" has 5 characters and each pass adds 4, so the loop stops after 49 passes at 5 +
		// 4 × 49 = 201 characters, just over 200.
		while (longKey.length() <= 200) {
			longKey.append("key-");
		}
		String key = longKey.toString();
		client.put(key, "long", new Date(System.currentTimeMillis() + 90 * 60 * 1000L));
		assertEquals("long", client.get(key));
		// Reads through the raw memcached client under the MD5 of the lower-cased key, which shows
		// that a key this long is stored under its digest.
		assertEquals("long", client.getMemcachedClient().get(new MD5().compute(key.toLowerCase())));
	}

	@Test
	public void dateExpiryCountsToTheDate() throws Exception {
		long now = System.currentTimeMillis();
		// A date already past must leave nothing readable.
		client.put("Date-Past", "v", new Date(now - 60 * 1000L));
		client.put("Date-Soon", "v", new Date(now + 1000L));
		// 31 days lies beyond memcached's 30-day limit for relative expiry times, yet the value
		// must still be readable.
		client.put("Date-Far", "v", new Date(now + 31 * 24 * 3600 * 1000L));
		assertNull(client.get("Date-Past"));
		assertEquals("v", client.get("Date-Far"));
		// Waits 2.5 s for the one-second entry, which leaves a margin for memcached's whole-second
		// expiry.
		Thread.sleep(2500);
		assertNull(client.get("Date-Soon"));
	}

	@Test
	public void initFlushesWhenAskedAndSetsTheTimeout() {
		client.put("Flushed-Key", "v");
		CachingXMemcachedClient flushing = new CachingXMemcachedClient();
		// The new client shares the underlying memcached client, so both the flush and the timeout
		// act on what the shared client sees.
		flushing.setMemcachedClient(client.getMemcachedClient());
		flushing.setIsflushAll(true);
		flushing.setTimeout(4000);
		flushing.init();
		// init with flushAll set clears every key on the server, not only keys this client stored.
		assertNull(client.get("Flushed-Key"));
		// Because the underlying client is shared, the 4000 ms timeout set on the new client is
		// visible through the old one.
		assertEquals(4000, client.getMemcachedClient().getOpTimeout());
	}

	@Test
	public void removeCacheGroupRemovesEveryKeyOfTheGroup() {
		// putCache and put must both register their key in the group index.
		administrator.putCache("GroupA-1", "GroupA", "1", 0);
		administrator.put("GroupA-2", "GroupA", "2", 0);
		administrator.putCache("GroupB-1", "GroupB", "b", 0);
		assertTrue(administrator.removeCacheGroup("GroupA"));
		assertNull(client.get("GroupA-1"));
		assertNull(client.get("GroupA-2"));
		assertNull(administrator.getEntryGroup().getEntryGroup("GroupA"));

		// remove returns the old content and takes the key out of its group, but the group itself
		// stays in the index.
		assertEquals("b", administrator.remove("GroupB-1"));
		assertNull(client.get("GroupB-1"));
		assertFalse(administrator.getEntryGroup().getEntryGroup("GroupB").containsKey("GroupB-1"));
	}

	@Test
	public void concurrentPutsKeepTheGroupIndexWhole() throws Exception {
		// A fresh EntryGroup, so only these four threads write to it.
		final EntryGroup index = new EntryGroup();
		Thread[] writers = new Thread[4];
		for (int t = 0; t < writers.length; t++) {
			final String group = "Race" + t;
			writers[t] = new Thread(() -> {
				for (int i = 0; i < 5000; i++) {
					index.setEntryGroup(group + "-" + i, group);
				}
			});
			writers[t].start();
		}
		for (int t = 0; t < writers.length; t++) {
			writers[t].join();
			// Each thread writes 5000 distinct keys to its own group, so a size below 5000 means a
			// lost write.
			assertEquals(5000, index.getEntryGroup("Race" + t).size());
		}

		// Ten rounds make an overlap between the adder and removeCacheGroup likely in at least one
		// of them.
		for (int round = 0; round < 10; round++) {
			for (int i = 0; i < 200; i++) {
				administrator.put("Race-" + i, "Race", "v", 0);
			}
			Thread adder = new Thread(() -> {
				for (int i = 0; i < 200; i++) {
					administrator.put("Race-new-" + i, "Race", "v", 0);
				}
			});
			adder.start();
			// Must succeed even while another thread adds keys to the same group; whether the
			// adder's keys survive is left unchecked.
			assertTrue(administrator.removeCacheGroup("Race"));
			adder.join();
			assertNull(client.get("Race-0"));
		}
	}

	@Test
	public void indexIsWrittenOnTheFirstChangeAndByDestroyThenReadBackByInit() {
		// The index lives in memcached under a key made from the host's name.
		String indexKey = "CacheAdministrator-EntryGroup-" + CachingUtil.getHostName();
		// Cleared first so that init starts with no stored index.
		client.remove(indexKey);
		CacheAdministratorImpl first = new CacheAdministratorImpl();
		first.setCachingClient(client);
		first.init();
		first.put("Index-1", "Index", "1", 0);
		first.put("Index-2", "Index", "2", 0);
		EntryGroup stored = (EntryGroup) client.get(indexKey);
		assertTrue(stored.getEntryGroup("Index").containsKey("Index-1"));
		// Only the first change writes the index, so Index-1 is in the stored copy and Index-2 is
		// not.
		assertFalse(stored.getEntryGroup("Index").containsKey("Index-2"));

		// destroy writes the whole index, so the second administrator's init reads Index-2 back.
		first.destroy();
		CacheAdministratorImpl second = new CacheAdministratorImpl();
		second.setCachingClient(client);
		second.init();
		assertNotNull(second.getEntryGroup().getEntryGroup("Index").get("Index-2"));
	}
}
