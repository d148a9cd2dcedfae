/*
 * Strategy that turns an intercepted method invocation into a serializable cache key.
 */
package com.pelviria.cache.key;

import java.io.Serializable;

import org.aopalliance.intercept.MethodInvocation;

public interface CacheKeyGenerator {
	public Serializable generateKey(final MethodInvocation invocation);
}
