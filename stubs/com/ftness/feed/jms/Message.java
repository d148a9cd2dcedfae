/*
 * Stand-in for the feed library's Message, which can't be had: a serializable envelope with
 * an id, a name, a version and the object it carries.
 */
package com.ftness.feed.jms;

import java.io.Serializable;

public class Message implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String version;
	private Object object;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
