/*
 * Keeps load results in an untyped map by key. getData casts without checking, so a wrong type
 * fails at the caller's assignment, and an unknown key gives null.
 */
package com.obdera.chinalawedu.ebook.exam.model.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载结果，按名字取数据（如"exam_books"、"exam_quess"）
 *
 * @param <T> 主要数据的类型
 */
public class ExamResult<T> {
	private final Map<String, Object> data = new HashMap<String, Object>();

	public void put(String key, Object value) {
		data.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public <V> V getData(String key) {
		return (V) data.get(key);
	}
}
