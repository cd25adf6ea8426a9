package com.zenvitia.storageservice.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import static com.zenvitia.storageservice.server.StubServer.now;
import static com.zenvitia.storageservice.server.StubServer.str;

/**
 * Endpoints of the backend replacement for buying boxes and for orders (see StubServer): the box
 * products (list "boxproducts"), the cart (list "buyboxcar": buyboxorderdetailId, userlistId,
 * boxId, boxName, price, buyNum), the orders of every area (list "orders": boxorderId,
 * userlistId, type "1" bought boxes .. "5" donation, state "0" unpaid, code, dealTime,
 * totalmoney, sendFee, couponmoney, linkman, linktel, linkaddress, buyBoxList), and the lists
 * of shares (list "shares") and hand-overs (list "moves") of boxes and albums.
 */
class OrderApi {

	/** The delivery fee of an order of bought boxes. */
	static final BigDecimal SEND_FEE = new BigDecimal("10.00");

	static void register(final StubServer s) {
		s.on("boxList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return StubServer.ok(s.list("boxproducts"));
			}
		});
		s.on("addBuyBoxCar.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonObject product = s.find("boxproducts", "boxId", req.get("boxId"));
				if (product == null) {
					return StubServer.fail("箱子不存在");
				}
				for (JsonObject line : s.records("buyboxcar", "userlistId", req.get("userlistId"))) {
					if (str(line, "boxId").equals(req.get("boxId"))) {
						return StubServer.ok(count(line, 1));
					}
				}
				JsonObject line = new JsonObject();
				line.addProperty("buyboxorderdetailId", s.newId());
				line.addProperty("userlistId", req.get("userlistId"));
				line.addProperty("boxId", req.get("boxId"));
				line.addProperty("boxName", str(product, "name"));
				line.addProperty("price", str(product, "boxprice"));
				line.addProperty("buyNum", "0");
				s.list("buyboxcar").add(line);
				return StubServer.ok(count(line, 1));
			}
		});
		s.on("selectBuyBoxCar.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonArray rows = new JsonArray();
				for (JsonObject line : s.records("buyboxcar", "userlistId", req.get("userlistId"))) {
					JsonObject row = new JsonObject();
					for (String k : new String[] { "buyboxorderdetailId", "price", "boxName", "buyNum" }) {
						row.addProperty(k, str(line, k));
					}
					rows.add(row);
				}
				return StubServer.ok(rows);
			}
		});
		// The +/- of a cart line: the app sends only the line's id.
		s.on("addBuyBoxCarItemNum.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject line = s.find("buyboxcar", "buyboxorderdetailId", req.get("buyboxorderdetailId"));
				return line == null ? StubServer.fail("购物车中没有这个箱子") : StubServer.ok(count(line, 1));
			}
		});
		s.on("delBuyBoxCarItemNum.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject line = s.find("buyboxcar", "buyboxorderdetailId", req.get("buyboxorderdetailId"));
				if (line == null) {
					return StubServer.fail("购物车中没有这个箱子");
				}
				JsonObject left = count(line, -1);
				if (left.get("boxNum").getAsInt() == 0) {
					s.list("buyboxcar").remove(line);
				}
				return StubServer.ok(left);
			}
		});
		s.on("delBuyBoxCar.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				for (JsonObject line : s.records("buyboxcar", "userlistId", req.get("userlistId"))) {
					s.list("buyboxcar").remove(line);
				}
				return StubServer.ok(null);
			}
		});
		// The order the cart would make, with the address and coupon: lines, fee and total.
		s.on("searchBuyBoxOrder.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				return StubServer.reply(cartOrder(s, req));
			}
		});
		// The cart becomes an unpaid order of type 1; the cart is emptied and the coupon used.
		s.on("confirmBuyBoxOrder.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonObject order = cartOrder(s, req);
				if (order.has("error")) {
					return StubServer.fail(str(order, "error"));
				}
				if (str(order, "addressId").isEmpty()) {
					return StubServer.fail("请选择收货地址");
				}
				JsonObject pay = create(s, req, order, "1", "GX");
				for (JsonObject line : s.records("buyboxcar", "userlistId", req.get("userlistId"))) {
					s.list("buyboxcar").remove(line);
				}
				pay.addProperty("boxorderId", str(order, "boxorderId"));
				return StubServer.ok(pay);
			}
		});
		s.on("lookBuyBoxOrderList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonArray rows = new JsonArray();
				for (JsonObject o : s.records("orders", "userlistId", req.get("userlistId"))) {
					if (str(o, "type").equals(req.get("type"))) {
						JsonObject row = new JsonObject();
						row.addProperty("boxorderId", str(o, "boxorderId"));
						row.addProperty("payStatus", str(o, "state").equals("0") ? "0" : "1");
						row.addProperty("creattime", str(detail(s, o), "dealTime"));
						row.addProperty("boxNum", boxNum(o));
						row.addProperty("code", str(o, "code"));
						row.addProperty("state", str(o, "state"));
						rows.add(row);
					}
				}
				return StubServer.ok(rows);
			}
		});
		// The detail of one order, one endpoint per order family.
		detail(s, "lookBuyBoxOrder.ashx", "1");
		detail(s, "lookstoreBox.ashx", "2");
		detail(s, "lookAgain.ashx", "3");
		detail(s, "lookbackBox.ashx", "4");
		detail(s, "lookcommonBox.ashx", "5");
		// 再次支付: what Alipay needs to pay an unpaid order of the user
		s.on("searchAgain.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject order = order(s, req);
				if (order == null) {
					return StubServer.fail("订单不存在");
				}
				if (!str(order, "state").equals("0")) {
					return StubServer.fail("订单已支付");
				}
				JsonObject pay = payment(order);
				pay.addProperty("boxorderId", str(order, "boxorderId"));
				return StubServer.ok(pay);
			}
		});
		// Shares and hand-overs of boxes and albums: the ones I sent (userlistId) and the ones to me
		// (receiveId). States: "0" waiting, "1" accepted, "3" withdrawn or closed, "4" refused.
		friends(s, "listFenBox.ashx", "shares", "userlistId");
		friends(s, "waitFenBox.ashx", "shares", "receiveId");
		friends(s, "listMoveBoxOrder.ashx", "moves", "userlistId");
		friends(s, "waitMoveBoxOrder.ashx", "moves", "receiveId");
		s.on("allowFenBox.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject share = waiting(s, req, "shares", "receiveId");
				if (share == null) {
					return StubServer.fail("共享不存在或已处理");
				}
				share.addProperty("state", "1");
				return StubServer.ok(null);
			}
		});
		// Accepted: the box (list "boxes") or album (list "spaces") becomes the receiver's.
		s.on("allowMoveBoxOrder.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject move = waiting(s, req, "moves", "receiveId");
				if (move == null) {
					return StubServer.fail("转交不存在或已处理");
				}
				JsonObject thing = str(move, "boxId").isEmpty() ? s.find("spaces", "spaceId", str(move, "spaceId"))
						: s.find("boxes", "boxId", str(move, "boxId"));
				if (thing == null || !str(thing, "userlistId").equals(str(move, "userlistId"))) {
					return StubServer.fail("转交人已不再拥有它");
				}
				thing.addProperty("userlistId", req.get("userlistId"));
				move.addProperty("state", "1");
				return StubServer.ok(null);
			}
		});
		// Refused by the receiver ("4") or withdrawn by the sender ("3"): it stays with the sender.
		s.on("backMoveBoxOrder.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject move = waiting(s, req, "moves", "receiveId");
				String state = "4";
				if (move == null) {
					move = waiting(s, req, "moves", "userlistId");
					state = "3";
				}
				if (move == null) {
					return StubServer.fail("转交不存在或已处理");
				}
				move.addProperty("state", state);
				return StubServer.ok(null);
			}
		});
	}

	/** A list of shares or hand-overs of the user, as the two list screens read them. */
	private static void friends(final StubServer s, String name, final String list, final String side) {
		s.on(name, new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonArray rows = new JsonArray();
				for (JsonElement e : s.list(list)) {
					JsonObject o = e.getAsJsonObject();
					if (str(o, side).equals(req.get("userlistId"))) {
						JsonObject row = new JsonObject();
						for (String k : new String[] { "orderId", "orderNum", "name", "state", "operName",
								"receiveName", "creatime" }) {
							row.addProperty(k, str(o, k));
						}
						rows.add(row);
					}
				}
				return StubServer.ok(rows);
			}
		});
	}

	/** The waiting share or hand-over orderId whose side (receiveId or userlistId) is the user, or null. */
	private static JsonObject waiting(StubServer s, StubServer.Request req, String list, String side) {
		JsonObject o = s.find(list, "orderId", req.get("orderId"));
		return o != null && !req.get("userlistId").isEmpty() && str(o, side).equals(req.get("userlistId"))
				&& str(o, "state").equals("0") ? o : null;
	}

	private static void detail(final StubServer s, String name, final String type) {
		s.on(name, new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject order = order(s, req);
				if (order == null || !str(order, "type").equals(type)) {
					return StubServer.fail("订单不存在");
				}
				return StubServer.ok(detail(s, order));
			}
		});
	}

	/**
	 * An order with every field the detail screens read, also for the orders that other areas
	 * make: a deposit order has one box (boxId, boxName, rentmoney), kuaijifei, creattime, and
	 * the address by addressId; a donation order has its charity project by commonId.
	 */
	private static JsonObject detail(StubServer s, JsonObject order) {
		JsonObject d = order.deepCopy();
		JsonObject link = new JsonObject();
		AddressApi.link(link, s.find("addresses", "addressId", str(order, "addressId")));
		JsonObject common = s.find("commons", "commonId", str(order, "commonId"));
		String[][] fields = { { "dealTime", str(order, "creattime") }, { "sendFee", str(order, "kuaijifei") },
				{ "totalmoney", "" }, { "couponmoney", "0.00" }, { "buymode", "支付宝" }, { "logiscompany", "" },
				{ "code", str(order, "boxorderId") }, { "linkman", str(link, "linkman") },
				{ "linktel", str(link, "linktel") }, { "linkaddress", str(link, "linkaddress") },
				{ "commoncnt", common == null ? "" : str(common, "cnt") } };
		for (String[] f : fields) {
			if (str(order, f[0]).isEmpty()) {
				d.addProperty(f[0], f[1]);
			}
		}
		if (!d.has("buyBoxList")) {
			JsonArray lines = new JsonArray();
			if (!str(order, "boxId").isEmpty()) {
				JsonObject line = new JsonObject();
				line.addProperty("boxId", str(order, "boxId"));
				line.addProperty("boxName", str(order, "boxName"));
				line.addProperty("boxPrice", str(order, "rentmoney"));
				line.addProperty("buyNum", "1");
				lines.add(line);
			}
			d.add("buyBoxList", lines);
		}
		return d;
	}

	/** The user's order named by boxorderId, or null. */
	private static JsonObject order(StubServer s, StubServer.Request req) {
		JsonObject order = s.find("orders", "boxorderId", req.get("boxorderId"));
		return order != null && str(order, "userlistId").equals(req.get("userlistId")) ? order : null;
	}

	/**
	 * Keeps the quote as the user's unpaid order of the type, whose code is the prefix and its id,
	 * and uses up its coupon; returns the payment.
	 */
	static JsonObject create(StubServer s, StubServer.Request req, JsonObject order, String type, String prefix) {
		String id = s.newId();
		order.addProperty("boxorderId", id);
		order.addProperty("userlistId", req.get("userlistId"));
		order.addProperty("type", type);
		order.addProperty("state", "0");
		order.addProperty("payStatus", "0");
		order.addProperty("code", prefix + id);
		order.addProperty("dealTime", now());
		order.addProperty("creattime", str(order, "dealTime"));
		order.addProperty("buymode", "支付宝");
		order.addProperty("logiscompany", "");
		s.list("orders").add(order);
		s.list("coupons").remove(s.find("coupons", "couponlistId", str(order, "couponid")));
		return payment(order);
	}

	/** The reply that the app hands to Alipay. */
	private static JsonObject payment(JsonObject order) {
		JsonObject pay = new JsonObject();
		pay.addProperty("userid", str(order, "userlistId"));
		pay.addProperty("totalmoney", str(order, "totalmoney"));
		pay.addProperty("orderNum", str(order, "code"));
		return pay;
	}

	/**
	 * The user's cart as an order: its lines, the address (addressId, else the default one), the
	 * coupon (couponid, if it is the user's), fee and total; or {error}.
	 */
	private static JsonObject cartOrder(StubServer s, StubServer.Request req) {
		String user = req.get("userlistId");
		JsonObject order = new JsonObject();
		JsonArray lines = new JsonArray();
		BigDecimal goods = BigDecimal.ZERO;
		int num = 0;
		for (JsonObject line : s.records("buyboxcar", "userlistId", user)) {
			JsonObject row = new JsonObject();
			row.addProperty("boxId", str(line, "boxId"));
			row.addProperty("boxName", str(line, "boxName"));
			row.addProperty("boxPrice", str(line, "price"));
			row.addProperty("buyNum", str(line, "buyNum"));
			lines.add(row);
			goods = goods.add(new BigDecimal(str(line, "price")).multiply(new BigDecimal(str(line, "buyNum"))));
			num += Integer.parseInt(str(line, "buyNum"));
		}
		if (num == 0) {
			order.addProperty("error", "购物车是空的");
			return order;
		}
		JsonObject coupon = AddressApi.coupon(s, req);
		BigDecimal couponMoney = coupon == null ? BigDecimal.ZERO : new BigDecimal(str(coupon, "money"));
		BigDecimal total = goods.add(SEND_FEE).subtract(couponMoney).max(BigDecimal.ZERO);
		order.add("buyBoxList", lines);
		order.addProperty("boxNum", String.valueOf(num));
		order.addProperty("goodsmoney", goods.setScale(2).toPlainString());
		order.addProperty("sendFee", SEND_FEE.toPlainString());
		order.addProperty("couponid", coupon == null ? "" : str(coupon, "couponlistId"));
		order.addProperty("couponmoney", couponMoney.setScale(2).toPlainString());
		order.addProperty("totalmoney", total.setScale(2).toPlainString());
		AddressApi.link(order, AddressApi.address(s, req));
		return order;
	}

	/** Changes a cart line's count; {boxNum: the new count}. */
	private static JsonObject count(JsonObject line, int by) {
		int n = Integer.parseInt(str(line, "buyNum")) + by;
		line.addProperty("buyNum", String.valueOf(n));
		JsonObject jo = new JsonObject();
		jo.addProperty("boxNum", n);
		return jo;
	}

	/** The number of boxes of an order: its boxNum, else the sum of its lines' buyNum. */
	private static String boxNum(JsonObject order) {
		if (!str(order, "boxNum").isEmpty()) {
			return str(order, "boxNum");
		}
		int n = 0;
		if (order.has("buyBoxList")) {
			for (JsonElement e : order.getAsJsonArray("buyBoxList")) {
				n += Integer.parseInt(str(e.getAsJsonObject(), "buyNum"));
			}
		}
		return String.valueOf(n);
	}
}
