/*
 * Spring before-advice hook that runs ahead of each advised method; its body does no work, so the
 * call proceeds unchanged.
 */
package com.pelviria.cache.interceptor.advice;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;

public class CacheBeforeAdvice implements MethodBeforeAdvice {

	@Override
	public void before(Method method, Object[] args, Object target)
			throws Throwable {
	}

}
