// Stands in for the app's servers: their catalogue, seeded from standin-data.txt.
package com.obdera.standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * standin-data.txt (UTF-8): a "[name]" line starts a section; each following line is one record of
 * tab-separated fields; blank lines and lines starting with '#' are skipped. In a field, \n, \t and
 * \\ stand for a line break, a tab and a backslash.
 */
public class Data {

	static final String FILE = "standin-data.txt";

	private final Map<String, List<String[]>> sections = new LinkedHashMap<String, List<String[]>>();

	/** From the class path, or from stubs/server/data when run alone. */
	static Data load() throws IOException {
		InputStream in = Data.class.getResourceAsStream("/" + FILE);
		if (in == null) {
			in = new FileInputStream("stubs/server/data/" + FILE);
		}
		Data data = new Data();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			List<String[]> current = null;
			for (String line; (line = r.readLine()) != null;) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.trim().endsWith("]")) {
					current = new ArrayList<String[]>();
					data.sections.put(line.trim().substring(1, line.trim().length() - 1), current);
				} else if (current != null) {
					String[] fields = line.split("\t", -1);
					for (int i = 0; i < fields.length; i++) {
						fields[i] = unescape(fields[i]);
					}
					current.add(fields);
				}
			}
		} finally {
			r.close();
		}
		return data;
	}

	/** The records of a section, in file order (empty if the file has none). */
	public List<String[]> rows(String section) {
		List<String[]> rows = sections.get(section);
		return rows == null ? Collections.<String[]>emptyList() : Collections.unmodifiableList(rows);
	}

	private static String unescape(String s) {
		if (s.indexOf('\\') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
