/*
 * Lets callers read order results by name without knowing the implementing class.
 */
package com.obdera.chinalawedu.ebook.shopping.order;

/**
 * 订单请求的结果，按名取值
 */
public interface OrderResult {

	Object get(String key);
}
