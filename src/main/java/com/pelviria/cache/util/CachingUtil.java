/*
 * Helpers for method-result caching. They look up a per-method attribute string from configured
 * Properties, build group and cache keys from the invoked Method, and decide whether a cached
 * entry counts as flushed. getCacheMethodAttributes reads the Properties without a null check, so
 * setCacheAttributes must be called first.
 */
package com.pelviria.cache.util;

import com.pelviria.cache.base.CacheEntry;
import com.pelviria.cache.caching.CacheAdministrator;
import com.pelviria.cache.key.CacheKeyGenerator;
import com.pelviria.cache.key.ReflectionCodeCacheKeyGenerator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;

public class CachingUtil{
    protected final static transient Logger log = Logger.getLogger(CachingUtil.class);

	
	private Properties cacheAttributes;
	private CacheKeyGenerator cacheKey = new ReflectionCodeCacheKeyGenerator();
	private int expiry=0;
	
	public void setExpiry(int expiry) {
		this.expiry = expiry;
	}

	public int getExpiry() {
		return this.expiry;
	}

	public Properties getCacheAttributes() {
		return cacheAttributes;
	}

	public void setCacheAttributes(Properties cacheAttributes) {
		this.cacheAttributes = cacheAttributes;
	}
	
	/**
	 * Resolution order: the exact method name first, then the first matching pattern in
	 * propertyNames order. With several matching patterns, which one wins is not fixed. Returns an
	 * empty string when nothing matches.
	 */
	public String getCacheMethodAttributes(MethodInvocation invocation){
		Object o = cacheAttributes.get(invocation.getMethod().getName());
		if (null != o){
			return (String) o;
		}else{
			Enumeration<?> e = cacheAttributes.propertyNames();  
			String key;
			while(e.hasMoreElements()){
				key = (String) e.nextElement();
				// A leading '*' makes a suffix pattern. A lone '*' also lands here and matches
				// every name, since every string ends with the empty string.
				if (key.indexOf("*")==0){
					if( invocation.getMethod().getName().endsWith(key.replace("*", "")) ){
						return cacheAttributes.getProperty(key);
					}
				}else if (key.indexOf("*")== key.length()-1){
					if( invocation.getMethod().getName().indexOf(key.replace("*", "")) == 0 ){
						return cacheAttributes.getProperty(key);
					}
				}else if("*".equals(key)){
					return cacheAttributes.getProperty(key);
				}
			}
		}
		return "";
	}
	
	public String getCacheKey(MethodInvocation invocation){
		// Group key followed by the generator's key. The generator is always the
		// ReflectionCodeCacheKeyGenerator set at field initialization, since no setter replaces
		// it.
		return getGroupKeyByMethod(invocation)+cacheKey.generateKey(invocation);
	}
	
	public String getCacheGroupKey(MethodInvocation invocation){
		return getGroupKeyByMethod(invocation);
	}

	/**
	 * getGroupKeyByMethod :根据方法拼接groupKey.
	 * @param invocation
	 * @return String    返回类型
	 */
	private String getGroupKeyByMethod(MethodInvocation invocation) {
		return formatKey(invocation.getMethod().toString(),invocation.getMethod().getName());
	}
	
	/**
	 * formatKey:格式化Key.
	 * @param key
	 * @param methodName
	 * @return String    返回类型
	 */
	private String formatKey(String key,String methodName){
		try{
			if(null!=key && !"".equals(key)){
				// Example: 'public java.lang.String a.b.UserService.find(int)' becomes '
				// a.b.UserService.find(int)', then ' a.b.UserService.', then ' a.b.UserService',
				// and finally 'UserService', the simple name of the declaring class.
				key = key.substring(key.lastIndexOf(" ",key.indexOf("(")),key.length());//去除修饰符和返回类型
				key = key.substring(0,key.indexOf(methodName));//去除方法
				key = key.substring(0,key.lastIndexOf("."));//去除方法前'.'
				key = key.substring(key.lastIndexOf(".")+1,key.length());//截取包路径最后段
			}
		}catch(Exception e){
			// On any failure, such as an index of -1 from an unexpected format, the exception is
			// logged and the key is returned as far as it had been trimmed.
			log.error("[formatKey]",e);
		}
		return key;
	}
	
	/**
	 * getWasFlushed: 判断是否需要刷新缓存.
	 * @param wasFlushed 是否要执行刷新操作,程序内部使用
	 * @param cacheEntry
	 * @param cacheAdministrator
	 * @return Hashtable    主要是为了判断这个缓存有没有被刷新
	 */
	public Hashtable getWasFlushed(boolean wasFlushed,
			CacheEntry cacheEntry,
			CacheAdministrator cacheAdministrator){
		boolean flushed = wasFlushed;
		Hashtable flushedH = new Hashtable();
		boolean flush = false;
		// The result holds Booleans under 'flushed' and 'flush'. A null entry is flushed but not
		// to be flushed. If wasFlushed is already true, it is passed through with flush false.
		if(!wasFlushed && cacheEntry != null){
			Hashtable t = cacheAdministrator.getEntryGroup().getRefurbishGroups(
					cacheEntry.getGroups());
			if(null != t && !t.isEmpty() && null!= t.get(cacheEntry.getKey())
					&& null != t.get("created")){
				long created = (Long)t.get("created");
				long createdByCache = cacheEntry.getCreated();
				// Example: an entry created at 1000 with a refurbish time of 1500 is flushed. One
				// created at 2000 is newer, so its refurbish mark is removed and it stays
				// unflushed.
				if(createdByCache <= created){
					flushed = true;
					flush = true;
				}else{
					cacheAdministrator.getEntryGroup().removeRefurbishGroupsByKey(cacheEntry.getKey(), cacheEntry.getGroups());
				}
			}
		}else if(cacheEntry == null){
			flushed = true;
		}
		flushedH.put("flushed", flushed);
		flushedH.put("flush", flush);
		return flushedH;
	}
	
	
	/**
	 * Returns the canonical local host name, or an empty string if the local host cannot be
	 * resolved.
	 */
	public static String getHostName(){
		String host = "";
		try {
			InetAddress ia = InetAddress.getLocalHost();
			host = ia.getCanonicalHostName();
		} catch (UnknownHostException e) {
			log.error("[HostName]",e);
		} 
		return host;
	}
}
