package com.pelviria.cache.base;

import java.io.Serializable;

/**
 * One cached value with its key, its group and its expiry in seconds; created is the time in
 * milliseconds when the entry was made, compared with a group's refurbish time.
 */
public class CacheEntry implements Serializable {
	private static final long serialVersionUID = -2953170217396637429L;

	private String key;
	private String groups;
	private Object content;
	private int expiry;
	private long created = System.currentTimeMillis();

	public CacheEntry(String key, String groups, Object content, int expiry) {
		this.key = key;
		this.groups = groups;
		this.content = content;
		this.expiry = expiry;
	}

	public String getKey() {
		return key;
	}

	public String getGroups() {
		return groups;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public int getExpiry() {
		return expiry;
	}

	public long getCreated() {
		return created;
	}
}
