package com.pelviria.cache.feed;

import java.io.Serializable;

/**
 * A cache notice sent to the other hosts: the entry, its state (INFOUPDATE, INFOEXPIRY or
 * INFOANNOUNCE), the send time in milliseconds and the sending host's name.
 */
public class CacheMessageDTO implements Serializable {
	private static final long serialVersionUID = 5018432187263304815L;

	private Object object;
	private String state;
	private long created;
	private String hostName;

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
}
