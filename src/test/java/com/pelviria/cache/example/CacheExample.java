/*
 * Loads the example wiring and makes calls through the cached ItemService proxy, printing the
 * target's run count after each call. The prints show a cache hit, a fresh read after an update, a
 * NOCACHE method and an exception passing through the proxy.
 */
package com.pelviria.cache.example;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loads cache-example.xml and calls the cached ItemService; memcached's address is the system
 * property memcached.servers (127.0.0.1:11211 by default), the broker's cache.broker.url.
 */
public class CacheExample {
	public static void main(String[] args) {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("cache-example.xml");
		try {
			ItemService items = context.getBean("itemService", ItemService.class);
			// The bare target bean; its getCalls counts only the calls that actually ran, so an
			// unchanged count means the cache answered.
			ItemService target = context.getBean("itemServiceTarget", ItemService.class);
			System.out.println("find(1) = " + items.find(1) + ", target calls: " + target.getCalls());
			System.out.println("find(1) = " + items.find(1) + ", target calls: " + target.getCalls() + " (from the cache)");
			System.out.println("update(1, \"plum\") = " + items.update(1, "plum"));
			// The update through the proxy refreshes the group, so this read reaches the target
			// again.
			System.out.println("find(1) = " + items.find(1) + ", target calls: " + target.getCalls() + " (read anew after the update)");
			System.out.println("count() = " + items.count() + " (NOCACHE)");
			try {
				// Item 9 does not exist, so the target throws and the proxy passes the exception
				// on to the caller.
				items.find(9);
			} catch (IllegalArgumentException e) {
				System.out.println("find(9) threw: " + e.getMessage());
			}
		} finally {
			// In finally, so the context closes even if a call throws.
			context.close();
		}
	}
}
