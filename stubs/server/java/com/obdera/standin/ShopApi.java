// Stands in for the app server's book shop: majors, book lists, cart quotes, ordered books, download links, book directories, cards.
package com.obdera.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /newApi/bookshop/*.shtm, each signed: pkey = MD5 of the fields named at each method, then time, then the key.
 * Data sections exam_majors (the majors), shop_books and shop_orders of standin-data.txt. Book-card validation
 * and study-card recharge are licence checks: they are always refused.
 */
public class ShopApi {

	/** classtypekey of the app's config asset */
	static final String CLASS_TYPE_KEY = "ebook-classtype-key";

	static final String CARD_REFUSED = "该卡号无效或已被使用，请核对后再试";
	static final String RECHARGE_REFUSED = "学习卡充值失败：该卡号无效或已被使用";

	/** bought book ids by user id */
	public final Map<String, Set<String>> orders = new ConcurrentHashMap<String, Set<String>>();

	private final StandInServer server;
	private final Data data;

	ShopApi(StandInServer server) {
		this.server = server;
		this.data = server.data;
		for (String[] o : data.rows("shop_orders")) {
			bought(o[0]).add(o[1]);
		}
		server.route("/newApi/bookshop/getClassType.shtm", this::classType);
		server.route("/newApi/bookshop/getBookList.shtm", this::bookList);
		server.route("/newApi/bookshop/mergerOrderBookNew.shtm", this::mergeOrder);
		server.route("/newApi/bookshop/getUserOrderBook.shtm", this::userOrderBook);
		server.route("/newApi/bookshop/getdownEbookURL.shtm", this::downloadUrl);
		server.route("/newApi/bookshop/checkCardReturn.shtm", this::checkCard);
		server.route("/newApi/bookshop/getEbookListByCard.shtm", this::bookListByCard);
		server.route("/newApi/bookshop/rechargeCard.shtm", this::rechargeCard);
		server.route("/newApi/bookshop/getEbookDirectory.shtm", this::directory);
	}

	/** The user's bought book ids (a live set). */
	public Set<String> bought(String uid) {
		return orders.computeIfAbsent(uid == null ? "" : uid, k -> ConcurrentHashMap.newKeySet());
	}

	/** pkey(time, class type key): the majors. */
	String classType(Map<String, String> params) {
		if (!signed(params, CLASS_TYPE_KEY)) {
			return Json.reply(0, "签名错误", null);
		}
		List<Object> classes = new ArrayList<Object>();
		for (String[] m : data.rows("exam_majors")) {
			classes.add(Json.obj("classID", m[0], "className", m[1]));
		}
		return Json.reply(1, "", classes);
	}

	/** pkey(classID): the books of one major. */
	String bookList(Map<String, String> params) {
		if (!signed(params, ExamApi.PERSONAL_KEY, "classID")) {
			return Json.reply(0, "签名错误", null);
		}
		List<Object> books = new ArrayList<Object>();
		for (String[] b : data.rows("shop_books")) {
			if (b[1].equals(params.get("classID"))) {
				books.add(book(b, false));
			}
		}
		return Json.reply(1, "", books);
	}

	/** pkey(bookIDs), uid: the quote of the cart's books; unknown, repeated and already bought ones are left out. */
	String mergeOrder(Map<String, String> params) {
		if (!signed(params, ExamApi.PERSONAL_KEY, "bookIDs")) {
			return Json.reply(0, "签名错误", null);
		}
		List<Object> quote = new ArrayList<Object>();
		for (String id : ids(params.get("bookIDs"))) {
			String[] b = find(id);
			if (b != null && !bought(params.get("uid")).contains(id)) {
				quote.add(Json.obj("bookID", b[0], "title", b[2], "price", b[4], "originalPrice", b[5]));
			}
		}
		return Json.reply(1, "", quote);
	}

	/** pkey(uid), classIDs (comma list; empty = all): the user's bought books. */
	String userOrderBook(Map<String, String> params) {
		if (!signed(params, ExamApi.PERSONAL_KEY, "uid")) {
			return Json.reply(0, "签名错误", null);
		}
		Set<String> classes = ids(params.get("classIDs"));
		List<Object> books = new ArrayList<Object>();
		for (String[] b : data.rows("shop_books")) {
			if (bought(params.get("uid")).contains(b[0]) && (classes.isEmpty() || classes.contains(b[1]))) {
				books.add(book(b, true));
			}
		}
		return Json.reply(1, "", books);
	}

	/** pkey(uid, ebookIDs): each book's zip link, the whole book when bought, else the free chapters. */
	String downloadUrl(Map<String, String> params) {
		if (!signed(params, ExamApi.PERSONAL_KEY, "uid", "ebookIDs")) {
			return Json.reply(0, "签名错误", null);
		}
		List<Object> links = new ArrayList<Object>();
		for (String id : ids(params.get("ebookIDs"))) {
			String[] b = find(id);
			if (b != null) {
				int bought = bought(params.get("uid")).contains(id) ? 1 : 0;
				String url = "http://127.0.0.1:" + server.port() + "/download/book/" + id + ".zip?bought=" + bought;
				links.add(Json.obj("bookID", b[0], "title", b[2], "url", url, "price", b[4]));
			}
		}
		return Json.reply(1, "", links);
	}

	/** pkey(ebookid): data = the book's list.xml, the same as in its zip; refused for a book without chapters. */
	String directory(Map<String, String> params) {
		if (!signed(params, ExamApi.PERSONAL_KEY, "ebookid")) {
			return Json.reply(0, "签名错误", null);
		}
		String[] b = find(params.get("ebookid"));
		List<String[]> rows = BookZip.chapters(data, params.get("ebookid"));
		if (b == null || rows.isEmpty()) {
			return Json.reply(0, "没有该图书的目录", null);
		}
		return Json.reply(1, "", BookZip.listXml(rows, b[0], b[2], "", "http://127.0.0.1:" + server.port() + "/books/" + b[0] + "/"));
	}

	/** pkey(uid, userName, productID, cardNum): always refused. */
	String checkCard(Map<String, String> params) {
		if (!signed(params, ExamApi.PERSONAL_KEY, "uid", "userName", "productID", "cardNum")) {
			return Json.reply(0, "签名错误", null);
		}
		return Json.reply(0, CARD_REFUSED, null);
	}

	/** pkey(uid, cardNum): always refused. */
	String bookListByCard(Map<String, String> params) {
		if (!signed(params, ExamApi.PERSONAL_KEY, "uid", "cardNum")) {
			return Json.reply(0, "签名错误", null);
		}
		return Json.reply(0, CARD_REFUSED, null);
	}

	/** pkey(userName, cardNum, uid): always refused. */
	String rechargeCard(Map<String, String> params) {
		if (!signed(params, ExamApi.PERSONAL_KEY, "userName", "cardNum", "uid")) {
			return Json.reply(0, "签名错误", null);
		}
		return Json.reply(0, RECHARGE_REFUSED, null);
	}

	/** A row of shop_books as the app reads it; the book id is also its product and ebook id. */
	private Object book(String[] b, boolean bought) {
		return Json.obj("bookID", b[0], "productID", b[0], "ebookID", b[0], "classID", b[1], "bookName", b[2],
				"author", b[3], "price", b[4], "originalPrice", b[5], "content", b[6], "coverUrl", "",
				"readable", "1", "packageType", "", "bookType", "", "isBuy", bought ? 1 : 0);
	}

	String[] find(String id) {
		for (String[] b : data.rows("shop_books")) {
			if (b[0].equals(id)) {
				return b;
			}
		}
		return null;
	}

	static Set<String> ids(String list) {
		Set<String> ids = new LinkedHashSet<String>();
		for (String id : Arrays.asList(list == null ? new String[0] : list.split(","))) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	/** pkey = MD5(the named fields, time, key), as the app's SignUtils.sign makes it. */
	static boolean signed(Map<String, String> params, String key, String... fields) {
		StringBuilder text = new StringBuilder();
		for (String f : fields) {
			text.append(params.get(f) == null ? "" : params.get(f));
		}
		String time = params.get("time");
		return time != null && md5(text + time + key).equals(params.get("pkey"));
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
