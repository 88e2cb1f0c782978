/*
 * Makes a new mutable parameter map, copying the given entries or starting empty on null.
 */
package com.obdera.chinalawedu.ebook.shopping.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数表
 */
public class RequestParams {

	/** 可修改的参数表，带上params（可为null）中的参数 */
	public static Map<String, String> create(Map<String, String> params) {
		return params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
	}
}
