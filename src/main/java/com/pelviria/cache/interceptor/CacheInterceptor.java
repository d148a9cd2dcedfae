/*
 * Intercepts method calls that have cache attributes and chooses between returning a cached
 * result, recomputing and storing it, or just running the method. invoke looks up the attribute
 * string through CachingUtil, and getResult parses it into a cache type, an event state and an
 * expiry. getResultCache reads and writes entries through CacheAdministrator and reports what
 * happened through info to FeedHandle. Methods without attributes pass straight through.
 */
package com.pelviria.cache.interceptor;

import com.pelviria.cache.base.CacheEntry;
import com.pelviria.cache.caching.CacheAdministrator;
import com.pelviria.cache.feed.FeedHandle;
import com.pelviria.cache.util.CachingUtil;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;

/**
 * <p>
 * 拦截所有配置了缓存属性的方法
 * </p>
 */
public class CacheInterceptor implements
		MethodInterceptor, Serializable {
	/**
	 * <br>加入log4j日志<br>
	 */
	protected final transient Logger log = Logger.getLogger(CacheInterceptor.class);

	private static final long serialVersionUID = 3734129542350451759L;

	/** Instance of the CachingUtil object used to store methodAttributes **/
	private final CachingUtil cachingUtil = new CachingUtil();
	
	/**
	 * <br>缓存管理<br>
	 */
	private CacheAdministrator cacheAdministrator;
	
	/**
	 * <br>缓存信息发布<br>
	 */
	private FeedHandle feedHandle;

	/**
	 * Sets the cache attributes used to look up the method attributes.
	 * 
	 * @param properties
	 *            the attributes
	 */
	public void setCacheAttributes(final Properties properties) {
		cachingUtil.setCacheAttributes(properties);
	}

	/**
	 * 缓存实现入口
	 * 
	 * @param invocation
	 *            the intercepted method invocation
	 * @return the result of the method call
	 * @throws Throwable
	 */
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Object result = null;		
		String methodAttributes = cachingUtil.getCacheMethodAttributes(invocation);
		log.debug("invoke " + invocation.getMethod() + " methodAttributes:"
				+ methodAttributes);
		// A null or empty attribute string means the method is not cached at all.
		if (methodAttributes != null && !"".equals(methodAttributes)) {
			result = getResult(invocation, methodAttributes);
		} else {
			result = invocation.proceed();
		}
		return result;
	}

	private Object getResult(MethodInvocation invocation, String methodAttributes)
			throws Throwable {
		Object result = null;
		// methodAttributes 由 "_" 和 "=" 组成
		// = 右面为过期时间
		// _ 左面为缓存类型 UPDATE NOCACHE 其他, _ 右面为缓存信息处理方式
		String[] arry = methodAttributes.split("=");
		if (arry != null) {
			int expiry = 0;
			// For example "UPDATE_INFOAUTOMATED=300" gives expiry 300, type UPDATE and infoState
			// INFOAUTOMATED, while "READ" gives expiry 0 and an empty infoState; a non-numeric
			// expiry makes parseInt throw NumberFormatException.
			if (arry.length >= 2 && arry[1] != null && !"".equals(arry[1])) {
				expiry = Integer.parseInt(arry[1]);
			}
			String[] stat = arry[0].split("_");
			String infoState="";//缓存信息处理方式
			if (stat.length >= 2 && stat[1] != null && !"".equals(stat[1])) {
				infoState=stat[1];
			}
			if ("UPDATE".equals(stat[0])) {// 刷新更新
				log.debug("invoke  removeCacheGrouped ");
				result = getResultCache(invocation, expiry, true,infoState);
			} else if ("NOCACHE".equals(stat[0])) {// 不缓存
				log.debug("invoke  nocahe CacheGrouped ");
				result = invocation.proceed();
				// NOCACHE runs the method first and then announces the call only if an infoState
				// was configured.
				noCacheInfo(invocation, expiry, infoState);
			} else {// 正常缓存
				log.debug("invoke  readOnly CacheGrouped ");
				result = getResultCache(invocation, expiry, false,infoState);
			}
		}
		return result;
	}

	private Object getResultCache(MethodInvocation invocation, int expiry,
			boolean wasFlushed,String infoState) throws Throwable {
		Object result = null;
		String key = cachingUtil.getCacheKey(invocation);//主键KEY
		log.debug("invoke getResultCache key=" + key);
		if (key != null && !"".equals(key)) {
			CacheEntry cacheEntry = cacheAdministrator.getCache(key); // 从缓存中获取缓存信息
			// The table holds Boolean values under "flushed" and "flush". A null table skips the
			// cache and forces the method to run.
			Hashtable flushedH=cachingUtil.getWasFlushed(wasFlushed,cacheEntry,cacheAdministrator);
			boolean flushed=wasFlushed;
			boolean flush=false;
			if (flushedH!=null){
				flushed=(Boolean)flushedH.get("flushed");
				flush=(Boolean)flushedH.get("flush");
			}
			// Cached content is returned only when the table exists and reports that the entry is
			// not flushed.
			if (flushedH != null
					&& flushed==false) {
				result = cacheEntry.getContent();
				log.debug("invoke getResultCache cached");
			} else {
				try {
					result = invocation.proceed(); // 从invokeMethod 获取缓存信息
					// A null result is never stored, so cacheEntry keeps the earlier entry,
					// possibly null, for the events and the error path below.
					if (result != null) {
						cacheEntry=cacheAdministrator.putCache(key,
								cachingUtil.getCacheGroupKey(invocation), result, expiry);
					}
					// These are the default states passed to FeedHandle: a flushed UPDATE-type
					// call announces, a set flush flag updates, and anything else expires; they
					// only take effect when infoState is INFOAUTOMATED.
					if(flushed==true&&wasFlushed==true){
						cacheAdministrator.updateEntryGroup(key, cachingUtil.getCacheGroupKey(invocation), true);//修改为刷新状态
						info(infoState,cacheEntry,"INFOANNOUNCE");
					}else if (flush) {
						cacheAdministrator
								.removeRefurbishGroupsByKey(key, cachingUtil
										.getCacheGroupKey(invocation));
						info(infoState,cacheEntry,"INFOUPDATE");
					} else {
						info(infoState,cacheEntry,"INFOEXPIRY");
					}
				} catch (Throwable e) {
					log.error("[cache invocation.proceed()]",e);
					// When the call fails, the stale cached content is returned if an entry
					// exists; the error is rethrown only when there is no entry.
					if (cacheEntry == null) {
						throw e;
					}
					result=cacheEntry.getContent();//异常时返回缓存中的内容
				}
				log.debug("invoke getResultCache proceed");
			}
		} else {
			// Without a key the call runs uncached and publishes nothing.
			result = invocation.proceed();
			log.debug("invoke  proceed");
		}

		return result;
	}
	private void noCacheInfo(MethodInvocation invocation, int expiry,String infoState){
		if(infoState==null||"".equals(infoState)){
			return;
		}
		// The announce entry carries a key and groups but null content, so receivers only update
		// the group state.
		CacheEntry cacheEntry=new CacheEntry(cachingUtil.getCacheKey(invocation)
						,cachingUtil.getCacheGroupKey(invocation),null,expiry);
		info(infoState,cacheEntry,"INFOANNOUNCE");
	}
	private void info(String infoState,CacheEntry cacheEntry,String dealInfo){
		// When no FeedHandle is configured, no events are published.
		if(feedHandle!=null){
			feedHandle.handle(infoState,cacheEntry,dealInfo);
		}
	}

	public CacheAdministrator getCacheAdministrator() {
		return cacheAdministrator;
	}

	public void setCacheAdministrator(CacheAdministrator cacheAdministrator) {
		this.cacheAdministrator = cacheAdministrator;
	}
	public FeedHandle getFeedHandle() {
		return feedHandle;
	}

	public void setFeedHandle(FeedHandle feedHandle) {
		this.feedHandle = feedHandle;
	}
}
