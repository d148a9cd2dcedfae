package com.pelviria.cache.example;

import java.util.HashMap;
import java.util.Map;

/**
 * The example's service: names of items by id, wrapped by CacheProxyFactoryBean in cache-example.xml.
 */
public class ItemService {
	private final Map<Integer, String> items = new HashMap<Integer, String>();
	private int calls;

	public ItemService() {
		items.put(1, "apple");
		items.put(2, "pear");
	}

	/** Declares its exception, so its signature ends in a throws clause. */
	public String find(int id) throws IllegalArgumentException {
		calls++;
		String name = items.get(id);
		if (name == null) {
			throw new IllegalArgumentException("no item " + id);
		}
		return name;
	}

	public String update(int id, String name) {
		calls++;
		items.put(id, name);
		return name;
	}

	public int count() {
		calls++;
		return items.size();
	}

	/** How many times a method of the target ran. */
	public int getCalls() {
		return calls;
	}
}
