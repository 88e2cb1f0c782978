/*
 * Untyped key-to-value map for load results. get returns Object, so callers cast, and an unknown
 * key gives null.
 */
package com.obdera.chinalawedu.ebook.exam.service;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载结果，按名字取（"questions"：ArrayList&lt;Question&gt;）
 */
public class LoadResult {
	private final Map<String, Object> data = new HashMap<String, Object>();

	public void put(String key, Object value) {
		data.put(key, value);
	}

	public Object get(String key) {
		return data.get(key);
	}
}
