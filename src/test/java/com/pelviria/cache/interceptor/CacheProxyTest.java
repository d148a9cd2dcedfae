/*
 * Drives the cached ItemService proxy from cache-example.xml against a memcached server. Each test
 * changes the target directly to show which reads come from the cache and which reach the target.
 * The tests cover refreshing a group, serving cached content when a refresh fails, NOCACHE and
 * unlisted methods, and expiry in seconds.
 */
package com.pelviria.cache.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.pelviria.cache.caching.CacheAdministrator;
import com.pelviria.cache.example.ItemService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The proxy of the example's wiring (cache-example.xml) against a memcached server.
 */
public class CacheProxyTest {
	private static ClassPathXmlApplicationContext context;
	private static ItemService items;
	private static ItemService target;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("cache-example.xml");
		items = context.getBean("itemService", ItemService.class);
		target = context.getBean("itemServiceTarget", ItemService.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void readsThroughUntilAnUpdateRefreshesTheGroup() {
		target.update(10, "a");
		target.update(11, "x");
		assertEquals("a", items.find(10));
		assertEquals("x", items.find(11));
		int calls = target.getCalls();
		// A direct update runs on the target, so the +1 below is this update, and the find that
		// follows adds nothing.
		target.update(10, "b");
		assertEquals("a", items.find(10));
		assertEquals(calls + 1, target.getCalls());

		// An update through the proxy refreshes the group, so the next find reads "b" anew and
		// later finds are served from the cache again.
		assertEquals("c", items.update(11, "c"));
		assertEquals("b", items.find(10));
		calls = target.getCalls();
		assertEquals("b", items.find(10));
		assertEquals(calls, target.getCalls());
	}

	@Test
	public void failedRefreshReturnsCachedContentAndFailsWithNothingCached() {
		target.update(12, "kept");
		assertEquals("kept", items.find(12));
		// A null name makes the target's find throw for item 12.
		target.update(12, null);
		items.update(13, "y");
		// The refresh fails, so the cached "kept" is returned instead of the exception.
		assertEquals("kept", items.find(12));
		try {
			// Item 99 has nothing cached, so the exception reaches the caller.
			items.find(99);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("no item 99", e.getMessage());
		}
	}

	@Test
	public void noCacheAndUnlistedMethodsRunEveryTime() {
		int calls = target.getCalls();
		items.count();
		items.count();
		assertEquals(calls + 2, target.getCalls());
		// getCalls itself passes through the proxy uncached, so it matches the target's count.
		assertEquals(calls + 2, items.getCalls());
	}

	@Test
	public void expiryIsInSeconds() throws InterruptedException {
		CacheAdministrator administrator = context.getBean(CacheAdministrator.class);
		administrator.putCache("ItemService-short", "ItemService", "soon gone", 1);
		assertEquals("soon gone", administrator.getCache("ItemService-short").getContent());
		Thread.sleep(2500);
		assertNull(administrator.getCache("ItemService-short"));
	}
}
