/*
 * Keeps, in memory only, the latest record per user and type behind a lazily created singleton.
 * add replaces any earlier record under the key uid + "#" + type, so user "u1" with type 8 is
 * stored as "u1#8". release discards everything.
 */
package com.obdera.chinalawedu.ebook.read.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 本次阅读中每个用户每类操作的最近一条记录（如提问时所引用的文字，类型8，内容"位置<gg>所选文字"）
 */
public class HistoryManager {

	private static HistoryManager instance;

	private final Map<String, Record> latest = new HashMap<String, Record>();

	public static class Record {
		public int type;
		public String content = "";
	}

	public static synchronized HistoryManager getInstance() {
		if (instance == null) {
			instance = new HistoryManager();
		}
		return instance;
	}

	public static synchronized void release() {
		instance = null;
	}

	public synchronized void add(String uid, int type, String content) {
		Record r = new Record();
		r.type = type;
		r.content = content == null ? "" : content;
		latest.put(uid + "#" + type, r);
	}

	/**
	 * 最近一条；没有时为内容为空的记录，不为null
	 */
	public synchronized Record getLatest(String uid, int type) {
		// A miss returns a new empty record of the requested type, which is not stored.
		Record r = latest.get(uid + "#" + type);
		if (r == null) {
			r = new Record();
			r.type = type;
		}
		return r;
	}
}
