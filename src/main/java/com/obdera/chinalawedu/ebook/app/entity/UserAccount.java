/*
 * One saved login as read by LocalUserStore. The id and username are fixed at construction, while
 * the stored password string can be replaced through setPassword.
 */
package com.obdera.chinalawedu.ebook.app.entity;

/**
 * 本地保存的用户（密码为加密后的字符串）
 */
public class UserAccount {

	private String userId;
	private String username;
	private String password;

	public UserAccount(String userId, String username, String password) {
		this.userId = userId;
		this.username = username;
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
