/*
 * Static accessors over the properties that ConfigManager holds; each getter reads one key through
 * get, except the catalog file name, which is fixed in code.
 */
package com.obdera.chinalawedu.ebook.app.util;

import com.obdera.frame.config.ConfigManager;

/**
 * 应用配置，取自配置文件@chinalawedu.com.properties
 */
public class AppConfig {

	private static String get(String key) {
		// A missing key gives the empty string rather than null, so callers need only check for
		// emptiness.
		return ConfigManager.getInstance().getProperties().getProperty(key, "");
	}

	/**
	 * 书城、会员等接口的地址
	 */
	public static String getApiUrl() {
		return get("apiurl");
	}

	/**
	 * 会员登录接口(/interface/login.php)的地址
	 */
	public static String getMemberApi() {
		return get("memberapi");
	}

	/**
	 * 接口签名密钥
	 */
	public static String getPersonalKey() {
		return get("personalkey");
	}

	public static String getClassTypeKey() {
		return get("classtypekey");
	}

	public static String getLoginKey() {
		return get("loginkey");
	}

	public static String getDomain() {
		return get("domain");
	}

	public static String getMemberLevel() {
		return get("memberlevel");
	}

	public static String getMemberKey() {
		return get("memberkey");
	}

	public static String getCompanyPhone() {
		return get("companyphone");
	}

	public static String getAppDir() {
		return get("appdir");
	}

	/**
	 * 已购图书目录（相对SD卡根目录）
	 */
	public static String getPurchasedPath() {
		// The configured value is returned as it is; this method does not join it with any root
		// path.
		return get("bookpath");
	}

	/**
	 * 试读图书目录（相对SD卡根目录）
	 */
	public static String getTrialPath() {
		return get("trypath");
	}

	/**
	 * 下载目录（相对图书根目录）
	 */
	public static String getSubFolder() {
		return get("downloadpath");
	}

	/**
	 * 图书目录文件名
	 */
	public static String getCatalogFileName() {
		// This value is not read from the properties, so changing it takes a code change.
		return "list.xml";
	}
}
