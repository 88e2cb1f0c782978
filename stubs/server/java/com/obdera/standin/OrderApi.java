// Stands in for the app server's orders: an order's quote, its payment as the payment provider reports it, and its result.
package com.obdera.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * getOrderDetail.shtm makes the user's unpaid order of the chosen books not yet bought (the same books give the same
 * order); the user's study coins (学币) pay first. /pay/notify.shtm is the payment provider telling the shop that an
 * order is paid: its books become bought and the coins are spent. getPayResult.shtm answers whether it is paid.
 */
public class OrderApi {

	/** study coins by user id */
	public final Map<String, BigDecimal> coins = new ConcurrentHashMap<String, BigDecimal>();
	/** order id -> {uid, book ids, coins used, paid "1"/"0"} */
	private final Map<String, String[]> orders = new LinkedHashMap<String, String[]>();

	private final ShopApi shop;
	private int nextId = 20160000;

	OrderApi(StandInServer server) {
		shop = server.area(ShopApi.class);
		server.route("/newApi/bookshop/getOrderDetail.shtm", this::detail);
		server.route("/pay/notify.shtm", this::notifyPaid);
		server.route("/newApi/bookshop/getPayResult.shtm", this::payResult);
	}

	/** pkey(uid, bookIDs): orderid, countMoney (the books' prices), cardMoney (off the original prices), usercard, payMoney. */
	synchronized String detail(Map<String, String> params) {
		if (!ShopApi.signed(params, ExamApi.PERSONAL_KEY, "uid", "bookIDs")) {
			return Json.reply(0, "签名错误", null);
		}
		String uid = params.get("uid");
		BigDecimal count = BigDecimal.ZERO;
		BigDecimal card = BigDecimal.ZERO;
		List<String> ids = new ArrayList<String>();
		for (String id : ShopApi.ids(params.get("bookIDs"))) {
			String[] b = shop.find(id);
			if (b != null && !shop.bought(uid).contains(id)) {
				ids.add(id);
				count = count.add(new BigDecimal(b[4]));
				card = card.add(new BigDecimal(b[5]).subtract(new BigDecimal(b[4])));
			}
		}
		if (ids.isEmpty()) {
			return Json.reply(0, "订单中没有可购买的图书", null);
		}
		BigDecimal used = coins.getOrDefault(uid, BigDecimal.ZERO).min(count).setScale(2);
		String books = String.join(",", ids);
		String orderId = null;
		for (Map.Entry<String, String[]> o : orders.entrySet()) {
			if (o.getValue()[0].equals(uid) && o.getValue()[1].equals(books) && "0".equals(o.getValue()[3])) {
				orderId = o.getKey();
			}
		}
		orderId = orderId == null ? String.valueOf(++nextId) : orderId;
		orders.put(orderId, new String[] { uid, books, used.toPlainString(), "0" });
		return Json.reply(1, "", Json.obj("orderid", orderId, "countMoney", count.toPlainString(), "cardMoney",
				card.toPlainString(), "usercard", used.toPlainString(), "payMoney", count.subtract(used).toPlainString()));
	}

	/** pkey(orderid, channel): the order is paid. */
	synchronized String notifyPaid(Map<String, String> params) {
		String[] o = orders.get(params.get("orderid"));
		if (!ShopApi.signed(params, ExamApi.PERSONAL_KEY, "orderid", "channel") || o == null) {
			return Json.reply(0, "订单不存在", null);
		}
		if ("0".equals(o[3])) {
			o[3] = "1";
			coins.merge(o[0], new BigDecimal(o[2]).negate(), BigDecimal::add);
			shop.bought(o[0]).addAll(ShopApi.ids(o[1]));
		}
		return Json.reply(1, "", null);
	}

	/** pkey(uid, orderid): paid 1 or 0. */
	synchronized String payResult(Map<String, String> params) {
		String[] o = orders.get(params.get("orderid"));
		if (!ShopApi.signed(params, ExamApi.PERSONAL_KEY, "uid", "orderid") || o == null || !o[0].equals(params.get("uid"))) {
			return Json.reply(0, "订单不存在", null);
		}
		return Json.reply(1, "", Json.obj("orderid", params.get("orderid"), "paid", Integer.parseInt(o[3])));
	}

	/** Whether the order is paid (for tests). */
	public synchronized boolean isPaid(String orderId) {
		String[] o = orders.get(orderId);
		return o != null && "1".equals(o[3]);
	}
}
