/*
 * Builds a Spring singleton proxy whose main interceptor is a single CacheInterceptor created with
 * the factory bean. The setters for cache attributes, administrator and feed handle forward
 * straight to that interceptor. Bean configuration therefore reaches the interceptor before the
 * superclass asks createMainInterceptor for it during proxy setup.
 */
package com.pelviria.cache.interceptor.proxy;

import com.pelviria.cache.caching.CacheAdministrator;
import com.pelviria.cache.feed.FeedHandle;
import com.pelviria.cache.interceptor.CacheInterceptor;

import java.util.Properties;

import org.springframework.aop.framework.AbstractSingletonProxyFactoryBean;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;

public class CacheProxyFactoryBean extends AbstractSingletonProxyFactoryBean 
			implements FactoryBean<Object>, BeanFactoryAware{

	private static final long serialVersionUID = -462507534595930078L;
	
	/**
	 * Final and created once per factory bean, so every forwarded setter and the returned
	 * interceptor refer to the same object.
	 */
	private final CacheInterceptor cacheInterceptor;
	
	public CacheProxyFactoryBean() {
		cacheInterceptor = new CacheInterceptor();
	}
	
	@Override
	public void setBeanFactory(BeanFactory beanfactory) throws BeansException {
	}
	
	@Override
	protected Object createMainInterceptor() {
		// Returns the same instance the setters configured, not a new one, so those settings are
		// in force on the proxy.
		return cacheInterceptor;
	}
	
	public void setCacheAttributes(Properties cacheAttributes) {
		cacheInterceptor.setCacheAttributes(cacheAttributes);
	}
	
	public void setCacheAdministrator(CacheAdministrator cacheAdministrator) {
		cacheInterceptor.setCacheAdministrator(cacheAdministrator);
	}
	
	public void setFeedHandle(FeedHandle feedHandle) {
		cacheInterceptor.setFeedHandle(feedHandle);
	}
}
