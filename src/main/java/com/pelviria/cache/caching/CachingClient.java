/*
 * Declares basic key-value cache operations, with expiry given as a Date or an int, plus clear and
 * shutdown.
 */
package com.pelviria.cache.caching;

import java.util.Date;

public interface CachingClient {
	
	  public Object get(String key);
	  public Object put(String key, Object value);

	  public Object put(String key, Object value, Date expiry);

	  public Object put(String key, Object value, int expiry);

	  public Object remove(String key);

	  public boolean clear();

	  public boolean containsKey(String key);
	  public void destroy();

}
