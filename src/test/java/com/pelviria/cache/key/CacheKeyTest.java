/*
 * Checks the keys that CachingUtil builds with ReflectionCodeCacheKeyGenerator for reflective
 * calls: the same method and equal argument values give one key, and any change of argument order,
 * value or overload gives another.
 */
package com.pelviria.cache.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pelviria.cache.util.CachingUtil;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.Test;
import org.springframework.aop.framework.ReflectiveMethodInvocation;

/**
 * Keys made by CachingUtil with ReflectionCodeCacheKeyGenerator.
 */
public class CacheKeyTest {
	private final CachingUtil cachingUtil = new CachingUtil();

	private String key(Method method, Object... arguments) {
		// An anonymous subclass because ReflectiveMethodInvocation's constructor is protected; the
		// null proxy and target are never used, since the invocation is not proceeded.
		MethodInvocation invocation = new ReflectiveMethodInvocation(null, null, method, arguments, null, null) {
		};
		return cachingUtil.getCacheKey(invocation);
	}

	@Test
	public void equalArgumentsGiveEqualKeysAndOthersDiffer() throws Exception {
		Method fill = Arrays.class.getMethod("fill", int[].class, int.class);
		Method fillLongs = Arrays.class.getMethod("fill", long[].class, long.class);
		String key = key(fill, new int[] { 1, 2 }, 3);
		assertTrue(key.startsWith("Arrays"));
		// The method's generic string contains spaces, yet the key must not.
		assertFalse(key.contains(" "));
		assertEquals(key, key(fill, new int[] { 1, 2 }, 3));
		assertNotEquals(key, key(fill, new int[] { 2, 1 }, 3));
		assertNotEquals(key, key(fill, new int[] { 1, 2 }, 4));
		// The long[] overload has another signature, so its key differs even with the same
		// numbers.
		assertNotEquals(key, key(fillLongs, new long[] { 1, 2 }, 3L));

		Method valueOf = String.class.getMethod("valueOf", Object.class);
		// A distinct String instance with equal content gives the same key because strings hash by
		// value.
		assertEquals(key(valueOf, new String("a b")), key(valueOf, "a b"));
		// null hashes to 0, yet its key must still differ from that of "a b".
		assertNotEquals(key(valueOf, "a b"), key(valueOf, (Object) null));
	}
}
