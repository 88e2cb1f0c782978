/*
 * Plain holder for one push message: its text, its receive time and a read flag. PushDao fills it
 * and the list adapter shows it.
 */
package com.obdera.chinalawedu.ebook.push.entity;

/**
 * 一条推送消息
 */
public class PushMessage {

	private String content;
	// 收到的时间（毫秒）
	private long time;
	private boolean read;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
