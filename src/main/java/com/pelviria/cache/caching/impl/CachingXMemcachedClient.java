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
	/**
	 * flushAll runs before setOpTimeout, so it still uses the earlier timeout.
	 */
	public void init(){
			if(isflushAll){
				clear();
			}
			memcachedClient.setOpTimeout(timeout);
			log.info("[Caching inited] isflushAll:"+isflushAll+" timeout:"+timeout);
	
	}

	 /**
	  * Milliseconds; 5 seconds by default.
	  */
	 private long timeout = 5 * 1000L;
	 private Integer compressionThreshold = 1024; 
	 /*** 清空处理*/
	 public boolean clear() {
	    try {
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
	    // Failures are logged and give null, so a miss and an error look the same.
	    if ((this.memcachedClient == null) || (key == null) || (key.equals(""))) {
	      return null;
	    }

	    Object obj = null;

	    try {
	      // Keys are lower-cased, so keys differing only in case share one entry; keys over 200
	      // bytes become their MD5 digest to stay within memcached's 250-byte key limit.
	      key = key.toLowerCase();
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
	    	log.error("[get] key="+key,e);
		}

	    return obj;
	  }
	  
	  public Object put(String key, Object value) {
	    // Expiry 0 tells memcached not to expire the item.
	    return put(key, value, 0);
	  }
	  public Object put(String key, Object value, Date expiry)
	  {
	     return put(key, value, getExpiry(expiry));
	  }
	  public Object put(String key, Object value, int expiry)
	  {
		    // Returns the value whether or not the write succeeds; a null value is never stored.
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

		      // Reads before deleting so the old value can be returned.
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
	   * Rounds the distance to the date down to whole hours and returns seconds; a past date
	   * counts by its distance, and under one hour gives 24 hours. Example: 90 minutes gives 3600,
	   * 30 minutes gives 86400.
	   */
	  private int getExpiry(Date expiry)
	  {
	    int expiryIn = 0;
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
	    if (milis2 <= milis1)
	    {
	      diff = milis1 - milis2;
	    }
	    long diffHours = diff / 3600000L;
	    if (diffHours <= 0L){
	    	diffHours = 24L;
	    }

	    expiryIn = 3600;
	    return (int)(expiryIn * diffHours);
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
