// Stands in for the book download server: each book's zip, built from the catalogue by BookZip.
package com.obdera.standin;

import java.io.IOException;
import java.util.Map;

/** /download/book/&lt;bookId&gt;.zip?bought=1 (every chapter) or bought=0 (the free chapters only). */
public class DownloadApi {

	private final StandInServer server;

	DownloadApi(StandInServer server) {
		this.server = server;
		server.fileRoute("/download/book/", this::zip);
	}

	/** Null (404) for another file name or a book without chapters. */
	byte[] zip(Map<String, String> params) throws IOException {
		String file = params.get("file");
		if (!file.endsWith(".zip")) {
			return null;
		}
		String bookId = file.substring(0, file.length() - ".zip".length());
		return BookZip.build(server.data, bookId, name(bookId), "", "1".equals(params.get("bought")),
				"http://127.0.0.1:" + server.port() + "/books/" + bookId + "/");
	}

	/** The name in the shop's catalogue ([shop_books]: bookID, classID, name, ...); blank when it is not there. */
	private String name(String bookId) {
		for (String[] r : server.data.rows("shop_books")) {
			if (r[0].equals(bookId)) {
				return r[2];
			}
		}
		return "";
	}
}
