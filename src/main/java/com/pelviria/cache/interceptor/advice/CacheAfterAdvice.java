/*
 * Spring after-returning advice hook; its callback body is empty, so the returned value, arguments
 * and target pass through untouched.
 */
package com.pelviria.cache.interceptor.advice;

import java.lang.reflect.Method;

import org.springframework.aop.AfterReturningAdvice;

public class CacheAfterAdvice implements AfterReturningAdvice {

	@Override
	public void afterReturning(Object returnValue, Method method,
			Object[] args, Object target) throws Throwable {
	}
}
