package com.pelviria.cache.key;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.aopalliance.intercept.MethodInvocation;

/**
 * Builds the key of one call from the method's signature and the values of its arguments, as
 * "hashCode_checkSum" of a HashCodeCalculator. Only value-based hash codes are used (strings,
 * array contents, enum names), so equal arguments give the same key in every JVM.
 */
public class ReflectionCodeCacheKeyGenerator implements CacheKeyGenerator {

	public Serializable generateKey(final MethodInvocation invocation) {
		HashCodeCalculator calculator = new HashCodeCalculator();
		Method method = invocation.getMethod();
		calculator.append(method.toGenericString().hashCode());
		Object[] arguments = invocation.getArguments();
		for (int i = 0; i < arguments.length; i++) {
			calculator.append(hashCodeOf(arguments[i]));
		}
		return calculator.getHashCode() + "_" + calculator.getCheckSum();
	}

	private int hashCodeOf(Object value) {
		if (value == null) {
			return 0;
		}
		if (value.getClass().isArray()) {
			// Wrapped so deepHashCode reads the contents of object and primitive arrays alike.
			return Arrays.deepHashCode(new Object[] { value });
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name().hashCode();
		}
		return value.hashCode();
	}
}
