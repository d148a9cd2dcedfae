/*
 * Implements CachingClient over an xmemcached MemcachedClient. Before every get, set and delete,
 * each key is lower-cased and, if longer than 200 bytes, replaced by its MD5 result, so keys that
 * differ only in case share one item. Client errors are logged and swallowed: get and remove then
 * return null, and put still returns the value. init must run after setMemcachedClient, because it
 * may flush every item and then applies the operation timeout.
 */
package com.pelviria.cache.caching.impl;

import com.pelviria.cache.caching.CachingClient;
import com.pelviria.cache.util.MD5;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.exception.MemcachedException;

import org.apache.log4j.Logger;

public class CachingXMemcachedClient  implements CachingClient {
	protected final transient  Logger log = Logger.getLogger(CachingXMemcachedClient.class);
	
	
	
	 private MemcachedClient memcachedClient;
	 private boolean isflushAll=false;
	 public boolean isIsflushAll() {
		return isflushAll;
	}
	public void setIsflushAll(boolean isflushAll) {
		this.isflushAll = isflushAll;
	}
	public void init(){
			if(isflushAll){
				clear();
			}
			memcachedClient.setOpTimeout(timeout);
			log.info("[Caching inited] isflushAll:"+isflushAll+" timeout:"+timeout);
	
	}

	 /**
	  * Operation timeout in milliseconds, applied by init after any flush; changing it later has
	  * no effect until init runs again.
	  */
	 private long timeout = 5 * 1000L;
	 private Integer compressionThreshold = 1024; 
	 /*** 清空处理*/
	 public boolean clear() {
	    try {
			// Removes every item on the connected servers, not only the items written through this
			// class.
			memcachedClient.flushAll();
			return true;
		} catch (TimeoutException e) {
			log.error("[clear]",e);
		} catch (InterruptedException e) {
			log.error("[clear]",e);
		} catch (MemcachedException e) {
			log.error("[clear]",e);
		}
		return false;

	  }


	  public boolean containsKey(String key) {
		  // A failed lookup counts as absent, because get returns null in that case.
		  return get(key) != null;
	 }

	 
	  
	  public void destroy() {		  
		  try {
			  log.info("[Caching destroy]");
			  memcachedClient.shutdown();
		} catch (IOException e) {
			log.error("[destroy]",e);
		}
		 
	 }

	  
	  public Object get(String key) {
	    if ((this.memcachedClient == null) || (key == null) || (key.equals(""))) {
	      return null;
	    }

	    Object obj = null;

	    try {
	      key = key.toLowerCase();
	      // Length is counted in bytes of the platform default charset; memcached limits keys to
	      // 250 bytes, so longer keys are hashed.
	      if (key.getBytes().length > 200) {
	        key = new MD5().compute(key);
	      }

	      obj = this.memcachedClient.get(key);
	    }catch (TimeoutException e) {
	    	log.error("[get]",e);
		} catch (InterruptedException e) {
			log.error("[get]",e);
		} catch (MemcachedException e) {
			log.error("[get]",e);
		}catch (Throwable e) {
	    	// The logged key is the lower-cased and possibly hashed form.
	    	log.error("[get] key="+key,e);
		}

	    return obj;
	  }
	  
	  public Object put(String key, Object value) {
	    // Expiry 0 means the item never expires in memcached.
	    return put(key, value, 0);
	  }
	  public Object put(String key, Object value, Date expiry)
	  {
	     return put(key, value, getExpiry(expiry));
	  }
	  public Object put(String key, Object value, int expiry)
	  {
		    // Nothing is stored for a null value or an empty key, and the value is returned either
		    // way.
		    if ((this.memcachedClient == null) || (value == null) || (key == null) || (key.equals("")))
		    {
		      return value;
		    }
		    try{
		      key = key.toLowerCase();
		      if (key.getBytes().length > 200) {
		        key = new MD5().compute(key);
		      }

		      this.memcachedClient.set(key, expiry, value);		         
		    }catch (TimeoutException e) {
				    	log.error("[put]",e);
				} catch (InterruptedException e) {
					log.error("[put]",e);
				} catch (MemcachedException e) {
			    	log.error("[put] key="+key,e);
				}

			return value;
		  }	 
	 

	  public Object remove(String key) {
		    if ((this.memcachedClient == null) || (key == null) || (key.equals("")))
		    {
		      return null;
		    }
		    Object obj = null;
		    try{
		      key = key.toLowerCase();
		      if (key.getBytes().length > 200) {
		        key = new MD5().compute(key);
		      }

		      // Reads the item before deleting it so the previous value can be returned; null
		      // means the item was absent or the read failed.
		      obj = this.memcachedClient.get(key);
		      this.memcachedClient.delete(key);
		    }catch (TimeoutException e) {
				    	log.error("[remove]",e);
				} catch (InterruptedException e) {
					log.error("[remove]",e);
				} catch (MemcachedException e) {
					log.error("[remove]",e);
				}
		    

		    return obj;
		  }
	  /**
	   * Returns the seconds to the date, rounded up. memcached reads a value over 30 days as a Unix
	   * time, so a date further off, or one already past, which expires the item at once, is given as
	   * its Unix time. Example: 90 minutes gives 5400, 30 minutes gives 1800.
	   */
	  private int getExpiry(Date expiry)
	  {
	    if (expiry == null)
	    {
	      return 0;
	    }

	    Calendar cal1 = Calendar.getInstance();
	    Calendar cal2 = Calendar.getInstance();
	    cal2.setTime(expiry);

	    long milis1 = cal1.getTimeInMillis();
	    long milis2 = cal2.getTimeInMillis();
	    long diff = milis2 - milis1;
	    // 2592000000 ms is 30 days.
	    if (milis2 <= milis1 || diff > 2592000000L)
	    {
	      return (int)(milis2 / 1000L);
	    }

	    // Rounds up: a diff of 1500 ms gives (1500+999)/1000 = 2 seconds.
	    return (int)((diff + 999L) / 1000L);
	  }

	public MemcachedClient getMemcachedClient() {
		return memcachedClient;
	}

	public void setMemcachedClient(MemcachedClient memcachedClient) {
		this.memcachedClient = memcachedClient;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

}
