// Stands in for the app's servers: the JSON writer their replies use.
package com.obdera.standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** Writes Map (object), Iterable or Object[] (list), String, Number, Boolean and null as JSON. */
public final class Json {

	private Json() {
	}

	/** An object from key, value, key, value... in that order. */
	public static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			m.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
		}
		return m;
	}

	/** {"code":code,"msg":msg,"data":data} */
	public static String reply(int code, String msg, Object data) {
		return write(obj("code", code, "msg", msg == null ? "" : msg, "data", data));
	}

	public static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(value, sb);
		return sb.toString();
	}

	private static void write(Object v, StringBuilder sb) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				string(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof Iterable || v instanceof Object[]) {
			Iterable<?> items = v instanceof Object[] ? java.util.Arrays.asList((Object[]) v) : (Iterable<?>) v;
			sb.append('[');
			String sep = "";
			for (Object item : items) {
				sb.append(sep);
				write(item, sb);
				sep = ",";
			}
			sb.append(']');
		} else {
			string(v.toString(), sb);
		}
	}

	private static void string(String s, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\t') {
				sb.append("\\t");
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}
}
