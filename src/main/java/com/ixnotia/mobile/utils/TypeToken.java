/*
 * Captures a generic type from an anonymous subclass's type argument; TYPE, for example, holds
 * Map<String, String>. A subclass without type arguments fails the ParameterizedType cast.
 */
package com.ixnotia.mobile.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class TypeToken<T> {

	public static final Type TYPE = new TypeToken<Map<String, String>>() {
	}.getType();

	private final Type type;

	@SuppressWarnings("unchecked")
	protected TypeToken() {
		ParameterizedType superclass = (ParameterizedType) getClass().getGenericSuperclass();
		type = superclass.getActualTypeArguments()[0];
	}

	public Type getType() {
		return type;
	}
}
