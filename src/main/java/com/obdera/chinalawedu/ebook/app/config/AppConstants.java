package com.obdera.chinalawedu.ebook.app.config;

/**
 * 应用常量
 */
public class AppConstants {

	/**
	 * 应用ID，启动时由ModelApplication设置
	 */
	public static String appId = "";

	/**
	 * 本地保存密码的加密密钥（注册、登录、启动页共用）
	 */
	public static final String PASSWORD_KEY = "chinalawedu.ebook.user";
}
