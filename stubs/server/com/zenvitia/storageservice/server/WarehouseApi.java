package com.zenvitia.storageservice.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

import static com.zenvitia.storageservice.server.BoxApi.rent;
import static com.zenvitia.storageservice.server.StubServer.str;

/**
 * Endpoints of the backend replacement for one area of the app (see StubServer): the warehouse
 * boxes (list "boxes", boxType "2") and their orders in list "orders": renewal (type "3": quote
 * BOXDETAIL, order PAYAGAIN), take-back (type "4": quote SEARCHBACKBOXLIST, order
 * TAKEBACKBOXLIST) and donation (type "5": quote SEARCHCOMMONBOX, order ADDCOMMONBOX).
 * Prices come from list "rents" (the first whose province is the address's, or whose province is
 * empty): renewal = monthmoney (a day's rent) × days; take-back and donation = kuaijifei; then
 * less the coupon (list "coupons"), which an order uses up.
 */
class WarehouseApi {

	static void register(final StubServer s) {
		s.on("storeBoxitemList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return BoxApi.boxes(s, req, "2");
			}
		});
		s.on("boxDetail.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return StubServer.reply(renewal(s, req));
			}
		});
		s.on("payAgain.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return order(s, req, renewal(s, req), "3", "XF");
			}
		});
		s.on("searchbackBoxList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return StubServer.reply(takeBack(s, req));
			}
		});
		s.on("takebackBoxList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject q = takeBack(s, req);
				if (!q.has("error") && str(q, "addressId").isEmpty()) {
					q.addProperty("error", "请选择收货地址");
				}
				return order(s, req, q, "4", "QH");
			}
		});
		s.on("searchcommonBox.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return StubServer.reply(donation(s, req));
			}
		});
		s.on("addcommonBox.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return order(s, req, donation(s, req), "5", "JZ");
			}
		});
	}

	/** Renewal of a warehouse box for yueshu days. */
	private static JsonObject renewal(StubServer s, StubServer.Request req) {
		JsonObject q = start(s, req, req.get("boxId"));
		if (q.has("error")) {
			return q;
		}
		int days;
		try {
			days = Integer.parseInt(req.get("yueshu"));
		} catch (NumberFormatException e) {
			days = 0;
		}
		if (days <= 0) {
			q.addProperty("error", "请选择续费时长");
			return q;
		}
		JsonObject box = s.find("boxes", "boxId", req.get("boxId"));
		q.addProperty("boxName", str(box, "boxName"));
		q.addProperty("barCode", str(box, "barCode"));
		q.addProperty("img1", BoxApi.row(s, box).get("img1").getAsString());
		q.addProperty("storeTime", str(box, "storeTime"));
		q.addProperty("areaid", str(box, "areaid"));
		q.addProperty("yueshu", String.valueOf(days));
		BigDecimal heji = new BigDecimal(str(rent(s, null), "monthmoney")).multiply(new BigDecimal(days));
		q.getAsJsonArray("buyBoxList").get(0).getAsJsonObject().addProperty("boxPrice", money(heji));
		q.addProperty("heji", money(heji));
		return price(q, heji, BigDecimal.ZERO);
	}

	/** Take-back of warehouse boxes to the user's address (addressId, else the default one). */
	private static JsonObject takeBack(StubServer s, StubServer.Request req) {
		JsonObject q = start(s, req, req.get("boxIds"));
		if (q.has("error")) {
			return q;
		}
		JsonObject address = AddressApi.address(s, req);
		AddressApi.link(q, address);
		q.addProperty("userName", str(q, "linkman"));
		q.addProperty("mobilPhone", str(q, "linktel"));
		q.addProperty("address", str(q, "linkaddress"));
		return price(q, BigDecimal.ZERO, new BigDecimal(str(rent(s, address), "kuaijifei")));
	}

	/** Donation of warehouse boxes to a charity project (commonId, else the user's default or the first). */
	private static JsonObject donation(StubServer s, StubServer.Request req) {
		JsonObject q = start(s, req, req.get("boxIds"));
		if (q.has("error")) {
			return q;
		}
		JsonObject common = s.find("commons", "commonId", req.get("commonId"));
		if (common == null) {
			common = s.find("commons", "commonId", str(s.user(req), "commonId"));
		}
		if (common == null && s.list("commons").size() > 0) {
			common = s.list("commons").get(0).getAsJsonObject();
		}
		if (common == null) {
			q.addProperty("error", "请选择公益项目");
			return q;
		}
		q.addProperty("commonId", str(common, "commonId"));
		q.addProperty("commonid", str(common, "commonId"));
		q.addProperty("commontitle", str(common, "title"));
		q.addProperty("commonpic", BoxApi.pic(s, common, "pic"));
		return price(q, BigDecimal.ZERO, new BigDecimal(str(rent(s, null), "kuaijifei")));
	}

	/** A quote for the user's warehouse boxes (ids joined by ","): their lines and the coupon; or {error}. */
	private static JsonObject start(StubServer s, StubServer.Request req, String boxIds) {
		JsonObject q = new JsonObject();
		JsonArray lines = new JsonArray();
		for (String id : boxIds.split(",")) {
			JsonObject box = s.find("boxes", "boxId", id);
			if (s.user(req) == null || box == null || !str(box, "userlistId").equals(req.get("userlistId"))
					|| !str(box, "boxType").equals("2")) {
				q.addProperty("error", "请选择自己仓库里的箱子");
				return q;
			}
			JsonObject line = new JsonObject();
			line.addProperty("boxId", id);
			line.addProperty("boxName", str(box, "boxName"));
			line.addProperty("boxPrice", "0");
			line.addProperty("buyNum", "1");
			lines.add(line);
		}
		q.add("buyBoxList", lines);
		q.addProperty("boxIds", boxIds);
		q.addProperty("boxNum", String.valueOf(lines.size()));
		JsonObject coupon = AddressApi.coupon(s, req);
		q.addProperty("couponid", coupon == null ? "" : str(coupon, "couponlistId"));
		q.addProperty("couponmoney", money(new BigDecimal(coupon == null ? "0" : str(coupon, "money"))));
		return q;
	}

	/** Adds the fee and the total: goods + fee − coupon, not below 0. */
	private static JsonObject price(JsonObject q, BigDecimal goods, BigDecimal fee) {
		BigDecimal total = goods.add(fee).subtract(new BigDecimal(str(q, "couponmoney"))).max(BigDecimal.ZERO);
		q.addProperty("sendFee", money(fee));
		q.addProperty("totalmoney", money(total));
		return q;
	}

	/** Makes the quote an unpaid order of the type; the reply is what Alipay is given. */
	private static JsonObject order(StubServer s, StubServer.Request req, JsonObject q, String type, String prefix) {
		return q.has("error") ? StubServer.fail(str(q, "error")) : StubServer.ok(OrderApi.create(s, req, q, type, prefix));
	}

	private static String money(BigDecimal m) {
		return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
